/*
 * Rebuilds a 3D measurement volume by pooling voxels into square blocks per z slice, filling
 * blocks whose confidence is too low from their confident neighbours, and writing a blended
 * estimate back into the measurement array. The two initialize methods must run first: they set
 * the sizes, hold the input arrays and allocate the block tables. reconstruct then calls
 * averageVoxels, refine (with estimateVoxel, copyState and computeZRange), smooth and
 * computeRanges in that order. Those steps share the reconstruction and confidence tables plus
 * their snapshot copies in smoothed and previousConfidence. The results end up in measurements and
 * weightSum, which are overwritten in place.
 */
package com.BrasaLin.Refraction.Tomography.VNS;

import com.SoldeBex.Windows.Shared.IProgressMonitor;

/** Tomographic reconstruction class
 */

public class TomographyReconstructor {

    // Data dimensions
    protected int sizeX = 0, sizeY = 0, sizeZ = 0;

    // Measurements
    protected float measurements[][][];

    // Weight sums
    protected float weightSum[][][];

    // Temporary data
    protected float estimate[][][];

    /**
     * Per-voxel weights, indexed [x][y][z] like measurements; they give each measurement's share
     * in averageVoxels and in the final blend.
     */
    protected float weights[][][];

    protected float geometry[][];

    // Reconstructed slice
    protected float reconstruction[][][];

    // Temporary data
    protected float confidence[][][];

    /**
     * Has two roles: copyState fills it with a snapshot of reconstruction for refine and
     * estimateVoxel to read, and smooth uses it as its output buffer before copying it back.
     */
    protected float smoothed[][][];

    /**
     * Snapshot of confidence taken by copyState, so a refine pass tests only values that were
     * confident before the pass began and not ones filled in during it.
     */
    protected float previousConfidence[][][];

    // 2D mask
    protected boolean mask[][];

    // Block size and block count
    protected int blockSize, blocksX, blocksY;

    // Confidence threshold
    protected float threshold = 10;

    // Confidence limits
    protected float maxWeight = 0, meanWeight = 1, meanDensity = 9;

    // Maximum passes
    protected int maxPasses = 1;

    // Smoothing kernel
    protected int kernelMode = 1;

    // Smoothing weights
    protected float kernelWeights[];

    // Z range of confident blocks
    protected int minZ = 0, maxZ = 0;

    // Progress monitor
    protected IProgressMonitor progressMonitor;

    // Encoded message table
    private static final String[] strings;

    static {

        // Fourteen entries; reconstruct and refine pick status and log texts from this table by
        // index.
        String[] decoded = new String[14];

        int count = 0;

        String data = "";

        int dataLength = "".length();

        char chunkLength = ',';

        int position = -1;

        // With no encoded data the table is filled and stored at once and the chunk loop never
        // runs; otherwise the loop below builds the table one chunk at a time.
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
        outer:
        while (true) {

            int key = 80;

            ++position;

            // Each chunk's length is read from the character just before it, so position moves
            // past that length character and then past the chunk.
            String chunk = data.substring(position, position + chunkLength);

            int mode = -1;

            while (true) {

                char[] chars = chunk.toCharArray();

                for (int index = 0; index < chars.length; index++) {

                    int shift;

                    switch (index % 7) {

                        case 0:
                            shift = 95;
                            break;

                        case 1:
                            shift = 72;
                            break;

                        case 2:
                            shift = 70;
                            break;

                        case 3:
                            shift = 68;
                            break;

                        case 4:
                            shift = 35;
                            break;

                        case 5:
                            shift = 91;
                            break;

                        default:
                            shift = 51;
                            break;
                        }

                    // Each character is XORed with the current key combined with a shift picked by
                    // its index modulo 7; the key is 80 for the first chunk read at the loop head
                    // and 30 for the chunk read at the bottom of the inner loop.
                    chars[index] = (char)(chars[index] ^ (key ^ shift));
                    }

                String value = new String(chars).intern();

                // mode is -1 for a chunk read at the top of the outer loop and 0 for the one read
                // at the bottom of the inner loop; both store the decoded value, and the table is
                // assigned once position passes the end of the data.
                if (mode == 0) {

                    decoded[count++] = value;

                    if ((position += chunkLength) >= dataLength) {

                        strings = decoded;

                        break outer;
                        }

                    chunkLength = data.charAt(position);
                    }

                else {

                    decoded[count++] = value;

                    if ((position += chunkLength) < dataLength) {

                        chunkLength = data.charAt(position);

                        continue outer;
                        }

                    data = "";

                    dataLength = "".length();

                    chunkLength = '1';

                    position = -1;
                    }

                key = 30;

                ++position;

                chunk = data.substring(position, position + chunkLength);

                mode = 0;
                }
            }
        }

