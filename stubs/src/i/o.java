/*
 * Stand-in for a buffer segment of an outside I/O library that the app carries under hidden names
 * (package i): bytes a[b..c), shared flag d, ring links f (next) and g (previous).
 */
package i;

final class o {
   final byte[] a;
   int b;
   int c;
   boolean d;
   o f;
   o g;

   o(byte[] data, int pos, int limit) {
      this.a = data;
      this.b = pos;
      this.c = limit;
   }

   /** Links segment right after this one in the ring and returns it. */
   o c(o segment) {
      segment.g = this;
      segment.f = this.f;
      this.f.g = segment;
      this.f = segment;
      return segment;
   }
}
