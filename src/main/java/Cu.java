/**
 * Keeps a value in a char array whose slot 0 is the content length and whose later slots hold
 * content encoded so that comparing chars as unsigned numbers follows value order. Integers are
 * stored high char first with the sign bit flipped, negative floats have their magnitude bits
 * inverted, and strings escape chars 0 and 1 as the pairs 1,2 and 1,3 and end with a 0. Append and
 * set methods write these encodings, typed getters, stringAt and getString read them back at a
 * content offset, and compare and hashCode work on raw chars. Two synchronized pools recycle
 * cursors, marking pooled ones with DISPOSED_LENGTH in the length slot.
 */
public class Cu {
    static final char [] zeroCursor= new char[Cell.CURSOR_LENGTH];
    static final char [] infinityCursor= new char[Cell.CURSOR_LENGTH];
    static final Cu cuZero= new Cu().append('\0');
    static final Cu cuInfinity= new Cu();
    // Length marker stored in cu[0] of a pooled Cu to detect reuse after dispose.
    static final char DISPOSED_LENGTH= (char)0x8000;
    static Cu [] disposed;

    static {
        // zeroCursor becomes a one-char cursor holding 0, the smallest non-empty content.
        zeroCursor[0]=1;
        zeroCursor[1]=0;
        // infinityCursor is filled with 0xffff, the largest char value, and is the source
        // appendMaximumSuffix copies from.
        for(int i=1;i<Cell.CURSOR_LENGTH;i++)
            infinityCursor[i]=(char)0xffff;
                    
        // cuInfinity gets CURSOR_LENGTH-1 chars of 0xffff, filling its whole array.
        for(int i=1;i<Cell.CURSOR_LENGTH;i++)
        	cuInfinity.append((char)0xffff);                              
        // The full content capacity after the length slot.
        infinityCursor[0]=Cell.MAX_ITEM_LENGTH;
        // Ten slots for the pool shared by alloc and dispose.
        disposed= new Cu[10];
    }
    //************** Construction
    static final int FREE_LIMIT= 8;
    /**
     * FREE_LIMIT caps the slowDispose free list, freeCount tracks its size, head is its top and
     * nextFree links its entries.
     */
    static int freeCount;
    static Cu head;
    Cu nextFree;
    /**
     * Slot 0 holds the length and content starts at index 1, so content offset off is always
     * cu[1+off].
     */
    char [] cu= new char[Cell.CURSOR_LENGTH];
    
    public Cu()          {cu[0]=0;}
    public Cu(char c)    {this();append(c);}
    public Cu(String s)  {this();append(s);}
    public Cu(Cu cursor) {this();copyFrom(cursor);}
    /**
     * Returns a pooled cursor holding this content from offset on, in raw form.
     */
    public Cu            cuAt(int      offset)   {return alloc().append(this,offset);}    
    /**
     * Decodes the escaped string at content offset off. The first loop is a fast path: if a 0
     * terminator comes before any escape char 1, the chars are copied directly. An escape sends
     * control to the StringBuffer loop, which turns 1,2 into char 0 and 1,3 into char 1. Example:
     * content 'a',1,2,'b',0 at off 0 gives a, char 0, b.
     */
    public String stringAt(int off) {
        int cuLen= cu[0];
        for (int i= off; i < cuLen; )
            if (cu[1+i]>1) 
                i++; 
            else if (cu[1+i]==0)
                return new String(cu,1+off,i-off);
            else break;
         // Reached when no terminator was found or off is at or past the end: off equal to the
         // length yields an empty string, a larger off throws.
         if (off>=cuLen) {
            if (off==cuLen)
                return new String();
            throw new ArrayIndexOutOfBoundsException("off>len");
         }
         StringBuffer sb=new StringBuffer(cuLen-off+10);
         for(int i=off;i<cuLen;)
            if (cu[1+i]>1)
                sb.append(cu[1 + i++]);
            else if (cu[i++ + 1] == 0)
                break;
            else if (cu[++i] == 2)
               sb.append((char) 0);
            else if (cu[i] == 3)
               sb.append((char) 1);
         return sb.toString();
      }

