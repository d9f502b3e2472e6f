/*
 * Builds a grid of smoothed well values by inverse-distance weighting and shifts it to zero mean.
 * buildWellTable queries a named database table and copies the rows whose three columns all
 * convert to double into an in-memory table, adding a residual column. fillGrid reads that table,
 * scales each value, weights every well against every grid node, writes the results into the
 * interpolator's grid and then subtracts the grid mean. createGrid runs fillGrid on the shared
 * interpolator. The static status string is shared by all calls, and a null status makes the loops
 * stop early.
 */
package com.BrasaLin.Well;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Volume.ProjectVolume;

public class WellGridder
{
    /**
     * Each method reads this once at entry, so a status change made during a call has no effect
     * until the next call.
     */
    private static String status;

    public WellGridder()
    {
    }

    /**
     * Looks up the project's database each time it is called, so buildWellTable makes two lookups.
     */
    public static DatabaseConnection getConnection()
    {
        ProjectVolume projectvolume = ProjectVolume.getInstance();
        return projectvolume.getDatabase();
    }

    /**
     * Fills the interpolator's grid in place and returns nothing. An empty or missing well table
     * leaves the grid untouched, and any exception is passed to ExceptionMonitor instead of being
     * thrown.
     */
    public static void fillGrid(GridInterpolator interpolator, String tableName, String xColumn, String yColumn, String valueColumn, double velocity)
    {
        String currentStatus = getStatus();
        try
        {
            Table_Abstract wellTable = buildWellTable(tableName, xColumn, yColumn, valueColumn);
            int rowCount = wellTable.row_count();
            // A null table makes row_count throw, which the catch below absorbs. Zero rows returns
            // before the grid is touched.
            if(rowCount < 1)
                return;
            double xs[] = new double[rowCount];
            double ys[] = new double[rowCount];
            double values[] = new double[rowCount];
            // These indices decide which columns of the built table supply x, y and the value.
            int xIndex = wellTable.column_indexOfColumn("");
            int yIndex = wellTable.column_indexOfColumn("");
            int valueIndex = wellTable.column_indexOfColumn("");
            for(int row = 0; row < rowCount;)
            {
            	xs[row] = wellTable.getDouble(row, xIndex);
                ys[row] = wellTable.getDouble(row, yIndex);
                double value = wellTable.getDouble(row, valueIndex);
                // For example, a value of 0.5 with velocity 2000 gives -2000 * 0.5 / 2000 = -0.5.
                // A zero velocity yields an infinite or NaN value.
                double scaled = (-2000D * value) / velocity;
                values[row] = scaled;
                row++;
                // With a null status only the first row is loaded and the grid is never written.
                if(currentStatus == null)
                    return;
            }

            double sum = 0.0D;
            // The grid array is indexed from zero, so the inline and crossline numbers are offset
            // by these minimums.
            float grid[][] = interpolator.getGrid();
            int minInline = interpolator.inlineMin();
            int minCrossline = interpolator.crosslineMin();
            
            for(int inline = interpolator.inlineMin(); inline <= interpolator.inlineMax(); inline++)
            {
                if(currentStatus == null)
                    return;
                for(int crossline = interpolator.crosslineMin(); crossline <= interpolator.crosslineMax(); crossline++)
                {
                    double worldX = interpolator.getWorldX(inline, crossline);
                    double worldY = interpolator.getWorldY(inline, crossline);
                    double weightedSum = 0.0D;
                    // This tiny starting total keeps the division defined even if every weight
                    // underflows to zero.
                    double weightTotal = 9.9999999999999995E-61D;
                    int well = 0;
                    // inverse-distance weighting over all wells
                    do
                    {
                        if(well >= rowCount)
                            break;
                        double dx = xs[well] - worldX;
                        double dy = ys[well] - worldY;
                        // The weight falls from 1 at the node itself. For dx=30 and dy=40, d² is
                        // 2500, so the weight is 1000/3500 ≈ 0.286, which squares to ≈ 0.082.
                        double weight = 1000D / (1000D + dx * dx + dy * dy);
                        weight *= weight;
                        weightedSum += weight * values[well];
                        weightTotal += weight;
                        well++;
                    } while(currentStatus != null);
                    double average = weightedSum / weightTotal;
                    sum += average;
                    grid[inline - minInline][crossline - minCrossline] = (float)(weightedSum / weightTotal);
                }

            }

            // Divides by the interpolator's reported inline and crossline counts, not by the
            // number of nodes visited.
            double mean = sum / (interpolator.numInline() * interpolator.numCrossline());
            for(int inline_index = interpolator.inlineMin(); inline_index <= interpolator.inlineMax() && currentStatus != null; inline_index++)
            {
                for(int crossline_index = interpolator.crosslineMin(); crossline_index <= interpolator.crosslineMax();)
                {
                    // Subtracting the mean shifts the whole surface so its values average to about
                    // zero.
                    grid[inline_index - minInline][crossline_index - minCrossline] = grid[inline_index - minInline][crossline_index - minCrossline] - (float)mean;
                    crossline_index++;
                    if(currentStatus == null)
                        break;
                }

            }

        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Returns the shared interpolator from RefractionHelper after filling it. Callers therefore
     * receive and mutate the same object. Null is returned only if the lookup itself throws.
     */
    public static GridInterpolator createGrid(String tableName, String xColumn, String yColumn, String valueColumn, double velocity)
    {
        try
        {
            RefractionHelper refractionhelper = RefractionHelper.getInstance();
            GridInterpolator gridinterpolator = refractionhelper.getGridInterpolator();
            fillGrid(gridinterpolator, tableName, xColumn, yColumn, valueColumn, velocity);
            return gridinterpolator;
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
        return null;
    }

    /**
     * Returns null if the table does not exist or an exception occurs. Rows with any non-numeric
     * x, y or value are skipped.
     */
    public static Table_Abstract buildWellTable(String tableName, String xColumn, String yColumn, String valueColumn)
    {
        String currentStatus = getStatus();
        try
        {
            if(!getConnection().tableExists(tableName))
                return null;
            // The first entry of stringTable is a format with four arguments, filled in the order
            // x, y, value, table name.
            String query = String.format(stringTable[1], new Object[] {
                xColumn, yColumn, valueColumn, tableName
            });
            Table_Abstract result = getConnection().query(tableName, query, Pecos.B);
            Table_Memory table_memory = new Table_Memory();
            table_memory.setName(stringTable[0]);
            int xOut = table_memory.column_append("", DataType.Double);
            int yOut = table_memory.column_append("", DataType.Double);
            int residualOut = table_memory.column_append("", DataType.Double);
            // Only this output column is named after the source value column. Residual and value
            // start as the same number.
            int valueOut = table_memory.column_append(valueColumn, DataType.Double);
            int xIn = result.column_indexOfColumn(xColumn);
            int yIn = result.column_indexOfColumn(yColumn);
            int valueIn = result.column_indexOfColumn(valueColumn);
            double sum = 0.0D;
            for(int row = 0; row < result.row_count();)
            {
                if(result.canConvertToDouble(row, xIn) && result.canConvertToDouble(row, yIn) && result.canConvertToDouble(row, valueIn))
                {
                    int newRow = table_memory.row_increment();
                    double value = result.getDouble(row, valueIn);
                    sum += value;
                    table_memory.putDouble(newRow, xOut, result.getDouble(row, xIn));
                    table_memory.putDouble(newRow, yOut, result.getDouble(row, yIn));
                    table_memory.putDouble(newRow, residualOut, value);
                    table_memory.putDouble(newRow, valueOut, value);
                }
                row++;
                // A null status stops the copy after the first source row.
                if(currentStatus == null)
                    break;
            }

            // The small addend avoids dividing by zero when no rows were kept, giving a mean of 0.
            // Values 10, 20 and 30 give a mean just under 20, so the residuals are about -10, 0
            // and 10.
            double mean = sum / (1.0000000000000001E-10D + table_memory.row_count());
            int index = 0;
            do
            {
                if(index >= table_memory.row_count())
                    break;
                double value = table_memory.getDouble(index, residualOut);
                // On a null status the table is returned with its residuals not yet centred.
                if(currentStatus == null)
                    return table_memory;
                table_memory.putDouble(index, residualOut, value - mean);
                index++;
            } while(currentStatus != null);
            return table_memory;
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
        return null;
    }

    public static void setStatus(String value)
    {
        status = value;
    }

    public static String getStatus()
    {
        return status;
    }

	private static Exception wrapException(Exception e) {		
		return e;
	}
    
    /**
     * Two entries: index 0 names the in-memory table, and index 1 is the query format.
     */
    private static final String[] stringTable;


    // Decodes the string table
    static {
	String[] decoded = new String[2];
	int count = 0;
	// Runs before any method, so status starts non-null unless a caller later sets it to null.
	setStatus("");
	String encoded = "";
	int encodedLength = "".length();
	int chunkLength = 7;
	int offset = -1;
	if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); stringTable = decoded; } else
	do {
	  offset += 1;
	  // Each chunk is XORed character by character with a value chosen by position modulo 7 and
	  // combined with a fixed key.
	  char[] buffer = encoded.substring(offset, offset + chunkLength).toCharArray();
	  int length = buffer.length;
	  char [] chars = buffer;
	  int key = 124;
	  for(int pos = 0; length > pos; pos++) {
		  int firstValue = 42;
          char firstIndex = chars[pos];
          switch (pos % 7) {
          case 0:
              firstValue = 42;
              break;
          case 1:
              firstValue = 34;
              break;
          case 2:
              firstValue = 80;
              break;
          case 3:
              firstValue = 123;
              break;
          case 4:
              firstValue = 103;
              break;
          case 5:
              firstValue = 4;
              break;
          default:
              firstValue = 37;
              break;
      }
          firstValue ^= key;
          firstIndex ^= firstValue;
          chars[pos] = firstIndex;
		  
	  }

	  decoded[count++] = new String(chars).intern();
	  if((offset += chunkLength) < encodedLength) {
	    // The character that follows a chunk gives the length of the next chunk, and offset is
	    // moved one further at the top of the loop.
	    chunkLength = encoded.charAt(offset);
	    continue;
	  }
	  stringTable = decoded;
	  break;
	} while(true);

    }
}
