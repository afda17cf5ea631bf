/**
 * A fast pseudorandom number generator.
 */
class FastRandom {

    private static final long multiplier = 0x5DEECE66DL;

    private static final long addend     = 0xBL;

    long                      seed;

    int nextInt() {
        seed = (seed * multiplier + addend);
        // The arithmetic shift sign-extends the top 16 bits of the 64-bit seed, so results lie
        // between -32768 and 32767.
        return (int) (seed >> 48);
    }

    FastRandom(long seed) {
        // A seed of 0 gives a starting state equal to the multiplier.
        this.seed = seed ^ multiplier;
    }

    public static void main(String[] args) {
        Out.setup();
        Out.p("FastRandom.");
        FastRandom fr = new FastRandom(0);
        int i = 0;
        do {
            Out.p("nextInt()=" + fr.nextInt());
        } while (++i < 100);
        Out.p("FastRandom done.");
    }

}
