/*
 * Runs a background thread that reads and writes cells against a random-access file. Callers queue
 * a cell with read or write. These set the cell's isReading or isWriting flag, add it to the
 * shared ring under the CellSpace monitor and notify. The loop in run takes entries through
 * waitForNextEntry and does the I/O while holding the cell's lock. It then clears the flag and
 * wakes threads blocked in waitForIO. nWritesInQueue counts unfinished writes under the same
 * CellSpace monitor, so waitForAllWritesToFinish can block until it reaches zero.
 */
import java.io.IOException;
import java.io.RandomAccessFile;

class InputOutput implements Runnable {
    private RandomAccessFile raf;

    private CellSpace cs;

    private RingLink ioRing = new RingLink();

    private Thread thread;

    /**
     * Incremented only in write and decremented only when a write ends, both while holding the
     * CellSpace monitor.
     */
    private long nWritesInQueue;

    private boolean quit;

    /**
     * Pending writes are drained before quitWaits is called, so no queued write is dropped; run
     * then exits when waitForNextEntry returns null, which lets the join return.
     */
    void stop() {
        waitForAllWritesToFinish();
        cs.quitWaits();
        try {
            thread.join();
        } catch (InterruptedException e) {
        }
    }

    private void ioThreadWrite(Cell cl) throws IOException {
        // Called by the I/O thread.
        // The bits flags of the Cell must indicate
        //     isDirty==true && isReading==false && isInMemory==true
        // && isWriting==true
        if (!(cl.isDirty && !cl.isReading && cl.isInMemory && cl.isWriting))
            exc("bad bits");
        // The file I/O happens outside the CellSpace lock; only the dirty flag and the counter
        // update take it.
        cl.write(raf);
        synchronized (cs) {
            cs.setDirty(cl, false);
            cl.isWriting = false;
            // Whichever write brings the count to zero wakes waitForAllWritesToFinish.
            if ((--nWritesInQueue) == 0)
                cs.notifyAll();
            if (nWritesInQueue < 0)
                p("ioThreadWrite: nWritesInQueue<0");
        }
    }

    public String toString() {
        return "InputOutput[" + (thread.isInterrupted() ? "interrupted" : "")
                + (thread.isAlive() ? "" : "dead,") + thread + "]";
    }

    private void ioThreadRead(Cell cl) throws IOException {
        // Bits on entering this method:
        //   dirty==false && inMemory==false && writing==false
        //   && reading==true
        if (cl.isDirty || cl.isInMemory || cl.isWriting || !cl.isReading)
            exc("bad bits");

        // read() ignores further requests while isReading is set.
        cl.read(raf);
        // Clearing isReading lets the loop in waitForIO end once run calls notifyAll on the cell.
        cl.isReading = false;
        cl.isInMemory = true;
    }

    /**
     * Queues a cell only when it is not in memory. A repeat call while the read is pending returns
     * without adding the cell to the ring a second time.
     */
    void read(Cell cl) {
        synchronized (cl) {
            if (!cl.isInMemory) {
                if (cl.isWriting)
                    exc("writing a !isInMemory Cell");
                if (cl.isReading)
                    return;
                // The flag and the ring are changed together under the CellSpace monitor, and
                // notifyAll wakes the I/O thread waiting for the next entry.
                synchronized (cs) {
                    cl.isReading = true;
                    ioRing.add(cl);
                    cs.notifyAll();
                }
            }
        }
    }

    /**
     * Waiting on the cell releases its monitor so the I/O thread can take it. Interrupts are
     * ignored and the condition is checked again. A failed I/O leaves isInMemory false, so it
     * surfaces here as a RuntimeException.
     */
    void waitForIO(Cell cl) {
        synchronized (cl) {
            // both flags of the Cell should become false
            if (cl.isReading && cl.isInMemory)
                exc("isReading but isInMemory");
            if (cl.isWriting && !cl.isInMemory)
                exc("isWriting but not isInMemory");
            while (cl.isReading || cl.isWriting)
                try {
                    cl.wait();
                } catch (InterruptedException e) {
                    // continue
                }
            if (!cl.isInMemory)
                exc("not in memory after I/O");
        }
    }

