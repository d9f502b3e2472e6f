package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

//dialog box for editing delay time model settings
public class ModelEditDialog extends JDialog implements ActionListener, GenericObjectListener.Listener{

    public ModelEditDialog(DelayTimeRecord visibleRecord, DelayTimeWizard modelManager){
        try{
            getContentPane().setLayout(new BorderLayout());
            setModalityType(ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            setSize(800, 300);
            setLocationRelativeTo(null);

            DelayLayer parentLayer=visibleRecord.getContext();
            setTitle(messages[0] + parentLayer.getLabel() + messages[1] + visibleRecord.toString());

            model=new DelayTimeSettings();
            propertiesPanel=new DelayTimeModelPage(model,modelManager);
            getContentPane().add(propertiesPanel,messages[2]);

            buttonPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			this.okButton=buttonPanel.createButton(messages[6],this,3);
			cancelButton=buttonPanel.createButton(messages[3],this,3);
			getContentPane().add(buttonPanel,messages[5]);

            extraPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
            getContentPane().add(extraPanel, messages[4]);
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    public double getDelayValue(){
        double delayValue=0;
        return delayValue;
    }

    public DelayTimeSettings getModel(){return model;}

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
        return confirmed;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try{
            if(e.getSource() == okButton){

                propertiesPanel.applySettings();

                confirmed=true;
                this.dispose();
            }
            if(e.getSource() == cancelButton){

                confirmed=false;
                this.dispose();
            }
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object changedObject) {

    }

    Boolean confirmed=false;
    DelayTimeModelPage propertiesPanel;

    DelayTimeSettings model;
	LinearLayoutWidget buttonPanel;
	LinearLayoutWidget extraPanel;
	JButton okButton;
	JButton cancelButton;

    private static final String[] messages;

    //decodes the message table
    static {
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0007';
        int position = -1;
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); messages = decoded; } else
        outer:
        while (true) {
            int seed = 122;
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
                                chunkLength = '\u0005';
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
                            key = 19;
                            break;
                        case 1:
                            key = 35;
                            break;
                        case 2:
                            key = 15;
                            break;
                        case 3:
                            key = 89;
                            break;
                        case 4:
                            key = 4;
                            break;
                        case 5:
                            key = 53;
                            break;
                        default:
                            key = 109;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                    index++;
                }
            }
        }
    }
}
