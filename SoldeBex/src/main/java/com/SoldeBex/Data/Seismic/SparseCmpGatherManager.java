package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Maintains a collection of sparse cmp gathers
 */
public class SparseCmpGatherManager
{
    // core attributes
    protected String        directory;
    protected double        binSize;
    protected double        searchRadius;
    
    // exposed offset range
    public double              minOffset = 0.0;  
    public double              maxOffset = 20000.0;
    
    // compression alg params
    protected int              blockStep = 10;
    protected int              blockSize = 10;
    
    // guesstimate of sample count
    protected int              sampleCount = 200;
    
    // flag for whether we have appended anything yet
    protected boolean          firstAppend = true;   // this forces a check for sample count, block-step, etc.
    
    // collection of available cmps
    protected ArrayList<CmpGather>
        gathers = new ArrayList();
    
    // current selected gather
    public CmpGather            current = null;
    
    public double               currentX;
    public double               currentY;
    
    public int                  currentIndex = 0;
    
    // shared guard state; while set, loops stop early
    private static String[] guardArray;
    
    private static final String[] lookupStrings;
    
    static{
        String[] decoded = new String[12];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u0006';
        
        setGuardArray(null);
        
        int index = -1;
        int key = 20;
        boolean secondSource = false;
        
        // decode the lookup strings, chunk by chunk
        if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while(true){
            
            index++;
            
            char[] chars = source.substring(index, index + chunkLength).toCharArray();
            
            for(int j = 0; j < chars.length; j++){
                
                int mask;
                
                switch(j % 7){
                    case 0:
                        mask = 18;
                        break;
                    case 1:
                        mask = 5;
                        break;
                    case 2:
                        mask = 113;
                        break;
                    case 3:
                        mask = 32;
                        break;
                    case 4:
                        mask = 34;
                        break;
                    case 5:
                        mask = 123;
                        break;
                    default:
                        mask = 100;
                        break;
                }
                
                chars[j] = (char)(chars[j] ^ (key ^ mask));
            }
            
            decoded[count++] = new String(chars).intern();
            
            index += chunkLength;
            
            if(index < sourceLength){
                
                chunkLength = source.charAt(index);
                
                continue;
            }
            
            if(secondSource){
                
                break;
            }
            
            // switch to the second source
            source = "";
            sourceLength = "".length();
            chunkLength = '\u0011';
            index = -1;
            key = 106;
            secondSource = true;
        }
        
        lookupStrings = decoded;
    }
    
    /**
     * Constructor, scans the directory for existing gathers
     * @param _directory 
     */
    public SparseCmpGatherManager(String _directory) {try{
        directory = _directory;
        
        // detect existing cmps
        scan();
    }catch(Exception e){ExceptionMonitor.add(e);}}
    
    public int size(){try{return gathers.size();
    }catch(Exception e){ExceptionMonitor.add(e); return 0;}}

    public double getCmpX(int index){try{
        
        return gathers.get(index).posX;
        
    }catch(Exception e){ExceptionMonitor.add(e); return 0.0;}}
    
    public double getCmpY(int index){try{
        
        return gathers.get(index).posY;
        
    }catch(Exception e){ExceptionMonitor.add(e); return 0.0;}}
    
    public boolean valid(){
        return gathers.size() >= 1;
    
    }

    public boolean selectNearestCMP(double x, double y, Ensemble store)
    {String[] guard = getGuardArray();try{
        // clear our ensemble
        store.clearTraces(false);
        
        current = null;
        
        // if we dont have any bins, bail
        if (gathers.size() < 1){return false;}

        // find the smallest distance
        double smallestDistSquared = 1.0e40;
        CmpGather smallestCmp = null;
        currentIndex = 0;
        
        for(int i=0; i < gathers.size(); i++){
            
            if(guard != null){
                
                break;
            }
        
            CmpGather temp = gathers.get(i);
        
            double xOffset = (temp.posX - x);
            double yOffset = (temp.posY - y);

            double distSquared = xOffset*xOffset + yOffset*yOffset;

            if(distSquared < smallestDistSquared){

                smallestDistSquared = distSquared;
                smallestCmp = temp;
                currentIndex = i;
            }
        }
        
        // extract the ensemble
        String fname = getFileName(smallestCmp.binX, smallestCmp.binY);
        
        current = new CmpGather(fname, true);

        current.extractEnsemble(store);
        
        currentX = current.posX;
        currentY = current.posY;

        return true;
    }catch(Exception e){ExceptionMonitor.add(e); 
    
        current = null;
        
        return false;}
    }

