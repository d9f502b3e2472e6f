package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Ensemble.EnsembleHeaderWidget;

import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/*
ParameterBinder: Make it easier to bind tree parameters to the UI by creating
entries for the various controls you have and then using calls 
such as saveAll() and loadAll() to manage their saving/loading.  
*/
public class ParameterBinder
{
    // Properties
    protected ArrayList<BindingEntry> bindings;
    protected ArrayList<RadioGroupEntry> radioGroups;
    protected ArrayList<TextFieldEntry> textFields;
    protected ArrayList<CheckBoxEntry> checkBoxes;
    protected ArrayList<ComboBoxEntry> comboBoxes;

    protected ParameterTree parameters;

    // Constructor
    public ParameterBinder()
    {
        try
        {
            bindings = new ArrayList<BindingEntry>();
            radioGroups = new ArrayList<RadioGroupEntry>();
            textFields = new ArrayList<TextFieldEntry>();
            checkBoxes = new ArrayList<CheckBoxEntry>();
            comboBoxes = new ArrayList<ComboBoxEntry>();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    // Binding Entry Methods
	// Is there a binding object defined with the given key?
    public boolean hasBinding(String key) throws Exception
    {
        try
        {
            for (BindingEntry binding : bindings)
            {
                if (binding.name.equalsIgnoreCase(key))
                    return true;
            }
            
            return false;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw (ex);
        }
    }
    // Add a widget to the list
    public void addBinding(String key, EnsembleHeaderWidget widget, String valueDefault, String textDefault)
    {
        try
        {
			// Validate the arguments
			boolean isBound = false;

			if (key == null)
				throw new Exception(errorMessages[8]);

			if (key.isEmpty())
				throw new Exception(errorMessages[3]);

			isBound = isBound(key);

			if (isBound)
				throw new Exception(errorMessages[0] + key);
				
            bindings.add(new BindingEntry(key, widget, valueDefault, textDefault));
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    // Load all of the bindings from the parameter tree into the binding controls.
    protected void loadBindings()
    {
        try
        {
            for (BindingEntry binding : bindings)
            {
                String text = parameters.string_get(binding.textKey, binding.textDefault);
                String value = parameters.string_get(binding.valueKey, binding.valueDefault);

                binding.target.setPreferredSelections(value, text);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    // Save all of the bindings from the binding controls into the parameter tree
    protected void saveBindings()
    {
        try
        {
            for (BindingEntry binding : bindings)
            {
                parameters.string_put(binding.textKey, binding.target.getSelectedColumn());
                parameters.string_put(binding.valueKey, binding.target.getSelectedTable());
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    
    // Radio Group Entry Methods
    // Is there a group with this key defined?
    public boolean hasRadioGroup(String key) throws Exception
    {
        try
        {
            for (RadioGroupEntry group : radioGroups)
            {
                if (group.key.equalsIgnoreCase(key))
                    return true;
            }
            
            return false;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw (ex);
        }
    }
    // Add a radio group entry to the list
    public void addRadioGroup(String key, int defaultIndex)
    {
        boolean isBound = false;

        try
        {
			// Validate the arguments
			if (key == null)
				throw new Exception(errorMessages[8]);

			if (key.isEmpty())
				throw new Exception(errorMessages[3]);

			isBound = isBound(key);

			if (isBound)
				throw new Exception(errorMessages[0] + key);

            radioGroups.add(new RadioGroupEntry(key, defaultIndex));
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    // Find a radio group by the given key and add the specified radio button
    // to it.
    public void addRadioButton(String key, JRadioButton button)
    {
        try
        {
            for (RadioGroupEntry group : radioGroups)
            {
                if (group.key.equalsIgnoreCase(key))
                    group.buttons.add(button);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    // Restore the set of radio buttons represented by each group key
    protected void loadRadioGroups()
    {
        try
        {
            for (RadioGroupEntry group : radioGroups)
            {
				// Nothing to do
				if (group.buttons.size() < 1)
					continue;
	
				// Clear all the buttons in the set
				for (JRadioButton button : group.buttons)
				{
					button.setSelected(false);
				}
	
				// Read the associated parameter key and select that radio button
				// as specified by group key
				int index = parameters.int_get(group.key, group.defaultIndex);
	
				index = Math.max(0, index);
				index = Math.min(group.buttons.size() - 1, index);
	
				group.buttons.get(index).setSelected(true);
			}
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    // Save the state of each radio button set as represented by each group key
    protected void saveRadioGroups()
    {
        try
        {
            for (RadioGroupEntry group : radioGroups)
            {
                parameters.int_put(group.key, group.defaultIndex);

                for (int index = 0; index < group.buttons.size(); index++)
                {
                    if (group.buttons.get(index).isSelected())
                    {
                        parameters.int_put(group.key, index);
                        break;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    // Text Field Methods
    // Add a text field to the list
    public void addTextField(String key, JTextField textField, String defaultValue) throws Exception
    {
        try
        {
			// Validate the arguments
			boolean isBound = false;

			if (defaultValue == null)
				throw new Exception(errorMessages[4]);

			if (key == null)
				throw new Exception(errorMessages[5]);

			if (textField == null)
				throw new Exception(errorMessages[7]);

			if (key.isEmpty())
				throw new Exception(errorMessages[6]);

			isBound = isBound(key);

			if (isBound)
				throw new Exception(errorMessages[2] + key);
				
            textFields.add(new TextFieldEntry(key, textField, defaultValue));
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    // Is there a text field with this key defined?
    public boolean hasTextField(String key) throws Exception
    {
        try
        {
            for (TextFieldEntry field : textFields)
            {
                if (field.key.equalsIgnoreCase(key))
                    return true;
            }
            
            return false;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw (ex);
        }
    }
    // Restore all text field values from their parameter entries
    protected void loadTextFields()
    {
        try
        {
            for (TextFieldEntry field : textFields)
            {
                String value = parameters.string_get(field.key, field.defaultValue);
                
                field.textField.setText(value);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    // Save all text field values to their parameter entries
    protected void saveTextFields()
    {
        try
        {
            for (TextFieldEntry field : textFields)
            {
                parameters.string_put(field.key, field.textField.getText());
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    // Check Box Methods
    // Add a check box to the list
    public void addCheckBox(String key, JCheckBox checkBox, boolean defaultValue) throws Exception
    {
        try
        {
			boolean isBound = false;
	
			// Validate the arguments
			if (key == null)
				throw new Exception(errorMessages[8]);

			if (checkBox == null)
				throw new Exception(errorMessages[1]);

			if (key.isEmpty())
				throw new Exception(errorMessages[3]);

			isBound = isBound(key);

			if (isBound)
				throw new Exception(errorMessages[0] + key);

            checkBoxes.add(new CheckBoxEntry(key, checkBox, defaultValue));
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    // Is there a check box with this key defined?
    public boolean hasCheckBox(String key) throws Exception
    {
        try
        {
            for (CheckBoxEntry entry : checkBoxes)
            {
                if (entry.key.equalsIgnoreCase(key))
                    return true;
            }
            
            return false;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw (ex);
        }
    }
    // Restore all check box states from their parameter entries
    protected void loadCheckBoxes()
    {
        try
        {
            for (CheckBoxEntry entry : checkBoxes)
            {
                boolean value = parameters.bool_get(entry.key, entry.checked);
                
                entry.checkBox.setSelected(value);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    // Save all check box values to their parameter entries
    protected void saveCheckBoxes()
    {
        try
        {
            for (CheckBoxEntry entry : checkBoxes)
            {
                parameters.bool_put(entry.key, entry.checkBox.isSelected());
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    // Combo Box Methods
    // Add a combo box to the list
    public void addComboBox(String key, JComboBox<String> comboBox, int defaultValue) throws Exception
    {
        try
        {
            if (key == null)
    			throw new Exception(errorMessages[8]);

			if (comboBox == null)
    			throw new Exception(errorMessages[1]);

			if (key.isEmpty())
    			throw new Exception(errorMessages[3]);

			if (isBound(key))
    			throw new Exception(errorMessages[0] + key);

            comboBoxes.add(new ComboBoxEntry(key, comboBox, defaultValue));
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    // Is there a combo box with this key defined?
    public boolean hasComboBox(String key) throws Exception
    {
        try
        {
            for (ComboBoxEntry entry : comboBoxes)
            {
                if (entry.key.equalsIgnoreCase(key))
                    return true;
            }
            
            return false;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw (ex);
        }
    }
    // Restore all combo box states from their parameter entries
    protected void loadComboBoxes()
    {
        try
        {
            for (ComboBoxEntry entry : comboBoxes)
            {
                int value = parameters.int_get(entry.key, entry.index);

                if ((value >= 0) && (value < entry.comboBox.getItemCount()))
                    entry.comboBox.setSelectedIndex(value);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    // Save all combo box values to their parameter entries
    protected void saveComboBoxes()
    {
        try
        {
            for (ComboBoxEntry entry : comboBoxes)
            {
                parameters.int_put(entry.key, entry.comboBox.getSelectedIndex());
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    // State Loading/Saving Methods
    // Get the parameter tree that this class is currently wrapping
    public ParameterTree getParameters()
    {
        return (parameters);
    }
    // Set the master parameter tree from which parameters are transfered to
    // the UI controls.
    public void setParameters(ParameterTree newParameters)
    {
        try
        {
            parameters = newParameters;
            
            loadAll();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    // Load all the text/check/radio/combo boxes from the master parameter tree
    public void loadAll()
    {
        try
        {
            if (parameters == null)
                return;

            loadTextFields();
            loadRadioGroups();
            loadBindings();
            loadCheckBoxes();
            loadComboBoxes();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    // Save all of the text/check/radio/combo boxes into the master parameter tree
    public void saveAll()
    {
        try
        {
            if (parameters == null)
                return;

            saveTextFields();
            saveRadioGroups();
            saveBindings();
            saveCheckBoxes();
            saveComboBoxes();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

	// General Public Methods
	// Lookup the key and determine if it is in use by a binding
	public boolean isBound(String key) throws Exception
	{
		try
		{
			// Does it match any of the currently registered binding names
			if (hasTextField(key))
				return true;

			if (hasRadioGroup(key))
				return true;
	
            if (hasBinding(key))
                return true;

            if (hasCheckBox(key))
                return true;

            if (hasComboBox(key))
                return true;

			return false;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw (ex);
		}
	}

	/* DATA */
	// Binding Entries
	protected class BindingEntry
	{
		// Fields
        private static final String[] keySuffixes;
		public EnsembleHeaderWidget target;
		public String name;
		public String valueKey;
		public String textKey;
		public String valueDefault;
		public String textDefault;
        
        static
        {
            String parse = "";
            String[] items = new String[2];
            int count = 0;
            int length = parse.length();
            int separator = 7;
            int index = -1;
            
            if (parse.isEmpty()) { java.util.Arrays.fill(items, ""); } else
            while (true)
            {
                index += 1;
                char[] result = parse.substring(index, index + separator).toCharArray();
                
                for (int position = 0; position < result.length; position++)
                {
                    int keyMask;
                    
                    switch (position % 7)
                    {
                        case 0: keyMask = 38; break;
                        case 1: keyMask = 98; break;
                        case 2: keyMask = 3; break;
                        case 3: keyMask = 69; break;
                        case 4: keyMask = 58; break;
                        case 5: keyMask = 34; break;
                        default: keyMask = 120; break;
                    }
                    
                    // Decode the character
                    result[position] ^= (111 ^ keyMask);
                }
                
                items[count++] = new String(result).intern();
                index += separator;
                
                if ((index >= length))
                    break;
                
                // The next segment length is stored in front of the segment
                separator = parse.charAt(index);
            }

            keySuffixes = items;
        }

		// Methods
		public BindingEntry(String name, EnsembleHeaderWidget target, String valueDefault, String textDefault)
		{
			int mode = 0;

			this.target = target;
			mode = TableScrollPane.modeCode();

			this.name = name;
			this.valueKey = name + keySuffixes[1];
			this.textKey = name + keySuffixes[0];
			this.valueDefault = valueDefault;
			this.textDefault = textDefault;

			if (mode != 0)
				RefractionHelper.updateMode("");
		}
	}
	// Relate a text field control to the tree parameter via its key
	protected class TextFieldEntry
	{
		// Fields
		public String key;
		public String defaultValue;
		public JTextField textField;
        
		// Methods
		public TextFieldEntry(String key, JTextField textField, String defaultValue)
		{
			this.key = key;
			this.defaultValue = defaultValue;
			
			if (this.defaultValue.isEmpty())
				this.defaultValue = "";
			
			this.textField = textField;
		}
	}
	// Relate a group of radio buttons to a parameter via its key
	protected class RadioGroupEntry
	{
		// Fields
		public String key;
		public int defaultIndex;
		public ArrayList<JRadioButton> buttons;

		// Methods
		public RadioGroupEntry(String key, int defaultIndex)
		{
			buttons = new ArrayList<JRadioButton>();
            
			this.key = key;
			this.defaultIndex = defaultIndex;
		}

		public void addButton(JRadioButton button)
		{
			if (button != null)
				buttons.add(button);
		}
	}
	// Relate a check box to a parameter via its key
	protected class CheckBoxEntry
	{
		// Fields
		public String key;
		public boolean checked;
		public JCheckBox checkBox;
        
		// Methods
		public CheckBoxEntry(String key, JCheckBox checkBox, boolean checked)
		{
			this.key = key;
			this.checked = checked;
			this.checkBox = checkBox;
		}
	}
    // Relate a combo box to a parameter via its key
    protected class ComboBoxEntry
    {
        public int index;
        public String key;
        public JComboBox<String> comboBox;
        
        public ComboBoxEntry(String key, JComboBox<String> comboBox, int index)
        {
            this.key = key;
            this.index = index;
            this.comboBox = comboBox;
        }
    }

	// Errors
	private static final String[] errorMessages;
	
	static
	{
		String parse = "";
		String[] items = new String[9];
		int count = 0;
		int length = parse.length();
		int separator = 20;
		int index = -1;
		int hashKey = 6;
		boolean secondBlock = false;
		
		if (parse.isEmpty()) { java.util.Arrays.fill(items, ""); } else
		while (true)
		{
			index += 1;
			char[] result = parse.substring(index, index + separator).toCharArray();
			
			for (int position = 0; position < result.length; position++)
			{
				int keyMask;
				
				switch (position % 7)
				{
					case 0: keyMask = 111; break;
					case 1: keyMask = 21; break;
					case 2: keyMask = 19; break;
					case 3: keyMask = 62; break;
					case 4: keyMask = 8; break;
					case 5: keyMask = 125; break;
					default: keyMask = 10; break;
				}
				
				// Decode the character
				result[position] ^= (hashKey ^ keyMask);
			}
			
			items[count++] = new String(result).intern();
			index += separator;
            
			if (index < length)
			{
				// The next segment length is stored in front of the segment
				separator = parse.charAt(index);
				continue;
			}
            
			if (secondBlock)
				break;
			
			// Continue with the second encoded block
			parse = "";
			length = parse.length();
			separator = 10;
			index = -1;
			hashKey = 83;
			secondBlock = true;
		}

		errorMessages = items;
	}
}
