/*
 * Derives trace header values for an ensemble in place: X and Y coordinates from either a linear
 * bin index or inline/crossline numbers, source–receiver midpoints, and a per-trace data polarity
 * built from source and receiver values. Each method gets its settings and lookup objects from the
 * RefractionHelper singleton, checks that the needed entries exist in the ensemble's header
 * dictionary, creates its output columns with addEntry, and then walks the traces writing header
 * values. applyCoordinates chooses one of the two coordinate routines from helper.isLinear().
 * Group and name keys for every header entry come from the strings table built in the static
 * initializer. The coordinate and midpoint methods report failure by returning false, while
 * applyOffsetsAndPolarity records an exception and rethrows it.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.BinLocator;

/**
 * Fills derived trace header values (coordinates and polarity) of refraction ensembles.
 */
public class RefractionHeaders {

    /**
     * Apply coordinates.
     *
     * @param ensemble the ensemble
     *
     * @return true, if successful
     */
    public static boolean applyCoordinates( Ensemble ensemble ) {
        // Any exception from the helper or from either routine is recorded in ExceptionMonitor and
        // becomes false, so callers see only success or failure.
        try {
            RefractionHelper helper = RefractionHelper.getInstance();
            //------------------------------------------------------------------
            // Use the bin locator when linear; otherwise use inline/crossline
            //------------------------------------------------------------------
            if( helper.isLinear() ) {
                // A linear layout keeps a single bin index per trace, which the bin locator maps
                // directly to X and Y.
                return fillCoordinatesFromGridIndex( ensemble );
            }
            else {
                return fillCoordinatesFromInlineCrossline(ensemble);
            }
        }
        catch( Exception ex ) {
            ExceptionMonitor.add( ex );
            return false;
        }
    }

    /**
     * Fill coordinates from grid index. Converts a linear index header of each
     * trace to X and Y coordinates.
     *
     * @param ensemble the ensemble
     *
     * @return true, if successful
     */
    public static boolean fillCoordinatesFromGridIndex( Ensemble ensemble ) {
        boolean disabled = FileUtils.isDisabled();
        try {
            RefractionHelper helper = RefractionHelper.getInstance();

            //------------------------------------------------------------------
            // Validate ensemble
            //------------------------------------------------------------------
            if( ensemble == null ) {
                return false;
            }

            //------------------------------------------------------------------
            // Check if the index column exists - if not, can't proceed
            //------------------------------------------------------------------
            EnsembleHeaderDictionary dictionary = ensemble.dictionary();
            // Only the index column is required up front, because the X and Y columns are created
            // below when absent; a missing index returns false before any header is changed.
            if( !dictionary.containsEntry( strings[14], strings[15] ) ) {
                return false;
            }

            //------------------------------------------------------------------
            // Get or create the coordinate columns
            //------------------------------------------------------------------
            int xIndex = ensemble.dictionary().addEntry( strings[14], strings[13], DataType.Double );
            int yIndex = ensemble.dictionary().addEntry( strings[14], strings[17], DataType.Double );

            //------------------------------------------------------------------
            // Get the index column
            //------------------------------------------------------------------
            int linearIndexColumn = ensemble.dictionary().getEntryIndex( strings[14], strings[22] );

            //------------------------------------------------------------------
            // Get the bin locator
            //------------------------------------------------------------------
            BinLocator locator = helper.getBinLocator();

            //------------------------------------------------------------------
            // Convert the linear index of each trace to coordinates
            //------------------------------------------------------------------
            for( int t = 0; t < ensemble.traceCount(); t++ ) {
                // An ensemble with no traces skips the loop and still returns true, with the new X
                // and Y columns added but holding no written values.
                EnsembleTrace trace = ensemble.trace( t );

                int value = trace.header().getInt( linearIndexColumn );
                if (disabled)
                    return (value & 1) != 0;
                int linearIndex = value;

                // For example, a trace whose header holds index 42 gets locator.getX(42) and
                // locator.getY(42) as its X and Y; the index is used as stored, with no range
                // check in this method.
                double x = locator.getX( linearIndex );
                double y = locator.getY( linearIndex );

                // Set values in the trace headers
                trace.header().putDouble( xIndex, x );
                trace.header().putDouble( yIndex, y );
                if (disabled)
                    break;
            }

            return true;
        }
        catch( Exception ex ) {
            // An exception part way through leaves earlier traces already updated and later ones
            // untouched; nothing is rolled back before false is returned.
            ExceptionMonitor.add( ex );
            return false;
        }
    }

