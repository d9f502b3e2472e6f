/*
 * Keeps a public, ordered list of header entries, each describing one header field by name,
 * format, byte layout, sort order, label, description, units and data type. Entry is an inner
 * class, so each one is built through a dictionary instance. Every new Entry starts inactive,
 * typed as Int, with an empty description and the shared default label.
 */
package com.SoldeBex.Seismic.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class JavaSeisHeaderDictionary
{
    /**
     * Public and mutable, so callers add, remove and reorder entries directly.
     */
    public ArrayList<Entry> entries = new ArrayList<JavaSeisHeaderDictionary.Entry>();


    public void confirmDictionary()
    {
    }


    public class Entry
    {
        public boolean active;
        public int format;
        public int sortOrder;
        public String name;
        public int offset;
        public int byteLength;
        public int startByte;
        public int count;
        /**
         * The static label is set once when Entry loads, before any instance exists, so every new
         * entry starts with the same interned string.
         */
        public String label = defaultLabel;
        public String description = "";
        public String units;
        public DataType dataType = DataType.Int;


        private static final String defaultLabel;

        static {
            // decode the default label
            char[] chars = "".toCharArray();
            int seed = 108;
            for (int charIndex = 0; charIndex < chars.length; charIndex++) {
                char ch = chars[charIndex];
                int key;
                switch (charIndex % 7) {
                    case 0:
                        key = 48;
                        break;
                    case 1:
                        key = 109;
                        break;
                    case 2:
                        key = 34;
                        break;
                    case 3:
                        key = 10;
                        break;
                    case 4:
                        key = 114;
                        break;
                    case 5:
                        key = 96;
                        break;
                    default:
                        key = 19;
                        break;
                }
                chars[charIndex] = (char) (ch ^ (seed ^ key));
            }
            // Interning lets all entries share one String instance.
            defaultLabel = new String(chars).intern();
        }
        
        public Entry()
        {
            // JavaSeisWrapper's static block sets a four-element monitor array on load, so this
            // branch runs only after setMonitors(null).
            ExceptionMonitor[] monitors = JavaSeisWrapper.getMonitors();
            active = false;
            if (monitors == null) {
                // Adds one to the shared check count.
                int checkCount = ExceptionMonitor.getCheckCount();
                checkCount++;
                ExceptionMonitor.setCheckCount(checkCount);
            }
        }
    }
}