    /** Initialize reconstruction tables
    */

    public void initialize(TomographyData dataSource, int aBlockSize, int aMaxPasses) {

        // Any exception is printed and swallowed, so a failed setup returns normally with only
        // some fields assigned.
        try {

            // Store max passes.
            maxPasses = aMaxPasses;

            // Compute block size, block count.
            blockSize = Math.max(3, aBlockSize);

            sizeX = dataSource.getSizeX();

            sizeY = dataSource.getSizeY();

            sizeZ = dataSource.getSizeZ();

            mask = dataSource.getMask();

            geometry = dataSource.getGeometry();

            measurements = dataSource.getMeasurements();

            weightSum = dataSource.getWeightSum();

            // Only this buffer is allocated here; the other voxel arrays are the ones the data
            // source returns, and reconstruct writes into measurements and weightSum.
            estimate = new float[dataSource.getSizeX()][dataSource.getSizeY()][dataSource.getSizeZ()];

            weights = dataSource.getWeights();

            // The extra block covers the remainder. sizeX=10, blockSize=3 gives 4 blocks over x
            // 0-2, 3-5, 6-8 and 9. With sizeX=9 there are still 4, and the last one starts at 9,
            // past the data, so averageVoxels leaves it empty.
            blocksX = 1 + sizeX / blockSize;
            blocksY = 1 + sizeY / blockSize;

            // Initialize tables.
            reconstruction = new float[blocksX][blocksY][sizeZ];
            confidence = new float[blocksX][blocksY][sizeZ];
            smoothed = new float[blocksX][blocksY][sizeZ];
            previousConfidence = new float[blocksX][blocksY][sizeZ];

            // Initialize kernel.
            int kernelSize = Math.max(blocksX + 1, blocksY + 1);

            // kernelSize exceeds the largest block distance in either axis (blocksX-1 or
            // blocksY-1), so smooth can index kernelWeights by any block offset. Weights fall as
            // 10/(2+d): 5 at d=0, about 3.33 at d=1, 2.5 at d=2.
            kernelWeights = new float[kernelSize];

            for (int i = 0; i < kernelSize; i++)

                kernelWeights[i] = 10f / (2f + i);
            }

        catch(Exception exception) {

            exception.printStackTrace();
            }
        }

    /** Initialize reconstruction tables
    */

    public void initializeArrays(int aSizeX, int aSizeY, int aSizeZ,
        float aGeometry[][], float aMeasurements[][][], float aWeightSum[][][],
        float aWeights[][][], int aBlockSize, int aMaxPasses) {

        // Same setup as initialize, but from raw arrays; the arrays are held by reference, so
        // reconstruct changes the caller's measurements and weightSum directly.
        try {

            // Store max passes.
            maxPasses = aMaxPasses;

            // Compute block size, block count.
            blockSize = Math.max(3, aBlockSize);

            sizeX = aSizeX;

            sizeY = aSizeY;

            sizeZ = aSizeZ;

            geometry = aGeometry;

            measurements = aMeasurements;

            weightSum = aWeightSum;

            estimate = new float[sizeX][sizeY][sizeZ];

            weights = aWeights;

            // Mask the columns that rays reached.
            mask = new boolean[sizeX][sizeY];

            // A column (x, y) is masked in if any of its z weights is positive; averageVoxels uses
            // only masked columns, and reconstruct skips unmasked ones unless careless is set.
            for (int i = 0; i < sizeX; i++)

                for (int j = 0; j < sizeY; j++)

                    for (float w : aWeights[i][j]) if (w > 0f) mask[i][j] = true;

            // Same block count rule as in initialize.
            blocksX = 1 + sizeX / blockSize;
            blocksY = 1 + sizeY / blockSize;

            // Initialize tables.
            reconstruction = new float[blocksX][blocksY][sizeZ];
            confidence = new float[blocksX][blocksY][sizeZ];
            smoothed = new float[blocksX][blocksY][sizeZ];
            previousConfidence = new float[blocksX][blocksY][sizeZ];

            // Initialize kernel.
            int kernelSize = Math.max(blocksX + 1, blocksY + 1);

            kernelWeights = new float[kernelSize];

            for (int i = 0; i < kernelSize; i++)

                kernelWeights[i] = 10f / (2f + i);
            }

        catch(Exception exception) {

            exception.printStackTrace();
            }
        }

