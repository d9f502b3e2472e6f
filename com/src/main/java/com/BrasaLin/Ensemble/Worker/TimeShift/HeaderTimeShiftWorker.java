package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class HeaderTimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener, IParameterWidgetListener
{

	public HeaderTimeShiftWorker()
	{

		super();

		try
		{
			workerName = strings[3];
			workerGroup = strings[6];
			workerInfo = strings[0];
			configurable = true;

		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	}

	@Override
	public String uniqueID()
	{
		return strings[1];
	}

	@Override
	public void handleParameterWidgetChanged(Object source)
	{
		try
		{
			this.getParametersFromWidget();
			this.broadcast(this, strings[8]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object payload)
	{

	}

	@Override
	public void handleGenericObjectListener(Object source, Object value)
	{
		try
		{
			this.getParametersFromWidget();
			this.broadcast(this, strings[5]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			this.broadcast(this, strings[5]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if (this.editor != null)
			{
				;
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
		try
		{
			try
			{
				if (this.editor == null)
				{
					this.editor = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
					this.editor.addStretch(10);
				}
			}
			catch (Exception ex)
			{
				throw passThrough(ex);
			}

			return this.editor;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	@Override
	public boolean requiresTraceTableColumns()
	{
		return false;
	}

	@Override
	protected void work(Ensemble input) throws Exception
	{
		String sharedText = ConstantTimeShiftWorker.getSharedText();

		try
		{
			this.ensemble = input;
			if (!this.ensemble.dictionary().containsEntry(strings[7], strings[13]))
			{
				return;
			}

			if (!this.ensemble.dictionary().containsEntry(strings[11], strings[4]))
			{
				return;
			}

			int firstIndex = this.ensemble.dictionary().getEntryIndex(strings[12], strings[4]);
			int secondIndex = this.ensemble.dictionary().getEntryIndex(strings[2], strings[4]);
			int traceIndex = 0;

			while (traceIndex < input.traceCount())
			{
				EnsembleTrace trace = input.trace(traceIndex);
				float firstValue = trace.header().getFloat(firstIndex);
				float secondValue = trace.header().getFloat(secondIndex);
				float shift = 0.0F;

				try
				{
					if (sharedText != null)
					{
						return;
					}

					if (Math.abs(secondValue) < 2000.0F)
					{
						shift -= secondValue;
					}
				}
				catch (Exception ex)
				{
					throw passThrough(ex);
				}

				if (Math.abs(firstValue) < 2000.0F)
				{
					shift -= firstValue;
				}

				if (trace.hasData())
				{
					FloatArrayWrapper data = trace.data();
					data.addShiftToFirstSampleCoord(shift);
				}

				++traceIndex;
				if (sharedText != null)
				{
					break;
				}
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
				return strings[10];
			}
		}
		catch (Exception ex)
		{
			throw passThrough(ex);
		}

		return strings[9];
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

	@Override
	public void reloadEditorWidgetFromParams()
	{
	}

	protected Ensemble ensemble = null;
	protected LinearLayoutWidget editor;

	private static final String[] strings;

	// Decodes the string table used by this worker.
	static
	{
		String[] decoded = new String[14];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\b';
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
								chunkLength = '\u0004';
								position = -1;
								break;
						}

						seed = 87;
						position++;
						chunk = data.substring(position, position + chunkLength);
						pass = 0;
						break;
					}

					int key;
					switch (charIndex % 7)
					{
						case 0:
							key = 48;
							break;
						case 1:
							key = 63;
							break;
						case 2:
							key = 115;
							break;
						case 3:
							key = 113;
							break;
						case 4:
							key = 111;
							break;
						case 5:
							key = 85;
							break;
						default:
							key = 69;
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
