package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.ASCII.AsciiFileLoader;
import com.BrasaLin.Windows.ASCII.PanelType;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class TableReportTabs extends JTabbedPane implements ActionListener, GenericObjectListener.Listener
{
    //-------------------------------------------------------------------------
    // Construction
    //-------------------------------------------------------------------------

    public TableReportTabs(String config_name)
    {
        try
        {
            config = new GeometryLoader(config_name);
            tableOne = new PanelType(false, true, config.getLayer(GeometryLoader.SOURCE_LAYER));
            tableTwo = new PanelType(false, true, config.getLayer(GeometryLoader.RECEIVER_LAYER));
            tableThree = new PanelType(false, true, config.getLayer(GeometryLoader.CROSS_LAYER));

            tabOne = new TabState();
            tabTwo = new TabState();
            tabThree = new TabState();

            addTab(
                    labels[3], buildTab(
                    tableOne, tabOne, "", GeometryLoader.SOURCE_LAYER
            )
            );

            addTab(
                    labels[6], buildTab(
                    tableTwo, tabTwo, "", GeometryLoader.RECEIVER_LAYER
            )
            );

            addTab(
                    labels[1], buildTab(
                    tableThree, tabThree, "", GeometryLoader.CROSS_LAYER
            )
            );

            summaryPane = (new GeometryStatusPanel(config));
            addTab(labels[2], summaryPane);

            detailPane = (new AsciiColumnEditor(config));
            addTab(labels[4], detailPane);

            chartPane = new GeometryImportPanel(config);
            addTab(labels[9], chartPane);

            refreshAll();
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Loads the files of one tab into a fresh table and shows the result.
     */
    protected void loadRows(
            ArrayList<String> file_list,
            AsciiFileLoader loader,
            TabState tab_state
    )
    {
        String context_name = AsciiColumnEditor.getFlowToken();

        try
        {
            int num_rows;

            tab_state.view.getTable().setModel(new DefaultTableModel());
            tab_state.table = new Table_Memory();
            config.tables.put(tab_state.sortKey, tab_state.table);

            if (file_list.size() < 1)
            {
                tab_state.statusLabel.setText(labels[7]);
                tab_state.statusLabel.setForeground(Color.red);
                return;
            } else if (loader.getColumnCount() < 1)
            {
                tab_state.statusLabel.setText(labels[8]);
                tab_state.statusLabel.setForeground(Color.red);
                return;
            }

            Table_Abstract table = tab_state.table;

            if (!loader.loadInto(table))
            {
                tab_state.statusLabel.setText(labels[10]);
                tab_state.statusLabel.setForeground(Color.red);
                return;
            }

            boolean first_accepted = false;

            for (String fileName : file_list)
            {
                boolean accepted = fileName.startsWith(tab_state.filter);

                if (context_name == null)
                {
                    first_accepted = accepted;
                    break;
                }

                if (accepted)
                {
                    loader.addLine(table, fileName, 0);
                }
            }

            // Without a context name only the first file's match is counted.
            num_rows = context_name != null ? table.row_count() : (first_accepted ? 1 : 0);

            if (num_rows < 1)
            {
                table = null;
                tab_state.statusLabel.setText(labels[5]);
                tab_state.statusLabel.setForeground(Color.red);
                return;
            }

            // Show status and update table count.
            //
            tab_state.statusLabel.setText(labels[0] + table.row_count());
            tab_state.statusLabel.setForeground(Color.blue);
            tab_state.view.getTable().setModel(new TableModelAdapter(tab_state.table));
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Reloads all three tabs.
     */
    protected void refreshAll()
    {
        try
        {
            loadRows(tableTwo.getFileList().getFiles(), tableTwo.getReader(), tabTwo);
            loadRows(tableThree.getFileList().getFiles(), tableThree.getReader(), tabThree);
            loadRows(tableOne.getFileList().getFiles(), tableOne.getReader(), tabOne);
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Handle button click
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if (e.getSource() == tabTwo.button)
            {
                loadRows(tableTwo.getFileList().getFiles(), tableTwo.getReader(), tabTwo);
            } else if (e.getSource() == tabThree.button)
            {
                loadRows(tableThree.getFileList().getFiles(), tableThree.getReader(), tabThree);
            } else if (e.getSource() == tabOne.button)
            {
                loadRows(tableOne.getFileList().getFiles(), tableOne.getReader(), tabOne);
            }
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Create a tab with table
     *
     * @param table      The table to build for
     * @param tab_state  The state of the tab to build for
     * @param file_type  Prefix that accepted file names start with
     * @param state_name The configuration key of the tab's settings
     * @return The built tab component, or null on failure
     */
    protected JComponent buildTab(
            PanelType table,
            TabState tab_state,
            String file_type,
            String state_name
    )
    {
        try
        {
            table.getReader().getChangeSource().addListener(this);
            table.getChangeListener().addListener(this);

            JSplitPane leftRight = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            JSplitPane topBottom;
            LinearLayoutWidget stack;
            LinearLayoutWidget row;

            table.getFormatTable().setPath(config.getSetting(state_name));
            table.setFile(config.getString(state_name));
            table.getFormatTable().setFileControlsEnabled(true);
            table.getFormatTable().setFileBarHidden(false);

            leftRight.setLeftComponent(table.getFileView());
            leftRight.setRightComponent(table.getOptionsView());

            tab_state.filter = file_type;
            tab_state.sortKey = state_name;

            stack = LinearLayoutWidget.vert(0,null);
            row = stack.createHorizontal(0,null,0);
            row.addComponent(tab_state.button,0);
            row.addComponent(tab_state.statusLabel,10);

            tab_state.button.addActionListener(this);
            stack.addComponent(tab_state.view,10);

            topBottom = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            topBottom.setTopComponent(leftRight);
            topBottom.setBottomComponent(stack);

            return topBottom;
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    public void handleGenericObjectListener(Object source, Object message)
    {
        try
        {
            if (source == tableOne)
            {
                config.setString(
                    GeometryLoader.SOURCE_LAYER,
                    tableOne.getFile()
                );
            } else if (source == tableTwo)
            {
                config.setString(
                        GeometryLoader.RECEIVER_LAYER,
                        tableTwo.getFile()
                );
            }else if (source == tableThree)
            {
                config.setString(
                        GeometryLoader.CROSS_LAYER,
                        tableThree.getFile()
                );
            }
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    //-------------------------------------------------------------------------
    // Variables
    //-------------------------------------------------------------------------

    protected GeometryLoader config;

    protected PanelType tableOne;

    protected PanelType tableTwo;

    protected PanelType tableThree;

    protected TabState tabOne;
    protected TabState tabTwo;
    protected TabState tabThree;

    protected GeometryStatusPanel summaryPane;

    protected AsciiColumnEditor detailPane;

    protected GeometryImportPanel chartPane;

    //-------------------------------------------------------------------------
    // Internal Helpers
    //-------------------------------------------------------------------------

    /**
     * An internal helper class to track the state of a tab. Includes the
     * following:
     * <p>
     * - filter - prefix that accepted file names start with
     * <p>
     * - sortKey - key under which the loaded table is stored in the configuration
     * <p>
     * - statusLabel - A textual representation of its state, like a result or an
     * error
     * <p>
     * - view - The table view
     * <p>
     * - button - reloads this tab
     * <p>
     * - table - the actual table
     */
    protected class TabState
    {
        /**
         * Creates the widgets of a tab. Clears the context name while a
         * refraction helper is active.
         */
        protected TabState()
        {
            String savedContext = AsciiColumnEditor.getFlowToken();

            this.filter = "";
            this.sortKey = "";
            this.view = new TableScrollPane();
            this.button = new JButton(buttonText);
            this.statusLabel = new JLabel("", SwingConstants.CENTER);
            this.table = new Table_Memory();

            if (RefractionHelper.getCurrent() != null) AsciiColumnEditor.setFlowToken("");
        }

        public boolean selected = false;
        public String filter;
        public String sortKey;
        public TableScrollPane view;
        public JButton button;
        public JLabel statusLabel;
        public Table_Abstract table;

        private static final String buttonText;

        static
        {
            char[] chars = "".toCharArray();
            int key = 4;

            for (int n = 0; n < chars.length; n++)
            {
                int mask;
                switch (n % 7)
                {
                    case 0:
                        mask = 10;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 74;
                        break;
                    case 3:
                        mask = 60;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 68;
                        break;
                    default:
                        mask = 124;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            buttonText = new String(chars).intern();
        }
    }

    private final static String[] labels;

    static
    {
        String[] decoded = new String[11];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int segmentLength = '\u000b';
        int key = 21;
        boolean lastPart = false;
        int pos = -1;

        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true)
        {
            pos++;
            char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();

            for (int n = 0; n < chars.length; n++)
            {
                int mask;
                switch (n % 7)
                {
                    case 0:
                        mask = 88;
                        break;
                    case 1:
                        mask = 67;
                        break;
                    case 2:
                        mask = 28;
                        break;
                    case 3:
                        mask = 103;
                        break;
                    case 4:
                        mask = 94;
                        break;
                    case 5:
                        mask = 117;
                        break;
                    default:
                        mask = 55;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();

            if ((pos += segmentLength) < length)
            {
                segmentLength = encoded.charAt(pos);
                continue;
            }

            if (lastPart) break;

            // Continue with the second encoded part.
            encoded = "";
            length = encoded.length();
            segmentLength = '\f';
            key = 104;
            lastPart = true;
            pos = -1;
        }

        labels = decoded;
    }
} /** end of class TableReportTabs **/
