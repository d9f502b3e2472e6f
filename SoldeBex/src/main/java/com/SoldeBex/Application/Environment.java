package com.SoldeBex.Application;

import com.SoldeBex.Shared.ChangeLog_Flatirons;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * The program's surroundings: the command line (read by init), the computer and system it runs
 * on, the program version and its folder.
 * <p>
 * Command line: "name=value" (leading dashes are dropped from the name) goes into settings;
 * any other argument, such as "-debug" or a file name, goes into options, keyed and valued by
 * itself without leading dashes.
 */
public class Environment
{
	public static LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
	public static LinkedHashMap<String, String> settings = new LinkedHashMap<String, String>();

	public static String version = "";
	public static String computerName = "";
	public static String systemUser = "";
	public static String osName = "";
	public static String osVersion = "";
	public static String osArchitecture = "";
	public static String macAddress = "";

	private static String[] flowGuard = null;

	static {
		systemUser = System.getProperty("user.name", "");
		osName = System.getProperty("os.name", "");
		osVersion = System.getProperty("os.version", "");
		osArchitecture = System.getProperty("os.arch", "");
		computerName = findComputerName();
		macAddress = findMacAddress();
	}

	/**
	 * Replaces options and settings with the ones from arguments. A null array and null entries
	 * are skipped, and a later duplicate overwrites an earlier one. For example, "--out=a.txt"
	 * gives setting out = "a.txt", and "-debug" gives option debug.
	 */
	public static void init(String[] arguments)
	{
		options.clear();
		settings.clear();
		if (arguments != null) {
			for (String argument : arguments) {
				if (argument == null)
					continue;
				String text = argument.trim();
				int equals = text.indexOf('=');
				// An argument starting with '=' has no name, so it falls through and is kept as an
				// option.
				if (equals > 0) {
					String name = stripDashes(text.substring(0, equals));
					if (!name.isEmpty())
						settings.put(name, text.substring(equals + 1).trim());
					continue;
				}
				String name = stripDashes(text);
				if (!name.isEmpty())
					options.put(name, name);
			}
		}
		ChangeLog_Flatirons log = ChangeLog_Flatirons.singleton();
		// The version stays empty when no change log singleton is available.
		version = (log == null) ? "" : log.currentVersion();
	}

	/** True when the command line holds the option debug or the setting debug=true. */
	public static boolean getIsDebug()
	{
		for (String name : options.keySet())
			if (name.equalsIgnoreCase("debug"))
				return true;
		for (String name : settings.keySet())
			if (name.equalsIgnoreCase("debug") && Boolean.parseBoolean(settings.get(name)))
				return true;
		return false;
	}

	/** The folder that holds the program's jar (or its classes folder), with a closing separator. */
	public static String getExecuteableDirectory()
	{
		try {
			// The location is turned into a URI so that escaped characters such as spaces become a
			// real path. On any failure the working directory is used.
			File location = new File(Environment.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			File folder = location.isDirectory() ? location : location.getParentFile();
			return folder.getAbsolutePath() + File.separator;
		}
		catch (Exception e) {
			return new File("").getAbsolutePath() + File.separator;
		}
	}

	public static void print()
	{
		System.out.println("Version: " + version);
		System.out.println("Computer: " + computerName + ", user: " + systemUser);
		System.out.println("System: " + osName + " " + osVersion + " (" + osArchitecture + ")");
		System.out.println("Network address: " + macAddress);
		System.out.println("Program folder: " + getExecuteableDirectory());
		System.out.println("Options: " + options.keySet());
		System.out.println("Settings: " + settings);
	}

	public static String[] getFlowGuard()
	{
		return flowGuard;
	}

	public static void setFlowGuard(String[] guard)
	{
		flowGuard = guard;
	}

	private static String stripDashes(String text)
	{
		int start = 0;
		// Both '-' and '/' prefixes are dropped, so "/debug" and "--debug" give the same name.
		while (start < text.length() && (text.charAt(start) == '-' || text.charAt(start) == '/'))
			start++;
		return text.substring(start).trim();
	}

	private static String findComputerName()
	{
		// Environment variables are tried first. The network host name is the last resort, and the
		// result is empty if that lookup fails.
		String name = System.getenv("COMPUTERNAME");
		if (name == null)
			name = System.getenv("HOSTNAME");
		if (name != null && !name.isEmpty())
			return name;
		try {
			return InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e) {
			return "";
		}
	}

	/** The hardware address of the first network interface that has one, as 12 hex digits. */
	private static String findMacAddress()
	{
		try {
			for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] address = network.getHardwareAddress();
				// Loopback interfaces and addresses that are not 6 bytes are skipped. A result
				// looks like 001A2B3C4D5E.
				if (network.isLoopback() || address == null || address.length != 6)
					continue;
				StringBuilder hex = new StringBuilder();
				for (byte b : address)
					hex.append(String.format("%02X", b));
				return hex.toString();
			}
		}
		catch (Exception e) {
			// no readable interface: the address stays empty
		}
		return "";
	}
}
