package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Chooses a project by name: an editable list of the projects in the folder of its kind (statics or
 * geometry projects), where the user picks one or types a new name. Listeners hear of every change.
 *
 * <p>The flags: {@link #EXISTING} lists the existing projects, {@link #NEW} accepts a new name.
 */
public class ContextHolder extends LinearLayoutWidget implements ActionListener, DocumentListener
{
    /** The kind of project and its folder */
    public enum ContextAccessor
    {
        Statics, Geometry;

        /** The guard of the SEG-Y import dialog's scan: a non-null range ends it */
        protected static RefractionHelper[] contexts = null;

        public static RefractionHelper[] getContexts() { return contexts; }

        /** The folder of the projects of this kind, ending in a separator */
        public String folder()
        {
            // Geometry uses the geometry path, and every other kind uses the statics path.
            String path = this == Geometry ? SharedApplicationData.geometryProjectPath() : SharedApplicationData.staticsProjectPath();
            // With no configured path the folder is "", so getPath gives the bare name.
            if (path == null) return "";
            // A separator is added only when missing, so "projects" and "projects/" both give
            // "projects/".
            return path.endsWith(File.separator) ? path : path + File.separator;
        }
    }

    /**
     * These are bits and may be combined: 3 lists existing projects and also accepts new names.
     */
    public static final int EXISTING = 1;
    public static final int NEW = 2;

    public ContextAccessor context;

    protected final int flags;
    protected JComboBox<String> nameCombo = new JComboBox<String>();
    protected GenericObjectListener listener = new GenericObjectListener();

    public ContextHolder(int flags, ContextAccessor accessor)
    {
        super(Direction.Horizontal, 3, null);
        this.flags = flags;
        this.context = accessor;
        try
        {
            // Only NEW makes the combo editable, so without it the user can only pick a listed
            // project.
            nameCombo.setEditable((flags & NEW) != 0);
            addComponent(new JLabel(accessor == ContextAccessor.Geometry ? "Geometry project" : "Statics project"), 0);
            addComponent(nameCombo, 10);
            // The list is filled before the action listener is added, so filling it broadcasts
            // nothing.
            reload();
            nameCombo.addActionListener(this);
            // The editor's document is watched, so typing is broadcast on each keystroke and not
            // just on Enter.
            if (nameCombo.getEditor().getEditorComponent() instanceof JTextField)
                ((JTextField) nameCombo.getEditor().getEditorComponent()).getDocument().addDocumentListener(this);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** Lists the projects of the folder again */
    public void reload()
    {
        nameCombo.removeAllItems();
        // Without EXISTING the list stays empty.
        if ((flags & EXISTING) == 0) return;
        ArrayList<String> names = Tools_FileSystem.subdirectories(context.folder(), false);
        if (names == null) return;
        Collections.sort(names);
        for (String name : names) nameCombo.addItem(name);
        // Nothing is preselected, so getSelection gives "" until the user chooses or types.
        nameCombo.setSelectedIndex(-1);
    }

    public void setValue(String name)
    {
        nameCombo.setSelectedItem(name);
    }

    /** The project name chosen or typed, trimmed ("" when none) */
    public String getSelection()
    {
        // An editable combo is read from its editor, because typed text is not yet the selected
        // item.
        Object item = nameCombo.isEditable() ? nameCombo.getEditor().getItem() : nameCombo.getSelectedItem();
        return item == null ? "" : item.toString().trim();
    }

    public String getValue() { return getSelection(); }

    /** The folder of the chosen project */
    public String getPath() { return context.folder() + getSelection(); }

    public boolean hasSelection() { return isInputValid(); }

    /** True for a usable project name: not empty, no path separators or characters that folders cannot have */
    public boolean isInputValid()
    {
        String name = getSelection();
        // A leading dot rejects "." and ".." along with hidden names.
        if (name.isEmpty() || name.startsWith(".")) return false;
        for (char c : name.toCharArray()) if ("/\\:*?\"<>|".indexOf(c) >= 0) return false;
        // Without NEW the folder must already exist. With NEW any well-formed name passes,
        // existing or not.
        if ((flags & NEW) == 0) return new File(getPath()).isDirectory();
        return true;
    }

    /**
     * These all apply the same check as isInputValid.
     */
    public boolean isReady() { return isInputValid(); }
    public boolean hasValidPath() { return isInputValid(); }
    public boolean isPathValid() { return isInputValid(); }
    public boolean validateStatics() { return isInputValid(); }

    public GenericObjectListener getListener() { return listener; }
    /**
     * Both getters return the same listener.
     */
    public GenericObjectListener getListeners() { return listener; }

    /**
     * One user change can fire both an action and document events, so listeners may hear the same
     * selection more than once.
     */
    @Override public void actionPerformed(ActionEvent e) { listener.broadcast(this, getSelection()); }
    @Override public void insertUpdate(DocumentEvent e) { listener.broadcast(this, getSelection()); }
    @Override public void removeUpdate(DocumentEvent e) { listener.broadcast(this, getSelection()); }
    @Override public void changedUpdate(DocumentEvent e) { listener.broadcast(this, getSelection()); }
}
