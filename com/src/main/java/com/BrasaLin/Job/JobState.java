/*
 * Stores one job's status, dates, progress, last message, run intervals and optional error in a
 * binary file framed by a marker int at both ends. save writes the fields in a fixed order into a
 * memory buffer, then writes that buffer to a temporary sibling file, copies it over the target
 * path and deletes the temporary file. load reads the whole file, checks both markers and reads
 * the same fields back in the same order. A static directory string is shared with the other job
 * classes, whose loops stop when it is null, and a static map backs intern2.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class JobState 
{	
	/**
	 * Written as the first and last int of every saved file; load returns null when either end
	 * differs.
	 */
	static int				fileMarker = 62321;
	
	/**
	 * Used by intern2 to hand out one instance per distinct string; it is created at the end of
	 * the static initializer.
	 */
	static HashMap<String, String> 			internPool;
	
	JobStatus 				status;
	
	Date 					startDate;
	
	Date 					endDate;
	
	Date 					createdDate;

	boolean					finished;

	double					progress;
	
	Date					updatedDate;
	
	String					uuid;
	
	String					name;
	
	Exception				error;
	
	String					message;
	
	ArrayList<Interval>		intervals;
	
	@Override
	public String toString()
	{
		return strings[0];
	}
	
	/**
	 * Static, so one value is shared by all instances; BenchmarkJob.run and JobBase.log end their
	 * loops when it is null.
	 */
	private static String	directory;
	
	private static final String[] strings;
	
	// Decodes the class's string constants from two encoded blocks.
	static
	{
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		
		// Sets the shared directory during class initialization, so it stays non-null until
		// setDirectory(null) is called.
		setDirectory("");
		
		char chunkLength = 8;
		int position = -1;
		int key = 74;
		boolean secondPart = false;
		
		// Same two-block scheme as BenchmarkJob: each char is XORed with key ^ a seven-step mask,
		// and the char after a chunk gives the next chunk's length.
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true)
		{
			position++;
			
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				
				switch (index % 7)
				{
				case 0:
					mask = 85;
					break;
				case 1:
					mask = 122;
					break;
				case 2:
					mask = 98;
					break;
				case 3:
					mask = 107;
					break;
				case 4:
					mask = 26;
					break;
				case 5:
					mask = 99;
					break;
				default:
					mask = 61;
					break;
				}
				
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			
			decoded[count++] = new String(chars).intern();
			
			position += chunkLength;
			
			if (position < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				
				continue;
			}
			
			if (secondPart)
				break;
			
			secondPart = true;
			
			encoded = "";
			
			encodedLength = "".length();
			
			chunkLength = 4;
			
			position = -1;
			
			key = 65;
		}
		
		strings = decoded;

		internPool = new HashMap<String, String>();
	}
	
	public String getName() 
	{
		return name;
	}

	public void setName(String name) 
	{
		this.name = name;
	}

	public JobStatus getStatus() 
	{
		return status;
	}

	public void setStatus(JobStatus status) 
	{
		this.status = status;
	}

	public Exception getError() 
	{
		return error;
	}

	public void setError(Exception error) 
	{
		this.error = error;
	}

	public String getMessage() 
	{
		return message;
	}

	public ArrayList<Interval> getIntervals() 
	{
		return intervals;
	}

	public Date getCreatedDate() 
	{
		return createdDate;
	}

	public Date getStartDate() 
	{
		return startDate;
	}

	public void setStartDate(Date startDate) 
	{
		this.startDate = startDate;
	}

	public Date getEndDate() 
	{
		return endDate;
	}

	public void setEndDate(Date endDate) 
	{
		this.endDate = endDate;
	}

	public Date getUpdatedDate() 
	{
		return updatedDate;
	}

	public void setProgress(double progress, Date updatedDate) 
	{
		this.progress = progress;
		
		this.updatedDate = updatedDate;
	}
	
	public double getProgress()
	{
		return progress;
	}
	
	/**
	 * Every date starts at epoch zero except createdDate, which keeps the construction time. uuid
	 * ends up as a fresh random UUID.
	 */
	public JobState()
	{
		status = JobStatus.Created;
		
		finished = false;
		
		progress = 0;
		
		uuid = "";
		
		name = "";
		
		error = null;
		
		message = "";
		
		intervals = new ArrayList<Interval>();
		
		createdDate = new Date();
		
		startDate = new Date();
		
		endDate = new Date();
		
		updatedDate = new Date();
		
		startDate.setTime(0);
		
		startDate.setTime(0);
		
		endDate.setTime(0);
		
		updatedDate.setTime(0);
		
		UUID id = UUID.randomUUID();
		
		uuid = id.toString();
		
		// This resets the shared static directory, not a per-instance value, so it affects every
		// job that checks it.
		if (RefractionHelper.getState() != null)
			setDirectory("");
	}
	
	/**
	 * Builds the whole record in memory first, so nothing is written to disk until that step has
	 * succeeded. The order must match load exactly: marker, uuid, name, status, the created,
	 * start, end and updated times in epoch millis, finished, progress, message, interval count
	 * and start/end pairs, error flag with an optional length-prefixed serialized exception, then
	 * the marker again.
	 */
	public static void save(String path, JobState state) throws Exception
	{
		FileOutputStream fs = null;
		
		try
		{
			ByteArrayOutputStream 			bs = new ByteArrayOutputStream();
			
			DataOutputStream	file = new DataOutputStream(bs);
			
			file.writeInt(fileMarker);
			
			// writeUTF rejects null and strings longer than 65535 encoded bytes, so uuid, name and
			// message must satisfy both; the constructor sets all three to non-null values.
			file.writeUTF(state.getUuid());
			
			file.writeUTF(state.getName());
			
			// load parses this text with JobStatus.valueOf, so it must be the constant's name.
			file.writeUTF(state.getJobStatus().toString());
			
			file.writeLong(state.getCreatedDate().getTime());
			
			file.writeLong(state.getStartDate().getTime());
			
			file.writeLong(state.getEndDate().getTime());

			file.writeLong(state.getUpdatedDate().getTime());
			
			file.writeBoolean(state.isFinished());
			
			file.writeDouble(state.getProgress());
			
			file.writeUTF(state.getMessage());
			
			int intervalCount = state.getIntervals().size();
			
			file.writeInt(intervalCount);
			
			for (int pos = 0; pos < intervalCount; pos++)
			{
				Interval interval = state.getIntervals().get(pos);
				
				file.writeLong(interval.start);
				
				file.writeLong(interval.end);
			}
			
			boolean hasError = state.error != null;
			
			file.writeBoolean(hasError);
			
			// The error goes through Java serialization, so the stored Exception and everything it
			// references must be Serializable, or writeObject throws.
			if (hasError == true)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    ObjectOutputStream oos = new ObjectOutputStream( baos );
			    oos.writeObject( state.error );
			    oos.close();
			    byte[] serializedData = baos.toByteArray();
				
				int serializedLength = serializedData.length;
				
				file.writeInt(serializedLength);
				
				file.write(serializedData);
			}
			
			file.writeInt(fileMarker);
			
			file.close();
			
			// Chooses a temporary name next to path by adding 1, 2 and so on to a second suffix
			// until it finds a name that does not exist yet.
			String tmp = path + strings[3];
			
			File f = new File(tmp);
			
			int i = 1;
			
			while (f.exists() == true)
			{
				tmp = path + strings[2] + Integer.toString(i);
				
				f = new File(tmp);
				
				i++;
			}
			
			byte[] array = bs.toByteArray();
			
			fs = new FileOutputStream(tmp);
		    
		    fs.write(array, 0, array.length);
		    
		    fs.close();
		    
		    fs = null;
		    
		    Path from = Paths.get(tmp);
		    
		    Path to = Paths.get(path);
		    
		    // REPLACE_EXISTING overwrites the target and COPY_ATTRIBUTES carries over the
		    // temporary file's attributes. The temporary file is deleted only after the copy
		    // succeeds.
		    CopyOption[] options = new CopyOption[] { StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES };
		    
		    Files.copy(from, to, options);
		    
		    f.delete();
		}
		
		catch (Exception ex)
		{
			// Closes the temporary stream if it is still open, reports the exception, then
			// rethrows so the caller still sees the failure.
			if (fs != null)
				fs.close();
			
			ExceptionMonitor.add(ex);
			
			throw ex;
		}
	}

	public static void noop(String first, String second)
	{
		
	}
	
	/**
	 * Returns the first stored instance equal to string, storing the argument if there is none.
	 * Locking on the shared map makes concurrent callers agree on one instance. A null argument is
	 * stored under a null key and returned as null.
	 */
	public static String intern2(String string)
	{
		synchronized (internPool)
		{
			String answer = internPool.get(string);
			
			if (answer == null)
			{
				internPool.put(string, string);
				
				answer = string;
			}
			
			return answer;
		}
	}
	
	/**
	 * Returns null instead of throwing when the file is shorter than 48 bytes, a single read comes
	 * up short, or either marker does not match. Other parse failures are reported and rethrown.
	 * Fields start from the constructor's defaults and are then replaced by the stored values.
	 */
	public static JobState load(String path) throws Exception
	{
		JobState  state = null;
		
		FileInputStream fs = null;

		try
		{
			state = new JobState();
			
			File inputFile = new File(path);
			
		    fs = new FileInputStream(path);
			
		    int length = (int)inputFile.length();
		    
		    if (length < 48)
		    	return null;
		    
		    byte[] array = new byte[length];
		    
		    if (fs.read(array, 0, array.length) != array.length)
			    return null;
		    
		    fs.close();
		    
		    fs = null;
		    
			ByteArrayInputStream bs = new ByteArrayInputStream(array);
			
			DataInputStream file = new DataInputStream(bs);
			
			int startMarker = file.readInt();
			
			if (startMarker != fileMarker)
				return null;
			
			// ByteArrayInputStream marks position 0 by default, so reset rewinds to the start.
			// Skipping length-4 bytes then lands on the trailing marker.
			file.reset();
			
			file.skipBytes(length - 4);
			
			int endMarker = file.readInt();
			
			if (endMarker != fileMarker)
				return null;
			
			file.reset();
			
			startMarker = file.readInt();
			
			if (startMarker != fileMarker)
				throw new Exception(strings[1] + path);

			state.uuid = file.readUTF();
			
			state.name = file.readUTF();
			
			String status = file.readUTF();
			
			// valueOf throws IllegalArgumentException for an unknown name; the catch reports it
			// and rethrows.
			state.status = JobStatus.valueOf(status);
			
			long createdTime = file.readLong();
		
			long startTime = file.readLong();
		
			long endTime = file.readLong();
			
			long updateTime = file.readLong();
			
			state.createdDate = new Date(createdTime);
			
			state.startDate = new Date(startTime);
			
			state.endDate = new Date(endTime);
			
			state.updatedDate = new Date(updateTime);

			state.finished = file.readBoolean();
			
			state.progress = file.readDouble();
			
			state.message = file.readUTF();
			
			int intervalCount = file.readInt();
			
			for (int pos = 0; pos < intervalCount; pos++)
			{
				long start = file.readLong();
				
				long end = file.readLong();
				
				Interval interval = new Interval(start, end);
				
				state.intervals.add(interval);
			}
			
			boolean hasError = file.readBoolean();
			
			if (hasError == true)
			{
				// Reads the length-prefixed block written by save and deserializes it back into an
				// Exception.
				int serializedLength = file.readInt();
				
				byte[] serializedData = new byte[serializedLength];
				
				file.read(serializedData, 0, serializedLength);
				
				ByteArrayInputStream bais = new ByteArrayInputStream( serializedData ); 
			    ObjectInputStream ois = new ObjectInputStream( bais );
			    
			    state.error = (Exception)ois.readObject();
			}
			
			// Read right after the last field, so a record whose fields do not end four bytes
			// before the end of the file will normally fail here and return null.
			endMarker = file.readInt();
			
			if (endMarker != fileMarker)
				return null;
		}
		
		catch (Exception ex)
		{
			if (fs != null)
				fs.close();
			
			ExceptionMonitor.add(ex);
			
			throw ex;
		}
		
		return state;
	}
	
	/**
	 * Uses the epoch millis of date, so date must be non-null; msg becomes the current message
	 * that save writes.
	 */
	public void logMessage(String msg, Date date)
	{
		new MessageEvent(msg, date.getTime());
		
		message = msg;
	}

	/**
	 * Appends in call order; save writes the list in that order and load rebuilds it the same way.
	 */
	public void addInterval(long start, long end)
	{
		Interval interval = new Interval(start, end);
		
		intervals.add(interval);
	}


	public String getUuid() 
	{
		return uuid;
	}

	public boolean isFinished() 
	{
		return finished;
	}

	public void setFinished(boolean completed) 
	{
		this.finished = completed;
	}

	public JobStatus getJobStatus() 
	{
		return status;
	}

	public void setJobStatus(JobStatus status) 
	{
		this.status = status;
	}

	/**
	 * Setting null makes BenchmarkJob.run and JobBase.log end their loops.
	 */
	public static void setDirectory(String directory) 
	{
		JobState.directory = directory;
	}

	public static String getDirectory() 
	{
		return directory;
	}
	
}
