package com.BrasaLin.Windows.Java2D.UserEventHandler;

/**
 * The kinds of user events a plot passes to its handlers.
 */
public enum EventType
{
	/**
	 * Keys have only a press kind; there is no key release event.
	 */
	MousePressed, MouseReleased, MouseDragged, MouseMoved, KeyPressed
}
