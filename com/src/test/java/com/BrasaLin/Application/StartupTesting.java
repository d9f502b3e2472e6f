package com.BrasaLin.Application;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

/**
 * What the tests behind the licence check share: a home folder, a small SEG-Y file, answers to modal windows, the
 * status a call exits with.
 */
public class StartupTesting
{
    /** A fresh home folder (the statics projects folder too, as its hidden sub-folder name is "") */
    public static File home() throws Exception
    {
        // Each call makes a new temporary folder, so tests never see files that an earlier test
        // left behind.
        File home = Files.createTempDirectory("home").toFile();
        Preferences.userRoot().put("", home.getAbsolutePath());
        SharedApplicationData.singleton().setHomePath(home.getAbsolutePath());
        return home;
    }

    /** Writes two shots of 12 traces (25 m apart, 200 samples of 2 ms) with a first break at offset / 2000 m/s */
    public static File segy(File folder, String name) throws Exception
    {
        Ensemble ensemble = new Ensemble();
        String table = Segy_Dictionary.TABLE_NAME;
        int record = ensemble.dictionary().addEntry(table, Segy_Dictionary.FIELD_RECORD, DataType.Int);
        int channel = ensemble.dictionary().addEntry(table, Segy_Dictionary.TRACE_NUMBER, DataType.Int);
        int sourceX = ensemble.dictionary().addEntry(table, Segy_Dictionary.SOURCE_X, DataType.Double);
        int groupX = ensemble.dictionary().addEntry(table, Segy_Dictionary.GROUP_X, DataType.Double);
        File file = new File(folder, name);
        Segy_Exporter exporter = new Segy_Exporter();
        exporter.c = file.getAbsolutePath();
        exporter.dictionary = new Segy_Dictionary();
        // The file is prepared once, before any ensemble is appended. Both shots go into the same
        // file.
        exporter.prepareFile();
        for (int shot = 0; shot < 2; shot++)
        {
            // One ensemble and its dictionary serve both shots. The first shot's traces are
            // cleared before the second shot is built, so the header indexes above stay valid.
            ensemble.clearTraces(false);
            for (int t = 0; t < 12; t++)
            {
                EnsembleTrace trace = ensemble.addTrace();
                trace.header().putInt(record, 100 + shot);
                trace.header().putInt(channel, 1 + t);
                // The shots are at x 1000 and 1150. The receivers run from 1000 to 1275 in steps
                // of 25.
                trace.header().putDouble(sourceX, 1000 + 150 * shot);
                trace.header().putDouble(groupX, 1000 + 25 * t);
                float[] samples = new float[200];
                // The first-break sample is |offset| / 2000 m/s / 0.002 s, truncated. Shot 1 and
                // trace 0 are 150 m apart, which gives 0.075 s and sample 37. The largest offset,
                // 275 m, gives sample 68, well inside the 200 samples.
                int pick = (int) (Math.abs(25 * t - 150 * shot) / 2000.0 / 0.002);
                for (int k = pick; k < samples.length; k++)
                    samples[k] = (float) Math.sin(0.3 * (k - pick));
                trace.data().insertArray(samples, samples.length);
                trace.data().setSampleInterval(2f);
            }
            exporter.appendEnsemble(ensemble);
        }
        return file;
    }

    /**
     * Answers the first window that shows and matches, once: the answer runs on the event thread. Returns the
     * thread that waits for it (it gives up after 60 s).
     */
    public static Thread answer(Predicate<Window> which, Consumer<Window> action)
    {
        Thread thread = new Thread(() -> {
            // Interrupting the thread ends the wait quietly, with no answer given.
            try
            {
                // The loop polls every 100 ms (the sleep is the loop step) until 60 s have passed.
                for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(100))
                    for (Window window : Window.getWindows())
                        if (window.isShowing() && which.test(window))
                        {
                            // It pauses briefly so that a window which has only just become
                            // showing is not answered at once.
                            Thread.sleep(300);
                            // Returning ends the thread, so at most one window is ever answered.
                            SwingUtilities.invokeLater(() -> action.accept(window));
                            return;
                        }
            }
            catch (InterruptedException e)
            {
            }
        });
        // As a daemon, a wait that is never answered cannot keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** A window that holds a component of the type */
    public static Predicate<Window> holding(Class<?> type)
    {
        return window -> find(window, type) != null;
    }

    /** The first component of the type in the container, depth first */
    public static <T> T find(Component component, Class<T> type)
    {
        // The component itself is tested before its children.
        if (type.isInstance(component))
            return type.cast(component);
        // The search is depth first, so the first child whose subtree holds a match wins.
        if (component instanceof Container container)
            for (Component inner : container.getComponents())
                if (find(inner, type) != null)
                    return find(inner, type);
        return null;
    }

    /** The first exception caught since the monitor's count with a frame that the test names (windows' timers throw too) */
    public static Exception caught(int since, Predicate<StackTraceElement> frame)
    {
        // The row count is read on every pass, so exceptions that arrive while the loop runs are
        // checked too.
        for (int k = since; k < ExceptionMonitor.instance().getRowCount(); k++)
            if (Arrays.stream(ExceptionMonitor.instance().getEntry(k).exception.getStackTrace()).anyMatch(frame))
                return ExceptionMonitor.instance().getEntry(k).exception;
        return null;
    }

    /** A field of the object (of its class or a super class), whatever its access */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name)
    {
        // The walk goes from the object's class up to Object, so a field in a subclass hides a
        // super class field of the same name.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass())
            try
            {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                // The cast is unchecked: a wrong T only fails where the caller uses the value.
                return (T) field.get(object);
            }
            catch (NoSuchFieldException e)
            {
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        // No class in the chain declares the name.
        throw new IllegalArgumentException(name);
    }

    /** The status that the call first exits with (-1 when it does not exit) */
    @SuppressWarnings("removal")
    public static int exitStatus(Runnable call)
    {
        // The status is kept in an array so the anonymous manager can write to it.
        int[] status = { -1 };
        SecurityManager before = System.getSecurityManager();
        // System.setSecurityManager is deprecated for removal. Recent runtimes throw
        // UnsupportedOperationException unless they are started to allow it.
        System.setSecurityManager(new SecurityManager()
        {
            public void checkExit(int code)
            {
                // Only the first exit code is kept; later exits are still blocked.
                if (status[0] == -1) status[0] = code;
                // Throwing stops System.exit from ending the JVM and unwinds the call.
                throw new SecurityException("exit " + code);
            }

            // Every other permission is granted, so the call runs as it would without a manager.
            public void checkPermission(Permission permission)
            {
            }
        });
        // Any SecurityException ends the call quietly. One not caused by an exit leaves the status
        // at -1.
        try
        {
            call.run();
        }
        catch (SecurityException e)
        {
        }
        finally
        {
            // The previous manager is put back even when the call throws something else.
            System.setSecurityManager(before);
        }
        return status[0];
    }
}
