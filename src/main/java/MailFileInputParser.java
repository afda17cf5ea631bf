import java.io.IOException;

/**
 * <P>Reads lines of a mail file into the byte buffer 'buf'
    and stores the length of each line in 'len'.
    Lines may be read with or without following the
    line folding rule.</P>
*/ 

class 
MailFileInputParser extends MailFileParser {
    /** for debugging */ static final boolean DEBUG = false;
    static final int INITIAL_LINE_BUF_LEN = 10 * 1000;
    //
    BufferedRandomAccessFile in;
    //
    long nSyntaxErrors;
  
    /** Counts the syntax error and prints the current file pointer. */
    void syntax(String reason) {
        super.syntax(reason);
        nSyntaxErrors++;
        long filePointer = -1;
        try { filePointer = in.getFilePointer(); } catch(IOException ex) {}
        p("filePointer="+filePointer);        
    }
    private static void p(Object o) { System.out.println(o); }


    /** read a line and follow the line folding rule: a line
        followed by a line starting with space or tab is
        continued. A trailing backslash is replaced by CRLF.
        If the buffer is too small, it is doubled and the
        line is read again. */
    boolean readlnFolding() throws IOException {
        final String where = "readlnFolding";
        // Saved so that a retry after buffer overflow re-reads the whole folded line from its
        // first byte.
        final long initialFilePointer = in.getFilePointer();
    for(;;) {
        try {
            len = 0;
            for (;;) {
                int n = in.readln(buf, len);
                // At end of file, any collected data still counts as a line.
                if(n<0 /* EOF & no Data */) {
                    if(len<=0) return false;
                    else return true;
                }
                len += n;
                // A zero count would never advance, so it is treated as an error.
                if(n==0) exc(where+": in.readln returned n==0");

                // Strips LF first, then CR, so both CRLF and a bare LF are removed.
                if(len>0 && buf[len-1]=='\n') len--;
                if(len>0 && buf[len-1]=='\r') len--;

                if(len==0) { buf[0]=0; return true; } // empty line

                boolean quoted = false;
                if(len>0 && buf[len-1]=='\\') {
                    buf[len-1]='\r';
                    buf[len++]='\n';
                    quoted=true;
                }

                // peek at the first char of the next line
                int c = in.read();
                // Steps back over the peeked byte so the next read starts at it, unless it is end of
                // file or the whitespace of an unquoted continuation, which is appended below.
                if(c>=0 && (quoted || (c!=' ' && c!='\t'))) in.skip(-1);
                
                if(c!=' ' && c!='\t') return true;
                if(!quoted) {
                    buf[len++]=(byte)c;
                }
            } // while
        } catch(ArrayIndexOutOfBoundsException ex) {
            p(where+": array index Exc. buf.length="+buf.length+" initialFilePointer="+initialFilePointer+" len="+len);
            // Rewind to the start of the logical line and retry with a doubled buffer, so 10000
            // bytes become 20000; nothing read so far is kept.
            in.seek(initialFilePointer);
            buf = new byte[buf.length*2];
        }
    }
    }
    
    MailFileInputParser(BufferedRandomAccessFile in) {
        buf = new byte[INITIAL_LINE_BUF_LEN];
        this.in = in;
    }
    private static void exc(String reason) { throw new RuntimeException(reason); }

    /** read a line without line folding; a line consisting only of a line ending gets len 0 */
    boolean readln() throws IOException {
        len = in.readln(buf, 0);
        // A line of at most two bytes that is only CR, LF or CRLF is a bare line ending and gets len 0.
        if(len <=2) {
            if(len<0) return false;  // EOF
            else
            if(len==1) { // one of CR or LF, or one character at end of file
                if(buf[0]=='\r' || buf[0]=='\n') len = 0;
            } else {
                // len==0 stays 0; len==2 is CRLF, a character and its line ending, or two at end of file
                if(buf[0]=='\r' && buf[1]=='\n') len = 0;
            }
        }
        return true; 
    }
        

    
}
