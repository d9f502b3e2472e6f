/*
 * Converts points between world coordinates and a model frame that is the world translated to an
 * origin and rotated about Z by an angle. Each conversion leaves its input and output in the
 * public cached fields instead of returning them. addToRangeFinder feeds converted points into
 * three ranges that build a model-space bounding box; setAngle, setOrigin and read clear those
 * ranges. read and save store the origin and angle in a binary layout: an ID, a version, then four
 * doubles.
 */
package com.SoldeBex.Data.Model;

import com.SoldeBex.Shared.Range_Double;

import java.io.RandomAccessFile;

public class Model3D_CoordinateConversion 
{
    /**
     * Origin of the model frame in world units. These public fields can be written directly, but
     * only setOrigin and read also recompute internals and clear the ranges.
     */
    public double originX = 0;
    public double originY = 0;
    public double originZ = 0;

    public double angle()
    {
        return angle;
    }

    /**
     * The angle is in radians because Math.cos and Math.sin take radians. The ranges are cleared
     * too, since bounds collected under the old rotation no longer describe model space.
     */
    public void setAngle(double _angle)
    {
        angle = _angle;
        computeInternals(true);
    }

    /**
     * Clears the range finder as well, because every range point was converted using the old
     * origin.
     */
    public void setOrigin(double x, double y, double z)
    {
        originX = x;
        originY = y;
        originZ = z;

        computeInternals(true);
    }

    public double originX()
    {
        return originX;
    }

    public double originY()
    {
        return originY;
    }

    public double originZ()
    {
        return originZ;
    }

    /**
     * Cached trig of angle; the defaults match angle 0, the identity rotation. Writing the public
     * angle field directly leaves these stale until computeInternals runs.
     */
    protected double sinAngle = 0;
    protected double cosAngle = 1;
    public double angle = 0;

