package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionProject;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PaintableEntry;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.PlotTransform.LayerType;
import com.BrasaLin.Windows.Java2D.Paintables.PaintState;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.Polygon;
import com.BrasaLin.Windows.Java2D.Paintables.SparseCmpPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BaseEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickCaptureListener;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointCollector;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointSelectHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.TraceSelectHandler;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class PickingWidget2
	extends LinearLayoutWidget
	implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener 
{
	public static interface PickListener
	{
		void onTraceSelected(int traceID);			//Fired with the 2D bin picked in the bin plane
		void onPointSelected(int xIndex, int yIndex);	//Fired with the 3D bin picked in the bin plane
		void onEnsembleSelected(Ensemble ensemble);	//Fired with the nearest sparse CMP ensemble
		void onReceiverSelected(int receiverID);		//Fired for a pick in the shot plane
		void onBin3DSelected(int bin3d, int sampleIndex);  //Fired for a trace pick with a sample index in the shot plane
		void onWorldPick(double x, double y);
		void onWorldDrag(double x, double y);
		void onShotChanged(int shotID);
		void onWorldStart(double x, double y);
		void onWorldEnd(double x, double y);
	}
	
	protected JButton refreshButton;
	protected ArrayList<WeakReference<PickListener>> listeners = new ArrayList<WeakReference<PickListener>>();
	protected PlotPanel plotPanel;
	protected PickPlaneEnum pickPlane;
	protected JButton reloadButton;
	protected ComboStringListWrapper keyCombo = new ComboStringListWrapper(STRINGS[26]);
	protected ArrayList<String> keyNames = null;
	protected JCheckBox gridCheck;
	protected JCheckBox altCheck;
	protected JCheckBox labelsCheck;
	protected JCheckBox allCheck;
	protected JCheckBox pickCheck;

	
	protected JComboBox<String> modeCombo;
	protected boolean updating;
	protected JButton applyButton;
	
	protected PointPaintable primaryPaintable = null;
	protected PointPaintable secondaryPaintable = null;
	protected boolean basemapEnabled;
	
	protected ClickCaptureListener binHandler;
	protected TraceSelectHandler traceHandler;
	protected PointCollector polygonHandler;
	protected PointSelectHandler pointHandler;

	protected BaseEventHandler userEventHandler;	
	protected PaintState paintState;
	protected Ensemble ensemble;
	protected ArrayList<PaintableEntry> paintQueue;
	
	private static final String[] STRINGS;
	