    /**
     * Iterate to the next ensemble
     */
    public void next(Ensemble store){try{
        
        store.clearTraces(false);
        
        // if we dont have any bins, bail
        current = null;
        
        if(gathers.size() < 1){
            
            return;
        }
        
        // increment index, safely
        if(currentIndex+1 < gathers.size()){
        
            currentIndex++;
        
        }
        else{
            
            // wrap to beginning
            currentIndex=0;
        }
        
        // retrieve gather at that location
        CmpGather gather = gathers.get(currentIndex);
        
        String fname = getFileName(gather.binX, gather.binY);
        
        current = new CmpGather(fname, true);

        current.extractEnsemble(store);
        
        currentX = current.posX;
        currentY = current.posY;
        
    }catch(Exception e){ExceptionMonitor.add(e); current = null;}}
    
    
    /**
     * Iterate to the prior ensemble
     */
    public void prior(Ensemble store){try{
        
        store.clearTraces(false);
        
        // if we dont have any bins, bail
        current = null;
        if(gathers.size() < 1){
            
            return;
        }
        
        // decrement index, safely
        if(currentIndex-1 >= 0){
        
            currentIndex--;
        
        }
        else{
            
            // wrap to end
            currentIndex=gathers.size()-1;
        }
        
        // retrieve cmp at that location
        CmpGather gather = gathers.get(currentIndex);
        
        String fname = getFileName(gather.binX, gather.binY);
        
        current = new CmpGather(fname, true);

        current.extractEnsemble(store);
        
        currentX = current.posX;
        currentY = current.posY;
    
    }catch(Exception e){ExceptionMonitor.add(e); current = null;}}

    public void scan(){String[] guard = getGuardArray();try{
        
        // clear any old gathers
        gathers.clear();
        
        // check directory for .cmp-gather files
        File dir = new File(directory);
        
        File[] files = dir.listFiles();
        
        // load gathers into array
        for(int i=0; i < files.length; i++){
            
            String fname = files[i].getAbsolutePath();
            
            if(guard != null){
                
                return;
            }
            
            if(files[i].isFile() && fname.endsWith(lookupStrings[8])){
                
                CmpGather gather = new CmpGather(fname, false);
                
                if(gather.loaded == true){
                
                    gathers.add(gather);
                    
                }else{
                    
                    files[i].delete();
                }
            }
        }
    }catch(Exception e){ExceptionMonitor.add(e);}}
    
    protected String getFileName(int binX, int binY)
    {try{
        
        return String.format(lookupStrings[10], directory, binX, binY);
        
    }catch(Exception e){ExceptionMonitor.add(e);
        
        return null;}
    }
    
    /**
     * Prepare the repository for saving, clears all the files inside :(
     * @param _binSize
     * @param _searchRadius 
     */
    public void prepare(double _binSize, double _searchRadius)
    {String[] guard = getGuardArray();try{
        // clear our old bins
        gathers.clear();
        
        current = null;
        
        // reset firstappend
        firstAppend = true;
        
        // clear directory
        File dir = new File(directory);
        
        File[] files = dir.listFiles();
        
        for(int i=0; i < files.length; i++){
            
            if(guard != null){
                
                return;
            }
            
            if(files[i].isFile()){
                
                files[i].delete();
            }
        }
        
        binSize = _binSize;
        searchRadius = _searchRadius;
        
    }catch(Exception e){ExceptionMonitor.add(e);}}
    
