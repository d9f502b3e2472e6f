/*
 * Lets the user choose a GLI project folder and a new statics-project name, and turns them into a
 * ProjectImportAction without running it. canProceed rechecks the inputs after each change from
 * the folder chooser or the name selector and enables Import only when they pass. Import stores
 * the action in result and closes the dialog; Cancel closes it with result null. The dialog is
 * application-modal and shown from its constructor by default, so the caller reads result and
 * getSelectedPath after the constructor returns.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.Import.ProjectImportAction;
import com.BrasaLin.Windows.Refraction.ContextHolder;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Imports a GLI project: the user chooses the project's folder and the name it gets among the statics
 * projects. The dialog is modal; on import, {@link #result} holds the action that copies the folder in,
 * and {@link #getSelectedPath()} the project to open afterwards. On cancel, result stays null.
 */
public class GliImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    /**
     * Stays null after Cancel, after closing the window, and until an Import whose inputs pass.
     */
    public ActionBase result = null;

    protected FileChooserWidget folderChooser;
    protected ContextHolder nameSelector = new ContextHolder(ContextHolder.NEW, ContextHolder.ContextAccessor.Statics);
    protected JLabel statusLabel = new JLabel(" ");
    protected JButton importButton = new JButton("Import");
    protected JButton cancelButton = new JButton("Cancel");
    /**
     * Set only by createAction, to the chosen project name.
     */
    protected String selectedPath = null;

    public GliImportDialog()
    {
        this(true);
    }

    /** A dialog, shown at once (modal) when show is set */
    public GliImportDialog(boolean show)
    {
        try
        {
            getContentPane().setLayout(new BorderLayout());
            folderChooser = new FileChooserWidget(true, 3, "GLI project folder", this);
            LinearLayoutWidget main = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            main.addComponent(folderChooser, 0);
            main.addComponent(nameSelector, 0);
            main.addComponent(statusLabel, 0);
            main.addStretch(10);
            nameSelector.getListener().addListener(this);
            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttons.addComponent(importButton, 0);
            buttons.addComponent(cancelButton, 0);
            buttons.addStretch(10);
            importButton.addActionListener(this);
            cancelButton.addActionListener(this);
            getContentPane().add(main, BorderLayout.CENTER);
            getContentPane().add(buttons, BorderLayout.SOUTH);
            // Modal, so setVisible(true) below blocks until the dialog is disposed.
            setModalityType(ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            setSize(650, 300);
            setTitle("Import GLI project");
            setLocationRelativeTo(null);
            // Runs before the dialog is shown, so Import starts disabled and the status names the
            // first missing input.
            canProceed();
            if (show) setVisible(true);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** The statics project that the import makes */
    public String getSelectedPath() { return selectedPath; }

    /** True when the folder exists and the project name is usable and free */
    protected boolean canProceed()
    {
        String folder = folderChooser.getPath();
        boolean ok = false;
        // The checks run in order and only the first failure is shown: folder, then name, then
        // whether something already exists at the chosen project path.
        if (folder == null || !new File(folder).isDirectory()) statusLabel.setText("Choose the folder of the GLI project");
        else if (!nameSelector.isInputValid()) statusLabel.setText("Enter a project name");
        else if (new File(nameSelector.getPath()).exists()) statusLabel.setText("A project of that name exists");
        else ok = true;
        if (ok) statusLabel.setText(" ");
        // The colour is red even when the checks pass; the text is then only a blank.
        statusLabel.setForeground(Color.red);
        importButton.setEnabled(ok);
        return ok;
    }

    /** Makes the import action of the chosen folder and name, or null when they are not usable */
    public ActionBase createAction()
    {
        if (!canProceed()) return null;
        // The absolute folder path is split into its parent, passed as the source path, and its
        // last element, passed as the project to copy.
        File folder = new File(folderChooser.getPath()).getAbsoluteFile();
        ProjectImportAction action = new ProjectImportAction();
        action.parameters.string_put(ProjectImportAction.PROJECTS_PATH, SharedApplicationData.staticsProjectPath());
        action.parameters.string_put(ProjectImportAction.SOURCE_PATH, folder.getParent());
        action.parameters.string_put(ProjectImportAction.PROJECT, folder.getName());
        action.parameters.string_put(ProjectImportAction.NAME, nameSelector.getSelection());
        // Holds the same selection that is passed as NAME.
        selectedPath = nameSelector.getSelection();
        return action;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if (event.getSource() == importButton)
            {
                result = createAction();
                // When the inputs fail, the dialog stays open and canProceed has already shown
                // why.
                if (result != null) dispose();
            }
            if (event.getSource() == cancelButton)
            {
                result = null;
                dispose();
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object data)
    {
        // Choosing a folder proposes its last name element as the project name, but only while the
        // name is not yet valid, so a name the user typed is not overwritten.
        if (source == folderChooser && !nameSelector.isInputValid())
        {
            String folder = folderChooser.getPath();
            if (folder != null && !folder.isEmpty()) nameSelector.setValue(new File(folder).getName());
        }
        // Every change from either widget rechecks the inputs and updates the Import button.
        canProceed();
    }
}