    /** Emit message into progress monitor.
    */

    protected void setStatus(String aMessage) {

        try {

            // Works with no monitor; messages are then dropped.
            if (progressMonitor != null)

                progressMonitor.setMessage_Level2(aMessage);
            }

        catch(Exception exception) {

            exception.printStackTrace();
            }
        }

    /** Reconstruct from measurements.
    */

    public void reconstruct(IProgressMonitor aProgressMonitor,
        int aRadius, double azimuthFactor,
        int colorsAhead, float aVerticalDecay, int kernelMode,
        boolean estimate, boolean careless) {

        try {

            // The monitor is kept in a field so setStatus can use it from the helper methods.
            progressMonitor = aProgressMonitor;

            System.out.println(strings[4] + kernelMode + strings[5] + maxPasses);

            System.out.println(strings[7] + careless);

            // Stored for refine, which picks its edge decay factors from it.
            this.kernelMode = kernelMode;

            setStatus(strings[1]);

            // Compute initial weight image.
            averageVoxels();

            computeRanges(strings[13]);

            // maxWeight is the largest summed block weight from averageVoxels; below 1.5 no block
            // carries enough data, so the volume is left untouched.
            if (maxWeight < 1.5f)

                return;

            // Compute threshold.
            threshold = Math.min(maxWeight / 5, 10);

            // The threshold is maxWeight/5 clamped to 5..10. maxWeight=30 gives 6, maxWeight=100
            // gives 10, and maxWeight=10 gives 2, which is raised to 5.
            threshold = Math.max(5, threshold);

            setStatus(strings[0]);

            // Estimate missing data.
            boolean success = refine();

            // refine fails when no block has confidence of at least 1 or when the gaps are still
            // not filled by its tenth pass; measurements are then left as they were.
            if (!success)

                return;

            computeRanges(strings[6]);

            setStatus(strings[11]);

            // Blur image.
            smooth(aRadius, colorsAhead);

            computeRanges(strings[8]);

            // Mean voxel weight over the whole volume, stored in meanDensity.
            double totalWeight = 0;

            for (int i = 0; i < sizeX; i++)

                for (int j = 0; j < sizeY; j++)

                    for (int k = 0; k < sizeZ; k++)

                        totalWeight += weights[i][j][k];

            meanDensity = (float)(totalWeight / (sizeX * sizeY * sizeZ));

            // Compute maximum influence.
            float maxInfluence = blockSize * blockSize;

            // Initialize values.
            int number = 0;

            // number counts voxels that got no interpolated value. count tallies weak or invalid
            // results, either in the blend or after interpolation.
            int count = 0;

            setStatus(strings[2]);

            // Initialize estimate.
            for (int i = 0; i < sizeX; i++)

                for (int j = 0; j < sizeY; j++)

                    for (int k = 0; k < sizeZ; k++) {

                        // Compute block number.
                        int bx = i / blockSize;

                        int by = j / blockSize;

                        // Get reconstructed value.
                        float reconstructedValue = confidence[bx][by][k];

                        // The block value from the pipeline, which has been smoothed and possibly
                        // filled; its confidence, read just above, sets how much the block pulls
                        // the result.
                        float actualValue = reconstruction[bx][by][k];

                        // Scaling by blockSize squared puts one voxel's weight on a footing with a
                        // whole block's summed confidence.
                        float weightValue = maxInfluence * weights[i][j][k];

                        float measurementValue = measurements[i][j][k];

                        if (weightValue < 1)

                            ++count;

                        // aVerticalDecay splits the trust: 1 uses only the block value, 0 only the
                        // voxel's own measurement.
                        reconstructedValue *= aVerticalDecay;

                        weightValue *= (1 - aVerticalDecay);

                        // Interpolate.
                        float average = (reconstructedValue * actualValue + weightValue * measurementValue) / (reconstructedValue + weightValue);

                        // Check average.
                        if (Math.abs(average) < 1E-5f) {

                            ++count;
                            }

                        // The average is a weighted mean. With decay 0.5, block confidence 20
                        // gives 10, and voxel weight 2 with blockSize 3 gives 9. A block value of
                        // 4 and a measurement of 6 then blend to (40+54)/19, about 4.95. If both
                        // weights are zero the result is 0/0, which is NaN and is counted here.
                        // weightSum is then overwritten with the combined weight.
                        if (Float.isNaN(average) || Float.isInfinite(average)) {

                            ++count;
                            }

                        // Store result.
                        this.estimate[i][j][k] = average;

                        // Add in weights.
                        weightSum[i][j][k] = reconstructedValue + weightValue;
                        }

            // Per-slice maximums of the blended weight and the raw weight.
            double mas[] = new double[sizeZ];
            double masw[] = new double[sizeZ];

            for (int x = 0; x < sizeX; x++)

                for (int y = 0; y < sizeY; y++)

                    for (int z = 0; z < sizeZ; z++) {

                        mas[z] = Math.max(mas[z], weightSum[x][y][z]);

                        masw[z] = Math.max(masw[z], weights[x][y][z]);
                        }

            setStatus(strings[10]);

            // The radius is clamped to 1..10, so voxelRange below is at most 30 and stays within
            // the 120 entries of expTerms.
            aRadius = Math.max(aRadius, 1);

            aRadius = Math.min(aRadius, 10);

            double minNoticeable = 0.5f;

            // The decay rate is chosen so that a weight halves every aRadius voxels. aRadius=2
            // gives a rate of about 0.347, so expTerms[2]=0.5 and expTerms[4]=0.25.
            double radius = -Math.log(minNoticeable) / aRadius;

            double expTerms[] = new double[120];

            for (int i = 0; i < expTerms.length; i++)

                expTerms[i] = Math.exp(-radius * i);

            // Interpolate measurements from the estimate.
            for (int i = 0; i < sizeX; i++) {

                // Progress is reported once per x column as the integer percentage done.
                int completion = (int)(100.0 * i / sizeX);

                String message = String.format(strings[12], completion);

                setStatus(message);

                for (int j = 0; j < sizeY; j++) {

                    // Columns that no ray reached keep their measurements unless careless is set.
                    if (!careless && !mask[i][j])

                        continue;

                    // Process all z values.
                    for (int k = 0; k < sizeZ; k++) {

                        // Construct a search window of neighborhood measurements.
                        int checkZ = k;

                        // Get earliest voxel to check.
                        int voxelRange = Math.max(11, 3 * aRadius);

                        // The window reaches at least 11 voxels each way in x and y and is clipped
                        // at the volume edges; only slice k itself (checkZ) is sampled.
                        int minX = Math.max(i - voxelRange, 0);

                        int maxX = Math.min(i + voxelRange, sizeX - 1);

                        int minY = Math.max(j - voxelRange, 0);

                        int maxY = Math.min(j + voxelRange, sizeY - 1);

                        // These locals shadow the minZ and maxZ fields for the rest of this loop
                        // body.
                        int minZ = Math.max(k - colorsAhead, 0);

                        int maxZ = Math.min(k + colorsAhead, sizeZ - 1);

                        // Accumulate result.
                        double total = 0;

                        // Each term adds at least 1E-6, so sampleWeight is never zero. The
                        // measurement is replaced only when the summed weight exceeds 1; otherwise
                        // it keeps its old value.
                        double sampleWeight = 1E-20f;

                        for (int ix = minX; ix <= maxX; ix++) {

                            float factorX = (float)expTerms[Math.abs(ix - i)];

                            for (int iy = minY; iy <= maxY; iy++) {

                                float factorY = (float)expTerms[Math.abs(iy - j)];

                                {

                                    // Get sample.
                                    float weight = factorX * factorY * weightSum[ix][iy][checkZ];

                                    // Limit minimum weight of any one term.
                                    weight = Math.max(weight, 1E-6f);

                                    float measurementValue = this.estimate[ix][iy][checkZ];

                                    total += measurementValue * weight;

                                    sampleWeight += weight;
                                    }
                                }
                            }

                        // Interpolate from existing data if possible.
                        if (sampleWeight > 1) {

                            // Merge data with current estimate.
                            measurements[i][j][k] = (float)(total / sampleWeight);
                            }

                        else {

                            // Counts voxels whose neighbourhood was too weak to interpolate.
                            ++number;
                            }

                        // Count near-zero and invalid values.
                        if (Math.abs(measurements[i][j][k]) < 1E-5f) {

                            ++count;
                            }

                        if (Float.isNaN(measurements[i][j][k]) || Float.isInfinite(measurements[i][j][k])) {

                            ++count;
                            }
                        }
                    }
                }

            // This is the boolean parameter, not the estimate buffer, which the loops reach
            // through this.estimate.
            if (estimate) {

                setStatus(strings[3]);

                // Prevent gains from occurring from back to front.
                for (int i = 0; i < sizeX; i++) {

                    for (int j = 0; j < sizeY; j++) {

                        // Walking forward in z, each value is capped at the one before it, so
                        // values never rise with depth. Values 5, 7, 3 become 5, 5, 3.
                        for (int k = 1; k < sizeZ; k++) {

                            if (measurements[i][j][k] > measurements[i][j][k - 1]) {

                                measurements[i][j][k] = measurements[i][j][k - 1];
                                }
                            }
                        }
                    }
                }
            }

        catch(Exception exception) {

            exception.printStackTrace();
            }
        }

