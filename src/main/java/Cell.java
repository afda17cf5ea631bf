import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;

/**
A Cell contains Items.
*/
class Cell extends RingLink
{
    /**
     * When true, validityTest and other checks may be switched on; as a compile-time false
     * constant, code guarded by it is dropped.
     */
    final static boolean DEBUG_USING_CHECKOFF = false;
    
    // length of "data" array is DATA_LENGTH
    final static int DATA_LENGTH = 5000;
    
    // inserts are rejected once end would reach this
    final static int MAX_ITEMS_LENGTH = 4997;
    // utf-encoding can expand some chars to 3 bytes
    final static int MAX_UTF_ENCODING_EXPANSION = 3;
    
    // header bytes of a Cell stored as a RandomAccessFile block
    final static int HEADER_STORAGE_BYTES = 17;
    // the maximum bytes a Cell could take up on disk
    final static int MAX_STORAGE_BYTES = MAX_ITEMS_LENGTH*MAX_UTF_ENCODING_EXPANSION+Cell.HEADER_STORAGE_BYTES;
    
    // target average Cell length
    final static int AVERAGE_ITEMS_LENGTH = 3331;
    
    // length used internally for the 4 BItemData chars holding a file offset
    final static int BITEM_DATA_LENGTH = 4;
    
    // max per-Item data length
    private final static int MAX_PER_ITEM_DATA_LENGTH = BITEM_DATA_LENGTH;
    /**
     * 2 header chars (prefixLen, Item length) plus up to BITEM_DATA_LENGTH data chars: 2+4 = 6.
     */
    private final static int MAX_ITEM_OVERHEAD_LENGTH = 6;
    /**
     * MAX_ITEM_LENGTH plus MAX_ITEM_OVERHEAD_LENGTH: 1658+6. Three such Items take 4992 chars,
     * which fits within MAX_ITEMS_LENGTH, so insertSplitting's at-least-3-Items rule can be met.
     */
    private final static int MAX_ITEM_TOTAL_LENGTH = 1664;
    // maximum prefix plus suffix length of an Item
    final static int MAX_ITEM_LENGTH = 1658;
    
	// length of cursor arrays
    final static int CURSOR_LENGTH = 1659;
    
    // indicates null Cell
    static final char NULL_CELLNUM = 0xFFFF;
   
//*****************************************************************************************************
    //instance variables:
    
    // buffered fields:

    // portion of Cell in memory
	private char[] data;
	
    // the number of chars in "data" that are used. "end<DATA_LENGTH"
	private int end;
	
    // the length of the per-Item data for cellnum or fileOff
	private int dataLen; // either 0, 1 (cellNum) or BITEM_DATA_LENGTH (fileOff)
	
    // level of this Cell
	private int level;

    // has an array in memory
	boolean isInMemory; 

    // contents differ from those on disk
    boolean isDirty; 

    // is currently being written
    boolean isWriting;

    // is currently being read into ram
    boolean isReading; 

    // is in LRU queue
    boolean isLRU;

    // most recent i/o generated error
    boolean isBadIO;
   
    // location of the Cell's disk block
	private long fileOff;
	private int blockLength;
    private long commitNumber;
    
    // non-buffered fields:
    
    // constant throughout Cell's life
	private int cellNum;

    // global temporary vars and arrays

    // used with synchronization so it can be shared by several Cells
    private static char[] cuTemp = new char[CURSOR_LENGTH];
    
    // shared buffer for read and write, used under synchronization
    private static byte[] IOByteArray = new byte[MAX_STORAGE_BYTES];
    
    private final static int ITEM_TO_STRING_MAX = 50;
    
    private static StringBuffer sbItemToString = new StringBuffer();
    
//*****************************************************************************************************
	// returns the suffix length of the Item at off
	int getItemSuffixLen(int off)
	{
	    // Item layout at off: data[off]=prefixLen shared with the previous Item, data[off+1]=total
	    // Item length, then the suffix chars, then dataLen data chars.
	    return data[off+1]-dataLen-2;
	}
    
    // read/write Cells from/to disk
    void read(RandomAccessFile raf) throws IOException
    {
        readUTFCompressed(raf);
    }
	void readUncompressed(RandomAccessFile raf) throws IOException
	{
		synchronized(raf)
		{
			int len = readHeader(raf);
            end = (char)(len/2);
			synchronized(IOByteArray)
            {
                readFullyNotHanging(raf, IOByteArray, 0, len);
                for(int i=0,j=0;i<end;i++)
                    data[i] = (char)((IOByteArray[j++]<<8)|(IOByteArray[j++]&0xFF));
            }
		}
	}
    void writeUncompressed(RandomAccessFile raf) throws IOException
    {
        synchronized(raf)
        {
            writeHeader(raf, end*2);
            synchronized(IOByteArray)
            {
                for(int i=0,j=0;i<end;i++)
                {
                    IOByteArray[j++]=(byte)(data[i]>>8);
                    IOByteArray[j++]=(byte)(data[i]&0xff);
                }
                raf.write(IOByteArray,0,end*2);
            }
        }
    }
    
	// steps to end counting items
	// inefficient
	int countItems()
	{
        return getItemIndex(end);
	}
    
