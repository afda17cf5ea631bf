/*
 * Wraps another item space so that cursors are relative to a fixed prefix. move joins that prefix
 * to the caller's cursor, lets DB.move step to the next or previous entity of the stored type,
 * then strips the prefix again.
 */
import java.io.IOException;

class EntityItemSpace extends ItemSubspace {

   public String toString() {
      return "EntityItemSpace[" + space + ","
         + "entityType=" + entityType + "," + cuSubspace + "]";
   }

   private static void print(Object obj) {
      System.out.println(obj);
   }

   int entityType;

   public int move(Cu cu, int pl, boolean isFirst, boolean isForwards, boolean isLazy)
      throws IOException {
      // The search runs on a temporary copy, so cu is changed only when a match is found.
      Cu cuTemp = Cu.alloc(cuSubspace).append(cu);
      int plEntityBase = cuSubspace.length();
      int rslt;
      try {
         rslt = DB.move(space, cuTemp, plEntityBase, entityType, isFirst, isForwards, isLazy);
         // A result shorter than the subspace prefix plus pl means no match, reported as -1; -2 is
         // passed through.
         if (rslt == -1 || (rslt != -2 && rslt < plEntityBase + pl)) {
            return -1;
         } else {
            cu.copyFrom(cuTemp, plEntityBase);
            // Turns the length back into one relative to the prefix; for example, a prefix of
            // length 3 and rslt 7 give 4.
            if (rslt != -2)
               rslt -= plEntityBase;
         }
      } finally {
         Cu.dispose(cuTemp);
      }
      return rslt;
   }

   EntityItemSpace(ItemSpace space, Cu cuSubspace, int entityType) {
      super(space, cuSubspace);
      this.entityType = entityType;
   }
}