    /** Compute value and confidence ranges of each slice.
    */

    protected void computeRanges(String title) {

        try {

            // For each slice, scans every block for the lowest and highest confidence and
            // reconstruction value.
            for (int k = 0; k < sizeZ; k++) {

                double minimumWeight = Double.MAX_VALUE;

                double maximumWeight = Double.MIN_VALUE;

                double minimumValue = Double.MAX_VALUE;

                double maximumValue = Double.MIN_VALUE;

                for (int i = 0; i < blocksX; i++)

                    for (int j = 0; j < blocksY; j++) {

                        minimumWeight = Math.min(confidence[i][j][k], minimumWeight);

                        maximumWeight = Math.max(confidence[i][j][k], maximumWeight);

                        minimumValue = Math.min(reconstruction[i][j][k], minimumValue);

                        maximumValue = Math.max(reconstruction[i][j][k], maximumValue);
                        }

                // Densities are taken as the reciprocal of the value scaled by 1000; a zero value
                // gives an infinite result in double arithmetic.
                double minimumDensity = 1000.0 / minimumValue;

                double maximumDensity = 1000.0 / maximumValue;
                }
            }

        catch(Exception exception) {

            exception.printStackTrace();
            }
        }

    /** Smooth reconstructed data after reconstruction has been performed.
    */