    // exactly two Items: the zero Item first and the infinity Item last
    boolean hasOnlyZeroAndInfinityItems()
    {
        return hasTwoItems() && hasZeroItem() && hasInfinityItem();
    }
    
    void validityTest(int indention, boolean verbose)
    {
        if(verbose)
            Out.p(indention, "Cell validityTest"+" #"+cellNum+" fo="+fileOff+" blkLen="+blockLength
                +" dataLen="+dataLen+" level="+level+" end="+end
                +(isInMemory?" inmem":"")+(isDirty?" dirty":"")+(isWriting?" wrtg":"")
                +(isReading?" rdg":"")+(isBadIO?" badIO":"")+(isLRU?" LRU":""));
        super.validityTest();
        
        if(end==0)
            return;
        
        if(data[0]!=0)
            exc("first Item prefixLen!=0");
        
        // Seeds cuValidityTest with the first key so each suffixToCu below rebuilds the full key
        // at off.
        getFirstItem(cuValidityTest);
        
        int off=0, thisPL, thisLen, thisSuffixChar; // off points at a PrefixLen
        for(off=0;off<end;off=nextItem(off))
        {
            thisPL=data[off];
            thisLen=data[off+1];
            thisSuffixChar=data[off+2];
            if(off+thisLen>end)
                exc("bad end: end="+end);
            if(thisPL>Cell.MAX_ITEM_LENGTH)
                exc("pl>Cell.MAX_ITEM_LENGTH pl="+thisPL);
            // A prefixLen can never exceed the previous key's length.
            if(thisPL>cuValidityTest[0])
                exc("thisPL>cuValidityTest[0]");
            if(thisLen<3+dataLen)
                exc("short ItemLen: len="+thisLen);

            // The first differing char must be greater than the previous key's char at that
            // position. When pl equals the previous key's length, the previous key is a prefix of
            // this one and the check is skipped.
            if(thisSuffixChar<=cuValidityTest[1+thisPL] && thisPL!=cuValidityTest[0] && off!=0)
            {
                p("bad Item="+itemToStringTruncated(off));
                exc("suffixChar does not ascend. pl="+thisPL);
            }
            suffixToCu(cuValidityTest, off);
            if(verbose)
                Out.p(indention+1, "off="+pad(3,off)+" pl="+(int)data[off]+" len="+pad(3,data[off+1])
                    +(hasCellNums()?" cn="+pad(3,getItemCellNum(off)):"")+(hasFileOffs()?" fo="+pad(3,getBItemFileOff(off)):"")
                    +" val="+itemToStringTruncated(off));
        }
        if(off!=end)
            exc("bad end");
    }
    
    // reads the header at fileOffset and returns the total stored length
    static int lengthAsWritten(RandomAccessFile raf, long fileOffset)
        throws IOException
    {
        synchronized(raf)
        {
            raf.seek(fileOffset);
            raf.readByte();
            // Skips the type byte, commitNumber, dataLen and level to reach the stored length.
            raf.readLong();
            raf.readChar();
            raf.readChar();
            return HEADER_STORAGE_BYTES+raf.readInt();
        }
    }
    
     char getPreviousItemCellNum(int off)
    {
        if(!hasCellNums())
            exc("no cellnums");
        // With dataLen 1 the last char of each Item is its cell number, so the char just before
        // off belongs to the previous Item.
        return data[off-1];
    }
    void setPreviousItemCellNum(int off, char cn)
    {
        if(!hasCellNums())
            exc("no cellnums");
        data[off-1]=cn;
    }
    
	Cell(int dataLen, int level, int num)
	{
		cellNum=num;
        initialize(dataLen, level);
        data=new char[DATA_LENGTH];
	}
	
    int getLevel(){ return level; }
	
