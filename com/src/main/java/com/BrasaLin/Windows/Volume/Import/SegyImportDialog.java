/*
 * Collects a volume name, a stack type, a Segy file path and a second path from a chooser widget,
 * and turns them into an import action for the project. Edits in the name widget and changes in
 * the type choice reach handleGenericObjectListener, and the browse button reaches
 * actionPerformed; both paths end in updateOkButton, which reruns every check and enables OK only
 * when all pass. Pressing OK repeats that check, fills a SegyImportAction2 with five string
 * parameters, hands it to ProjectVolume through replaceAction and disposes the dialog. Visible
 * text and parameter keys come from the static labels table, built once when the class loads.
 */
package com.BrasaLin.Windows.Volume.Import;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.RadioChoiceWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class SegyImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{	
	protected JButton              	okButton;
	protected JButton              	cancelButton;
	/**
	 * Broadcasts after every edit, and its validateName result is one of the three conditions for
	 * enabling OK.
	 */
	protected VolumeNameWidget     	nameWidget;
	protected FileChooserWidget		fileWidget;
	protected RadioChoiceWidget    	typeWidget;
	/**
	 * Read-only, and set only after the browse chooser returns a non-null path, so it holds either
	 * that path or the initial empty text.
	 */
	protected JTextField           	filePathField;
	protected JButton              	browseButton;
	/**
	 * Shared by validateInput and updateOkButton, which both clear and rewrite it, so the last
	 * check that runs decides what the user sees.
	 */
	protected JLabel               	statusLabel;

	public SegyImportDialog()
	{									
		okButton     = new JButton(labels[2]);
		cancelButton = new JButton(labels[4]);
		nameWidget   = new VolumeNameWidget(3);
		typeWidget   = new RadioChoiceWidget(3, labels[9]);
		// Must exist before buildFileSelectionPanel runs, because that method adds this label to
		// its status pane.
		statusLabel  = new JLabel(" ");	        

		try
		{			
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3, null);

			mainPanel.addComponent(nameWidget,0);

			mainPanel.addComponent(typeWidget, 0);
			typeWidget.getListeners().addListener(this);

			mainPanel.addComponent(buildFileSelectionPanel(), 0);

			// Created after the file selection panel so it sits below it in the vertical layout;
			// its weight of 10 lets it take the spare height.
			fileWidget = new FileChooserWidget(false, 3,labels[12],this);
			mainPanel.addComponent(fileWidget,10);
			
			nameWidget.getListeners().addListener(this);
			
			LinearLayoutWidget buttonPane = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3, null);
			buttonPane.addComponent(okButton, 0);
			buttonPane.addComponent(cancelButton,0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);			          
			buttonPane.addStretch(10);

			getContentPane().add(mainPanel, labels[6]);
			getContentPane().add(buttonPane, labels[11]);

			// Runs before pack so the status texts and OK state exist when sizes are computed, and
			// runs again after the window is sized and placed.
			updateOkButton();
			
			// Application modality makes setVisible in showDialog block until the dialog is hidden
			// or disposed.
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);									
			this.pack();
			// Keeps the packed height but fixes the width at 650 pixels.
			this.setSize(650, this.getSize().height);
			this.setTitle(labels[14]);
			this.setLocationRelativeTo(null);						
			updateOkButton();

		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}

	//used by c'str
	protected JComponent buildFileSelectionPanel()
	{
		try
		{		
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3, labels[13]);

			LinearLayoutWidget fileNamePane = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3, null, 0);
			filePathField = fileNamePane.createTextField("", null, 10);
			filePathField.setEditable(false);
			browseButton = com.BrasaLin.Tools.ButtonFactory.createButton(fileNamePane, com.BrasaLin.Tools.PanelKind.FileOpen, "", this);

			LinearLayoutWidget statusPane = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3, null, 0);
			statusPane.addComponent(statusLabel, 10);

			return panel;

		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
		return null;
	}
	
	protected boolean validateInput()
	{
		try
		{			
			// Checks run from cheapest to costliest: empty text, file existence, then the
			// dictionary checks that open the file, so the dictionary never sees an empty or
			// missing path.
			String path = filePathField.getText();
			statusLabel.setText(" ");
			if (path.isEmpty())
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(labels[5]);
				return false;
			}

			if (!com.SoldeBex.Tools.Tools_FileSystem.exists_file(path))
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(labels[16]);
				return false;
			}			

			Segy_Dictionary dict = new Segy_Dictionary();
			dict.setOpenFileName(path);			
			if (!dict.isFileNameValid())
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(labels[17]);
				return false;
			}
			
			// isPost is true only when the selected radio value equals labels[3], ignoring case,
			// and the dictionary checks the file against that choice.
			boolean isPost = typeWidget.getSelectedValue().equalsIgnoreCase(labels[3]);
			if (!dict.isValidPostStack(isPost))
			{
				statusLabel.setForeground(Color.red);
				// The failure text comes from the dictionary itself, not from the label table.
				statusLabel.setText(dict.errorMessage);
				return false;
			}			
			
			statusLabel.setForeground(Color.blue);
			statusLabel.setText(labels[0]);
			return true;
			
		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
		return false;
	}

	
	public void showDialog()
	{
		try
		{
			setVisible(true);
			requestFocus();
			updateOkButton();
			
		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}			 

	protected boolean updateOkButton()
	{
		try
		{			
			statusLabel.setText(" ");
			// Disabled first so that OK stays off if any check below throws.
			okButton.setEnabled(false);
			
			// The checks are not short-circuited: all three run even after one fails, so each can
			// update its own status label.
			boolean enable = true;						
			if (!nameWidget.validateName())
				enable = false;	
						
			if (!validateInput())
				enable = false;			
			
			// This check reads the chooser widget's path, not filePathField, so both paths must be
			// acceptable before OK is enabled.
			Segy segy = new Segy();
			String path = fileWidget.getPath();
			segy.setFileName(path);
			if (!segy.isFileOK())
				enable = false;			
			
			okButton.setEnabled(enable);
			return enable;
			
		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
		return false;
	}
	
	
	@Override
	public void handleGenericObjectListener(Object who, Object what)
	{
		try
		{
			updateOkButton();

		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Buttons are told apart by identity of the event source; any other source falls
			// through and does nothing.
			if (e.getSource() == browseButton)
			{
				javax.swing.filechooser.FileNameExtensionFilter filter = new javax.swing.filechooser.FileNameExtensionFilter(									
						labels[7], 
						Segy_Dictionary.fileExtensions);
				
				String path = com.SoldeBex.Tools.Tools_Chooser.getFileName(labels[1], filter);
				// A null path leaves both the field and the OK state unchanged.
				if (path == null)
					return;
				
				filePathField.setText(path);
				updateOkButton();
				
			} else if (e.getSource() == okButton) {

				// Revalidates at press time because the file or the cache folder may have changed
				// since the button was last enabled.
				if (!updateOkButton())
					return;

				com.BrasaLin.Action.Import.SegyImportAction2 importAction = new com.BrasaLin.Action.Import.SegyImportAction2();

				String projectPath = com.BrasaLin.Volume.ProjectVolume.getInstance().getCachePath();
				importAction.parameters.string_put(labels[18],typeWidget.getSelectedValue());
				importAction.parameters.string_put(labels[10], projectPath);
				importAction.parameters.string_put(labels[19],nameWidget.getVolumeName());								
				importAction.parameters.string_put(labels[8], filePathField.getText());
				importAction.parameters.string_put(labels[15], fileWidget.getPath());
													
				com.BrasaLin.Volume.ProjectVolume.getInstance().replaceAction(importAction);						
				// Button presses dispose the dialog, while closing the window only hides it, as
				// set by HIDE_ON_CLOSE.
				this.dispose();								

			} else if (e.getSource() == cancelButton) {

				this.dispose();
				
			}

		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
		return;
	}
	private static final String[] labels = SegyImportDialog.buildLabels0();

	// decodes the label table, which is stored as length-prefixed chunks in two parts
	private static String[] buildLabels0()
	{
		// Holds 20 entries; the highest index used above is 19.
		String[] decoded = new String[20];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u001d';
		int pos = -1;
		if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); return decoded; } else
		outer: while (true)
		{
			int key = 105;
			pos++;
			String chunk = source.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int n = 0; n < chars.length; n++)
				{
					int mask;
					switch (n % 7)
					{
						case 0:
							mask = 4;
							break;
						case 1:
							mask = 53;
							break;
						case 2:
							mask = 65;
							break;
						case 3:
							mask = 66;
							break;
						case 4:
							mask = 37;
							break;
						case 5:
							mask = 96;
							break;
						default:
							mask = 127;
							break;
					}
					// Each character is XORed with key ^ mask, where the mask cycles through seven
					// values by position n % 7.
					chars[n] = (char) (chars[n] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				// mode is -1 while reading the first part, where each chunk restarts the outer
				// loop with key 105, and 0 in the second part, where chunks continue with key 51
				// until the end of the source.
				if (mode == 0)
				{
					if (pos >= sourceLength)
						return decoded;
					chunkLength = source.charAt(pos);
				}
				else
				{
					if (pos < sourceLength)
					{
						chunkLength = source.charAt(pos);
						continue outer;
					}
					// switch to the second part of the table
					source = "";
					sourceLength = "".length();
					chunkLength = '\t';
					pos = -1;
				}
				key = 51;
				pos++;
				chunk = source.substring(pos, pos + chunkLength);
				mode = 0;
			}
		}
	}
}
