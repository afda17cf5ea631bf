/*
 * Declares a reader that fills a caller's Cu on each readItem call and is then closed.
 */
import java.io.IOException;

interface ItemInput {
  void close() throws IOException;
  boolean readItem(Cu cu) throws IOException;
}
