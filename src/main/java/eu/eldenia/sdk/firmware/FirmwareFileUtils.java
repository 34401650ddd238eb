/*
 * Manages firmware and bootloader binaries stored under fw_and_bl in the app's files directory,
 * one pair per model key. Files arrive either from FirmwareDownloadService through saveFwFile and
 * saveBlFile, or from bundled assets through saveDefaultFilesFromAssets, which also records the
 * asset's version in FirmwarePrefsUtils. getLatestFirmwareInfo, isNeededToDownload and
 * getFirmwareStream rebuild the same path from the model key, so writers and readers must agree on
 * FW_FILE_FORMAT. Variant models share files because getFirmwareFileName maps model 1 to 2 and
 * getModelKey gives models 4 to 7 one key.
 */
package eu.eldenia.sdk.firmware;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Handles the firmware files for different deeper versions.
 *
 */
@Keep
public class FirmwareFileUtils {
  private static final String BL_FILE_FORMAT = "/fw_and_bl/%s.bl";
  private static final String FW_FILE_FORMAT = "/fw_and_bl/%s.fw";

  private static final String FW_FILE_NAME = "fw_file_name";
  private static final String BL_FILE_NAME = "bl_file_name";
  private static final String FW_VERSION = "fw_version";
  private static final String BL_VERSION = "bl_version";

  // default firmware versions and asset file names per deeper model
  private static final Map<Integer, Map<String, String>> defaultFwMap = new HashMap<>();
  static {
    // defaultFwMap is keyed by folded model number; a null file name means no bundled asset for
    // that part, so only model 3 has a default bootloader.
    Map<String, String> unsupportedDeeper = createMap(null, null, null, null);

    Map<String, String> deeper2_wifi_1_26 = createMap("01.26", null, "firmware_wifi_app.bin", null);

    Map<String, String> deeper3_gen3_bl09_fw067 =
        createMap("0.67", "0.9", "firmware_start_app.bin", "firmware_start_bl.bin");

    Map<String, String> deeper_chirp_00_64 =
        createMap("00.64", null, "firmware_chirp_app.bin", null);

    defaultFwMap.put(0, unsupportedDeeper);
    defaultFwMap.put(1, deeper2_wifi_1_26);
    defaultFwMap.put(2, deeper2_wifi_1_26);
    defaultFwMap.put(3, deeper3_gen3_bl09_fw067);
    defaultFwMap.put(4, deeper_chirp_00_64);
  }

  private static Map<String, String> createMap(
      String fwVersion, String blVersion, String fwFileName, String blFileName) {
    Map<String, String> map = new HashMap<>();
    map.put(FW_VERSION, fwVersion);
    map.put(BL_VERSION, blVersion);
    map.put(FW_FILE_NAME, fwFileName);
    map.put(BL_FILE_NAME, blFileName);
    return map;
  }

  // return {length, crc, version}
  public static int[] getLatestFirmwareInfo(Context context, final int model) {
    // Models 1 and 5 to 7 are folded first, so a model 1 query reports the DEEPER_PRO_PLUS file
    // and version.
    int changedModel = changeDeeperModel(model);

    // Unsupported models, a missing file and an empty file all yield {0, 0, 0}, so callers can
    // test the length for zero.
    if (!hasModelSupportOtaUpdate(changedModel)) {
      return new int[] {0, 0, 0};
    }

    String fwName = getFirmwareFileName(context, changedModel);
    File fwFile = new File(context.getFilesDir(), fwName);

    if (!fwFile.exists()) {
      return new int[] {0, 0, 0};
    }

    byte[] firmware = readFileBytes(fwFile.getAbsolutePath());

    if (firmware == null || firmware.length == 0) {
      return new int[] {0, 0, 0};
    }

    int len = firmware.length;
    // The CRC covers the whole file; the version is the packed number from
    // FirmwarePrefsUtils.getFwVersion, e.g. 6657 for a stored 01.26.
    int crc = Crc16Utils.computeCrc(len, firmware);
    int version = FirmwarePrefsUtils.getFwVersion(context, changedModel);

    return new int[] {len, crc, version};
  }

