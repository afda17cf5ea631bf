/*
 * Declares a writer that takes one Cu per writeItem call until closed.
 */
import java.io.IOException;

interface ItemOutput {
  void close() throws IOException;
  void writeItem(Cu cu) throws IOException;
}
