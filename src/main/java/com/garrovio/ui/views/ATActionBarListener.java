/*
 * Lets an ATActionBar report which of its buttons was clicked to the screen that owns it.
 */
package com.garrovio.ui.views;

/**
 * Hears the clicks on the buttons of an ATActionBar: 0 for the left button, 1 for the right one,
 * or the id of the clicked view.
 */
public interface ATActionBarListener {

	public void actionItemClicked(ATActionBar inActionBar, int itemIndex);
}
