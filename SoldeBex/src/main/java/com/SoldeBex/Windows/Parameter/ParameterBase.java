/*
 * Base for one named, editable parameter: it holds the parameter's ParameterTree, name, tab page
 * name and editor stretch factors, and leaves the Swing editor and the copy from editor to tree to
 * subclasses. Every typed getter throws by default, so a subclass answers only the kinds of value
 * it overrides. When a widget reports a change, handleParameterWidgetChanged first pulls the
 * editor's values into the parameters and then notifies the weakly held listeners, which is how
 * ParameterManager learns of edits.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JComponent;

public abstract class ParameterBase implements IParameterWidgetListener
{
    protected ParameterTree tree;
    protected String name;
    protected String tabName;
    protected int    verticalStretch;
    protected int    horizontalStretch;

    public ParameterTree parameterTree() { return tree; }
    public String parameterName() { return name; }
    public String tabPageName() { return tabName; }
    public int editorVerticalStretch() { return verticalStretch; }
    public int editorHorizontalStretch() { return horizontalStretch; }

    public abstract JComponent editor();
    public abstract void updateParametersFromEditor();

    /**
     * Each default getter throws with a text from the static table, so a caller asking a parameter
     * for a type it does not provide gets that exception.
     */
    public String getString() throws Exception { throw new Exception(texts[3]); }
    public double getDouble(double minAllowed, double maxAllowed, double defaultValue) throws Exception { throw new Exception(texts[3]); }
    public int    getInt(int    minAllowed, int    maxAllowed, int    defaultValue) throws Exception { throw new Exception(texts[3]); }
    public ArrayList<String> getStringList() throws Exception { throw new Exception(texts[3]); }
    public String getGridString(String dataName) throws Exception { throw new Exception(texts[3]); }
    public double getGridDouble(String dataName, double minAllowed, double maxAllowed, double defaultValue) throws Exception { throw new Exception(texts[3]); }
    public int    getGridInt(String dataName, int minAllowed, int maxAllowed, int defaultValue) throws Exception { throw new Exception(texts[2]); }

    /**
     * Negative stretch values are raised to 0, so -3 becomes 0 and 2 stays 2. A null name or tab
     * name throws inside the try, the exception goes to ExceptionMonitor, and the fields assigned
     * after that point keep their defaults, leaving tree null.
     */
    public ParameterBase(ParameterTree paramTree, String paramName, String paramTabName, int paramVerticalStretch, int paramHorizontalStretch)
    {
        try
        {
            verticalStretch = Math.max(paramVerticalStretch, 0);
            horizontalStretch = Math.max(paramHorizontalStretch, 0);

            name = paramName;
            if (name.isEmpty()) name = texts[1];
            tabName = paramTabName;
            if (tabName.isEmpty()) tabName = texts[0];

            tree = paramTree;
            if (tree == null)
                tree = new ParameterTree();
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    protected interface Listener
    {
        public void handleParameterModified(ParameterBase sender, Object additionalInformation);
    }

    /**
     * Listeners are held through WeakReference, so registering does not keep a listener alive;
     * entries whose target has been collected are dropped during broadcast.
     */
    protected ArrayList<WeakReference<Listener>> listeners = new ArrayList<WeakReference<Listener>>();

    /**
     * The editor's state is copied into the parameters before broadcasting, so listeners that read
     * values back see the new ones.
     */
    @Override public void handleParameterWidgetChanged(Object additionalInformation)
    {
        try
        {
            updateParametersFromEditor();
            broadcast(null);
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public void clearListeners() { try { listeners.clear(); } catch (Exception e) { ExceptionMonitor.add(e); } }
    public void addListener(Listener l) { try { if (l != null) listeners.add(new WeakReference<Listener>(l)); } catch (Exception e) { ExceptionMonitor.add(e); } }

    /**
     * Walks the list from the end so that remove(index) on a collected entry shifts only entries
     * already visited.
     */
    public void broadcast(Object additionalInformation)
    {
        try
        {
            for (int index = listeners.size() - 1; index >= 0; --index)
            {
                WeakReference<Listener> l_ref = listeners.get(index);
                Listener l = l_ref.get();
                if (l != null)
                {
                    l.handleParameterModified(this, additionalInformation);
                }
                else
                {
                    listeners.remove(index);
                }
            }
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    final private static String[] texts;
    static {
        // decodes two packed blocks; after each entry the next char holds the next entry's length
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 7;
        int position = -1;
        int key = 102;
        boolean secondBlock = false;
        // Loop trace: position starts at -1, so the first pass reads chars 0 to 6. Position then
        // becomes 7, and the char at 7 gives the next length L, so the next pass skips it and
        // reads 8 to 8+L. Each char is XORed with key ^ mask, and the mask cycles every seven
        // chars. After the first block the second starts with its own length and key, and the loop
        // ends after it.
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            for (int index = 0; index < chars.length; ++index) {
                int mask;
                switch (index % 7) {
                    case 0: { mask = 19; break; }
                    case 1: { mask = 70; break; }
                    case 2: { mask = 127; break; }
                    case 3: { mask = 5; break; }
                    case 4: { mask = 52; break; }
                    case 5: { mask = 8; break; }
                    default: { mask = 33; }
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (secondBlock) break;
            packed = "";
            packedLength = packed.length();
            partLength = 15;
            position = -1;
            key = 112;
            secondBlock = true;
        }
        texts = decoded;
    }
}
