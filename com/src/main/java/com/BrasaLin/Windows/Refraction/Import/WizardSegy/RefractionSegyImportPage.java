package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Java2D.Paintables.PointSymbolLayer;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Segy.HeaderTextPanel;
import com.BrasaLin.Windows.Segy.SegyEnsemblePanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class RefractionSegyImportPage extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener, ItemListener{

	protected SegyImportSettings host;	
	protected GenericObjectListener listenerHelper = new GenericObjectListener();

	protected HeaderTextPanel fileInfoPanel;

	protected Segy currentSegy = new Segy();

	protected JLabel statusLabel = new JLabel(" ", JLabel.CENTER);
	protected JLabel validationLabel = new JLabel(" ");
	
	protected JButton scanButton;
	protected JProgressBar progressBar = new JProgressBar();
	protected JLabel progressLabel = new JLabel("", JLabel.CENTER);	
	
	protected JRadioButton unlimitedRadio;
	protected JRadioButton limitRadio;
	protected ButtonGroup radioGroup;
	protected JTextField limitField;
			
	protected JTable primaryTable;
	protected JTable secondaryTable;

	protected Table_Abstract primaryData;
	protected TableParser primaryParser;
	
	protected Table_Abstract secondaryData;
	protected TableParser secondaryParser;
	
	protected long processedTraces;  //counts traces during file scanning;
	protected long totalTraces;
	
	protected JTable primaryConflictTable;
	protected JTable secondaryConflictTable;
	
	protected PlotPanel plotPanel;
	
	protected SegyEnsemblePanel previewPanel;
	
	protected JButton fileListButton;
	protected JComboBox<String> fileCombo;
	
	protected int maxTraces;
	

	public RefractionSegyImportPage(SegyImportSettings host) {
		super(LinearLayoutWidget.Direction.Vertical, 3, null);	
		
		this.maxTraces = 1000000000;
		
		this.unlimitedRadio = new JRadioButton(strings[21]);
		this.limitRadio = new JRadioButton(strings[3]);
		this.radioGroup = new ButtonGroup();
		this.limitField = new JTextField(strings[19]);
		
		this.primaryTable = new JTable();
		this.secondaryTable = new JTable();
		
		this.processedTraces = 0;
		this.totalTraces = 0;
		
		this.primaryConflictTable = new JTable();
		this.secondaryConflictTable = new JTable();
		
		this.fileCombo = new JComboBox<String>();
		
		try{
						
			this.host = host;			
			this.host.dictionary.active = false;
			this.host.dictionary.getListenerController().addListener((GenericObjectListener.Listener)this);
			
			this.fileInfoPanel = new HeaderTextPanel(currentSegy, host.dictionary, true);
			JTabbedPane pane = new JTabbedPane();		
			pane.addTab(strings[4], this.fileInfoPanel); 
			pane.addTab(strings[20], this.createAnalysisTab());				
			
			//preview tab
			LinearLayoutWidget previewWidget = LinearLayoutWidget.vert(0, null);
				LinearLayoutWidget receiverWidget = previewWidget.createHorizontal(3, null, 0);
				this.fileListButton = receiverWidget.createButton(strings[7], this, 0);
				receiverWidget.addComponent(this.fileCombo, 10);
				this.fileCombo.addItemListener(this);
			
			this.previewPanel = new SegyEnsemblePanel(new Segy(), this.host.dictionary);
			previewWidget.addComponent(this.previewPanel, 10);
			pane.addTab(strings[5], previewWidget); 
			
			this.addComponent(pane, 10);
			
			LinearLayoutWidget text_panel = this.createHorizontal(0, null, 0);			
				text_panel.addComponent(this.statusLabel, 10);
				Tools_FontChanger.changeSizeOfFont(this.statusLabel, 3);
				this.statusLabel.setForeground(Color.red);
				this.statusLabel.setText(strings[12]);
				
				
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	
	protected JComponent createAnalysisTab(){
		
		try{
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget buttonBar = panel.createHorizontal(3, null, 0);
				this.radioGroup.add(this.unlimitedRadio);
				this.radioGroup.add(this.limitRadio);
				
				buttonBar.addComponent(this.unlimitedRadio, 0);
				buttonBar.addComponent(this.limitRadio, 0);
				buttonBar.addComponent(this.limitField, 2);
				
				this.limitRadio.setSelected(true);
				this.scanButton = buttonBar.createButton(strings[22], this, 0);
				buttonBar.addComponent(this.progressBar, 4);
				buttonBar.addComponent(this.progressLabel, 12);			
				this.progressBar.setMaximum(1000);
				this.progressBar.setMinimum(0);
				
				JTabbedPane pane = new JTabbedPane();
				pane.addTab(strings[28], new JScrollPane(this.primaryTable));
				this.primaryTable.setGridColor(Color.black);
				this.primaryTable.setShowGrid(true);
				
				pane.addTab(strings[15], new JScrollPane(this.secondaryTable));
				this.secondaryTable.setGridColor(Color.black);
				this.secondaryTable.setShowGrid(true);				
				
				pane.addTab(strings[1], new JScrollPane(this.primaryConflictTable));
				this.primaryConflictTable.setGridColor(Color.black);
				this.primaryConflictTable.setShowGrid(true);
				
				pane.addTab(strings[30], new JScrollPane(this.secondaryConflictTable));
				this.secondaryConflictTable.setGridColor(Color.black);
				this.secondaryConflictTable.setShowGrid(true);
				
				this.plotPanel = new PlotPanel(false);	
				this.plotPanel.setDisplayOptions(true, true);
				pane.addTab(strings[23], this.plotPanel);
				
			panel.addComponent(pane, 10);
			
			return panel;
			
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	protected void populateFileList(){
		try{
			this.fileCombo.removeAllItems();
			if (this.host.fileList.size() < 1) {
				this.previewPanel.setSegy(new Segy());
				return;
			}
			Iterator<String> iterator = this.host.fileList.iterator();
			while (iterator.hasNext()) {
				this.fileCombo.addItem(iterator.next());
			}
			this.fileCombo.setSelectedIndex(0);
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void scanFiles() {
		try {
			this.primaryTable.setModel(new DefaultTableModel());
			this.secondaryTable.setModel(new DefaultTableModel());
			this.primaryConflictTable.setModel(new DefaultTableModel());
			this.secondaryConflictTable.setModel(new DefaultTableModel());
			this.progressBar.setValue(0);

			this.primaryData = new Table_Memory();
			this.primaryData.setName(strings[6]);
			this.primaryParser = new TableParser(this.primaryData);
			this.secondaryData = new Table_Memory();
			this.secondaryData.setName(strings[0]);
			this.secondaryParser = new TableParser(this.secondaryData);

			// collect the readable files and count their traces; stop at the first unreadable one
			ArrayList<Segy> segyList = new ArrayList<Segy>();
			this.totalTraces = 0;
			this.processedTraces = 0;
			this.progressLabel.setForeground(Color.red);
			
			Iterator<String> iterator = this.host.fileList.iterator();
			while (iterator.hasNext()) {
				String path = iterator.next();
				Segy segy = new Segy();
				segy.setFileName(path);
				if (segy.isFileOK()) {
					segyList.add(segy);
					this.totalTraces += segy.traceCount();
				} else {
					this.progressLabel.setText(path + strings[29]);
					return;
				}
			}

			this.maxTraces = 1000000000;
			if (this.limitRadio.isSelected()) {
				this.maxTraces = Tools_Widget.extractInteger(this.limitField, 100000, 1000, 1000000000);
			}

			Iterator<Segy> segyIterator = segyList.iterator();
			long conflicts = 0;
			while (segyIterator.hasNext()) {
				Segy segy = segyIterator.next();
				conflicts = this.secondaryParser.totalConflicts() + this.primaryParser.totalConflicts();
				if (conflicts < 100000) {
					this.loadTraceData(segy);
				}				
			}

			this.progressBar.setValue(0);
			conflicts = this.secondaryParser.totalConflicts() + this.primaryParser.totalConflicts();
			if (conflicts < 1) {
				this.progressLabel.setForeground(Color.blue);
				this.progressLabel.setText(String.format(strings[17], this.primaryData.row_count(), this.secondaryData.row_count(), (int)this.totalTraces));
			} else {
				this.progressLabel.setForeground(Color.red);
				this.progressLabel.setText(strings[13]);
			}

			this.primaryTable.setModel(new TableModelAdapter(this.primaryData));
			this.secondaryTable.setModel(new TableModelAdapter(this.secondaryData));
			this.primaryConflictTable.setModel(new TableModelAdapter(this.primaryParser.createSimpleTable()));
			this.secondaryConflictTable.setModel(new TableModelAdapter(this.secondaryParser.createSimpleTable()));

			this.updatePlots();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void updatePlots() {
		try{			
			
			this.plotPanel.getCanvas().clearLayers();
			
			PlotPanel pp = this.plotPanel;			
			pp.setTitle(strings[9]);

			//add data
			PointSymbolLayer layer;
			layer = new PointSymbolLayer();
			layer.setTable(this.secondaryData);
			layer.setPositionColumns(strings[18]);
			layer.showSymbols = true;
			layer.symbolSize = 3;
			layer.symbol = Java2D_PointSymbol.Plus;
			layer.setLayerName(strings[2]);
			layer.setLegendText(strings[32]);
			this.plotPanel.getCanvas().addLayer(layer, -9999);

			layer = new PointSymbolLayer();
			layer.setTable(this.primaryData);
			layer.setPositionColumns(strings[18]);
			layer.showSymbols= true;
			layer.symbolSize = 3;
			layer.symbol = Java2D_PointSymbol.X;
			layer.setLayerName(strings[31]);
			layer.setLegendText(strings[11]);
			this.plotPanel.getCanvas().addLayer(layer, -9999);
			
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
		
		try{				
			this.plotPanel.getCanvas().getViewTransform().fitToLayerType(ViewTransform.LayerType.Basemap);
			this.plotPanel.getCanvas().refresh();
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}		
	}
	
	protected void loadTraceData(Segy segy) {
		try {
			Ensemble ensemble = new Ensemble();
			host.dictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
			final int traceBlockCount = 2000;
			int firstTraceIndex = 0;
			int bytesPerBlock = segy.bytesPerTrace() * traceBlockCount;
			ByteBuffer rawBytes = ByteBuffer_Shared.buffer(0, bytesPerBlock);
			rawBytes.order(segy.binaryHeader().byteOrder);
			RandomAccessFile segyFile = new RandomAccessFile(segy.fileName(), "");			
			long conflictCount = this.secondaryParser.totalConflicts() + this.primaryParser.totalConflicts();		
			int traceLimit = Math.min((int) segy.traceCount(), this.maxTraces);		
			
			while (firstTraceIndex < traceLimit && conflictCount < 100000) {
				
				// get next block of traces
				int lastTraceIndex = firstTraceIndex + traceBlockCount - 1;
				lastTraceIndex = Math.min(lastTraceIndex, (int) segy.traceCount() - 1);
				int tracesToRead = lastTraceIndex - firstTraceIndex + 1;
				
				ensemble.clearTraces(false);
							
				if (tracesToRead >= 1) {
					// traces start after the 3600-byte textual and binary file headers
					long filePos = 3600L + (long) firstTraceIndex * segy.bytesPerTrace();
										
					segyFile.seek(filePos);
					int bytesToRead = tracesToRead * segy.bytesPerTrace();					
					segyFile.read(rawBytes.array(), 0, bytesToRead);
						
					for (int i = 0; i < tracesToRead; i++) {
						EnsembleTrace trace = ensemble.addTrace();							
						int offset = i * segy.bytesPerTrace();
						this.host.dictionary.fillTraceHeader(rawBytes, offset, trace.header());
					}

					Tools_Ensemble.setHeaderValue(ensemble, strings[14], strings[27], 0, 1, 0); 
					Tools_Ensemble.setHeaderLong(ensemble, strings[8], strings[16], 0, 1, 1); 

					this.primaryParser.handleEnsemble(ensemble);
					this.secondaryParser.handleEnsemble(ensemble);					
						
					conflictCount = this.secondaryParser.totalConflicts() + this.primaryParser.totalConflicts();					
				}

				// clean up and get ready for next block
				this.processedTraces += ensemble.traceCount();
				double progress = 1000.0 * this.processedTraces;
				progress = progress / this.totalTraces;				
				
				this.progressBar.setValue((int)progress);
				this.progressBar.paintImmediately(0, 0, 1000, 40);

				firstTraceIndex += traceBlockCount;
			}

			segyFile.close();

			System.gc();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		try{
			if(event.getSource() != this.fileCombo) return;
			if(this.fileCombo.getItemCount() < 1) return;
			
			String filePath = (String)this.fileCombo.getSelectedItem();
			Segy segy = new Segy();
			segy.setFileName(filePath);
			this.previewPanel.setSegy(segy);
			
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	
	public void handleGenericObjectListener(Object source, Object id) {
		try {
			this.validatePage();			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void onShow() {

	}

	@Override
	public GenericObjectListener getListener() {
		return this.listenerHelper;
	}

	@Override
	public boolean validatePage(){
		
		try{			
			
			statusLabel.setText("");
			
			if(!this.host.dictionary.isFileNameValid()){
				this.validationLabel.setForeground(Color.red);
				this.validationLabel.setText(strings[10]);
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[26]);				
				return false;
			}			
			
			this.validationLabel.setText(" ");
			if(this.host.dictionary.isValidPreStack()){				
				statusLabel.setForeground(Color.blue);
				statusLabel.setText(strings[25]);				
				return true;
			}
			
			statusLabel.setForeground(Color.red);
			statusLabel.setText(strings[24]);
			
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
		
		return false;
	}

	@Override
	public void applySelection() {
		
	}

	@Override
	public void onNext() {
		try{
			this.validatePage();
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		try{
			if(arg0.getSource() == this.fileListButton){
				this.populateFileList();
				
			}else if(arg0.getSource() == this.scanButton){
				this.scanFiles();
				
			}			
			
		}catch(Exception ex){
			ExceptionMonitor.add(ex);			
		}
	}	
	
	
	
	private static final String[] strings;

	static {
		String[] decoded = new String[33];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\b';
		int index = -1;
		if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		decode: while (true) {
			int key = 72;
			index++;
			String part = data.substring(index, index + partLength);
			int group = -1;
			while (true) {
				char[] chars = part.toCharArray();
				for (int pos = 0; pos < chars.length; pos++) {
					int mask;
					switch (pos % 7) {
						case 0:
							mask = 4;
							break;
						case 1:
							mask = 15;
							break;
						case 2:
							mask = 117;
							break;
						case 3:
							mask = 47;
							break;
						case 4:
							mask = 44;
							break;
						case 5:
							mask = 108;
							break;
						default:
							mask = 84;
							break;
					}
					chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (group) {
					case 0:
						decoded[count++] = value;
						if ((index += partLength) < dataLength) {
							partLength = data.charAt(index);
							break;
						}
						break decode;
					default:
						decoded[count++] = value;
						if ((index += partLength) < dataLength) {
							partLength = data.charAt(index);
							continue decode;
						}
						data = "";
						dataLength = "".length();
						partLength = '\u0007';
						index = -1;
						break;
				}
				key = 34;
				index++;
				part = data.substring(index, index + partLength);
				group = 0;
			}
		}
		strings = decoded;
	}
	
	
}