    /**
     * Copies s raw, without escaping or terminator, into a fresh CURSOR_LENGTH array; an s longer
     * than CURSOR_LENGTH-1 makes getChars throw.
     */
    static char[] strToCu(String s) {
        char [] cu=new char[Cell.CURSOR_LENGTH];
        int len= s.length();
        s.getChars(0, len, cu, 1);
        cu[0]=(char) len;
        return cu;
    }
    //******************** Getting 
    public Character CharacterAt(int off) {
        // Capitalized getters return null when fewer chars than the type needs (one for char and
        // short, two for int and float, four for long and double) remain after off; the lowercase
        // ones throw ArrayIndexOutOfBoundsException instead.
        if (off+1>cu[0]) return null;
        return new Character(cu[1+off]); 
    }
    public Integer ShortAt(int off) {
        if (off+1>cu[0]) return null;
        // XOR 0x8000 undoes the sign flip: stored 0x7fff reads back as -1.
        return new Integer((short)(cu[1+off]^0x8000));}
    public Integer IntegerAt(int off) {
        if (off+2>cu[0]) return null;
        return new Integer(intAt(this.cu,1+off));}
    public Long LongAt(int off) {
        if (off+4>cu[0]) return null;
        return new Long(longAt(this.cu,1+off));
    }
    public Float FloatAt(int off) {
        if (off+2>cu[0]) return null;
        return new Float(floatAt(this.cu,1+off));
    }

    public Double DoubleAt(int off) {
        if (off+4>cu[0]) return null;
        return new Double(doubleAt(this.cu,1+off));
    }
    public char     charAt (int off){
        if (off+1>cu[0])
            throw new ArrayIndexOutOfBoundsException();
        return cu[1+off];  
    }
    public short    shortAt(int off){
        if (off+1>cu[0])
            throw new ArrayIndexOutOfBoundsException(); 
        return (short)(cu[1+off]^0x8000);
    }
    public int      intAt(int off)  {
        if (off+2>cu[0])
            throw new ArrayIndexOutOfBoundsException(); 
        return intAt(cu,1+off);
    }
    public long     longAt(int off) {
        if (off+4>cu[0])
            throw new ArrayIndexOutOfBoundsException(); 
        return longAt(cu,1+off);
    } 
    public float    floatAt(int off){
        if (off+2>cu[0]) 
            throw new ArrayIndexOutOfBoundsException(); 
        return floatAt(cu,1+off);
    }
    public double   doubleAt(int off){
        if (off+4>cu[0]) 
            throw new ArrayIndexOutOfBoundsException(); 
        return doubleAt(cu,1+off);
    }
    public static int intAt(char [] buf,int off) {
        // Joins two chars high first and flips the sign bit back. Example: chars 0x8000, 0x0005
        // give 0x80000005, which XOR 0x80000000 makes 5.
        return ((buf[off++]<<16)+buf[off])^0x80000000;
    }
    public static long longAt(char [] buf,int off) {
        return (((long)buf[off++]<<48)+((long)buf[off++]<<32)+((long)buf[off++]<<16)+buf[off])^0x8000000000000000L;
    }
    public static float floatAt(char [] buf,int off) {
        int i= intAt(buf,off);
        // A set sign bit means the stored float was negative; flipping the other 31 bits reverses
        // the inversion setFloatAt applied.
        if ((i&0x80000000)!=0) i^=0x7fffffff;
        return Float.intBitsToFloat(i);
    }
    public static double doubleAt(char [] buf,int off) {
        long n= longAt(buf,off);
        if ((n&0x8000000000000000L)!=0) n^=0x7fffffffffffffffL;
        return Double.longBitsToDouble(n);
    }
//************************ Setting
    public void setCharAt(int off,char   c)   {
        if (off+1>cu[0])
            throw new ArrayIndexOutOfBoundsException();
        cu[1+off]=c; 
    }
    public void setShortAt(int off,short  i)   {
        if (off+1>cu[0])
            throw new ArrayIndexOutOfBoundsException();
        cu[1+off]=(char)(i^0x8000);
    }
    public void setIntAt(int off,int l)     {
        if (off+2>cu[0]) 
            throw new ArrayIndexOutOfBoundsException();
        setIntAt(cu,1+off,l);
    }
    public void setFloatAt(int off,float l)   {
        if (off+2>cu[0]) 
            throw new ArrayIndexOutOfBoundsException();
        setFloatAt(cu,1+off,l);
    }
    public void setLongAt(int off,long l)    {
        if (off+4>cu[0]) 
            throw new ArrayIndexOutOfBoundsException();
        setLongAt(cu,1+off,l);
    }
    public void setDoubleAt(int off,double n)   {
        if (off+4>cu[0]) 
            throw new ArrayIndexOutOfBoundsException();
        setDoubleAt(cu,1+off,n);
    }
    public static void setIntAt(char [] buf,int off,int i){
        // Flipping the sign bit makes negative ints sort below positive ones as unsigned chars: -1
        // is stored as 0x7fff, 0xffff and 0 as 0x8000, 0x0000.
        i^=0x80000000;
        buf[off++]=(char)(i>>16); 
        buf[off]=(char)i; 
    }
    public static void setFloatAt(char [] buf,int off,float f){
            int i=Float.floatToIntBits(f);
            // For negative floats the magnitude bits are inverted so a larger magnitude sorts
            // lower; together with the sign flip in setIntAt, unsigned char order then matches
            // numeric order for non-NaN values.
            if ((i&0x80000000)!=0) i^=0x7fffffff;
            setIntAt(buf,off,i); 
    }
	
