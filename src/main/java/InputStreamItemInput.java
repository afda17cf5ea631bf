/*
 * Adapts an InputStream to ItemInput: readItem hands the stream to ItemStream.readItem, and close
 * closes it.
 */
import java.io.IOException;
import java.io.InputStream;

class InputStreamItemInput implements ItemInput {
    InputStream in;

    public void close() throws IOException {
        in.close();
    }

    InputStreamItemInput(InputStream in) {
        this.in = in;
    }

    public boolean readItem(Cu cu) throws IOException {
        return ItemStream.readItem(in, cu);
    }
}
