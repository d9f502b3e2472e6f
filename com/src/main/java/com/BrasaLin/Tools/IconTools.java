package com.BrasaLin.Tools;

import java.net.URL;

/** Finds icon images on the class path. */
public class IconTools
{
    /**
     * The URL of an icon resource: the name as given, then under /icons/.
     * @return the URL, or null if the class path has no such resource
     */
    public static URL getIconUrl(String name)
    {
        if (name == null || name.isEmpty()) return null;
        // A leading slash makes getResource search from the class-path root, not from this
        // package.
        String path = name.startsWith("/") ? name : "/" + name;
        URL url = IconTools.class.getResource(path);
        // For example, "open.png" is tried as "/open.png" and then as "/icons/open.png".
        if (url == null) url = IconTools.class.getResource("/icons" + path);
        return url;
    }
}
