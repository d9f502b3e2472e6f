package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel3;
import com.BrasaLin.Windows.Java2D.Paintables.Polygon;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class ShotEnsembleExporter extends ActionBase
{
	public String outputPath;
	public boolean enabled = false;
	public Polygon regionFilter = null;
	public boolean timeCorrection = false;
	public double nearOffset = 3000;
	public double midOffset = 6000;
	public double farOffset = 8000;
	public double minTime = -1e2;
	public double maxTime = -8e2;
	protected DelayTimeModel3 primaryDelayTime = new DelayTimeModel3();
	protected DelayTimeModel3 secondaryDelayTime = new DelayTimeModel3();
	
	private static int[] sharedIntBuffer;
	
	public ShotEnsembleExporter()
	{
		hasParameters = true;
		actionName = stringTable[10];
		undoable = false;
		actionFlags = 512;
	}

	@Override
	protected void prepare()
	{
	}
	
	protected void applyTimeCorrection( Ensemble ensemble )
	{
		try
		{
			// initialize delay time models
			primaryDelayTime.layerCount = 2;
			primaryDelayTime.velocities[0] = nearOffset;
			primaryDelayTime.velocities[1] = midOffset;
			primaryDelayTime.velocities[2] = farOffset;
			
			secondaryDelayTime.layerCount = 2;
			secondaryDelayTime.velocities[0] = nearOffset;
			secondaryDelayTime.velocities[1] = midOffset;
			secondaryDelayTime.velocities[2] = farOffset;
			
			// setup trace dictionary
			EnsembleHeaderDictionary dict = ensemble.dictionary();
			dict.getEntryIndex( stringTable[22], stringTable[8] );
			int idx9 = ensemble.dictionary().getEntryIndex( stringTable[23], stringTable[25] );
			ensemble.dictionary().getEntryIndex( stringTable[3], stringTable[6] );
			int idxB = ensemble.dictionary().getEntryIndex( stringTable[9], stringTable[26] );
			int idxC = ensemble.dictionary().getEntryIndex( stringTable[7], stringTable[19] );
			int idxD = ensemble.dictionary().getEntryIndex( stringTable[0], stringTable[20] );
			
			// process all traces
			for( int i = 0; i < ensemble.traceCount(); ++i )
			{
				// get trace header columns
				Column_Abstract traceHeader = ensemble.trace( i ).header();
				
				// offset
				float place = (float) traceHeader.getDouble( idxD );
				
				// delay times of both models
				primaryDelayTime.thicknesses[0] = traceHeader.getDouble( idxB )-minTime;
				primaryDelayTime.thicknesses[1] = minTime-maxTime;
				float t1 = (float) primaryDelayTime.delayTime( 1 );
				float t2 = (float) primaryDelayTime.delayTime( 2 );
				secondaryDelayTime.thicknesses[0] = traceHeader.getDouble( idx9 )-minTime;
				secondaryDelayTime.thicknesses[1] = minTime-maxTime;
				float t3 = (float) secondaryDelayTime.delayTime( 1 );
				float t4 = (float) secondaryDelayTime.delayTime( 2 );
				
				// near
				float f = 1e3f*place/(float)nearOffset;
				
				// mid
				f = Math.min( f, 1e3f*place/(float)midOffset+t1+t3 );
				
				// far
				f = Math.min( f, 1e3f*place/(float)farOffset+t2+t4 );
				
				// corrected time into trace header column
				traceHeader.putFloat( idxC, f );
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	@Override
	public boolean execute( IProgressMonitor progressMonitor )
	{
		try
		{
			parameterTree.string_get( stringTable[27], stringTable[0] );
			
			// current refraction document
			RefractionHelper currentRefractionDoc = RefractionHelper.getInstance();
			
			// shot table
			Table_Abstract table_shotAttributes = currentRefractionDoc.shotTable();
			
			// shot table column names
			int idx1 = table_shotAttributes.column_indexOfColumn( stringTable[21] );
			int idx2 = table_shotAttributes.column_indexOfColumn( stringTable[6] );
			int idx3 = table_shotAttributes.column_indexOfColumn( stringTable[11] );
			int idx4 = table_shotAttributes.column_indexOfColumn( stringTable[5] );
			int idx5 = table_shotAttributes.column_indexOfColumn( stringTable[26] );
			int idx6 = -9999;
			int idx7 = -9999;
			if( table_shotAttributes.column_exists( stringTable[28] ) ) idx6 = table_shotAttributes.column_indexOfColumn( stringTable[18] );
			if( table_shotAttributes.column_exists( stringTable[1] ) ) idx7 = table_shotAttributes.column_indexOfColumn( stringTable[2] );
	
			double x = 0.0;
			double y = 0.0;
			Ensemble ensemble = new Ensemble();
			BufferedWriter writer2 = new BufferedWriter( new FileWriter( outputPath ) );

			// process each shot in the table
			for( int i = 0; i < table_shotAttributes.row_count(); ++i )
			{
				// shot location
				x = table_shotAttributes.getDouble( i, idx3 );
				y = table_shotAttributes.getDouble( i, idx4 );
	
				boolean skip = false;
				
				// region filter
				if( enabled && regionFilter != null )
				{
					skip = !regionFilter.containsPoint( x, y );
				}
				
				// exclude shots outside the region or flagged in the table
				if( !skip && table_shotAttributes.getBool( i, idx2 ) == false )
				{
					// shot number
					int shotNumber = table_shotAttributes.getInt( i, idx1 );
					
					// harvest shot ensemble
					ensemble.clearTraces( false );
					currentRefractionDoc.ensemble_Shot( ensemble, shotNumber, false );
					
					// time correction
					if( timeCorrection ) applyTimeCorrection( ensemble );
					
					// export shot ensemble
					writer2.write( stringTable[14] );
					writer2.write( Integer.toString( shotNumber )+" " );
					writer2.write( table_shotAttributes.getString( i, idx3 )+" " );
					writer2.write( table_shotAttributes.getString( i, idx4 )+" " );
					writer2.write( table_shotAttributes.getString( i, idx5 )+" " );
					if( idx6 >= 0 )
					{
						writer2.write( table_shotAttributes.getString( i, idx6 )+" " );
					}
					else writer2.write( stringTable[4] );
					if( idx7 >= 0 )
					{
						writer2.write( table_shotAttributes.getString( i, idx7 )+" " );
					}
					else writer2.write( stringTable[24] );
					writer2.newLine();
					
					// receiver location dictionary column index
					EnsembleHeaderDictionary dictionary = ensemble.dictionary();
					dictionary.getEntryIndex( stringTable[23], stringTable[6] );
					int headerIndexLanduseB = ensemble.dictionary().getEntryIndex( stringTable[23], stringTable[16] );
					int headerIndexLanduseC = ensemble.dictionary().getEntryIndex( stringTable[23], stringTable[17] );
					int headerIndexLanduseD = ensemble.dictionary().getEntryIndex( stringTable[23], stringTable[12] );
					int headerIndexLanduseE = ensemble.dictionary().getEntryIndex( stringTable[23], stringTable[26] );
					int hoffsetIndex = ensemble.dictionary().getEntryIndex( stringTable[0], stringTable[15] );
					
					// process each trace in shot ensemble
					for( int i2 = 0; i2 < ensemble.traceCount(); ++i2 )
					{
						// receiver location header
						EnsembleTrace et = ensemble.trace( i2 );
						float f = et.header().getFloat( hoffsetIndex );
						double hoffset = et.header().getDouble( headerIndexLanduseC );
						double z = et.header().getFloat( headerIndexLanduseD );

						boolean inside = true;
						
						// region filter
						if( enabled && regionFilter != null )
						{
							inside = regionFilter.containsPoint( hoffset, z );
						}
						
						// only receivers inside the region with a positive value
						if( inside && f > 0f )
						{
							// export receiver location
							writer2.write( stringTable[13] );
							writer2.write( Integer.toString( et.header().getInt( headerIndexLanduseB ) )+" " );
							writer2.write( et.header().getString( headerIndexLanduseC )+" " );
							writer2.write( et.header().getString( headerIndexLanduseD )+" " );
							writer2.write( et.header().getString( headerIndexLanduseE )+" " );
							writer2.write( et.header().getString( hoffsetIndex )+" " );
							writer2.newLine();
						}
					}
				}
				
				progressMonitor.setPercentDone( 100e0*(double)i/(double)table_shotAttributes.row_count() );
				
				// stop when cancelled
				if( cancelRequested ) i = 100000000;
			}

			writer2.close();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			
			errorMessage = e.getMessage();
			errorOccurred = true;
			return false;
		}
		
		return true;
	}
	
	public static void setSharedIntBuffer( int[] array )
	{
		sharedIntBuffer = array;
	}
	
	public static int[] getSharedIntBuffer()
	{
		return sharedIntBuffer;
	}

	private final static String[] stringTable;
	static
	{
		String[] strings = new String[29];
		int stringIndex = 0;
		int[] numbers = new int[5];
		String ecstasy = "";
		int ecstasyLength = "".length();
		setSharedIntBuffer( numbers );
		char ecstasyChunkSize = '\u0005';
		int currentNumber = 44;
		boolean secondPart = false;
		int pos = -1;
		if (ecstasy.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
		while( true )
		{
			pos++;
			String ecstasyChunk = ecstasy.substring( pos, pos+ecstasyChunkSize );
			strings[stringIndex++] = new String( stringChunkDecode( ecstasyChunk.toCharArray(), currentNumber ) ).intern();
			pos += ecstasyChunkSize;
			if( pos < ecstasyLength )
			{
				// next chunk length is stored before each chunk
				ecstasyChunkSize = ecstasy.charAt( pos );
				continue;
			}
			if( secondPart ) break;
			
			// continue with the second encoded part
			ecstasy = "";
			ecstasyLength = "".length();
			ecstasyChunkSize = '\u0004';
			currentNumber = 72;
			secondPart = true;
			pos = -1;
		}
		stringTable = strings;
	}

	private static char[] stringChunkDecode( char[] ecstasy, int number )
	{
		char[] chars = ecstasy;
		for( int i = 0; i < chars.length; ++i )
		{
			int mask;
			switch( i%7 )
			{
			case 0:
				mask = 101;
				break;
			case 1:
				mask = 23;
				break;
			case 2:
				mask = 71;
				break;
			case 3:
				mask = 20;
				break;
			case 4:
				mask = 44;
				break;
			case 5:
				mask = 121;
				break;
			default:
				mask = 37;
				break;
			}
			chars[i] = (char)(chars[i]^(number^mask));
		}
		return chars;
	} 
}
