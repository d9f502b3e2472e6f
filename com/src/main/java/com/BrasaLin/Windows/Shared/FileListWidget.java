/*
 * Keeps an editable list of path strings in a Swing list model, changed through three buttons or
 * by calls, and reports changes through a GenericObjectListener. Button clicks route into
 * actionPerformed; adding goes through addFiles to addAll, which merges without duplicates, sorts
 * when asked and rebuilds the model, then changed broadcasts with this widget as source and null
 * data. setItems replaces the contents and broadcasts only when told to. Remove broadcasts only
 * when something was selected; clear always broadcasts.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A list of file paths that the user edits: add files (a file chooser, several at a time), remove the selected
 * ones, clear. Every change is broadcast to the change listener's listeners.
 */
public class FileListWidget extends JPanel implements ActionListener
{
    /**
     * When true, addAll sorts the whole merged list in natural String order, so entries already
     * present are reordered as well.
     */
    public boolean sorted = true;

    protected final DefaultListModel<String> model = new DefaultListModel<String>();
    protected final JList<String> list = new JList<String>(model);
    protected final GenericObjectListener changeListener = new GenericObjectListener();
    protected final JButton addButton = new JButton("Add...");
    protected final JButton removeButton = new JButton("Remove");
    protected final JButton clearButton = new JButton("Clear");
    /**
     * Remembers the folder of the last accepted selection so the next chooser opens there; null
     * starts the chooser in its default folder.
     */
    protected File lastDirectory = null;

    public FileListWidget(String title)
    {
        super(new BorderLayout());
        try
        {
            // A null or empty title leaves the panel without a titled border.
            if (title != null && !title.isEmpty()) setBorder(BorderFactory.createTitledBorder(title));
            add(new JScrollPane(list), BorderLayout.CENTER);
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
            buttons.add(addButton);
            buttons.add(removeButton);
            buttons.add(clearButton);
            add(buttons, BorderLayout.SOUTH);
            addButton.addActionListener(this);
            removeButton.addActionListener(this);
            clearButton.addActionListener(this);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** Told of every change of the list. */
    public GenericObjectListener getChangeListener()
    {
        return changeListener;
    }

    public ArrayList<String> getItems()
    {
        ArrayList<String> items = new ArrayList<String>();
        // Returns a fresh copy of the model's contents; changing it does not change the list.
        for (int i = 0; i < model.size(); i++) items.add(model.get(i));
        return items;
    }

    public ArrayList<String> getFiles() { return getItems(); }
    public ArrayList<String> getFileNames() { return getItems(); }

    /**
     * Replaces the list.
     * @param notify true: tell the listeners
     */
    public void setItems(ArrayList<String> items, boolean notify)
    {
        model.clear();
        // A null argument leaves the list empty.
        if (items != null) addAll(items);
        if (notify) changed();
    }

    public void setFiles(ArrayList<String> items, boolean notify) { setItems(items, notify); }
    public void setFileNames(ArrayList<String> items, boolean notify) { setItems(items, notify); }

    /** Adds the paths that the list does not hold yet (sorted if {@link #sorted}) and tells the listeners. */
    public void addFiles(ArrayList<String> paths)
    {
        addAll(paths);
        changed();
    }

    protected void addAll(ArrayList<String> paths)
    {
        // Merges into a copy: list [b, d] with paths [a, d, null] becomes [b, d, a], then sorted
        // [a, b, d]. Nulls and paths already present, including repeats within paths, are skipped.
        ArrayList<String> items = getItems();
        for (String path : paths)
            if (path != null && !items.contains(path)) items.add(path);
        if (sorted) Collections.sort(items);
        // The model is rebuilt entirely instead of inserting, so its order matches the merged
        // list.
        model.clear();
        for (String item : items) model.addElement(item);
    }

    protected void changed()
    {
        // Listeners get no data and must read getItems themselves.
        changeListener.broadcast(this, null);
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if (event.getSource() == addButton)
            {
                JFileChooser chooser = new JFileChooser(lastDirectory);
                chooser.setMultiSelectionEnabled(true);
                // Cancelling the chooser returns without changing the list or broadcasting.
                if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
                ArrayList<String> paths = new ArrayList<String>();
                for (File file : chooser.getSelectedFiles()) paths.add(file.getPath());
                lastDirectory = chooser.getCurrentDirectory();
                addFiles(paths);
            }
            else if (event.getSource() == removeButton)
            {
                int[] selected = list.getSelectedIndices();
                // Removes from the highest index down so earlier removals do not shift the indices
                // still to remove; with {1, 3} selected, index 3 goes first, then 1.
                for (int i = selected.length - 1; i >= 0; i--) model.remove(selected[i]);
                if (selected.length > 0) changed();
            }
            else if (event.getSource() == clearButton)
            {
                model.clear();
                changed();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
