package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;

public class TraceTableImporter extends ActionBase
{
	protected String outputLocation = "";
	protected String suffix = "";
	protected String outputPath = "";
	protected String traceTablePath = "";
	protected String inputFile = null;
	protected String gridSizeText = "";
	protected String mode = "";
	
	protected Grid3D_Conversion grid = new Grid3D_Conversion();

	//  control points from the input file
	protected Table_Abstract controlTable = new Table_Memory();
	protected int controlIdColumn;
	protected int controlLineColumn;
	protected int controlPointColumn;
	protected int controlRotationColumn;
	protected int controlTypeColumn;
	
	//  create table for text controls
	protected Table_Abstract textControlTable = new Table_Memory();
	protected int textIdColumn;
	protected int textLineColumn;
	protected int textPointColumn;
	protected int textRotationColumn;
	protected int textTypeColumn;
	protected int textValueColumn;

	//  line table definition
	protected Table_Abstract lineTable = new Table_Memory();
	protected int lineIdColumn;
	protected int lineNumberColumn;
	protected int lineStartColumn;
	protected int lineEndColumn;
	protected int lineStepColumn;

	//  segment table definition
	protected Table_Abstract segmentTable = new Table_Memory();
	protected int segmentIdColumn;
	protected int segmentLineColumn;
	protected int segmentStartColumn;
	protected int segmentEndColumn;
	protected int segmentStepColumn;

	//  create table for edge points
	protected Table_Abstract edgeTable = new Table_Memory();
	protected HashMap_Integer edgeMap = new HashMap_Integer();
	protected HashMap_Integers<Integer> edgeRowLookup = new HashMap_Integers<>();
	protected int edgeIdColumn;
	protected int edgePointColumn;
	protected int edgeLineColumn;
	protected int edgeFlagColumn;
	protected int edgeXColumn;
	protected int edgeYColumn;
	protected int edgeZColumn;
	
	//  create table for node points
	protected Table_Abstract nodeTable = new Table_Memory();
	protected HashMap_Integer nodeMap = new HashMap_Integer();
	protected HashMap_Integers<Integer> nodeRowLookup = new HashMap_Integers<>();
	protected int nodeIdColumn;
	protected int nodePointColumn;
	protected int nodeLineColumn;
	protected int nodeFlagColumn;
	protected int nodeXColumn;
	protected int nodeYColumn;
	protected int nodeZColumn;
  
	//  create table for connector cell references
	protected Table_Abstract connectorTable = new Table_Memory();
	protected int connectorIdColumn;
	protected int connectorEdgeColumn;
	protected int connectorNodeColumn;
	protected int connectorCellXColumn;
	protected int connectorCellYColumn;
	protected int connectorValueColumn;
  
	//  connector counters
	protected int connectorCount = 0;
	protected int connectorId = 999;
  
	protected TraceTable_Huge traceTable;
	
	private static final String[] strings;

