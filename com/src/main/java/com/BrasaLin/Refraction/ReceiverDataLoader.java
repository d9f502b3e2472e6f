/*
 * Adds a numeric column to the receiver and shot tables and fills it from fixed-width text files
 * keyed by an id column. Each table is first indexed id to row, the new column is set to -9999.0
 * in every row, then matching file lines overwrite that value. The updated table is written
 * through the helper's table writer. File names and column names come from lookupNames.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.FileReader;

public class ReceiverDataLoader {
  public static void loadTables() {
    try {
      RefractionHelper helper = RefractionHelper.getInstance();
      // Receiver table is processed before the shot table; a failure in the first call is caught
      // inside it, so the second still runs.
      loadReceiverValues(lookupNames[3], helper.receiverTable());
      loadReceiverValues(lookupNames[1], helper.shotTable());
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public static void loadReceiverValues(String filename, Table_Abstract table) {
    boolean enabled = FileUtils.isEnabled();
    try {
      RefractionHelper helper = RefractionHelper.getInstance();
      // Maps each id to its row; on a duplicate id the message is printed and the later row
      // overwrites the earlier one.
      HashMap_Integer index = new HashMap_Integer();
      int rt_id = table.column_indexOfColumn(lookupNames[5]);
      int i = 0;

      int index_column;
      int start;
      while (true) {
        if (i >= table.row_count()) {
          // The column is appended only after the whole id scan finishes, so the scan never sees
          // it.
          index_column = table.column_append(lookupNames[2], DataType.Double);
          start = 0;
          break;
        }

        int id = table.getInt(i, rt_id);
        boolean known = index.containsKey(id);
        if (!enabled) {
          // without the flag the scan stops at the first row
          index_column = i;
          start = known ? 1 : 0;
          break;
        }
        if (known) {
          System.out.println(lookupNames[4] + id);
        }

        index.put(id, i);
        ++i;
      }

      for (i = start; i < table.row_count(); ++i) {
        // -9999.0 marks rows whose id never appears in the file.
        table.putDouble(i, index_column, -9999.0);
        if (!enabled) {
          return;
        }
      }

      try (BufferedReader in = new BufferedReader(new FileReader(filename))) {
        String line = in.readLine();

        while (line != null) {
          if (!enabled) {
            return;
          }

          if (line.startsWith("")) {
            // Fields are fixed width: id in columns 12–19, value in 25–34. A shorter line or
            // unparsable number throws, which aborts the rest of the file and skips the table
            // write.
            String id_string = line.substring(12, 20);
            String sprod_string = line.substring(25, 35);
            int id = Integer.parseInt(id_string.trim());
            // Double.parseDouble ignores surrounding whitespace, so only the id needs an explicit
            // trim.
            double sprod = Double.parseDouble(sprod_string);
            // File ids absent from the table are ignored; a repeated file id leaves the last
            // value.
            if (index.containsKey(id)) {
              int i2 = index.get(id);
              table.putDouble(i2, index_column, sprod);
            }
          }

          line = in.readLine();

          if (!enabled) {
            break;
          }
        }
      }

      // Runs only after the file is fully read without error.
      helper.getTableWriter().writeTable(table, lookupNames[0]);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  private static final String[] lookupNames;

  static {
    String[] names = new String[6];
    int count = decode("", 14, 17, names, 0);
    decode("", 9, 21, names, count);
    lookupNames = names;
  }

  // splits the data into length-prefixed segments and unmasks each one
  private static int decode(String data, int length, int key, String[] out, int count) {
    int pos = 0;
    if (data.isEmpty()) { java.util.Arrays.fill(out, ""); return count; } else
    while (true) {
      char[] chars = data.substring(pos, pos + length).toCharArray();
      for (int j = 0; j < chars.length; j++) {
        // Same scheme as in EnsemblePopulator, with this class's own key and mask values.
        chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
      }
      out[count++] = new String(chars).intern();
      pos += length;
      if (pos >= data.length()) {
        return count;
      }
      length = data.charAt(pos);
      pos++;
    }
  }

  private static int mask(int position) {
    switch (position % 7) {
      case 0:
        return 93;
      case 1:
        return 19;
      case 2:
        return 29;
      case 3:
        return 102;
      case 4:
        return 46;
      case 5:
        return 117;
      default:
        return 70;
    }
  }

}
