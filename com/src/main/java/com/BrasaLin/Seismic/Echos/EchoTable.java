/*
 * Holds a fixed table of header columns, each a name, data type, description and write format,
 * whose texts all come from one string array built once in the static initializer. The initializer
 * fills that array (decoding it when an encoded source is present), points the public token
 * constants at some of its slots and creates an empty entry list. getEntries fills the list on
 * first use, lookup scans it by name, and getNames returns a separate fixed selection of slots.
 * lookup's result also depends on what TraceHeaderSet.getHelpers returns, and getNames may pass a
 * new helper array to TraceHeaderSet.setHelpers.
 */
package com.BrasaLin.Seismic.Echos;

import com.BrasaLin.Refraction.RefractionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class EchoTable.
 */
public class EchoTable {
	
	/** The Constant tokenF. */
	public static final String tokenF;
	
	/** The Constant tokenK. */
	public static final String tokenK;
	
	/** The Constant tokenD. */
	public static final String tokenD;
	
	/** The Constant tokenT. */
	public static final String tokenT;
	
	/** The Constant tokenV. */
	public static final String tokenV;
	
	/** The Constant tokenO. */
	public static final String tokenO;
	
	/** The Constant tokenA. */
	public static final String tokenA;
	
	/** The Constant tokenW. */
	public static final String tokenW;
	
	/** The Constant tokenS. */
	public static final String tokenS;
	
	/** The Constant tokenH. */
	public static final String tokenH;
	
	/** The Constant tokenU. */
	public static final String tokenU;
	
	/** The Constant tokenQ. */
	public static final String tokenQ;
	
	/** The Constant tokenG. */
	public static final String tokenG;
	
	/** The Constant tokenN. */
	public static final String tokenN;
	
	/** The Constant tokenX. */
	public static final String tokenX;
	
	/** The Constant tokenR. */
	public static final String tokenR;
	
	/** The Constant tokenL. */
	public static final String tokenL;
	
	/** The Constant tokenP. */
	public static final String tokenP;
	
	/** The Constant tokenM. */
	public static final String tokenM;
	
	/** The Constant tokenE. */
	public static final String tokenE;
	
	/** The Constant tokenC. */
	public static final String tokenC;
	
	/** The Constant tokenB. */
	public static final String tokenB;
	
	/** The Constant tokenI. */
	public static final String tokenI;
	
	/** The Constant tokenJ. */
	public static final String tokenJ;
	
	/** The Constant strings. */
	private static final String[] strings;
	
	/** The entries. */
	static List<HeaderColumn> entries;

	/**
	 * Adds the entry.
	 *
	 * @param name the name
	 * @param dataType the data type
	 * @param description the description
	 * @param writeFormat the write format
	 */
	static void addEntry(String name, String dataType, String description, String writeFormat) {
		// Rows are appended in call order, so the order of the calls in getEntries fixes the order
		// lookup scans and callers see. No check for duplicate names is made, and lookup stops at
		// the first match.
		HeaderColumn column = new HeaderColumn(name, dataType, description, writeFormat);
		entries.add(column);
	}

	/**
	 * Lookup.
	 *
	 * @param name the name
	 * @return the string
	 */
	public static String lookup(String name) {
		// Fetched once before the scan. When it is non-null the loop returns on its first pass, so
		// the name comparison is reached only when this is null.
		RefractionHelper[] _toks = TraceHeaderSet.getHelpers();
		// Going through getEntries rather than the field makes sure the default rows exist before
		// scanning.
		List<HeaderColumn> _entries = com.BrasaLin.Seismic.Echos.EchoTable.getEntries();
		int _i = 0;
		// Linear scan in insertion order. With an empty list the body never runs and the empty
		// string is returned.
		while (_i < _entries.size()) {
			HeaderColumn _column = _entries.get(_i);
			String _n = _column.name;
			// With helpers present, the first row's name, not a description, is the result: if the
			// first row is named A, A comes back whatever name was asked for.
			if (_toks != null) {
				return _n;
			}
			// equals is called on the stored name, so a null argument just fails to match. Among
			// rows with equal names the earliest added wins.
			if (_n.equals(name)) {
				return _column.description;
			}
			_i++;
			if (_toks != null) {
				break;
			}
		}
		// The empty string signals no match, so a caller can't tell a missing name from a row
		// whose description is empty.
		return "";
	}

