/**
 * Indexes mail files on a minimum-priority thread that the constructor starts. run steps database
 * keys after the BBase prefix and a space with db.next until it returns -1, and indexes each
 * non-empty path until one fails. endBackgroundThread runs whenever beginBackgroundThread
 * succeeded.
 */
class BatchIndexer extends MailFileIndexer implements Runnable {

  private static void p(Object o) {
    System.out.println(o);
  }

  BatchIndexer(BBase bb) {
    super(bb);
    Thread th = new Thread(this);
    th.setPriority(Thread.MIN_PRIORITY);
    th.start();
  }

  public void run() {
    if (!bb.beginBackgroundThread("Batch Indexing")) {
      return;
    }
    try {
      Cu cu = BBase.prefix().append(' ');
      int pl = cu.length();
      while (true) {
        if (bb.db.next(cu, pl) == -1) {
          break;
        }
        mailFilePath = cu.stringAt(pl);
        if (!mailFilePath.equals("")) {
          if (!indexAMailFile(bb)) {
            break;
          }
        }
      }
    } catch (Throwable t) {
      ThrowableFrame.display(t, "During Batch Index");
    } finally {
      bb.endBackgroundThread();
    }
  }

}
