package com.BrasaLin.Windows.Shared;

/** Builds the HTML text of a multi-line label: lines, and "name: value" pairs with the name in bold. */
public class HtmlTextBuilder
{
    protected final StringBuilder body = new StringBuilder();

    public HtmlTextBuilder addLine(String line)
    {
        // The break goes only between entries, so neither the first nor the last line gets an
        // extra blank line.
        if (body.length() > 0) body.append("<br>");
        body.append(escape(line));
        return this;
    }

    public HtmlTextBuilder addPair(String name, String value)
    {
        if (body.length() > 0) body.append("<br>");
        body.append("<b>").append(escape(name)).append("</b> ").append(escape(value));
        return this;
    }

    public String build()
    {
        return "<html>" + body + "</html>";
    }

    protected static String escape(String text)
    {
        if (text == null) return "";
        // The ampersand must be replaced first, or the ampersands of the entities added next would
        // be escaped again. For example, "a<b" becomes "a&lt;b", and null becomes an empty string.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
