import java.io.IOException;

/*
 * Construct VirtualItemSpaces by ORing or ANDing two or more parent VirtualItemSpaces.
 */

public abstract class VirtualItemSpace implements ItemSpace {

	/**
	 * Places the first item in this VirtualItemSpace 
	 * that is greater than or equal to passed 'cu' in 'cu'.
	 * Pass 'cu' empty or other whole segment or first segment of whole segment (as for view only).  
	 * <p>
	 * @param cu	return item found, empty if none found.  Pass cu empty or whole item or first segment of 
	 * whole item, as for view only.  
	 * @param pl			item position (L byte) where found item begins within cu.
	 * @return					-1 if no following item found in this VirtualItemSpace.
	 */
	public int first(Cu cu, int pl) throws IOException {
		// The four moves differ only in the flags: first and last pass true first, while first and
		// next pass true second to go forward.
		return move(cu, pl, true, true, false);
	}

	/**
	 * Returns the last item in this VirtualItemSpace.
	 * <p>
	 * @param cu				return last item in this VirtualItemSpace.
	 * @param pl				item position where the item begins within cu.
	 * @return					position in cu where return item starts, -1 if none found.
	 */
	public int last(Cu cu, int pl) throws IOException {
		return move(cu, pl, true, false, false);
	}

	/**
	 * @return 	-1 if no following item found in this VirtualItemSpace.
	 */
	public int next(Cu cu, int pl) throws IOException {
		return move(cu, pl, false, true, false);
	}
	
	/**
	 * @return 	-1 if no preceding item found in this VirtualItemSpace.
	 */
	public int previous(Cu cu, int pl) throws IOException {
		return move(cu, pl, false, false, false);
	}
	
	/**
	 * Inserts item in 'cu' if not already present.  NOT IMPLEMENTED.
	 */
	public void insert(Cu cu) throws IOException {
		// Read-only: insert and delete always throw.
		throw new IOException("Not a writeable VirtualItemSpace");
	}
	
	/**
	 * Deletes item in 'cu'.  NOT IMPLEMENTED.
	 */
	public void delete(Cu cu) throws IOException {
		throw new IOException("Not a writeable VirtualItemSpace");
	}
	
	/**
	 * Returns position between 0 and 1 inclusive showing this items location in this VirtualItemSpace.
	 */
	public abstract double getProportion(Cu cu, int pl) throws IOException;
	
	/**
	 * Returns maximum size in bytes for this item.
	 */
	public long getMaxSize() throws IOException {
		// The scratch Cu is freed in finally, so it is returned even when getMaxSize(cu) throws.
		Cu cu = Cu.alloc();
		long rslt;
		try
		{
			rslt = getMaxSize(cu);
		}
		finally
		{	Cu.dispose(cu);	}

		return(rslt);
	}
	
	/**
	 * @param cu	Less significant parts.
	 * @return		number of unknown bytes bounded by cu.
	 */
	public long getMaxSize(Cu cu) throws IOException {
		// The upper end of the range is a Cu holding Long.MAX_VALUE, so the diff runs from cu to
		// that value.
		Cu cu2 = Cu.alloc().append(Long.MAX_VALUE);
		long rslt ;
		try
		{
			rslt = getMaxDiff(cu, cu2);
		}
		finally
		{	Cu.dispose(cu2);
		}
		return(rslt);
	}
	
	/**
	 * Returns number of unknown bytes between cu and cu2.
	 */
	public abstract long getMaxDiff(Cu cu, Cu cu2) throws IOException;
	
	/**
	 * Returns minimum size in bytes for this item.
	 */
	public long getMinSize() throws IOException {
		Cu cu = Cu.alloc();
		long rslt;
		try
		{
			rslt = getMinSize(cu);
		}
		finally
		{	Cu.dispose(cu);	}
		return(rslt);
	}
	
	/**
	 * @param cu	Less significant parts.
	 * @return		number of at least known bytes bounded by cu.
	 */
	public long getMinSize(Cu cu) throws IOException {
		// Same upper end as getMaxSize, giving the known-byte count instead.
		Cu cu2 = Cu.alloc().append(Long.MAX_VALUE);
		long rslt ;
		try
		{
			rslt = getMinDiff(cu, cu2);
		}
		finally
		{	Cu.dispose(cu2);
		}
		return(rslt);
	}
	
	/**
	 * Returns number of at least known bytes between cu and cu2.
	 */
	public abstract long getMinDiff(Cu cu, Cu cu2) throws IOException;
	
}
