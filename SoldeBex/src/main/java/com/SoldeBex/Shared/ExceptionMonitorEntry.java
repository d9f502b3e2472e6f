/*
 * Captures one exception with its stack trace and creation time, and presents the trace as a Swing
 * table model: one row per stack frame and four columns for class, file, line number and method.
 * Column titles come from a six-name static table built when the class loads. getColumnName maps
 * column indices onto that table and uses the spare slots for other indices and for failures. An
 * entry with no stack trace shows an empty table, and every out-of-range lookup gives an empty
 * string instead of throwing.
 */
package com.SoldeBex.Shared;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

public class ExceptionMonitorEntry
        extends AbstractTableModel {

    public Exception exception;
    public String timestamp;
    protected StackTraceElement[] stackTrace;
    /**
     * Six names: indices 0 to 3 title the columns, index 5 covers unknown column indices and index
     * 4 covers failures.
     */
    private static final String[] columnNames;

    static {
        // decode the string table from two length-prefixed sources
        String[] ss = new String[6];
        int index = 0;
        String source = "";
        int sourceLength = "".length();
        char pieceLength = '\n';
        int sourcePos = -1;
        int seed = 22;
        boolean secondSource = false;
        // When the source holds text, each piece is read at a length given by the character before
        // it, decoded and stored in order. Once the first source is used up, the loop restarts
        // once on a second source with a new seed and first length.
        if (source.isEmpty()) { java.util.Arrays.fill(ss, ""); } else
        while (true) {
            sourcePos++;
            // sourcePos first moves past the length character, so the piece starts just after it.
            String piece = source.substring(sourcePos, sourcePos + pieceLength);
            char[] chars = piece.toCharArray();
            for (int charIndex = 0; charIndex < chars.length; charIndex++) {
                char ch = chars[charIndex];
                int key;
                switch (charIndex % 7) {
                    case 0:
                        key = 99;
                        break;
                    case 1:
                        key = 69;
                        break;
                    case 2:
                        key = 2;
                        break;
                    case 3:
                        key = 86;
                        break;
                    case 4:
                        key = 122;
                        break;
                    case 5:
                        key = 94;
                        break;
                    default:
                        key = 61;
                        break;
                }
                // XORs with seed ^ a key chosen by position modulo 7, so the pattern repeats every
                // seven characters.
                chars[charIndex] = (char) (ch ^ (seed ^ key));
            }
            String decoded = new String(chars).intern();
            ss[index++] = decoded;
            // If characters remain, the one at sourcePos gives the next piece's length.
            if ((sourcePos += pieceLength) < sourceLength) {
                pieceLength = source.charAt(sourcePos);
                continue;
            }
            if (secondSource) {
                break;
            }
            source = "";
            sourceLength = "".length();
            pieceLength = '\u0017';
            sourcePos = -1;
            seed = 33;
            secondSource = true;
        }
        columnNames = ss;
    }

    /**
     * A null exception makes getStackTrace throw. The error is printed, and both exception and
     * stackTrace stay null, so the table reports no rows or columns.
     */
    public ExceptionMonitorEntry(Exception e) {
        try {
            exception = e;
            Date date = new Date();
            // Records when the entry was made, not when the exception was thrown, in Date.toString
            // form.
            timestamp = date.toString();
            stackTrace = e.getStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Accessors 
    public StackTraceElement[] getStackTraceArray()
    {
        return stackTrace;
    }

    // AbstractTableModel overridden functions
    @Override
    public int getRowCount() {
        if (stackTrace == null) {
            return 0;
        }
        return stackTrace.length;
    }

    @Override
    public int getColumnCount() {
        if (stackTrace == null) {
            return 0;
        }
        // Fixed at four columns: class, file, line number and method.
        return 4;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            if (stackTrace == null) {
                return "";
            }
            try {
                // Rows run from 0 to getRowCount() - 1; any other index gives an empty string.
                if (rowIndex < 0 || rowIndex >= this.getRowCount()) {
                    return "";
                }
            }
            catch (Exception e) {
                throw wrapException(e);
            }
            try {
                if (columnIndex < 0 || columnIndex >= 4) {
                    return "";
                }
            }
            catch (Exception e) {
                throw wrapException(e);
            }
            if (columnIndex == 0) {
                return stackTrace[rowIndex].getClassName();
            }
            if (columnIndex == 1) {
                return stackTrace[rowIndex].getFileName();
            }
            if (columnIndex == 2) {
                // StackTraceElement reports a negative number when the line is unknown, so this
                // column can show values such as "-1".
                return Integer.toString(stackTrace[rowIndex].getLineNumber());
            }
            if (columnIndex == 3) {
                return stackTrace[rowIndex].getMethodName();
            }
            return "";
        }
        catch (Exception e) {
            // Any other failure is printed and shown as an empty cell, so the table keeps
            // rendering.
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String getColumnName(int index) {
        try {
            if (index == 0) {
                return columnNames[0];
            }
            if (index == 1) {
                // Columns 1 and 2 read names 2 and 1, so the file column takes the third name and
                // the line column takes the second.
                return columnNames[2];
            }
            if (index == 2) {
                return columnNames[1];
            }
            if (index == 3) {
                return columnNames[3];
            }
            // Any index outside 0 to 3 gets the sixth name.
            return columnNames[5];
        }
        catch (Exception e) {
            e.printStackTrace();
            // If the lookup fails, the fifth name is returned.
            return columnNames[4];
        }
    }
    
    private static Exception wrapException(Exception inputException)
    {
        // Returns the same exception unchanged.
        return inputException;
    }
}
