package com.BrasaLin.Job;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Keeps the jobs of the program: runs a submitted {@link JobBase} on a worker thread, records its progress in a
 * {@link JobState} saved in the jobs directory, and tells the registered {@link Executor}s when a state changes.
 */
public class JobManager
{
    public static final String FILE_EXTENSION = ".job";

    /**
     * Created lazily by getInstance under the class lock; the constructor reads the saved states
     * from disk.
     */
    protected static JobManager instance;

    protected final LinkedHashMap<String, JobState> jobs = new LinkedHashMap<String, JobState>();
    protected final ArrayList<JobTarget> targets = new ArrayList<JobTarget>();
    /**
     * Each job has its own thread, so several may run at once; this holds the one started last.
     */
    protected JobBase currentJob = null;
    protected final LinkedHashMap<String, JobBase> runningJobs = new LinkedHashMap<String, JobBase>();
    protected String directory;

    public static synchronized JobManager getInstance()
    {
        if (instance == null) instance = new JobManager();
        return instance;
    }

    protected JobManager()
    {
        String dir = JobState.getDirectory();
        // Without a set directory the jobs folder under java.io.tmpdir is used, e.g. "/tmp" +
        // separator + "jobs".
        if (dir == null || dir.isEmpty())
            dir = System.getProperty("java.io.tmpdir") + File.separator + "jobs";
        directory = dir;
        new File(directory).mkdirs();
        loadJobs();
    }

    /** The folder where the job states are saved. */
    public String getDirectory()
    {
        return directory;
    }

    public synchronized void addExecutor(String label, Executor executor)
    {
        targets.add(new JobTarget(label, executor));
    }

    public synchronized ArrayList<String> getJobKeys()
    {
        return new ArrayList<String>(jobs.keySet());
    }

    public synchronized JobState getJob(String key)
    {
        return jobs.get(key);
    }

    /** The job that runs now, or null. */
    public synchronized JobBase getCurrentJob()
    {
        return currentJob;
    }

    /**
     * Runs the job on a worker thread; its state goes from Created to Working to FinishedSuccess, FinishedFailure
     * (the job threw) or FinishedHalted (it was stopped).
     * @return the key of the job's state
     */
    public String submit(final JobBase job)
    {
        final JobState state = new JobState();
        state.setName(job.getTitle());
        // The state is listed before the thread starts, so getJob finds it at once.
        synchronized (this) { jobs.put(state.getUuid(), state); }
        changed(state.getUuid(), null, state);
        Thread thread = new Thread(new Runnable() {
            public void run() { runJob(job, state); }
        }, "Job " + state.getName());
        // A daemon thread does not keep the JVM alive, so a job still working at exit is cut off
        // without being saved.
        thread.setDaemon(true);
        thread.start();
        return state.getUuid();
    }

    protected void runJob(JobBase job, JobState state)
    {
        synchronized (this) { currentJob = job; runningJobs.put(state.getUuid(), job); }
        long start = System.currentTimeMillis();
        state.setStartDate(new Date(start));
        state.setStatus(JobStatus.Working);
        job.setRunning(true);
        job.resetStartTime();
        changed(state.getUuid(), null, state);
        try
        {
            job.run();
            // A normal return counts as success unless removeJob or actOnJobs cleared the running
            // flag meanwhile; then it counts as halted.
            state.setStatus(job.isRunning() ? JobStatus.FinishedSuccess : JobStatus.FinishedHalted);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            state.setError(e);
            state.setStatus(JobStatus.FinishedFailure);
        }
        long end = System.currentTimeMillis();
        job.setRunning(false);
        state.addInterval(start, end);
        state.setEndDate(new Date(end));
        // Progress is set to 100 for every outcome, failure included.
        state.setProgress(100.0, new Date(end));
        state.setFinished(true);
        // Another job may have become current since; the field is cleared only if it still points
        // to this one.
        synchronized (this) { if (currentJob == job) currentJob = null; runningJobs.remove(state.getUuid()); }
        save(state);
        changed(state.getUuid(), null, state);
    }

    /** Stops the job if it runs, forgets it and deletes its saved state. */
    public void removeJob(String key)
    {
        JobState state;
        synchronized (this)
        {
            JobBase job = runningJobs.get(key);
            if (job != null)
            {
                job.setRunning(false);
                job.stop();
            }
            state = jobs.remove(key);
        }
        new File(fileOf(key)).delete();
        changed(key, state, null);
    }

    /** Acts on the selected jobs: a running one is stopped, a finished one is removed. */
    public void actOnJobs(ArrayList<String> keys)
    {
        for (String key : keys)
        {
            JobState state = getJob(key);
            if (state == null) continue;
            // A working job is only stopped and stays listed; a Created job that has not started
            // yet is left alone.
            if (state.getStatus() == JobStatus.Working)
            {
                JobBase job;
                synchronized (this) { job = runningJobs.get(key); }
                if (job != null) { job.setRunning(false); job.stop(); }
            }
            else if (state.isFinished())
                removeJob(key);
        }
    }

    protected String fileOf(String key)
    {
        // Example: key "abc" gives directory + separator + "abc.job".
        return directory + File.separator + key + FILE_EXTENSION;
    }

    protected void save(JobState state)
    {
        try
        {
            JobState.save(fileOf(state.getUuid()), state);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** Reads the job states saved in the directory. */
    protected void loadJobs()
    {
        File[] files = new File(directory).listFiles();
        // listFiles returns null when the folder is missing or unreadable; then no jobs are
        // loaded.
        if (files == null) return;
        for (File file : files)
        {
            if (!file.getName().endsWith(FILE_EXTENSION)) continue;
            try
            {
                JobState state = JobState.load(file.getPath());
                if (state != null) jobs.put(state.getUuid(), state);
            }
            catch (Exception e)
            {
                // One unreadable file is recorded and skipped so that the others still load.
                ExceptionMonitor.add(e);
            }
        }
    }

    protected void changed(String key, JobState previous, JobState state)
    {
        ArrayList<JobTarget> copy;
        // Listeners are called on a copy and outside the lock, so one may register executors or
        // call back into the manager while being told.
        synchronized (this) { copy = new ArrayList<JobTarget>(targets); }
        for (JobTarget target : copy)
        {
            try
            {
                if (target.target != null) target.target.jobChanged(key, previous, state);
            }
            catch (Exception e)
            {
                // A failing listener is recorded and does not keep the others from being told.
                ExceptionMonitor.add(e);
            }
        }
    }
}
