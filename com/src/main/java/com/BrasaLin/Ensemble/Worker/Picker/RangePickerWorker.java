package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleOps;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class RangePickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
    protected Ensemble ensemble = null;
    protected float[]  values   = null;
    protected LinearLayoutWidget layout;
    protected SliderWidget slider;
    protected JTextField firstValueField;
    protected JTextField secondValueField;
    protected JTextField nameField;
    protected JButton actionButton;
    protected String title;

    public RangePickerWorker()
    {
        title = STRINGS[20];
        try
        {
            this.displayName = STRINGS[17];
            helpText = STRINGS[19];
            this.category    = STRINGS[14];
            this.visible     = true;
        }
        catch(Exception e) {ExceptionMonitor.add(e);}
    }

    /** uniqueID
     * Returns a unique string ID which identifies this worker class
     */
    @Override
    public String uniqueID() {return STRINGS[7];}
    public void handleParameterWidgetChanged(Object userdata) {try {syncParams(true);} catch(Exception e) {ExceptionMonitor.add(e);}}
    @Override public void getParametersFromWidget() {try {if (layout==null) return; syncParams(false);} catch(Exception e) {ExceptionMonitor.add(e);}}
    @Override public boolean hasEditorWidget() {return true;}

    /** editorWidget
     * Returns a widget allowing the user to edit the parameters for this worker
     */
    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            if (layout!=null) return layout;
            RefractionHelper refraction = RefractionHelper.getInstance();
            refraction.validate();

            layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);

            firstValueField  = new JTextField("");
            secondValueField = new JTextField(STRINGS[18]);
            nameField        = new JTextField(STRINGS[3]);

            int row = 0;
            grid.addSimple(row++, new JLabel(STRINGS[16]), firstValueField);
            grid.addSimple(row++, new JLabel(STRINGS[2]),  secondValueField);
            grid.addSimple(row++, new JLabel(STRINGS[0]),  nameField);

            firstValueField .setText(parameters.string_get(STRINGS[1], ""));
            secondValueField.setText(parameters.string_get(STRINGS[6], STRINGS[4]));
            nameField       .setText(parameters.string_get(STRINGS[5], STRINGS[21]));

            firstValueField .addActionListener(this);
            secondValueField.addActionListener(this);

            layout.createGapLabel(20);

            String buttonLabel = STRINGS[12];
            actionButton = layout.createButton(buttonLabel, this, 0);

            layout.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);

            return layout;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected void syncParams(boolean notifyListeners)
    {
        try
        {
            if (layout==null) return;
            parameters.double_put(STRINGS[10], Tools_Widget.extractDouble(firstValueField , 0.0, 0.0, 5000.0));
            parameters.double_put(STRINGS[15], Tools_Widget.extractDouble(secondValueField, 0.0, 0.0, 5000.0));
            parameters.string_put(STRINGS[5], nameField.getText());
            if (notifyListeners) broadcast(this, STRINGS[11]);
        }
        catch(Exception e) {ExceptionMonitor.add(e);}
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            syncParams(true);
        }
        catch(Exception ex) {ExceptionMonitor.add(ex);}
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if (actionButton==e.getSource()) {broadcast(this, STRINGS[8]); return;}
            syncParams(true);
		}
        catch(Exception ee) {ExceptionMonitor.add(ee);}
	}

	@Override
    public String getColumnName()
    {
        try {return parameters.string_get(STRINGS[5], STRINGS[21]);}
        catch(Exception e) {ExceptionMonitor.add(e);}
        return STRINGS[21];
    }

	/** Worker method */
	protected void work(Ensemble ensemble) throws Exception
	{
	    try
		{
            RefractionHelper refraction = RefractionHelper.getInstance();
            refraction.validate();

	        this.ensemble = ensemble;

	        double firstValueDouble  = parameters.double_get(STRINGS[10], 0.0);
	        double secondValueDouble = parameters.double_get(STRINGS[15], 50.0);
	        String name = parameters.string_get(STRINGS[5], STRINGS[21]);
	        if (name.length()<2) {valid=false; errorMessage=STRINGS[13]; return;}
	        if (!Tools_Strings.isAlphaNumeric(name, true, false)) {valid=false; errorMessage=STRINGS[23]; return;}
			EnsembleOps.pickRange(ensemble, name, (float)firstValueDouble, (float)secondValueDouble);
		}
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            valid = false;
            errorMessage = e.getMessage();
        }
    }

	/** outputCount
     * Returns the number of outputs from this worker class
     */
	public int outputCount() {return 1;}

	/** outputValid
     * Returns true if this class will return a valid output object
     */
	public boolean outputValid(int outputNumber) throws Exception
	{
	    try
	    {
            switch(outputNumber)
            {
                default: return false;
                case 0: return (ensemble!=null);
            }
        }
	    catch (Exception e) {throw passThrough(e);}
    }

	/** outputName
     * Returns the name of this class's nth output
     */
	public String outputName(int outputNumber) throws Exception
	{
	    try
	    {
	        if (outputNumber==0) return STRINGS[9];
	    }
	    catch (Exception e) {throw passThrough(e);}
		return STRINGS[22];
	}

    /** output
     * Returns the specified output object
     */
	@Override
	public Ensemble output(int outputNumber) throws Exception
	{
	    try
	    {
	        switch(outputNumber)
			{
				default: return null;
				case 0: return ensemble;
			}
	    }
	    catch (Exception e) {throw passThrough(e);}
    }

	public void reloadEditorWidgetFromParams() {}
	private static Exception passThrough(Exception inner) {return inner;}


    private static final String[] STRINGS;
    static
    {
        String[] decoded = new String[24];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0004';
        int pos = -1;
        int key = 98;
        boolean secondBlock = false;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true)
        {
            pos++;
            char[] cs = data.substring(pos, pos + chunkLength).toCharArray();
            // each chunk is XOR-masked with the block key and a repeating 7-entry table
            for (int j=0; j<cs.length; j++)
            {
                int mask;
                switch (j % 7)
                {
                    case 0: mask = 18; break;
                    case 1: mask = 85; break;
                    case 2: mask = 34; break;
                    case 3: mask = 51; break;
                    case 4: mask = 9; break;
                    case 5: mask = 122; break;
                    default: mask = 125; break;
                }
                cs[j] = (char)(cs[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(cs).intern();
            if ((pos += chunkLength) < dataLength) {chunkLength = data.charAt(pos); continue;}
            if (secondBlock) break;
            data = "";
            dataLength = data.length();
            chunkLength = '\u0005';
            pos = -1;
            key = 121;
            secondBlock = true;
        }
        STRINGS = decoded;
    }
}
