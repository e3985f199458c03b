/*
 * Stand-in for the byte-string value class of an outside I/O library that the app carries under
 * hidden names (package i). Written from what q.java calls: an immutable byte sequence with range
 * compares, a sub-range, text forms (b base64, m hex, x UTF-8), transformed copies (q ASCII lower
 * case, r ASCII upper case, v SHA-256 digest) and a write into a buffer.
 */
package i;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

public class f_2 {
   final byte[] data;
   /** Cached hash code; 0 until computed. */
   transient int d;

   public f_2(byte[] data) {
      this.data = data;
   }

   public int s() {
      return data.length;
   }

   public byte l(int pos) {
      return data[pos];
   }

   public byte[] w() {
      return data.clone();
   }

   public boolean p(int offset, byte[] other, int otherOffset, int byteCount) {
      return offset >= 0 && offset <= data.length - byteCount
            && otherOffset >= 0 && otherOffset <= other.length - byteCount
            && u.a(data, offset, other, otherOffset, byteCount);
   }

   public boolean o(int offset, f_2 other, int otherOffset, int byteCount) {
      return other.p(otherOffset, data, offset, byteCount);
   }

   public f_2 u(int beginIndex, int endIndex) {
      if (beginIndex < 0 || endIndex > data.length || endIndex < beginIndex) {
         throw new IllegalArgumentException("range " + beginIndex + ".." + endIndex + " of " + data.length);
      }
      return new f_2(Arrays.copyOfRange(data, beginIndex, endIndex));
   }

   public String b() {
      return Base64.getEncoder().encodeToString(data);
   }

   public String m() {
      StringBuilder hex = new StringBuilder();
      for (byte value : data) {
         hex.append(String.format("%02x", value & 0xff));
      }
      return hex.toString();
   }

   public String x() {
      return new String(data, StandardCharsets.UTF_8);
   }

   public f_2 q() {
      return asciiCase('A', 'Z', 'a' - 'A');
   }

   public f_2 r() {
      return asciiCase('a', 'z', 'A' - 'a');
   }

   public f_2 v() {
      try {
         return new f_2(MessageDigest.getInstance("SHA-256").digest(data));
      } catch (NoSuchAlgorithmException e) {
         throw new AssertionError(e);
      }
   }

   private f_2 asciiCase(char from, char to, int shift) {
      byte[] copy = w();
      for (int index = 0; index < copy.length; index++) {
         if (copy[index] >= from && copy[index] <= to) {
            copy[index] = (byte) (copy[index] + shift);
         }
      }
      return new f_2(copy);
   }

   /** Appends these bytes to the buffer as one shared segment; the array is not copied. */
   void y(c_2 buffer) {
      o segment = new o(data, 0, data.length);
      segment.d = true;
      if (buffer.c == null) {
         segment.f = segment;
         segment.g = segment;
         buffer.c = segment;
      } else {
         buffer.c.g.c(segment);
      }
      buffer.d += data.length;
   }

   public boolean equals(Object other) {
      return other instanceof f_2 && ((f_2) other).s() == data.length
            && ((f_2) other).p(0, data, 0, data.length);
   }

   public int hashCode() {
      if (d == 0) {
         d = Arrays.hashCode(data);
      }
      return d;
   }

   public String toString() {
      return "[hex=" + m() + "]";
   }
}
