package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.BinLocator;
import com.BrasaLin.Math.GridBinLocator;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.Paintables.PointSymbolLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.InteractionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.lang.ref.WeakReference;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class RefractionVelocityPanel extends JPanel implements ActionListener, GenericObjectListener.Listener {
    protected PlotPanel plotPanel = new PlotPanel(false);
    protected InteractionHandler pointerHandler = new InteractionHandler();
    protected PointSymbolLayer shotPaintable = new PointSymbolLayer();
    protected PointSymbolLayer receiverPaintable = new PointSymbolLayer();
    
    protected JButton rebinButton, closeButton, computeButton;
    protected JButton estimateButton;
    protected JProgressBar progressBar = new JProgressBar();  
    
    protected boolean allowRebin;
    protected boolean hasBasemap;
    protected Grid3D_Conversion gridConfig;  
    protected BinLocator velocityModel;
    
    protected WeakReference<RefractionPanelListener> listener;
    
    protected Timer timer = new Timer(300, this);
    protected int tickCount = 0;
    
    public interface RefractionPanelListener {
        public void onClose(RefractionVelocityPanel panel);    
        public void onComplete(RefractionVelocityPanel panel);    
    }
    
    public RefractionVelocityPanel(boolean allowRebin, RefractionPanelListener listener, boolean autoRebin) {
        try {
            // save listener for later use
            if (listener != null) {
                this.listener = new WeakReference<>(listener);
            }
            
            // remember if project has a basemap loaded
            hasBasemap = RefractionHelper.getInstance().hasBasemap();
            
            // save flag that indicates if close button is shown 
            this.allowRebin = allowRebin;            
            
            // setup basemap panel
            plotPanel.setAutoScale(false);
            
            // work on a copy of the stored grid settings
            gridConfig = FileUtils.loadGridConfig();
            gridConfig = gridConfig.clone();            
            FileUtils.saveGridConfig(gridConfig);
            
            // keep a private copy of the project velocity model
            velocityModel = RefractionHelper.getInstance().velocityModel().clone();
            
            // build button panel; close/rebin/compute/progress
            LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            
            // show close button on startup panel
            if (allowRebin) {
                closeButton = buttonPanel.createButton(labels[24], this, 0);
            }
            if (RefractionHelper.getInstance().hasBasemap()) {
                computeButton = buttonPanel.createButton(labels[20], this, 0);
                estimateButton = buttonPanel.createButton(labels[42], this, 0);
            }

            rebinButton = buttonPanel.createButton(labels[0], this, 0);
            buttonPanel.addComponent(progressBar, 10);                
            
            // build graphics panels
            JLabel master = new JLabel(labels[2], JLabel.CENTER);
            master.setBorder(BorderFactory.createRaisedBevelBorder());
            this.setLayout(new BorderLayout());
            this.add(master, labels[39]);
            this.add(plotPanel, labels[17]);
            this.add(buttonPanel, labels[16]);
            
            // define shot points paintable
            RefractionHelper psmHelper = RefractionHelper.getInstance();
            {
                // setup paintable for shot points
                shotPaintable.setTable(psmHelper.shotTable());
                shotPaintable.showLabels = false;
                shotPaintable.symbolSize = 3;
                shotPaintable.symbolColor = Color.RED;
                shotPaintable.symbol = Java2D_PointSymbol.X;
                shotPaintable.setTitle(labels[3]);
                shotPaintable.setLabel(labels[23]);
            }
                        
            // define receiver point paintable
            {
                // setup paintable for receiver points
                receiverPaintable.setTable(psmHelper.receiverTable());
                receiverPaintable.showLabels = false;
                receiverPaintable.symbolSize = 3;
                receiverPaintable.symbolColor = Color.BLUE;
                receiverPaintable.symbol = Java2D_PointSymbol.Plus;
                receiverPaintable.setTitle(labels[4]);
                receiverPaintable.setLabel(labels[28]);
            }
            
            plotPanel.getCanvas().initialize();
            plotPanel.getCanvas().addHandler(pointerHandler);
            pointerHandler.addListener(this);
            
            // load the basemap to screen
            refreshView();
            
            // start the autorebin timer
            if (autoRebin) {
                timer.start();
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    protected void refreshView() {
        try {
            PlotCanvas canvas = plotPanel.getCanvas();
            
            canvas.clearLayers();
            
            if (hasBasemap) {
                // add basemap
                GridInterpolator basemap = new GridInterpolator(gridConfig);
                basemap.smoothEdges = false;
                basemap.fillGaps = true;
                canvas.addLayer(basemap, -9999);                
            }
            
            // add points
            canvas.addLayer(receiverPaintable, -9999);
            canvas.addLayer(shotPaintable, -9999);
            
            // set type of layer holding basemap
            canvas.getTransform().setLayerType(ViewTransform.LayerType.Basemap);
            
            // draw visible layers
            canvas.draw();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object data) {
        
            try {
                if (source != pointerHandler) {
                    return;
                }
                
                int level = (int) pointerHandler.level;
                double azimuthDegrees = 180.0 * pointerHandler.angle / Math.PI;
                
                if (pointerHandler.dragging) {
                    return;
                }          

                plotPanel.getCanvas().repaint();            
                

                if (pointerHandler.rectangleMode) {
                    // nothing to do for rectangle selection
                } else { // point selection
                    
                    if (RefractionHelper.getInstance().hasBasemap()) {                    
                        // show grid dialog
                        new RefractionGridDialog(gridConfig, azimuthDegrees, pointerHandler.pointX, pointerHandler.pointY);
                        FileUtils.saveGridConfig(gridConfig);
                    }
                    else if (velocityModel instanceof GridBinLocator) {
                        // show basic dialog
                        new RefractionBasicDialog(gridConfig, (GridBinLocator) velocityModel, azimuthDegrees, pointerHandler.pointX, pointerHandler.pointY);
                    }

                    refreshView();
                }
            }
            catch(Exception e)
            {
                ExceptionMonitor.add(e);
            }        
    }
    
    public void applyStatics() {
        try {        
            // apply static grid to main grid
            new RefractionStaticsTask(gridConfig, true);
            FileUtils.saveGridConfig(gridConfig);

            refreshView();
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
            
            try {
                JOptionPane.showMessageDialog(null, labels[13], labels[1], JOptionPane.ERROR_MESSAGE);
            }
            catch(Exception e2) {
                ExceptionMonitor.add(e2);
            }
        }
    }
    
    public void rebin(boolean showMessage) {
        
        // perform re-binning using current velocity model
        try {
            RefractionHelper phelper = RefractionHelper.getInstance();
            
            // clear results from previous rebin/traveltime runs
            phelper.clearResults();
            
            // determine if rebin should replace underlying velocity model
            boolean replaceModel = phelper.needsRebin(); 
            
            // prepare velocity model
            BinLocator model = phelper.velocityModel();
            Grid3D_Conversion grid = phelper.gridConfig();
            if (replaceModel) {
                phelper.setVelocityModel(velocityModel);
                model = phelper.velocityModel();
            }
            
            // prepare database grid for P/Q columns
            grid.setBinSize(gridConfig.inlineBinSize(), gridConfig.crosslineBinSize());
            grid.setOrigin(gridConfig.originX(), gridConfig.originY());            
            grid.setInlineAngle(gridConfig.inlineAngle());
            grid.setCrosslineAtOrigin(gridConfig.crosslineAtOrigin());
            grid.setInlineAtOrigin(gridConfig.inlineAtOrigin());
            FileUtils.saveGridConfig(grid);
            
            // prepare interpolator grid for density
            phelper.prepareGrid();
            GridInterpolator gridInterporlator = phelper.interpolator();
            gridInterporlator.setAll(0.0F);
            float[][] gridArray = gridInterporlator.getGrid();
            
            // prepare traces table for re-binning
            int interpTickCount = 0, maxInterpTick = 10;
            ITraceTable traceTable = phelper.traceData().traceTable();
            int traceCount = (int) (traceTable.rowCount() / 1000);
            progressBar.setMaximum(traceCount);
            int inlineColIndex = traceTable.column_indexOfColumn(labels[31]);
            int crosslineColIndex = traceTable.column_indexOfColumn(labels[35]);
            int shotColIndex = traceTable.column_indexOfColumn(labels[27]);
            int receiverColIndex = traceTable.column_indexOfColumn(labels[40]);            
            int velocityBinIndex = -9999; // receives calculated bin number from velocity model
            if (replaceModel) {
                velocityBinIndex = traceTable.column_append(labels[11], DataType.Int);                
            }
            
            // prepare related shot table
            Table_Abstract shotTable = phelper.shotTable();
            HashMap_Integer shotMap = phelper.shotIndex();
            int sxColIndex = shotTable.column_indexOfColumn(labels[4]);
            int syColIndex = shotTable.column_indexOfColumn(labels[28]);
            int sCSColIndex = shotTable.column_indexOfColumn(labels[12]);
            
            // prepare related receiver table
            Table_Abstract receiverTable = phelper.receiverTable();
            HashMap_Integer receiverMap = phelper.receiverIndex();
            int rxColIndex = receiverTable.column_indexOfColumn(labels[4]);
            int ryColIndex = receiverTable.column_indexOfColumn(labels[28]);
            int rCSColIndex = receiverTable.column_indexOfColumn(labels[15]);
            
            // determine max offset
            int maxOffset = 0;
            int minOffset = Integer.MAX_VALUE;
            
            // re-bin each trace row
            for(long r = 0; r < traceTable.rowCount(); r++) {
                // find the shot/receiver coordinates for current trace row
                int shotID = traceTable.getInt(r, shotColIndex);
                int receiverID = traceTable.getInt(r, receiverColIndex);
                
                // ignore row if S/R not found in their respective tables
                if (!shotMap.containsKey(shotID) || !receiverMap.containsKey(receiverID)) {
                    continue;
                }
                
                // resolve S/R rows
                int shotRow = shotMap.get(shotID);
                int receiverRow = receiverMap.get(receiverID);
                
                // get shot/receiver coordinates
                double sx = shotTable.getDouble(shotRow, sxColIndex);
                double sy = shotTable.getDouble(shotRow, syColIndex);
                boolean sCS = shotTable.getBool(shotRow, sCSColIndex);
                double rx = receiverTable.getDouble(receiverRow, rxColIndex);
                double ry = receiverTable.getDouble(receiverRow, ryColIndex);
                boolean rCS = receiverTable.getBool(receiverRow, rCSColIndex);
                
                // get CMP coordinates
                double cmpX = 0.5 * (sx + rx);
                double cmpY = 0.5 * (sy + ry);
                
                // get offset coordinates
                double delta_x = (rx - sx);
                double delta_y = (ry - sy);
                int offset = (int) (Math.sqrt(0.001 + (delta_x*delta_x) + (delta_y*delta_y)));
                
                // determine max offset
                maxOffset = Math.max(maxOffset, offset);
                minOffset = Math.min(minOffset, offset);
                
                // determine P/Q and store in trace table
                grid.setWorldLocation(cmpX, cmpY);
                traceTable.putInt(r, inlineColIndex, grid.inlineIndex);
                traceTable.putInt(r, crosslineColIndex, grid.crosslineIndex);
                
                // compute trace density
                if (sCS || rCS) {
                    // skip traces whose shot or receiver is flagged
                }
                else { // increment normal bins for current CMP coordinates in interpolator
                    // ignore any shots or receivers that locate outside grid area
                    try {
                        gridInterporlator.setWorldLocation(cmpX, cmpY);
                        gridArray[gridInterporlator.R][gridInterporlator.S]++;
                    }
                    catch (Exception ex) {
                        interpTickCount++;
                        if (interpTickCount < maxInterpTick) {
                            ex.printStackTrace();
                        }
                    }
                }
                
                // re-bin to new velocity model
                if (replaceModel) {
                    int velocityBin = model.locate(cmpX, cmpY);
                    traceTable.putInt(r, velocityBinIndex, velocityBin);
                }
                
                // update progress bar periodically 
                if ((r % 100000) == 0) {
                    // progress reported in 1000 trace units
                    progressBar.setValue(((int) (r / 1000)));
                    progressBar.paintImmediately(0, 0, 1200, 25);
                }
            }
            
            // reset progress bar for any later usage
            progressBar.setValue(0);

            // actually save data to traces table             
            traceTable.saveCurrentSection();
            // save results to disk
            phelper.parameters().string_put(labels[14], Integer.toString(maxOffset));  
            phelper.parameters().string_put(labels[33], Integer.toString(minOffset));
            phelper.saveProject();

            // generate coverage report
            double binArea = ((double) grid.inlineBinSize() / 1000.0) * ((double) grid.crosslineBinSize()/ 1000.0);            
            if (phelper.units_feet()) {
                binArea = ((double) grid.inlineBinSize() / 5280.0) * ((double) grid.crosslineBinSize()/ 5280.0);
            }
            String path = phelper.projectPath() + labels[25];
            BufferedWriter writer = null; 
            
            try {                
                writer = new BufferedWriter(new FileWriter(path));                
                
                writer.write(labels[41]);
                writer.write(Integer.toString(shotTable.row_count()));
                writer.newLine();
                
                writer.write(labels[9]);
                writer.write(Integer.toString(receiverTable.row_count()));
                writer.newLine();
                
                writer.write(labels[34]);                
                writer.newLine();
                
                int coverage = 1;
                float epsilon = 0.5f;
                boolean done = true;

                // compute area for each coverage level equal to or above base level 1 until coverage no longer hit
                while(done) {
                    int binCount = 0;
                    float threshhold = coverage - epsilon;
                    for(int gR = 0; gR < gridArray.length; gR++) {
                        for(int gS = 0; gS < gridArray[gR].length; gS++) {
                            if (gridArray[gR][gS] > threshhold) {
                                binCount++;
                            }
                        }
                    }
                    double areaSquareUnits = binCount * binArea;

                    String message = String.format(labels[22], coverage, binCount, (float) areaSquareUnits);
                    writer.write(message);
                    writer.newLine();                    
                    if (coverage == 1) {
                        double binArea0 = (int) (1000.0 * areaSquareUnits) / 1000.0;
                        // save effective bin area to parameters
                        phelper.parameters().string_put(labels[19], Double.toString(binArea0));
                        phelper.saveProject();
                    }
                    coverage++;
                    done = binCount >= 1;
                }
            }
            catch(Exception ex) {                
                ex.printStackTrace();
            } 
            finally {
                try { 
                    if (writer != null) {
                        writer.flush();
                        writer.close();
                    }
                } catch(Exception ex) {
                    ExceptionMonitor.add(ex);
                }
            }            
            
            // show summary popup
            if (showMessage) {
                JOptionPane.showMessageDialog(null, labels[5], " ", JOptionPane.INFORMATION_MESSAGE);            
            }
            
            // notify window listener that rebin operation is completed
            if (listener != null) {
                listener.get().onComplete(this);
            }
            listener = null;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        
    }

    protected void estimateVelocity() {
        try {
            DatabaseConnection db =  RefractionHelper.getInstance().getDatabase();
            
            String sqlStatement = labels[7];
            
            Table_Abstract table = db.query(labels[8], sqlStatement, Pecos.B);
            System.out.println(labels[38] + table.row_count());
            
            int lineTraceNumIndex = table.column_indexOfColumn(labels[6]);
            int cmpIndex = table.column_indexOfColumn(labels[10]);
            int xIndex = table.column_indexOfColumn(labels[4]);
            int yIndex = table.column_indexOfColumn(labels[28]);
        
            int maxCmpOffset = 10;
            
            // average the coordinate step per CMP between nearby rows of the same trace line
            double vx = 0;
            double vy = 0;
            double weight = 1e-20;
            for (int i = 0; i < table.row_count(); i++) {
                double x1 = table.getDouble(i, xIndex);
                double y1 = table.getDouble(i, yIndex);
                int traceNum1 = table.getInt(i, lineTraceNumIndex);
                int cmp1 = table.getInt(i, cmpIndex);                
                
                int last = Math.min(i + maxCmpOffset, table.row_count() - 1);
                for (int j = i + 1; j <= last; j++) {
                    int traceNum2 = table.getInt(j, lineTraceNumIndex);
                    if (traceNum1 == traceNum2) {
                        int cmp2 = table.getInt(j, cmpIndex);
                        int cmpDiff = cmp2 - cmp1;
                        if (cmpDiff >= 1 && cmpDiff < maxCmpOffset) {
                            double dx = (table.getDouble(j, xIndex) - x1) / (cmp2 - cmp1);
                            double dy = (table.getDouble(j, yIndex) - y1) / (cmp2 - cmp1);
                            vx += dx;
                            vy += dy;
                            weight += 1.0;
                        }
                    }
                }
            }
            vx = vx / weight;
            vy = vy / weight;
            
            System.out.println(labels[21] + vx);
            System.out.println(labels[36] + vy);
            
            // length of the mean step vector
            double vyz = Math.sqrt(vx*vx + vy*vy);
            System.out.println(labels[18] + vyz);
            
            // tolerance for the second pass
            double mx = 0.2 * Math.abs(vx);
            double my = 0.2 * Math.abs(vy);
            
            // second pass only keeps steps close to the first estimate
            double sumX = 0;
            double sumY = 0;
            weight = 1e-20;
            for (int i = 0; i < table.row_count(); i++) {
                double x1 = table.getDouble(i, xIndex);
                double y1 = table.getDouble(i, yIndex);
                int traceNum1 = table.getInt(i, lineTraceNumIndex);
                int cmp1 = table.getInt(i, cmpIndex);                
                
                int last = Math.min(i + maxCmpOffset, table.row_count() - 1);
                for (int j = i + 1; j <= last; j++) {
                    int traceNum2 = table.getInt(j, lineTraceNumIndex);
                    if (traceNum1 == traceNum2) {
                        int cmp2 = table.getInt(j, cmpIndex);
                        int cmpDiff = cmp2 - cmp1;
                        if (cmpDiff >= 1 && cmpDiff < maxCmpOffset) {
                            double dx = (table.getDouble(j, xIndex) - x1) / (cmp2 - cmp1);
                            double dy = (table.getDouble(j, yIndex) - y1) / (cmp2 - cmp1);
                            double lx = Math.abs(dx - vx); 
                            double ly = Math.abs(dy - vy);
                  
                            if (lx < mx && ly < my) {
                                sumX += dx;
                                sumY += dy;
                                weight += 1.0;
                            }
                        }
                    }
                }
            }
            
            vx = sumX / weight;
            vy = sumY / weight;
            
            System.out.println(labels[26] + vx);
            System.out.println(labels[29] + vy);
            
            // length of the mean step vector
            vyz = Math.sqrt(vx*vx + vy*vy);
            System.out.println(labels[37] + vyz);
        
            Math.atan2(vy, vx);
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == timer) {
                System.out.println(labels[30]);
                tickCount++;
                if (tickCount == 2) {
                    // runs auto-rebin once on the second timer tick
                    timer.stop();
                    System.out.println(labels[32]);
                    rebin(false);
                }
                return;
            }
            if (e.getSource() == estimateButton) {
               estimateVelocity();
               return;
            }
            
            if (e.getSource() == computeButton) {
                // perform compute statics button
                applyStatics();
                return;
            }
            
            if (e.getSource() == rebinButton) {
                // perform rebin button
                rebin(true);
                
                if (allowRebin) {
                    // notify traces panel that trace data may have update 
                    Messenger.broadcast(Messenger.Message.Rebinned, null, null);
                }                
                return;
            }
            
            if (e.getSource() == closeButton) {
                // notify window listener that close has been activated, so this panel can be safely removed
                if (listener != null) {
                    listener.get().onClose(this);
                }
                return;
            }            
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    
    private static final String[] labels;

    static {
        String[] decoded = new String[43];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0005';
        int pos = -1;
        int key = 16;
        boolean secondPart = false;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 62;
                        break;
                    case 2:
                        mask = 68;
                        break;
                    case 3:
                        mask = 124;
                        break;
                    case 4:
                        mask = 87;
                        break;
                    case 5:
                        mask = 67;
                        break;
                    default:
                        mask = 23;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            // switch to the second encoded block
            secondPart = true;
            data = "";
            dataLength = "".length();
            chunkLength = '\r';
            pos = -1;
            key = 31;
        }
        labels = decoded;
    }

}
