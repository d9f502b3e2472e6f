/*
 * Loads a plugin from one jar. The constructor registers the jar URL with this loader, whose
 * parent is the loader of PluginClassLoader itself. loadPlugin then scans the jar's entries for a
 * class name, loads that class through this loader and instantiates it. The string table built in
 * the static block supplies the entry filters, the charset name and the log text that loadPlugin
 * uses. Any failure is passed to ExceptionMonitor and gives a null result.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Shared.ClassNameResolver;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class PluginClassLoader extends URLClassLoader
{
	protected String pluginClassName = "";
	protected String jarPath;
	protected URL jarUrl;
	private static final String[] strings;

	static
	{
		// Decodes the encoded string table: two blocks of length-prefixed, XOR-encoded chunks
		String[] decoded = new String[10];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 12;
		int pos = -1;
		int key = 121;
		boolean lastBlock = false;
		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 85;
						break;
					case 1:
						mask = 126;
						break;
					case 2:
						mask = 73;
						break;
					case 3:
						mask = 115;
						break;
					case 4:
						mask = 27;
						break;
					case 5:
						mask = 126;
						break;
					default:
						mask = 61;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// After each chunk, the character at the new position gives the next chunk's length,
			// and pos is pre-incremented past that character at the top of the loop.
			if ((pos += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock)
			{
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 21;
			pos = -1;
			key = 31;
			lastBlock = true;
		}
		strings = decoded;
	}

	public PluginClassLoader(URL url_u)
	{
		super(new URL[] { url_u }, PluginClassLoader.class.getClassLoader());
		jarUrl = url_u;
		// The raw path is stored here and URL-decoded in loadPlugin before JarFile opens it, so
		// percent-escaped characters in the URL path do not reach the file system.
		jarPath = url_u.getPath();
	}

	public IPlugin loadPlugin()
	{
		try
		{
			jarPath = URLDecoder.decode(jarPath, strings[9]);

			JarFile jarFile = new JarFile(jarPath);
			Enumeration e = jarFile.entries();
			while (e.hasMoreElements())
			{
				JarEntry je = (JarEntry) e.nextElement();
				String name = je.getName();
				// Entries whose names contain the exclusion marker are skipped before the suffix
				// test is applied.
				if (name.contains(strings[6]))
				{
					continue;
				}
				if (name.endsWith(strings[2]))
				{
					// The last matching class entry becomes the plugin class
					if (name.contains(strings[5]) || name.contains(strings[3])
							|| name.contains(strings[7]) || name.contains(strings[0]))
					{
						pluginClassName = name;
					}
				}
			}

			// Drops the last six characters of the chosen entry name. If no entry matched, the
			// name is still empty, so substring throws and the catch turns that into a null
			// result.
			pluginClassName = pluginClassName.substring(0, pluginClassName.length() - 6);
			pluginClassName = pluginClassName.replace("", "");

			// Loads and initializes the class through this loader, which asks its parent first and
			// then searches the jar URL.
			Class<?> o = Class.forName(ClassNameResolver.resolve(pluginClassName), true, this);
			if (o == null)
			{
				return null;
			}
			else
			{
				System.out.println(strings[8] + o.getCanonicalName());
			}
			// newInstance calls the no-argument constructor. If there is none, or it is not
			// accessible, it throws and execution lands in the catch.
			Object obj = o.newInstance();

			System.out.println(strings[1] + IPlugin.class.getName());
			// An object whose class does not implement IPlugin is never returned; the method falls
			// through to the final return null.
			if (obj instanceof IPlugin)
			{
				return (IPlugin) obj;
			}
			else
			{
				System.out.println(strings[4]);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return null;
	}
}
