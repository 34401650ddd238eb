package eu.eldenia.sdk.firmware;

/**
 * CRC-16 of the firmware image sent to the sonar (reported with its length and version by
 * {@link FirmwareFileUtils#getLatestFirmwareInfo}): CRC-16/CCITT-FALSE, polynomial 0x1021, initial value 0xFFFF,
 * no reflection, no final XOR ("123456789" gives 0x29B1).
 */
public final class Crc16Utils {

  private Crc16Utils() {
  }

  /** CRC of the first {@code len} bytes of {@code data}, as an unsigned 16-bit value. */
  public static int computeCrc(int len, byte[] data) {
    int crc = 0xFFFF;
    for (int i = 0; i < len; i++) {
      crc ^= (data[i] & 0xFF) << 8;
      for (int bit = 0; bit < 8; bit++) {
        crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
      }
      crc &= 0xFFFF;
    }
    return crc;
  }
}
