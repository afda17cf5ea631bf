/*
 * Stores a node's inputs as interned AndOrSpaceInput objects. addElement looks up an equal input
 * in the static inputsHash table, shared by all vectors, and reuses that instance, so identity
 * checks can stand in for equals. Equality ignores order: both vectors must be the same size and
 * each element must be present by identity in the other. hashCode sums element hashes, so it
 * ignores order too.
 */
import java.util.Hashtable;
import java.util.Vector;

class AndOrSpaceInputVector extends Vector {
    /**
     * Shared across every vector; this class only adds entries to it and never removes any.
     */
    static Hashtable inputsHash=new Hashtable<Object,Object>(1001,0.1f);

    ItemSpace spaceAt(int i) {
        return ((AndOrSpaceInput)elementAt(i)).space;
    }

    public int hashCode() {
        int i=0;
        int l=size();
        for(int n=0; n !=l; n++) {
            i+=elementAt(n).hashCode();
        }
        return i;
    }

    /**
     * Adding an input that is already present, by interned identity, is skipped, so adding A twice
     * leaves one entry.
     */
    void addElement(ItemSpace space, boolean  isPositive) {
        AndOrSpaceInput r=new AndOrSpaceInput(space, isPositive);
        AndOrSpaceInput r0=(AndOrSpaceInput) inputsHash.get(r);
        if(r0==null) {
            r0=r;
            inputsHash.put(r, r);
        }

        int len=size();
        for(int i=0; i<len; i++) {
            AndOrSpaceInput ei=(AndOrSpaceInput)elementAt(i);
            if(ei==r0) return;
        }
        super.addElement(r0);
    }


    public boolean equals(Object o) {
        if(!(o instanceof AndOrSpaceInputVector)) return false;
        AndOrSpaceInputVector iv=(AndOrSpaceInputVector)o;
        if(iv.size()!=this.size()) return false;
        int size=size();

        for(int i=0; i<size; i++) {
            boolean thisPresent=false;
            for(int j=0; j<size; j++) {
                if(elementAt(i)==iv.elementAt(j)) {
                    thisPresent=true;
                    break;
                }
            }
            if(!thisPresent) return false;
        }

        // The first pass only shows this vector's elements are in the other; this reverse pass is
        // needed for the other direction.
        for(int i=0; i<size; i++) {
            boolean thatPresent=false;
            for(int j=0; j<size; j++) {
                if(iv.elementAt(i)==elementAt(j)) {
                    thatPresent=true;
                    break;
                }
            }
            if(!thatPresent) return false;
        }

        return true;

    }

    boolean isPositiveAt(int i) {
        return ((AndOrSpaceInput)elementAt(i)).isPositive;
    }
}
