/*
 * Keeps a rotated 3D grid of values equal to 1000 divided by velocity ("slowness"), one per row,
 * column and depth layer, with matching weight grids and 2D surface grids, built over the extent
 * of the active rows of the receiver and shot tables. Each instance comes from model files
 * (loadModel), from another grid (copy constructor) or from table geometry (the angle
 * constructor). locateCell, setIndex and setDepthIndex convert between world and grid positions
 * and leave their results in shared public fields, which traceRay, assignTableVelocities and
 * computeResidual read straight afterwards. computeSmoothedGrid, computeBackProjection and
 * computeRaySlices blend slowness by weight. saveModel and loadModel store the model as three
 * binary files plus bin files and a history.
 */
package com.BrasaLin.Refraction.FWI;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Refraction.DelayTime.ModelProject;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyModel;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;

import java.awt.Color;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class VelocityGrid
{
   
   /**
    * Accumulators keyed by an integer; getBin adds an entry on first request, and saveBins writes
    * the map to binsFileName.
    */
   public HashMap_Integers<Bin> bins = new HashMap_Integers<VelocityGrid.Bin>();
   public HashMap_Integers<Bin> altBins = new HashMap_Integers<VelocityGrid.Bin>();
   
   /**
    * Bin file paths are set only by loadModel and saveModel, so saveBins and saveAltBins need one
    * of those to have run first.
    */
   protected String binsFileName;
   protected String altBinsFileName;

   /**
    * World position of cell (0,0); setIndex adds the rotated cell offsets to it, and locateCell
    * subtracts it before rotating back.
    */
   protected double originX = 0;
   protected double originY = 0;
   protected double depthOrigin = 0;
   /**
    * binWidth is the cell size along both horizontal axes (setIndex and locateCell use it for rows
    * and columns); binHeight is the spacing between depth layers.
    */
   protected double binWidth = 25.0;
   protected double binHeight = 25.0;
   /**
    * Passed to Math.cos and Math.sin in updateTrig, so it is in radians.
    */
   protected double inlineAngle = 0.0;
   protected int nRows = 0;
   protected int nCols = 0;
   protected int nDepths = 0;
   
   /**
    * Cached by updateTrig from inlineAngle, binWidth and binHeight; any change to those three
    * needs another updateTrig call before the next coordinate conversion.
    */
   protected double cosAngle = 0.0;
   protected double sinAngle = 0.0;
   protected double invBinWidth = 1.0;
   protected double invBinHeight = 1.0;

   /**
    * In receiver mode the surface is taken as z = 0 and the depth range comes from the deepest
    * table value and maxDepth; see the angle constructor and fillSlowness.
    */
   protected boolean receiverMode;
   protected double maxDepth;

   /**
    * One value per (row, column): sampled by sampleVelocities in receiver mode, read from the grid
    * file by loadModel, and interpolated by locateCell into velocityAt.
    */
   protected float[][] velocityGrid;

   public Bin getBin(int key)
   {
	try
	{
		if (!bins.containsKey(key))
			bins.put(new Bin(key), key);
		return bins.get(key);
	}
	catch (Exception e)
	{
	ExceptionMonitor.add(e);
	}
	return null;
   }
   
   public Bin getAltBin(int key)
   {
	try
	{
		if (!altBins.containsKey(key))
			altBins.put(new Bin(key), key);
		return altBins.get(key);
	}
	catch (Exception e)
	{
	ExceptionMonitor.add(e);
	}
	return null;
   }
   
   public void saveAltBins()
   {
	try
	{
		writeBins(altBins, altBinsFileName);
	}
	catch (Exception e)
	{
	ExceptionMonitor.add(e);
	}
   }
   
   public void saveBins()
   {
	try
	{
		writeBins(bins, binsFileName);
	}
	catch (Exception e)
	{
	ExceptionMonitor.add(e);
	}
   }
   
   public double getDepthOrigin()
   { return depthOrigin; }

   public double getOriginX()
   { return originX; }

   public double getOriginY()
   { return originY; }

   public double getBinWidth()
   { return binWidth; }

   public double getBinHeight()
   { return binHeight; }

   public double getInlineAngle()
   { return inlineAngle; }

   public int getNRows()
   { return nRows; }

   public int getNCols()
   { return nCols; }

   public int getNDepths()
   { return nDepths; }

   public boolean isReceiverMode()
   { return receiverMode; }

   public double getMaxDepth()
   { return maxDepth; }

   public float[][] getVelocityGrid()
   { return velocityGrid; }

   protected String name = "";

   public String name() {  return name; }

/**
 * Indexed [row][column][layer]; slownessGrid holds 1000/velocity, weightGrid its weights, and
 * weightedSlownessGrid the blended values produced by computeBackProjection.
 */
protected float[][][] slownessGrid;
   protected float[][][] weightGrid;
   protected float[][][] weightedSlownessGrid;
   
   public float[][][] getSlownessGrid() {  return slownessGrid; }
   public float[][][] getWeightGrid() {  return weightGrid; }
   public float[][][] getWeightedGrid() {  return weightedSlownessGrid; }
   public float[][] getTimeGrid() {  return timeGrid; }
   public float[][] getDepthCountGrid() { return depthCountGrid; }

protected String primaryFilePath;
   protected String tableFilePath;
   protected String gridFilePath;
   /**
    * Assigned once in the static block, after the strings table is built.
    */
   public final static String PRIMARY_SUFFIX, SECONDARY_SUFFIX, GRID_SUFFIX, TABLE_SUFFIX, VALUE_SUFFIX, HISTORY_SUFFIX;
   /**
    * loadModel records its own failures in ExceptionMonitor and returns without throwing, so a
    * missing or mismatched file leaves this grid only partly filled rather than failing
    * construction.
    */
   public VelocityGrid(String name) throws Exception
   {
      try
      {
         loadModel(name);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         throw e;
      }
   }


   /**
    * Copies the geometry and the three 2D grids; the 3D slowness and weight grids are freshly
    * allocated zeros until copySlowness or another fill runs. updateTrig runs after the sizes and
    * angle are set and clamps both bin sizes to at least 1.
    */
   public VelocityGrid(VelocityGrid vgrid) throws Exception
   {
      try
      {
         binWidth = vgrid.getBinWidth();
         binHeight = vgrid.getBinHeight();
         inlineAngle = vgrid.getInlineAngle();
         
         updateTrig();
         originX = vgrid.getOriginX();
         originY = vgrid.getOriginY();
         depthOrigin = vgrid.getDepthOrigin();
         nRows = vgrid.getNRows();
         nCols = vgrid.getNCols();
         nDepths = vgrid.getNDepths();
         receiverMode = vgrid.isReceiverMode();
         maxDepth = vgrid.getMaxDepth();

         allocateArrays();

         float[][] tIn = vgrid.getTimeGrid();
         float[][] dIn = vgrid.getDepthCountGrid();
         float[][] vIn = vgrid.getVelocityGrid();
         for (int i = 0; i < nRows; i++)
            for (int j = 0; j < nCols; j++)
            {
               timeGrid[i][j] = tIn[i][j];
               depthCountGrid[i][j] = dIn[i][j];
               velocityGrid[i][j] = vIn[i][j];
            }
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         throw e;
      }
      // When a current helper exists, the shared static log prefix is reset to an empty string.
      if (RefractionHelper.getCurrent() != null)
         setLogPrefix("");
   }
   /**
    * Expects vIn to have at least this grid's row, column and layer counts, because the loops
    * index its array with this grid's bounds.
    */
   public void copySlowness(VelocityGrid vIn) throws Exception
    {
       try
       {
    	  float[][][] s = vIn.getSlownessGrid();
          for (int i = 0; i < nRows; i++)
             for (int j = 0; j < nCols; j++)
                for (int k = 0; k < nDepths; k++)
                   slownessGrid[i][j][k] = s[i][j][k];
       }
       catch (Exception e)
       {
          ExceptionMonitor.add(e);
          throw e;
       }
    }
   /**
    * Adds this grid's weights and weighted values into vIn's arrays; vIn is the grid that changes,
    * and this one is only read.
    */
   public void copyWeights(VelocityGrid vIn) throws Exception
   {
      try
      {
       float[][][] s = vIn.getWeightGrid();
       float[][][] sw = vIn.getWeightedGrid();
       for (int i = 0; i < nRows; i++)
          for (int j = 0; j < nCols; j++)
             for (int k = 0; k < nDepths; k++)
             {
            	 s[i][j][k] += weightGrid[i][j][k];
                sw[i][j][k] += weightedSlownessGrid[i][j][k];
             }
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         throw e;
      }
   }
   
   /**
    * Builds the geometry in two table scans: the first finds the rotated extent and depth range,
    * the second turns the corners into cell counts. With generateCoords it also allocates the
    * arrays and fills a starting model.
    */
   public VelocityGrid(double angle, double depthMargin, double binWidth, double inc, boolean generateCoords, boolean isReceiverSpace, double maxDepth) throws Exception
   {
      try
      {
         receiverMode = isReceiverSpace;
         this.maxDepth = maxDepth;
         
         this.binWidth = binWidth;
         binHeight = inc;
      
         inlineAngle = angle;
         
         updateTrig();

         // Running minima and maxima over every active receiver row, then every active shot row.
         double xMin = Double.MAX_VALUE;
         double yMin = Double.MAX_VALUE;
         double zMin = Double.MAX_VALUE;
         // Double.MIN_VALUE is the smallest positive double, so the deepest value found starts
         // just above zero.
         double maxDepth2 = Double.MIN_VALUE;
         for (int pass = 0; pass <= 1; pass++)
         {
            Table_Abstract g = RefractionHelper.getInstance().receiverTable();
            if (pass == 1)
               g = RefractionHelper.getInstance().shotTable();
            int colX = g.column_indexOfColumn(strings[12]);
            int colY = g.column_indexOfColumn(strings[31]);
            int colZ = g.column_indexOfColumn(strings[5]);
            int colInactive = g.column_indexOfColumn(strings[9]);
            int colDeepest = -9999;
            if(isReceiverMode())
            	colDeepest = g.column_indexOfColumn(strings[27]);
            for (int i = 0; i < g.row_count(); i++)
            {
               boolean inactive = g.getBool(i, colInactive);
               if (!inactive)
               {
                  double x = g.getDouble(i, colX);
                  double y = g.getDouble(i, colY);
                  double z = g.getDouble(i, colZ);
                  double deepest = 0.0;
                  if(isReceiverMode())
                  {
                	  // Receiver mode measures from a flat surface at 0 and records the deepest
                	  // value per row; otherwise the row's z is moved down by 10.
                	  z = 0.0;
                	  deepest = g.getDouble(i, colDeepest);
                	  maxDepth2 = Math.max(maxDepth2, deepest);
                  }
                  else
                	  z -= 10; 
                  
                  // origin is still (0,0) here, so this only rotates (x, y) into the grid frame
                  // and leaves localX and localY set. useBin is false, so locateCell returns
                  // before it reads any array that is not yet allocated.
                  this.setDepthIndex(x, y, z,false,false);
                  // A margin of 10 on the low side keeps the first table point inside the grid
                  // instead of on its edge.
                  xMin =
                     Math.min(xMin, localX - 10);
                  yMin =
                     Math.min(yMin, localY - 10);
                  zMin = Math.min(zMin, z);
                  
               }
            }
         }
         // Rotates the local-frame minimum back to world coordinates; this inverts locateCell's
         // rotation, so setIndex(0,0,0) later yields this point.
         originX = cosAngle * xMin - sinAngle * yMin;
       originY = cosAngle * yMin + sinAngle * xMin;
         int minDepthIndex = 0;
         if(isReceiverMode())
         {
        	 // Snaps the top of the depth range to a whole number of layers above 0. Example:
        	 // deepest 190, margin 20, inc 25 gives -210, |-210|/25 = 8.4 truncated to 8, plus 1
        	 // is 9, so depthOrigin = -200 and minDepthIndex = 9.
        	 depthOrigin = -maxDepth2-depthMargin;
               minDepthIndex = (int)(Math.abs(depthOrigin)/inc) + 1;
               depthOrigin = 0 - inc*(minDepthIndex-1);
         }
         else
         {
        	 // Example: zMin 90, margin 20, inc 25 gives 70; 70/25 = 2.8 truncates to 2, minus 2
        	 // is 0, so depthOrigin = 0. The cast truncates toward zero, so for negative values
        	 // the extra two layers are what keep the origin at or below zMin - depthMargin.
        	 depthOrigin = zMin - depthMargin;
               int depthIndexStart = (int)(depthOrigin/inc)-2;
               depthOrigin = (depthIndexStart) * inc;
         }
         int cellXMin = Integer.MAX_VALUE;
         int cellYMin = Integer.MAX_VALUE;
         int cellXMax = Integer.MIN_VALUE;
         int cellYMax = Integer.MIN_VALUE;
         int cellZMax = Integer.MIN_VALUE;

         for (int pass = 0; pass <= 1; pass++)
         {
            Table_Abstract g = RefractionHelper.getInstance().receiverTable();
            if (pass == 1)
               g = RefractionHelper.getInstance().shotTable();
            // The second scan reads its coordinate and inactive flags from different column
            // entries than the first scan.
            int colX = g.column_indexOfColumn(strings[30]);
            int colY = g.column_indexOfColumn(strings[10]);
            int colZ = g.column_indexOfColumn(strings[21]);
            int colInactive = g.column_indexOfColumn(strings[26]);
            int col1stLive = -9999;
            if(isReceiverMode())
            	col1stLive =  g.column_indexOfColumn(strings[11]);

            for (int i = 0; i < g.row_count(); i++)
            {
               boolean inactive = g.getBool(i, colInactive);
               if (!inactive)
               {
                  double x = g.getDouble(i, colX);
                  double y = g.getDouble(i, colY);
                  double z = g.getDouble(i, colZ);

                  // The origin is now final, so cell indices are relative to it; nRows is still 0,
                  // so the hasNext flags fail, but useBin is false and locateCell returns before
                  // it checks bounds.
                  locateCell(x, y, false, false);
                  // A negative cell index means a point lies before the origin; this aborts
                  // construction with an exception.
                  if(!validX)
                	  throw new Exception(strings[7]);
                  if(!validY) 
                	  throw new Exception(strings[16]);
                  
                  cellXMin = Math.min(cellXMin, cellX);
                  cellYMin = Math.min(cellYMin, cellY);
                  // Two extra cells in X and one in Y leave room on the high side for the +1
                  // neighbours used in bilinear sampling.
                  cellXMax = Math.max(cellXMax, cellX + 2);
                  cellYMax = Math.max(cellYMax, cellY + 1);
                  // Layer index of the row's z below depthOrigin, plus one; e.g. z 110, origin 0,
                  // height 25 gives 4, so cellZMax is at least 5.
                  int dz = (int) ((z - depthOrigin) / binHeight);
                  cellZMax = Math.max(cellZMax, dz + 1);
               }
            }
         }
         // Inclusive span of cells; e.g. cellX from 0 to 40 gives cellXMax 42 and 43 rows.
         nRows = 1+ (cellXMax - cellXMin);
         nCols = 1+ (cellYMax - cellYMin);
         nDepths = 1+ (cellZMax);
         // Receiver mode replaces the table-based layer count with the snapped count from
         // depthOrigin to 0.
         if(isReceiverMode())
             nDepths = minDepthIndex;
         
         if (generateCoords)
         {
            // Order matters: arrays first, then the surface grids that integrateCurve reads
            // through depthCountGrid, then the starting velocity curve from 3000 to 9000.
            allocateArrays();

            computeTimeGrid();
        	
            if (isReceiverMode())
            	sampleVelocities();
           
           integrateCurve(3000,9000);
         }
         
         
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         throw e;
      }
   }
   
   /**
    * history is set only by loadModel and saveModel; before either, getHistory returns null.
    */
   protected String historyPath;
   protected History history;
   public History getHistory()
   { return history; }
   public History history() { return history; }
   /**
    * Alternate accessors over the same geometry fields: X counts rows, Y counts columns, Z counts
    * layers.
    */
   public int countX() { return nRows; }
   public int countY() { return nCols; }
   public int countZ() { return nDepths; }
   public double stepX() { return binWidth; }
   public double stepZ() { return binHeight; }
   public double originZ() { return depthOrigin; }


   /**
    * Only acts in receiver mode. Each column's velocityGrid value is treated as a depth below 0,
    * and every layer from two past it downward gets 1000/maxDepth. Example: value 100, depthOrigin
    * -200, height 25 gives (−100+200)/25 = 4, so layers 5 and up are set.
    */
   public void fillSlowness() throws Exception
   {
      try
      {
      if (!isReceiverMode())
         return;
      for(int i = 0; i < nRows; i++)
         for(int j = 0; j < nCols; j++)
         {
            float tRec = velocityGrid[i][j];
            float iXt = (float) (-tRec - depthOrigin);
            int zi = (int) (iXt/binHeight);
            for(int k =  Math.max(zi,1)+1; k < nDepths; k++)
               slownessGrid[i][j][k] = 1000f/(float) maxDepth;
         }
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         throw e;
      }
   }
   /**
    * Samples a grid loaded at this grid's bin spacing at the world position of each cell's first
    * layer, via setIndex.
    */
   public void sampleVelocities() throws Exception
   {
      try
      {
      GridInterpolator imgGrid = FileUtils.loadGrid(binWidth, binWidth, strings[11], true);
      for(int i = 0; i < nRows; i++)
         for(int j = 0; j < nCols; j++)
         {
            this.setIndex(i, j, 0);
            velocityGrid[i][j] = imgGrid.interpolate(worldX, worldY, true);
         }
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         throw e;
      }
   }
   
   /**
    * timeGrid keeps the interpolated surface z (0 in receiver mode). depthCountGrid keeps the
    * fractional number of layers from depthOrigin up to it; e.g. z 100, origin 0, height 25 gives
    * 4.0.
    */
   public void computeTimeGrid() throws Exception
   {
      try
      {
      GridInterpolator imgGrid = FileUtils.loadGrid(binWidth, binWidth, strings[21], true);
      for(int i = 0; i < nRows; i++)
         for(int j = 0; j < nCols; j++)
         {
            this.setIndex(i, j,0);
            float z = imgGrid.interpolate(worldX, worldY, true);
            if (isReceiverMode())
               z = 0;
            float tIgnoringSegmentedLayers= (z - (float) depthOrigin) * (float) invBinHeight;
            timeGrid[i][j] = z;
            depthCountGrid[i][j]  = tIgnoringSegmentedLayers;
         }
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         throw e;
      }
   }
   /**
    * Per-column surface value and layer count; locateCell interpolates them into timeAt and
    * depthCountAt, and several methods use the truncated count as the surface layer.
    */
   protected float[][] timeGrid;
   protected float[][] depthCountGrid;
   
   /**
    * Scratch copies of one depth layer, so computeRaySlices reads unchanged values while it
    * overwrites slownessGrid.
    */
   protected float[][] sliceSlowness;
   protected float[][] sliceWeight;
   protected float[][] sliceTemp;
  
   /**
    * The ray path gets this grid's layer spacing, origin and count so that its per-layer profile
    * arrays match nDepths.
    */
   public RayPath createRayPath() throws Exception
   {
      try
      {
         return new RayPath(binHeight, depthOrigin, nDepths);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         throw e;
      }
   }
   
   /**
    * Traces the path, then calls locateCell at each of segmentCount + 1 points with clamping and
    * sampling. It copies the shared results into the path's arrays, so those arrays must hold that
    * many entries and nDepths profile values. Returns false, leaving the path unsampled, when no
    * segment was produced.
    */
   public boolean traceRay(RayPath gry, double x1,double y1,double x2,double y2) throws Exception
   {
      try
      {
      gry.trace(x1, y1,x2,y2);
      if(gry.segmentCount < 1)
         return false;
      gry.receiverMode = this.isReceiverMode();
      for(int i = 0; i <= gry.segmentCount;i++)
      {
         locateCell(gry.pointX[i],gry.pointY[i], true, true);
         // The stored velocity is the negated interpolated velocityGrid value.
         gry.velocity[i] = -velocityAt;
     	 gry.depthCount[i] = depthCountAt;
         gry.time[i] = timeAt;
         for(int j = 0; j < nDepths;j++)
        	{
        		gry.velocityProfiles[i][j] = velocityProfile[j];
        		gry.weightProfiles[i][j] = weightProfile[j];
        	}
         gry.validX[i] = validX;
         gry.validY[i] = validY;
         gry.hasNextX[i] = hasNextX;
         gry.hasNextY[i] = hasNextY;
         gry.weightX0[i] = weightX0;
         gry.weightY0[i] = weightY0;
         gry.weightX1[i] = weightX1;
         gry.weightY1[i] = weightY1;
         gry.cellX[i] = cellX;
         gry.cellY[i] = cellY;
         gry.cellX1[i] = cellX1;
         gry.cellY1[i] = cellY1;
      }
      return true;
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         throw e;
      }
   }
   
   /**
    * Coarse block grids sized by allocateArrays as 1 + n/5 per axis, which covers any block size
    * of 5 or more; computeSmoothedGrid enforces that minimum.
    */
   protected boolean[][][] emptyMask;
   
   protected float[][] rowScratch;
   protected float[][] colScratch;
   
   protected int coarseRows;
   protected int coarseCols;

     protected float[][][] meanGrid;
   protected float[][][] weightSumGrid;
   protected float[][][] smoothedMeanGrid;
   protected float[][][] smoothedWeightGrid;
   /**
    * Reduces slowness to block means per layer, fills blocks whose weight is under 0.1% of the
    * largest by borrowing from neighbours, smooths the blocks over a 5×5 neighbourhood, and stores
    * square-rooted weights and their mean in meanWeight for computeBackProjection. Errors are
    * recorded but not rethrown.
    */
   public void computeSmoothedGrid(int blocksize, int direction, boolean projectFlat, boolean RaymathBF) 
   {
      try
      {
         // Example: 43 rows with blocksize 5 give 8 full blocks plus a partial one, so blockRows =
         // 9.
         blockSize = Math.max(5, blocksize);
         blockRows = nRows / blockSize;
         if (nRows % blockSize != 0)
        	 blockRows++;
         blockCols = nCols / blockSize;
        if (nCols % blockSize != 0)
        	 blockCols++;
        float[] dWeight = new float[nDepths];
        for(int k = 0; k < nDepths; k++)
           dWeight[k] = 0f;
        float tWeight = 0f;
        for(int i = 0; i < blockRows; i++)
           for(int j = 0; j < blockCols; j++)
              for(int k = 0; k < nDepths; k++)
              {
                 // Starting the weight sum at 1e-20 keeps means/weight finite for a block with no
                 // contributing cells; such a block gets mean 0 and is marked empty.
                 float weight = 1e-20f;
                 float means = 0f;
                 int count = 0;
                 if (i == blockRows - 1 && j == blockCols / 2)
                    count = 0;
                 meanGrid[i][j][k] = 0f;
                 weightSumGrid[i][j][k] = 1e-20f;
                 int xt = i * blockSize;
                 int maxX = Math.min(xt+blockSize-1,nRows-1);
                 int yt = j * blockSize;
                 int maxY = Math.min(yt+blockSize-1,nCols-1);
                 // Layers within ±direction of k contribute, clamped to the grid.
                 int zt2 = Math.max(k-direction,0);
                 int zt =Math.min(k+direction,nDepths-1);
                 for(int u = xt; u<=maxX; u++)
                    for(int v = yt; v<=maxY; v++)
                    {
                       for(int z = zt2; z <=zt; z++)
                       {
                          // only layers within the column's depth count contribute
                          if (z <= depthCountGrid[u][v])
                          {
                             count++;
                             float w = weightGrid[u][v][z];
                             // Weight falls with layer distance: 1 at the same layer, 1/3 one
                             // layer away, 1/5 two away.
                             w = w * .5f / (.5f + Math.abs(z - k));
                             float s = slownessGrid[u][v][z];
                             means += s * w;
                             weight += w;
                          }
                       }
                    }
                 emptyMask[i][j][k] = count == 0;
                 meanGrid[i][j][k] = means/weight;
                 weightSumGrid[i][j][k] = weight;
                 dWeight[k] = Math.max(dWeight[k],weight);
                 tWeight = Math.max(tWeight,weight);
              }
        if (printDiagnostics)
        {
           System.out.println(strings[20]);
           System.out.println(strings[33]);
           for (int i = 0; i < 4; i++)
              for (int j = 0; j < 4; j++)
                 System.out.println(String.format(strings[28], i, j, 1f / meanGrid[i][j][0], weightSumGrid[i][j][0]));
        }

        // fill low-weight blocks from their neighbours, widening the search until none is left
        float minWeight = .001f * tWeight;
        // Each pass first copies the current block values to the smoothed grids, so every fill in
        // the pass reads values from before the pass.
        boolean changed = true;
        int radius = 5;
        int depthRadius = 0;
        int maxRadius = Math.max(blockRows, blockCols);
        while (changed)
        {
           changed = false;
           for(int i = 0; i < blockRows; i++)
              for(int j = 0; j < blockCols; j++)
                 for(int k = 0; k < nDepths; k++)
                 {
                    smoothedMeanGrid[i][j][k] = meanGrid[i][j][k];
                    smoothedWeightGrid[i][j][k] = weightSumGrid[i][j][k];
                 }
           for(int k = 0; k < nDepths; k++)
              for(int i = 0; i < blockRows; i++)
                 for(int j = 0; j < blockCols; j++)
                 {
                    // Only non-empty blocks whose weight is below the threshold are refilled.
                    if (emptyMask[i][j][k] || !(weightSumGrid[i][j][k] < minWeight))
                       continue;
                    changed = true;
                    int u0 = Math.max(i - radius, 0);
                    int u1 = Math.min(i + radius, blockRows - 1);
                    int v0 = Math.max(j - radius, 0);
                    int v1 = Math.min(j + radius, blockCols - 1);
                    int w0 = Math.max(k - depthRadius, 0);
                    int w1 = Math.min(k + depthRadius, nDepths - 1);
                    float wsum = 1e-20f;
                    float sum = 0f;
                    int found = 0;
                    for(int u = u0; u <= u1; u++)
                    {
                       // Horizontal and depth closeness factors are 1.5/(0.5 + d): 3 at the block
                       // itself, 1 at one step, 0.6 at two.
                       float du = 1.5f / (.5f + Math.abs(u - i));
                       for(int v = v0; v <= v1; v++)
                       {
                          float dv = 1.5f / (.5f + Math.abs(v - j));
                          for(int w = w0; w <= w1; w++)
                          {
                             float dw = 1.5f / (.5f + Math.abs(w - k));
                             // Donors must be non-empty and hold more than half the threshold
                             // weight.
                             if (!emptyMask[u][v][w] && smoothedWeightGrid[u][v][w] > .5f * minWeight)
                             {
                                float cellWeight = du * dv * dw * smoothedWeightGrid[u][v][w];
                                float cellValue = smoothedMeanGrid[u][v][w];
                                sum += cellWeight * cellValue;
                                wsum += cellWeight;
                                found++;
                             }
                          }
                       }
                    }
                    if (found >= 1)
                    {
                       meanGrid[i][j][k] = sum / wsum;
                       // A filled block is set just above the threshold so later passes skip it; a
                       // block with no donor gets weight 0 and is tried again on the next, wider
                       // pass.
                       weightSumGrid[i][j][k] = 1.01f * minWeight;
                    }
                    else
                       weightSumGrid[i][j][k] = 0f;
                 }
           // The horizontal radius grows by 5 per pass; once it reaches the larger block dimension
           // it restarts at 10 and the depth radius grows by one layer.
           radius += 5;
           if (radius >= maxRadius)
           {
              radius = 10;
              depthRadius++;
           }
        }
        if (printDiagnostics)
        {
           System.out.println(strings[6]);
           System.out.println(strings[35]);
           for (int i = 0; i < 4; i++)
              for (int j = 0; j < 4; j++)
                 System.out.println(String.format(strings[36], i, j, 1f / meanGrid[i][j][0], weightSumGrid[i][j][0]));
        }

        // Final horizontal smoothing over a 5×5 block window in the same layer, weighted by
        // closeness (1, 1/3, 1/5 for 0, 1, 2 steps) times block weight; empty blocks are neither
        // changed nor used.
        for(int k = 0; k < nDepths; k++)
           for(int i = 0; i < blockRows; i++)
              for(int j = 0; j < blockCols; j++)
              {
                 if (emptyMask[i][j][k])
                    continue;
                 int u0 = Math.max(i - 2, 0);
                 int u1 = Math.min(i + 2, blockRows - 1);
                 int v0 = Math.max(j - 2, 0);
                 int v1 = Math.min(j + 2, blockCols - 1);
                 int w0 = Math.max(k - 0, 0);
                 int w1 = Math.min(k + 0, nDepths - 1);
                 float wsum = 1e-20f;
                 float sum = 0f;
                 for(int u = u0; u <= u1; u++)
                 {
                    float du = .5f / (.5f + Math.abs(u - i));
                    for(int v = v0; v <= v1; v++)
                    {
                       float dv = .5f / (.5f + Math.abs(v - j));
                       for(int w = w0; w <= w1; w++)
                       {
                          float dw = .5f / (.5f + Math.abs(w - k));
                          if (!emptyMask[u][v][w])
                          {
                             float cellWeight = du * dv * dw * weightSumGrid[u][v][w];
                             float cellValue = meanGrid[u][v][w];
                             sum += cellWeight * cellValue;
                             wsum += cellWeight;
                          }
                       }
                    }
                 }
                 smoothedMeanGrid[i][j][k] = sum / wsum;
                 smoothedWeightGrid[i][j][k] = wsum;
              }

        double weightTotal = 0;
        for(int k = 0; k < nDepths; k++)
           for(int i = 0; i < blockRows; i++)
              for(int j = 0; j < blockCols; j++)
              {
                 // Block weights are replaced by their square roots, and meanWeight is their
                 // average over every block and layer.
                 float w = (float) Math.sqrt(smoothedWeightGrid[i][j][k]);
                 weightTotal += (double) w;
                 meanGrid[i][j][k] = smoothedMeanGrid[i][j][k];
                 weightSumGrid[i][j][k] = w;
              }
        meanWeight = (float) (weightTotal / (nDepths * blockRows * blockCols));
        if (printDiagnostics)
        {
           System.out.println(strings[6]);
           System.out.println(strings[32]);
           for (int i = 0; i < 4; i++)
              for (int j = 0; j < 4; j++)
                 System.out.println(String.format(strings[36], i, j, 1f / meanGrid[i][j][0], weightSumGrid[i][j][0]));
        }
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   
  
   
 

   /**
    * computeSmoothedGrid must run first because it sets blockSize, the block grids and meanWeight
    * used here. Each cell is then blended half-and-half with its block mean, and the blend is
    * smoothed horizontally into slownessGrid.
    */
   public void computeBackProjection(int blocksize, int direction, boolean projectFlat, boolean RaymathBF)
   {
      try
      {
         computeSmoothedGrid(blocksize, direction, projectFlat, RaymathBF);
         double total_weight = 0;
         for (int x = 0; x < nRows; x++)
            for (int y = 0; y < nCols; y++)
               for (int z = 0; z < nDepths; z++)
               {
                  total_weight += (double) weightGrid[x][y][z];
               }
         // Ratio of mean cell weight to mean block weight, so block weights are put on the same
         // scale as cell weights before blending.
         weightMean = (float) (total_weight / (nRows * nCols * nDepths));
         float dweight = weightMean / meanWeight;
         float blendMixRatio = .5f;
         for(int x = 0; x < nRows; x++)
            for(int y = 0; y < nCols; y++)
               for(int z = 0; z < nDepths; z++)
               {
                  
                  // blockSize is at least 5, so these indices stay inside the coarse arrays.
                  int ix = x/blockSize;
                  int iy = y/blockSize;
                  float weightOfMeanSliceBlock = dweight*weightSumGrid[ix][iy][z];
                  float blockMeanProjectionSlowness = meanGrid[ix][iy][z];
                  float weightOfBinAtHand = weightGrid[x][y][z];
                  float weightedSlownessOfBinAtHand = slownessGrid[x][y][z];
                  weightOfMeanSliceBlock *= blendMixRatio;
                  weightOfBinAtHand *= (1f - blendMixRatio);
                  // Weighted mean of the block value and the cell value. Example: scaled block
                  // weight 2 and cell weight 1, halved to 1 and 0.5, with slownesses 0.5 and 0.4
                  // give (0.5 + 0.2)/1.5 ≈ 0.467; the weight becomes 1.5.
                  weightedSlownessOfBinAtHand = (weightOfMeanSliceBlock * blockMeanProjectionSlowness) + ( weightOfBinAtHand*weightedSlownessOfBinAtHand);
                  weightedSlownessOfBinAtHand /= (weightOfMeanSliceBlock + weightOfBinAtHand);
                  weightGrid[x][y][z] = weightOfMeanSliceBlock + weightOfBinAtHand;
                  weightedSlownessGrid[x][y][z] = weightedSlownessOfBinAtHand;
               }
         // Second pass: within ±blocksize cells (the argument, not the clamped blockSize) in the
         // same layer, averages the blended values using closeness .5/(.5+d) per axis times the
         // blended weight.
         for(int x = 0; x < nRows; x++)
            for(int y = 0; y < nCols; y++)
               for(int z = 0; z < nDepths; z++)
               {
                  float weightedLocation = 0f;
                  float wsum = 1e-20f;
                  int minNextCellX = Math.max(x - blocksize, 0);
                  int maxNextCellX = Math.min(x + blocksize, nRows - 1);
                  int minNextCellY = Math.max(y - blocksize, 0);
                  int maxNextCellY = Math.min(y + blocksize, nCols - 1);
                  int minNextCellZ = Math.max(z - 0, 0);
                  int maxNextCellZ = Math.min(z + 0, nDepths - 1);
                  for(int u = minNextCellX; u <= maxNextCellX; u++)
                  {
                     float dist = .5f / (.5f + Math.abs(u - x));
                     for(int v = minNextCellY; v <= maxNextCellY; v++)
                     {
                        float distb = .5f / (.5f + Math.abs(v - y));
                        for(int w = minNextCellZ; w <= maxNextCellZ; w++)
                        {
                           float distc = .5f / (.5f + Math.abs(w - z));
                           float weightedCell = dist * distb * distc * weightGrid[u][v][w];
                           
                           float cellLocationSlowness = weightedSlownessGrid[u][v][w];
                           weightedLocation += (cellLocationSlowness * weightedCell);
                           wsum +=  weightedCell;
                        }
                     }
                  }
                  slownessGrid[x][y][z] = (weightedLocation / wsum);
               }
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }

   }
   /**
    * Replaces layer passAmount of slownessGrid with a moving average over ±blocksize cells. Each
    * neighbour weighs 1 or its own weight (useWeight), optionally divided by 1 + row distance +
    * column distance (useDistance); e.g. a neighbour two rows and one column away is divided by 4.
    */
   public void computeRaySlices(int passAmount, int blocksize, boolean useWeight, boolean useDistance)
   {
      try
      {
    	  for(int i = 0; i < this.nRows; i++)
             for(int j = 0; j < nCols; j++)
             {
                sliceSlowness[i][j] = slownessGrid[i][j][passAmount];
                // The 1e-7 floor keeps the weighted average defined when every weight in the
                // window is zero.
                sliceWeight[i][j] = 1e-7f + weightGrid[i][j][passAmount];
             }
          for(int x = 0; x < nRows; x++)
          {
             for(int y = 0; y < nCols; y++)
             {
          
                int x0 = Math.max(x-blocksize,0);
                int x1 = Math.min(x+blocksize,nRows-1);
                int y0 = Math.max(y - blocksize, 0);
                int y1 = Math.min(y + blocksize, nCols - 1);
                if(x== 30 && y ==30)
                {
                   int breakpoint = 1;
                }
                double newValue = 0;
                double weightSum = 1e-10;
                for(int u = x0; u <= x1; u++)
                   for(int v = y0; v <= y1; v++)
                   {
                      double weight = 1;
                      if (useWeight)
                      {
                         weight = sliceWeight[u][v];
                      }
                      if(useDistance)
                      {
                         float distU = Math.abs(x - u);
                         float distV = Math.abs(y - v);
                         weight /= (1 + distU + distV);
                      }
                      newValue += weight * sliceSlowness[u][v];
                      weightSum += weight;
                   }
                slownessGrid[x][y][passAmount] = (float) (newValue / weightSum);
             }
          }
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   /**
    * The interpolator shares this grid's origin, angle, cell size and row and column counts, so a
    * value array filled by the (row, column) index lines up with the cells.
    */
   public GridInterpolator createMathGrid() throws Exception
   {
      try
      {
         Grid3D_Conversion gp = new Grid3D_Conversion();
         gp.setBinSize(binWidth,binWidth);
         gp.setInlineAngle(inlineAngle);
         gp.setOrigin(originX, originY);
         gp.setBinCounts(nRows, nCols);
         GridInterpolator m_mathGrid = new GridInterpolator(gp);
         return m_mathGrid;
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   /**
    * Snapshot of velocityGrid; later changes to either side do not affect the other through this
    * loop.
    */
   public GridInterpolator getVelocityCopy() throws Exception
   {
      try
      {
         GridInterpolator grid = createMathGrid();
         float[][] m_values = grid.getValues();
         for (int i = 0; i < nRows; i++) for (int j = 0; j < nCols; j++)
            m_values[i][j] = velocityGrid[i][j];
         return grid;
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         throw e;
      }  
   }
   
   /**
    * Snapshot of timeGrid, the surface value per column.
    */
   public GridInterpolator surfaceGrid() throws Exception
   {
      try
      {
         GridInterpolator grid = createMathGrid();
         float[][] m_values = grid.getValues();
         for (int i = 0; i < nRows; i++) for (int j = 0; j < nCols; j++)
            m_values[i][j] = timeGrid[i][j];
         return grid;
      
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         throw e;
      }  
   }
 
   /**
    * Velocity in column (i, j) at depth timeGrid - t. The fractional layer (timeGrid - t -
    * depthOrigin)/binHeight selects the layer; at or past the column's truncated layer count it
    * uses that layer, at or above 0 it uses layer 0, and otherwise it interpolates between
    * velocities of adjacent layers. Example: surface 100, t 30, origin 0, height 25 gives 2.8, so
    * 0.8·v(3) + 0.2·v(2).
    */
   protected float velocityAt(float t, int i, int j)
   {
      try
      {
         float v = 0f;
         // This local maxDepth is the column's truncated layer count and hides the field of the
         // same name; it must be below nDepths for the index to be valid.
         int maxDepth = (int) depthCountGrid[i][j];
         float projectedSurfaceTime = timeGrid[i][j]-t;
         float tPrime =  projectedSurfaceTime - (float)depthOrigin;
         float tXBinHeight = tPrime * (float) invBinHeight;
         int zMin = (int) tXBinHeight;

         float[] depth =  slownessGrid[i][j];
         if (zMin >= maxDepth)
            v = 1000f / depth[maxDepth];
         else
         {
            if (tXBinHeight <= 0)
               v = 1000f / depth[0];
            else
            {
               if (zMin < 0 || zMin >= maxDepth)
                  v = -9999f;
               else
               {
                  float frac = tXBinHeight - zMin;
                  float v0 = 1000f / depth[zMin];
                  float v1 = 1000f / depth[zMin + 1];
                  v = (frac) * v1 + (1f - frac) * v0;
               }
            }
         }
         return v;
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
      return 0;
   }

   /**
    * Writes grid velocities into the shot and receiver tables, runs the table updater, logs to the
    * project history, optionally refits both tables, and finally logs to this grid's history. A
    * failure in that last step is only printed, so it does not undo the table changes.
    */
   public void invert(float velocity, boolean fitData) throws Exception
   {
      try
      {
         RefractionHelper app = RefractionHelper.getInstance();
         int changes = 0;
         changes += this.assignTableVelocities(app.shotTable(), velocity);
         changes += this.assignTableVelocities(app.receiverTable(), velocity);
         // changes counts only inactive rows marked with -9999, so the column is limited to 100 to
         // 20000 only when at least one row was inactive.
         if (changes > 0)
         {
            FileUtils ug = new FileUtils();
            ug.limitColumn(Pecos.getColNameVel(0), 100.0, 20000.0);
         }
         {
            app.getTableUpdater().update(app.receiverTable(), Pecos.getColNameVel(0));
            app.getTableUpdater().update(app.shotTable(), Pecos.getColNameVel(0));
            RefractionHelper.getProject().getHistory().addWithTime(strings[22]);
            RefractionHelper.getProject().getHistory().save();
            if (fitData)
            {
               ModelProject.getInstance().update(app.receiverTable());
               ModelProject.getInstance().update(app.shotTable());
               RefractionHelper.getProject().getHistory().addWithTime(strings[3]);
               RefractionHelper.getProject().getHistory().save();
            }
         }
         try
         {
            getHistory().addWithTime(strings[14]);
            getHistory().add(strings[1] + Double.toString(velocity));
            getHistory().add(strings[23] + Boolean.toString(fitData));
            getHistory().save();
         }
         catch(Exception e2)
         {
        	 e2.printStackTrace();
         }
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         throw e;
      }
   }
   /**
    * For each active row, samples the bilinear slowness profile at (x, y) and the depth z -
    * velocity, then converts it to a velocity limited to 15%–80% of the row's second velocity
    * column. Inactive rows get -9999 and are counted in the return value. Errors are recorded and
    * give 0.
    */
   public int assignTableVelocities(Table_Abstract g, float velocity)
   {
      try
      {
         int colInactive = g.column_indexOfColumn(strings[26]);
         int colVInterp = g.column_indexOfColumn(Pecos.getColNameVel(0));
         int colVRMS = g.column_indexOfColumn(Pecos.getColNameVel(1));
         int colX = g.column_indexOfColumn(strings[30]);
         int colY = g.column_indexOfColumn(strings[10]);
         int colZ = g.column_indexOfColumn(strings[21]);
         int changes= 0;
         for (int i = 0; i < g.row_count(); i++)
         {
            boolean tBool = g.getBool(i, colInactive);
            if (tBool)
            {
               g.putDouble(i, colVInterp, -9999);
               changes++;
            }
            else
            {
               double x = g.getDouble(i, colX);
               double y = g.getDouble(i, colY);
               double z = g.getDouble(i, colZ);
               // Clamped, sampling lookup: it fills velocityProfile and then velocityInterp, the
               // slowness interpolated between the two nearest layers.
               setDepthIndex(x, y, z-velocity, true, true);
               // The floor of 0.0001 keeps 1000/s finite. Example: s 0.5 gives 2000; with the
               // other column at 2000 the range is 300 to 1600, so 1600 is stored.
               double vInterp = 1000 / Math.max(velocityInterp, .0001f);
               double rmsMax = g.getDouble(i, colVRMS);
               vInterp =  Math.min(vInterp, .8 * rmsMax);
               vInterp =  Math.max(vInterp, .15 * rmsMax);
               g.putDouble(i, colVInterp, vInterp);
            }
         }
         return changes;
         
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
      return 0;
   }

   /**
    * Map of velocityAt(velocity, row, column) over every column, smoothed by the interpolator
    * before it is returned.
    */
   public GridInterpolator gridAtValue(float velocity) throws Exception
   {
      try
      {
         GridInterpolator grid = createMathGrid();
         float[][] m_values = grid.getValues();
         for (int x = 0; x < nRows; x++) 
         for (int y = 0; y < nCols; y++)
         {
            m_values[x][y] = velocityAt(velocity, x, y);
         }
         
        grid.smooth(2);
         return grid;
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         throw e;
      }  
   }
   
   /**
    * Layer index is clamped to the grid before use, and each cell becomes the velocity
    * 1000/slowness; a zero slowness would give infinity before smoothing.
    */
   public GridInterpolator sliceGrid(int passAmount) throws Exception
   {
      try
      {
         GridInterpolator grid = createMathGrid();
         float[][] m_values = grid.getValues();
         passAmount = Math.max(passAmount, 0);
         passAmount = Math.min(passAmount, nDepths-1);
         for (int x = 0; x < nRows; x++) for (int y = 0; y < nCols; y++)
         {
            m_values[x][y] =  1000f/slownessGrid[x][y][passAmount];
         }
         grid.smooth(2);
         return grid;
      }
      catch(Exception e2)
      {
         ExceptionMonitor.add(e2);
         throw e2;
      }
   }
   /**
    * Same clamping as sliceGrid, but it returns the layer's weights rather than velocities.
    */
   public GridInterpolator sliceGradient(int passAmount) throws Exception
   {
      try
      {
    	  GridInterpolator grid = createMathGrid();
         float[][] m_values = grid.getValues();
         passAmount = Math.max(passAmount, 0);
         passAmount = Math.min(passAmount, nDepths-1);
         for (int x = 0; x < nRows; x++) for (int y = 0; y < nCols; y++)
         {
            m_values[x][y] =  weightGrid[x][y][passAmount];
         }
         grid.smooth(2);
         return grid;
      }
      catch(Exception e2)
      {
         ExceptionMonitor.add(e2);
         throw e2;
      }
   }

   /**
    * Reads the primary, grid, table, bin and history files that share the model directory and
    * name. A header type that does not match returns early and leaves every later file unread. An
    * exception, for example a missing table file, is recorded, and the bins and history stay
    * unloaded.
    */
   public void loadModel(String name)
   {
      try
      {
         this.name = name;
         String tPath = RefractionHelper.getInstance().getModelDirectory();
         tPath += name;
         primaryFilePath = tPath + strings[15];
         tableFilePath = tPath + strings[13];
         gridFilePath = tPath + strings[24];
         RandomAccessFile raf = new RandomAccessFile(primaryFilePath, strings[4]);
         // Each file begins with a type and a version integer; only the type values written by
         // saveModel are accepted.
         int type = raf.readInt();
         int version = raf.readInt();
         if (type != 8300129)
         {
            raf.close();
            return;
         }
         // Version 1001 adds the receiver flag and maxDepth in front of the fields it shares with
         // 1000.
         if (version == 1001)
         {
        	 receiverMode = raf.readBoolean();
        	 maxDepth = raf.readDouble();
         }
         if (version == 1000 || version == 1001)
         {
            originX = raf.readDouble();
            originY = raf.readDouble();
            depthOrigin = raf.readDouble();
            binWidth = raf.readDouble();
            binHeight = raf.readDouble();
            inlineAngle = raf.readDouble();
            nRows = raf.readInt();
            nCols = raf.readInt();
            nDepths = raf.readInt();
            // Arrays are sized from the header counts just read, and updateTrig refreshes the
            // cached trig for the new angle and sizes; allocateArrays does nothing if this object
            // already has arrays.
            allocateArrays();
            updateTrig();
            // One layer is nRows × nCols floats of 4 bytes each, e.g. 43 × 20 gives 3440 bytes.
            // The three 3D grids are stored layer by layer, row-major within each layer, and one
            // buffer is reused for every layer.
            int nB = 4 * nRows * nCols;
            ByteBuffer bBuff = ByteBuffer_Shared.buffer(0, nB);
            for (int i = 0; i < nDepths; i++)
            {
               raf.read(bBuff.array(), 0, nB);
               int index = 0;  
               for (int j = 0; j < nRows; j++)
               for (int k = 0; k < nCols; k++)
               {
                  slownessGrid[j][k][i] = bBuff.getFloat(index);
                  index += 4;
               }
               
            }
            
            for (int i = 0; i < nDepths; i++)
            {
               raf.read(bBuff.array(), 0, nB);
               int index = 0;  
               for (int j = 0; j < nRows; j++)
               for (int k = 0; k < nCols; k++)
               {
                  weightGrid[j][k][i] = bBuff.getFloat(index);
                  index += 4;
              }   
            }
            for (int i = 0; i < nDepths; i++)
            {
               raf.read(bBuff.array(), 0, nB);
               int index = 0;  
               for (int j = 0; j < nRows; j++)
               for (int k = 0; k < nCols; k++)
               {
                  weightedSlownessGrid[j][k][i] = bBuff.getFloat(index);
                  index += 4; 
               }   
            }        
         }
         raf.close();
         
         // The velocity grid file is optional; without it velocityGrid stays as allocated.
         boolean loadGrid = Tools_FileSystem.exists_file(gridFilePath);
         if(loadGrid)
         {
            
            raf = new RandomAccessFile(gridFilePath, strings[25]);
            type = raf.readInt();
            version = raf.readInt();
            if (type != 5537222)
            {
               raf.close();
               return;
            }
            if (version == 1000)
            {
               readGrid(raf, velocityGrid);
            }
            
            raf.close();
         }
         
         //Read the secondary file: Tables
         raf = new RandomAccessFile(tableFilePath, strings[25]);
         // The table file holds the surface grid and then the layer-count grid, in the order
         // saveModel writes them.
         type = raf.readInt();
         version = raf.readInt();
         if (type != 334534534)
         {
            raf.close();
            return;
         }
         if (version == 1000)
         {
            readGrid(raf, timeGrid);
            readGrid(raf,depthCountGrid);
         }
         raf.close();
        
         binsFileName = tPath + strings[37];
         altBinsFileName = tPath + strings[38];
         // Each readBins call clears its map first, so a missing bin file leaves that map empty.
         readBins(altBins,altBinsFileName);
         readBins(bins,binsFileName);

         //load history.
         historyPath = tPath + strings[2];
         history = new History(historyPath);
       
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   /**
    * Per-key accumulator; weight starts at 1e-5 instead of 0, so it is never zero, and accumulate
    * adds one per call.
    */
   public static class Bin  
   {
	   public int key;
	   public Bin(int k)
	   {
		   key = k;
	   }
	   /**
	    * Reads key, weight, sumAbs, sum and sumOther in the same order writeTo uses; any version
	    * other than 1000 leaves the key at 0 and every other field at its default.
	    */
	   public Bin(RandomAccessFile stream, int version) 
		{
			try
			{
		      if (version == 1000)
		      {
		    	key = stream.readInt();
		    	weight = stream.readDouble();
		         sumAbs = stream.readDouble();
		         sum = stream.readDouble();
		         sumOther = stream.readDouble();
		   		       
		      }
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	   public void writeTo(RandomAccessFile stream, int version)  
		{
	   		try
	   		{
				if (version == 1000)
				{
					stream.writeInt(key);
					stream.writeDouble(weight);
					stream.writeDouble(sumAbs);
					stream.writeDouble(sum);
					stream.writeDouble(sumOther);
				    
				}
			}
	   		catch (Exception e)
	   		{
	   		   ExceptionMonitor.add(e);
	   		}
		}
      public double weight = 1e-5;
      public double sumAbs = 0.0;
      public double sum = 0.0;
      public double sumOther = 0;

      /**
       * Updates count, absolute sum and signed sum; sumOther is not changed here.
       */
      public void accumulate(float d)
      {
         weight++;
         sumAbs += Math.abs(d);
         sum += d;
      }
   }

   /**
    * Deletes any existing directory for the name, recreates it, and writes the primary file
    * (version 1001), the velocity grid file, the table file, both bin files and the history. The
    * layouts mirror loadModel, so a change on one side needs the same change on the other.
    */
   public void saveModel(String name)
   {
      try
      {
         this.name = name;
         String tPath = RefractionHelper.getInstance().getModelDirectory();
         Tools_FileSystem.deletePathIfExists(tPath + name);
   
         tPath = Tools_FileSystem.confirmSubDirectoryExists(tPath, name);
         primaryFilePath = tPath + strings[0];
         tableFilePath = tPath + strings[39];
         gridFilePath = tPath + strings[8];
             //Write the primary file model parameters
          RandomAccessFile raf = new RandomAccessFile(primaryFilePath, strings[25]);
          
          int type = 8300129;
          int version = 1001;
          raf.writeInt(type);
          raf.writeInt(version);
          if (version== 1001)
          {
        	  raf.writeBoolean(receiverMode);
        	  raf.writeDouble(maxDepth);
          }
          if (version== 1000 || version == 1001)
          {
              raf.writeDouble(originX);
              raf.writeDouble(originY);
              raf.writeDouble(depthOrigin);
              raf.writeDouble(binWidth);
              raf.writeDouble(binHeight);
              raf.writeDouble(inlineAngle);
              raf.writeInt(nRows);
              raf.writeInt(nCols);
              raf.writeInt(nDepths);
              int nB = 4 * nRows * nCols;
              ByteBuffer bBuff = ByteBuffer_Shared.buffer(0, nB);
              for(int i = 0; i < nDepths; i++)
              {
                 int index = 0;  
                 for(int j = 0; j < nRows; j++)
                 for(int k = 0; k < nCols; k++)
                 {
                    bBuff.putFloat(index, slownessGrid[j][k][i]);
                    index += 4; 
                 }   
                 raf.write(bBuff.array(), 0, nB);
              }
              
              
              for (int i = 0; i < nDepths; i++)
              {
                 int index = 0;  
                 for (int j = 0; j < nRows; j++)
                 for (int k = 0; k < nCols; k++)
                 {
                    bBuff.putFloat(index, weightGrid[j][k][i]);
                    index += 4; 
                 }   
                 raf.write(bBuff.array(), 0, nB);
               }
              
              for (int i = 0; i < nDepths; i++)
              {
                 int index = 0;  
                 for (int j = 0; j < nRows; j++)
                 for (int k = 0; k < nCols; k++)
                 {
                    bBuff.putFloat(index, weightedSlownessGrid[j][k][i]);
                    index += 4; 
                 }   
                 raf.write(bBuff.array(), 0, nB);
               }
          }
          raf.close();

            //Write the grid file
            raf = new RandomAccessFile(gridFilePath, strings[25]);
            type = 5537222;
            version = 1000;
            raf.writeInt(type);
            raf.writeInt(version);
            if (version == 1000)
            {
               writeGrid(raf, velocityGrid);
            }
            
            raf.close();
    
            //Write the secondary file: Tables
            raf = new RandomAccessFile(tableFilePath, strings[25]);
            type = 334534534;
            version = 1000;
            raf.writeInt(type);
            raf.writeInt(version);
            if (version == 1000)
            {
               writeGrid(raf, timeGrid);
               writeGrid(raf, depthCountGrid);
            }
            raf.close();
            
           //Write the secondary file: Bins

           binsFileName = tPath + strings[34];
           altBinsFileName = tPath + strings[29];
           writeBins(altBins,altBinsFileName);
           writeBins(bins, binsFileName);
         //save history.
           historyPath = tPath + strings[17];
            // A grid that was never loaded gets a new history at the new path with one timestamped
            // entry; otherwise the existing history is saved.
            if(getHistory() == null)
            {
             	 history = new History(historyPath);
            //record the history
                 getHistory().addWithTime(strings[19]);
                 getHistory().save();	
            }
            else
            	getHistory().save();
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }  
   
   
   /**
    * Layout: a marker integer, a version, a count, then that many Bins; a wrong marker leaves the
    * map empty.
    */
   protected void readBins(HashMap_Integers<Bin> binIn, String path)
   {
	   try
	   {
		   binIn.clear();
		   if(!Tools_FileSystem.exists_file(path ))
			   return;
		   RandomAccessFile stream = new RandomAccessFile(path, strings[25]);
		   int magicVal = stream.readInt();
		   if (magicVal != 244)
		   {
		      stream.close();
		      return;
		   }
		   int majorVer = stream.readInt();
		   int nBins = stream.readInt();
		   for (int i = 0; i <  nBins; i++)
		   {
			   Bin bin = new Bin(stream, majorVer);
		       binIn.put(bin, bin.key);
		   }
		   stream.close();
	   }
	   catch (Exception e)
	   {
	   ExceptionMonitor.add(e);
	   }
   }
   
   /**
    * Writes the header and one record per value in the map's value order; the count written is the
    * map's size.
    */
   protected void writeBins(HashMap_Integers<Bin> binIn, String path)
   {
	   try
	   {
		   RandomAccessFile stream1 = new RandomAccessFile(path, strings[25]);
		    int magicVal = 244;
		   int majorVer = 1000;
		   stream1.writeInt(magicVal); 
		   stream1.writeInt(majorVer);
		   stream1.writeInt(binIn.size());
		   for (Bin bin : (ArrayList<Bin>) (ArrayList) binIn.getValues())
			   bin.writeTo(stream1, majorVer);  
		   stream1.close();
	   }
	   catch (Exception e)
	   {
	   ExceptionMonitor.add(e);
	   }
   }
   
   /**
    * Writes nRows × nCols floats row-major in a single block; readGrid reads the same layout back
    * and relies on nRows and nCols already matching the file.
    */
   protected void writeGrid(RandomAccessFile stream, float[][] grid)
   {
      try
      {
         int mXt4 = 4 * nRows * nCols;
         ByteBuffer tmpBuf = ByteBuffer_Shared.buffer(0, mXt4);
         int index = 0;
         for (int sIdx = 0; sIdx < nRows; sIdx++)
         for (int sJdx = 0; sJdx < nCols; sJdx++)
         {
            tmpBuf.putFloat(index, grid[sIdx][sJdx]);
            index += 4;
         }
         stream.write(tmpBuf.array(), 0, mXt4);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   
	protected void readGrid(RandomAccessFile stream, float[][] grid)
	{
	   try
	   {
	      int mXt4 = 4 * nRows * nCols;
	      ByteBuffer tmpBuf = ByteBuffer_Shared.buffer(0, mXt4);
	      stream.read(tmpBuf.array(), 0, mXt4);
	      int index = 0;
	      for (int sIdx = 0; sIdx < nRows; sIdx++)
	         for (int sJdx = 0; sJdx < nCols; sJdx++)
	         {
	            grid[sIdx][sJdx] = tmpBuf.getFloat(index);
	            index += 4;
	         }
	   }
	   catch (Exception e)
	   {
	      ExceptionMonitor.add(e);
	   }
	}
   
   /**
    * Allocates once, only while slownessGrid is null, so the sizes are fixed by the first call. It
    * also replaces the 20-element profiles with nDepths-long ones, which locateCell needs before
    * any sampling call when nDepths exceeds 20.
    */
   public void allocateArrays()
   {
      try
      {
         if (slownessGrid == null)
         {
            slownessGrid = new float[nRows][nCols][nDepths];
            weightGrid = new float[nRows][nCols][nDepths];
            weightedSlownessGrid = new float[nRows][nCols][nDepths];
            velocityGrid = new float[nRows][nCols];
            timeGrid = new float[nRows][nCols];
            depthCountGrid = new float[nRows][nCols];
            velocityProfile = new float[nDepths];
            weightProfile = new float[nDepths];

            sliceSlowness = new float[nRows][nCols];//used for ray slices
            sliceWeight = new float[nRows][nCols];//used for ray slices
            sliceTemp = new float[nRows][nCols];
            // Coarse sizes assume the minimum block size of 5 used by computeSmoothedGrid.
            coarseRows = 1 + nRows / 5;
            coarseCols = 1 + nCols / 5;
            meanGrid = new float[coarseRows][coarseCols][nDepths];
            weightSumGrid = new float[coarseRows][coarseCols][nDepths];
            smoothedMeanGrid = new float[coarseRows][coarseCols][nDepths];
            smoothedWeightGrid = new float[coarseRows][coarseCols][nDepths];
            emptyMask = new boolean[coarseRows][coarseCols][nDepths];
            rowScratch = new float[coarseRows][coarseCols];
            colScratch = new float[coarseRows][coarseCols];
         }
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   /**
    * From the column's surface layer (its truncated count, capped at the last layer) down to index
    * 0, each lower-index layer is capped at scale times the one above it. Example: clampPcnt 0.8
    * gives scale 1.25, so 0.4 above caps the next value at 0.5.
    */
   public void clampSlowness(float clampPcnt)
   {
      try
      {
         float scale = 1f / clampPcnt;
         for (int i = 0; i < nRows; i++)
            for(int j = 0; j < nCols; j++)
            {
               int k = (int) depthCountGrid[i][j];
               k = Math.min(k, nDepths-1);
               for(;k>=1;k--)
                  slownessGrid[i][j][k-1] = Math.min(slownessGrid[i][j][k-1],scale*slownessGrid[i][j][k]);
            }
         
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   /**
    * Above the surface layer k, layer k+1 copies k and every further layer is 1.1 × layer k; e.g.
    * 0.5 becomes 0.55.
    */
   public void extendSlowness()
   {
      try
      {
         for (int i = 0; i < nRows; i++)
            for(int j = 0; j < nCols; j++)
            {
               int k = (int) depthCountGrid[i][j];
               k = Math.min(k, nDepths-1);
               if(k+1 < nDepths)
                  slownessGrid[i][j][k+1] = slownessGrid[i][j][k];
               for(int u = k+2; u < nDepths;u++)
                  slownessGrid[i][j][u] = 1.1f * slownessGrid[i][j][k];
            }
         
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   /**
    * Fills each column's slowness from the interactive model. dzIndex 1 samples a profile at the
    * cell position, and dzIndex 0 reads the model's values in steps of binHeight/4 below the
    * surface layer. Any other value leaves the columns unchanged. extendSlowness then overwrites
    * the layers above the surface.
    */
   public void computeTravelTimes(int dzIndex) throws Exception
   {
      try
      {
         allocateArrays();
         TomographyModel m = RefractionHelper.getInstance().getInteractiveModel();
         double x2 = binHeight * (nDepths - 1);
         double y2 = .25 * binHeight;
         m.setDepthSampling(x2, y2);
         double[] velocityByDepthProfile = new double[nDepths];
         for (int x = 0; x < nRows; x++)
         for (int y = 0; y < nCols; y++)
         {
            setIndex(x, y, 0);
            if(dzIndex==1 )
            {
                 float[] pVel = slownessGrid[x][y];
              
                 m.sampleProfile(worldX, worldY, depthOrigin, binHeight, velocityByDepthProfile);
                 for (int j = 0; j < nDepths; j++)
                 {
                    pVel[j] = (float)(1000.0 / velocityByDepthProfile[j]);
                 }
                 
            }
            if(dzIndex == 0)
            {
                  m.locate(worldX, worldY);
                   double[] vValues = m.gridValues;
                   m.update();
             float[] pVel = slownessGrid[x][y];
              for (int j = 0; j < nDepths; j++)
              {
                 // Distance below the surface layer. Example: layer count 8, j 5, height 25 give
                 // 75, i.e. index 12 in quarter-layer steps, or the last value if that runs past
                 // the array.
                 double deltaZ = (depthCountGrid[x][y]-j) * binHeight;
                 if (deltaZ <= 0)
                       pVel[j] = (float)(1000.0 / vValues[0]);
                 else
                 {
                    int index = (int) (deltaZ / y2);
                    if (index < vValues.length) 
                       pVel[j] = (float)(1000.0 / vValues[index]);
                    else
                       pVel[j] = (float)(1000.0 / vValues[vValues.length-1]);
                 }
              }
           }
         }
         
         extendSlowness();
      }
      catch (Exception e) 
      {
         ExceptionMonitor.add(e);
      }
   }

   /**
    * Starting model: velocity falls linearly from maxV at layer 0 to minV at the column's
    * fractional layer count. Each layer is then smoothed over ±5 cells, layers above the surface
    * are set by extendSlowness, and fillSlowness applies in receiver mode.
    */
   public void integrateCurve(double minV, double maxV) throws Exception
   {
      try
      {
         allocateArrays();
         // Receiver mode raises minV to at least 1.2 × maxDepth, and maxV is always at least 1.2 ×
         // minV.
         if(receiverMode)
            minV = Math.max(minV, 1.2* maxDepth);
         maxV = Math.max(maxV, 1.2*minV);
         for (int i = 0; i < nRows; i++)
            for (int j = 0; j < nCols; j++)
            {
               int k = (int) depthCountGrid[i][j];
               k = Math.min(k, nDepths-1);
               // Example: minV 3000, maxV 9000, layer count 6 give a step of -1000, so layer 3
               // gets 6000 m/s and slowness 1000/6000 ≈ 0.167.
               double vInc = (minV-maxV) / (depthCountGrid[i][j]);
               for (int u = 0; u < nDepths; u++)
               {
                  double v = (u*vInc)+maxV;
                  slownessGrid[i][j][u] = (float)(1000.0/v);
               }
               
            }
         for (int i = 0; i < nDepths; i++)
            computeRaySlices(i, 5, false, false);
         extendSlowness();
         fillSlowness();
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         throw e;
      }
   }
   
   protected int blockSize;
   protected int blockRows;
   protected int blockCols;

   /**
    * Bin sizes are clamped to at least 1 before the reciprocals, which keeps invBinWidth and
    * invBinHeight finite.
    */
   public void updateTrig()
   {
      try
      {
         cosAngle = Math.cos(inlineAngle);
   
         sinAngle = Math.sin(inlineAngle);
         
        	 binWidth = Math.max(1, binWidth);
        	 binHeight = Math.max(1, binHeight);
        
        invBinWidth = 1/binWidth;
        invBinHeight = 1/binHeight;
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }

   }

   /**
    * One marker per cell at its world position, in row-major order (index = row × nCols + column).
    */
   public GatherPaintable createPaintables()
   {
	   try
	   {
		   int nTot = nRows*nCols;
		   GatherPaintable p = new GatherPaintable();
		   p.allocate(nTot);
		   for(int i = 0, index = 0; i < nRows; i++)
			   for(int j = 0; j < nCols;j++, index++)
			   {
				   setIndex(i, j, 0);
				   p.setX(index, worldX);
				   p.setY(index, worldY);
			   }
		   p.roundSymbols = false;
		   p.color = new Color(0xff, 0x6f,0x6f, 0x80);
		   p.symbolSize = 3;
		   return p;
	   }
	   catch (Exception e)
	   {
	   ExceptionMonitor.add(e);
	   }
	   return null;
   }
   
   /**
    * Cell indices to world position: the offsets are index × size (binWidth for both horizontal
    * axes), rotated by the inline angle and added to the origin. Example at angle 0: (2, 3) with
    * size 25 gives origin + (50, 75). It sets only the world and local fields, not the cell or
    * weight fields.
    */
   public void setIndex(int i, int j, int zIndex)
   {
	   try
	   {
		   double x = i*binWidth;
		   double y = j*binWidth;
		   double z = zIndex*binHeight;
		   
		   localX = x;
		   localY = y;
		   localDepth = z;
		   double tXCos = cosAngle*x;
		   double tXSin = sinAngle*x;
		   double tZCos = cosAngle*y;
		   double tZSin = sinAngle*y;
   
		   worldX = originX+tXCos-tZSin;
		   worldY = originY+tZCos+tXSin;
		   worldDepth = depthOrigin +z;
       }
	   catch (Exception e)
	   {
		   ExceptionMonitor.add(e);
	   }
	   
   }
   
   /**
    * Depth samples used by computeResidual; its length sets the sample count, 50.
    */
   protected double[] travelProfile = new double[50];
   public double integralPartial = 0; 
   public double totalTime = 0;
   public double residual;
   /**
    * Residual between 1000 × (zz1 - xx1)/yy1 and the slowness integrated from depth yy0 down to
    * depth xx1 at the clamped horizontal position (xx0, zz0). When yy0 is not above xx1 nothing is
    * integrated, and residual equals integralPartial.
    */
   public void computeResidual(double xx0, double zz0, double yy0, double xx1, double zz1, double yy1)
   {
   	try
   	{
   	    integralPartial = (1000*  (zz1-xx1))/ yy1;
         locateCell(xx0, zz0, true, true);
         
         //now consider the shape of the slowness profile
          
         {
            totalTime = 0;
            if(yy0  > xx1)
            {
               int nn = travelProfile.length;
               // 50 depths from yy0 downward, dwell apart; each is turned into a fractional layer
               // kept inside [1e-6, nDepths - 1e-5] so zzI stays a valid index.
               double dwell = (yy0-xx1) / nn;
               for(int j = 0; j < nn; j++)
            {
            	   double z = yy0 - j * dwell;
                   double zI =  z- depthOrigin ;
                   zI = (zI *invBinHeight);
                   zI = Math.max(zI, 1e-6);
                   zI = Math.min(zI, nDepths-.00001);
                   int zzI = (int) zI;
                   double zf = zI - zzI;
                   double z0 = 0;
                   double z1 = 1e-20;
                   // Trilinear sample: the four cells from locateCell's clamped weights times (1 -
                   // zf) for layer zzI and zf for layer zzI+1, divided by the total weight, which
                   // starts at 1e-20.
                   z0 += (slownessGrid[cellX][cellY][zzI] * weightX0 * weightY0 *(1 - zf));
                   z0 += (slownessGrid[cellX][cellY1][zzI] * weightX0 * weightY1 *(1 - zf));
                   z0 += (slownessGrid[cellX1][cellY1][zzI] * weightX1 * weightY1*(1 - zf));
                   z0 += (slownessGrid[cellX1][cellY][zzI] * weightX1 * weightY0 *(1 - zf));
                   z1 += (weightX0 * weightY0 *(1 - zf));
                   z1 += (weightX0 * weightY1 *(1 - zf));
                   z1 += (weightX1 * weightY1*(1 - zf));
                   z1 += (weightX1 * weightY0 *(1 - zf));
                   
                   if(zzI < nDepths-1)
                   {
                      z0 += (slownessGrid[cellX][cellY][zzI+1] * weightX0 * weightY0 *zf);
                      z0 += (slownessGrid[cellX][cellY1][zzI+1] * weightX0 * weightY1 *zf);
                      z0 += (slownessGrid[cellX1][cellY1][zzI+1] * weightX1 * weightY1*zf);
                      z0 += (slownessGrid[cellX1][cellY][zzI+1] * weightX1 * weightY0 *zf);
                      z1 += weightX0 * weightY0 *zf;
                      z1 += weightX0 * weightY1 *zf;
                      z1 += weightX1 * weightY1*zf;
                      z1 += weightX1 * weightY0 *zf;
                   }
                   
                   z0 /= z1;
                   travelProfile[j] = z0;
                }
                // Trapezoid rule over the 49 gaps between the 50 samples.
                for(int j = 1;j < nn;j++)
                {
                   double z0 = .5* (travelProfile[j-1] +travelProfile[j]);
                   totalTime += z0*dwell;
                }
            }
                residual = integralPartial - totalTime;
            }
        
   	}
   	catch (Exception e)
   	{
   	ExceptionMonitor.add(e);
   	}
   }
  
   /**
    * Locates the column, then turns z into a fractional layer below depthOrigin. depthLow and
    * depthHigh are the bracketing layers and weightDepth0 the share of depthHigh. Example: z 60,
    * origin 0, height 25 gives 2.4, so layers 2 and 3 with shares 0.6 and 0.4. Depths outside the
    * range collapse to the end layer with share 1.
    */
   public void setDepthIndex(double x, double y, double z, boolean restrictDepthWithLimitFlag, boolean useBin)throws Exception
   {
	   try
	   {
		   locateCell(x, y, restrictDepthWithLimitFlag, useBin);
		   worldDepth = z;
		   localDepth = z-depthOrigin;
		   depthIndex = localDepth * invBinHeight;
		   if (depthIndex <= 0) //too shallow
		   {
			   depthIndex = 0;
			   depthLow = 0;
			   depthHigh = 0;
			   depthFrac = 1;
			   weightDepth0 = 0;
		   }
		   if (depthIndex >= nDepths - 1) //too deep
		   {
			   depthIndex = nDepths - 1;
			   depthLow = nDepths - 1;
			   depthHigh = nDepths - 1;
			   depthFrac = 1;
			   weightDepth0 = 0;
		   }
		   if (depthIndex > 0 && depthIndex < nDepths - 1)
		   {
			   depthLow = (int) depthIndex;
			   depthHigh = depthLow+1;
			   weightDepth0 = (float) (depthIndex - depthLow);
			   depthFrac = 1-weightDepth0;
		   }
		   located = true;
		   validDepth = true;
		   
		   // With useBin, locateCell has just filled velocityProfile, so velocityInterp is the
		   // slowness between the two layers.
		   if (useBin)
		   {
			   if (depthLow >= 0)
			   {
				   velocityInterp = depthFrac * velocityProfile[depthLow] + weightDepth0 * velocityProfile[depthHigh];
			   }
		   }
	   
       }
	   catch (Exception e)
	   {
		   ExceptionMonitor.add(e);
		   throw e; 
	   }
	   
   }

   /**
    * Results of the latest locateCell, setIndex or setDepthIndex call; every call overwrites them,
    * so read them immediately and do not share one grid between concurrent callers.
    */
   public double worldX, worldY, worldDepth;
   public double localX, localY, localDepth;
   public double gridX, gridY, depthIndex;
   public int cellX, cellY, depthLow;
   public float weightX0, weightY0, depthFrac, weightX1, weightY1, weightDepth0;

   public boolean validX, validY, validDepth, hasNextX, hasNextY;
   
   public boolean located;
   public float depthCountAt;
   public float timeAt;
   public float velocityAt;
   /**
    * Replaced by nDepths-long arrays in allocateArrays; locateCell fills them with bilinear
    * slowness and weight per layer.
    */
   public float[] velocityProfile = new float[20];
   public float[] weightProfile= new float[20];
   public float velocityInterp;
   public boolean outOfBounds = false;
   public int clampedX, clampedY;

   public int cellX1, cellY1, depthHigh = 0;

   public boolean debugEnabled = false;
   public boolean printDiagnostics = false;
   protected float meanWeight;
   protected float weightMean;
   public float scaleFactor = 1.0f;
   public float stepFactor = 0.1f;

   /**
    * Static, so one prefix is shared by every VelocityGrid.
    */
   private static String logPrefix;
   
   /**
    * World to grid: removes the origin, rotates by the negative inline angle, divides by binWidth,
    * and splits each axis into a cell and a fraction; e.g. 3.25 gives cell 3 with weights 0.75 and
    * 0.25. The int cast truncates toward zero, so -0.5 gives cell 0 with a negative weight.
    */
   public void locateCell(double x, double y, boolean restrictDepthWithLimitFlag, boolean useBin) throws Exception
  {
      try
	   {
		   worldX = x;
		   worldY = y;
		   
		   double tX = x - originX;
		   double tY = y - originY;
		   
		   localY = cosAngle * tY - sinAngle*tX;
		   localX = cosAngle * tX + sinAngle*tY;
		   
		   gridX = localX * invBinWidth;
		   gridY = localY * invBinWidth;
		   cellX = (int) gridX;
		   cellY = (int) gridY;
		   while (cellX > (int) gridX)
			   cellX--;
		   while (cellY > (int) gridY)
			   cellY--;
		   weightX1 =  (float) (gridX - cellX);
		   weightY1 =  (float) (gridY - cellY);
		   weightX0 =  1 - weightX1;
		   weightY0 =  1 - weightY1;
		   
		   hasNextX = cellX+1 < nRows;
		   hasNextY = cellY+1 < nCols;
		   validX = cellX >= 0;
		   validY =  cellY >= 0;
	   
	   // Outside the interior (a negative index or no +1 neighbour), clamping collapses the lookup
	   // to one edge cell with full weight. Without clamping, cellX1 and cellY1 keep their
	   // previous values.
	   if (!(validX && validY && hasNextX && hasNextY))
	   {
		   outOfBounds = true;
		   clampedX = Math.min(Math.max(cellX, 0), nRows-1);
		   clampedY = Math.min(Math.max(cellY, 0), nCols-1);
		   if (restrictDepthWithLimitFlag)
		   {
			   cellX1 = cellX = clampedX;
			   cellY1 = cellY = clampedY;
			   weightX0 = weightY0 = 1;
			   weightX1 = weightY1 = 0;
}
	   }
	   else
	   {
			   outOfBounds = false;
			   cellX1 = cellX + 1;
			   cellY1 = cellY + 1;
	   }
	   if (!useBin)
		   return;
	   // A sampling call outside the grid without clamping throws instead of reading past the
	   // arrays.
	   if (outOfBounds && !restrictDepthWithLimitFlag)
	   {
		   throw new Exception(strings[40]);
	   }
	   {
		   // Bilinear interpolation of the 2D grids, then a loop fills a per-layer profile for
		   // slowness and weight; the profiles must hold nDepths entries.
		   velocityAt =
							weightX0*weightY0*velocityGrid[cellX][cellY] +
							weightX1*weightY0*velocityGrid[cellX1][cellY] +
							weightX1*weightY1*velocityGrid[cellX1][cellY1] +
							weightX0*weightY1*velocityGrid[cellX][cellY1];
		   timeAt =
						weightX0*weightY0*timeGrid[cellX][cellY]+
						weightX1*weightY0*timeGrid[cellX1][cellY]+
						weightX1*weightY1*timeGrid[cellX1][cellY1]+
						weightX0*weightY1*timeGrid[cellX][cellY1];
		   depthCountAt =
						weightX0*weightY0*depthCountGrid[cellX][cellY]+
						 weightX1*weightY0*depthCountGrid[cellX1][cellY]+
						 weightX1*weightY1*depthCountGrid[cellX1][cellY1]+
						 weightX0*weightY1*depthCountGrid[cellX][cellY1];
		   	
		   for(int i = 0; i < this.nDepths; i++)
		   {
			   {
				   velocityProfile[i] =
						   weightX0*weightY0*slownessGrid[cellX][cellY][i]+
						   weightX1*weightY0*slownessGrid[cellX1][cellY][i]+
						 weightX1*weightY1*slownessGrid[cellX1][cellY1][i]+
						 weightX0*weightY1*slownessGrid[cellX][cellY1][i];
				   		weightProfile[i] =
						   weightX0*weightY0*weightGrid[cellX][cellY][i]+
						   weightX1*weightY0*weightGrid[cellX1][cellY][i]+
						   weightX1*weightY1*weightGrid[cellX1][cellY1][i]+
						   weightX0*weightY1*weightGrid[cellX][cellY1][i];

		   }
		   }
	   }
	   
  }
  
  catch (Exception e)
  {
     ExceptionMonitor.add(e);
     throw e;
  }
}

	public static void setLogPrefix(String logPrefix)
	{
	   VelocityGrid.logPrefix = logPrefix;
	}

	public static String getLogPrefix()
	{
	   return logPrefix;
	}

	/**
	 * Table of 41 text constants used as column names, file suffixes, file modes and messages
	 * throughout the class.
	 */
	private static final String[] strings;

	static {
	   // Builds the table from packed text in two blocks. Each chunk's length is the character
	   // just before it, each character is XORed with the block key XORed with one of seven masks
	   // chosen by its position, and the results are interned. The second block restarts with its
	   // own key and first chunk length.
	   String[] decoded = new String[41];
	   int count = 0;
	   String packed = "";
	   int packedLength = packed.length();
	   char chunkLength = '\016';
	   int pos = -1;
	   setLogPrefix(null);
	   int key = 8;
	   boolean secondBlock = false;
	   if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
	   while (true)
	   {
	      pos++;
	      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
	      for (int n = 0; n < chars.length; n++)
	      {
	         int mask;
	         switch (n % 7)
	         {
	            case 0:
	               mask = 15;
	               break;
	            case 1:
	               mask = 123;
	               break;
	            case 2:
	               mask = 118;
	               break;
	            case 3:
	               mask = 77;
	               break;
	            case 4:
	               mask = 91;
	               break;
	            case 5:
	               mask = 99;
	               break;
	            default:
	               mask = 78;
	               break;
	         }
	         chars[n] = (char) (chars[n] ^ (key ^ mask));
	      }
	      decoded[count++] = new String(chars).intern();
	      pos += chunkLength;
	      if (pos < packedLength)
	      {
	         chunkLength = packed.charAt(pos);
	         continue;
	      }
	      if (secondBlock)
	         break;
	      packed = "";
	      packedLength = packed.length();
	      chunkLength = '\r';
	      pos = -1;
	      key = 77;
	      secondBlock = true;
	   }
	   strings = decoded;

	   // The public suffix constants reuse entries of the table, so they must be assigned after it
	   // is built; saveModel builds its primary, table, grid and bin paths from the same entries.
	   PRIMARY_SUFFIX = strings[0];

	   SECONDARY_SUFFIX = strings[39];

	   TABLE_SUFFIX = strings[29];

	   HISTORY_SUFFIX = strings[18];

	   GRID_SUFFIX = strings[8];

	   VALUE_SUFFIX = strings[34];
	}
}
