/*
 * Static helpers that store and read attribute values in an ItemSpace. Each value is written as
 * one entry built from subspace, class char, entity, attribute char and value; the inverse
 * variants also write a mirror entry built from subspace, inverse class, value, inverse attribute
 * and entity. Typed insert overloads wrap their value and pass it to the private Cu-valued insert.
 * The delete, invert and uninvert helpers walk an attribute's values with db.next. skipComponent
 * and TYPE_LENGTHS measure typed components for truncateToEntity and getObjectAt. Scratch Cu
 * objects are released with Cu.dispose in finally blocks; readAttribute alone returns a newly
 * allocated one.
 */
import java.io.IOException;
import java.util.Vector;

class DB {
    
    /**
     * Byte length for each type code, indexed by the constants below; for example
     * TYPE_LENGTHS[LONG] is 4. The -1 entries belong to STRING and BBAY_MESSAGE, which
     * skipComponent measures with skipString and never looks up here.
     */
    static final int[] TYPE_LENGTHS = { 1, 1, 1, 1, 2, 4, 2, 4, -1, 4, -1 };
    
    /**
     * Type codes that index TYPE_LENGTHS and pick the cases in getObjectAt, parseObject and
     * skipComponent, so their values must stay in step with that array.
     */
    static final int BOOLEAN = 0;
    static final int BYTE    = 1;
    static final int SHORT   = 2;
    static final int CHAR    = 3;
    static final int INT     = 4;
    static final int LONG    = 5;
    static final int FLOAT   = 6;
    static final int DOUBLE  = 7;
    static final int STRING  = 8;
    static final int DATE    = 9;
    static final int BBAY_MESSAGE = 10;
    
    /**
     * Removes every value of one attribute without touching inverse entries. pl is the length of
     * subspace+class+entity+attribute and is passed unchanged to each next call; the loop deletes
     * whatever cu holds after each step until next returns -1.
     */
    static void deleteValues(ItemSpace db, Cu cuSubspace, char dbClass, Cu cuEntity, char att) throws IOException {
	Cu cu = Cu.alloc(cuSubspace).append(dbClass).append(cuEntity).append(att);
	int pl = cu.length();
	try {
	    while (db.next(cu, pl) != -1) {
		db.delete(cu);
	    }
	}
	finally {
	    Cu.dispose(cu);
	}
    }
    
    /**
     * Removes each value together with its mirror entry. For a forward entry made of subspace,
     * class, entity E, attribute and value V, the mirror is built from subspace, inverse class, V,
     * inverse attribute and E, matching what the inverse insert overloads write.
     */
    static void deleteValues(ItemSpace db, Cu cuSubspace, char dbClass, Cu cuEntity, char att, char dbClassInverse, char attInverse) throws IOException {
	Cu cu = Cu.alloc().append(cuSubspace).append(dbClass).append(cuEntity).append(att);
	Cu cuInv = Cu.alloc().append(cuSubspace);
	try {
	    int pl = cu.length();
	    while (db.next(cu, pl) != -1) {
		// Cutting cuInv back to the subspace length on each pass drops the previous value's parts;
		// the value is the part of cu from pl onward.
		cuInv.setLength(cuSubspace.length()).append(dbClassInverse).append(cu, pl).append(attInverse).append(cuEntity);
		db.delete(cu);
		db.delete(cuInv);
	    }
	}
	finally {
	    Cu.dispose(cu);
	    Cu.dispose(cuInv);
	}
    }
    
    /**
     * Like the inverse deleteValues, but only the mirror entries are deleted and the forward
     * values stay, so it undoes invertValues.
     */
    static void uninvertValues(ItemSpace db, Cu cuSubspace, char dbClass, Cu cuEntity, char att, char dbClassInverse, char attInverse) throws IOException {
	Cu cu = Cu.alloc().append(cuSubspace).append(dbClass).append(cuEntity).append(att);
	Cu cuInv = Cu.alloc().append(cuSubspace);
	try {
	    int pl = cu.length();
	    while (db.next(cu, pl) != -1) {
		cuInv.setLength(cuSubspace.length()).append(dbClassInverse).append(cu, pl).append(attInverse).append(cuEntity);
		db.delete(cuInv);
	    }
	}
	finally {
	    Cu.dispose(cu);
	    Cu.dispose(cuInv);
	}
    }
    
