/**
* An object class contains field Schema.
*/
class SchemaClass {

	String name;
	SchemaClass superclass;
	/**
	 * Index into Schema.classes of the superclass, matching superclass; both stay unset for the
	 * three reserved classes.
	 */
	int superclassId;
	SchemaField [] fields;
	boolean isAttribute;
	boolean isFinal;
	/**
	 * Starts as UNKNOWN_LENGTH. Schema's constructor loop sets two plus the summed field lengths
	 * for final classes with all fixed-length fields, otherwise VARIABLE_LENGTH.
	 */
	int len;

	/** Construct SchemaClass.
	*/
	SchemaClass (String name, int nFields)
	{
		this.name = name;
		// Slots start null; Schema's constructor fills them.
		this.fields = new SchemaField [nFields];
		this.len = Schema.UNKNOWN_LENGTH;
	}// end of constructor

	/** Debugging.
	*/
	public String toString ()
	{
		String s = "SchemaClass["
		                       + name 
		                       + (isAttribute? "(Att)":"")
		                       + (isFinal?"(final)":"")
		                       + ",super=" 
				       + (superclass == null? "null"
				                            :superclass.name)
		                       + ",len="
				       + len
		                       + ",fields=";
		for (int i = 0; i < fields.length; ++i)
			s = s + "\n\t\t" + fields[i];
		return s + "\n";
		}

}// end of class SchemaClass