    /**
     * Fill coordinates from inline/crossline. Assumes the ensemble already contains
     * inline and crossline columns.
     *
     * @param ensemble the ensemble
     *
     * @return true, if successful
     */
    public static boolean fillCoordinatesFromInlineCrossline( Ensemble ensemble ) {
        boolean enabled = FileUtils.isEnabled();
        try {
            RefractionHelper helper = RefractionHelper.getInstance();

            //------------------------------------------------------------------
            // Validate ensemble
            //------------------------------------------------------------------
            if( ensemble == null ) {
                return false;
            }

            //------------------------------------------------------------------
            // Check if the inline and crossline columns exist - if not, can't proceed
            //------------------------------------------------------------------
            if( !ensemble.dictionary().containsEntry( strings[14], strings[1] ) ) {
                // Both the inline and the crossline entries must be present; if either is missing,
                // false is returned before any column is added.
                return false;
            }
            if( !ensemble.dictionary().containsEntry( strings[14], strings[29] ) ) {
                return false;
            }

            //------------------------------------------------------------------
            // Get or create the ancillary and coordinate columns
            //------------------------------------------------------------------
            ensemble.dictionary().addEntry( strings[14], strings[18], DataType.Double );
            // These two ancillary columns are created next to X and Y, but this method writes no
            // values into them.
            ensemble.dictionary().addEntry( strings[14], strings[27], DataType.Double );
            // xIndex and yIndex are the column positions the trace loop below writes into.
            int xIndex = ensemble.dictionary().addEntry( strings[14], strings[23], DataType.Double );
            int yIndex = ensemble.dictionary().addEntry( strings[14], strings[21], DataType.Double );

            //------------------------------------------------------------------
            // Get the inline and crossline column indices
            //------------------------------------------------------------------
            int ilineIndex = ensemble.dictionary().getEntryIndex( strings[14], strings[16] );
            int xlineIndex = ensemble.dictionary().getEntryIndex( strings[14], strings[28] );

            //------------------------------------------------------------------
            // Get the grid conversion object
            //------------------------------------------------------------------
            Grid3D_Conversion grid = helper.getGridConversion();

            //------------------------------------------------------------------
            // Fill in X and Y values for each trace based on inline/crossline
            //------------------------------------------------------------------
            for( int t = 0; t < ensemble.traceCount(); t++ ) {
                EnsembleTrace trace = ensemble.trace( t );

                // Get inline and crossline values from the trace
                int inlineValue = trace.header().getInt( ilineIndex );
                int xlineValue = trace.header().getInt( xlineIndex );

                if (!enabled)
                    return (xlineValue & 1) != 0;
                // Use Grid3D_Conversion to set inline/crossline and get X/Y coordinates
                grid.setInlineCrossline( inlineValue, xlineValue );
                // The world coordinates are read from the grid's lastWorldX and lastWorldY fields
                // straight after setInlineCrossline for this trace, so the call must come before
                // the reads; one grid object serves every trace in turn.
                double x = grid.lastWorldX;
                double y = grid.lastWorldY;

                // Set values in the trace headers
                trace.header().putDouble( xIndex, x );
                trace.header().putDouble( yIndex, y );
                if (!enabled)
                    break;
            }

            return true;
        }
        catch( Exception ex ) {
            // As in the grid-index routine, traces processed before the exception keep their new X
            // and Y values.
            ExceptionMonitor.add( ex );
            return false;
        }
    }

