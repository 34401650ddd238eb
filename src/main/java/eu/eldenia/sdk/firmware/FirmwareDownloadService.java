/*
 * Runs as a foreground intent service that refreshes firmware data for the models in
 * DEEPER_MODELS_SUPPORTS_OTA_UPDATE. onHandleIntent stores the intent's token when it differs from
 * the saved one. It fetches version strings when a day has passed or the token changed. It fetches
 * base64 firmware and bootloader payloads when a firmware file is missing, the token changed or
 * versions were refetched. Results land in FirmwarePrefsUtils preferences and FirmwareFileUtils
 * files. The static isServiceRunning flag is true from the first handled intent until onDestroy.
 */
package eu.eldenia.sdk.firmware;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.util.Map;

import retrofit2.Response;

/**
 * The intent service for downloading firmware from backend.
 *
 */
@Keep
public class FirmwareDownloadService extends IntentService {

  private static final String EXTRA_TOKEN = "token";

  public static boolean isServiceRunning = false;

  /**
   * Models 2, 3 and 4 map to the DEEPER_PRO_PLUS, DEEPER_START and DEEPER_FALCON keys;
   * FirmwareFileUtils also uses this list for support checks and missing-file checks.
   */
  static final int[] DEEPER_MODELS_SUPPORTS_OTA_UPDATE = {2, 3, 4};

  private FirmwareBackend firmwareBackend;
  private String token;

  @Override
  public void onCreate() {
    super.onCreate();
    createNotification();
  }

  private void createNotification() {
    // Masking to the low 28 bits keeps the id positive after the int cast.
    final int notificationId = (int) (System.currentTimeMillis() & 0xFFFFFFFL);
    // From Android O a notification needs a channel, so the low-importance channel is registered
    // before the foreground notification is built.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelId = "eu.eldenia.sdk.firmware";
      String channelName = "Migration Service";
      NotificationChannel notificationChannel =
          new NotificationChannel(
              channelId, channelName, NotificationManager.IMPORTANCE_LOW);
      notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
      NotificationManager notificationManager =
          (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.createNotificationChannel(notificationChannel);
      Notification notification =
          new NotificationCompat.Builder(this, channelId)
              .setOngoing(true)
              .setPriority(2)
              .setCategory("service")
              .build();
      startForeground(notificationId, notification);
    } else {
      Notification notification = new Notification();
      startForeground(notificationId, notification);
    }
  }

  /**
   * Generate an intent to run this IntentService.
   *
   * @param context The current context.
   * @return The generated intent.
   */
  public static Intent createIntent(Context context, String token) {
    Intent intent = new Intent(context, FirmwareDownloadService.class);
    intent.putExtra(EXTRA_TOKEN, token);
    return intent;
  }

  public FirmwareDownloadService() {
    super(FirmwareDownloadService.class.getSimpleName());
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null) {
      // do not handle the intent.
      return;
    }

    isServiceRunning = true;

    token = intent.getStringExtra(EXTRA_TOKEN);
    // The application object must implement FirmwareBackendRef, or this cast throws
    // ClassCastException.
    firmwareBackend = ((FirmwareBackendRef) getApplication()).getFirmwareBackend();

    // TextUtils.equals treats two nulls as equal, so a token missing on both sides is not a
    // change.
    boolean tokenChanged = !TextUtils.equals(token, FirmwarePrefsUtils.getToken(getApplicationContext()));
    if (tokenChanged) {
      FirmwarePrefsUtils.saveToken(getApplicationContext(), token);
    }

    boolean versionsUpdated = false;
    // versionsUpdated becomes true whenever a refresh was attempted, even if getAllModelsVersions
    // stopped at a failing model, so the download step still runs.
    if (FirmwarePrefsUtils.isNeededToUpdateVersions(getApplicationContext()) || tokenChanged) {
      getAllModelsVersions();
      versionsUpdated = true;
    }

