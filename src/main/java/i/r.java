package i;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public interface r extends Closeable, Flushable {
   void close();

   t f();

   void flush() throws IOException;

   void i(c_2 source, long byteCount);
}
