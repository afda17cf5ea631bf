import java.io.IOException;

/**
 * Used by MessageStringMatchItemSpace to find out whether a message
 * matches, either in the text part or in one of various fields.
 * The message text is read as one chunk and the last one read is
 * kept for the next search.
 */
class MessageMatch {
    private static final int NO_MATCH = 0;
    private static final int UNREADABLE_TEXT = 1; // can't read text
    private static final int FIELD_MATCH = 2;
    private static final int TEXT_MATCH = 3;
    int code;

    int index;
    int textLength;

    static int count, skipCount;

    boolean isATextMatch() {
	if (code != TEXT_MATCH) {
	    return false;
	}
	return true;
    }

    private static final int BUF_LENGTH = 100000;
    private static byte[] lastReadMessageBuf = new byte[BUF_LENGTH];
    private static int lastReadMessageLen;
    private static Cu cuLastReadMessage = Cu.alloc();

    /**
     * Construct one of these which contains the message text index if the
     * message text matches.
     */
    MessageMatch(ItemSpace db, Cu cuMessage,
             String what, boolean isWord, boolean isMatchCase,
             boolean isInFrom, boolean isInTo, boolean isInSubject,
             boolean isInText,
             String baseDir
             ) throws IOException {

        if ( (isInFrom && matchStringAtt(db, cuMessage, what, 
                                            '\u0003', isWord, isMatchCase))
         ||  (isInTo && matchStringAtt(db, cuMessage, what, '\u0006',
                                            isWord, isMatchCase))
         ||  (isInTo && matchStringAtt(db, cuMessage, what, '\t',
                                            isWord, isMatchCase))
         ||  (isInSubject && matchStringAtt(db, cuMessage, what, '\f',
                                            isWord, isMatchCase))
        ) {
            code = FIELD_MATCH;
        } else if (isInText) {
	    synchronized (lastReadMessageBuf) {
		if (cuLastReadMessage.equals(cuMessage) == false) {
		    lastReadMessageLen =
			    BBase.readMessageBytes(db, cuMessage, false,
					lastReadMessageBuf, baseDir);

		    cuLastReadMessage.copyFrom(cuMessage);
		}

                if (lastReadMessageLen == -1) {
                    code = UNREADABLE_TEXT;
                    return;
                } 

                index = FindEngine.find(lastReadMessageBuf, what,
                            0, lastReadMessageLen, true, isWord, isMatchCase);
		textLength = lastReadMessageLen;	
                if (index == -1) {
                    code = NO_MATCH;
                } else {
                    code = TEXT_MATCH;
                }
	    }
        }
    }

    /**
     * @return true if att exists and has a matching substring
     */
    static boolean matchStringAtt(ItemSpace db, Cu cuMessage,
                        String what, char att, boolean isWords,
                        boolean isMatchCase) throws IOException {
        Cu cu = BBase.prefix().append('\u0001').append(cuMessage);
        String sAtt = DB.readStringAttribute(db, cu, att, "");
        if (FindEngine.find(sAtt, what, 0, true, isWords, isMatchCase) == -1) {
            return false;
        }
        return true;
    }

 
    private static final void print(Object o) {
        System.out.println(o);
    }

    boolean isUnreadable() {
        if (code != UNREADABLE_TEXT) {
            return(false);
        }
        return(true);
    }

    boolean isAMatch() {
        return(code == TEXT_MATCH || code == FIELD_MATCH);
    }

}
