/*
 * Declares a store of Cu items: insert and delete, minimum and maximum difference between two
 * items, a proportion, and first, last, next, previous and move, each of which takes a prefix
 * length pl and returns an int.
 */
import java.io.IOException;

interface ItemSpace {
  long getMinDiff(Cu cu1, Cu cu2) throws IOException;
  void insert(Cu cu) throws IOException;
  long getMaxDiff(Cu cu1, Cu cu2) throws IOException;
  int first(Cu cu, int pl) throws IOException;
  int last(Cu cu, int pl) throws IOException;
  double getProportion(Cu cu, int pl) throws IOException;
  int next(Cu cu, int pl) throws IOException;
  int previous(Cu cu, int pl) throws IOException;
  void delete(Cu cu) throws IOException;
  int move (Cu cu, int pl, boolean isFirst, boolean isForwards, boolean isLazy)
   throws IOException;
}
