package com.SoldeBex.Data;

/**
 * The value types that table columns and trace headers hold.
 * The order is the one the type choosers list (Short, Int, Float first).
 */
public enum DataType {
	Short("Short"),
	Int("Int"),
	Float("Float"),
	FloatIBM("FloatIBM"),
	Long("Long"),
	Double("Double"),
	Bool("Bool"),
	Text("Text");

	/** Name of the type as shown to the user and written into table files */
	public final String Description;

	DataType(String description) {
		this.Description = description;
	}

	/**
	 * Return the type whose description matches (case ignored)
	 * @param description Description of the type
	 * @return The type, null when no type has this description
	 */
	public static DataType typeFromDescription(String description) {
		// Null gets the same answer as an unknown description: null, not an exception.
		if(description == null) {return null;}
		// Blanks around the description are ignored, so " int " finds Int.
		String trimmed = description.trim();
		for(DataType type : values()) {
			if(type.Description.equalsIgnoreCase(trimmed)) {return type;}
		}
		return null;
	}
}