    /**
     * Finds the gather whose bin holds the given position, or creates it
     * @param posX
     * @param posY 
     */
    protected CmpGather addCMP(double posX, double posY) throws Exception
    {String[] guard = getGuardArray();try{
        
        // compute bin from x-y position
        int binX = (int)(Math.floor(0.5 + posX / binSize));
        int binY = (int)(Math.floor(0.5 + posY / binSize));
        
        CmpGather cmp = null;
                
        // check against all bins
        for(CmpGather bin : gathers){
            
            if(guard != null){
                
                cmp = bin;
                break;
            }
        
            if(bin.binX == binX && bin.binY == binY){

                return bin;
            }
        }
            
        // if we're here: we haven't found a bin
        if(cmp == null){
            
            cmp = new CmpGather();
        }
        
        cmp.binX = binX;
        cmp.binY = binY;
        
        cmp.posX = cmp.binX * binSize;
        cmp.posY = cmp.binY * binSize;

        gathers.add(cmp);

        return cmp;
    
    }catch(Exception e){ExceptionMonitor.add(e); throw e;}}
    
    
    /**
     * Call whenever we're done with saving
     */
    public void finishAppending()throws Exception{String[] guard = getGuardArray();try{
        
        current = null;
        
        // do the final flush
        flush(true);
        
        // finish with all our cmps
        for(CmpGather cmp : gathers){
            
            cmp.finishAppending();
            
            if(guard != null){
                
                return;
            }
        }
        
        // do a final scan
        scan();
        
    }catch(Exception e){ExceptionMonitor.add(e); throw e;}}
    
    
    
    /**
     * Appends the traces of an ensemble to their cmp gathers
     * @param ensemble 
     */
    public void append(Ensemble ensemble) throws Exception{String[] guard = getGuardArray();try{
        
        Tools_Ensemble.computeAzimuthAndOffset(ensemble);
        
        // locate our key headers
        EnsembleHeaderDictionary dictionary = ensemble.dictionary();
        int lineIndex_Index = dictionary.getEntryIndex(lookupStrings[11], lookupStrings[2]);
        int traceIndex_Index = ensemble.dictionary().getEntryIndex(lookupStrings[6], lookupStrings[4]);
        
        int offsetIndex = ensemble.dictionary().getEntryIndex(lookupStrings[5], lookupStrings[0]);
        int xIndex = ensemble.dictionary().getEntryIndex(lookupStrings[3], lookupStrings[1]);
        int yIndex = ensemble.dictionary().getEntryIndex(lookupStrings[3], lookupStrings[7]);
        int timestampIndex = ensemble.dictionary().getEntryIndex(lookupStrings[3], lookupStrings[9]);
        
        double  offset;
        
        double  xPos;
        double  yPos;
        
        double  xDist;
        double  yDist;        
        
        // data storage array, resized to the trace length as needed
        float[] dataArray = new float[10];
        
        boolean interrupted = false;
        
        // process traces
        for(int i=0; i < ensemble.traceCount(); i++){
            
            // access trace
            EnsembleTrace trace = ensemble.trace(i);
            
            // read headers
            offset = trace.header().getDouble(offsetIndex);
            
            xPos = trace.header().getDouble(xIndex);
            yPos = trace.header().getDouble(yIndex);
            
            // check against existing bins
            CmpGather cmp = addCMP(xPos, yPos);
            
            xDist = cmp.posX - xPos;
            yDist = cmp.posY - yPos;
            
            if(guard != null){
                
                interrupted = true;
                break;
            }
            
            // distance check
            if(Math.sqrt(xDist*xDist + yDist*yDist) < searchRadius){
                
                // offset check
                if(offset >= minOffset && offset <= maxOffset){
                    
                    // non-empty trace check
                    FloatArrayWrapper data = trace.data();
                    
                    // if we have a non-empty trace
                    if(data.length() > 0){
                
                        // update our sample count, etc. if we just started
                        if(firstAppend == true){
                    
                            firstAppend = false;
                        
                            sampleCount = data.length();
                            
                            // guesstimate block step
                            blockStep = 1 + sampleCount / blockSize;
                        }
                    
                        // check data array
                        if(dataArray.length != data.length()){

                            dataArray = new float[data.length()];
                        }

                        // copy data to array
                        data.copyToArray(dataArray);

                        // read in our other headers
                        int lineIndex = trace.header().getInt(lineIndex_Index);
                        int traceIndex = trace.header().getInt(traceIndex_Index);
                        long timestamp = trace.header().getLong(timestampIndex);
                        
                        CompressedTrace cTrace = new CompressedTrace(lineIndex, traceIndex, timestamp, data.getFirstSampleCoord_Initial(), data.getSampleInterval(), blockStep, blockSize, dataArray);

                        cmp.traces.add(cTrace);
                    }
                }
            }
        }
        
        if(!interrupted){
            
            flush(false);
        }
    
    }catch(Exception e){ExceptionMonitor.add(e); throw e;}
    
        if(ExceptionMonitor.getGuardState() == 0){
            
            setGuardArray(new String[3]);
        }
    }
    