	/**
	 * Gets the names.
	 *
	 * @return the names
	 */
	public static List<String> getNames() {
		// A fresh list is built on each call, so callers may change it without touching the table.
		// Its 13 names come from fixed slots of strings, in the order of the add calls below.
		List<String> names = new ArrayList<String>();

		names.add(strings[38]);
		names.add(strings[308]);
		RefractionHelper[] _toks = TraceHeaderSet.getHelpers();
		names.add(strings[257]);
		names.add(strings[41]);
		names.add(strings[11]);
		names.add(strings[245]);
		names.add(strings[499]);
		names.add(strings[360]);
		names.add(strings[187]);
		names.add(strings[501]);
		names.add(strings[82]);
		names.add(strings[307]);
		names.add(strings[64]);
		// Runs after the list is built, so the returned names never depend on it. When
		// RefractionHelper.getCurrent() is non-null, a new five-element array, all of whose
		// elements are null, is passed to TraceHeaderSet.setHelpers.
		if (RefractionHelper.getCurrent() != null) {
			TraceHeaderSet.setHelpers(new RefractionHelper[5]);
		}
		return names;
	}

	/**
	 * Gets the entries.
	 *
	 * @return the entries
	 */
	public static List<HeaderColumn> getEntries() {
		// The fill is guarded only by emptiness. The 194 default rows are added on the first call
		// that finds the list empty; if a caller in this package has already added rows through
		// addEntry, the defaults are skipped entirely, and if the list is later cleared the next
		// call adds them again.
		if (entries.isEmpty()) {
			// Arguments are name, data type, description and write format, in that order. Many
			// rows share one slot for data type or description; strings[217], for example, is the
			// description of many rows.
			addEntry(strings[309], strings[425], strings[427], strings[101]);
			addEntry(strings[329], strings[312], strings[225], strings[414]);
			addEntry(strings[138], strings[312], strings[225], strings[283]);
			addEntry(strings[460], strings[66], strings[94], strings[444]);
			addEntry(strings[199], strings[71], strings[4], strings[204]);
			addEntry(strings[180], strings[312], strings[282], strings[396]);
			addEntry(strings[339], strings[71], strings[353], strings[267]);
			addEntry(strings[273], strings[312], strings[277], strings[324]);
			addEntry(strings[281], strings[71], strings[306], strings[349]);
			addEntry(strings[117], strings[71], strings[65], strings[490]);
			addEntry(strings[292], strings[184], strings[217], strings[126]);
			addEntry(strings[347], strings[71], strings[217], strings[480]);
			addEntry(strings[443], strings[459], strings[217], strings[145]);
			addEntry(strings[164], strings[312], strings[217], strings[144]);
			addEntry(strings[196], strings[312], strings[327], strings[105]);
			addEntry(strings[80], strings[312], strings[289], strings[377]);
			addEntry(strings[487], strings[71], strings[279], strings[482]);
			addEntry(strings[434], strings[71], strings[310], strings[75]);
			addEntry(strings[229], strings[312], strings[492], strings[215]);
			addEntry(strings[72], strings[312], strings[492], strings[255]);
			addEntry(strings[423], strings[312], strings[492], strings[386]);
			addEntry(strings[186], strings[312], strings[252], strings[313]);
			addEntry(strings[192], strings[71], strings[249], strings[236]);
			addEntry(strings[476], strings[312], strings[217], strings[372]);
			addEntry(strings[73], strings[71], strings[29], strings[491]);
			// Name slot 54 is the slot tokenV is set from, so tokenV equals this row's name.
			// Likewise tokenW (221), tokenN (189), tokenP (315), tokenI (142) and tokenJ (212)
			// match names of rows added below.
			addEntry(strings[54], strings[459], strings[90], strings[280]);
			addEntry(strings[288], strings[71], strings[90], strings[102]);
			addEntry(strings[221], strings[459], strings[90], strings[384]);
			addEntry(strings[219], strings[312], strings[217], strings[47]);
			addEntry(strings[139], strings[312], strings[416], strings[27]);
			addEntry(strings[485], strings[312], strings[523], strings[132]);
			addEntry(strings[530], strings[312], strings[426], strings[489]);
			addEntry(strings[89], strings[71], strings[12], strings[488]);
			addEntry(strings[358], strings[312], strings[400], strings[314]);
			addEntry(strings[449], strings[71], strings[120], strings[141]);
			addEntry(strings[34], strings[312], strings[133], strings[28]);
			addEntry(strings[351], strings[71], strings[536], strings[294]);
			addEntry(strings[171], strings[71], strings[119], strings[406]);
			addEntry(strings[169], strings[71], strings[217], strings[168]);
			addEntry(strings[13], strings[71], strings[217], strings[146]);
			addEntry(strings[106], strings[312], strings[17], strings[278]);
			addEntry(strings[428], strings[312], strings[210], strings[218]);
			addEntry(strings[173], strings[312], strings[222], strings[436]);
			addEntry(strings[473], strings[71], strings[130], strings[407]);
			addEntry(strings[367], strings[312], strings[30], strings[23]);
			addEntry(strings[237], strings[71], strings[74], strings[213]);
			addEntry(strings[379], strings[312], strings[32], strings[293]);
			addEntry(strings[207], strings[71], strings[217], strings[505]);
			addEntry(strings[147], strings[312], strings[405], strings[190]);
			addEntry(strings[415], strings[71], strings[85], strings[540]);
			addEntry(strings[504], strings[312], strings[290], strings[150]);
			addEntry(strings[5], strings[71], strings[96], strings[182]);
			addEntry(strings[496], strings[71], strings[268], strings[238]);
			addEntry(strings[262], strings[312], strings[222], strings[128]);
			addEntry(strings[352], strings[312], strings[348], strings[531]);
			addEntry(strings[330], strings[312], strings[376], strings[525]);
			addEntry(strings[149], strings[312], strings[424], strings[235]);
			addEntry(strings[52], strings[312], strings[408], strings[497]);
			addEntry(strings[19], strings[312], strings[191], strings[471]);
			addEntry(strings[341], strings[312], strings[421], strings[67]);
			addEntry(strings[167], strings[71], strings[222], strings[325]);
			addEntry(strings[49], strings[312], strings[475], strings[285]);
			addEntry(strings[275], strings[312], strings[217], strings[437]);
			addEntry(strings[477], strings[312], strings[418], strings[390]);
			addEntry(strings[153], strings[312], strings[217], strings[100]);
			addEntry(strings[453], strings[312], strings[208], strings[304]);
			addEntry(strings[359], strings[312], strings[354], strings[378]);
			addEntry(strings[521], strings[312], strings[241], strings[365]);
			addEntry(strings[454], strings[312], strings[508], strings[148]);
			addEntry(strings[202], strings[312], strings[328], strings[59]);
			addEntry(strings[151], strings[312], strings[328], strings[166]);
			addEntry(strings[524], strings[312], strings[340], strings[337]);
			addEntry(strings[431], strings[312], strings[472], strings[271]);
			addEntry(strings[481], strings[312], strings[494], strings[157]);
			addEntry(strings[56], strings[71], strings[258], strings[404]);
			addEntry(strings[401], strings[312], strings[534], strings[474]);
			addEntry(strings[417], strings[71], strings[456], strings[300]);
			addEntry(strings[345], strings[312], strings[254], strings[323]);
			addEntry(strings[322], strings[71], strings[509], strings[111]);
			addEntry(strings[506], strings[71], strings[331], strings[112]);
			addEntry(strings[451], strings[71], strings[10], strings[502]);
			addEntry(strings[109], strings[312], strings[217], strings[193]);
			addEntry(strings[230], strings[71], strings[217], strings[333]);
			addEntry(strings[250], strings[71], strings[216], strings[356]);
			addEntry(strings[121], strings[312], strings[538], strings[21]);
			addEntry(strings[392], strings[71], strings[302], strings[301]);
			addEntry(strings[110], strings[312], strings[174], strings[335]);
			addEntry(strings[486], strings[312], strings[276], strings[84]);
			addEntry(strings[253], strings[312], strings[463], strings[269]);
			addEntry(strings[247], strings[312], strings[509], strings[224]);
			addEntry(strings[15], strings[312], strings[74], strings[319]);
			addEntry(strings[9], strings[312], strings[509], strings[76]);
			addEntry(strings[226], strings[312], strings[6], strings[332]);
			addEntry(strings[40], strings[312], strings[533], strings[299]);
			addEntry(strings[467], strings[312], strings[83], strings[430]);
			addEntry(strings[93], strings[312], strings[254], strings[163]);
			addEntry(strings[393], strings[312], strings[140], strings[113]);
			addEntry(strings[134], strings[312], strings[254], strings[131]);
			addEntry(strings[388], strings[312], strings[509], strings[63]);
			addEntry(strings[397], strings[312], strings[124], strings[18]);
			addEntry(strings[479], strings[312], strings[36], strings[256]);
			addEntry(strings[170], strings[312], strings[463], strings[95]);
			addEntry(strings[39], strings[312], strings[463], strings[303]);
			addEntry(strings[125], strings[312], strings[177], strings[291]);
			addEntry(strings[503], strings[312], strings[246], strings[447]);
			addEntry(strings[448], strings[312], strings[233], strings[532]);
			addEntry(strings[57], strings[312], strings[91], strings[284]);
			addEntry(strings[43], strings[312], strings[535], strings[0]);
			addEntry(strings[391], strings[312], strings[16], strings[519]);
			addEntry(strings[380], strings[312], strings[507], strings[69]);
			addEntry(strings[263], strings[71], strings[37], strings[259]);
			addEntry(strings[50], strings[71], strings[457], strings[286]);
			addEntry(strings[104], strings[312], strings[25], strings[8]);
			addEntry(strings[137], strings[312], strings[463], strings[334]);
			addEntry(strings[42], strings[312], strings[463], strings[410]);
			addEntry(strings[244], strings[71], strings[197], strings[466]);
			addEntry(strings[1], strings[312], strings[305], strings[178]);
			addEntry(strings[195], strings[312], strings[492], strings[116]);
			addEntry(strings[251], strings[71], strings[198], strings[518]);
			addEntry(strings[510], strings[71], strings[217], strings[422]);
			addEntry(strings[272], strings[312], strings[217], strings[77]);
			addEntry(strings[464], strings[312], strings[217], strings[123]);
			addEntry(strings[264], strings[312], strings[217], strings[394]);
			addEntry(strings[383], strings[71], strings[483], strings[240]);
			addEntry(strings[70], strings[312], strings[526], strings[357]);
			addEntry(strings[189], strings[312], strings[217], strings[58]);
			addEntry(strings[181], strings[312], strings[222], strings[413]);
			addEntry(strings[242], strings[312], strings[217], strings[88]);
			addEntry(strings[364], strings[71], strings[217], strings[514]);
			addEntry(strings[315], strings[459], strings[217], strings[228]);
			addEntry(strings[368], strings[71], strings[217], strings[155]);
			addEntry(strings[154], strings[459], strings[217], strings[439]);
			addEntry(strings[248], strings[71], strings[194], strings[403]);
			addEntry(strings[175], strings[312], strings[317], strings[411]);
			addEntry(strings[206], strings[312], strings[217], strings[129]);
			addEntry(strings[81], strings[312], strings[217], strings[361]);
			addEntry(strings[172], strings[71], strings[463], strings[200]);
			addEntry(strings[261], strings[71], strings[217], strings[179]);
			addEntry(strings[455], strings[71], strings[217], strings[78]);
			addEntry(strings[445], strings[71], strings[31], strings[450]);
			addEntry(strings[398], strings[71], strings[197], strings[442]);
			addEntry(strings[468], strings[71], strings[382], strings[461]);
			addEntry(strings[270], strings[71], strings[493], strings[527]);
			addEntry(strings[495], strings[312], strings[222], strings[53]);
			addEntry(strings[135], strings[312], strings[522], strings[520]);
			addEntry(strings[318], strings[71], strings[217], strings[528]);
			addEntry(strings[51], strings[312], strings[136], strings[419]);
			addEntry(strings[231], strings[312], strings[143], strings[402]);
			addEntry(strings[223], strings[312], strings[217], strings[517]);
			addEntry(strings[336], strings[312], strings[217], strings[539]);
			addEntry(strings[369], strings[71], strings[37], strings[297]);
			addEntry(strings[513], strings[312], strings[217], strings[469]);
			addEntry(strings[45], strings[71], strings[176], strings[412]);
			addEntry(strings[142], strings[459], strings[512], strings[114]);
			addEntry(strings[537], strings[71], strings[512], strings[470]);
			addEntry(strings[212], strings[459], strings[227], strings[48]);
			addEntry(strings[185], strings[71], strings[217], strings[389]);
			addEntry(strings[211], strings[312], strings[217], strings[103]);
			addEntry(strings[156], strings[312], strings[217], strings[161]);
			addEntry(strings[68], strings[312], strings[529], strings[214]);
			addEntry(strings[201], strings[71], strings[222], strings[61]);
			addEntry(strings[107], strings[312], strings[217], strings[420]);
			addEntry(strings[370], strings[312], strings[24], strings[432]);
			addEntry(strings[366], strings[312], strings[260], strings[311]);
			addEntry(strings[320], strings[71], strings[92], strings[183]);
			addEntry(strings[381], strings[312], strings[20], strings[99]);
			addEntry(strings[387], strings[312], strings[463], strings[7]);
			addEntry(strings[458], strings[312], strings[441], strings[344]);
			addEntry(strings[55], strings[71], strings[217], strings[3]);
			addEntry(strings[127], strings[71], strings[217], strings[205]);
			addEntry(strings[162], strings[312], strings[498], strings[375]);
			addEntry(strings[516], strings[312], strings[98], strings[87]);
			addEntry(strings[62], strings[312], strings[222], strings[26]);
			addEntry(strings[298], strings[312], strings[159], strings[239]);
			addEntry(strings[355], strings[312], strings[492], strings[385]);
			addEntry(strings[243], strings[312], strings[295], strings[511]);
			addEntry(strings[515], strings[71], strings[188], strings[22]);
			addEntry(strings[33], strings[312], strings[440], strings[452]);
			addEntry(strings[435], strings[312], strings[429], strings[433]);
			addEntry(strings[478], strings[71], strings[373], strings[316]);
			addEntry(strings[346], strings[312], strings[295], strings[266]);
			addEntry(strings[438], strings[312], strings[500], strings[342]);
			addEntry(strings[158], strings[312], strings[363], strings[350]);
			addEntry(strings[274], strings[312], strings[446], strings[465]);
			addEntry(strings[234], strings[312], strings[446], strings[97]);
			addEntry(strings[374], strings[312], strings[74], strings[371]);
			addEntry(strings[343], strings[312], strings[373], strings[232]);
			addEntry(strings[108], strings[312], strings[152], strings[462]);
			addEntry(strings[326], strings[312], strings[86], strings[220]);
			addEntry(strings[35], strings[312], strings[265], strings[209]);
			addEntry(strings[115], strings[312], strings[373], strings[395]);
			addEntry(strings[399], strings[312], strings[165], strings[79]);
			addEntry(strings[484], strings[312], strings[222], strings[44]);
			addEntry(strings[122], strings[312], strings[2], strings[409]);
		}
		// The shared list itself is returned, not a copy, so changes a caller makes are seen by
		// lookup and by later calls.
		return entries;
	}

