/*
 * Shows a labelled combo box of strings taken from a StringSource and keeps the chosen string in
 * the shared EchoSettings object's comment field. The wizard page counts as complete once that
 * comment is non-empty. The constructor lays out the label and combo in a grid, registers this as
 * item listener, then fills the combo through populateCombo. Each later selection change runs
 * itemStateChanged, which copies the selected string back into the comment. Failures in setup,
 * filling and selection handling are passed to ExceptionMonitor rather than thrown.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class SelectionComboWidget extends LinearLayoutWidget
implements WizardPage, ActionListener, GenericObjectListener.Listener, ItemListener {


	EchoSettings selection;
	JComboBox comboBox;
	JLabel label;
	StringSource itemSource;
	/**
	 * Assigned by the static block at the end of the class; class initialization finishes before
	 * any constructor can read it.
	 */
	private static final String labelText;
	public SelectionComboWidget(EchoSettings selection, 	StringSource itemSource
			) {

		// The combo and label are created before the try block, so these fields are set even if
		// later setup fails.
		super(Direction.Vertical, 3, null);
		
		comboBox = new JComboBox<>();
		label = new JLabel(labelText);

		try {
			this.itemSource = itemSource;

			this.selection = selection;
			GridLayoutWidget layout = createGridLayoutWidget(0,"",10);

			// The same 200 by 40 size is used as both minimum and maximum, so the label and combo
			// keep a fixed footprint in the grid.
			Dimension size = new Dimension();
			size.height = 40;
			size.width = 200;
			label.setMaximumSize(size);
			comboBox.setMaximumSize(size);
			label.setMinimumSize(size);
			comboBox.setMinimumSize(size);

			layout.addComponent(label, 0, 0);
			layout.addComponent(comboBox, 0, 1);

			// The listener is registered before populateCombo runs, so the item that the initial
			// fill selects already updates selection.comment.
			comboBox.addItemListener(this);

			populateCombo(comboBox);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}
	/**
	 * Rebuilds the combo's items from itemSource and restores the previous choice by matching
	 * text. When the source has no items it returns before touching the combo, so the old items
	 * stay.
	 */
	void populateCombo(JComboBox combo) {


		int i;


		String current = EchoSettings.getCurrent();

		try {
			int max = itemSource.getCount();
			if(max == 0)
				return;


			// Captured before removeAllItems clears the selection. Falls back to the stored
			// comment when nothing is selected yet, as on the first fill from the constructor.
			Object currentSelection = combo.getSelectedItem();
			if(currentSelection == null) currentSelection = selection.comment;

			// Adding the first item to the emptied default model selects it and fires an item
			// event, which overwrites selection.comment; that is why the earlier choice was saved
			// above.
			combo.removeAllItems();

			for(i=0;i<max;i++) {
				String item = itemSource.getItem(i);
				combo.addItem(item);
				if(current != null)
					break;
			}

			if(current == null && currentSelection instanceof String) {

				String currentSelectionString = (String) currentSelection;
				int selectionIndex = -1;

				max = combo.getItemCount();
				// Compares by toString and keeps the last match, so for items a, b, a and a saved
				// a the index chosen is 2.
				for(i=0;i<max;i++) {
					Object seleced = combo.getItemAt(i);
					String selectedString = seleced.toString();
					boolean same = selectedString.equals(currentSelectionString);
					if(same)
						selectionIndex = i;
				}
				if(selectionIndex >= 0)
					combo.setSelectedIndex(selectionIndex);

			}

			// If nothing matched, the first item is selected, so a combo that has items never ends
			// with no selection.
			if(combo.getSelectedIndex() < 0) {
				if(combo.getItemCount()> 0) {
					combo.setSelectedIndex(0);
				}
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {

	}

	@Override
	public boolean isComplete() {
		try {
			
			// A null comment throws here, is reported, and the page counts as incomplete.
			return selection.comment.length() > 0;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}

	}

	@Override
	public void onReset() {

	}

	@Override
	public GenericObjectListener getListener() {

		return null;
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {

	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data) {

	}

	@Override
	public void itemStateChanged(ItemEvent arg0) {

		try {
			// Reads the combo rather than the event, so deselect events also copy the current
			// selection. A null selection from an empty combo leaves the comment unchanged.
			Object selection = comboBox.getSelectedItem();
			if(selection instanceof String) {
				String comment = selection.toString();
				this.selection.comment = comment;
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}


	}

	// decodes the label text
	static {
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
			case 0: mask = 99; break;
			case 1: mask = 102; break;
			case 2: mask = 49; break;
			case 3: mask = 56; break;
			case 4: mask = 66; break;
			case 5: mask = 89; break;
			default: mask = 33; break;
			}
			chars[index] = (char) (chars[index] ^ (122 ^ mask));
		}
		labelText = new String(chars).intern();
	}


}