	// reconstructs the Item at off into "cu"
	void reconstructItem(char[] cu, int off)
	{
        
        int len=0, i, prefixLen = 0;
        int minLen = 3+dataLen;
        // For each Item before off, only the chars up to the next Item's prefixLen are still
        // shared with the key being rebuilt; later chars are overwritten by following suffixes.
        for(i=0;i<off;i+=len)
        {
            len=data[i+1];
            int nextPl = data[i+len];
            
            if(len<minLen)
                exc("short Item");
            for(int j=prefixLen,k=i+2;j<nextPl;j++,k++)
                cu[1+j]=data[k];
            prefixLen=nextPl;
        }
        if(i!=off)
            exc("off points into an Item");
        
        // get the suffix at off
        int suffLen=data[i+1]-2-dataLen;
        // enforce validity of replacement cursor
        if(suffLen<0 || prefixLen<0 || suffLen+prefixLen>MAX_ITEM_LENGTH
        || i<0 || cu.length<CURSOR_LENGTH)
        {
            validityTest(0,true);
            p("cu="+Cu.toString(cu));
            p("rec.Item(): params for arraycopy: i="+i+" end="+end+" sl="+suffLen+" pl="+prefixLen
                +" len="+len+" MAX_ITEM_LENGTH="+Cell.MAX_ITEM_LENGTH+" CURSOR_LENGTH="+CURSOR_LENGTH+" cu.length="+cu.length+" data.length="+data.length);
            exc("bad params");
        }
        System.arraycopy(data, i+2, cu, 1+prefixLen, suffLen);
        // cu[0] holds the cursor length and the chars start at cu[1]. CURSOR_LENGTH is therefore
        // MAX_ITEM_LENGTH+1.
        cu[0]=(char)(prefixLen+suffLen);
    }

    
    // splits this Cell's Items with clRight and inserts cu into one of them
    // returns the prefix length of the split Item if it is not at cu's position,
    // otherwise cu's prefix length or the new prefix length of the following Item
    int insertSplitting(char[] cu, Cell clData, long dataFileOff, Cell clRight)
    {
        if(cu[0]==0)
            exc("null Cursor");
        if(clRight.end!=0)
            exc("clRight.end!=0");
        int nItems = countItems();
        if(nItems<3)
            exc("less than 3 items");
        
        int rslt=find(cu);
        int cuPl=rslt>>16;
        int cuOff=rslt&0xFFFF;
        if(cuPl==cu[0])
            exc("cu Item already there");
        int cuSl=cu[0]-cuPl;
        if(cuSl<=0)
            exc("cuSuffixLen<=0");
        
        //growth to components of 2 new Cells
        final int growth=2+cuSl+dataLen;
        
        int nextPlToFit=Integer.MAX_VALUE, oldNextPlInThis =Integer.MAX_VALUE;
        int shrinkage=0;
        if(cuOff<end)
        {
            // find how the next prefixLen will change, if at all
            oldNextPlInThis =data[cuOff];
            nextPlToFit=calculateNextPrefixLen(cu, cuOff);
            shrinkage=nextPlToFit -oldNextPlInThis;
        }
        int off=0, bestOff=off;
        boolean cuRight=true, cuRightBest=cuRight;
        
        // initialize bestMaxSize bigger than actual
        int maxSize, maxSizeBest=Integer.MAX_VALUE;
        int i=0;
        for(;off<end;)
        {
            int leftSize = off;
            int rightSize = end-off;
            if(cuRight)
            {
                // adds components of 2 new Items to group to right
                if(cuOff==off) // if is the item to be added, add index cursor length
                    rightSize += cu[0]+2+dataLen;
                else // if new item after current, add index cursor length
                    rightSize += data[off]+growth;
                
                if(cuOff<end) // compensate for possible prefix shrinkage of off's next item
                    rightSize -= shrinkage;
            }
            else
            {
                leftSize += growth;
                // compensate for any prefix shrinkage from adding cu to left
                if(cuOff<off)
                    leftSize -= shrinkage;
            }
            maxSize = leftSize>rightSize ? leftSize : rightSize;
            
            // keep at least 2 items in new left Cell
            // and at least 2 items on the right side
            if( (maxSize<maxSizeBest || i<2) && i<=nItems-2)
            {
                maxSizeBest=maxSize;
                bestOff=off;
                cuRightBest=cuRight;
            }
            else
                break;
                
            // When cu falls at off, the same off is tried twice: first with cu going right, then
            // with cu going left. After that every later split point puts cu on the left.
            if(cuOff!=off || !cuRight)
                off+=data[off+1];
            else
                cuRight=false;
            i++;
        }
        
        if(maxSizeBest>MAX_ITEMS_LENGTH)
            exc("Split items don't fit.");
        if(bestOff==end || bestOff==0)
            exc("bestOff==end || bestOff==0");
        int plTransient0=data[bestOff];
        synchronized(cuTemp)
        {
            reconstructItem(cuTemp,bestOff);
            
            // create transient index
            System.arraycopy(cuTemp,1,clRight.data,2,plTransient0);
            
            // copy data to clRight
            System.arraycopy(data,bestOff+2,clRight.data,2+plTransient0,end-bestOff-2);
            
            // make first Item in clRight
            clRight.data[0]=0;
            // Example: an Item stored with prefixLen 3 and length 7 becomes a prefixLen-0 Item of
            // length 10.
            clRight.data[1]=(char)(plTransient0+data[bestOff+1]);
            
            // The moved Items take end-bestOff chars, plus plTransient0 for the restored prefix.
            clRight.end=plTransient0+end-bestOff;
            end=bestOff;
            
            // put cursor in left or right cell
            if(cuRightBest)
            {
                clRight.insert(cu, clData, dataFileOff);
            }
            else
            {
                insert(cu, clData, dataFileOff);
            }
        }
        if(bestOff!=cuOff)
            return plTransient0;
        else // bestOff==cuOff
        {
            if(cuRightBest)
                return cuPl;
            else
                return nextPlToFit;
        }
    }
    
    boolean hasFileOffs()
    {
        if(dataLen==BITEM_DATA_LENGTH)
            return true;
        else if(dataLen!=0 && dataLen!=1)
            exc("bad dataLen");
        return false;
    }
    
    private void readFullyNotHanging(RandomAccessFile raf, byte[] buf, int off, int len)
        throws IOException
    {
        // Throws before any bytes are read when the block would run past the end of the file, so
        // the buffer is left untouched.
        if(raf.length()<(raf.getFilePointer()+len))
            throw new EOFException("Cell read after or over EOF");
        raf.readFully(buf,off,len);
    }

