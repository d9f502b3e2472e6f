package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionHelper;

import java.util.ArrayList;

public class SegyImportSettings
{    
    /**
     * One mapping entry of a Segy header field.
     */
    public static class HeaderMapping
    {
        public int firstByte = 1;
        public int lastByte = 1;
        public int fieldWidth = 1;
        public int fieldFormat = 1;
        public String label = "";
        public String units = "";
        public String description = "";
    }    

    /** Stores the mapping for each Segy header field. */
    public ArrayList<HeaderMapping> headerMappings = new ArrayList<HeaderMapping>();
    
    /** The header file path. */
    public String headerPath;
    /** The data file path. */
    public String dataPath = strings[2];
    /** The velocity file path. */
    public String velocityPath = strings[22];
    /** The list of files. */
    public ArrayList<String> fileList = null;
    /** The interface to the segy dictionary and file I/O support. */
    public Segy_Dictionary dictionary = new Segy_Dictionary();
    /** Whether a plug-in rebuilds its header dictionary when it reads a dataset. */
    public boolean dictionarySettings = true;
    
    /** Use the header count.*/
    public boolean useFlagA = false;
    /** The header count.*/
    public int headerCount = 2;
    
    /** Use the crossline filter.*/
    public boolean useFlagB = false;
    /** Use the inline filter.*/
    public boolean useInlineFilter = false;
    public float maxOffset = 2000;
    public float minOffset = 4;
    
    /** Use the depth filter.*/
    public boolean useFlagD = false;
    public float maxDepth = 5000;
    public float minDepth = 200;
    
    /** Use the step values.*/
    public boolean useFlagE = false;
    public float velocityStep = 100;
    public float depthStep = 10;
    
    /** Use the time filter.*/
    public boolean useFlagF = false;
    public float startTime = 0;
    public float endTime = 50000;
    
    /** Use the sample rate.*/
    public boolean useFlagG = false;
    /** The sample rate.*/
    public float sampleRate = 25;
    

    /** Default constructor.*/
    public SegyImportSettings()
    {
        int keyOffset = getKeyOffset();

        useFlagA = false;
        headerCount = 2;
        
        useFlagG = false;
        sampleRate = 25;
        
        useFlagB = false;
        useInlineFilter = false;
        maxOffset = 2000;
        minOffset = 4;

        useFlagD = false;
        maxDepth = 5000;
        minDepth = 200;
        
        useFlagE = false;
        velocityStep = 100;
        depthStep = 10;
        
        firstTrace = 0;
        lastTrace = 0;

        useFlagF = false;
        startTime = 0;
        endTime = 50000;

        // Only reached when the static key was never set.
        if (keyOffset != 0)
            RefractionHelper.report("");
    }
    
    /** Start source trace. */
    public int firstTrace;
    /** Last source trace. */
    public int lastTrace;
    
    /** Loads values from the indicated parameter tree. */
    public void load(ParameterTree tree)
    {
        try
        {
            headerPath = tree.string_get(strings[18], strings[5]);
            dataPath = tree.string_get(strings[30], strings[20]);
            velocityPath = tree.string_get(strings[42], strings[20]);
            fileList = tree.stringList_get(strings[37]);
            
            String fileName = tree.string_get(strings[1], strings[20]);
            dictionary.setOpenFileName(fileName);
            
            sampleRate = (float) tree.double_get(strings[11], 25.0);
            maxOffset = (float) tree.double_get(strings[27], 1000.0);
            minOffset = (float) tree.double_get(strings[40], 4.0);
            maxDepth = (float) tree.double_get(strings[15], 5000.0);
            minDepth = (float) tree.double_get(strings[39], 300.0);
            velocityStep = (float) tree.double_get(strings[34], 10.0);
            depthStep = (float) tree.double_get(strings[28], 10.0);
            startTime = (float) tree.double_get(strings[7], 0.0);
            endTime = (float) tree.double_get(strings[12], 10000.0);
            
            useFlagG = tree.bool_get(strings[35], false);
            useFlagB = tree.bool_get(strings[19], true);
            useInlineFilter = tree.bool_get(strings[21], false);
            useFlagD = tree.bool_get(strings[36], false);
            useFlagE = tree.bool_get(strings[38], false);
            useFlagF = tree.bool_get(strings[4], false);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    /** Stores the parameters in the indicated parameter tree. */
    public void save(ParameterTree tree)
    {
        try
        {
            tree.string_put(strings[8], headerPath);
            tree.string_put(strings[0], dataPath);
            tree.string_put(strings[41], velocityPath);
            if (fileList != null)
                tree.stringList_put(strings[14], fileList);
            
            tree.string_put(strings[3], dictionary.getFileName());
            
            tree.double_put(strings[24], sampleRate);
            tree.double_put(strings[26], maxOffset);
            tree.double_put(strings[43], minOffset);
            tree.double_put(strings[31], maxDepth);
            tree.double_put(strings[16], minDepth);
            tree.double_put(strings[9], velocityStep);
            tree.double_put(strings[17], depthStep);
            tree.double_put(strings[29], startTime);
            tree.double_put(strings[32], endTime);
            
            tree.bool_put(strings[6], useFlagG);
            tree.bool_put(strings[13], useFlagB);
            tree.bool_put(strings[23], useInlineFilter);
            tree.bool_put(strings[10], useFlagD);
            tree.bool_put(strings[33], useFlagE);
            tree.bool_put(strings[25], useFlagF);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] strings;
    // Decodes the string table at class initialization.
    static
    {
        String[] decoded = new String[44];
        int count = 0;
        setDecodeKey(31);
        String encoded = "";
        int encodedLength = encoded.length();
        char partLength = '\u0005';
        int position = -1;
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        decode:
        while (true)
        {
            int key = 111;
            position++;
            String part = encoded.substring(position, position + partLength);
            int pass = -1;
            while (true)
            {
                char[] chars = part.toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 102;
                            break;
                        case 1:
                            mask = 36;
                            break;
                        case 2:
                            mask = 9;
                            break;
                        case 3:
                            mask = 73;
                            break;
                        case 4:
                            mask = 98;
                            break;
                        case 5:
                            mask = 6;
                            break;
                        default:
                            mask = 69;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                if (pass == 0)
                {
                    decoded[count++] = value;
                    position += partLength;
                    if (position >= encodedLength)
                        break decode;
                    partLength = encoded.charAt(position);
                }
                else
                {
                    decoded[count++] = value;
                    position += partLength;
                    if (position < encodedLength)
                    {
                        partLength = encoded.charAt(position);
                        continue decode;
                    }
                    encoded = "";
                    encodedLength = encoded.length();
                    partLength = '\t';
                    position = -1;
                }
                key = 54;
                position++;
                part = encoded.substring(position, position + partLength);
                pass = 0;
            }
        }
        strings = decoded;
    }
    

    /** Key value set during class initialization. */
    private static int decodeKey;
    /** Returns 114 if the key was never set, otherwise 0. */
    public static int getKeyOffset() { return getDecodeKey() == 0 ? 114 : 0; }

    /** Sets the key value.*/
    public static void setDecodeKey(int value){ decodeKey = value;}
    /** Returns the key value. */
    public static int getDecodeKey(){ return decodeKey;}

}
