/*
 * Stand-in for the utility class of an outside I/O library that the app carries under hidden
 * names (package i): a range check and a byte range compare.
 */
package i;

final class u {
   private u() {
   }

   /** Throws when offset and byteCount do not lie within size. */
   static void b(long size, long offset, long byteCount) {
      if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
         throw new ArrayIndexOutOfBoundsException(
               "size=" + size + " offset=" + offset + " byteCount=" + byteCount);
      }
   }

   static boolean a(byte[] left, int leftOffset, byte[] right, int rightOffset, int byteCount) {
      for (int index = 0; index < byteCount; index++) {
         if (left[index + leftOffset] != right[index + rightOffset]) {
            return false;
         }
      }
      return true;
   }
}
