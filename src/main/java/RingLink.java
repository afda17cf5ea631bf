/**
* RingLink: doubly-linked list of passive self-containing elements.
* All link operations are internally synchronized.  Provides
* consistency tests.
*/
class RingLink {
	private RingLink next, previous;
	/**
	 * One lock for every ring, because add changes two rings at once: the ring rl leaves and the
	 * ring of this.
	 */
	private static Object lock = new Object();
//---------
	// invariant: next.previous  == this
	//            previous.next  == this
	//            next           != null
	//            previous       != null

	RingLink ()
	{ next = this; previous = this; }

	// Return next/previous in our ring:
	RingLink getNextRingLink ()
	{ return next; }
	RingLink getPreviousRingLink ()
	{ return previous; }

	///////// add
	// Add given link rl after this in this's ring.
	// If already in a ring, rl is first removed from that ring.
	// Returns rl.
	// Throws exception with special message if link's ring is bad.
	RingLink add (RingLink rl) {
		synchronized (lock) {
			// test: invariants of rl:
			if (rl.previous.next != rl || rl.next.previous != rl)
				exc ("bad link");
			// make rl a singleton:
			rl.previous.next = rl.next;
			rl.next.previous = rl.previous;
			// Link rl in after this:
			rl.next = next;
			rl.previous = this;
			next.previous = rl;
			// next.previous must be set before next is overwritten. In the other order,
			// rl.previous would be set to rl itself.
			next = rl;
			return rl;
		}
	}
	// test:
	// Return true if arg is found in ring.
	boolean contains (RingLink rlTest) {
		// The walk starts after this, so this itself is never reported. This test does not take
		// the lock.
		for (RingLink rl = getNextRingLink(); rl != this; 
	                                              rl = rl.getNextRingLink())
			if (rlTest == rl) return true;
		return false;
	}
	// test:
	void validityTest () {
		if (next == null || previous == null
		    || next.previous != this || previous.next != this)
			exc ("bad ringlink");
	}

	///////// toOwnRing
	// Make ring containing just this.  Then in any case returns this.
	// Throws exception with special message if this ring is bad.
	RingLink toOwnRing () {
		synchronized (lock) {
			// test: invariants of this:
			if (previous.next != this || next.previous != this)
				exc ("bad link");
			previous.next = next;
			next.previous = previous;
			next = previous = this;
			return this;
		}
	}
	// test:
	// Return true if is ring containing only self.
	boolean isEmptyRing () {
		synchronized (lock) {
			// A one-element ring has next == previous == this. A link that points to itself on one
			// side only is treated as corruption.
			if (next != this)
			  { if (previous == this) exc ("EmptyRing: bad RingLink");
			    return false; }
			// next == this;
			if (previous != this) exc ("EmptyRing: bad RingLink");
			return true;
		}
	}

	private void exc (String s)
	{ throw new RuntimeException ("InfDB RingLink:" + s); }

}// RingLink