    public void smooth(int aBaseRadius, int zRadius) {

        try {

            // Each slice is smoothed with a window whose size depends on that slice's highest
            // block confidence.
            for (int k = 0; k < sizeZ; k++) {

                // Compute maximum confidence.
                double totalConfidence = 0;

                double maximum = 0;

                for (int i = 0; i < blocksX; i++)

                    for (int j = 0; j < blocksY; j++) {

                        totalConfidence += confidence[i][j][k];

                        maximum = Math.max(maximum, confidence[i][j][k]);
                        }

                for (int i = 0; i < blocksX; i++)

                    for (int j = 0; j < blocksY; j++) {

                        // Compute radius based on confidence deficit.
                        int radius = (int)(maximum / (0.01 + confidence[i][j][k]));

                        // Blocks with low confidence get wider windows. With a slice maximum of
                        // 20, confidence 2 gives 9 (9.95 truncated) and confidence 20 gives 0; the
                        // result is capped at 30 and aBaseRadius is added on top.
                        radius = Math.min(radius, 30);

                        radius = Math.max(radius, 0);

                        radius += aBaseRadius;

                        // Build a filter and compute weighted average.
                        int minBlockX = Math.max(i - radius, 0);

                        int maxBlockX = Math.min(i + radius, blocksX - 1);

                        int minBlockY = Math.max(j - radius, 0);

                        int maxBlockY = Math.min(j + radius, blocksY - 1);

                        int minBlockZ = Math.max(k - zRadius, 0);

                        int maxBlockZ = Math.min(k + zRadius, sizeZ - 1);

                        // The tiny start value keeps a window with zero total confidence from
                        // dividing by zero; such a block then smooths to 0.
                        float division = 1E-20f;

                        float sum = 0;

                        for (int ix = minBlockX; ix <= maxBlockX; ix++) {

                            float xf = kernelWeights[Math.abs(ix - i)];

                            for (int iy = minBlockY; iy <= maxBlockY; iy++) {

                                float yf = kernelWeights[Math.abs(iy - j)];

                                for (int iz = minBlockZ; iz <= maxBlockZ; iz++) {

                                    // Z falls off sharply: weight 1 at the same slice, about 0.091
                                    // one slice away and about 0.048 two slices away.
                                    float zf = 0.1f / (0.1f + Math.abs(iz - k));

                                    // Each neighbour also counts in proportion to its confidence,
                                    // so filled or well-measured blocks dominate the average.
                                    float weight = xf * yf * zf * confidence[ix][iy][iz];

                                    float confidenceValue = reconstruction[ix][iy][iz];

                                    sum += weight * confidenceValue;

                                    division += weight;
                                    }
                                }
                            }

                        // Store result.
                        smoothed[i][j][k] = sum / division;
                        }
                }

            // Results go to smoothed first, so every block in the pass is averaged from unsmoothed
            // neighbours; the copy back below then replaces reconstruction.
            double averaged = 0;

            // Install smoothed values.
            for (int k = 0; k < sizeZ; k++)

                for (int i = 0; i < blocksX; i++)

                    for (int j = 0; j < blocksY; j++) {

                        reconstruction[i][j][k] = smoothed[i][j][k];

                        averaged += confidence[i][j][k];
                        }

            // Mean block confidence over all slices.
            this.meanWeight = (float)(averaged / (sizeZ * blocksX * blocksY));
            }

        catch(Exception exception) {

            exception.printStackTrace();
            }
        }

