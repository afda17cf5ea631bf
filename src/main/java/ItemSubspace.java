/*
 * Exposes one region of another ItemSpace by prepending cuSubspace to every item the caller
 * passes, then forwarding the call. Each temporary Cu is obtained with Cu.alloc and released
 * through Cu.dispose in a finally block, even when the wrapped space throws. equals and hashCode
 * both depend only on space and cuSubspace, so they agree.
 */
import java.io.IOException;

class ItemSubspace extends VirtualItemSpace {
  protected ItemSpace space;
  protected Cu cuSubspace;

  ItemSubspace(ItemSpace space, Cu cuSubspace) {
    this.space = space;
    this.cuSubspace = Cu.alloc(cuSubspace).trimToCapacity();
  }

  public long getMinDiff(Cu cu1, Cu cu2) throws IOException {
    Cu cu1a = Cu.alloc(cuSubspace).append(cu1);
    Cu cu2a = Cu.alloc(cuSubspace).append(cu2);
    long rslt;
    try {
      rslt = space.getMinDiff(cu1a, cu2a);
    } finally {
      Cu.dispose(cu1a);
      Cu.dispose(cu2a);
    }
    return rslt;
  }

  public String toString() {
    return "ItemSubspace[" + space + "," + cuSubspace + "]";
  }

  public int hashCode() {
    return space.hashCode() + cuSubspace.hashCode();
  }

  public void insert(Cu cu) throws IOException {
    Cu cuTemp = Cu.alloc(cuSubspace).append(cu);
    try {
      space.insert(cuTemp);
    } finally {
      Cu.dispose(cuTemp);
    }
  }

  public long getMaxDiff(Cu cu1, Cu cu2) throws IOException {
    Cu cu1a = Cu.alloc(cuSubspace).append(cu1);
    Cu cu2a = Cu.alloc(cuSubspace).append(cu2);
    long rslt;
    try {
      rslt = space.getMaxDiff(cu1a, cu2a);
    } finally {
      Cu.dispose(cu1a);
      Cu.dispose(cu2a);
    }
    return rslt;
  }

  public double getProportion(Cu cu, int pl) throws IOException {
    Cu cu1 = Cu.alloc(cuSubspace).append(cu);
    double rslt;
    try {
      // The caller's prefix length is shifted by the subspace length, e.g. subspace length 3 and
      // pl 2 give 5.
      rslt = space.getProportion(cu1, cuSubspace.length() + pl);
    } finally {
      Cu.dispose(cu1);
    }
    return rslt;
  }

  public boolean equals(Object o) {
    if (!(o instanceof ItemSubspace)) { return false; }
    ItemSubspace is = (ItemSubspace) o;
    return is.space.equals(space) && is.cuSubspace.equals(cuSubspace);
  }

  public void delete(Cu cu) throws IOException {
    Cu cuTemp = Cu.alloc().append(cuSubspace).append(cu);
    try {
      space.delete(cuTemp);
    } finally {
      Cu.dispose(cuTemp);
    }
  }

  public int move(Cu cu, int pl, boolean isFirst, boolean isForwards, boolean isLazy) throws IOException {
    Cu cuTemp = Cu.alloc(cuSubspace).append(cu);
    int rslt;
    try {
      int sl = cuSubspace.length();
      // With subspace length 3 and pl 2, the wrapped space sees pl 5; a result of 7 is returned as
      // 4.
      rslt = space.move(cuTemp, sl + pl, isFirst, isForwards, isLazy);
      // On -1, cu is left untouched; otherwise the subspace prefix is stripped off when copying
      // back, and -2 is returned unchanged.
      if (rslt != -1) {
        cu.copyFrom(cuTemp, sl);
        if (rslt != -2) { rslt -= sl; }
      }
    } finally {
      Cu.dispose(cuTemp);
    }
    return rslt;
  }
}
