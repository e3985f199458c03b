/*
 * Holds a byte sequence spread over several byte arrays without copying them. The constructor
 * walks the first byteCount bytes of a c_2's linked o nodes and records each node's array in h,
 * with two entries per array in i_4. Reads such as l, o, p, hashCode and w call z to find the
 * array holding a position, then translate the position into that array's index. Methods needing
 * contiguous bytes flatten everything through w into a new f_2 and delegate to it. y hands the
 * arrays back to a c_2 as new nodes.
 */
package i;

import java.util.Arrays;

final class q extends f_2 {
   /**
    * Node arrays in order, stored by reference; each may be longer than the part this object uses.
    */
   final transient byte[][] h;
   /**
    * Holds 2 * h.length ints. The first half holds running end offsets in this sequence, and the
    * second half holds each array's start index. For nodes of 5 and 8 bytes cut at byteCount 10,
    * the first half is {5, 10}, so its last entry is the size.
    */
   final transient int[] i_4;

   q(c_2 buffer, int byteCount) {
      super(null);
      u.b(buffer.d, 0L, byteCount);
      o segment = buffer.c;
      int offset = 0;
      int total = 0;

      int segmentCount;
      // This first pass only counts the nodes needed to cover byteCount; an empty node reached
      // before then throws AssertionError.
      for(segmentCount = 0; total < byteCount; ) {
         if(segment.c == segment.b) {
            throw new AssertionError("s.limit == s.pos");
         }

         total += segment.c - segment.b;
         ++segmentCount;
         segment = segment.f;
      }

      this.h = new byte[segmentCount][];
      this.i_4 = new int[segmentCount * 2];
      segment = buffer.c;

      int nextOffset;
      // Clamps the final end offset to byteCount, so a partly used last node contributes only the
      // bytes requested.
      for(segmentCount = 0; offset < byteCount; offset = nextOffset) {
         this.h[segmentCount] = segment.a;
         nextOffset = offset + (segment.c - segment.b);
         offset = nextOffset;
         if(nextOffset > byteCount) {
            offset = byteCount;
         }

         this.i_4[segmentCount] = offset;
         this.i_4[this.h.length + segmentCount] = segment.b;
         segment.d = true;
         ++segmentCount;
         segment = segment.f;
      }

   }

   /**
    * Every delegating method below builds a fresh flattened copy on each call.
    */
   private f_2 A() {
      return new f_2(this.w());
   }

   private int z(int pos) {
      // Searches the end offsets for pos + 1. An exact hit means pos is that array's last byte;
      // otherwise the insertion point is the first array ending after pos. With ends {5, 10}, pos
      // 4 finds 0, and pos 5 yields ~(-2) = 1.
      int index = Arrays.binarySearch(this.i_4, 0, this.h.length, pos + 1);
      if(index < 0) {
         index = ~index;
      }

      return index;
   }

   public String b() {
      return this.A().b();
   }

   public boolean equals(Object other) {
      boolean result = true;
      if(other == this) {
         return result;
      } else {
         if(other instanceof f_2) {
            f_2 that = (f_2)other;
            if(that.s() == this.s() && this.o(0, that, 0, this.s())) {
               return result;
            }

            result = false;
         } else {
            result = false;
         }

         return result;
      }
   }

   public int hashCode() {
      // d caches the hash, with 0 meaning not computed, so a true hash of 0 is recomputed on every
      // call.
      int cached = this.d;
      if(cached != 0) {
         return cached;
      } else {
         int segmentCount = this.h.length;
         int segmentIndex = 0;
         // Uses the same 31 * result + byte fold from 1 as Arrays.hashCode, run over each array's
         // used range in order.
         int result = 1;

         for(int offset = 0; segmentIndex < segmentCount; ++segmentIndex) {
            byte[] data = this.h[segmentIndex];
            int[] directory = this.i_4;
            int pos = directory[segmentCount + segmentIndex];
            int nextOffset = directory[segmentIndex];
            int limit = pos + (nextOffset - offset);

            for(int index = pos; index < limit; ++index) {
               result = result * 31 + data[index];
            }

            offset = nextOffset;
         }

         this.d = result;
         return result;
      }
   }

   public byte l(int pos) {
      u.b(this.i_4[this.h.length - 1], pos, 1L);
      int segment = this.z(pos);
      int segmentOffset;
      if(segment == 0) {
         segmentOffset = 0;
      } else {
         segmentOffset = this.i_4[segment - 1];
      }

      int[] directory = this.i_4;
      byte[][] segments = this.h;
      int segmentPos = directory[segments.length + segment];
      // The index is pos minus the previous array's end offset, plus this array's start index.
      return segments[segment][pos - segmentOffset + segmentPos];
   }

