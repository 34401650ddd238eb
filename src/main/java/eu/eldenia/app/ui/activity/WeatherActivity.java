package eu.eldenia.app.ui.activity;

import android.os.Bundle;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanreren.deeper.R;

/**
 * The weather screen, opened from the home screen's menu (after the location permission). Its forecast pages
 * (WeatherAdapter and its controllers) wait for their missing weather classes; the screen shows its loading bar.
 */
public class WeatherActivity extends TrackedActivity {

    @BindView(R.id.loadingBar)
    ProgressBar progressBar;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }
}
