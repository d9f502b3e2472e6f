package com.BrasaLin.Job;

/** Is told by the {@link JobManager} when the state of a job changes. */
public interface Executor
{
    /**
     * previous is null when a job is added or updated; state is null after removal.
     */
    void jobChanged(String key, JobState previous, JobState state);
}
