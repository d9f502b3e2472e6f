package com.BrasaLin.Action.Import;

/**
 * The import of an ECHOS line: the files that the ECHOS wizard listed from the survey's data source and data set,
 * imported like {@link ModelEntry} with its limits, and no more traces than the wizard's trace limit (maximumRows,
 * -1 = all).
 */
public class EchosImport extends ModelEntry
{
    public final String dataSource;
    public final String dataSet;
    public final int maximumRows;

    public EchosImport(String dataSource, String dataSet, int maximumRows)
    {
        super();
        // A null source or set is stored as empty, so displayName can call isEmpty without a null
        // check.
        this.dataSource = dataSource == null ? "" : dataSource;
        this.dataSet = dataSet == null ? "" : dataSet;
        this.maximumRows = maximumRows;
    }

    @Override
    protected long traceLimit()
    {
        // The value passes through unchanged, so -1 still means no limit.
        return maximumRows;
    }

    @Override
    public String displayName()
    {
        String name = super.displayName();
        // With an empty set the base name is returned as is; otherwise the set is added after one
        // space.
        return dataSet.isEmpty() ? name : name + " " + dataSet;
    }
}