    /**
     * Deletes each entry that next yields with cuSubspace's length as the prefix length; the
     * private insert uses this to clear an attribute when replacing.
     */
    static void deleteSubspace(ItemSpace db, Cu cuSubspace) throws IOException {
	Cu cu = Cu.alloc(cuSubspace);
	int pl = cu.length();
	try {
	    while (db.next(cu, pl) != -1) {
		db.delete(cu);
	    }
	}
	finally {
	    Cu.dispose(cu);
	}
    }
    
    /**
     * Returns the part of the first value past the attribute as a new Cu, or null when next finds
     * nothing; the caller holds the returned Cu because it is not disposed here.
     */
    static Cu readAttribute(ItemSpace db, Cu cu, char att) throws IOException {
	Cu cu2 = Cu.alloc().append(cu).append(att);
	int pl = cu2.length();
	Cu rslt;
	try {
	    rslt = db.next(cu2, pl) == -1
		? null
		: Cu.alloc().append(cu2, pl);
	} finally {
	    Cu.dispose(cu2);
	}
	return rslt;
    }
    
    /**
     * A value counts as a char only when it is exactly one unit past the attribute. Missing values
     * and values of any other length both yield defaultValue.
     */
    static char readCharAttribute(ItemSpace db, Cu cu, char att, char defaultValue) throws IOException {
	Cu cu2 = Cu.alloc().append(cu).append(att);
	char rslt;
	try {
	    int pl = cu2.length();
	    if (db.next(cu2, pl) == -1 || cu2.length() != pl+1) {
		rslt = defaultValue;
	    } else {
		rslt = cu2.charAt(pl);
	    }
	} finally {
	    Cu.dispose(cu2);
	}
	return rslt;
    }
    
    /**
     * Cuts cu to the end of the entity component that starts at plEntityBase. If skipComponent
     * runs past the end, the error is printed and cu keeps its length; a "bad type"
     * RuntimeException is not caught.
     */
    static void truncateToEntity(Cu cu, int plEntityBase, int entityType) {
	try {
	    cu.setLength(skipComponent(cu, plEntityBase, entityType));
	} catch (ArrayIndexOutOfBoundsException e) {
	    e.printStackTrace();
	    p("truncateToEntity: bad Entity. cu="+cu);
	}
    }
    
    /**
     * The value is wrapped with appendAsString before it goes through the Cu-valued insert, so
     * replace clears the whole attribute first.
     */
    static void insertStringVal(ItemSpace db, Cu cuSpace, char dbClass, Cu cuEntity, char att, Cu cuStringVal, boolean replace) throws IOException {
	Cu cuVal = Cu.alloc().appendAsString(cuStringVal);
	try {
	    insert(db, cuSpace, dbClass, cuEntity, att, cuVal, replace);
	}
	finally {
	    Cu.dispose(cuVal);
	}
    }
    
    static void insertStringVal(ItemSpace db, Cu cuSpace, char dbClass, Cu cuEntity, char att, Cu cuStringVal, char dbClassInverse, char attInverse, boolean replace) throws IOException {
	Cu cuVal = Cu.alloc().appendAsString(cuStringVal);
	try {
	    // With replace, both the forward entries and the mirror entries of the old values go
	    // before the single new pair is written.
	    if(replace)
		deleteValues(db, cuSpace, dbClass, cuEntity, att, dbClassInverse, attInverse);
	    insert(db, cuSpace, dbClass, cuEntity, att, cuVal, false);
	    insert(db, cuSpace, dbClassInverse, cuVal, attInverse, cuEntity, false);
	}
	finally {
	    Cu.dispose(cuVal);
	}
    }
    
