package com.BrasaLin.Refraction;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.ResetableIterator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.Import.ImportLog;

public class RefractionEnsembleIterator implements ResetableIterator<Ensemble> {
    RefractionHelper context;
    Ensemble ensemble;
    boolean sourceFlag;
    protected EnsembleWorker_Sequence workerSequence;
    protected EnsembleWorker_Base inputWorker;
    boolean failed;
    String errorMessage;
    String label;
    boolean initialized = false;
    boolean ready = false;
    boolean halt = false;
    String messageLevel2 = "";
    double percentDone;

    /**
     * Instantiates a new refraction ensemble iterator.
     *
     * @param context        the context
     * @param sourceFlag     the source flag
     * @param workerSequence the worker sequence
     * @param label          the label
     */
    public RefractionEnsembleIterator(RefractionHelper context, boolean sourceFlag, EnsembleWorker_Sequence workerSequence, String label) {
        this.context = context;
        this.sourceFlag = sourceFlag;
        this.workerSequence = workerSequence;
        this.label = label;
    }

    /**
     * Inits the worker.
     *
     * @return true, if successful
     */
    protected boolean initWorker() {
        try {
            //------------------------------------------------------------------
            // Look for the first worker to supply the ensembles
            //------------------------------------------------------------------
            if (this.workerSequence.size() < 1) {
                this.errorMessage = strings[0];
                this.failed = true;
                return false;
            }
            this.inputWorker = this.workerSequence.worker(0);
            // the input worker can do anything it wants with its inputs, but output must be an ensemble
            ParameterTree tree = this.inputWorker.parameterTree();
            String parameter = tree.string_get(strings[1], ImportLog.GatherType.Shot.name());
            if (this.inputWorker.isEnsembleSource()) {
                return true;
            }
            this.errorMessage = strings[2];
            this.failed = true;
            return false;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            this.errorMessage = ex.getMessage();
            this.failed = true;
            return false;
        }
    }

    /**
     * Gets the halt.
     *
     * @return the halt
     */
    public boolean getHalt() {
        return this.halt;
    }

    /**
     * Sets the halt.
     *
     * @param halt the new halt
     */
    public void setHalt(boolean halt) {
        this.halt = halt;
    }

    /**
     * Gets the message level 2.
     *
     * @return the message level 2
     */
    public String getMessageLevel2() {
        return this.messageLevel2;
    }

    /**
     * Gets the percent done.
     *
     * @return the percent done
     */
    public double getPercentDone() {
        return this.percentDone;
    }

    public boolean hasNext() throws Exception {
        this.ensureInitialized();
        return (this.inputWorker.hasMoreEnsembles() && !this.halt);
    }

    @Override
    public Ensemble next() throws Exception {
        boolean enabled = FileUtils.isEnabled();
        //------------------------------------------------------------------
        // Start work on the first ensemble
        //------------------------------------------------------------------
        this.ensureInitialized();
        if (!this.ready) {
            throw new Exception(this.errorMessage);
        }
        // this will produce an ensemble from the input worker
        Ensemble result = this.inputWorker.nextEnsemble();
        //------------------------------------------------------------------
        // Work through the rest of the workers
        //------------------------------------------------------------------
        for (int i = 1; i < this.workerSequence.size(); i++) {
            EnsembleWorker_Base worker = this.workerSequence.worker(i);
            worker.performWork(result);
            result = worker.output(0);
            // when not enabled, stop after the first worker without updating progress
            if (!enabled) {
                return result;
            }
        }
        // some stats about Progress after running thru the sequence
        this.percentDone = this.inputWorker.percentDone();
        this.messageLevel2 = this.inputWorker.x;
        return result;
    }

    /**
     * Ensure initialized.
     *
     * @throws Exception the exception
     */
    void ensureInitialized() throws Exception {
        if (!this.initialized) {
            this.initialized = true;
            boolean flag = this.initWorker();
            if (!flag) {
                throw new Exception(this.errorMessage);
            }
            this.ready = flag;
        }
    }

    public void reset() throws Exception {
        this.ensureInitialized();
        this.halt = false;
        this.messageLevel2 = "";
        this.percentDone = 0.0;
        this.inputWorker.resetInputWorker();
    }

    private static final String[] strings;

    static {
        String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0012';
        int offset = -1;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 75;
                        break;
                    case 1:
                        key = 105;
                        break;
                    case 2:
                        key = 21;
                        break;
                    case 3:
                        key = 74;
                        break;
                    case 4:
                        key = 75;
                        break;
                    case 5:
                        key = 109;
                        break;
                    default:
                        key = 11;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (117 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= dataLength) {
                break;
            }
            chunkLength = data.charAt(offset);
        }
        strings = decoded;
    }
}
