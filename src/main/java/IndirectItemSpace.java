import java.io.FileNotFoundException;
import java.io.IOException;

class IndirectItemSpace extends VirtualItemSpace{

  ItemSpace space;
  
  public String toString(){
    return (space == null) ? "IndirectItemSpace[null]" : space.toString();
  }
 
  IndirectItemSpace(ItemSpace space){
    //keep a reference to the underlying space, which all operations are delegated to.
    this.space = space;
  }
  
  static void p(Object o){System.out.println(o);}
    
  void setSpace(ItemSpace space){
    this.space = space;
  }
  
  ItemSpace getSpace(){
    return space;
  }
  
  public void insert(Cu ID) throws IOException{
    if (space == null) throw new FileNotFoundException();
    space.insert(ID);
  }
 
  public void delete(Cu ID) throws IOException{
    if (space == null) throw new FileNotFoundException();
    space.delete(ID);
  }
 
  public int move(Cu ID, int limit, boolean isExclusive, boolean isForwards, boolean isLimitBounds) throws IOException{
    if (space == null) throw new FileNotFoundException();
    return space.move(ID, limit, isExclusive, isForwards, isLimitBounds);
  }
  
  public long getMinDiff(Cu minuend, Cu subtrahend) throws IOException{
    if (space == null) throw new FileNotFoundException();
    return space.getMinDiff(minuend, subtrahend);
  }
    
  public long getMaxDiff(Cu minuend, Cu subtrahend) throws IOException{
    if (space == null) throw new FileNotFoundException();
    return space.getMaxDiff(minuend, subtrahend);
  }
  
  public double getProportion(Cu cu, int limit) throws IOException{
    if (space == null) throw new FileNotFoundException();
    return space.getProportion(cu, limit);
  }
  
}//IndirectItemSpace()