   public String m() {
      return this.A().m();
   }

   public boolean o(int offset, f_2 other, int otherOffset, int byteCount) {
      if(offset >= 0 && offset <= this.s() - byteCount) {
         int segment = this.z(offset);

         while(byteCount > 0) {
            int segmentOffset;
            if(segment == 0) {
               segmentOffset = 0;
            } else {
               segmentOffset = this.i_4[segment - 1];
            }

            // The segmentOffset terms cancel, so chunk is the bytes left or the bytes to this
            // array's end, whichever is smaller. With ends {5, 10}, offset 3 and byteCount 6, it
            // compares 2 bytes, then 4.
            int chunk = Math.min(byteCount, this.i_4[segment] - segmentOffset + segmentOffset - offset);
            int[] directory = this.i_4;
            byte[][] segments = this.h;
            int segmentPos = directory[segments.length + segment];
            if(!other.p(otherOffset, segments[segment], offset - segmentOffset + segmentPos, chunk)) {
               return false;
            }

            offset += chunk;
            otherOffset += chunk;
            byteCount -= chunk;
            ++segment;
         }

         return true;
      } else {
         return false;
      }
   }

   public boolean p(int offset, byte[] other, int otherOffset, int byteCount) {
      // Runs the same chunked walk as o, but also range-checks the plain array; any out-of-range
      // argument returns false.
      if(offset >= 0 && offset <= this.s() - byteCount && otherOffset >= 0 && otherOffset <= other.length - byteCount) {
         int segment = this.z(offset);

         while(byteCount > 0) {
            int segmentOffset;
            if(segment == 0) {
               segmentOffset = 0;
            } else {
               segmentOffset = this.i_4[segment - 1];
            }

            int chunk = Math.min(byteCount, this.i_4[segment] - segmentOffset + segmentOffset - offset);
            int[] directory = this.i_4;
            byte[][] segments = this.h;
            int segmentPos = directory[segments.length + segment];
            if(!u.a(segments[segment], offset - segmentOffset + segmentPos, other, otherOffset, chunk)) {
               return false;
            }

            offset += chunk;
            otherOffset += chunk;
            byteCount -= chunk;
            ++segment;
         }

         return true;
      } else {
         return false;
      }
   }

   public f_2 q() {
      return this.A().q();
   }

   public f_2 r() {
      return this.A().r();
   }

   public int s() {
      return this.i_4[this.h.length - 1];
   }

   public String toString() {
      return this.A().toString();
   }

   public f_2 u(int beginIndex, int endIndex) {
      return this.A().u(beginIndex, endIndex);
   }

   public f_2 v() {
      return this.A().v();
   }

   public byte[] w() {
      int[] directory = this.i_4;
      byte[][] segments = this.h;
      byte[] result = new byte[directory[segments.length - 1]];
      int segmentCount = segments.length;
      int segmentIndex = 0;

      // Copies each array's used range to its running offset in the result.
      for(int offset = 0; segmentIndex < segmentCount; ++segmentIndex) {
         int[] offsets = this.i_4;
         int pos = offsets[segmentCount + segmentIndex];
         int nextOffset = offsets[segmentIndex];
         byte[][] data = this.h;
         System.arraycopy(data[segmentIndex], pos, result, offset, nextOffset - offset);
         offset = nextOffset;
      }

      return result;
   }

   public String x() {
      return this.A().x();
   }

   void y(c_2 buffer) {
      int segmentCount = this.h.length;
      int segmentIndex = 0;
      int offset = 0;

      for(; segmentIndex < segmentCount; ++segmentIndex) {
         int[] directory = this.i_4;
         int pos = directory[segmentCount + segmentIndex];
         int nextOffset = directory[segmentIndex];
         // Each new o reuses an array from h with the same start and length. On an empty c_2, the
         // first node links to itself through f and g.
         o segment = new o(this.h[segmentIndex], pos, pos + (nextOffset - offset));
         o head = buffer.c;
         if(head == null) {
            segment.g = segment;
            segment.f = segment;
            buffer.c = segment;
         } else {
            head.g.c(segment);
         }

         offset = nextOffset;
      }

      // Adds the total once, after all nodes are linked.
      buffer.d += offset;
   }
}
