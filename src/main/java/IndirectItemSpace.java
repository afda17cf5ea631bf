/*
 * Wraps another ItemSpace and passes insert, delete, move and the difference and proportion
 * queries to it unchanged. setSpace can swap the target while other holders keep this same object.
 * With no target, every forwarded call throws FileNotFoundException, and toString reports the null
 * state.
 */
import java.io.FileNotFoundException;
import java.io.IOException;

class IndirectItemSpace extends VirtualItemSpace{

  /**
   * May be null, which is why each call checks it rather than the constructor.
   */
  ItemSpace space;
  
  public String toString(){
    return (space == null) ? "IndirectItemSpace[null]" : space.toString();
  }
 
  IndirectItemSpace(ItemSpace space){
    //keep a reference to the underlying space, which all operations are delegated to.
    this.space = space;
  }
  
  static void p(Object o){System.out.println(o);}
    
  /**
   * Later calls go to the new target, and nothing is carried over from the old one.
   */
  void setSpace(ItemSpace space){
    this.space = space;
  }
  
  ItemSpace getSpace(){
    return space;
  }
  
  public void insert(Cu cu) throws IOException{
    if (space == null) throw new FileNotFoundException();
    space.insert(cu);
  }
 
  public void delete(Cu cu) throws IOException{
    if (space == null) throw new FileNotFoundException();
    space.delete(cu);
  }
 
  public int move(Cu cu, int pl, boolean isFirst, boolean isForwards, boolean isLazy) throws IOException{
    if (space == null) throw new FileNotFoundException();
    return space.move(cu, pl, isFirst, isForwards, isLazy);
  }
  
  public long getMinDiff(Cu cu1, Cu cu2) throws IOException{
    if (space == null) throw new FileNotFoundException();
    return space.getMinDiff(cu1, cu2);
  }
    
  public long getMaxDiff(Cu cu1, Cu cu2) throws IOException{
    if (space == null) throw new FileNotFoundException();
    return space.getMaxDiff(cu1, cu2);
  }
  
  public double getProportion(Cu cu, int pl) throws IOException{
    if (space == null) throw new FileNotFoundException();
    return space.getProportion(cu, pl);
  }
  
}//IndirectItemSpace()
