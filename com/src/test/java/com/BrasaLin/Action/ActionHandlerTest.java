/*
 * Tests that an ActionHandler runs its queued actions in order, records a status for each row, and
 * stops at the first failure. The Step subclass logs its name into a shared list, asserts that its
 * prepare hook ran first, reports progress, and can be told to fail with a message. The tests run
 * the queue on a JobRunner thread and also directly through runActions with a JobProgress. They
 * then check the log order, each row's status and the failure text.
 */
package com.BrasaLin.Action;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class ActionHandlerTest
{
    /** Records its order of running; fails when told to. */
    static class Step extends ActionBase
    {
        /**
         * Every Step in a test shares this list, so its order is the order in which the handler
         * ran them.
         */
        final ArrayList<String> log;
        final boolean fail;
        /**
         * Only prepare sets this, so the assertion in execute fails if the handler calls execute
         * without calling prepare first.
         */
        boolean prepared = false;

        Step(String name, ArrayList<String> log, boolean fail)
        {
            this.actionName = name;
            this.log = log;
            this.fail = fail;
        }

        @Override
        protected void prepare() { prepared = true; }

        @Override
        public boolean execute(IProgressMonitor monitor)
        {
            assertTrue(prepared, "prepare runs before execute");
            log.add(actionName);
            monitor.setMessage_Level1(actionName);
            monitor.setPercentDone(50);
            // The failure test expects the status "FAILED: no data", so the errorMessage set here
            // ends up in the row's status text.
            if (fail) { errorMessage = "no data"; hasError = true; return false; }
            return true;
        }
    }

    @Test
    void queueRunsInOrderToItsEndOnTheRunnerThread() throws Exception
    {
        ArrayList<String> log = new ArrayList<String>();
        ActionHandler handler = new ActionHandler();
        handler.addAction(new Step("a", log, false));
        // Queued with add rather than addAction; the expected log a, b, c only holds if both calls
        // append to the same queue in order.
        handler.add(new Step("b", log, false));
        handler.addAction(new Step("c", log, false));
        JobRunner runner = new JobRunner();
        runner.setHandler(handler);
        runner.startJob();
        // Waits at most 10 s; isFinished then tells a finished job apart from a timed-out wait.
        runner.join(10000);
        assertTrue(runner.isFinished());
        assertEquals(java.util.List.of("a", "b", "c"), log);
        assertEquals(3, runner.getTableModel().getRowCount());
        for (int row = 0; row < 3; row++)
            assertEquals(ActionHandler.DONE, handler.getValueAt(row, JobRunner.COLUMN_STATUS));
        // Each step sets the level-1 message, so the progress keeps the message of the last step
        // run, "c".
        assertEquals("c", runner.getProgress().getText(0));
        assertTrue(runner.getProgress().hasRate());
    }

    @Test
    void failedActionStopsTheQueueAndReportsItsError()
    {
        ArrayList<String> log = new ArrayList<String>();
        ActionHandler handler = new ActionHandler();
        handler.addAction(new Step("a", log, false));
        handler.addAction(new Step("b", log, true));
        handler.addAction(new Step("c", log, false));
        // runActions returns false on a failure, and the log a, b shows that c never ran.
        assertFalse(handler.runActions(new JobProgress()));
        assertEquals(java.util.List.of("a", "b"), log);
        assertEquals(ActionHandler.DONE, handler.getStatus(0));
        assertEquals(ActionHandler.FAILED + ": no data", handler.getValueAt(1, JobRunner.COLUMN_STATUS));
        assertEquals(ActionHandler.SKIPPED, handler.getStatus(2));
    }

    @Test
    void actionThatThrowsOrIsCancelledFails()
    {
        ActionHandler handler = new ActionHandler();
        handler.addAction(new ActionBase() {
            @Override public boolean execute(IProgressMonitor monitor) { throw new IllegalStateException("broken"); }
        });
        assertFalse(handler.runActions(new JobProgress()));
        // An exception thrown from execute is reported like errorMessage: its message follows
        // "FAILED: ".
        assertEquals(ActionHandler.FAILED + ": broken", handler.getValueAt(0, JobRunner.COLUMN_STATUS));

        // Empties the queue so that the cancelled action is the only row, row 0.
        handler.clearActions();
        ActionBase cancelled = new ActionBase() {
            // cancel sets abortRequested, so execute returns false; the handler reports this as
            // CANCELLED rather than FAILED.
            @Override public boolean execute(IProgressMonitor monitor) { cancel(monitor); return !abortRequested; }
        };
        handler.addAction(cancelled);
        assertFalse(handler.runActions(new JobProgress()));
        assertEquals(ActionHandler.CANCELLED, handler.getStatus(0));
    }
}
