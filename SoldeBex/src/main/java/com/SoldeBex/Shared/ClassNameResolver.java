package com.SoldeBex.Shared;

/** Turns the name of a class entry of a jar ("com/x/Plugin.class") into the class name ("com.x.Plugin"). */
public class ClassNameResolver
{
	public static String resolve(String entryName)
	{
		String name = entryName.trim();
		if (name.endsWith(".class"))
			name = name.substring(0, name.length() - ".class".length());
		name = name.replace('/', '.').replace('\\', '.');
		// A leading slash becomes a leading dot, so all leading dots are dropped here.
		while (name.startsWith("."))
			name = name.substring(1);
		return name;
	}
}
