/*
 * Keeps a set of keyed text rows, each backed by a string entry in a ParameterTree, and shows them
 * as a grid of labelled text fields. Rows must be added with addRow before editor() first builds
 * the grid, because addRow refuses once the widget exists. Once the editor is built, the typed
 * getters read the matching text field and write the result back into both the tree and the row;
 * before that, they use the row's cached value. The fields list and the rows list are paired by
 * index. A field action pulls the editor values and then broadcasts the change.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class Parameter_Grid extends ParameterBase 
implements ActionListener
{
	/**
	 * Rows are kept in insertion order and their keys are unique ignoring case; that order is also
	 * the grid row index and the index into fields.
	 */
	protected ArrayList<Row> rows = new ArrayList<Row>();
	/**
	 * Filled only by editor(), with one field per row in the same order, so fields.get(i) belongs
	 * to rows.get(i).
	 */
	protected ArrayList<JTextField> fields = new ArrayList<JTextField>();
	
	/**
	 * Stays null until editor() first runs; once set, it blocks addRow and switches the getters to
	 * read from the text fields.
	 */
	protected GridWidget widget = null;
	
	/**************************************************************************
	 * Constructor for the grid parameter class
	 *************************************************************************/
	public Parameter_Grid(ParameterTree tree, String tab, 
			       String diagnostic, int order, int width) throws Exception {
		super(tree, tab, diagnostic, order, width);
	}
	
	public void addRow(String key, String rowLabel, String defaultValue) throws Exception {
		try {
            Row row;
            if (widget != null)
                throw new Exception(Parameter_Grid.errorMessages[4]);
            if (key.isEmpty())
                throw new Exception(Parameter_Grid.errorMessages[5]);
            // Duplicate check ignores case, so adding "Rate" after "rate" throws.
            Iterator iterator = rows.iterator();
            do {
                if (!iterator.hasNext())
                    break;
                Row row1 = (Row)iterator.next();
                if (!key.equalsIgnoreCase(row1.key))
                    continue;
                throw new Exception(Parameter_Grid.errorMessages[2]);
            } while (true);
            row = new Row();
            row.key = key;
            row.label = rowLabel;
            row.value = defaultValue;
            // A value already in the tree wins over the default: if the tree holds "5" and the
            // default is "3", the row gets "5"; otherwise the default is written to the tree so
            // later reads find it.
            if (tree.string_exists(key))
                row.value = tree.string_get(key);
            else
                tree.string_put(key, row.value);
            rows.add(row);
        }
        catch (Exception e) {
            // The exception is recorded and then rethrown, so the caller still sees the failure.
            ExceptionMonitor.add(e);
            throw e;
        }
	}
	
	/**************************************************************************
	 * action event handler
	 * 
	 * instruct the editor to update the parameters, then issue 
	 * a broadcast to all registered windows
	 *************************************************************************/
	public void actionPerformed(ActionEvent ae) {
		try {
        // Editor values are pulled first so listeners reached by the broadcast see current data.
        updateParametersFromEditor();
        broadcast(null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}	
	
	/**************************************************************************
	 * getGridString: get a string value
	 *************************************************************************/
	public String getGridString(String key) throws Exception {
		try {
		if (key.isEmpty())
			throw new Exception(Parameter_Grid.errorMessages[3]);
		// With the editor built, the text field is the source of truth; i advances in step with
		// rows to find its field, e.g. rows a,b,c and key "B" give i=1.
		if (widget != null) { 
			int i = 0;
			for (Row row : rows) {
				if (key.equalsIgnoreCase(row.key)) {
					JTextField field = fields.get(i);
					String result = field.getText();
					// Writing back keeps the tree and the cached row text equal to what the user
					// typed.
					tree.string_put(key, result);
					row.value = result;
					return result;
				}
				i += 1;
			}
			throw new Exception(Parameter_Grid.errorMessages[6] + key);
		}
		else {
			// Without an editor the cached row text is returned as is and the tree is not touched.
			for (Row row : rows) {
				if (key.equalsIgnoreCase(row.key)) {
					return row.value;
				}
			}
			throw new Exception(Parameter_Grid.errorMessages[6] + key);
		}
		} catch (Exception e) {
			ExceptionMonitor.add(e);			
			throw e;
		}
	}
	
	/**************************************************************************
	 * getGridDouble: get a double
	 *************************************************************************/
	  public double getGridDouble(String key, 
                                 double minValue, 
                                 double maxValue, 
                                 double defaultValue) throws Exception {
      try {
        if (key.isEmpty())
          throw new Exception(Parameter_Grid.errorMessages[0]);
        if (widget != null) { 
          int i = 0;
          for (Row row : rows) {
            if (key.equalsIgnoreCase(row.key)) {
              JTextField field = fields.get(i);
              // Tools_Widget receives the field plus the default and the bounds; the result is
              // stored as a double in the tree and as Double.toString text in the row.
              double result = Tools_Widget.extractDouble(field, defaultValue, minValue, maxValue);
              tree.double_put(key, result);
              row.value = Double.toString(result);
              return result;
            }
            i += 1;
          }
          throw new Exception(Parameter_Grid.errorMessages[1] + key);
        }
		else {
			for (Row row : rows) {
				if (key.equalsIgnoreCase(row.key)) {
					// Without an editor the cached row text is parsed the same way and the
					// normalised text replaces it, so repeated calls see the same value.
					double result = Tools_Widget.extractDouble(row.value, defaultValue, minValue, maxValue);
					tree.double_put(key, result);
					row.value = Double.toString(result);
					return result;
				}
			}
			throw new Exception(Parameter_Grid.errorMessages[6] + key);
		}
	  } catch (Exception e) {
		  ExceptionMonitor.add(e);			
		  throw e;
	  }
	}
	
	/**************************************************************************
	 * getGridInt: get an integer
	 *************************************************************************/
	  public int getGridInt(String key, 
                               int minValue, 
                               int maxValue, 
                               int defaultValue) throws Exception {
      try {
        if (key.isEmpty())
          throw new Exception(Parameter_Grid.errorMessages[3]);
        if (widget != null) { 
          int i = 0;
          for (Row row : rows) {
            if (key.equalsIgnoreCase(row.key)) {
              JTextField field = fields.get(i);
              // Integer counterpart of the double getter; the row keeps Integer.toString of the
              // result.
              int result = Tools_Widget.extractInteger(field, defaultValue, minValue, maxValue);
              tree.int_put(key, result);
              row.value = Integer.toString(result);
              return result;
            }
            i += 1;
          }
          throw new Exception(Parameter_Grid.errorMessages[6] + key);
        }
		else {
			for (Row row : rows) {
				if (key.equalsIgnoreCase(row.key)) {
					// Parses the cached text with the same default and bounds and stores the
					// normalised result in both the tree and the row.
					int result = Tools_Widget.extractInteger(row.value, defaultValue, minValue, maxValue);
					tree.int_put(key, result);
					row.value = Integer.toString(result);
					return result;
				}
			}
			throw new Exception(Parameter_Grid.errorMessages[6] + key);
		}
	  } catch (Exception e) {
		  ExceptionMonitor.add(e);			
		  throw e;
	  }
	}
	

	
	
	/**************************************************************************
	 * return the visual component of this parameter's editor, building it
	 * on first use
	 *************************************************************************/
	public JComponent editor() {
		try {
	        // if construction has already taken place, return the previous result
	        if (widget != null)
	        	return widget;
	        
	        // create the top level container for this editor
	        widget = new GridWidget();
	        
	        // populate it appropriately
	        for (int i = 0; i < rows.size(); i++) {
	        	Row row = rows.get(i);
	        	// The field starts with the row's current value, which reflects the tree value
	        	// taken in addRow and any later getter writes.
	        	JTextField field = new JTextField(row.value);
	        	fields.add(field);
	        	// Each row goes to grid row i, pairing its label with its field; adding the field
	        	// to fields first keeps the indexes aligned.
	        	widget.addSimple(i, new JLabel(row.label), field);
	        }
	        
	        return widget;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			// Failures are recorded and null is returned rather than thrown, so callers of
			// editor() must handle null.
			return null;
		}			
	} 
	

	/**************************************************************************
	 * this method is called just prior to broadcasting a change notification
	 * to other parameter objects
	 *************************************************************************/
	public void updateParametersFromEditor() {
		try {
	        if (widget == null) {
	        	return;
	        }
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}	
	}
	
	/**
	 * One grid entry; value is the cached text that the getters read and rewrite.
	 */
	protected class Row {
		public String key;
		public String label;
		public String value;
	}
	
    protected class GridWidget extends GridLayoutWidget
    {
        public GridWidget()
        {
            super(0, null);
        }
    }

   /**************************************************************************
   * error message table, decoded once when the class is loaded
   *************************************************************************/
    private static final String[] errorMessages;

    static {
        // Holds seven messages, indexed 0 to 6 by the methods above.
        String[] decoded = new String[7];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // The first chunk length is preset; later chunk lengths are read as chars from the encoded
        // text at the current offset.
        char chunkLength = '\u0011';
        int offset = -1;
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        chunks: while (true) {
            int key = 70;
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 40;
                            break;
                        case 1:
                            mask = 56;
                            break;
                        case 2:
                            mask = 116;
                            break;
                        case 3:
                            mask = 89;
                            break;
                        case 4:
                            mask = 37;
                            break;
                        case 5:
                            mask = 90;
                            break;
                        default:
                            mask = 114;
                            break;
                    }
                    // Each char is XORed with key ^ mask, where the mask cycles through seven
                    // constants by position j % 7.
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                // Chunks fill the table in order, so the order of chunks in the source fixes each
                // message's index.
                decoded[count++] = value;
                offset += chunkLength;
                // stage is -1 while reading the first source and 0 after switching to the second,
                // which uses key 42 and ends the loop when its text is used up.
                if (stage == 0) {
                    if (offset < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                    } else {
                        break chunks;
                    }
                } else {
                    if (offset < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        continue chunks;
                    }
                    encoded = "";
                    encodedLength = "".length();
                    chunkLength = '\r';
                    offset = -1;
                }
                key = 42;
                offset++;
                chunk = encoded.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
        // Assigned once when the class loads; all instances share the same table.
        errorMessages = decoded;
    }
}
