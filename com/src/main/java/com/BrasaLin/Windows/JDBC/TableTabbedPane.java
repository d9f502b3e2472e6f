package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Geometry.TableParserConflict;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.SourceContext;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class TableTabbedPane extends JTabbedPane {

	protected SourceContext mode;
	protected boolean geometryEnabled = false;
	private static boolean initialized;

	protected StructureTab structureTab;
	protected JdbcQueryPanel2 columnsTab;
	protected ShotReceiverBrowser thirdTab;

	public String tableName;
	protected DatabaseConnection connection;

	private static final String[] STRINGS;

	// Decodes the packed string table.
	static {
		String[] decoded = new String[14];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\u0004';
		TableTabbedPane.setInitialized(true);
		int pos = -1;
		int key = 63;
		boolean lastBlock = false;
		if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 75;
						break;
					case 1:
						mask = 18;
						break;
					case 2:
						mask = 109;
						break;
					case 3:
						mask = 30;
						break;
					case 4:
						mask = 22;
						break;
					case 5:
						mask = 83;
						break;
					default:
						mask = 64;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = '\u0005';
			pos = -1;
			key = 117;
			lastBlock = true;
		}
		STRINGS = decoded;
	}

	/**
	 * Creates the tabs for the given table.
	 * @param connIn connection passed to each tab
	 * @param tableNameIn name of the table shown
	 * @param modeIn source context passed to each tab
	 */
	public TableTabbedPane(DatabaseConnection connIn, String tableNameIn, SourceContext modeIn) {
		try {
			connection = connIn;
			tableName = tableNameIn;
			geometryEnabled = tableNameIn.equalsIgnoreCase(STRINGS[0])
					|| tableNameIn.equalsIgnoreCase(STRINGS[8]);
			structureTab = new StructureTab(connection, tableName, modeIn);
			columnsTab = new JdbcQueryPanel2(connection, tableName, modeIn);
			thirdTab = new ShotReceiverBrowser(connection, tableName, modeIn);

			addTab(STRINGS[12], structureTab);

			if (geometryEnabled) {
				if (SourceContext.Geometry == modeIn) {
					addTab(STRINGS[3], buildConflictTree(tableNameIn));
				}
			}

			addTab(STRINGS[4], columnsTab);

			addTab(STRINGS[5], thirdTab);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public TableTabbedPane(DatabaseConnection connIn, SourceContext modeIn) {
		try {
			connection = connIn;
			tableName = " ";
			structureTab = new StructureTab(connection, tableName, modeIn);
			columnsTab = new JdbcQueryPanel2(connection, tableName, modeIn);
			thirdTab = new ShotReceiverBrowser(connection, tableName, modeIn);

			addTab(STRINGS[6], structureTab);
			addTab(STRINGS[9], columnsTab);
			addTab(STRINGS[11], thirdTab);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public static TableTabbedPane createDefault(SourceContext modeIn) {
		try {
			TableTabbedPane table = new TableTabbedPane();
			return table;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	
	protected TableTabbedPane() {
		try {
			connection = null;
			tableName = " ";
			structureTab = null;
			columnsTab = null;
			geometryEnabled = false;
			thirdTab = null;

			addTab(STRINGS[12], structureTab);
			addTab(STRINGS[4], columnsTab);
			addTab(STRINGS[5], thirdTab);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Rebuilds the structure tab and puts it back at the first position.
	 * @param mode source context for the new tab
	 */
	public void resetStructureTab(SourceContext mode) {
		try {
			structureTab = new StructureTab(connection, tableName, mode);
			setComponentAt(0, structureTab);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected JComponent buildConflictTree(String tableNameIn) {
		
		boolean notInitialized = isNotInitialized();
		
		try {
			LinearLayoutWidget layout = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 3, null);

			HashMap_Integers<TableParserConflict> hash = null;

			if (tableNameIn.equalsIgnoreCase(STRINGS[7])) {
				hash = RefractionHelper.getInstance().getPrimaryConflicts();
			} else {
				hash = RefractionHelper.getInstance().getSecondaryConflicts();
			}

			int count = hash.size();

			if (count < 1) {
				layout.addComponent(new JLabel(STRINGS[13]), 0);
			}
			if (count >= 1 || notInitialized) {
				String temp = String.format(STRINGS[1], count);
				layout.addComponent(new JLabel(temp), 0);
			}

			JTree tree = new JTree();
			layout.addComponent(new JScrollPane(tree), 10);
			DefaultMutableTreeNode root = new DefaultMutableTreeNode("");
			DefaultTreeModel model = new DefaultTreeModel(root);

			DefaultMutableTreeNode conflict = null;

			if (count < 1) {
				tree.setModel(model);
				return layout;
			}

			DefaultMutableTreeNode colTree = null;

			ArrayList<TableParserConflict> list = hash.getValues();
			tree.setRootVisible(false);
			for (TableParserConflict item : list) {	

				String str = String.format(STRINGS[10], item.id,
						item.startIndex, item.endIndex, item.columnCount);

				conflict = new DefaultMutableTreeNode(str);
				root.add(conflict);

				ArrayList<TableParserConflict.ConflictColumn> colList = item.columns;
				// stops after the first conflict, without setting the model, when not initialized
				if (notInitialized) return layout;

				for (TableParserConflict.ConflictColumn col : colList) {
					String conflictStr = String.format(STRINGS[2],
							col.name,
							(float) col.tolerance);
					colTree = new DefaultMutableTreeNode(conflictStr);
					conflict.add(colTree);
				}
				
			}

			tree.setModel(model);

			return layout;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return new JLabel();

	}
	
	public static void setInitialized(boolean initializedIn) { initialized = initializedIn; }

	public static boolean isInitialized() { return initialized; }

	public static boolean isNotInitialized() {
	  return (!isInitialized());
	}

}
