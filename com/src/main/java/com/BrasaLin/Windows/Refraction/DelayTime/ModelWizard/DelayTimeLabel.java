package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;

public class DelayTimeLabel {

	DelayTimeRecord model;
	ModelAttribute source;
	DelayTimeWizard wizard;

	public DelayTimeRecord getModel() {
		return this.model;
	}

	public DelayTimeLabel(DelayTimeRecord model, DelayTimeWizard wizard) {
		this.wizard = wizard;
		this.model = model;
		this.source = model.getSource();
	}

	@Override
	public String toString() {
		
		try {
			SelectionState state = this.wizard.getSelection();

			if (state.shotMode) {
				int shotCount = this.wizard.getShotCount();
				if (state.index >= 0 && state.index < shotCount) {
					double time = this.model.getShotTime(state.index);

					int value = this.model.getShotValue(state.index);
					return source.toString() + labels[6] + String.format(labels[0], time) + labels[1] + Integer.toString(value);

				}
			} else {
				int receiverCount = this.wizard.getReceiverCount();

				if (state.index >= 0 && state.index < receiverCount) {
					double time = this.model.getReceiverTime(state.index);
					int value = this.model.getReceiverValue(state.index);
					return source.toString() + labels[5] + String.format(labels[2], time) + labels[4] + Integer.toString(value);
				}
			}

			return source.toString();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

		return labels[3];
	}

	private static final String[] labels;

	static {
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0004';
		int position = -1;
		if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else
		outer: while (true) {
			int key = 15;
			position++;
			String part = data.substring(position, position + partLength);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (stage) {
							case 0:
								decoded[count++] = value;
								if ((position += partLength) < dataLength) {
									partLength = data.charAt(position);
									break;
								}
								labels = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += partLength) < dataLength) {
									partLength = data.charAt(position);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								partLength = '\u0002';
								position = -1;
								break;
						}
						key = 115;
						position++;
						part = data.substring(position, position + partLength);
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 29;
							break;
						case 1:
							mask = 14;
							break;
						case 2:
							mask = 67;
							break;
						case 3:
							mask = 6;
							break;
						case 4:
							mask = 114;
							break;
						case 5:
							mask = 50;
							break;
						default:
							mask = 92;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
}
