package com.SoldeBex.Data.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public class SyntheticCreator {
	
	
	//--------------------------------------------------------------------
	//-                     member data, geometry information
	//--------------------------------------------------------------------
	
	//---shots
	protected Table_Abstract shotTable;
	
	//---receivers
	protected Table_Abstract receiverTable;
	
	//---map of TraceID value to row in table
	protected HashMap_Integer shotMap;
	protected HashMap_Integer receiverMap;
	
	
	//--------------------------------------------------------------------
	//-                       geometry parameters
	//--------------------------------------------------------------------

	//---global geometry
	protected int numShots;
	protected int numReceivers;
	protected int tracesPerShot;
	protected long totalTraces;
	protected double receiverIntervalX;
	protected double shotIntervalX;
	protected double receiverIntervalY;
	protected double shotIntervalY;
	protected int shotGridCols;
	protected int receiverGridCols;
	protected int shotGridRows;
	protected int receiverGridRows;
	protected double shotOriginX;
	protected double shotOriginY;
	protected double receiverOriginX;
	protected double receiverOriginY;
	protected double offsetX;
	protected double offsetY;
	protected double shotExtentX;
	protected double shotExtentY;
	protected double receiverExtentX;
	protected double receiverExtentY;
	
	//---search rectangle
	protected int searchCols;
	protected int searchRows;
	
	//---trace length
	protected double traceLength;
	
	//---velocity model
	protected double layer1Thickness;
	protected double layer2Thickness;
	protected double layer3Thickness;
	protected double velocity1;
	protected double velocity2;
	protected double velocity3;
	protected double velocity4;
	
	
	//--------------------------------------------------------------------
	//-                       Default parameter values
	//--------------------------------------------------------------------
	
	public static final int DEFAULT_ID_BASE = 1000; //-- trace IDs of shots and receivers are 1000 based
	
	public static final int DEFAULT_RECEIVER_COUNT = 2000;
	public static final int DEFAULT_TRACES_PER_SHOT = 500;
	
	public static final double DEFAULT_SHOT_INTERVAL_X = 100;
	public static final double DEFAULT_SHOT_INTERVAL_Y = 800;
	public static final double DEFAULT_RECEIVER_INTERVAL_X = 100;
	public static final double DEFAULT_RECEIVER_INTERVAL_Y = 800;
	
	public static final double DEFAULT_RESERVED_VALUE = 2000;
	
	public static final double DEFAULT_OFFSET_X = 100000;
	public static final double DEFAULT_OFFSET_Y = 100000;
	
	public static final double DEFAULT_LAYER1_THICKNESS = 300;
	public static final double DEFAULT_LAYER2_THICKNESS = 300;
	public static final double DEFAULT_LAYER3_THICKNESS = 300;
	public static final double DEFAULT_VELOCITY1 = 3000;
	public static final double DEFAULT_VELOCITY2 = 5000;
	public static final double DEFAULT_VELOCITY3 = 7000;
	public static final double DEFAULT_VELOCITY4 = 9000;
	
	
	//--------------------------------------------------------------------
	//-                       string table
	//--------------------------------------------------------------------
	
	private static final String[] STRINGS;
	
	static {
		String[] decoded = new String[52];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0002';
		int position = -1;
		int key = 26;
		boolean lastBlock = false;
		
		//---each entry is prefixed by its length; two packed blocks with different keys
		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int charIx = 0; charIx < chars.length; charIx++) {
				int mask;
				switch (charIx % 7) {
					case 0:
						mask = 106;
						break;
					case 1:
						mask = 67;
						break;
					case 2:
						mask = 99;
						break;
					case 3:
						mask = 23;
						break;
					case 4:
						mask = 116;
						break;
					case 5:
						mask = 59;
						break;
					default:
						mask = 48;
						break;
				}
				chars[charIx] = (char) (chars[charIx] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\t';
			position = -1;
			key = 104;
			lastBlock = true;
		}
		STRINGS = decoded;
	}
	
	
	
	
	//--------------------------------------------------------------------
	//-                       construction and initialization
	//--------------------------------------------------------------------
	
	public SyntheticCreator(){
		
		shotTable = new Table_Memory();
		receiverTable = new Table_Memory();
		
	}
	
	
	
	
	//--------------------------------------------------------------------
	//-                       ensemble creation
	//---
	//-- Creates shot, receiver and trace header entries for every receiver
	//--  found for the shot.  If withWavelet is true, this will create wavelets.
	//--  Otherwise, it will just write out first breaks with a single sample
	//--  per trace.
	//--
	//--  The sample interval is 4ms.
	//--
	//--------------------------------------------------------------------
	
	public void createEnsemble(Ensemble ensemble, //-- ensemble (preallocated and initialized)
							   int t_ensembleNum, //-- ID for ensemble / shot
							   boolean withWavelet //-- do picks on full ensemble, and assign a wavelet
							   ){ 

		try {

			//---header entries
			EnsembleHeaderDictionary ensembleDict = ensemble.dictionary();
			int entry_Line_Shot = ensembleDict.addEntry(STRINGS[41], STRINGS[13], DataType.Int);
			int entry_Station_Shot = ensembleDict.addEntry(STRINGS[41], STRINGS[49], DataType.Int);
			int entry_TraceIndex_Shot = ensembleDict.addEntry(STRINGS[41], STRINGS[22], DataType.Int);
			int entry_XCoord_Shot = ensembleDict.addEntry(STRINGS[41], STRINGS[31], DataType.Double);
			int entry_YCoord_Shot = ensembleDict.addEntry(STRINGS[41], STRINGS[40], DataType.Double);
			int entry_Elevation_Shot = ensembleDict.addEntry(STRINGS[41], STRINGS[17], DataType.Double);
			int entry_SequenceNumber_Shot = ensembleDict.addEntry(STRINGS[41], STRINGS[20], DataType.Int);
			int entry_isActive_Shot = ensembleDict.addEntry(STRINGS[41], STRINGS[23], DataType.Bool);
			
			int entry_Line_Receiver = ensembleDict.addEntry(STRINGS[18], STRINGS[13], DataType.Int);
			int entry_Station_Receiver = ensembleDict.addEntry(STRINGS[18], STRINGS[49], DataType.Int);
			int entry_TraceIndex_Receiver = ensembleDict.addEntry(STRINGS[18], STRINGS[22], DataType.Int);
			int entry_XCoord_Receiver = ensembleDict.addEntry(STRINGS[18], STRINGS[31], DataType.Double);
			int entry_YCoord_Receiver = ensembleDict.addEntry(STRINGS[18], STRINGS[40], DataType.Double);
			int entry_Elevation_Receiver = ensembleDict.addEntry(STRINGS[18], STRINGS[17], DataType.Double);
			int entry_isActive_Receiver = ensembleDict.addEntry(STRINGS[18], STRINGS[23], DataType.Bool);
			
			int entry_traceType_Trace = ensembleDict.addEntry(STRINGS[35], STRINGS[50], DataType.Int);
			int entry_offset_X_Trace = ensembleDict.addEntry(STRINGS[37], STRINGS[48], DataType.Double);
			int entry_offset_Y_Trace = ensembleDict.addEntry(STRINGS[37], STRINGS[14], DataType.Double);
			int entry_cdpCoord_X_Trace = ensembleDict.addEntry(STRINGS[37], STRINGS[42], DataType.Int);
			int entry_cdpCoord_Y_Trace = ensembleDict.addEntry(STRINGS[37], STRINGS[36], DataType.Int);
			int entry_min_Offset = ensembleDict.addEntry(STRINGS[37], STRINGS[10], DataType.Int);
			
			
			
			//---copy shot info
			int rowOfShotForEnsemble = shotMap.get(t_ensembleNum);
			
			int columnOf_Line_Shot = shotTable.column_indexOfColumn(STRINGS[13]);
			int columnOf_Station_Shot = shotTable.column_indexOfColumn(STRINGS[49]);
			int columnOf_TraceIndex_Shot = shotTable.column_indexOfColumn(STRINGS[22]);
			int columnOf_XCoord_Shot = shotTable.column_indexOfColumn(STRINGS[31]);
			int columnOf_YCoord_Shot = shotTable.column_indexOfColumn(STRINGS[40]);
			int columnOf_SequenceNumber_Shot = shotTable.column_indexOfColumn(STRINGS[20]);
			int columnOf_IsActive_Shot = shotTable.column_indexOfColumn(STRINGS[23]);
			
			int columnOf_Line_Receiver = receiverTable.column_indexOfColumn(STRINGS[13]);
			int columnOf_Station_Receiver = receiverTable.column_indexOfColumn(STRINGS[49]);
			int columnOf_TraceIndex_Receiver = receiverTable.column_indexOfColumn(STRINGS[22]);
			int columnOf_XCoord_Receiver = receiverTable.column_indexOfColumn(STRINGS[31]);
			int columnOf_YCoord_Receiver = receiverTable.column_indexOfColumn(STRINGS[40]);
			int columnOf_IsActive_Receiver = receiverTable.column_indexOfColumn(STRINGS[23]);
			
			int value_Line_Shot = this.shotTable.getInt(rowOfShotForEnsemble, columnOf_Line_Shot);
			int value_Station_Shot = this.shotTable.getInt(rowOfShotForEnsemble, columnOf_Station_Shot);
			int value_TraceIndex_Shot = this.shotTable.getInt(rowOfShotForEnsemble, columnOf_TraceIndex_Shot);
			double value_XCoord_Shot = this.shotTable.getDouble(rowOfShotForEnsemble, columnOf_XCoord_Shot);
			double value_YCoord_Shot = this.shotTable.getDouble(rowOfShotForEnsemble, columnOf_YCoord_Shot);
			int value_SequenceNumber_Shot = this.shotTable.getInt(rowOfShotForEnsemble, columnOf_SequenceNumber_Shot);
			boolean value_IsActive_Shot = this.shotTable.getBool(rowOfShotForEnsemble, columnOf_IsActive_Shot);
			
			
			
			
			//--------------------------------------------------------------------
			//-                       Generate traces for ensemble
			//---
			//-- Fill out shot and receiver cols.
			//-- Compute CDP map coord and azimuth and offset;
			//--
			//--------------------------------------------------------------------
			

			//---find receivers
			int [] receivers = findReceivers(t_ensembleNum);
			
			
			//---iterate found receivers
			for (int receiverTraceID: receivers){

				//---create trace
				EnsembleTrace trace = ensemble.addTrace();
				
				//---get values for receiver
				int rowOfReceiverForTrace = this.receiverMap.get(receiverTraceID);
				int value_Line_Receiver = this.receiverTable.getInt(rowOfReceiverForTrace, columnOf_Line_Receiver);
				int value_Station_Receiver = this.receiverTable.getInt(rowOfReceiverForTrace, columnOf_Station_Receiver);
				int value_TraceIndex_Receiver = this.receiverTable.getInt(rowOfReceiverForTrace, columnOf_TraceIndex_Receiver);;
				double value_XCoord_Receiver = this.receiverTable.getDouble(rowOfReceiverForTrace, columnOf_XCoord_Receiver);
				double value_YCoord_Receiver = this.receiverTable.getDouble(rowOfReceiverForTrace, columnOf_YCoord_Receiver);
				boolean value_IsActive_Receiver = this.receiverTable.getBool(rowOfReceiverForTrace, columnOf_IsActive_Receiver);;
				
				
				//---fill in header values
				trace.header().putInt(entry_traceType_Trace, 1);
				
				trace.header().putInt(entry_Line_Shot, value_Line_Shot);
				trace.header().putInt(entry_Station_Shot, value_Station_Shot);
				trace.header().putInt(entry_TraceIndex_Shot, value_TraceIndex_Shot);
				trace.header().putDouble(entry_XCoord_Shot, value_XCoord_Shot);
				trace.header().putDouble(entry_YCoord_Shot, value_YCoord_Shot);
				trace.header().putDouble(entry_Elevation_Shot, 100);
				trace.header().putInt(entry_SequenceNumber_Shot, value_SequenceNumber_Shot);
				trace.header().putBool(entry_isActive_Shot, value_IsActive_Shot);
				
				trace.header().putInt(entry_Line_Receiver, value_Line_Receiver);
				trace.header().putInt(entry_Station_Receiver, value_Station_Receiver);
				trace.header().putInt(entry_TraceIndex_Receiver, value_TraceIndex_Receiver);
				trace.header().putDouble(entry_XCoord_Receiver, value_XCoord_Receiver);
				trace.header().putDouble(entry_YCoord_Receiver, value_YCoord_Receiver);
				trace.header().putDouble(entry_Elevation_Receiver, 100);
				trace.header().putBool(entry_isActive_Receiver, value_IsActive_Receiver);
				
				
				//---offset computations are performed below
				
				
				
				//---compute CDP map coord (mapx, mapy is x, y / 100)
				double cdpX = (value_XCoord_Shot + value_XCoord_Receiver) / 2.0;
				double cdpY = (value_YCoord_Shot + value_YCoord_Receiver) / 2.0;
				int cdpMapX = (int) (cdpX / 100.0);
				int cdpMapY = (int) (cdpY / 100.0);
				
				
				//---fill in offset / cdp header values
				try{
					trace.header().putDouble(entry_offset_X_Trace, cdpX);
					trace.header().putDouble(entry_offset_Y_Trace, cdpY);
					trace.header().putInt(entry_cdpCoord_X_Trace, cdpMapX);
					trace.header().putInt(entry_cdpCoord_Y_Trace, cdpMapY);
				}catch(Exception ex){throw ex;}
			}
			
			//---request tools to compute offset and azimuth values for ensemble
			Tools_Ensemble.computeAzimuthAndOffset(ensemble);
			
			
			
			//--------------------------------------------------------------------
			//-                       Generate wavelet for ensemble
			//---
			//-- Setup wavelet parameters
			//-- Calculate first breaks
			//-- Generate wavelet samples as array of float to the proper translation
			//--  along the timeline
			//-- Store wavelet in each trace as an array, assigning to corresponding
			//--  sample index.
			//--
			//-- header, offset entry is looked up
			//--
			//-- only generates the wavelet if withWavelet is true
			//--
			//--------------------------------------------------------------------
			
			int offsetEntry = ensemble.dictionary().getEntryIndex(STRINGS[37], STRINGS[34]);
			
			if (withWavelet){
			
				double sampleRate = 4; //-- in ms
				int numSamples = (int)(traceLength / sampleRate + .5); //-- rounded proper count from traceLength
				float [] samples = new float[numSamples];
				
				//---
				//-- setup wavelet parameters (could pull into args or members)
				//---
				float wavelet_Alpha_Attenuation_Const = .012f;
				float wavelet_Beta_P_Const = .007f;
				float wavelet_AmplitudePeak = 100;
			
				
				
				//--------------------------------------------------------------------
				//-                       process traces
				//---
				//--  (iters per trace)
				//-- calculate first breaks
				//-- calculate wavelet samples as contribution to amplitudes at points along time/depth axis
				//-- insert array of samples, continued after trace header information 
				//-- set sample interval to be sample rate, first sample time value to 0ms
				//--
				//--------------------------------------------------------------------
				
				
				//---step through each trace
				for (int i = 0; i < ensemble.traceCount(); i++){
					EnsembleTrace trace = ensemble.trace(i);
					
					//--------------------------------------------------------------------
					//-                       calculate first break layers
					//---
					//-- defaults: v1 = 3000
					//-- v2 = 5000, v3 = 7000, v4 = 9000
					//--
					//--------------------------------------------------------------------
					
					
					//---
					//-- calculate first break time for v1
					//--  (offset * 1000) / v1 = time in ms
					//---
					
					double offset = trace.header().getDouble(offsetEntry);
					
					//---clear samples left from the previous trace
					Arrays.fill(samples, 0.0f);
					
					double ms_FirstBreak_V1 = (offset * 1000) / this.velocity1;
					
					
					//--------------------------------------------------------------
					//-- calc first break for V2
					//--------------------------------------------------------------
					
					//---
					//-- The path length term of layer 1 is calculated as
					//--   thickness * 1000 * sqrt(v2^2 - v1^2) / (v2 * v1)
					//--   then 2 times that is used for the total of twice paths.
					//-- 
					//--   The reduced offset is
					//--   offset * 1000 / v2
					//--   and both are added for the first break time.
					//---
					
					
					//---horiz dist traveled in layer 1, for twice paths
					double twicePathV1 = 2 * (this.layer1Thickness * 1000 * Math.sqrt((this.velocity2*this.velocity2) - (this.velocity1*this.velocity1)) / (this.velocity2 * this.velocity1));  
					
					
					//---calculate reduce offset for twice paths, v2
					double reducedOffsetV2 = (offset * 1000) / this.velocity2;

					
					//---full calc for v2 first break
					double ms_FirstBreak_V2 = reducedOffsetV2 + twicePathV1;

					

					//--------------------------------------------------------------
					//-- calc first break for V3
					//--------------------------------------------------------------
					
					//---
					//-- similar to v2, but uses thickness layers of 1 and 2
					//--    velocity layers 1 and 2
					//---
					
					//---this is v dist for v1 twice path + v dist for v2 twice path
					double twicePathV2 = (2 * (this.layer1Thickness * 1000 * Math.sqrt((this.velocity3*this.velocity3) - (this.velocity1*this.velocity1)) / (this.velocity3 * this.velocity1)))
										+(2 * (this.layer2Thickness * 1000 * Math.sqrt((this.velocity3*this.velocity3) - (this.velocity2*this.velocity2)) / (this.velocity3 * this.velocity2)));
					
					//---reduced offset for v3
					double reducedOffsetV3 = (offset * 1000) / this.velocity3;
					
					//---full calc for v3 first break time
					double ms_FirstBreak_V3 = reducedOffsetV3 + twicePathV2;

					
					//--------------------------------------------------------------
					//-- calc first break for V4
					//--------------------------------------------------------------
					
					//---
					//-- similar to others, but uses thickness layers of 1,2,3
					//--    velocity layers 1,2,3
					//---
					
					
					//---this is v dist for v1 twice path + v dist for v2 twice path + v dist for v3 twice path
					double twicePathV3 = (2 * (this.layer1Thickness * 1000 * Math.sqrt((this.velocity4*this.velocity4) - (this.velocity1*this.velocity1)) / (this.velocity4 * this.velocity1)))
										+(2 * (this.layer2Thickness * 1000 * Math.sqrt((this.velocity4*this.velocity4) - (this.velocity2*this.velocity2)) / (this.velocity4 * this.velocity2)))
										+(2 * (this.layer3Thickness * 1000 * Math.sqrt((this.velocity4*this.velocity4) - (this.velocity3*this.velocity3)) / (this.velocity4 * this.velocity3)));
					
					
					//---reduced offset for v4
					double reducedOffsetV4 = (offset * 1000) / this.velocity4;
					
					//---full calc for v4 first break time
					double ms_FirstBreak_V4 = reducedOffsetV4 + twicePathV3;
					
					//--------------------------------------------------------------
					//-- find minimum first break time out of the 4
					//--------------------------------------------------------------
					
					//---
					//-- determine which layer has the lowest first break time
					//---
					
					double first = Math.min(ms_FirstBreak_V1, ms_FirstBreak_V2);
					double second = Math.min(ms_FirstBreak_V3, ms_FirstBreak_V4);
					
					//---
					//-- set header value for min first break time
					//---
					double first_min = Math.min(first, second);
					trace.header().putInt(entry_min_Offset, (int)first_min); //-- translate to integer
					
					
					//--------------------------------------------------------------------
					//-                       generate wavelet amplitudes
					//---
					//-- do the following for each trace:
					//--  layers:
					//--    calc abs value of arrival time for midpoint of wavelet
					//--    iterate sample aray, at each point calc x (time) value and
					//--      subtract arrival time, and take abs value
					//--    calculate damping factor (cos at x / p) and multiply it with exponential of -x / alpha
					//--    multiply by the amplitude peak
					//--    add damped value to sample array at x coord
					//--------------------------------------------------------------------
					
					
					//--------------------------------------------------------------
					//- Layer 1
					//--------------------------------------------------------------
					
					//----
					//-- calc abs value of arrival time for midpoint of wavelet
					//---
					
					double ms_abs_arrivalTime = 1000 * offset / this.velocity1;
					
					
					
					//--
					//-- iterate sample aray, at each point calc x (time) value and
					//--   subtract arrival time, and take abs value.
					//--  THEN
					//--   calculate damping factor (cos at x / p) and multiply it with exponential of -x / alpha
					//--  multiply by the amplitude peak
					//--  add damped value to sample array at x coord
					//---
					for (int wavearrayIx = 0; wavearrayIx < samples.length; wavearrayIx++){
						
						//---calc time
						float time = wavearrayIx * (float)sampleRate;
						
						//---diff of abs value for time
						float diff_abs_arrivalTime = (float)Math.abs(.001 * (ms_abs_arrivalTime - time));
						
						//---calc amplitude / value at point on curve
						float sampleDampingVal = (float) (Math.cos(diff_abs_arrivalTime/wavelet_Beta_P_Const) * Math.exp((0 - diff_abs_arrivalTime) / wavelet_Alpha_Attenuation_Const));
						
						//---extra bonus amplitude assignment
						float sampleAmplitude = wavelet_AmplitudePeak * sampleDampingVal;
						
						//---assign sample [wavearrayIx] += damping value (damp*level)
						
					
						samples[wavearrayIx] = samples[wavearrayIx] + sampleAmplitude;
						
					}
					
					
					
					//--------------------------------------------------------------
					//- Layer 2
					//--------------------------------------------------------------
					
					//----
					//-- v2 calc
					//---
					
					//---calc abs value of arrival time for midpoint of wavelet
					
					
					double v2_pathLength = 1000 * layer1Thickness
									     * Math.sqrt((velocity2 * velocity2) - (velocity1 * velocity1))
									     / (velocity2 * velocity1);
					
					double v2_ReducedOffset = (1000 * offset) / velocity2;
					
					double v2_abs_arrivalTime = (2 * v2_pathLength) + v2_ReducedOffset;
					
					
					//--
					//-- iterate sample aray, at each point calc x (time) value and
					//--   subtract arrival time, and take abs value.
					//--  THEN
					//--   calculate damping factor (cos at x / p) and multiply it with exponential of -x / alpha
					//--  multiply by the amplitude peak
					//--  add damped value to sample array at x coord
					//---
					for (int wavearrayIx = 0; wavearrayIx < samples.length; wavearrayIx++){
						
						//---calc time
						float time = wavearrayIx * (float)sampleRate;
						
						//---diff of abs value for time
						float diff_abs_arrivalTime = (float)Math.abs(.001 * (v2_abs_arrivalTime - time));
						
						//---calc amplitude / value at point on curve
						float sampleDampingVal = (float) (Math.cos(diff_abs_arrivalTime/wavelet_Beta_P_Const) * Math.exp((0 - diff_abs_arrivalTime) / wavelet_Alpha_Attenuation_Const));
						
						//---extra bonus amplitude assignment
						float sampleAmplitude = wavelet_AmplitudePeak * sampleDampingVal;
						
						//---assign sample [wavearrayIx] += damping value (damp*level)
						samples[wavearrayIx] = samples[wavearrayIx] + sampleAmplitude;
						
					}
					
					
					//--------------------------------------------------------------
					//- Layer 3
					//--------------------------------------------------------------
					
					//----
					//-- v3 calc
					//---
					
					//---calc abs value of arrival time for midpoint of wavelet
					
					
					double v3_pathLength = (1000 * layer1Thickness
									     * Math.sqrt((velocity3 * velocity3) - (velocity1 * velocity1))
									     / (velocity3 * velocity1))
									    +(1000 * layer2Thickness
									     * Math.sqrt((velocity3 * velocity3) - (velocity2 * velocity2))
									     / (velocity3 * velocity2));
					
					double v3_ReducedOffset = (1000 * offset) / velocity3;
					
					double v3_abs_arrivalTime = (2 * v3_pathLength) + v3_ReducedOffset;
					
					
					//--
					//-- iterate sample aray, at each point calc x (time) value and
					//--   subtract arrival time, and take abs value.
					//--  THEN
					//--   calculate damping factor (cos at x / p) and multiply it with exponential of -x / alpha
					//--  multiply by the amplitude peak
					//--  add damped value to sample array at x coord
					//---
					for (int wavearrayIx = 0; wavearrayIx < samples.length; wavearrayIx++){
						
						//---calc time
						float time = wavearrayIx * (float)sampleRate;
						
						//---diff of abs value for time
						float diff_abs_arrivalTime = (float)Math.abs(.001 * (v3_abs_arrivalTime - time));
						
						//---calc amplitude / value at point on curve
						float sampleDampingVal = (float) (Math.cos(diff_abs_arrivalTime/wavelet_Beta_P_Const) * Math.exp((0 - diff_abs_arrivalTime) / wavelet_Alpha_Attenuation_Const));
						
						//---extra bonus amplitude assignment
						float sampleAmplitude = wavelet_AmplitudePeak * sampleDampingVal;
						
						//---assign sample [wavearrayIx] += damping value (damp*level)
						samples[wavearrayIx] = samples[wavearrayIx] + sampleAmplitude;
						
					}
				
					
					//--------------------------------------------------------------
					//- Layer 4
					//--------------------------------------------------------------
					
					//----
					//-- v4 calc
					//---
					
					//---calc abs value of arrival time for midpoint of wavelet
					
					
					double v4_pathLength = (1000 * layer1Thickness
									     * Math.sqrt((velocity4 * velocity4) - (velocity1 * velocity1))
									     / (velocity4 * velocity1))
									    +(1000 * layer2Thickness
									     * Math.sqrt((velocity4 * velocity4) - (velocity2 * velocity2))
									     / (velocity4 * velocity2))
									    +(1000 * layer3Thickness
						    		     * Math.sqrt((velocity4 * velocity4) - (velocity3 * velocity3))
						    		     / (velocity4 * velocity3));
					
					
					double v4_ReducedOffset = (1000 * offset) / velocity4;
					
					double v4_abs_arrivalTime = (2 * v4_pathLength) + v4_ReducedOffset;
					
					
					//--
					//-- iterate sample aray, at each point calc x (time) value and
					//--   subtract arrival time, and take abs value.
					//--  THEN
					//--   calculate damping factor (cos at x / p) and multiply it with exponential of -x / alpha
					//--  multiply by the amplitude peak
					//--  add damped value to sample array at x coord
					//---
					for (int wavearrayIx = 0; wavearrayIx < samples.length; wavearrayIx++){
						
						//---calc time
						float time = wavearrayIx * (float)sampleRate;
						
						//---diff of abs value for time
						float diff_abs_arrivalTime = (float)Math.abs(.001 * (v4_abs_arrivalTime - time));
						
						//---calc amplitude / value at point on curve
						float sampleDampingVal = (float) (Math.cos(diff_abs_arrivalTime/wavelet_Beta_P_Const) * Math.exp((0 - diff_abs_arrivalTime) / wavelet_Alpha_Attenuation_Const));
						
						//---extra bonus amplitude assignment
						float sampleAmplitude = wavelet_AmplitudePeak * sampleDampingVal;
						
						//---assign sample [wavearrayIx] += damping value (damp*level)
						samples[wavearrayIx] = samples[wavearrayIx] + sampleAmplitude;
						
					}
					
					
					//-------------------------
					//- assign array (set trace array data)
					//-------------------------
					
					trace.data().insertArray(samples, numSamples);
					
					
					//-------------------------
					//- set sample rate for trace data
					//-------------------------
					
					trace.data().setSampleInterval((float)sampleRate);
					
					//-------------------------
					//- set first sample coord to 0 ms
					//-------------------------
					
					trace.data().setFirstSampleCoord(0);
					
				}
			}
			else{ //-- if (withWavelet){...} else...
			
				//--------------------------------------------------------------------
				//-                       no wavelet creation
				//--------------------------------------------------------------------
				
				
				//--------------------------------------------------------------------
				//-                       process traces
				//---
				//--  (iters per trace)
				//-- calculate first break
				//-- set header value for min first break
				//-- set trace data sample array
				//-- set sample interval to be sample rate, first sample time value to 0
				//--------------------------------------------------------------------
				
				
				//---set sample rate (4ms)
				float sampleRate = 4.0f;
				
				//---step through each trace
				for (int i = 0; i < ensemble.traceCount(); i++){
					EnsembleTrace trace = ensemble.trace(i);
					
					
					//--------------------------------------------------------------------
					//-                       set first breaks
					//---
					//-- the process is the same as for calculating with wavelet creation,
					//--  but this only sets the min first break for the trace
					//--------------------------------------------------------------------
					
					
					//--------------------------------------------------------------
					//-- calc offset and first breaks for each velocity layer
					//--------------------------------------------------------------
					
					//---
					//-- reuse code from section above, with wavelet creation.  Code is the same 
					//--   just w/o the sample loops
					//---
					
					
					float [] sample = new float[1];
					
					
					
					//--------------------------------------------------------------
					//-- calculations
					//--------------------------------------------------------------
					double offset = trace.header().getDouble(offsetEntry);
					
					double ms_FirstBreak_V1 = (offset * 1000) / this.velocity1;
					
					double twicePathV1 = (2 * (this.layer1Thickness * 1000 * Math.sqrt((this.velocity2*this.velocity2) - (this.velocity1*this.velocity1)) / (this.velocity2 * this.velocity1)));
					
					double reducedOffsetV2 = (offset * 1000) / this.velocity2;

					double ms_FirstBreak_V2 = reducedOffsetV2 + twicePathV1;
					
					double twicePathV2 = (2 * (this.layer1Thickness * 1000 * Math.sqrt((this.velocity3*this.velocity3) - (this.velocity1*this.velocity1)) / (this.velocity3 * this.velocity1)))
							+(2 * (this.layer2Thickness * 1000 * Math.sqrt((this.velocity3*this.velocity3) - (this.velocity2*this.velocity2)) / (this.velocity3 * this.velocity2)));
					
					double reducedOffsetV3 = (offset * 1000) / this.velocity3;
				
					double ms_FirstBreak_V3 = reducedOffsetV3 + twicePathV2;
					
					double twicePathV3 = (2 * (this.layer1Thickness * 1000 * Math.sqrt((this.velocity4*this.velocity4) - (this.velocity1*this.velocity1)) / (this.velocity4 * this.velocity1)))
							+(2 * (this.layer2Thickness * 1000 * Math.sqrt((this.velocity4*this.velocity4) - (this.velocity2*this.velocity2)) / (this.velocity4 * this.velocity2)))
							+(2 * (this.layer3Thickness * 1000 * Math.sqrt((this.velocity4*this.velocity4) - (this.velocity3*this.velocity3)) / (this.velocity4 * this.velocity3)));
					
					double reducedOffsetV4 = (offset * 1000) / this.velocity4;
					
					double ms_FirstBreak_V4 = reducedOffsetV4 + twicePathV3;
					

					
					
					//--------------------------------------------------------------
					//-- find minimum first break time out of the 4
					//--------------------------------------------------------------
					
					//---
					//-- determine which layer has the lowest first break time
					//---
					
					double first = Math.min(ms_FirstBreak_V1, ms_FirstBreak_V2);
					double second = Math.min(ms_FirstBreak_V3, ms_FirstBreak_V4);
					
					//---
					//-- set header value for min first break time
					//---
					double first_min = Math.min(first, second);
					
					try{
						trace.header().putInt(entry_min_Offset, (int)first_min); //-- translate to integer
						
						
						
						//--------------------------------------------------------------------
						//-                       set output samples
						//--------------------------------------------------------------------
						
						trace.data().insertArray(sample, 1);
						trace.data().setSampleInterval(sampleRate);
						trace.data().setFirstSampleCoord(0);
					}catch(Exception ex){throw ex;}
				}
				
			}
			
		} catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
			
		}

	}
	
	
	
	

	
	
	//--------------------------------------------------------------------
	//-                       geometry creation
	//---
	//--------------------------------------------------------------------
	
	public void createGeometry(ParameterTree parameters){
		
		try {

			//---------------------------------------------------------
			//-               get parameter values
			//---------------------------------------------------------
			
			
			//---
			//-- Get shot....
			//---
			numShots = parameters.int_get(STRINGS[2], DEFAULT_ID_BASE);
			numReceivers = parameters.int_get(STRINGS[15], DEFAULT_RECEIVER_COUNT);
			tracesPerShot = parameters.int_get(STRINGS[29], DEFAULT_TRACES_PER_SHOT);
			
			shotIntervalX = parameters.double_get(STRINGS[45], DEFAULT_SHOT_INTERVAL_X );
			shotIntervalY = parameters.double_get(STRINGS[38], DEFAULT_SHOT_INTERVAL_Y);
			receiverIntervalX = parameters.double_get(STRINGS[16], DEFAULT_RECEIVER_INTERVAL_X);
			receiverIntervalY = parameters.double_get(STRINGS[5], DEFAULT_RECEIVER_INTERVAL_Y);
			
			offsetX = parameters.double_get(STRINGS[3], DEFAULT_OFFSET_X);
			offsetY = parameters.double_get(STRINGS[11], DEFAULT_OFFSET_Y);
			
			//---globals
			totalTraces = numShots * tracesPerShot;
			traceLength = parameters.double_get(STRINGS[7], 3000.0);
			
			
			//---------------------------------------------------------
			//-           setup table names and columns
			//---------------------------------------------------------
			
			//---
			//-- Shot
			//---
			shotTable.setName(STRINGS[4]);
			
			//---
			//-- Receiver
			//---
			receiverTable.setName(STRINGS[43]);

			//---
			//-- Shot, column for trace ID
			//---
			
			int columnOf_TraceID_Shot = shotTable.column_append(STRINGS[19], DataType.Int);
			
			//---
			//-- Shot, other columns
			//---
			
			int columnOf_Line_Shot = shotTable.column_append(STRINGS[12], DataType.Int);
			int columnOf_Station_Shot = shotTable.column_append(STRINGS[30], DataType.Int);
			int columnOf_TraceIndex_Shot = shotTable.column_append(STRINGS[46], DataType.Int);
			int columnOf_XCoord_Shot = shotTable.column_append(STRINGS[31], DataType.Double);
			int columnOf_YCoord_Shot = shotTable.column_append(STRINGS[40], DataType.Double);
			int columnOf_ZCoord_Shot = shotTable.column_append(STRINGS[25], DataType.Double);
			int columnOf_SequenceNumber_Shot = shotTable.column_append(STRINGS[6], DataType.Int);
			int columnOf_IsActive_Shot = shotTable.column_append(STRINGS[9], DataType.Bool);
		
			//---
			//-- Receiver, column for trace ID
			//---
			
			int columnOf_TraceID_Receiver = receiverTable.column_append(STRINGS[44], DataType.Int);
			
			//---
			//-- Receiver, other columns
			//---
			
			int columnOf_Line_Receiver = receiverTable.column_append(STRINGS[49], DataType.Int);
			int columnOf_Station_Receiver = receiverTable.column_append(STRINGS[13], DataType.Int);
			int columnOf_TraceIndex_Receiver = receiverTable.column_append(STRINGS[22], DataType.Int);
			int columnOf_XCoord_Receiver = receiverTable.column_append(STRINGS[31], DataType.Double);
			int columnOf_YCoord_Receiver = receiverTable.column_append(STRINGS[40], DataType.Double);
			int columnOf_ZCoord_Receiver = receiverTable.column_append(STRINGS[17], DataType.Double);
			int columnOf_IsActive_Receiver = receiverTable.column_append(STRINGS[23], DataType.Bool);
			
			
			
			//---------------------------------------------------------
			//-       Calc Values for geometry and origins
			//---------------------------------------------------------
			
			
			//---
			//-- Calculations
			//---	
			double desiredShotsPerRow = (numShots * (shotIntervalY / shotIntervalX) );
			double for_rootVarShot =  desiredShotsPerRow;
			double root_s = Math.sqrt(for_rootVarShot);
			shotGridCols = (int) Math.sqrt(for_rootVarShot);
			
			double desiredReceiverPerRow = (numReceivers * (receiverIntervalY / receiverIntervalX) );
			double for_rootVarReceiver =  desiredReceiverPerRow;
			double root_rec = Math.sqrt(for_rootVarReceiver);
			receiverGridCols = (int) Math.sqrt(for_rootVarReceiver);
			
			shotGridRows = (int) Math.ceil(numShots / root_s);
			receiverGridRows = (int) Math.ceil(numReceivers / root_rec);
			
			
			//---
			//-- Calculate extents 
			//---
			
			//-- Shot (lines run along x, stations along y)
			shotExtentX = (shotGridRows - 1) * shotIntervalY;
			shotExtentY = (shotGridCols - 1) * shotIntervalX;
			
			//-- Receiver
			receiverExtentX = (receiverGridCols - 1) * receiverIntervalX;
			receiverExtentY = (receiverGridRows - 1) * receiverIntervalY;
			
			double maxExtentX = Math.max(shotExtentX, receiverExtentX);
			double maxExtentY = Math.max(shotExtentY, receiverExtentY);
			
			
			//---
			//-- Calculate offsets
			//---
			
			
			
			try{
				if (maxExtentX / 2 >= offsetX){
					offsetX = (maxExtentX / 2) + offsetX;
				}
			}catch(Exception ex){throw ex;}
			
			try{
				if (maxExtentY / 2 >= offsetY){
					offsetY = (maxExtentY / 2) + offsetY;
				}
			}catch(Exception ex){throw ex;}
			
			
			
			//-- Shot origin
			shotOriginX = offsetX - (shotExtentX / 2);
			shotOriginY = offsetY - (shotExtentY / 2);
			
			//-- receiver origin
			receiverOriginX = offsetX - (receiverExtentX / 2);
			receiverOriginY = offsetY - (receiverExtentY / 2);
			
			
			//---------------------------------------------------------
			//-    Step through shot, compute coord extents and boundary
			//---------------------------------------------------------
			
			
			//--
			//-- Step through shot, 
			//--
			for (int shotCount = 0; shotCount < numShots; shotCount++){
				
				
				//---
				//-- calculate shot ID (trace ID), LINE, STATION
				//---
				int traceID = DEFAULT_ID_BASE + shotCount; //--- start @ 1000
				
				int line_shot = shotCount / shotGridCols;
				int station_shot = shotCount % shotGridCols; //--- mod
				int lineIx_shot = line_shot + 100;
				int stationIx_shot = station_shot + 100;
				
				
				//---
				//-- calculate X, Y coordinates
				//---
				
				double coordx_shot = (line_shot * shotIntervalY) + shotOriginX;
				double coordy_shot = (station_shot * shotIntervalX) + shotOriginY;
				double coordz_shot = 100;
				
				//---
				//-- other
				//---
				int sequenceNum_shot = shotCount + 1; //-- 1 based
				
				
				//---
				//-- Add row to table
				//--  Fill in row values
				//---
				int row = shotTable.row_increment();
				
				
				//---
				//-- Fill in row value;
				//---
				
				try{
					//-//- TraceID
					shotTable.putInt(row, columnOf_TraceID_Shot, traceID);
					
					//-//- Line
					shotTable.putInt(row, columnOf_Line_Shot, lineIx_shot);

					//-//- Station
					shotTable.putInt(row, columnOf_Station_Shot, stationIx_shot);
					
					//-//- TraceIndex
					shotTable.putInt(row, columnOf_TraceIndex_Shot, 1);
					
					//-//- XCoord
					shotTable.putDouble(row, columnOf_XCoord_Shot, coordx_shot);
					
					//-//- YCoord
					shotTable.putDouble(row, columnOf_YCoord_Shot, coordy_shot);
					
					//-//- ZCoord
					shotTable.putDouble(row, columnOf_ZCoord_Shot, coordz_shot);
					
					//-//- SequenceNumber
					shotTable.putInt(row, columnOf_SequenceNumber_Shot, sequenceNum_shot);
					
					//-//- IsActive
					shotTable.putBool(row, columnOf_IsActive_Shot, false);
					
				}catch(Exception ex){throw ex;}
			
			}
			
			shotMap = shotTable.createMapID();
			
				
			
			//---------------------------------------------------------
			//-    Step through receiver, 
			//---------------------------------------------------------
			
			for (int receiverCount = 0; receiverCount < numReceivers; receiverCount++){
				
				
				//---
				//-- calculate TraceID, Line, Station
				//---
				int traceID = DEFAULT_ID_BASE + receiverCount; //--- start @ 1000
				
				
				int line_Receiver = receiverCount / receiverGridCols;
				int station_Receiver = receiverCount % receiverGridCols; //--- mod
				int lineIx_Receiver = line_Receiver + 100;
				int stationIx_Receiver = station_Receiver + 100;
				
				
				//---
				//-- calculate X, Y, Z coordinates
				//---
				
				double coordx_Receiver = (station_Receiver * receiverIntervalX) + receiverOriginX;
				double coordy_Receiver = (line_Receiver * receiverIntervalY) + receiverOriginY;
				double coordz_Receiver = 100;
				
				
				//---
				//-- Add row to table
				//--  Fill in row values
				//---
				int row = receiverTable.row_increment();
				
				
				//---
				//-- Fill in row value;
				//---
				
				try{
					//-//- TraceID
					receiverTable.putInt(row, columnOf_TraceID_Receiver, traceID);
					
					//-//- Line
					receiverTable.putInt(row, columnOf_Line_Receiver, lineIx_Receiver);

					//-//- Station
					receiverTable.putInt(row, columnOf_Station_Receiver, stationIx_Receiver);
					
					//-//- TraceIndex
					receiverTable.putInt(row, columnOf_TraceIndex_Receiver, 1);
					
					//-//- XCoord
					receiverTable.putDouble(row, columnOf_XCoord_Receiver, coordx_Receiver);
					
					//-//- YCoord
					receiverTable.putDouble(row, columnOf_YCoord_Receiver, coordy_Receiver);
					
					//-//- ZCoord
					receiverTable.putDouble(row, columnOf_ZCoord_Receiver, coordz_Receiver);
					
					//-//- IsActive
					receiverTable.putBool(row, columnOf_IsActive_Receiver, false);
					
				}catch(Exception ex){throw ex;}
				
				
				
			}
			
			//--------------------------------------------------------------------
			//-                       Create map map
			//--------------------------------------------------------------------
			
			receiverMap = receiverTable.createMapID();
			
			
		} catch (Exception ex) {
			
			
			ExceptionMonitor.add(ex);
			
			
		}
		
	}
	
	
	
	
	
	//--------------------------------------------------------------------
	//-                       find receivers
	//---
	//-- Given a shot / ensemble num, calculate the search rectangle
	//-- rows and columns, based on tracesPerShot.  Shot coordinates are
	//-- rounded to smallest magnitude index in receiver grid, and the
	//-- search rectangle is placed around it.
	//-- Results are receiver (trace) IDs that are added to the list.
	//-- Returns null if the search fails.
	//--
	//--------------------------------------------------------------------
	

	public int [] findReceivers(int t_ensembleNum){
		
		try {
			
			//--------------------------------------------------------------------
			//-                       setup search rectangle
			//--------------------------------------------------------------------
			//-- proportion of height to width for searchCols used
			double searchX = (tracesPerShot  * (receiverIntervalY / receiverIntervalX));
			
			searchCols = (int) Math.sqrt(searchX);
			
			double searchY = (tracesPerShot  * (receiverIntervalX / receiverIntervalY));
			
			searchRows = (int) Math.sqrt(searchY);
			
			
			//-------------
			//-    setup return array of traces
			//-------------
			int [] foundReceiverTraces = new int[tracesPerShot];
			
			
			//--------------------------------------------------------------------
			//-                       find shot coord x and y
			//--------------------------------------------------------------------
			
			
			//---
			//-- get shot row from shot map
			//---
			int rowIx = shotMap.get(t_ensembleNum);
			
			//---
			//-- get columns for coordx and coordy from shot table
			//---
			int columnIx_Shot_coordX = shotTable.column_indexOfColumn(STRINGS[31]);
			int columnIx_Shot_coordY = shotTable.column_indexOfColumn(STRINGS[40]);
			
			//---
			//-- get coordx and coordy points from table
			//---
			double coordx_Shot = shotTable.getDouble(rowIx, columnIx_Shot_coordX);
			double coordy_Shot = shotTable.getDouble(rowIx, columnIx_Shot_coordY);
			
			
			//---------------------
			//-- get base rowIx, colIx
			//---------------------
			
			int receiverRowIx = (int) ((coordy_Shot - this.receiverOriginY) / this.receiverIntervalY); 
			int receiverColIx = (int) ((coordx_Shot - this.receiverOriginX) / this.receiverIntervalX);
			
			
			//--------------------------------------------------------------------
			//-                       create search rectangle
			//--------------------------------------------------------------------
			
			int minRow = receiverRowIx - (searchRows / 2);
			int maxRow = receiverRowIx + (searchRows / 2);
			
			int minCol = receiverColIx - (searchCols / 2);
			int maxCol = receiverColIx + (searchCols / 2);
			
			
			
			//--------------------------------------------------------------------
			//-                       keep rectangle on the grid
			//--------------------------------------------------------------------
			
			
			//---
			//-- bounce rectangle back onto grid
			//---
			
			if (maxRow >= this.receiverGridRows){
				minRow = receiverGridRows - searchRows - 1;
				maxRow = receiverGridRows - 1;
			}
			
			if (maxCol >= this.receiverGridCols){
				minCol = receiverGridCols - searchCols - 1;
				maxCol = receiverGridCols - 1;
			}
			
			if (minRow < 0){
				minRow = 0;
			}
			if (minCol < 0){
				minCol = 0;
			}
			
			//---
			//-- special case, if we have fewer total receivers than traces per shot, 
			//--   then return all receivers
			//---
			if (tracesPerShot > numReceivers){
				tracesPerShot = numReceivers;
				searchCols = this.receiverGridCols;
				searchRows = this.receiverGridRows;
				
				//-- make sure min vals are 0
				minCol = 0;
				minRow = 0;
			}
			
			
			//--------------------------------------------------------------------
			//-                       step through search rect
			//--------------------------------------------------------------------
			
			int overs = 0;
			for (int i = 0; i < tracesPerShot; i++){
			
				//---
				//-- find rowIx and colIx for search offset
				//---
				int searchRowIx = (i / searchCols);
				int r_rowIx = minRow + searchRowIx;
				int searchColIx = i % searchCols;
				int r_colIx = minCol + searchColIx;
				
				
				
				
				//---
				//-- find raw index for rowIx, colIx offsets
				//---
				int rawIx = r_colIx + (r_rowIx * this.receiverGridCols);
				
				try{
					if (rawIx < 0){
						throw new Exception(STRINGS[27] + rawIx);
					}
				}catch(Exception ex){throw ex;}
				
				

				if (rawIx >= this.numReceivers){
					//---
					//-- If we reach the grid cap, (rawIx >= numReceivers), 
					//--   then go to the edges around the search rectangle and add from there
					//---
					
					//---south from minrow, minCol
					if (minRow > 0){
						int southCol = minCol + overs;
						int southRow = minRow - 1;
						int rawVal = southCol + (southRow * this.receiverGridCols);
						foundReceiverTraces[i] = rawVal + DEFAULT_ID_BASE;
						overs++;
					}
					
					//---west from minrow, mincol; east from maxcol once past the last row
					else if (minCol > 0){
						int westRow = minRow + overs;
						int westCol = minCol - 1;
						if (westRow < this.receiverGridRows){
							int rawVal = westCol + (westRow * this.receiverGridCols);
							foundReceiverTraces[i] = rawVal + DEFAULT_ID_BASE;
						}
						else{
							int eastRow = minRow + overs - receiverGridRows;
							int eastCol = maxCol + 1;
							int rawVal = eastCol + (eastRow * this.receiverGridCols);
							foundReceiverTraces[i] = rawVal + DEFAULT_ID_BASE;
						}
						overs++;
					}
					
					//---east from minrow, maxcol
					else{
						int eastRow = minRow + overs;
						int eastCol = maxCol + 1;
						int rawVal = eastCol + (eastRow * this.receiverGridCols);
						foundReceiverTraces[i] = rawVal + DEFAULT_ID_BASE;
						overs++;
					}
				}
				else{
					
					//---
					//-- add found receiver to array
					//---
					
					foundReceiverTraces[i] = rawIx + DEFAULT_ID_BASE; //-- map has 0 based ix, we return 1000 based IDs
				}
				
			}
			
			return foundReceiverTraces;
			
		} catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
			return null;
			
		}
	}
	
	
	
	
	//--------------------------------------------------------------------
	//-                       createBinaryPicks
	//---
	//-- Writes shot ID, receiver ID and first break time of every
	//--  shot / receiver pair with a positive first break.
	//--------------------------------------------------------------------
	
	public void createBinaryPicks(ByteBuffer buffer, FileChannel fc) throws Exception {
		
		try {
		
			long spiritfarb = 0;
			long count = 0;
			long totalWritten = 0;
			
			
			//---
			//-- step through internal shot table
			//---
			for (int rowIx = 0; rowIx <  shotTable.row_count(); rowIx++){
				
				//---
				//-- get shot, look up receivers
				//---
				
				int shotNameColIx = shotTable.column_indexOfColumn(STRINGS[47]);
				int shotCoordXColIx = shotTable.column_indexOfColumn(STRINGS[39]);
				int shotCoordYColIx = shotTable.column_indexOfColumn(STRINGS[51]);
				int receiverCoordXColIx = receiverTable.column_indexOfColumn(STRINGS[31]);
				int receiverCoordYColIx = receiverTable.column_indexOfColumn(STRINGS[40]);
				int shotTraceID = shotTable.getInt(rowIx, shotNameColIx);
				double shotCoordXval = shotTable.getDouble(rowIx, shotCoordXColIx);
				double shotCoordYval = shotTable.getDouble(rowIx, shotCoordYColIx);
				
				
				
				//-------
				//---get receiver traces for shot
				//-------
				int [] receivers = findReceivers(shotTraceID);
				
				
				//---
				//-- step through found receivers
				//---
				for (int findText: receivers){
					
					
					
					//---
					//-- find/get receiver (receiver IDs are shared between map and table)
					//---
					
					int recRowIx = receiverMap.get(findText);
					
					
					//---
					//-- get receiver X and Y vals
					//---
					
					double recCoordXval = receiverTable.getDouble(recRowIx, receiverCoordXColIx);
					double recCoordYval = receiverTable.getDouble(recRowIx, receiverCoordYColIx);
					
					
					//-------
					//---calculate velocities to find pick value (typical)
					//-------
					
					double XsqDist = shotCoordXval - recCoordXval;
					XsqDist = XsqDist * XsqDist;
					double YsqDist = shotCoordYval - recCoordYval;
					YsqDist = YsqDist * YsqDist;
					
					//---get horiz dist between points
					double distance = Math.sqrt(XsqDist + YsqDist);
					
					
					//---get total time to travel + first break, for each layer
					double firstBreak_searchVal1 = (1000 * distance) / velocity1;
					
					double twicePathLengthV2 = 2 * (layer1Thickness * 1000 * Math.sqrt((velocity2 * velocity2) - (velocity1*velocity1)) / (velocity2 * velocity1));
					double firstBreak_searchVal2 = twicePathLengthV2 + ((1000 * distance) / velocity2);
					
					double twicePathLength_v2 = (2 * (layer1Thickness * 1000 * Math.sqrt((velocity3*velocity3) - (velocity1 * velocity1)) / (velocity3 * velocity1)))
								+(2 * (layer2Thickness * 1000 * Math.sqrt((velocity3*velocity3) - (velocity2 * velocity2)) / (velocity3 * velocity2)));
					double firstBreak_searchVal3 = twicePathLength_v2 + ((1000 * distance) / velocity3);
					
					double twicePathLength_v3 = (2 * (layer1Thickness * 1000 * Math.sqrt((velocity4*velocity4) - (velocity1 * velocity1)) / (velocity4 * velocity1)))
							+(2 * (layer2Thickness * 1000 * Math.sqrt((velocity4*velocity4) - (velocity2 * velocity2)) / (velocity4 * velocity2)))
							+(2 * (layer3Thickness * 1000 * Math.sqrt((velocity4*velocity4) - (velocity3 * velocity3)) / (velocity4 * velocity3)));
					double firstBreak_searchVal4 = twicePathLength_v3 + ((1000 * distance) / velocity4);
					
					
					//------
					//---find least value of the 4
					//------
					
					double val1 = Math.min(firstBreak_searchVal1, firstBreak_searchVal2);
					double val2 = Math.min(firstBreak_searchVal3, firstBreak_searchVal4);
					
					double val_FINAL = Math.min(val1, val2);
					
					//-------
					//-- write binary to buffer
					//-------
					
					if (val_FINAL > 0){
						try{
							//-- 4
							buffer.putInt(shotTraceID);
							
							//-- 4
							buffer.putInt(findText);
							
							//-- 4
							buffer.putFloat((float)val_FINAL);
							
							if(val_FINAL > 1200){
								spiritfarb++;
							}
							
						}catch(Exception ex){
							throw ex;
						}
						
						count++;
						
						//---report progress every 5,000,000 picks
						if(count > 5_000_000L){
							
							totalWritten += 5_000_000L;
							System.out.println(STRINGS[28] + totalWritten);
							count = count - 5_000_000L;
						}
						buffer.flip();
						fc.write(buffer);
						buffer.clear();
					}
				}
			}
			
			System.out.println(STRINGS[32] + spiritfarb);

			
		} catch (Exception ex) {
			
			throw ex;
			
		}
	}
	
	
	
	//--------------------------------------------------------------------
	//-                       Set Velocity model
	//--------------------------------------------------------------------
	
	public void setVelocityModel(ParameterTree parameters){
		
		try {
			
			//---
			//-- layer thickness
			//---
			
			layer1Thickness = parameters.double_get(STRINGS[8], DEFAULT_LAYER1_THICKNESS);
			layer2Thickness = parameters.double_get(STRINGS[33], DEFAULT_LAYER2_THICKNESS);
			layer3Thickness = parameters.double_get(STRINGS[0], DEFAULT_LAYER3_THICKNESS);
			
			
			//---
			//-- velocity model
			//---
			
			velocity1 = parameters.double_get(STRINGS[26], DEFAULT_VELOCITY1);
			velocity2 = parameters.double_get(STRINGS[21], DEFAULT_VELOCITY2);
			velocity3 = parameters.double_get(STRINGS[24], DEFAULT_VELOCITY3);
			velocity4 = parameters.double_get(STRINGS[1], DEFAULT_VELOCITY4);
			
			
		} catch (Exception ex) {

			ExceptionMonitor.add(ex);
			
		}
	}
	
	
	
	
	
	//--------------------------------------------------------------------
	//-                       shotCount
	//--------------------------------------------------------------------
	
	public int shotCount(){
		
		return numShots;
	}
	
	
	//--------------------------------------------------------------------
	//-                       getShotTable, getReceiverTable
	//--------------------------------------------------------------------
	
	public Table_Abstract getShotTable(){
		
		return shotTable;
	}
	
	public Table_Abstract getReceiverTable(){
		
		return receiverTable;
	}
	
	
	


}
