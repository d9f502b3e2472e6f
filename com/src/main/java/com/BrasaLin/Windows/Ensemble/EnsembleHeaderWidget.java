package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JLabel;

public class EnsembleHeaderWidget extends GridLayoutWidget 
implements ActionListener, GenericObjectListener.Listener{

    protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
    protected EnsembleHeaderDictionary dictionary = new EnsembleHeaderDictionary();
    protected boolean updating = true;
    protected GenericObjectListener listener = new GenericObjectListener();
    protected ComboStringListWrapper tableCombo;
    protected ComboStringListWrapper columnCombo;
    protected HashMap<String, String> tableSelections;
    protected HashMap<String, String> columnSelections;
    private static String defaultValue;
    /** The header value the settings widgets read: while it is set, the data source columns replace the trace table's. */
    protected static String headerValue = null;
    public static String SqlTextSink() { return headerValue; }
    private static final String[] texts;

    // decodes the texts from two packed strings; each part after the first is prefixed by its length
    static {
        String[] decoded = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\r';
        setDefaultValue(null);
        int key = 39;
        boolean lastPacked = false;
        int position = -1;
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                case 0:  mask = 5; break;
                case 1:  mask = 63; break;
                case 2:  mask = 61; break;
                case 3:  mask = 45; break;
                case 4:  mask = 92; break;
                case 5:  mask = 44; break;
                default: mask = 33; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastPacked)
                break;
            packed = "";
            packedLength = packed.length();
            partLength = '\u0005';
            position = -1;
            key = 49;
            lastPacked = true;
        }
        texts = decoded;
    }

    public GenericObjectListener getListener(){return listener;}

    public EnsembleHeaderWidget(int useHdr, String title) {
        super(useHdr, title);

        String dv = getDefaultValue();

        tableCombo = new ComboStringListWrapper(texts[9]);
        columnCombo = new ComboStringListWrapper(texts[4]);

        tableSelections = new HashMap<>();
        columnSelections = new HashMap<>();

        try{

            addSimple(0, new JLabel(texts[0]),tableCombo);
            addSimple(1, new JLabel(texts[5]), columnCombo);
            tableCombo.listener().addListener(this);
            columnCombo.listener().addListener(this);
            
            for (PickPlaneEnum pickPlane : PickPlaneEnum.values()) {

	            tableSelections.put(pickPlane.Description, texts[1]);
	            columnSelections.put(pickPlane.Description, texts[3]);

            	if(dv != null)
            		break;
            }

        }catch(Exception e){
            ExceptionMonitor.add(e);
        }

        return;
    }
    
    public void setPreferredSelections(String table, String column)
    {
    	try {
    		tableCombo.setPreferredSelected(table);
    		columnCombo.setPreferredSelected(column);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
    }

    public String getSelectedColumn()
    {

        try {

            String ret = columnCombo.getSelectedString();

            if(!ret.isEmpty())
                columnSelections.put(pickPlane.Description, ret);

            return ret;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return texts[2];
        }
    }

    public String getSelectedTable()
    {

        try {

            String ret = tableCombo.getSelectedString();

            if(!ret.isEmpty())
                tableSelections.put(pickPlane.Description, ret);

            return ret;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return texts[6];
        }
    }

    public void setDictionary(EnsembleHeaderDictionary dictionary){

        try {

            if(dictionary == null)
                return;

            if(!dictionary.compare(this.dictionary))
            {
                this.dictionary = dictionary.createExactCopy();
            }

            updating = true;
            tableCombo.setStringArray(this.dictionary.getListOfTableNames());

            String currentTable = tableCombo.getSelectedString();
            columnCombo.setStringArray(this.dictionary.getListOfColumnNames(currentTable));

            updating = false;
        }
        catch (Exception e){
            ExceptionMonitor.add(e);
        }
    }

    public void setSelections(PickPlaneEnum plane, String table, String column)
    {

        try {


            if(table == null)
                table = texts[8];

            if(table.isEmpty())
                table = texts[1];

            if(column == null)
                column = texts[7];

            if(column.isEmpty())
                column = texts[3];

            tableSelections.put(plane.Description, table);
            columnSelections.put(plane.Description, column);

        } catch (Exception e){
            ExceptionMonitor.add(e);
        }
    }

    public void setPickPlane(PickPlaneEnum pickPlane)
    {
        try {
            this.pickPlane = pickPlane;

            updating = true;

            columnCombo.setStringArray(new ArrayList<>());
            tableCombo.setStringArray(new ArrayList<>());

            columnCombo.setPreferredSelected(columnSelections.get(this.pickPlane.Description));
            tableCombo.setPreferredSelected(tableSelections.get(this.pickPlane.Description));

            updating = false;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object data) {
        try {

            if(updating)
                return;

            if(sender == tableCombo)
            {
                updating = true;
                String currentTable = tableCombo.getSelectedString();

                columnCombo.setStringArray(dictionary.getListOfColumnNames(currentTable));
                columnCombo.setPreferredSelected(columnSelections.get(pickPlane.Description));

                updating = false;
            }

            listener.broadcast(this, null);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }




    @Override
    public void actionPerformed(ActionEvent e) {

    }

    public static void setDefaultValue(String defaultValue) {
        final String dv = defaultValue;



        EnsembleHeaderWidget.defaultValue = dv;
    }

    public static String getDefaultValue() {
        return defaultValue;
    }


}
