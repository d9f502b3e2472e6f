package com.BrasaLin.Windows.Icons;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.net.URL;

import javax.swing.ImageIcon;

public class IconRegistry
{

	protected static IconRegistry instance;

	protected ImageIcon iconA;
	protected ImageIcon iconB;
	protected ImageIcon iconC;
	protected ImageIcon iconD;
	protected ImageIcon iconE;
	protected ImageIcon iconF;
	protected ImageIcon iconG;
	
	private static boolean initialized;

	private static final String[] RESOURCE_NAMES;

	// Decodes the packed resource name table.
	static {
		String[] decoded = new String[8];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		IconRegistry.setInitialized(true);
		char partLength = '\u000b';
		int pos = -1;
		int key = 45;
		boolean lastBlock = false;
		if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 36;
						break;
					case 1:
						mask = 25;
						break;
					case 2:
						mask = 63;
						break;
					case 3:
						mask = 97;
						break;
					case 4:
						mask = 61;
						break;
					case 5:
						mask = 32;
						break;
					default:
						mask = 107;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = '\b';
			pos = -1;
			key = 1;
			lastBlock = true;
		}
		RESOURCE_NAMES = decoded;
		instance = null;
	}

	public URL getResource(String nameIn) {
		try {
			String name2 = IconRegistry.RESOURCE_NAMES[5] + nameIn;
			return IconRegistry.class.getResource(name2);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	public static ImageIcon getIconD() {
		return getInstance().iconD;
	}

	public static ImageIcon getIconE() {
		return getInstance().iconE;
	}

	public static ImageIcon getIconA() {
		return getInstance().iconA;
	}
	
	public static ImageIcon getIconB() {
		return getInstance().iconB;
	}

	public static ImageIcon getIconC() {
		return getInstance().iconC;
	}
	
	public static ImageIcon getIconF() {
		return getInstance().iconF;
	}
	
	public static ImageIcon getIconG() {
		return getInstance().iconG;
	}

	protected IconRegistry() {
		try {
			this.iconA = new ImageIcon(getResource(RESOURCE_NAMES[2]));
			this.iconC = new ImageIcon(getResource(RESOURCE_NAMES[1]));
			this.iconB = new ImageIcon(getResource(RESOURCE_NAMES[6]));
		
			this.iconD = new ImageIcon(getResource(RESOURCE_NAMES[4]));
			this.iconE = new ImageIcon(getResource(RESOURCE_NAMES[7]));
			this.iconF = new ImageIcon(getResource(RESOURCE_NAMES[0]));
			this.iconG = new ImageIcon(getResource(RESOURCE_NAMES[3]));

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public static IconRegistry getInstance() {
		try {
			if (instance == null)
				instance = new IconRegistry();

			return instance;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}
	
	public static void setInitialized(boolean initializedIn) { initialized = initializedIn; }

	public static boolean isInitialized() { return initialized; }

	public static boolean isNotInitialized() {
	  return (!isInitialized());
	}
}
