/*
 * Decodes raw text bytes to a String for an encoding code returned by CharsetProbe.detectCodeType.
 * init must run first: it probes which charsets the platform supports and creates a
 * GbToUnicodeTable when GB2312 or GBK is missing, and decode then uses it for codes 2, 12 and 14.
 * decode first turns line-break bytes into spaces in place, so the caller's array is changed. It
 * then picks a platform charset or one of the fallbacks, and any failure gives null.
 */
package unnamed;

public final class TextDecoder
{
  /**
   * Set only by init; used for the GB codes when the platform charset is missing.
   */
  private static GbToUnicodeTable decoder = null;

  TextDecoder()
  {
  }

  public static void init()
  {
    try
    {
      CharsetProbe.probeCharsets();

      if ((!CharsetProbe.gb2312Supported) || (!CharsetProbe.gbkSupported))
        decoder = new GbToUnicodeTable();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Returns 0 for empty input or when detection throws; decode treats 0 as no encoding and returns
   * null.
   */
  public static int detectEncoding(byte[] buffer)
  {
    try
    {
      if ((buffer == null) || (buffer.length == 0)) {
        return 0;
      }

      return CharsetProbe.detectCodeType(buffer);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return 0;
  }

  public static String decode(byte[] buffer, int encoding)
  {
    String str;
    try
    {
      if ((encoding <= 0) || (buffer == null) || (buffer.length == 0)) {
        return null;
      }

      // Line breaks are replaced by spaces; for UTF-16 only the code unit's own byte is changed
      try {
        for (int i = 0; i < buffer.length; i++)
        {
          // For code 8, a CR or LF byte counts only when the byte before it is zero, which makes
          // it the low byte of a big-endian unit; for code 1, the byte after it must be zero. The
          // other listed codes replace every such byte, and any other code leaves the loop at
          // once.
          if (encoding == 8)
          {
            if (((buffer[i] & 0xFF) != 13) && ((buffer[i] & 0xFF) != 10))
              continue;
            if ((i > 0) && ((buffer[(i - 1)] & 0xFF) == 0))
            {
              buffer[i] = 32;
            }
          }
          else if (encoding == 1)
          {
            if (((buffer[i] & 0xFF) != 13) && ((buffer[i] & 0xFF) != 10))
              continue;
            if ((i < buffer.length - 1) && ((buffer[(i + 1)] & 0xFF) == 0))
            {
              buffer[i] = 32;
            }
          } else {
            if ((encoding != 2) && (encoding != 12) && (encoding != 14) && (encoding != 4) && (encoding != 10))
            {
              break;
            }

            if (((buffer[i] & 0xFF) != 13) && ((buffer[i] & 0xFF) != 10))
              continue;
            buffer[i] = 32;
          }
        }
      }
      catch (Exception ignored)
      {
      }

      switch (encoding)
      {
      case 1:
        if (CharsetProbe.utf16LeSupported) {
          return new String(buffer, "UTF-16LE");
        }

        // Without UTF-16LE support, the byte pairs are re-encoded as UTF-8 by toUtf8.
        return new String(toUtf8(buffer, false), "UTF-8");
      case 8:
        if (CharsetProbe.utf16BeSupported) {
          return new String(buffer, "UTF-16BE");
        }

        return new String(toUtf8(buffer, true), "UTF-8");
      case 2:
      case 12:
        if (!CharsetProbe.gb2312Supported) {
          return decoder.decode(buffer);
        }

        // Codes 2 and 12 prefer GBK, a superset of GB2312, when the platform has it.
        if (CharsetProbe.gbkSupported) {
          return decodeWithFallback(buffer, buffer.length, "GBK");
        }
        return decodeWithFallback(buffer, buffer.length, "GB2312");
      case 4:
      case 10:
        str = decodeWithFallback(buffer, buffer.length, "UTF-8");
        break;
      case 14:
        if (!CharsetProbe.gbkSupported) {
          return decoder.decode(buffer);
        }

        return decodeWithFallback(buffer, buffer.length, "GBK");
      default:
        return null;
      }
      return str;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  // Drops trailing bytes one at a time until the rest decodes
  public static String decodeWithFallback(byte[] buffer, int i, String encoding)
  {
    if (i == 0) {
      return null;
    }
    try
    {
      return new String(buffer, 0, i, encoding);
    }
    catch (Exception e)
    {
    }
    return decodeWithFallback(buffer, i - 1, encoding);
  }

  private static byte[] toUtf8(byte[] buffer, boolean bigEndian)
  {
    try
    {
      // Each 2-byte input unit yields at most 6 output bytes, so this size always suffices.
      byte[] output = new byte[buffer.length * 6];
      int length = 0;

      for (int i = 0; i < buffer.length; i += 2)
      {
        byte unit[] = new byte[4];
        if (bigEndian) {
          unit[1] = buffer[i];
          unit[0] = buffer[(i + 1)];
        }
        else {
          unit[0] = buffer[i];
          unit[1] = buffer[(i + 1)];
        }
        unit[3] = 0;
        unit[2] = 0;
        byte unitBytes[] = unit;
        // The two bytes form a 16-bit unit, low byte first; the upper two bytes are zero.
        int code = ((unitBytes[3] & 0xFF) << 24) + ((unitBytes[2] & 0xFF) << 16) + ((unitBytes[1] & 0xFF) << 8) + (unitBytes[0] & 0xFF);

        if ((code >= 0) && (code <= 127))
        {
          output[(length++)] = (byte)code;
        }
        else if ((code >= 128) && (code <= 2047))
        {
          // Example: unit 0x00E9 becomes 0xC3 0xA9.
          byte byte1 = (byte)(code >> 6 | 0xC0);
          byte byte2 = (byte)(code & 0x3F | 0x80);
          output[(length++)] = byte1;
          output[(length++)] = byte2;
        }
        else if ((code >= 2048) && (code <= 65535))
        {
          // Example: unit 0x4E2D becomes 0xE4 0xB8 0xAD.
          byte byte1 = (byte)(code >> 12 | 0xE0);
          byte byte2 = (byte)(code >> 6 & 0x3F | 0x80);
          byte byte3 = (byte)(code & 0x3F | 0x80);
          output[(length++)] = byte1;
          output[(length++)] = byte2;
          output[(length++)] = byte3;
        }
        else if ((code >= 65536) && (code <= 2097151))
        {
          byte byte1 = (byte)(code >> 18 | 0xE0);
          byte byte2 = (byte)(code >> 12 & 0x3F | 0x80);
          byte byte3 = (byte)(code >> 6 & 0x3F | 0x80);
          byte byte4 = (byte)(code & 0x3F | 0x80);
          output[(length++)] = byte1;
          output[(length++)] = byte2;
          output[(length++)] = byte3;
          output[(length++)] = byte4;
        }
        else if ((code >= 2097152) && (code <= 67108863))
        {
          byte byte1 = (byte)(code >> 24 | 0xF8);
          byte byte2 = (byte)(code >> 18 & 0x3F | 0x80);
          byte byte3 = (byte)(code >> 12 & 0x3F | 0x80);
          byte byte4 = (byte)(code >> 6 & 0x3F | 0x80);
          byte byte5 = (byte)(code & 0x3F | 0x80);
          output[(length++)] = byte1;
          output[(length++)] = byte2;
          output[(length++)] = byte3;
          output[(length++)] = byte4;
          output[(length++)] = byte5;
        }
        else if ((code >= 67108864) && (code <= 2147483647))
        {
          byte byte1 = (byte)(code >> 30 | 0xFC);
          byte byte2 = (byte)(code >> 24 & 0x3F | 0x80);
          byte byte3 = (byte)(code >> 18 & 0x3F | 0x80);
          byte byte4 = (byte)(code >> 12 & 0x3F | 0x80);
          byte byte5 = (byte)(code >> 6 & 0x3F | 0x80);
          byte byte6 = (byte)(code & 0x3F | 0x80);
          output[(length++)] = byte1;
          output[(length++)] = byte2;
          output[(length++)] = byte3;
          output[(length++)] = byte4;
          output[(length++)] = byte5;
          output[(length++)] = byte6;
        }
      }
      byte[] result = new byte[length];
      System.arraycopy(output, 0, result, 0, length);
      return result;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }return null;
  }
}
