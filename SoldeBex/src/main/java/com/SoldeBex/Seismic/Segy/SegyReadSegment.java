/*
 * Tracks a read position over a SEG-Y file so it can be stepped through ensemble by ensemble,
 * keyed on one header chosen with setHeader. State lives in the file reference, the header index
 * and type, and the ensemble and trace cursors, with -9999 marking values not yet set. Set the
 * file with setSegy and the header with setHeader; each call resets the cursors to the start. No
 * ensembles are reported until a header index of zero or more is set, and exceptions are recorded
 * with ExceptionMonitor.
 */
package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Data structure used to break up SEG-Y file read into manageable parts.
 *
 */
public class SegyReadSegment
{
    protected boolean atEnsembleStart = true;
    protected Segy segyFile = null;
    protected int ensembleIndex = -9999;
    protected int traceIndex = -9999;
    protected int headerIndex = -9999;
    protected int headerValue = -9999;
    protected DataType headerDataType = DataType.Int;
    protected DataType dataType = DataType.Int;


    /**
     * Built once in the static block by XORing each character with seed ^ a key that cycles every
     * seven positions.
     */
    private static final String nextEnsembleErrorMessage;

    static {
        // decode the error message
        char[] chars = "".toCharArray();
        int seed = 81;
        for (int charIndex = 0; charIndex < chars.length; charIndex++) {
            char ch = chars[charIndex];
            int key;
            switch (charIndex % 7) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 78;
                    break;
                case 4:
                    key = 19;
                    break;
                case 5:
                    key = 94;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[charIndex] = (char) (ch ^ (seed ^ key));
        }
        nextEnsembleErrorMessage = new String(chars).intern();
    }


    public Ensemble nextEnsemble()
            throws Exception
    {
        try {
            try {
                // Asking for an ensemble past the last one throws, carrying the prepared message.
                if (!hasMoreEnsembles()) {
                    throw new Exception(nextEnsembleErrorMessage);
                }
                return null;
            }
            catch (Exception e) {
                throw wrapException(e);
            }
        }
        catch (Exception e) {
            // Each failure is recorded before being rethrown, so callers still see it;
            // wrapException passes the same exception through, so it is logged once.
            ExceptionMonitor.add(e);
            throw e;
        }
    }


    public boolean hasMoreEnsembles()
    {
        // The checks run in order and the first one that fails gives false. This method never
        // throws, because any exception is logged and turned into false.
        try {
            if (segyFile == null) {
                return false;
            }
            if (!segyFile.isFileOK()) {
                return false;
            }
            if (segyFile.traceCount() < 1) {
                return false;
            }
            // The header index starts at -9999, so no ensembles are reported before setHeader is
            // called.
            if (headerIndex < 0) {
                return false;
            }
            // Right after a reset, at least one ensemble remains once the checks above have
            // passed.
            if (atEnsembleStart) {
                return true;
            }
            // With traceCount 10, traceIndex 8 leaves trace 9 unread and gives true; at 9 the last
            // trace is done and it gives false.
            if (traceIndex < segyFile.traceCount() - 1) {
                return true;
            }
            return false;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }


    /**
     * Keeps the file and header; only the cursors go back to before the first ensemble.
     */
    public void reset()
    {
        atEnsembleStart = true;
        ensembleIndex = -9999;
        traceIndex = -9999;
    }


    public void setHeader(int headerIndex, DataType dataType)
    {
        try {
            this.headerIndex = headerIndex;
            headerDataType = dataType;
            // A new header drops any value read under the old one before the cursors restart.
            headerValue = -9999;
            reset();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    public void setSegy(Segy segyFile)
    {
        try {
            this.segyFile = segyFile;
            reset();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    public Segy segy()
    {
        return segyFile;
    }


    private static Exception wrapException(Exception inputException)
    {
        // Returns the same exception unchanged.
        return inputException;
    }
}
