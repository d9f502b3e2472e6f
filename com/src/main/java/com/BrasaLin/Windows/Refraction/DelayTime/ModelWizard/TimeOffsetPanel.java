/*
 * Builds one Swing row that lets the user enter a time offset for a single attribute of a delay
 * layer, optionally added to the previous layer's times, and writes the results into that layer's
 * record. The constructor lays out a label, text field, check box, status label and button, then
 * loads saved settings through setData. Pressing the button runs commit, which fills the shot
 * times and then the receiver times through fillValues, and sets the record's flag only if both
 * succeed. It then refreshes the status label from that flag and stores the widget state back on
 * the record as settings. Errors are handed to ExceptionMonitor instead of being thrown.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

////////////////////////////////////////////////////////////////////////////////

public class TimeOffsetPanel extends JPanel implements ItemListener, ActionListener
{
	/**
	 * Layer whose parameter record for key is read and written; both are fixed in the constructor.
	 */
	DelayLayer model;
	ModelAttribute key;
	LinearLayoutWidget layout;
	/**
	 * Mirrors the last value passed to setValid; createData copies it into the saved settings.
	 */
	Boolean isValid = false;
	JButton actionButton;
	JLabel statusLabel;
	JLabel nameLabel;
	JTextField valueField;
	JCheckBox checkBox;
	
	////////////////////////////////////////////////////////////////////////////
	
	public TimeOffsetPanel(DelayLayer delayLayer, ModelAttribute key, Boolean flagged){
		try{
			
		// The same size is used as both minimum and maximum for every widget, so the layout cannot
		// stretch any of them.
		Dimension d = new Dimension(20, 60);
		
		this.model = delayLayer;
		this.key = key;
		
		setLayout(new BorderLayout());

		this.layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 4, null);
	
		this.nameLabel = this.layout.createLabel(labels[0], 0, 0);
		this.nameLabel.setMinimumSize(d);
		this.nameLabel.setMaximumSize(d);
			
		this.valueField = this.layout.createTextField("", this, 1);
		this.valueField.setText("");
		this.valueField.setMinimumSize(d);
		this.valueField.setMaximumSize(d);
		
		this.checkBox = this.layout.createCheckBox(labels[2], 0, this);
		this.checkBox.setMinimumSize(d);
		this.checkBox.setMaximumSize(d);
			
		this.statusLabel = this.layout.createLabel(labels[1], 0, 1);
		this.statusLabel.setMinimumSize(d);
		this.statusLabel.setMaximumSize(d);
		Font font = new Font(labels[4], Font.BOLD, 14);
		this.statusLabel.setFont(font);
		setValid(false);
		
		this.actionButton = this.layout.createButton(labels[7], this, 0);
		this.actionButton.setMinimumSize(d);
		this.actionButton.setMaximumSize(d);

		add(this.layout, labels[3]);

		// Get values
		DelayTimeRecord time = this.model.getParameter(this.key);
		// Settings are loaded only after all widgets exist, because setData writes into valueField
		// and the status label.
		ModelSettings2 settings = time.getSettings();
		setData(settings);
		}catch(Exception ex){ ExceptionMonitor.add(ex); }
	}

	////////////////////////////////////////////////////////////////////////////

	Boolean listContains(ArrayList<String> l, String s){
		// Linear scan using equals on each element, stopping at the first match; an empty list
		// gives false, and so does a null s, but a null element in l throws.
		int numberOfLayers = l.size();
		for(int i = 0; i < numberOfLayers; i++) {
			String s_i = l.get(i);
			if(s_i.equals(s)) {
				return true;
			}
		}
		return false;
		
	}
	
	////////////////////////////////////////////////////////////////////////////
	
	public void itemStateChanged(ItemEvent e){
	}
	void setValid(Boolean is_valid){
		try{
			// Stores the flag first, so isValid changes even if updating the label fails.
			this.isValid = is_valid;
			if(this.isValid){
				this.statusLabel.setText(labels[5]);
				this.statusLabel.setForeground(Color.BLUE);
			}else{
				this.statusLabel.setText(labels[6]);
				this.statusLabel.setForeground(Color.RED);
			}
		}catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
	////////////////////////////////////////////////////////////////////////////
	
	public ModelSettings2 createData(){
		// Stays null only if the ModelSettings2 constructor itself throws.
		ModelSettings2 c = null;
		try{
		c = new ModelSettings2();
		c.valid = this.isValid;
		c.value = this.valueField.getText();
		c.addPreviousLayer = this.checkBox.isSelected();
		}catch(Exception ex){ ExceptionMonitor.add(ex); }
		return c;
	}

	////////////////////////////////////////////////////////////////////////////
	
	public void setData(ModelSettings2 settings){
		try{
		DelayTimeRecord item = this.model.getParameter(this.key);
		// The text comes from the given settings, but the status shown comes from the record's
		// flag, not from settings.valid.
		this.valueField.setText(settings.value);
		Boolean flagged = item.getFlagged();
		setValid(flagged);
		}catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
	
	////////////////////////////////////////////////////////////////////////////
	
	Boolean fillValues(Boolean isShot, DelayTimeRecord time) {
		try{
		// Empty or non-numeric text throws here, so the method returns false before writing any
		// time for this side.
		double timeOffsetValue = Double.parseDouble(valueField.getText());
		/*
		 * Choose the shot or receiver table and the times to fill
		 */
		double[] targetTimes;
		Table_Abstract targetTable = null;
		if(isShot){
			targetTable = RefractionHelper.getInstance().shotTable();
			targetTimes = time.getShotTimes();
		}else{
			targetTable = RefractionHelper.getInstance().receiverTable();
			targetTimes = time.getReceiverTimes();
		}
		
		Boolean addPreviousLayer = this.checkBox.isSelected();
		// The loop count comes from the table's row count, not the array length; if an exception
		// stops the loop part way, earlier entries stay overwritten and false is returned.
		int numberOfTimes = targetTable.row_count();
		if(addPreviousLayer){
			double[] uphole = null;
			DelayLayer currentLayer = time.getContext();
			int currentLayerIndex = currentLayer.getModelIndex();
			DelayTimeWizard wizard = currentLayer.getModel();
			// Check the index of the previous layer
			int previousLayerIndex = currentLayerIndex - 1;
			// The first layer, with index 0, has no previous layer, so adding to the previous
			// layer fails without writing anything.
			if(previousLayerIndex < 0){
				return false;
			}
			
			// Check if the previous layer has been selected as a layer model
			DelayLayer previousLayer = wizard.getLayer(previousLayerIndex);
			if(!previousLayer.isComplete()){
				return false;
			}
			
			// Get the previous layer's times for this key
			DelayTimeRecord previousTime = previousLayer.getParameter(this.key);
			if(isShot){
				uphole = previousTime.getShotTimes();
			}else{
				uphole = previousTime.getReceiverTimes();
			}
			
			if(uphole == null){
				return false;
			}
			
			for(int i = 0; i < numberOfTimes; i++){
				double timeOffset = uphole[i];
				// For example, an offset of 5.0 added to a previous time of 12.5 stores 17.5.
				targetTimes[i] = timeOffsetValue + timeOffset;
			}
		}else{
			for(int i = 0; i < numberOfTimes; i++){
				// Without the previous layer, every entry gets the same entered offset.
				targetTimes[i] = timeOffsetValue;
			}
		}
		}catch(Exception ex){ ExceptionMonitor.add(ex); return false; }
		return true;
	}
	
	////////////////////////////////////////////////////////////////////////////
	
	void commit(){
		try{
		DelayTimeRecord time = this.model.getParameter(this.key);
		// Shot times are filled first; receiver times are still tried if the shot side fails, so
		// one side can be written while the flag ends up false.
		Boolean isShot_ok = fillValues(true, time);
		Boolean isRecv_ok = fillValues(false, time);
		
		if(isShot_ok && isRecv_ok){
			time.setFlagged(true);
		}else{
			time.setFlagged(false);
		}
		}catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
	
	////////////////////////////////////////////////////////////////////////////
	
	public void actionPerformed(ActionEvent e){
		try{
		if(e.getSource() == this.actionButton){
			commit();
			// The status is read back from the record's flag, so it reflects the outcome of commit
			// rather than the old state.
			DelayTimeRecord time = this.model.getParameter(this.key);
			Boolean isValid = time.getFlagged();
			setValid(isValid);
			ModelSettings2 settings = createData();
			// Settings are built after setValid so that createData captures the updated isValid.
			this.model.getParameter(this.key).setSettings(settings);
		}
		}catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
	
	////////////////////////////////////////////////////////////////////////////

    private static final String[] labels;

    // Decodes the label strings: two encoded blocks, each made of
    // length-prefixed chunks XORed with a per-block key and a 7-value mask
    static {
        // Eight slots, one for each labels index used by the constructor and setValid.
        String l[] = new String[8];
        int index = 0;
        String s0 = "";
        int length = s0.length();
        char c_c = '\b';
        int s = 83;
        int i = -1;
        boolean secondBlock = false;
        if (s0.isEmpty()) { java.util.Arrays.fill(l, ""); } else
        while(true) {
            i++;
            // The initial c_c gives the length of the first chunk; each later length is read from
            // the character just after the previous chunk.
            char[] ca = s0.substring(i, i + c_c).toCharArray();
            for(int j = 0; j < ca.length; j++) {
                ca[j] = (char)(ca[j] ^ (s ^ (j % 7 != 0? (j % 7 != 1? (j % 7 != 2? (j % 7 != 3? (j % 7 != 4? (j % 7 != 5? 71 : 38) : 20) : 107) : 71) : 43) : 49)));
            }
            // index advances once per chunk across both blocks, so more than eight chunks in total
            // would run past the end of l.
            l[index++] = (new String(ca)).intern();
            if((i = (i + c_c)) < length) {
                c_c = s0.charAt(i);
                continue;
            }
            if(secondBlock) {
                break;
            }
            // After the first block, the position, key and first chunk length are reset so the
            // loop handles the second block once and then breaks.
            secondBlock = true;
            s0 = "";
            length = s0.length();
            c_c = '\005';
            s = 54;
            i = -1;
        }
        labels = l;
    }
    
    
	////////////////////////////////////////////////////////////////////////////

}
