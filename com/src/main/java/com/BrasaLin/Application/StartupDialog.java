/*
 * Builds a column of buttons, one for each Choice except Cancel, with the plug-in list placed
 * under the plug-in button and Cancel on its own at the bottom. It then shows itself as an
 * application-modal dialog. A button's action command is its Choice name, which actionPerformed
 * turns back into the Choice before closing the dialog.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The start-up dialog: a modal choice of what to do first (open a statics project, one of the imports, the synthetic
 * frame). The constructor returns when the user has chosen; the choice is in {@link #choice}, Cancel when the dialog
 * was closed. The plug-in import also sets the plug-in chosen beside it as the current one of the PluginManager.
 */
public class StartupDialog extends JDialog implements ActionListener {

	/**
	 * The order matters because labels is read by ordinal: a new or moved constant needs its label
	 * at the same position.
	 */
	public enum Choice {
		Cancel, ImportMultiple, OpenProject, Synthetic2D, Merge, ImportMarine2D, ImportSegyExp, ImportECHOS, ImportGLI,
		ImportBinaryPickFiles, ImportSei2D, ImportPlugin
	}

	/**
	 * The label of the Choice with ordinal i is at index i. Cancel, at ordinal 0, takes labels[0].
	 */
	static private final String[] labels = { "Cancel", "Import several SEG-Y files", "Open a statics project",
			"Synthetic 2D modelling", "Merge projects", "Import marine 2D SEG-Y", "Import SEG-Y (refraction wizard)",
			"Import from ECHOS", "Import a GLI project", "Import binary pick files", "Import a SEI 2D SEG-Y file",
			"Import through a plug-in" };

	/**
	 * Closing the window fires no action, so the value stays Cancel.
	 */
	public Choice choice = Choice.Cancel;

	protected JComboBox<String> pluginCombo = new JComboBox<String>();
	/**
	 * The full plugin strings, in the same order as the combo items, which show only the file
	 * names. The combo's selected index picks the entry here.
	 */
	protected ArrayList<String> plugins = new ArrayList<String>();

	public StartupDialog(String applicationName) {
		try {
			JPanel buttons = new JPanel(new GridLayout(0, 1, 3, 3));
			buttons.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

			for (Choice value : Choice.values()) {
				if (value == Choice.Cancel)
					continue;
				JButton button = new JButton(labels[value.ordinal()]);
				button.setActionCommand(value.name());
				button.addActionListener(this);
				buttons.add(button);

				if (value == Choice.ImportPlugin) {
					for (Object plugin : PluginManager.singleton().getPluginList()) {
						plugins.add(plugin.toString());
						pluginCombo.addItem(new File(plugin.toString()).getName());
					}
					// With no plug-ins, both controls are disabled, so actionPerformed never reads
					// a selection from an empty list.
					button.setEnabled(!plugins.isEmpty());
					pluginCombo.setEnabled(!plugins.isEmpty());
					buttons.add(pluginCombo);
				}
			}

			JButton cancelButton = new JButton(labels[0]);
			cancelButton.setActionCommand(Choice.Cancel.name());
			cancelButton.addActionListener(this);
			JPanel bottom = new JPanel();
			bottom.add(cancelButton);

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(buttons, BorderLayout.CENTER);
			getContentPane().add(bottom, BorderLayout.SOUTH);

			setTitle(applicationName);
			// The modality is set before setVisible, so setVisible blocks until dispose is called.
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			setLocationRelativeTo(null);
			setVisible(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			// valueOf succeeds because every action command is set to a constant's name.
			choice = Choice.valueOf(event.getActionCommand());

			if (choice == Choice.ImportPlugin)
				PluginManager.singleton().setCurrentPlugin(plugins.get(pluginCombo.getSelectedIndex()));

			// Disposing ends the modal wait in the constructor.
			dispose();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
