/*
 * Treats its inputs as a union. move asks each input to move from the same starting item and keeps
 * the nearest result in the direction of travel. The minimum difference is the largest input
 * minimum and the maximum difference is the sum of the input maxima. A negative input is rejected.
 */
import java.io.IOException;

/**
* OrSpace is an ItemSpace whose contents is member of any of its
* underlying ItemSpaces.
*/
class OrSpace extends AndOrSpace {

    static final boolean DEBUG = false;

    protected void checkInputsForValidity() {
        for (int i = 0; i < inputs.size(); i++) {
            if (!inputs.isPositiveAt(i)) {
                throw new IllegalArgumentException("OR's must have no negative inputs.");
            }
        }
    }

    /**
     * Returns the largest of the inputs' minimum differences, or 0 when there are no inputs.
     */
    public long getMinDiff(Cu cu1, Cu cu2)
      throws IOException {
        long maxMinDiff = 0;
        for (int i = 0; i < inputs.size(); i++) {
            long minDiff = spaceAt(i).getMinDiff(cu1, cu2);
            if (minDiff > maxMinDiff) {
                maxMinDiff = minDiff;
            }
        }
        return maxMinDiff;
    }

    public String toString() {
        return "OrSpace"+inputs;
    }

    /**
     * Adds up the inputs' maximum differences, so an empty input list gives 0.
     */
    public long getMaxDiff(Cu cu1, Cu cu2)
      throws IOException {
        long totalMaxDiff = 0;
        for (int i = 0; i < inputs.size(); i++) {
            totalMaxDiff += spaceAt(i).getMaxDiff(cu1, cu2);
        }
        return totalMaxDiff;
    }

    public boolean equals(Object o) {
        if (!(o instanceof OrSpace))
            return false;
        return inputs.equals(((OrSpace)o).inputs);
    }

    /**
     * Each input moves its own copy of cu. A result of -1 is skipped, and a result equal to the
     * moved item's length returns at once. Otherwise, moving forwards keeps the smallest item and
     * moving backwards the largest; for example, if forward inputs give B and then A, A is kept.
     * On equal items, a non-negative result replaces the stored one.
     */
    public int move(Cu cu, int pl, boolean isFirst,
      boolean isForwards, boolean isLazy)
      throws IOException {
        Cu cuClosest = Cu.alloc();
        Cu cuTemp = Cu.alloc();
        try {
            int closestRslt = -1; 
            for (int i = 0; i < size(); i++) {
                cuTemp.copyFrom(cu);
                int rslt = spaceAt(i).move(cuTemp, pl, isFirst, isForwards, isLazy);
                if (rslt == cuTemp.length())
                    return rslt;
                if (rslt != -1) {
                    if (closestRslt == -1) {
                        cuClosest.copyFrom(cuTemp);
                        closestRslt = rslt;
                    } else {
                        int diff = cuTemp.compare(cuClosest);
                        if ((isForwards && diff <= 0) || (!isForwards && diff >= 0)) {
                            if (diff != 0)
                                cuClosest.copyFrom(cuTemp);
                            if (diff != 0 || rslt >= 0)
                                closestRslt = rslt;
                        }
                    }
                }
            }
            // When no input found anything, -1 is returned and cu is left as it was.
            if (closestRslt == -1) {
                return -1;
            }
            cu.copyFrom(cuClosest);
            return closestRslt;
        } finally {
            // The scratch items are given back on every exit, including the early return.
            Cu.dispose(cuClosest);
            Cu.dispose(cuTemp);
        }
    }

}
