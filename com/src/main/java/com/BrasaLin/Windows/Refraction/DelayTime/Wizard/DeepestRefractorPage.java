package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings2;
import com.BrasaLin.Windows.Shared.HtmlTextBuilder;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class DeepestRefractorPage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage
{
    protected DelayTimeSettings2 delayTime;
    protected ButtonGroup group = new ButtonGroup();
    protected JRadioButton deepestRadio;
    protected JRadioButton intermediateRadio;
    private static final String[] labels;
    
    public DeepestRefractorPage(final DelayTimeSettings2 delayTime) {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        try {
            HtmlTextBuilder builder = new HtmlTextBuilder();
            builder.addLine(DeepestRefractorPage.labels[2]);
            builder.addLine(DeepestRefractorPage.labels[11]);
            builder.addLine(DeepestRefractorPage.labels[14]);
            this.addComponent(new JLabel(builder.build()), 0);
            this.createGapLabel(10);
            builder = new HtmlTextBuilder();
            builder.addLine(DeepestRefractorPage.labels[13]);
            this.addComponent(new JLabel(builder.build()), 0);
            this.createGapLabel(20);
            this.deepestRadio = new JRadioButton(DeepestRefractorPage.labels[5]);
            this.intermediateRadio = new JRadioButton(DeepestRefractorPage.labels[7]);
            this.group.add(this.deepestRadio);
            this.group.add(this.intermediateRadio);
            this.deepestRadio.setSelected(true);
            this.addComponent(this.deepestRadio, 0);
            builder = new HtmlTextBuilder();
            builder.addPair(DeepestRefractorPage.labels[3], DeepestRefractorPage.labels[0]);
            builder.addPair(DeepestRefractorPage.labels[9], DeepestRefractorPage.labels[12]);
            builder.addPair(DeepestRefractorPage.labels[1], DeepestRefractorPage.labels[4]);
            this.addComponent(new JLabel(builder.build()), 0);
            this.createGapLabel(20);
            this.addComponent(this.intermediateRadio, 0);
            builder = new HtmlTextBuilder();
            builder.addPair(DeepestRefractorPage.labels[8], DeepestRefractorPage.labels[6]);
            builder.addPair(DeepestRefractorPage.labels[10], DeepestRefractorPage.labels[4]);
            this.addComponent(new JLabel(builder.build()), 0);
            this.addStretch(10);
            this.delayTime = delayTime;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public void actionPerformed(final ActionEvent e) {
    }
    
    @Override
    public void refresh() {
    }
    
    @Override
    public void itemStateChanged(final ItemEvent e) {
    }
    
    @Override
    public GenericObjectListener getListener() {
        return null;
    }
    
    @Override
    public boolean isComplete() {
        return true;
    }
    
    @Override
    public void saveSettings() {
        try {
            try {
                if (this.deepestRadio.isSelected()) {
                    this.delayTime.refractorUsageMode = DelayTimeSettings2.RefractorUsageMode.AlwaysUseDeepestRefractor;
                }
            }
            catch (Exception ex) {
                throw passThrough(ex);
            }
            try {
                if (this.intermediateRadio.isSelected()) {
                    this.delayTime.refractorUsageMode = DelayTimeSettings2.RefractorUsageMode.JustUseIntermediateDatum;
                }
            }
            catch (Exception ex2) {
                throw passThrough(ex2);
            }
        }
        catch (Exception ex3) {
            ExceptionMonitor.add(ex3);
        }
    }
    
    @Override
    public void loadSettings() {
        try {
            try {
                if (this.delayTime.refractorUsageMode == DelayTimeSettings2.RefractorUsageMode.AlwaysUseDeepestRefractor) {
                    this.deepestRadio.setSelected(true);
                }
            }
            catch (Exception ex) {
                throw passThrough(ex);
            }
            try {
                if (this.delayTime.refractorUsageMode == DelayTimeSettings2.RefractorUsageMode.JustUseIntermediateDatum) {
                    this.intermediateRadio.setSelected(true);
                }
            }
            catch (Exception ex2) {
                throw passThrough(ex2);
            }
        }
        catch (Exception ex3) {
            ExceptionMonitor.add(ex3);
        }
    }
    
    private static Exception passThrough(final Exception x) {
        return x;
    }
    
    // Decodes the label strings chunk by chunk.
    static {
        final String[] decoded = new String[15];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0004';
        int pos = -1;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else
        outer:
        while (true) {
            int key = 97;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                final char[] chars = chunk.toCharArray();
                for (int idx = 0; idx < chars.length; idx++) {
                    int mask;
                    switch (idx % 7) {
                        case 0: {
                            mask = 106;
                            break;
                        }
                        case 1: {
                            mask = 4;
                            break;
                        }
                        case 2: {
                            mask = 45;
                            break;
                        }
                        case 3: {
                            mask = 93;
                            break;
                        }
                        case 4: {
                            mask = 61;
                            break;
                        }
                        case 5: {
                            mask = 31;
                            break;
                        }
                        default: {
                            mask = 79;
                            break;
                        }
                    }
                    chars[idx] = (char)(chars[idx] ^ (key ^ mask));
                }
                final String value = new String(chars).intern();
                switch (stage) {
                    case 0: {
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        labels = decoded;
                        break outer;
                    }
                    default: {
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '1';
                        pos = -1;
                        break;
                    }
                }
                key = 14;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
    }
}
