/*
 * Closeable interface whose M takes a c_2 sink and byte count.
 */
package i;

import java.io.Closeable;
import java.io.IOException;

public interface s extends Closeable {
   long M(c_2 sink, long byteCount);

   void close() throws IOException;

   t f();
}
