package com.BrasaLin.Velocity;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class VelocityTableModel extends AbstractTableModel
{
	protected ArrayList<Sample> samples = new ArrayList<Sample>();
	public boolean ready = false;
	public String statusMessage = "";
	public float step;
	public float[] xValues, yValues, derivedValues, weights;
	
	public class Sample
	{
		public Sample() {};
		public double time;
		public double value;
		public double rate;
		public boolean flagged = false;
	}
	
	public VelocityTableModel() {};

	private static final String[] messages;

	// unpacks the message table from two packed segments
	static
	{
		String[] decoded = new String[14];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0011';
		int position = -1;
		int key = 49;
		boolean secondSegment = false;
		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true)
		{
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++)
			{
				int mask;
				switch (j % 7)
				{
					case 0:
						mask = 17;
						break;
					case 1:
						mask = 103;
						break;
					case 2:
						mask = 19;
						break;
					case 3:
						mask = 71;
						break;
					case 4:
						mask = 14;
						break;
					case 5:
						mask = 126;
						break;
					default:
						mask = 103;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondSegment)
				break;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0005';
			position = -1;
			key = 74;
			secondSegment = true;
		}
		messages = decoded;
	}

	@Override
	public String getColumnName(int column)
	{
		try
		{
			if (column == 0)
				return messages[10];
			else if (column == 1)
				return messages[7];
			else if (column == 2)
				return messages[0];
			else
				return messages[12];
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return messages[1];
	}

	@Override
	public int getRowCount()
	{
		return samples.size();
	}

	@Override
	public int getColumnCount()
	{
		return 3;
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		try
		{
			Sample sample = samples.get(row);
			if (col == 0)
				return Double.toString(sample.time);
			else if (col == 1)
				return Integer.toString((int) (0.5 + sample.value));
			else if (col == 2)
				if (sample.rate > 1)
					return Integer.toString((int) (0.5 + sample.rate));
				else
					return messages[13];
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return messages[1];
	}

	@Override
	public void setValueAt(Object obj, int row, int col)
	{}

	@Override
	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	public void initGrid(float start, float step, int count)
	{
		try
		{
			recalculate();
			this.step = Math.max(step, .5f);
			if ((xValues == null || xValues.length != count))
			{
				xValues = new float[count];
				yValues = new float[count];
				derivedValues = new float[count];
				weights = new float[count];
			}
			for (int i = 0; i < count; i++)
			{
				xValues[i] = start + i * this.step;
				yValues[i] = (float) interpolateValue(xValues[i]);
				derivedValues[i] = (float) interpolateDerived(xValues[i]);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void computeWeights(double scale)
	{
		try
		{
			for (int i = 0; i < xValues.length; i++)
			{
				weights[i] = 0;
				double dt = 0.001 * xValues[i];
				double dv = yValues[i] * yValues[i];
				double vtdt = dt * dt + scale * scale / dv;
				if (vtdt > 0.0000000001)
					weights[i] = (float) (scale * derivedValues[i] / (dv * Math.sqrt(vtdt)));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public double interpolateDerived(double x)
	{
		try
		{
			int size = samples.size();
			if (size < 1)
				return -9999.0;
			if (samples.get(0).time >= x)
				return samples.get(0).rate;
			if (samples.get(size - 1).time <= x)
				return samples.get(size - 1).rate;
			for (int i = 1; i < size; i++)
				if (x >= samples.get(i - 1).time)
					if (x <= samples.get(i).time)
						return samples.get(i).rate;
			return samples.get(size - 1).rate;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return -9999;
	}

	public double interpolateValue(double x)
	{
		try
		{
			int size = samples.size();
			if (size < 1)
				return -9999.0;
			if (samples.get(0).time >= x)
				return samples.get(0).value;
			if (samples.get(size - 1).time <= x)
				return samples.get(size - 1).value;
			for (int i = 1; i < size; i++)
				if (x >= samples.get(i - 1).time)
					if (x <= samples.get(i).time)
					{
						double slope = (samples.get(i).value - samples.get(i - 1).value)
								/ (samples.get(i).time - samples.get(i - 1).time);
						double yint = samples.get(i - 1).value - slope * samples.get(i - 1).time;
						return slope * x + yint;
					}
			return samples.get(size - 1).value;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return -9999;
	}

	public void recalculate()
	{
		try
		{
			for (Sample sample : samples)
				sample.rate = -9999;
			ready = false;
			if (samples.size() < 1)
			{
				statusMessage = messages[5];
				return;
			}
			samples.get(0).rate = samples.get(0).value;
			for (int i = 1; i < samples.size(); i++)
				if (samples.get(i).time > samples.get(i - 1).time)
				{
					double t1 = 0.001 * samples.get(i - 1).time;
					double t2 = 0.001 * samples.get(i).time;
					double v1 = samples.get(i - 1).value;
					double v2 = samples.get(i).value;
					double difference = v2 * v2 * t2 - v1 * v1 * t1;
					if (difference <= 0)
					{
						statusMessage = messages[6];
						return;
					}
					samples.get(i).rate = Math.sqrt(difference / (t2 - t1));
				}
				else
				{
					statusMessage = messages[2];
					return;
				}
			ready = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			statusMessage = e.getMessage();
		}
	}

	public void saveToFile(String filepath)
	{
		try
		{
			BufferedWriter file = new BufferedWriter(new FileWriter(filepath));
			for (Sample sample : samples)
			{
				file.write(Double.toString(sample.time));
				file.write(messages[3]);
				file.write(Double.toString(sample.value));
				file.newLine();
			}
			file.close();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean isLoadable(String filepath)
	{
		return false;
	}

	public void loadFromFile(String filepath)
	{
		try
		{
			ready = false;
			samples.clear();
			if (!Tools_FileSystem.exists_file(filepath))
				statusMessage = messages[4];
			else
			{
				BufferedReader file = new BufferedReader(new FileReader(filepath));
				String line = file.readLine();
				double last = -99999;
				while (line != null)
				{
					if (line.contains(messages[8]))
					{
						int location1 = line.indexOf(messages[9]), location2 = line.indexOf(messages[11]);
						String time = line.substring(location1 + 5, location2);
						String value = line.substring(location2 + 4);
						double dtime = Double.parseDouble(time);
						double dvalue = Double.parseDouble(value);
						if (dtime > last)
						{
							last = dtime;
							Sample sample = new Sample();
							sample.time = dtime;
							sample.value = dvalue;
							samples.add(sample);
						}
					}
					else
					{
						ArrayList<String> items = Tools_Strings.tokenizer_space(line, false);
						if (items.size() >= 2)
						{
							double dtime = Double.parseDouble(items.get(0));
							double dvalue = Double.parseDouble(items.get(1));
							if (dtime > last)
							{
								last = dtime;
								Sample sample = new Sample();
								sample.time = dtime;
								sample.value = dvalue;
								samples.add(sample);
							}
						}
					}
					line = file.readLine();
				}
				file.close();
				recalculate();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
