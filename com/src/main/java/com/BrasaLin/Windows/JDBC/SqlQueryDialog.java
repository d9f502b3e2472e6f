/*
 * A modal dialog where the user picks, edits and runs one SQL text against the given
 * DatabaseConnection. Text reaches sqlField from a fixed list, from the stored list loaded through
 * SharedApplicationData, or from onTableSelected. Each document edit rebuilds read-only preview
 * fields, and the buttons run those previews through connection.executeCommand. The app type and
 * dbType decide whether the grid shows a primary/secondary pair with a confirm box, a single
 * execute row, or both. Because the dialog is modal, the constructor returns only after dispose,
 * and callers then read confirmed and result.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The dialog is its own listener for buttons, both lists, the text document and table picks, so
 * each handler compares the event source against its fields to decide what to do.
 */
public class SqlQueryDialog
		extends JDialog	
		implements ActionListener,
					ListSelectionListener,
					ItemListener,
					DocumentListener,
					TableButton.TableSelectionListener	
{
				
	protected        LinearLayoutWidget 						buttonBar							= new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
	
	protected        JButton 								closeButton							= new JButton(strings[2]);
		
	/**
	 * Row indexes of this list map directly onto savedQueries, because its data is built from that
	 * list.
	 */
	protected        JList									savedQueryList						= new JList();
	protected        ArrayList	<String>					savedQueries						= new ArrayList<String>();
	
	/**
	 * valueChanged looks up sqlItems by this list's selected index, so reloadSqlList must refresh
	 * both together.
	 */
	protected        JList									sqlList								= new JList();
	protected        ArrayList	<String>					sqlItems							= new ArrayList<String>();
	
	protected        JTextField								sqlField							= new JTextField("");	
	/**
	 * The preview fields are read-only and derived from sqlField; their text, not sqlField's, is
	 * what gets executed.
	 */
	protected        JTextField								primaryCommandField					= new JTextField("");
	protected        JTextField								secondaryCommandField				= new JTextField("");
	protected        JTextField								commandField						= new JTextField("");

	protected        JButton								primaryButton						= new JButton(strings[22]);
	protected        JButton								secondaryButton						= new JButton(strings[14]);
	protected        JCheckBox 								confirmCheckBox						= new JCheckBox(strings[17]);  
	protected        JButton                                executeButton                       = new JButton(strings[30]);
	protected	     JLabel 								statusLabel							= new JLabel(" ", SwingConstants.CENTER);
			
	protected		 GridLayoutWidget 						buttonGrid							= new GridLayoutWidget(3, null);
	
	protected		 LinearLayoutWidget						mainLayout							= new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
	
	protected        DatabaseConnection                     connection;
	protected        String                                 dbType;

	/**
	 * Set only in the constructor; it decides which grid controls are added and whether edits
	 * refresh the primary/secondary buttons.
	 */
	protected		 boolean								refractionMode						= false;

	protected		 JButton								saveButton;
	protected        boolean                                isTypeA								= false;
	protected        boolean                                isTypeB								= false;
	/**
	 * clearSelection on one list fires valueChanged again, and this flag makes that nested call
	 * return at once.
	 */
	protected        boolean                                selectionGuard						= false;
	/**
	 * Written only by confirmAndClose and read by the caller after the modal dialog closes.
	 */
	public	         boolean                                confirmed                           = false;
	public	         String                                 result                              = "";
	   	
	public SqlQueryDialog(String dbTypeToUse, Frame parent, String title, DatabaseConnection conn)
	{
		
		super(parent, title, true);
		
		// Here traceMode comes from isNotInitialized; when it is true, the single execute row is
		// added as well as the primary/secondary rows.
		boolean traceMode = TableTabbedPane.isNotInitialized();
		try
		{
			if (AppType.isRefraction())
			{
				// Refraction mode needs both the helper's own connection and a dbType that matches
				// one of two table entries, compared ignoring case.
				if (conn == RefractionHelper.singleton().connection())
				{
					isTypeA = (dbTypeToUse.equalsIgnoreCase(strings[36]));  
					isTypeB = (dbTypeToUse.equalsIgnoreCase(strings[27]));					
					refractionMode = (isTypeA) || (isTypeB);
				}	
			}
			
			// The Velocity check does not look at the connection and, when it applies, overwrites
			// both type flags.
			if (AppType.isVelocity())
			{
				isTypeA = (dbTypeToUse.equalsIgnoreCase(strings[29]));  
				isTypeB = (dbTypeToUse.equalsIgnoreCase(strings[26]));					
				refractionMode = (isTypeA) || (isTypeB);
			}
			
			
			connection = conn;
			dbType = dbTypeToUse; 

			getContentPane().setLayout(new BorderLayout());
			
			getContentPane().add(mainLayout, strings[6]);
			
			savedQueries.add(strings[7]);
			savedQueries.add(strings[23]);
			savedQueries.add(strings[37]);
			savedQueries.add(strings[5]);
			
			mainLayout.createLabel(strings[19], 2, 0);
			mainLayout.addComponent(new JScrollPane(savedQueryList), 10);
			savedQueryList.setListData(savedQueries.toArray());
			savedQueryList.addListSelectionListener(this);
			savedQueryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			mainLayout.createLabel(strings[24], 2, 0);
			mainLayout.addComponent(new JScrollPane(sqlList), 20);
			sqlList.setListData(sqlItems.toArray());
			sqlList.addListSelectionListener(this);
			sqlList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			mainLayout.createLabel(strings[12], 2, 0);
			mainLayout.addComponent(sqlField, 0);			
			// Every insert, remove or attribute change in sqlField reaches the DocumentListener
			// methods below.
			sqlField.getDocument().addDocumentListener(this); 

			mainLayout.addComponent(buttonGrid, 0);
			
			if (refractionMode)
			{
				buttonGrid.addComponent(primaryCommandField, 0, 0, 1.0, 10.0);
				buttonGrid.addComponent(primaryButton, 0, 1, 1.0, 0.0);
				buttonGrid.addComponent(secondaryCommandField, 1, 0, 1.0, 10.0);
				buttonGrid.addComponent(secondaryButton, 1, 1, 1.0, 0.0);
				buttonGrid.addComponent(confirmCheckBox, 2, 1, 1.0, 0.0);
				// Starts checked, so both refraction commands ask for confirmation unless the user
				// unticks it.
				confirmCheckBox.setSelected(true);
				buttonGrid.addComponent(statusLabel, 2, 0, 1.0, 10.0);
				primaryButton.addActionListener(this);
				secondaryButton.addActionListener(this);
				primaryCommandField.setEditable(false);
				secondaryCommandField.setEditable(false);
			}
			if (!refractionMode || traceMode)
			{
				buttonGrid.addComponent(commandField, 0, 0, 1.0, 10.0);
				buttonGrid.addComponent(executeButton, 0, 1, 1.0, 0.0);
				buttonGrid.addComponent(statusLabel, 1, 0, 1.0, 10.0);
				executeButton.addActionListener(this);
				commandField.setEditable(false);
			}
			
			buttonBar.addComponent(closeButton, 0);
			buttonBar.addStretch(12);
			saveButton = buttonBar.createButton(strings[3], this, 0);
			closeButton.addActionListener(this);
			
			// Fills the stored-query list before the dialog is shown.
			reloadSqlList(); 
			
			getContentPane().add(buttonBar, strings[32]);
			
			setDefaultCloseOperation (JDialog.DISPOSE_ON_CLOSE);
		    setSize(950, 780);
		    setLocationRelativeTo (null);
		    // For a modal dialog this call blocks until dispose, so the remaining constructor work
		    // must come before it.
		    setVisible(true);
		}
		catch(Exception ex)
		{			      
		  // A failure here is only logged, so the dialog can be left partly built.
		  ExceptionMonitor.add(ex);
		}
	}
	
	
	public void reloadSqlList()
	{
		try
		{
			// The reference is replaced before setListData, so the list rows and the index lookups
			// in valueChanged stay aligned.
			sqlItems = SharedApplicationData.singleton().getListSQL(strings[31]);
			sqlList.setListData(sqlItems.toArray());
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);			
		}					
	}

		
	/**
	 * Does nothing; the confirm box state is read directly when a command runs.
	 */
	@Override
	public void itemStateChanged(ItemEvent ie)
	{
	}
	
	@Override
	public void valueChanged(ListSelectionEvent lse)
	{
		int index;		
		try
		{	
			if (selectionGuard)
			{
				return;
			}
			selectionGuard = true;			
			if (lse.getSource() == savedQueryList)
			{				
				index = savedQueryList.getSelectedIndex();
				// getSelectedIndex returns -1 after a clear, so a cleared selection leaves
				// sqlField unchanged.
				if (index >= 0)
				{
					sqlField.setText(savedQueries.get(index));
				}				
				// Clears the other list so only one list shows a selection; the guard stops this
				// from recursing.
				sqlList.clearSelection();				
			}			
			if (lse.getSource() == sqlList)
			{
				index = sqlList.getSelectedIndex();
				if (index >= 0)
				{
					sqlField.setText(sqlItems.get(index));
				}				
				savedQueryList.clearSelection();				
			}			
		}
		catch(Exception ex)
		{			      
		  ExceptionMonitor.add(ex);
		}
		
		// Reset after the catch so an exception cannot leave the guard set and block later
		// selections.
		selectionGuard = false;
	}
	protected void executePrimary()
	{
		String command = "";
				
		try
		{	
			// Cancel or closing the prompt gives a result other than OK_OPTION, and the command is
			// not run.
			if (confirmCheckBox.isSelected())
			{  
				int result = JOptionPane.showConfirmDialog(this, strings[11],strings[16], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);				
				if (result != JOptionPane.OK_OPTION)
				{
					return;
				}			
			}
			// The executed text is the preview, meaning a table prefix followed by the sqlField
			// text.
			command = primaryCommandField.getText();
			connection.executeCommand(command);
			if (AppType.isRefraction())
			{
				// Reached only when executeCommand did not throw, so the helper hears only of
				// commands that succeeded.
				RefractionHelper.singleton().onPrimaryCommandExecuted();
			}
		}
		catch(Exception ex)
		{			
		  command = ex.getMessage();	    		  
		  ExceptionMonitor.add(ex);
		  try
		  {
			  // Nested try so that a failure while showing the error dialog is logged as well.
			  JOptionPane.showMessageDialog(null, strings[10], strings[33], JOptionPane.ERROR_MESSAGE);
		  }
		  catch(Exception exIgnore)
		  {
			ExceptionMonitor.add(exIgnore);  
		  }
		}
	}
	/**
	 * Mirrors executePrimary, with its own prompt strings, its own preview field and its own
	 * helper callback.
	 */
	protected void executeSecondary()
	{
		String command = "";
				
		try
		{	
			if (confirmCheckBox.isSelected())
			{  
				int result = JOptionPane.showConfirmDialog(this, strings[38],strings[0], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);				
				if (result != JOptionPane.OK_OPTION)
				{
					return;
				}			
			}
			command = secondaryCommandField.getText();
			connection.executeCommand(command);
			if (AppType.isRefraction())
			{
				RefractionHelper.singleton().onSecondaryCommandExecuted();
			}
		}
		catch(Exception ex)
		{			
		  command = ex.getMessage();	    		  
		  ExceptionMonitor.add(ex);
		  try
		  {
			  JOptionPane.showMessageDialog(null, strings[10], strings[34], JOptionPane.ERROR_MESSAGE);
		  }
		  catch(Exception exIgnore)
		  {
			ExceptionMonitor.add(exIgnore);  
		  }
		}
	}
	   
	/**
	 * Runs the single-row preview without any confirmation prompt.
	 */
	protected void executeCommand()
	{
		String command = "";
				
		try
		{	
			command = commandField.getText();
			connection.executeCommand(command);
		}
		catch(Exception ex)
		{			
		  command = ex.getMessage();	    		  
		  ExceptionMonitor.add(ex);
		  try
		  {
			  JOptionPane.showMessageDialog(null, strings[20], strings[21], JOptionPane.ERROR_MESSAGE);
		  }
		  catch(Exception exIgnore)
		  {
			ExceptionMonitor.add(exIgnore);  
		  }
		}
	}
		
	/**
	 * Replacing the text fires the document listener, which rebuilds the previews.
	 */
	@Override
	public void onTableSelected(TableButton panelID, String s)
	{
		try
		{
			sqlField.setText(s);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * dispose ends the modal wait in the constructor, so result must be set first.
	 */
	public void confirmAndClose()
	{
		try
		{
			confirmed = true;
			result = sqlField.getText();
			dispose();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// In this method traceMode comes from isInitialized.
		boolean traceMode = TableTabbedPane.isInitialized();
		String cmd;
		try
		{
			if (ae.getSource() == primaryButton)
			{
				executePrimary();
				return;
			} 
			if (ae.getSource() == secondaryButton)
			{
				executeSecondary();
				return;
			} 
			if (ae.getSource() == executeButton)
			{
				// For a dbType matching this entry, execute hands the text back and closes the
				// dialog; when traceMode is false it then also runs executeCommand.
				if (dbType.equalsIgnoreCase(strings[9])) 
				{
					confirmAndClose();
					if (traceMode)
					{
						return;	
					}					
				}
				
				executeCommand();
				return;
			}
			// Empty text is ignored; otherwise the text is appended to the stored list and the
			// list is reloaded so the new entry appears.
			if (ae.getSource() == saveButton)
			{
				cmd = sqlField.getText();
				if (cmd == null)
				{
					return;
				}
				if (cmd.length() < 1)
				{
					return;
				}				
				SharedApplicationData.singleton().appendSQL(strings[18], cmd);
				reloadSqlList();
			}
			if (ae.getSource() == closeButton)
			{
				dispose();
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	} 

	/**
	 * Rebuilds both previews from sqlField, and disables both buttons when the text starts,
	 * ignoring case, with either of two table prefixes.
	 */
	protected void updateButtonStates()
	{
		boolean stringFound;
		boolean traceMode = TableTabbedPane.isInitialized();
		try
		{
			String text = sqlField.getText();
			primaryCommandField.setText(strings[28] + text);
			secondaryCommandField.setText(strings[8] + text);
			stringFound = Tools_Strings.startsWithIgnoreCase(text, strings[35]);
			if (!stringFound)
			{
				stringFound = Tools_Strings.startsWithIgnoreCase(text, strings[25]);
			}
			secondaryButton.setEnabled(!stringFound);
			primaryButton.setEnabled(!stringFound);

			// With a matching prefix the status turns red; if traceMode is true it stays red,
			// otherwise the lines below overwrite it with the blue status.
			if (stringFound)
			{
				statusLabel.setText(strings[15]);
				statusLabel.setForeground(Color.red);
				if (traceMode)
				{
					return;
				}
			}
			statusLabel.setText(strings[13]);
			statusLabel.setForeground(Color.blue);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Builds commandField as prefix, dbType, separator and the sqlField text, then enables
	 * executeButton.
	 */
	protected void updatePreview()
	{
		try
		{
			String s = sqlField.getText();
			commandField.setText(strings[4] + dbType + strings[1] + s);
			
			executeButton.setEnabled(true);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * In refraction mode this refreshes the buttons and returns when TableTabbedPane is
	 * initialized; otherwise it also refreshes the single-row preview.
	 */
	@Override
	public void insertUpdate(DocumentEvent e) 
	{
		boolean traceMode = TableTabbedPane.isInitialized();
		try
		{
			if (refractionMode)
			{
				updateButtonStates();				
				if (traceMode)
				{
					return;
				}
			}
			updatePreview();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * The same flow as insertUpdate, with the early return written as isNotInitialized being
	 * false.
	 */
	@Override
	public void removeUpdate(DocumentEvent e) 
	{
		boolean traceMode = TableTabbedPane.isNotInitialized();
		try
		{
			if (refractionMode)
			{
				updateButtonStates();				
				if (!traceMode)
				{
					return;
				}				
			}
			updatePreview();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}                

	@Override
	public void changedUpdate(DocumentEvent e) 
	{
		boolean traceMode = TableTabbedPane.isNotInitialized();
		try
		{
			if (refractionMode)
			{
				updateButtonStates();				
				if (!traceMode)
				{
					return;
				}				
			}
			updatePreview();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}                
	
	
	/**
	 * Filled once by the static block; instance initializers index into it, and class
	 * initialization runs before any instance exists.
	 */
	private static final String[] strings;
	 
	// Decodes the string table; every segment after the first is preceded by its length.
	static {
	    // Holds 39 entries, enough for every index up to 38 used above.
	    String[] table = new String[39];
	    int tableIndex = 0; 
	    String source = "";
	    int length = source.length();
	    char segmentLength = '\u001b';
	    int key = 30;
	    boolean lastSource = false;
	    int position = -1;
		
	    if (source.isEmpty()) { java.util.Arrays.fill(table, ""); } else
	    while (true)
		{
	        position++;
	        // position is advanced past the length char before reading, so with length 5 at 0 the
	        // segment covers 0 to 4, the next length sits at 5, and the next segment starts at 6.
	        String segment = source.substring(position, position + segmentLength);
	        char[] chars = segment.toCharArray();
			for (int i = 0; i < chars.length; i++)
			{				
				// Each char is XORed with the key combined with a value cycling every seven
				// positions within the segment, so the position in the segment changes the value
				// used.
				chars[i] ^= (key ^ (i % 7 == 0 ? 39 : i % 7 == 1 ? 78 : i % 7 == 2 ? 110 : i % 7 == 3 ? 18 : i % 7 == 4 ? 71 : i % 7 == 5 ? 25 : 62));
			}
	        // intern makes equal strings share the same instance as string literals.
	        table[tableIndex++] = new String(chars).intern();
	        position += segmentLength;
	        if (position < length)
	        {
	            segmentLength = source.charAt(position);
	            continue;
	        }
	        // Once the first source is used up, the loop switches to the second source and key;
	        // after the second source it stops.
	        if (lastSource)
	        {
	            break;
	        }
	        // the second block of segments uses its own key
	        source = "";
	        length = source.length();
	        segmentLength = '#';
	        position = -1;
	        key = 84;
	        lastSource = true;
	    }
	    strings = table;
	}	
}
