/*
 * Measures a noise level for every trace in an ensemble, writes it into each trace header, and can
 * flag traces whose level is above a threshold. It then runs a DC bias check and ORs both results
 * into an existing header flag. Settings live in the inherited parameter tree: the editor widget
 * builds controls from it, and any control change goes through saveParameters, which writes the
 * values back and broadcasts. work reads the same tree on each call. It reuses one sample buffer
 * across traces and keeps the input ensemble as its only output.
 */
package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class NoiseLevelWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

  /**
   * Computes the noise level for each trace. One instance is kept for the worker's whole lifetime.
   */
  protected ArrayRenormalization renormalizer = new ArrayRenormalization();
  protected Ensemble output = null;

  /**
   * Scratch copy of one trace's samples. It is reallocated only when a trace of a different length
   * arrives, so it carries over between traces and between work calls.
   */
  protected float[] sampleBuffer = null;

  protected LinearLayoutWidget layout = null;
  protected SliderWidget windowSlider = null;
  protected JCheckBox thresholdCheckBox = null;
  protected JTextField thresholdField = null;
  protected JCheckBox dcBiasCheckBox = null;
  protected JTextField dcBiasLimitField = null;

  protected Tools_Ensemble tools = new Tools_Ensemble();

  /**
   * Set during static initialisation and readable through getHelpers. work stops early whenever
   * this array is null.
   */
  private static RefractionHelper[] sharedHelpers;
  private static final String[] STRINGS;

  static
  {
    // Thirty slots are filled in order by decodedCount. If the source yields more chunks than
    // that, the assignment runs past the end of the array.
    String[] decoded = new String[30];
    RefractionHelper[] helperArray = new RefractionHelper[1];
    int decodedCount = 0;
    setHelpers(helperArray);

    //Two encoded sources, each a run of length-prefixed chunks.
    String source = "";
    int sourceLength = "".length();
    // The first chunk's length is given here. Each later chunk's length is read from the character
    // just before that chunk.
    char chunkLength = '\u001a';
    int position = -1;
    int key = 35;
    boolean onSecondSource = false;

    // With an empty source, decoding is skipped and every slot holds an empty string.
    if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
    while (true)
    {
      position++;
      // position is first moved past the length character, so the substring is exactly the chunk's
      // content.
      char[] chars = source.substring(position, position + chunkLength).toCharArray();

      for (int charIndex = 0; charIndex < chars.length; charIndex++)
      {
        int mask;
        // Each character is XORed with the source key combined with a mask. The mask repeats every
        // seven characters, chosen by the index within the chunk.
        switch (charIndex % 7)
        {
          case 0:
            mask = 88;
            break;
          case 1:
            mask = 68;
            break;
          case 2:
            mask = 28;
            break;
          case 3:
            mask = 75;
            break;
          case 4:
            mask = 104;
            break;
          case 5:
            mask = 77;
            break;
          default:
            mask = 81;
            break;
        }
        chars[charIndex] = (char)(chars[charIndex] ^ (key ^ mask));
      }

      // Strings are interned, so equal strings share one instance.
      decoded[decodedCount++] = new String(chars).intern();

      // This lands on the next chunk's length character. If that is still inside the source, the
      // loop reads it and continues.
      position += chunkLength;
      if (position < sourceLength)
      {
        chunkLength = source.charAt(position);
        continue;
      }

      // Each source is decoded once. The loop ends only after the second one runs out.
      if (onSecondSource)
      {
        break;
      }

      //Move on to the second source.
      source = "";
      sourceLength = "".length();
      chunkLength = '\b';
      position = -1;
      key = 57;
      onSecondSource = true;
    }

    STRINGS = decoded;
  }

  /**
   * Sets the name, category and description from the decoded table and marks the worker
   * initialised. Any failure is logged instead of thrown.
   */
  public NoiseLevelWorker()
  {
    try
    {
      this.workerName = STRINGS[7];
      this.workerCategory = STRINGS[3];
      this.workerDescription = STRINGS[11];
      this.initialized = true;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public String uniqueID()
  {
    return STRINGS[20];
  }

  /**
   * Copies all five control values into the parameter tree. Both text fields are read through
   * Tools_Widget.extractDouble with fallback and range arguments. The broadcast is sent only when
   * notify is true.
   */
  protected void saveParameters(boolean notify)
  {
    try
    {
      //Noise window
      this.parameterTree.double_put(STRINGS[22], this.windowSlider.getDoubleValue());

      //Threshold
      double thresholdValue = Tools_Widget.extractDouble(this.thresholdField, 10.0, 0.01, 100.0);
      this.parameterTree.double_put(STRINGS[26], thresholdValue);
      this.parameterTree.bool_put(STRINGS[4], this.thresholdCheckBox.isSelected());

      //DC bias
      this.parameterTree.bool_put(STRINGS[15], this.dcBiasCheckBox.isSelected());
      double dcBiasLimit = Tools_Widget.extractDouble(this.dcBiasLimitField, 100.0, 10.0, 3000.0);
      this.parameterTree.double_put(STRINGS[28], dcBiasLimit);

      // Broadcasting lets listeners react to the changed settings. The silent path is used when
      // parameters are only being collected.
      if (notify)
      {
        this.broadcast(this, STRINGS[14]);
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }

    return;
  }

  //////////////
  //ActionListener
  //////////////

  public void actionPerformed(ActionEvent aEvt)
  {
    try
    {
      // Every checkbox toggle and text field action ends up here, saving and broadcasting at once.
      this.saveParameters(true);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }

    return;
  }

  //////////////
  //Parameter widget listener events.
  //////////////

  public void handleParameterWidgetChanged(Object newWidget)
  {
    try
    {
      // Slider and sub text field changes take the same save-and-broadcast path.
      this.saveParameters(true);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }

    return;
  }

  @Override
  public void getParametersFromWidget()
  {
    try
    {
      // Before the editor is built there are no controls to read, so the tree is left as it is.
      if (this.layout == null)
      {
        return;
      }

      this.saveParameters(false);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }

    return;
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
      // The controls are built only once. Later calls return the same layout, and field values are
      // not refreshed from the tree.
      if (this.layout == null)
      {
        //Create the layout
        this.layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

        //Noise window
        double defaultNoiseWindow = this.parameterTree.double_get(STRINGS[10], 100.0);
        // The slider reports changes to this worker through IParameterWidgetListener.
        this.windowSlider = new SliderWidget(this, null, STRINGS[21], 0, defaultNoiseWindow, 12.0, 2000.0);
        // Unlocking the range lets values outside 12 to 2000 be used.
        this.windowSlider.setRangeLocked(false);
        Tools_FontChanger.changeSizeOfFont(this.windowSlider, -1, null, true);
        this.layout.addComponent(this.windowSlider, 0);

        //Threshold
        LinearLayoutWidget thresholdLayout = this.layout.createVertical(0, STRINGS[25], 0);

        boolean defaultEnableThreshold = this.parameterTree.bool_get(STRINGS[12], true);
        this.thresholdCheckBox = new JCheckBox(STRINGS[19]);
        this.thresholdCheckBox.setSelected(defaultEnableThreshold);
        // Toggling the box saves at once through actionPerformed.
        this.thresholdCheckBox.addActionListener(this);
        thresholdLayout.addComponent(this.thresholdCheckBox, 0);

        double defaultThresholdValue = this.parameterTree.double_get(STRINGS[8], 20.0);
        this.thresholdField = thresholdLayout.createSubTextField(STRINGS[6], Double.toString(defaultThresholdValue), this);

        //DC bias
        LinearLayoutWidget dcBiasLayout = this.layout.createVertical(0, STRINGS[0], 0);

        boolean dcBiasEnabled = this.parameterTree.bool_get(STRINGS[23], true);
        this.dcBiasCheckBox = new JCheckBox(STRINGS[9]);
        this.dcBiasCheckBox.setSelected(dcBiasEnabled);
        this.dcBiasCheckBox.addActionListener(this);
        dcBiasLayout.addComponent(this.dcBiasCheckBox, 0);

        double dcBias = this.parameterTree.double_get(STRINGS[24], 150.0);
        this.dcBiasLimitField = dcBiasLayout.createSubTextField(STRINGS[5], Double.toString(dcBias), this);
        // This field is also wired to the action listener, so pressing Enter saves as well.
        this.dcBiasLimitField.addActionListener(this);

        //Pad out to push everything to the top.
        this.layout.addStretch(10);
      }

      return this.layout;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  @Override
  public void reloadEditorWidgetFromParams()
  {

    // Does nothing, so the widgets keep their values after the parameters change.
    return;
  }

  public void setNoiseWindow(double noiseWindowLength)
  {
    try
    {
      // Writes to the same key that work reads, with no notification. The other setters do the
      // same.
      this.parameterTree.double_put(STRINGS[22], noiseWindowLength);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    return;
  }

  public void setThreshold(double threshold)
  {
    try
    {
      this.parameterTree.double_put(STRINGS[26], threshold);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }

    return;
  }

  public void setThresholdEnabled(boolean enabled)
  {
    try
    {
      this.parameterTree.bool_put(STRINGS[4], enabled);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }

    return;
  }

  public void setDcBiasEnabled(boolean enabled)
  {
    try
    {
      this.parameterTree.bool_put(STRINGS[15], enabled);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }

    return;
  }

  /////////////
  //WorkerBase
  /////////////

  @Override
  protected void work(Ensemble ensemble) throws Exception
  {
    RefractionHelper[] helpers = getHelpers();

    try
    {
      // Output is assigned before any check, so index 0 reports valid even after an early return.
      this.output = ensemble;

      //Read parameters
      double noiseWindowLength = this.parameterTree.double_get(STRINGS[22], 100.0);
      double threshold = this.parameterTree.double_get(STRINGS[26], 10.0);
      boolean enableThreshold = this.parameterTree.bool_get(STRINGS[4], true);

      //If they are trying to do noise detection over a window size too small to mean anything, just punt.
      if (Math.abs(noiseWindowLength) < 4.0)
      {
        // The absolute value is tested, so 3.9 and -3 are rejected here but -10 passes.
        this.workSucceeded = false;
        this.errorMessage = STRINGS[29];

        return;

      }

      //Add the entry, in case we don't have it.
      EnsembleHeaderDictionary dictionary = ensemble.dictionary();
      // The double entry is created, or found if it already exists, once per call. Its index is
      // reused for every trace.
      int noiseLevelEntryIndex = dictionary.addEntry(STRINGS[16], STRINGS[13], DataType.Double);

      //For each trace in this ensemble
      for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++)
      {
        //Get this trace
        EnsembleTrace trace = ensemble.trace(traceIndex);

        // Traces without data keep their old header value and noiseFlagged state.
        if (helpers == null)
        {
          return;
        }

        if (!trace.hasData())
        {
          continue;
        }

        // After the buffer is synced, the window in samples is the window length divided by the
        // trace's sample interval, truncated. For example, 100 / 4 gives 25 and 100 / 3 gives 33.
        FloatArrayWrapper data = trace.data();
        if (this.sampleBuffer == null)
        {
          this.sampleBuffer = new float[data.length()];
        }

        // A shorter trace after a longer one also gets a fresh buffer, so copyToArray always
        // receives an exact fit.
        if (this.sampleBuffer.length != data.length())
        {
          this.sampleBuffer = new float[data.length()];
        }

        //Copy the samples out
        data.copyToArray(this.sampleBuffer);

        //Calculate the number of samples needed to represent the desired time window.
        int sampleWindowLength = (int)(noiseWindowLength / data.getSampleInterval());

        //Calculate this noise level
        float noiseLevel = 100.0f * this.renormalizer.computeNoiseLevel(this.sampleBuffer, sampleWindowLength);

        //Save the noise level
        trace.header().putDouble(noiseLevelEntryIndex, noiseLevel);

        //Default this trace to the un-detected state.
        trace.noiseFlagged = false;

        //If we have a threshold, set the noise detection rule.
        if (enableThreshold)
        {
          // The stored level is the raw result times 100. A raw 0.25 becomes 25, which is above a
          // threshold of 10, so the trace is flagged.
          if (noiseLevel > threshold)
          {
            trace.noiseFlagged = true;
          }
        }
      }

      //Run the standard DC bias QC.
      double dcBiasLimit = this.parameterTree.double_get(STRINGS[28], 150.0);
      // These are read after the noise loop, so they are not used if that loop returns early.
      boolean enableDcBias = this.parameterTree.bool_get(STRINGS[15], true);

      //Outsourced the DC bias detection.
      this.tools.computeDCBias(ensemble, enableDcBias, dcBiasLimit);

      //Merge the noise and DC bias results into the header flag, if the dictionary has it.
      if (ensemble.dictionary().containsEntry(STRINGS[1], STRINGS[27]))
      {
        // The flag's index is looked up once and used for every trace in the merge loop.
        int dcFlagIndex = ensemble.dictionary().getEntryIndex(STRINGS[1], STRINGS[17]);

        //For each trace in this ensemble
        for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++)
        {
          EnsembleTrace trace = ensemble.trace(traceIndex);

          // Merging starts from the flag's current value. Once it is true, this loop never clears
          // it.
          boolean isTraceFailed = trace.header().getBool(dcFlagIndex);

          if (helpers == null)
          {
            return;
          }

          //If noise rejection is enabled. and this trace has it.
          if (enableThreshold)
          {
            // A disabled threshold leaves noiseFlagged false after the first loop anyway. This
            // test also keeps out flags left on traces without data.
            isTraceFailed = isTraceFailed || trace.noiseFlagged;
          }

          //Likewise for DC bias.
          if (enableDcBias)
          {
            // The dcBiasFlagged value comes from computeDCBias. It is taken into account only when
            // DC bias checking is enabled.
            isTraceFailed = isTraceFailed || trace.dcBiasFlagged;
          }

          //If either of these were true, the trace has failed.
          trace.header().putBool(dcFlagIndex, isTraceFailed);
        }
      }

      return;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);

      this.workSucceeded = false;
      this.errorMessage = ex.getMessage();
    }

    return;
  }

  @Override
  public int outputCount()
  {
    // The single output is the input ensemble, with its headers changed in place.
    return 1;
  }

  @Override
  public boolean outputValid(int index) throws Exception
  {
    if (index != 0)
    {
      return false;
    }

    // This is true once work has run, even if it failed.
    return this.output != null;
  }

  @Override
  public String outputName(int index) throws Exception
  {
    if (index == 0)
    {
      // Any other index gets a second fixed name, although output returns null for it.
      return STRINGS[18];
    }

    return STRINGS[2];
  }

  @Override
  public Ensemble output(int index) throws Exception
  {
    if (index == 0)
    {
      return this.output;
    }

    return null;
  }

  public static void setHelpers(RefractionHelper[] helperArray)
  {
    // The array is stored as given, so all instances share it.
    sharedHelpers = helperArray;
  }

  public static RefractionHelper[] getHelpers()
  {
    // Returns the shared array, which work checks for null before each trace.
    return sharedHelpers;
  }

}
