/*
 * Checks the stack code against synthetic gathers whose single arrival is known: a semblance scan
 * over velocity, a refraction stack over one station, a velocity flag placed at the gathers' mean
 * midpoint, auto-picking on a stored semblance profile, and a flag moved in the stack window being
 * saved. Every numeric test builds its data with gather, so the velocity given there is the one
 * each assertion expects back.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;

import com.BrasaLin.Application.StartupTesting;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Stack.StackPanel;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SemblanceStackTest {

    /** A gather whose arrival comes at 40 ms + |x| / velocity: a wavelet on every trace, 4 ms samples */
    static Ensemble gather(double velocity) {
        // Offsets run 100 to 980 m in 80 m steps, and samples are 4 ms apart over 200 samples. At
        // 2000 m/s the nearest trace peaks at 40 + 1000 * 100 / 2000 = 90 ms.
        Ensemble ensemble = new Ensemble();
        int offsetIndex = ensemble.dictionary().addEntry(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.OFFSET, DataType.Double);
        for (int k = 0; k < 12; k++) {
            double offset = 100.0 + 80.0 * k;
            double arrival = 40.0 + 1000.0 * offset / velocity;
            float[] samples = new float[200];
            for (int s = 0; s < samples.length; s++) {
                // u is the distance from the arrival in units of 8 ms, so the wavelet peaks at
                // exactly 1 where 4 * s equals the arrival.
                double u = (4.0 * s - arrival) / 8.0;
                samples[s] = (float) ((1.0 - 2.0 * u * u) * Math.exp(-u * u));
            }
            EnsembleTrace trace = ensemble.addTrace();
            trace.data().insertArray(samples, samples.length);
            trace.data().setSampleInterval(4.0f);
            try {
                // Alternating the sign of the offset makes the arrival depend on the absolute
                // offset only, so a stack that used the signed value would not line up.
                trace.header().putDouble(offsetIndex, (k % 2 == 0 ? 1 : -1) * offset);
            } catch (Exception e) {
                fail(e);
            }
        }
        return ensemble;
    }

    @Test
    void semblancePeaksAtTheVelocityOfTheArrival() {
        StackAccumulator accumulator = new StackAccumulator();
        accumulator.accumulate(gather(2000.0), true);
        SemblanceStack stack = new SemblanceStack(accumulator);
        stack.setVelocityRange(1000.0, 4000.0);
        // 31 steps over 1000 to 4000 m/s put the velocities 100 m/s apart, so index 10 is 2000 m/s
        // and index 30 is 4000 m/s.
        stack.setStepCount(31);
        stack.setTimeRange(0.0, 200.0);
        stack.compute(51, 2);
        assertEquals(2000.0, stack.peakVelocity(), 1e-6);

        float[] atArrival = new float[stack.getVelocityCount()];
        // 40 ms is the zero-offset time of the arrival, where the right velocity should give
        // semblance near 1.
        stack.extractAtTime(40.0, atArrival);
        assertEquals(1.0, atArrival[10], 0.05);
        assertTrue(atArrival[30] < 0.5f);
    }

    /** The refraction stack of a station stacks at the best velocity: the arrival stands at its intercept time */
    @Test
    void refractionStackAtTheBestVelocity() {
        // The gather's intercept is 40 ms, which at 4 ms samples is index 10. A peak there near 1
        // means the traces were stacked at a velocity that aligned them.
        float[] stack = new StackAccumulator().accumulate(gather(2500.0), new float[] { 0f, 0f }, 0f, 5000f, 1000.0, 4000.0, 100.0);
        int peak = 0;
        for (int s = 1; s < stack.length; s++) if (stack[s] > stack[peak]) peak = s;
        assertEquals(10, peak);
        assertEquals(1.0, stack[peak], 0.05);
    }

    /** The velocity stack of a gather goes into the flag at the mean midpoint of its traces */
    @Test
    void velocityStackFlagAtTheMidpointOfTheGather() throws Exception {
        Flags flags = new Flags();
        // Two shots 1000 m apart along x give two separate flags, each at its own gather's mean
        // midpoint.
        for (double shotX : new double[] { 0.0, 1000.0 }) {
            Ensemble ensemble = gather(2000.0);
            String t = Segy_Dictionary.TABLE_NAME;
            int sx = ensemble.dictionary().addEntry(t, Segy_Dictionary.SOURCE_X, DataType.Double);
            int gx = ensemble.dictionary().addEntry(t, Segy_Dictionary.GROUP_X, DataType.Double);
            int sy = ensemble.dictionary().addEntry(t, Segy_Dictionary.SOURCE_Y, DataType.Double);
            int gy = ensemble.dictionary().addEntry(t, Segy_Dictionary.GROUP_Y, DataType.Double);
            for (int k = 0; k < ensemble.traceCount(); k++) {
                ensemble.trace(k).header().putDouble(sx, shotX);
                ensemble.trace(k).header().putDouble(gx, shotX + 200.0 + 20.0 * k);
                ensemble.trace(k).header().putDouble(sy, 500.0);
                ensemble.trace(k).header().putDouble(gy, 500.0);
            }
            // The coordinates come from the source and group headers, not from the signed offsets
            // that gather wrote.
            new StackAccumulator().accumulate(ensemble, flags, 0f, 2000.0);
        }
        assertEquals(2, flags.count());
        // the midpoints are shotX + 100 + 10 k, k = 0..11: their mean is shotX + 155
        assertTrue(flags.select((int) Math.floor(155.0 / flags.cellSize), (int) Math.floor(500.0 / flags.cellSize)));
        assertEquals(155.0, flags.geometry.x, 1e-9);
        assertEquals(500.0, flags.geometry.y, 1e-9);
        assertTrue(flags.select((int) Math.floor(1155.0 / flags.cellSize), (int) Math.floor(500.0 / flags.cellSize)));
        assertEquals(2000.0, flags.geometry.velocity, 0.0);
    }

    /** Picks of a station's velocity function follow the semblance peaks of its panel */
    @Test
    void autoPickFindsThePanelPeak() {
        StackAccumulator accumulator = new StackAccumulator();
        accumulator.accumulate(gather(3000.0), true);
        SemblanceStack stack = new SemblanceStack(accumulator);
        stack.setVelocityRange(1000.0, 4000.0);
        stack.setStepCount(31);
        stack.setTimeRange(0.0, 200.0);
        stack.compute(51, 2);
        SemblanceGrid grid = new SemblanceGrid(null);
        // These axes match the stack's velocity and time axes, so profile index 0 reads the values
        // that storeProfile wrote.
        grid.setAxes(1000.0, 4000.0, 31, 0.0, 200.0, 51);
        stack.storeProfile(0, grid);
        SemblanceProfile profile = new SemblanceProfile();
        profile.attach(grid, 0);
        profile.autoPick();
        assertTrue(profile.getPickCount() >= 1);
        // The tolerance of 100 m/s is one velocity step.
        assertEquals(3000.0, profile.velocityAt(40.0), 100.0);
    }

    /** A flag moved with the R key over the stack window's map is kept in the project's flag file */
    @Test
    void stackPanelSavesTheFlagMovedByKey() throws Exception {
        StartupTesting.home();
        RefractionHelper.instance().loadProject("stack");
        StackPanel[] panel = new StackPanel[1];
        // The panel is built on the event thread, and invokeAndWait keeps the test waiting until
        // it exists.
        SwingUtilities.invokeAndWait(() -> panel[0] = new StackPanel());
        String key = StartupTesting.field(panel[0], "sourceKey");
        StackParameters parameters = RefractionHelper.instance().getStackParameters();
        Flags flags = parameters.getFlags(key);
        flags.add(100.0, 100.0, 2000.0, new float[] { 1f });
        assertTrue(flags.select(4, 4));
        // The flag is saved before the move, so the file already holds it at cell 4, 4.
        parameters.save(key);

        PlotCanvas canvas = StartupTesting.<PlotPanel>field(panel[0], "canvasPanel").getCanvas();
        // shift is the world x-span of the 50-pixel drag, truncated to an int.
        int shift = (int) (canvas.getTransform().toWorldX(60) - canvas.getTransform().toWorldX(10));
        SwingUtilities.invokeAndWait(() -> {
            canvas.mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false, MouseEvent.BUTTON1));
            canvas.mouseMoved(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, 60, 10, 0, false));
            canvas.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_R, 'r'));
        });
        // The flags are read again from the project path instead of the helper's instance, so only
        // what was written to disk counts. A shift of 0 fails the test, so an unmoved flag cannot
        // pass.
        Flags saved = new StackParameters(RefractionHelper.instance().projectPath()).getFlags(key);
        assertTrue(shift != 0 && saved.select(4 + shift, 4), "the flag is saved at its new cell");
    }
}
