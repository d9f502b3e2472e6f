package com.BrasaLin.Job;

/** The stages of a job, as its {@link JobState} records them. */
public enum JobStatus
{
    /**
     * A new job starts here, before it begins working.
     */
    Created,
    Working,
    /**
     * Finished values end a job; the table times all three alike.
     */
    FinishedSuccess,
    FinishedFailure,
    FinishedHalted
}
