package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableChart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class JdbcQueryPanel extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
    protected GenericObjectListener broadcaster = new GenericObjectListener();
    public GenericObjectListener getBroadcaster() { return broadcaster; }

    protected JCheckBox queryCheckBox;
    protected JCheckBox headerCheckBox;
    protected JCheckBox optionCheckBox;

    protected ComboStringListWrapper tableCombo;
    protected JButton refreshButton;

    protected ComboStringListWrapper xColumnCombo;
    protected ComboStringListWrapper yColumnCombo;
    protected ComboStringListWrapper nameColumnCombo;
    
    protected PaintableChart symbolPaintable;

    private static final String[] STRINGS;

    // Decodes the string table used by this panel
    static
    {
        String[] decoded = new String[9];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u000b';
        int pos = -1;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else
        outer:
        while (true)
        {
            int key = 56;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int pass = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 101;
                            break;
                        case 1:
                            mask = 81;
                            break;
                        case 2:
                            mask = 30;
                            break;
                        case 3:
                            mask = 50;
                            break;
                        case 4:
                            mask = 24;
                            break;
                        case 5:
                            mask = 87;
                            break;
                        default:
                            mask = 104;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String text = new String(chars).intern();
                decoded[count++] = text;
                pos += chunkLength;
                if (pass == 0)
                {
                    if (pos < dataLength)
                    {
                        chunkLength = data.charAt(pos);
                    }
                    else
                    {
                        STRINGS = decoded;
                        break outer;
                    }
                }
                else
                {
                    if (pos < dataLength)
                    {
                        chunkLength = data.charAt(pos);
                        continue outer;
                    }
                    data = "";
                    dataLength = "".length();
                    chunkLength = '\u0010';
                    pos = -1;
                }
                key = 42;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                pass = 0;
            }
        }
    }

    public JdbcQueryPanel()
    {
        super(Direction.Vertical, 0, null);
        
        queryCheckBox = new JCheckBox(STRINGS[3]);
        headerCheckBox = new JCheckBox(STRINGS[1]);
        optionCheckBox = new JCheckBox(STRINGS[8]);
        tableCombo = new ComboStringListWrapper();
        
        xColumnCombo = new ComboStringListWrapper();
        yColumnCombo = new ComboStringListWrapper();
        nameColumnCombo = new ComboStringListWrapper();

        symbolPaintable = new PaintableChart();
        
        try
        {
            addComponent(queryCheckBox, 0);
            
            addComponent(headerCheckBox, 0);
            headerCheckBox.addActionListener(this);
            queryCheckBox.addActionListener(this);

            
            LinearLayoutWidget localWidget1 = createVertical(0, STRINGS[5], 0);
            localWidget1.addComponent(tableCombo, 0);
            refreshButton = localWidget1.createButton(STRINGS[6], this, 0);
            
            GridLayoutWidget gridWidget = this.createGridLayoutWidget(0, STRINGS[0], 0);
            gridWidget.addSimple(0, new JLabel(""), xColumnCombo);
            gridWidget.addSimple(1, new JLabel(""), yColumnCombo);
            gridWidget.addSimple(2, new JLabel(STRINGS[4]), nameColumnCombo);
            
            xColumnCombo.listener().addListener(this);
            yColumnCombo.listener().addListener(this);
            nameColumnCombo.listener().addListener(this);
            tableCombo.listener().addListener(this);
            
            
            reloadTables();
            
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        
    }

    
    
    public PaintableChart buildPaintable()
    {
        try
        {
            if(!isQueryEnabled()) return null;
            
            String tableString = tableCombo.getSelectedString();
            String xColumnStr = xColumnCombo.getSelectedString();
            String yColumnStr = yColumnCombo.getSelectedString();
            String nameColumnStr = nameColumnCombo.getSelectedString();

            String sql = String.format(STRINGS[7], tableString);
            DatabaseConnection connection = RefractionHelper.getInstance().getDatabaseConnection();
            Table_Abstract table = connection.queryTable(tableString, sql, Pecos.B);
            
            symbolPaintable.setTable(table);
            symbolPaintable.setXColumn(xColumnStr);
            symbolPaintable.setYColumn(yColumnStr);
            symbolPaintable.setNameColumn(nameColumnStr);

            symbolPaintable.headerEnabled = isHeaderChecked();
            
            symbolPaintable.symbolSize = 3;
            symbolPaintable.pointSymbol = Java2D_PointSymbol.FilledOval;
            return symbolPaintable;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
        
    }
    
    
    public boolean isHeaderChecked()
    {
        try
        {
            return headerCheckBox.isSelected();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }
    
    public boolean isQueryEnabled()
    {
        try
        {
            if(queryCheckBox.isSelected()) return true;
            return false;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }
    
    
    public String getNameColumn()
    {
    	try
    	{
    		return nameColumnCombo.getSelectedString();
    	}
    	catch(Exception e)
    	{
    		ExceptionMonitor.add(e);
    		return STRINGS[2];
    	}
    }
    
    
    
    
    protected void reloadTables()
    {
        try
        {
        	DatabaseConnection connection = RefractionHelper.getInstance().getDatabaseConnection();
            ArrayList<String> array = connection.getTableNames();
            
            queryCheckBox.setEnabled(array.size() >= 1);
            
            if(array.size() < 1)
            {
            	queryCheckBox.setSelected(false);
            }
            
            tableCombo.setStringArray(array);
            
            reloadColumns();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    protected void reloadColumns()
    {
        try
        {
            DatabaseConnection connection = RefractionHelper.getInstance().getDatabaseConnection();
            ArrayList<String> array = connection.getTableNames();
            
            if(array.size() < 1)
            {
                xColumnCombo.setStringArray(new ArrayList<>());
                yColumnCombo.setStringArray(new ArrayList<>());
                nameColumnCombo.setStringArray(new ArrayList<>());
                return;
            }
            
            String tableString = tableCombo.getSelectedString();
            array = connection.getColumnNames(tableString);
            xColumnCombo.setStringArray(array);
            yColumnCombo.setStringArray(array);
            nameColumnCombo.setStringArray(array);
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
            if(e.getSource() == refreshButton)
            {
                reloadTables();
            }
            else if(e.getSource() == headerCheckBox)
            {
                broadcaster.broadcast(this, null);
            }
            else if(e.getSource() == queryCheckBox)
            {
                broadcaster.broadcast(this, null);
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    
    
    public void handleGenericObjectListener(Object objA, Object objB)
    {
        try
        {
            if(objA == tableCombo)
            {
                reloadColumns();
            }
            else if(objA == nameColumnCombo || objA == xColumnCombo || objA == yColumnCombo)
            {
            	
            	broadcaster.broadcast(this, null);
                
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


}
