package com.SoldeBex.Windows.Shared;

import java.awt.Component;

/**
 * The project window's host of panels. A panel is named by its class name, which the manager
 * instantiates (no-argument constructor) the first time it is asked for an id; asking again for the
 * same id brings the panel already shown to the front.
 */
public interface IComponentManager
{
    /** shows the panel of the given class under the id and title, as a tab of the host when docked,
     *  else in a window of its own; returns the panel */
    public Component showComponent(String className, String id, String title, boolean docked);

    /** shows the panel as a tab that the user cannot close; returns the panel */
    public Component showAndLockComponent(String className, String id, String title);

    public void closeSelectedComponent();
    public void closeAllComponents();
    public void closeLeftSelectedComponent();
    public void closeRightSelectedComponent();
    public void closeAllLeftComponents();
    public void closeAllRightComponents();
}
