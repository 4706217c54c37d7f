/*
 * Reads a header from a char array, keeping an optional block of extra chars and setting flag
 * bits, then walks the array in steps of varying length until it finds an end mark.
 */
package unnamed;

public final class RecordParser {
   char[] data;
   char[] extra;
   /**
    * Bit 1 is set when the walk meets a 35 element; bit 2 is set when the header marker is 94.
    */
   int flags;
   int index = -1;

   public RecordParser(int index, char[] chars) {
      this(chars, chars.length);
      this.index = index;
   }

   private RecordParser(char[] chars, int length) {
      this.parseHeader(chars, length);
   }

   private void parseHeader(char[] chars, int length) {
      this.data = chars;
      this.flags = 0;
      this.extra = null;
      if(chars != null && length != 0) {
         // The header counts only when chars[0] is 124 and the char at the index held in chars[2]
         // is 69; chars[4] gives the length of the extra block, which is copied from offset 6.
         if(length >= 3 && chars[0] == 124 && chars[(short)chars[2]] == 69) {
            if(length >= 6) {
               char marker;
               if((marker = chars[3]) == 65) {
                  char extraLength = chars[4];
                  this.extra = new char[extraLength];
                  System.arraycopy(chars, 6, this.extra, 0, extraLength);
               } else if(marker == 94) {
                  this.flags |= 2;
               }
            }
         }

         int pos = 0;

         // Each step covers 3 chars. A 65 element adds chars[pos+1] more and a 91 element adds
         // twice that, so chars[pos+1] = 4 gives an 11-char step.
         while(pos < length) {
            switch(chars[pos]) {
            case 35:
               this.flags |= 1;
               return;
            case 65:
               pos += chars[pos + 1];
               break;
            case 91:
               pos += chars[pos + 1] << 1;
            }

            pos += 3;
         }

      }
   }
}
