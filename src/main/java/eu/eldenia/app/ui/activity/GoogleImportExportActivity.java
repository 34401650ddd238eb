/*
 * Runs one Google Drive import or export of the local Couchbase data, chosen by the integer
 * "action" extra (1 import, 2 export, 0 closes at once). The flow checks Play Services, opens a
 * picker limited to "com.google" accounts, and then starts a GoogleDriveSyncTask with the chosen
 * account and the Drive OAuth scope. Public methods let further steps come back into the screen:
 * an account list, an overwrite confirmation, a message or a Play Services error. These either
 * restart the task with extra arguments or finish the screen. Request codes 1001, 1002, 1003 and
 * 2001 tie each returned activity result to its step.
 */
package eu.eldenia.app.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanreren.deeper.R;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.util.GoogleDriveSyncTask;
import eu.eldenia.data.couchbase.DeeperCouchbase;
import eu.eldenia.data.utils.ConnectionUtils;

public class GoogleImportExportActivity extends TrackedActivity {
	private DeeperCouchbase couchbase;
	private String authAccount;
	private TextView messageText;
	public ProgressBar progressBar;
	private int action;
	/**
	 * Set once an account is picked and cleared only when a 1002 result arrives. While it is true,
	 * Back is ignored.
	 */
	private boolean syncing = false;

	@Override
	public void onBackPressed() {
		if (!syncing) {
			super.onBackPressed();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConnectionUtils.instance.isNetOnWithDialog(this);
		setContentView(2131492961);
		messageText = (TextView) findViewById(R.id.textView1);
		Bundle params = getIntent().getExtras();
		action = params.getInt("action");
		// Action 0 closes the screen before any sync state is set up.
		if (action == 0) {
			finish();
			return;
		}

		couchbase = ((DeeperApplication) getApplicationContext()).getCouchbase();
		progressBar = ((ProgressBar) findViewById(R.id.progressBar1));
		startImportExport();

	}

	private void startImportExport() {
		if (action == 1) {
			messageText.setText(R.string.importing);
		} else if (action == 2) {
			messageText.setText(R.string.exporting);
		}

		if (checkPlayServices()) {
			// The account picker's result returns under 2001 and starts the sync.
			Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
			startActivityForResult(intent, 2001);
		} else {
			messageText.setText(R.string.error);
		}

	}

	/**
	 * When Play Services are unavailable, the library's error dialog is shown with request code
	 * 1003. That result restarts the whole flow in onActivityResult.
	 */
	private boolean checkPlayServices() {
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if (result == ConnectionResult.SUCCESS) {
			return true;
		} else {
			GooglePlayServicesUtil.getErrorDialog(result, this, 1003).show();
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2001) {
			// A cancelled or empty picker result ends the screen. Otherwise the account name is
			// kept in authAccount so later task restarts reuse it.
			if (data == null || resultCode == RESULT_CANCELED) {
				finish();
				return;
			}
			authAccount = data.getStringExtra("authAccount");
			syncing = true;
			new GoogleDriveSyncTask(couchbase, this, authAccount, "oauth2:https://www.googleapis.com/auth/drive https://www.googleapis.com/auth/drive.file https://www.googleapis.com/auth/drive.appdata", 1001, action).execute();
		} else if (requestCode == 1001) {
			handleSyncResult(resultCode, data);
		} else if (requestCode == 1002) {
			syncing = false;
			startImportExport();
		} else if (requestCode == 1003) {
			startImportExport();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Posts to the UI thread so it can be called from any thread. The dialog's result returns
	 * under 1002, and cancelling it finishes the screen.
	 */
	public void showPlayServicesError(final int result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result, GoogleImportExportActivity.this, 1002, dialog -> finish());
				errorDialog.show();
			}
		});

	}

	public void showMessageAsync(final int stringId) {
		runOnUiThread(() -> showMessageDialog(stringId));
	}

	private void showMessageDialog(int stringId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(stringId).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		// The dialog is not shown once the activity is finishing. Pressing OK always finishes it.
		if (!isFinishing()) {
			builder.create().show();
		}
	}

	/**
	 * The chosen list index is handed to a new task with the same account. Cancelling the dialog
	 * or tapping its cancel button finishes the screen.
	 */
	public void showAccountChooser(String[] items) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.please_select)
				.setNegativeButton(R.string.cancel, (dialog, which) -> onAccountChooserCancel(dialog, which))
				.setOnCancelListener(dialog -> onAccountPickerCancel(dialog))
				.setItems(items, (dialog, item) -> onAccountSelected(dialog, item));


		if (!isFinishing()) {
			builder.create().show();
		}
	}

	private void onAccountChooserCancel(DialogInterface dialog, int which) {
		finish();
	}

	private void onAccountPickerCancel(DialogInterface dialog) {
		finish();
	}

	private void onAccountSelected(DialogInterface dialog, int item) {
		new GoogleDriveSyncTask(couchbase, this, authAccount, "oauth2:https://www.googleapis.com/auth/drive https://www.googleapis.com/auth/drive.file https://www.googleapis.com/auth/drive.appdata", 1001, action, item).execute();
	}


	/**
	 * OK reruns the task with item -1 and a true flag. Cancel or dismissal finishes the screen.
	 */
	public void confirmOverride() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.attention)
				.setMessage(R.string.do_you_want_to_override)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new GoogleDriveSyncTask(couchbase, GoogleImportExportActivity.this, authAccount, "oauth2:https://www.googleapis.com/auth/drive https://www.googleapis.com/auth/drive.file https://www.googleapis.com/auth/drive.appdata", 1001, action, -1, true).execute();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				finish();
			}
		});
		builder.create().show();

	}


	private void handleSyncResult(int resultCode, Intent data) {
		// A null result that is not a cancel is ignored. RESULT_OK retries the same task,
		// RESULT_CANCELED finishes, and any other code does nothing.
		if (data == null && resultCode != RESULT_CANCELED) {
			return;
		}
		if (resultCode == RESULT_OK) {
			new GoogleDriveSyncTask(couchbase, this, authAccount,
					"oauth2:https://www.googleapis.com/auth/drive https://www.googleapis.com/auth/drive.file https://www.googleapis.com/auth/drive.appdata", 1001, action).execute();
		} else if (resultCode == RESULT_CANCELED) {
			Log.e("imp", "cancel");
			finish();
		}
	}
}
