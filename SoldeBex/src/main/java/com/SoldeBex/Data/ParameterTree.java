package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_XML;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Settings tree: values stored by key, string lists, and named sub-trees.
 * Every value is kept as text, so a value put under one type can be read under another
 * (a tree loaded from a database table holds only strings). Saved to and read from XML files.
 */
public class ParameterTree {

	protected static final String TAG_TREE = "ParameterTree";
	protected static final String TAG_VALUE = "Value";
	protected static final String TAG_LIST = "List";
	protected static final String TAG_ITEM = "Item";
	protected static final String TAG_CHILD = "Tree";
	protected static final String ATTR_KEY = "key";
	protected static final String ATTR_VALUE = "value";

	protected final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
	protected final LinkedHashMap<String, ArrayList<String>> lists = new LinkedHashMap<String, ArrayList<String>>();
	protected final LinkedHashMap<String, ParameterTree> children = new LinkedHashMap<String, ParameterTree>();

	public ParameterTree() {
	}

	public synchronized void clear() {
		values.clear();
		lists.clear();
		children.clear();
	}

	/**
	 * Sub-tree stored under a name, created empty when absent
	 * @param name Name of the sub-tree
	 * @return The sub-tree (kept in this tree)
	 */
	public synchronized ParameterTree ParameterTree_get(String name) {
		// Even a lookup creates and keeps an empty sub-tree, so it adds a Tree element on the next
		// save.
		ParameterTree child = children.get(name);
		if(child == null) {
			child = new ParameterTree();
			children.put(name, child);
		}
		return child;
	}

	//------------------------------------------------------------------ strings

	public synchronized void string_put(String key, String value) {
		// null is stored as "", so string_exists is still true for that key.
		values.put(key, value == null ? "" : value);
	}

	public synchronized String string_get(String key, String defaultValue) {
		String value = values.get(key);
		return value == null ? defaultValue : value;
	}

	/** @return the value, "" when the key is absent */
	public synchronized String string_get(String key) {
		return string_get(key, "");
	}

	public synchronized boolean string_exists(String key) {
		return values.containsKey(key);
	}

	/** @return every key that holds a value */
	public synchronized ArrayList<String> string_keyList() {
		// Keys of all typed values, since every type shares one map; list and sub-tree keys are
		// not included.
		return new ArrayList<String>(values.keySet());
	}

	//------------------------------------------------------------------ doubles

	public synchronized void double_put(String key, double value) {
		values.put(key, Double.toString(value));
	}

	public synchronized double double_get(String key, double defaultValue) {
		// Any stored text that parses counts, e.g. an int stored as "3" reads back as 3.0.
		Double value = parseDouble(values.get(key));
		return value == null ? defaultValue : value;
	}

	/** @return the value, 0 when the key is absent or not a number */
	public synchronized double double_get(String key) {
		return double_get(key, 0.0);
	}

	/**
	 * Read a value (or the default) and show it in a text field
	 * @return the value
	 */
	public synchronized double double_get(JTextField field, String key, double defaultValue) {
		double value = double_get(key, defaultValue);
		// Shown in Double.toString form, e.g. 2.0 rather than 2.
		if(field != null) {field.setText(Double.toString(value));}
		return value;
	}

	/**
	 * Read a value (or the default) limited to a range
	 * @return the value, at least min and at most max
	 */
	public synchronized double double_get_range(String key, double defaultValue, double min, double max) {
		// NaN is not clamped, because Math.min and Math.max both return NaN for it.
		return Math.max(min, Math.min(max, double_get(key, defaultValue)));
	}

	public synchronized boolean double_exists(String key) {
		return parseDouble(values.get(key)) != null;
	}

	/**
	 * Put a value under a key of a sub-tree
	 * @param node Name of the sub-tree
	 */
	public synchronized void setValue(String node, String key, double value) {
		ParameterTree_get(node).double_put(key, value);
	}

