package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableUtils;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.SourceContext;
import com.BrasaLin.Refraction.Uphole.EntrySource;
import com.BrasaLin.Refraction.Uphole.UpholeTableFactory;
import com.BrasaLin.Tools.Strokes;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;
import com.BrasaLin.Windows.JDBC.TableTabbedPane;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.PlotPanel2;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.Paintables.LinePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.Polygon;
import com.BrasaLin.Windows.Java2D.Paintables.PointSymbolLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.InteractionHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.SectionHandler;
import com.BrasaLin.Windows.Shared.PopupMenuButton;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public  class UpholeTabbedPane extends JTabbedPane implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, PopupMenuButton.MenuItemListener,TabInfo, ChangeListener {

	
	protected static DatabaseConnection database;

	protected TableTabbedPane upholeData;
	protected MapPanel mapPanel;
	JSplitPane profileSplit;
	JSplitPane mapSplit;
	
   protected GridInterpolator surface;

	protected PlotPanel2 plotPanel;

	protected ComboStringListWrapper sourceCombo = new ComboStringListWrapper();

	protected JButton refreshButton;
	protected JButton newButton;

	protected JLabel shotLabel = new JLabel(" ");
	protected JLabel recLabel = new JLabel(" ");

	protected 	GeometrySnapshot 	geometry;

	protected ProfileModel profile;

	protected  InteractionHandler pickHandler = new InteractionHandler();

	private static boolean unattended = true;

	private static final String[] strings;

	static {
		String[] result = new String[27];
		int resultIndex = 0;
		String encoded = "";
		int encodedLength = "".length();
		char step = '\t';
		int pos = -1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(result, ""); strings = result; } else
		decode: while (true) {
			int key = 24;
			pos++;
			String piece = encoded.substring(pos, pos + step);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				char[] chars = piece.toCharArray();
				int currentKey = key;
				int index = 0;
				while (true) {
					if (chars.length <= index) {
						String decoded = new String(chars).intern();
						switch (currentStage) {
							case 0:
								result[resultIndex++] = decoded;
								if ((pos += step) < encodedLength) {
									step = encoded.charAt(pos);
									break;
								}
								strings = result;
								break decode;
							default:
								result[resultIndex++] = decoded;
								if ((pos += step) < encodedLength) {
									step = encoded.charAt(pos);
									continue decode;
								}
								encoded = "";
								encodedLength = "".length();
								step = '\u000b';
								pos = -1;
								break;
						}
						// second block of strings uses another key
						key = 110;
						pos++;
						piece = encoded.substring(pos, pos + step);
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 100;
							break;
						case 1:
							mask = 85;
							break;
						case 2:
							mask = 126;
							break;
						case 3:
							mask = 31;
							break;
						case 4:
							mask = 13;
							break;
						case 5:
							mask = 87;
							break;
						default:
							mask = 111;
							break;
					}
					chars[index] = (char) (chars[index] ^ (currentKey ^ mask));
					index++;
				}
			}
		}
	}

	public  static void setUnattended(boolean value){ unattended = value; }
	public  static boolean isUnattended() { return unattended; }
	public  static boolean isAttended() { return isUnattended() == false; }

	@Override
	public String getTitle(){ return strings[4];	}
	@Override
	public String getTooltip(){ return strings[6];  }
	@Override
	public String getIdentifier(){ return strings[12];  }
	@Override
	public boolean isTabVisible(){ return true; }


	public UpholeTabbedPane() {
		try{

			String model = RefractionHelper.singleton().projectPath();
			model = Tools_FileSystem.confirmSubDirectoryExists(model ,strings[6]);
			model += strings[20];
			
			try {
				database = JdbcTableUtils.openDefaultStore(false, model);

				profileSplit = buildProfilePane();
				mapSplit = buildMapPane();

				addTab(strings[25], profileSplit);
				addTab(strings[2], mapSplit);

				loadModelNames();
				Messenger.singleton().addListener(this);
				
				plotData();

				if(sourceCombo.getSelectedString().length() > 0) {
					applySelectedModel();
				}

				if(RefractionHelper.singleton().getUpholeModel() != null) {
					refreshLayers();
				}

				pickHandler.addListener(this);
				Messenger.singleton().addListener(this);	

			}
			catch(Exception ex){ ExceptionMonitor.add(ex); }
		}
		catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
	
	protected JSplitPane buildProfilePane() {
		try{
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			
			if(RefractionHelper.singleton().getUpholeModel() == null){
				upholeData = TableTabbedPane.createDefault(SourceContext.Uphole);
				if(isAttended()) {
					upholeData  = new TableTabbedPane(RefractionHelper.singleton().getUpholeModel().getDataSource(), RefractionHelper.singleton().getUpholeModel().getTable().name(), SourceContext.Uphole);
				}
			}
			else {
				upholeData  = new TableTabbedPane(RefractionHelper.singleton().getUpholeModel().getDataSource(), RefractionHelper.singleton().getUpholeModel().getTable().name(), SourceContext.Uphole);
			}
			
			LinearLayoutWidget vert = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget row = vert.createHorizontal( 0, strings[10],0 );
			
			row.addComponent(sourceCombo, 10);
			sourceCombo.listener().addListener(this);
			
			refreshButton = row.createButton(strings[11], this, 0);
			newButton = row.createButton(strings[0], this, 0);
			
			GridLayoutWidget grid = vert.createGridLayoutWidget(0, strings[21], 0);
			int index = 0;
			grid.addSimple(index++, new JLabel(strings[22]), shotLabel);
			grid.addSimple(index++, new JLabel(strings[19]), recLabel);
			

			split.setLeftComponent(vert);
			split.setRightComponent(upholeData);
			
			if(RefractionHelper.singleton().getUpholeModel() != null) {
				if(RefractionHelper.singleton().getUpholeModel().getDataSource() != null) {
					RefractionHelper.singleton().getUpholeModel().refresh();
				}
			}

			return split;
		}
		catch(Exception ex){ ExceptionMonitor.add(ex); }
		return null;
	}
	
	protected JSplitPane buildMapPane() {
		try{
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

			mapPanel = new MapPanel(true); 
			split.setLeftComponent(mapPanel);

			mapPanel.addStretch(10);
			mapPanel.setMinimumSize(new Dimension(300, 300));


			plotPanel = new PlotPanel2(2);
			split.setRightComponent(plotPanel);
			attachPlotHandlers();
			
			return split;
		}
		catch(Exception ex){ ExceptionMonitor.add(ex); }
		return null;
	}

	protected void refreshLayers() {
		try{
			if(RefractionHelper.singleton().getUpholeModel() == null){
				upholeData = TableTabbedPane.createDefault(SourceContext.Uphole);
				if(isAttended()) {
					upholeData  = new TableTabbedPane(RefractionHelper.singleton().getUpholeModel().getDataSource(), RefractionHelper.singleton().getUpholeModel().getTable().name(), SourceContext.Uphole);
				}
			}
			else {
				upholeData  = new TableTabbedPane(RefractionHelper.singleton().getUpholeModel().getDataSource(), RefractionHelper.singleton().getUpholeModel().getTable().name(), SourceContext.Uphole);
			}
			
			profileSplit.setRightComponent(upholeData);
			if(RefractionHelper.singleton().getUpholeModel() != null) {
				if(RefractionHelper.singleton().getUpholeModel().getDataSource() != null) {
					RefractionHelper.singleton().getUpholeModel().refresh();
				}
			}
			
			plotData();
		}
		catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
	
	protected void loadModelNames() {
		try{
			String model = RefractionHelper.singleton().projectPath();
			Tools_FileSystem.confirmSubDirectoryExists(model ,strings[9]);
			
			ArrayList<String> names = database.listModelNames();

			sourceCombo.setStringArray(names);
		}
		catch(Exception ex){ ExceptionMonitor.add(ex); }
	}

	protected void attachPlotHandlers(){
		try{
			mapPanel.plotWidget.getCanvas().clearHandlers();
			mapPanel.plotWidget.getCanvas().addDefaultHandlers();
			mapPanel.plotWidget.getCanvas().addHandler(pickHandler);
		}
		catch(Exception ex){ ex.printStackTrace(); }
	}

	protected void redrawProfile(){
		try{
			plotPanel.clear();
			if(RefractionHelper.singleton().getUpholeModel() == null) return;

			final double sxc = pickHandler.startX;
			final double syc = pickHandler.startY;
			final double rxc = pickHandler.endX;
			final double ryc = pickHandler.endY;
			if(profile == null) {
				System.out.println(strings[26]);
				profile = new ProfileModel(0.5f);
			}
			if(pickHandler.startX !=0 && pickHandler.startY !=0  && pickHandler.endX !=0  && pickHandler.endY !=0 ) {
				///map annotation
				mapPanel.basemapPaintable.visible = true;
				mapPanel.basemapPaintable.highlighted = false;
				mapPanel.basemapPaintable.x0 = sxc;
				mapPanel.basemapPaintable.y0 = syc;
				mapPanel.basemapPaintable.x1 = rxc;
				mapPanel.basemapPaintable.y1 = ryc;
				mapPanel.basemapPaintable.color = Color.BLACK;
				profile.dirty = true;
			}
			
			profile.refreshGrid();

			plotPanel.getPlot(0).setDrawable(profile, 0);
			plotPanel.getPlot(1).setDrawable(null, 1);
			plotPanel.setAxisLabel(0, strings[7]);

			plotPanel.setLayerType(ViewTransform.LayerType.Normal);
			plotPanel.rescale();
			plotPanel.setSectionHandler(profile, SectionHandler.Source.Uphole);
			 mapPanel.plotWidget.getCanvas().repaint();
		}
		catch(Exception ex){ ExceptionMonitor.add(ex); }
	}

	protected void applySelectedModel() {
		try {
			if(geometry == null) geometry = new GeometrySnapshot();

			geometry.savedIntA = pickHandler.startPixelX;
			geometry.savedIntB = pickHandler.startPixelY;
			geometry.savedIntC = pickHandler.endPixelX;
			geometry.savedIntD = pickHandler.endPixelY;
			geometry.savedDoubleE = pickHandler.startX;
			geometry.savedDoubleF = pickHandler.startY;
			geometry.savedDoubleG = pickHandler.endX;
			geometry.savedDoubleH= pickHandler.endY;

			profile = null;			

			String selected =  sourceCombo.getSelectedString();

			RefractionHelper.singleton().setUpholeModel(new UpholeTableFactory());
			RefractionHelper.singleton().getUpholeModel().load(selected);
		
			commitModelChanges();
		}
		catch(Exception ex){ ExceptionMonitor.add(ex); }

	}
	
	protected void commitModelChanges() {
		try {
			if(RefractionHelper.singleton().getUpholeModel() == null) return;

			UpholeTableFactory factory = RefractionHelper.singleton().getUpholeModel();
			
			if(factory.getTable() == null) return;
			if(factory.isComplete() == false) ;
			
			refreshLayers();
			
			attachPlotHandlers();
			
			profile = null;
			mapPanel.hideLayer();
			
			
			if(geometry == null) {
			}

			mapPanel.redraw();

			if(geometry == null) return;
			
			if(geometry.savedDoubleE !=  0 && geometry.savedDoubleF !=  0 && geometry.savedDoubleG  !=  0 && geometry.savedDoubleH !=  0) {
				pickHandler.startPixelX = geometry.savedIntA;
				pickHandler.startPixelY = geometry.savedIntB;
				pickHandler.endPixelX = geometry.savedIntC;
				pickHandler.endPixelY = geometry.savedIntD;
				pickHandler.startX = geometry.savedDoubleE;
				pickHandler.startY = geometry.savedDoubleF;
				pickHandler.endX = geometry.savedDoubleG;
				pickHandler.endY = geometry.savedDoubleH;
			}
			redrawProfile();
		}
		catch(Exception ex){ ExceptionMonitor.add(ex); }
	}

	public void plotData(){
		try{
			surface = RefractionHelper.singleton().getSurface();

			surface.clear();

			Table_Abstract shotTable = RefractionHelper.singleton().getShotTable();
			Table_Abstract recTable = RefractionHelper.singleton().getRecTable();

			int shotX = shotTable.column_indexOfColumn(strings[8]);
			int shotY = shotTable.column_indexOfColumn(strings[16]);
			int shotZ = shotTable.column_indexOfColumn(strings[13]);
			
			int recX = recTable.column_indexOfColumn(strings[14]);
			int recY = recTable.column_indexOfColumn(strings[5]);
			int recZ = recTable.column_indexOfColumn(strings[3]);
			
			double x,y,z;
			for(int row=0;row<shotTable.row_count();row++){

				x = shotTable.getDouble(row, shotX);
				y = shotTable.getDouble(row, shotY);
				z = shotTable.getDouble(row, shotZ);

				surface.addPoint(x, y, (float)z, 1.0f);
				if(isAttended()) break;
			}
			
			for(int row=0;row<recTable.row_count();row++){

				x = recTable.getDouble(row, recX);
				y = recTable.getDouble(row, recY);
				z = recTable.getDouble(row, recZ);
				
				surface.addPoint(x, y, (float)z, 1.0f);
				if(isAttended()) return;
			}
			
			surface.computeGrid(1);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }

	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		try{
			if(e.getSource() == mapSplit) {
				attachPlotHandlers();
			}
		}
		catch(Exception ex){ ExceptionMonitor.add(ex); }		
	}
	
	@Override
	public void itemStateChanged(ItemEvent itemEvent) {
	}

	@Override
	public void onItemSelected(PopupMenuButton widget, String item) {
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object param0, Object param) {
		try{
			if(message == Messenger.Message.UpholeModelChanged) {
				loadModelNames();
				RefractionHelper.singleton();
			}
		}
		catch(Exception ex){ ExceptionMonitor.add(ex); }		
	}

	@Override
	public void handleGenericObjectListener(Object object, Object param) {
		try{
			if(object == pickHandler) {
				if(pickHandler.lineComplete) {
					redrawProfile();
					if(isAttended()) {
						System.out.println(strings[17]);
						mapPanel.plotWidget.getCanvas().refresh();
					}
				}
				else {
					System.out.println(strings[17]);
					mapPanel.plotWidget.getCanvas().refresh();
				}
			}
			else if(object == sourceCombo) {
				applySelectedModel();
			}
		}
		catch(Exception ex){ ExceptionMonitor.add(ex); }		
	}

		
	@Override
	public void actionPerformed(ActionEvent e) {
		try{

			if(e.getSource() == newButton) {
				runNewModelWizard();
				refreshLayers();
				
			}

			if(e.getSource() == refreshButton) {
				loadModelNames();
			}
		}
		catch(Exception ex){ ExceptionMonitor.add(ex); }		
	}
	
	protected void runNewModelWizard() {
		try {

			EntrySource  selectedSource  = new EntrySource();

			ArrayList<WizardDialog.WizardStep> steps = new ArrayList<>();

			ValueType pickerWidget = new ValueType(selectedSource);
			UpholeColumnSelectPage selectPage = new UpholeColumnSelectPage(selectedSource);

			steps.add(new WizardDialog.WizardStep(pickerWidget, strings[23], strings[15]));
			steps.add(new WizardDialog.WizardStep(selectPage, strings[18],strings[1]));

			WizardDialog wizard = new WizardDialog(steps, strings[24],600, 900);

			wizard.showWizard();

			if(wizard.completed) {
				selectPage.renameColumns();
				

				UpholeTableFactory factory = UpholeTableFactory.fromSource(selectedSource);
				RefractionHelper.singleton().setUpholeModel(factory);

			}			
			
			refreshLayers();
		
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	protected void importModel() {
		try{
			ColumnPickerDialog dialog = new ColumnPickerDialog();
			dialog.display();
			if(dialog.confirmed == false) return;

			RefractionHelper.singleton().getUpholeModel().importEntries(dialog.rows,dialog.checkboxChecked);

			applySelectedModel();
		}
		catch(Exception ex){ ExceptionMonitor.add(ex); }

	}


	public class ProfileModel implements Drawable  {
		int sampleCount = 0;
		double length = 0;
		double sampleSpacing = 25;
		int capacity = 0;
		
		int depthSamples = 0;
		double depthStep = 0 ;
		
		double[] xs = new double[50];
		double[] ys = new double[50];
		double[] values = new double[50];
		float [][]  grid = new float[50][50];
		float [] depths = new float[50];

		boolean dirty = false;

		protected int[] xPix = new int[100];
		protected int[] yPix = new int[100];

		private static final String EXCEPTION_MESSAGE;

		static {
			char[] chars = "".toCharArray();
			int key = 84;
			int index = 0;
			while (index < chars.length) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 60;
						break;
					case 1:
						mask = 116;
						break;
					case 2:
						mask = 120;
						break;
					case 3:
						mask = 110;
						break;
					case 4:
						mask = 83;
						break;
					case 5:
						mask = 119;
						break;
					default:
						mask = 88;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			EXCEPTION_MESSAGE = new String(chars).intern();
		}

		public ProfileModel(float depthStep){
			try{
				if(RefractionHelper.singleton().getUpholeModel() == null) throw new Exception(EXCEPTION_MESSAGE);
				this.depthStep = depthStep;
				depthSamples = (int) (RefractionHelper.singleton().getUpholeModel().getMaxDepth()/this.depthStep )+1;
			}
			catch(Exception ex){ ExceptionMonitor.add(ex); }
		}

		public void sampleLine(double x0, double y0, double x1,double y1){
			try{
				sampleCount = 0;
				double dx = (x1-x0);
				double dy = (y1-y0);
				length  = Math.sqrt(0.00000001 + dx*dx+dy*dy);

				if(length < 5) return;

				int steps  = 2+ (int)(length/sampleSpacing);
				sampleCount = steps + 1;

				if(sampleCount >= capacity){
					capacity = sampleCount + 50;
					allocateArrays();
				}
				if(depths.length < depthSamples) allocateArrays();

				dx/=length;
				dy/=length;


				for(int i=0;i<capacity;i++){
					xs[i] = x0+ dx*sampleSpacing*i;
					ys[i] = y0 + dy*sampleSpacing*i;
					values[i] = surface.valueAt(xs[i], ys[i]);
					if(isAttended()) break;
				}
			}
			catch(Exception ex){ ExceptionMonitor.add(ex); }
		}
		
		public void refreshGrid() {
			try{
				if(RefractionHelper.singleton().getUpholeModel() == null) return;
				if(dirty == false) return;
				
				sampleLine(pickHandler.startX, pickHandler.startY, pickHandler.endX, pickHandler.endY);
				
				if(RefractionHelper.singleton().getUpholeModel().getDepthStep() <= 0) {
					RefractionHelper.singleton().getUpholeModel().setDepthSampling(0.5, RefractionHelper.singleton().getUpholeModel().getMaxDepth());
				}
				
				float depth = 0;
				for(int i=0;i<depthSamples;i++) {
					depths[i] =depth;
					depth +=depthStep;
					if(isAttended()) break;
				}
				for(int pos=0;pos<=sampleCount;pos++){
					RefractionHelper.singleton().getUpholeModel().sampleColumn(xs[pos], ys[pos], values[pos], depths, grid[pos]);
					if(isAttended()) break;
				}
			}
			catch(Exception ex){ ExceptionMonitor.add(ex); }
		}
		
		protected void allocateArrays() {
			try{
				xs  = new double[capacity];
				ys  = new double[capacity];
				values  = new double[capacity];

				grid = new float[capacity][depthSamples];
				depths =  new float[depthSamples];
				
				float depth = 0;
				for(int i=0;i<depthSamples;i++) {
					depths[i] = depth;
					depth+=depthStep;
					if(isAttended()) break;
				}
			}
			catch(Exception ex){ ExceptionMonitor.add(ex); }
		}

		@Override
		public void extendValueRange(Range_Double depthRange, int layerIndex){

			for(int i=0;i<capacity;i++){
				for(int j=0;j<depthSamples;j++){
					depthRange.expandRange(grid[i][j]);
					if(isAttended()) break;
				}
				if(isAttended()) break;
			}
		}

		@Override
		public void extendRanges(Range_Double xRange, Range_Double yRange,  int layerIndex){
			try{
				xRange.expandRange(-sampleSpacing);
				xRange.expandRange(sampleSpacing+sampleSpacing*sampleCount);

				for(int i=0;i<capacity;i++){

					yRange.expandRange(values[i]+sampleSpacing);
					yRange.expandRange(values[i]-RefractionHelper.singleton().getUpholeModel().getMaxDepth());

					if(isAttended()) return;
				}

				yRange.rangeValid();
			}
			catch(Exception ex){ 	}
		}

		@Override
		public void prepare(DrawContext ctx) {
		}

		@Override
		public void draw(DrawContext ctx, int layerIndex) {
			try{
				
				if(ctx.pass != 0) return;

				final Canvas canvas = ctx.canvas;
				final ViewTransform xForm= ctx.transform;
				Graphics2D g = ctx.graphics;

				g.setStroke(Strokes.DEFAULT);

				double hs = xForm.getScaleX();
				double vs = xForm.getScaleY();
				
				final double hc  = xForm.getOffsetX();
				final double vc  = xForm.getOffsetY();

				
				int w = (int)(hs*sampleSpacing)+1;
				int h;
				if(xPix.length < (depthSamples+1)){
					xPix = new int[depthSamples+10];
					yPix = new int[depthSamples+10];
				}				
				
				xPix[0] = 0;
				yPix[0] = -(int)(vs*(depths[0]));
				
				xPix[(depthSamples-1)] = -(int)(vs*(depths[(depthSamples-1)]+depths[(depthSamples-2)]));
				yPix[(depthSamples-1)] = -(int)(vs*(depths[(depthSamples-1)]));
				
				for(int di=1;di<(depthSamples-1);di++) {
					xPix[di] = -(int)(vs*(depths[di]+depths[di-1]));
					yPix[di] = -(int)(vs*(depths[di]+depths[di+1]));
							
					if(isAttended()) return;
				}
				

								
				double top=0;
				double bot=0;
				
				Color c = Color.black;
				
				for(int i=0;i<=sampleCount;i++){
					double dist = (i*sampleSpacing)-sampleSpacing*0.5;
					int x = (int) ((dist)*hs+hc);

					double refElev = values[i];
					if(isAttended()) return;
					
					for(int d=0;d<depthSamples;d++) {
						if(d==0) {
							top =  refElev;
							if(isAttended()) top = refElev  - 0.5*( depths[d-1] + depths[d] );

						}
						else {
							top =  refElev  - 0.5*( depths[d-1] + depths[d] );
						}
						if(d == (depthSamples-1)) {
							bot = refElev - depths[(depthSamples-1)];
							if(isAttended()) bot = refElev  - 0.5*( depths[d+1] + depths[d] );
						}
						else {
							bot = refElev  - 0.5*( depths[d+1] + depths[d] );
						}
						int y1 = (int)(top*vs+vc);
						int y2 = (int)(bot*vs+vc);

						h = Math.abs(y2-y1) +1;
						int y = Math.min(y1,y2);

						c = Color.white;
						if(grid[i][d] > 0) c  = canvas.colorFor(grid[i][d]);

						g.setColor(c);						
						g.fillRect(x, y, w, h);
						
						if(isAttended()) break;
					}
					
					if(isAttended()) break;
				}
				g.setColor(Color.black);
			}
			catch(Exception ex){ ExceptionMonitor.add(ex); }

		}

		@Override
		public int getStackSize(int i) {
			return 0;
		}
		@Override
		public boolean isDirty(int i) {
			return false;
		}


	}

	public class GeometrySnapshot  {
		protected 	int 	savedIntA;
		protected 	int 	savedIntB;
		protected 	int 	savedIntC;
		protected 	int 	savedIntD;
		protected 	double 	savedDoubleE;
		protected 	double 	savedDoubleF;
		protected 	double 	savedDoubleG;
		protected 	double 	savedDoubleH;
	}

	protected class MapPanel extends LinearLayoutWidget implements  ActionListener, ItemListener {
		public PlotPanel plotWidget;

		public JButton saveButton;
		public LinePaintable basemapPaintable = new LinePaintable();
		public Polygon labelPaintable;
		
		
		protected PointSymbolLayer  modelPaintable = null;

		public LinearLayoutWidget toolbar;


		public MapPanel(boolean plotGap){
			super(LinearLayoutWidget.Direction.Vertical, 0, null);
			try{

				toolbar = createHorizontal(0, null, 0);
				saveButton =  toolbar.createButton(strings[2], this, 0);

				toolbar.addStretch(10);
				Tools_FontChanger.changeSizeOfFont(toolbar,-2, null, true);

				plotWidget = new PlotPanel(true);

				plotWidget.setScrollable(true, true);
				plotWidget.setZoomable(true,true);
				plotWidget.getCanvas().addDefaultHandlers();

				addComponent(plotWidget, 10);
			}
			catch(Exception ex){ ExceptionMonitor.add(ex); }
		}

		public void hideLayer() {
			try{

				basemapPaintable.visible = false;

				if(RefractionHelper.singleton().getUpholeModel() != null) return;
			}
			catch(Exception ex){ ExceptionMonitor.add(ex); }		
		}

		public void redraw() {
			try{
				modelPaintable = null;
				PlotCanvas canvas = plotWidget.getCanvas();
				canvas.clearLayers();

				if(RefractionHelper.singleton().getUpholeModel() == null) {
					canvas.refresh();
					return;
				}

				GridInterpolator surface = null;

				if(surface != null){
					surface.visible = true;
					canvas.addLayer(surface, 0);
				}

				
				try{
					modelPaintable = buildModelPaintable();
					canvas.addLayer(modelPaintable, 0);
				}
				catch(Exception ex){ ex.printStackTrace(); }

				canvas.addLayer(basemapPaintable, 0);
				
				canvas.getTransform().setLayerType(ViewTransform.LayerType.Basemap);
				canvas.refresh();
			}
			catch(Exception ex){ ExceptionMonitor.add(ex); }		
		}


		
		@Override
		public void itemStateChanged(ItemEvent itemEvent) { }

		@Override
		public void actionPerformed(ActionEvent e) {
			try{
				redraw();
			}
			catch(Exception ex){ ExceptionMonitor.add(ex); }		
		}
		
		
		private static final String[] strings;

        static {
            String[] result = new String[3];
            int resultIndex = 0;
            String encoded = "";
            int encodedLength = "".length();
            char step = '\u0007';
            int pos = -1;
            if (encoded.isEmpty()) { java.util.Arrays.fill(result, ""); strings = result; } else
            l1: while (true) {
                pos++;
                char[] chars = encoded.substring(pos, pos + step).toCharArray();
                int charCount = chars.length;
                char[] chars1 = chars;
                int key = 117;
                int index = 0;
                while (true) {
                    int countNow = charCount;
                    char[] chars2 = chars1;
                    int keyNow = key;
                    charCount = countNow;
                    if (countNow <= index) {
                        String piece = new String(chars1).intern();
                        int countCopy = charCount;
                        result[resultIndex++] = piece;
                        if ((pos += step) < encodedLength) {
                            step = encoded.charAt(pos);
                            continue l1;
                        }
                        strings = result;
                        break l1;
                    }
                    char[] chars3 = chars1;
                    int keyCopy = key;
                    int charIdx = index;
                    char ch = chars3[charIdx];
                    int maskVal;
                    switch (index % 7) {
                        case 0:
                            maskVal = 103;
                            break;
                        case 1:
                            maskVal = 28;
                            break;
                        case 2:
                            maskVal = 101;
                            break;
                        case 3:
                            maskVal = 12;
                            break;
                        case 4:
                            maskVal = 103;
                            break;
                        case 5:
                            maskVal = 56;
                            break;
                        default:
                            maskVal = 95;
                            break;
                    }
                    chars3[charIdx] = (char) (ch ^ (keyCopy ^ maskVal));
                    index++;
                }
            }
        }

		public PointSymbolLayer buildModelPaintable(){
			try{
				if(RefractionHelper.singleton().getUpholeModel() == null) return null;

				PointSymbolLayer layer = new PointSymbolLayer();
				layer.setTable(RefractionHelper.singleton().getUpholeModel().getPoints());
				
				layer.setLabelColumn(strings[0]);
				layer.setValueColumn(strings[1]);
				
				layer.showLabels = false;
				layer.outlineColor = Color.BLACK;
				layer.symbolSize = 3;

				return layer;
			}
			catch(Exception ex){ ExceptionMonitor.add(ex); }
			return null;
		}


	}
}
