import java.io.IOException;

/**
 * Checks a closed InfinityDB file: it opens read-only, its items come back from next() in
 * strictly ascending order, and its trees pass their validity tests. A failure throws.
 */
class DBValidityTest {

    static void validityTest(int indention, boolean verbose, String fileName) throws IOException {
        Out.p(indention, "DBValidityTest of '" + fileName + "'");
        InfinityDB db = InfinityDB.open(fileName, false);
        try {
            Cu cu = new Cu();
            Cu cuPrevious = new Cu();
            long nItems = 0;
            while (db.next(cu, 0) != -1) {
                if (nItems > 0 && cu.compare(cuPrevious) <= 0)
                    throw new FileCorruptedException("items out of order at item " + nItems + ": " + cu);
                if (verbose)
                    Out.p(indention + 1, cu);
                cuPrevious.copyFrom(cu);
                nItems++;
            }
            db.validityTest(verbose, true, verbose);
            Out.p(indention, "DBValidityTest passed: " + nItems + " items");
        } finally {
            db.close();
        }
    }
}