    public static void setLongAt(char [] buf,int off,long n){
        n^=0x8000000000000000L;
        buf[off++]=(char)(n>>48); 
        buf[off++]=(char)(n>>32);
        buf[off++]=(char)(n>>16); 
        buf[off]=(char)n; 
    }
    public static void setDoubleAt(char[] buf, int off, double f) {
        long n= Double.doubleToLongBits(f);
        if ((n&0x8000000000000000L)!=0) n^=0x7fffffffffffffffL;
        setLongAt(buf,off,n);
    }

//************************** Skipping
    public int skipString(int off) {
        // Returns the content offset just past the next 0 at or after off, or the length if none;
        // escape codes 2 and 3 are never 0. Example: content 'a','b',0,'c' from off 0 returns 3.
        int cuLen= cu[0];
        while (off<cuLen)
            if (cu[++off]==0) break;
        return off;
    }
    public int skipLong(int off) {return off+4;}
//*************** Length
    public int length()                {return cu[0];}
    /**
     * Only shrinks: a length above the current one or below zero throws.
     */
    public Cu  setLength(int l) {
        if (l>cu[0]||l<0) throw new ArrayIndexOutOfBoundsException();
        cu[0]=(char)l; 
        return this;
    }
    /**
     * Replaces the array with one of exactly 1+length chars; later appends past that run off the
     * array, and dispose refuses a cursor whose array length is no longer CURSOR_LENGTH.
     */
    public Cu trimToCapacity() {
        if (cu[0]==cu.length) return this;
        char [] newCu= new char[1+cu[0]];
        System.arraycopy(cu,0,newCu,0,1+cu[0]);
        cu= newCu;
        return this;
    }
//*********************** Appending
    public Cu append(Cu other)         {
        // Copies other's content raw after this content; a total above CURSOR_LENGTH-1 makes
        // arraycopy throw before the length is updated.
        int otherCuLength= other.cu[0];
        System.arraycopy(other.cu,1,cu,1 + cu[0],otherCuLength);
        cu[0]+=otherCuLength;
        return this;
    }
    public Cu append(Cu other,int off) {
        int otherCuLength= other.cu[0]-off;
        if (otherCuLength<0||off<0)
            throw new ArrayIndexOutOfBoundsException();
        System.arraycopy(other.cu, 1+off, cu, 1+cu[0], otherCuLength);
        cu[0]+=otherCuLength;
        return this;
    }
    /**
     * Copies at most max chars: other length 10, off 4, max 3 copies content offsets 4 to 6.
     */
    public Cu append(Cu other,int off,int max)  {
        int otherCuLength= other.cu[0]-off;
        if (otherCuLength>max) otherCuLength= max;
        if (otherCuLength<0||off<0)
            throw new ArrayIndexOutOfBoundsException();
        System.arraycopy(other.cu, 1+off, cu, 1+cu[0], otherCuLength);
        cu[0]+=otherCuLength;
        return this;
    }
    /**
     * Content grows by s.length()+1 plus one extra char per 0 or 1 in s. Example: 'A' followed by
     * char 1 becomes 'A',1,3,0.
     */
    public Cu append(String s) {
        int cuLen=cu[0];
        int len= s.length();
        for(int i=0;i<len;) {
            char c= s.charAt(i++);
            if (c>1)
                cu[++cuLen]=c;
            else if (c==1) {
                cu[++cuLen]=1;
                cu[++cuLen]=3;
            }
            else {
                cu[++cuLen]=1;
                cu[++cuLen]=2;
            }
        }
        cu[++cuLen]=0;
        cu[0]=(char)cuLen;
        return this;
    }
    /**
     * Lets the appendable write itself into this cursor, returning this for chaining.
     */
    public Cu append(CuAppendable appendable) {
        appendable.appendTo(this);                              
        return this;
    }
    /**
     * A char is stored as is; a short gets its sign bit flipped like an int.
     */
    public Cu append(char l)  {cu[1+cu[0]]=l;     cu[0]++; return this;}
    public Cu append(short l) {cu[1+cu[0]]=(char)(l^0x8000);cu[0]++; return this;}
    public Cu append(int l)   {
        int cuLen= cu[0];
        l^=0x80000000;
        cu[++cuLen]=(char)(l>>16); 
        cu[++cuLen]=(char)l; 
        cu[0]=(char)cuLen; 
        return this;
    }
    public Cu append(long l)  {
        int cuLen= cu[0];
        l^=0x8000000000000000L;
        cu[++cuLen]=(char)(l>>48);
        cu[++cuLen]=(char)(l>>32); 
        cu[++cuLen]=(char)(l>>16); 
        cu[++cuLen]=(char)l; 
        cu[0]=(char)cuLen; 
        return this;
    }

//*************************** Copying
    public Cu copyFrom(Cu other)             {
        // Copies the length slot with the content, replacing this content entirely.
        System.arraycopy(other.cu,0,cu,0,other.cu[0]+1); 
        return this;
    }
    
