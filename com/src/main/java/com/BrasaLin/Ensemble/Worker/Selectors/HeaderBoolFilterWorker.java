package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class HeaderBoolFilterWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
    protected Ensemble ensemble = null;
    protected LinearLayoutWidget editorLayout;
    protected JTextField firstKeyField;
    protected JTextField secondKeyField;
    protected JComboBox<String> boolValueCombo;
    private static final String[] strings;
    // Decodes the string table: two parts of length-prefixed segments, each char XOR-masked
    // with the part's mask and a rotating seven-entry key.
    static {
        final String[] stringsBuffer = new String[20];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char segmentLength = '\u0006';
        int position = -1;
        int mask = 66;
        boolean lastPart = false;
        if (encoded.isEmpty()) { java.util.Arrays.fill(stringsBuffer, ""); } else
        while (true) {
            ++position;
            final char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            for (int i = 0; i < chars.length; ++i) {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 4;
                        break;
                    case 1:
                        key = 39;
                        break;
                    case 2:
                        key = 94;
                        break;
                    case 3:
                        key = 30;
                        break;
                    case 4:
                        key = 65;
                        break;
                    case 5:
                        key = 120;
                        break;
                    default:
                        key = 98;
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
            segmentLength = '%';
            position = -1;
            mask = 15;
            lastPart = true;
        }
        strings = stringsBuffer;
    }
    
    public HeaderBoolFilterWorker() {
        try {
            this.workerName = HeaderBoolFilterWorker.strings[3];
            this.workerGroup = HeaderBoolFilterWorker.strings[18];
            this.workerDescription = HeaderBoolFilterWorker.strings[6];
            this.workerFlag = false;
        }
        catch (Exception cause) {
            ExceptionMonitor.add(cause);
        }
    }
    
    @Override
    public String uniqueID() {
        return HeaderBoolFilterWorker.strings[11];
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
            this.parameters.string_put(HeaderBoolFilterWorker.strings[8], this.firstKeyField.getText());
            this.parameters.string_put(HeaderBoolFilterWorker.strings[15], this.secondKeyField.getText());
            this.parameters.bool_put(HeaderBoolFilterWorker.strings[16], this.boolValueCombo.getSelectedIndex() == 0);
            if (b) {
                this.broadcast(this, HeaderBoolFilterWorker.strings[10]);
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
                final JLabel text = new JLabel(HeaderBoolFilterWorker.strings[14]);
                text.setForeground(Color.red);
                text.setBorder(BorderFactory.createRaisedBevelBorder());
                this.editorLayout.addComponent(text, 0);
                final String string_get = this.parameters.string_get(HeaderBoolFilterWorker.strings[1], "");
                final String string_get2 = this.parameters.string_get(HeaderBoolFilterWorker.strings[7], "");
                final boolean bool_get = this.parameters.bool_get(HeaderBoolFilterWorker.strings[2], true);
                this.firstKeyField = new JTextField(string_get);
                this.secondKeyField = new JTextField(string_get2);
                this.firstKeyField.addActionListener(this);
                this.secondKeyField.addActionListener(this);
                final GridLayoutWidget gridLayoutWidget = this.editorLayout.createGridLayoutWidget(3, 0);
                gridLayoutWidget.addSimple(0, new JLabel(HeaderBoolFilterWorker.strings[0]), this.firstKeyField);
                gridLayoutWidget.addSimple(1, new JLabel(HeaderBoolFilterWorker.strings[17]), this.secondKeyField);
                (this.boolValueCombo = new JComboBox<String>()).addItem(HeaderBoolFilterWorker.strings[13]);
                this.boolValueCombo.addItem(HeaderBoolFilterWorker.strings[4]);
                if (bool_get) {
                    this.boolValueCombo.setSelectedIndex(0);
                }
                else {
                    this.boolValueCombo.setSelectedIndex(1);
                }
                this.boolValueCombo.addItemListener(this);
                this.editorLayout.addHorzPair(new JLabel(HeaderBoolFilterWorker.strings[12]), 0, this.boolValueCombo, 10);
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
            final String string_get = this.parameters.string_get(HeaderBoolFilterWorker.strings[1], "");
            final String string_get2 = this.parameters.string_get(HeaderBoolFilterWorker.strings[7], "");
            final boolean bool_get = this.parameters.bool_get(HeaderBoolFilterWorker.strings[2], true);
            if (!this.ensemble.dictionary().containsEntry(string_get, string_get2)) {
                this.workSucceeded = false;
                this.errorMessage = HeaderBoolFilterWorker.strings[9];
                return;
            }
            final int entryIndex = this.ensemble.dictionary().getEntryIndex(string_get, string_get2);
            // Walk backwards so removals do not shift the traces still to be checked
            for (int i = this.ensemble.traceCount() - 1; i >= 0; --i) {
                if (this.ensemble.trace(i).header().getBool(entryIndex) == bool_get) {
                    this.ensemble.removeTrace(i);
                }
            }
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
            return HeaderBoolFilterWorker.strings[19];
        }
        return HeaderBoolFilterWorker.strings[5];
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
