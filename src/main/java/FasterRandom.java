/**
  * A fast pseudorandom number generator.
  */
class FasterRandom {

	private static final int multiplier = 0xdeece66d;

	private static final int addend = 0xb;

	int seed;

	int nextInt() {
		// The whole 32-bit state is returned, and the arithmetic wraps modulo 2^32.
		return seed = seed * multiplier + addend;
	}

	FasterRandom(long seed) {
		// The cast keeps only the low 32 bits of the mixed seed, so seeds that share those bits
		// give the same sequence.
		this.seed = (int) (seed ^ multiplier);
	}

	public static void main(String[] args) {
		Out.setup();
		Out.p("FasterRandom.");
		FasterRandom fr = new FasterRandom(0);
		int i = 0;
		do {
			Out.p("nextInt()=" + fr.nextInt());
		} while (++i < 100);
		Out.p("FasterRandom done.");
	}

}
