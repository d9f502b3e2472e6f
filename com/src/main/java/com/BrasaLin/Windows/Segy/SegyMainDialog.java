package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Menus.ToolMenu;
import com.BrasaLin.Windows.Shared.EnvTable;
import com.BrasaLin.Windows.Shared.ExceptionMonitorWidget;
import com.BrasaLin.Windows.Shared.PropertiesTable;
import com.BrasaLin.Windows.Synthetic.SyntheticMenu;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

public class SegyMainDialog 
                                    extends JDialog 
                                    implements 
                                    ActionListener,ClipboardOwner
    {
    
    protected JMenuBar menuBar=new JMenuBar();;
    protected JMenu fileMenu = new JMenu(strings[0]);
    protected ToolMenu menuBuilder;
    protected SyntheticMenu syntheticMenu;
    protected JTabbedPane tabbedPane = new JTabbedPane();

    protected Segy segy = new Segy();
    protected Segy_Dictionary segyDictionary=new Segy_Dictionary();
    protected SegyFilePanel dataPanel;
    protected SegyEnsemblePanel headerPanel;

    protected JMenuItem captureItem;
    protected JMenuItem copyItem;
    protected JMenuItem closeItem;
    protected JMenu toolsMenu=new JMenu(strings[13]);


    
    public SegyMainDialog(boolean modal)
    {        
        try
        {            
            if( modal )
                setModalityType(ModalityType.APPLICATION_MODAL);
            else
                setModalityType(ModalityType.MODELESS);
    
                         
            setJMenuBar(menuBar);

            menuBar.add(fileMenu);          
            closeItem=new JMenuItem(strings[8]);
            fileMenu.add(closeItem);
            closeItem.addActionListener(this);           

            syntheticMenu= new SyntheticMenu(menuBar);
            
            menuBar.add(toolsMenu);
            captureItem=new JMenuItem(strings[12]);
            toolsMenu.add(captureItem);
            captureItem.addActionListener(this); 
            copyItem=new JMenuItem(strings[10]);
            toolsMenu.add(copyItem);
            copyItem.addActionListener(this);    

            this.getContentPane().setLayout(new BorderLayout());
            this.getContentPane().add(tabbedPane, strings[9]);
            
            dataPanel=new SegyFilePanel(segy,segyDictionary);
            headerPanel=new SegyEnsemblePanel(segy,segyDictionary);
            
            tabbedPane.addTab(strings[4],dataPanel);
            tabbedPane.addTab(strings[1],headerPanel);

            addTabs();
            
            this.setSize(1100,950);
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            this.requestFocus();
            this.setTitle(strings[11]);
    
        }
        catch(Exception e)
        {
        	ExceptionMonitor.add(e);        	
        }
    }
        

    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) 
    {
    }
    
    protected void captureScreen(boolean fullScreen)
    {
        try
        {
            // Get the coordinates for the part of the screen we want to copy.
            Point location = this.getLocationOnScreen();
            Dimension sizes = this.getSize();
            Rectangle region = new Rectangle(location, sizes);

            // Gets the Toolkit, used to get the screen size.
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            // Get the screen size and use it with the Rectangle class to get
            // the full screen. 
            if( fullScreen )
            {
                Dimension dimension = toolkit.getScreenSize();
                region = new Rectangle(dimension);
            }

            // Create a new Robot which will be used to capture the screen.
            Robot robot = new Robot();
            // Then capture the screen area specified.
            BufferedImage image = robot.createScreenCapture(region);

            // Wraps the captured image for the clipboard
            ScreenImageTransferable transferable = new ScreenImageTransferable(image);
            // Sets the contents of the clipboard to the image we have made
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(transferable, this);
        }
        catch(Exception e)
        {
        	ExceptionMonitor.add(e);        	
        }
    }



        @Override
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                if( e.getSource() == this.copyItem)
                {
                    this.captureScreen(false);                   
                }
                if( e.getSource() == this.captureItem)
                {
                    this.captureScreen(true);
                }
                if( e.getSource() == this.closeItem)
                {
                    this.dispose();
                }
            } 
            catch(Exception ex)
            {
            	ExceptionMonitor.add(ex);      	
            }
        }
        
    protected void addTabs()
    {
        try
        {
            JTabbedPane tabbedPane2=new JTabbedPane();
            tabbedPane2.addTab(strings[5], new ExceptionMonitorWidget());
            tabbedPane2.addTab(strings[2], new PropertiesTable());
            tabbedPane2.addTab(strings[7], new EnvTable());
            tabbedPane2.addTab(strings[3], new PlotPanel(false));
            tabbedPane.add(strings[6],tabbedPane2);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }  


    /**
   This class is used to hold an image while on the clipboard.
   */
  private class ScreenImageTransferable implements Transferable 
  {
    Image image;

    public ScreenImageTransferable( Image image ) 
    {
      this.image = image;
    }

    /**
      Returns the supported flavors of our implementation.
    */
    @Override
    public DataFlavor[] getTransferDataFlavors() 
    {
      DataFlavor[] flavors = new DataFlavor[1];
      flavors[0] = DataFlavor.imageFlavor;
      return flavors;
    }

    /**
      Returns true if flavor is supported.
    */
    @Override
    public boolean isDataFlavorSupported( DataFlavor flavor ) 
    {
        
        String context=getContext();
        DataFlavor[] flavors = this.getTransferDataFlavors();
        boolean found=false;
        for( int i=0;i < flavors.length;i++ )
        {
            found = flavor.equals( flavors[i]) ;
            if( context!=null )
                break;
            if( found)
                return true;
        }    
        if(RefractionHelper.getCurrent()!=null)
        {
            setContext("");
        }
        return found;
    }

    /**
      Returns Image object.
    */
    @Override
    public Object getTransferData( DataFlavor flavor )
                                   throws UnsupportedFlavorException, IOException 
                                   {
      if( flavor.equals( DataFlavor.imageFlavor ) && image != null ) {
        return image;
      }
      else {
        throw new UnsupportedFlavorException( flavor );
      }
    }
  }

  
    private static String context;
    private static final String[] strings;

    // Decodes the string table
    static
    {
        String[] decoded=new String[14];
        int count=0;
        String encoded="";
        int encodedLength=encoded.length();
        setContext(null);
        char chunkLength='\u0006';
        int position=-1;
        int key=26;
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
                        mask=34;
                        break;
                    case 1:
                        mask=15;
                        break;
                    case 2:
                        mask=8;
                        break;
                    case 3:
                        mask=108;
                        break;
                    case 4:
                        mask=63;
                        break;
                    case 5:
                        mask=96;
                        break;
                    default:
                        mask=38;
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
            chunkLength='\r';
            position=-1;
            key=12;
            lastPart=true;
        }
        strings=decoded;
    }
	
	
    public static void setContext(String s)
    {
        context = s;
        
    }	

    /**
     * @return the context
     */
    public static String getContext()
    {
        return context;
    }
}
