/*
 * Reversibly transforms byte arrays by XORing each byte with a repeating key character and
 * swapping its high and low nibbles. scramble XORs then swaps, while xorNibbles swaps then XORs
 * with the same key, so xorNibbles(scramble(d)) returns d; unscramble does the same with its own
 * key.
 */
package unnamed;

public final class Scrambler {

  private static final String SCRAMBLER = "SCRAMBLE_KEY_PLACEHOLDER";
  private static final String UNSCRAMBLER = "UNSCRAMBLE_KEY_PLACEHOLDER";


  public static byte[] scramble(final byte[] data) {
    final int size = data.length;
    final byte[] result = new byte[size];
    int scfind = 0;
    byte bb;
    byte scramble;
    byte unscramble;

    for(int i=0; i<size; i++){
      // The key index wraps to 0 at the key's length, so byte i uses key character i modulo that
      // length.
      scfind = (scfind < SCRAMBLER.length()) ? scfind : 0;
      // The cast keeps only the low 8 bits of the character.
      scramble = (byte)SCRAMBLER.charAt(scfind++);
      unscramble = (byte) (data[i] ^ scramble);
      bb = unscramble;
      //swaps the two nibbles of the byte
      result[i] = (byte)((bb & 0xf) << 4 | (bb & 0xf0) >> 4);
    }
    return result;
  }


  public static byte[] unscramble(final byte[] data) {
    final int size = data.length;
    final byte[] result = new byte[size];
    int scfind = 0;
    byte bb;
    byte scramble;
    byte nibble;

    for(int i=0; i<size; i++){
      scfind = (scfind < UNSCRAMBLER.length()) ? scfind : 0;
      scramble = (byte)UNSCRAMBLER.charAt(scfind++);
      //swaps the two nibbles of the byte before applying the key
      bb = data[i];
      // Masking before shifting keeps sign extension out: 0x3A becomes 0xA3, and 0xF0 becomes
      // 0x0F.
      nibble = (byte)((bb & 0xf) << 4 | (bb & 0xf0) >> 4);
      result[i] = (byte)(nibble ^ scramble);
    }
    return result;
  }


  public static byte[] xorNibbles(final byte[] data) {
    final int size = data.length;
    final byte[] result = new byte[size];
    int scfind = 0;
    byte bb;
    byte scramble;
    byte unscramble;

    for(int i=0; i<size; i++){
      scfind = (scfind < SCRAMBLER.length()) ? scfind : 0;
      scramble = (byte)SCRAMBLER.charAt(scfind++);
      unscramble = data[i];
      bb = unscramble;
      //swaps the two nibbles of the byte
      bb = (byte)((bb & 0xf) << 4 | (bb & 0xf0) >> 4);
      result[i] = (byte)(bb ^ scramble);
    }
    return result;
  }
}
