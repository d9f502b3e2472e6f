/*
 * Builds a fixed, ordered history of releases, each a date, a version and a list of change lines,
 * and turns it into a Swing list model. The protected constructor runs through singleton(),
 * calling addRelease for each release in turn and appending change texts to the release it
 * returns, so list order is the order of those calls. currentDate and currentVersion read the
 * release at index 0 as the current one. getListModel flattens the list into a header row per
 * release, a row per change and a closing row, but only while GenericObjectListener reports itself
 * enabled. Each public method passes caught exceptions to ExceptionMonitor and returns a fallback
 * string or null instead of throwing.
 */
package com.SoldeBex.Shared;

import java.util.ArrayList;

import javax.swing.DefaultListModel;

// Keeps the release history and change entries of the change log and builds the list model shown to the user.
public class ChangeLog_Flatirons implements IChangeLog  {
	/**
	 * One release entry: date and version label its header row in the list model, and changes
	 * holds its change lines in the order they were added. The fields are public and mutable, so
	 * the outer class fills changes directly after construction.
	 */
	public static class ChangeLogRelease {
		public String date = "";
		public String version = "";
		/**
		 * Starts empty for every release; the outer constructor appends to it through the
		 * reference that addRelease returns.
		 */
		public ArrayList<String> changes = new ArrayList<>();
		//---------------------------------------------ChangeLogRelease------------------------------------------------------------------
		public ChangeLogRelease(String _date, String _version) {
			// Stores the arguments as given, with no check, so a null date or version passes
			// straight through to currentDate, currentVersion and the header row text.
			date = _date;
			version = _version;
		}
	}
	/**
	 * Filled in the order addRelease is called; index 0 is what currentDate and currentVersion
	 * report, and getListModel walks it front to back. Being public, outside code can change it
	 * after construction, which changes what those methods return.
	 */
	public ArrayList<ChangeLogRelease> releases = new ArrayList<>();
	/**
	 * Set lazily by singleton() and null until its first successful call; protected, so subclasses
	 * can read or replace it.
	 */
	protected static ChangeLog_Flatirons instance = null;
	// text table holding every date, version and change entry of the log
	private static final String[] STRINGS;
	static { STRINGS = new String[660]; java.util.Arrays.fill(STRINGS, ""); }
	/**
	 * Protected so instances come from singleton() or a subclass; the whole release list is built
	 * here before the constructor returns.
	 */
	protected ChangeLog_Flatirons() {
		try {
			// Reused for every release: each addRelease result is held here so the change lines
			// that follow attach to that release and not to an earlier one.
			ChangeLogRelease cl;

			// First release added, so it sits at index 0 and is the one currentDate and
			// currentVersion return.
			cl = addRelease(STRINGS[294], STRINGS[226]);
			// Change lines appended here appear under this release's header in the same order.
			cl.changes.add(STRINGS[6]);

			cl = addRelease(STRINGS[4], STRINGS[13]);
			cl.changes.add(STRINGS[57]);

			cl = addRelease(STRINGS[573], STRINGS[116]);
			cl.changes.add(STRINGS[485]);
			cl.changes.add(STRINGS[352]);
			cl.changes.add(STRINGS[188]);

			cl = addRelease(STRINGS[338], STRINGS[419]);
			cl.changes.add(STRINGS[206]);
			cl.changes.add(STRINGS[91]);

			cl = addRelease(STRINGS[179], STRINGS[119]);
			cl.changes.add(STRINGS[3]);

			cl = addRelease(STRINGS[641], STRINGS[253]);
			cl.changes.add(STRINGS[178]);
			cl.changes.add(STRINGS[394]);

			cl = addRelease(STRINGS[78], STRINGS[132]);
			cl.changes.add(STRINGS[35]);
			cl.changes.add(STRINGS[579]);

			cl = addRelease(STRINGS[636], STRINGS[46]);
			cl.changes.add(STRINGS[36]);

			cl = addRelease(STRINGS[20], STRINGS[377]);
			cl.changes.add(STRINGS[541]);
			cl.changes.add(STRINGS[33]);
			cl.changes.add(STRINGS[422]);

			cl = addRelease(STRINGS[654], STRINGS[145]);
			cl.changes.add(STRINGS[180]);
			cl.changes.add(STRINGS[540]);
			cl.changes.add(STRINGS[356]);
			cl.changes.add(STRINGS[148]);
			cl.changes.add(STRINGS[176]);
			cl.changes.add(STRINGS[11]);
			cl.changes.add(STRINGS[568]);
			cl.changes.add(STRINGS[580]);
			cl.changes.add(STRINGS[174]);

			cl = addRelease(STRINGS[273], STRINGS[305]);
			cl.changes.add(STRINGS[407]);
			cl.changes.add(STRINGS[0]);
			cl.changes.add(STRINGS[334]);
			cl.changes.add(STRINGS[607]);
			cl.changes.add(STRINGS[402]);
			cl.changes.add(STRINGS[264]);
			cl.changes.add(STRINGS[373]);
			cl.changes.add(STRINGS[488]);
			cl.changes.add(STRINGS[478]);
			cl.changes.add(STRINGS[597]);
			cl.changes.add(STRINGS[470]);
			cl.changes.add(STRINGS[496]);
			cl.changes.add(STRINGS[463]);

			cl = addRelease(STRINGS[321], STRINGS[241]);
			cl.changes.add(STRINGS[379]);
			cl.changes.add(STRINGS[331]);
			cl.changes.add(STRINGS[204]);

			cl = addRelease(STRINGS[543], STRINGS[194]);
			cl.changes.add(STRINGS[199]);
			cl.changes.add(STRINGS[137]);
			cl.changes.add(STRINGS[386]);
			cl.changes.add(STRINGS[218]);
			cl.changes.add(STRINGS[380]);
			cl.changes.add(STRINGS[328]);
			cl.changes.add(STRINGS[42]);
			cl.changes.add(STRINGS[146]);

			cl = addRelease(STRINGS[14], STRINGS[412]);
			cl.changes.add(STRINGS[89]);
			cl.changes.add(STRINGS[432]);
			cl.changes.add(STRINGS[257]);
			cl.changes.add(STRINGS[348]);
			cl.changes.add(STRINGS[50]);
			cl.changes.add(STRINGS[155]);
			cl.changes.add(STRINGS[84]);

			cl = addRelease(STRINGS[195], STRINGS[385]);
			cl.changes.add(STRINGS[455]);
			cl.changes.add(STRINGS[523]);
			cl.changes.add(STRINGS[161]);
			cl.changes.add(STRINGS[569]);

			cl = addRelease(STRINGS[187], STRINGS[366]);
			cl.changes.add(STRINGS[343]);
			cl.changes.add(STRINGS[620]);
			cl.changes.add(STRINGS[415]);
			cl.changes.add(STRINGS[518]);
			cl.changes.add(STRINGS[201]);
			cl.changes.add(STRINGS[538]);
			cl.changes.add(STRINGS[121]);

			cl = addRelease(STRINGS[642], STRINGS[279]);
			cl.changes.add(STRINGS[207]);
			cl.changes.add(STRINGS[316]);
			cl.changes.add(STRINGS[290]);
			cl.changes.add(STRINGS[138]);
			cl.changes.add(STRINGS[93]);
			cl.changes.add(STRINGS[481]);
			cl.changes.add(STRINGS[409]);
			cl.changes.add(STRINGS[181]);

			cl = addRelease(STRINGS[484], STRINGS[645]);
			cl.changes.add(STRINGS[131]);

			cl = addRelease(STRINGS[474], STRINGS[99]);
			cl.changes.add(STRINGS[240]);
			cl.changes.add(STRINGS[606]);
			cl.changes.add(STRINGS[29]);

			cl = addRelease(STRINGS[612], STRINGS[545]);
			cl.changes.add(STRINGS[581]);

			cl = addRelease(STRINGS[360], STRINGS[9]);
			cl.changes.add(STRINGS[21]);
			cl.changes.add(STRINGS[441]);

			cl = addRelease(STRINGS[533], STRINGS[123]);
			cl.changes.add(STRINGS[616]);
			cl.changes.add(STRINGS[584]);

			cl = addRelease(STRINGS[547], STRINGS[72]);
			cl.changes.add(STRINGS[514]);

			cl = addRelease(STRINGS[30], STRINGS[277]);
			cl.changes.add(STRINGS[342]);
			cl.changes.add(STRINGS[16]);
			cl.changes.add(STRINGS[133]);

			cl = addRelease(STRINGS[115], STRINGS[353]);
			cl.changes.add(STRINGS[374]);

			cl = addRelease(STRINGS[58], STRINGS[234]);
			cl.changes.add(STRINGS[246]);
			cl.changes.add(STRINGS[304]);
			cl.changes.add(STRINGS[439]);
			cl.changes.add(STRINGS[151]);

			cl = addRelease(STRINGS[335], STRINGS[378]);
			cl.changes.add(STRINGS[341]);
			cl.changes.add(STRINGS[482]);
			cl.changes.add(STRINGS[515]);
			cl.changes.add(STRINGS[166]);
			cl.changes.add(STRINGS[330]);
			cl.changes.add(STRINGS[271]);
			cl.changes.add(STRINGS[452]);
			cl.changes.add(STRINGS[289]);

			cl = addRelease(STRINGS[428], STRINGS[124]);
			cl.changes.add(STRINGS[493]);
			cl.changes.add(STRINGS[596]);
			cl.changes.add(STRINGS[189]);

			cl = addRelease(STRINGS[655], STRINGS[381]);
			cl.changes.add(STRINGS[548]);
			cl.changes.add(STRINGS[591]);
			cl.changes.add(STRINGS[511]);
			cl.changes.add(STRINGS[302]);
			cl.changes.add(STRINGS[186]);

			cl = addRelease(STRINGS[8], STRINGS[255]);
			cl.changes.add(STRINGS[129]);
			cl.changes.add(STRINGS[458]);
			cl.changes.add(STRINGS[587]);

			cl = addRelease(STRINGS[524], STRINGS[329]);
			cl.changes.add(STRINGS[202]);
			cl.changes.add(STRINGS[23]);

			cl = addRelease(STRINGS[193], STRINGS[628]);
			cl.changes.add(STRINGS[322]);
			cl.changes.add(STRINGS[196]);
			cl.changes.add(STRINGS[542]);

			cl = addRelease(STRINGS[549], STRINGS[291]);
			cl.changes.add(STRINGS[623]);
			cl.changes.add(STRINGS[479]);

			cl = addRelease(STRINGS[562], STRINGS[303]);
			cl.changes.add(STRINGS[363]);
			cl.changes.add(STRINGS[97]);
			cl.changes.add(STRINGS[141]);

			cl = addRelease(STRINGS[574], STRINGS[81]);
			cl.changes.add(STRINGS[357]);
			cl.changes.add(STRINGS[603]);

			cl = addRelease(STRINGS[644], STRINGS[633]);
			cl.changes.add(STRINGS[238]);

			cl = addRelease(STRINGS[349], STRINGS[314]);
			cl.changes.add(STRINGS[471]);
			cl.changes.add(STRINGS[239]);
			cl.changes.add(STRINGS[18]);
			cl.changes.add(STRINGS[467]);
			cl.changes.add(STRINGS[560]);
			cl.changes.add(STRINGS[230]);
			cl.changes.add(STRINGS[336]);
			cl.changes.add(STRINGS[627]);

			cl = addRelease(STRINGS[325], STRINGS[167]);
			cl.changes.add(STRINGS[414]);

			cl = addRelease(STRINGS[459], STRINGS[529]);
			cl.changes.add(STRINGS[288]);
			cl.changes.add(STRINGS[552]);
			cl.changes.add(STRINGS[600]);

			cl = addRelease(STRINGS[2], STRINGS[602]);
			cl.changes.add(STRINGS[629]);
			cl.changes.add(STRINGS[272]);

			cl = addRelease(STRINGS[557], STRINGS[312]);
			cl.changes.add(STRINGS[444]);

			cl = addRelease(STRINGS[460], STRINGS[212]);
			cl.changes.add(STRINGS[649]);

			cl = addRelease(STRINGS[333], STRINGS[25]);
			cl.changes.add(STRINGS[530]);
			cl.changes.add(STRINGS[510]);
			cl.changes.add(STRINGS[318]);

			cl = addRelease(STRINGS[79], STRINGS[68]);
			cl.changes.add(STRINGS[451]);
			cl.changes.add(STRINGS[61]);

			cl = addRelease(STRINGS[265], STRINGS[653]);
			cl.changes.add(STRINGS[354]);
			cl.changes.add(STRINGS[447]);

			cl = addRelease(STRINGS[175], STRINGS[589]);
			cl.changes.add(STRINGS[367]);
			cl.changes.add(STRINGS[292]);

			// This release gets no change lines; in the list model it shows as its header row
			// followed directly by the closing row.
			cl = addRelease(STRINGS[494], STRINGS[618]);

			cl = addRelease(STRINGS[31], STRINGS[390]);
			cl.changes.add(STRINGS[171]);
			cl.changes.add(STRINGS[657]);
			cl.changes.add(STRINGS[275]);
			cl.changes.add(STRINGS[358]);
			cl.changes.add(STRINGS[40]);

			cl = addRelease(STRINGS[387], STRINGS[73]);
			cl.changes.add(STRINGS[17]);
			cl.changes.add(STRINGS[52]);
			cl.changes.add(STRINGS[227]);
			cl.changes.add(STRINGS[281]);
			cl.changes.add(STRINGS[82]);

			cl = addRelease(STRINGS[534], STRINGS[564]);
			cl.changes.add(STRINGS[185]);
			cl.changes.add(STRINGS[555]);
			cl.changes.add(STRINGS[313]);
			cl.changes.add(STRINGS[506]);
			cl.changes.add(STRINGS[12]);

			cl = addRelease(STRINGS[646], STRINGS[47]);
			cl.changes.add(STRINGS[228]);

			cl = addRelease(STRINGS[320], STRINGS[284]);
			cl.changes.add(STRINGS[456]);

			cl = addRelease(STRINGS[183], STRINGS[446]);
			cl.changes.add(STRINGS[535]);
			cl.changes.add(STRINGS[637]);
			cl.changes.add(STRINGS[127]);

			cl = addRelease(STRINGS[94], STRINGS[103]);
			cl.changes.add(STRINGS[345]);
			cl.changes.add(STRINGS[200]);
			cl.changes.add(STRINGS[631]);
			cl.changes.add(STRINGS[635]);
			cl.changes.add(STRINGS[109]);
			cl.changes.add(STRINGS[614]);
			cl.changes.add(STRINGS[113]);
			cl.changes.add(STRINGS[170]);
			cl.changes.add(STRINGS[66]);
			cl.changes.add(STRINGS[55]);
			cl.changes.add(STRINGS[256]);

			cl = addRelease(STRINGS[164], STRINGS[656]);
			cl.changes.add(STRINGS[364]);
			cl.changes.add(STRINGS[536]);

			cl = addRelease(STRINGS[632], STRINGS[483]);
			cl.changes.add(STRINGS[270]);
			cl.changes.add(STRINGS[44]);
			cl.changes.add(STRINGS[395]);
			cl.changes.add(STRINGS[388]);
			cl.changes.add(STRINGS[658]);

			cl = addRelease(STRINGS[53], STRINGS[235]);
			cl.changes.add(STRINGS[154]);

			cl = addRelease(STRINGS[63], STRINGS[298]);
			cl.changes.add(STRINGS[267]);
			cl.changes.add(STRINGS[15]);

			cl = addRelease(STRINGS[558], STRINGS[214]);
			cl.changes.add(STRINGS[142]);

			cl = addRelease(STRINGS[184], STRINGS[152]);
			cl.changes.add(STRINGS[445]);

			cl = addRelease(STRINGS[251], STRINGS[248]);
			cl.changes.add(STRINGS[647]);

			cl = addRelease(STRINGS[192], STRINGS[172]);
			cl.changes.add(STRINGS[224]);
			cl.changes.add(STRINGS[615]);

			cl = addRelease(STRINGS[521], STRINGS[310]);
			cl.changes.add(STRINGS[527]);

			cl = addRelease(STRINGS[590], STRINGS[430]);
			cl.changes.add(STRINGS[528]);

			cl = addRelease(STRINGS[384], STRINGS[215]);
			cl.changes.add(STRINGS[90]);
			cl.changes.add(STRINGS[117]);
			cl.changes.add(STRINGS[611]);

			cl = addRelease(STRINGS[450], STRINGS[26]);
			cl.changes.add(STRINGS[282]);
			cl.changes.add(STRINGS[519]);
			cl.changes.add(STRINGS[565]);
			cl.changes.add(STRINGS[425]);

			cl = addRelease(STRINGS[198], STRINGS[531]);
			cl.changes.add(STRINGS[32]);
			cl.changes.add(STRINGS[147]);
			cl.changes.add(STRINGS[71]);

			cl = addRelease(STRINGS[476], STRINGS[427]);
			cl.changes.add(STRINGS[350]);
			cl.changes.add(STRINGS[51]);
			cl.changes.add(STRINGS[249]);

			cl = addRelease(STRINGS[106], STRINGS[442]);
			cl.changes.add(STRINGS[122]);

			cl = addRelease(STRINGS[399], STRINGS[588]);
			cl.changes.add(STRINGS[300]);
			cl.changes.add(STRINGS[134]);
			cl.changes.add(STRINGS[433]);
			cl.changes.add(STRINGS[160]);

			cl = addRelease(STRINGS[472], STRINGS[650]);
			cl.changes.add(STRINGS[453]);

			cl = addRelease(STRINGS[371], STRINGS[429]);
			cl.changes.add(STRINGS[503]);

			cl = addRelease(STRINGS[293], STRINGS[231]);
			cl.changes.add(STRINGS[622]);

			cl = addRelease(STRINGS[150], STRINGS[225]);
			cl.changes.add(STRINGS[75]);

			cl = addRelease(STRINGS[464], STRINGS[396]);
			cl.changes.add(STRINGS[566]);

			cl = addRelease(STRINGS[532], STRINGS[252]);
			cl.changes.add(STRINGS[448]);
			cl.changes.add(STRINGS[593]);
			cl.changes.add(STRINGS[232]);
			cl.changes.add(STRINGS[88]);

			cl = addRelease(STRINGS[340], STRINGS[372]);
			cl.changes.add(STRINGS[108]);

			cl = addRelease(STRINGS[169], STRINGS[550]);
			cl.changes.add(STRINGS[397]);

			cl = addRelease(STRINGS[423], STRINGS[311]);
			cl.changes.add(STRINGS[410]);
			cl.changes.add(STRINGS[27]);
			cl.changes.add(STRINGS[263]);

			cl = addRelease(STRINGS[434], STRINGS[247]);
			cl.changes.add(STRINGS[368]);
			cl.changes.add(STRINGS[634]);

			cl = addRelease(STRINGS[563], STRINGS[308]);
			cl.changes.add(STRINGS[217]);
			cl.changes.add(STRINGS[242]);

			cl = addRelease(STRINGS[280], STRINGS[100]);
			cl.changes.add(STRINGS[502]);
			cl.changes.add(STRINGS[465]);
			cl.changes.add(STRINGS[209]);

			cl = addRelease(STRINGS[404], STRINGS[276]);
			cl.changes.add(STRINGS[130]);
			cl.changes.add(STRINGS[324]);
			cl.changes.add(STRINGS[143]);

			cl = addRelease(STRINGS[125], STRINGS[211]);
			cl.changes.add(STRINGS[495]);
			cl.changes.add(STRINGS[243]);

			cl = addRelease(STRINGS[403], STRINGS[128]);
			cl.changes.add(STRINGS[361]);
			cl.changes.add(STRINGS[260]);
			cl.changes.add(STRINGS[69]);

			cl = addRelease(STRINGS[544], STRINGS[105]);
			cl.changes.add(STRINGS[382]);
			cl.changes.add(STRINGS[436]);

			cl = addRelease(STRINGS[190], STRINGS[585]);
			cl.changes.add(STRINGS[168]);
			cl.changes.add(STRINGS[420]);
			cl.changes.add(STRINGS[213]);

			cl = addRelease(STRINGS[1], STRINGS[326]);
			cl.changes.add(STRINGS[625]);
			cl.changes.add(STRINGS[205]);
			cl.changes.add(STRINGS[48]);

			cl = addRelease(STRINGS[437], STRINGS[375]);
			cl.changes.add(STRINGS[491]);

			cl = addRelease(STRINGS[191], STRINGS[95]);
			cl.changes.add(STRINGS[162]);

			cl = addRelease(STRINGS[153], STRINGS[362]);
			cl.changes.add(STRINGS[60]);
			cl.changes.add(STRINGS[525]);

			cl = addRelease(STRINGS[457], STRINGS[406]);
			cl.changes.add(STRINGS[140]);
			cl.changes.add(STRINGS[553]);

			cl = addRelease(STRINGS[319], STRINGS[59]);
			cl.changes.add(STRINGS[86]);
			cl.changes.add(STRINGS[197]);
			cl.changes.add(STRINGS[250]);

			cl = addRelease(STRINGS[400], STRINGS[435]);
			cl.changes.add(STRINGS[261]);
			cl.changes.add(STRINGS[556]);

			cl = addRelease(STRINGS[262], STRINGS[67]);
			cl.changes.add(STRINGS[297]);
			cl.changes.add(STRINGS[76]);

			cl = addRelease(STRINGS[295], STRINGS[526]);
			cl.changes.add(STRINGS[424]);

			cl = addRelease(STRINGS[577], STRINGS[401]);
			cl.changes.add(STRINGS[87]);

			cl = addRelease(STRINGS[177], STRINGS[398]);
			cl.changes.add(STRINGS[337]);
			cl.changes.add(STRINGS[259]);
			cl.changes.add(STRINGS[64]);

			cl = addRelease(STRINGS[70], STRINGS[346]);
			cl.changes.add(STRINGS[411]);

			cl = addRelease(STRINGS[223], STRINGS[554]);
			cl.changes.add(STRINGS[509]);
			cl.changes.add(STRINGS[405]);
			cl.changes.add(STRINGS[159]);
			cl.changes.add(STRINGS[659]);
			cl.changes.add(STRINGS[135]);

			cl = addRelease(STRINGS[278], STRINGS[576]);
			cl.changes.add(STRINGS[315]);

			cl = addRelease(STRINGS[592], STRINGS[512]);
			cl.changes.add(STRINGS[370]);

			cl = addRelease(STRINGS[309], STRINGS[173]);
			cl.changes.add(STRINGS[10]);
			cl.changes.add(STRINGS[110]);

			cl = addRelease(STRINGS[274], STRINGS[286]);
			cl.changes.add(STRINGS[219]);

			cl = addRelease(STRINGS[126], STRINGS[49]);
			cl.changes.add(STRINGS[473]);
			cl.changes.add(STRINGS[498]);
			cl.changes.add(STRINGS[426]);

			cl = addRelease(STRINGS[520], STRINGS[497]);
			cl.changes.add(STRINGS[136]);
			cl.changes.add(STRINGS[229]);

			cl = addRelease(STRINGS[466], STRINGS[594]);
			cl.changes.add(STRINGS[43]);
			cl.changes.add(STRINGS[41]);
			cl.changes.add(STRINGS[258]);
			cl.changes.add(STRINGS[480]);
			cl.changes.add(STRINGS[339]);
			cl.changes.add(STRINGS[80]);
			cl.changes.add(STRINGS[101]);
			cl.changes.add(STRINGS[489]);
			cl.changes.add(STRINGS[163]);

			cl = addRelease(STRINGS[28], STRINGS[107]);
			cl.changes.add(STRINGS[296]);
			cl.changes.add(STRINGS[56]);

			cl = addRelease(STRINGS[7], STRINGS[37]);
			cl.changes.add(STRINGS[499]);
			cl.changes.add(STRINGS[559]);

			cl = addRelease(STRINGS[601], STRINGS[477]);
			cl.changes.add(STRINGS[570]);
			cl.changes.add(STRINGS[630]);
			cl.changes.add(STRINGS[638]);

			cl = addRelease(STRINGS[327], STRINGS[83]);
			cl.changes.add(STRINGS[475]);
			cl.changes.add(STRINGS[610]);
			cl.changes.add(STRINGS[299]);
			cl.changes.add(STRINGS[421]);
			cl.changes.add(STRINGS[443]);
			cl.changes.add(STRINGS[487]);

			cl = addRelease(STRINGS[376], STRINGS[96]);
			cl.changes.add(STRINGS[268]);
			cl.changes.add(STRINGS[210]);

			cl = addRelease(STRINGS[208], STRINGS[516]);
			cl.changes.add(STRINGS[34]);
			cl.changes.add(STRINGS[283]);

			cl = addRelease(STRINGS[98], STRINGS[102]);
			cl.changes.add(STRINGS[486]);
			cl.changes.add(STRINGS[643]);
			cl.changes.add(STRINGS[236]);
			cl.changes.add(STRINGS[608]);

			cl = addRelease(STRINGS[389], STRINGS[624]);
			cl.changes.add(STRINGS[599]);

			cl = addRelease(STRINGS[203], STRINGS[359]);
			cl.changes.add(STRINGS[165]);

			cl = addRelease(STRINGS[505], STRINGS[604]);
			cl.changes.add(STRINGS[5]);
			cl.changes.add(STRINGS[546]);
			cl.changes.add(STRINGS[38]);
			cl.changes.add(STRINGS[416]);
			cl.changes.add(STRINGS[317]);

			cl = addRelease(STRINGS[306], STRINGS[575]);
			cl.changes.add(STRINGS[233]);
			cl.changes.add(STRINGS[24]);
			cl.changes.add(STRINGS[22]);
			cl.changes.add(STRINGS[417]);

			cl = addRelease(STRINGS[651], STRINGS[582]);
			cl.changes.add(STRINGS[158]);
			cl.changes.add(STRINGS[639]);

			cl = addRelease(STRINGS[301], STRINGS[469]);
			cl.changes.add(STRINGS[626]);
			cl.changes.add(STRINGS[595]);

			cl = addRelease(STRINGS[517], STRINGS[613]);
			cl.changes.add(STRINGS[216]);
			cl.changes.add(STRINGS[62]);
			cl.changes.add(STRINGS[77]);
			cl.changes.add(STRINGS[418]);
			cl.changes.add(STRINGS[220]);
			cl.changes.add(STRINGS[567]);

			cl = addRelease(STRINGS[652], STRINGS[344]);
			cl.changes.add(STRINGS[383]);
			cl.changes.add(STRINGS[114]);

			cl = addRelease(STRINGS[156], STRINGS[65]);
			cl.changes.add(STRINGS[408]);

			cl = addRelease(STRINGS[507], STRINGS[609]);
			cl.changes.add(STRINGS[287]);
			cl.changes.add(STRINGS[307]);
			cl.changes.add(STRINGS[39]);

			cl = addRelease(STRINGS[391], STRINGS[508]);
			cl.changes.add(STRINGS[392]);
			cl.changes.add(STRINGS[462]);

			cl = addRelease(STRINGS[237], STRINGS[369]);
			cl.changes.add(STRINGS[619]);
			cl.changes.add(STRINGS[351]);
			cl.changes.add(STRINGS[551]);

			cl = addRelease(STRINGS[285], STRINGS[118]);
			cl.changes.add(STRINGS[578]);
			cl.changes.add(STRINGS[571]);
			cl.changes.add(STRINGS[537]);

			cl = addRelease(STRINGS[431], STRINGS[266]);
			cl.changes.add(STRINGS[85]);
			cl.changes.add(STRINGS[111]);
			cl.changes.add(STRINGS[332]);
			cl.changes.add(STRINGS[504]);

			cl = addRelease(STRINGS[54], STRINGS[149]);
			cl.changes.add(STRINGS[617]);
			cl.changes.add(STRINGS[513]);
			cl.changes.add(STRINGS[586]);

			cl = addRelease(STRINGS[440], STRINGS[598]);
			cl.changes.add(STRINGS[605]);
			cl.changes.add(STRINGS[522]);
			cl.changes.add(STRINGS[365]);
			cl.changes.add(STRINGS[120]);
			cl.changes.add(STRINGS[539]);
			cl.changes.add(STRINGS[449]);
			cl.changes.add(STRINGS[492]);
			cl.changes.add(STRINGS[245]);

			cl = addRelease(STRINGS[323], STRINGS[454]);
			cl.changes.add(STRINGS[468]);
			cl.changes.add(STRINGS[490]);
			cl.changes.add(STRINGS[355]);
			cl.changes.add(STRINGS[222]);
			cl.changes.add(STRINGS[269]);

			cl = addRelease(STRINGS[621], STRINGS[461]);
			cl.changes.add(STRINGS[74]);
			cl.changes.add(STRINGS[500]);
			cl.changes.add(STRINGS[640]);
			cl.changes.add(STRINGS[221]);

			cl = addRelease(STRINGS[112], STRINGS[139]);
			cl.changes.add(STRINGS[182]);
			cl.changes.add(STRINGS[157]);

			cl = addRelease(STRINGS[144], STRINGS[244]);
			cl.changes.add(STRINGS[104]);
			cl.changes.add(STRINGS[438]);
			cl.changes.add(STRINGS[393]);

			// Last release added, at the end of releases, so its group is the final one in the
			// list model.
			cl = addRelease(STRINGS[45], STRINGS[19]);
			cl.changes.add(STRINGS[254]);
			cl.changes.add(STRINGS[347]);
			cl.changes.add(STRINGS[561]);
		} catch (Exception e) {
			// Any exception ends the build early: releases added before the failure stay, the rest
			// are skipped, and the object is still handed to singleton(). Since addRelease catches
			// its own exceptions and returns null, a failure inside it surfaces here as a
			// NullPointerException on the next changes.add.
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Reports the date of the release at index 0 of releases.
	 */
	@Override
	public String currentDate() {
		try {
			// get(0) on an empty list throws IndexOutOfBoundsException; that is caught below,
			// reported, and the fixed fallback entry from STRINGS is returned instead.
			return releases.get(0).date;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return STRINGS[583];
	}
	/**
	 * Same pattern as currentDate, reading the version of the release at index 0, with its own
	 * fallback entry from STRINGS when the list is empty.
	 */
	@Override
	public String currentVersion() {
		try {
			return releases.get(0).version;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return STRINGS[413];
	}
	/**
	 * Returns the shared instance, building it on the first call. The inner try only passes the
	 * exception through wrap unchanged, so any failure lands in the outer catch, is reported and
	 * yields null; instance then stays null, and the next call tries construction again.
	 */
	public static ChangeLog_Flatirons singleton() {
		try {
			try {
				// The constructor and its full list build run only while instance is null; later
				// calls return the same object.
				if (instance == null) instance = new ChangeLog_Flatirons();
			} catch (Exception e) {throw wrap(e);} 
			return instance;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}	
	/**
	 * Builds a new DefaultListModel on each call, holding strings rather than the release objects,
	 * so edits to the model do not change releases. For two releases with 3 and 1 changes, the
	 * model holds 1+3+1 plus 1+1+1, that is 8 rows, in release order.
	 */
	public DefaultListModel<String> getListModel() {
		// Read once before the loop, so a change in the listener state while the model is being
		// built has no effect on this call.
		boolean quote = GenericObjectListener.isEnabled();
		try {
			DefaultListModel<String> model = new DefaultListModel<>();
			// Walks releases front to back, so the model lists them in the order the constructor
			// added them.
			for (final ChangeLogRelease release : releases) {
				// with the listener disabled the model is returned empty
				if (quote) {
					// Header row: a fixed prefix, the version, a fixed separator, then the date;
					// version comes before date here although addRelease takes the date first.
					model.addElement(STRINGS[501] + release.version + STRINGS[572] + release.date);
					for (final String change : release.changes) {
						try {
							// Each change gets the same fixed prefix ahead of its text; the inner
							// try rethrows the exception unchanged via wrap, so one failing line
							// aborts the whole model rather than being skipped.
							model.addElement(STRINGS[648] + change);
						} catch (Exception e) {throw wrap(e);} 
					}
					// Closing row added after every release, including one with no changes, so
					// groups stay separated.
					model.addElement(STRINGS[92]);
				}
				else break;
			}
			// An empty releases list also yields an empty, non-null model.
			return model;
		} catch (Exception e) {
			// Any failure while building gives null rather than a partial model, so callers have
			// to handle null.
			ExceptionMonitor.add(e);
			return null;
		}
	}
	/**
	 * Creates the release, appends it to the end of releases and returns it so the caller can add
	 * its change lines. There is no check for a repeated date or version, so repeating one adds a
	 * second entry; null comes back only after an exception has been caught and reported.
	 */
	protected ChangeLogRelease addRelease(String date, String version) {
		try {
			ChangeLogRelease release = new ChangeLogRelease(date, version);
			// Appending keeps releases in call order, which decides both which release counts as
			// current and the display order.
			releases.add(release);
			return release;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
	/**
	 * Returns the same exception object, so throw wrap(e) rethrows the original exception, with
	 * its type and stack trace, to the enclosing catch.
	 */
	private static Exception wrap(Exception e) {
		return e;
	}
}
