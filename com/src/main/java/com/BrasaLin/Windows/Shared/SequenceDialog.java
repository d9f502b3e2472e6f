/*
 * Shows an application-modal dialog that holds a SequenceWidget of processing workers, with run
 * and cancel buttons below it. The constructor lays the dialog out and shows it, and because the
 * dialog is modal it does not return until the dialog is disposed. Run builds a SequenceAction
 * from the widget's workers plus fixed parameters, hands it to the RefractionHelper singleton and
 * then closes the dialog. createSequenceAction builds a similar action without running it.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Sequence.SequenceAction;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.Timer;

public class SequenceDialog extends JDialog implements ActionListener{

	// Variables
	protected SequenceWidget sequencePanel;
	protected JButton runButton;
	protected JButton cancelButton;
	protected Timer timer;
	private static final String[] strings;
	// Decodes the string table from two length-prefixed, xor-masked sources
	static {
		String[] x=new String[15];
		int j=0;
		String k="";
		int l=k.length();
		int y=(5);
		int g=7;
		boolean secondPart=false;
		int i=-1;
		if (k.isEmpty()) { java.util.Arrays.fill(x, ""); } else
		while(true) {
			i++;
			char[] d=k.substring(i,i+y).toCharArray();
			for(int c=0;d.length>c;c++){
				switch (c%7) {
				case 0:d[c]=(char)(d[c]^(g^('.')));break;
				case 1:d[c]=(char)(d[c]^(g^(')')));break;
				case 2:d[c]=(char)(d[c]^(g^(26)));break;
				case 3:d[c]=(char)(d[c]^(g^('p')));break;
				case 4:d[c]=(char)(d[c]^(g^('f')));break;
				case 5:d[c]=(char)(d[c]^(g^('M')));break;
				default:d[c]=(char)(d[c]^(g^('N')));break;
				}
			}
			x[j++]=new String(d).intern();
			i+=y;
			if(i<l) {y=k.charAt(i);continue;}
			if(secondPart) {break;}
			k="";
			l=k.length();
			y=(21);
			i=-1;
			g=3;
			secondPart=true;
		}
		strings=x;
	}
	// Public Functions
	public SequenceDialog(){
		runButton=new JButton(strings[6]);
		cancelButton=new JButton(strings[12]);
		timer=new Timer(2000,this);
		try{
			getContentPane().setLayout(new BorderLayout());			
			sequencePanel=new SequenceWidget(strings[8],EnsembleWorker_Sequence.SequenceType.Processing);
			getContentPane().add(sequencePanel,strings[3]);
			LinearLayoutWidget lslw=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			// These calls replace the buttons created at the top of the constructor, and
			// actionPerformed compares event sources against these replacements.
			cancelButton=lslw.createButton(strings[9],this,0);
			runButton=lslw.createButton(strings[4],this,0);
			lslw.addStretch(10);
	        getContentPane().add(lslw,strings[0]);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
	        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	        pack();
	        // The packed size is enlarged, so for example a packed 300x200 dialog becomes 450x700
	        // and is then centred on the screen.
	        setSize(getSize().width+150, getSize().height+500);
	        setLocationRelativeTo(null);
	        timer.start();
	        setVisible(true);
	        requestFocus();
		}catch (Exception e){
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Exceptions propagate to the caller instead of going to ExceptionMonitor, and the sequence
	 * type is left unset here, unlike runSequence.
	 */
	public SequenceAction createSequenceAction() throws Exception{
		SequenceAction action=new SequenceAction();
		action.parameters.string_put(strings[5],strings[1]);
		action.parameters.bool_put(strings[11],false);
		action.parameters.bool_put(strings[2],false);
		action.workers=this.sequencePanel.getSequenceWorker();
		return action;
	}
	public void runSequence(){
		try{
			SequenceAction action=new SequenceAction();
			action.sharedData.sequenceType=EnsembleWorker_Sequence.SequenceType.Processing;
			action.workers=sequencePanel.getSequenceWorker();
			action.parameters.string_put(strings[14],strings[7]);
			action.parameters.bool_put(strings[13],false);
			action.parameters.bool_put(strings[10],true);
			// If runAction throws, dispose is skipped, so the dialog stays open and the exception
			// is only recorded.
			RefractionHelper.getInstance().runAction(action);
			dispose();
		}catch (Exception e){
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void actionPerformed(ActionEvent e){
		try{
			// The two checks are independent, and an event whose source is neither button, such as
			// a timer tick, does nothing here.
			if(e.getSource()==runButton){
				runSequence();
			}
			if(e.getSource()==cancelButton){
				dispose();
			}
		}catch (Exception ex){
			ExceptionMonitor.add(ex);
		}
	}

}
