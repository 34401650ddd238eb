package eu.eldenia.sdk.firmware;

/**
 * CRC-16 of a firmware file (CCITT polynomial 0x1021, initial value 0xFFFF), as the device
 * checks it after an update.
 */
class Crc16Utils {

  static int computeCrc(int len, byte[] data) {
    int crc = 0xFFFF;
    for (int i = 0; i < len; i++) {
      crc ^= (data[i] & 0xFF) << 8;
      for (int bit = 0; bit < 8; bit++) {
        crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
      }
    }
    return crc & 0xFFFF;
  }
}
