package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionHelper;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Represents the data model for the table view
 *
 */
public class ModelTableModel implements TableModel, ModelObserver {
    DelayTimeWizard model;
    ArrayList<TableModelListener> listeners = new ArrayList<TableModelListener>();
    static public String lastColumnName;

    private static final String[] columnNames;

    // Decodes the length-prefixed, XOR-masked string table in two parts with separate keys.
    static {
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\t';
        int position = -1;
        int key = 96;
        boolean lastPart = false;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 107;
                        break;
                    case 1:
                        mask = 54;
                        break;
                    case 2:
                        mask = 111;
                        break;
                    case 3:
                        mask = 61;
                        break;
                    case 4:
                        mask = 34;
                        break;
                    case 5:
                        mask = 11;
                        break;
                    default:
                        mask = 96;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastPart)
                break;
            data = "";
            dataLength = data.length();
            segmentLength = '\u0007';
            position = -1;
            key = 28;
            lastPart = true;
        }
        columnNames = decoded;
        lastColumnName = columnNames[6];
    }

    public ModelTableModel(DelayTimeWizard model){
        this.model = model;
        this.model.addObserver(this);
    }

    @Override
    public int getRowCount() {
        int nodeRows = model.getSize();
        return nodeRows;
    }

    @Override
    public int getColumnCount() {
        return 7;
    }

    @Override
    public String getColumnName(int columnIndex) {
        if(columnIndex == 0)
            return columnNames[3];
        if(columnIndex == 1)
            return columnNames[1];
        if(columnIndex == 2)
            return columnNames[0];
        if(columnIndex == 3)
            return columnNames[4];
        if(columnIndex == 4)
            return columnNames[5];
        if(columnIndex == 5)
            return columnNames[2];
        if(columnIndex == 6)
            return lastColumnName;

        return "";
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if(columnIndex == 0)
            return String.class;
        if(columnIndex == 1)
            return SurveyType.class;
        if(columnIndex == 2)
            return Boolean.class;
        if(columnIndex == 3)
            return Boolean.class;
        if(columnIndex == 4)
            return Boolean.class;
        if(columnIndex == 5)
            return Boolean.class;
        if(columnIndex == 6)
            return DelayLayer.class;
        return null;
    }


    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if(columnIndex == 1)
            return true;
        if(columnIndex == 6)
            return true;

        if(columnIndex == 2 || columnIndex == 3) {
            DelayLayer node = model.getLayer(rowIndex);
            SurveyType type = node.getMode();
            if(type == SurveyType.Refracting)
                return true;
        }
        return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        RefractionHelper[] helpers = DelayTimeWizard.getHelpers();
        DelayLayer node = model.getElementAt(rowIndex);

        if(columnIndex == 0)
            return node.getLabel();
        if(columnIndex == 1)
            return node.getMode();

        if(columnIndex == 2) {
            SurveyType type = node.getMode();
            if (type == SurveyType.Refracting)
                return node.getForcedFlag();
            if (type == SurveyType.Base)
                return false;
            if(type == SurveyType.Free)
                return true;
            if(type == SurveyType.UpholeSurvey)
                return true;
            if(helpers == null)
                return null;
        }

        if(columnIndex == 3) {
            SurveyType type = node.getMode();
            if (type == SurveyType.Refracting)
                return node.getDerivedFlag();
            if(type == SurveyType.Base)
                return true;
            if(type == SurveyType.Free)
                return true;
            if(type == SurveyType.UpholeSurvey)
                return true;
            if(helpers == null)
                return null;
        }


        if(columnIndex == 4) {
            SurveyType type = node.getMode();
            if (type == SurveyType.Refracting)
                return true;
            return false;
        }

        if(columnIndex == 5)
            return node.isComplete();


        if(columnIndex == 6)
            return node;
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        RefractionHelper[] helpers = DelayTimeWizard.getHelpers();
        DelayLayer node = model.getElementAt(rowIndex);

        if(columnIndex == 0)
            return; // Id is read only.

        if(columnIndex == 1){
            SurveyType nodeType = (SurveyType)aValue;
            if(rowIndex > 0){
                if(nodeType == SurveyType.UpholeSurvey)
                    return;
            }

            node.setMode((SurveyType)aValue);
            if(helpers == null)
                return;

        }
        if(columnIndex == 2){
            SurveyType nodeType = node.getMode();
            if(nodeType == SurveyType.Refracting) {
                boolean linkedRefractor = false;
                int layerIndex = node.getModelIndex();
                int previousIndex = layerIndex - 1;
                if(previousIndex >= 0) {
                    DelayLayer previousLayer = node.getModel().getLayer(previousIndex);
                    if(previousLayer.getMode() == SurveyType.Refracting)
                        linkedRefractor = true;
                }

                Boolean weithered = (Boolean)aValue;

                if(linkedRefractor){
                    if(!weithered){
                        node.setForcedFlag(weithered);
                        if(helpers != null)
                            node.setForcedFlag(weithered);
                    }
                }else {
                    node.setForcedFlag(weithered);
                }

            }
            if(helpers == null)
                return;
        }


        if(columnIndex == 3){
            SurveyType nodeType = node.getMode();
            if(nodeType == SurveyType.Refracting){

                boolean linkedRefractor = false;
                int layerIndex = node.getModelIndex();
                int previousIndex = layerIndex - 1;
                if(previousIndex >= 0) {
                    DelayLayer previousLayer = node.getModel().getLayer(previousIndex);
                    if(previousLayer.getMode() == SurveyType.Refracting)
                        linkedRefractor = true;
                }

                Boolean replacement = (Boolean)aValue;

                if(linkedRefractor){
                    if(replacement){
                        node.setDerivedFlag(replacement);
                        if(helpers != null)
                            node.setDerivedFlag(replacement);
                    }
                }else {
                    node.setDerivedFlag(replacement);
                }
            }
            if(helpers == null)
                return;
        }

        if(columnIndex == 4){
            SurveyType nodeType = node.getMode();
            if(nodeType == SurveyType.Refracting){

            }
            if(helpers == null)
                return;
        }

        if(columnIndex == 5){
            Boolean isEditable = (Boolean)aValue;
        }

    }

    @Override
    public void addTableModelListener(TableModelListener l) {
        listeners.add(l);
    }

    @Override
    public void removeTableModelListener(TableModelListener l) {
        listeners.remove(l);
    }

    @Override
    public void onModelChanged(Object model, String user) {
        RefractionHelper[] helpers = DelayTimeWizard.getHelpers();
        try{
            if(model == this.model){

                TableModelEvent evt = new TableModelEvent(this);
                for(int i=0; i < listeners.size(); i++){
                    TableModelListener listener = listeners.get(i);
                    listener.tableChanged(evt);
                    if(helpers != null)
                        return;
                }

                TableModelEvent evt1 = new TableModelEvent(this, this.model.getSize());
                for(int i=0; i < listeners.size(); i++){
                    TableModelListener listener = listeners.get(i);
                    listener.tableChanged(evt1);
                    if(helpers != null)
                        return;
                }
                TableModelEvent evt2 = new TableModelEvent(this, this.model.getSize() - 1, this.model.getSize(), -1, TableModelEvent.INSERT);
                for(int i=0; i < listeners.size(); i++){
                    TableModelListener listener = listeners.get(i);
                    listener.tableChanged(evt2);
                    if(helpers != null)
                        return;
                }
            }
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }

    }
}
