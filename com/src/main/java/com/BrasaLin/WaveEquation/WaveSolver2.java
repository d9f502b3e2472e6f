package com.BrasaLin.WaveEquation;

public class WaveSolver2 {

    protected int order, sizeX, sizeY;
    protected float weightsX[] = new float[2], weightsY[] = new float[2], weightsZ[] = new float[2];
    protected double speedFactor = 0.90, pulseCenter = 0.02, timeStep = 0.00025;
    public double time;
    protected int sourceX, sourceZ, sourceY;
    protected static long evaluationCount;
    private static final String[] strings;

    // Decodes the class's string table.
    static {
        String[] decoded = new String[19];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000b';
        int position = -1;
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        outer:
        while (true) {
            int key = 22;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            boolean secondPart = false;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 63;
                            break;
                        case 1:
                            mask = 123;
                            break;
                        case 2:
                            mask = 82;
                            break;
                        case 3:
                            mask = 68;
                            break;
                        case 4:
                            mask = 111;
                            break;
                        case 5:
                            mask = 105;
                            break;
                        default:
                            mask = 82;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (secondPart) {
                    if (position >= packedLength) {
                        break outer;
                    }
                    chunkLength = packed.charAt(position);
                } else {
                    if (position < packedLength) {
                        chunkLength = packed.charAt(position);
                        continue outer;
                    }
                    packed = "";
                    packedLength = "".length();
                    chunkLength = '\u0007';
                    position = -1;
                }
                key = 98;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                secondPart = true;
            }
        }
        strings = decoded;
        evaluationCount = 0L;
    }

    public void placeSource(Grid grid, double refX, double refY, double refZ, double pressure) {
        try {
            int gridXSize = grid.getSizeX();
            int gridYSize = grid.getSizeY();
            int gridZSize = grid.getSizeZ();
            refX -= grid.originX();
            refY -= grid.originY();
            refZ -= grid.originZ();
            time = 0.0;
            timeStep = 1.0E-3 * pressure;
            sourceX = (int) (0.5 + (refX / grid.getSpacing()));
            sourceX = Math.max(0, sourceX);
            sourceX = Math.min(gridXSize - 1, sourceX);
            sourceZ = (int) (0.5 + (refZ / grid.getSpacing()));
            sourceZ = Math.max(0, sourceZ);
            sourceZ = Math.min(gridYSize - 1, sourceZ);
            sourceY = (int) (0.5 + (refY / grid.getSpacing()));
            sourceY = Math.max(0, sourceY);
            sourceY = Math.min(gridZSize - 1, sourceY);
            grid.fill(strings[16], 0.0f);
            grid.fill(strings[18], 0.0f);
            grid.fill(strings[10], 0.0f);
            grid.getField(strings[5]);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void propagate(Grid grid, double timeInMilliSeconds) throws Exception {
        boolean postTrace = Grid.isTrace();
        try {
            int sizeXInternal = grid.getSizeX();
            int sizeYInternal = grid.getSizeY();
            int sizeZInternal = grid.getSizeZ();
            grid.getField(strings[6]);
            grid.getField(strings[16]);
            grid.getField(strings[15]);
            try {
                if (sizeXInternal != weightsX.length) {
                    throw new Exception(strings[3]);
                }
            } catch (Exception ex1) {
                throw ex1;
            }
            try {
                if (sizeYInternal != weightsY.length) {
                    throw new Exception(strings[9]);
                }
            } catch (Exception ex2) {
                throw ex2;
            }
            try {
                try {
                    if (sizeZInternal != weightsZ.length) {
                        throw new Exception(strings[9]);
                    }
                } catch (Exception ex) {
                    throw ex;
                }
                int frameCount = ((int) ((1.0E-3)*(double)timeInMilliSeconds / timeStep));
                for (int frameIndex = 0; frameIndex < frameCount; frameIndex++) {
                    try {
                        stepSecondOrder(grid);
                        time += timeStep;
                        if (postTrace) {
                            return;
                        }
                    } catch (Exception exceptionFrame) {
                        throw exceptionFrame;
                    }
                }
            } catch (Exception exceptionArgs) {
                throw exceptionArgs;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            throw exception;
        }
    }

    public static float gaussianPulse(double tValue) {
        try {
            double peakFrequency = 157.07963267948966;
            double sigma = -Math.log(0.2) / 0.0016;
            double centerOffset = Math.abs(0.02 - tValue);
            double amplitude = Math.cos(peakFrequency * centerOffset) * Math.exp((-sigma) * centerOffset * centerOffset);
            evaluationCount++;
            return (float) amplitude;
        } catch (Exception exception) {
            exception.printStackTrace();
            return 0.0f;
        }
    }

    public void stepSecondOrder(Grid grid) {
        boolean debugFlag = Grid.isDebug();
        try {
            int sizeXInner = grid.getSizeX();
            int sizeYInner = grid.getSizeY();
            int sizeZInner = grid.getSizeZ();
            double spacingValue = grid.getSpacing();
            float[][][] accelGrid = grid.getField(strings[14]);
            float[][][] pressureNow2 = grid.getField(strings[16]);
            float[][][] pressurePrev2 = grid.getField(strings[8]);
            grid.getField(strings[15]);
            float[][][] speedGrid2 = grid.getField(strings[5]);
            grid.getField(strings[12]);
            grid.getField(strings[17]);
            float globalMax = 0.0f;
            // Damps the fields with the boundary weights, then injects the source pulse.
            damping:
            {
                for (int ix = 0; ix < sizeXInner; ix++) {
                    try {
                        if (!debugFlag) {
                            break damping;
                        }
                        for (int iz = 0; iz < sizeZInner; iz++) {
                            float slabMax = 0.0f;
                            if (!debugFlag) {
                                break;
                            }
                            for (int iy = 0; iy < sizeYInner; iy++) {
                                float weight = weightsX[ix] * weightsY[iy] * weightsZ[iz];
                                pressurePrev2[ix][iz][iy] = pressureNow2[ix][iz][iy];
                                pressureNow2[ix][iz][iy] = weight * accelGrid[ix][iz][iy];
                                globalMax = Math.max(globalMax, Math.abs(pressureNow2[ix][iz][iy]));
                                slabMax = Math.max(slabMax, Math.abs(pressureNow2[ix][iz][iy]));
                                if (!debugFlag) {
                                    break;
                                }
                            }
                        }
                    } catch (Exception error) {
                        throw error;
                    }
                }
                pressurePrev2[sourceX][sourceY][sourceZ] = 1000.0f * gaussianPulse(time);
                pressureNow2[sourceX][sourceY][sourceZ] = 1000.0f * gaussianPulse(time);
            }
            double dtAxis = timeStep / spacingValue;
            for (int ix2 = 1; ix2 < sizeXInner - 1 && debugFlag; ix2++) {
                for (int iy2 = 1; iy2 < sizeZInner - 1; iy2++) {
                    for (int iz2 = 1; iz2 < sizeYInner - 1; iz2++) {
                        float speedValue = speedGrid2[ix2][iy2][iz2];
                        float overdampedTerm = (float) ((speedValue * speedValue) * dtAxis * dtAxis);
                        float secondStep = 2.0f * pressureNow2[ix2][iy2][iz2] - pressurePrev2[ix2][iy2][iz2];
                        float xStencil = pressureNow2[ix2 + 1][iy2][iz2] - 2.0f * pressureNow2[ix2][iy2][iz2] + pressureNow2[ix2 - 1][iy2][iz2];
                        float yStencil = pressureNow2[ix2][iy2 + 1][iz2] - 2.0f * pressureNow2[ix2][iy2][iz2] + pressureNow2[ix2][iy2 - 1][iz2];
                        float zStencil = pressureNow2[ix2][iy2][iz2 + 1] - 2.0f * pressureNow2[ix2][iy2][iz2] + pressureNow2[ix2][iy2][iz2 - 1];
                        accelGrid[ix2][iy2][iz2] = secondStep + overdampedTerm * (xStencil + yStencil + zStencil);
                        if (ix2 == sourceX && iy2 == sourceY) {
                            // nothing extra is done at the source column
                        }
                    }
                }
            }
        } catch (Exception exceptionInner) {
            exceptionInner.printStackTrace();
        }
    }

    public void stepFourthOrder(Grid grid) {
        boolean debugFlag = Grid.isDebug();
        try {
            int sizeXInner = grid.getSizeX();
            int sizeYInner = grid.getSizeY();
            int sizeZInner = grid.getSizeZ();
            double spacingValue = grid.getSpacing();
            float[][][] pressureNext2 = grid.getField(strings[1]);
            float[][][] pressureNow2 = grid.getField(strings[4]);
            float[][][] pressurePrev2 = grid.getField(strings[11]);
            float[][][] stencilGrid = grid.getField(strings[0]);
            float[][][] speedGrid2 = grid.getField(strings[2]);
            grid.getField(strings[13]);
            grid.getField(strings[7]);
            float globalMax = 0.0f;
            for (int ix = 0; ix < sizeXInner; ix++) {
                try {
                    if (!debugFlag) {
                        return;
                    }
                    for (int iy = 0; iy < sizeYInner; iy++) {
                        float slabWeight = weightsX[ix] * weightsY[iy];
                        if (!debugFlag) {
                            break;
                        }
                        for (int iz = 0; iz < sizeZInner; iz++) {
                            float weight = slabWeight * weightsZ[iz];
                            pressurePrev2[ix][iz][iy] = pressureNow2[ix][iz][iy];
                            pressureNow2[ix][iz][iy] = weight * pressureNext2[ix][iz][iy];
                            globalMax = Math.max(globalMax, Math.abs(pressureNow2[ix][iz][iy]));
                            if (!debugFlag) {
                                break;
                            }
                        }
                    }
                } catch (Exception error) {
                    throw error;
                }
            }
            double dtAxis = timeStep / spacingValue;
            // Second differences are taken along the first and third index only.
            for (int ix2 = 2; ix2 < sizeXInner - 2 && debugFlag; ix2++) {
                for (int iy2 = 2; iy2 < sizeYInner - 2; iy2++) {
                    for (int iz2 = 2; iz2 < sizeZInner - 2; iz2++) {
                        float speedValue = speedGrid2[ix2][iz2][iy2];
                        float quadraticTerm = 0.0f;
                        float wrapTerm = 0.25f;
                        double combinedSpeed = (speedValue * speedValue) * dtAxis * dtAxis;
                        double fourthOrderTerm = 2.0f * (wrapTerm - quadraticTerm) / (spacingValue * spacingValue);
                        float derivativeMix = stencilGrid[ix2 + 1][iz2][iy2] - 2.0f * stencilGrid[ix2][iz2][iy2] + stencilGrid[ix2 - 1][iz2][iy2]
                                + pressureNow2[ix2 + 1][iz2][iy2] - 2.0f * pressureNow2[ix2][iz2][iy2] + pressureNow2[ix2 - 1][iz2][iy2]
                                + stencilGrid[ix2][iz2][iy2 + 1] - 2.0f * stencilGrid[ix2][iz2][iy2] + stencilGrid[ix2][iz2][iy2 - 1]
                                + pressureNow2[ix2][iz2][iy2 + 1] - 2.0f * pressureNow2[ix2][iz2][iy2] + pressureNow2[ix2][iz2][iy2 - 1];
                        pressureNext2[ix2][iz2][iy2] =
                                (float) (2.0f * pressureNow2[ix2][iz2][iy2]
                                        - pressurePrev2[ix2][iz2][iy2]
                                        + combinedSpeed * (fourthOrderTerm * derivativeMix));
                    }
                }
            }
        } catch (Exception exceptionInner) {
            exceptionInner.printStackTrace();
        }
    }

    public void initGaussianWeights(Grid grid, int boundaryWidth, double attenuationFactor) {
        boolean activeFlag = Grid.isDebug();
        try {
            int widthX = grid.getSizeX();
            int widthY = grid.getSizeY();
            int widthZ = grid.getSizeZ();
            try {
                if (weightsX.length != widthX) {
                    weightsX = new float[widthX];
                }
            } catch (Exception ex5) {
                throw ex5;
            }
            try {
                if (weightsY.length != widthY) {
                    weightsY = new float[widthY];
                }
                try {
                    if (weightsZ.length != widthZ) {
                        weightsZ = new float[widthZ];
                    }
                    float interiorWeight = 0.9995f;
                    if (!activeFlag) {
                        // Without the flag only the first entries are reset.
                        int limit;
                        if (widthY > 0) {
                            weightsY[0] = 1.0f;
                            limit = boundaryWidth;
                        } else {
                            limit = widthX;
                        }
                        if (0 < limit) {
                            weightsX[0] = 1.0f;
                            limit = boundaryWidth;
                        } else {
                            limit = widthZ;
                        }
                        if (0 < limit) {
                            weightsZ[0] = 1.0f;
                        }
                        return;
                    }
                    // The y weights are tapered at the near edge only.
                    for (int index1 = 0; index1 < widthY; index1++) {
                        weightsY[index1] = 1.0f;
                        if (index1 < boundaryWidth) {
                            double shifted = boundaryWidth - index1;
                            double normalizedShift = attenuationFactor * shifted;
                            double squaredShift = normalizedShift * normalizedShift;
                            double decay = Math.exp(-squaredShift);
                            weightsY[index1] = (float) decay;
                        }
                    }
                    for (int index1 = 0; index1 < widthX; index1++) {
                        weightsX[index1] = 1.0f;
                        if (index1 < boundaryWidth) {
                            double shifted = boundaryWidth - index1;
                            double normalizedShift = attenuationFactor * shifted;
                            double squaredShift = normalizedShift * normalizedShift;
                            double decay = Math.exp(-squaredShift);
                            weightsX[index1] = (float) decay;
                        }
                        if (index1 >= widthX - boundaryWidth) {
                            double firstTerm = index1;
                            int tailIndex = (widthX - boundaryWidth - 1);
                            double shiftedDistance = firstTerm - tailIndex;
                            shiftedDistance *= attenuationFactor;
                            shiftedDistance *= shiftedDistance;
                            double decay = Math.exp(-shiftedDistance);
                            weightsX[index1] = (float) decay;
                        }
                    }
                    for (int index1 = 0; index1 < widthZ; index1++) {
                        weightsZ[index1] = 1.0f;
                        if (index1 < boundaryWidth) {
                            double shifted = boundaryWidth - index1;
                            double normalizedShift = attenuationFactor * shifted;
                            double squaredShift = normalizedShift * normalizedShift;
                            double decay = Math.exp(-squaredShift);
                            weightsZ[index1] = (float) decay;
                        }
                        if (index1 >= widthZ - boundaryWidth) {
                            double firstTerm = index1;
                            int tailIndex = (widthZ - boundaryWidth - 1);
                            double shiftedDistance = firstTerm - tailIndex;
                            shiftedDistance *= attenuationFactor;
                            shiftedDistance *= shiftedDistance;
                            double decay = Math.exp(-shiftedDistance);
                            weightsZ[index1] = (float) decay;
                        }
                    }
                } catch (Exception exceptionTail) {
                    throw exceptionTail;
                }
            } catch (Exception exceptionMiddle) {
                throw exceptionMiddle;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
