/*
 * Writes each item to the wrapped stream through ItemStream.writeItem; closing this output closes
 * that stream.
 */
import java.io.IOException;
import java.io.OutputStream;

/**
* ItemOutput subclass that wraps an OutputStream.
*/
class OutputStreamItemOutput implements ItemOutput {

    OutputStream out;

    public void close() throws IOException {
        out.close();
    }

    OutputStreamItemOutput(OutputStream out) {
        this.out = out;
    }

    public void writeItem(Cu cu) throws IOException {
        ItemStream.writeItem(out, cu);
    }

}
