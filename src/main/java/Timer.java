/**
	Implement with static methods
 */
class Timer {
/**
 * Start time in milliseconds that every sample method measures from. It stays zero until start is
 * called, so sampling before that measures from the epoch.
 */
private static long tStart;

private static String sdt (long dt) {
	return dt+"mSec";
	}

private static long dt () {
	return System.currentTimeMillis()-tStart;
	}

private static void p(Object o) {Out.p(o);}

//----- Items per second stuff

static void sampleItems (long iterations) {
	sample("", iterations, 12);
	}

//----- time stuff

static void start () {
	tStart = System.currentTimeMillis();
	}

static void start (String s) {
	p(s);
	start();
	}

static void sample () {
	long dt = dt();
	p('\t'+sdt(dt));
	}

static void sample (String s) {
	long dt = dt();
	p('\t'+s+sdt(dt));
	}

static void sample (long iterations) {
	long dt = dt();
	p('\t'+sdtIter(dt, iterations));
	}

static void sample (String s, long iterations) {
	long dt = dt();
	p('\t'+s+sdtIter(dt, iterations));
	}

static void sample (String s1, long iterations, String s2) {
	long dt = dt();
	p('\t'+s1+sdtIter(dt, iterations)+s2);
	}

/**
 * Example: dt=50 and iterations=1000 give 50 uSec/iter. and 20000 iter./sec. Zero iterations give
 * 0 uSec/iter., and any zero per-iteration time reports Long.MAX_VALUE per second.
 */
private static String sdtIter (long dt, long iterations) {
	long dtuSec = dt*1000;
	long dtuSecPerIteration = iterations == 0 ? 0 : dtuSec/iterations;
	long iterationsPerSec = dtuSecPerIteration == 0 ? Long.MAX_VALUE : 1000000/dtuSecPerIteration;
	return sdt(dt)+" iter.="+iterations+" uSec/iter.="+dtuSecPerIteration+" iter./sec="+iterationsPerSec;
	}

static void sample (String s, long iterations, long chars) {
	long dt = dt();
	// Characters per millisecond equal thousands of characters per second. A zero elapsed time
	// reports Integer.MAX_VALUE.
	long KcharsPerSec = dt == 0 ? Integer.MAX_VALUE : iterations*chars/dt;
	p('\t'+s+sdtIter(dt, iterations)+" chars="+chars+" Kchars/sec="+KcharsPerSec);

	}

}
