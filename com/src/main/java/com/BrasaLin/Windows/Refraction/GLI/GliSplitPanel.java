package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.GridFunction;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.GLI.GliProject;
import com.BrasaLin.Tools.Strokes;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointSymbolLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.InteractionHandler;
import com.BrasaLin.Windows.Shared.PopupMenuButton;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

public class GliSplitPanel extends JSplitPane implements ActionListener,
														  GenericObjectListener.Listener,
														  ItemListener,
														  Messenger.Listener,
														  PopupMenuButton.MenuItemListener,
														  TabInfo
{

	//###############################################################
	//                      MEMBER VARIABLES
	//###############################################################
	
	
						
	/** Label to display some information */
	protected JLabel firstInfoLabel = new JLabel( "" , SwingConstants.RIGHT );	
	
	/** Label to display some information */
	protected JLabel secondInfoLabel = new JLabel( "" , SwingConstants.RIGHT );	

	/** Label to display some information */
	protected JLabel thirdInfoLabel = new JLabel( "" , SwingConstants.RIGHT );	

	/** Label to display some information */
	protected JLabel fourthInfoLabel = new JLabel( "" , SwingConstants.RIGHT );	

	/** Label to display some information */
	protected JLabel fifthInfoLabel = new JLabel( "" , SwingConstants.RIGHT );	

	/** Label to display some information */
	protected JLabel sixthInfoLabel = new JLabel( "" , SwingConstants.RIGHT );	

	/** Label to display some information */
	protected JLabel seventhInfoLabel = new JLabel( "" , SwingConstants.RIGHT );	
	
	/** Label to display some information */
	protected JLabel eighthInfoLabel = new JLabel( "" , SwingConstants.RIGHT );	
	
	/** Label to display some information */
	protected JLabel ninthInfoLabel = new JLabel( "" , SwingConstants.RIGHT );	
	
	/** Label to display some information */
	protected JLabel tenthInfoLabel = new JLabel( "" , SwingConstants.RIGHT );	
	
	/** Button to open the model dialog */
	protected JButton loadButton;


	/** Button to play the process */
	protected JButton playButton;


	/** Button to stop the process */
	protected JButton stopButton;


	/** Button to refresh the list of models */
	protected JButton refreshButton;
	
	
	/** Suppress events while the model list is being updated */
	protected boolean suppressEvents;
	
	/** Number of plots */
	protected int plotCount = 3;
	
	/** Index of the next plot to update */
	protected int currentIndex = 0;
	
	/** Panel holding the plots on the right-hand side */
	protected PlotGridPanel plotPanel;

	/** Panel to display some information in a graphic way*/
	protected PlotPanel graphPanel;
	
	/** Number of plots to display. */
	protected JComboBox <String> countCombo = new JComboBox <String> ();


	/** List of model folders */
	protected ComboStringListWrapper modelCombo = new ComboStringListWrapper();


	/** Model dialog */
	protected RefractionModelDialog loader;
	
	
	
	/** Event handler. */
	protected InteractionHandler eventHandler = new InteractionHandler();
	
	
	
	
	
	
	//###############################################################
	//                     SUPPORT METHODS
	//###############################################################
	
	
	
	//------------------------------------------------------
	/**
	 * This method is from the TabInfo interface.
	 * @return The String version of the panel.
	 */
	@Override
	public String getTitle()
	{
		return strings[15];
		
	}//END getTitle
	//------------------------------------------------------
	
	
	
	
	//------------------------------------------------------
	/**
	 * This method is from the TabInfo interface.
	 * @return The String to display it as a tool tip.
	 */
	@Override
	public String getTooltip()
	{
		return strings[28];
		
	}//END getTooltip
	//------------------------------------------------------
	
	
	
	
	//------------------------------------------------------
	/**
	 * This method is from the TabInfo interface.
	 * @return The String identifier of the panel.
	 */
	@Override
	public String getIdentifier()
	{
		
			return strings[7];
		
	}//END getIdentifier
	//------------------------------------------------------
	
	
	
	
	//------------------------------------------------------
	/**
	 * This method is from the TabInfo interface.
	 * @return <code>true</code> if the tab is shown.
	 */
	@Override
	public boolean isTabVisible() 
	{
		return true;
		
	}//END isTabVisible
	//------------------------------------------------------
	
	
	
	
	
	
	//###############################################################
	//                    END SUPPORT METHODS
	//###############################################################
	
	
	
	
	
	
	
	//------------------------------------------------------
	/**
	 * This is the default constructor.
	 */
	public GliSplitPanel()
	{
		super( JSplitPane.HORIZONTAL_SPLIT );
		
		try
		{
			System.out.println( strings[19] ); 

			
			// set up the left-hand side with the control tabs
			setLeftComponent( createTabs() ); 
			 
			 
			// set up the right-hand side with one or more plots
			plotPanel = new PlotGridPanel( plotCount ); 
			
			setRightComponent( plotPanel );
			 
			plotPanel.setRowCount( countCombo.getSelectedIndex() + 1 );
			 
		 	
			Messenger.singleton().addListener( this ); 
			  
			  
			// load folder names
			refreshModelList();
			   
			// use the selected model
			applySelection();

			
			// draw the map
			updateGraph(); 
			 
			
		 	// start handling mouse events
			eventHandler.stopWhenDone = false;
			eventHandler.addListener( this ); 
			
			graphPanel.getCanvas().setEventHandler( eventHandler ); 
			graphPanel.getCanvas().startListening();
		}/// END try
		catch ( Exception e)
		{
			ExceptionMonitor.add( e ); 
			
		}// END catch
		
	}// END Constructor
	//------------------------------------------------------
	
	
	
	
	
	
	//------------------------------------------------------
	/**
	 * Creates the tabs for the panel.
	 * 
	 * @return the tabs for the panel.
	 */
	protected JComponent createTabs()
	{
		try 
		{
			JTabbedPane tabs = new JTabbedPane();
			
			tabs.addTab( strings[ 11] , this.createModelPanel() );
			
			tabs.addTab( strings[ 13] , this.createControlPanel() );
	
			return tabs;
		} // END try
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
			
		}// END catch
		
		
		// something went wrong
		return null;
		
	}// END createTabs
	//------------------------------------------------------
	
	
	
	
	
	//------------------------------------------------------
	/**
	 * Creates an empty tabbed pane.
	 * 
	 * @return the tabs for the panel.
	 */
	protected JComponent createEmptyTabs()
	{
		try 
		{
			JTabbedPane tabs = new JTabbedPane();
										
			return tabs;
		} // END try
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
			
		}// END catch
		
		
		// something went wrong
		return null;
		
	}// END createEmptyTabs
	//------------------------------------------------------
	
	
	
	
	//------------------------------------------------------
	/**
	 * This method creates the panel for selecting the model
	 * and showing its map.
	 * 
	 * @return a panel for the model
	 */
	protected JComponent createModelPanel()
	{
		try 
		{
			
			LinearLayoutWidget vlayout = LinearLayoutWidget.vert( 0, null );
			 
			LinearLayoutWidget hlayout = vlayout.createVertical( 0, strings[ 3], 0 );
			
			// add models
			hlayout.addComponent( modelCombo, 10 );
			
			modelCombo.listener().addListener( this );
			
			// refresh model list
			refreshButton = hlayout.createButton( strings[23], this, 0 );
			
			
			// Button to open the model dialog
			loadButton = hlayout.createButton( strings[22], this, 0 );
			
			//  Create and add the combo box
			for ( int i = 1; i <= plotCount; i++ )
			{
				countCombo.addItem( Integer.toString( i ) +  strings[12] );
				
			}// END for
			
			countCombo.setSelectedIndex( plotCount - 1 );
			
			countCombo.addItemListener( this );
			
			vlayout.addComponent( countCombo, 0 );
			
		
			// grid layout
			GridLayoutWidget gridLayout = vlayout.createGridLayoutWidget( 0, strings[0], 0 );
			
			int gridLocation = 0;
			
			
			
			gridLayout.addSimple( gridLocation++, new JLabel( strings[25] ), fifthInfoLabel );

			gridLayout.addSimple( gridLocation++, new JLabel( strings[16] ), sixthInfoLabel );

			gridLayout.addSimple( gridLocation++, new JLabel( strings[10] ), seventhInfoLabel );

			gridLayout.addSimple( gridLocation++, new JLabel( strings[1] ), eighthInfoLabel );
			
			gridLayout.addSimple( gridLocation++, new JLabel( strings[8] ), ninthInfoLabel );
			
			gridLayout.addSimple( gridLocation++, new JLabel( strings[5] ), tenthInfoLabel );

			
			
			// title label above the map
			JLabel graphTitle = new JLabel( strings[ 6] , SwingConstants.CENTER );
			
			graphTitle.setForeground( Color.blue );
			
			graphTitle.setBorder( BorderFactory.createRaisedBevelBorder() );  
			
			vlayout.addComponent( graphTitle, 0 );
			
			
			// create a plot panel
			graphPanel = new PlotPanel( true );
			 
			graphPanel.setOptions( false , false ); 
			
			vlayout.addComponent( graphPanel, 10 );
				
			return vlayout;
		} // END try
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
			
		}// END catch
		
		
		// something went wrong
		return null;
		
	}// END createModelPanel
	//------------------------------------------------------
	
	
	
	
	
	//------------------------------------------------------
	/**
	 * This method creates a panel with command/control buttons.
	 * 
	 * @return <code>JComponent</code> 
	 */
	protected JComponent createControlPanel()
	{
		try 
		{
			LinearLayoutWidget vlayout = LinearLayoutWidget.vert( 0, null );
				
			
			LinearLayoutWidget hlayout = vlayout.createHorizontal( 0, strings[20], 0 );
			
			// Play button			
			playButton = hlayout.createButton( strings[21], this, 0 );
			
			// Stop button
			stopButton = hlayout.createButton( strings[24], this, 0 );
			
			
			GridLayoutWidget gridLayout = vlayout.createGridLayoutWidget( 0, strings[26], 0 );
			
			int gridLocation = 0;

			
			
			
			return vlayout;
		} // END try
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
			
		}// END catch
		
		
		// something went wrong
		return null;
		
	}// END createControlPanel
	//------------------------------------------------------

	
	

	
	//------------------------------------------------------
	/**
	 * 
	 * Update the map to reflect the model set up.
	 */
	protected void updateGraph()
	{		
		try 
		{ 
			
			System.out.println( strings[29] );
			
			PlotCanvas graphCanvas = graphPanel.getCanvas();
			
			graphPanel.setTitle(""); 
			
			graphCanvas.clear();  
			
			 
			// first point layer
			PointSymbolLayer symbol = FileUtils.loadLayer( strings[27] );
			symbol.symbol = Java2D_PointSymbol.FilledSquare;
			graphCanvas.addDrawable( symbol , -9999 );  
			
			
			// second point layer
			symbol = FileUtils.loadLayer( strings[2] );
			symbol.symbol = Java2D_PointSymbol.FilledSquare;
			graphCanvas.addDrawable( symbol , -9999 ); 
			
			
			// add the section line of each shown plot
			for ( int i = 0; i <=  countCombo.getSelectedIndex(); i++ )
			{
				
				GridSurfacePlot surface = plotPanel.seriesList.get( i );
				
				graphCanvas.addDrawable( surface , surface.modeSurface );
				
			}// END for
		
			
			
			
			// scale the view to the base map
			graphCanvas.getView().fitTo( ViewTransform.LayerType.Basemap );
			
			graphCanvas.redraw(); // update the drawing
			
			
		}/// END try
		catch ( Exception e)
		{
			ExceptionMonitor.add( e ); 
			
		}// END catch
		
	}// END updateGraph
	//------------------------------------------------------
	
	
	
	
	
		
	//------------------------------------------------------
	/**
	 * Fills the model list with the folders of the project folder.
	 */
	protected void refreshModelList()
	{
		try
		{
			   
			suppressEvents = true;
			 
			  
			// get the folder holding the models
			String folder = RefractionHelper.singleton().getProjectFolder();

			// list folders as items
			ArrayList<String> fileStrings = Tools_FileSystem.subdirectories( folder , false );
			
			
			// make a list of strings out of this 
			ArrayList<String> listStrings = new ArrayList<String>( ); 
			
			
			for( String fileRoot : fileStrings  )
			{
				
				if( !fileRoot.equalsIgnoreCase( strings[ 17] ) )
				{
					listStrings.add( fileRoot );
					
				}// END if
				
			}// END for
			
			
			// set the model list
			modelCombo.setStringArray( listStrings );
			 
			
			
			suppressEvents = false;

  		}/// END try
		catch ( Exception e)
		{
			ExceptionMonitor.add( e );
			
		}// END catch
		
	}// END refreshModelList
	//------------------------------------------------------
	
	

	//------------------------------------------------------
	/**
	 * 
	 * Computes the next plot from the line drawn on the map.
	 * 
	 */
	protected void advanceCurrent()
	{
		try 
		{
			
			while ( currentIndex < 0 )
			{
				currentIndex++;

			}//END while
			
			
			if ( currentIndex > countCombo.getSelectedIndex() )
			{
				currentIndex = 0;

			}//END if
			
			
			
			GridSurfacePlot surface = plotPanel.seriesList.get( currentIndex ); 
			
			surface.computeSurface( eventHandler.startX, eventHandler.startY, eventHandler.endX, eventHandler.endY );
			
			PlotCanvas plot = plotPanel.panelList.get( currentIndex ).getCanvas();
				
			plot.redraw();
		 
			// updates left side
			updateGraph();
			
			currentIndex++;
			
		}/// END try
		catch ( Exception e)
		{
			ExceptionMonitor.add( e );
			
		}// END catch
		
	}// END advanceCurrent
	//------------------------------------------------------
	
		
	
	
	
	//------------------------------------------------------
	/**
	 * This method opens the model dialog and applies its result.
	 */
	public void loadModel()
	{
		try 
		{
			GliLoadState loadState = new GliLoadState(); 
			
			loadState.showDialog();
			
			// if the user says to continue
			if ( loadState.confirmed )
			{
			
				// create the loader if needed
				if ( loader == null )
				{
					loader = new RefractionModelDialog();
				
				}// END if
				
				
				// open the dialog
				loader.open();
				
				
				if ( loader.cancelled )
				{
					refreshModelList();
										
					// select the current project
					GliProject project = RefractionHelper.singleton().getGliProject();
					
					if ( project != null )
					{
						suppressEvents = true;
						
						modelCombo.setPreferredSelected( project.getName( ) );
						
						suppressEvents = false;

					}// END if

					
					onModelChanged();

				}// END if

			}// END if

		}/// END try
		catch ( Exception e)
		{
			ExceptionMonitor.add( e );  
			
		}// END catch
		
	}// END loadModel
	//------------------------------------------------------
	
	
	
	
	//------------------------------------------------------
	/**
	 * This method is called to notify that the model has been changed
	 */
	public void onModelChanged()
	{
		
	}// END onModelChanged
	//------------------------------------------------------
	
	
	
	
	//------------------------------------------------------
	/**
	 * This method is called to apply the selected model.
	 */
	public void applySelection()
	{
		try 
		{
			// get the selected string
			String name = modelCombo.getSelectedString();
			
			if ( name == null )
			{
				return;
			}// END if

			if ( name.length() <= 0 )
			{
				return;
			}// END if
			
			
			// create a project and load the info
			GliProject project = new GliProject();
			
			project.load( name );
			
			
			// set up to use the loaded project
			RefractionHelper.singleton().setGliProject( project );
			
			
			
			onModelChanged();
			
		}/// END try
		catch ( Exception e)
		{
			ExceptionMonitor.add( e );

		}// END catch
		
	}// END applySelection
	//------------------------------------------------------
	
	
	
	
	
	//------------------------------------------------------
	/**
	 * 
	 * This method is called when a button is clicked.
	 * 
	 * @param e references an event that occurred.
	 */
	@Override
	public void actionPerformed( ActionEvent e )
	{
		try 
		{
			
		
		GliProject project = RefractionHelper.singleton().getGliProject();
		
			// if the loadButton button was pressed 
			if ( e.getSource() == loadButton )
			{
				loadModel();

			}//END if
			
			
			else if ( e.getSource() == playButton )
			{
				if ( project == null )
				{	
					System.out.println( strings[ 9]  );

				}// END if
				
				else 
				{
					System.out.println( strings[18] );

					project.play(); 
					
				}// END else 
			
			}//END else if
			
			 
			else if ( e.getSource() == stopButton )
			{
				if ( project == null )
				{	
					System.out.println( strings[ 4]  );

				}// END if
				
				else 
				{
					System.out.println( strings[14] );

					project.stop(); 
					
				}// END else 
				
			}// END else if
			
			else if ( e.getSource() == refreshButton  )
			{
				// refresh
	 			refreshModelList();
						
				
			}// END else if
		
		}/// END try
		catch ( Exception f)
		{
			ExceptionMonitor.add( f );

		}// END catch

	}// END actionPerformed
	//------------------------------------------------------
	
	
	
	//------------------------------------------------------
	/**
	 * This method is called to notify that a generic object has just been sent.
	 * 
	 * @param notifier  reference to the object that the change was published.
	 * @param object    optional parameter.
	 */
	@Override
	public void handleGenericObjectListener( Object notifier , Object object )
	{
		try 
		{
			// if the drawing has changed
			if ( notifier == eventHandler )
			{
				if ( eventHandler.inProgress )
				{
					return;
					
				}// END if
				
				
				else if ( eventHandler.cancelled )
				{
					return;

				}// END if
				
				
				// advance
				advanceCurrent();
				
			}// END if
			
			// the user changed the selected model
			else if ( notifier == modelCombo )
			{
				if ( suppressEvents )
				{
					return;
					
				}// END if
				
				
				applySelection();
				
			}// END else if
			
		}/// END try
		catch ( Exception e)
		{
			ExceptionMonitor.add( e );

		}// END catch

	}// END handleGenericObjectListener
	//------------------------------------------------------

	
	
	
	//------------------------------------------------------
	/**
	 * This method is called when the selection has changed
	 * 
	 * @param e references a value change event.
	 */
    @Override
