/*
 * Lists geometry projects, one table row for each subdirectory of the application's geometry
 * project path that holds the properties file, with name, info and title columns read from that
 * file through a ParameterTree. The refresh, new and copy buttons reach this widget's
 * actionPerformed, which calls reload, createProject (through NewProjectDialog) or copyProject
 * (through FileSelectionDialog). A table selection, a confirmed new project or a confirmed copy
 * sets selectedName and selectedKind and then broadcasts with a null payload, so receivers read
 * those two public fields from the widget.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GeometryProjectsWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ListSelectionListener {
	
	/**
	 * Holds the listener given to the constructor; each broadcast passes this widget as the source
	 * and null as the object.
	 */
	protected GenericObjectListener listeners = new GenericObjectListener();
	
	protected JButton refreshButton, newButton, copyButton;
	
	protected TableScrollPane tableWidget;
	protected Table_Abstract tableData = new Table_Memory();
	protected TableModelAdapter tableModel;
	
	/**
	 * Indexes returned by column_append, used both for tableData reads and writes and for the
	 * Swing column model; they match because the adapter is built over tableData after all three
	 * columns exist.
	 */
	protected int nameColumn, titleColumn, infoColumn;
	
	/**
	 * Created on the first createProject call and reused for later calls.
	 */
	protected NewProjectDialog newDialog;
	
	/**
	 * After a table selection the kind is the title column text, after a new project it is
	 * Pecos.F, and after a copy it is Pecos.E with the name holding the chosen path.
	 */
	public String selectedName = "", selectedKind = "";
	
	protected FileSelectionDialog copyDialog = null;
	
	private static final String[] STRINGS;
	
	// The UI texts are stored encoded and decoded once when the class is loaded.
	static {
		String[] decoded = new String[12];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		int segmentLength = 5;
		int position = -1;
		int key = 48;
		boolean secondPart = false;
		
		if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true) {
			position++;
			// Each segment is passed to decode, and the character that follows a segment gives the
			// length of the next one.
			decoded[count++] = decode(source.substring(position, position + segmentLength), key);
			position += segmentLength;
			
			if (position < sourceLength) {
				segmentLength = source.charAt(position);
				continue;
			}
			
			if (secondPart) {
				break;
			}
			
			secondPart = true;
			source = "";
			sourceLength = source.length();
			segmentLength = 11;
			position = -1;
			key = 122;
		}
		
		STRINGS = decoded;
	}
	
	/**
	 * XORs each character with the key combined with a mask picked by position modulo 7, so the
	 * mask pattern repeats every seven characters.
	 */
	private static String decode(String encoded, int key) {
		char[] chars = encoded.toCharArray();
		
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 10;
					break;
				case 1:
					mask = 43;
					break;
				case 2:
					mask = 24;
					break;
				case 3:
					mask = 49;
					break;
				case 4:
					mask = 30;
					break;
				case 5:
					mask = 82;
					break;
				default:
					mask = 22;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		
		return new String(chars).intern();
	}
	
	public GeometryProjectsWidget(GenericObjectListener.Listener g) {
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		
		try {
			listeners.addListener(g);
			
			LinearLayoutWidget hl = createVertical(3, null, 0);
			
			refreshButton = hl.createButton(STRINGS[11], this, 0);
			
			newButton = hl.createButton(STRINGS[2], this, 0);
			copyButton = hl.createButton(STRINGS[3], this, 0);
			
			hl.addStretch(11);
			
			tableWidget = new TableScrollPane();
			addComponent(tableWidget, 10);
			tableData.setName(STRINGS[8]);
			
			nameColumn = tableData.column_append(STRINGS[6], DataType.Text);
			titleColumn = tableData.column_append(STRINGS[5], DataType.Text);
			infoColumn = tableData.column_append(STRINGS[9], DataType.Text);
			
			// The model and the minimum widths rely on the column indexes, so the columns must be
			// appended before this adapter is built.
			tableModel = new TableModelAdapter(tableData);
			tableWidget.getTable().setModel(tableModel);
			
			tableWidget.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(130);
			tableWidget.getTable().getColumnModel().getColumn(titleColumn).setMinWidth(60);
			tableWidget.getTable().getColumnModel().getColumn(infoColumn).setMinWidth(210);
			
			tableWidget.getTable().getSelectionModel().addListSelectionListener(this);
			
			// Fills the table on creation; any exception here goes to ExceptionMonitor and leaves
			// the widget partly built.
			reload();
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	protected void reload() {
		String stamp = AsciiColumnEditor.getFlowToken();
		try {
			// Clears the old rows first so that repeated reloads do not duplicate projects.
			tableData.row_clear(true);
			
			String geometryRoot = SharedApplicationData.geometryProjectPath();
			
			ArrayList<String> projectNames = Tools_FileSystem.subdirectories(geometryRoot, false);
			
			for (String name : projectNames) {
				// No separator is added, so the joined path is correct only when geometryRoot
				// already ends with one.
				String files = geometryRoot + "" + name;
				
				String propPath = files + "" + STRINGS[7];
				
				if (stamp == null) {
					return;
				}
				
				// Directories without the properties file are skipped and get no row.
				if (Tools_FileSystem.exists_file(propPath)) {
					ParameterTree pt = new ParameterTree();
					pt.read(propPath);
					
					int row = tableData.row_increment();
					
					tableData.putString(row, nameColumn, name);
					
					tableData.putString(row, infoColumn, pt.string_get(STRINGS[10], STRINGS[0]));
					
					tableData.putString(row, titleColumn, pt.string_get(STRINGS[1], STRINGS[4]));
				}
				
				if (stamp == null) {
					break;
				}
				
			}
			
			// Tells the JTable that the rows changed; without it the view keeps showing the
			// previous rows.
			tableModel.fireTableDataChanged();
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	protected void createProject() {
		try {
			if (newDialog == null) {
				newDialog = new NewProjectDialog(null);
			}
			
			newDialog.showDialog();
			
			if (newDialog.confirmed) {
				selectedName = newDialog.projectName;
				
				selectedKind = Pecos.F;
				
				// Reloads before broadcasting so the new project is already in the table when
				// listeners react.
				reload();
				
				listeners.broadcast(this, null);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Required by the listener interface; events sent to this widget are ignored.
	 */
	@Override
	public void handleGenericObjectListener(Object s, Object t) {
	}
	
	protected void copyProject() {
		try {
			if (copyDialog == null) {
				copyDialog = new FileSelectionDialog(null);
			}
			
			copyDialog.showDialog();
			
			if (copyDialog.confirmed) {
				selectedName = copyDialog.resultPath;
				
				selectedKind = Pecos.E;
				
				reload();
				
				listeners.broadcast(this, null);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	@Override
	public void valueChanged(ListSelectionEvent arg0) {
		try {
			if (arg0.getSource() == tableWidget.getTable().getSelectionModel()) {
				// The row index from the table is used directly as the tableData row.
				int row = tableWidget.getTable().getSelectedRow();
				
				selectedName = tableData.getString(row, nameColumn);
				selectedKind = tableData.getString(row, titleColumn);
				
				listeners.broadcast(this, null);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Dispatches on the identity of the clicked button.
			if (e.getSource() == copyButton) {
				copyProject();
			}
			else if (e.getSource() == refreshButton) {
				reload();
			}
			else if (e.getSource() == newButton) {
				createProject();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
