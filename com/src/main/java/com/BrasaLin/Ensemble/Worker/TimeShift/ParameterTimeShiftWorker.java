package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Shared.TableColumnPicker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class ParameterTimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener
{

	public ParameterTimeShiftWorker()
	{

		super();
		String sharedText = ConstantTimeShiftWorker.getSharedText();
		this.ensemble = null;
		this.valueKeys = new ArrayList<>();
		this.stringKeys = new ArrayList<>();
		this.doubleKeys = new ArrayList<>();
		this.boolKeys = new ArrayList<>();

		try
		{
			workerName = strings[11];
			workerGroup = strings[19];
			workerInfo = strings[18];
			this.configurable = true;

			for (int index = 0; index < 4; ++index)
			{
				try
				{
					this.valueKeys.add(strings[20] + Integer.toString(index));
					this.stringKeys.add(strings[2] + Integer.toString(index));
					this.doubleKeys.add(strings[10] + Integer.toString(index));
					this.boolKeys.add(strings[12] + Integer.toString(index));
					if (sharedText != null)
					{
						break;
					}
				}
				catch (Exception ex)
				{
					throw passThrough(ex);
				}

				if (sharedText != null)
				{
					break;
				}
			}

		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	}

	@Override
	public String uniqueID()
	{
		return strings[16];
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object payload)
	{
		try
		{
			try
			{
				if (message == Messenger.Message.ColumnsModified)
				{
					;
				}
				else if (message != Messenger.Message.ProjectVersionChanged)
				{
					return;
				}

				this.refresh();
			}
			catch (Exception ex)
			{
				throw passThrough(ex);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object value)
	{
		try
		{
			RefractionHelper.update();
			this.broadcast(this, strings[8]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		String sharedText = ConstantTimeShiftWorker.getSharedText();

		try
		{
			int index = 0;

			while (true)
			{
				if (index < this.rows.size())
				{
					try
					{
						if (sharedText != null)
						{
							break;
						}

						if (event.getSource() == this.checkBoxes.get(index))
						{
							this.params.bool_put(this.boolKeys.get(index), this.checkBoxes.get(index).isSelected());
						}
					}
					catch (Exception ex)
					{
						throw passThrough(ex);
					}

					if (event.getSource() == this.textFields.get(index))
					{
						this.params.double_put(this.doubleKeys.get(index), Double.parseDouble(this.textFields.get(index).getText()));
					}

					++index;
					if (sharedText != null)
					{
						break;
					}

					continue;
				}

				this.broadcast(this, strings[15]);
				break;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	}

	@Override
	public void getParametersFromWidget()
	{
		String sharedText = ConstantTimeShiftWorker.getSharedText();

		try
		{
			if (this.tabs == null)
			{
				return;
			}

			RefractionHelper.update();

			for (int index = 0; index < this.rows.size(); ++index)
			{
				try
				{
					this.params.bool_put(this.boolKeys.get(index), this.checkBoxes.get(index).isSelected());
					this.params.double_put(this.doubleKeys.get(index), Double.parseDouble(this.textFields.get(index).getText()));
					if (sharedText != null)
					{
						break;
					}

					if (sharedText != null)
					{
						break;
					}
				}
				catch (Exception ex)
				{
					throw passThrough(ex);
				}
			}

		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	}

	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception
	{
		String sharedText = ConstantTimeShiftWorker.getSharedText();

		try
		{
			if (this.tabs == null)
			{
				this.tabs = new JTabbedPane();
				this.checkBoxes = new ArrayList<>();
				this.textFields = new ArrayList<>();
				this.rows = new ArrayList<>();

				int index = 0;
				while (true)
				{
					if (index < this.valueKeys.size())
					{
						LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
						this.tabs.addTab(String.format(strings[13], index + 1), panel);
						TableColumnPicker picker = new TableColumnPicker(null, 0, this.params, this, this.valueKeys.get(index), this.stringKeys.get(index), strings[6], strings[17]);
						JCheckBox checkBox = new JCheckBox(strings[9]);
						checkBox.addActionListener(this);
						this.checkBoxes.add(checkBox);
						JTextField textField = new JTextField(strings[1]);
						textField.addActionListener(this);
						this.textFields.add(textField);
						this.rows.add(picker);
						picker.addSimple(2, new JLabel(strings[0]), textField);
						picker.addSimple(3, new JLabel(" "), checkBox);
						panel.addComponent(picker, 0);
						double factor = this.params.double_get(this.doubleKeys.get(index), 1.0D);
						textField.setText(Double.toString(factor));
						boolean selected = this.params.bool_get(this.boolKeys.get(index), false);

						try
						{
							checkBox.setSelected(selected);
							panel.addStretch(10);
							++index;
							if (sharedText != null)
							{
								break;
							}

							if (sharedText == null)
							{
								continue;
							}
						}
						catch (Exception ex)
						{
							throw passThrough(ex);
						}
					}

					this.refresh();
					Tools_FontChanger.changeSizeOfFont(this.tabs, -2, null, true);
					break;
				}

				Messenger.singleton().addListener(this);
			}

			return this.tabs;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	@Override
	public void reloadEditorWidgetFromParams()
	{
	}

	@Override
	public boolean requiresTraceTableColumns()
	{
		String sharedText = ConstantTimeShiftWorker.getSharedText();

		try
		{
			int index = 0;

			while (true)
			{
				if (index < this.valueKeys.size())
				{
					String source = this.params.string_get(this.valueKeys.get(index), strings[5]);
					boolean enabled = this.params.bool_get(this.boolKeys.get(index), false);
					boolean selected;

					try
					{
						selected = enabled;
						if (sharedText != null)
						{
							return selected;
						}
					}
					catch (Exception ex)
					{
						throw passThrough(ex);
					}

					if (selected && source.equalsIgnoreCase(strings[7]))
					{
						return true;
					}

					++index;
					if (sharedText == null)
					{
						continue;
					}
				}

				return false;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	@Override
	protected void work(Ensemble input) throws Exception
	{
		String sharedText = ConstantTimeShiftWorker.getSharedText();

		try
		{
			this.ensemble = input;
			int keyIndex;
			if (this.tabs != null)
			{
				try
				{
					keyIndex = 0;

					while (true)
					{
						if (keyIndex >= this.doubleKeys.size())
						{
							break;
						}

						this.params.double_put(this.doubleKeys.get(keyIndex), Double.parseDouble(this.textFields.get(keyIndex).getText()));
						++keyIndex;
						if (sharedText != null)
						{
							break;
						}

						if (sharedText != null)
						{
							break;
						}
					}
				}
				catch (Exception ex)
				{
					throw passThrough(ex);
				}
			}

			keyIndex = 0;

			while (true)
			{
				if (keyIndex < this.valueKeys.size())
				{
					String source = this.params.string_get(this.valueKeys.get(keyIndex), strings[4]);
					String column = this.params.string_get(this.stringKeys.get(keyIndex), strings[4]);
					double factor = this.params.double_get(this.doubleKeys.get(keyIndex), 1.0D);
					boolean enabled = this.params.bool_get(this.boolKeys.get(keyIndex), false);

					try
					{
						if (sharedText != null)
						{
							break;
						}
					}
					catch (Exception ex)
					{
						throw passThrough(ex);
					}

					if (enabled && this.ensemble.dictionary().containsEntry(source, column))
					{
						int entryIndex = this.ensemble.dictionary().getEntryIndex(source, column);

						int traceIndex = 0;

						while (traceIndex < this.ensemble.traceCount())
						{
							EnsembleTrace trace = this.ensemble.trace(traceIndex);
							double shift = factor * trace.header().getDouble(entryIndex);

							try
							{
								trace.data().addShiftToFirstSampleCoord((float) shift);
								++traceIndex;
								if (sharedText != null)
								{
									break;
								}
							}
							catch (Exception ex)
							{
								throw passThrough(ex);
							}

							if (sharedText != null)
							{
								break;
							}
						}
					}

					++keyIndex;
					if (sharedText == null)
					{
						continue;
					}
				}

				return;
			}

		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			this.success = false;
			this.errorMessage = ex.getMessage();
		}

	}

	@Override
	public int outputCount()
	{
		return 1;
	}

	@Override
	public boolean outputValid(int index) throws Exception
	{
		try
		{
			return index != 0 ? false : this.ensemble != null;
		}
		catch (Exception ex)
		{

			try
			{
				throw passThrough(ex);
			}
			catch (Exception inner)
			{
				throw passThrough(inner);
			}
		}
	}

	@Override
	public String outputName(int index) throws Exception
	{
		try
		{
			if (index == 0)
			{
				return strings[14];
			}
		}
		catch (Exception ex)
		{
			throw passThrough(ex);
		}

		return strings[3];
	}

	@Override
	public Ensemble output(int index) throws Exception
	{
		try
		{
			if (index == 0)
			{
				return this.ensemble;
			}
		}
		catch (Exception ex)
		{
			throw passThrough(ex);
		}

		return null;
	}

	protected void refresh()
	{
	}

	protected Ensemble ensemble;

	protected JTabbedPane tabs;
	protected ArrayList<TableColumnPicker> rows;
	protected ArrayList<JCheckBox> checkBoxes;
	protected ArrayList<JTextField> textFields;
	protected ArrayList<String> valueKeys;
	protected ArrayList<String> stringKeys;
	protected ArrayList<String> doubleKeys;
	protected ArrayList<String> boolKeys;

	private static final String[] strings;

	// Decodes the string table used by this worker.
	static
	{
		String[] decoded = new String[21];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0007';
		int position = -1;

		if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		outer: while (true)
		{
			int seed = 50;
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int pass = -1;

			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charIndex = 0;

				while (true)
				{
					if (chars.length <= charIndex)
					{
						String value = new String(chars).intern();

						switch (pass)
						{
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < dataLength)
								{
									chunkLength = data.charAt(position);
									break;
								}

								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < dataLength)
								{
									chunkLength = data.charAt(position);
									continue outer;
								}

								data = "";
								dataLength = "".length();
								chunkLength = '\u0016';
								position = -1;
								break;
						}

						seed = 39;
						position++;
						chunk = data.substring(position, position + chunkLength);
						pass = 0;
						break;
					}

					int key;
					switch (charIndex % 7)
					{
						case 0:
							key = 68;
							break;
						case 1:
							key = 118;
							break;
						case 2:
							key = 78;
							break;
						case 3:
							key = 105;
							break;
						case 4:
							key = 12;
							break;
						case 5:
							key = 44;
							break;
						default:
							key = 16;
							break;
					}

					chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ key));
					++charIndex;
				}
			}
		}

		strings = decoded;
	}

	// Returns the given exception unchanged so that it can be rethrown.
	private static Exception passThrough(Exception ex)
	{
		return ex;
	}
}
