/*
 * Moves world (x, y) points into a local frame, shifted by originX/originY and rotated by angle in
 * radians, then rounds the local values to bin indices. The setters and the read methods call
 * computeInternals. It caches cosine, sine and inverse bin sizes and clears the local X/Y ranges.
 * setWorldLocation uses those cached values and leaves its results in public fields, which
 * addToRangeFinder feeds into the ranges. The five defining values can be stored in a fixed binary
 * layout through RandomAccessFile, or in a ParameterTree file under keys from the static string
 * table.
 */
package com.SoldeBex.Data.Model;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.io.RandomAccessFile;

/**
* Model2D provides the mapping between (world) coordinates and local coordinates and bins.
*
* <p>
* Model2D is used to model an X-Y system that can have an origin offset and a
* rotational offset.
* <p>
* Locations in the (X, Y) system in Model2D are temporarily stored in the following member variables:
*   worldX    - World X.
*   worldY    - World Y.
*   localX    - Station X (computed in method setWorldLocation using worldX and worldY).
*   localY    - Station Y (computed in method setWorldLocation using worldX and worldY).
*   binIndexX - Station X Bin Number  (computed in method setWorldLocation using worldX and worldY).
*   binIndexY - Station Y Bin Number  (computed in method setWorldLocation using worldX and worldY).
*/
public class Model2D
{
   public   double   originX       = 0.0, originY = 0.0;
   public   double   binSizeX      = 25.0, binSizeY = 25.0, angle = 0.0;
   /**
    * Cached from angle and the bin sizes by computeInternals. Writing the public origin, size or
    * angle fields directly leaves these out of date until computeInternals is called.
    */
   protected double  invBinSizeX   = (1.0/25), invBinSizeY   = (1.0/25), cosAngle = 0.0, sinAngle = 0.0;
   public Range_Double rangeX = new Range_Double();
   public Range_Double rangeY = new Range_Double();

   /**
    * Assigned at the end of the static block from the string table; read(String) looks up its
    * values by these keys.
    */
   public static final String   paramKeyModel,   paramKeyOriginX,   paramKeyOriginY, paramKeyBinSizeX, paramKeyBinSizeY,   paramKeyAngle;

   public Model2D()
   {
      // Replaces the zero cos/sin placeholders with cos(0) = 1 and sin(0) = 0, and sets the
      // inverse bin sizes to 1/25.
      computeInternals(true);

      prepareRangeFinder();
   }

   public void prepareRangeFinder()
   {
      rangeX.clearRange();
      rangeY.clearRange();
   }