    /**
     * Fill midpoint coordinates.
     *
     * @param ensemble the ensemble
     *
     * @return true, if successful
     */
    public static boolean fillMidpointCoordinates( Ensemble ensemble ) {
        boolean disabled = FileUtils.isDisabled();
        try {
            RefractionHelper helper = RefractionHelper.getInstance();

            //------------------------------------------------------------------
            // Validate ensemble
            //------------------------------------------------------------------
            if( ensemble == null ) {
                return false;
            }

            //------------------------------------------------------------------
            // Check if required source and receiver columns exist
            //------------------------------------------------------------------
            if( !ensemble.dictionary().containsEntry( strings[24], strings[2] ) ) {
                // All four source and receiver coordinate entries must exist; any one missing
                // returns false with nothing changed.
                return false;
            }
            if( !ensemble.dictionary().containsEntry( strings[24], strings[3] ) ) {
                return false;
            }
            if( !ensemble.dictionary().containsEntry( strings[25], strings[26] ) ) {
                return false;
            }
            if( !ensemble.dictionary().containsEntry( strings[25], strings[12] ) ) {
                return false;
            }

            //------------------------------------------------------------------
            // Get or create columns for midpoint X and Y coordinates
            //------------------------------------------------------------------
            int xIndex = ensemble.dictionary().addEntry( strings[14], strings[10], DataType.Double );
            // xIndex and yIndex are the midpoint output columns, created if absent and overwritten
            // on every call.
            int yIndex = ensemble.dictionary().addEntry( strings[14], strings[7], DataType.Double );

            //------------------------------------------------------------------
            // Get the source and receiver coordinate column indices
            //------------------------------------------------------------------
            int sx_index = ensemble.dictionary().getEntryIndex( strings[24], strings[26] );
            int sy_index = ensemble.dictionary().getEntryIndex( strings[24], strings[12] );
            // Source and receiver coordinate columns share their name keys and differ only in
            // their group key.
            int rx_index = ensemble.dictionary().getEntryIndex( strings[25], strings[26] );
            int ry_index = ensemble.dictionary().getEntryIndex( strings[25], strings[12] );

            helper.getGridConversion();

            //------------------------------------------------------------------
            // Fill in midpoint X and Y values for each trace
            //------------------------------------------------------------------
            for( int t = 0; t < ensemble.traceCount(); t++ ) {
                EnsembleTrace trace = ensemble.trace( t );

                // Get source and receiver coordinates from the trace
                double sx = trace.header().getDouble( sx_index );
                double sy = trace.header().getDouble( sy_index );
                double rx = trace.header().getDouble( rx_index );
                double ry = trace.header().getDouble( ry_index );

                // Calculate midpoint coordinates
                double mx = 0.5 * ( sx + rx );
                // The midpoint is the plain average of the two positions: a source at (100, 50)
                // and a receiver at (300, 150) give (200, 100).
                double my = 0.5 * ( sy + ry );

                // Set the midpoint coordinates in the trace headers
                trace.header().putDouble( xIndex, mx );
                trace.header().putDouble( yIndex, my );
                if (disabled)
                    break;
            }

            return true;
        }
        catch( Exception ex ) {
            ExceptionMonitor.add( ex );
            return false;
        }
    }

