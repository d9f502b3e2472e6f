/*
 * Modal dialog that collects a project name, three file paths and a mode choice, then writes a new
 * geometry project through GeometryLoader. updateStatus runs when the dialog opens, when the name
 * input notifies it, and before each button action. It keeps OK disabled until the name is valid
 * and all three files exist, showing the first failing check in red. OK saves the project, sets
 * confirmed and disposes the dialog. Because the dialog is modal, showDialog returns only then,
 * and the caller reads confirmed and projectName.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.Windows.Refraction.ContextHolder;
import com.BrasaLin.Windows.Shared.FileField;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class NewProjectDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	
	/**
	 * Registers this dialog as a listener on the name input, so each name change reruns
	 * updateStatus through handleGenericObjectListener.
	 */
	protected ContextHolder nameInput = new ContextHolder(3, ContextHolder.ContextAccessor.Geometry);
	protected JButton okButton, cancelButton;
	protected FileField firstValueField, secondValueField, thirdValueField;
	protected JLabel statusLabel;
	protected RadioGroupWidget modeSelector;
	
	/**
	 * Read by the caller after the modal dialog closes; projectName is set only by saveProject.
	 */
	public boolean confirmed;
	public String projectName;
	
	private static final String[] STRINGS;
	
	// The UI texts are stored encoded and decoded once when the class is loaded.
	static {
		String[] decoded = new String[22];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		int segmentLength = 6;
		int position = -1;
		int key = 63;
		boolean secondPart = false;
		
		if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true) {
			position++;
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
			segmentLength = 19;
			position = -1;
			key = 38;
		}
		
		STRINGS = decoded;
	}
	
	/**
	 * Same XOR scheme as in the projects widget, with its own seven masks.
	 */
	private static String decode(String encoded, int key) {
		char[] chars = encoded.toCharArray();
		
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 9;
					break;
				case 1:
					mask = 92;
					break;
				case 2:
					mask = 77;
					break;
				case 3:
					mask = 122;
					break;
				case 4:
					mask = 127;
					break;
				case 5:
					mask = 65;
					break;
				default:
					mask = 59;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		
		return new String(chars).intern();
	}
	
	public NewProjectDialog(Frame owner) {
		// The true flag makes the dialog modal, so setVisible in showDialog blocks until the
		// dialog is disposed or hidden.
		super(owner, STRINGS[13], true);
		
		statusLabel = new JLabel(STRINGS[11], SwingConstants.CENTER);
		confirmed = false;
		
		try {
			LinearLayoutWidget vl = LinearLayoutWidget.vert(0, null);
			
			// Name Section:
			vl.addComponent(nameInput, 0);
			nameInput.context = ContextHolder.ContextAccessor.Geometry;
			nameInput.getListeners().addListener(this);
			
			// File  Section:
			GridLayoutWidget gl = vl.createGridLayoutWidget(3, STRINGS[5], 0);
			
			// Each file field receives this dialog as its listener.
			firstValueField = new FileField(gl, 0, STRINGS[18], this);
			
			secondValueField = new FileField(gl, 1, STRINGS[17], this);
			
			thirdValueField = new FileField(gl, 2, STRINGS[12], this);
			
			// Mode Section:
			modeSelector = new RadioGroupWidget(LinearLayoutWidget.Direction.Horizontal, STRINGS[4],
					STRINGS[8], STRINGS[20]);
			vl.addComponent(modeSelector, 0);
			
			// Buttons Section:
			LinearLayoutWidget hl = vl.createHorizontal(0, null, 0);
			
			okButton = hl.createButton(STRINGS[1], this, 0);
			
			cancelButton = hl.createButton(STRINGS[0], this, 0);
			
			hl.addComponent(statusLabel, 10);
			
			// Init Window:
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(vl, STRINGS[21]);
			// Closing the window only hides it and leaves confirmed unchanged.
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			
			pack();
			
			// Widens the packed size by 200 pixels and keeps the packed height.
			setSize(getSize().width + 200, getSize().height);
			
			setLocationRelativeTo(null);
			
			firstValueField.pathField.setText(STRINGS[6]);
			
			secondValueField.pathField.setText(STRINGS[19]);
			
			thirdValueField.pathField.setText(STRINGS[3]);
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	protected void updateStatus() {
		try {
			// Starts from the failing state, and each check returns early. Only a pass through all
			// four checks turns the label blue and enables OK. For example, a valid name with the
			// second file missing shows the second file's message and leaves OK disabled.
			statusLabel.setForeground(Color.red);
			okButton.setEnabled(false);
			
			if (!nameInput.isInputValid()) {
				statusLabel.setText(STRINGS[16]);
				return;
			}
			
			if (!firstValueField.fileExists()) {
				statusLabel.setText(STRINGS[2]);
				return;
			}
			
			if (!secondValueField.fileExists()) {
				statusLabel.setText(STRINGS[9]);
				return;
			}
			
			if (!thirdValueField.fileExists()) {
				statusLabel.setText(STRINGS[14]);
				return;
			}
			
			statusLabel.setText(STRINGS[10]);
			statusLabel.setForeground(Color.blue);
			okButton.setEnabled(true);
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void showDialog() {
		try {
			// Validates before showing so the OK button reflects the current field contents.
			updateStatus();
			
			setVisible(true);
			requestFocus();
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void handleGenericObjectListener(Object source, Object object) {
		try {
			updateStatus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void onItemChanged(ItemEvent event) {
		try {
			updateStatus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	protected void saveProject() {
		String stamp = AsciiColumnEditor.getFlowToken();
		try {
			// projectName is set first, so the caller still gets the name if a later step throws
			// and the exception is logged.
			projectName = nameInput.getValue();
			
			GeometryLoader gl = new GeometryLoader(projectName);
			
			// Stores Pecos.F, the same kind value the projects widget puts into selectedKind for a
			// new project.
			gl.getParameters().string_put(STRINGS[15], Pecos.F);
			
			gl.getParameters().string_put(STRINGS[7], (new java.util.Date()).toString());
			
			gl.setString(GeometryLoader.FIRST_LAYER, firstValueField.pathField.getText());
			
			gl.setString(GeometryLoader.SECOND_LAYER, secondValueField.pathField.getText());
			
			gl.setString(GeometryLoader.THIRD_LAYER, thirdValueField.pathField.getText());
			
			// Mode index 0 runs analyzeFile on each layer; any other index only records the file
			// on each layer with setFile.
			boolean primaryMode = modeSelector.getSelectedIndex() == 0;
			
			if (primaryMode) {
				gl.getLayer(GeometryLoader.FIRST_LAYER).analyzeFile(gl.getString(GeometryLoader.FIRST_LAYER));
				
				gl.getLayer(GeometryLoader.SECOND_LAYER).analyzeFile(gl.getString(GeometryLoader.SECOND_LAYER));
				
				gl.getLayer(GeometryLoader.THIRD_LAYER).analyzeFile(gl.getString(GeometryLoader.THIRD_LAYER));
			}
			
			if (!primaryMode || stamp == null) {
				gl.getLayer(GeometryLoader.FIRST_LAYER).setFile(gl.getString(GeometryLoader.FIRST_LAYER));
				
				gl.getLayer(GeometryLoader.SECOND_LAYER).setFile(gl.getString(GeometryLoader.SECOND_LAYER));
				
				gl.getLayer(GeometryLoader.THIRD_LAYER).setFile(gl.getString(GeometryLoader.THIRD_LAYER));
			}
			
			// Saves the parameters, then the layers.
			gl.saveParameters();
			
			gl.saveLayers();
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	// Handle Events
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Revalidates on every action, before the clicked button is handled.
			updateStatus();
			
			if (e.getSource() == okButton) {
				saveProject();
				
				// Set even if saveProject logged an exception, because saveProject catches its own
				// errors.
				confirmed = true;
				
				// Disposing ends the modal wait, so control returns to the caller of showDialog.
				dispose();
			}
			else if (e.getSource() == cancelButton) {
				confirmed = false;
				
				dispose();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	
}