	/**
	 * Put the value of one index of a key of a sub-tree (kept in the key's own sub-tree, under the index)
	 * @param node Name of the sub-tree
	 */
	public synchronized void setValue(String node, String key, int index, double value) {
		// E.g. setValue("grid", "dx", 2, 5.0) stores "5.0" under key "2" of sub-tree "dx" inside
		// sub-tree "grid".
		ParameterTree_get(node).ParameterTree_get(key).double_put(Integer.toString(index), value);
	}

	//------------------------------------------------------------------ ints

	public synchronized void int_put(String key, int value) {
		values.put(key, Integer.toString(value));
	}

	public synchronized int int_get(String key, int defaultValue) {
		Long value = parseLong(values.get(key));
		// A stored value beyond the int range wraps through intValue, while int_exists reports
		// false for it.
		return value == null ? defaultValue : value.intValue();
	}

	/** @return the value, 0 when the key is absent or not a number */
	public synchronized int int_get(String key) {
		return int_get(key, 0);
	}

	/**
	 * Read a value (or the default) and show it in a text field
	 * @return the value
	 */
	public synchronized int int_get(JTextField field, String key, int defaultValue) {
		int value = int_get(key, defaultValue);
		if(field != null) {field.setText(Integer.toString(value));}
		return value;
	}

	public synchronized boolean int_exists(String key) {
		Long value = parseLong(values.get(key));
		// Checks the int range as well as the parse, unlike long_exists.
		return value != null && value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE;
	}

	//------------------------------------------------------------------ longs

	public synchronized void long_put(String key, long value) {
		values.put(key, Long.toString(value));
	}

	/** @return the value, 0 when the key is absent or not a number */
	public synchronized long long_get(String key) {
		Long value = parseLong(values.get(key));
		return value == null ? 0L : value;
	}

	public synchronized boolean long_exists(String key) {
		return parseLong(values.get(key)) != null;
	}

	//------------------------------------------------------------------ bools

	public synchronized void bool_put(String key, boolean value) {
		values.put(key, Boolean.toString(value));
	}

	public synchronized boolean bool_get(String key, boolean defaultValue) {
		Boolean value = parseBool(values.get(key));
		return value == null ? defaultValue : value;
	}

	/** @return the value, false when the key is absent */
	public synchronized boolean bool_get(String key) {
		return bool_get(key, false);
	}

	public synchronized boolean bool_exists(String key) {
		return parseBool(values.get(key)) != null;
	}

	//------------------------------------------------------------------ colors

	public synchronized void color_put(String key, Color color) {
		// Stored as the packed ARGB int, so alpha is kept; a null color throws.
		values.put(key, Integer.toString(color.getRGB()));
	}

	public synchronized Color color_get(String key, Color defaultColor) {
		Long value = parseLong(values.get(key));
		// The stored int is read as ARGB, so a small value such as "255" has zero alpha and comes
		// back fully transparent.
		return value == null ? defaultColor : new Color(value.intValue(), true);
	}

	//------------------------------------------------------------------ string lists

	public synchronized void stringList_put(String key, List<String> list) {
		// Stored as a copy, so later changes to the caller's list do not reach the tree.
		lists.put(key, list == null ? new ArrayList<String>() : new ArrayList<String>(list));
	}

