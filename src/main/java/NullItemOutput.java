/**
* ItemOutput with no target to write to.
*/
class NullItemOutput implements ItemOutput {

    public void close() {
    }

    /**
     * Items are discarded, and close has nothing to release.
     */
    public void writeItem(Cu cu) {
    }

}