    if (FirmwareFileUtils.isNeededToDownload(getApplicationContext()) || tokenChanged
        || versionsUpdated) {
      downloadAllModelsFwFiles();
    }
  }

  /**
   * The last-check timestamp is saved only when all three models answer, so after any failure the
   * daily check stays due for the next intent.
   */
  private void getAllModelsVersions() {
    for (int deeperModel : DEEPER_MODELS_SUPPORTS_OTA_UPDATE) {
      if (!getLatestFwAndBlVersions(deeperModel)) {
        stopSelf();
        return;
      }
    }

    FirmwarePrefsUtils.saveLastCheckTimestamp(getApplicationContext());
  }

  private boolean getLatestFwAndBlVersions(int deeperModel) {
    String deeperModelKey = DeeperModelKeysUtils.getModelKey(deeperModel);
    Response<Map> response = null;
    try {
      if (token != null) {
        response = firmwareBackend.getVersions(token, deeperModelKey).execute();
      } else {
        response = firmwareBackend.getVersions(deeperModelKey).execute();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    // An IOException leaves response null, so network errors and non-2xx answers both return
    // false.
    if (response == null || !response.isSuccessful()) {
      return false;
    }

    // A missing field yields null, which is passed to the preferences unchanged.
    String fwVersion = (String) response.body().get(FirmwareBackend.JSON_KEY_APPLICATION_VERSION);
    String blVersion = (String) response.body().get(FirmwareBackend.JSON_KEY_BOOTLOADER_VERSION);
    FirmwarePrefsUtils.saveFirmwareVersion(getApplicationContext(), deeperModel, fwVersion);
    FirmwarePrefsUtils.saveBootloaderVersion(getApplicationContext(), deeperModel, blVersion);

    return true;
  }

  private void downloadAllModelsFwFiles() {
    // Each model is fetched independently; a failing model is skipped, the loop continues, and the
    // service stops after the loop.
    for (int deeperModel : DEEPER_MODELS_SUPPORTS_OTA_UPDATE) {
      downloadFwAndBlFiles(deeperModel);
    }

    stopSelf();
  }

  private boolean downloadFwAndBlFiles(int deeperModel) {
    String deeperModelKey = DeeperModelKeysUtils.getModelKey(deeperModel);
    Response<Map> response;
    try {
      if (token != null) {
        response = firmwareBackend.getData(token, deeperModelKey).execute();
      } else {
        response = firmwareBackend.getData(deeperModelKey).execute();
      }

    } catch (IOException e) {
      e.printStackTrace();
      response = null;
    }

    if (response == null || !response.isSuccessful()) {
      return false;
    }

    // decode base64 data and save binary fw file
    Map applicationMap = (Map) response.body().get(FirmwareBackend.JSON_KEY_APPLICATION);
    if (applicationMap != null) {
      // The data field is read as a string and base64-decoded; an empty string writes nothing and
      // leaves any existing file in place.
      byte[] applicationData = applicationMap.get(FirmwareBackend.JSON_KEY_DATA).toString().getBytes();
      if (applicationData.length != 0) {
        byte[] fwBinary = Base64.decode(applicationData, Base64.DEFAULT);
        FirmwareFileUtils.saveFwFile(getApplicationContext(), deeperModelKey, fwBinary);
      }
    }

    // decode base64 data and save binary bl file
    Map bootloaderMap = (Map) response.body().get(FirmwareBackend.JSON_KEY_BOOTLOADER);
    if (bootloaderMap != null) {
      byte[] bootLoaderData = bootloaderMap.get(FirmwareBackend.JSON_KEY_DATA).toString().getBytes();
      if (bootLoaderData.length != 0) {
        byte[] blBinary = Base64.decode(bootLoaderData, Base64.DEFAULT);
        FirmwareFileUtils.saveBlFile(getApplicationContext(), deeperModelKey, blBinary);
      }
    }

    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    isServiceRunning = false;
  }
}