    /**
     * Moves forwards or backwards. If on entry (isFirst==false && isForwards) we use a trick:
     * We temporarily increment the suffix, (equivalent to moving to the next descendant),
     * and then do consecutive moves forwards.
     *
     * @param isFirst move initially to the first or last component.
     * @param isForwards move forwards or backwards?
     * @return the result of the underlying move, or -1 if we hit a limit.
     */
    static int move(ItemSpace db, Cu cu, int plEntityBase, int entityType, boolean isFirst, boolean isForwards, boolean isLazy)
    throws IOException
    {
	int rslt;
	// After a failed move, decrementSuffix undoes the increment so the caller's cu is left where
	// it was.
	if (!isFirst && isForwards) {
	    cu.incrementSuffix(plEntityBase);
	    if ((rslt = db.move(cu, plEntityBase, false, true, isLazy)) == -1) {
		cu.decrementSuffix(plEntityBase);
		return -1;
	    }
	} else {
	    if ((rslt = db.move(cu, plEntityBase, isFirst, isForwards, isLazy)) == -1) {
		return -1;
	    }
	}
	// A successful move cuts cu back to the entity boundary, which is why callers receive the
	// entity and not the full entry.
	DB.truncateToEntity(cu, plEntityBase, entityType);
	return rslt;
    }
    
    /**
     * The sign of dist picks the direction and its magnitude the step count; for example dist=-3
     * makes three backward single steps. Each step gets the same isFirst, and the method returns
     * false at the first step that hits a limit, so cu may be left partway.
     */
    static boolean move(ItemSpace space, Cu cu, int plEntityBase, int entityType, boolean isFirst, int dist)
    throws IOException
    {
	if (dist == 0) {
	    return true;
	}
	boolean isForwards = true;
	if (dist < 0) {
	    isForwards = false;
	    dist = -dist;
	}
	for (int i = 0; i < dist; i++) {
	    if (move(space, cu, plEntityBase, entityType, isFirst, isForwards, false) == -1) {
		return false;
	    }
	}
	return true;
    }
    
    /**
     * True only when db.first returns exactly cu's current length.
     */
    static boolean exists(ItemSpace db, Cu cu) throws IOException {
	if (db.first(cu, cu.length()) != cu.length()) {
	    return false;
	} else {
	    return true;
	}
    }
    
    /**
     * Decodes a typed component starting at off. Both BYTE and SHORT read with ShortAt, and
     * BOOLEAN is true for any nonzero char.
     */
    static Object getObjectAt(Cu cu, int off, int type) {
	switch (type) {
	case BOOLEAN: return new Boolean(cu.charAt(off) != '\0');
	case BYTE: return cu.ShortAt(off);
	case SHORT: return cu.ShortAt(off);
	case CHAR: return cu.CharacterAt(off);
	case INT: return cu.IntegerAt(off);
	case LONG: return cu.LongAt(off);
	case FLOAT: return cu.FloatAt(off);
	case DOUBLE: return cu.DoubleAt(off);
	case STRING: return new DBString(cu.stringAt(off));
	case DATE: return new DBDate(cu.longAt(off));
	// A message is read as a long time and then a string that starts after the 4-length LONG
	// component, which is the layout DBMessage.appendTo writes.
	case BBAY_MESSAGE: return new DBMessage(cu.longAt(off), cu.stringAt(skipComponent(cu, off, LONG)));
	}
	// Any type code that is not listed falls through to a plain Object rather than an exception.
	return new Object();
    }
    
    /**
     * The value must be exactly 4 units past the attribute, the same as TYPE_LENGTHS[LONG];
     * anything else yields defaultValue.
     */
    static long readLongAttribute(ItemSpace db, Cu cu, char att, long defaultValue) throws IOException {
	Cu cu2 = Cu.alloc().append(cu).append(att);
	long rslt;
	try {
	    int pl = cu2.length();
	    if (db.next(cu2, pl) == -1 || cu2.length() != pl+4) {
		rslt = defaultValue;
	    } else {
		rslt = cu2.longAt(pl);
	    }
	} finally {
	    Cu.dispose(cu2);
	}
	return rslt;
    }
    