	// Decodes the string table, then sets up the constants and the entry list.
	static {
		// 541 slots cover indexes 0 to 540, the highest any method reads. The decode path writes
		// one slot per chunk, in order, through _i.
		String[] _s = new String[541];
		int _i = 0;

		// _s0 is the encoded source, _sl its length, _n1 the length of the next chunk and _p2 the
		// read position. _p2 starts one before the first character because each pass increments it
		// before cutting a chunk.
		String _s0 = "";
		int _sl = "".length();
		char _n1 = ',';
		int _p2 = -1;
		// When the source is empty, every slot and every token constant is set to the empty string
		// and entries starts empty; the decode loop runs only for a non-empty source. Each static
		// final must be assigned on this path and on the finish path below, or the class won't
		// compile.
		if (_s0.isEmpty()) { java.util.Arrays.fill(_s, ""); strings = _s; tokenF = tokenK = tokenD = tokenT = tokenV = tokenO = tokenA = tokenW = tokenS = tokenH = tokenU = tokenQ = tokenG = tokenN = tokenX = tokenR = tokenL = tokenP = tokenM = tokenE = tokenC = tokenB = tokenI = tokenJ = ""; entries = new ArrayList(); } else
		outer: while (true) {
			// _p is the base mixed into every character of the first segment. It is reset here for
			// each chunk because the second segment switches it to 63.
			int _p = 106;
			_p2++;
			// The first chunk has no length prefix and uses the initial _n1. A later chunk starts
			// one past its length character: a 5-character chunk at 0 puts the next length
			// character at 5 and the next chunk at 6.
			String _s11 = _s0.substring(_p2, _p2 + _n1);
			// -1 marks the first segment, so the switch below takes the default branch; 0 marks
			// the second.
			int _k = -1;
			while (true) {
				int _mode = _k;
				char[] _a = _s11.toCharArray();
				
				// Each character is XORed with _p combined with one of seven fixed values chosen
				// by its position modulo 7, so the pattern repeats every seven characters.
				// Position 8, for example, uses the same value as position 1.
				for (int _j = _a.length, _M = 0; _j > _M; _M++) {
					char _ch = _a[_M];
					int _i1 = _p;
					
					_ch = (char) (_ch ^ (_i1 ^ (_M % 7 == 0 ? 92
							: _M % 7 == 1 ? 77
									: _M % 7 == 2 ? 60
											: _M % 7 == 3 ? 73
													: _M % 7 == 4 ? 36
															: _M % 7 == 5 ? 98 : 107)));
					_a[_M] = _ch;
				}

				switch (_mode) {
				case 0:
					// intern() makes equal decoded texts share one pooled instance.
					_s[(_i++)] = new String(_a).intern();
					// At the end of the second segment the array is published, the constants and
					// the entry list are assigned, and breaking the outer loop ends decoding. The
					// source must yield no more than 541 chunks, and any slot not reached stays
					// null.
					if ((_p2 += _n1) >= _sl) {
						strings = _s;
						tokenF = _s[321];
						tokenK = _s[160];
						tokenD = _s[14];
						tokenT = _s[115];
						tokenV = _s[54];
						tokenO = _s[264];
						tokenA = _s[287];
						tokenW = _s[221];
						tokenS = _s[153];
						tokenH = _s[223];
						tokenU = _s[362];
						tokenQ = _s[154];
						tokenG = _s[336];
						tokenN = _s[189];
						tokenX = _s[203];
						tokenR = _s[60];
						tokenL = _s[296];
						tokenP = _s[315];
						tokenM = _s[118];
						tokenE = _s[231];
						tokenC = _s[46];
						tokenB = _s[338];
						tokenI = _s[142];
						tokenJ = _s[212];
						entries = new ArrayList();
						break outer;
					}
					// Otherwise the character right after the chunk gives the next length. The
					// break leads to the shared step below, whose _p2++ skips that character.
					_n1 = _s0.charAt(_p2);
					break;
				default:
					// First-segment chunks fill the same array, and the second segment carries on
					// the same _i numbering.
					_s[(_i++)] = new String(_a).intern();
					// While first-segment data remains, read the next length and restart the outer
					// loop, which resets _p and skips the length character.
					if ((_p2 += _n1) < _sl) {
						_n1 = _s0.charAt(_p2);
						continue outer;
					}
					// First segment exhausted: the source, its length, the next chunk length and
					// the position are switched to those of the second segment before reading on.
					_s0 = "";
					_sl = "".length();
					_n1 = '!';
					_p2 = -1;
					break;
				}
				// Shared step for the second segment: it sets base 63, moves past the length
				// character (or from -1 to 0 at the segment start), cuts the chunk and sets mode 0
				// so later passes take case 0.
				_p = 63;
				_p2++;
				_s11 = _s0.substring(_p2, _p2 + _n1);
				_k = 0;
			}
		}
	}

}
