/*
 * An AND node over item spaces. move advances a copy of cu until every positive input accepts it
 * unchanged and every negated input rejects it, restarting the scan whenever the copy moves.
 * getMinDiff and getMaxDiff supply the bounds that AndOrSpace.sortInputs orders by.
 */
import java.io.IOException;

class AndSpace extends AndOrSpace {
    static final boolean DEBUG=false;


    /**
     * Called by optimize after sorting. An all-negated node is rejected, since move advances only
     * through input 0, and after sorting that input is negated only when all are.
     */
    protected void checkInputsForValidity() {
        if(nPositiveInputs()==0) {
            throw new IllegalArgumentException("NOT's cannot be used alone.");
        }
    }



    public long getMinDiff(Cu cl, Cu cu) throws IOException {
        // A single input passes its bound through; otherwise the result is 0.
        if(inputs.size()==1) return spaceAt(0).getMinDiff(cl,cu);
        else return 0;
    }


    public String toString() {
        return "AndSpace"+inputs;
    }


    /**
     * Largest getMinDiff over all inputs, negated ones included: minimum diffs 3 and 7 give 7.
     */
    public long getMaxDiff(Cu cl, Cu cu) throws IOException {
        long maxMinDiff = 0;
        for(int i=0; i<inputs.size(); i++) {
            long minDiff=spaceAt(i).getMinDiff(cl,cu);
            if(minDiff > maxMinDiff) maxMinDiff=minDiff;
        }
        return maxMinDiff;
    }

    public boolean equals(Object o) {
        if(!(o instanceof AndSpace)) return false;
        return inputs.equals(((AndSpace)o).inputs);
    }



    public int move
        (Cu cu, int pl, boolean isFirst, boolean isForwards, boolean isLazy) throws IOException {

        // Work happens on cuTemp; cu is written only at the return points.
        Cu cuTemp=Cu.alloc(cu);
        Cu cuTemp2=Cu.alloc();

        int i=0;
        boolean haveMoved=false;
        try {
            if(!isFirst) {
                // If not first, input 0 is first stepped past the current position; the scan then
                // resumes at input 1.
                int rslt=spaceAt(0).move(cuTemp, pl,  false, isForwards, isLazy);
                if(rslt==-1) return -1;
                if(rslt==-2) {
                    cu.copyFrom(cuTemp, pl);
                    return -2;
                }
                if(rslt!=cuTemp.length()) haveMoved=true;
                i=1;
            } else {
                i=0;
            }

            while(i<size()) {
                if(isPositiveAt(i)) {
                    // Only input 0 gets the caller's isLazy; later inputs are always moved lazily.
                    int rslt=spaceAt(i).move(cuTemp, pl, true, isForwards, (i==0)?isLazy:true);
                    if(rslt==-1) return -1;
                    else if(rslt==cuTemp.length()) {
                        i++;
                        continue;
                    } else if(isLazy && haveMoved && rslt==-2) {
                        cu.copyFrom(cuTemp);
                        return -2;
                    } else {
                        // This input moved cuTemp, so every earlier input must be checked again
                        // from input 0.
                        i=0;
                        haveMoved=true;
                    }
                } else {
                    // A negated input is probed on a copy with prefix length equal to its full
                    // length, so cuTemp itself is never moved by it.
                    cuTemp2.copyFrom(cuTemp);
                    int rslt=spaceAt(i).move(cuTemp2, cuTemp2.length(), true, isForwards, true);

                    if(rslt!=cuTemp.length()) i++;
                    else {
                        if(isLazy && haveMoved) {

                            cu.copyFrom(cuTemp);
                            return -2;
                        }
                        // The negated input matched here, so input 0 is stepped onward and the
                        // scan restarts at input 1.
                        rslt=spaceAt(0).move(cuTemp, pl, false, isForwards, isLazy);
                        if(rslt==-1) return -1;
                        if(rslt==-2) {
                            cu.copyFrom(cuTemp);
                            return -2;
                        }
                        i=1;
                        haveMoved=true;
                    }
                }
            }
            // Returns the common prefix length of the old and new cursor, which must not fall
            // below pl.
            int comparedPL=cu.compareForPrefixLength(cuTemp);
            if(comparedPL<pl) throw new RuntimeException("comparedPL<pl");
            cu.copyFrom(cuTemp);
            return comparedPL;
        } catch(RuntimeException e) {
            print("AndSpace Exception: isFirst="+isFirst+" isLazy="+isLazy+" i="+i+" haveMoved="+haveMoved+"\r\n"+
                  " pl="+pl+" cu="+cu+"\r\n"+" cuTemp="+cuTemp+"\r\n"+" cuTemp2="+cuTemp2);
            e.printStackTrace();
            throw e;
        } finally {
            Cu.dispose(cuTemp);
            Cu.dispose(cuTemp2);
        }
    }


}