    void validityTest(int indention, boolean verbose) {
        if (verbose)
            Out.p(indention, "InputOutput validityTest");
        if (verbose)
            Out.p(indention + 1, "ioRing test");
        if (ioRing == null)
            exc("ioRing null");
        int nIORingCells = 0;
        // ioRing is the sentinel, so the walk stops on returning to it; every other link is cast
        // to Cell.
        for (RingLink rl = ioRing.getNextRingLink(); rl != ioRing; rl = rl
                .getNextRingLink()) {
            Cell cl = (Cell) rl;
            if ((cl.isReading && cl.isInMemory) || (cl.isWriting && !cl.isInMemory)
                    || (cl.isWriting && cl.isReading))
                exc("inconsistent io flags");
            nIORingCells++;
            if (verbose)
                Out.p(indention + 1, "ioRing entry: cn=" + cl.getCellNum() + " m="
                        + cl.isInMemory + " rd=" + cl.isReading + " w="
                        + cl.isWriting + " d=" + cl.isDirty);
        }
        if (verbose)
            Out.p(indention + 1, "nIORingCells=" + nIORingCells);
        if (verbose)
            Out.p(indention + 1, this);
    }

    InputOutput(RandomAccessFile raf, CellSpace cs) {
        this.raf = raf;
        this.cs = cs;
        thread = new Thread(this, "InfinityDB Cell I/O");
        try {
            // One below the creator's priority; an out-of-range priority throws
            // IllegalArgumentException, which is ignored so the thread still starts.
            thread.setPriority(Thread.currentThread().getPriority() - 1);
        } catch (Exception e) {
        }
        thread.start();
    }

    void write(Cell cl) {
        synchronized (cl) {
            if (!cl.isInMemory)
                exc("write of Cell without isInMemory");
            // A cell already being written is neither queued again nor counted twice.
            if (!cl.isWriting) {
                // not already being written
                synchronized (cs) {
                    cl.isWriting = true;
                    ++nWritesInQueue;
                    ioRing.add(cl);
                    cs.notifyAll();
                }
            }
        }
    }

    private static void p(Object o) {
        System.out.println(o);
    }

    public void run() {
        try {
            for (;;) {
                Cell cl = cs.waitForNextEntry(ioRing);
                // Null means stop has called quitWaits, so the loop ends.
                if (cl == null)
                    break; // quitWaits
                synchronized (cl) {
                    try {
                        // isReading is tested first, so a cell with both flags set is handled as a
                        // read.
                        if (cl.isReading) {
                            ioThreadRead(cl);
                        } else if (cl.isWriting) {
                            ioThreadWrite(cl);
                        } else {
                            exc("cl on ioRing doesn't want to read or write");
                        }
                    } catch (IOException e) {
                        // Print the error, then drop isInMemory, mark the Cell dirty, and end
                        // its read or write so that waiters wake and see the error.
                        e.printStackTrace();
                        p("cl.fileOff=" + cl.getFileOff());
                        // On failure the cell is left dirty and not in memory, with both flags
                        // cleared, so waitForIO throws rather than hanging.
                        cl.isInMemory = false;
                        cs.setDirty(cl, true);
                        cl.isReading = false;
                        if (cl.isWriting) {
                            synchronized (cs) {
                                cl.isWriting = false;
                                if ((--nWritesInQueue) == 0)
                                    cs.notifyAll();
                            }
                        }
                    }
                    // Reached on success and on I/O failure alike, so waiters are always woken.
                    cs.toMostRecentlyUsed(cl);
                    cl.notifyAll();
                } // synchronized(cl)
            } // for
        } catch (Throwable e) {
            // Make unexpected Throwables visible.
            e.printStackTrace();
        }
    }

    /**
     * Woken by the decrement that brings the count to zero; interrupts are ignored.
     */
    void waitForAllWritesToFinish() {
        synchronized (cs) {
            while (nWritesInQueue > 0)
                try {
                    cs.wait();
                } catch (InterruptedException e) {
                }
        }
    }

    private static void exc(String s) {
        throw new RuntimeException(s);
    }
}
