package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

public class NewModelDialog extends JDialog implements ActionListener,GenericObjectListener.Listener {

    JTable table;

    public NewModelDialog(){
        try{
            this.getContentPane().setLayout(new BorderLayout());
            this.setModalityType(ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            setSize(850,600);
            setLocationRelativeTo(null);
            setTitle(messages[7]);

            modelManager=DelayTimeWizard.getInstance();
            modelManager.addLayer(new DelayLayer(SurveyType.Free,modelManager));
            modelManager.addLayer(new DelayLayer(SurveyType.Refracting,modelManager));
            modelManager.addLayer(new DelayLayer(SurveyType.Base,modelManager));
            tableModel=new ModelTableModel(modelManager);
            table=new JTable(tableModel);

            TableColumn typeColumn=table.getColumnModel().getColumn(1);
            JComboBox typeComboBox=new JComboBox();
            SurveyType[] modelTypes=SurveyType.values();
            for(int i=0;i<modelTypes.length;i++){
                typeComboBox.addItem(modelTypes[i]);
            }
            typeColumn.setCellEditor(new DefaultCellEditor(typeComboBox));

            //set cell renderer and editor for delay value checkboxes
            table.getColumn(ModelTableModel.lastColumnName).setCellRenderer(new ModelTableCellRenderer());
            table.getColumn(ModelTableModel.lastColumnName).setCellEditor(new ModelCellEditor(new JCheckBox()));

            table.getColumnModel().getColumn(0).setPreferredWidth(30);
            table.getColumnModel().getColumn(1).setPreferredWidth(20);
            table.getColumnModel().getColumn(2).setPreferredWidth(20);
            table.getColumnModel().getColumn(3).setPreferredWidth(20);
            table.getColumnModel().getColumn(4).setPreferredWidth(20);
            table.getColumnModel().getColumn(5).setPreferredWidth(20);
            table.getColumnModel().getColumn(6).setPreferredWidth(200);

            JScrollPane scroller=new JScrollPane(table);
            this.getContentPane().add(scroller,messages[6]);

            buttonPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);

            okButton=buttonPanel.createButton(messages[13],this,3);
            cancelButton=buttonPanel.createButton(messages[3],this,3);

            labelPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
            labelPanel.createLabel(messages[2],0,3);
            nameField=labelPanel.createTextField(messages[10],this,3);
            getContentPane().add(buttonPanel,messages[14]);
            getContentPane().add(labelPanel,messages[8]);
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    public double getDelayValue(){
        double delayValue=0.0;
        return delayValue;
    }

    public void showDialog() {
        try{
            setVisible(true);
            this.requestFocus();
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    public Boolean getResult(){
        return result;
    }

    Boolean validateName(){
        try{
            //make sure name is valid
            String name=nameField.getText();
            if(name==null){
                JOptionPane.showMessageDialog(null, messages[0],"", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if(name.length()<3){
                JOptionPane.showMessageDialog(null, messages[1],"", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if(!Tools_Strings.isAlphaNumeric(name, true, false)){
                JOptionPane.showMessageDialog(null, messages[4],"", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if(Tools_Strings.startsWithNumber(name)){
                JOptionPane.showMessageDialog(null, messages[12],"", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if(DelayTimeWizard.exists(name)){
                JOptionPane.showMessageDialog(null, messages[9],"", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            return true;
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
        return false;
    }
    public String getEnteredName(){
        return nameField.getText();
    }

    Boolean validateModels(){
        try{
            Boolean valid=true;
            int badModelNo=-1;
            int modelCount=modelManager.getLayerCount();
            for(int i=0;i<modelCount;i++){
                if(!modelManager.getLayer(i).isComplete()){
                    valid=false;
                    badModelNo=i;
                }
            }
            if(!valid){
                badModelNo++;
                JOptionPane.showMessageDialog(null, messages[5] + Integer.toString(badModelNo),"", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            return true;
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
        return false;
    }

    public void handleGenericObjectListener(Object sender, Object changedObject) {

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try{
            if(e.getSource() == okButton){
                String name=nameField.getText();

                if(!validateName())
                    return;

                //make sure each model is valid
                if(!validateModels()){
                    return;
                }

                try{
                    double modelValue=this.getDelayValue();
                    modelManager.setDelayValue(modelValue);
                }
                catch(Exception ex){
                    JOptionPane.showMessageDialog(null, messages[11] + ex.getMessage(),"", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                modelManager.saveModel(name,false);

                result=true;
                NewModelDialog.this.dispose();
            }
            if(e.getSource() == cancelButton){

                result=false;
                NewModelDialog.this.dispose();
            }
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    JButton okButton;
    JButton cancelButton;
    JTextField nameField;
    LinearLayoutWidget labelPanel;
    LinearLayoutWidget buttonPanel;
    Boolean result=false;

    DelayTimeWizard modelManager;
    ModelTableModel tableModel;

    private static final String[] messages;

    //decodes the message table
    static {
        String[] decoded = new String[15];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '.';
        int position = -1;
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); messages = decoded; } else
        outer:
        while (true) {
            int seed = 39;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (currentStage) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                messages = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0002';
                                position = -1;
                                break;
                        }
                        seed = 30;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 95;
                            break;
                        case 1:
                            key = 83;
                            break;
                        case 2:
                            key = 119;
                            break;
                        case 3:
                            key = 112;
                            break;
                        case 4:
                            key = 76;
                            break;
                        case 5:
                            key = 41;
                            break;
                        default:
                            key = 65;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                    index++;
                }
            }
        }
    }
}