    // only the zero Item: prefixLen==0, suffix is a single 0 char
    boolean hasOnlyZeroItem()
    {
        // The zero Item has prefixLen 0 and a single 0 char as its suffix.
        return data[0]==0 && data[1]==3+dataLen && data[2]==0
            && data[1]==end;
    }
    boolean hasZeroItem()
    {
        return data[0]==0 && data[1]==3+dataLen && data[2]==0
            && data[1]<=end; // allows 2 items
    }
    boolean hasInfinityItem()
    {
        if(isEmpty())
            return false;
        synchronized(cuTemp)
        {
            getLastItem(cuTemp);
            return Cu.compare(cuTemp, Cu.infinityCursor)==0;                   
        }
    }


    int setLevel(int level){return this.level=level;}
    private void exc(String msg){throw new RuntimeException("Cell: "+msg+" cellNum: "+cellNum);}
    int getEnd(){return end;}
    
    // off must point at an Item
    int nextItem(int off)
    {
        if(off>=end || off<0)
            exc("bad off: off="+off+" end="+end+" level="+level);
        int len = data[off+1];
        if(len<3+dataLen)
            exc("short Item");
        int c = off + len;
        if(c>end)
            exc("beyond end");
        return c;
    }
    
    // steps from the start to find the Item before off
    int previousItem(int off)
    {
        if(off>end)
            exc("bad off");
        int c, len, prev=0, minLen=3+dataLen;
        for(c=0;c<off;c+=len)
        {
            len=data[c+1];
            if(len<minLen)
                exc("short Item");
            prev=c;
        }
        if(c!=off)
            exc("off in middle of Item");
        return prev;
    }
   

    void getLastItem(char[] cu)
    {
        int off = previousItem(end);
        reconstructItem(cu, off);
    }


    public String toString()
    {
        return "Cell[#"+cellNum+" dataLen="+dataLen+" level="+level+" end="+end+"]";
    }

    
    // if the Cursor can be put in this Cell, inserted, return true
    // else return false
    boolean insert(Cu cu, Cell clData, long dataFileOff)
    {
        return insert(cu.cu, clData, dataFileOff);
    }
    
    // if the Cursor can be put in this Cell, inserted, return true
    // else return false
    boolean insert(char[] cu,Cell clData,long dataFileOff)
    {            
        int rslt = find(cu);
        int pl=rslt>>16;
        int off=rslt&0xFFFF;
        return insert(cu,clData,dataFileOff,pl,off);
    }
    
    // inserts the Item in the Cell at off, using the prefix length pl found by find()
    // if the Item is already there, only its data is set
    boolean insert(char[] cu, Cell clData, long dataFileOff,
        int pl, int off)
    {
        if(off<0 || off>end)
            exc("bad find: off="+off+" end="+end+" level="+level);

        // suffixLen relative to containing item
        int insertedSllen=cu[0]-pl;
        
        // An exact match: the key is already stored, so only the cell number or file offset below
        // is replaced.
        if(insertedSllen==0)
            ;
        else // actual insertion required
        {        

            // bail if data won't fit
            // cuLen includes Item overhead length & Cursor length
            if(end+2+cu[0]+dataLen>=MAX_ITEMS_LENGTH)
                return false;
        
            int len = 2+insertedSllen+dataLen;
            if(off<end)
            {
                // calculate the next Item's prefix len relative to the new Item
                int nextItemNewPl = calculateNextPrefixLen(cu, off);
                
                // the next Item's suffix becomes this much shorter
                int nextItemShortening = nextItemNewPl-data[off];
                if(nextItemShortening<0)
                    exc("nextItemShortening<0");
                
                // move off-end and fix things for nextItem
                System.arraycopy(data,off,data,off+len-nextItemShortening,end-off);
                data[off+len]=(char)nextItemNewPl;
                data[off+len+1]=(char)(data[off+1]-nextItemShortening);
                end-=nextItemShortening;
            }
            end+=len;
            if(end>MAX_ITEMS_LENGTH)
                exc("Cell too full");
            if(off+len>MAX_ITEMS_LENGTH)
                exc("Cell too full");
        
            // put new Item in place at off
            data[off]=(char)pl;
            data[off+1]=(char)len;
            System.arraycopy(cu, 1+pl, data, off+2, insertedSllen);
        }
        // handle Cell & file offset
        if(hasCellNums())
            setItemCellNum(off, clData==null?NULL_CELLNUM:(char)clData.getCellNum());
        if(hasFileOffs())
            setBItemFileOff(off,dataFileOff);
        return true;
    }
    
    BlockPointer getBlockPointer()
    {
        return new BlockPointer(fileOff, blockLength);
    }
    void setBlockPointer(BlockPointer bp)
    {
        fileOff = bp.getFileOff();
        blockLength = bp.getLength();
    }
    
    char getItemPrefixLen(int off)
    {
        if(off>=end)
            exc("off>=end");
        return data[off];
    }
    
    int lengthForWriteUncompressed(){ return HEADER_STORAGE_BYTES+2*end; }
    
