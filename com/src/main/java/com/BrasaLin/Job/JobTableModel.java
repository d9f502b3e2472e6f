package com.BrasaLin.Job;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

/** Table model listing the jobs known to the job manager. */
public class JobTableModel extends AbstractTableModel implements Executor {

	ArrayList<String> rowKeys = new ArrayList<String>();

	public JobTableModel() {
		super();

		try {
			JobManager.getInstance().addExecutor("", this);
			refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void refresh() {
		try {
			rowKeys  = JobManager.getInstance().getJobKeys();
			fireTableDataChanged();
		} catch (Exception e ) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public int getRowCount() {
		return rowKeys.size();
	}

	@Override
	public int getColumnCount() {
		return 10;
	}

	@Override
	public String getColumnName(int column) {
		if (column == 0) {
			return strings[17];
		} else if (column == 1) {
			return strings[15];
		} else if (column == 2) {
			return strings[13];
		} else if (column == 3) {
			return strings[1];
		} else if (column == 4) {
			return strings[14];
		} else if (column == 5) {
			return strings[9];
		} else if (column == 6) {
			return strings[11];
		} else if (column == 7) {
			return strings[12];
		} else if (column == 8) {
			return strings[7];
		} else if (column == 9) {
			return strings[2];
		}
		return "";
	}

	@Override
	public Class<?> getColumnClass(int column) {
		if (column == 0) {
			return String.class;
		} else if (column == 1) {
			return String.class;
		} else if (column == 2) {
			return String.class;
		} else if (column == 3) {
			return int.class;
		} else if (column == 4) {
			return String.class;
		} else if (column == 5) {
			return String.class;
		} else if (column == 6) {
			return String.class;
		} else if (column == 7) {
			return String.class;
		} else if (column == 8) {
			return String.class;
		} else if (column == 9) {
			return JobState.class;
		}
		return String.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		if (column == 9) {
			return true;
		}
		return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		try {
			String key = rowKeys.get(rowIndex);
			JobState state = JobManager.getInstance().getJob(key);
			if (columnIndex == 0) {
				if (state == null) {
					return "";
				}
				return state.getName();
			} else if (columnIndex == 1) {
				if (state == null) {
					return "";
				}
				return state.getStatus().toString();
			} else if (columnIndex == 2) {
				if (state == null) {
					return 0;
				}
				if (state.getStatus() == JobStatus.Working) {
					return state.getMessage();
				}
				if (state.getStatus() == JobStatus.FinishedFailure) {
					Exception e = state.getError();
					if (e != null) {
						return strings[8] + e.getMessage();
					}
				}
				return "";
			} else if (columnIndex == 3) {
				if (state == null) {
					return "";
				}
				double value = state.getProgress();
				return (int) value;
			} else if (columnIndex == 4) {
				if (state == null) {
					return "";
				}
				Date date = state.getCreatedDate();
				if (date.getTime() == 0) {
					return "";
				}
				return date.toString();
			} else if (columnIndex == 5) {
				if (state == null) {
					return "";
				}
				Date date = state.getStartDate();
				if (date.getTime() == 0) {
					return "";
				}
				return date.toString();
			} else if (columnIndex == 6) {
				if (state == null) {
					return "";
				}
				Date date = state.getEndDate();
				if (date.getTime() == 0) {
					return "";
				}
				return date.toString();
			} else if (columnIndex == 7) {
				if (state.getStatus() == JobStatus.Working) {
					Date startDate = state.getStartDate();
					Date now = state.getUpdatedDate();
					return formatDuration(startDate, now);
				} else if (state.getStatus() == JobStatus.FinishedFailure || state.getStatus() == JobStatus.FinishedHalted || state.getStatus() == JobStatus.FinishedSuccess) {
					Date startDate = state.getStartDate();
					Date endDate = state.getEndDate();
					return formatDuration(startDate, endDate);
				}
				return "";
			} else if (columnIndex == 8) {
				if (state.getStatus() == JobStatus.Working) {
					Date startDate = state.getStartDate();
					Date now = state.getUpdatedDate();
					double progress = state.getProgress();
					return formatEstimate(startDate, now, progress);
				}
				return "";
			} else if (columnIndex == 9) {
				return state;
			}
			return "";
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return "";
	}

	public void actOnRows(int[] selection) {
		String directory = JobState.getDirectory();
		try {
			ArrayList<String> keys = new ArrayList<String>();
			if (selection == null) {
				return;
			}
			for (int index = 0; index < selection.length; index++) {
				int row = selection[index];
				String key = rowKeys.get(row);
				keys.add(key);
				if (directory == null) {
					return;
				}
			}
			JobManager.getInstance().actOnJobs(keys);
			refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		try {

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void jobChanged(String key, JobState previous, JobState state) {
		try {
			refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	String formatEstimate(Date startDate, Date now, double progress) {
		String rtnstr = "";
		try {

			final long oneHour = 60 * 60;

			if (startDate == null) {
				return "";
			}

			if (now == null) {
				return "";
			}

			long diffTime = (now.getTime() - startDate.getTime()) / 1000;
			double end = 100.0d - progress;

			if (end <= 0) {
				return strings[16];
			}

			diffTime = (long) ((double) diffTime / (double) progress * end);

			long diffHours = diffTime / oneHour;
			diffTime -= diffHours * oneHour;

			long diffMinutes = diffTime / 60;
			diffTime -= diffMinutes * 60;

			rtnstr = strings[10] + Long.toString(diffHours) + strings[3] + Long.toString(diffMinutes) + strings[6] + Long.toString(diffTime);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return rtnstr;
	}

	String formatDuration(Date startDate, Date now) {
		String rtnstr = "";
		try {
			final long oneHour = 60 * 60;

			if (startDate == null) {
				return "";
			}
			if (now == null) {
				return "";
			}

			long diffTime = (now.getTime() - startDate.getTime()) / 1000;
			long diffHours = diffTime / oneHour;
			diffTime -= diffHours * oneHour;
			long diffMinutes = diffTime / 60;
			diffTime -= diffMinutes * 60;
			rtnstr = strings[0] + Long.toString(diffHours) + strings[5] + Long.toString(diffMinutes) + strings[4] + Long.toString(diffTime);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return rtnstr;
	}

	private final static String strings[];
	// Decodes the string table.
	static
	{
		String[] decoded = new String[18];
		int count = 0;
		String data = "";
		int length = "".length();
		char segmentLength = '\u0002';
		int position = -1;
		if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
		top: while (true) {
			int key = 91;
			position++;
			String segment = data.substring(position, position + segmentLength);
			int mode = -1;
			while (true) {
				char[] chars = segment.toCharArray();
				for (int offset = 0; offset < chars.length; offset++) {
					int mask;
					switch (offset % 7) {
					case 0: mask = 84; break;
					case 1: mask = 114; break;
					case 2: mask = 105; break;
					case 3: mask = 83; break;
					case 4: mask = 16; break;
					case 5: mask = 6; break;
					default: mask = 35; break;
					}
					chars[offset] = (char) (chars[offset] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (mode) {
				case 0:
					decoded[count++] = value;
					if ((position += segmentLength) < length) {
						segmentLength = data.charAt(position);
						break;
					}
					strings = decoded;
					break top;
				default:
					decoded[count++] = value;
					if ((position += segmentLength) < length) {
						segmentLength = data.charAt(position);
						continue top;
					}
					data = "";
					length = "".length();
					segmentLength = '\u0003';
					position = -1;
					break;
				}
				key = 1;
				position++;
				segment = data.substring(position, position + segmentLength);
				mode = 0;
			}
		}
	}
}