    /** Repeatedly refine solution until all values are computed.
    */

    protected boolean refine() {

        // Exceptions are printed and reported as failure.
        try {

            // If no block has confidence, stop.
            computeZRange();

            // computeZRange leaves minZ above maxZ when no block reaches confidence 1, so there is
            // nothing to build from.
            if (minZ > maxZ)

                return false;

            // Interpolate missing slices.
            boolean changed = true;

            // The pass counter is checked before work, so at most nine passes run; reaching the
            // tenth returns failure.
            int passes = 0;

            int radius = 25, colorsAhead = 0;

            while (changed) {

                if (++passes >= 10)

                    return false;

                // Reset flag.
                changed = false;

                // Save state.
                copyState();

                // Process all z values.
                for (int k = minZ; k <= maxZ; k++)

                    for (int i = 0; i < blocksX; i++)

                        for (int j = 0; j < blocksY; j++) {

                            // Only blocks below the threshold in the snapshot are filled, and only
                            // within the z range that holds confident data.
                            if (previousConfidence[i][j][k] < threshold) {

                                // A failed estimate marks the pass as unfinished, so another pass
                                // runs with a wider search.
                                boolean success = estimateVoxel(i, j, k, radius, colorsAhead);

                                if (!success)

                                    changed = true;
                                }
                            }

                // Each retry widens the block search by 42 and the z reach by one slice, starting
                // from 25 blocks and the same slice only.
                radius += 42;

                ++colorsAhead;
                }

            // Save state into buffers.
            copyState();

            setStatus(strings[9]);

            // Flatten edges of image for better blending.
            for (int j = 0; j < blocksY; j++)

                for (int i = 0; i < blocksX; i++) {

                    // Compute delta.
                    float confidenceValue = smoothed[i][j][maxZ];

                    // Slices beyond maxZ are carried outward from the last confident slice's
                    // snapshot, shrinking by 0.995 per slice (0.98 when kernelMode is 1).
                    float underDecay = 0.995f;

                    if (kernelMode == 1)

                        underDecay = 0.98f;

                    int offset = 0;

                    for (int k = maxZ + 1; k < sizeZ; k++) {

                        // Only the first four extrapolated slices decay; after that the factor is
                        // 1, so the value stays flat. With kernelMode 1 and a start of 100: 98,
                        // 96.04, 94.12, 92.24, and then 92.24 onward.
                        if (offset > 3)

                                underDecay = 1;

                        confidenceValue = confidenceValue * underDecay;

                        reconstruction[i][j][k] = confidenceValue;

                        ++offset;
                        }

                    // Build delta.
                    confidenceValue = smoothed[i][j][minZ];

                    // Slices before minZ are carried from the first confident slice and grow by
                    // 1.005 (1.02 when kernelMode is 1) for the first four slices, then stay
                    // constant. Confidence for these slices is not changed.
                    float overDecay = 1.005f;

                    if (kernelMode == 1)

                        overDecay = 1.02f;

                    offset = 0;

                    for (int k = minZ - 1; k >= 0; k--) {

                        if (offset > 3)

                                overDecay = 1;

                        confidenceValue = confidenceValue * overDecay;

                        reconstruction[i][j][k] = confidenceValue;

                        ++offset;
                        }
                    }
            }

        catch(Exception exception) {

            exception.printStackTrace();

            return false;
            }

        return true;
        }

