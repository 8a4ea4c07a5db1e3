/*
 * Parses a printer's factory record, given as a Base64 string or as raw bytes, into FactoryInfo,
 * and formats byte ranges as hex.
 */
package printer.ble;

import android.util.Log;

import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;

import java.util.Base64;

public abstract class BytesUtil {
  public static class FactoryInfo{
    public short mode;
    public short durationMs;
    public short density;
    public short delayMs;
    public short copies;
    public String serial;
    public char grade;
    public short crc;

    public static FactoryInfo fromString(String content) {
      if (StringUtils.isEmpty(content)) {
        return null;
      }
      if (content.length() < 16) {
        return null;
      }
      // 有些打印机信息是Base64的
      if (content.charAt(0) == 'N' && content.charAt(1) == 'T') {
        // Only strings of 16 or more characters that begin with "NT" are decoded; others give
        // null, and a decoding failure is logged and gives null.
        try {
          return fromBytes(Base64.getDecoder().decode(content));
        } catch (Throwable e) {
          Log.i("", "DetongFactoryInfo.valueOf() exception!");
        }
      }
      return null;
    }

    public static FactoryInfo fromBytes(byte[] bytes) {
      // The record needs at least 14 bytes, and its first two bytes must equal 53 and 51.
      if (bytes == null || bytes.length < 14) {
        return null;
      }
      // 必须以'53'作为开头
      if (bytes[0] != 53 || bytes[1] != 51) {
        return null;
      }
      FactoryInfo info = new FactoryInfo();
      // Layout: byte 2 is mode, 3 is duration, 4 is density, 5 is delay, 6 is copies, 7 to 10 are
      // serial, 11 is grade, and 12 and 13 are crc.
      info.mode = IntValue.unsignedByteToShort(bytes[2]);
      // The byte is read unsigned and multiplied by 20, so 5 gives 100 and at most 255 gives 5100,
      // which still fits in a short.
      info.durationMs = (short)( IntValue.unsignedByteToShort(bytes[3]) * 20 );
      info.density = IntValue.unsignedByteToShort(bytes[4]);
      info.delayMs = (short)( IntValue.unsignedByteToShort(bytes[5]) * 20 );
      info.copies = IntValue.unsignedByteToShort(bytes[6]);
      // end is exclusive, so the serial covers bytes 7 to 10, written from byte 10 back to byte 7.
      info.serial = toHex(bytes, 7, 11, false);      // 未加上'0x'前缀
      info.grade = (char) bytes[11];
      info.crc = IntValue.combineBytesToShort(bytes[12], bytes[13]);
      return info;
    }
  }

  public static String toHex(byte[] bytes, int start, int end, boolean prefix) {
    if (null == bytes) {
      return null;
    }
    StringBuilder builder = new StringBuilder();
    if (prefix) {
      builder.append("0x");
    }
    // Walking from end-1 down to start reverses the byte order, so bytes 0 and 1 print byte 1's
    // hex first. When start is not below end, only the optional prefix is returned.
    for (int i = end - 1; i >= start; i--) {
      builder.append(IntValue.toHexString(bytes[i]));
    }
    return builder.toString();
  }
}