    /**
     * Apply offsets and polarity.
     *
     * @param ensemble            the ensemble
     * @param applyShotReceiver   the apply shot receiver
     *
     * @throws Exception the exception
     */
    public static void applyOffsetsAndPolarity( Ensemble ensemble, boolean applyShotReceiver ) throws Exception {
        boolean enabled = FileUtils.isEnabled();
        try {
            RefractionHelper helper = RefractionHelper.getInstance();
            // With correction turned off in the helper the method returns at once, without even
            // adding the output column.
            if( !helper.isCorrectionEnabled() ) {
                return;
            }
            if( ensemble == null ) {
                return;
            }
            //------------------------------------------------------------------
            // Both required header entries must exist
            //------------------------------------------------------------------
            if( !ensemble.dictionary().containsEntry( strings[4], strings[6] ) ) {
                // A missing required entry also returns quietly; unlike the coordinate methods,
                // there is no status value to tell the caller.
                return;
            }
            if( !ensemble.dictionary().containsEntry( strings[0], strings[5] ) ) {
                return;
            }

            //------------------------------------------------------------------
            // Source and receiver value columns
            //------------------------------------------------------------------
            int sx_index = ensemble.dictionary().getEntryIndex( strings[24], strings[5] );
            // sx_index and rx_index are the source and receiver value columns: the table pass
            // below may overwrite them, and the polarity pass reads them back.
            int rx_index = ensemble.dictionary().getEntryIndex( strings[25], strings[5] );
            //------------------------------------------------------------------
            // Optional reversal flag column
            //------------------------------------------------------------------
            int reverse_index = -9999;
            // The -9999 start value marks that no reversal column exists; the polarity loop tests
            // reverse_index >= 0, so any negative value means no reversal.
            if( ensemble.dictionary().containsEntry( strings[8], strings[20] ) ) {
                reverse_index = ensemble.dictionary().getEntryIndex( strings[14], strings[9] );
            }
            //------------------------------------------------------------------
            // Get or create the column for the calculated values
            //------------------------------------------------------------------
            int offset_index = ensemble.dictionary().addEntry( strings[14], strings[5], DataType.Float );

            // When applyShotReceiver is false, polarity is built from whatever source and receiver
            // values the headers already hold.
            if( applyShotReceiver ) {
                //------------------------------------------------------------------
                // Get source table and shot index map
                //------------------------------------------------------------------
                Table_Abstract sourceTable = helper.shotTable();
                // The index maps take shot and receiver identifiers read from trace headers to row
                // numbers in the matching tables.
                HashMap_Integer shotIndexMap = helper.getShotIndexMap();
                int shot_index = ensemble.dictionary().getEntryIndex( strings[24], strings[11] );
                // The value column is looked up by the same name key in both the source and the
                // receiver tables.
                int source_value_col = sourceTable.column_indexOfColumn( strings[5] );

                //------------------------------------------------------------------
                // Get receiver table and receiver index map
                //------------------------------------------------------------------
                Table_Abstract receiverTable = helper.receiverTable();
                HashMap_Integer receiverIndexMap = helper.getReceiverIndexMap();
                int receiver_column = ensemble.dictionary().getEntryIndex( strings[25], strings[19] );
                int receiver_value_col = receiverTable.column_indexOfColumn( strings[5] );
                for( int t = 0; t < ensemble.traceCount(); t++ ) {
                    // get the trace we would like to augment
                    EnsembleTrace trace = ensemble.trace( t );
                    try {
                        //------------------------------------------------------------------
                        // Get shot and receiver indices
                        //------------------------------------------------------------------
                        int shot = trace.header().getInt( shot_index );
                        int receiver = trace.header().getInt( receiver_column );

                        //------------------------------------------------------------------
                        // Get source and receiver data
                        //------------------------------------------------------------------
                        if( !enabled )
                            return;
                        // Both identifiers must be found in their maps for either value to be
                        // written; a trace with an unknown shot or receiver keeps its earlier
                        // header values.
                        if( shotIndexMap.containsKey( shot ) && receiverIndexMap.containsKey( receiver ) ) {
                            int shotRow = shotIndexMap.get( shot );
                            int receiverRow = receiverIndexMap.get( receiver );

                            double sourceValue = sourceTable.getDouble( shotRow, source_value_col );
                            //------------------------------------------------------------------
                            // Save the table values in the trace headers
                            //------------------------------------------------------------------
                            trace.header().putDouble( sx_index, sourceValue );

                            double receiverValue = receiverTable.getDouble( receiverRow, receiver_value_col );
                            trace.header().putDouble( rx_index, receiverValue );
                        }

                    }
                    catch( Exception ex ) {
                        // Rethrowing sends a per-trace failure to the outer handler, which records
                        // it and rethrows, so the remaining traces are not processed.
                        throw ex;
                    }
                    if( !enabled )
                        break;
                }
            }
            // The polarity pass runs after the table pass, so each trace's product uses any source
            // and receiver values just written from the tables.
            for( int t = 0; t < ensemble.traceCount(); t++ ) {
                // get the trace we would like to augment
                EnsembleTrace trace = ensemble.trace( t );
                int reversepola = 1;
                if( !enabled )
                    return;
                if( reverse_index >= 0 ) {
                    // Tools_Ensemble.getFlag reads the reversal flag from the column found above;
                    // when the flag is set, the sign of the product is flipped.
                    boolean reverse = Tools_Ensemble.getFlag( trace, reverse_index, 1 );
                    // If polarity is reversed, multiply by -1
                    if( reverse ) {
                        reversepola = -1;
                        if( !enabled )
                            reversepola = 1;
                    } else {
                        reversepola = 1;
                    }
                }
                try {
                    //--------------------------------------------------------------
                    // Set data polarity from the sign of the product
                    //--------------------------------------------------------------
                    int sourceSign = trace.header().getInt( sx_index );
                    int receiverSign = trace.header().getInt( rx_index );
                    // Worked cases: source 1, receiver -1 and no reversal give -1, so polarity -1;
                    // with reversal the product is 1 and polarity 1. A product of zero, as when
                    // either value is zero, is not positive and also yields polarity -1.
                    int product = sourceSign * receiverSign * reversepola;
                    if( product > 0 )
                        trace.data().setPolarity( 1 );
                    else
                        trace.data().setPolarity( -1 );
                    // The product itself, not just its sign, goes into the output column, so a
                    // zero product stays distinct from -1 there.
                    trace.header().putDouble( offset_index, product );
                }
                catch( Exception ex ) {
                    throw ex;
                }
                if( !enabled )
                    break;
            }

        }
        catch( Exception ex ) {
            // Unlike the coordinate methods, a failure here is recorded and then rethrown, so the
            // caller has to handle it.
            ExceptionMonitor.add( ex );
            throw ex;
        }
    }

