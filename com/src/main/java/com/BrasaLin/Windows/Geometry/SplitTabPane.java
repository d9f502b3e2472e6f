package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;
import com.BrasaLin.Windows.Shared.TabHeader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class SplitTabPane extends JSplitPane implements ActionListener,
		GenericObjectListener.Listener, Messenger.Listener, ItemListener, TabInfo {

	protected JTabbedPane tabs = new JTabbedPane();
	protected GeometryProjectsWidget inputPanel;

	// Common

	@Override
	public String getTitle() {
		return texts[1];
	}

	@Override
	public String getTooltip() {
		return texts[0];
	}

	@Override
	public String getIdentifier() {
		return texts[3];
	}

	@Override
	public boolean isTabVisible() {
		return true;
	}

	// Construction

	public SplitTabPane() {

		super(JSplitPane.HORIZONTAL_SPLIT);

		try {

			this.setRightComponent(tabs);
			this.setLeftComponent(buildLeftPanel());
			this.setOneTouchExpandable(true);

			Messenger.singleton().addListener(this);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected JComponent buildLeftPanel() {

		try {

			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);

			this.inputPanel = new GeometryProjectsWidget(this);
			panel.addComponent(inputPanel, 10);

			return panel;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	// Evented

	@Override
	public void itemStateChanged(ItemEvent event) {

	}

	@Override
	public void actionPerformed(ActionEvent event) {

	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender,
			Object information) {

	}

	public void handleGenericObjectListener(Object that, Object old) {
		try {
			String file = inputPanel.selectedName;
			String type = inputPanel.selectedKind;

			String title = String.format(texts[2], file, type);
			// Select the tab if one with this title is already open
			for (int i = 0; i < this.tabs.getTabCount(); i++) {
				String temp = this.tabs.getTitleAt(i);
				if (temp.equalsIgnoreCase(title)) {
					this.tabs.setSelectedIndex(i);
					return;
				}
			}
			if (type.equalsIgnoreCase(Pecos.E)) {
				this.tabs.addTab(title, new GeometryTabs(file));
				this.tabs.setTabComponentAt(this.tabs.getTabCount() - 1, new TabHeader(this.tabs));
			}
			if (type.equalsIgnoreCase(Pecos.F)) {
				this.tabs.addTab(title, new TableReportTabs(file));
				this.tabs.setTabComponentAt(this.tabs.getTabCount() - 1, new TabHeader(this.tabs));
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] texts;

	// Decodes the string table
	static
	{
		String[] array = new String[4];
		int index = 0;
		String text = "";
		int textLength = text.length();
		char nextModifier = '\b';
		int textIndex = -1;
		if (text.isEmpty()) { java.util.Arrays.fill(array, ""); texts = array; } else
		outer : while(true)
		{
			int key = 88;
			textIndex++;
			String nextString = text.substring(textIndex, textIndex + nextModifier);
			int stringIndex = -1;
			while(true)
			{
				char[] array2 = nextString.toCharArray();
				for (int index2 = 0; index2 < array2.length; index2++)
				{
					int mask;
					switch (index2 % 7)
					{
						case 0 :
							mask = 73;
							break;
						case 1 :
							mask = 13;
							break;
						case 2 :
							mask = 34;
							break;
						case 3 :
							mask = 77;
							break;
						case 4 :
							mask = 2;
							break;
						case 5 :
							mask = 37;
							break;
						default :
							mask = 76;
							break;
					}
					array2[index2] = (char)(array2[index2] ^ (key ^ mask));
				}
				String decoded = new String(array2).intern();
				switch (stringIndex)
				{
					case 0 :
						array[index++] = decoded;
						if ((textIndex += nextModifier) < textLength)
						{
							nextModifier = text.charAt(textIndex);
							break;
						}
						texts = array;
						break outer;
					default :
						array[index++] = decoded;
						if ((textIndex += nextModifier) < textLength)
						{
							nextModifier = text.charAt(textIndex);
							continue outer;
						}
						text = "";
						textLength = text.length();
						nextModifier = '\u0006';
						textIndex = -1;
						break;
				}
				key = 88;
				textIndex++;
				nextString = text.substring(textIndex, textIndex + nextModifier);
				stringIndex = 0;
			}
		}
	}
}
