/**
* Schema contains a class definition.<br>
* A schema describes object member (side effect field) layout and offsets,
* as well as byte ranges for primitives and references, in a high-level way.
*/
public class Schema {

//---------------	
// Fields...
//
	static boolean DEBUG = true;

	/** classes are indexed by constant (int) code as defined here:.
	*/
	static final int BOOLEAN = -1, 
                 BYTE = -2, 
		 CHAR = -3,
                 SHORT = -4, 
		 INT = -5,
                 LONG = -6, 
		 FLOAT = -7,
                 DOUBLE = -8, 
		 STRING = -9,
                 BLOCK = -10;
	/**
	 * Both markers are negative, so len >= 0 alone means fixed length.
	 */
	static final int UNKNOWN_LENGTH = -2;
	static final int VARIABLE_LENGTH = -1;
	/**
	 * This table is indexed by -1 - code: BOOLEAN (-1) gives 1, LONG (-6) gives 8, STRING (-9)
	 * gives variable. Its order must match the codes above.
	 */
	static final int[] PRIMITIVE_TYPE_LENGTHS = {1, 1, 2, 2, 4, 8, 4, 8, 
                                                     VARIABLE_LENGTH, 
						     VARIABLE_LENGTH};

	/** Class ID for invalid = null.
	*/
	static final int INVALID_CLASS_ID = 0;
	/** Class ID for Object.
	*/
	static final int OBJECT_CLASS_ID = 1;
	/** Class ID for Att, whose subclasses act as attributes.
	*/
	static final int ATTRIBUTE_SUPERCLASS_ID = 2;
	/** First available user-defined class ID.
	*/
	static final int FIRST_DEFINEABLE_CLASS_ID = 3;

	SchemaClass [] classes;

//---------------	
// Implementation...
//

	/** Get offset of Nth field in object.
	*/
	int skipToNthField (Cu cu, int off, int n)
	{
		// An object starts with one char holding its class ID. For n = 0 the result is the offset
		// just past that char.
		int classId = cu.charAt (off++);
		SchemaClass sc = classes[classId];
		SchemaField[] f = sc.fields;

		for (int i = 0; i < n; ++i) 
			off = skipField (cu, off, f[i]);

		return off;
	}

	/** Return class ID of class with given name; Object's ID for null.
	*   Throws IllegalArgumentException if not found.
	*/
	private static int findClass (String[][] schemaDesc, String schemaClassName)
	{ 
		// Handle reserved classes:
		if (schemaClassName == null || schemaClassName.equals ("Object"))
			return OBJECT_CLASS_ID;
		for (int i = 0; i < schemaDesc.length; ++i) {
			if (schemaDesc[i][0].equals (schemaClassName)) {
				// IDs follow desc order after the three reserved IDs, so desc[0] gets 3.
				return FIRST_DEFINEABLE_CLASS_ID + i;
			}
		}

		throw new IllegalArgumentException ("no SchemaClass found for '" + schemaClassName + "'");
	}// findClass

	/** Debugging.
	*/
	public String toString ()
	{
		String s = "Schema[classes=\n";
		for (int i = 0; i < classes.length; ++i)
			s = s + "\t["+i+"]="+classes[i];
		return s;
	}

	/** Return offset just past the referenced object chain, which ends
	*   with a zero ClassId.
	*/
	public int skipReference (Cu cu, int off)
	{
		// A chain is a run of class IDs, each followed by its object, ended by a 0 ID.
		for (int classId = cu.charAt (off++);
                     classId != 0;
		     classId = cu.charAt (off++))
		{
			// Find size of object, by fixed-length-class-size
			// or by scanning var-length fields:
			SchemaClass sc = classes[classId];
			// A negative len, either variable or still unknown, means the fields must be scanned
			// one by one.
			if (sc.len < 0) {
				int nFields = sc.fields.length;
				for (int i = 0; i < nFields; ++i) 
					off = skipField (cu, off, sc.fields[i]);
			} else off += sc.len;
		}
		return off;
	}

	void p (Object o) { System.out.println (o); }

//---------------	
// Construction...
//


