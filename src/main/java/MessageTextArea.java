import java.awt.EventQueue;
import java.awt.Font;
import java.awt.TextArea;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;

class MessageTextArea extends TextArea 
			implements Runnable {

    static final int TRUNCATION_LENGTH = 1000000;
    BBase bb;
    ItemSpace db;
    Cu cuMessage = new Cu();
    boolean doRead;
    boolean isReading;
    boolean isShowingHeader;
    Thread reader;

    /**
     * Override to eliminate tab traversal
     */
     public boolean isFocusTraversable() {
        return false;
    }

    synchronized void startBackgroundRead(ItemSpace db, Cu cuMessage) {
	this.db = db;
	this.cuMessage.copyFrom(cuMessage);
	doRead = true;
	notifyAll();
    }

    public  synchronized int getSelectionStart() {
	return super.getSelectionStart();
    }

    synchronized void setIsShowingHeader(boolean b) {
	this.isShowingHeader = b;
	this.doRead = true;
	notifyAll();
    }
    
    /**
     * Override to defer selecting until read completely finished. A select on
     * the event thread, such as setText's own, does not wait: the reader sets
     * the text on the event thread.
     */
     public synchronized void select(int start, int end) {
	if (!EventQueue.isDispatchThread())
	    waitForReadToFinish();
        super.select(start, end);
    }
  
    void setFixedPitch(boolean isFixedPitch) {
        setFont(new Font(isFixedPitch ? "Courier" : "Arial",
            Font.PLAIN, 12));
    }

    private static final void print(Object o) {
	System.out.println(o);
    }
 
    /*
     * Read len bytes of the mail file at fileOff into the text area,
     * halving len while there is too little memory.
     *
     * @return false on an error opening, seeking or reading the file
     */
    private boolean readTextTruncatingToFitInMemory(String mailFilePath,
		long fileOff, int len) {
	boolean isMac =
		System.getProperty("os.name", "").toLowerCase().indexOf("mac") != -1;
	RandomAccessFile raf;
	try {
	    raf = new RandomAccessFile(mailFilePath, "r");
	} catch(IOException e) {
	    setText("** error opening message from mail file **\r\n"
			+ e.getMessage());
	    return false;
	}

	len = Math.min(len, TRUNCATION_LENGTH);
	int i = 0;	

	do {
	    try {
		raf.seek(fileOff);
	    } catch(IOException e) {
		setText("** pointer into mail file beyond end of file **\n"
		    + "Time to re-index.");
		try {
		    raf.close();
		} catch(IOException ee) {}
		return false;
	    }

	    attempt_to_read_with_len: {
		byte[] buf;
		try {
		    buf = new byte [len];
		} catch (OutOfMemoryError e) {
		    buf = null;
		    break attempt_to_read_with_len;
		}

		try {
		    raf.read(buf);
		} catch (IOException e) {
		    setText("** error reading message from mail file **\r\n"
			+ e.getMessage());
		    try {
			raf.close();
		    } catch(IOException ee) {}
		    return false;
		}

		// Normalize line ends for display.
		if (isMac) {
		    for (int j = 0; j < len; j++) {
			if (buf[j] == '\r' && j + 1 < len && buf[j + 1] == '\n') {
			    buf[j++] = ' ';
			    buf[j] = '\n';
			} 
		    }
		} else {
		    for (int j = 0; j < len; j++) {
			if (buf[j] == '\r') {
			    if (j + 1 < len && buf[j + 1] == '\n') {
			    } else {
				buf[j] = '\n';
			    }
			} 
		    }
		}

		String s;
		try  {
		    s = new String(buf, 0, buf.length);
		}  catch (OutOfMemoryError e) {
		    s = null;
		    break attempt_to_read_with_len;
		}

		buf = null;

		int inputHash = s.hashCode();
		setText(s);
		s = null;

		int resultHash;
		try {
		    resultHash = getText().hashCode();
		} catch (OutOfMemoryError e) {
		    break attempt_to_read_with_len;
		}
		if (inputHash == resultHash) {
		    try {
			raf.close();
		    } catch(IOException e) {}
		    return true;
		}
	    }

	    i++;
	    len = len / 2;
	} while (i < 12);

	try {
	    raf.close();
	} catch(IOException e) {}
	setText("** Too Little Memory To Display Message Text **");
	return true;
    }

    MessageTextArea(BBase bb) {
	this.bb = bb;
	new ClipboardManager(this);
	setFixedPitch(false);
	reader = new Thread(this);
	reader.start();
    }

    public void run() {
	while (true) {
	    Cu cuMessage = Cu.alloc();
	    ItemSpace db;
	    synchronized (MessageTextArea.this) {
		isReading = false;
		notifyAll();
		while (! doRead) {
		    try {
			wait();
		    } catch (InterruptedException ee) {
		    }
		}
		db = this.db;
		cuMessage.copyFrom(this.cuMessage);
		doRead = false;
		isReading = true;
	    }

	    if (cuMessage.length() == 0) {
		setText("");
		continue;
	    }

	    Cu cuMessagePrefix = BBase.prefix()
			.append('\u0001').append(cuMessage);
	    Cu cuMailFilePointer = Cu.alloc(cuMessagePrefix)
		.append('\u000e');
	    try {
		int pl = cuMailFilePointer.length();

		while (db.next(cuMailFilePointer, pl) != -1) {
		    String mailFilePath = cuMailFilePointer.stringAt(pl);

		    mailFilePath = bb.makeAbsoluteMailFilePath(mailFilePath);

		    long headerFileOff = -1;
		    try {
			headerFileOff = cuMailFilePointer
				.longAt(cuMailFilePointer.skipString(pl));
		    } catch (ArrayIndexOutOfBoundsException e) {
		    }

		    long headerLength = -1;
		    try {
			headerLength = cuMailFilePointer.
			    longAt(cuMailFilePointer
				    .skipLong(cuMailFilePointer.skipString(pl)));
		    } catch (ArrayIndexOutOfBoundsException e) {
			headerLength = DB.readLongAttribute(db, cuMessagePrefix,
					 '\u0011', -1L);
		    }

		    long contentLength = DB.readLongAttribute(db,
						 cuMessagePrefix,
						 '\u0012',
						 -1L);

		    if (headerFileOff >= 0 && headerLength >= 0 
					&& contentLength >= 0) {
		
			if (readTextTruncatingToFitInMemory(mailFilePath,
				headerFileOff
				+ (isShowingHeader ? 0 : headerLength), 
				(int) (contentLength + (isShowingHeader ? 
							headerLength : 0)))) {
			    break;
			}

		    } else {
			setText("** Bad pointer into mail file."
			    + " Time to re-index **");
		    }
		}
	    } catch (Throwable t) {
		t.printStackTrace();
	    } finally {
		Cu.dispose(cuMailFilePointer);
		Cu.dispose(cuMessagePrefix);
		Cu.dispose(cuMessage);
	    }
	}
    }

    synchronized void waitForReadToFinish() {
	while (doRead || isReading) {
	    try {
		wait();
	    } catch (InterruptedException e) {
	    }
	}
    }

    /**
     * Sets the text on the event thread, from its start when set from
     * another thread: the reader waits until it is set, other threads do not.
     */
     public void setText(String s) {
	Runnable setAtStart = () -> {
	    super.setText(s);
	    setCaretPosition(0);
	};
	if (EventQueue.isDispatchThread()) {
	    super.setText(s);
	} else if (Thread.currentThread() != reader) {
	    EventQueue.invokeLater(setAtStart);
	} else {
	    try {
		EventQueue.invokeAndWait(setAtStart);
	    } catch (InterruptedException | InvocationTargetException e) {
		e.printStackTrace();
	    }
	}
     }

    /**
     * Synchronized with the background reader thread.
     */
     public synchronized String getText() {
	return super.getText();
     }
}
