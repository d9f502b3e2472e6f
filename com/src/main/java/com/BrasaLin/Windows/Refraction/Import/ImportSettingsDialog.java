/*
 * A modal dialog for import settings: it collects a statics context, a project choice, a number
 * field, a source path and a free-text field. Pressing Import runs canProceed, which needs a
 * statics selection and an existing path. If that passes, the handler copies every input into a
 * new ImportSettingsAction and closes the dialog. Cancel clears importedProject instead. Because
 * the dialog is application-modal and shown from the constructor, the caller reads importedProject
 * once construction returns.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.ImportSettingsAction;
import com.BrasaLin.Windows.Refraction.ContextHolder;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.NumberField;
import com.BrasaLin.Windows.Shared.RadioChoiceWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ImportSettingsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{

protected JButton m_importButton;
protected JButton m_cancelButton;
protected ContextHolder m_staticsSelector;
protected FileChooserWidget m_pathChooser;
protected JTextField m_pathField;
protected RadioChoiceWidget m_projectSelector;
protected NumberField m_fileSelector;

/**
 * Stays null until Import passes validation, and Cancel resets it to null.
 */
public ImportSettingsAction importedProject;

/**
 * Filled once by the static block below and read by fixed index for button text, layout
 * constraints, title and parameter keys.
 */
private static final String[] labels;
static
{String[] decodedLabels=new String[14];
 int decodedIndex=0;
 String encoded="";
 int stringlength=encoded.length();
 char stringletter='\u0011';
 int loopcount=-1;
 boolean secondBlock=false;
 // entries are stored length-prefixed in two blocks, each block decoded with its own key
 if (encoded.isEmpty()) { java.util.Arrays.fill(decodedLabels, ""); } else
 decodeloop:
 for ( ; ; )
 {loopcount+=1;
  // An entry is the stringletter characters that follow the current position.
  String part=encoded.substring(loopcount,loopcount+stringletter);
  char[] sp=part.toCharArray();
  int sxor=secondBlock?123:91;
  for (int sin=0;sp.length>sin;sin++)
  {
   int scpin;switch(sin%7){case 0: {scpin=104;break;}case 1: {scpin=76;break;}case 2: {scpin=104;break;}case 3: {scpin=62;break;}case 4: {scpin=85;break;}case 5: {scpin=33;break;}default :{scpin=7;break;}}
   // Each character is XORed with the block key combined with a position key that repeats every
   // seven characters.
   sp[sin]=(char)(sp[sin]^(sxor^scpin));
  }
  decodedLabels[ decodedIndex++]=new String(sp) .intern();
  // Skips past the entry; if input remains, the next character is the length prefix of the
  // following entry.
  if ((loopcount+=stringletter)<stringlength) {stringletter=encoded.charAt(loopcount);continue;}
  if (secondBlock) {break decodeloop;}
  // After the first block ends, the second block is decoded from its own start with its own
  // initial length.
  secondBlock=true;
  encoded="";
  stringlength=encoded.length();
  stringletter='+';
  loopcount=-1;
 }
 labels=decodedLabels;
}
public ImportSettingsDialog() 
{
  m_importButton=new JButton(labels[9]);
  m_cancelButton=new JButton(labels[13]);
  m_staticsSelector=new ContextHolder(3,ContextHolder.ContextAccessor.Statics);

  m_pathChooser=new FileChooserWidget(true,false,2,labels[10],this);
  m_pathField=new JTextField("");
      
  m_projectSelector=new RadioChoiceWidget(3,labels[0]);
  m_fileSelector=new NumberField(3);
  // Null means the dialog has not been confirmed.
  importedProject=null;
try
{
  this.getContentPane().setLayout(new BorderLayout());
  
  LinearLayoutWidget mainLayout,rowLayout;
  mainLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
  
  mainLayout.addComponent(m_staticsSelector,0);
  
  rowLayout=mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null,0);
  rowLayout.addComponent(m_projectSelector,10);
  rowLayout.addComponent(m_fileSelector,10);
  
  mainLayout.addComponent(m_pathChooser,0);
  
  mainLayout.addHorzPair(new JLabel(labels[4]),0,m_pathField,10);

  LinearLayoutWidget buttonLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
  buttonLayout.addComponent(m_importButton,0);
  buttonLayout.addComponent(m_cancelButton,0);

  m_importButton.addActionListener(this);
  m_cancelButton.addActionListener(this);

   buttonLayout.addStretch(10);
  
  // Label entries serve here as the BorderLayout region constraints.
  this.getContentPane().add(mainLayout,labels[6]);
  this.getContentPane().add(buttonLayout,labels[2]);
 
  // With application modality, the setVisible call below blocks the constructor until the dialog
  // is disposed.
  this.setModalityType(ModalityType.APPLICATION_MODAL);
  this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  
  this.setSize(650,400);
  this.setTitle(labels[12]);
  this.setLocationRelativeTo(null);
  this.setVisible(true);
  this.requestFocus();
  canProceed();
 }

  catch (Exception e)
 {
  ExceptionMonitor.add(e);
 }
}
/**
 * Shows the dialog again and blocks the same way until Import or Cancel disposes it.
 */
public void showImportDialog()
{
 try
 { 
  this.setVisible(true);
  this.requestFocus();
  canProceed();
 } 
  catch (Exception e)
 {
  ExceptionMonitor.add(e);
 }
}
/**
 * Returns false when no statics context is selected or the chosen path does not exist; any
 * exception is reported and also yields false.
 */
protected boolean canProceed()
{
 try
 {
  if (!m_staticsSelector.hasSelection()) {return false;}
  
  String s=m_pathChooser.getPath();
  if (!Tools_FileSystem.exists_path(s)) {return false;}

  return true; 
 }
  catch (Exception e)
 {
  ExceptionMonitor.add(e);
  return false;
 }
}
public void handleGenericObjectListener(Object source,Object data)
{}
public String getSelectedStatics()
{
 return m_staticsSelector.getSelection();
}
@Override
public void actionPerformed(ActionEvent event)
{
 try
 {
	if(event.getSource()==m_importButton)
  { 
   // On invalid input the dialog stays open and importedProject keeps its previous value.
   if (!canProceed()) { return; }
   
   importedProject=new ImportSettingsAction();
   // The statics project path comes from shared application data, not from any field in this
   // dialog.
   String stport=SharedApplicationData.staticsProjectPath();
   importedProject.parameters.string_put(labels[8],m_pathField.getText());
   importedProject.parameters.string_put(labels[3],stport);
   importedProject.parameters.string_put(labels[11],m_staticsSelector.getSelection());
   importedProject.parameters.string_put(labels[5],m_projectSelector.getSelectedValue());
   importedProject.parameters.string_put(labels[7],m_fileSelector.getSelectedText());
   importedProject.parameters.string_put(labels[1],m_pathChooser.getPath());  
   // Disposing ends the modal block, so the caller then sees the filled action.
   this.dispose();             
  }
	if(event.getSource()==m_cancelButton)
  {
   importedProject=null;
	 this.dispose();
	}
 }
 catch (Exception ex)
 {
  ExceptionMonitor.add(ex);
 }
}
}
