/**
 * Searches messages one at a time from the right table's selected message, forwards or backwards,
 * on a low-priority thread that the constructor starts at once. run reads the find text and option
 * checkboxes, steps a cursor through the table's subspace with DB.move, and tests each message
 * with MessageMatch. The first match is selected, its text hit highlighted and the status field
 * set; when DB.move returns -1 the search ends with "Not found". The search runs only if
 * beginBackgroundThread succeeds, endBackgroundThread always runs in finally, and a stop request
 * selects the last message reached.
 */
class ByMessageFinder implements Runnable {
	BBase bb;
	boolean isForwards;

	ByMessageFinder(BBase bb, boolean isForwards) {
		this.bb = bb;
		this.isForwards = isForwards;
		Thread th = new Thread(this);
		th.setPriority(Thread.MIN_PRIORITY);
		th.start();
	}

	private static final void p(Object o) {
		System.out.println(o);
	}

	private void setStatus(int nMessagesSearched, long nBytesSearched, String text, boolean isInText) {
		bb.tfStatus.setText(
				text
				+ " (searched "
				+ nMessagesSearched
				+ (isInText ? ": " + ((nBytesSearched < 1024)
						? nBytesSearched + "Bytes"
								: (nBytesSearched / 1024) + "KB")
						: ""
				)
				+ ")"
		);
	}

	public void run() {
		if(!bb.beginBackgroundThread("Finding")) return;
		try {
			String what = bb.tfFind.getText().trim();
			boolean isWords = bb.FIND_WORDS.getState();
			boolean isMatchCase = bb.FIND_MATCH_CASE.getState();
			boolean isInFrom = bb.FIND_IN_FROM.getState();
			boolean isInTo = bb.FIND_IN_TO.getState();
			boolean isInSubject = bb.FIND_IN_SUBJECT.getState();
			boolean isInText = bb.FIND_IN_TEXT.getState();
			View v = bb.view[bb.currentView];
			Cu cuMessage = v.rightTable.getSelectedEntity();
			// With no selected message there is no starting point; the finally block still ends
			// the background thread.
			if(cuMessage.length() == 0) return;
			ItemSpace space = v.rightTable.getSpace();
			Cu cu = v.rightTable.getSubspace();
			// pl marks where the appended message key starts in cu; DB.move and copyFrom are both
			// given it.
			int pl = cu.length();
			int e = v.rightTable.getEntityType();
			cu.append(cuMessage);
			int nMessagesSearched = 0, nUnreadableMessages = 0;
			long nBytesSearched = 0;
			String status = "";
			bb.tfStatus.setText("Finding..");
			while(true)
			{
				if(DB.move(space, cu, pl, e, false, isForwards, false) == -1) {
					setStatus(nMessagesSearched, nBytesSearched, "Not found", isInText);
					if(nUnreadableMessages > 0) {
						p("ByMessageFinder: nUnreadableMessages=" + nUnreadableMessages);
					}
					break;
				}
				cuMessage.copyFrom(cu, pl);
				if(bb.isBackgroundThreadStopping()) {
					v.rightTable.setSelectedEntity(cuMessage);
					bb.rightTableSelectionChanged();
					bb.tfStatus.setText("Stopped. " + status);
					return;
				}
				MessageMatch rslt =
					new MessageMatch(
						bb.db,
						cuMessage,
						what,
						isWords,
						isMatchCase,
						isInFrom,
						isInTo,
						isInSubject,
						isInText,
						bb.getBaseDir()
					)
				;
				nMessagesSearched++;
				nBytesSearched += rslt.textLength;
				// When only headers are searched, the status is refreshed only on a match.
				if(isInText || rslt.isAMatch())
					setStatus(nMessagesSearched, nBytesSearched, "", isInText);
				if(rslt.isUnreadable()) {
					nUnreadableMessages++;
					// Unreadable messages are skipped and only reported on the console when the
					// search ends.
					continue;
				}
				if(rslt.isAMatch()) {
					v.rightTable.setSelectedEntity(cuMessage);
					bb.rightTableSelectionChanged();
					if(rslt.isATextMatch())
						bb.messageDisplay.ta.select(rslt.index, rslt.index + what.length());
					setStatus(nMessagesSearched, nBytesSearched, "Found", isInText);
					if(nUnreadableMessages > 0) {
						p("ByMessageFinder: nUnreadableMessages=" + nUnreadableMessages);
					}
					return;
				}
			}
		} catch(Throwable e) {
			ThrowableFrame.display(e, "During Finding");
		} finally {
			bb.endBackgroundThread();
		}
		// Reached only after "Not found" or a caught exception, since the other exits return.
		p("bMessageFinder exit");
	}

}
