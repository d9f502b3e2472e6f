package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import javax.swing.JPanel;

/**
 * The editor component of a layer cell ({@link ModelCellEditor2}): an opaque panel in the colours the
 * table gives the edited cell.
 */
public class CellPanel extends JPanel
{
    public CellPanel()
    {
        // Opaque so it paints its own background over the cell.
        setOpaque(true);
    }
}
