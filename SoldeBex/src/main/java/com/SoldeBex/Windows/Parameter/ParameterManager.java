/*
 * Registers named parameters, each bound to a sub-tree of the manager's ParameterTree, and serves
 * typed reads by looking a parameter up by name without regard to case. editor() builds the Swing
 * view from the parameters registered so far, one page per distinct tab name, so parameters must
 * be created before the editor is requested. The manager listens to every parameter it registers
 * and re-broadcasts each modification to its own weakly held listeners, tagged with the
 * parameter's name.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ParameterManager implements ParameterBase.Listener
{
    protected ParameterTree tree;

    public ParameterTree parameterTree() { return tree; }

    /**
     * A null tree is replaced by a new ParameterTree, so create_Parameter_Grid always has a tree
     * to take sub-trees from.
     */
    public ParameterManager(ParameterTree paramTree)
    {
        try
        {
            tree = paramTree;
            if (tree == null)
                tree = new ParameterTree();
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Kept in creation order, which fixes both the tab order and the order of editors on each
     * page.
     */
    protected ArrayList<ParameterBase> parameterBases = new ArrayList<ParameterBase>();

    /**
     * Returns the first registered parameter whose name matches ignoring case, so "RATE" finds
     * "rate". If none matches, it throws with the requested name appended to the message. The
     * failure is logged here and rethrown, and the forwarding getters below log it again.
     */
    public ParameterBase getParameterBase(String parameterName) throws Exception
    {
        try
        {
            for (ParameterBase edit : parameterBases)
                if (parameterName.equalsIgnoreCase(edit.parameterName()))
                    return edit;
            throw new Exception(messages[3]+parameterName);
        } catch (Exception e) { ExceptionMonitor.add(e); throw e; }
    }

    /**
     * Each getter resolves the parameter by name and delegates; a type the parameter does not
     * override ends in ParameterBase's exception.
     */
    public String getString(String parameterName) throws Exception { try { return getParameterBase(parameterName).getString(); } catch (Exception e) { ExceptionMonitor.add(e); throw e; } }
    public double getDouble(String parameterName, double minAllowed, double maxAllowed, double defaultValue) throws Exception { try { return getParameterBase(parameterName).getDouble(minAllowed, maxAllowed, defaultValue); } catch (Exception e) { ExceptionMonitor.add(e); throw e; } }
    public int getInt(String parameterName, int minAllowed, int maxAllowed, int defaultValue) throws Exception { try { return getParameterBase(parameterName).getInt(minAllowed, maxAllowed, defaultValue); } catch (Exception e) { ExceptionMonitor.add(e); throw e; } }
    public ArrayList<String> getStringList(String parameterName) throws Exception { try { return getParameterBase(parameterName).getStringList(); } catch (Exception e) { ExceptionMonitor.add(e); throw e; } }
    public String getGridString(String parameterName, String dataName) throws Exception { try { return getParameterBase(parameterName).getGridString(dataName); } catch (Exception e) { ExceptionMonitor.add(e); throw e; } }
    public double getGridDouble(String parameterName, String dataName, double minAllowed, double maxAllowed, double defaultValue) throws Exception { try { return getParameterBase(parameterName).getGridDouble(dataName, minAllowed, maxAllowed, defaultValue); } catch (Exception e) { ExceptionMonitor.add(e); throw e; } }
    public int getGridInt(String parameterName, String dataName, int minAllowed, int maxAllowed, int defaultValue) throws Exception { try { return getParameterBase(parameterName).getGridInt(dataName, minAllowed, maxAllowed, defaultValue); } catch (Exception e) { ExceptionMonitor.add(e); throw e; } }

    /**
     * Null and empty tab names map to two different texts from the table; any other name passes
     * through unchanged.
     */
    protected String checkTabName(String tabName) { try { if (tabName == null) return messages[2]; else if (!tabName.isEmpty()) return tabName; else return messages[5]; } catch (Exception e) { return messages[5]; } }
    /**
     * Rejects null, empty and already used names. The duplicate test ignores case, so adding
     * "Rate" fails once "rate" exists, which keeps the name lookup unambiguous.
     */
    protected void checkParameterName(String parameterName) throws Exception
    {
        try
        {
            if (parameterName == null) throw new Exception(messages[0]);
            if (parameterName.isEmpty()) throw new Exception(messages[1]);
            for (ParameterBase edit : parameterBases)
                if (parameterName.equalsIgnoreCase(edit.parameterName()))
                    throw new Exception(messages[4]);
        } catch (Exception e) { ExceptionMonitor.add(e); throw e; }
    }

    /**
     * The tab name is normalised and the name checked before the sub-tree is fetched, so a
     * rejected name never reaches the tree. The grid gets vertical stretch 0 and horizontal
     * stretch 1.
     */
    public Parameter_Grid create_Parameter_Grid(String parameterName, String tabName) throws Exception
    {
        try
        {
            tabName = checkTabName(tabName);
            checkParameterName(parameterName);
            ParameterTree subTree = tree.ParameterTree_get(parameterName);
            Parameter_Grid r = new Parameter_Grid(subTree, parameterName, tabName, 0, 1);
            appendParameterBase(r);
            return r;
        } catch (Exception e) { ExceptionMonitor.add(e); throw e; }
    }

    /**
     * Registering the manager as listener is what routes this parameter's edits into broadcast; a
     * null parameter is ignored.
     */
    protected void appendParameterBase(ParameterBase parameterBase)
    {
        try
        {
            if (parameterBase == null) return;
            parameterBase.addListener(this);
            parameterBases.add(parameterBase);
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * With no parameters the result is a blank JPanel. Otherwise distinct tab names are collected
     * ignoring case, in first-seen order: tabs "Main", "main" and "Extra" give ["Main", "Extra"].
     * One name returns its page with no tab strip, while more give a JTabbedPane. Each call builds
     * new components and asks each parameter for its editor again, and on failure it returns null.
     */
    public JComponent editor()
    {
        try
        {
            if (parameterBases.size() < 1)
            {
                return new JPanel();
            }
            else
            {
                ArrayList<String> tabNames = new ArrayList<String>();
                for (ParameterBase parameterBase : parameterBases)
                {
                    String tabName = parameterBase.tabPageName();
                    boolean tabNameExists = false;
                    for (String ntb : tabNames)
                    {
                        tabNameExists = tabNameExists || tabName.equalsIgnoreCase(ntb);
                    }
                    if (!tabNameExists)
                    {
                        tabNames.add(tabName);
                    }
                }
                if (tabNames.size() == 1)
                {
                    return createPage(tabNames.get(0));
                }
                else
                {
                    JTabbedPane tabPane = new JTabbedPane();
                    for (String tabName : tabNames)
                    {
                        tabPane.addTab(tabName, createPage(tabName));
                    }
                    return tabPane;
                }
            }
        } catch (Exception e) { ExceptionMonitor.add(e); return null; }
    }

    protected JComponent createPage(String neededTabName)
    {
        try
        {
            LinearLayoutWidget c = LinearLayoutWidget.vert(0, null);
            for (ParameterBase parameterBase : parameterBases)
            {
                String tabName = parameterBase.tabPageName();
                // Matching ignores case like the grouping in editor(), so each parameter lands on
                // exactly one page with its own vertical stretch.
                if (tabName.equalsIgnoreCase(neededTabName))
                {
                    c.addComponent(parameterBase.editor(), parameterBase.editorVerticalStretch());
                }
            }
            c.addStretch(10);
            return c;
        } catch (Exception e) { ExceptionMonitor.add(e); return null; }
    }

    /**
     * Reads the protected name field directly, which works because both classes share a package.
     */
    @Override public void handleParameterModified(ParameterBase parameterBase, Object additionalInformation)
    {
        try
        {
            broadcast(parameterBase.name, additionalInformation);
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Separate from ParameterBase.Listener, which the class implements; inside this class the
     * plain name Listener, as used by addListener and broadcast, means this one.
     */
    protected interface Listener
    {
        public void handleParameterEdited(String parameterName, Object additionalInformation);
    }

    protected ArrayList<WeakReference<Listener>> listeners = new ArrayList<WeakReference<Listener>>();
    public void clearListeners() { try { listeners.clear(); } catch (Exception e) { ExceptionMonitor.add(e); } }
    public void addListener(Listener l) { try { if (l != null) listeners.add(new WeakReference<Listener>(l)); } catch (Exception e) { ExceptionMonitor.add(e); } }

    /**
     * Iterates backwards so that removing a collected reference skips no entry. Listeners receive
     * the parameter's name, not the ParameterBase object.
     */
    public void broadcast(String parameterName, Object additionalInformation)
    {
        try
        {
            for (int index = listeners.size() - 1; index >= 0; --index)
            {
                WeakReference<Listener> l_ref = listeners.get(index);
                Listener l = l_ref.get();
                if (l != null)
                {
                    l.handleParameterEdited(parameterName, additionalInformation);
                }
                else
                {
                    listeners.remove(index);
                }
            }
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    final private static String[] messages;
    static {
        // decodes two packed blocks; after each entry the next char holds the next entry's length
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 21;
        int position = -1;
        int key = 7;
        boolean secondBlock = false;
        // Uses the same scheme as in ParameterBase, where the char after each entry gives the next
        // entry's length. The first block starts with length 21 and key 7, and the second with 20
        // and key 18.
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            for (int index = 0; index < chars.length; ++index) {
                int mask;
                switch (index % 7) {
                    case 0: { mask = 42; break; }
                    case 1: { mask = 24; break; }
                    case 2: { mask = 96; break; }
                    case 3: { mask = 85; break; }
                    case 4: { mask = 12; break; }
                    case 5: { mask = 34; break; }
                    default: { mask = 87; }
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
            partLength = 20;
            position = -1;
            key = 18;
            secondBlock = true;
        }
        messages = decoded;
    }
}
