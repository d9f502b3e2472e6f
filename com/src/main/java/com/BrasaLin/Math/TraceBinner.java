package com.BrasaLin.Math;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashKey_Integers;
import com.SoldeBex.Seismic.Segy.Segy;

import java.util.ArrayList;
import java.util.HashMap;

/** Bins traces by location for nearest-sample lookup. */
public class TraceBinner {
    protected HashKey_Integers lookupKey = new HashKey_Integers(0);
    public HashMap<HashKey_Integers, Bin> bins = new HashMap<HashKey_Integers, Bin>();
    public double binSize = 500;

    public class Bin {
        public double originX;
        public double originY;
        public ArrayList<Sample> samples = new ArrayList<Sample>();

        public Bin(double x, double y) {
            originX = x;
            originY = y;
        }

        public void addSample(float[] data, double x, double y) {
            Sample sample = new Sample(data, x, y);
            samples.add(sample);
        }
    }

    public class Sample {
        public float[] data;
        public double posX;
        public double posY;

        public Sample(float[] data, double x, double y) {
            this.data = data;
            posX = x;
            posY = y;
        }
    }

    public void binTraces(Segy segy) {
        int[] flags = ControlFlags.getFlags();
        try {
            Ensemble ensemble = new Ensemble();
            int ensembleSize = 1000;
            for (int index = 0; index < segy.traceCount(); index += ensembleSize) {
                ensemble.clearTraces(true);
                segy.populateEnsemble(ensemble, index, ensembleSize, true, true);
                if (flags != null) {
                	break;
                }
                if (ensemble.dictionary().containsEntry(strings[4], strings[2]) && ensemble.dictionary().containsEntry(strings[0], strings[1])) {
	                EnsembleHeaderDictionary header = ensemble.dictionary();
	                int xIndex = header.getEntryIndex(strings[0], strings[5]);
	                int yIndex = ensemble.dictionary().getEntryIndex(strings[0], strings[3]);
	                for (int traceIndex=0; traceIndex < ensemble.traceCount(); traceIndex++) {
	                    EnsembleTrace trace = ensemble.trace(traceIndex);
	                    double posX = trace.header().getDouble(xIndex);
	                    double posY = trace.header().getDouble(yIndex);
	                    FloatArrayWrapper clone = trace.data();
	                    addSample(clone.cloneData(), posX, posY);
	                    if (flags != null) {
	                    	break;
	                    }
                    }
                }
                if (flags != null) {
                	break;
                }
            }
        } catch (Exception e) {
			e.printStackTrace();
        }
    }

    public void addSample(float[] data, double x, double y) {
        try {
            int binX = (int)(0.5 + x / binSize);
            int binY = (int)(0.5 + y / binSize);
            lookupKey.setKey(binX, binY);
            if (bins.containsKey(lookupKey) == false) {
                bins.put(new HashKey_Integers(binX, binY), new Bin(binX * binSize, binY * binSize));
            }
            Bin bin = bins.get(lookupKey);
            bin.addSample(data, x, y);
        } catch (Exception e) {
			e.printStackTrace();
		}    
    }

    public float[] nearestSample(double x, double y) {
        int[] flags = ControlFlags.getFlags();
        try {
            final int maxSearchRange = 1000;
            int cx = (int)(0.5 + x / binSize);
            int cy = (int)(0.5 + y / binSize);
            double nearestDist = 1e30;
            float[] nearestSample = null;
			int range = 2;	// start with the 5x5 area found by adding two cells to each side of the center
			found: while (range < maxSearchRange) {
				for (int col=cx-range; col <= cx+range; col++) {
					for (int row=cy-range; row<=cy+range; row++) {
						lookupKey.setKey(col, row);
						if (bins.containsKey(lookupKey)) {
							Bin bin = bins.get(lookupKey);
							for (Sample sample: bin.samples) {
								double deltaX = x - sample.posX;
								double deltaY = y - sample.posY;
								// a small positive offset keeps the distance above zero
								double distance = Math.sqrt(1e-10+deltaX*deltaX + deltaY*deltaY);
								if (distance < nearestDist) {
									nearestDist = distance;
									nearestSample = sample.data;
								}
							}
						}
					}
				}
				if (nearestSample != null) {
					break found;
				}
				range++;
				if (flags != null) {
					break found;
				}
			}

			return nearestSample;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private final static String strings[];
    // Decodes the string table.
    static
    {
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int length = "".length();
        char segmentLength = '\u0005';
        int position = -1;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
        top: while (true) {
            int key = 8;
            position++;
            String segment = data.substring(position, position + segmentLength);
            int mode = -1;
            while (true) {
                char[] chars = segment.toCharArray();
                for (int offset = 0; offset < chars.length; offset++) {
                    int mask;
                    switch (offset % 7) {
                        case 0: mask = 4; break;
                        case 1: mask = 28; break;
                        case 2: mask = 104; break;
                        case 3: mask = 85; break;
                        case 4: mask = 39; break;
                        case 5: mask = 113; break;
                        default: mask = 85; break;
                    }
                    chars[offset] = (char) (chars[offset] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += segmentLength) < length) {
                            segmentLength = data.charAt(position);
                            break;
                        }
                        strings = decoded;
                        break top;
                    default:
                        decoded[count++] = value;
                        if ((position += segmentLength) < length) {
                            segmentLength = data.charAt(position);
                            continue top;
                        }
                        data = "";
                        length = "".length();
                        segmentLength = '\u0005';
                        position = -1;
                        break;
                }
                key = 18;
                position++;
                segment = data.substring(position, position + segmentLength);
                mode = 0;
            }
        }
    }
}
