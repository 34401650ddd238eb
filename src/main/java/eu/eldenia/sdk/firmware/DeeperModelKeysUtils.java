/*
 * Maps numeric deeper models to the string keys used in backend paths, file names and preference
 * keys; models 4 to 7 share one key.
 */
package eu.eldenia.sdk.firmware;

class DeeperModelKeysUtils {

  static String getModelKey(int model) {
    switch (model) {
      case 1:
        return "DEEPER_PRO";
      case 2:
        return "DEEPER_PRO_PLUS";
      case 3:
        return "DEEPER_START";
      case 4:
      case 5:
      case 6:
      case 7:
        return "DEEPER_FALCON";
    }

    throw new IllegalArgumentException("Unknown deeper model: " + model);
  }
}