    int getDataLen(){return dataLen;}
    
    // uses nextItem, is slow
    char getItemCellNum(int off)
    {
        if(!hasCellNums())
            exc("no cellNums");
        return data[nextItem(off)-1];
    }

    boolean hasCellNums()
    {
        if(dataLen==1)
            return true;
        else if(dataLen!=0 && dataLen!=BITEM_DATA_LENGTH)
            exc("bad dataLen");
        return false;
    }
    
    // uses nextItem, is slow
    void setItemCellNum(int off, int cellNum)
    {
        if(!hasCellNums())
            exc("no cellNums");
        // Rejects values that do not fit in a char.
        if(cellNum!=(char)cellNum)
           exc("bad cellNum");
        data[nextItem(off)-1]=(char)cellNum;
    }

    private static void p(Object obj){System.out.println(obj);}
    
    void insertArrayOfStrings(String[] s)
    {
        char[] cu = new char[CURSOR_LENGTH];
        for(int i=0;i<s.length;i++)
        {
            cu[0]=(char)s[i].length();
            s[i].getChars(0,s[i].length(),cu,1);
            // A false return (Cell full) is ignored, so later strings may be dropped.
            insert(cu,null,0);
        }
    }
    void deleteArrayOfStrings(String[] s)
    {
        char[] cu = new char[CURSOR_LENGTH];
        for(int i=0;i<s.length;i++)
        {
            cu[0]=(char)s[i].length();
            s[i].getChars(0,s[i].length(),cu,1);
            delete(cu);
        }
    }

    // side effect: commitNumber, dataLen and level are set
    // returns the stored item sequence length in bytes
    private int readHeader(RandomAccessFile raf) throws IOException
    {
        raf.seek(fileOff);
        if(raf.readByte()!=1)
            throw new IOException("Bad Cell format: bad type byte");
        commitNumber = raf.readLong();
        dataLen = raf.readChar();
        level = raf.readChar();
        int len = raf.readInt(); // itemsStorageLengthBytes
        if(len<0)
            exc("itemsStorageLengthBytes<0");
        return len;
    }
    /**
     * 1 type byte + 8 commitNumber + 2 dataLen + 2 level + 4 length = 17 = HEADER_STORAGE_BYTES.
     */
    private void writeHeader(RandomAccessFile raf, int writeLength)
        throws IOException
    {
        raf.seek(fileOff);
        raf.writeByte(1);
        raf.writeLong(commitNumber);
        raf.writeChar(dataLen);
        raf.writeChar(level);
        raf.writeInt(writeLength);
    }
 
    long getFileOff(){ return fileOff; }
    void setFileOff(long fo){ fileOff=fo; }
    void setEmpty(){ end=0; }
    long getCommitNumber(){ return commitNumber; }
    void setCommitNumber(long n){ commitNumber=n; }

    
    private static char[] cuValidityTest = new char[CURSOR_LENGTH];    

    // finds the matching or next greater Item for cu
    // a phantom Item is put at end so the search stops there
    //
    // returns the Item's offset in the low 16 bits and the length of cu's
    // matched prefix above them
    int find(char[] cu)
    {
        if(cu[0]==0)
            exc("nullCursor");
        // The phantom Item has prefixLen 0, so the skip loop below cannot step past end. Writing
        // it needs end+3<=DATA_LENGTH, which MAX_ITEMS_LENGTH guarantees.
        data[end]=0; //prefixLen of phantom item
        data[end+1]=3; //len of phantom item
        data[end+2]=0; //suffix char of phantom item                    
        
        int i, // final index into cu
            cuLen = cu[0],
            j=0; //"diff" index into data
        int cuPl=0;
        int cLen, cLen2, i2;
        int item1, item2, itemPl;
        
        for(;j<end;j+=data[j+1])
        {
            // find matching or next greater Item
            while(cuPl<data[j])
                j+=data[j+1]; // consume Items until cuPrefixLen>=pl
            if(j==end) // gone through all Items
                break;
            
            itemPl=data[j];
            if(cuPl>itemPl) // no such item
                break;

            item1=cu[1+cuPl];
            item2=data[j+2];
            if(item1>item2)
                continue;
            else if(item1<item2)
                break;
            
            // compare the rest of the suffixes, one char at a time
            cLen=cu[0]-cuPl;
            i2=j+2;
            cLen2=data[j+1]-dataLen-2;
            if(cLen<0 || cLen2<0)
                exc("negative suffixLen");
            
            if(cLen<=cLen2)
            {
                for(i=cuPl,i2=j+2;i<cuLen;i++,i2++)
                {
                    if(cu[1+i]!=data[i2])
                        break;
                }
                
                if(i==cuLen) // match
                {
                    if(cLen==cLen2)
                        cuPl=i;
                    break;
                }
            }
            else
            {
                for(i=cuPl,i2=j+2;i2<j+data[j+1]-dataLen;i++,i2++)
                    if(cu[1+i]!=data[i2])
                        break;
                if(i2==j+data[j+1]-dataLen) // cu contains this Item
                {
                    cuPl=i;
                    continue;
                }
            }
            if(cu[1+i]<data[i2])
                break; // cu "less" than this item
            cuPl=i;
        }
        // Both parts fit: end<5000 needs 13 bits and cuPl<=MAX_ITEM_LENGTH.
        return j|(cuPl<<16);
    }