    /** Estimate voxel.
    */

    protected boolean estimateVoxel(int x, int y, int z, int radius, int zRadius) {

        try {

            // If the voxel has been computed, exit.
            if (previousConfidence[x][y][z] >= threshold)

                return true;

            // Build the sub-block and analyze it.
            float used = 1E-10f;

            float total = 0;

            // Compute minimum and maximum blocks.
            int minBlockX = Math.max(x - radius, 0);

            // Bounds are in block units, clipped to the table; zRadius sets how many slices on
            // each side are searched.
            int maxBlockX = Math.min(x + radius, blocksX - 1);

            int minBlockY = Math.max(y - radius, 0);

            int maxBlockY = Math.min(y + radius, blocksY - 1);

            int minBlockZ = Math.max(z - zRadius, 0);

            int maxBlockZ = Math.min(z + zRadius, sizeZ - 1);

            // Interpolate.
            for (int ix = minBlockX; ix <= maxBlockX; ix++)

                for (int iy = minBlockY; iy <= maxBlockY; iy++)

                    for (int iz = minBlockZ; iz <= maxBlockZ; iz++)

                        // Check for an existing confidence value.
                        if (previousConfidence[ix][iy][iz] >= threshold) {

                            // Only neighbours confident in the snapshot contribute, each weighted
                            // by its confidence; the values come from smoothed, which copyState
                            // filled with the reconstruction snapshot.
                            used += previousConfidence[ix][iy][iz];

                            total += previousConfidence[ix][iy][iz] * smoothed[ix][iy][iz];
                            }

            // Did we have enough information to compute this?
            if (used <= threshold) {

                // Every contributor has at least threshold confidence, but their sum must be
                // strictly above it. With threshold 5, one neighbour at exactly 5 fails, because
                // the 1E-10 start is lost in float rounding. One neighbour at 6, or two at 5,
                // succeeds.
                return false;
                }

            else {

                // Compute value.
                reconstruction[x][y][z] = total / used;

                // Set it as a valid reading, plus 1%.
                confidence[x][y][z] = 1.01f * threshold;

                // The stored confidence sits just above the threshold, so the next copyState marks
                // this block as known and later passes can use it as a source.
                return true;
                }
            }

        catch(Exception exception) {

            exception.printStackTrace();

            return false;
            }
        }

    /** Scan all neighborhoods to look for missed (or low confidence) areas.
    */

