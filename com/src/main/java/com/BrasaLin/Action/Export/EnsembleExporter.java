package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.NumPy.NumPyExporter;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public class EnsembleExporter extends ActionBase
{
	public String outputPath;

	// States
	protected Table_Abstract shotTable = RefractionHelper.getInstance().getShotTable();
	protected Ensemble ensemble = new Ensemble();
	
	protected NumPyExporter exporter;


	@Override
	public boolean execute(IProgressMonitor progressMonitor) 
	{
		try
		{
			progressMonitor.setMessage_Level1(strings[15]);
			exporter = new NumPyExporter(outputPath);
									
			int i_skip = shotTable.column_indexOfColumn(strings[10]);
			for (int shotRow = 0; shotRow < shotTable.row_count(); shotRow++)
			{
				if (!shotTable.getBool(shotRow, i_skip))
				{
					exportShot(shotRow);

					double        percentDone = 100.0 * (shotRow + 1) / shotTable.row_count();
					progressMonitor.setPercentDone(percentDone);
				}
			}
			return true;
		} 
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	protected void exportShot(int shotRow)
	{
		try
		{
			Table_Abstract shotTable = this.shotTable;
			int i_ShotNumber = shotTable.column_indexOfColumn(strings[27]);
			int shotNumber   = this.shotTable.getInt(shotRow, i_ShotNumber);

			RefractionHelper.getInstance().ensemble_Shot(ensemble, shotNumber, true);
			ensemble.sortInt(0, strings[2], strings[14], strings[2], strings[25]);
			Tools_Ensemble.computeAzimuthAndOffset(ensemble);

			// check for no data
			boolean hasData = false;
			for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++)
			{
				EnsembleTrace trace = ensemble.trace(traceIndex);
				if (!trace.hasData()) continue;
				else if (trace.traceOkay()) 
				{hasData = true; break;}
			}

			// if empty return
			if (!hasData) {System.out.println(strings[1] + shotNumber + strings[29] + shotNumber); return;}

			
			int i_x = ensemble.dictionary().getEntryIndex(strings[6], strings[16]);
			int i_y = ensemble.dictionary().getEntryIndex(strings[6], strings[17]);
			int i_shot = ensemble.dictionary().getEntryIndex(strings[2], strings[14]);
			int i_channel = ensemble.dictionary().getEntryIndex(strings[6], strings[8]);
			
			int blockIndex = 0;
			boolean newBlock = true;
			
			boolean blockEnd = false;
			
			float sampleRate = ensemble.trace(0).data().getSampleInterval();
			
			for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++)
			{
				EnsembleTrace trc = ensemble.trace(traceIndex);
				if (!trc.hasData() || !trc.traceOkay()) continue;

				int shotIndex = trc.header().getInt(i_shot);
				
				// new block
				if (newBlock)
				{
					exporter.prep(shotNumber, shotIndex, trc.data().length());
					blockIndex = shotIndex;
					newBlock = false;
					blockEnd = false;
				}

				if (shotIndex == blockIndex)
				{
					int channelNumber = trc.header().getInt(i_y);
					float channelOffset = trc.header().getFloat(i_channel);
					float x = trc.header().getFloat(i_x);
					exporter.add(channelNumber, x / sampleRate, channelOffset, trc.normalize());
				}
				
				// directly compare to the next trace to see if we should terminate the ensemble on the current trace
				if (traceIndex == ensemble.traceCount() - 1) blockEnd = true;
				else
				{
					int shotNum = ensemble.trace(traceIndex + 1).header().getInt(i_shot);
					if (shotNum != shotIndex) blockEnd = true;
				}
				
				if (blockEnd)
				{
					exporter.finish();
					newBlock = true;
				}
			}
		} 
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Deprecated
	protected void writeSegyFile(int shotRow, String filePath)
	{
		try
		{
			Table_Abstract shotTable = RefractionHelper.getInstance().getShotTable();
			int i_ShotNumber = shotTable.column_indexOfColumn(strings[11]);
			int shotNumber = shotTable.getInt(shotRow, i_ShotNumber);

			Ensemble shotEnsemble = new Ensemble();
			RefractionHelper.getInstance().ensemble_Shot(shotEnsemble, shotNumber, true);
			shotEnsemble.sortInt(0, strings[19], strings[18], strings[2], strings[30]);
			Tools_Ensemble.computeAzimuthAndOffset(shotEnsemble);

			// get start vals
			int sampleCount = 4 + shotEnsemble.trace(0).data().length();
			
			int i_chan = shotEnsemble.dictionary().getEntryIndex(strings[12], strings[20]);
			int i_x = shotEnsemble.dictionary().getEntryIndex(strings[6], strings[3]);
			int i_shot = shotEnsemble.dictionary().getEntryIndex(strings[2], strings[14]);
			int i_y = shotEnsemble.dictionary().getEntryIndex(strings[6], strings[4]);
			int traceCount = 0;
			
			// count the usable traces
			for (int traceIndex = 0; traceIndex < shotEnsemble.traceCount(); traceIndex++)
			{
				EnsembleTrace trc = shotEnsemble.trace(traceIndex);
				if (!trc.hasData() || !trc.traceOkay()) continue;
				traceCount++;
			}

			// if empty return
			if (traceCount == 0) {System.out.println(strings[5]); return;}
			
			// instantiate file and stream
			File file = new File(filePath);
			if (file.exists()) 
			{
				boolean success = file.delete();
				if (!success) throw new Exception(strings[28] + filePath);
			}
			FileOutputStream stream = new FileOutputStream(file);
			FileChannel channel = stream.getChannel();
			
			// header fields
			char prefix = 0x93;
			char Space = 0x20;
			
			byte[] prefixBuf = new byte[]{(byte)prefix};
			byte[] signatureBuf = strings[31].getBytes(StandardCharsets.UTF_8);
			byte[] binaryFmtBuf = new byte[]{1};
			byte[] encodingBuf = new byte[]{0};
			
			String strClientID = strings[22];
			byte[] clientIDBuf = strClientID.getBytes(StandardCharsets.UTF_8);
			String strClientAuthor = strings[32];
			byte[] clientAuthorBuf = strClientAuthor.getBytes(StandardCharsets.UTF_8);
			
			String strTraceCountSample = strings[23] + traceCount + "" + sampleCount + strings[21];
			byte[] traceCountSampleBuf = strTraceCountSample.getBytes(StandardCharsets.UTF_8);
			
			byte[] newlineBuf = new String("\n").getBytes(StandardCharsets.UTF_8);
			
			
			// figure how many bytes worth of padding needed to reach next 16 byte block
			int transferHeaderSize = prefixBuf.length + signatureBuf.length + 4 + clientIDBuf.length + clientAuthorBuf.length + traceCountSampleBuf.length + newlineBuf.length;
			int padding = 0;
			if (transferHeaderSize % 16 != 0) padding = 16 - (transferHeaderSize % 16); 

		 	// stored header length excludes the first 10 bytes
			short headerSizeShort = (short) (transferHeaderSize + padding - 10);
			byte[] lengthBuf = new byte[]{(byte)headerSizeShort, (byte)(headerSizeShort>>8)};

			// buffer holds the header, its padding and four bytes per sample
			int traceArraySize = 4 * traceCount * sampleCount;
			int bufferSize = transferHeaderSize + padding + traceArraySize;
			
	        ByteBuffer buf = ByteBuffer.allocate(bufferSize);
	        
	        buf.order(ByteOrder.LITTLE_ENDIAN);
	        
	        buf.put(prefixBuf);
	        buf.put(signatureBuf);
	        buf.put(binaryFmtBuf);
	        buf.put(encodingBuf);
	        buf.put(lengthBuf);
	        
		    buf.put(clientIDBuf);
		    buf.put(clientAuthorBuf);
		    buf.put(traceCountSampleBuf);
		    

		    if (padding > 0)
		    {
		    	// padding size is less than 16 bytes, fill with spaces (or 0x20)
		    	byte[] padBuf = new byte[padding];
			    for (int i = 0; i < padding; i++) padBuf[i] = (byte)Space;

			    // put buffer with data
			    buf.put(padBuf);
		    }

	    	buf.put(newlineBuf);
	    	
			for (int traceIndex = 0; traceIndex < shotEnsemble.traceCount(); traceIndex++)
			{
				EnsembleTrace trc = shotEnsemble.trace(traceIndex);
				if (!trc.hasData() || !trc.traceOkay()) continue;
				
				float shot = trc.header().getInt(i_shot);
				float yLin = trc.header().getInt(i_x);
				float yOff = trc.header().getFloat(i_y);
				float chan = trc.header().getFloat(i_chan);
				
				buf.putFloat(shot);
				buf.putFloat(yLin);
				buf.putFloat(chan);
				buf.putFloat(yOff);
				
				float[] data = trc.normalize();
				for (int i = 0; i < trc.data().length(); i++)
				{
					buf.putFloat((float) data[i]);
				}
			}
			
			buf.flip();
			channel.write(buf);
			
			channel.close();
			stream.flush();
			stream.close();
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public void printHeader(String filePath)
	{
		try
		{
		    RandomAccessFile aFile = new RandomAccessFile(filePath, "");
		    long fileSize = aFile.length();
		    ByteBuffer buf = ByteBuffer.allocate((int)fileSize);
		    aFile.read(buf.array());
		    buf.order(ByteOrder.LITTLE_ENDIAN);
		    
		    int prefix = 0xFF & buf.get();
		    
		    byte[] signatureBuf = new byte[5];
		    for (int i = 0; i < 5; i++) signatureBuf[i] = buf.get();
		    
		    String signature = new String(signatureBuf);
		    
		    int version = 0xFF & buf.get();
		    int headerLengthType = 0xFF & buf.get();
		    short headerLength = buf.getShort();

		    // out
		    System.out.println(strings[24] + prefix);
		    System.out.println(strings[9] + signature);
		    System.out.println(strings[7] + version);
		    System.out.println(strings[0] + headerLengthType);
		    System.out.println(strings[13] + headerLength);
		    
		    byte[] headerBuf = new byte[headerLength];
		    buf.get(headerBuf);
		    
		    String header = new String(headerBuf);
		    header.toCharArray();
		    
		    System.out.println(strings[26] + header);
		    
			aFile.close();
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	private static final String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[33];
		int index = 0;
		String encoded = "";
		int length = "".length();
		char chunkLength = '\u0007';
		int pos = -1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
		outer: while (true) {
			int key = 77;
			pos++;
			String chunk = encoded.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				while (true) {
					if (charCount <= charIndex) {
						String value = new String(chars).intern();
						switch (currentStage) {
							case 0:
								decoded[index++] = value;
								if ((pos += chunkLength) < length) {
									chunkLength = encoded.charAt(pos);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[index++] = value;
								if ((pos += chunkLength) < length) {
									chunkLength = encoded.charAt(pos);
									continue outer;
								}
								encoded = "";
								length = "".length();
								chunkLength = '\u0005';
								pos = -1;
								break;
						}
						key = 76;
						pos++;
						chunk = encoded.substring(pos, pos + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (charIndex % 7) {
						case 0:
							mask = 23;
							break;
						case 1:
							mask = 74;
							break;
						case 2:
							mask = 17;
							break;
						case 3:
							mask = 68;
							break;
						case 4:
							mask = 35;
							break;
						case 5:
							mask = 17;
							break;
						default:
							mask = 79;
							break;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
					charIndex++;
				}
			}
		}
	}
}
