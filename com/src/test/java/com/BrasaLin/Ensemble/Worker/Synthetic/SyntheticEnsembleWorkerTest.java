package com.BrasaLin.Ensemble.Worker.Synthetic;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SyntheticEnsembleWorkerTest {

    /** The count fields hold their numbers at an ordinary width, not a width of thousands of columns */
    @Test
    void editorHasAnOrdinaryWidth() throws Exception {
        int width = new SyntheticEnsembleWorker().editorWidget().getPreferredSize().width;
        assertTrue(width < 2000, "editor width " + width);
    }
}