    String itemToStringTruncated(int off)
    {
        sbItemToString.setLength(0);
        int prefixLen=data[off];
        for(int i=0;i<prefixLen;i++)
            sbItemToString.append('_');
        int suffixLen=data[off+1]-2-dataLen;
        for(int i=0;i<suffixLen;i++)
        {
            char c=data[off+2+i];
            if(c>=' ' && c<0x7F)
                sbItemToString.append(c);
            else
                sbItemToString.append('<').append(Integer.toHexString(c)).append('>');
        }
        if(prefixLen+suffixLen>ITEM_TO_STRING_MAX)
            sbItemToString.setLength(ITEM_TO_STRING_MAX);
        return new String(sbItemToString);
    }

    int getCellNum(){ return cellNum; }

    void initialize(int dataLen, int level)
    {
        this.dataLen=dataLen;
        this.level=level;
        fileOff=-1L;
        blockLength=-1;
        commitNumber=-1L;
        end=0;
        isBadIO=false;
        isLRU=false;
        isReading=false;
        isWriting=false;
        isDirty=false;
        isInMemory=false;
    }

    // counts the Items before off
    int getItemIndex(int off)
    {
        if(off>end)
            exc("bad off");
        int i, len, index=0, minLen=3+dataLen;
        for(i=0;i<off;i+=len)
        {
            len=data[i+1];
            if(len<minLen)
                exc("short Item");
            index++;
        }
        if(i!=off)
            exc("off in middle of Item");
        return index;
    }

    void getFirstItem(Cu cu)
    {
        getFirstItem(cu.cu);
    }
    void getFirstItem(char[] cu)
    {
        // The first Item has prefixLen 0, so its suffix is its whole key.
        if(end==0)
            exc("empty Cell");
        int len=data[1]-dataLen-2;
        System.arraycopy(data,2,cu,1,len);
        cu[0]=(char)len;
    }

    // suffix chars are stored as single bytes
    void readTruncating(RandomAccessFile raf) throws IOException
    {
        synchronized(raf)
        {
            int len = readHeader(raf);
            synchronized(IOByteArray)
            {
                readFullyNotHanging(raf, IOByteArray, 0, len);
                int r=0, w=0, itemLen=0, minLen=3+dataLen;
                while(r<len)
                {
                    // Header and data chars take two bytes each; suffix chars take one.
                    data[w++]=(char)((IOByteArray[r++]<<8)|(IOByteArray[r++]&0xFF));
                    itemLen=data[w++]=(char)((IOByteArray[r++]<<8)|(IOByteArray[r++]&0xFF));
                    if(itemLen<minLen)
                        exc("bad len");
                    int wPlusSuffixLen=w+itemLen-2-dataLen;
                    while(w<wPlusSuffixLen)
                        data[w++]=(char)(IOByteArray[r++]&0xFF);
                    int wPlusDataLen=w+dataLen;
                    while(w<wPlusDataLen)
                        data[w++]=(char)((IOByteArray[r++]<<8)|(IOByteArray[r++]&0xFF));
                }
                if(r!=len)
                    exc("r!=itemSequenceLengthBytes");
                end=w;
            }
        }
    }
    void writeTruncating(RandomAccessFile raf) throws IOException
    {
        synchronized(raf)
        {
            synchronized(IOByteArray)
            {
                int r=0, w=0;
                while(r<end)
                {
                    int prefixLen=data[r++];
                    IOByteArray[w++]=(byte)(prefixLen>>8);
                    IOByteArray[w++]=(byte)prefixLen;
                    int len=data[r++];
                    IOByteArray[w++]=(byte)(len>>8);
                    IOByteArray[w++]=(byte)len;
                    int rPlusSuffixLen=r+len-2-dataLen;
                    while(r<rPlusSuffixLen)
                        IOByteArray[w++]=(byte)data[r++];
                    int rPlusDataLen=r+dataLen;
                    while(r<rPlusDataLen)
                    {
                        char c=data[r++];
                        IOByteArray[w++]=(byte)(c>>8);
                        IOByteArray[w++]=(byte)c;
                    }
                }
                if(r!=end)
                    exc("r!=end");
                // The header carries the byte count, so it is written only after the body has been
                // built. writeHeader leaves the file pointer just past the header for the body
                // write.
                writeHeader(raf, w);
                raf.write(IOByteArray,0,w);
            }
        }
    }

    void write(RandomAccessFile raf) throws IOException
    {
        writeUTFCompressed(raf);
    }

