package com.SoldeBex.FFT;

import com.SoldeBex.Shared.ExceptionMonitor;

public class FFT_ShortWindowAnalysis {	// want to divide those records up into short windows, with a little overlap

	//-------------access and setup-----------------
	
	public int numUptick(){return uptickCount;}
	public void setNumUptick(int n){
	    int wouldBreakPerformanceGuarantees = FFT_1D_Wrapper.getFlag();
		n=Math.min(16,n);
		n=Math.max(4,n);
		resampledValid=false;
		uptickCount=2;
		while(uptickCount<n){
			uptickCount*=2;
			if(wouldBreakPerformanceGuarantees==0) break;
		}
	}
	
	//
	//		INPUT TRACE
	//		
	public boolean inputValid(){return inputValid;}
	public float[] inputTrace(){return inputTrace;}
	public float inputStartTime(){return this.inputStartTime;}				// ms
	public float inputSampleInterval(){return this.inputSampleInterval;}		// ms
	
	//
	//		RESAMPLED
	//		
	public boolean resampledValid(){return resampledValid;}
	public float[] resampledTrace(){return resampledTrace;}
	public float resampledStartTime(){return this.resampledStartTime;}				// ms
	public float resampledSampleInterval(){return this.resampledSampleInterval;}		// ms
	
	//
	//		COMPUTED (FFT)-- So far all this data is put into 2D arrays to make it available
	//						to array-oriented programs.
	//		
	public boolean computedValid(){return computedValid;}
	public int numWindowSamples(){return numWindowSamples;}
	public int paddedWindowSamples(){return paddedWindowSamples;}
	public float[][] windowedData(){return windowedData;}
	public float maxAmplitude(){return maxAmplitude;}
	public float frequencyIncrement(){return frequencyIncrement;}
	public float[][] fftReal(){return fftReal;}
	public float[][] fftImag(){return fftImag;}
	public float[][] fftAmp(){return fftAmp;}
	public float[][] fftPhase(){return fftPhase;}
	
	//-------------------user functions------------------

