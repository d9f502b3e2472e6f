package com.BrasaLin.Windows.Shared;

import javax.swing.JPanel;

/** A panel that the export settings dialog keeps a field of; nothing uses more of it than a component. */
public class SharedComponent extends JPanel
{
}
