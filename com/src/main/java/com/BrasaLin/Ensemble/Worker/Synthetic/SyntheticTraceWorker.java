package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticTraceWorker extends EnsembleWorker_Base {
  protected Ensemble outputEnsemble = null;

  protected class TracePoint{
    public int index; // key identifier
    public double time; // time of this point
    public double gain; // gain value
    public double delay;
    public double phase;
  }

  protected ArrayList<TracePoint> primaryPoints = new ArrayList<TracePoint>();
  protected ArrayList<TracePoint> secondaryPoints = new ArrayList<TracePoint>();
  protected int currentIndex = 0;
  protected Ensemble synthEnsemble = new Ensemble();

  protected LinearLayoutWidget editorLayout = null;
  protected JTextField depthField, widthField, distanceField, rangeField, 
      velocityField, timeField, gainField, noiseField;
  protected JTextField[] amplitudeFields, frequencyFields;

  private static final String[] strings;

  // decodes the encoded string table
  static {
    String[] decoded = new String[58];
    int count = 0;
    String encoded = "";
    int encodedLength = ""
        .length();
    char chunkLength = '\u0012';
    int pos = -1;
    if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
    outer: while (true) {
      int seed = 24;
      pos++;
      String chunk = encoded.substring(pos, pos + chunkLength);
      int mode = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int k = 0;
        while (true) {
          if (charCount <= k) {
            String value = new String(chars).intern();
            switch (mode) {
              case 0:
                decoded[count++] = value;
                if ((pos += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(pos);
                  break;
                }
                strings = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if ((pos += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(pos);
                  continue outer;
                }
                encoded = "";
                encodedLength = "".length();
                chunkLength = '\u0004';
                pos = -1;
                break;
            }
            seed = 3;
            pos++;
            chunk = encoded.substring(pos, pos + chunkLength);
            mode = 0;
            break;
          }
          int mask;
          switch (k % 7) {
            case 0:
              mask = 61;
              break;
            case 1:
              mask = 106;
              break;
            case 2:
              mask = 88;
              break;
            case 3:
              mask = 96;
              break;
            case 4:
              mask = 52;
              break;
            case 5:
              mask = 55;
              break;
            default:
              mask = 57;
              break;
          }
          chars[k] = (char) (chars[k] ^ (seed ^ mask));
          k++;
        }
      }
    }
  }

  public SyntheticTraceWorker(){
    super();

    try{
      // Worker details
      workerKey_Plain = strings[16];
      version_Plain = strings[28];
      citation_Plain = strings[14];

      usesStandardInput = false;
      readyToExecute = false;
      isOptimized = true;
    }catch(Exception e){
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public String uniqueID() {
    return strings[48];
  }

  public double rampGain(double time, double initGain, double maxGain, double width){
    try{
      double startDist = 5000.0, endDist = 6000.0; // constants for gain control
      double rStartDist = endDist + width;
      double fStartDist = rStartDist + 1000.0;

      // check if in ramping up portion
      if(time>=startDist && time <= endDist){
        return initGain + (maxGain-initGain)*(time-startDist)/(endDist-startDist);
      }

      // check if in backward falling portion
      if(time >= rStartDist && time <= fStartDist){
        return maxGain + (initGain-maxGain)*(time-rStartDist)/(fStartDist-rStartDist);
      }

      if(time >= endDist && time <= rStartDist) return maxGain;

      return initGain;
    }catch(Exception e){
      ExceptionMonitor.add(e);
      return 1000.0;
    }
  }

  // scale a velocity by a given gain to obtain the associated rate
  public double scaleToRate(double gain, double velocity){
    return 1000.0*velocity/gain;
}

  @Override
  public boolean prepareSource() {
    try{
      getParametersFromWidget();
    
      primaryPoints.clear();
      secondaryPoints.clear();
      currentIndex = 0;

      double maxDist = parameters.double_get(strings[32],20000.0);
      double velocity = parameters.double_get(strings[41],50.0);
      double activeGain = parameters.double_get(strings[25],1300.0);
      double initGain = parameters.double_get(strings[44],1000.0);
      double gainWidth = parameters.double_get(strings[3],8000.0);
      double maxRate = parameters.double_get(strings[52],2000.0);
      maxRate = Math.max(maxRate, activeGain+200.0);
      parameters.double_put(strings[52], maxRate);

      // create primary trace points
      int index = 1000;
      for(double time = 0.0; time<=maxDist; time += 50.0,++index){
        TracePoint tmp = new TracePoint();
        tmp.index = index;
        tmp.time = time;
        tmp.gain = rampGain(time,initGain,activeGain,gainWidth);
        tmp.delay = scaleToRate(tmp.gain,velocity);
        // calculating phase
        tmp.phase = velocity*Math.sqrt(maxRate*maxRate-tmp.gain*tmp.gain)/(maxRate*tmp.gain);

        primaryPoints.add(tmp);
      }

      // create secondary trace points
      index = 1000;
      for(double time = 25.0; time<=maxDist; time += 50.0,++index){
        TracePoint tmp = new TracePoint();
        tmp.index = index;
        tmp.time = time;
        tmp.gain = rampGain(time,initGain,activeGain,gainWidth);
        tmp.delay = scaleToRate(tmp.gain,velocity);
        // calculating phase
        tmp.phase = velocity*Math.sqrt(maxRate*maxRate-tmp.gain*tmp.gain)/(maxRate*tmp.gain);

        secondaryPoints.add(tmp);
      }
    }catch(Exception e){
      ExceptionMonitor.add(e);
    }
    return true;
  }

  @Override
  public boolean hasMoreEnsembles() {
    try{
      if(currentIndex >= secondaryPoints.size()) return false;
      
      if(currentIndex == secondaryPoints.size()/2) System.out.println(strings[49]);

      double range = parameters.double_get(strings[38],3000.0);
      double waveformTime = parameters.double_get(strings[39],3000.0);
    
      // get current secondary trace point
      TracePoint secondary = secondaryPoints.get(currentIndex);

      synthEnsemble.clearTraces(false);

      // extract ensemble keys
      int traceTypeKey = synthEnsemble.dictionary().addEntry(strings[7],strings[55],DataType.Int);
      int traceIndexKey = synthEnsemble.dictionary().addEntry(strings[51],strings[15],DataType.Int);
      int traceTimeKey = synthEnsemble.dictionary().addEntry(strings[10],strings[50],DataType.Double);
      int traceGainKey = synthEnsemble.dictionary().addEntry(strings[10],strings[9],DataType.Double);
      int traceDelayKey = synthEnsemble.dictionary().addEntry(strings[10],strings[4],DataType.Double);

        // add primary trace keys
        int primaryIndexKey = synthEnsemble.dictionary().addEntry(strings[36],strings[33],DataType.Int);
        int primaryTimeKey = synthEnsemble.dictionary().addEntry(strings[35],strings[46],DataType.Double);
        int primaryDelayKey = synthEnsemble.dictionary().addEntry(strings[35],strings[24],DataType.Double);
        int primaryPhaseKey = synthEnsemble.dictionary().addEntry(strings[35],strings[6],DataType.Double);  

      double [] amplitude = new double[amplitudeFields.length];
      double [] frequency = new double[amplitudeFields.length];
      for(int i = 0; i < amplitudeFields.length; ++i){
        amplitude[i] = parameters.double_get(strings[8]+Integer.toString(i),500+i*200);
        frequency[i] = parameters.double_get(strings[17]+Integer.toString(i),2000+i*200);
      }

      // sampling parameters of the trace data
      float sampleInterval = 4.0F;
      int numSamples = (int)(waveformTime/sampleInterval);
      float[] wave = new float[numSamples];

      double viewingSpeed = parameters.double_get(strings[30],2000.0);
      for(TracePoint primary: primaryPoints){
        double distance = Math.abs(primary.time-secondary.time);
        if(distance <= range){ // ignore secondary without corresponding nearby primary

          // generate new trace
          EnsembleTrace trace = synthEnsemble.addTrace();

          // Manually set header info of trace. Multiple traces can have the same index values
          trace.header().putInt(traceTypeKey,1);
          trace.header().putInt(traceIndexKey,secondary.index);
          trace.header().putDouble(traceTimeKey,secondary.time);
          trace.header().putDouble(traceGainKey,secondary.gain);
          trace.header().putDouble(traceDelayKey,secondary.delay);

            // add new primary trace data
            trace.header().putInt(primaryIndexKey,primary.index);
            trace.header().putDouble(primaryTimeKey,primary.time);
            trace.header().putDouble(primaryDelayKey,primary.delay);
            trace.header().putDouble(primaryPhaseKey,primary.phase);

          // clear trace data
          for(int s = 0; s < numSamples; ++s) wave[s] = 0.0F;

          for(int i = 0; i < amplitudeFields.length; ++i){
            double h = 0.001F*amplitude[i];
            double v = 0.001;
            double arrivalOffset = v*(secondary.delay+primary.delay);
            double arrivalTime = 1.0*Math.sqrt(h*h+(distance/frequency[i])*(distance/frequency[i]));
            arrivalTime += arrivalOffset;
            for(int s = 0; s < numSamples; ++s){
              // add reflector signal to trace data
              float rmpT =(float)(Math.abs(arrivalTime-0.001*s*sampleInterval));
              float response = (float)(Math.cos(rmpT/0.007F)*Math.exp(-rmpT/0.012F));
              float noiseAmp = 3.0F*response+0.5F*(0.5F-(float)Math.random());
              wave[s] += noiseAmp;
            }
          }

          // synthesize reverberant signal
          double rvbTime = (secondary.phase+primary.phase+distance/viewingSpeed);
          double acousVelocity = 0.5*(primary.gain+secondary.gain);
          double refTime = distance/acousVelocity;  // estimate of reference time
          double estTime = Math.min(refTime,rvbTime);
          for(int z=0; z<numSamples; z++){
            float rmpT =(float)(Math.abs(estTime-z*0.001*sampleInterval));
            float response = (float)(Math.cos(rmpT/0.007F)*Math.exp(-rmpT/0.012F));
            wave[z] += 3.0F*response;
          }

          // add this trace to the associated ensemble
          trace.data().insertArray(wave,numSamples);
          trace.data().setSampleInterval(sampleInterval);
          trace.data().setFirstSampleCoord(0.0F);
        }
      }
    }catch(Exception e){
      ExceptionMonitor.add(e);
      return false;
    }
    ++currentIndex;
    return true;
  }

  @Override
  public double percentDone() {
    return (100.0*currentIndex)/(0.01+secondaryPoints.size());
  }

  @Override
  public Ensemble nextEnsemble() {
    return synthEnsemble;
  }

  @Override
  public void getParametersFromWidget() {
    try{
      if(editorLayout == null) return;
      for(int i = 0; i < amplitudeFields.length; ++i){
        parameters.double_put(strings[8]+Integer.toString(i),Tools_Widget.extractDouble(amplitudeFields[i],500.0,100.0,3000.0));
        parameters.double_put(strings[23]+Integer.toString(i),
            Tools_Widget.extractDouble(frequencyFields[i],2000.0,500.0,100000.0));
      }
      parameters.double_put(strings[40],Tools_Widget.extractDouble(widthField,50.0,10.0,200.0));
      parameters.double_put(strings[2],Tools_Widget.extractDouble(distanceField,1000.0,800.0,3000.0));
      parameters.double_put(strings[42],Tools_Widget.extractDouble(rangeField,1500.0,1000.0,4000.0));
      parameters.double_put(strings[19],Tools_Widget.extractDouble(velocityField,8000.0,2000.0,20000.0));
      parameters.double_put(strings[52],Tools_Widget.extractDouble(timeField,2000.0,4000.0,5000.0));
      parameters.double_put(strings[13],Tools_Widget.extractDouble(depthField,40000.0,10000.0,100000.0));
      parameters.double_put(strings[5],Tools_Widget.extractDouble(gainField,3000.0,500.0,6000.0));
      parameters.double_put(strings[8],Tools_Widget.extractDouble(noiseField,3000.0,1000.0,10000.0));
    }catch(Exception e){
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public boolean hasEditorWidget() {
    return true;
  }

  @Override
  public JComponent editorWidget() throws Exception {
    try{
      if(editorLayout == null){
        editorLayout = LinearLayoutWidget.vert(3,null);

        widthField = new JTextField(strings[34]);
        distanceField = new JTextField(strings[53]);
        rangeField = new JTextField(strings[18]);
        velocityField = new JTextField(strings[54]);
        timeField = new JTextField(strings[20]);
        depthField = new JTextField(strings[37]);
        gainField = new JTextField(strings[56]);
        noiseField = new JTextField(strings[31]);

        amplitudeFields = new JTextField[5];
        frequencyFields = new JTextField[5];

        GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3,strings[43],0);
        int x = 0;
        grid.addSimple(x++,new JLabel(strings[21]),depthField);
        grid.addSimple(x++,new JLabel(strings[47]),widthField);
        grid.addSimple(x++,new JLabel(strings[27]),distanceField);
        grid.addSimple(x++,new JLabel(strings[1]),rangeField);
        grid.addSimple(x++,new JLabel(strings[12]),velocityField);
        grid.addSimple(x++,new JLabel(strings[29]),timeField);
        grid.addSimple(x++,new JLabel(strings[0]),gainField);
        grid.addSimple(x++,new JLabel(strings[45]),noiseField);

        grid = editorLayout.createGridLayoutWidget(3,strings[22],0);
        for(int i = 0; i < amplitudeFields.length; ++i){
          amplitudeFields[i] = new JTextField(Integer.toString(500+500*i));
          frequencyFields[i] = new JTextField(Integer.toString(2000+200*i));
          grid.addSimple(i,new JLabel(strings[57]),amplitudeFields[i],frequencyFields[i]);
        }

        editorLayout.addStretch(10);

        getParametersFromWidget();
      }
    }catch(Exception e){
      ExceptionMonitor.add(e);
      throw e;
    }
    return editorLayout;
  }

  protected void work(Ensemble input) throws Exception {
    try{
    this.outputEnsemble = input;
    }catch(Exception e){
      ExceptionMonitor.add(e);
      success = false;
      errorMessage = (e.getMessage());
    }
  }

  public int outputCount() {
    return 1;
  }

  public boolean outputValid(int port) throws Exception {
    try{
    switch(port){
    case 0: return this.outputEnsemble != null;
    default: return false;
    }
    }catch(Exception ex){throw wrapException(ex);}
  }

  public String outputName(int port) throws Exception {
    try{
    switch(port){
    case 0: return strings[11];
    default: return strings[26];
    }
    }catch(Exception ex){throw wrapException(ex);}
  }

  @Override
  public Ensemble output(int port) throws Exception {
    try{
    switch(port){
    case 0: return this.outputEnsemble;
    default: return null;
    }
    }catch(Exception ex){throw wrapException(ex);}
  }

	public void reloadEditorWidgetFromParams() {

	}

  private static Exception wrapException(Exception e) {
    return e;
  }

}
