package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Math.AzimuthSelector;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;

public class AzimuthFilterWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
    protected Ensemble ensemble = null;
    protected LinearLayoutWidget editorLayout;
    protected SliderWidget azimuthSlider;
    protected SliderWidget rangeSlider;
    protected AzimuthSelector azimuthSelector = new AzimuthSelector();
    private static final String[] strings;
    // Decodes the string table: two parts of length-prefixed segments, each char XOR-masked
    // with the part's mask and a rotating seven-entry key.
    static {
        final String[] stringsBuffer = new String[13];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char segmentLength = '\u0005';
        int position = -1;
        int mask = 10;
        boolean lastPart = false;
        if (encoded.isEmpty()) { java.util.Arrays.fill(stringsBuffer, ""); } else
        while (true) {
            ++position;
            final char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            for (int i = 0; i < chars.length; ++i) {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 35;
                        break;
                    case 1:
                        key = 38;
                        break;
                    case 2:
                        key = 20;
                        break;
                    case 3:
                        key = 71;
                        break;
                    case 4:
                        key = 73;
                        break;
                    case 5:
                        key = 115;
                        break;
                    default:
                        key = 32;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (mask ^ key));
            }
            stringsBuffer[count++] = new String(chars).intern();
            if ((position += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            segmentLength = '\u0005';
            position = -1;
            mask = 3;
            lastPart = true;
        }
        strings = stringsBuffer;
    }
    
    public AzimuthFilterWorker() {
        try {
            this.workerName = AzimuthFilterWorker.strings[9];
            this.workerGroup = AzimuthFilterWorker.strings[4];
            this.workerDescription = AzimuthFilterWorker.strings[1];
            this.workerFlag = true;
        }
        catch (Exception cause) {
            ExceptionMonitor.add(cause);
        }
    }
    
    @Override
    public String uniqueID() {
        return AzimuthFilterWorker.strings[5];
    }
    
    public void handleParameterWidgetChanged(final Object o) {
        try {
            this.storeWidgetValues(true);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    protected void storeWidgetValues(final boolean b) {
        try {
            this.parameters.double_put(AzimuthFilterWorker.strings[12], this.azimuthSlider.getDoubleValue());
            this.parameters.double_put(AzimuthFilterWorker.strings[0], this.rangeSlider.getDoubleValue());
            if (b) {
                this.broadcast(this, AzimuthFilterWorker.strings[7]);
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    public void handleGenericObjectListener(final Object o, final Object o2) {
    }
    
    @Override
    public void itemStateChanged(final ItemEvent itemEvent) {
        try {
            this.storeWidgetValues(true);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        try {
            this.storeWidgetValues(true);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void getParametersFromWidget() {
        try {
            if (this.editorLayout == null) {
                return;
            }
            this.storeWidgetValues(false);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public boolean hasEditorWidget() {
        return true;
    }
    
    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (this.editorLayout == null) {
                this.editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                final double double_get = this.parameters.double_get(AzimuthFilterWorker.strings[11], 0.0);
                final double double_get2 = this.parameters.double_get(AzimuthFilterWorker.strings[6], 45.0);
                (this.azimuthSlider = new SliderWidget(this, null, AzimuthFilterWorker.strings[2], 0, double_get, 0.0, 360.0)).setRangeLocked(false);
                (this.rangeSlider = new SliderWidget(this, null, AzimuthFilterWorker.strings[3], 0, double_get2, 0.0, 180.0)).setRangeLocked(true);
                this.editorLayout.addComponent(this.azimuthSlider, 0);
                this.editorLayout.addComponent(this.rangeSlider, 0);
                this.editorLayout.addStretch(10);
                Tools_FontChanger.changeSizeOfFont(this.editorLayout, -2, null, true);
            }
            return this.editorLayout;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    protected void work(final Ensemble ensemble) throws Exception {
        try {
            this.ensemble = ensemble;
            // Stored angles are in degrees; the selector takes radians
            this.azimuthSelector.setLimits(3.141592653589793 * this.parameters.double_get(AzimuthFilterWorker.strings[11], 0.0) / 180.0, 3.141592653589793 * this.parameters.double_get(AzimuthFilterWorker.strings[6], 45.0) / 180.0, true);
            this.ensemble.filterAzimuth(this.azimuthSelector);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            this.workSucceeded = false;
            this.errorMessage = ex.getMessage();
        }
    }
    
    public int outputCount() {
        return 1;
    }
    
    public boolean outputValid(final int n) throws Exception {
        return n == 0 && this.ensemble != null;
    }
    
    public String outputName(final int n) throws Exception {
        if (n == 0) {
            return AzimuthFilterWorker.strings[8];
        }
        return AzimuthFilterWorker.strings[10];
    }
    
    @Override
    public Ensemble output(final int n) throws Exception {
        if (n == 0) {
            return this.ensemble;
        }
        return null;
    }
    
    public void reloadEditorWidgetFromParams() {
    }
}
