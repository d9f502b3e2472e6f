package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;

/**
 * Backend method(s) for delay-time corrections.
 */
public class DelayTimeCorrection extends DelayTimeBase implements TabInfo
{
	private static final String[] strings = decodeStrings();

	/**
	 * Builds the string table from its encoded form.
	 */
	private static String[] decodeStrings()
	{
		String[] result = new String[15];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0004';
		int pos = -1;
		if (packed.isEmpty()) { java.util.Arrays.fill(result, ""); return result; } else
		outer:
		while(true){
			int key = 120;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int mode = -1;
			while(true){
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int currentKey = key;
				int n = 0;
				while(true){
					if(charCount <= n){
						String decoded = new String(chars).intern();
						switch(currentMode){
						case 0:
							result[count++] = decoded;
							if((pos += chunkLength) < packedLength){
								chunkLength = packed.charAt(pos);
								break;
							}
							return result;
						default:
							result[count++] = decoded;
							if((pos += chunkLength) < packedLength){
								chunkLength = packed.charAt(pos);
								continue outer;
							}
							packed = "";
							packedLength = "".length();
							chunkLength = '\u0011';
							pos = -1;
							break;
						}
						key = 67;
						pos++;
						chunk = packed.substring(pos, pos + chunkLength);
						mode = 0;
						break;
					}
					char ch = chars[n];
					int mask;
					switch(n % 7){
					case 0:
						mask = 4;
						break;
					case 1:
						mask = 127;
						break;
					case 2:
						mask = 93;
						break;
					case 3:
						mask = 70;
						break;
					case 4:
						mask = 1;
						break;
					case 5:
						mask = 30;
						break;
					default:
						mask = 1;
						break;
					}
					chars[n] = (char)(ch ^ (currentKey ^ mask));
					n++;
				}
			}
		}
	}


@Override
public String getTitle()
{

return strings[5];

}


@Override
public String getTooltip()
{

return strings[10];

}


@Override
public String getIdentifier()
{

return strings[13];

}

@Override
public boolean isAvailable()
{
	return true;
}

public DelayTimeCorrection()
{
	super(1000);
}

/**
 * Apply corrections to all shots in the refraction database.
 * This is done by adding the static correction value to the current delay time.  The offset
 is clipped at zero.
 */
@Override
public void applyShotCorrections()
{
	String mark = getMarker();
	try{
		if(ensemble.traceCount() < 1)
			return;
		RefractionHelper helper = RefractionHelper.getInstance();
		String offCol = Pecos.getColNameDT(dataType);
		int scCol, offsetCol, i, row, col;
		double dt, offset, percentage;
		ensemble.dictionary().getEntryIndex(strings[0],strings[11]);
		scCol = ensemble.dictionary().getEntryIndex(strings[8], strings[3]);
		offsetCol = ensemble.dictionary().getEntryIndex(strings[14], strings[4]);
		HashMap_Integer rowMap = helper.getShotRowMap();
		Table_Abstract table = helper.shotTable();
		percentage = 0.01*Tools_Widget.
			extractDouble(valueField, 50.0, 10.0, 100.0);
		col = table.column_indexOfColumn(offCol);
		for (i = 0; i < ensemble.traceCount(); i++) {
			EnsembleTrace trace = ensemble.trace(i);
			row = rowMap.get(trace.A);
			dt = trace.header().getDouble(scCol);
			offset = trace.header().getDouble(offsetCol);
			if(mark == null)
				return;
			if((dt > -0x012c)&&(dt < 300)){
				offset += percentage*dt;
				offset = Math.max(offset, 0.0);
				table.putDouble(row, col, offset);
				delayTimes().setValue(strings[14], offCol, trace.A, offset);
			}
			if(mark == null)
				break;
		}
		return;
	}
	catch(Exception e){
		ExceptionMonitor.add(e);
	}
}

/**
 * Apply corrections to all receivers in the refraction database.
 * This is done by adding the static correction value to the current delay time.  The offset
 is clipped at zero.
 */
@Override
public void applyReceiverCorrections()
{
	String mark = getMarker();
	try{
		if(ensemble.traceCount() < 1)
			return;
		RefractionHelper helper = RefractionHelper.getInstance();
		String offCol = Pecos.getColNameDT(dataType);
		int scCol, offsetCol, i, row, col;
		double dt, offset, percentage;
		ensemble.dictionary().getEntryIndex(strings[1], strings[7]);
		scCol = ensemble.dictionary().getEntryIndex(strings[9], strings[12]);
		offsetCol = ensemble.dictionary().getEntryIndex(strings[6], strings[2]);
		percentage = 0.01*Tools_Widget.
			extractDouble(valueField, 50.0, 10.0, 100.0);
		HashMap_Integer rowMap = helper.getReceiverRowMap();
		Table_Abstract table = helper.receiverTable();
		col = table.column_indexOfColumn(offCol);
		for (i = 0; i < ensemble.traceCount(); i++) {
			EnsembleTrace trace = ensemble.trace(i);
			row = rowMap.get(trace.A);
			dt = trace.header().getDouble(scCol);
			offset = trace.header().getDouble(offsetCol);
			if(mark == null)
				return;
			if((dt > -0x012c)&&(dt < 300)){
				offset += percentage*dt;
				offset = Math.max(offset, 0.0);
				table.putDouble(row, col, offset);
				delayTimes().setValue(strings[6], offCol, trace.A, offset);
			}
			if(mark == null)
				break;
		}
		return;
	}
	catch(Exception e){
		ExceptionMonitor.add(e);
	}
}


}
