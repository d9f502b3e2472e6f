package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionHandler;
import com.BrasaLin.Action.Import.ProjectImportAction;
import com.BrasaLin.Windows.Refraction.ContextHolder;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.NumberField;
import com.BrasaLin.Windows.Shared.RadioChoiceWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ProjectImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{

protected JButton m_importButton;
protected JButton m_cancelButton;
protected FileChooserWidget m_pathChooser;
protected ContextHolder m_staticsSelector;
protected RadioChoiceWidget 
   m_projectSelector;
protected NumberField m_fileSelector;

private static final String[] labels;
static
{String[] decodedLabels=new String[12];
 int decodedIndex=0;
 String encoded="";
 int stringlength=encoded.length();
 char stringletter='\u0006';
 int loopcount=-1;
 boolean secondBlock=false;
 // entries are stored length-prefixed in two blocks, each block decoded with its own key
 if (encoded.isEmpty()) { java.util.Arrays.fill(decodedLabels, ""); } else
 decodeloop:
 for ( ; ; )
 {loopcount+=1;
  String part=encoded.substring(loopcount,loopcount+stringletter);
  char[] sp=part.toCharArray();
  int sxor=secondBlock?32:70;
  for (int sin=0;sp.length>sin;sin++)
  {
   int scpin;switch(sin%7){case 0: {scpin=53;break;}case 1: {scpin=31;break;}case 2: {scpin=57;break;}case 3: {scpin=10;break;}case 4: {scpin=81;break;}case 5: {scpin=91;break;}default :{scpin=93;break;}}
   sp[sin]=(char)(sp[sin]^(sxor^scpin));
  }
  decodedLabels[ decodedIndex++]=new String(sp) .intern();
  if ((loopcount+=stringletter)<stringlength) {stringletter=encoded.charAt(loopcount);continue;}
  if (secondBlock) {break decodeloop;}
  secondBlock=true;
  encoded="";
  stringlength=encoded.length();
  stringletter='\u0006';
  loopcount=-1;
 }
 labels=decodedLabels;
}
public ProjectImportDialog() 
{
  m_importButton=new JButton(labels[5]);
  m_cancelButton=new JButton(labels[0]);
  m_staticsSelector=new ContextHolder(3,ContextHolder.ContextAccessor.Statics);
  
  m_projectSelector=new RadioChoiceWidget(3,labels[11]);
  m_fileSelector=new NumberField(3);
try
{
  this.getContentPane().setLayout(new BorderLayout());
  
  LinearLayoutWidget mainLayout,rowLayout;
  mainLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
  mainLayout.addComponent(m_staticsSelector,0);
  
  m_pathChooser=new FileChooserWidget(false,3,labels[6],this);
  mainLayout.addComponent(m_pathChooser,0);
  
  rowLayout=mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null,0);
  rowLayout.addComponent(m_projectSelector,10);
  rowLayout.addComponent(m_fileSelector,10);
  
  LinearLayoutWidget buttonLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
  buttonLayout.addComponent(m_importButton,0);
  buttonLayout.addComponent(m_cancelButton,0);

  m_importButton.addActionListener(this);
  m_cancelButton.addActionListener(this);
  
  buttonLayout.addStretch(10);
  
  this.getContentPane().add(mainLayout,labels[10]);
  this.getContentPane().add(buttonLayout,labels[7]);
  
  this.setModalityType(ModalityType.APPLICATION_MODAL);
  this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  
  this.pack();
  this.setSize(650,this.getSize().height);
  this.setTitle(labels[2]);
  this.setLocationRelativeTo(null);
  this.setVisible(true);
  this.requestFocus();
 }
 
  catch (Exception e)
 {
  ExceptionMonitor.add(e);
 }
}
protected boolean canImport()
{
 try
 {
  if (!m_staticsSelector.hasSelection()) {return false;}

  String s=m_pathChooser.getPath();
  if (Tools_FileSystem.exists_file(s)) {return true;}
  return false; 
 }
  catch (Exception e)
 {
  ExceptionMonitor.add(e);
  return false;
 }
}
public void handleGenericObjectListener(Object source,Object data)
{
}
@Override
public void actionPerformed(ActionEvent event)
{
 try
 {
	if(event.getSource()==m_importButton)
  { 
   if (!canImport()) { return; }
   ActionHandler ahandler=new ActionHandler();
   ProjectImportAction th;
   th=new ProjectImportAction();
   String stport=SharedApplicationData.staticsProjectPath();
   th.parameters.string_put(labels[8],stport);
            
   th.parameters.string_put(labels[9],m_staticsSelector.getSelection());
  
   th.parameters.string_put(labels[1],m_projectSelector.getSelectedValue());  
   th.parameters.string_put(labels[3],m_fileSelector.getSelectedText());  
   th.parameters.string_put(labels[4],m_pathChooser.getPath());
  
   ahandler.execute(th);
   this.dispose();             
  }
	if(event.getSource()==m_cancelButton)
	{
			this.dispose();
	}
 }
 catch (Exception ex)
 {
  ExceptionMonitor.add(ex);
 }
}

}