	/** Construct schema from String[][].
	*/
	public Schema (String[][] desc)
	{
		// Slots 0 to 2 are reserved, ahead of the user classes.
		this.classes = new SchemaClass [FIRST_DEFINEABLE_CLASS_ID + desc.length];

		// Create "classes" for reserved classes:
		classes[INVALID_CLASS_ID] = new SchemaClass ("invalid", 0);
		classes[OBJECT_CLASS_ID] = new SchemaClass ("Object", 0);
		classes[ATTRIBUTE_SUPERCLASS_ID] = new SchemaClass ("Att", 0);

		// Create classes for all defineable classes, with their fields:
		for (int i = 0; i < desc.length; ++i) {
			String[] d = desc[i];
			// Entry layout is {name, superclass, type, name, type, name, ...}. Six elements give
			// (6-2)/2 = 2 fields. An odd trailing element is ignored.
			SchemaClass sc = classes[FIRST_DEFINEABLE_CLASS_ID + i] = new SchemaClass (d[0], (d.length - 2) / 2);
			String superclassName = d[1];
			if (superclassName != null) {
				// Only the order "(Att)(final)" is recognized. With "(final)(Att)X" the name stays
				// "(Att)X" and findClass throws.
				if (superclassName.startsWith ("(Att)"))
					{ sc.isAttribute = true; superclassName = superclassName.substring (5); }
				if (superclassName.startsWith ("(final)"))
					{ sc.isFinal = true; superclassName = superclassName.substring (7); }
			}
			// A null superclass name resolves to Object.
			sc.superclassId = findClass (desc, superclassName); 
			sc.superclass = classes[sc.superclassId]; 

			for (int f = 0; f < sc.fields.length; ++f) {
				SchemaField sf = sc.fields[f] = new SchemaField();
				sf.typeName = d[2 + 2 * f];
				sf.name     = d[2 + 2 * f + 1];
				sf.type     = findType (desc, sf.typeName);
				if (sf.type < 0) {
					sf.typeClass = null;
					sf.len = PRIMITIVE_TYPE_LENGTHS [-1 - sf.type ];
				} else {
					sf.typeClass = classes[sf.type];
					sf.len = VARIABLE_LENGTH;
				}
			}
		}// for i

		// Compute class lengths: final classes whose fields all have
		// fixed length get a fixed length, all others variable length.
		boolean needLoop;
		// The pass repeats until nothing changes. Non-final classes, the three reserved ones
		// included, become variable at once. A final class waits while any field's class length is
		// unknown, and keeps UNKNOWN_LENGTH if that never resolves.
		do { 
			needLoop=false;
			p("needLoop top");
			for (int i = 0; i < classes.length; ++i) {
				p ("class "+i);
				if (this.classes[i].len != UNKNOWN_LENGTH) continue;
				if (this.classes[i].isFinal) {

					// Check for known primitive field types
					// or final field types whose lengths
					// are now known:
					SchemaField[] f = this.classes[i].fields;
					for (int j = 0, totalFieldLen = 0; ; ++j) {
						if (j == f.length) {
							p ("setting fixed len on class "+i);
							// Example: a final class with an int and a long field gets 1 + 4 + 8 +
							// 1 = 14.
							this.classes[i].len = 1 + totalFieldLen + 1;
							needLoop=true;
							break;
						}
						int type = f[j].type;
						// A class-typed field copies its class's current length, which may still
						// be unknown; then this class waits for a later pass.
						if (type > 0)
							f[j].len = this.classes[type].len;
						int fieldLen = f[j].len;
						if (fieldLen == UNKNOWN_LENGTH) break;
						if (fieldLen == VARIABLE_LENGTH) {
							p ("setting var len on class "+i);
							this.classes[i].len = VARIABLE_LENGTH;
							needLoop=true;
							break;
						}
						totalFieldLen += fieldLen;
					}
				} else this.classes[i].len = VARIABLE_LENGTH;
			}// for i
			p("needLoop bottom");
		} while (needLoop);
	}// end of constructor

	/** Return type code for named type.
	*/
	private static int findType (String [][] schemaDesc, String typeName)
	{
		if (typeName == null) 
			throw new IllegalArgumentException();

		else if (typeName.equals ("boolean")) return BOOLEAN;
		else if (typeName.equals ("byte")) return BYTE;
		else if (typeName.equals ("short")) return SHORT;
		else if (typeName.equals ("char")) return CHAR;
		else if (typeName.equals ("int")) return INT;
		else if (typeName.equals ("long")) return LONG;
		else if (typeName.equals ("float")) return FLOAT;
		else if (typeName.equals ("double")) return DOUBLE;
		else if (typeName.equals ("String")) return STRING;
		else if (typeName.equals ("Block")) return BLOCK;

		else return findClass (schemaDesc, typeName);
	}


//---------------------
//Utilities:
//

	/** Return offset of next field after referenced field.
	*/
	int skipField (Cu cu, int off, SchemaField f)
	{
		// Length is checked before type, so a class field with a fixed length is skipped by
		// length, not scanned.
		if (f.len >= 0) // fixed-length class or primitive 
			off += f.len;
		else if (f.type >= 1) // class:
			off = skipReference (cu, off);
		else if (f.type == STRING)  {
			// Strings are zero-terminated, and off ends just past the 0.
			while (cu.charAt (off++) != 0) {}
		}
		else if (f.type == BLOCK) {
			// Length in one char, or 0xffff followed by a two-char length; off ends past both:
			int len = cu.charAt (off);
			// Example: chars 0xffff, 0x0001, 0x0002 give (1 << 16) + 2 = 65538.
			if (len < 0xffff)
				off += 1 + len;
			else off += 3 + (cu.charAt (off+1) << 16) 
				       + cu.charAt (off+2);
		}
		else throw new IllegalArgumentException ("bad Schema: unrecognized primitive field type: type="+f.type);

		return off;
	}

}// end of class Schema