public void itemStateChanged(ItemEvent e)
    {
    	try 
    	{
    		// if the number of plots combo box changed
    		if (e.getSource() == countCombo )
			{
    			currentIndex = 0;
				
    			// update the plots - right side
    			plotPanel.setRowCount( countCombo.getSelectedIndex() + 1 );
			
				// updates left side
				updateGraph();
				
			}// END if
    		
		}/// END try
		catch ( Exception f)
		{
			ExceptionMonitor.add( f );
			
		}// END catch
		
    }// END itemStateChanged
    //------------------------------------------------------
    
    
    
    //------------------------------------------------------
	/**
	 * 
     * This method is required by the Messenger.Listener implementation.
     * The client registered to Messenger receives a callback 
     * to this method when the state within Messenger changes.
	 * 
	 * @param message references the identifier associated with the notification.
	 * @param detail optional detail.
	 * @param source the object or class sending the notification
	 */
	@Override
	public void handleMessenger( Messenger.Message message , Object detail , Object source )
	{
		try 
		{
			if (message == Messenger.Message.GliModelChanged )
			{
				refreshModelList();
									
				// select the current project
				GliProject project = RefractionHelper.singleton().getGliProject();
				
				if ( project != null )
				{
					modelCombo.setSelectedItem( project.getName( ) );

				}// END if
				
			}// END if

		}/// END try
		catch ( Exception e)
		{
			ExceptionMonitor.add( e );
			
		}// END catch
		
	}// END handleMessenger
	//------------------------------------------------------
	
	
	
	
	//------------------------------------------------------
	/**
	 * This method hands off to a notification of the MenuItemListener 
	 *  interface.
	 * 
	 * @param button  The PopupMenuButton that lists the menu items.
	 * @param action  An identifier assigned to the menu item
	 */
	@Override
	public void onItemSelected( PopupMenuButton button , String action )
	{
	
	}// END onItemSelected
	//------------------------------------------------------
	
	
	
	
	//------------------------------------------------------
	/**
	 * Sets the silent mode.
	 * 
	 * @param state
	 */
	public static void setSilentMode( boolean state )
	{
		silentMode = state;
		
	}//END setSilentMode
	//------------------------------------------------------
	
	
	
	//------------------------------------------------------
	/**
	 * Gets the silent mode.
	 * 
	 * @return if silentMode is active.
	 */
	public static boolean isSilentMode()
	{
		return silentMode;
		
	}//END isSilentMode
	//------------------------------------------------------
	
	
	
	//------------------------------------------------------
    /**
     * @return true if silent mode is off
     */
    public static boolean isVerbose()
    {
        if( !isSilentMode() )
        {
            return true;
            
        }// END if
        
        return false;
        
    }// END GET isVerbose
    //------------------------------------------------------
	
	
	
	
	//------------------------------------------------------
	
	/** Panel to hold one or more plot panels. */ 
	public class PlotGridPanel extends JPanel implements ComponentListener
	{

		
		/** Number of rows */
		public int rowCount = 1;

		/** List of surfaces */
		public ArrayList <GridSurfacePlot> seriesList;
		
		/** List of panels */
		public ArrayList <PlotPanel> panelList;
		
		/** List of grid paintables, one per panel */
		public ArrayList <GridPaintable> paintableList;

		
		
		//------------------------------------------------------
		/** Constructor */
		public PlotGridPanel( int count )
		{
			
			super();
			
			seriesList = new ArrayList <GridSurfacePlot> (); 

			panelList = new ArrayList <PlotPanel> ();

			paintableList = new ArrayList <GridPaintable> ();

			
			try 
			{
				 
				this.setLayout( null );
				
				
				for ( int i = 0; i < count; i++ )
				{
				
					GridSurfacePlot surface = new GridSurfacePlot();
					
					surface.plotIndex = i;
					
					PlotPanel plot = new PlotPanel( false );

					
					paintableList.add( new GridPaintable() );
					
					// add the section drawable
					plot.getCanvas().addDrawable( surface , surface.modeLine );
					
					plot.getCanvas().addDrawable( paintableList.get( i ) , -9999  );

					
					Color filled = Color.BLACK;
					
					if ( i == 0 )
					{
						filled = Color.RED;
					}// END if
					
					if ( i == 1 )
					{
						filled = Color.BLUE; 
					}// END if
					
					if ( i == 2 )
					{
						filled = Color.MAGENTA;  
					}// END if
					
					if ( i == 3 )
					{
						filled = Color.YELLOW;   
					}// END if
					
					if ( i == 4 )
					{
						filled = Color.CYAN;    
					}// END if
					
					
					surface.fillColor = filled;
						
					filled = Strokes.lighter( filled );
					
					plot.setPlotColor( filled ); 
					
					panelList.add( plot );
					
					seriesList.add( surface );
						
					this.add( plot );

				}// END for
				
				
				addComponentListener( this );

				layoutPlots();
				

			}// END try
			catch ( Exception e )
			{
				ExceptionMonitor.add( e );
				
			}// END catch

		}// END Constructor
		//------------------------------------------------------
		
		
		
		
		//------------------------------------------------------
		/**
		 * Applies the state to the grid paintables and redraws the plots. 
		 * 
		 * @param state true if the plots should draw the horizontal line.
		 */
		public void setPlotsEnabled( boolean state )
		{
			try 
			{
				
				for ( int i = 0; i < paintableList.size(); i++ )
				{
					paintableList.get( i ).showHorizontal  = state;
				
					panelList.get( i ).getCanvas().redraw();
					
				}// END for
				
			}/// END try
			catch ( Exception e)
			{
				ExceptionMonitor.add( e );
				
			}// END catch
			
		}// END setPlotsEnabled
		//------------------------------------------------------
		
		
		
		
		//------------------------------------------------------
		/**
		 * Invoked when the component has been made invisible. 
		 * 
		 * @param arg0
		 */
		@Override
		public void componentHidden( ComponentEvent arg0 )
		{
							
		}// END componentHidden
		//------------------------------------------------------
		
		
		
		
		//------------------------------------------------------
		/**
		 * Invoked when the component's position changes. 
		 *  
		 * @param arg0
		 */
		@Override
		public void componentMoved( ComponentEvent arg0 ) {
										
		}// END componentMoved
		//------------------------------------------------------
		
		
		
		
		//------------------------------------------------------
		/**
		 * This method is Invoked when the component's size changes.
		 */
		@Override
		public void componentResized( ComponentEvent arg0 )
		{
			try 
			{
				
				 
				layoutPlots();
				
			} // END try
			catch ( Exception e )
			{
				ExceptionMonitor.add( e );
				
			} // END catch
			
		}// END componentResized
		//------------------------------------------------------
		
		
		
		
		//------------------------------------------------------
		/**
		 * Invoked when the component has been made visible. 
		 * 
		 * @param arg0
		 */
		@Override
		public void componentShown( ComponentEvent arg0 )
		{
				
		}// END componentShown
		//------------------------------------------------------
		
		
		
		
		//------------------------------------------------------
		/**
		 * Layout the plots
		 */
		public void layoutPlots()
		{
			try 
			{
				int width = this.getSize().width;
				
				int height = this.getSize().height;
							
				
				rowCount = Math.max( 1 , rowCount );
				
				rowCount = Math.min( rowCount , panelList.size() );
							
				
				int panelHeight = height / rowCount;
				
				
				int y = 0;
				
				for ( int i = 0; i < panelList.size(); i++ )
				{
					
					PlotPanel plot = panelList.get( i );
					
					
					// two cases
					if ( 0 <= i && i < rowCount )
					{
						plot.setVisible( true );
					
					}// END if
					
					else 
					{
						plot.setVisible( false );
						
					}// END else
					
					
				}// END for
				
				
				
				
				
				for ( int i = 0; i < rowCount; i++ )
				{
					
					PlotPanel plot = panelList.get( i );
					
					plot.setBounds( 0 , y , width , panelHeight );
					
					y += panelHeight;
					
				}// END for

			}// END try
			catch ( Exception e )
			{
				ExceptionMonitor.add( e );
				
			}// END catch
			
		}// END layoutPlots
		//------------------------------------------------------
		
		
		
		
		//------------------------------------------------------
		/**
		 *Sets the row count.
		 *
		 * @param count
		 */
		public void setRowCount( int count )
		{
			try 
			{
				 
				rowCount = count;
				
				layoutPlots();
				
			} // END try
			catch ( Exception e )
			{
				ExceptionMonitor.add( e );
				
			} // END catch
			
		} // END setRowCount
		//------------------------------------------------------
		
		
	}// END PlotGridPanel class
	//------------------------------------------------------
	
	
	
	//------------------------------------------------------
	
	/** Class for drawing the surface. */
	public class GridSurfacePlot implements Drawable
	{
		
		
		/** Mode for drawing the section. */
		public int modeLine = 1000;
		
		/** Mode for drawing the section line on the map. */
		public int modeSurface = 1001;
		
		/** The color. */
		public Color fillColor = Color.BLACK;
 
		
		
		/** When <code>false</code> the object is not ready for drawing. */
		public boolean ready = false;
		
		
		
		
		/** Use this to identify a plot. */
		public int plotIndex = -999;
		
		/** Start x of the section line */
		public double startX; 

		/** Start y of the section line */
		public double startY;
		
		/** End x of the section line */
		public double endX; 
		
		/** End y of the section line */
		public double endY;
		
		/** Step to add to the starting x to create the next sample location */
		public double stepX;
		
		/** Step to add to the starting y to create the next sample location */
		public double stepY;

		/** Distance between endpoints of a line segment */
		public double length; 
		
		
		/** Graphics scale */
		public double scaleX;

		/** Graphics scale */
		public double scaleY;

		
		/** Graphics offset */
		public double offsetX;

		/** Graphics offset */
		public double offsetY;

		
		/** Number of points to sample */
		public int sampleCount = 500;
		
		
		/** The values to display as a surface */
		public float[][] valueGrid; 
		
		/** This is the level of each boundary node */
		public float[][] levelGrid; 

		
		/** Maximum value */
		public float[] maxValues = new float[ 10 ];
		
		
		/** Maximum level */
		public float[] maxLevels = new float[ 10 ];
		
		
		/** Minimum value */
		public float[] minValues = new float[ 10 ];
		
		/** Minimum level */
		public float[] minLevels = new float[ 10 ];
		
		/** Used to pad the top of the plot with some space */
		public float paddedMax;
		
		/** Used to pad the bottom of the plot with some space */
		public float paddedMin;

		
		/** Number of series. */
		public int seriesCount = 0;

		
		/** Constructor */
		public GridSurfacePlot()
		{ 
			
			try 
			{
				valueGrid = new float[ 10 ] [ sampleCount ] ;
				
				levelGrid = new float[ 10 ] [ sampleCount ];
				
			} // END try
			catch ( Exception e )
			{
				ExceptionMonitor.add( e );
				
			} // END catch
			
		}// END Constructor
		//------------------------------------------------------
		
		
		
		
		//------------------------------------------------------
		/**
		 * This method samples the project grids along a line.
		 * 
		 * @param startX
		 * @param startY
		 * @param endX
		 * @param endY
		 */
		public void computeSurface( double startX , double startY , double endX , double endY )
		{
			
			try 
			{
				
				GliProject project = RefractionHelper.singleton().getGliProject();
				
				
				ready = false;
				
				// get the number of series
				seriesCount = project.getSeriesCount();
				
				
				// return if there are no series
				if ( seriesCount < 1 )
				{
					return;

				}// END if
				
				
				
				// initialize for finding minima and maxima
				for ( int i = 0; i <= seriesCount; i++ )
				{
					
					maxValues[ i ] = - Float.MAX_VALUE;
					
					minValues[ i ] = Float.MAX_VALUE;

					maxLevels[ i ] = - Float.MAX_VALUE;
					
					minLevels[ i ] = Float.MAX_VALUE;
	
				}// END for
				
				
				
				// get the separation between the points to display
				this.startX = startX;
				
				this.endX = endX;

				this.startY = startY;
				
				this.endY = endY;

				 
				stepX = ( this.endX - this.startX );
				
				stepY = ( this.endY - this.startY );
				
				length = Math.sqrt( stepX * stepX + stepY * stepY );
				
				stepX /= ( sampleCount - 1 ); 
				
				stepY /= ( sampleCount - 1 ); 
				
					
				// create grid values here
				for ( int i = 0; i < sampleCount; i++ )
				{
					
					// use this location
					double x = this.startX + stepX * i;
					
					double y = this.startY + stepY * i;
					
					
					for ( int k = 0; k <= seriesCount; k++ )
					{
						
						valueGrid[ k ] [ i ] = ( (GridFunction) project.getValueGrids().get( k ) ).valueAt( x, y );
						
						levelGrid[ k ] [ i ] = ( (GridFunction) project.getLevelGrids().get( k ) ).valueAt( x, y );
						
									
						minLevels[ k ] = Math.min( minLevels[ k ] , levelGrid[ k ] [ i ] );
	
						maxLevels[ k ] = Math.max( maxLevels[ k ] , levelGrid[ k ] [ i ] );
	
						
						minValues[ k ] = Math.min( minValues[ k ] , valueGrid[ k ] [ i ] );
	
						maxValues[ k ] = Math.max( maxValues[ k ] , valueGrid[ k ] [ i ] );
						
					}// END for
					
				}// END for
				
				

				// pad the level range by ten percent
				float padMax = maxLevels[ 0 ] - minLevels[ seriesCount ];
				
				padMax *= 0.1F;
				
				
				paddedMax = maxLevels[ 0 ] + padMax;
				
				paddedMin = minLevels[ seriesCount ] - padMax;
				
				
				for ( int i = 0; i < sampleCount; i++ )
				{
					
					// the level below the last series is the padded minimum
					levelGrid[ seriesCount + 1 ] [ i ] = paddedMin;


				}// END for
				
				
				// everything went OK
				ready = true;

				
			}// END try
			catch ( Exception e )
			{
				ExceptionMonitor.add( e );

				ready = false;

			}// END catch
			
		}// END computeSurface
		//------------------------------------------------------
		
		
		
		
		//------------------------------------------------------
		/**
		 * @param id
		 * @return always <code>false</code>
		 */
		@Override
		public boolean isDirty( int id )
		{
			
			return false;
			
		}// END isAuxiliary
		//------------------------------------------------------
		
		
		
		
		//------------------------------------------------------
		/**
		 * @param i
		 * @return always 0
		 */
		@Override
		public int getStackSize( int i )
		{
		
			return 0;
			
		}// END getNormalization
		//------------------------------------------------------
			
		
		
		//------------------------------------------------------
		/**
		 * This method draws the object.
		 * 
		 * @param context context
		 * @param mode the draw mode
		 */
		@Override
		public void draw( DrawContext context , int mode )
		{
			
			try 
			{
				
				if ( !ready )
				{
					return;
					
				} // END if
				
				
				if ( context.viewIndex != 0 )
				{
					// This drawing object is only meant to be drawn in the base view.
					
					return;

				}// END if
				
				
				
				GridSurfacePlot plot = new GridSurfacePlot();
				
				
				
				Canvas canvas = context.canvas;
				
				ViewTransform viewTransform = context.transform;
				
				Graphics2D g = context.graphics;
				
				
				
				// get the internal View Transform
				double scaleX = viewTransform.getScaleX();
				
				double offsetX = viewTransform.getOffsetX();
				
				double scaleY = viewTransform.getScaleY();
				
				double offsetY = viewTransform.getOffsetY();
				
				
		
				// section line on the map
				if ( mode == modeSurface )
				{
					g.setColor( fillColor );
					
					g.setStroke( Strokes.outlineStroke );
					
					
					// get the limits
					int startPixelX = (int) ( startX * scaleX + offsetX );
					int startPixelY = (int) ( startY * scaleY + offsetY );
					
					int endPixelX = (int) ( endX * scaleX + offsetX );
					int endPixelY = (int) ( endY * scaleY + offsetY );


					g.drawLine( startPixelX , startPixelY , endPixelX , endPixelY );
					
					return;
					
				}// END if
				
				
				// section plot
				else 
				{
					
					// get the separation between the points to display
					double segmentLength = length / ( sampleCount - 1 );
				 
					// specify thickness of a bar along the section
					int barWidth = 1 + (int)( scaleX * segmentLength ); 
					 
					 
					 // fill the layers
					 for ( int k = 0; k <= seriesCount; k++ )
					 {
					
						// plot from left to right
						for ( int i = 0; i < sampleCount; i++ )
						{
							// distance along the section
							double x = i * length / ( sampleCount - 1 );
							
							int a = (int) ( x * scaleX + offsetX );
							
							// top and bottom of this layer
							int b = (int) ( levelGrid[ k ] [ i ] * scaleY + offsetY );
							
							int c = (int) ( levelGrid[ k + 1 ] [ i ] * scaleY + offsetY );
				
							if ( canvas.hasColor( valueGrid[ k ] [ i ] ) )
							{ 
								Color clearColor = canvas.getColor( valueGrid[ k ] [ i ] );

								g.setColor( clearColor );

								// paint vertical bars to specify a surface
								g.fillRect( a - ( barWidth / 2 ) , b , barWidth + 1 , c - b );
								
							}// END if

						}// END for
					
					}// END for
					 
					 
					 
					 g.setStroke( Strokes.lineStroke );
					 
					 g.setColor( Color.BLACK );
					 
					 
					 // plot just the lines
					 for ( int k = 0; k <= seriesCount; k++ )
					 {
					
						// plot from left to right
						for ( int i = 1; i < sampleCount; i++ )
						{
							double x1 = ( i - 1 ) * length / ( sampleCount - 1 );
							
							int a1 = (int) ( x1 * scaleX + offsetX );
							
							
							double x2 = i * length / ( sampleCount - 1 );
							
							int a2 = (int) ( x2 * scaleX + offsetX );
							
							
							int b1 = (int) ( scaleY * levelGrid[ k ] [ i - 1 ] + offsetY ); 
	
							int b2 = (int) ( scaleY * levelGrid[ k ] [ i ] + offsetY );
							
							
							g.drawLine( a1 , b1 , a2 , b2 );

						}// END for
					
						
					}// END for
					
					
				}// END else
	
				
			}// END try
			catch (Exception e)
			{
				ExceptionMonitor.add( e );
				
			}// END catch
			
		}// END draw
		//------------------------------------------------------


		
		//------------------------------------------------------
		/**
		 * Expands the ranges to include the section.
		 * 
		 * @param horizontal
		 * @param vertical
		 * @param mode
		 */
		@Override
		public void extendRanges( Range_Double horizontal , Range_Double vertical , int mode )
		{
			
			try 
			{
				if ( !ready )
				{
					return;

				}// END if
				
				
				if ( mode == modeSurface )

				{

					return;

				}// END if

				
				horizontal.expandRange( 0.0 - length * 0.05 );

				horizontal.expandRange( length * 1.05 );


				vertical.expandRange( this.paddedMax );


				vertical.expandRange( this.paddedMin );


			}// END try
			catch ( Exception e )
			{
				ExceptionMonitor.add( e );
				
			}// END catch
			
		}// END expandRanges
		//------------------------------------------------------
		
		
		
		//------------------------------------------------------
		/**
		 * Expands the range to include all of the values that 
		 * this drawable contains.
		 * 
		 * @param range
		 * @param mode
		 */
		@Override
		public void extendValueRange( Range_Double range , int mode )
		{
			
			try 
			{
				if ( !ready )
				{
					return;

				}// END if
				

				if ( mode == modeSurface )

				{

					return;

				}// END if

					
				for ( int i = 0; i <= seriesCount; i++ )
				{

					range.expandRange( minValues[ i ] );

					range.expandRange( maxValues[ i ] );

				}// END for
				
			}// END try
			catch ( Exception e )
			{
				ExceptionMonitor.add( e );
				
			}// END catch

		}// END expandValueRange
		//------------------------------------------------------
		
		
		
		//------------------------------------------------------
		/**
		 * @param context
		 */
		@Override
		public void prepare( DrawContext context ) {}
		 //------------------------------------------------------
		
		
	}// END GridSurfacePlot class
	//------------------------------------------------------
	
	
	
	
	
	
	
	
