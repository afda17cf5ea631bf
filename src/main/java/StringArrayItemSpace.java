/**
 * Serves a String array as an item space in which each string is one item, and finds items by
 * binary search, which relies on the array being sorted in Cu.compare order. Distances are
 * differences of array positions, and a proportion places a position between the bounds of a
 * prefix range. move replaces a Cu with the matching or neighbouring stored item.
 */
class StringArrayItemSpace extends VirtualItemSpace
{
    String[] db;

    public long getMinDiff(Cu cu1, Cu cu2)
    {
        // Array positions are exact, so the lower bound equals the upper bound.
        return getMaxDiff(cu1, cu2);
    }

    public long getMaxDiff(Cu cu1, Cu cu2)
    {
        long rslt;

        Cu cuTemp = Cu.alloc();
        try
        {
            int i = find(cu1, cuTemp, true, true);
            int j = find(cu2, cuTemp, true, true);
            rslt = j - i;
        }
        finally
        {
            Cu.dispose(cuTemp);
        }

        return rslt;
    }

    public double getProportion(Cu cu, int pl)
    {
        double rslt;

        Cu cuTemp = Cu.alloc();
        // cu2, cut to pl components, finds the start of the range sharing that prefix; with
        // Long.MAX_VALUE appended it finds the range's end. Example: start 10, middle 15, end 20
        // gives 0.5.
        Cu cu2 = Cu.alloc(cu).setLength(pl);
        try
        {
            int middle = find(cu, cuTemp, true, true);
            int start = find(cu2, cuTemp, true, true);
            cu2.append(Long.MAX_VALUE);
            int end = find(cu2, cuTemp, true, true);

            // An empty range would divide by zero, so it yields 0.
            if (start == end)
            {
                rslt = 0.0;
            }
            else
            {
                rslt =
                    ((double)middle - start) /
                    ((double)end - start);
            }
        }
        finally
        {
            Cu.dispose(cuTemp);
            Cu.dispose(cu2);
        }

        return rslt;
    }

    StringArrayItemSpace(String[] db)
    {
        this.db = db;
    }

    private int find(Cu cu, Cu cuTemp, boolean isFirst, boolean isForwards)
    {
        // bottom and top start one past each end of the array, and the search narrows until they
        // are adjacent.
        int bottom = -1;
        int top = db.length;

        for (;;)
        {
            int i = bottom + (top - bottom) / 2;

            // With no exact match, a forward search returns top, the first item greater than cu,
            // and a backward search returns bottom, the last item smaller than it; either can be
            // -1 or db.length.
            if (i == bottom)
            {
                if (isForwards)
                {
                    i = top;
                }

                return i;
            }
            else if (i < 0 || i == db.length)
            {
                return i;
            }
            else
            {
                cuTemp.setLength(0).appendLiterally(db[i]);
                int rslt = cu.compare(cuTemp);

                if (rslt == 0)
                {
                    if (isFirst)
                    {
                        return i;
                    }

                    if (isForwards)
                    {
                        i++;
                    }
                    else
                    {
                        i--;
                    }

                    return i;
                }
                else if (rslt < 0)
                {
                    top = i;
                }
                else
                {
                    bottom = i;
                }
            }
        }
    }

    public int move
        (Cu cu, int protectedPL, boolean isFirst, boolean isForwards, boolean isLazy)
    {
        Cu cuTemp = Cu.alloc();
        try
        {
            int i = find(cu, cuTemp, isFirst, isForwards);

            // A position past either end means there is no item to move to.
            if (i == -1 || i == db.length)
            {
                return -1;
            }

            cuTemp.setLength(0).appendLiterally(db[i]);

            int pl = cu.compareForPrefixLength(cuTemp);
            // When the found item shares fewer than protectedPL leading components with cu, cu is
            // left as it is and -1 is returned.
            if (pl < protectedPL) return -1;

            cu.copyFrom(cuTemp);

            return pl;
        }
        finally
        {
            Cu.dispose(cuTemp);
        }
    }
}
