/**
* A field contains one field of a Schema, describing name and type.
*
*/
class SchemaField {

	/**
	 * This is the type name as written in the description; type holds its resolved code.
	 */
	String typeName;

	/** Type is negative number for primitive type, positive number for class.
	*/
	int type;
	/**
	 * Null for primitive types.
	 */
	SchemaClass typeClass;

	String name;

	/** Field size if fixed length (reference or primitive, usually referenced class is final),
	* or var length (-1);
	*/
	int len;

//---------------------
//Utilities:
//

	/** Debugging.
	*/
	public String toString ()
	{
		return "SchemaField["
		       + typeName 
		       + ","
		       + name
		       + ",type=" + type
		       + ",len=" + len
		       + "]";
	}
}// end of class SchemaField