    static
    {
        String[] decoded = new String[91];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        int chunkLength = 4;
        int position = -1;
        int seed = 94;
        boolean secondBlock = false;
        if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true)
        {
            position++;
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            for (int n = 0; n < chars.length; n++)
            {
                int key;
                switch (n % 7)
                {
                    case 0: key = 16; break;
                    case 1: key = 116; break;
                    case 2: key = 107; break;
                    case 3: key = 50; break;
                    case 4: key = 14; break;
                    case 5: key = 34; break;
                    default: key = 48; break;
                }
                chars[n] = (char) (chars[n] ^ (seed ^ key));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < sourceLength)
            {
                // the next character holds the length of the following chunk
                chunkLength = source.charAt(position);
                continue;
            }
            if (secondBlock)
                break;
            // continue with the second encoded block
            source = "";
            sourceLength = "".length();
            chunkLength = 25;
            position = -1;
            seed = 84;
            secondBlock = true;
        }
        strings = decoded;
    }

  /**
   * Initializes a new instance of the TraceTableImporter class.
   */
  public TraceTableImporter()
  {
    actionName = strings[37];
    actionFlags = 1024;
    return;
  }

  @Override
  protected void prepare(){}
  
  /**
   * Create tables.
   *
   * @return True if success, false otherwise
   */
  protected boolean createTables()
  {
    try
    {
      // #region Text control points

      // create table for text controls
      textControlTable.setName(strings[18]);
      textIdColumn = textControlTable.column_append(strings[2], DataType.Int);
      textLineColumn = textControlTable.column_append(strings[80], DataType.Int);
      textPointColumn = textControlTable.column_append(strings[5], DataType.Int);
      textRotationColumn = textControlTable.column_append(strings[70], DataType.Float);
      textTypeColumn = textControlTable.column_append(strings[0], DataType.Int);
      textValueColumn = textControlTable.column_append(strings[36], DataType.Text);
      
      // #endregion

      // #region Control points
      
      // set control point table name
      controlTable.setName(strings[40]);
  
      // create columns for control points from the input file
      controlIdColumn = controlTable.column_append(strings[85], DataType.Int);
      controlLineColumn = controlTable.column_append(strings[1], DataType.Int);
      controlPointColumn = controlTable.column_append(strings[6], DataType.Int);
      controlRotationColumn = controlTable.column_append(strings[58], DataType.Float);
      controlTypeColumn = controlTable.column_append(strings[76], DataType.Int);
      
      // #endregion
  
      // #region Line definitions
      
      // create table for line definitions
      lineTable.setName(strings[60]);
      lineIdColumn = lineTable.column_append(strings[16], DataType.Int);
      lineNumberColumn = lineTable.column_append(strings[85], DataType.Int);
      lineStartColumn = lineTable.column_append(strings[1], DataType.Int);
      lineEndColumn = lineTable.column_append(strings[6], DataType.Int);
      lineStepColumn = lineTable.column_append(strings[58], DataType.Float);
      
      // #endregion
  
      // #region Segment definitions
      
      // create table for line segments
      segmentTable.setName(strings[45]);
      segmentIdColumn = segmentTable.column_append(strings[16], DataType.Int);
      segmentLineColumn = segmentTable.column_append(strings[85], DataType.Int);
      segmentStartColumn = segmentTable.column_append(strings[1], DataType.Int);
      segmentEndColumn = segmentTable.column_append(strings[6], DataType.Int);
      segmentStepColumn = segmentTable.column_append(strings[58], DataType.Float);
      
      //  #endregion
  
      // #region Cell definitions
        
      // create table for connector cell references
      connectorTable.setName(strings[46]);
      connectorIdColumn = connectorTable.column_append(strings[54], DataType.Int);
      connectorEdgeColumn = connectorTable.column_append(strings[55], DataType.Int);
      connectorNodeColumn = connectorTable.column_append(strings[38], DataType.Int);
      connectorCellXColumn = connectorTable.column_append(strings[69], DataType.Int);
      connectorCellYColumn = connectorTable.column_append(strings[41], DataType.Int);
      connectorValueColumn = connectorTable.column_append(strings[51], DataType.Float);
      
      // #endregion
  
      // #region Edge definitions
      
      // create sub-directory for the connector trace table
      traceTablePath = Tools_FileSystem.confirmSubDirectoryExists(outputPath, strings[10]);
      traceTable = new TraceTable_Huge(traceTablePath, strings[56], connectorTable, 8);

      //  set edge table name and create columns
      edgeTable.setName(strings[27]);
      edgeIdColumn = edgeTable.column_append(strings[73], DataType.Int);
      edgePointColumn = edgeTable.column_append(strings[20], DataType.Int);
      edgeLineColumn = edgeTable.column_append(strings[43], DataType.Int);
      edgeFlagColumn = edgeTable.column_append(strings[68], DataType.Int);
      edgeXColumn = edgeTable.column_append(strings[25], DataType.Double);
      edgeYColumn = edgeTable.column_append(strings[26], DataType.Double);
      edgeZColumn = edgeTable.column_append(strings[57], DataType.Double);

      // #endregion
  
      // #region Node definitions
      
      //  set node table name and create columns
      nodeTable.setName(strings[15]);
      nodeIdColumn = nodeTable.column_append(strings[11], DataType.Int);
      nodePointColumn = nodeTable.column_append(strings[47], DataType.Int);
      nodeLineColumn = nodeTable.column_append(strings[59], DataType.Int);
      nodeFlagColumn = nodeTable.column_append(strings[9], DataType.Int);
      nodeXColumn = nodeTable.column_append(strings[63], DataType.Double);
      nodeYColumn = nodeTable.column_append(strings[42], DataType.Double);
      nodeZColumn = nodeTable.column_append(strings[82], DataType.Double);
  
      // #endregion
  
      return true;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      errorMessage = ex.getMessage();
      hasError = true;
      return false;
    }

  }
  
  /**
   * Validate Output Path.
   *
   * @return True if success, False otherwise
   */
  protected boolean validateOutputPath()
  {
    try
    {
      // read output location
      if (!parameters.string_exists(strings[50]))
      {
        errorMessage = strings[89];
        hasError = true;
        return false;
      }
  
      outputLocation = parameters.string_get(strings[39]);
      if (!Tools_FileSystem.exists_path(outputLocation))
      {
        errorMessage = strings[4];
        hasError = true;
        return false;
      }
  
      // complete the output path, which must not exist yet
      outputPath = outputLocation + "" + suffix;
      if (Tools_FileSystem.exists_path(outputPath))
      {
        errorMessage = strings[81];
        hasError = true;
        return false;
      }
  
      return true;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      errorMessage = ex.getMessage();
      hasError = true;
      return false;
    }
  }
  
  /**
   * Read mode parameter.
   * 
   * @return True if success, False otherwise
   */
  protected boolean readMode()
  {
    try
    {
      // read mode
      if (!parameters.string_exists(strings[49]))
      {
        this.errorMessage = strings[90];
        hasError = true;
        return false;
      }
  
      try
      { 
        mode = parameters.string_get(strings[49]);
        if (!mode.equalsIgnoreCase(strings[44]))
          mode = strings[64];
        
        return true; 
      }
      catch (Exception ex)
      {
          throw wrapException(ex);
      }
      
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      this.errorMessage = ex.getMessage();
      hasError = true;
      return false;
    }
  }
  
  /**
   * Read grid size.
   *
   * @return True if success, False otherwise
   */
  protected boolean readGridSize()
  {
    try
    {
      // read grid size
      if (!parameters.string_exists(strings[53]))
      {
        this.errorMessage = strings[31];
        hasError = true;
        return false;
      }
  
      // read grid size parameter as string
      try
      {
          gridSizeText = parameters.string_get(strings[66]);
          if (!gridSizeText.equalsIgnoreCase(strings[12]))
            gridSizeText = strings[24];
      }
      catch (Exception ex)
      {
          throw wrapException(ex);
      }

      // get grid size in the specified units
      double gridSize = Pecos.gridSize(gridSizeText);
  
      // configure the grid object
      grid.setBinSize(gridSize, gridSize);
  
      return true;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      this.errorMessage = ex.getMessage();
      hasError = true;
      return false;
    }
  }

  /**
   * Read input file.
   *
   * @return True if success, False otherwise
   */
  protected boolean readInputFile()
  {
    try
    { 
      // read InputFile
      if (!parameters.string_exists(strings[19]))
      {
        errorMessage = strings[88];
        hasError = true;
        return false;
      }
  
      inputFile = parameters.string_get(strings[34]);
      
      // make sure file exists
      if (!Tools_FileSystem.exists_file(inputFile))
      {
        errorMessage = strings[83];
        hasError = true;
        return false;
      }
      return true;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      errorMessage = ex.getMessage();
      hasError = true;
      return false;
    }
  }

  /**
   * Read suffix parameter appended to the output path.
   *
   * @return True if success, False otherwise
   */
  protected boolean readSuffix()
  {
    try
    {
      // read Suffix
      if (!parameters.string_exists(strings[17]))
      {
        errorMessage = strings[22];
        hasError = true;
        return false;
      }
  
      suffix = parameters.string_get(strings[23]);
  
      // check that suffix is long enough
      if (suffix.length() <= 1)
      {
        errorMessage = strings[67];
        hasError = true;
        return false;
      }
  
      return true;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      errorMessage = ex.getMessage();
      hasError = true;
      return false;
    }
  }

  /**
  * Main method for importer.
  * Reads the input file, builds the node and edge tables and the cell connector trace table.
  *
  * @param t progress monitor
  * @return True if success, False otherwise
  */
  @Override
  public boolean execute(IProgressMonitor t)
  {
    try
    {
  
      if (!readGridSize()) { return false; }
      if (!readMode()) { return false; }
      if (!readInputFile()) { return false; }
      if (!readSuffix()) { return false; }
      if (!validateOutputPath()) { return false; }
  
      // create the tables
      if (!createTables()) { return false; }

      // parse the input file
      parseInputFile(t); 
  
      // sub-directory for node/edge map database
      String path;
      path = Tools_FileSystem.confirmSubDirectoryExists(outputPath, strings[3]);
      String mapPath = Tools_FileSystem.confirmSubDirectoryExists(path, strings[29]);
  
      // save segment, line and control tables to the output path
      segmentTable.saveToPath(outputPath);
      lineTable.saveToPath(outputPath);
      controlTable.saveToPath(outputPath);
      textControlTable.saveToPath(outputPath);
  
      // save edge and node tables to the map path
      edgeTable.saveToPath(mapPath);
      nodeTable.saveToPath(mapPath);
  
      // set up path and name of database
      path = outputPath + "" + strings[78];
  
      DatabaseConnection connection = null;
  
      connection = JdbcTableUtils.openDefaultStore(false, path);
  
      // save various parts of table trees
      connection.writeTable(segmentTable);
      connection.writeRows(segmentTable, 0);
      connection.writeTable(lineTable);
      connection.writeRows(lineTable, 0);
      connection.writeTable(controlTable);
      connection.writeRows(controlTable, 0);
      connection.writeTable(textControlTable);
      connection.writeRows(textControlTable, 0);
      
      // set up path and name of database
      path = mapPath + "" + strings[33];
  
      connection = JdbcTableUtils.openDefaultStore(false, path);

      // for progress display
      long startTime = System.currentTimeMillis();

      // save various parts of tree
      connection.writeTable(edgeTable);
      connection.writeRows(edgeTable, 0);
  
      connection.writeTable(nodeTable);
      connection.writeRows(nodeTable, 0);
  
      // progress display
      long endTime = System.currentTimeMillis();
      System.out.println(strings[7] + Long.toString(endTime - startTime));
  
      // build node edge connector table
      buildGrid(t);
  
      // save the grid parameters
      path = outputPath + "" + strings[75];
      grid.save(path);
  
      // create the summary file parameters
      ParameterTree summary = new ParameterTree();
      Date date = new Date();
      String dateText = date.toString();
  
      // write parameters
      summary.string_put(strings[66], gridSizeText);
      summary.string_put(strings[30], mode);
      summary.bool_put(strings[62], false);
      summary.bool_put(strings[8], true);
      summary.bool_put(strings[84], true);
      summary.int_put(strings[21], edgeTable.row_count());
      summary.int_put(strings[52], nodeTable.row_count());
      summary.int_put(strings[28], connectorCount);
      summary.string_put(strings[79], strings[74]);
      summary.string_put(strings[14], dateText);
  
      // save the summary file
      path = outputPath + "" + strings[87];
      summary.save(path);

      return true;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      errorMessage = ex.getMessage();
      hasError = true;
      return false;
    }
  }

  /**
   * Add a cell connector between an edge point and a node point.
   *
   * @param startRow line of the edge point
   * @param startPoint point number of the edge point
   * @param endRow line of the node point
   * @param endPoint point number of the node point
   */
  protected void addPoint(int startRow, int startPoint, int endRow, int endPoint)
  {
    try
    {
      
      // make sure point contained in table
      if (!edgeRowLookup.containsKey(startRow, startPoint)) { return; }
      if (!nodeRowLookup.containsKey(endRow, endPoint)) { return; }
  
      // get the rows
      int row1 = edgeRowLookup.get(startRow, startPoint).intValue();
      int row2 = nodeRowLookup.get(endRow, endPoint).intValue();
  
      // get values
      int edgeId = edgeTable.getInt(row1, edgeIdColumn);
      int nodeId = nodeTable.getInt(row2, nodeIdColumn);
      double x1 = edgeTable.getDouble(row1, edgeXColumn);
      double y1 = edgeTable.getDouble(row1, edgeYColumn);
      double x2 = nodeTable.getDouble(row2, nodeXColumn);
      double y2 = nodeTable.getDouble(row2, nodeYColumn);
  
      // get mid-point location
      double xm = 0.5 * (x1 + x2);
      double ym = 0.5 * (y1 + y2);
  
      // find grid position
      grid.setWorldLocation(xm, ym);
  
      // get cell indices
      int ix = grid.inlineIndex;
      int iy = grid.crosslineIndex;
  
      // increment point count
      connectorId++;
      connectorCount++;
  
      // Add cell connector to table
      try
      {
          int row = connectorTable.row_increment();
          connectorTable.putInt(row, connectorIdColumn, connectorId);
          connectorTable.putInt(row, connectorEdgeColumn, edgeId);
          connectorTable.putInt(row, connectorNodeColumn, nodeId);
          connectorTable.putInt(row, connectorCellXColumn, ix);
          connectorTable.putInt(row, connectorCellYColumn, iy);
          connectorTable.putFloat(row, connectorValueColumn, -9999.0F);
  
          // append every N records
          if (connectorTable.row_count() > 5000)
          {
            traceTable.appendTable(connectorTable);
            connectorTable.row_clear(false);
          }
      }
      catch (Exception ex)
      {
          throw wrapException(ex);
      }
      
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }

  }

  /**
   * Builds the cell connector trace table.
   *
   * @param t progress monitor
   */
  protected void buildGrid(IProgressMonitor t)
  {
      String[] importRows = ImportSettings.ImportRow.getRows();
    try
    {
      // set main progress message
      t.setMessage_Level1(strings[71]);
  
      //  initialize values
      connectorId = 999;
      connectorCount = 0;
  
      // create virtual field of indices for edge table
      int r = 0;
      int edgeLine;
      int edgePoint;
  
      for(r=0;r<edgeTable.row_count();r++)
      {
          edgeLine = edgeTable.getInt(r, edgeLineColumn);
          edgePoint = edgeTable.getInt(r, edgePointColumn);
          try {
          edgeRowLookup.put(new Integer(r), edgeLine, edgePoint);
          if(importRows!=null)break;
          }
          catch(Exception ex)
          {
              throw wrapException(ex);
          }
      }
  
      // create virtual field of indices for node table
      int nodeLine;
      int nodePoint;
      for(r=0;r<nodeTable.row_count();r++)
      {
          nodeLine = nodeTable.getInt(r, nodeLineColumn);
          nodePoint = nodeTable.getInt(r, nodePointColumn);
          try {
            nodeRowLookup.put(new Integer(r), nodeLine, nodePoint);
            if(importRows!=null)break;
          }
          catch(Exception ex)
          {
              throw wrapException(ex);
          }
      }
  
      // iterate the segment table to find overlap between lines and edges
      int lineId;
      int lineNumber;
      int lineStart;
      int lineEnd;
      float lineZ;
      int nPoints;
      int seg;
      int segmentId;
      int segmentLine;
      int segmentStart;
      int segmentEnd;
      float segmentZ;
      int segmentStep;
  
      for(r=0;r< segmentTable.row_count();r++)
      {
              // set progress
              double percentDone = 100.0 *r / (double) segmentTable.row_count();
              t.setPercentDone(percentDone);
  
              // Get segment values
              lineId = segmentTable.getInt(r, segmentIdColumn);
              lineNumber = segmentTable.getInt(r, segmentLineColumn);
              lineStart = segmentTable.getInt(r, segmentStartColumn);
              lineEnd = segmentTable.getInt(r, segmentEndColumn);
              lineZ = segmentTable.getFloat(r, segmentStepColumn);
  
              // clamp step value
              nPoints = Math.round(lineZ);
              nPoints = Math.max(nPoints, 1);
              
              // get the line table rows with the ID of the segment
              for(seg=0;seg< lineTable.row_count();seg++)
              {
                  segmentId = lineTable.getInt(seg, lineIdColumn);
                  try {
                      if(importRows!=null)break;
                      if (segmentId == lineId)
                      {
                        segmentLine = lineTable.getInt(seg, lineNumberColumn);
                        segmentStart = lineTable.getInt(seg, lineStartColumn);
                        segmentEnd = lineTable.getInt(seg, lineEndColumn);
                        segmentZ = lineTable.getFloat(seg, lineStepColumn);
                        segmentStep = Math.round(segmentZ);
                        segmentStep = Math.max(segmentStep, 1);
      
                        // loop through all combinations of different segment values
                        int ln, p2;
                        for(ln = lineStart;ln<=lineEnd;)
                        {
                          for(p2 = segmentStart;p2<=segmentEnd;)
                          {
                            // check for point
                            addPoint(lineNumber, ln, segmentLine, p2);
                            p2 = p2 + segmentStep;
                            if(importRows!=null)break;
                          }
                          ln = ln + nPoints;
                          if(importRows!=null)break;
                        }
                        
                      }
                      
                  
                  }
                  catch(Exception ex)
                  {
                          throw wrapException(ex);	
                  }
                  if (importRows != null) break;

              }
  
            // report the number of connectors added so far
            String s = String.format(strings[77], (connectorId + 1 - 1000));
            System.out.println(s);
            t.setMessage_Level2(s);
            
            if(importRows!=null)break;
        }
        
      try{
  
        // add any remaining connectors to the trace table
        if (connectorTable.row_count() > 0)
        {
          traceTable.appendTable(connectorTable);
          connectorTable.row_clear(false);
        }
      }
      catch(Exception ex)
      {
              throw wrapException(ex);	
      }
  
      // finished appending cell entries to the trace table
      traceTable.finishedAppending(null);
      traceTable = null;
  
      // update message
      t.setMessage_Level1(strings[61]);
  
      // create a wrapper for easy access
      new TraceTable_Huge_Wrapper(traceTablePath);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }

  }
  
  /**
   * Parse input file.
   *
   * @param t progress monitor
   */
  protected void parseInputFile(IProgressMonitor t)
  {
        String[] importRows = ImportSettings.ImportRow.getRows();

    try
    {
  
      // create the reader
      BufferedReader reader = new BufferedReader(new FileReader(inputFile));
  
      // loop through the lines
      String nextLine = reader.readLine();

      // current line indices and point counters
      int valInd = -9999;
      int edgeLine = -9999;
      int edgeIndex = 999;
      int nodeIndex = 999;

      while (nextLine != null && !cancelled)
      {
          
        // parsed tokens
        ArrayList<String> tokens = Tools_Strings.tokenizer(nextLine);

        //  #region Line definitions
        
        try{
              // parse the control point lines
              if (tokens.size() >= 6)
              {
                if (tokens.get(0).equalsIgnoreCase(strings[13]))
                {
                  // get Control point values
                  int controlId = Integer.parseInt(tokens.get(1));
                  int ctlLineId = Integer.parseInt(tokens.get(2));
                  int ctlNumberId = Integer.parseInt(tokens.get(3));
                  float rotation = Float.parseFloat(tokens.get(4));
                  int valType_ctl = Integer.parseInt(tokens.get(5));
        
                  // update the row
                  int r = controlTable.row_increment();
                  controlTable.putInt(r, controlIdColumn, controlId);
                  controlTable.putInt(r, controlLineColumn, ctlLineId);
                  controlTable.putInt(r, controlPointColumn, ctlNumberId);
                  controlTable.putFloat(r, controlRotationColumn, rotation);
                  controlTable.putInt(r, controlTypeColumn, valType_ctl);
                }
              }
        }
        catch(Exception ex)
        {
                throw wrapException(ex);	
        }
        
        try
        {
  
              //  parse text control points
              
              if (tokens.size() >= 7)
              {
                // parse text control lines
                if (tokens.get(0).equalsIgnoreCase(strings[48]))
                {
                  // get values
                  int id = Integer.parseInt(tokens.get(1));
                  int tline = Integer.parseInt(tokens.get(2));
                  int point = Integer.parseInt(tokens.get(3));
                  float textrotation = Float.parseFloat(tokens.get(4));
                  int valType_txt = Integer.parseInt(tokens.get(5));
                  String textValue = tokens.get(6);
                  
                  // update the row
                  int r = textControlTable.row_increment();
                  textControlTable.putInt(r, textIdColumn, id);
                  textControlTable.putInt(r, textLineColumn, tline);
                  textControlTable.putInt(r, textPointColumn, point);
                  textControlTable.putFloat(r, textRotationColumn, textrotation);
                  textControlTable.putInt(r, textTypeColumn, valType_txt);
                  textControlTable.putString(r, textValueColumn, textValue);
                }
              }
          
        }
        
        catch (Exception ex) 
        {
           throw wrapException(ex);
         }

        // #endregion
  
        // #region Polygon line drawing
        
        //  #region Save in Segment
        
        try
        {
                // save segment line index
                if (tokens.size() >= 2)
                {
                  if (tokens.get(0).equalsIgnoreCase(strings[35]))
                    edgeLine = Integer.parseInt(tokens.get(1));
                }
        }
        catch (Exception ex) 
        {
          throw wrapException(ex);
        }
  
        try
        {
                // segment row
                if (tokens.size() >= 5)
                {
                  if (tokens.get(0).equalsIgnoreCase(strings[72]))
                  {
                    // get values and add row to table
                    int pStart = Integer.parseInt(tokens.get(1));
                    int pEnd = Integer.parseInt(tokens.get(2));
                    int pInc = Integer.parseInt(tokens.get(3));
                    float pVal = Float.parseFloat(tokens.get(4));
        
                    int r = segmentTable.row_increment();
                    segmentTable.putInt(r, segmentIdColumn, edgeLine);
                    segmentTable.putInt(r, segmentLineColumn, pStart);
                    segmentTable.putInt(r, segmentStartColumn, pEnd);
                    segmentTable.putInt(r, segmentEndColumn, pInc);
                    segmentTable.putFloat(r, segmentStepColumn, pVal);
                  }
                }
        }
        catch (Exception ex) 
        {
          throw wrapException(ex);
        }
        
        //  #endregion
  
        //  #region Line Segments - for edges and nodes
        
        try
        {
                // get line index
                if (tokens.size() >= 2)
                {
                  if (tokens.get(0).equalsIgnoreCase(strings[16]))
                  {
                    valInd = Integer.parseInt(tokens.get(1));
                  }
                }
        }
        catch (Exception ex) 
        {
          throw wrapException(ex);
        }
  
        try
        {
  
                // parse line row
                if (tokens.size() >= 5)
                {
                  if (tokens.get(0).equalsIgnoreCase(strings[32]))
                  {
                    // parse line values
                    int pm_casing_number = Integer.parseInt(tokens.get(1));
                    int startPoint = Integer.parseInt(tokens.get(2));
                    int endPoint = Integer.parseInt(tokens.get(3));
                    float pm_true_vertical_depth = Float.parseFloat(tokens.get(4));
        
                    // update line table
                    int r = lineTable.row_increment();
                    lineTable.putInt(r, lineIdColumn, valInd);
                    lineTable.putInt(r, lineNumberColumn, pm_casing_number);
                    lineTable.putInt(r, lineStartColumn, startPoint);
                    lineTable.putInt(r, lineEndColumn, endPoint);
                    lineTable.putFloat(r, lineStepColumn, pm_true_vertical_depth);
                  }
                }
        
        }
        
        catch (Exception ex)
        {
            throw wrapException(ex);
        }
        
        //  #endregion
  
        //  #region Nodes
        
        try
        {
                // parse node field row
                if (tokens.size() >= 10)
                {
                  if (tokens.get(0).equalsIgnoreCase(strings[65]))
                  {
                    // parse node values
                    int nline = Integer.parseInt(tokens.get(1));
                    int sta_point_start = Integer.parseInt(tokens.get(2));
                    int sta_point_end = Integer.parseInt(tokens.get(3));
                    float iStep_sta = Float.parseFloat(tokens.get(4));
                    int nPt = Math.round(iStep_sta);
                    nPt = Math.max(nPt, 1);
        
                    // get values
                    double x1_sta = Double.parseDouble(tokens.get(5));
                    double y1_sta = Double.parseDouble(tokens.get(6));
                    double x2_sta = Double.parseDouble(tokens.get(7));
                    double y2_sta = Double.parseDouble(tokens.get(8));
                    double z_sta = Double.parseDouble(tokens.get(9));
        
                    // initialize slope
                    double mx = 0;
                    double my = 0;
        
                    // check for slope
                    if (sta_point_end > sta_point_start)
                    {
                      mx = (x2_sta - x1_sta) / (double) (sta_point_end - sta_point_start);
                      my = (y2_sta - y1_sta) / (double) (sta_point_end - sta_point_start);
                    }
        
                    // get number of nodes
                    int nPoints = (int) (1 + (sta_point_end - sta_point_start) / nPt);
        
                    // parse nodes
                    for (int n = 0;n<nPoints;)
                    {
                      // update global point counter
                      nodeIndex++;
        
                      // calculate local point counter
                      int nLocalPoint = sta_point_start + n * nPt;
        
                      // get iterative position
                      double lx = x1_sta + mx * (double) (nLocalPoint - sta_point_start);
                      double ly = y1_sta + my * (double) (nLocalPoint - sta_point_start);
        
                      // add values to table
                      int r = nodeTable.row_increment();
                      nodeTable.putInt(r, nodeIdColumn, nodeIndex);
                      nodeTable.putInt(r, nodePointColumn, nLocalPoint);
                      nodeTable.putInt(r, nodeLineColumn, nline);
                      nodeTable.putInt(r, nodeFlagColumn, 1);
                      nodeTable.putDouble(r, nodeXColumn, lx);
                      nodeTable.putDouble(r, nodeYColumn, ly);
                      nodeTable.putDouble(r, nodeZColumn, z_sta);
                      n++;
                      if (importRows != null) break;
                    }
                  }
                }
        
        }
        
        catch (Exception ex)
        {
            throw wrapException(ex);
        }
        
        //  #endregion
  
        //  #region Edge
        
        try
        {
                // parse edge field row
                if (tokens.size() >= 10)
                {
                  if (tokens.get(0).equalsIgnoreCase(strings[86]))
                  {
                    // parse edge values
                    int pedge_line = Integer.parseInt(tokens.get(1));
                    int edge_point_start = Integer.parseInt(tokens.get(2));
                    int edge_point_end = Integer.parseInt(tokens.get(3));
                    float iStep_edge = Float.parseFloat(tokens.get(4));
                    int nPt = Math.round(iStep_edge);
                    nPt = Math.max(nPt, 1);
        
                    // get values for interpolating line
                    double x1_edge = Double.parseDouble(tokens.get(5));
                    double y1_edge = Double.parseDouble(tokens.get(6));
                    double x2_edge = Double.parseDouble(tokens.get(7));
                    double y2_edge = Double.parseDouble(tokens.get(8));
                    double z_edge = Double.parseDouble(tokens.get(9));
        
                    // initialize slope
                    double mx = 0;
                    double my = 0;
        
                    // check for slope
                    if (edge_point_end > edge_point_start)
                    {
                      mx = (x2_edge - x1_edge) / (double) (edge_point_end - edge_point_start);
                      my = (y2_edge - y1_edge) / (double) (edge_point_end - edge_point_start);
                    }
        
                    // get number of edges
                    int nPoints = 1 + (edge_point_end - edge_point_start) / nPt;
        
                    // add edges to table
                    for (int n = 0;n<nPoints;)
                    {
                      // update global point counter
                      edgeIndex++;
        
                      // calculate local point counter
                      int nLocalPoint = edge_point_start + n * nPt;
        
                      // get the location based on increment
                      double lx = x1_edge + mx * (double) (nLocalPoint - edge_point_start);
                      double ly = y1_edge + my * (double) (nLocalPoint - edge_point_start);
        
                      // add values to table
                      int r = edgeTable.row_increment();
                      edgeTable.putInt(r, edgeIdColumn, edgeIndex);
                      edgeTable.putInt(r, edgePointColumn, nLocalPoint);
                      edgeTable.putInt(r, edgeLineColumn, pedge_line);
                      edgeTable.putInt(r, edgeFlagColumn, 1);
                      edgeTable.putDouble(r, edgeXColumn, lx);
                      edgeTable.putDouble(r, edgeYColumn, ly);
                      edgeTable.putDouble(r, edgeZColumn, z_edge);
                      n++;
                      if(importRows!=null)break;
        
                    }
                  }
                }
        }
        catch(Exception ex)
        {
                throw wrapException(ex);	
        }
        
        // #endregion
        // #endregion
  
        // read the next line
        nextLine = reader.readLine();
            if(importRows!=null)break;

      }
      reader.close();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }

  }

    private static Exception wrapException(Exception e)
{
    return e;
}

}