	//Decodes the packed string table
	static
	{
		String[] decoded = new String[44];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = 14;
		int key = 72;
		boolean lastPart = false;
		int pos = -1;
		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0: mask = 5; break;
					case 1: mask = 47; break;
					case 2: mask = 124; break;
					case 3: mask = 1; break;
					case 4: mask = 50; break;
					case 5: mask = 91; break;
					default: mask = 62; break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			
			pos += partLength;
			if (pos < packedLength)
			{
				partLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) break;
			
			//Switch to the second packed block
			lastPart = true;
			packed = "";
			packedLength = packed.length();
			partLength = 9;
			pos = -1;
			key = 45;
		}
		STRINGS = decoded;
	}
	
	//Constructs a picking widget, with a pick plane of Shot
	public PickingWidget2(PickListener listener)
	{
		super(Direction.Vertical, 0, null);
		this.pickPlane = PickPlaneEnum.Shot;
		this.keyNames = null;
		this.updating = true;
		this.primaryPaintable = null;
		this.secondaryPaintable = null;
		this.basemapEnabled = false;
		this.userEventHandler = null;
		this.paintState = new PaintState();
		this.ensemble = new Ensemble();
		this.paintQueue = new ArrayList<>();
		
		try
		{
			this.listeners.add(new WeakReference(listener));
			
			gridCheck = new JCheckBox(STRINGS[3]);
			altCheck = new JCheckBox(STRINGS[33]);
			labelsCheck = new JCheckBox(STRINGS[36]);
			allCheck = new JCheckBox(STRINGS[22]);
			pickCheck = new JCheckBox(STRINGS[11]);
			modeCombo = new JComboBox<String>();
			
			LinearLayoutWidget checksPanel = LinearLayoutWidget.horz(0, null);
			checksPanel.addComponent(gridCheck, 0);
			checksPanel.addComponent(altCheck, 0);
			checksPanel.addComponent(allCheck, 0);
			checksPanel.addComponent(labelsCheck, 10);
			allCheck.setSelected(true);
			allCheck.addActionListener(this);
			gridCheck.setSelected(true);
			gridCheck.addActionListener(this);
			altCheck.setSelected(true);
			altCheck.addActionListener(this);
			labelsCheck.setSelected(true);
			labelsCheck.addActionListener(this);
			
			GridLayoutWidget gridPanel = createGridLayoutWidget(0, 0);
			int row = -1;
			
			//Add the refresh button
			row++;
			this.refreshButton = gridPanel.createButton(STRINGS[13], this,row, 0);
			
			gridPanel.addComponent(checksPanel, row, 1, 0.0, 0.0);
			
			//Add the reload button (reloads keys)
			row++;
			this.reloadButton = gridPanel.createButton(STRINGS[30], this,row, 0);
			gridPanel.addComponent(this.keyCombo, row, 1,0.0,10.0,1,2);
			this.keyCombo.listener().addListener(this);
			
			//Add the apply button (commits the polygon to the current project)
			row++;
			this.applyButton = gridPanel.createButton(STRINGS[18], this, row, 0);
			gridPanel.addComponent(this.modeCombo, row,1,0.0,10.0,1,2);
			modeCombo.addItem(STRINGS[41]);
			modeCombo.addItem(STRINGS[43]);
			modeCombo.setSelectedIndex(0);
			modeCombo.addItemListener(this);
			
			//Plot panel on bottom
			this.plotPanel = new PlotPanel(true);
			this.plotPanel.setAxesVisible(false, false);
			this.plotPanel.setAspectLocked(true, true);
			
			//Create the button panel
			this.pickCheck.setSelected(false);
			this.pickCheck.addActionListener(this);
			this.addComponent(pickCheck, 0);
			
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			
			this.addComponent(this.plotPanel,10);
			
			this.reloadKeys(); //Init with key list
			this.redraw(true); //Initial full redraw
			this.updateHandlers();
			
			//Make sure we get notifications
			Messenger.singleton().addListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e);
			return;
		}
	}
	
	public void setEventHandler(BaseEventHandler handler)
	{
		try
		{
			this.userEventHandler = handler;
			this.updateHandlers();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e);
			return;
		}
	}
	
	public void setOverlayVisible(boolean visible)
	{
		try
		{
			this.paintState.overlayVisible = visible;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e);
			return;
		}
	}
	
	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object info)
	{
		try
		{
			boolean doRedraw = false;
			
			if (message == Messenger.Message.ProjectPolygonModified) doRedraw = true;
			if (message == Messenger.Message.ProjectVersionChanged)  doRedraw = true;
			if (message == Messenger.Message.ReceiverGeometryChanged)  doRedraw = true;
			if (message == Messenger.Message.ShotGeometryChanged)  doRedraw = true;
			if (message == Messenger.Message.ShotKilled)  doRedraw = true;
			if (message == Messenger.Message.ReceiverKilled)  doRedraw = true;			
			
			if (doRedraw) this.redraw(false);			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e);
			return;
		}		
	}

	public void clearView()
	{
		try
		{
			this.getPlotPanel().clear();
		}
		catch (Exception e)
		{
			return;
		}
	}
	
	public void refreshView()
	{
		try
		{
			this.getPlotPanel().refresh();
		}
		catch (Exception e)
		{
			return;
		}
	}
	
	//Adds a listener of type PickListener to the local listeners array list.
	public void addPickListener(PickListener listener)
	{
		try
		{
			if (listener == null) return;
			this.listeners.add(new WeakReference(listener));						
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e);
			return;
		}
	}
	
	//Gets and returns the connected DatabaseConnection.  Returns null on failure.
	protected DatabaseConnection getDatabase()
	{
		try
		{
			return RefractionProject.instance().getDatabase();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e);
			return null;
		}
	}
	
	//Builds and returns a point type Paintable for label (otherwise plain)
	protected PointPaintable buildPaintable(
		String tableName, 
		String xHeaderName, 
		String yHeaderName,
		String labelName)
	{
		String flag = FlowFlag.get();
		try
		{
			String where;
			PointPaintable paintable = new PointPaintable();
			String coordsPart = tableName + STRINGS[39];
			paintable.reset();
			paintable.useColumnFilter = false;
			
			RefractionProject helper = RefractionProject.instance();
			boolean nullsAllowed = false;
			if (tableName.equalsIgnoreCase(STRINGS[38]))
			{
				nullsAllowed = helper.shotTable().column_exists(STRINGS[5]);
			}
			if (tableName.equalsIgnoreCase(STRINGS[14]))
			{
				nullsAllowed = helper.receiverTable().column_exists(STRINGS[1]);
			}			
			
			if (labelName != null)
			{
				paintable.useColumnFilter = nullsAllowed && allCheck.isSelected();
				if (paintable.useColumnFilter)
				{
					where = String.format(STRINGS[35], STRINGS[19], STRINGS[25], STRINGS[1], 
						STRINGS[23], xHeaderName, 
						yHeaderName, labelName, coordsPart, tableName);					
					if (flag != null)
					{
						where = String.format(STRINGS[37], STRINGS[0], STRINGS[28], 
							xHeaderName, yHeaderName, labelName, coordsPart, tableName);						
					}
				}
				else
				{
					where = String.format(STRINGS[37], STRINGS[0], STRINGS[28], 
						xHeaderName, yHeaderName, labelName, coordsPart, tableName);
				}
				
				//Get table from records
				DatabaseConnection database = this.getDatabase();
				Table_Abstract table = database.selectTable(tableName, where, Pecos.B);
				paintable.setTable(table);
				paintable.setLabelColumn(labelName);
				paintable.selectable = true;
				paintable.symbol = Java2D_PointSymbol.FilledSquare;
				paintable.labelsVisible = this.labelsCheck.isSelected();
				
				if (flag == null)
				{
					paintable.setXColumn(xHeaderName);
					paintable.setYColumn(yHeaderName);
					return paintable;
				}
			}
			
			//No labels
			where = String.format(STRINGS[20], xHeaderName, yHeaderName, 
				coordsPart, tableName);
			
			//Get table from records
			DatabaseConnection database = this.getDatabase();
			Table_Abstract table = database.selectTable(tableName, where, Pecos.B);
			paintable.setTable(table);
			paintable.selectable = false;
			paintable.color = Color.LIGHT_GRAY;
			paintable.symbol = Java2D_PointSymbol.Plus;
			paintable.labelsVisible = false;
			paintable.setXColumn(xHeaderName);
			paintable.setYColumn(yHeaderName);
			return paintable;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e);
			return null;
		}
	}
	
	//Sets cursor to specified pixel coordinates.
	public void setCursor(int x, int y)
	{
		try
		{
			this.paintState.cursorY = y;
			this.paintState.cursorX = x;
			this.plotPanel.repaint();			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e);
			return;
		}
	}
	
	//Sets paint state's ensemble to ensemble.
	public void setEnsemble(Ensemble ensemble)
	{
		try
		{		
			//Skip while the point handler is active and completed
			if (this.pointHandler != null)
			{
				if (this.pointHandler.active && this.pointHandler.completed)
				{
					return;
				}
			}
				
			this.paintState.ensemble = ensemble;
			this.plotPanel.repaint();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e);
			return;
		}
	}
	
	//Gets and returns the plot panel in the picking widget.
	public PlotPanel getPlotPanel()
	{			
		return this.plotPanel;
	}
	
	//Redraws if the selected key matches one of the watched key names.
	public void onHeaderChanged()
	{
		try
		{
			if (this.keyNames == null) return;
			
			String key = this.keyCombo.getSelectedString();
			boolean isPlain = false;
			
			if (key.equalsIgnoreCase(STRINGS[1])) isPlain = true;
			if (key.equalsIgnoreCase(STRINGS[2])) isPlain = true;				
			if (key.startsWith(STRINGS[31])) isPlain = true;
			if (key.startsWith(STRINGS[29])) isPlain = true;
			
			if (isPlain) this.redraw(false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e);
			return;
		}
	}
	
	//Clears all paint info in the queue.
	public void clearPaintQueue()
	{
		this.paintQueue.clear();
	}
	
	//Adds an entry with the paintable and order to the paint queue.
	public void queuePaint(Paintable drawable, int order)
	{
		try
		{
			if (drawable == null) return; 
			
			PaintableEntry item = new PaintableEntry();
			item.paintable = drawable;
			item.order = order;
			this.paintQueue.add(item);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e);
			return;
		}
	}
	
	//Sets labels visible to visible.
	public void setLabelsVisible(boolean visible)
	{
		try
		{
			this.paintState.labelsVisible = visible;	
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e);
			return;
		}
	}
		
	//Redraws all layers.
	public void redraw(boolean full)
	{
		String flag = FlowFlag.get();
		try
		{
			//Reset cursor
			this.paintState.cursorY = -9999;
			this.paintState.cursorX = -9999;
			
			String category;
			String name;
			SparseCmpGatherManager sparseCMPs;
			
			if (!full)
			{				
				this.getPlotPanel().clear();
			}
			
			PlotCanvas plotCanvas = plotPanel.getCanvas();
			plotCanvas.clearPaintables();
			
			//Show queued items
			for (PaintableEntry item : this.paintQueue)
			{
				plotCanvas.addPaintable(item.paintable, item.order);
				if (flag != null) return;
			}
			
			//Figure out paintables to apply
			category = STRINGS[32];
			name = STRINGS[7];
			String labelPart = STRINGS[42];
			if (this.keyNames != null) labelPart = this.keyCombo.getSelectedString();
			
			//Assign category/name
			this.paintState.category = category;
			this.paintState.name = name;
			
			//Enable basemap?
			this.basemapEnabled = false;
			if (category.equalsIgnoreCase(STRINGS[40]))
			{
				if (name.equalsIgnoreCase(STRINGS[15])) this.basemapEnabled = true;
			}
			
			//If basemap enabled, standard basemap
			if (this.basemapEnabled)
			{
				//Get and add basemap polygon if present
				Polygon polygon = RefractionProject.instance().getPolygon();
				if (polygon.hasPoints())
				{
					plotCanvas.addPaintable(polygon, -9999);
				}
			}
			
			this.secondaryPaintable = null;
			this.primaryPaintable = null;
			
			if (this.pickPlane == PickPlaneEnum.Sparse)
			{
				//Add shot layer
				this.primaryPaintable = this.buildPaintable(STRINGS[21], category, name, null);
				plotCanvas.addPaintable(this.primaryPaintable, -9999);
				
				//Add receiver layer
				this.secondaryPaintable = this.buildPaintable(STRINGS[8], category, name, null);
				plotCanvas.addPaintable(this.secondaryPaintable, -9999);
				
				sparseCMPs = RefractionProject.instance().getSparseGathers();
				if (sparseCMPs.size() > 0)
				{
					SparseCmpPaintable gather = new SparseCmpPaintable(sparseCMPs);
					plotCanvas.addPaintable(gather, -9999);
				}
			}			
			
			if (this.pickPlane == PickPlaneEnum.Bin)
			{
				//Add shot layer
				this.primaryPaintable = this.buildPaintable(STRINGS[21], category, name, labelPart);
				plotCanvas.addPaintable(this.primaryPaintable, -9999);
				
				//Add receiver layer
				this.secondaryPaintable = this.buildPaintable(STRINGS[8], category, name, labelPart);
				plotCanvas.addPaintable(this.secondaryPaintable, -9999);
			}
			
			if (this.pickPlane == PickPlaneEnum.Shot)
			{
				//On a basemap with the alternate layer enabled, add plain receiver layer first
				if (this.basemapEnabled && this.altCheck.isSelected())
				{
					//Add receiver layer
					this.secondaryPaintable = this.buildPaintable(STRINGS[8], category, name, null);
					plotCanvas.addPaintable(this.secondaryPaintable, -9999);
				}
				
				//Add shot layer
				this.primaryPaintable = this.buildPaintable(STRINGS[21], category, name, labelPart);
				plotCanvas.addPaintable(this.primaryPaintable, -9999);				
			}
			
			if (this.pickPlane == PickPlaneEnum.Receiver)
			{
				//On a basemap with the alternate layer enabled, add plain shot layer first
				if (this.basemapEnabled && this.altCheck.isSelected())
				{
					//Add shot layer
					this.primaryPaintable = this.buildPaintable(STRINGS[21], category, name, null);
					plotCanvas.addPaintable(this.primaryPaintable, -9999);
				}								
				
				//Labeled receiver layer
				this.secondaryPaintable = this.buildPaintable(STRINGS[8], category, name, labelPart);
				plotCanvas.addPaintable(this.secondaryPaintable, -9999);
			}
			
			if (this.pickPlane == PickPlaneEnum.Offset)
			{
				this.primaryPaintable = this.buildPaintable(STRINGS[21], category, name, labelPart);
				plotCanvas.addPaintable(this.primaryPaintable, -9999);
				this.secondaryPaintable = this.buildPaintable(STRINGS[8], category, name, labelPart);
				plotCanvas.addPaintable(this.secondaryPaintable, -9999);
			}
			
			//Finalize
			this.paintState.pickPlane = this.pickPlane;
			plotCanvas.addPaintable(this.paintState, -9999);
			
			//Setup transform
			if (this.basemapEnabled)
			{
				plotCanvas.getTransform().setLayerType(LayerType.Basemap);
				if (flag != null) plotCanvas.getTransform().setLayerType(LayerType.Normal);
			}
			else
			{
				plotCanvas.getTransform().setLayerType(LayerType.Normal);
			}
			
			this.plotPanel.setXLabel(category);
			this.plotPanel.setYLabel(name);			
			this.plotPanel.setLabelKey(labelPart);
			
			//Update plot canvas
			plotCanvas.update();
			
			//Update handlers
			this.updateHandlers();			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e);
			return;
		}
		
		try
		{
			this.getPlotPanel().refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e);
			return;
		}				
	}
	
	//Refreshes event handlers, and updates the pick listener handlers.
	protected void updateHandlers()
	{
		String flag = FlowFlag.get();
		try
		{
			PlotCanvas canvas = plotPanel.getCanvas();
			
			//Purge stock handlers
			try
			{
				canvas.removeHandlers();
				canvas.resetHandlers();				
			}
			catch (Exception e)
			{
				ExceptionMonitor.add( e);
				return;
			}															
			
			//Paint user event handler
			if (this.userEventHandler != null)
			{
				canvas.addHandler(this.userEventHandler);
			}
			
			//Create point select handler
			try
			{
				if (this.pointHandler == null)
				{
					//Create listener
					this.pointHandler = new PointSelectHandler();
					this.pointHandler.addListener(this);
				}
			}
			catch (Exception e)
			{
				ExceptionMonitor.add( e);
				return;
			}
			
			//Create trace select handler
			try
			{
				if (this.traceHandler == null)
				{
					this.traceHandler = new TraceSelectHandler(canvas);
					this.traceHandler.addListener(this);
				}
			}
			catch (Exception e)
			{
				ExceptionMonitor.add( e);
				return;
			}			
			
			//Apply pick option and create bin click handler
			try
			{
				//Set current options
				this.traceHandler.enabled = this.pickCheck.isSelected();
				
				//Create bin click listener
				if (this.binHandler == null)
				{
					this.binHandler = new ClickCaptureListener(1);
					this.binHandler.addListener(this);
				}								
			}
			catch (Exception e)
			{
				ExceptionMonitor.add( e);
				return;
			}

			//If in point mode, deactivate the point handler and assign its source
			try
			{
				if (this.modeCombo.getSelectedIndex() == 2)
				{
					this.pointHandler.active = false;				
					
					//Assign region if in shot plane
					if (this.pickPlane == PickPlaneEnum.Shot)
					{
						this.pointHandler.setSource(this.paintState.ensemble, STRINGS[21]);
					}					
				}
			}
			catch (Exception e)
			{
				ExceptionMonitor.add( e);
				return;
			}
			
			//If in point mode, assign the point handler's source
			try
			{
				if (this.modeCombo.getSelectedIndex() == 2)
				{
					//Assign region if in receiver plane
					if (this.pickPlane == PickPlaneEnum.Receiver)
					{
						this.pointHandler.setSource(this.paintState.ensemble, STRINGS[8]);
					}					
				}
			}
			catch (Exception e)
			{
				ExceptionMonitor.add( e);
				return;
			}			
			
			try
			{
				if (this.modeCombo.getSelectedIndex() == 2)
				{
					if (this.pointHandler.active)
					{
						canvas.addHandler(this.pointHandler);
						if (flag == null) return;
					}
					System.err.println(STRINGS[17]);
					return;
				}
			}
			catch (Exception e)
			{
				ExceptionMonitor.add( e);
				return;
			}
			
			//If in navigate mode, assign primary trace handler
			try
			{
				if (this.modeCombo.getSelectedIndex() == 0)
				{
					if (this.pickPlane == PickPlaneEnum.Bin || this.pickPlane == PickPlaneEnum.Sparse)
					{
						canvas.addHandler(this.binHandler);
						return;
					}
					
					//If plane is Receivers, we setup listener compatible with the snappable layer (after creating handlers above).
					if (this.pickPlane == PickPlaneEnum.Receiver)
					{
						canvas.addHandler(this.traceHandler);
						this.traceHandler.paintable = this.secondaryPaintable;
						return;
					}
					
					
					//If plane is Shots, we setup listener compatible with the snappable layer (after creating handlers above).
					if (this.pickPlane == PickPlaneEnum.Shot)
					{
						canvas.addHandler(this.traceHandler);
						this.traceHandler.paintable = this.primaryPaintable;
						return;
					}
				}
			}
			catch (Exception e)
			{
				ExceptionMonitor.add( e);
				return;
			}
									
			try
			{
				if (this.modeCombo.getSelectedIndex() == 1)
				{
					try
					{
						//Create listener
						if (this.polygonHandler == null)
						{							
							this.polygonHandler = new PointCollector();
							this.polygonHandler.addListener(this);
							this.polygonHandler.closed = true;
						}
					}
					catch (Exception e)
					{
						ExceptionMonitor.add( e);
						return;
					}
					
					canvas.addHandler(this.polygonHandler);
				}
			}
			catch (Exception e)
			{
				ExceptionMonitor.add( e);
				return;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e);
			return;
		}		
	}
	
	//Reloads the keys used in the labels for the points
	public void reloadKeys()
	{
		try
		{
			this.keyNames = null;
			
			if (this.pickPlane == PickPlaneEnum.Shot)
			{
				this.keyNames = this.getDatabase().getColumnNames(STRINGS[21]);
			}
			
			if (this.pickPlane == PickPlaneEnum.Receiver)
			{
				this.keyNames = this.getDatabase().getColumnNames(STRINGS[8]);
			}
			
			if (this.pickPlane == PickPlaneEnum.Bin)
			{
				this.keyNames = this.getDatabase().getCommonColumnNames(STRINGS[8], STRINGS[21]);
			}
			
			if (this.pickPlane == PickPlaneEnum.Sparse)
			{
				this.keyNames = this.getDatabase().getCommonColumnNames(STRINGS[8], STRINGS[21]);
			}
			
			if (this.pickPlane == PickPlaneEnum.Offset)
			{
				this.keyNames = this.getDatabase().getCommonColumnNames(STRINGS[8], STRINGS[21]);
			}
			
			this.keyCombo.removeAllItems();
			this.keyCombo.setEnabled(this.keyNames != null);	
			if (this.keyNames != null)
			{
				this.keyCombo.setStringArray(this.keyNames);
			}			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e);
			return;
		}
	}
	
	//Returns the ensemble filled by sparse CMP picks
	public Ensemble getEnsemble()
	{
		return this.ensemble;
	}
	
	//Sets the plane used when picking.
	public void setPickPlane(PickPlaneEnum plane)
	{
		try
		{
			String combo;
			this.pickPlane = plane;
			
			//Update mode combo
			this.updating = true;
			int saved = this.modeCombo.getSelectedIndex();
			this.modeCombo.removeAllItems();
			
			if (this.pickPlane == PickPlaneEnum.Shot) modeCombo.addItem(STRINGS[6]);
			if (this.pickPlane == PickPlaneEnum.Receiver) modeCombo.addItem(STRINGS[9]);
			if (this.pickPlane == PickPlaneEnum.Bin) modeCombo.addItem(STRINGS[27]);
			if (this.pickPlane == PickPlaneEnum.Sparse) modeCombo.addItem(STRINGS[10]);
			
			if (this.pickPlane == PickPlaneEnum.Shot) this.altCheck.setText(STRINGS[4]);
			if (this.pickPlane == PickPlaneEnum.Receiver) this.altCheck.setText(STRINGS[24]);
			this.altCheck.setVisible(this.pickPlane != PickPlaneEnum.Bin);
						
			combo = STRINGS[34];
			this.modeCombo.addItem(combo);
			this.modeCombo.setSelectedIndex(saved);			
			
			if (this.pickPlane == PickPlaneEnum.Shot) modeCombo.addItem(STRINGS[12]);
			if (this.pickPlane == PickPlaneEnum.Receiver) modeCombo.addItem(STRINGS[16]);
			
			this.updating = false;
			
			//Reload labeling key list
			this.reloadKeys();
			
			//Redraw
			this.redraw(true);
			this.updateHandlers();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e);
			return;
		}
	}
	
	//Creates and returns an empty vertical container.
	protected JComponent createContainer()
	{
		try
		{
			return new LinearLayoutWidget(Direction.Vertical, 0, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e);
			return null;
		}
		
	}
	
	//Handles item state changed events.  Updates if changed event is from modeCombo and updating is false.
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			if (e.getSource() != this.modeCombo) return;
			
			//When mode changes and handling wasn't from setPickPlane, do handler update
			if (!this.updating) this.updateHandlers();					
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add( ex);
			return;
		}
	}	
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{			
			//Handle render event
			RefractionProject helper = RefractionProject.instance();
			if (e.getSource() == this.altCheck || 
				e.getSource() == this.labelsCheck || 
				e.getSource() == this.allCheck)
			{
				this.redraw(false);
				return;
			}
			
			if (e.getSource() == this.pickCheck)
			{
				this.updateHandlers();
				return;
			}
			
			//Handle grid visibility checks
			if (e.getSource() == this.gridCheck)
			{
				this.paintState.gridVisible = this.gridCheck.isSelected();
				this.plotPanel.repaint();
				return;
			}

			
			//Handle reload
			if (e.getSource() == this.reloadButton)
			{
				this.reloadKeys();
				return;
			}
			
			//Handle render
			if (e.getSource() == this.refreshButton)
			{
				this.redraw(false);
				return;
			}
			
			//Handle apply
			if (this.applyButton == e.getSource())
			{			
				helper.getPolygon().commit();
				helper.savePolygon();
				Messenger.broadcast( Messenger.Message.ProjectPolygonModified, this, this);
				return;
			}
			
			
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add( ex);
			return;
		}
	}
	
	//Returns the x pixel of the last click in the bin handler.
	public int getBinRow()
	{
		return this.binHandler.pressX;
	}
	
	//Returns the y pixel of the last click in the bin handler.
	public int getBinColumn()
	{
		return this.binHandler.pressY;
	}
	
	//Gets and returns the x value of the world coordinates in binHandler.
	public double getWorldX()
	{
		return this.binHandler.pressWorldX;
		
	}
	
	//Gets and returns the y value of the world coordinates in binHandler.
	public double getWorldY()
	{
		return this.binHandler.pressWorldY;
	}
	
	@Override
	public void handleGenericObjectListener(Object sender, Object context)
	{
		String flag = FlowFlag.get();
		try
		{
			RefractionProject helper;
			
			//Detect key combo change
			if (sender == this.keyCombo)
			{
				this.redraw(false);
				return;
			}
			
			helper = RefractionProject.instance();
						
			if (sender == this.pointHandler)
			{
				//If point selection is completed, pass the world point to listeners
				if (this.pointHandler.completed)
				{
					//Pass click back to base listener
					for (WeakReference<PickListener> iter : this.listeners)
					{
						PickListener listener = iter.get();
						
						//Send to re-broadcast handles
						if (listener != null)
						{
							if (this.pickPlane == PickPlaneEnum.Shot) listener.onWorldPick(this.pointHandler.worldX, this.pointHandler.worldY);												
							if (this.pickPlane == PickPlaneEnum.Receiver) listener.onWorldStart(this.pointHandler.worldX, this.pointHandler.worldY);
						}
						
						if (flag != null) break;						
					}				
				}
				else if (this.pointHandler.cancelled)
				{
					//Switch to navigation mode
					this.modeCombo.setSelectedIndex(0);
										
					//Publish the world point to the listeners
					for (WeakReference<PickListener> iter : this.listeners)
					{
						PickListener listener = iter.get();
						if (listener != null)
						{
							if (this.pickPlane == PickPlaneEnum.Receiver) listener.onWorldEnd(this.pointHandler.worldX, this.pointHandler.worldY);
							if (this.pickPlane == PickPlaneEnum.Shot) listener.onWorldDrag(this.pointHandler.worldX, this.pointHandler.worldY);							
						}
						if (flag != null) break;						
					}
				}
			}
			else if (sender == this.polygonHandler)
			{
				//Skip if cancelled
				if (this.polygonHandler.cancelled) return;
					
				//Skip if not complete
				if (!this.polygonHandler.completed) return;
					
				//Convert to polygon and add to project
				int count = this.polygonHandler.getPointCount();
				if (this.polygonHandler.getPointCount() < 3) return;
					
				Polygon poly = RefractionProject.instance().getPolygon();
				poly.xs = new double[count];
				poly.ys = new double[count];
				for (int i = 0; i < count; i++)
				{
					poly.xs[i] = this.polygonHandler.getX(i);
					poly.ys[i] = this.polygonHandler.getY(i);
					if (flag != null) return;
				}
					
				//Push into database
				RefractionProject.instance().savePolygon();
				Messenger.broadcast( Messenger.Message.ProjectPolygonModified, sender, null);					
			}
			else if (sender == this.traceHandler)
			{
				//Detect trace picking
				PickListener listener;
				
				//Handle clicks in receiver mode
				if (this.pickPlane == PickPlaneEnum.Receiver)
				{
					int traceID = this.traceHandler.traceIndex;
					if (traceID < 0) return;
					
					//Check listeners for calls
					for (WeakReference<PickListener> iter : this.listeners)
					{
						listener = iter.get();
						
						//Send to re-broadcast handles
						if (listener != null && this.traceHandler.sampleIndex < 0)
						{
							//Change selected shot
							listener.onShotChanged(traceID);
						}
						if (flag != null) break;
					}
					
					return;
				}
				
				if (this.pickPlane == PickPlaneEnum.Shot)
				{
					int traceID = this.traceHandler.traceIndex;
					if (traceID < 0) return;
					
					//Check listeners for calls
					for (WeakReference<PickListener> iter : this.listeners)
					{
						listener = iter.get();
						
						//Send to re-broadcast handles
						if (listener != null)
						{
							if (this.traceHandler.sampleIndex >= 0)
							{							
								//Call sample picked
								listener.onBin3DSelected(traceID, this.traceHandler.sampleIndex);
							}
							else
							{
								listener.onReceiverSelected(traceID);
							}
						}
						if (flag != null) break;
					}					
				}
				
				return;
			}
			else
			{
				//Detect 2d click
				if (sender != this.binHandler) return;
				
				//Translate the click to a 2D bin and rebroadcast to listeners
				if (this.pickPlane == PickPlaneEnum.Bin)
				{
					if (this.basemapEnabled && helper.hasBinGrid2D())
					{
						int traceID = helper.getBinGrid2D().findBin(this.binHandler.pressWorldX, this.binHandler.pressWorldY);
						if (this.binHandler.ctrlDown)
						{
							Messenger.broadcastBin2DSelected( this, traceID);
						}
						else
						{
							//Broadcast to callbacks
							for (WeakReference<PickListener> iter : this.listeners)
							{
								PickListener listener = iter.get();
								if (listener != null) listener.onTraceSelected(traceID);
								if (flag != null) break;
							}
						}
					}
				}
				
				if (this.pickPlane == PickPlaneEnum.Sparse)
				{
					if (this.basemapEnabled && helper.hasBinGrid3D())
					{
						SparseCmpGatherManager sparse;
						
						sparse = RefractionProject.instance().getSparseGathers();
						sparse.selectNearestCMP(
							this.binHandler.pressWorldX,
							this.binHandler.pressWorldY,
							this.ensemble);
						
						//Copy from traces to ensemble
						helper.getTraceData().traceTable().fillEnsembleHeaders(this.ensemble);
						helper.loadEnsemble(this.ensemble, true, true);
						helper.processEnsemble(this.ensemble);
										
						//Broadcast to listeners
						for (WeakReference<PickListener> iter : this.listeners)
						{
							PickListener listener = iter.get();
							if (listener != null) listener.onEnsembleSelected(this.ensemble);
							
							if (flag != null) break;
						}
					}
				}
				
				if (this.pickPlane == PickPlaneEnum.Bin)
				{
					if (this.basemapEnabled && helper.hasBinGrid3D())
					{
						int x, y;
						
						helper.getBinGrid3D().setWorldLocation(
							this.binHandler.pressWorldX, this.binHandler.pressWorldY);
						
						x = helper.getBinGrid3D().inlineIndex;
						
						y = helper.getBinGrid3D().crosslineIndex; 
						
						if (this.binHandler.ctrlDown)
						{
							Messenger.broadcastBin3DSelected( this, x, y);
						}
						else
						{
							//Broadcast to listeners
							for (WeakReference<PickListener> iter : this.listeners)
							{
								PickListener listener = iter.get();
								if (listener != null) listener.onPointSelected(x, y);
								if (flag != null) break;
							}
						}
					}
				}
				
				//Find the shot that was selected
				if (this.pickPlane == PickPlaneEnum.Shot)
				{
					int ID = this.primaryPaintable.findIdAt(this.binHandler.pressX, this.binHandler.pressY);
					if (ID < 0) return;
					
					if (this.binHandler.ctrlDown)
					{
						Messenger.broadcastShotSelected( this, ID);
					}
					else
					{
						//Broadcast to listeners
						for (WeakReference<PickListener> iter : this.listeners)
						{
							PickListener listener = iter.get();
							if (listener != null) listener.onReceiverSelected(ID);
							if (flag != null) break;
						}
					}
				}
				
				if (this.pickPlane != PickPlaneEnum.Receiver) return;
					
				//Find the receiver that was selected in the secondary layer
				int ID = this.secondaryPaintable.findIdAt(this.binHandler.pressX, this.binHandler.pressY);
				if (ID < 0) return;
					
				if (this.binHandler.ctrlDown)
				{
					Messenger.broadcastReceiverSelected( this, ID);
					return;
				}
					
				//Broadcast to listeners
				for (WeakReference<PickListener> iter : this.listeners)
				{
					PickListener listener = iter.get();
					if (flag != null) break;
					if (listener != null) listener.onShotChanged(ID);
				}						
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add( e);
			return;
		}
	}
}
