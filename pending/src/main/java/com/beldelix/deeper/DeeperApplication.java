package com.beldelix.deeper;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.lanreren.deeper.SonarSession;
import com.lanreren.deeper.communication.Logger;
import com.lanreren.deeper.db.UploadService;
import com.lanreren.registration.service.UserAccountService;
import com.lanreren.registration.util.DeviceUtil;
import com.lanreren.util.Flog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.renvinor.packagemanager.RenvinorPackageManager;
import com.renvinor.ui.MapView;
import com.beldelix.deeper.database.DeeperDatabase;
import com.beldelix.services.DeeperDeviceManager;
import com.beldelix.utilities.SoundWarningManager;
import com.beldelix.utilities.deeper.SettingsUtils;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.net.ProtocolException;
import java.security.InvalidKeyException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class DeeperApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

  private final HashSet<String> trackedPreferenceKeys = new HashSet<>(Arrays.asList("units",
      "frequency", "depth_alarms", "max_depth_alarm", "max_depth_alarm_value",
      "min_depth_alarm", "min_depth_alarm_value", "fish_alarm", "fish_small_alarm",
      "fish_medium_alarm", "fish_large_alarm", "fish_depth", "history", "night_fishing",
      "sensitivity", "fishIcons", "vertical_flasher", "ice_fishing"));

  private SoundWarningManager soundWarningManager;
  private DeeperDeviceManager deviceManager;
  private boolean isTablet;
  private DeeperDatabase database;

  private String deviceAddress;
  private boolean connected;
  private RenvinorPackageManager mapPackageManager;
  private Bitmap cachedBitmap;
  private UserAccountService userAccountService;

  @Override public void onCreate() {
    super.onCreate();

    SharedPreferences preferences = SettingsUtils.getPreferences(this);
    preferences.registerOnSharedPreferenceChangeListener(this);

    MapView.registerLicense(getResources().getString(R.string.renvinor_license_key),
        new DeeperContextWrapper(getBaseContext()));

    Fabric.with(this, new Crashlytics());
    initAnalytics();

    isTablet = DeviceUtil.isTablet(this);

    database = new DeeperDatabase(this);
    int history = preferences.getInt("history", 15);
    SonarSession.getInstance().setWindowMinutes(history);

    soundWarningManager = new SoundWarningManager(this);

    // Create the device manager
    deviceManager = new DeeperDeviceManager();

    setupMapPackages();

    // Log to Crashlytics the memory class of the device
    Crashlytics.setInt("memoryClass",
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass());

    // Initialize Tags
    Tags.init(this);

    // Load AsyncTask, then schedule the upload service
    try {
      Class.forName("android.os.AsyncTask");
      UploadService.scheduleUploads(this);
    } catch (final ClassNotFoundException e) {
      Crashlytics.logException(e);
    }  catch (final IllegalArgumentException e) {
      Crashlytics.logException(e);
    }
    
    LocalBroadcastManager.getInstance(this).registerReceiver(reportReceiver, buildReportFilter());

    // Key: error message ids, value: last error, setValue: handles an error
    Logger.setErrorHandler(new Map.Entry() {

      @Override
      public Object getKey() {
        return getErrorIds();
      }

      @Override
      public Object getValue() {
        return getError();
      }

      @Override
      public Object setValue(Object value) {
        return handleError((Throwable) value);
      }

      public int[] getErrorIds() {
        return new int[] { 2131034112, 2131034113, 2131034114 };
      }

      public Throwable getError() {
        return null;
      }

      public Throwable handleError(Throwable e) {
        if (e instanceof ProtocolException) {
          EasyTracker.getInstance(DeeperApplication.this).send(
              MapBuilder.createEvent("Research", "Errors", e.getMessage(), null).build());

        } else if (e instanceof InvalidKeyException) {
          if (e.getCause() instanceof InvalidKeyException) {
            EasyTracker
              .getInstance(DeeperApplication.this)
                .send(
                    MapBuilder.createEvent("Bluetooth", e.getMessage(), e.getCause().getMessage(), null)
                        .build());
          } else {
            Crashlytics.logException(e);
          }

        } else {
          Crashlytics.logException(e);
        }

        return e;
      }

    });

    userAccountService = new UserAccountService(this);
  }


  private void setupMapPackages() {
    File external = new File(getApplicationContext().getExternalFilesDir(null), "maps_packages");
    if (!external.mkdirs() && !external.isDirectory()) {
      Flog.log("Could not create package folder!");
    }
    mapPackageManager = new RenvinorPackageManager("renvinor.mbstreets", external.getAbsolutePath());
    mapPackageManager.start();
  }

  private void initAnalytics() {
    GoogleAnalytics.getInstance(this);
    EasyTracker tracker = EasyTracker.getInstance(this);
    tracker.set(Fields.a(1), SettingsUtils.isFlagEnabled(this) ? "y" : "n");
    tracker.set(Fields.a(2), SettingsUtils.getPreferences(this).getString("deeper_version", ""));
  }


  @Override public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
    if (trackedPreferenceKeys.contains(key)) {
      EasyTracker.getInstance(this).send(MapBuilder.createEvent("Settings", "change_" + key, null, null).build());
    }
  }

  public void setConnection(String address, boolean isConnected) {
    deviceAddress = address;
    connected = isConnected;
  }

  public boolean isSameDevice(String address) {
    return address != null && TextUtils.equals(address, deviceAddress);
  }

  public boolean isConnected() {
    return connected;
  }

  public DeeperDatabase getDatabase() {
    return database;
  }

  public boolean isTablet() {
    return isTablet;
  }

  public DeeperDeviceManager getDeviceManager() {
    return deviceManager;
  }

  public SoundWarningManager getSoundWarningManager() {
    return soundWarningManager;
  }

  private BroadcastReceiver reportReceiver = new BroadcastReceiver() {

    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if (action.equals("com.lanreren.deeper.communication.REPORT_FIRMWARE")) {
        String firmware = intent.getStringExtra("firmware");
        EasyTracker.getInstance(DeeperApplication.this).send(
            MapBuilder.createEvent("Hardware", "connected_deeper", firmware, null).build());

      } else if (action.equals("com.lanreren.deeper.communication.REPORT_UPDATE")) {
        Toast.makeText(DeeperApplication.this, R.string.database_upload, Toast.LENGTH_SHORT).show();
        
        // Firmware is currently hardcoded
        EasyTracker.getInstance(DeeperApplication.this).send(
            MapBuilder.createEvent("Hardware", "update_finished", "02.023.000.26", null).build());
        
      } else if (action.equals("com.lanreren.deeper.communication.REPORT_RESTART")) {
        String firmware = intent.getStringExtra("firmware");
        EasyTracker.getInstance(DeeperApplication.this).send(
            MapBuilder.createEvent("Hardware", "processor_restart", firmware, null).build());
        
      } else if (action.equals("com.lanreren.deeper.communication.REPORT_SESSION")) {
        long duration = intent.getLongExtra("duration", 0);
        if (duration > 3) {
          String customDimension = Long.toString(duration);
          EasyTracker tracker = EasyTracker.getInstance(DeeperApplication.this);
          tracker.set(Fields.b(2), customDimension);
          tracker.send(MapBuilder.createEvent("Sonar", "end_session", null, duration).build());
          tracker.set(Fields.b(2), null);
        }
      }
    }
  };

  private IntentFilter buildReportFilter() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.lanreren.deeper.communication.REPORT_UPDATE");
    filter.addAction("com.lanreren.deeper.communication.REPORT_FIRMWARE");
    filter.addAction("com.lanreren.deeper.communication.REPORT_RESTART");
    filter.addAction("com.lanreren.deeper.communication.REPORT_SESSION");
    return filter;
  }

  public Bitmap getCachedBitmap(Context context) {
    if (cachedBitmap == null) {
      cachedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.deeper_boat);
    }
    return cachedBitmap;
  }

  public RenvinorPackageManager getMapPackageManager() {
    return mapPackageManager;
  }

  @Override
  public void onTerminate() {
    mapPackageManager.stop(false);
    super.onTerminate();
  }

  public UserAccountService getUserAccountService() {
    return userAccountService;
  }
}
