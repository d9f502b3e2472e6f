/*
 * Abstract base for jobs that holds per-job state shared with subclasses: start time, running
 * flag, parameter tree, last message, CPU load, result and five display slots. log keeps a Swing
 * list model as a newest-first history capped at 500 entries. Each entry is stamped with the whole
 * seconds since startTime, which is the construction time until resetStartTime moves it.
 * Subclasses provide getTitle, run and stop.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Tools.Tools_Strings;

import javax.swing.DefaultListModel;

public abstract class JobBase
{
	protected		long				startTime = System.currentTimeMillis();
	
	protected		boolean				running = false;

	protected		ParameterTree		parameters = new ParameterTree();
	
	protected 		String			 	lastMessage = null;

	protected 		double			 	cpuLoad = 0;
	
	protected 		DefaultListModel<String> logModel = new DefaultListModel<String>();
	
	protected		Object				result;
	
	public abstract String getTitle();
	
	/**
	 * Five display strings read through getSlot; an unset entry reads back as a single space.
	 */
	protected		String[]			slots = new String[5];

	private static final String			logSeparator;
	
	// Decodes the separator placed between run time and log text.
	static
	{
		char[] chars = "".toCharArray();
		
		for (int index = 0; index < chars.length; index++)
		{
			int mask;
			
			switch (index % 7)
			{
			case 0:
				mask = 16;
				break;
			case 1:
				mask = 71;
				break;
			case 2:
				mask = 70;
				break;
			case 3:
				mask = 114;
				break;
			case 4:
				mask = 11;
				break;
			case 5:
				mask = 78;
				break;
			default:
				mask = 87;
				break;
			}
			
			chars[index] = (char) (chars[index] ^ (102 ^ mask));
		}
		
		logSeparator = new String(chars).intern();
	}
	
	public JobBase()
	{
		
	}
	
	public void resetStartTime()
	{
		startTime = System.currentTimeMillis();
	}
	
	public long getElapsedSeconds()
	{
		// Whole seconds, truncated by integer division: 1999 ms gives 1.
		return (System.currentTimeMillis() - startTime) / 1000;
	}

	public synchronized double getCpuLoad() 
	{
		return cpuLoad;
	}
	
	public DefaultListModel<String> getLogModel() 
	{
		return logModel;
		
	}

	/**
	 * Skips null or empty messages. It inserts at index 0 so the newest entry comes first, then
	 * trims from the end until at most 500 remain. Exceptions are swallowed, so a logging failure
	 * does not reach the job.
	 */
	public void log(String msg)
	{
		try
		{
			if (msg == null)
				return;
			
			if (msg.length() < 1)
				return;
			
			int seconds = (int)getElapsedSeconds();
			
			String runMsg = Tools_Strings.runTimeMessage(seconds);
			
			logModel.add(0, runMsg + logSeparator + msg);
			
			// Besides the size cap, this loop also ends early once JobState's shared directory is
			// null.
			while (logModel.size() > 500)
			{
				logModel.remove(logModel.size() - 1);
				
				if (JobState.getDirectory() == null)
					break;
				
				if (JobState.getDirectory() == null)
					break;
			}
		}
		
		catch (Exception ex)
		{
			
		}
	}
	
	/**
	 * An out-of-range index or a null entry both give a single space instead of null or an
	 * exception.
	 */
	public synchronized String getSlot(int index)
	{
		try
		{
			if (index < 0 || index >= slots.length)
				return " ";
			
			String answer = slots[index];
			
			if (answer == null)
				return " ";
			
			return answer;
		}
		
		catch (Exception ex)
		{
			
		}
		
		return " ";
	}
	
	public abstract void run() throws Exception;
	
	public abstract void stop();
	
	public void setLastMessage(String lastMessage) 
	{
		this.lastMessage = lastMessage;
	}

	public String getLastMessage() 
	{
		return lastMessage;
	}

	public boolean isRunning() 
	{
		return running;
	}

	public void setRunning(boolean running) 
	{
		this.running = running;
	}
	
	public ParameterTree getParameters() 
	{
		return parameters;
	}

	public void setParameters(ParameterTree parameters) 
	{
		this.parameters = parameters;
	}

	public Object getResult() 
	{
		return result;
	}

	public void setResult(Object result) 
	{
		this.result = result;
	}
	
}