    /**
     * On a negative or too-large off this is left empty and copySuffix throws.
     */
    public Cu copyFrom(Cu other,int off){
        copySuffix(cu, other.cu, off); 
        return this;
    }
    public Cu copyFrom(char[] other)          {
        copy(cu,other);
        return this;
    }
    public int getString(Cu destination,int off) {
        destination.cu[0]= 0; 
        return getStringAppending(destination,off);
    }
    /**
     * Appends the decoded raw chars to destination, with 0 and 1 restored and no terminator, so
     * destination is no longer in escaped form. Returns the offset just past the terminator, or
     * this length if there is none, the same value skipString gives.
     */
    public int getStringAppending(Cu destination,int off) {
        int cuLen= destination.cu[0];
        int i= off;
        for (int thisCuLength= this.cu[0]; i<thisCuLength;){
            char c= this.cu[++i];
            if (c>1)
                destination.cu[++cuLen]= c;
            else if (c==0)
                break;
            else if ((c= this.cu[++i])==2)
                destination.cu[++cuLen]= 0;
            else if (c==3)
                destination.cu[++cuLen]= 1;
        }
        destination.cu[0]=(char)cuLen;
        return i;    
    }
    
//***************************** Comparing      
    public static int compare(char [] cu1,char [] cu2) {
        // Orders by unsigned content chars, then by length, so a prefix sorts first; "AB" against
        // "ABC" returns 2-3 = -1. The result is a difference, not just a sign.
        int len1= cu1[0];
        int len2= cu2[0];
        int len= (len1<len2) ? len1 : len2;
        for (int i= 1; i<=len; i++) {
            if (cu1[i]!=cu2[i]) return cu1[i]-cu2[i];
        }
        return len1-len2;
    }

    public int compare(Cu other) {
        return compare(this.cu, other.cu);
    }
    
    public boolean equals(Cu other) {
        return (compare(cu, other.cu)==0);
    }

    
    /**
     * Counts leading content chars that match, up to the shorter length: "ABX" and "ABY" give 2.
     */
    public static int compareForPrefixLength(char[] cu1, char[] cu2) {
        int len1= cu1[0];
        int len2= cu2[0];
        int len=  len1<len2 ? len1 : len2;
        int i= 1;
        while (i<=len && cu1[i]==cu2[i]) 
            i++;
        return i-1;
    }
    public int compareForPrefixLength(Cu other){
        return compareForPrefixLength(this.cu, other.cu);
    }

    /**
     * Content under 16 chars hashes every char; longer content samples every len/8-th char, so the
     * work stays bounded. Example: length 20 gives inc 2 and samples indexes 1, 3, ..., 19. Equal
     * contents give equal hashes in both branches.
     */
    public int hashCode() {
        int h= 0;
        int len= cu[0];
        if (len<16) {
            for (int i= 1; i<=len; i++) {
                h= (h*37) + cu[i];
            }
            return h;
        }
        int inc = len/8;
        for (int i= 1; i<=len; i+=inc) {
            h= (h*39) + cu[i];
        }
        return h;
    }

