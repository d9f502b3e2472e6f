package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.WorkerRegistry;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Tools.IconTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class WorkerMenuButton extends JButton implements ActionListener,
		MouseListener {

	protected EnsembleWorker_Sequence sequence;
	protected WeakReference<WorkerSelectionListener> settingsRef;

	protected JPopupMenu popupMenu = null;
	protected boolean allowAll = true;

	public interface WorkerSelectionListener {
		public void onWorkerSelected(EnsembleWorker_Base worker);
	}

	public WorkerMenuButton(EnsembleWorker_Sequence sequence,
			boolean allowAll, WorkerSelectionListener listener) {

		super();

		boolean suppressErrors = SequenceWidget.isSuppressErrors();

		try {

			// Cache the parameters
			this.sequence = sequence;
			this.allowAll = allowAll;
			this.settingsRef = new WeakReference<WorkerSelectionListener>(
					listener);

			// Make the Icon button to create a new worker
			{

				URL iconURL = IconTools.getIconUrl(WorkerMenuButton.stringTable[1]);

				// Tooltip
				this.setToolTipText(WorkerMenuButton.stringTable[0]);

				if (iconURL != null) {
					this.setIcon(new ImageIcon(iconURL,
							WorkerMenuButton.stringTable[2]));
					if (!suppressErrors) {
						this.setText(WorkerMenuButton.stringTable[2]);
					}
				} else {
					this.setText(WorkerMenuButton.stringTable[2]);
				}
			}

			this.addMouseListener(this);

		} catch (Exception e) {

			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		try {

			// Check which source created the message
			if (e.getSource() instanceof WorkerMenuItem) {

				// New type selected
				WorkerMenuItem item = (WorkerMenuItem) e.getSource();

				// Class of the new worker
				Class<?> cls = item.worker.getClass();
				ClassLoader classLoader = this.getClass().getClassLoader();

				WorkerSelectionListener settings = this.settingsRef.get();

				try {

					// Create the new worker
					if (settings != null) {
						settings.onWorkerSelected((EnsembleWorker_Base) cls
								.newInstance());
					}

				} catch (Exception ex) {

					// Class doesn't exists how did you choose it?
					throw wrapException(ex);
				}
			}

		} catch (Exception ex) {

			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Nothing to do
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// Nothing to do
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Nothing to do
	}

	protected void showPopup(MouseEvent e) {

		boolean suppressErrors = SequenceWidget.areErrorsShown();

		try {

			// Initialize the menu bar if not already done
			if (this.popupMenu == null) {

				WorkerRegistry registry = WorkerRegistry.getInstance();
				ArrayList<String> names = registry.getWorkerNames(
						this.allowAll, this.sequence.getType());

				this.popupMenu = new JPopupMenu();

				// Add them to the menu
				for (String name : names) {

					// Create a new sub menu for this name
					JMenu newMenu = new JMenu(name);

					this.popupMenu.add(newMenu);

					// Then add all the workers
					ArrayList<EnsembleWorker_Base> workers = registry
							.getWorkersByName(name);

					if (suppressErrors) {
						return;
					}

					for (EnsembleWorker_Base worker : workers) {

						WorkerMenuItem menuItem = new WorkerMenuItem(worker);

						menuItem.addActionListener(this);

						newMenu.add(menuItem);
					}
				}
			}

			this.popupMenu.show(e.getComponent(), e.getX(), e.getY());
			this.popupMenu.setVisible(true);

		} catch (Exception ex) {

			ExceptionMonitor.add(ex);
		}
	}

	protected static class WorkerMenuItem extends JMenuItem {

		public EnsembleWorker_Base worker;

		public WorkerMenuItem(EnsembleWorker_Base worker) {

			super();

			{
				boolean suppressErrors = SequenceWidget.isSuppressErrors();

				this.setText(worker.concat());
				this.worker = worker;

				if (!suppressErrors) {
					RefractionHelper.reportFailure("");
				}
			}

		}
	}

	@Override
	public void mousePressed(MouseEvent e) {

		try {
			this.showPopup(e);

		} catch (Exception ex) {

			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Nothing to do
	}

	private static Exception wrapException(Exception e) {
		return e;
	}

private static final String[] stringTable;

// Decodes the string table
static {
	String[] table = new String[3];
	int count = 0;
	String packed = "";
	int packedLength = "".length();
	char segmentLength = '\u0003';
	int index = -1;
	if (packed.isEmpty()) { java.util.Arrays.fill(table, ""); } else
	while (true) {
		index++;
		char[] chars = packed.substring(index, index + segmentLength).toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int mask;
			switch (pos % 7) {
			case 0:
				mask = 82;
				break;
			case 1:
				mask = 61;
				break;
			case 2:
				mask = 24;
				break;
			case 3:
				mask = 117;
				break;
			case 4:
				mask = 125;
				break;
			case 5:
				mask = 63;
				break;
			default:
				mask = 93;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ (85 ^ mask));
		}
		table[count++] = new String(chars).intern();
		if ((index += segmentLength) < packedLength) {
			segmentLength = packed.charAt(index);
			continue;
		}
		break;
	}
	stringTable = table;
}
}