	/** @return a copy of the list, empty when the key is absent */
	public synchronized ArrayList<String> stringList_get(String key) {
		ArrayList<String> list = lists.get(key);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	public synchronized boolean stringList_exists(String key) {
		return lists.containsKey(key);
	}

	//------------------------------------------------------------------ files

	/**
	 * Save the tree as an XML file
	 * @param path File path
	 * @return True, if written
	 */
	public synchronized boolean save(String path) {
		try {
			Document doc = Tools_XML.createDocument();
			Element root = doc.createElement(TAG_TREE);
			doc.appendChild(root);
			save(root);
			Tools_XML.writeDocumentToFile(doc, path);
			return true;
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
		return false;
	}

	/**
	 * Replace the content of the tree by that of an XML file written by save
	 * @param path File path
	 * @return True, if read; false (tree left empty) when the file is absent or unreadable
	 */
	public synchronized boolean read(String path) {
		// Cleared first so a missing file leaves an empty tree, not the old content.
		clear();
		try {
			File file = new File(path);
			if(!file.isFile()) {return false;}
			read(Tools_XML.readDocument(path).getDocumentElement());
			return true;
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
		// Cleared again so a partly read file leaves no partial content.
		clear();
		return false;
	}

	/**
	 * Write the tree's content as children of an XML element
	 * @param element Element to write into
	 */
	public synchronized void save(Element element) {
		Document doc = element.getOwnerDocument();
		// Values, then lists, then sub-trees, each in insertion order, since all three maps are
		// LinkedHashMaps.
		for(Map.Entry<String, String> entry : values.entrySet()) {
			Element e = doc.createElement(TAG_VALUE);
			e.setAttribute(ATTR_KEY, entry.getKey());
			e.setAttribute(ATTR_VALUE, entry.getValue());
			element.appendChild(e);
		}
		for(Map.Entry<String, ArrayList<String>> entry : lists.entrySet()) {
			Element e = doc.createElement(TAG_LIST);
			e.setAttribute(ATTR_KEY, entry.getKey());
			for(String item : entry.getValue()) {
				Element itemElement = doc.createElement(TAG_ITEM);
				itemElement.setAttribute(ATTR_VALUE, item);
				e.appendChild(itemElement);
			}
			element.appendChild(e);
		}
		for(Map.Entry<String, ParameterTree> entry : children.entrySet()) {
			Element e = doc.createElement(TAG_CHILD);
			e.setAttribute(ATTR_KEY, entry.getKey());
			entry.getValue().save(e);
			element.appendChild(e);
		}
	}

	/**
	 * Replace the content of the tree by the children of an XML element written by save(Element)
	 * @param element Element to read
	 */
	public synchronized void read(Element element) {
		// Elements with other tags are skipped. With duplicate keys the last one wins, kept at the
		// position of the first.
		clear();
		NodeList nodes = element.getChildNodes();
		for(int n = 0; n < nodes.getLength(); n++) {
			Node node = nodes.item(n);
			if(!(node instanceof Element)) {continue;}
			Element e = (Element)node;
			String key = e.getAttribute(ATTR_KEY);
			if(e.getTagName().equals(TAG_VALUE)) {
				values.put(key, e.getAttribute(ATTR_VALUE));
			}
			else if(e.getTagName().equals(TAG_LIST)) {
				ArrayList<String> list = new ArrayList<String>();
				// getElementsByTagName also finds nested Item elements, not only direct children.
				NodeList items = e.getElementsByTagName(TAG_ITEM);
				for(int i = 0; i < items.getLength(); i++) {
					list.add(((Element)items.item(i)).getAttribute(ATTR_VALUE));
				}
				lists.put(key, list);
			}
			else if(e.getTagName().equals(TAG_CHILD)) {
				ParameterTree child = new ParameterTree();
				child.read(e);
				children.put(key, child);
			}
		}
	}

	//------------------------------------------------------------------ parsing

	protected static Double parseDouble(String s) {
		if(s == null) {return null;}
		// Surrounding whitespace is ignored.
		try {return Double.valueOf(s.trim());}
		catch(NumberFormatException e) {return null;}
	}

	protected static Long parseLong(String s) {
		if(s == null) {return null;}
		try {return Long.valueOf(s.trim());}
		catch(NumberFormatException e) {
			//a whole number written as a double ("3.0")
			Double d = parseDouble(s);
			// Only whole numbers convert: "3.0" gives 3, while "3.5" and "NaN" give null. Values
			// beyond the long range saturate at Long.MIN_VALUE or Long.MAX_VALUE.
			if(d != null && d == Math.rint(d) && !d.isInfinite()) {return d.longValue();}
			return null;
		}
	}

	protected static Boolean parseBool(String s) {
		if(s == null) {return null;}
		String t = s.trim();
		// Also accepts "1" and "0", so an int stored under the same key reads as a bool.
		if(t.equalsIgnoreCase("true") || t.equals("1")) {return Boolean.TRUE;}
		if(t.equalsIgnoreCase("false") || t.equals("0")) {return Boolean.FALSE;}
		return null;
	}
}
