package com.BrasaLin.Windows.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Refraction.RefractionMapPanel;
import com.BrasaLin.Windows.Refraction.RefractionPanel2;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * A tab that holds a refraction window of a kind: the refraction gathers and map
 * ({@link ComponentKind#Refraction}) or the refraction map alone ({@link ComponentKind#Map}). The tab is
 * made empty; {@link #initialize} builds the window of the kind set.
 */
public class RefractionWindowAction extends JPanel
{
    public enum ComponentKind { Refraction, Map }

    public ComponentKind kind = ComponentKind.Refraction;
    protected Component content;

    public RefractionWindowAction()
    {
        super(new BorderLayout());
    }

    /** Builds the window of the kind (again); the argument is not used by these kinds */
    public void initialize(Object argument)
    {
        try
        {
            if (content != null) remove(content);
            content = kind == ComponentKind.Map ? new RefractionMapPanel() : new RefractionPanel2(true);
            add(content, BorderLayout.CENTER);
            revalidate();
            repaint();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public Component getContent() { return content; }
}
