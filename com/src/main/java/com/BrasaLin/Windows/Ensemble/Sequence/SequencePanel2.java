/*
 * Edits a processing sequence in place: a button row sits above a vertical split of the worker
 * list and a holder for the selected worker's editor. Every change goes through the sequence's own
 * selected index, and refresh reads that index back to swap the editor and enable the buttons.
 * Remove, Up and Down copy the workers into a list, reorder it and write the whole list back
 * through setWorkers, which also marks the sequence dirty, while adding goes through the menu
 * button's callback. The panel is registered as the sequence's listener, so notifications from it
 * refresh the view too.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The editor of a processing sequence: the list of its workers ({@link SequencePanel}), buttons to add a
 * worker ({@link WorkerMenuButton}), remove the selected one or move it up or down, and the editor of
 * the selected worker.
 */
public class SequencePanel2 extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, WorkerMenuButton.WorkerSelectionListener
{
    protected final EnsembleWorker_Sequence sequence;
    protected SequencePanel list;
    protected WorkerMenuButton addButton;
    protected JButton removeButton = new JButton("Remove");
    protected JButton upButton = new JButton("Up");
    protected JButton downButton = new JButton("Down");
    protected JPanel editorHolder = new JPanel(new BorderLayout());
    /**
     * The worker whose editor sits in the holder, compared by identity so the editor is only
     * swapped when the selection moves to another worker.
     */
    protected EnsembleWorker_Base shownWorker;

    public SequencePanel2(EnsembleWorker_Sequence sequence)
    {
        super(Direction.Vertical, 3, null);
        this.sequence = sequence;
        try
        {
            LinearLayoutWidget buttons = createHorizontal(3, null, 0);
            // The panel itself is the menu button's selection listener, so a picked worker reaches
            // onWorkerSelected.
            addButton = new WorkerMenuButton(sequence, true, this);
            buttons.addComponent(addButton, 0);
            buttons.addComponent(removeButton, 0);
            buttons.addComponent(upButton, 0);
            buttons.addComponent(downButton, 0);
            buttons.addStretch(10);
            removeButton.addActionListener(this);
            upButton.addActionListener(this);
            downButton.addActionListener(this);
            list = new SequencePanel(sequence);
            JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, list, editorHolder);
            split.setResizeWeight(0.5);
            addComponent(split, 10);
            // Registered before the first refresh so later notifications from the sequence refresh
            // the panel; the refresh below fills the editor and the button states from the start.
            sequence.addListener(this);
            refresh();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** Shows the list and the editor of the selected worker again */
    public void refresh()
    {
        try
        {
            int selected = sequence.getSelectedIndex();
            EnsembleWorker_Base worker = selected >= 0 && selected < sequence.size() ? sequence.worker(selected) : null;
            // Only a different worker rebuilds the holder, so a reorder that keeps the same worker
            // selected keeps its editor widget.
            if (worker != shownWorker)
            {
                editorHolder.removeAll();
                JComponent editor = worker == null ? null : worker.editorWidget();
                if (editor != null) editorHolder.add(editor, BorderLayout.CENTER);
                shownWorker = worker;
                editorHolder.revalidate();
            }
            removeButton.setEnabled(worker != null);
            // With three workers, Up is enabled for selections 1 and 2, and Down for 0 and 1.
            upButton.setEnabled(worker != null && selected > 0);
            downButton.setEnabled(worker != null && selected < sequence.size() - 1);
            list.repaint();
            editorHolder.repaint();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** Appends a worker and selects it */
    @Override
    public void onWorkerSelected(EnsembleWorker_Base worker)
    {
        sequence.add(worker);
        sequence.setSelectedIndex(sequence.size() - 1);
        sequence.setDirty(true);
        refresh();
    }

    /** Replaces the workers of the sequence by a list, selecting one */
    protected void setWorkers(ArrayList<EnsembleWorker_Base> workers, int selected)
    {
        sequence.clear();
        for (EnsembleWorker_Base worker : workers) sequence.add(worker);
        sequence.setSelectedIndex(selected);
        sequence.setDirty(true);
        refresh();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            int selected = sequence.getSelectedIndex();
            // Each button needs a selected worker; with none, or an index past the end, nothing
            // changes.
            if (selected < 0 || selected >= sequence.size()) return;
            ArrayList<EnsembleWorker_Base> workers = new ArrayList<EnsembleWorker_Base>();
            for (int i = 0; i < sequence.size(); i++) workers.add(sequence.worker(i));
            if (e.getSource() == removeButton)
            {
                workers.remove(selected);
                // Keeps the position or moves to the new last worker: removing index 2 of three
                // selects 1, and removing the only worker selects -1, which leaves no editor
                // shown.
                setWorkers(workers, Math.min(selected, workers.size() - 1));
            }
            else if (e.getSource() == upButton && selected > 0)
            {
                // remove returns the moved worker, which is put back one place earlier: [A, B, C]
                // with 2 selected becomes [A, C, B] with 1 selected.
                workers.add(selected - 1, workers.remove(selected));
                setWorkers(workers, selected - 1);
            }
            else if (e.getSource() == downButton && selected < workers.size() - 1)
            {
                // [A, B, C] with 0 selected becomes [B, A, C] with 1 selected.
                workers.add(selected + 1, workers.remove(selected));
                setWorkers(workers, selected + 1);
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object data)
    {
        // Notifications from any other source are ignored.
        if (source == sequence) refresh();
    }
}