    /** Insert a Value. */
    static void insert(ItemSpace db, Cu cuSpace, char dbClass, Cu cuEntity, char att, char cVal,
		       boolean replace)
    throws IOException
    {
	Cu cuVal = Cu.alloc().append(cVal);
	try {
	    insert(db, cuSpace, dbClass, cuEntity, att, cuVal, replace);
	} finally {
	    Cu.dispose(cuVal);
	}
    }
    /** Insert a Value. */
    static void insert(ItemSpace db, Cu cuSpace, char dbClass, Cu cuEntity, char att, long lVal,
		       boolean replace)
    throws IOException
    {
	Cu cuVal = Cu.alloc().append(lVal);
	try {
	    insert(db, cuSpace, dbClass, cuEntity, att, cuVal, replace);
	} finally {
	    Cu.dispose(cuVal);
	}
    }
    /** Insert a Value. */
    static void insert(ItemSpace db, Cu cuSpace, char dbClass, Cu cuEntity, char att, String val,
		       boolean replace)
    throws IOException
    {
	Cu cuVal = Cu.alloc().append(val);
	try {
	    insert(db, cuSpace, dbClass, cuEntity, att, cuVal, replace);
	} finally {
	    Cu.dispose(cuVal);
	}
    }
    /** Insert multiple Strings. */
    static void insert(ItemSpace db, Cu cuSpace, char dbClass, Cu cuEntity, char att, Vector v,
		       boolean replace)
    throws IOException
    {
	Cu cuVal = Cu.alloc();
	try {
	    // The attribute is cleared once before the loop, and each element is inserted with replace
	    // false so it does not remove the elements added before it. A non-String element throws
	    // ClassCastException.
	    if (replace) {
		deleteValues(db, cuSpace, dbClass, cuEntity, att);
	    }
	    for (int i = 0; i < v.size(); i++) {
		cuVal.append((String)v.elementAt(i));
		insert(db, cuSpace, dbClass, cuEntity, att, cuVal, false);
		// Resetting cuVal stops the strings from piling up across iterations.
		cuVal.setLength(0);
	    }
	} finally {
	    Cu.dispose(cuVal);
	}
    }
    /** Insert a Value. */
    private static void insert(ItemSpace db, Cu cuSpace, char dbClass, Cu cuEntity, char att, Cu cuVal,
		       boolean replace)
    throws IOException
    {
	Cu cu = Cu.alloc().append(cuSpace).append(dbClass).append(cuEntity).append(att);
	try {
	    if (replace) {
		// replace deletes every entry under the subspace+class+entity+attribute prefix before the
		// value is appended, so the attribute ends with exactly this one value.
		deleteSubspace(db, cu);
	    }
	    cu.append(cuVal);
	    db.insert(cu);
	} finally {
	    Cu.dispose(cu);
	}
    }
    
    /** Insert a Value and the inverse value. */
    static void insert(ItemSpace db, Cu cuSpace, char dbClass, Cu cuEntity, char att,
		       long lVal,
		       char dbClassInverse, char attInverse, boolean replace)
    throws IOException
    {
	Cu cuVal = Cu.alloc().append(lVal);
	try {
	    if (replace) {
		deleteValues(db, cuSpace, dbClass, cuEntity, att, dbClassInverse, attInverse);
	    }
	    insert(db, cuSpace, dbClass, cuEntity, att, cuVal, false);
	    // The mirror entry swaps roles: the value takes the entity slot and the original entity
	    // becomes the value, under the inverse class and attribute.
	    insert(db, cuSpace, dbClassInverse, cuVal, attInverse, cuEntity, false);
	} finally {
	    Cu.dispose(cuVal);
	}
    }
    
    /** Insert a Value and the inverse value. */
    static void insert(ItemSpace db, Cu cuSpace, char dbClass, Cu cuEntity, char att,
		       String val,
		       char dbClassInverse, char attInverse, boolean replace)
    throws IOException
    {
	Cu cuVal = Cu.alloc().append(val);
	try {
	    if (replace) {
		deleteValues(db, cuSpace, dbClass, cuEntity, att, dbClassInverse, attInverse);
	    }
	    insert(db, cuSpace, dbClass, cuEntity, att, cuVal, false);
	    insert(db, cuSpace, dbClassInverse, cuVal, attInverse, cuEntity, false);
	} finally {
	    Cu.dispose(cuVal);
	}
    }
    
