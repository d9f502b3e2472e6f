package com.BrasaLin.Tools;

/**
 * The kinds of tool buttons and panel tabs; each has the name of its icon, which {@link ButtonFactory} draws.
 */
public enum PanelKind
{
    /**
     * Each kind needs an icon name for ButtonFactory to draw; the order of the constants sets
     * their ordinal().
     */
    Add("add"),
    Delete("delete"),
    DeleteAll("delete-all"),
    FileNew("file-new"),
    FileOpen("file-open"),
    FileSave("file-save"),
    FileSaveAs("file-save-as"),
    Snapshot("snapshot"),
    Color("color"),
    Basemap("basemap"),
    Sequence("sequence"),
    Wiggle("wiggle"),
    Profile("profile"),
    Diagram("diagram"),
    PickControl("pick-control");

    /** Name of the icon of this kind. */
    public final String Bitmap;

    PanelKind(String bitmap)
    {
        // The icon name is kept in its lower-case, hyphenated form.
        this.Bitmap = bitmap;
    }
}