   /**
    * Each call also overwrites worldX/worldY, localX/localY and the bin indices with this point's
    * values. The ranges grow in local, not world, coordinates.
    */
   public void addToRangeFinder( double x, double y)
   {
      try
      {
         setWorldLocation(x, y);
         rangeX.expandRange(localX);
         rangeY.expandRange(localY);
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   /**
    * Maps the four world-space corners of a square with half-width modelSizeInStation centred on
    * (x, y). For x = y = 100 and size 10, these are (90, 90), (90, 110), (110, 90) and (110, 110).
    * With a nonzero angle, the ranges become the local bounding box of that rotated square.
    */
   public void addToRangeFinder( double x, double y, double modelSizeInStation)
   {
      addToRangeFinder(x - modelSizeInStation, y - modelSizeInStation);
      addToRangeFinder(x - modelSizeInStation, y + modelSizeInStation);
      addToRangeFinder(x + modelSizeInStation, y - modelSizeInStation);
      addToRangeFinder(x + modelSizeInStation, y + modelSizeInStation);
   }

   @Override
   public Model2D clone()
   {
      // The copy starts with empty ranges; ranges are not copied, and computeInternals(true) below
      // would clear them anyway.
      Model2D clone = new Model2D();

      clone.originX  = this.originX;
      clone.originY  = this.originY;;
      clone.binSizeX  = this.binSizeX;
      clone.binSizeY  = this.binSizeY;
      clone.angle    = this.angle;
      clone.computeInternals(true);

      return(clone);
   }

   public  double    angle()           { return(angle);     }
   public  void      setAngle(double angle) {  this.angle = angle;   computeInternals(true);  }
   public  void      setBinSize(double sizeX, double sizeY) { binSizeX = sizeX; binSizeY = sizeY; computeInternals(true);           }
   public  double    binSizeY()         { return(binSizeY); }
   public  double    binSizeX()         { return(binSizeX); }
   public  void      setOrigin(double x, double y) {   originX = x;   originY = y;  computeInternals(true);   }
   public  double    originX()     { return(originX);  }
   public  double    originY()     { return(originY);   }

   /**
    * Overwritten by every setWorldLocation call, including those made by addToRangeFinder, so read
    * them right after the call that set them.
    */
   public  double    worldX, worldY, localX, localY;
   public  int       binIndexX, binIndexY;

   /**
   * Read the defining parameters of this object from a file.
   * @param file RandomAccessFile
   * @throws Exception
   */
   public void read(RandomAccessFile file) throws Exception
   {
      String tag = Model3D_CoordinateConversion.getSourceTag();

      try
      {
         // The layout is a big-endian int magic 1000923, an int version 1000, then five doubles:
         // origin X, origin Y, bin size X, bin size Y, angle. That is 48 bytes in all, and it must
         // match save(RandomAccessFile) field for field.
         int magic    = file.readInt();

         if (1000923 != magic)
         {
            throw new Exception(decodedStrings[1]);
         }

         int version = file.readInt();

         // Only version 1000 is understood; any other version falls through to the exception
         // below.
         if (version == 1000)
         {
            originX  = file.readDouble();
            originY  = file.readDouble();
            binSizeX = file.readDouble();
            binSizeY = file.readDouble();

             angle  = file.readDouble();

            computeInternals(true);

            if (tag != null)
            {
               return;
            }
         }

         throw new Exception(decodedStrings[11]);
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
         // Rethrown after being recorded, unlike the other methods here, so the caller learns that
         // the read failed.
         throw ex;
      }
   }

   /**
   * Write the defining parameters of this object to a file.
   * @param file RandomAccessFile
   */
   public void save(RandomAccessFile file)
   {
      try
      {
         // Writing starts at the file's current pointer, and the 48-byte record is placed from
         // there.
         int magic   = 1000923;
         int version = 1000;

         file.writeInt(magic);
         file.writeInt(version);

         if (version == 1000)
         {
            file.writeDouble(originX);
            file.writeDouble(originY);
            file.writeDouble(binSizeX);
            file.writeDouble(binSizeY);
             file.writeDouble(angle);
         }
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   public void save(String fileName)
   {
      try
      {
         ParameterTree  tree = new ParameterTree();

         tree.double_put(decodedStrings[7],   originX);
         tree.double_put(decodedStrings[9],   originY);
         tree.double_put(decodedStrings[0],    binSizeX);
         tree.double_put(decodedStrings[4],    binSizeY);
         tree.double_put(decodedStrings[10],     angle);

         tree.save(fileName);
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   public void read(String fileName)
   {
      try
      {
         ParameterTree  tree  = new ParameterTree();

         tree.read(fileName);

         // Any key missing from the tree falls back to 0.0. A zero bin size then gives an infinite
         // inverse in computeInternals, because double division by zero does not throw.
         originX  = tree.double_get(paramKeyOriginX, 0.0);
         originY  = tree.double_get(paramKeyOriginY, 0.0);
         binSizeX = tree.double_get(paramKeyBinSizeX, 0.0);
         binSizeY = tree.double_get(paramKeyBinSizeY, 0.0);
         angle    = tree.double_get(paramKeyAngle, 0.0);

         computeInternals(true);
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   public void computeInternals(boolean computeRange)
   {
      try
      {
         // Math.cos and Math.sin take radians, so angle is in radians.
         cosAngle    = Math.cos(angle);
         sinAngle    = Math.sin(angle);
         invBinSizeX = (1 / binSizeX);
         invBinSizeY = (1 / binSizeY);

         if (computeRange)
         {
            // Ranges gathered under the old origin, angle or sizes no longer fit the new frame, so
            // points must be added to the range finder after the geometry is set.
            prepareRangeFinder();
         }
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   public void setWorldLocation( double x, double y)
   {
      try
      {
         worldX = x;
         worldY = y;

         // Example: with origin (100, 200) and angle 0, world (150, 262.5) gives the offset (50,
         // 62.5), which is the local point.
         x     -= originX;
         y     -= originY;
         // Rotates the offset by -angle, which expresses it on axes turned by +angle. With angle
         // π/2, a world offset (10, 0) gives localX ≈ 0 and localY = -10.
         localY = ((cosAngle * y) - (sinAngle * x));
         localX = ((cosAngle * x) + (sinAngle * y));
         // Math.round rounds halves up, so bins are centred on multiples of the bin size. With
         // size 25, local 50 gives bin 2, 62.5 gives 3 (2.5 rounds up) and -62.5 gives -2.
         binIndexX   = (int) Math.round(localX * invBinSizeX);
         binIndexY   = (int) Math.round(localY * invBinSizeY);
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   private static final String[] decodedStrings;

   /**
    * Builds the thirteen texts used for error messages and ParameterTree keys, with the same
    * segment-and-XOR scheme as the history classes. It then binds the public key constants to
    * their slots.
    */
   static
   {
      // Decodes the string table; after the first segment, each segment's length is stored in the character before it.
      int[] mask = {7, 75, 26, 17, 14, 41, 6};
      String[] texts = new String[13];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      int segmentLength = 8;
      int key = 8;
      boolean lastPart = false;
      int position = -1;

      if (packed.isEmpty()) { java.util.Arrays.fill(texts, ""); } else
      while (true)
      {
         position++;
         char[] chars = packed.substring(position, position + segmentLength).toCharArray();

         for (int index = 0; index < chars.length; index++)
         {
            chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
         }

         texts[count++] = new String(chars).intern();
         position += segmentLength;

         if (position < packedLength)
         {
            segmentLength = packed.charAt(position);
         }
         else if (lastPart)
         {
            break;
         }
         else
         {
            packed = "";
            packedLength = "".length();
            segmentLength = 11;
            key = 115;
            lastPart = true;
            position = -1;
         }
      }

      decodedStrings = texts;
      // The key constants are bound only after the whole table is filled, since each static final
      // field must be assigned exactly once in this block.
      paramKeyOriginY    = decodedStrings[5];
      paramKeyOriginX     = decodedStrings[12];
      paramKeyBinSizeX      = decodedStrings[8];
      paramKeyBinSizeY      = decodedStrings[2];
      paramKeyAngle    = decodedStrings[6];
      paramKeyModel   = decodedStrings[3];
   }
}
