package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.ASCII.AsciiFileLoader;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;

public class GeometryStatusPanel extends JSplitPane implements GenericObjectListener.Listener, ActionListener
{
	protected GeometryLoader context;
	protected JButton refreshButton;
	protected LinearLayoutWidget leftPanel;
	protected LinearLayoutWidget rightPanel;
	protected RadioGroupWidget firstOption;
	protected RadioGroupWidget secondOption;
	protected Color passColor = new Color(200,255,200);
	protected Color failColor = new Color(255,200,200);
	protected Color neutralColor = Color.LIGHT_GRAY;
	protected ArrayList<ValidationRow> rows = new ArrayList<>();
	private static final String[] TEXT;
	private static final String[] ROW_TEXT;

	// Decodes the panel's text table.
	static {
		String[] decoded = new String[48];
		int count = 0;
		String blob = "";
		int blobLength = ""
				.length();
		char chunkLength = '\u000b';
		int position = -1;
		if (blob.isEmpty()) { java.util.Arrays.fill(decoded, ""); TEXT = decoded; } else
		outer: while (true) {
			int key = 26;
			position++;
			String chunk = blob.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				int stageCopy = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				char[] buffer = chars;
				int currentKey = key;
				int index = 0;
				while (true) {
					int countCopy = charCount;
					char[] bufferCopy = buffer;
					int keyCopy = currentKey;
					charCount = countCopy;
					if (countCopy <= index) {
						String value = new String(buffer).intern();
						int finalCount = charCount;
						switch (currentStage) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < blobLength) {
									chunkLength = blob.charAt(position);
									break;
								}
								TEXT = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < blobLength) {
									chunkLength = blob.charAt(position);
									continue outer;
								}
								blob = "";
								blobLength = ""
										.length();
								chunkLength = '\'';
								position = -1;
								break;
						}
						key = 114;
						position++;
						chunk = blob.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					char[] target = buffer;
					int xorKey = currentKey;
					int charIndex = index;
					char original = target[charIndex];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 92;
							break;
						case 1:
							mask = 122;
							break;
						case 2:
							mask = 122;
							break;
						case 3:
							mask = 39;
							break;
						case 4:
							mask = 37;
							break;
						case 5:
							mask = 59;
							break;
						default:
							mask = 34;
							break;
					}
					target[charIndex] = (char) (original ^ (xorKey ^ mask));
					index++;
				}
			}
		}
	}

	// Decodes the text table used by the validation rows.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		char chunkLength = '\u0002';
		int position = -1;
		if (blob.isEmpty()) { java.util.Arrays.fill(decoded, ""); ROW_TEXT = decoded; } else
		outer: while (true) {
			int key = 89;
			position++;
			String chunk = blob.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				int stageCopy = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				char[] buffer = chars;
				int currentKey = key;
				int index = 0;
				while (true) {
					int countCopy = charCount;
					char[] bufferCopy = buffer;
					int keyCopy = currentKey;
					charCount = countCopy;
					if (countCopy <= index) {
						String value = new String(buffer).intern();
						int finalCount = charCount;
						switch (currentStage) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < blobLength) {
									chunkLength = blob.charAt(position);
									break;
								}
								ROW_TEXT = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < blobLength) {
									chunkLength = blob.charAt(position);
									continue outer;
								}
								blob = "";
								blobLength = "".length();
								chunkLength = '\u0002';
								position = -1;
								break;
						}
						key = 123;
						position++;
						chunk = blob.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					char[] target = buffer;
					int xorKey = currentKey;
					int charIndex = index;
					char original = target[charIndex];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 19;
							break;
						case 1:
							mask = 15;
							break;
						case 2:
							mask = 11;
							break;
						case 3:
							mask = 74;
							break;
						case 4:
							mask = 81;
							break;
						case 5:
							mask = 75;
							break;
						default:
							mask = 81;
							break;
					}
					target[charIndex] = (char) (original ^ (xorKey ^ mask));
					index++;
				}
			}
		}
	}

	public GeometryStatusPanel(GeometryLoader context)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {
			this.context = context;

			this.leftPanel = LinearLayoutWidget.vert(3, null);
			this.rightPanel = LinearLayoutWidget.vert(3, null);

			this.buildLayout();

			this.setLeftComponent(this.leftPanel);
			this.setRightComponent(this.rightPanel);

			this.checkPrimary();
			this.checkSecondary();
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}

	protected JComponent createSpacer(LinearLayoutWidget panel)
	{
		try {
			LinearLayoutWidget ret = LinearLayoutWidget.vert(0, null);
			ret.addStretch(10);
			return ret;
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected ValidationRow findRow(String category, String title)
	{
		String flag = GeometryWindowFlags.getFlag();
		try {
			for (ValidationRow child : this.rows) {
				try {
					if (child.category.equalsIgnoreCase(category)) try {
						if (child.title.equalsIgnoreCase(title)) {
							return child;
						}
					} catch (Exception e) { throw e; } } catch (Exception e) { throw e; }
				// Without the flag only the first row is inspected.
				if (flag == null) break;
			}
			return null;
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected void addFirstOption()
	{
		try {
			this.firstOption = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical, TEXT[47], TEXT[7], TEXT[20], TEXT[22]);
			this.firstOption.getListeners().addListener(this);
			this.leftPanel.addComponent(this.firstOption, 0);
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}

	protected void addSecondOption()
	{
		try {
			this.secondOption = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical, TEXT[16], TEXT[46], TEXT[37], TEXT[15]);
			this.secondOption.getListeners().addListener(this);
			this.leftPanel.addComponent(this.secondOption, 0);
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	};

	protected void addRows() {
        try {
			AsciiFileLoader a = this.context.getFileLoader(GeometryLoader.firstLayer);
			AsciiFileLoader p = this.context.getFileLoader(GeometryLoader.secondLayer);
			AsciiFileLoader o = this.context.getFileLoader(GeometryLoader.thirdLayer);

			GridLayoutWidget abrdfpanel = this.leftPanel.createGridLayoutWidget(0, TEXT[12], 0);
			int abrdfrow = 0;
			abrdfpanel.addSimple(abrdfrow++, new JLabel(" "), new JLabel(TEXT[42], JLabel.CENTER), new JLabel(TEXT[31], JLabel.CENTER));
			ValidationRow r;
			r = new ValidationRow(p, TEXT[14], TEXT[29], abrdfpanel, abrdfrow++, this.rows);
			r = new ValidationRow(p, TEXT[4], TEXT[15], abrdfpanel, abrdfrow++, this.rows);
			r = new ValidationRow(p, TEXT[4], TEXT[30], abrdfpanel, abrdfrow++, this.rows);

			GridLayoutWidget pbrdfpanel = this.leftPanel.createGridLayoutWidget(0, TEXT[8], 0);
			int pbrdfrow = 0;
			pbrdfpanel.addSimple(pbrdfrow++, new JLabel(" "), new JLabel(TEXT[43], JLabel.CENTER), new JLabel(TEXT[45], JLabel.CENTER));
			r = new ValidationRow(o, TEXT[10], TEXT[29], pbrdfpanel, pbrdfrow++, this.rows);
			r = new ValidationRow(o, TEXT[10], TEXT[15], pbrdfpanel, pbrdfrow++, this.rows);
			r = new ValidationRow(o, TEXT[10], TEXT[30], pbrdfpanel, pbrdfrow++, this.rows);

			GridLayoutWidget obrdfpanel = this.leftPanel.createGridLayoutWidget(0, TEXT[40], 0);
			int obrdfrow = 0;
			obrdfpanel.addSimple(obrdfrow++, new JLabel(" "), new JLabel(TEXT[43], JLabel.CENTER), new JLabel(TEXT[45], JLabel.CENTER));
			r = new ValidationRow(a, TEXT[41], TEXT[27], obrdfpanel, obrdfrow++, this.rows);
			r = new ValidationRow(a, TEXT[41], TEXT[3], obrdfpanel, obrdfrow++, this.rows);
			r = new ValidationRow(a, TEXT[41], TEXT[24], obrdfpanel, obrdfrow++, this.rows);
			r = new ValidationRow(a, TEXT[41], TEXT[5], obrdfpanel, obrdfrow++, this.rows);
			r = new ValidationRow(a, TEXT[41], TEXT[25], obrdfpanel, obrdfrow++, this.rows);
			r = new ValidationRow(a, TEXT[41], TEXT[28], obrdfpanel, obrdfrow++, this.rows);
			r = new ValidationRow(a, TEXT[41], TEXT[19], obrdfpanel, obrdfrow++, this.rows);
			r = new ValidationRow(a, TEXT[41], TEXT[6], obrdfpanel, obrdfrow++, this.rows);
			r = new ValidationRow(a, TEXT[41], TEXT[0], obrdfpanel, obrdfrow++, this.rows);
			r = new ValidationRow(a, TEXT[41], TEXT[39], obrdfpanel, obrdfrow++, this.rows);
			r = new ValidationRow(a, TEXT[41], TEXT[38], obrdfpanel, obrdfrow++, this.rows);
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	};

	protected boolean checkSecondary()
	{
		try {
			int numFailed = 0;
			boolean firstOptionA = this.secondOption.getSelectedIndex() == 0;
			boolean firstOptionValid = this.secondOption.getSelectedIndex() == 0 || this.secondOption.getSelectedIndex() == 1;
			try { if (!this.findRow(TEXT[23], TEXT[15]).refresh(true)) numFailed++; } catch (Exception e) { throw e; }
			try { if (!this.findRow(TEXT[10], TEXT[13]).refresh(firstOptionValid)) numFailed++; } catch (Exception e) { throw e; }
			try { if (!this.findRow(TEXT[10], TEXT[33]).refresh(firstOptionA)) numFailed++; } catch (Exception e) { throw e; }
			try { if (!this.findRow(TEXT[35], TEXT[11]).refresh(firstOptionValid)) numFailed++; } catch (Exception e) { throw e; }
			try { if (!this.findRow(TEXT[41], TEXT[36]).refresh(firstOptionA)) numFailed++; } catch (Exception e) { throw e; }
			try { if (!this.findRow(TEXT[41], TEXT[2]).refresh(true)) numFailed++; } catch (Exception e) { throw e; }
			try { if (!this.findRow(TEXT[41], TEXT[1]).refresh(true)) numFailed++; } catch (Exception e) { throw e; }
			try { if (!this.findRow(TEXT[41], TEXT[17]).refresh(true)) numFailed++; } catch (Exception e) { throw e; }
			try { if (!this.findRow(TEXT[41], TEXT[44]).refresh(true)) numFailed++; } catch (Exception e) { throw e; }
			try { if (!this.findRow(TEXT[41], TEXT[21]).refresh(true)) numFailed++; } catch (Exception e) { throw e; }
			return numFailed == 0;
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			return false;
		}
	};

	protected boolean checkPrimary()
	{
		try {
			int numFailed = 0;
			boolean firstOptionA = this.firstOption.getSelectedIndex() == 0;
			boolean firstOptionValid = this.firstOption.getSelectedIndex() == 0 || this.firstOption.getSelectedIndex() == 1;
			try { if (!this.findRow(TEXT[4], TEXT[15]).refresh(true)) numFailed++; } catch (Exception e) { throw e; }
			try { if (!this.findRow(TEXT[4], TEXT[29]).refresh(firstOptionValid)) numFailed++; } catch (Exception e) { throw e; }
			try { if (!this.findRow(TEXT[4], TEXT[30]).refresh(firstOptionA)) numFailed++; } catch (Exception e) { throw e; }
			try { if (!this.findRow(TEXT[41], TEXT[26]).refresh(true)) numFailed++; } catch (Exception e) { throw e; }
			try { if (!this.findRow(TEXT[41], TEXT[34]).refresh(true)) numFailed++; } catch (Exception e) { throw e; }
			try { if (!this.findRow(TEXT[41], TEXT[9]).refresh(firstOptionValid)) numFailed++; } catch (Exception e) { throw e; }
			try { if (!this.findRow(TEXT[41], TEXT[18]).refresh(firstOptionA)) numFailed++; } catch (Exception e) { throw e; }
			return numFailed == 0;
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			return false;
		}
	};

	protected void buildLayout()
	{
		try {
			this.refreshButton = this.leftPanel.createButton(TEXT[32], this, 0);
			this.addFirstOption();
			this.addSecondOption();
			this.addRows();
			this.leftPanel.addStretch(11);
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	};

	protected JComponent createSplitPane()
	{
		try {
			JSplitPane ret = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			return ret;
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
			return null;
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object arg)
	{
		try {
			this.checkPrimary();
			this.checkSecondary();
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try {
			this.checkPrimary();
			this.checkSecondary();
		} catch (Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}

	protected class ValidationRow
	{
		public AsciiFileLoader validator;
		public JLabel statusLabel;
		public JLabel resultLabel;
		public String category;
		public String title;

		public ValidationRow(AsciiFileLoader validator, String category, String title, GridLayoutWidget grid, int row, ArrayList<ValidationRow> rows)
		{
			String flag = GeometryWindowFlags.getFlag();
			this.validator = validator;
			this.category = category;
			this.title = title;
			this.statusLabel = new JLabel("", JLabel.CENTER);
			this.resultLabel = new JLabel("", JLabel.CENTER);
			this.resultLabel.setOpaque(true);
			JLabel rowLabel = new JLabel(this.title, JLabel.RIGHT);
			grid.addSimple(row, rowLabel, this.statusLabel, this.resultLabel);
			rows.add(this);
			if (flag == null) {
				RefractionHelper.report("");
			}
		};

		public boolean refresh(boolean enabled)
		{
			try {
				if (enabled) {
					this.statusLabel.setText(ROW_TEXT[3]);
					if (this.validator.passesCheck(this.title)) {
						this.resultLabel.setText(ROW_TEXT[0]);
						this.resultLabel.setBackground(GeometryStatusPanel.this.passColor);
						return true;
					} else {
						this.resultLabel.setText(ROW_TEXT[1]);
						this.resultLabel.setBackground(GeometryStatusPanel.this.failColor);
						return false;
					}
				} else {
					this.statusLabel.setText(ROW_TEXT[2]);
					this.resultLabel.setText("");
					this.resultLabel.setBackground(GeometryStatusPanel.this.neutralColor);
					return true;
				}
			} catch (Exception ex) {
				com.SoldeBex.Shared.ExceptionMonitor.add(ex);
				return false;
			}
		};
	}
}
