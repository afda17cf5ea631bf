/**
 * Holds a file offset and a block length, fixed at construction, with getters and a bracketed
 * toString.
 */
class BlockPointer {

  private long fileOff;

  private int blockLength;

  BlockPointer(long fileOff, int blockLength) {
    this.fileOff = fileOff;
    this.blockLength = blockLength;
  }

  public String toString() {
    return "BlockPointer[" + fileOff + "," + blockLength + "]";
  }

  long getFileOff() {
    return fileOff;
  }

  int getLength() {
    return blockLength;
  }

}
