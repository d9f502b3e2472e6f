/*
 * Builds a Window menu on a given menu bar and handles its clicks as its own ActionListener. Which
 * close and layout items appear depends on the window layout read from the shared application data
 * at construction; the remember check box and three step items are added after them. A click
 * either toggles and saves the remember setting in user preferences, stores a layout or step value
 * in preferences, or forwards a close or open request to the shared component manager. Every menu
 * text and preference key comes from a static label table indexed by position.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class WindowMenu implements ActionListener
{
	protected JMenu windowMenu;

	/**
	 * Items the current layout does not create stay null; actionPerformed compares event sources
	 * with them, and a null field never equals a real source.
	 */
	protected JMenuItem layoutXItem;
	protected JMenuItem layoutZItem;
	protected JMenuItem closeAllItem;
	protected JMenuItem closeSelectedItem;
	protected JMenuItem openItem;
	protected JMenuItem closeLeftItem;
	protected JMenuItem closeAllLeftItem;
	protected JMenuItem closeRightItem;
	protected JMenuItem closeAllRightItem;
	protected JMenuItem layoutZeroItem;
	protected JMenuItem layoutMinusOneItem;
	protected JMenuItem layoutMinusTwoItem;

	/**
	 * Created before the try in the constructor, so it exists even if building the rest of the
	 * menu fails.
	 */
	protected JCheckBoxMenuItem rememberItem;

	/**
	 * Menu texts and preference keys, looked up by fixed position throughout this class.
	 */
	private static final String [] labels;
	static {
		String [] decoded = new String [27];
		int index = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = 6;
		int position = -1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		loop_0 : while (true) {
			int seed = 92;
			position ++;
			String chunk = encoded.substring(position,position+chunkLength);
			int pass = -1;
			loop_1 : while (true) {
				int currentPass = pass;
				char [] buffer = chunk.toCharArray();
				int charCount = buffer.length;
				int mask = seed;
				int charIndex = 0;
				loop_2 : while (true) {
					if (charCount > charIndex) {
						char original = buffer[charIndex];
						char plain = (char)(original ^ mask ^ (0==(charIndex%7)?90:1==(charIndex%7)?80:5==(charIndex%7)?22:3==(charIndex%7)?53:4==(charIndex%7)?48:6==(charIndex%7)?117:2==(charIndex%7)?108:28));
						buffer[charIndex] = plain;
						charIndex ++;
					} else {
						break loop_2;
					}
				}
				String value = new String(buffer).intern();
				switch(currentPass) {
					case 0:
						decoded[index++] = value;
						if ((position += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(position);
							break;
						} else {
							break loop_0;
						}
					default:
						decoded[index++] = value;
						if ((position += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(position);
							continue loop_0;
						}
						encoded = "";
						encodedLength = encoded.length();
						chunkLength = 32;
						position = -1;
				}
				seed = 100;
				position ++;
				chunk = encoded.substring(position,position+chunkLength);
				pass = 0;
			}
		}
		labels = decoded;
	}

	/**
	 * Constructor
	 */
	public WindowMenu (JMenuBar a_jMenuBar)
	{
		final RefractionHelper [] catalog = FrameCatalog.getEntries ();

		// The menu and check box are built outside the try, so they exist even when reading the
		// shared data throws.
		windowMenu = new JMenu (labels[9]);
		rememberItem = new JCheckBoxMenuItem (labels[11]);

		try
		{
			final SharedApplicationData sad = SharedApplicationData.singleton ();
			// The layout is read once; a later change to it does not rebuild this menu.
			final int layout = sad.windowLayout ();

			a_jMenuBar.add(windowMenu);
			// Under the default layout only the close-selected and close-all items are offered,
			// followed by a separator.
			if(layout== SharedApplicationData.defaultLayout)
			{
				closeSelectedItem = createMenuItem(windowMenu,labels[1]);
				closeAllItem = createMenuItem(windowMenu,labels[5]);
				windowMenu.addSeparator();
			}
			// The other layout offers the four left and right close items instead.
			if(layout==SharedApplicationData.layoutOther)
			{
				closeLeftItem = createMenuItem(windowMenu,labels[23]);
				closeRightItem = createMenuItem(windowMenu,labels[6]);
				closeAllLeftItem = createMenuItem(windowMenu,labels[12]);
				closeAllRightItem = createMenuItem(windowMenu,labels[17]);
			}

			// The open item is added whatever the layout.
			openItem = createMenuItem(windowMenu,labels[20]);
			windowMenu.addSeparator();
			if(layout== SharedApplicationData.defaultLayout)
			{
				layoutZItem = createMenuItem(windowMenu,labels[13]);
			}
			if(layout== SharedApplicationData.layoutAlt)
			{
				layoutXItem = createMenuItem(windowMenu,labels[4]);
				layoutZItem = createMenuItem(windowMenu,labels[7]);
			}
			if(layout==SharedApplicationData.layoutOther)
			{
				layoutXItem = createMenuItem(windowMenu,labels[16]);
			}

			// Preference errors are caught here so the step items below are still added.
			try
			{
				Preferences prefs = Preferences.userRoot();

				boolean remember = prefs.getBoolean(labels[24],true);

				windowMenu.addSeparator();
				rememberItem.addActionListener(this);
				windowMenu.add(rememberItem);
				// The state is set after the listener is attached; setState fires no ActionEvent,
				// so this does not toggle the saved value.
				rememberItem.setState(remember);
			} catch (Exception a_exception)
			{
				a_exception.printStackTrace();
			}

			windowMenu.addSeparator();
			layoutZeroItem = createMenuItem(windowMenu, labels[26]);
			layoutMinusOneItem = createMenuItem(windowMenu, labels[3]);
			layoutMinusTwoItem = createMenuItem(windowMenu, labels[25]);
			// The item whose value equals p gets different text; for example p == -1 changes only
			// the middle item's text.
			if (SharedApplicationData.singleton().p == 0)
			{
				layoutZeroItem.setText(labels[19]);
			}
			if (SharedApplicationData.singleton().p == -1)
			{
				layoutMinusOneItem.setText(labels[2]);
			}
			if (SharedApplicationData.singleton().p == -2)
			{
				layoutMinusTwoItem.setText(labels[14]);
			}

			// Exactly the item matching p is selected, or none if p is outside 0, -1 and -2.
			layoutZeroItem.setSelected((SharedApplicationData.singleton().p == 0));
			layoutMinusOneItem.setSelected((SharedApplicationData.singleton().p == -1));
			layoutMinusTwoItem.setSelected((SharedApplicationData.singleton().p == -2));
		}
		catch (Exception a_exception)
		{
			// Any failure goes to the exception monitor, leaving the menu with whatever items were
			// added before it.
			ExceptionMonitor.add(a_exception);
		}
	}

	/**
	 * The font-size step (0, -1 or -2) that the layout items keep; the project window applies it to its panels
	 */
	public static int fontSizeStep ()
	{
		// Returns 0 when no value has been stored.
		return Preferences.userRoot ().getInt (labels[10], 0);
	}

	/**
	 * Whether the project window remembers its place on the screen (the remember item)
	 */
	public static boolean remembers ()
	{
		// Returns true when unset, matching the check box default in the constructor.
		return Preferences.userRoot ().getBoolean (labels[24], true);
	}

	/**
	 * Creates an item, appends it to the menu and registers this object as its listener; on
	 * failure it reports the exception and returns null, which the caller stores as is.
	 */
	protected JMenuItem createMenuItem (JMenu a_jMenuItem,
										String a_menuItemName)
	{
		JMenuItem retVal = null;

		try
		{
			retVal = new JMenuItem (a_menuItemName);
			a_jMenuItem.add (retVal);
			retVal.addActionListener (this);
		}
		catch (Exception a_exception)
		{
			ExceptionMonitor.add (a_exception);
			retVal = null;
		}

		return (retVal);
	}

	public void actionPerformed (ActionEvent a_event)
	{
		try
		{
			// The remember toggle is handled on its own and returns before the component manager
			// is fetched or other preferences are written.
			if(a_event.getSource() == rememberItem)
			{
				Preferences prefs = Preferences.userRoot();
				// Reads the stored value, defaulting to true, writes its inverse and mirrors it on
				// the box; for example stored true becomes false and the box is cleared.
				boolean remember = prefs.getBoolean (labels[22], true);

				prefs.putBoolean (labels[22], remember ? false : true);
				prefs.sync ();

				rememberItem.setState(! remember);

				return;
			}

			IComponentManager manager = SharedApplicationData.singleton ().getComponentManager ();


			// Each layout or step item writes one integer; since an event has one source, at most
			// one of these writes happens per click.
			Preferences prefs = Preferences.userRoot ();
			if (a_event.getSource ()==layoutXItem)
			{
				prefs.putInt (labels[8], SharedApplicationData.defaultLayout);
			}
			if (a_event.getSource ()==layoutZItem)
			{
				prefs.putInt (labels[15], SharedApplicationData.layoutOther);
			}
			if (a_event.getSource ()==layoutZeroItem)
			{
				prefs.putInt (labels[21],0);
			}
			if (a_event.getSource ()==layoutMinusOneItem)
			{
				prefs.putInt (labels[10], -1);
			}
			if (a_event.getSource ()==layoutMinusTwoItem)
			{
				prefs.putInt (labels[10],-2);
			}
			// Runs for every click other than the remember toggle, including close and open
			// clicks, before the manager is called.
			prefs.sync ();
			prefs.flush ();
			// Close-selected and close-all exclude each other and the left and right checks; every
			// other source falls into the last block, where each check acts only for its own item.
			if (a_event.getSource () == closeSelectedItem)
			{
				manager.closeSelectedComponent ();
			}
			else
			if (a_event.getSource () == closeAllItem)
			{
				manager.closeAllComponents ();
			}
			else

			{
				if (a_event.getSource ()==closeLeftItem)
				{
					manager.closeLeftSelectedComponent ();
				}
				if (a_event.getSource ()==closeRightItem)
				{
					manager.closeRightSelectedComponent ();
				}
				if (a_event.getSource ()==closeAllLeftItem)
				{
					manager.closeAllLeftComponents ();
				}
				if (a_event.getSource ()==closeAllRightItem)
				{
					manager.closeAllRightComponents ();
				}
			}

			// Checked apart from the close chain, so it runs after it; it asks the manager to show
			// a MainTabbedPane by its class name.
			if (a_event.getSource () == openItem)
			{
				manager.showComponent (MainTabbedPane.class.getName (), labels[0], labels[18], false);
			}
		}
		catch (Exception a_exception)
		{
			// Failures from preferences or the manager go to the exception monitor and do not
			// reach the Swing event thread.
			ExceptionMonitor.add (a_exception);
		}
	}

}
