/*
 * Binds one entry of the parameter editor to a typed value stored in a ParameterTree. Each
 * constructor sets the label, key, data type and starting text, then calls
 * initializeFromParameterTree. If the tree already holds a value under the key, that value
 * replaces the node's text; otherwise the node's text is parsed and stored as the first entry.
 * Between that call and writeToParameterTree the value lives only as text, so the setters edit a
 * string that is parsed only on write. Failures in either sync are recorded in ExceptionMonitor
 * instead of being thrown.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class ParameterTreeModelNode extends DefaultMutableTreeNode {

	public ParameterTreeModelNodeType type;
	public final String label;
	public final String key;
	public final boolean optional;
	public final DataType dataType;
	/**
	 * Set only by the constructor that takes a choice list; the other two constructors leave it
	 * null.
	 */
	public final List<String> choices;
	String helpMessage;
	String errorMessage;
	String stringValue;
	String defaultValue;
	/**
	 * May be replaced during construction by a flag already stored in the tree.
	 */
	boolean activated;
	String deactivatedText;

	private static final int[] TEXT_MASK = {81, 32, 30, 97, 90, 111, 116};
	/**
	 * Built once in the static block; supplies the default messages and the key suffixes shared by
	 * every instance.
	 */
	private static final String[] texts;

	static
	{
		String[] decoded = new String[8];
		// The second pass starts at the index the first pass returned, so its strings follow the
		// first pass's strings in the same array.
		int count = decodeTexts(decoded, 0, "", 9);
		decodeTexts(decoded, count, "", 79);
		texts = decoded;
	}

	// The encoded text holds XOR-masked segments; the first one is 13 chars long,
	// every further one is preceded by a char giving its length.
	private static int decodeTexts(String[] target, int count, String encoded, int seed)
	{
		// Each char is XORed with the seed combined with a 7-entry mask; the return value is the
		// next free slot in target.
		int length = encoded.length();
		int segmentLength = 13;
		int position = 0;
		// An empty input fills the whole array, including slots written by an earlier pass, and
		// returns count unchanged.
		if (encoded.isEmpty()) { java.util.Arrays.fill(target, ""); return count; } else
		while (true)
		{
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			for (int n = 0; n < chars.length; n++)
			{
				// The mask index wraps every seven chars: char n = 8 uses TEXT_MASK[1].
				chars[n] = (char)(chars[n] ^ (seed ^ TEXT_MASK[n % 7]));
			}
			target[count++] = new String(chars).intern();
			position += segmentLength;
			if (position >= length)
			{
				return count;
			}
			// The char after each segment is read as the next segment's length and then skipped.
			segmentLength = encoded.charAt(position);
			position++;
		}
	}
	
	public ParameterTreeModelNode(ParameterTree parameterTree, ParameterTreeModelNodeType type, String key, String label, DataType dataType, boolean optional, boolean activated, String stringValue, String deactivatedText)
	{
		// These placeholder values are set first and mostly overwritten below; only helpMessage
		// and errorMessage keep their values from this block.
		helpMessage = texts[7];
		errorMessage = texts[0];
		this.stringValue = "";
		this.defaultValue = "";
		this.deactivatedText = texts[1];
		
		this.type = type;
		this.label = label;
		this.key = key;
		this.dataType = dataType;
		this.optional = optional;
		this.stringValue = stringValue;
		// Keeps the caller's value before initializeFromParameterTree may replace stringValue with
		// the stored one.
		this.defaultValue = this.stringValue;
		this.choices = null;
		this.activated = activated;
		this.deactivatedText = deactivatedText;
		
		// Must come last, because it reads key, dataType, stringValue and activated as set above.
		initializeFromParameterTree(parameterTree);
	}
	
	/**
	 * Same as the constructor above, but deactivatedText keeps its preset value.
	 */
	public ParameterTreeModelNode(ParameterTree parameterTree, ParameterTreeModelNodeType type, String key, String label, DataType dataType, boolean optional, boolean activated, String stringValue)
	{
		helpMessage = texts[7];
		errorMessage = texts[0];
		this.stringValue = "";
		this.defaultValue = "";
		this.deactivatedText = texts[1];
		
		this.type = type;
		this.label = label;
		this.key = key;
		this.dataType = dataType;
		this.optional = optional;
		this.stringValue = stringValue;
		this.defaultValue = this.stringValue;
		this.choices = null;
		this.activated = activated;
		
		initializeFromParameterTree(parameterTree);
	}
	
	/**
	 * Starts from the given default instead of a current value, and uses its own help, error and
	 * deactivated texts.
	 */
	public ParameterTreeModelNode(ParameterTree parameterTree, ParameterTreeModelNodeType type, String key, String label, DataType dataType, boolean optional, boolean activated, List<String> choices, String defaultValue)
	{
		helpMessage = texts[4];
		errorMessage = texts[6];
		this.stringValue = "";
		this.defaultValue = "";
		this.deactivatedText = texts[2];
		
		this.type = type;
		this.label = label;
		this.key = key;
		this.dataType = dataType;
		this.optional = optional;
		this.stringValue = defaultValue;
		this.defaultValue = this.stringValue;
		this.choices = choices;
		this.activated = activated;
		
		initializeFromParameterTree(parameterTree);
	}
	
	void initializeFromParameterTree(ParameterTree parameterTree)
	{
		try {
			// A flag already stored under the suffixed key overrides the constructor's flag; if
			// none is stored, the constructor's flag is saved.
			String paramIsActiveKey = key + texts[3];
			if (parameterTree.bool_exists(paramIsActiveKey))
			{
				activated = parameterTree.bool_get(paramIsActiveKey);
			}
			else
			{
				parameterTree.bool_put(paramIsActiveKey, activated);
			}
			
			// For each of the five types, a stored value wins and is rewritten as canonical text,
			// so a stored double 2 becomes "2.0". With no stored value, the text is parsed and
			// stored. Text that does not parse, such as "abc" for Int, throws and leaves no value
			// stored for the key. Any other DataType leaves the value untouched.
			if (dataType == DataType.Bool)
			{
				if (parameterTree.bool_exists(key))
				{
					boolean b = parameterTree.bool_get(key);
					stringValue = Boolean.toString(b);
				}
				else
				{
					boolean b = Boolean.parseBoolean(stringValue);
					parameterTree.bool_put(key, b);
				}
			}
			else if (dataType == DataType.Double)
			{
				if (parameterTree.double_exists(key))
				{
					double d = parameterTree.double_get(key);
					stringValue = Double.toString(d);
				}
				else
				{
					double d = Double.parseDouble(stringValue);
					parameterTree.double_put(key, d);
				}
			}
			else if (dataType == DataType.Int)
			{
				if (parameterTree.int_exists(key))
				{
					int i = parameterTree.int_get(key);
					stringValue = Integer.toString(i);
				}
				else
				{
					int i = Integer.parseInt(stringValue);
					parameterTree.int_put(key, i);
				}
			}
			else if (dataType == DataType.Long)
			{
				if (parameterTree.long_exists(key))
				{
					long i = parameterTree.long_get(key);
					stringValue = Long.toString(i);
				}
				else
				{
					long i = Long.parseLong(stringValue);
					parameterTree.long_put(key, i);
				}
			}
			else if (dataType == DataType.Text)
			{
				if (parameterTree.string_exists(key))
				{
					stringValue = parameterTree.string_get(key);
				}
				else
				{
					parameterTree.string_put(key, stringValue);
				}
			}
		}
		catch (Exception ex)
		{
			// Errors are recorded but not thrown, so construction always finishes.
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Static form for callers that have only the parameter name. When no flag is stored it returns
	 * true, so an absent flag means active; errors are recorded and rethrown.
	 */
	public static boolean getIsParameterActive(String parameterName, ParameterTree parameterTree) throws Exception
	{
		try {
			String paramIsActiveKey = parameterName + texts[3];
			if (parameterTree.bool_exists(paramIsActiveKey))
			{
				return parameterTree.bool_get(paramIsActiveKey);
			}
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public boolean getIsParameterActive(ParameterTree parameterTree) throws Exception
	{
		try {
			String paramIsActiveKey = key + texts[3];
			if (parameterTree.bool_exists(paramIsActiveKey))
			{
				return parameterTree.bool_get(paramIsActiveKey);
			}
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public void writeToParameterTree(ParameterTree parameterTree)
	{
		try {
			String paramIsActiveKey = key + texts[5];
			// The flag is written every time, even when the value below is skipped.
			parameterTree.bool_put(paramIsActiveKey, activated);

			// Text equal to the deactivated text is not stored, so the tree keeps its previous
			// value for the key.
			if (!stringValue.equals(getDeactivatedText()))
			{
				if (dataType == DataType.Bool)
				{
					boolean b = Boolean.parseBoolean(stringValue);
					parameterTree.bool_put(key, b);
				}
				else if (dataType == DataType.Double)
				{
					double d = Double.parseDouble(stringValue);
					parameterTree.double_put(key, d);
				}
				else if (dataType == DataType.Int)
				{
					// Int and Long are parsed as double and then truncated toward zero: "3.7"
					// stores 3 and "-3.7" stores -3. An out-of-range value saturates, so "1e10"
					// stores 2147483647 for Int.
					double d = Double.parseDouble(stringValue);
					int i = (int)d;
					parameterTree.int_put(key, i);
				}
				else if (dataType == DataType.Long)
				{
					double d = Double.parseDouble(stringValue);
					long i = (long)d;
					parameterTree.long_put(key, i);
				}
				else if (dataType == DataType.Text)
				{
					parameterTree.string_put(key, stringValue);
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public String getStringValue() {
		return stringValue;
	}
	/**
	 * Changes only the in-memory text; nothing reaches the tree until writeToParameterTree.
	 */
	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean getActivated() {
		return activated;
	}
	
	public void setActivated(boolean activated) {
		this.activated = activated;
	}
	
	public String getDeactivatedText()
	{
		return deactivatedText;
	}
	
	public String getHelpMessage()
	{
		return helpMessage;
	}
	
	public void setHelpMessage(String helpMessage)
	{
		this.helpMessage = helpMessage;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}
	
	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}
}
