package com.BrasaLin.Windows.ConvertedWave;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.ActionHandler;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeParams;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Refraction.DelayTime.DataKinds;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog2;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog4;
import com.BrasaLin.Windows.Shear.TraceSettingsPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class DelayTimeMenu implements ActionListener
{
    private static String[] labelCache;
    private static final String[] LABELS;
    
    protected JMenu menu;
    protected JMenuItem showDialogItem;
    protected JMenuItem   picksItem;
    protected JMenuItem   modelItem;
    protected JMenuItem   tablesItem;
    
    protected JMenuItem   calcItem;
    
    protected JMenuItem componentItem;
    
    protected double elevations[];
    protected double   delayTimes[];
    protected double   layerThicknesses[];
    protected double   velocities[];
    protected double   rayParameters[];
    protected int      elevColumns[];
    protected int      delayColumns[];
    protected int      velColumns[];
    protected int      outputColumns[];
    
    protected NameEntryDialog settings;     //Holds a dialog for user settings
    
    protected DelayTimeDialog4 dialog = null;
    
    public DelayTimeMenu(JMenuBar menuBar)
    {
        String[] labels = LABELS;
        menu = new JMenu(labels[9]);
        elevations = new double[20];
        delayTimes = new double[20];
        layerThicknesses  = new double[20];
        velocities  = new double[20];
        rayParameters  = new double[20];
        elevColumns  = new int[20];
        delayColumns  = new int[20];
        velColumns  = new int[20];
        outputColumns  = new int[20];
        
        try
        {
            menuBar.add(menu);

            this.showDialogItem = this.createMenuItem(this.menu, labels[10]);
            this.picksItem = this.createMenuItem(this.menu, labels[16]);
            this.modelItem = this.createMenuItem(this.menu, labels[11]);
            this.tablesItem = this.createMenuItem(this.menu, labels[19]);
            this.calcItem  = this.createMenuItem(this.menu, labels[8]);
            menu.addSeparator();
            this.componentItem = this.createMenuItem(this.menu, labels[6]);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    protected JMenuItem createMenuItem(JMenu menu, String text)
    {
        try
        {
            JMenuItem menuItem = new JMenuItem(text);
            menu.add(menuItem);
            menuItem.addActionListener(this);
            return menuItem;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);           
            return null;
        }
    }
    
    protected void runDelayTimeModel()
    {
        try
        {
        	String[] labels = LABELS;
            JOptionPane.showMessageDialog(null, labels[18], "", JOptionPane.INFORMATION_MESSAGE);
            
            RefractionHelper  modelHelper  = RefractionHelper.getInstance();
            DelayTimeModel modelUser = RefractionHelper.getModelManager().getDelayTimeModel();
            modelUser.getLayerCount();
            
            ActionHandler modelActions = modelHelper.getActionHandler();
            modelActions.clearActions();
            DelayTimeParams dp   = new DelayTimeParams();
            
            dp.enabled = true;
            dp.keepExisting    = false;
            dp.maxOffset  = 200.0;
            dp.properties.string_put(labels[3], labels[17]);
            dp.properties.int_put(labels[13], 12);
            dp.properties.bool_put(labels[15],  false);
            dp.properties.bool_put(labels[14],  false);
            dp.smoothing = false;
            dp.fixedVelocities = false;
            dp.maxPercent   = 100.0;
            dp.updateDisplay   = true;
            dp.verbose  = false;
            dp.properties.bool_put(labels[7],   false);
            
            modelActions.addAction(dp);
            
            modelHelper.runActions();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);          
        }
    }
    
    protected void computeConvWave(Table_Abstract table)
    {
        String[] cache = getLabelCache();
        try
        {
            String[] labels = LABELS;
            
            RefractionHelper helper = RefractionHelper.getInstance();
            DelayTimeModel modelUser = RefractionHelper.getModelManager().getDelayTimeModel();
            int layers = modelUser.getLayerCount();
            
            //Get columns of interest
            int i;
            try
            {
            	velColumns[0] =     table.column_indexOfColumn(Pecos.getColNameVel(0));
            	elevColumns[0] = table.column_indexOfColumn(Pecos.getColNameElev(0));
            	i = 1;
            
            	findColumns:
            	{
            		while(i <= layers)
            		{
            			velColumns[i] =     table.column_indexOfColumn(Pecos.getColNameVel(i));
            			elevColumns[i] = table.column_indexOfColumn(Pecos.getColNameElev(i));
            			delayColumns[i] =   table.column_indexOfColumn(Pecos.getConvWave_DT(i));
            			++i;
            			if(cache == null) break findColumns;
            		}
            		i = 0;
            	}
            }
            catch(Exception e){ throw wrapException(e); }
            
			try
            {
            	addColumns:
            	{
            		while(i < layers)
            		{
            			outputColumns[i] = table.column_append(Pecos.getConvWave_Vel(i), DataType.Double);        
            			helper.getColumnManager().addColumn(table.name(), Pecos.getConvWave_Vel(i), DataType.Double);
            			++i;
            			if(cache == null) break addColumns;
            		}
            		i = table.column_indexOfColumn(labels[4]);
            	}
            }
        	catch(Exception e){ throw wrapException(e); }
        	
            int maskCol = i;
            int modCol = table.column_indexOfColumn(labels[5]);
            int headCol  =  table.column_indexOfColumn(labels[2]);
            
            //Row at which the averaging pass starts
            int smoothStart = 0;
            
            //Determine convWave values first
            for(i = 0; i < table.row_count(); ++i)
            {
            	try
            	{
            		boolean masked = table.getBool(i, maskCol);
            		if(cache == null)
            		{
            			smoothStart = masked ? 1 : 0;
            			break;
            		}
            		
            		if(!masked)
                	{
            			//Get elevations and velocities
                		elevations[0] = table.getDouble(i, elevColumns[0]);
                        velocities[0] = table.getDouble(i, velColumns[0]);
                        
                        for(int j = 1; j <= layers; ++j)
                        {
                            elevations[j] = table.getDouble(i, elevColumns[j]);
                            delayTimes[j] = 0.001 * table.getDouble(i, delayColumns[j]);
                            velocities[j] = table.getDouble(i, velColumns[j]);
                            layerThicknesses[j - 1] = elevations[j - 1] - elevations[j];
                        }
                                
                
                        for(int j = 0; j < layers; ++j)
                        {
                            double bottomV = velocities[j + 1];
                            double delayT = 0.0;
                            
                            for(int k = 0; k <= j - 1; ++k)
                            {
                                delayT = delayT + (layerThicknesses[k] * Math.sqrt((bottomV * bottomV) - (rayParameters[k] * rayParameters[k]))) / (bottomV * rayParameters[k]);
                            }
                
                            double rt = Math.max(0.001, delayTimes[j + 1] - delayT);
                            rayParameters[j] =  (layerThicknesses[j] * bottomV) / (Math.sqrt((layerThicknesses[j] * layerThicknesses[j]) + (bottomV * bottomV * rt * rt)));
                        }
                
                        for(int j = 0; j < layers; ++j)
                        {
                            table.putDouble(i, outputColumns[j], rayParameters[j]);
                        }
                	}
            	}
            	catch(Exception e){ throw wrapException(e); }
            }
            
            //Replace the values of masked rows by a distance weighted average of the unmasked rows, for each column
            double deltaX;
            double deltaY;
            double currentWeight;
            double currentValue;
            double sumWeight;
            double sumValue;
            double newValue;
            double currentX;
            double currentY;
            
            //Column at which the final column update starts
            int updateStart = 0;
            
            for(i = smoothStart; i < table.row_count(); ++i)
            {
            	try
            	{
            		boolean masked = table.getBool(i, maskCol);
            		if(cache == null)
            		{
            			updateStart = masked ? 1 : 0;
            			break;
            		}
            		
            		if(masked)
                	{
            			currentX = table.getDouble(i, modCol);
        	            currentY = table.getDouble(i, headCol);
		                for(int j = 0; j < layers; ++j)
                    	{
            	            sumValue  = 0.0;
                			sumWeight = 1e-20;
                        
            	            for(int k = 0; k < table.row_count(); ++k)
		                    {
                				if(!table.getBool(k, maskCol))
                				{
                					deltaX = currentX - table.getDouble(k, modCol);
                					deltaY = currentY - table.getDouble(k, headCol);
                					currentValue = table.getDouble(k, outputColumns[j]);       
		                        
                					final double ag = 10;
                					currentWeight = ag * ag / (ag * ag + deltaX * deltaX + deltaY * deltaY);
                					sumValue += currentValue * currentWeight;
                					sumWeight += currentWeight;
                				}
            	            }
		                
            	            newValue = sumValue / sumWeight;
		                
            	            table.putDouble(i, outputColumns[j], newValue);
		                }
                	}
            	}
            	catch(Exception e){ throw wrapException(e); }
            }
            
            for(i = updateStart; i < layers; ++i)
            {
            	try
            	{
            		helper.getColumnManager().updateColumn(table, Pecos.getConvWave_Vel(i));
            		if(cache == null) break;
            	}
            	catch(Exception e){ throw wrapException(e); }
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);           
        }
    }
    
    protected void computeAllTables()
    {
        try
        {
        	String[] labels = LABELS;
            JOptionPane.showMessageDialog(null, labels[0], "", JOptionPane.INFORMATION_MESSAGE);
            
            RefractionHelper  helper    = RefractionHelper.getInstance();
            DelayTimeModel modelUser = RefractionHelper.getModelManager().getDelayTimeModel();
            modelUser.getLayerCount();
            
            computeConvWave(helper.receiverTable());
            computeConvWave(helper.shotTable());
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);          
        }
    }
    
    protected void clearResults()
    {
    }
    
    protected void computeTravelTimes(Table_Abstract table)
    {	
    	String[] cache = getLabelCache();
        try
        {
        	RefractionHelper  helper     = RefractionHelper.getInstance();
        	String       tableName = settings.getEnteredName();
        	double     tableScale = settings.getScale();
        	double     tableOffset = settings.getOffset();
        	
        	DelayTimeModel modelUser = RefractionHelper.getModelManager().getDelayTimeModel();
            int layers = modelUser.getLayerCount();
            
            //Get columns of interest
            int i;
            
            try
            {
            	velColumns[0] =     table.column_indexOfColumn(Pecos.getColNameVel(0));
            	elevColumns[0] = table.column_indexOfColumn(Pecos.getColNameElev(0));
            	i = 1;
            	
            	findColumns:
            	{
            		while(i <= layers)
            		{
            			velColumns[i] =     table.column_indexOfColumn(Pecos.getColNameVel(i));
            			elevColumns[i] = table.column_indexOfColumn(Pecos.getColNameElev(i));
            			delayColumns[i] =   table.column_indexOfColumn(Pecos.getConvWave_DT(i));
            			++i;
            			if(cache == null) break findColumns;
            		}
            		i = 0;
            	}
            }
            catch(Exception e){ throw wrapException(e); }
            
            try
            {
            	addColumns:
            	{
            		while(i < layers)
            		{
            			outputColumns[i] = table.column_indexOfColumn(Pecos.getConvWave_Vel(i));        
            			++i;
            			if(cache == null) break addColumns;
            		}
            		i = table.column_append(tableName, DataType.Double);
            	}
            }
            catch(Exception e){ throw wrapException(e); }
            
            //Compute travel times
            double travelTimes;
            double termOne;
            double termTwo;
            double termThree;
            
            for(int j = 0; j < table.row_count(); ++j)
            {
                travelTimes = 0.0;
                if(cache == null) return;
                
                for(int k = 0; k < layers; ++k)
                {
                    termOne = table.getDouble(j, elevColumns[k]);
                    termTwo = table.getDouble(j, elevColumns[k + 1]);
                    termThree = table.getDouble(j, outputColumns[k]);
                    
                    travelTimes += (1000.0 * (termOne - termTwo)) / termThree;
                }
                
                termOne = table.getDouble(j, elevColumns[layers]);
                termTwo = 1000.0 * (tableOffset - termOne) / tableScale;
                table.putDouble(j, i, termTwo - travelTimes);
            }
            
            helper.getColumnManager().addColumn(table.name(), tableName, DataType.Double);
            
            helper.getColumnManager().updateColumn(table, tableName);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);          
        }
    }
    
    protected void processAllTables()
    {
        try
        {
            //Initialize the dialog here
            settings = new NameEntryDialog();
            
            if(settings.confirmed == false) return;
            
            RefractionHelper helper = RefractionHelper.getInstance();
            
            computeTravelTimes(helper.receiverTable());
            computeTravelTimes(helper.shotTable());
            
            helper.refreshTables();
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
            IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();
            
            if(e.getSource() == this.componentItem)
            {
            	String[] labels = LABELS;
                componentManager.showComponent(TraceSettingsPanel.class.getName(), labels[1], labels[12], true);
            }
            else if(e.getSource() == this.calcItem)
            {
                processAllTables();
            }
            else if(e.getSource() == this.tablesItem)
            {
                computeAllTables();
            }
            else if(e.getSource() == this.modelItem)
            {
                runDelayTimeModel();
            }
            else if(e.getSource() == this.picksItem)
            {
                new DelayTimeDialog2(DataKinds.Kind.Picks, true);
            }
            else if(e.getSource() == this.showDialogItem)
            {
                if (this.dialog == null) this.dialog = new DelayTimeDialog4(false);
                this.dialog.showDialog();
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);           
        }
    }
    
    public static void setLabelCache(String[] cache) { DelayTimeMenu.labelCache = cache; }
    public static String[] getLabelCache() { return DelayTimeMenu.labelCache; }
    
    private static Exception wrapException(Exception e) { return e; }
    
    static{
    	String[] decoded = new String[20];
    	int count = 0;
    	
    	setLabelCache(new String[2]);
    	
    	//The labels are stored XOR-encoded in two batches of length-prefixed chunks
    	String encoded = "";
    	int encodedLength = encoded.length();
    	int chunkLength = 'L';
    	int batchKey = 90;
    	boolean lastBatch = false;
    	int index = -1;
    	
    	if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
    	while(true)
    	{
    		++index;
    		char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
    		for(int n = 0; n < chars.length; ++n)
    		{
    			int positionKey;
    			switch(n % 7)
    			{
    				case 0:
    					positionKey = 86;
    					break;
    				case 1:
    					positionKey = 93;
    					break;
    				case 2:
    					positionKey = 57;
    					break;
    				case 3:
    					positionKey = 59;
    					break;
    				case 4:
    					positionKey = 58;
    					break;
    				case 5:
    					positionKey = 53;
    					break;
    				default:
    					positionKey = 12;
    					break;
    			}
    			chars[n] = (char) (chars[n] ^ (batchKey ^ positionKey));
    		}
    		decoded[count++] = new String(chars).intern();
    		
    		index += chunkLength;
    		if(index < encodedLength)
    		{
    			chunkLength = encoded.charAt(index);
    			continue;
    		}
    		if(lastBatch) break;
    		
    		encoded = "";
    		encodedLength = encoded.length();
    		chunkLength = 'h';
    		batchKey = 118;
    		lastBatch = true;
    		index = -1;
    	}
    	LABELS = decoded;
    }
}
