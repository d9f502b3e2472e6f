package com.BrasaLin.Seismic.Echos;

import com.SoldeBex.Data.DataType;

/**
 *
 * Simple class used for storing column information. 
 * 
 * 
 */

public class HeaderColumn {

	//-----------------------------------------------------------------------------//
	//-------------------------------Data--------------------------------//
	//-----------------------------------------------------------------------------//
	public String name = "";
	public DataType dataType = DataType.Int;			
	public String description = "";
	public String alias = "";
	
    private static final String[] typeNames;

    //decode the string table
    static {
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        int partLength = '\u0007';
        int key = 122;
        boolean lastPart = false;
        int position = -1;
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 71;
                        break;
                    case 1:
                        mask = 41;
                        break;
                    case 2:
                        mask = 40;
                        break;
                    case 3:
                        mask = 41;
                        break;
                    case 4:
                        mask = 29;
                        break;
                    case 5:
                        mask = 31;
                        break;
                    default:
                        mask = 97;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            partLength = '\u000f';
            key = 56;
            lastPart = true;
            position = -1;
        }
        typeNames = decoded;
    }
	
	//-----------------------------------------------------------------------------//
	//---------------------------------Constructor---------------------------------//
	//-----------------------------------------------------------------------------//

	public HeaderColumn(String name, String type, String alias, String description){
		this.name = name.trim();
		this.description = description.trim();
		this.alias = alias.trim();
		type = type.trim();
		
		//initialize type to int
		dataType = DataType.Int;
		
		//can use string comparison to infer type
		if (type.equals(typeNames[0])){
			dataType = DataType.Int;
		} else if (type.equals(typeNames[1])){
			dataType = DataType.Float;
		} else if (type.equals(typeNames[3])){
			dataType = DataType.Double;
		} else {
			System.out.println(typeNames[2] + type);
		}
		
	}
	
	public HeaderColumn(String name, String description, DataType dataType){
		this.name = name;
		this.description = description;	
		this.dataType = dataType;
	}	
}