    /** Insert multiple Values and the inverse value. */
    static void insert(ItemSpace db, Cu cuSpace, char dbClass, Cu cuEntity, char att, Vector v,
		       char dbClassInverse, char attInverse,
		       boolean replace)
    throws IOException
    {
	// The old pairs are cleared once up front, then each string is inserted as its own forward and
	// mirror pair.
	Cu cuVal = Cu.alloc();
	try {
	    if (replace) {
		deleteValues(db, cuSpace, dbClass, cuEntity, att, dbClassInverse, attInverse);
	    }
	    for (int i = 0; i < v.size(); i++) {
		cuVal.append((String)v.elementAt(i));
		insert(db, cuSpace, dbClass, cuEntity, att, cuVal, dbClassInverse, attInverse, false);
		cuVal.setLength(0);
	    }
	} finally {
	    Cu.dispose(cuVal);
	}
    }
    
    /** Insert a Value and the inverse value. */
    private static void insert(ItemSpace db, Cu cuSpace, char dbClass, Cu cuEntity, char att,
			       Cu cuVal,
			       char dbClassInverse, char attInverse,
			       boolean replace)
    throws IOException
    {
	// This is the shared body of the inverse inserts; the callers shown pass replace false after
	// clearing the old values themselves.
	if (replace)
	    deleteValues(db, cuSpace, dbClass, cuEntity, att, dbClassInverse, attInverse);
	insert(db, cuSpace, dbClass, cuEntity, att, cuVal, false);
	insert(db, cuSpace, dbClassInverse, cuVal, attInverse, cuEntity, false);
    }
    
    /**
     * Writes a mirror entry for each existing value of the attribute and leaves the forward
     * entries unchanged.
     */
    static void invertValues(ItemSpace db, Cu cuSubspace, char dbClass, Cu cuEntity, char att, char dbClassInverse, char attInverse) throws IOException {
	Cu cu = Cu.alloc().append(cuSubspace).append(dbClass).append(cuEntity).append(att);
	Cu cuInv = Cu.alloc().append(cuSubspace);
	try {
	    int pl = cu.length();
	    while (db.next(cu, pl) != -1) {
		cuInv.setLength(cuSubspace.length()).append(dbClassInverse).append(cu, pl).append(attInverse).append(cuEntity);
		db.insert(cuInv);
	    }
	}
	finally {
	    Cu.dispose(cu);
	    Cu.dispose(cuInv);
	}
    }
    
    /** Convenience method. */
    private final static void p(Object o) {
	System.out.println(o);
    }
    
    /**
     * Only the numeric, string, date and message codes are parseable. BOOLEAN, BYTE, SHORT and
     * CHAR throw IllegalArgumentException, and bad numeric text throws NumberFormatException from
     * the wrapper constructors.
     */
    static Object parseObject(String s, int type) {
	switch (type) {
	case INT: return new Integer(s);
	case LONG: return new Long(s);
	case FLOAT: return new Float(s);
	case DOUBLE: return new Double(s);
	case STRING: return new DBString(s);
	case DATE: return new DBDate(s);
	case BBAY_MESSAGE: return new DBMessage(s);
	default:
	    throw new IllegalArgumentException();
	}
    }
    
    /**
     * Copies each entry under cu1 to the same suffix under cu2. For example, with pl1=3 an entry
     * cu1+X becomes cu2+X. When isDeleting is set, each source entry is deleted before its copy is
     * inserted.
     */
    static void copySubspace(ItemSpace db, Cu cu1, Cu cu2, boolean isDeleting) throws IOException {
	Cu cu1a = Cu.alloc(cu1);
	Cu cu2a = Cu.alloc(cu2);
	int pl1 = cu1.length();
	int pl2 = cu2.length();
	try {
	    while (db.next(cu1a, pl1) != -1) {
		if(isDeleting) {
		    db.delete(cu1a);
		}
		cu2a.setLength(pl2).append(cu1a, pl1);
		db.insert(cu2a);
	    }
	}
	finally {
	    Cu.dispose(cu1a);
	    Cu.dispose(cu2a);
	}
    }
    
