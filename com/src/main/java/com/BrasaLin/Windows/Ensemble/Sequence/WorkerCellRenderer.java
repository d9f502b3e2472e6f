package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class WorkerCellRenderer implements ListCellRenderer {
    private static final String[] messages;

    // Decodes the message table
    static {
        String[] table = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u0005';
        int index = -1;
        if (packed.isEmpty()) { java.util.Arrays.fill(table, ""); } else
        while (true) {
            index++;
            char[] chars = packed.substring(index, index + segmentLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 7) {
                case 0:
                    mask = 100;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 121;
                    break;
                case 3:
                    mask = 66;
                    break;
                case 4:
                    mask = 48;
                    break;
                case 5:
                    mask = 113;
                    break;
                default:
                    mask = 79;
                    break;
                }
                chars[pos] = (char) (chars[pos] ^ (70 ^ mask));
            }
            table[count++] = new String(chars).intern();
            if ((index += segmentLength) < packedLength) {
                segmentLength = packed.charAt(index);
                continue;
            }
            break;
        }
        messages = table;
    }

	public WorkerCellRenderer() {
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {

		try {

			// Make sure it is the correct class
			if (!(value instanceof EnsembleWorker_Base)) {

				// Incorrect class
				return new JLabel(messages[0]);
			}

			EnsembleWorker_Base worker = (EnsembleWorker_Base) value;

				return null;

		} catch (Exception e) {

			// Problem with the rendering, print the error
			e.printStackTrace();

			return new JLabel(
					messages[1]);
		}
	}
}
