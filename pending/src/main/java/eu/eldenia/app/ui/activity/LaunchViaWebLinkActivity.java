package eu.eldenia.app.ui.activity;

import com.beldelix.deeper.activities.DeeperConnectionActivity;

public class LaunchViaWebLinkActivity extends DeeperConnectionActivity {
}