  /**
   * Returns true as soon as any OTA-capable model lacks its .fw file; bootloader files are not
   * checked.
   */
  static boolean isNeededToDownload(final Context context) {
    if (context == null) {
      return false;
    }

    for (int deeperModel : FirmwareDownloadService.DEEPER_MODELS_SUPPORTS_OTA_UPDATE) {
      String fwName = getFirmwareFileName(context, deeperModel);
      File fwFile = new File(context.getFilesDir(), fwName);
      if (!fwFile.exists()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Generates an input stream for the requested firmware file.
   *
   * @param context The current context.
   * @param model The deeper model which fw shall be loaded.
   * @return The InputStream.
   */
  public static InputStream getFirmwareStream(Context context, int model) {
    // Model 0 gives no stream; a missing file is logged and also gives null, and the caller must
    // close any returned stream.
    if (model == 0) {
      return null;
    }

    String fwName = getFirmwareFileName(context, model);
    File fwFile = new File(context.getFilesDir(), fwName);
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(fwFile.getAbsolutePath());
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }

    return fis;
  }

  /**
   * Only the model key fills the single %s, so the version argument does not change the name:
   * models 1 and 2 both give /fw_and_bl/DEEPER_PRO_PLUS.fw.
   */
  private static String getFirmwareFileName(Context context, int model) {
    if (model == 1) {
      model = 2;
    }

    String modelKey = DeeperModelKeysUtils.getModelKey(model);
    String version = FirmwarePrefsUtils.getFirmwareVersion(context, model);
    return String.format(Locale.US, FW_FILE_FORMAT, modelKey, version);
  }

  static void saveFwFile(Context context, String deeperModelKey, byte[] data) {
    writeToPrivateFile(context, String.format(Locale.US, FW_FILE_FORMAT, deeperModelKey), data);
  }

  static void saveBlFile(Context context, String deeperModelKey, byte[] data) {
    writeToPrivateFile(context, String.format(Locale.US, BL_FILE_FORMAT, deeperModelKey), data);
  }

  public static void saveDefaultFilesFromAssets(Context context, int deeperModel) {
    if (deeperModel == 0) {
      return;
    }
    deeperModel = changeDeeperModel(deeperModel);

    Map<String, String> modelVersionMap = defaultFwMap.get(deeperModel);

    // Copying is skipped only when the file exists and the stored version equals the bundled one;
    // e.g. model 3 with 0.67 stored and its file present returns here.
    boolean isFileExists = new File(context.getFilesDir(), getFirmwareFileName(context, deeperModel)).exists();
    boolean isVersionEquals = TextUtils.equals(
        FirmwarePrefsUtils.getFirmwareVersion(context, deeperModel),
        modelVersionMap.get(FW_VERSION));
    if (isFileExists && isVersionEquals) {
      return;
    }

    // The firmware file is copied before the bootloader file, and each copy records its own
    // version.
    copyFwFileFromAssets(context, deeperModel);
    copyBlFileFromAssets(context, deeperModel);
  }

  private static void copyFwFileFromAssets(Context context, int deeperModel) {
    Map<String, String> modelVersionMap = defaultFwMap.get(deeperModel);
    String deeperFilename = modelVersionMap.get(FW_FILE_NAME);
    if (deeperFilename == null) {
      return;
    }

    try {
      InputStream inputStream = context.getAssets().open(deeperFilename);
      byte[] buffer;
      try {
        buffer = readBytes(inputStream);
      } finally {
        inputStream.close();
      }
      String modelKey = DeeperModelKeysUtils.getModelKey(deeperModel);
      saveFwFile(context, modelKey, buffer);

      // The version is recorded only after the asset was read and passed to saveFwFile; a read
      // failure skips both.
      String fwVersion = modelVersionMap.get(FW_VERSION);
      if (fwVersion != null) {
        FirmwarePrefsUtils.saveFirmwareVersion(context, deeperModel, fwVersion);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private static void copyBlFileFromAssets(Context context, int deeperModel) {
    Map<String, String> modelVersionMap = defaultFwMap.get(deeperModel);
    String deeperFilename = modelVersionMap.get(BL_FILE_NAME);
    // Models 2 and 4 have no bundled bootloader, so they stop here.
    if (deeperFilename == null) {
      return;
    }

    try {
      InputStream inputStream = context.getAssets().open(deeperFilename);
      byte[] buffer;
      try {
        buffer = readBytes(inputStream);
      } finally {
        // Close the streams
        inputStream.close();
      }
      String modelKey = DeeperModelKeysUtils.getModelKey(deeperModel);
      saveBlFile(context, modelKey, buffer);

      String blVersion = modelVersionMap.get(BL_VERSION);
      if (blVersion != null) { // do not save bl null version
        FirmwarePrefsUtils.saveBootloaderVersion(context, deeperModel, blVersion);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private static byte[] readBytes(InputStream inputStream) throws IOException {
    // this dynamically extends to take the bytes you read
    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

    // this is storage overwritten on each iteration with bytes
    int bufferSize = 1024;
    byte[] buffer = new byte[bufferSize];

    // we need to know how many bytes were read to write them to the byteBuffer
    int len;
    while ((len = inputStream.read(buffer)) != -1) {
      byteBuffer.write(buffer, 0, len);
    }

    // and then we can return your byte array.
    return byteBuffer.toByteArray();
  }

  /**
   * relativePath begins with a slash and is appended to the files directory. The fw_and_bl parent
   * is created on demand, and an existing file is deleted and replaced whole. Errors are logged,
   * not thrown.
   */
  private static void writeToPrivateFile(Context context, String relativePath, byte[] content) {
    if (content.length == 0) {
      // "Dont save empty file."
      return;
    }

    try {
      File toSave = new File(context.getFilesDir() + relativePath);
      toSave.getParentFile().mkdirs();
      if (toSave.exists()) {
        toSave.delete();
      }
      toSave.createNewFile();
      FileOutputStream outputStream;
      outputStream = new FileOutputStream(toSave, false);
      try {
        outputStream.write(content);
      } finally {
        outputStream.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  // Read bytes from file
  private static byte[] readFileBytes(String filePath) {
    File file = new File(filePath);
    // The buffer is sized from the file length and filled by one read call; null comes back when
    // the file cannot be opened or read.
    byte[] bytes = new byte[(int) file.length()];
    BufferedInputStream in;
    try {
      in = new BufferedInputStream(new FileInputStream(file));
      try {
        in.read(bytes, 0, bytes.length);
      } finally {
        in.close();
      }
      return bytes;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Expects an already folded model, so models 1 and 5 to 7 only match after changeDeeperModel.
   */
  private static boolean hasModelSupportOtaUpdate(int deeperModel) {
    for (int supportedModel : FirmwareDownloadService.DEEPER_MODELS_SUPPORTS_OTA_UPDATE) {
      if (supportedModel == deeperModel) {
        return true;
      }
    }
    return false;
  }

  /**
   * Folds model variants onto the entry whose files and defaults they share, before lookups in
   * defaultFwMap and the OTA list.
   */
  private static int changeDeeperModel(int model) {
    switch (model) {
      case 1:
        // we support deeper pro with FW and BL same as deeper pro plus
        return 2;
      case 5:
      case 6:
      case 7:
        // these models use the same FW and BL as model 4
        return 4;
      default:
        return model;
    }
  }
}
