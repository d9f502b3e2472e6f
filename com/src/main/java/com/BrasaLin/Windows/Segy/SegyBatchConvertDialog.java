package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyBatchConvertDialog 
                                                extends JDialog
                                                implements ActionListener,GenericObjectListener.Listener
{
    protected FileChooserWidget sourceChooser;
    protected FileChooserWidget targetChooser;
    protected JTextField numberField=new JTextField(strings[16]);
    protected JLabel statusLabel=new JLabel("");
    protected JButton runButton;
    protected JButton closeButton;
    protected JButton batchButton;
    protected JCheckBox windowedCheckBox=new JCheckBox(strings[3]);
    protected boolean flag;
    

    
    public SegyBatchConvertDialog()
    {
        try
        {
            sourceChooser=new FileChooserWidget(true, 3, strings[10], this);
            targetChooser=new FileChooserWidget(true, 3, strings[7], this);
            
            
            LinearLayoutWidget widget=LinearLayoutWidget.vert(0, null);
            widget.addComponent(sourceChooser, 0);
            widget.addComponent(targetChooser, 0);
            
            GridLayoutWidget gridPanel=widget.createGridLayoutWidget(3,strings[12],0);
            
            gridPanel.addSimple(0,new JLabel(strings[5]), numberField);
            
            this.flag=RefractionHelper.getInstance().isEnabled();
            
            LinearLayoutWidget buttonPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);            
            runButton = buttonPanel.createButton(strings[8], this, 0);
            closeButton = buttonPanel.createButton(strings[14], this, 0);
            batchButton = buttonPanel.createButton(strings[19], this, 0);
            buttonPanel.addComponent(statusLabel, 10);
            buttonPanel.addComponent(windowedCheckBox, 0);
            
            this.getContentPane().add(widget, strings[11]);
            this.getContentPane().add(buttonPanel, strings[6]);
            
            
            this.setModalityType(ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.pack();
            this.setSize(850, this.getSize().height);
            this.setTitle(strings[13]);
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            this.requestFocus();

        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object source, Object data)
    {   
    }

    protected void convertFile(String fileName)
    {
        boolean contextIsNull=(SegyMainDialog.getContext()==null);
        try
        {
            boolean segy=false;
    
            if( fileName.endsWith(strings[4])
                  || fileName.endsWith(strings[21])
                  || fileName.endsWith(strings[20])
                  || fileName.endsWith(strings[9])
                  )
            {
                segy=true;
            }
   
            if(!segy)
                return;
    
            int maxChange=Tools_Widget.extractInteger(numberField,100,10,100000);
            String sourceDir=sourceChooser.getPath();
            String targetDir=targetChooser.getPath();
            
            String sourcePath=sourceDir +"" + fileName;
            String targetPath=targetDir +"" + fileName;
    
            // Open the source file
            Segy segyFile=new Segy();
            segyFile.setFileName(sourcePath);
            
            if(!segyFile.isFileOK())
                return;
    
            if( windowedCheckBox.isSelected() )
            {
                String partToChange="";
                if( targetPath.endsWith(strings[17]))
                {
                    int start=targetPath.length()-strings[22].length();
                    partToChange=targetPath.substring(0,start);
                }
                targetPath+=strings[15];
                segyFile.outputWindowedCompression(targetPath, maxChange);
                if( contextIsNull )
                    return;
            }
            segyFile.outputCompressedVersion(targetPath, maxChange);
    
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
	
        
    public boolean convertFiles()
    {
        boolean contextIsNull=(SegyMainDialog.getContext()==null);
        try
        {
            String sourceDir=sourceChooser.getPath();
            String targetDir=targetChooser.getPath();
    
            statusLabel.setForeground(Color.RED);
            if( !Tools_FileSystem.exists_path(sourceDir))
            {
                statusLabel.setText(strings[1]);
                return false;
            }
            if( !Tools_FileSystem.exists_path(targetDir))
            {
                statusLabel.setText(strings[0]);
                return false;
            }
            if( targetDir.equalsIgnoreCase(sourceDir))
            {
                statusLabel.setText(strings[18]);
                return false;
            }
            
            statusLabel.setForeground(Color.BLUE);
            statusLabel.setText("");
            statusLabel.paintImmediately(0,0,1000,30);
    
            ArrayList<String> files=Tools_FileSystem.files(sourceDir,false,false);
            for(String one:files)
            {
                statusLabel.setText(one);
                statusLabel.paintImmediately(0,0,1000,30);
    
                this.convertFile(one);
                if( !contextIsNull )
                    break;


          }
            return true;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return false;
    }
	
    public boolean checkFiles()
    {
        boolean valid=false;
        boolean contextIsNull=(SegyMainDialog.getContext()==null);
        try
        {
            String sourceDir=sourceChooser.getPath();
    
            statusLabel.setForeground(Color.RED);
            if( !Tools_FileSystem.exists_path(sourceDir))
            {
                statusLabel.setText(strings[2]);
                return false;
            }
    
            statusLabel.setForeground(Color.BLUE);
            statusLabel.setText("");
            statusLabel.paintImmediately(0,0,1000,30);
    
            ArrayList<String> files=Tools_FileSystem.files(sourceDir,false,false);
            for(String one:files)
            {
                String sourcePath=sourceDir +""+one;
                statusLabel.setText(sourcePath);
                statusLabel.paintImmediately(0,0,1000,30);
    
                Segy segyFile=new Segy();
                segyFile.setFileName(sourcePath);
                valid=segyFile.isFileOK();
                if( !contextIsNull )
                    return valid;
                
                
                if( valid )
                {
                    segyFile.changeSampleInterval(4000);                    
                }
                if( !contextIsNull )
                    break;
            }
      
            return true;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    
        return false;
    }
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if( e.getSource() == this.batchButton)
            {
                this.checkFiles();
                return;
            }
            if( e.getSource() == this.runButton)
            {
                if (!this.convertFiles() )
                    return;
                
                this.dispose();
            }
            if( e.getSource() == this.closeButton)
            {
                this.dispose();
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    private static final String[] strings;

    // Decodes the string table
    static
    {
        String[] decoded=new String[23];
        int count=0;
        String encoded="";
        int encodedLength=encoded.length();
        char chunkLength='\u001f';
        int position=-1;
        int key=89;
        boolean lastPart=false;
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while(true)
        {
            position++;
            char[] chars=encoded.substring(position, position+chunkLength).toCharArray();
            for( int index=0;index<chars.length;index++ )
            {
                int mask;
                switch(index%7)
                {
                    case 0:
                        mask=66;
                        break;
                    case 1:
                        mask=64;
                        break;
                    case 2:
                        mask=114;
                        break;
                    case 3:
                        mask=82;
                        break;
                    case 4:
                        mask=79;
                        break;
                    case 5:
                        mask=89;
                        break;
                    default:
                        mask=29;
                        break;
                }
                chars[index]=(char)(chars[index]^(key^mask));
            }
            decoded[count++]=new String(chars).intern();
            position+=chunkLength;
            if( position<encodedLength )
            {
                chunkLength=encoded.charAt(position);
                continue;
            }
            if( lastPart )
                break;
            encoded="";
            encodedLength=encoded.length();
            chunkLength='\u0004';
            position=-1;
            key=35;
            lastPart=true;
        }
        strings=decoded;
    }
}
