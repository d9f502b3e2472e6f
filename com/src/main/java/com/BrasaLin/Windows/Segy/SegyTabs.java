/*
 * Builds a two-tab pane whose two panels are handed the same Segy and Segy_Dictionary instances
 * held in its fields. The tab titles come from a static string table that is filled when the class
 * loads.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JTabbedPane;

public class SegyTabs
extends JTabbedPane
{
	protected Segy segy = new Segy();
	protected Segy_Dictionary dictionary = new Segy_Dictionary();
	protected SegyFilePanel firstTab;
	protected SegyEnsemblePanel secondTab;

	// Constructs the object
	public SegyTabs(){
		try{
			// Both panels receive references to the same segy and dictionary fields rather than
			// creating their own.
			this.firstTab = new SegyFilePanel(this.segy, this.dictionary);
			this.secondTab = new SegyEnsemblePanel(this.segy, this.dictionary);
			// Titles are read by index from tabTitles, which the static block sizes to two. If
			// either panel constructor throws, neither tab is added, and the exception goes to
			// ExceptionMonitor.
			this.addTab(SegyTabs.tabTitles[0], this.firstTab);
			this.addTab(SegyTabs.tabTitles[1], this.secondTab);
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	private static final String[] tabTitles;

	// Decodes the class's strings
	static{
		String[] decoded = new String[2];
		int index = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '"';
		int position = -1;
		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while(true){
			position++;
			// Each chunk's length is the character that follows the previous chunk. Each of its
			// characters is XORed with 60 XOR one of seven masks chosen by i % 7.
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for(int i = 0; i < chars.length; i++){
				int mask;
				switch(i % 7){
					case 0: mask = 80; break;
					case 1: mask = 47; break;
					case 2: mask = 127; break;
					case 3: mask = 122; break;
					case 4: mask = 93; break;
					case 5: mask = 27; break;
					default: mask = 119; break;
				}
				chars[i] = (char)(chars[i] ^ (60 ^ mask));
			}
			decoded[index++] = new String(chars).intern();
			if((position += chunkLength) < packedLength){
				chunkLength = packed.charAt(position);
				continue;
			}
			break;
		}
		tabTitles = decoded;
	}
}
