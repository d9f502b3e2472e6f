package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The stack flag sets of a project, by name (the source key), each kept in a file of the stack
 * folder of the project. Listeners hear when a set is loaded or saved.
 */
public class StackParameters
{
    public static final String FOLDER = "stacks";
    public static final String SUFFIX = ".flags";
    public static final String DEFAULT_KEY = "default";

    /** Hears of changes of the flag sets */
    public interface Listener {
        void onParameterChanged(String state, Value value);
    }

    /** A change: the name of the set and the set */
    public static class Value {
        public final String key;
        public final Flags flags;
        public Value(String key, Flags flags) { this.key = key; this.flags = flags; }
    }

    protected String folder;
    protected LinkedHashMap<String, Flags> sets = new LinkedHashMap<String, Flags>();
    protected ArrayList<Listener> listeners = new ArrayList<Listener>();

    /** The flag sets of a project folder (null: sets kept in memory only) */
    public StackParameters(String projectPath) {
        // A null folder means no file is ever read or written; the sets live only in memory.
        folder = projectPath == null ? null : Tools_FileSystem.confirmSubDirectoryExists(projectPath, FOLDER);
        if (folder == null) return;
        for (String file : Tools_FileSystem.files(folder, false)) {
            // The key is the file name without its suffix, so "east.flags" loads as "east".
            if (file.endsWith(SUFFIX)) load(file.substring(0, file.length() - SUFFIX.length()));
        }
    }

    public void addListener(Listener listener) { if (!listeners.contains(listener)) listeners.add(listener); }

    protected void fire(String state, String key) {
        Value value = new Value(key, sets.get(key));
        // Listeners are called from a copy of the list, so one may add listeners while it is being
        // notified.
        for (Listener listener : new ArrayList<Listener>(listeners)) listener.onParameterChanged(state, value);
    }

    /** Names of the flag sets; there is always at least the default one */
    public ArrayList<String> getKeys() {
        // Asking for the keys of an empty map adds the default set to it.
        if (sets.isEmpty()) sets.put(DEFAULT_KEY, new Flags());
        return new ArrayList<String>(sets.keySet());
    }
    public ArrayList<String> flagNames() { return getKeys(); }

    /** The flag set of a name, made empty when there is none */
    public Flags getFlags(String key) {
        Flags flags = sets.get(key);
        if (flags == null) {
            flags = new Flags();
            // A lookup creates and keeps an empty set, so load and save always have a set to work
            // on.
            sets.put(key, flags);
        }
        return flags;
    }
    public Flags flags(String key) { return getFlags(key); }

    /**
     * Folder and key are joined with no separator added.
     */
    protected String path(String key) { return folder + key + SUFFIX; }

    /** Reads a flag set from its file */
    public void load(String key) {
        try {
            Flags flags = getFlags(key);
            // Without a file the set stays as it is, and listeners are still told.
            if (folder != null && Tools_FileSystem.exists_file(path(key))) flags.load(path(key));
            fire("load", key);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Writes a flag set to its file */
    public void save(String key) {
        if (folder != null) getFlags(key).save(path(key));
        // Listeners hear the save even when there is no folder to write to.
        fire("save", key);
    }
}
