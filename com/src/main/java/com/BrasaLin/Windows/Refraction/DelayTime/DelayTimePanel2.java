package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeAction;
import com.BrasaLin.Refraction.EntryStore;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;
import com.BrasaLin.Windows.Refraction.Picking.ChoiceDialog;
import com.BrasaLin.Windows.Shared.PopupMenuButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * A vertical stack of two rows. Each row contains:
 *   - The source combo and the index combo
 *   - Two radio buttons choosing the entry variant
 *   - Stats for the histogram bar under the mouse
 *   - A run button with a value field
 *   - The histogram panel of the selected stored entry
 */
public class DelayTimePanel2 extends LinearLayoutWidget
        implements java.awt.event.ActionListener, Messenger.Listener, PopupMenuButton.MenuItemListener, GenericObjectListener.Listener, ItemListener, TabInfo {
    protected JButton addButton, refreshButton;
    protected ArrayList<ChannelRow> rows;
    protected ChoiceDialog pickOptions;
    private static final String[] TEXTS;

    static {
        int[] mask = {102, 9, 14, 48, 65, 70, 86};
        String[] texts = new String[7];
        int count = decodeSegment(texts, 0, "", '/', 108, mask);
        decodeSegment(texts, count, "", '\u0015', 98, mask);
        TEXTS = texts;
    }

    /** Decodes the length-prefixed chunks of one segment into texts, starting at count. Returns the new count. **/
    private static int decodeSegment(String[] texts, int count, String data, int firstLength, int key, int[] mask) {
        int pos = 0;
        int length = firstLength;
        if (data.isEmpty()) { java.util.Arrays.fill(texts, ""); return count; } else
        while (true) {
            texts[count++] = decode(data.substring(pos, pos + length), key, mask);
            pos += length;
            if (pos >= data.length()) {
                return count;
            }
            length = data.charAt(pos);
            pos++;
        }
    }

    private static String decode(String data, int key, int[] mask) {
        char[] chars = data.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
        }
        return new String(chars).intern();
    }



    protected class HistogramPanel extends JPanel implements MouseMotionListener {
        public EntryStore.StoredEntry result=null;
        public boolean needsRepaint=false;	// true once the panel has been fully painted
        public int[] xPositions=new int[100];	// x position of each histogram bar. Used for selection
        public Color background;
        public GenericObjectListener selectionBroadcaster=new GenericObjectListener();
        public int selectedIndex=0;
        private static final String AXIS_LABEL = decode("", 63, new int[] {37, 82, 84, 124, 94, 31, 119});

        public HistogramPanel() {
            addMouseMotionListener(this);
        }

        // MouseMotionListener methods
        @Override
        public void mouseDragged(MouseEvent e) {}
        @Override
        public void mouseMoved(MouseEvent e) {
            try {
                if (needsRepaint==false) return;

                selectedIndex=0;
                int minX=100000;
                for (int i=0; i<xPositions.length; i++) {
                    if (Math.abs(e.getX()-xPositions[i]) < minX) {
                        minX=Math.abs(e.getX()-xPositions[i]);
                        selectedIndex=i;
                    }
                }
                selectionBroadcaster.broadcast(this,null);
            }
            catch (Exception ex) { ExceptionMonitor.add(ex); }
        }

        @Override
        public void paintComponent(Graphics g) {
            try {
                needsRepaint=false;

                Dimension s=getSize();
                Graphics2D g2=(Graphics2D)g;

                // fill background
                g2.setColor(background);
                g2.fillRect(0,0,s.width,s.height);

                if (result==null) return;
                int labelMargin=90;

                // determine size of each bar
                int barWidth=(s.width-labelMargin)/result.values.length;
                barWidth=Math.max(barWidth,5);
                int collored=barWidth-3;
                if (collored%2==0) collored++;
                int barInset=collored/2;

                // find scale as a power of 10
                int maxValue=result.getMaxValue();
                int maxPower10=10;
                while (maxValue>maxPower10) {
                    maxPower10*=10;
                }


                int zeroY=s.height-40-7;
                int y100=s.height-40;
                int topMargin=7;
                double longPixelSpacing=(topMargin-zeroY)/ Math.log10(maxPower10);
                double startY=zeroY;


                FontMetrics fm=g2.getFontMetrics();
                int lineHeight=fm.getHeight();

                // draw horizontal power of 10 gridlines
                for (int i=1; i<=maxPower10; i*=10) {	// draw lines at 1, 10, 100, 1000...
                    int y=(int) (startY+longPixelSpacing*Math.log10(i));
                    g2.setColor(Color.LIGHT_GRAY);
                    g2.drawLine(labelMargin,y,s.width, y);


                    String line=Integer.toString(i);
                    int lineLength=g2.getFontMetrics().stringWidth(line);
                    g2.setColor(Color.black);
                    g2.drawString(line,labelMargin-lineLength-3, y+4);
                }

                // draw axis
                g2.setColor(Color.LIGHT_GRAY);
                g2.drawLine(labelMargin,0,labelMargin,y100);
                g2.drawLine(labelMargin,y100,s.width,y100);


                if (xPositions.length!=result.values.length) xPositions=new int[result.values.length];

                // draw bars
                int x=labelMargin+1+(barWidth)/2;
                int lastNumberX=-9999;	// used to space out bar numbers below
                for (int i=0; i<result.values.length; i++) {
                    xPositions[i]=x;
                    if (result.values[i]>=1) {
                        int y=(int) (Math.log10(result.values[i])*longPixelSpacing+startY);	// if value[i]=10, then log10 returns 1

                        g2.setColor(Color.BLUE);
                        for (int j=-barInset; j<=barInset; j++)
                            g2.drawLine(x+j, y100, x+j, y);
                    }

                    // draw number
                    String line=Integer.toString(i+1);
                    int lineLength=g2.getFontMetrics().stringWidth(line);
                    int lineX=x-lineLength/2;
                    if (lineX>lastNumberX) {
                        g2.setColor(Color.black);
                        g2.drawString(line, lineX, y100+2+lineHeight);
                        lastNumberX=lineX+lineLength+12;	// +12 as spacing
                    }

                    x+=barWidth;
                }

                // draw axis label
                g2.setColor(Color.black);
                g2.drawString(AXIS_LABEL, s.width/2, s.height-3);

                needsRepaint=true;
            }
            catch (Exception ex) { ExceptionMonitor.add(ex); }
        }
    }

    protected class ChannelRow extends LinearLayoutWidget  {
        private static final String[] ROW_TEXTS;

        static {
            int[] mask = {118, 16, 18, 81, 24, 47, 30};
            String[] texts = new String[15];
            int count = decodeSegment(texts, 0, "", '\u0002', 62, mask);
            decodeSegment(texts, count, "", '\u0002', 86, mask);
            ROW_TEXTS = texts;
        }

        public HistogramPanel graph=new HistogramPanel();
        public ComboStringListWrapper sourceCombo=new ComboStringListWrapper();
        public JComboBox<String> indexCombo=new JComboBox<String>();
        public ButtonGroup radioGroup=new ButtonGroup();
        public JRadioButton firstRadio=new JRadioButton(ROW_TEXTS[10]);
        public JRadioButton secondRadio=new JRadioButton(ROW_TEXTS[12]);
        public JButton runButton;
        public JTextField valueField=new JTextField(ROW_TEXTS[13]);
        public JLabel titleLabel=new JLabel(" ");
        public JLabel sumLeftLabel=new JLabel(" ");
        public JLabel sumRightLabel =new JLabel(" ");
        public JLabel percentLabel=new JLabel(" ");

        public ChannelRow(Color panelColor, ActionListener actionListener) {
            super(Direction.Horizontal, 0, null);

            try {
                LinearLayoutWidget source=createVertical(0, null,0);

                LinearLayoutWidget shotPanel=source.createVertical(0,ROW_TEXTS[9],0);
                shotPanel.addComponent(sourceCombo,0);	// source name
                shotPanel.addComponent(indexCombo,0);

                LinearLayoutWidget firstLastPanel=source.createVertical(0,ROW_TEXTS[14],0);
                firstLastPanel.addComponent(firstRadio,0);
                firstLastPanel.addComponent(secondRadio,0);
                radioGroup.add(firstRadio);
                radioGroup.add(secondRadio);
                secondRadio.setSelected(true);
                firstRadio.addActionListener(actionListener);
                secondRadio.addActionListener(actionListener);

                LinearLayoutWidget statsPanel=source.createVertical(0, ROW_TEXTS[5],0);
                statsPanel.addComponent(titleLabel,0);
                statsPanel.addComponent(sumLeftLabel,0);
                statsPanel.addComponent(sumRightLabel,0);
                statsPanel.addComponent(percentLabel,0);

                LinearLayoutWidget runPanel=source.createVertical(0,ROW_TEXTS[11],0);
                runButton=runPanel.createButton(ROW_TEXTS[4],actionListener,0);
                runPanel.addComponent(new JLabel(ROW_TEXTS[7]),0);
                runPanel.addComponent(valueField,0);

                source.addStretch(10);

                this.addComponent(graph,10);
                graph.background=panelColor;
            }
            catch (Exception ex) { ExceptionMonitor.add(ex); }
        }

        public void showStats(int index) {
            try {
                clearStats();

                if (graph.result ==null) return;

                index=Math.max(index,0);
                index=Math.min(index,graph.result.values.length-1);

                int sumLeft=0, sumRight=0;
                for (int i=0; i<=index; i++) sumLeft+=graph.result.values[i];
                for (int i=index+1; i<graph.result.values.length; i++) sumRight+=graph.result.values[i];
                int totalSum=sumLeft+sumRight;

                double fracLeft=100*(double) sumLeft/(1e-3+(double) totalSum);		// use a 1e-3 offset to prevent divide by 0
                double fracRight=100*(double) sumRight/(1e-3+(double) totalSum);


                String percentLeftStr=Tools_Strings.getString(fracLeft,3);

                titleLabel.setText(ROW_TEXTS[1]+Integer.toString(index+1));	// +1 as 0 indexed
                sumLeftLabel.setText(ROW_TEXTS[2]+Integer.toString(sumLeft));
                sumRightLabel.setText(ROW_TEXTS[3]+Integer.toString(sumRight));
                percentLabel.setText(ROW_TEXTS[6]+percentLeftStr);
            }
            catch (Exception ex) { ExceptionMonitor.add(ex); }
        }
        public void clearStats() {
            titleLabel.setText(ROW_TEXTS[0]);
            sumLeftLabel.setText(ROW_TEXTS[8]);
            sumRightLabel.setText(ROW_TEXTS[8]);
            percentLabel.setText(ROW_TEXTS[8]);
        }
    }


    public DelayTimePanel2() {
        super(Direction.Vertical, 0,null);

        rows = new ArrayList<>();

        try {
            LinearLayoutWidget horizontal=createHorizontal(3, null,0);
            addButton=horizontal.createButton(TEXTS[2],this,0);
            refreshButton=horizontal.createButton(TEXTS[5],this,0);
            horizontal.addStretch(10);

            // build 2 rows
            LinearLayoutWidget rowParent=createVertical(3,null,10);
            for (int i=0; i<2; i++) {
                Color panelColor=new Color(255,255,245);
                if (i%2==0) panelColor=new Color(245,255,255);
                ChannelRow row=new ChannelRow(panelColor,this);
                rowParent.addComponent(row,10);
                row.sourceCombo.setPreferredSelected(TEXTS[3]);
                for (int j=1; j<10; j++)
                    row.indexCombo.addItem(TEXTS[6]+Integer.toString(j));
                row.indexCombo.setSelectedIndex(0);

                rows.add(row);
                row.indexCombo.addItemListener(this);
                row.sourceCombo.listener().addListener(this);
                row.graph.selectionBroadcaster.addListener(this);

            }

            Tools_FontChanger.changeSizeOfFont(this,-2,null,true);
            Messenger.singleton().addListener(this);

            refreshSources();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }


    protected void refreshSources() {
        try {
            EntryStore es=RefractionHelper.getInstance().getEntryStore();
            ArrayList<String> sources=es.getNames();
            for (ChannelRow row : rows) {
                row.sourceCombo.setStringArray(sources);
            }
            recalculate();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    protected void recalculate() {
        try {
            EntryStore es=RefractionHelper.getInstance().getEntryStore();
            for (ChannelRow row : rows) {
                String source=row.sourceCombo.getSelectedString();
                int index=row.indexCombo.getSelectedIndex(); index++;	// +1 because combo is 0 indexed
                boolean first=row.firstRadio.isSelected();

                EntryStore.StoredEntry result=es.findEntry(source,index,first);

                row.graph.result =result;
                row.graph.repaint();
                row.clearStats();	// clear stats
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex);}
    }

    @Override
    public void handleGenericObjectListener(Object source, Object data) {
        try {
            int selection=-9999;
            for (ChannelRow row : rows) {
                if (source==row.graph) selection=row.graph.selectedIndex;
            }

            if (selection>=0) {
                for (ChannelRow row : rows)
                    row.showStats(selection);
            }
            else recalculate();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }




    /**MenuItemListener method**/
    @Override
    public void onItemSelected(PopupMenuButton button, String itemNameSelected) {

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            EntryStore es=RefractionHelper.getInstance().getEntryStore();

            // add button
            if (e.getSource()==addButton) {
                DelayTimeAction dlg=new DelayTimeAction();
                RefractionHelper.getInstance().runAction(dlg);
            }
            else
            // refresh button
            if (e.getSource()==refreshButton) {
                refreshSources();
            }
            else {
                for (ChannelRow row : rows) {
                    if (e.getSource() == row.runButton) {
                        int index=row.indexCombo.getSelectedIndex(); index++;
                        String channel=row.sourceCombo.getSelectedString();
                        boolean peakA=row.firstRadio.isSelected();
                        EntryStore.StoredEntry ss=es.findEntry(channel,index,peakA);
                        if (ss==null) return;

                        // get value for channel
                        float coarsePickValue = (float) Tools_Widget.extractDouble(row.valueField,20,5,1000);


                        DelayTimeAction dlg=new DelayTimeAction();
                        dlg.triggeredFromPick=peakA;
                        dlg.windowIndex=index;
                        dlg.channel=channel;
                        dlg.coarsePickTGate=coarsePickValue;

                        // if there is an active layer, send the picks to it and ask for the pick options
                        if (RefractionHelper.getInstance().getActiveLayer()!=null) {
                            dlg.sendPicksToLayer=RefractionHelper.getInstance().getActiveLayer();
                            try {
                                if (pickOptions==null) pickOptions=new ChoiceDialog(true);
                                pickOptions.showDialog();
                                dlg.correctStaticsAfterPick=pickOptions.firstRadio.isSelected();
                                dlg.useNeighborForNullStatics=pickOptions.firstCheckBox.isSelected();
                                dlg.useNeighborSourceForNullStatics=pickOptions.secondCheckBox.isSelected();
                                dlg.useGroundStagingSurface=pickOptions.thirdCheckBox.isSelected();
                            }
                            catch (Exception ex) { ExceptionMonitor.add(ex);}
                        }

                        RefractionHelper.getInstance().runAction(dlg);

                        recalculate();
                        return;
                    }
                }
                recalculate();
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void handleMessenger(Messenger.Message message, Object data, Object sender) {

    }

    /** ItemListener method. Occurs when combo state changes **/
    @Override
    public void itemStateChanged(ItemEvent e) {
        try { recalculate(); }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }





    @Override
    public String getTitle() { return TEXTS[0]; }
    @Override
    public String getTooltip() { return TEXTS[1]; }
    @Override
    public String getIdentifier() { return TEXTS[4]; }
    @Override
    public boolean isTabVisible() { return true; }
}