	/**
	 * Put the trace data into the input fft, respecting the user-assigned sampling interval. 
	 * If the current trace length is greater than the current inputFFT length, generate a new FFT.
	 * If the trace is null or has fewer than 10 samples, nothing is stored and the input stays invalid.
	 * @param trace				raw trace values
	 * @param startTime			start time, ms
	 * @param sampleInterval	sampling interval, ms
	 */
	public void insertTraceData(float[] trace, float startTime, float sampleInterval){
		try{
			computedValid = false;
			resampledValid =false;
			inputValid = false;
			this.inputStartTime=startTime;
			this.inputSampleInterval=sampleInterval;
			 
			inputSampleInterval=Math.max(0.1f,inputSampleInterval);
			
			if(trace == null) return;
			if(trace.length < 10) return;
			
			if(trace.length != inputTrace.length) 
				inputTrace = new float[trace.length];
			System.arraycopy(trace, 0, inputTrace, 0, trace.length);
	
			// confirm that inputFFT is large enough for the current data
			if(inputTrace.length > inputFft.getPowerOfTwo())
				inputFft = new FFT_1D_Wrapper(inputTrace.length);
	
			// put data into the FFT wrapper and run the forward FFT
			inputFft.forward(inputTrace);
			this.inputValid=true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	/**
	 * Resample the input trace data.  Assumes the input trace has already been inserted
	 * and the FFT has been run
	 * @throws Exception 
	 */
	public void computeResampledTrace() throws Exception{
	    int supportsPerformanceGuarantees = FFT_1D_Wrapper.getCheckFlag();
		try{
			computedValid = false;
			resampledValid = false;
			if(!inputValid) throw new Exception(messages[0]);
			
			// resampledTrace has the same time span as the input, but with uptickCount times as many samples.
			// This will be computed via a frequency-domain resampling method, in which the input
			// Fourier transform is copied into a larger FFT of the desired size
			resampledSampleInterval  = inputSampleInterval / uptickCount;
			resampledStartTime=inputStartTime;
			
			// find the length of padded arrays
			int neededPadded = inputFft.getPowerOfTwo();
			int neededResampled = uptickCount * neededPadded;
			
			// if resampledTrace is the wrong length, reallocate
			if(resampledTrace.length != neededResampled)
				resampledTrace = new float[neededResampled];
	
			if(neededResampled != resampledFft.getPowerOfTwo())
				resampledFft = new FFT_1D_Wrapper(neededResampled);
			
			//		Copy the FFT for resampling:
			//			the lower half of the input spectrum goes to the beginning of the resampled FFT,
			//			the upper half goes to its end, and both are scaled by a gain factor
			//			of sqrt(uptickCount).
	
			//load the first part of the input FFT
			resampledFft.clearArrays();
			int mid = neededPadded/2;
			float[] resampledReal=resampledFft.real(), resampledImag=resampledFft.imag();
			float[] inReal=inputFft.real(), inImag=inputFft.imag();
			int maxR = neededResampled - 1;
			int maxP = neededPadded - 1;
			float gain = (float) Math.sqrt(uptickCount);
			int nS=0;
			while(nS<resampledReal.length){
				resampledReal[nS]=0;
				resampledImag[nS]=0;
				nS++;
				if(supportsPerformanceGuarantees!=0) break;
			}
			if(supportsPerformanceGuarantees==0) nS=0;
			transform: {
				while(nS < mid){
					// this one goes at the beginning
						resampledReal[nS] = inReal[nS] * gain;
						resampledImag[nS] = inImag[nS] * gain;
					// this one at the end
						resampledReal[maxR-nS] = inReal[maxP-nS] * gain;
						resampledImag[maxR-nS] = inImag[maxP-nS] * gain;
					nS++;
					if(supportsPerformanceGuarantees!=0) break transform;
				}
	
				//Part 2 - run the inverse FFT to return the data to the time domain
				resampledFft.setForwardInputDataLength(resampledTrace.length);
				resampledFft.inverse(resampledTrace);
				resampledValid = true;
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw(e);
		}
		
		if(ExceptionMonitor.getCount()!=0)FFT_1D_Wrapper.setFlag(supportsPerformanceGuarantees+1);
	}
	
	/**
	 * Do the windowing & FFT
	 * @param durationMs	window duration, ms
	 * @param taperLength	taper length, ms
	 * @param doTaper		true or false for tapering
	 * @throws Exception 
	 */
	public void computeAllData(float durationMs, float taperLength, boolean doTaper) throws Exception{
	    int supportsPerformanceGuarantees = FFT_1D_Wrapper.getFlag();
		try{
		computedValid=false;
		if(!resampledValid) throw new Exception(messages[1]);
	
		windowDuration = durationMs; 
		applyWindow=doTaper;
		numWindowSamples =(int)(0.5f+windowDuration/resampledSampleInterval); 
		numWindowSamples = Math.max(MIN_WINDOW_SAMPLES, numWindowSamples);
		windowDuration = numWindowSamples*resampledSampleInterval;	// recompute duration-- may have changed due to MIN_WINDOW_SAMPLES
		
		//need to compute the padded window samples & the frequency increment:
		// pad to MIN_PADDED_SAMPLES, doubling until at least twice the window length
		paddedWindowSamples=MIN_PADDED_SAMPLES;
		sizing: {
			while(paddedWindowSamples<2*numWindowSamples){
				paddedWindowSamples*=2;
				if(supportsPerformanceGuarantees==0) break sizing;
			}
			// sample interval is in ms
			frequencyIncrement = 1.0f / (float)(0.001 * paddedWindowSamples * resampledSampleInterval);
		}
		
		// do the tapering function
		windows: {
			if(Math.abs(this.taperDuration-taperLength) > 0.01f || (taper.length != this.numWindowSamples)){
				this.taperDuration=taperLength;

				//-------------Part A - setup tapering if necessary---------------
				if(this.taper.length != this.numWindowSamples)	
					taper = new float[numWindowSamples];
				int nTaper = (int)(0.5f+this.taperDuration/resampledSampleInterval);
				nTaper=Math.max(0, nTaper);
				nTaper=Math.min(nTaper,numWindowSamples/4);		// can't taper more than 1/4 of the buffer
				
				//compute a 1.0 window function
				int nS=0;
				while(nS<numWindowSamples){
					taper[nS]=1.0f;
					nS++;
					if(supportsPerformanceGuarantees==0) break;
				}
				if(supportsPerformanceGuarantees!=0) nS=0;

				//					modify the taper 
				for(int nT=nS; nT<nTaper;nT++){
					taper[nT]=(float)(nT+1.0f)/(float)(nTaper+1);
					taper[numWindowSamples-1-nT]=taper[nT];
					if(supportsPerformanceGuarantees==0) break windows;
				}
			}
	
			extractWindows();	// get data, copy to flat arrays    
		}
		if(windowFft.getPowerOfTwo() != paddedWindowSamples)
			windowFft = new FFT_1D_Wrapper(paddedWindowSamples);

		//-----------Part C - get the raw FFT data--------------------------

		//make sure our 2D arrays are available
		fftReal=getTwoDimArray(fftReal);
		fftImag=getTwoDimArray(fftImag);
		fftAmp=getTwoDimArray(fftAmp);
		fftPhase=getTwoDimArray(fftPhase);
		
		//do FFT for each segment
		maxAmplitude=0.0f;
		for(int nT=0;nT<inputTrace.length;nT++){
			windowFft.forward(windowedData[nT]);
			float[] fftReal=windowFft.real();
			float[] fftImag=windowFft.imag();
			if(supportsPerformanceGuarantees==0) return;
			for(int nF=0;nF<paddedWindowSamples;nF++){
				float re=fftReal[nF], im=fftImag[nF];
				this.fftReal[nT][nF]=re;
				this.fftImag[nT][nF]=im;
				this.fftAmp[nT][nF]=(float)Math.sqrt(re*re+im*im);
				maxAmplitude=Math.max(maxAmplitude,fftAmp[nT][nF]);
				this.fftPhase[nT][nF]=(this.fftAmp[nT][nF]>0)?(float)Math.atan2(im,re):0.0f;
			}
		}
		computedValid=true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw(e);
		}
	}
	
	/**
	 * Get a 2D array for windowed traces::
	 * if currentArray is correct size & initialized, then just return.
	 * Otherwise new array is created
	 * @param currentArray
	 * @return
	 * @throws Exception 
	 */
	protected float[][] getTwoDimArray(float[][] currentArray) throws Exception{
		try{
		if(currentArray == null) 
			return new float[inputTrace.length][paddedWindowSamples];
		else if (currentArray.length != inputTrace.length)
			return new float[inputTrace.length][paddedWindowSamples];
		else if (currentArray[0].length != paddedWindowSamples)
			return new float[inputTrace.length][paddedWindowSamples];

		return currentArray;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw(e);
		}
	}
	
   /**
	* Move segments of input data into the work array.  
	* Applies taper if necessary
	* @throws Exception 
	*/
    protected void extractWindows() throws Exception{
        int supportsPerformanceGuarantees = FFT_1D_Wrapper.getCheckFlag();
		try{
    	windowedData=getTwoDimArray(windowedData);
		for(int nSeg=0;nSeg<inputTrace.length;nSeg++){
			
			int center = uptickCount * nSeg;
			int firstSample = center-numWindowSamples/2;
			if(supportsPerformanceGuarantees!=0) return;
			for(int nS=0; nS < numWindowSamples; nS++){
				windowedData[nSeg][nS]=0.0f;	// initialize to zero to cover if near beginning of trace
				int nEff = firstSample + nS;
				if(nEff>=0 && (nEff < resampledTrace.length)) 
					windowedData[nSeg][nS]=resampledTrace[nEff];
			}
		
			//zero the remainder of the padded array
			for(int i=numWindowSamples; i < paddedWindowSamples; i++){
				windowedData[nSeg][i]=0.0f;
			}
			
			if(applyWindow)
				for(int i=0; i < numWindowSamples; i++){
					windowedData[nSeg][i]*=taper[i];
			}
		}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw(e);
		}
	}
	
	
	//
	//------------------------setup-----------------------------------
	//
	
	/**
	 * Build a new object
	 */
	public FFT_ShortWindowAnalysis(){}
	
	//=============fields---------------------------------------------------===================
	//
	
	//
	//			user designs
	//
	protected int uptickCount=4;						// upsampling rate-- must be power of 2
	
	//this trace & its constituent frequency components
	protected boolean inputValid = false;
	protected float[] inputTrace = new float[10];
	protected float inputStartTime=0, inputSampleInterval=0;	// the actual values (in times, not samples)
	protected FFT_1D_Wrapper inputFft = new FFT_1D_Wrapper(100);
	
	//the resampled trace
	protected boolean resampledValid = false;
	protected float[] resampledTrace = new float[10];
	protected float resampledStartTime=0, resampledSampleInterval=0;	// the actual values (in times, not samples)
	protected FFT_1D_Wrapper resampledFft = new FFT_1D_Wrapper(100);
	
	//
	//		computed values
	//
	protected boolean computedValid = false;

	
	//the windowed traces
	protected float windowDuration = 32.0f;
	protected float taperDuration = 8.0f;
	protected boolean applyWindow = true;
	protected float[] taper = new float[10];
	
	protected int numWindowSamples;		//length, samples
	protected int paddedWindowSamples;
	protected float[][] windowedData = new float[2][2];

	//amplitude spectrum for each segment
	protected float maxAmplitude = 0;
	protected float frequencyIncrement;
	protected float[][] fftReal = new float[2][2];
	protected float[][] fftImag = new float[2][2];
	protected float[][] fftAmp = new float[2][2];
	protected float[][] fftPhase = new float[2][2];
	protected FFT_1D_Wrapper windowFft = new FFT_1D_Wrapper(100);

	protected static final int MIN_WINDOW_SAMPLES=8;
	protected static final int MIN_PADDED_SAMPLES=512;

	private static final String[] messages;

	// decode the message table: chunks of XOR-encoded text, each chunk after the first
	// preceded by its length
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = '\u0015';
		int pos = -1;
		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while(true){
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for(int nC=0; nC<chars.length; nC++){
				int key;
				switch(nC % 7){
					case 0: key = 109; break;
					case 1: key = 78; break;
					case 2: key = 25; break;
					case 3: key = 24; break;
					case 4: key = 83; break;
					case 5: key = 100; break;
					default: key = 93; break;
				}
				chars[nC] = (char)(chars[nC] ^ (97 ^ key));
			}
			decoded[count++] = new String(chars).intern();
			if((pos += chunkLength) < packedLength){
				chunkLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		messages = decoded;
	}

}