    public void flush(boolean forceFlush) throws Exception{String[] guard = getGuardArray();try{
        
        if(forceFlush == false){
            
            // check total trace count
            int traceCount = 0;
            
            boolean interrupted = false;
            
            for(CmpGather cmp : gathers){

                traceCount += cmp.traces.size();
                
                if(guard != null){
                    
                    interrupted = true;
                    break;
                }
            }
            
            // if under threshold, just return
            if(!interrupted && traceCount < 20000){

                return;
            }
        }
        
        // if we're here: we need to recover some memory
        
        // flush to full cmps
        for(CmpGather cmp : gathers){
            
            // flush to disk
            cmp.flush();
            
            // finish appending from a high level
            cmp.finishAppending();
            
            if(guard != null){
                
                return;
            }
        }
        
        // attempt to reclaim some memory
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc(); 
        
    }catch(Exception e){ExceptionMonitor.add(e); throw e;}}
    
    public static void setGuardArray(String[] array){
        
        SparseCmpGatherManager.guardArray = array;
    }
    
    public static String[] getGuardArray(){
        
        return guardArray;
    }
    
    
    public class CmpGather
    {
        public double                   posX;
        public double                   posY;
        
        public int                      binX;
        public int                      binY;
        
        public int                      traceCount = 0;
        
        public ArrayList<CompressedTrace>       traces = new ArrayList();
        
        public boolean                  loaded = true;
        
        private static final String[] strings;
        
        static{
            String[] decoded = new String[11];
            int count = 0;
            String source = "";
            int sourceLength = "".length();
            char chunkLength = '(';
            
            int index = -1;
            int key = 1;
            boolean secondSource = false;
            
            // decode the lookup strings, chunk by chunk
            if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
            while(true){
                
                index++;
                
                char[] chars = source.substring(index, index + chunkLength).toCharArray();
                
                for(int j = 0; j < chars.length; j++){
                    
                    int mask;
                    
                    switch(j % 7){
                        case 0:
                            mask = 56;
                            break;
                        case 1:
                            mask = 41;
                            break;
                        case 2:
                            mask = 18;
                            break;
                        case 3:
                            mask = 70;
                            break;
                        case 4:
                            mask = 124;
                            break;
                        case 5:
                            mask = 54;
                            break;
                        default:
                            mask = 74;
                            break;
                    }
                    
                    chars[j] = (char)(chars[j] ^ (key ^ mask));
                }
                
                decoded[count++] = new String(chars).intern();
                
                index += chunkLength;
                
                if(index < sourceLength){
                    
                    chunkLength = source.charAt(index);
                    
                    continue;
                }
                
                if(secondSource){
                    
                    break;
                }
                
                // switch to the second source
                source = "";
                sourceLength = "".length();
                chunkLength = '\u0006';
                index = -1;
                key = 70;
                secondSource = true;
            }
            
            strings = decoded;
        }
        
        /**
         * Default Constructor
         */
        public CmpGather(){}
        
        /**
         * Construct from disk
         * @param filename 
         */
        public CmpGather(String filename, boolean read)
        {String[] guard = SparseCmpGatherManager.getGuardArray();try{
            loaded = false;
            
            RandomAccessFile file = new RandomAccessFile(filename, strings[6]);
            
            // read magic
            int magic = file.readInt();
            
            if(magic != 838383){
                
                file.close();
                
                return;
            }
            
            // read version
            int version = file.readInt();
            
            if(version != 1000){
                
                file.close();
                        
                return;
            }
            
            traceCount = file.readInt();
            
            posX = file.readDouble();
            posY = file.readDouble();
            
            binX = file.readInt();
            binY = file.readInt();
            
            if(guard != null){
                
                file.close();
                
                return;
            }
            
            // if we should read traces
            if(read){
            
                // log
                String message = String.format(strings[3], binX, binY, traceCount);
                System.out.println(message);

                // read traces
                for(int i=0; i < traceCount; i++){

                    // check file pointer
                    long currentPos = file.getFilePointer();
                    long totalLength = file.length();
                    
                    if(guard != null){
                        
                        return;
                    }

                    if(currentPos < totalLength){

                        traces.add(new CompressedTrace(file));

                    }else{
                        
                        System.out.println(String.format(strings[2], i, traceCount));
                    }
                }
            }
            
            file.close();
            
            loaded = true;
            
        }catch(Exception e){ExceptionMonitor.add(e);
            
            loaded = false;
        
            return;}
        }
        