//[[##################### STATIC MEMBERS  ##############################]]
	

	/** Silent mode */
	private static boolean silentMode;
	
	
	/** Strings used by this panel, decoded when the class is loaded. */
    private static final String[] strings;
    
    static
    {
    	String[] decoded = new String[ 30 ];
    	
    	int count = 0;
    	
    	setSilentMode( false );
    	
    	String encoded = "";
    	
    	int encodedLength = "".length();
    	
    	char chunkLength = '\u0011';
    	
    	int position = -1;
    	
    	if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
    	outer:
    	while ( true )
    	{
    		int key = 71;
    		
    		position++;
    		
    		String chunk = encoded.substring( position, position + chunkLength );
    		
    		int stage = -1;
    		
    		while ( true )
    		{
    			char[] chars = chunk.toCharArray();
    			
    			for ( int index = 0; index < chars.length; index++ )
    			{
    				int mask;
    				
    				switch ( index % 7 )
    				{
    					case 0:
    						mask = 111;
    						break;
    					case 1:
    						mask = 56;
    						break;
    					case 2:
    						mask = 38;
    						break;
    					case 3:
    						mask = 73;
    						break;
    					case 4:
    						mask = 112;
    						break;
    					case 5:
    						mask = 50;
    						break;
    					default:
    						mask = 39;
    						break;
    				}// END switch
    				
    				chars[ index ] = (char) ( chars[ index ] ^ ( key ^ mask ) );
    				
    			}// END for
    			
    			String value = new String( chars ).intern();
    			
    			switch ( stage )
    			{
    				case 0:
    					decoded[ count++ ] = value;
    					
    					if ( ( position += chunkLength ) < encodedLength )
    					{
    						chunkLength = encoded.charAt( position );
    						break;
    					}// END if
    					
    					break outer;
    					
    				default:
    					decoded[ count++ ] = value;
    					
    					if ( ( position += chunkLength ) < encodedLength )
    					{
    						chunkLength = encoded.charAt( position );
    						continue outer;
    					}// END if
    					
    					// switch to the second block
    					encoded = "";
    					encodedLength = "".length();
    					chunkLength = '\u0003';
    					position = -1;
    					break;
    			}// END switch
    			
    			key = 104;
    			
    			position++;
    			
    			chunk = encoded.substring( position, position + chunkLength );
    			
    			stage = 0;
    			
    		}// END while
    		
    	}// END while
    	
    	strings = decoded;
    	
    }// END static
	
}// END GliSplitPanel class

//[[###################### END STATIC MEMBERS  ##############################]]
