import java.util.LinkedList;

/**
 * The single thread that scans the rows of every DatabaseTable. A request replaces any older
 * request of the same scanner that is still waiting; rescan() returns at once.
 */
class DatabaseTableRowScannerThread extends Thread {

  private LinkedList<DatabaseTableRowScanner> waiting = new LinkedList<DatabaseTableRowScanner>();

  DatabaseTableRowScannerThread() {
    super("DatabaseTableRowScannerThread");
    setDaemon(true);
  }

  synchronized void rescan(DatabaseTableRowScanner s, ItemSpace space, Cu cu) {
    s.spaceRequest = space;
    s.cuRequest = cu;
    if (!waiting.contains(s))
      waiting.add(s);
    notifyAll();
  }

  public void run() {
    for (;;) {
      DatabaseTableRowScanner s;
      ItemSpace space;
      Cu cu;
      synchronized (this) {
        while (waiting.isEmpty()) {
          try { wait(); } catch (InterruptedException e) {}
        }
        s = waiting.removeFirst();
        space = s.spaceRequest;
        cu = s.cuRequest;
        s.spaceRequest = null;
        s.cuRequest = null;
      }
      // The scan runs outside this thread's monitor: the table and the scanner are locked
      // before it in rescan().
      try {
        s.scanRows(space, cu);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }
}
