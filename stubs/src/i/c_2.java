/*
 * Stand-in for the buffer of an outside I/O library that the app carries under hidden names
 * (package i): a ring of segments starting at c, holding d bytes. Only what q.java uses.
 */
package i;

public class c_2 {
   /** Head segment; null when the buffer is empty. */
   o c;
   /** Number of bytes held. */
   long d;
}
