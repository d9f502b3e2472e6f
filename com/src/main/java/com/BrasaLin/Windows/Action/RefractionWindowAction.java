package com.BrasaLin.Windows.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Refraction.RefractionPanel2;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * A tab that holds the refraction window of its kind ({@link ComponentKind#Refraction}: the refraction gathers
 * and map). The tab is made empty; {@link #initialize} builds the window.
 */
public class RefractionWindowAction extends JPanel
{
    public enum ComponentKind { Refraction }

    public ComponentKind kind = ComponentKind.Refraction;
    protected Component content;

    public RefractionWindowAction()
    {
        super(new BorderLayout());
    }

    /** Builds the window of the kind (again); the argument is not used by this kind */
    public void initialize(Object argument)
    {
        try
        {
            // On a repeated call the old window is removed first, so only one window stays in the
            // center.
            if (content != null) remove(content);
            content = new RefractionPanel2(true);
            add(content, BorderLayout.CENTER);
            // Components may change after the tab is already shown, so the layout and the painting
            // are redone.
            revalidate();
            repaint();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
}
