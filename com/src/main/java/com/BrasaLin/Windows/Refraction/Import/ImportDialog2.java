package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.TraceImporter;
import com.BrasaLin.Windows.Refraction.ContextHolder;
import com.BrasaLin.Windows.Shared.FileListWidget;
import com.BrasaLin.Windows.Shared.NumberField;
import com.BrasaLin.Windows.Shared.RadioChoiceWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ImportDialog2 extends JDialog implements ActionListener, GenericObjectListener.Listener {
	protected JButton okButton, cancelButton;
	
	protected ContextHolder pathChooser;
	protected FileListWidget stringListField;
	protected RadioChoiceWidget textField;
	protected NumberField numberField;
	
	public TraceImporter result;
	
	public ImportDialog2() {
		super();
		
		okButton = new JButton(strings[11]);
		cancelButton = new JButton(strings[0]);
		
		pathChooser = new ContextHolder(3, ContextHolder.ContextAccessor.Statics);
		stringListField = new FileListWidget(strings[2]);
		textField = new RadioChoiceWidget(3, strings[5]);
		numberField = new NumberField(3);
		
		result = null;
		
		try {
				getContentPane().setLayout(new BorderLayout());
				LinearLayoutWidget content = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
				{
					content.addComponent(pathChooser, 0);
					LinearLayoutWidget fileFormatOptions = content.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
					{
						fileFormatOptions.addComponent(textField, 10);
						fileFormatOptions.addComponent(numberField, 10);
					}
			
					content.addComponent(stringListField, 10);
				}
				LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
				{
					buttons.addComponent(okButton, 0);
					buttons.addComponent(cancelButton, 0);
						
					okButton.addActionListener(this);
					cancelButton.addActionListener(this);
						
					buttons.addStretch(10);
				}
				getContentPane().add(content, strings[7]);
				getContentPane().add(buttons, strings[3]);
				setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
				setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				setSize(650, 700);
				setTitle(strings[9]);
				setLocationRelativeTo(null);
				setVisible(true);
				requestFocus();
			
				checkInputs();
		  }
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void reveal() {
		try {
			setVisible(true);
			requestFocus();
			
			checkInputs();
		  }
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	protected boolean checkInputs() {
		try {
			if (!pathChooser.isPathValid()) {
				return false;
			}
			
			int count = stringListField.getItems().size();
			if (count < 1) {
				return false;
			}
			
			return true;
		  }
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}
	
	
	public void handleGenericObjectListener(Object sender, Object object) {
		
	}
	
	
	public String getSelectedPath() {
		return pathChooser.getPath();
	}
	
	
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == okButton) {
				if (!checkInputs()) {
					return;
				}
				
				result = new TraceImporter();

				String projectsPath = SharedApplicationData.staticsProjectPath();
				
				result.parameters.string_put(strings[8], projectsPath);
				result.parameters.string_put(strings[4], pathChooser.getPath());
				result.parameters.string_put(strings[6], textField.getSelectedValue());
				result.parameters.string_put(strings[1], numberField.getSelectedText());
				
				result.parameters.stringList_put(strings[10], stringListField.getItems());
				
				dispose();
			}

			if (event.getSource() == cancelButton) {
				result = null;
				
				dispose();
			}
		  }
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	private static final String strings[];
	// Decodes the string table used by this dialog.
	static {
		String[] decode = new String[12];
		int index = 0;
		String source = "";
		int length = "".length();
		char chunkLength = '\u0006';
		int position = -1;
	
		if (source.isEmpty()) { java.util.Arrays.fill(decode, ""); strings = decode; } else
		next:
		while (true) {
			int key = 46;
			position++;
			String shuffle = source.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				char[] chars = shuffle.toCharArray();
				int counter = 0;
				while (counter < chars.length) {
					int mask;
					switch (counter % 7) {
						case 0:
							mask = 40;
							break;
						case 1:
							mask = 72;
							break;
						case 2:
							mask = 75;
							break;
						case 3:
							mask = 81;
							break;
						case 4:
							mask = 55;
							break;
						case 5:
							mask = 74;
							break;
						default:
							mask = 95;
							break;
					}
					chars[counter] = (char) (chars[counter] ^ (key ^ mask));
					counter++;
				}
				String value = new String(chars).intern();
				switch (pass) {
					case 0:
						decode[index++] = value;
						if ((position += chunkLength) < length) {
							chunkLength = source.charAt(position);
							break;
						}
						strings = decode;
						break next;
					default:
						decode[index++] = value;
						if ((position += chunkLength) < length) {
							chunkLength = source.charAt(position);
							continue next;
						}
						source = "";
						length = "".length();
						chunkLength = '\b';
						position = -1;
						break;
				}
				key = 65;
				position++;
				shuffle = source.substring(position, position + chunkLength);
				pass = 0;
			}
		}
	}
}