        /**
         * Copies the traces of this gather into an ensemble
         * @param store 
         */
        public void extractEnsemble(Ensemble store)
        {String[] guard = SparseCmpGatherManager.getGuardArray();try{
            
            // clear
            store.clearTraces(false);
            
            // EXTENDED headers
            EnsembleHeaderDictionary dictionary = store.dictionary();
            int extended0 = dictionary.addEntry(strings[10], strings[9], DataType.Int);
            int extended1 = store.dictionary().addEntry(strings[5], strings[7], DataType.Int);
            int extended3 = store.dictionary().addEntry(strings[5], strings[4], DataType.Long);
            
            float[] dataArray = new float[10];
            
            // import traces to our ensemble
            for(CompressedTrace cTrace : traces){
                
                EnsembleTrace trace = store.addTrace();
                
                // write headers to trace
                trace.header().putInt(extended0, cTrace.lineIndex);
                trace.header().putInt(extended1, cTrace.traceIndex);
                trace.header().putLong(extended3, cTrace.timestamp);
                
                if(guard != null){
                    
                    return;
                }
                
                // check data array
                if(cTrace.compressedData.length != dataArray.length){

                    dataArray = new float[cTrace.compressedData.length];
                }

                // extract data from our compressed trace
                cTrace.getData(dataArray);

                // insert into trace object
                trace.data().insertArray(dataArray, dataArray.length);

                trace.data().setFirstSampleCoord(cTrace.offsetX);
                trace.data().setSampleInterval(cTrace.spacing);
            }
        
        }catch(Exception e){ExceptionMonitor.add(e);}}
        
        /**
         * Call this only once we're done appending cmps
         */
        public void finishAppending()
        {
            try{
                
                String filename = getFileName(binX, binY);
                
                // safe trace count
                if(traceCount < 1){
                    
                    // delete any existing file
                    if(Tools_FileSystem.exists_file(filename) == true){
                        
                        Tools_FileSystem.deleteFile(filename);
                    }
                    
                    return;
                }

                RandomAccessFile file = new RandomAccessFile(filename, strings[8]);

                // write magic
                file.writeInt(838383);

                // write version
                file.writeInt(1000);

                // write trace count
                file.writeInt(traceCount);

                // write position
                file.writeDouble(posX);
                file.writeDouble(posY);

                // write bin-coordinates
                file.writeInt(binX);
                file.writeInt(binY);

                file.close();
                
                String message = String.format(strings[1], binX, binY, traceCount, traces.size());
                System.out.println(message);

            }catch(Exception e){ExceptionMonitor.add(e);}
        }
        
        /**
         * Call this to flush transient traces to disk
         */
        public void flush()
        {String[] guard = SparseCmpGatherManager.getGuardArray();try{
        
            if(traces.size() < 1){
                
                return;
            }
            
            int magic = 838383;
            int version = 1000;
            
            String filename = getFileName(binX, binY);
            
            // if the file doesn't exist
            if(Tools_FileSystem.exists_file(filename) == false){
                
                // make it
                RandomAccessFile file = new RandomAccessFile(filename, strings[6]);
                
                // write magic
                file.writeInt(magic);
                
                // write version
                file.writeInt(version);
                
                // write trace count
                file.writeInt(traceCount);
                
                // write position
                file.writeDouble(posX);
                file.writeDouble(posY);
                
                // write bin-coordinates
                file.writeInt(binX);
                file.writeInt(binY);
                
                file.close();
            }
            
            File file2 = new File(filename);
            
            RandomAccessFile file = new RandomAccessFile(filename, strings[6]);
            
            // skip to end
            long startPos = file2.length();
            
            file.seek(startPos);
            
            boolean interrupted = false;
            
            // write traces to disk
            for(CompressedTrace cTrace : traces){
                
                cTrace.write(file);
                
                if(guard != null){
                    
                    interrupted = true;
                    break;
                }
            }
            
            if(!interrupted){
                
                file.close();
                
                // add to our count of written traces
                traceCount += traces.size();
            }
            
            String message = String.format(strings[0], binX, binY, traceCount, traces.size());

            System.out.println(message);
            
            // clear our trace array
            traces.clear();
            
        }catch(Exception e){ExceptionMonitor.add(e);}}
    }

}