    // appends clRight's Items to this Cell, returns false if they don't fit
    boolean mergeWith(Cell clRight)
    {
        if(dataLen!=clRight.dataLen)
            exc("merge of Cells of different dataLens");
        if(level!=clRight.level)
            exc("merge of Cells of different levels");
        // The check uses clRight's uncompressed size, so a merge that would fit after prefix
        // compression can still be refused.
        if(end+clRight.end>MAX_ITEMS_LENGTH)
            return false;
        if(clRight.end==0)
            return true;
        int pl, off;
        synchronized(cuTemp)
        {
            clRight.getFirstItem(cuTemp);
            int rslt=find(cuTemp);
            pl=rslt>>16;
            off=rslt&0xFFFF;
        }
        // Merging is only valid when every Item of clRight sorts after every Item here, so
        // clRight's first Item must land at end.
        if(off!=end)
        {
            p("Merge: this Cell:");
            p(this);
            p("Merge: clRight:");
            p(clRight);
            exc("Merge: off!=end after find");
        }
        // clRight's first Item has prefixLen 0. Its first pl chars duplicate this Cell's last Item
        // and are dropped.
        System.arraycopy(clRight.data,2+pl,data,end+2,clRight.end-2-pl);
        data[end]=(char)pl;
        data[end+1]=(char)(clRight.data[1]-pl);
        end+=clRight.end-pl;
        return true;
    }

    void suffixToCu(Cu cu, int off)
    {
        suffixToCu(cu.cu, off);
    }
    void suffixToCu(char[] cu, int off)
    {
        int prefixLen=data[off];
        int suffixLen=data[off+1]-2-dataLen;
        if(suffixLen<1)
            exc("suffixLen<1");
        if(prefixLen>cu[0])
            exc("cu too short");
        if(prefixLen+suffixLen>MAX_ITEM_LENGTH)
            exc("Item too long");
        System.arraycopy(data,off+2,cu,1+prefixLen,suffixLen);
        cu[0]=(char)(prefixLen+suffixLen);
    }

    int calculateNextPrefixLen(Cu cu, int off)
    {
        return calculateNextPrefixLen(cu.cu, off);
    }
    // length of the prefix that cu shares with the Item at off
    int calculateNextPrefixLen(char[] cu, int off)
    {
        if(off>=end)
            exc("off>=end");
        int prefixLen=data[off];
        int itemSuffixLen=data[off+1]-2-dataLen;
        int cuSuffixLen=cu[0]-prefixLen;
        if(itemSuffixLen<0 || cuSuffixLen<0)
            exc("cuSuffixLen<0");
        int len=prefixLen+(itemSuffixLen<cuSuffixLen?itemSuffixLen:cuSuffixLen);
        int i, j;
        // The scan starts at the Item's own prefixLen, so cu must already share those chars with
        // the Item at off.
        for(i=prefixLen,j=off+2;i<len && cu[1+i]==data[j];i++,j++)
            ;
        return i;
    }

    void readUTFCompressed(RandomAccessFile raf) throws IOException
    {
        synchronized(raf)
        {
            int len = readHeader(raf);
            synchronized(IOByteArray)
            {
                readFullyNotHanging(raf, IOByteArray, 0, len);
                end=UTF.decode(data, IOByteArray, 0, len);
            }
        }
    }
    void writeUTFCompressed(RandomAccessFile raf) throws IOException
    {
        synchronized(raf)
        {
            synchronized(IOByteArray)
            {
                int len=UTF.encode(IOByteArray, data, 0, end);
                // The encoded Cell must fit in the disk block assigned by setBlockPointer.
                // Otherwise an exception is thrown before anything is written.
                if(blockLength<HEADER_STORAGE_BYTES+len)
                    exc("too short block");
                writeHeader(raf, len);
                raf.write(IOByteArray,0,len);
            }
        }
    }

    boolean isEmpty()
    {
        return end==0;
    }

    boolean hasZeroOrOneItems()
    {
        return end==0 || end==data[1];
    }

    void setToZeroAndInfinityItems()
    {
        end=0;
        // Both inserts land in an empty Cell, so their return values are not checked.
        insert(Cu.zeroCursor, null, 0L);
        insert(Cu.infinityCursor, null, 0L);
    }

    boolean hasTwoItems()
    {
        int firstItemLen=data[1];
        if(firstItemLen==end)
            return false;
        int secondItemLen=data[firstItemLen+1];
        return firstItemLen+secondItemLen==end;
    }

    // checks that off points at an Item or at end
    void checkOff(int off)
    {
        if(off>end)
            exc("bad off");
        int i, len, minLen=3+dataLen;
        for(i=0;i<off;i+=len)
        {
            len=data[i+1];
            if(len<minLen)
                exc("short Item");
        }
        if(i!=off)
            exc("off in middle of Item");
    }

    long getBItemFileOff(int off)
    {
        if(!hasFileOffs())
            exc("no FileOffs");
        off=nextItem(off)-dataLen;
        // The offset is spread high chunk first over the Item's last 4 chars. Example:
        // 0x0001000200030004 is stored as chars 1,2,3,4.
        return ((long)data[off++]<<48)+((long)data[off++]<<32)+((long)data[off++]<<16)+data[off];
    }
    void setBItemFileOff(int off, long fo)
    {
        if(!hasFileOffs())
            exc("no FileOffs");
        off=nextItem(off)-dataLen;
        data[off++]=(char)(fo>>48);
        data[off++]=(char)(fo>>32);
        data[off++]=(char)(fo>>16);
        data[off]=(char)fo;
    }

