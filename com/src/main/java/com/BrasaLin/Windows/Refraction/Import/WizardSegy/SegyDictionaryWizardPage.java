package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class SegyDictionaryWizardPage
	extends LinearLayoutWidget
	implements WizardPage, GenericObjectListener.Listener, ActionListener
	{
		/* ********************************************************
		 * LABELS
		 ******************************************************** */
			private static final String[] labels;
			static
				{
					String[] raw = new String[21];
					int rawIndex = decodeLabels("", '\r', 125, raw, 0);
					decodeLabels("", '\t', 97, raw, rawIndex);

					labels = raw;
				}

			//Each chunk is preceded by its length, except the first one whose length is given
			private static int decodeLabels(String source, int length, int decode, String[] raw, int rawIndex)
				{
					int pos = 0;
					if (source.isEmpty()) { java.util.Arrays.fill(raw, ""); return rawIndex; } else
					while (true)
						{
							char[] values = source.substring(pos, pos + length).toCharArray();
							for (int col = 0; col < values.length; col++)
								{
									char delta = (char)(decode ^ (col%7==0 ? 15 : col%7==1 ? 9 : col%7==2 ? 10 : col%7==3 ? 85 : col%7==4 ? 52 : col%7==5 ? 81 : 69));
									values[col] = (char)(values[col] ^ delta);
								}
							raw[rawIndex++] = new String(values).intern();
							pos += length;
							if (pos >= source.length()) return rawIndex;
							length = source.charAt(pos++);
						}
				}

		/* ********************************************************
		 * VARIABLES
		 ******************************************************** */
			protected SegyImportSettings settings;
			protected String tableName;
			protected ArrayList<String> dictionaryKeys = new ArrayList<>();

			protected JButton addButton;
			protected ArrayList<EntryRow> rows = new ArrayList<>();
			protected ArrayList<String> enteredNames;

		/* ********************************************************
		 * CONSTRUCTOR
		 ******************************************************** */
			public SegyDictionaryWizardPage
					(
						String dictionaryName,
						SegyImportSettings inSettings
					)
				{
					super(Direction.Vertical, 3, null);
					enteredNames = new ArrayList<>();

					try
						{
							if (true)
								{
									this.settings = inSettings;
									this.tableName = dictionaryName;

									//Add button
									if (true)
										{
											LinearLayoutWidget local = this.createHorizontal(0, null, 0);
											addButton = local.createButton(labels[0], this, 0);
											local.addStretch(10);
										}
									this.createGapLabel(20);


									dictionaryKeys.add(labels[3]);
									dictionaryKeys.add(labels[12]);
									dictionaryKeys.add(labels[5]);
									dictionaryKeys.add(labels[4]);
									dictionaryKeys.add(labels[11]);
									dictionaryKeys.add(labels[14]);


									//Data
									GridLayoutWidget gridLocal = this.createGridLayoutWidget(0, 0);
									if (true)
										{
											int x = 0, y = 0;
											gridLocal.addComponent(new JLabel(" "), y, x++, 1.0, 8.0);

											gridLocal.addComponent(new JLabel(labels[2]), y, x++, 1.0, 8.0);
											gridLocal.addComponent(new JLabel(labels[17]), y, x++, 1.0, 8.0);
											gridLocal.addComponent(new JLabel(labels[19]), y, x++, 1.0, 8.0);
											gridLocal.addComponent(new JLabel(labels[16]), y, x++, 1.0, 8.0);
											gridLocal.addComponent(new JLabel(labels[18]), y, x++, 1.0, 8.0);
											gridLocal.addComponent(new JLabel(labels[15]), y, x++, 1.0, 8.0);
											gridLocal.addComponent(new JLabel(labels[13]), y, x++, 1.0, 8.0);
										}

									for (int r=0; r<15; r++)
										{
											EntryRow row = new EntryRow();
											rows.add(row);

											int x = 0, y = 1+r;
											row.browseButton.addActionListener(this);
											gridLocal.addComponent(row.browseButton, y, x++, 1.0, 8.0);
											gridLocal.addComponent(row.nameField, y, x++, 1.0, 8.0);
											gridLocal.addComponent(row.startField, y, x++, 1.0, 8.0);
											gridLocal.addComponent(row.typeCombo, y, x++, 1.0, 8.0);
											gridLocal.addComponent(row.modificationCombo, y, x++, 1.0, 8.0);
											gridLocal.addComponent(row.numberField, y, x++, 1.0, 8.0);
											gridLocal.addComponent(row.doubleCheck, y, x++, 1.0, 8.0);
											gridLocal.addComponent(row.doubleField, y, x++, 1.0, 8.0);
										}
								}
							this.addStretch(10);
							Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

							//Set up some default values
							if (true)
								{
									if (this.tableName.equalsIgnoreCase(labels[20]))
										{
											addPage(labels[8]);
											addPage(labels[9]);
										}
									if (this.tableName.equalsIgnoreCase(labels[1]))
										addPage(labels[7]);
								}
						}
					catch (Exception e)
						{
							ExceptionMonitor.add(e);
						}
				}

		/* ********************************************************
		 * ACTION PROCESSING
		 ******************************************************** */
			@Override
			public void onComplete()
				{
				}
			protected void addPage
					(
						String inName
					)
				{
					try
						{
							int pos = enteredNames.size();
							EntryRow row = rows.get(pos);
							row.browseButton.setEnabled(false);
							row.nameField.setText(inName);
							enteredNames.add(inName);
						}
					catch (Exception e)
						{
							ExceptionMonitor.add(e);
						}
				}
			@Override
			public void actionPerformed(ActionEvent e)
				{
					try
						{
							Segy_Dictionary dictionary = settings.dictionary;

							if (e.getSource() == addButton)
								{
									for (EntryRow row : rows)
										row.saveEntry();
									String name = JOptionPane.showInputDialog(null, labels[10], labels[6], JOptionPane.PLAIN_MESSAGE);
									if (name == null) return;
									if (name.length() < 1) return;


									if (dictionary.hasEntry(this.tableName, name)) return;
									boolean stop = false;
									for (String s : dictionaryKeys)
										stop = (stop || s.equalsIgnoreCase(name));

									for (String s : enteredNames)
										stop = (stop || s.equalsIgnoreCase(name));

									if (stop) return;
									dictionary.addEntry(this.tableName, name, DataType.Short, DataType.Double, 0, Segy_Dictionary.Modification.None, 1);

									refreshRows();
								}
							else
								{
									boolean refresh = false;
									for (EntryRow row : rows)
										{
											if (true)
												{
													JButton buttonCheck = (row.browseButton);
													if (buttonCheck == e.getSource())
														{
															refresh = true;
															String entryName = row.entry.name;
															dictionary.removeEntry(this.tableName, entryName);
														}
												}
										}
									if (refresh)
										{
											for (EntryRow row : rows)
												row.saveEntry();
											refreshRows();
										}
								}
						}
					catch (Exception ex)
						{
							ExceptionMonitor.add(ex);
						}
				}

		/* ********************************************************
		 * GENERIC OBJECT LISTENER
		 ******************************************************** */
			public void handleGenericObjectListener(Object caller, Object message)
				{
					try
						{
							canAdvance();
						}
					catch (Exception e)
						{
							ExceptionMonitor.add(e);
						}
				}

			@Override
			public GenericObjectListener getListener() {return null;}

		/* ********************************************************
		 * USER CHARACTERISTICS
		 ******************************************************** */
			@Override
			public boolean canAdvance()
				{
					return true;
				}

		/* ********************************************************
		 * PROCESSING AND UPDATING
		 ******************************************************** */
			@Override
			public void commitRows()
				{
					try
						{
							for (EntryRow row : rows)
								row.saveEntry();
						}
					catch (Exception e)
						{
							ExceptionMonitor.add(e);
						}
				}
			@Override
			public void refreshRows()
				{
					try
						{
							Segy_Dictionary dictionary = settings.dictionary;

							//Turn off the display
							for (EntryRow row : rows)
								row.entry = null;
							ArrayList<String> keys = dictionary.columns(this.tableName);
							for (EntryRow r : rows)
								r.setRowVisible(false);

							int index = 0;

							//First, add the entries that got entered by the internals
							for (; index<enteredNames.size(); index++)
								{
									String name = enteredNames.get(index);
									EntryRow row = rows.get(index);
									row.setRowVisible(true);
									row.browseButton.setEnabled(false);

									Segy_Dictionary.Entry entry = dictionary.getEntry_Create(this.tableName, name);
									row.showEntry(entry);
								}
							index = Math.max(index, enteredNames.size());

							//Then, add all of the remaining entries
							for (String key : keys)
								{
									boolean skip = false;
									for (String s : dictionaryKeys)
										skip = (skip || s.equalsIgnoreCase(key));
									for (String s : enteredNames)
										skip = (skip || s.equalsIgnoreCase(key));

									if (skip || (index >= rows.size())) continue;

									Segy_Dictionary.Entry entry = dictionary.getEntry(this.tableName, key);
									if (true)
										{
											EntryRow row = rows.get(index);
											row.setRowVisible(true);
											row.showEntry(entry);
										}
									index++;
								}
						}
					catch (Exception e)
						{
							ExceptionMonitor.add(e);
						}
				}
			protected class EntryRow
				implements ActionListener
				{
					private static final String[] labels;
					static
						{
							String source = "";
							String[] raw = new String[2];
							int rawIndex = 0;
							int pos = 0;
							int length = '\u0005';
							//Each chunk is preceded by its length, except the first one
							if (source.isEmpty()) { java.util.Arrays.fill(raw, ""); } else
							while (true)
								{
									char[] values = source.substring(pos, pos + length).toCharArray();
									for (int col = 0; col < values.length; col++)
										{
											char delta = (char)(58 ^ (col%7==0 ? 30 : col%7==1 ? 97 : col%7==2 ? 7 : col%7==3 ? 34 : col%7==4 ? 44 : col%7==5 ? 37 : 119));
											values[col] = (char)(values[col] ^ delta);
										}
									raw[rawIndex++] = new String(values).intern();
									pos += length;
									if (pos >= source.length()) break;
									length = source.charAt(pos++);
								}

							labels = raw;
						}

					public EntryRow()
						{
							browseButton = new JButton(labels[1]);
							nameField = new JTextField("");
							startField = new JTextField("");
							typeCombo = new JComboBox<>();
							modificationCombo = new JComboBox<>();
							numberField = new JTextField("");
							doubleCheck = new JCheckBox(labels[0]);
							doubleField = new JTextField("");

							try
								{
									nameField.setEditable(false);
									typeCombo.addItem(DataType.Short.Description);
									typeCombo.addItem(DataType.Int.Description);
									typeCombo.addItem(DataType.Float.Description);

									for (Segy_Dictionary.Modification m : Segy_Dictionary.Modification.values())
										modificationCombo.addItem(m.Description);

									doubleCheck.addActionListener(this);
								}
							catch (Exception e)
								{
									ExceptionMonitor.add(e);
								}
						}
					public JButton browseButton;
					public JTextField nameField, startField;
					public JComboBox<String> typeCombo, modificationCombo;
					public JTextField numberField;
					public JCheckBox doubleCheck;
					public JTextField doubleField;
					public Segy_Dictionary.Entry entry;

					public void setRowVisible(boolean visible)
						{
							browseButton.setVisible(visible);
							nameField.setVisible(visible);
							startField.setVisible(visible);
							typeCombo.setVisible(visible);
							modificationCombo.setVisible(visible);
							numberField.setVisible(visible);
							doubleCheck.setVisible(visible);
							doubleField.setVisible(visible);
						}
					public void showEntry(Segy_Dictionary.Entry newEntry)
						{
							this.entry = newEntry;
							nameField.setText(newEntry.name);

							startField.setText(Integer.toString(1 + newEntry.offset));
							numberField.setText(Integer.toString(newEntry.number));

							typeCombo.setSelectedIndex(newEntry.dataType.ordinal());
							modificationCombo.setSelectedIndex(newEntry.modification.ordinal());
							doubleCheck.setSelected(newEntry.doubleFlag);
							doubleField.setVisible(!doubleCheck.isSelected());
							doubleField.setText(Double.toString(newEntry.doubleValue));
						}
					public void saveEntry()
						{
							if (entry == null) return;

							entry.name = nameField.getText();
							entry.offset = (Tools_Widget.extractInteger(startField, 1, 1, 237) - 1);
							entry.number = Tools_Widget.extractInteger(numberField, 0, -1000000, +1000000);
							entry.dataType = DataType.values()[typeCombo.getSelectedIndex()];
							entry.modification = Segy_Dictionary.Modification.values()[modificationCombo.getSelectedIndex()];
							entry.dataType = DataType.values()[typeCombo.getSelectedIndex()];
							entry.doubleFlag = doubleCheck.isSelected();
							entry.doubleValue = (Tools_Widget.extractDouble(doubleField, 0d, -1e+20, +1e+20));
						}

					@Override
					public void actionPerformed(ActionEvent e)
						{
							try
								{
									Object src = e.getSource();
									if (src == doubleCheck)
										doubleField.setVisible(!doubleCheck.isSelected());
								}
							catch (Exception ex)
								{
									ExceptionMonitor.add(ex);
								}
						}
				}
		}
