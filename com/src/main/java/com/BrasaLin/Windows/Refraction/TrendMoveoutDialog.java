/*
 * Shows a modal dialog holding a RefractionPanel above a row of four buttons, and handles every
 * button click in actionPerformed. Confirm reloads the panel model, broadcasts
 * MoveoutTrendModified and disposes the dialog; close only disposes; the action button asks the
 * panel to rebuild its model if needed; screenshot captures the dialog's screen area onto the
 * system clipboard through the inner Transferable. Exceptions in the constructor and in each
 * handler are caught and passed to ExceptionMonitor rather than propagated to Swing.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class TrendMoveoutDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ClipboardOwner {
	/**
	 * Declared before the button fields so the texts are decoded before the field initializers
	 * below index into the array.
	 */
	private static final String[] TEXTS = decodeTexts();
	
	protected RefractionHelper refraction;
	protected RefractionPanel panel;
	
	protected JLabel label = new JLabel("", SwingConstants.CENTER); 
	protected JButton confirmButton = new JButton(TEXTS[5]);
	protected JButton closeButton = new JButton(TEXTS[3]);
	protected JButton screenshotButton = new JButton(TEXTS[1]);
	protected JButton actionButton = new JButton(TEXTS[4]);
	
	// The dialog texts are stored encoded as length-prefixed chunks XOR-ed with a key and a rotating mask.
	private static String[] decodeTexts() {
		// Both blocks write into this one array, so its size must cover the chunks of both blocks
		// together.
		String[] texts = new String[7];
		// The returned count is the next free slot, so the second block continues filling where
		// the first stopped.
		int count = decodeBlock(texts, 0, "", '\u0014', 40);
		decodeBlock(texts, count, "", '\r', 123);
		return texts;
	}
	
	/**
	 * The first chunk's length comes from firstLength; each later chunk's length is the single
	 * char stored just before it, and decoding stops once the position reaches the end of the
	 * block.
	 */
	private static int decodeBlock(String[] texts, int count, String block, char firstLength, int key) {
		int length = firstLength;
		int position = 0;
		if (block.isEmpty()) { java.util.Arrays.fill(texts, ""); return count; } else
		while (true) {
			char[] chars = block.substring(position, position + length).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				// Each char is XOR-ed with the block key combined with a mask chosen by its
				// position inside its own chunk, so the mask restarts at every chunk.
				chars[index] = (char) (chars[index] ^ (key ^ maskAt(index)));
			}
			texts[count++] = new String(chars).intern();
			position += length;
			if (position >= block.length()) {
				return count;
			}
			length = block.charAt(position);
			position++;
		}
	}
	
	/**
	 * The mask repeats every seven positions, for example index 9 gives 9 % 7 = 2 and so the value
	 * 49.
	 */
	private static int maskAt(int index) {
		switch (index % 7) {
			case 0:
				return 76;
			case 1:
				return 4;
			case 2:
				return 49;
			case 3:
				return 26;
			case 4:
				return 4;
			case 5:
				return 93;
			default:
				return 119;
		}
	}
	
	public TrendMoveoutDialog() {
		try {
			refraction = RefractionHelper.getInstance();
			
			this.getContentPane().setLayout(new BorderLayout());		
			panel = new RefractionPanel();
			
			Tools_FontChanger.changeSizeOfFont(label, 2);
			
			LinearLayoutWidget buttonsContainer = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonsContainer.addComponent(confirmButton, 0);
			buttonsContainer.addComponent(closeButton, 0);
			buttonsContainer.addComponent(label, 10);
			buttonsContainer.addComponent(actionButton, 0);
			buttonsContainer.addComponent(screenshotButton, 0);
			
			confirmButton.addActionListener(this);
			closeButton.addActionListener(this);
			screenshotButton.addActionListener(this);
			actionButton.addActionListener(this);
			
			this.getContentPane().add(panel, TEXTS[2]);
			this.getContentPane().add(buttonsContainer, TEXTS[6]);
			
			// The result of this call is not used.
			isTrendEnabled();
			
			// Because the dialog is application-modal, setVisible(true) below blocks until it is
			// disposed, so the lines after it run only once the dialog has closed.
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			
			setSize(1050,850);
			setTitle(TEXTS[0]);
			setLocationRelativeTo(null);
			setVisible(true);
						
			this.requestFocus();
		} catch(Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	protected boolean isTrendEnabled() {
		return true;
	}
	
	@Override
	public void handleGenericObjectListener(Object sender, Object arguments) {			
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
		try
		{
			// Sources are compared by identity against the four button fields; events from any
			// other source are ignored.
			if(arg0.getSource() == confirmButton)
			{
				// The model is reloaded before the broadcast so listeners reacting to
				// MoveoutTrendModified see the updated state.
				panel.reloadModel();
				Messenger.broadcast(Messenger.Message.MoveoutTrendModified, this, null);
				this.dispose();				
			}
			else if(arg0.getSource() == closeButton)
			{
				this.dispose();
			}
			else if(arg0.getSource() == screenshotButton)
			{
				copyScreenshotToClipboard();
			}
			else if(arg0.getSource() == actionButton)
			{
				applyChanges();
			}
		} catch(Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	protected void copyScreenshotToClipboard() {
		try {
			// For a top-level window getBounds is in screen coordinates, so the capture covers the
			// whole dialog including its frame.
			Rectangle bounds = getBounds();
			BufferedImage image = new Robot().createScreenCapture(bounds);
			ScreenshotTransferable transferable = new ScreenshotTransferable(image);
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// This dialog is registered as the clipboard owner; lostOwnership does nothing when
			// another application replaces the contents.
			clipboard.setContents(transferable, this);
		} catch(Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	protected void applyChanges() {
		try {
			panel.rebuildModelIfNeeded();
		} catch(Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		
	}
	
	private class ScreenshotTransferable implements Transferable {
		Image image;
		
		public ScreenshotTransferable(Image img) {
			image = img;
		}
		
		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			// Any flavor other than imageFlavor, or a null image, raises
			// UnsupportedFlavorException instead of returning data.
			if (flavor.equals(DataFlavor.imageFlavor) && image != null) {
				return image;
			} else {
				throw new UnsupportedFlavorException(flavor);
			}
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			DataFlavor[] flavors = new DataFlavor[1];
			flavors[0] = DataFlavor.imageFlavor;
			return flavors;
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			// Checks the requested flavor against the same single-entry list that
			// getTransferDataFlavors reports.
			DataFlavor[] flavors = getTransferDataFlavors();
			for (int i = 0; i < flavors.length; i++) {
				if (flavor.equals(flavors[i])) {
					return true;
				}
			}

			return false;
		}
	}
}