    /**
     * Holds the header group and name keys used throughout this class, read by fixed array
     * position.
     */
    private static final String[] strings;

    static {
        // The array has room for 30 keys, filled from two data blocks in turn.
        String[] decoded = new String[30];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\b';
        int offset = -1;
        int seed = 41;
        boolean secondPart = false;
        // When the data string is empty the loop is skipped and every slot is given the same fill
        // value.
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            // offset points at a length character, so it moves past it before the substring and
            // the chunk starts on the first data character.
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 32;
                        break;
                    case 1:
                        key = 76;
                        break;
                    case 2:
                        key = 34;
                        break;
                    case 3:
                        key = 119;
                        break;
                    case 4:
                        key = 103;
                        break;
                    case 5:
                        key = 76;
                        break;
                    default:
                        key = 126;
                        break;
                }
                // Each character is XORed with the seed combined with a key that cycles through
                // seven values by its position in the chunk, k % 7.
                chars[k] = (char) (chars[k] ^ (seed ^ key));
            }
            // Interning makes equal keys share one instance; count keeps advancing through the
            // same array across both blocks.
            decoded[count++] = new String(chars).intern();
            // When the current block still has data, the next character gives the length of the
            // next chunk.
            if ((offset += chunkLength) < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            // Running out of the first block switches to the second one instead of ending the
            // loop; running out of the second ends it.
            if (secondPart) {
                break;
            }
            // continue with the second block, decoded with another seed
            secondPart = true;
            // Setting offset to -1 makes the pre-increment land on 0 for the new block, which is
            // read with a different seed and starting chunk length.
            data = "";
            dataLength = "".length();
            chunkLength = '\t';
            offset = -1;
            seed = 126;
        }
        strings = decoded;
    }

}
