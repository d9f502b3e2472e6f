/*
 * Keeps one lazily created manager that gates the refraction prompts behind the static enabled
 * flag, which is read from the shared parameter tree with a default of true. checkFirstBreak,
 * processPicks and applyPicks each return at once when the flag is off. Otherwise they show a
 * Prompt of labelled options and act on the chosen result, compared case-insensitively with the
 * option strings: they reset the delay-time manager, open the delay-time dialog for picks, or open
 * the pick dialog with a preset and broadcast PicksChanged when it finishes. submit writes
 * per-receiver times to an export file, and log feeds a ReportBuilder that gathers text across
 * calls.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Action.Export.ExportParameters;
import com.BrasaLin.Refraction.DelayTime.DelayTimeManager;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Windows.Refraction.DelayTime.DataKinds;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog2;
import com.BrasaLin.Windows.Refraction.Picking.PickDialog;
import com.BrasaLin.Windows.Shared.Prompt;

public class RefractionManager {

	/**
	 * Static, so every caller shares one value; the constructor and initialize overwrite it from
	 * the parameter tree.
	 */
	public static boolean enabled = true;

	/**
	 * Created on the first getInstance call and reused by every later one.
	 */
	protected static RefractionManager instance = null;
	
	protected ReportBuilder builder = new ReportBuilder();
	
	/**
	 * Prompt labels, messages and the parameter key, filled once by the static block below.
	 */
	private static final String[] STRINGS;
	
	static {
		String[] strings = new String[18];
		// The first call fills from index 0 and returns the next free index, so the second call,
		// with its own key, continues after it; when packed is empty, unpack instead fills the
		// whole array and hands back the index it was given.
		int count = unpack("", 7, 121, new int[] {98, 63, 96, 21, 87, 18, 76}, strings, 0);
		unpack("", 19, 76, new int[] {98, 63, 96, 21, 87, 18, 76}, strings, count);
		STRINGS = strings;
	}
	
	// Splits a packed string into chunks: the first chunk has the given length, every
	// later chunk is preceded by one char holding its length. Each chunk is XOR-decoded
	// with the key and the mask and stored from the given index on; returns the next free index.
	private static int unpack(String packed, int firstLength, int key, int[] mask, String[] out, int index) {
		int length = firstLength;
		int pos = -1;
		// An empty packed string fills every slot of out, not just those from index on, and leaves
		// index unchanged.
		if (packed.isEmpty()) { java.util.Arrays.fill(out, ""); return index; } else
		while(true) {
			// pos starts at -1 so the first increment lands on 0; later increments step over the
			// length char. For example, with firstLength 3 and a length char of 2 at position 3,
			// chunk one is 0..3, pos becomes 3, length becomes 2, then pos 4 gives chunk two as
			// 4..6.
			pos++;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for(int n = 0; n < chars.length; n++)
				chars[n] = (char) (chars[n] ^ (key ^ mask[n % 7]));
			out[index++] = new String(chars).intern();
			pos += length;
			if(pos >= packed.length())
				return index;
			length = packed.charAt(pos);
		}
	}
	
	protected RefractionManager() {
		try {
			// Reads the key in STRINGS[13] with default true; a failure is only printed, and
			// enabled keeps its previous value.
			enabled = SharedApplicationData.singleton().getParameterTree().bool_get(STRINGS[13], true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static RefractionManager getInstance() {
		try {
			if(null == instance)
				instance = new RefractionManager();
		} catch (Exception e) {
			e.printStackTrace();
			// Construction failure yields null rather than an exception, and instance stays null
			// so the next call tries again.
			return null;
		}
		return instance;
	}
	
	public void reset() {
		
	}

	/** Reads again whether the refraction prompts are on */
	public void initialize() {
		try {
			// Same key and default as the constructor, but failures go to ExceptionMonitor instead
			// of stderr.
			enabled = SharedApplicationData.singleton().getParameterTree().bool_get(STRINGS[13], true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Adds a line to the report of the manager */
	public static void log(String line) {
		// complete is false, so the report stays open for more lines; the line is echoed to stdout
		// only when it is non-null and non-empty.
		getInstance().builder.append(line, false);
		if (line != null && !line.isEmpty()) System.out.println(line);
	}

	/** Writes the first-break times (ms) of the refraction model of the project at the near, mid and far offsets
	 *  of an export: a line a receiver, its row then the three times */
	public void submit(ExportParameters ex) {
		// try-with-resources closes the writer even when a later step throws; such errors are only
		// recorded, so the file may hold fewer lines than there are receivers.
		try (java.io.PrintWriter out = new java.io.PrintWriter(ex.fileName)) {
			RefractionHelper helper = RefractionHelper.getInstance();
			RefractionModel model = helper.refractionModel();
			// The model must load the project before any time is read from it.
			model.loadProject(helper);
			com.SoldeBex.Data.Table_Abstract receivers = helper.receiverTable();
			for (int r = 0; r < receivers.row_count(); r++) {
				StringBuilder line = new StringBuilder().append(r);
				for (double offset : new double[] { ex.nearOffset, ex.midOffset, ex.farOffset }) {
					// Each offset is narrowed to float before the lookup.
					line.append(' ').append(model.getTime(0.0, 0.0, (float) offset, true));
				}
				out.println(line);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void checkFirstBreak() {
		try {
			if(!enabled) return;
			
			RefractionHelper.getProject();
			Model mdl = RefractionHelper.getModel();
			DelayTimeModel s = mdl.getDelayTime();
			int s_count_before = s.getCount();
			// With no delay-time entries there is nothing to reset, so no prompt is shown.
			if(s_count_before < 1) return;
			
			String option_reset = STRINGS[8];
			String option_cancel = STRINGS[11];
			String message = STRINGS[9];
			
			Prompt.Options opt_a = new Prompt.Options();
			opt_a.add(STRINGS[14],message,option_reset);
			opt_a.add("",null,option_cancel);
			Prompt prompt_a = new Prompt(null, null, STRINGS[16], opt_a);
			
			// Any result other than the reset label, including cancel, leaves the delay-time data
			// unchanged.
			if(prompt_a.result.equalsIgnoreCase(option_reset)) {
				DelayTimeManager.getInstance().reset();
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void processPicks() {
		try {
			if(!enabled) return;
			
			RefractionHelper.getProject();
			Model mdl = RefractionHelper.getModel();
			DelayTimeModel s = mdl.getDelayTime();
			
			int s_count_before = s.getCount();
			
			String option_manual = STRINGS[7];
			String option_reset = STRINGS[3];
			String option_cancel = STRINGS[0];

			Prompt.Options opt_b = new Prompt.Options();
			// The message differs depending on whether picks already exist.
			String strEnterPicks = s_count_before < 1 ? STRINGS[2] : STRINGS[5];
			opt_b.add(STRINGS[4], strEnterPicks, option_manual);
			// Reset is offered only when the model already holds entries.
			if(s_count_before>=1)
				opt_b.add(STRINGS[16],STRINGS[17],option_reset);
			
			opt_b.add("", null, option_cancel);
			Prompt prompt_b = new Prompt(STRINGS[6], null, STRINGS[16],opt_b);
			
			if(prompt_b.result.equalsIgnoreCase(option_manual)) {
				// The dialog is created for its effect; no reference is kept.
				new DelayTimeDialog2(DataKinds.Kind.Picks,false);
			}
			
			if(prompt_b.result.equalsIgnoreCase(option_reset)) {
				DelayTimeManager.getInstance().reset();
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void applyPicks(String currentPreset) {
		try {
			if(!enabled) return;

			Prompt.Options options = new Prompt.Options();

			String option_launch = STRINGS[12];
			String option_cancel = STRINGS[0];
			
			// currentPreset is inserted into the message through the format pattern in
			// STRINGS[15].
			options.add(STRINGS[1], String.format(STRINGS[15],currentPreset),option_launch);
			options.add("", null, option_cancel);
			
			Prompt prompt = new Prompt(null,null,STRINGS[10],options);

			if(prompt.result.equalsIgnoreCase(option_launch)) {
				PickDialog pd = PickDialog.getInstance();
				pd.openWithPreset(currentPreset);
				// Listeners are told only when the dialog reports it finished.
				if(pd.finished)
					Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	/**
	 * Accumulates report text; dirty set to true means the next append or finish first resets text
	 * to the start text. finish adds the closing text and marks the builder dirty, so the next
	 * append starts a new report.
	 */
	protected class ReportBuilder {
		
		/**
		 * Replaced before first use, since dirty starts true.
		 */
		protected String text = REPORT_STRINGS[2];
		protected boolean dirty = true;
		
		private static final String[] REPORT_STRINGS;
		
		static {
			String[] strings = new String[6];
			int count = unpack("", 7, 35, new int[] {105, 104, 124, 47, 71, 20, 75}, strings, 0);
			unpack("", 5, 70, new int[] {105, 104, 124, 47, 71, 20, 75}, strings, count);
			REPORT_STRINGS = strings;
		}
		
		public void clear() {
			this.text = REPORT_STRINGS[5];
			this.dirty = false;
		}
		
		public String finish() {
			// Calling finish twice in a row clears first, so the second call returns only the
			// start and closing texts.
			if(this.dirty)
				this.clear();
			this.text += REPORT_STRINGS[0];
			this.dirty = true;
			return this.text;
		}
		
		public String append(String line, boolean complete) {
			try {
				if(this.dirty)
					this.clear();

				this.text += line + REPORT_STRINGS[3];
				if(complete)
					return this.finish();
				else
					return REPORT_STRINGS[1];
				
			} catch (Exception e) {
				e.printStackTrace();
				return REPORT_STRINGS[4];
			}
		}
	}
}