    /**
     * Returns the offset just past one component of the given type. For example, with off=3 and
     * type INT, TYPE_LENGTHS[4] is 2, so it returns 5 if cu is at least 5 long and otherwise
     * throws ArrayIndexOutOfBoundsException.
     */
    static int skipComponent(Cu cu, int off, int type) {
	int len = cu.length();
	if (type == STRING) {
	    return cu.skipString(off);
	}
	if (type == BBAY_MESSAGE) {
	    // A message is skipped as a 4-length DATE component followed by a string.
	    return cu.skipString(skipComponent(cu, off, DATE));
	}
	if (type >= TYPE_LENGTHS.length) {
	    throw new RuntimeException("bad type: "+type);
	}
	int typeLen = TYPE_LENGTHS[type];
	if (typeLen <= 0) {
	    throw new RuntimeException("bad type: "+type);
	}
	off += typeLen;
	if (off > len) {
	    throw new ArrayIndexOutOfBoundsException("skip past end of cu: off="+off);
	}
	return off;
    }
    
    /**
     * Unlike the char and long readers, there is no length check here; a malformed string that
     * raises ArrayIndexOutOfBoundsException also yields defaultValue.
     */
    static String readStringAttribute(ItemSpace db, Cu cu, char att, String defaultValue) throws IOException {
	Cu cu2 = Cu.alloc().append(cu).append(att);
	String rslt;
	try {
	    int pl = cu2.length();
	    if (db.next(cu2, pl) == -1) {
		rslt = defaultValue;
	    } else {
		rslt = cu2.stringAt(pl);
	    }
	} catch (ArrayIndexOutOfBoundsException e) {
	    rslt = defaultValue;
	} finally {
	    Cu.dispose(cu2);
	}
	return rslt;
    }
    
    /** Delete a Value. */
    static void deleteValue(ItemSpace db, Cu cuSubspace, char dbClass, Cu cuEntity, char att, Cu cuValue, char dbClassInverse, char attInverse) throws IOException {
	// Deletes one known forward entry, then reuses cu to build and delete its mirror entry.
	Cu cu = Cu.alloc().append(cuSubspace).append(dbClass).append(cuEntity).append(att).append(cuValue);
	try {
	    db.delete(cu);
	    cu.setLength(0).append(cuSubspace).append(dbClassInverse).append(cuValue).append(attInverse).append(cuEntity);
	    db.delete(cu);
	} finally {
	    Cu.dispose(cu);
	}
    }
    
    /**
     * Moves forwards to the end of the database. That is, moves to the
     * component strictly after all components currently in the database.
     * @return false if no components strictly after pl.
     */
    static boolean toEnd(ItemSpace db, Cu cu, int pl) throws IOException {
	// Appending Long.MAX_VALUE and then Character.MAX_VALUE while next keeps succeeding pushes cu
	// past the stored entries, and db.last then steps back. If last fails, cu is cut back to pl.
	cu.setLength(pl).append(Long.MAX_VALUE);
	if (db.next(cu, pl) != -1) {
	    while (db.next(cu, pl) != -1) {
		cu.append(Character.MAX_VALUE);
	    }
	}
	int rslt = db.last(cu, pl);
	if (rslt == -1) {
	    cu.setLength(pl);
	    return false;
	} else {
	    return true;
	}
    }

    /**
     * Returns null when the attribute has no value; otherwise the first value is decoded with
     * getObjectAt.
     */
    static Object readAttributeAsObject(ItemSpace db, Cu cu, char att, int type) throws IOException {
	Cu cu2 = Cu.alloc().append(cu).append(att);
	int pl = cu2.length();
	Object rslt;
	try {
	    if (db.next(cu2, pl) == -1) {
		rslt = null;
	    } else {
		rslt = getObjectAt(cu2, pl, type);
	    }
	} finally {
	    Cu.dispose(cu2);
	}
	return rslt;
    }

}