    public static void copy(char[] destinationCu,char[]sourceCu) {
        int sourceLength = sourceCu[0];
        System.arraycopy(sourceCu, 0, destinationCu, 0, 1+sourceLength);
    }
    /**
     * On a negative or past-the-end off, destination length is set to 0 before the exception, so
     * it is left empty.
     */
    public static void copySuffix(char[] destinationCu, char[] sourceCu, int off) {
        int sourceLen = sourceCu[0] - off;
        if (off >= 0 && sourceLen >= 0) {
            System.arraycopy(sourceCu, 1 + off, destinationCu, 1, sourceLen);
            destinationCu[0] = (char) sourceLen;
        }
        else {
            destinationCu[0] = 0;
            throw new ArrayIndexOutOfBoundsException();
        }
    }
    
    /**
     * Compares raw chars with no escaping, so it matches text from appendLiterally or strToCu, or
     * escaped strings whose chars are all above 1.
     */
    boolean startsWith(String s) {
        int len= s.length(); 
        if (cu[0]<len) return false;
        for(int i=0;i<len;i++) if (cu[1+i]!=s.charAt(i)) return false;
        return true;
    }   

    //********************** Infinite
    public Cu appendMaximumSuffix() {
        // Pads with 0xffff up to MAX_ITEM_LENGTH, so the result compares greater than or equal to
        // any cursor of at most that length starting with the current content; a length above
        // MAX_ITEM_LENGTH makes the copy count negative and throw.
        int length= cu[0];
        System.arraycopy(infinityCursor, 1+length, cu, 1+length, Cell.MAX_ITEM_LENGTH-length);
        cu[0]= Cell.MAX_ITEM_LENGTH;
        return this;
    }   
    /**
     * Escapes other's raw content as append(String) does and adds a 0: other content 0,'A' appends
     * 1,2,'A',0.
     */
    public Cu appendAsString(Cu other) {
        int i= 0;
        int len= cu[0];
        int otherCuLength= other.cu[0];
        while (i<otherCuLength) {
            char c= other.cu[++i];
            if (c>1)
                cu[++len]= c;
            else if (c==1) {
                cu[++len]= 1;
                cu[++len]= 3;
            }
            else {
                cu[++len]= 1;
                cu[++len]= 2;
            }
        }
        cu[++len]= 0;
        cu[0]=(char)len;
        return this;
    }
    /**
     * Subtracts one from the content from offset off to the end as one unsigned number: a 0 wraps
     * to 0xffff and borrows from the char before. False when every char in range was 0, leaving
     * them all 0xffff. Example: 'A',0 becomes '@',0xffff.
     */
    public boolean decrementSuffix(int off) {
        for(int i=cu[0];i>off;i--)
            if (cu[i]--<= 0) continue; else return true;
        return false;
    }

    /**
     * Adds one with carry: 0xffff wraps to 0 and carries left. False when every char overflowed.
     * Example: 'A',0xffff becomes 'B',0.
     */
    public boolean incrementSuffix(int off) {
        for(int i=cu[0];i>off;i--)
            if (++cu[i]<=0) continue; else return true;
        return false;
    }