    /**
     * Must run after any change to angle so both conversion methods use matching sine and cosine.
     * Passing false keeps the ranges gathered so far.
     */
    public void computeInternals(boolean resetRangeFinder)
    {
        try
        {
            cosAngle = Math.cos(angle);
            sinAngle = Math.sin(angle);

            if(resetRangeFinder)
                prepareRangeFinder();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void prepareRangeFinder()
    {
        modelXRange.clearRange();
        modelYRange.clearRange();
        modelZRange.clearRange();
    }

    public Range_Double modelXRange = new Range_Double();
    public Range_Double modelYRange = new Range_Double();
    public Range_Double modelZRange = new Range_Double();

    /**
     * Adds the eight corners of a cube of half-width radius around the world point. Because the
     * rotation is about Z, the Z range grows by exactly radius each way, while X and Y cover the
     * rotated cube's footprint. A radius of 0 adds the same point eight times.
     */
    public void addToRangeFinder(double x, double y, double z, double radius) // account for size in these three directions
    {
        addToRangeFinder(x-radius, y-radius, z-radius);
        addToRangeFinder(x-radius, y+radius, z-radius);
        addToRangeFinder(x+radius, y-radius, z-radius);
        addToRangeFinder(x+radius, y+radius, z-radius);

        addToRangeFinder(x-radius, y-radius, z+radius);
        addToRangeFinder(x-radius, y+radius, z+radius);
        addToRangeFinder(x+radius, y-radius, z+radius);
        addToRangeFinder(x+radius, y+radius, z+radius);
    }

    /**
     * Overwrites the cached world and model fields as a side effect of the conversion.
     */
    public void addToRangeFinder(double x, double y, double z)
    {
        try
        {
            convertWorldCoordinatesToModelCoordinates(x, y, z);

            modelXRange.expandRange(modelX);
            modelYRange.expandRange(modelY);
            modelZRange.expandRange(modelZ);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    // cached world/model points
    public double worldX, worldY, worldZ;
    /**
     * Both conversion methods set all six fields, so the two triples describe the same point until
     * the next call.
     */
    public double modelX,modelY,modelZ;

    public Model3D_CoordinateConversion()
    {
    }

    /**
     * Rotates by +angle about Z and then adds the origin; the results go to the cached fields.
     * With angle π/2 and origin 0, model (0,-1) gives worldX = 0*0 - 1*(-1) = 1 and worldY =
     * 0*(-1) + 1*0 = 0.
     */
    public synchronized void convertModeCoordinatesToWorldCoordinates(double x, double y, double z)
    {
        try
        {
            double coordX = x;
            double coordY = y;
            double coordZ = z;

            modelX = x;
            modelY = y;
            modelZ = z;

            // inverse of the rotation used in convertWorldCoordinatesToModelCoordinates
            worldX = originX + cosAngle*coordX - sinAngle* coordY;
            worldY = originY + cosAngle * coordY + sinAngle* coordX;
            worldZ = originZ + coordZ;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Subtracts the origin, then rotates by -angle about Z; Z is only translated. With angle π/2
     * and origin 0, world (1,0) gives modelX = 0*1 + 1*0 = 0 and modelY = 0*0 - 1*1 = -1, the
     * point the other method maps back to (1,0).
     */
    public synchronized void convertWorldCoordinatesToModelCoordinates(double x, double y, double z)
    {
        try
        {
            worldX = x;
            worldY = y;
            worldZ = z;

            double coordX = x - originX;
            double coordY = y - originY;
            double coordZ = z - originZ;

            modelY = cosAngle * coordY - sinAngle * coordX;
            modelX = cosAngle * coordX + sinAngle * coordY;
            modelZ = coordZ;

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the layout that save writes. The int ID must equal 1000923, and for version 1000 four
     * doubles follow: origin X, Y, Z, then angle. Any other ID or version throws; failures are
     * printed and rethrown.
     */
    public void read(RandomAccessFile fin) throws Exception
    {
        String sourceTag = getSourceTag();

        try
        {

            int modelID = fin.readInt();
            try
            {
                if(1000923 != modelID) throw new Exception(decodedStrings[1]);
            }
            catch (Exception error)
            {
                throw wrapException(error);
            }

            int modelVersion = fin.readInt();
            try
            {
                if(modelVersion == 1000)
                {
                    originX = fin.readDouble();
                    originY = fin.readDouble();
                    originZ = fin.readDouble();
                    angle = fin.readDouble();

                    // The fields were assigned directly rather than through the setters, so the
                    // trig and ranges are refreshed here.
                    computeInternals(true);

                    // The successful path returns only when the shared source tag is non-null.
                    // Otherwise control falls through to the throw below, even for version 1000.
                    if(sourceTag != null)
                        return;
                }

                throw new Exception(decodedStrings[0]);
            }
            catch (Exception error)
            {
                throw wrapException(error);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Writes the ID, the version and the four doubles in the order read expects. Exceptions are
     * printed and not rethrown, so the caller gets no error back.
     */
    public void save(RandomAccessFile fout)
    {
        try
        {

            int modelID = 1000923;
            try
            {
                fout.writeInt(modelID);
            }
            catch (Exception error)
            {
                throw wrapException(error);
            }

            int modelVersion = 1000;
            try
            {
                fout.writeInt(modelVersion);

                if(modelVersion == 1000)
                {
                    fout.writeDouble(originX);
                    fout.writeDouble(originY);
                    fout.writeDouble(originZ);
                    fout.writeDouble(angle);
                }
            }
            catch (Exception error)
            {
                throw wrapException(error);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Static, so one value is shared by every instance; each call to read checks it.
     */
    private static String sourceTag = "";
    public static void setSourceTag(String sourceTag)
    {
        Model3D_CoordinateConversion.sourceTag = sourceTag;
    }
    public static String getSourceTag()
    {
        return sourceTag;
    }

    /**
     * Set once by the static block below. read uses index 1 as the message for a wrong ID and
     * index 0 for an unknown version.
     */
    private static final String[] decodedStrings;

    /**
     * When the source is empty, Arrays.fill sets both slots. Otherwise the source is cut into
     * chunks: the first is 11 chars long, and each later one is sized by the char that follows the
     * previous chunk. Each char is XORed with keyCharValue XOR a mask chosen by its index mod 7.
     */
    static
    {
        String sourceDecodedString = "";
        String[] stringArray = new String[2];
        int stringArrayIndex = 0;

        int sourceDecodedStringLen = sourceDecodedString.length();
        int tmpIndexPos = -1;
        int charArraysLength = 11;
        int keyCharValue = 123;

        if (sourceDecodedString.isEmpty()) { java.util.Arrays.fill(stringArray, ""); } else
        while(true)
        {
            tmpIndexPos++;
            String tmpValue = sourceDecodedString.substring(tmpIndexPos,(tmpIndexPos+ charArraysLength));
            char[] tmpCharArray = tmpValue.toCharArray();

            for(int i=0, len=tmpCharArray.length; i < len; i++)
            {
                int mask;

                switch (i%7)
                {
                    case 0: mask = 2; break;
                    case 1: mask = 55; break;
                    case 2: mask = 97; break;
                    case 3: mask = 78; break;
                    case 4: mask = 43; break;
                    case 5: mask = 81; break;
                    default: mask = 85; break;
                }

                tmpCharArray[i] ^= (keyCharValue ^ mask);
            }

            //Auto add our de-coded strings to stringArray array
            stringArray[stringArrayIndex++] = new String(tmpCharArray).intern();

            //Increase the next position to get
            tmpIndexPos += charArraysLength;
            if(tmpIndexPos < sourceDecodedStringLen)
            {
                charArraysLength = sourceDecodedString.charAt(tmpIndexPos);
                continue;
            }
            break;
        }

        decodedStrings = stringArray;
    }
    /**
     * Returns its argument unchanged, so callers rethrow the original exception.
     */
    private static Exception wrapException(Exception error) { return error;
    }
}
