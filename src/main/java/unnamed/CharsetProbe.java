/*
 * Decides how a byte buffer is encoded and which charsets the platform can decode. probeCharsets
 * sets the four public flags by trying sample conversions, and it must run before they are read.
 * detectCodeType returns the code that TextDecoder.decode switches on: 1 and 8 for the two UTF-16
 * byte order marks, 10 for the UTF-8 mark, 4 for text that looks like UTF-8 without a mark, and 12
 * otherwise.
 */
package unnamed;

public final class CharsetProbe
{
  public static boolean gbkSupported = false;
  public static boolean gb2312Supported = false;
  public static boolean utf16LeSupported = false;
  public static boolean utf16BeSupported = false;

  public static int detectCodeType(byte[] data)
  {
    // Byte order marks decide at once; this needs at least two bytes, or three when the buffer
    // starts with 0xEF 0xBB.
    if (((data[0] & 0xFF) == 255) && ((data[1] & 0xFF) == 254))
      return 1;
    if (((data[0] & 0xFF) == 254) && ((data[1] & 0xFF) == 255))
      return 8;
    if ((data[0] & 0xFF) == 239 && ((data[1] & 0xFF) == 187) && ((data[2] & 0xFF) == 191)) {
      return 10;
    }

    int best = 0;

    int bestIndex = 9;

    int[] scores = new int[2];

    int asciiCount = 0;
    int utf8Bytes = 0;

    int length = data.length;
    for (int i = 0; i < length; i++)
    {
      // Java bytes are signed and non-ASCII bytes are negative, so a byte equal to itself masked
      // to 7 bits is ASCII.
      if ((data[i] & 0x7F) == data[i])
      {
        asciiCount++;
      }
      else if ((-64 <= data[i]) && (data[i] <= -33) && (i + 1 < length) && (-128 <= data[(i + 1)]) && (data[(i + 1)] <= -65))
      {
        // A lead byte from 0xC0 to 0xDF followed by a continuation byte from 0x80 to 0xBF is a
        // two-byte sequence; both bytes are counted and skipped.
        utf8Bytes += 2;

        i++;
      }
      else if ((-32 <= data[i]) && (data[i] <= -17) && (i + 2 < length) && (-128 <= data[(i + 1)]) && (data[(i + 1)] <= -65) && (-128 <= data[(i + 2)]) && (data[(i + 2)] <= -65))
      {
        // A lead byte from 0xE0 to 0xEF with two continuation bytes is counted as a three-byte
        // sequence.
        utf8Bytes += 3;

        i += 2;
      }
    }

    // Share of non-ASCII bytes that form valid UTF-8 sequences, in percent
    int utf8Score;
    if (asciiCount != length)
    {
      // Example: 200 non-ASCII bytes of which 194 form sequences gives 97, which is accepted
      // because more than 30 such bytes were seen; pure ASCII scores 0.
      int percent = (int)(100.0F * ((float)utf8Bytes / (length - asciiCount)));
      if (percent > 98)
        utf8Score = percent;
      else if ((percent > 95) && (utf8Bytes > 30))
        utf8Score = percent;
      else
        utf8Score = 0;
    }
    else
    {
      utf8Score = 0;
    }
    scores[0] = utf8Score;

    // UTF-16 byte order mark in either order
    scores[1] = ((-2 == data[0]) && (-1 == data[1])) || ((-1 == data[0]) && (-2 == data[1])) ? 100 : 0;

    for (int k = 0; k < 2; k++) {
      if (scores[k] > best) {
        bestIndex = k;

        best = scores[k];
      }

    }

    // A best score of 50 or less falls to index 2, which maps to 12, the GB code in TextDecoder;
    // pure ASCII ends up here too.
    if (best <= 50) {
      bestIndex = 2;
    }
    int j;
    switch (bestIndex)
    {
    case 1:
      j = 1;
      break;
    case 0:
      j = 4;
      break;
    case 8:
    case 2:
      j = 12;
      break;
    default:
      j = 0;
    }

    return j;
  }

  /**
   * Each try decodes a short sample; an exception marks that charset unsupported and is printed.
   */
  public static void probeCharsets()
  {
    String localString = null;
    try
    {
      byte[] sample = new byte[2];
      sample[0] = -39;
      sample[1] = -113;
      localString = new String(sample, "UTF-16LE");
      localString = null;

      utf16LeSupported = true;
    }
    catch (Exception e)
    {
      utf16LeSupported = false;
      e.printStackTrace();
    }

    try
    {
      byte[] sample = new byte[2];
      sample[0] = -113;
      sample[1] = -39;
      localString = new String(sample, "UTF-16BE");
      localString = null;

      utf16BeSupported = true;
    }
    catch (Exception e)
    {
      utf16BeSupported = false;
      e.printStackTrace();
    }

    // GB2312 counts as supported only if the sample survives a round trip
    try
    {
      byte[] sample = new byte[2];
      sample[0] = -75;
      sample[1] = -83;

      localString = new String(sample, "GB2312");

      byte[] encoded = localString.getBytes("GB2312");
      if ((encoded[0] == sample[0]) && (encoded[1] == sample[1]))
        gb2312Supported = true;
      else {
        gb2312Supported = false;
      }
    }
    catch (Exception e)
    {
      gb2312Supported = false;
      e.printStackTrace();
    }

    try
    {
      byte[] sample = new byte[2];
      sample[0] = -127;
      sample[1] = 118;
      localString = new String(sample, "GBK");
      localString = null;

      gbkSupported = true;
    }
    catch (Exception e)
    {
      gbkSupported = false;
      e.printStackTrace();
    }
    try
    {
      byte[] sample = new byte[3];
      sample[0] = -26;
      sample[1] = -75;
      sample[2] = -117;
      localString = new String(sample, "UTF-8");
      localString = null;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    try
    {
      byte[] sample = new byte[3];
      sample[0] = -26;
      sample[1] = -75;
      sample[2] = -117;
      localString = new String(sample, "utf-8");
      localString = null;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