    protected void scanNeighborhoods() {

        // Works from a fresh snapshot and looks at each block below the threshold, within a window
        // of two blocks each way in x and y and all slices in z.
        try {

            // Save state.
            copyState();

            for (int i = 0; i < blocksX; i++)

                for (int j = 0; j < blocksY; j++)

                    for (int k = 0; k < sizeZ; k++)

                        if (previousConfidence[i][j][k] < threshold) {

                            float total = 1E-10f;

                            float totalSquared = 0;

                            // Compute minimum and maximum blocks.
                            int minBlockX = Math.max(i - 2, 0);

                            int maxBlockX = Math.min(i + 2, blocksX - 1);

                            int minBlockY = Math.max(j - 2, 0);

                            int maxBlockY = Math.min(j + 2, blocksY - 1);

                            // Interpolate.
                            for (int ix = minBlockX; ix <= maxBlockX; ix++) {

                                // Horizontal weights fall as 0.5/(0.5+d): 1 at d=0, about 0.33 at
                                // d=1, 0.2 at d=2.
                                float xf = 0.5f / (0.5f + Math.abs(ix - i));

                                for (int iy = minBlockY; iy <= maxBlockY; iy++) {

                                    float yf = 0.5f / (0.5f + Math.abs(iy - j));

                                    for (int iz = 0; iz < sizeZ; iz++) {

                                        // Check for an existing confidence value.
                                        if (previousConfidence[ix][iy][iz] > threshold) {

                                            float zf = 0.5f / (0.5f + Math.abs(iz - k));
                                            }
                                        }
                                    }
                                }
                            }
            }

        catch(Exception exception) {

            exception.printStackTrace();
            }
        }

    /** Compute Z range that needs to be refined.
    */

    protected void computeZRange() {

        try {

            // The starting values make minZ > maxZ when no block qualifies, which refine treats as
            // failure.
            minZ = 10000;

            maxZ = 0;

            for (int i = 0; i < blocksX; i++)

                for (int j = 0; j < blocksY; j++)

                    for (int k = 0; k < sizeZ; k++)

                        if (confidence[i][j][k] >= 1) {

                            // A block needs confidence of at least 1 to count, which is looser
                            // than the refine threshold of 5 to 10.
                            minZ = Math.min(minZ, k);

                            maxZ = Math.max(maxZ, k);
                            }
            }

        catch(Exception exception) {

            exception.printStackTrace();
            }
        }

    /** Save reconstruction buffers into smoothed buffer.
    */

    protected void copyState() {

        try {

            for (int i = 0; i < blocksX; i++)

                for (int j = 0; j < blocksY; j++)

                    for (int k = 0; k < sizeZ; k++) {

                        // Value and confidence are copied together, so the snapshot pairs always
                        // match.
                        smoothed[i][j][k] = reconstruction[i][j][k];

                        previousConfidence[i][j][k] = confidence[i][j][k];
                        }
            }

        catch(Exception exception) {

            exception.printStackTrace();
            }
        }

    /** Average voxels together within each block.
    */

    protected void averageVoxels() {

        try {

            // Reset so that maxWeight reflects only this averaging.
            maxWeight = 0;

            for (int i = 0; i < blocksX; i++)

                for (int j = 0; j < blocksY; j++)

                    for (int k = 0; k < sizeZ; k++) {

                        // Combine value for this block.
                        float total = 0;

                        // The tiny start weight avoids 0/0. A block with no masked columns, or
                        // with all weights zero, gets value 0 and confidence of about 1E-20.
                        float weight = 1E-20f;

                        reconstruction[i][j][k] = 0;

                        confidence[i][j][k] = 1E-20f;

                        // Check subsample for this block.
                        int startX = i * blockSize;

                        // The end is clipped to the data, so the remainder block at the edge
                        // averages fewer voxels, or none if it starts past the last index.
                        int endX = Math.min(startX + blockSize - 1, sizeX - 1);

                        int startY = j * blockSize;

                        int endY = Math.min(startY + blockSize - 1, sizeY - 1);

                        for (int ix = startX; ix <= endX; ix++)

                            for (int iy = startY; iy <= endY; iy++)

                                if (mask[ix][iy]) {

                                    // Get weight.
                                    float weightValue = weights[ix][iy][k];

                                    // The block value is the weight-averaged measurement; weights
                                    // 1 and 3 on values 2 and 6 give (2+18)/4 = 5 with confidence
                                    // 4.
                                    float measurementValue = measurements[ix][iy][k];

                                    total += measurementValue * weightValue;

                                    weight += weightValue;
                                    }

                        // Save computed values.
                        reconstruction[i][j][k] = total / weight;

                        confidence[i][j][k] = weight;

                        // The largest block weight sets whether reconstruct proceeds and what
                        // threshold it uses.
                        maxWeight = Math.max(maxWeight, weight);
                        }
            }

        catch(Exception exception) {

            exception.printStackTrace();
            }
        }
    }
