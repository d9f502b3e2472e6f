package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DelayTimeModelPage extends LinearLayoutWidget implements WizardPage, ListSelectionListener, ActionListener {

    private static final String[] STRINGS;

    // Decodes the packed string table in two passes with different keys
    static {
        String[] decoded = new String[22];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0004';
        int position = -1;
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else
        nextChunk: while (true) {
            int key = 90;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (pass) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                STRINGS = decoded;
                                break nextChunk;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue nextChunk;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\u0004';
                                position = -1;
                                break;
                        }
                        key = 13;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 36;
                            break;
                        case 1:
                            mask = 53;
                            break;
                        case 2:
                            mask = 49;
                            break;
                        case 3:
                            mask = 95;
                            break;
                        case 4:
                            mask = 119;
                            break;
                        case 5:
                            mask = 3;
                            break;
                        default:
                            mask = 123;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    protected DelayTimeSettings delayModel;
    
    protected JList<String> stepList = new JList<String>();

    protected JPanel cardPanel = new JPanel();
    protected CardLayout cardLayout = new CardLayout();

    protected LinearLayoutWidget fieldsPanelA;
    protected JTextField offsetField = new JTextField(STRINGS[15]);
    protected JComboBox<String> offsetUsageCombo = new JComboBox<String>();
    protected LinearLayoutWidget leftPanel;
    protected JTextField firstField = new JTextField(STRINGS[0]);
    protected JTextField secondField = new JTextField(STRINGS[0]);
    protected JComboBox<String> secondUsageCombo = new JComboBox<String>();
    protected LinearLayoutWidget rightPanel;
    protected JTextField lowCutoffField = new JTextField(STRINGS[0]);
    protected JTextField highCutoffField = new JTextField(STRINGS[20]);

    protected LinearLayoutWidget mainPanel;
    protected JTextField gainField = new JTextField(STRINGS[0]);
    protected JComboBox<String> gainUsageCombo = new JComboBox<String>();
    protected ComboStringListWrapper selectionList = new ComboStringListWrapper();
    protected JButton addButton;
    
    protected ComboStringListWrapper sourceList = new ComboStringListWrapper();
    protected LinearLayoutWidget sourcePanel;
    protected JButton refreshButton;
    
    protected LinearLayoutWidget modePanel;
    protected JComboBox<String> modeCombo = new JComboBox<String>();
    DelayTimeWizard dataSource;

    protected class UsageCombo extends JComboBox<String> {
        private static final String[] STRINGS;

        static {
            String[] decoded = new String[3];
            int count = 0;
            String packed = "";
            int packedLength = ""
                    .length();
            char chunkLength = '\u000f';
            int position = -1;
            if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else
            nextChunk: while (true) {
                position++;
                char[] chars = packed.substring(position, position + chunkLength).toCharArray();
                int charCount = chars.length;
                int key = 82;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        decoded[count++] = new String(chars).intern();
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            break;
                        }
                        STRINGS = decoded;
                        break nextChunk;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 109;
                            break;
                        case 1:
                            mask = 104;
                            break;
                        case 2:
                            mask = 17;
                            break;
                        case 3:
                            mask = 25;
                            break;
                        case 4:
                            mask = 93;
                            break;
                        case 5:
                            mask = 33;
                            break;
                        default:
                            mask = 7;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }

        public UsageCombo() {
            super();
            this.addItem(STRINGS[2]);
            this.addItem(STRINGS[1]);
            this.addItem(STRINGS[0]);
        }

        public PolygonUsage getUsage() {
            return PolygonUsage.values()[getSelectedIndex()];
        }
    };


    public DelayTimeModelPage(DelayTimeSettings delayModel, DelayTimeWizard dataSource) {
        super(LinearLayoutWidget.Direction.Horizontal, 3, null);

        try {
            this.dataSource = dataSource;

            Table_Abstract table = this.dataSource.getShotTable();
            Table_Abstract delayTable = this.dataSource.getReceiverTable();


            this.delayModel = delayModel;

            this.fieldsPanelA = new LinearLayoutWidget(Direction.Vertical, 0, null);
            this.leftPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
            this.mainPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
            this.modePanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
            this.sourcePanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
            this.rightPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);


            this.sourcePanel.addComponent(new JLabel(STRINGS[19]), 0);
            this.sourcePanel.addComponent(sourceList, 0);
            this.refreshButton = this.sourcePanel.createButton(STRINGS[14], this, 0);
            this.sourcePanel.addStretch(100);
            sourceList.setStringArray(FileUtils.listNames(table, delayTable));

            modeCombo.addItem(STRINGS[9]);
            modeCombo.addItem(STRINGS[3]);
            modeCombo.setSelectedIndex(0);

            this.modePanel.addComponent(new JLabel(STRINGS[1]), 0);
            this.modePanel.addComponent(modeCombo, 0);
            this.modePanel.addStretch(100);

            mainPanel.addComponent(new JLabel(STRINGS[5]), 0);
            mainPanel.addComponent(this.gainField, 0);
            mainPanel.createGapLabel(10);
            mainPanel.addComponent(this.gainUsageCombo, 0);
            mainPanel.createGapLabel(10);
            mainPanel.addComponent(new JLabel(STRINGS[2]), 0);
            mainPanel.addComponent(this.selectionList, 0);
            this.addButton = mainPanel.createButton(STRINGS[17], this, 0);
            mainPanel.addStretch(100);

            ArrayList<String> list =  FileUtils.listDefaultNames();
            list.add(0, STRINGS[4]);
            this.selectionList.setStringArray(list);
            initUsageCombo(this.gainUsageCombo);

            rightPanel.addComponent(new JLabel(STRINGS[11]), 0);
            rightPanel.addComponent(this.lowCutoffField, 0);
            rightPanel.addComponent(new JLabel(STRINGS[7]), 0);
            rightPanel.addComponent(this.highCutoffField, 0);
            rightPanel.addStretch(100);

            leftPanel.addComponent(new JLabel(STRINGS[21]), 0);
            leftPanel.addComponent(this.firstField, 0);
            leftPanel.addComponent(new JLabel(STRINGS[6]), 0);
            leftPanel.addComponent(this.secondField, 0);
            leftPanel.createGapLabel(10);
            leftPanel.addComponent(this.secondUsageCombo, 0);
            leftPanel.addStretch(100);
            initUsageCombo(this.secondUsageCombo);


            fieldsPanelA.addComponent(new JLabel(STRINGS[12]), 0);
            fieldsPanelA.addComponent(this.offsetField, 0);
            fieldsPanelA.createGapLabel(10);
            fieldsPanelA.addComponent(this.offsetUsageCombo, 0);
            fieldsPanelA.addStretch(100);
            initUsageCombo(this.offsetUsageCombo);

            // Set up the cardPanel
            cardPanel.setLayout(cardLayout);
            DefaultListModel<String> model = new DefaultListModel<String>();
            model.addElement(this.delayModel.offsetStep);
            model.addElement(this.delayModel.leftStep);
            model.addElement(this.delayModel.gainStep);
            model.addElement(this.delayModel.modeStep);
            model.addElement(this.delayModel.sourceStep);
            model.addElement(this.delayModel.cutoffStep);
            cardPanel.add(this.fieldsPanelA, this.delayModel.offsetStep);
            cardPanel.add(this.leftPanel, this.delayModel.leftStep);
            cardPanel.add(this.mainPanel, this.delayModel.gainStep);
            cardPanel.add(this.modePanel,this.delayModel.modeStep);
            cardPanel.add(this.sourcePanel,this.delayModel.sourceStep);
            cardPanel.add(this.rightPanel,this.delayModel.cutoffStep);

            // Set up the list
            stepList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            stepList.getSelectionModel().addListSelectionListener(this);
            stepList.setModel(model);

            // Build the wizard window
            LinearLayoutWidget List = createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null, 0);
            List.addComponent(new JLabel(STRINGS[10]), 0);
            List.addComponent(new JScrollPane(stepList), 10);
            createGapLabel(30);
            addComponent(cardPanel, 10);

            stepList.setSelectedIndex(0);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            Table_Abstract table = this.dataSource.getShotTable();
            Table_Abstract delayTable = this.dataSource.getReceiverTable();
            if (e.getSource() == addButton) {
                ArrayList<String> list =  FileUtils.listNames(table, delayTable);
                list.add(0, STRINGS[8]);
                this.selectionList.setStringArray(list);
            } else if (e.getSource() == refreshButton){
                sourceList.setStringArray(FileUtils.listNames(table, delayTable));
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    @Override
    public void updateVisibility() {
        try {
            delayModel.polygonState = RefractionHelper.getInstance().getPolygonState();
            offsetUsageCombo.setVisible(delayModel.polygonState.hasPolygon());
            gainUsageCombo.setVisible(delayModel.polygonState.hasPolygon());
            secondUsageCombo.setVisible(delayModel.polygonState.hasPolygon());

            if (!delayModel.polygonState.hasPolygon()) {
                offsetUsageCombo.setSelectedIndex(0);
                gainUsageCombo.setSelectedIndex(0);
                secondUsageCombo.setSelectedIndex(0);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public GenericObjectListener getListener() {
        return null;
    }

    protected void initUsageCombo(JComboBox<String> combo) {
        try {
            combo.addItem(STRINGS[13]);
            combo.addItem(STRINGS[16]);
            combo.addItem(STRINGS[18]);
            combo.setSelectedIndex(0);
            combo.setVisible(delayModel.polygonState.hasPolygon());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        try {
            if (updating) {
                return;
            }

            this.delayModel.currentStep = stepList.getSelectedValue();
            cardLayout.show(cardPanel, this.delayModel.currentStep);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    protected PolygonUsage getUsage(JComboBox<String> usageCombo) {
        try {
            if (usageCombo.getSelectedIndex() == 1) {
                return PolygonUsage.Inside;
            } else if (usageCombo.getSelectedIndex() == 2) {
                return PolygonUsage.Outside;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return PolygonUsage.NotUsed;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public void applySettings() {
        try {

            this.delayModel.sourceName = this.sourceList.getSelectedString();
            this.delayModel.primaryMode = this.modeCombo.getSelectedIndex() == 0;

            this.delayModel.gain = Tools_Widget.extractDouble(this.gainField, 1000.0,1.0,100000.0);
            this.delayModel.gainUsage = getUsage(this.gainUsageCombo);
            this.delayModel.selectionEnabled = this.selectionList.getSelectedIndex() >= 1;
            this.delayModel.selectionName = this.selectionList.getSelectedString();

            this.delayModel.firstValue = Tools_Widget.extractDouble(this.firstField, 0.0, -1E20, 1E20);
            this.delayModel.secondValue = Tools_Widget.extractDouble(this.secondField, 0.0, -1E20, 1E20);
            this.delayModel.secondUsage = getUsage(this.secondUsageCombo);
            this.delayModel.offset= Tools_Widget.extractDouble(this.offsetField, 0.0, -1E20, 1E20);
            this.delayModel.offsetUsage= getUsage(this.offsetUsageCombo);

            this.delayModel.lowCutoff = Tools_Widget.extractDouble(this.lowCutoffField,1000.0,100.0, 20000.0);
            this.delayModel.highCutoff = Tools_Widget.extractDouble(this.highCutoffField,1000.0, 100.0, 20000.0);


        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected boolean updating = false;

    @Override
    public void refreshView() {
       try {
           updating = true;
           int selectedIndex = stepList.getSelectedIndex();

           DefaultListModel<String> model = new DefaultListModel<String>();
           model.addElement(this.delayModel.offsetStep);
           model.addElement(this.delayModel.leftStep);
           model.addElement(this.delayModel.gainStep);
           model.addElement(this.delayModel.modeStep);
           model.addElement(this.delayModel.sourceStep);
           model.addElement(this.delayModel.cutoffStep);

           // try to reset the selected index if possible
           selectedIndex = Math.min(selectedIndex,5);
           stepList.setModel(model);
           stepList.setSelectedIndex(selectedIndex);
           this.delayModel.currentStep = stepList.getSelectedValue();
           this.cardLayout.show(cardPanel, this.delayModel.currentStep);
           updating = false;
       } catch (Exception ex) {
           ExceptionMonitor.add(ex);
       }
        updating = false;
    }
}
