/**
 * Produces pseudo-random cursors of letters 'A' to 'Z' from one shared seed cursor and generator.
 * Each randomize call either rebuilds the seed with a new random length, once a random number of
 * steps has passed, or replaces one letter among its first ten chars, then copies the seed into
 * the caller's array. setSeed restarts the sequence.
 */
class CuRandomizer {


    //************************** Parameters
    private static final int   COUNTER_RANGE= 100;

    private static final int   CHAR_RANGE= 26;
    private static final int   CHAR_MIN=   'A';
    private static final int   len=               20;
    static final int   LENGTH_RANGE=            len;
    private static final int   pl=                10;
    static final int   PREFIX_LENGTH_RANGE=     pl;
    static final int   AVERAGE_LENGTH=          12;
    static final int   AVERAGE_PREFIX_LENGTH=   4;
    static final int   AVERAGE_SUFFIX_LENGTH=   (AVERAGE_LENGTH-AVERAGE_PREFIX_LENGTH);
    private static FasterRandom      rand                  = null;
    private static char []cuSeed= new char[Cell.CURSOR_LENGTH];
    private static int                randomCounter;
    private static int                randomCounterMax;

    static {
        setSeed(0);
    }

    public static char[] randomize(char[] cu) {
        while(true)
        	if (randomCounter>=randomCounterMax) {
                randomCounter=0;
                // Modulo binds before +1, so the limit lies in 1 to 100.
                randomCounterMax= Math.abs(rand.nextInt()) % COUNTER_RANGE+1;
                int newLength= randomCuLength();
                for(int i=0;i<newLength;i++)
                    cuSeed[1+i]= randomChar();
                cuSeed[0] = (char)newLength;            
				break;
			}	
			else {
                randomCounter++;
				int off= Math.abs(rand.nextInt()) % pl;
				// A position past the seed length is rejected and the loop tries again, still
				// advancing the counter.
				if (off<cuSeed[0])	{
                    cuSeed[1+off]= randomChar();
					break;
				}
			}  
        Cu.copy(cu, cuSeed);
        if (isNullOrZero(cu))
            throw new RuntimeException("zero or nullCursor generated");
		return cu;
    }

    private static int randomCuLength() {
        int cuLength= rand.nextInt();
        if (cuLength<0) cuLength= -cuLength;
        // Yields lengths 1 to 19.
        return (1 + (cuLength % (len-1)));
    }
    
    public static void setSeed(long seed) {
		rand= new FasterRandom(seed);
        Cu.copy(cuSeed, Cu.zeroCursor);
        randomCounterMax= 100;
        // Counter equal to its maximum makes the next randomize call build a fresh seed.
        randomCounter= 100;
	}
    static boolean isNullOrZero(char [] cu) {
        // True for empty content or a single 0 char, the shape of zeroCursor.
        return cu[0]<=1&&(cu[0]==0||cu[1]==0);
    }
    private static char randomChar() {
		int n= rand.nextInt();
		if (n<0) n=-n;
        return (char)(CHAR_MIN+(n % CHAR_RANGE));
    }
    
}