    /**
     * For content no longer than MAX_ITEM_LENGTH, makes cu the largest cursor of at most that
     * length sorting below it, changing only content at or after off. A trailing 0 is dropped,
     * since "AB" directly precedes "AB",0. Otherwise the content is padded with 0xffff and the
     * last original char, nonzero here, is decremented: "AC" becomes "AB" followed by 0xffff up to
     * MAX_ITEM_LENGTH. False when off is at or past the length.
     */
    static boolean decrementInfinitesimal(char [] cu,int off) {
        int cuLength= cu[0];
        if (off>=cuLength) return false;
        if (cu[cuLength]==0) {
            cu[0]--;
            return true;
        }
        cu[0]=Cell.MAX_ITEM_LENGTH;
        for(int i=cuLength;i<Cell.MAX_ITEM_LENGTH;) cu[++i]= (char)0xffff;
        for(int i=cuLength;i>off;i--)
            if ((cu[i]--)>0) return true;
        return false;
    }

//******************* Pooling
    static Cu alloc(Cu cursor) {
        return alloc().append(cursor);
    }
    static Cu alloc(String s) {
        return alloc().append(s);
    }
    /**
     * Takes the first filled slot, or makes a new cursor when all are empty. A length slot other
     * than DISPOSED_LENGTH means the cursor was written after dispose and raises an exception;
     * otherwise the length is reset to 0.
     */
    static synchronized Cu alloc() {
        for(int i=0;i<disposed.length;i++) {
            if (disposed[i]!=null) {
                Cu cursor= disposed[i];
                disposed[i]= null;
                if (cursor.cu[0]!=DISPOSED_LENGTH)
                    throw new RuntimeException("Use of a disposed Cu: cu=" + cursor);
                cursor.cu[0]= 0;
                return cursor;
            }
        }
        return new Cu();
    }
    /**
     * Silently drops the cursor when the pool is full or the array was trimmed. Synchronized with
     * alloc, which takes cursors from the same pool on other threads.
     */
    static synchronized void dispose(Cu cursor) {
        if (cursor==null) return;
        if (cursor.cu.length!=Cell.CURSOR_LENGTH) return;
        int len= disposed.length;
        for(int i=0;i<len;i++) {
            if (disposed[i]==null) {
                disposed[i]= cursor;
                cursor.cu[0]= DISPOSED_LENGTH;
                return;
            }
        }
    }
    /**
     * Pops from the linked free list built by slowDispose, checking the same DISPOSED_LENGTH
     * marker as alloc.
     */
    static synchronized Cu slowAlloc() {
        if (head==null) return new Cu();
        Cu cursor= head;
        head= cursor.nextFree;
        freeCount--;
        if (cursor.cu[0]!=DISPOSED_LENGTH)
            throw new RuntimeException("Use of a disposed Cu: cu=" + cursor);
        cursor.cu[0]= 0;
        return cursor;
    }
    static synchronized void slowDispose(Cu cursor) {
        if (cursor==null) return;
        // Keeps at most FREE_LIMIT cursors, and only those with at least CURSOR_LENGTH chars;
        // others are dropped.
        if (freeCount<FREE_LIMIT && cursor.cu.length>=Cell.CURSOR_LENGTH) {
            cursor.cu[0]= DISPOSED_LENGTH;
            cursor.nextFree= head;
            head= cursor;
            freeCount++;
        }
    }

//******************* IO
    public Cu appendLiterally(String s) {
        // Overwrites rather than appends: the content becomes s's raw chars, with no escaping or
        // terminator.
        s.getChars(0, s.length(), cu, 1);
        cu[0]= (char) s.length();
        return this;
    }
    public String toStringLiterally() {return new String(cu,1,cu[0]);                      }
    public void appendTo(StringBuffer sb) {sb.append(cu,1,cu[0]);                             }
    /**
     * Printable ASCII is shown as is and every other char as hex in angle brackets, so char 1
     * shows as <1> and 0xffff as <ffff>.
     */
    public static String toString(char [] cu) {
        StringBuffer sb= new StringBuffer();
        for(int i=0;i<cu[0];i++) {
            char c= cu[1+i];
            if (c<' '||c>=(char)0x7f) sb.append('<').append(Integer.toHexString(c)).append('>');
            else                      sb.append(c);
        }
        return sb.toString();
    }
    public String toString() {return toString(cu);}
    /**
     * Cuts the rendered text, not the content, at min(size, length); each char renders to at least
     * one char, so the cut fits the text.
     */
    public static String toStringTruncated(char [] cu,int size) {
        return toString(cu).substring(0,Math.min(size,cu[0]));  
    }       
    private static void print(Object o) {System.out.println(o);}
    /**
     * Strips spaces, tabs, CR and LF from both ends of the raw content: trailing ones by shrinking
     * the length, leading ones by shifting the rest to the front.
     */
    void trim() {
        int len= length();
        char c;
        while (len>0&&((c=charAt(len-1))==' '||c=='\t'||c=='\r'||c=='\n')) {
            len--;
            setLength(len);
        }
        int i= 0;
        while (i<len&&((c=charAt(i))==' '||c=='\t'||c=='\r'||c=='\n')) i++;
        if (i==0) return;
        System.arraycopy(cu,1+i,cu,1,len-i);
        cu[0]=(char)(len-i);
    }

}