    int lengthForWriteUTFCompressed(){ return HEADER_STORAGE_BYTES+UTF.compressedLength(data, 0, end); }

    void setToZeroItem()
    {
        end=0;
        insert(Cu.zeroCursor, null, 0L);
    }

    /**
     * Each Item's 2 header chars and dataLen data chars take one extra byte each. Example:
     * end=100, 5 Items, dataLen=1 gives 17+100+5*3 = 132.
     */
    int lengthForWriteTruncating(){ return HEADER_STORAGE_BYTES+end+countItems()*(2+dataLen); }

    boolean hasZeroOrOneItem()
    {
        return end==0 || data[1]==end;
    }

    int getBlockLength(){ return blockLength; }
    void setBlockLength(int len){ blockLength=len; }

    // deletes cu's Item if present
    void delete(char[] cu)
    {
        int rslt=find(cu);
        int pl=rslt>>16;
        int off=rslt&0xFFFF;
        if(pl!=cu[0])
            return;
        delete(off);
    }
    void delete(int off)
    {
        if(off==end)
            return;
        if(off<0 || off>end)
            exc("bad off");
        int nextOff=off+data[off+1];
        if(nextOff>end)
            exc("nextOff>end");
        if(nextOff==end)
        {
            // Deleting the last Item changes no other Item's prefix.
            end=off;
            return;
        }
        int itemPl=data[off];
        int itemLen=data[off+1];
        int nextPl=data[nextOff];
        int nextLen=data[nextOff+1];
        // Example: previous "A", deleted "AB" (pl 1, suffix "B"), next "ABC" (pl 2, suffix "C").
        // commonPl=1, so "B" is kept and the next Item becomes pl 1, suffix "BC".
        int commonPl=nextPl-itemPl;
        if(commonPl>=0)
        {
            // the next Item keeps the chars it shared with the deleted Item
            System.arraycopy(data,nextOff+2,data,off+2+commonPl,end-nextOff-2);
            data[off+1]=(char)(nextLen+commonPl);
            end-=itemLen-commonPl;
            return;
        }
        // The next Item shares fewer chars with the deleted Item than the deleted Item shared with
        // its predecessor. It already shares them with the predecessor, so it moves unchanged.
        System.arraycopy(data,nextOff,data,off,end-nextOff);
        end-=itemLen;
    }

    boolean isAtEnd(int off)
    {
        if(off>end || off<0)
            exc("bad off");
        return off==end;
    }

    int lengthForWrite(){ return lengthForWriteUTFCompressed(); }

    String pad(int desiredLength, long val)
    {
        String s=""+val;
        int length=s.length();
        for(int i=0;i<desiredLength-length;i++)
            s=" "+s;
        return s;
    }

// test of a Cell filled with strings and random cursors
public static void main(String[] args)
{
    Cell cl;
    int itemCount;
    int i;
    long noop;
    long insertions;

    try
    {
        Out.setup();
        cl=new Cell(BITEM_DATA_LENGTH, 0, 0);
        String[] s = new String[]{"AA", "B", "C", "BA", "BC", "BB", "AAA", "CAA", "A"};
        
        cl.insertArrayOfStrings(s);
            
        cl.validityTest(0, true);
        
        // test of BItemData set/get routines
        p("set/get BItemFileOff() test");
        Random rand = new Random(0);
        i=0;
        long n2;
        do
        {
            n2=rand.nextLong();
            p(""+n2);
            // Random longs, negatives included, must survive the split into four chars and back.
            cl.setBItemFileOff(0, n2);
            long l2=cl.getBItemFileOff(0);
            if(l2!=n2)
                throw new RuntimeException("bad set/get BItemFileOff");
        } while(++i<10);
        
        String[] s2 = new String[]
            {"one", "two", "three", "four", "five", "six", "seven"};
            
        Cell cl2 = new Cell(BITEM_DATA_LENGTH, 0, 0);
        cl2.insertArrayOfStrings(s2);
        cl2.validityTest(0, true);

        // Every string in s2 starts with a lowercase letter and sorts after all of s, which
        // mergeWith requires.
        p("mergeWith()="+cl.mergeWith(cl2));
        cl.validityTest(0, true);
        
        char[] cu = new char[CURSOR_LENGTH];
        
        p("1000 noops()");
        noop = System.currentTimeMillis();
        i=0;
        do
        {
            CuRandomizer.randomize(cu);
        }while(++i<1000);
        p("time="+(System.currentTimeMillis()-noop));
        
        // run insertions
        p("insertions");
        insertions=System.currentTimeMillis();
        itemCount=0;
        while(cl.insert(CuRandomizer.randomize(cu), null, 0))
            itemCount++;
        p("i="+itemCount+" time="+(System.currentTimeMillis()-insertions));
        
        p("1000 finds");
        insertions=System.currentTimeMillis();
        i=0;
        do
        {
            cl.find(CuRandomizer.randomize(cu));
        }while(++i<1000);
        p("time="+(System.currentTimeMillis()-insertions));
    } // try
    catch(Exception e)
    {
        e.printStackTrace();
    }
    
    Out.waitForEnter();
}
}
