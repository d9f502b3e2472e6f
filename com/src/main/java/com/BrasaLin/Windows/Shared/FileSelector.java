package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.GenericObjectListener;

/** A path field with a browse button that tells a listener when the path changes: the {@link FileChooserWidget}. */
public class FileSelector extends FileChooserWidget
{
    public FileSelector(boolean directoryMode, boolean allowDoubleSnapshot, int layoutGapPixels, String caption,
                        GenericObjectListener.Listener listener)
    {
        // All behaviour comes from FileChooserWidget; the arguments are passed through unchanged
        // and in the same order.
        super(directoryMode, allowDoubleSnapshot, layoutGapPixels, caption, listener);
    }
}
