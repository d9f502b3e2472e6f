package com.SoldeBex.Shared;

public class Aram {

    public static final String labelA;
    public static final String labelB;
    public static final String labelC;
    public static final String labelD;
    public static final String labelE;
    public static final String labelF;
    public static final String labelG;
    public static final String labelH;
    public static final String labelI;
    public static final String labelJ;
    public static final String labelK;
    public static final String labelL;
    public static final String labelM;
    public static final String labelN;
    public static final String labelO;
    public static final String labelP;
    public static final String labelQ;
    public static final String labelR;
    public static final String labelS;

    static {
        // decode the string table from two length-prefixed sources
        String[] ss = new String[19];
        int index = 0;
        String source = "";
        int sourceLength = "".length();
        char pieceLength = '\u0006';
        int sourcePos = -1;
        int seed = 111;
        boolean secondSource = false;
        if (source.isEmpty()) { java.util.Arrays.fill(ss, ""); } else
        while (true) {
            sourcePos++;
            String piece = source.substring(sourcePos, sourcePos + pieceLength);
            char[] chars = piece.toCharArray();
            for (int charIndex = 0; charIndex < chars.length; charIndex++) {
                char ch = chars[charIndex];
                int key;
                switch (charIndex % 7) {
                    case 0:
                        key = 23;
                        break;
                    case 1:
                        key = 51;
                        break;
                    case 2:
                        key = 16;
                        break;
                    case 3:
                        key = 99;
                        break;
                    case 4:
                        key = 87;
                        break;
                    case 5:
                        key = 74;
                        break;
                    default:
                        key = 109;
                        break;
                }
                chars[charIndex] = (char) (ch ^ (seed ^ key));
            }
            String decoded = new String(chars).intern();
            ss[index++] = decoded;
            if ((sourcePos += pieceLength) < sourceLength) {
                pieceLength = source.charAt(sourcePos);
                continue;
            }
            if (secondSource) {
                break;
            }
            source = "";
            sourceLength = "".length();
            pieceLength = '\u0004';
            sourcePos = -1;
            seed = 61;
            secondSource = true;
        }
        String[] ss2 = ss;
        labelF = ss2[3];
        labelM = ss2[13];
        labelG = ss2[12];
        labelI = ss2[1];
        labelH = ss2[14];
        labelJ = ss2[8];
        labelP = ss2[5];
        labelC = ss2[4];
        labelK = ss2[17];
        labelL = ss2[15];
        labelN = ss2[16];
        labelO = ss2[10];
        labelD = ss2[18];
        labelS = ss2[11];
        labelE = ss2[9];
        labelB = ss2[0];
        labelA = ss2[7];
        labelQ = ss2[2];
        labelR = ss2[6];
    }
}
