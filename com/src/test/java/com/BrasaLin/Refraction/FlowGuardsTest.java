package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.BrasaLin.Data.Sort.TraceIndexEntry;
import com.BrasaLin.Ensemble.Worker.Stacks.TraceStacker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticEnsembleWorker2;
import com.BrasaLin.Refraction.GLI.GLIRefractionModel;
import com.BrasaLin.Refraction.GLI.GliProject;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.RefractionProfile;
import com.BrasaLin.Tools.PanelKind;
import com.BrasaLin.Windows.Shared.RadioChoiceWidget;
import com.BrasaLin.Windows.Shared.ResizableSplitPanel;
import com.BrasaLin.Windows.Shared.TabStripWidget;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The obfuscator's flow guards stay clear in a normal run: each test runs a job twice or over several items, the
 * way a first guard that fired would cut the second run or the later items short.
 */
class FlowGuardsTest {

    @TempDir
    File folder;

    /** A wizard built while a project is open walks all its pages, as does every wizard after it (getActive) */
    @Test
    void wizardsBuiltWhileAProjectIsOpenTakeAllTheirPages() throws Exception {
        RefractionHelper.getInstance().loadProject(new File(folder, "line1").getAbsolutePath());
        for (int wizard = 0; wizard < 2; wizard++) {
            ArrayList<WizardDialog.WizardStep> steps = new ArrayList<>();
            for (int i = 0; i < 3; i++)
                steps.add(new WizardDialog.WizardStep(new JPanel(), "step " + i, "card" + i));
            WizardDialog dialog = new WizardDialog(steps, "wizard", 400, 300);
            for (WizardDialog.WizardStep step : steps)
                assertNotNull(step.component.getParent(), "wizard " + wizard + " lacks " + step.title);
            dialog.dispose();
        }
    }

    /** Trace index entries written one after another are read back one after another (the project's text guards) */
    @Test
    void traceIndexEntriesReadBackInTurn() throws Exception {
        File file = new File(folder, "index.bin");
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            for (int t = 0; t < 3; t++) new TraceIndexEntry(5, t).writeTo(out);
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            for (int t = 0; t < 3; t++) {
                TraceIndexEntry entry = new TraceIndexEntry(in);
                assertEquals(5, entry.ensembleNumber);
                assertEquals(t, entry.traceNumber);
            }
        }
    }

    /** First-break profiles saved one after another are read back whole (the tomography guard is not toggled) */
    @Test
    void refractionProfilesReadBackWhole() throws Exception {
        File file = new File(folder, "profiles.bin");
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            for (int p = 0; p < 3; p++) {
                RefractionProfile profile = new RefractionProfile();
                for (int i = 1; i <= 4; i++) profile.addPoint(100.0 * i, 50.0 * i + p);
                profile.writeTo(out);
            }
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            for (int p = 0; p < 3; p++)
                assertEquals(4, new RefractionProfile(in).getPointCount());
            assertEquals(in.length(), in.getFilePointer());
        }
    }

    /** Stopping a GLI project's gridding leaves the GLI models whole: a travel time comes in ms (GliProject's flags) */
    @Test
    void gliModelsStayWholeAfterAStop() {
        new GliProject().stop();
        GLIRefractionModel model = new GLIRefractionModel();
        model.addPoint(1000.0, 500.0);
        model.compute(false);
        assertEquals(1000.0, model.travelTime(2000.0), 1e-6);
    }

    /** The tab strip shows the tab asked for (FlowFlags' run flag) */
    @Test
    void tabStripSelectsTheTabAskedFor() {
        TabStripWidget strip = new TabStripWidget();
        JPanel first = new JPanel(), second = new JPanel();
        strip.addTab(PanelKind.Add, first, "first");
        strip.addTab(PanelKind.Delete, second, "second");
        strip.selectTab(second);
        assertTrue(second.isVisible());
        assertFalse(first.isVisible());
    }

    /** A tab strip that loses a tab shows the tab it highlights, the first, not the one shown before */
    @Test
    void tabStripShowsTheFirstTabAfterARemoval() {
        TabStripWidget strip = new TabStripWidget();
        JPanel first = new JPanel(), second = new JPanel(), third = new JPanel();
        strip.addTab(PanelKind.Add, first, "first");
        strip.addTab(PanelKind.Delete, second, "second");
        strip.addTab(PanelKind.Add, third, "third");
        strip.selectTab(third);
        strip.removeTab(first);
        assertTrue(second.isVisible());
        assertFalse(third.isVisible());
    }

    /** Marking the second choice available enables it; marking it unavailable disables it */
    @Test
    void radioChoiceEnablesTheSecondChoiceWhenAvailable() {
        RadioChoiceWidget widget = new RadioChoiceWidget(3, "choice");
        widget.setSecondAvailable(false);
        assertFalse(widget.getComponent(1).isEnabled());
        widget.setSecondAvailable(true);
        assertTrue(widget.getComponent(1).isEnabled());
    }

    /** Shrinking a section by 10 percent takes a tenth of its width */
    @Test
    void splitPanelShrinksASectionByThePercentAsked() {
        ResizableSplitPanel panel = new ResizableSplitPanel();
        panel.setSize(195, 100);
        JPanel left = new JPanel(), right = new JPanel();
        panel.addComponent(left, 100.0);
        panel.addComponent(right, 100.0);
        panel.shrinkSection(0, 10.0);
        assertEquals(90, left.getWidth());
        assertEquals(100, right.getWidth());
    }

    /** The synthetic shot gives every trace its samples, not the first only (the workers' string table guard) */
    @Test
    void syntheticShotFillsEveryTrace() {
        Ensemble ensemble = new Ensemble();
        ensemble.dictionary().addEntry("", "", DataType.Double);
        for (int i = 0; i < 4; i++) ensemble.addTrace();
        new SyntheticEnsembleWorker2().performWork(ensemble);
        for (int i = 0; i < 4; i++)
            assertEquals(750, ensemble.trace(i).data().length(), "trace " + i);
    }

    /** The trace stacker's editor offers every stack size (the stacker's debug-mode switch) */
    @Test
    void traceStackerOffersEveryStackSize() throws Exception {
        JComboBox<?> sizes = find(new TraceStacker().editorWidget());
        assertNotNull(sizes);
        assertEquals(10, sizes.getItemCount());
    }

    /** An iterator asked hasNext before its first next walks every ensemble of its source */
    @Test
    void ensembleIteratorWalksEveryEnsemble() throws Exception {
        EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
        sequence.add(new EnsembleWorker_Base() {
            int left = 3;
            @Override public boolean hasMoreEnsembles() { return left > 0; }
            @Override public Ensemble nextEnsemble() { left--; return new Ensemble(); }
        });
        RefractionEnsembleIterator iterator = new RefractionEnsembleIterator(RefractionHelper.getInstance(), true, sequence, "");
        int count = 0;
        while (iterator.hasNext()) {
            iterator.next();
            count++;
        }
        assertEquals(3, count);
    }

    private static JComboBox<?> find(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JComboBox) return (JComboBox<?>) child;
            if (child instanceof Container) {
                JComboBox<?> found = find((Container) child);
                if (found != null) return found;
            }
        }
        return null;
    }
}
