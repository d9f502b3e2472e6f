/*
 * Runs a finite-difference simulation of a 3D scalar wave on a Grid's named float fields, driven
 * by a point source. setSource clamps the source to a grid cell, resets the clock and zeroes three
 * fields. initDamping builds per-axis edge-damping profiles, and advance must be called after it
 * because it rejects damping arrays whose lengths differ from the grid sizes (the constructor
 * makes them length 2). advance then repeats stepWave, which rotates the time levels, applies the
 * damping, injects a Ricker-style wavelet and updates the interior cells.
 */
package com.BrasaLin.WaveEquation;

public class WaveSolver {

  protected int spareIndex;

  protected int spareCount;

  protected int spareLimit;

  protected float[] dampingX;

  protected float[] dampingY;

  protected float[] dampingZ;

  protected double courantNumber;

  protected double pulseDelay;

  protected double timeStep;

  /**
   * Simulation clock in seconds; setSource resets it to zero and advance adds timeStep after each
   * step.
   */
  public double time;

  /**
   * Source cell indices, each clamped by setSource into the grid's range for its axis.
   */
  protected int sourceX;

  protected int sourceZ;

  protected int sourceY;

  /**
   * Counts ricker calls across all instances; stepWave makes two calls per step.
   */
  protected static long callCount;

  private static final String[] lookupTable;

  // decodes the string table
  static {
    String[] strings = new String[19];
    int index = 0;
    String data = "";
    int length = data.length();
    int chunkLength = 5;
    int offset = -1;
    int key = 109;
    boolean lastPart = false;
    if (data.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
    while (true) {
      offset++;
      char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
      for (int pos = 0; pos < chars.length; pos++) {
        int mix;
        switch (pos % 7) {
          case 0:
            mix = 88;
            break;
          case 1:
            mix = 89;
            break;
          case 2:
            mix = 14;
            break;
          case 3:
            mix = 120;
            break;
          case 4:
            mix = 101;
            break;
          case 5:
            mix = 31;
            break;
          default:
            mix = 76;
            break;
        }
        // Each char is XORed with key combined with a mix value that repeats every 7 positions;
        // the char after each chunk gives the next chunk's length, and a second pass uses key 103.
        chars[pos] = (char) (chars[pos] ^ (key ^ mix));
      }
      strings[index++] = new String(chars).intern();
      offset += chunkLength;
      if (offset < length) {
        chunkLength = data.charAt(offset);
        continue;
      }
      if (lastPart) {
        break;
      }
      data = "";
      length = data.length();
      chunkLength = 8;
      offset = -1;
      key = 103;
      lastPart = true;
    }
    // Indices 0 to 18 are the keys passed to the Grid calls below; the same index always names the
    // same field.
    lookupTable = strings;
    callCount = 0L;
  }

  public WaveSolver() {
    this.dampingX = new float[2];
    this.dampingY = new float[2];
    this.dampingZ = new float[2];
    this.courantNumber = 0.9D;
    this.pulseDelay = 0.02D;
    this.timeStep = 0.00025D;
  }

  /**
   * Worked example with origin 0 and spacing 0.5: xm = 2.3 gives (int)(0.5 + 4.6) = 5, so rounding
   * is to the nearest cell before clamping to 0..rows-1.
   */
  public void setSource(Grid g, double xm, double ym, double zm, double timeStepMillis) {
    try {
      int rows = g.getSizeX();
      int cols = g.getSizeZ();
      int slices = g.getSizeY();
      xm -= g.originX();
      ym -= g.originY();
      zm -= g.originZ();
      this.time = 0.0D;
      // Converts milliseconds to seconds, so 0.25 ms gives 0.00025 s, the constructor's default.
      this.timeStep = 0.001D * timeStepMillis;
      this.sourceX = (int)(0.5D + xm / g.getSpacing());
      this.sourceX = Math.max(0, this.sourceX);
      this.sourceX = Math.min(rows - 1, this.sourceX);
      this.sourceZ = (int)(0.5D + zm / g.getSpacing());
      this.sourceZ = Math.max(0, this.sourceZ);
      this.sourceZ = Math.min(cols - 1, this.sourceZ);
      this.sourceY = (int)(0.5D + ym / g.getSpacing());
      this.sourceY = Math.max(0, this.sourceY);
      this.sourceY = Math.min(slices - 1, this.sourceY);
      // Zeroing these fields makes a new run start from rest rather than from the previous
      // wavefield.
      g.fill(lookupTable[6], 0.0F);
      g.fill(lookupTable[7], 0.0F);
      g.fill(lookupTable[14], 0.0F);
      // Same key that stepWave reads as the per-cell velocity field.
      g.getField(lookupTable[17]);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * advance is in milliseconds; any exception is printed once by the outer catch and rethrown to
   * the caller.
   */
  public void advance(Grid g, double advance) throws Exception {
    boolean bln = Grid.isActive();
    try {
        int w = g.getSizeX();
        int h = g.getSizeZ();
        int d = g.getSizeY();

        g.getField(lookupTable[0]);
        g.getField(lookupTable[6]);
        g.getField(lookupTable[5]);
        try {
            // dampingX must match getSizeX, dampingY getSizeZ and dampingZ getSizeY, which is the
            // mapping initDamping uses when it sizes them.
            if (w != this.dampingX.length) {
                throw new Exception(lookupTable[18]);
            }
        } catch (Exception exception) {
            // passThrough returns its argument unchanged, so this simply rethrows the same
            // exception.
            throw WaveSolver.passThrough(exception);
        }
        try {
            if (h != this.dampingY.length) throw new Exception(lookupTable[8]);
        } catch (Exception exception) {
            throw WaveSolver.passThrough(exception);
        }
        try {
            if (d != this.dampingZ.length) throw new Exception(lookupTable[8]);
        } catch (Exception exception) {
            throw WaveSolver.passThrough(exception);
        }

        advance *= 0.001D;
        // Truncates, so leftover time below one step is dropped; 1 ms with timeStep 0.001 gives 1
        // step, and anything shorter than timeStep gives none.
        int numberOfSteps = (int) (advance / this.timeStep);
        for (int s = 0; s < numberOfSteps; s++) {
            try {
                // stepWave catches its own exceptions and prints them, so errors inside it do not
                // reach this catch.
                this.stepWave(g);
            } catch (Exception exception) {
                throw WaveSolver.passThrough(exception);
            }
            this.time += this.timeStep;
            // When Grid.isActive() is false, only one step is taken per call.
            if (!bln) {
                return;
            }
        }
    } catch (Exception exception) {
        exception.printStackTrace();
        throw exception;
    }
  }

  /**
   * A cosine of angular frequency 50π times a Gaussian envelope centred at 0.02 s; at t = 0.02 the
   * result is 1, and 0.04 s from the centre the envelope is exp(-b·0.0016) = 0.2.
   */
  public static float ricker(double t) {
    try {
      double omega = 157.07963267948966D;
      double b = -Math.log(0.2D) / 0.0016D;
      double delay = 0.02D;
      double offset = Math.abs(delay - t);
      double ricker = Math.cos(omega * offset) * Math.exp(-b * offset * offset);
      callCount++;
      return (float)ricker;
    } catch(Exception e) {
      e.printStackTrace();
      return 0.0F;
    }
  }

  /**
   * Arrays are indexed [x][y][z] with y bounded by getSizeY and z by getSizeZ. After the shift,
   * cValues holds the previous level, bValues the damped current level, and aValues receives the
   * new one.
   */
  public void stepWave(Grid g) {
      boolean bln = Grid.isActive();
      try {
          int w = g.getSizeX();
          int h = g.getSizeZ();
          int d = g.getSizeY();
          double dx = g.getSpacing();

          float[][][] aValues = g.getField(lookupTable[4]);
          float[][][] bValues = g.getField(lookupTable[6]);
          float[][][] cValues = g.getField(lookupTable[1]);
          g.getField(lookupTable[5]);

          float[][][] sValues = g.getField(lookupTable[17]);
          g.getField(lookupTable[10]);
          g.getField(lookupTable[13]);
          float r = 0.0f;

          // shift the time levels and apply the boundary damping
          for (int i = 0; i < w && bln; ++i) {
              for (int j = 0; j < d; ++j) {
                  float r1 = 0.0f;
                  for (int k = 0; k < h; ++k) {
                      float factor = this.dampingX[i] * this.dampingY[k] * this.dampingZ[j];
                      // The order matters: c must copy b before b is overwritten with the damped
                      // new level, otherwise the previous level is lost.
                      cValues[i][j][k] = bValues[i][j][k];
                      bValues[i][j][k] = factor * aValues[i][j][k];
                      r = Math.max(r, Math.abs(bValues[i][j][k]));
                      r1 = Math.max(r1, Math.abs(bValues[i][j][k]));
                  }
              }
          }
          // The wavelet, scaled by 1000, overwrites both the previous and current levels at the
          // source cell, so the stencil below sees a hard-driven value there.
          cValues[this.sourceX][this.sourceY][this.sourceZ] = 1000.0F * WaveSolver.ricker(this.time);
          bValues[this.sourceX][this.sourceY][this.sourceZ] = 1000.0F * WaveSolver.ricker(this.time);

          // second-order update of the interior cells
          double timeOverSpace = this.timeStep / dx;
          int s = 0;
          for (int x = 1; x < w - 1 && bln; ++x) {
              for (int y = 1; y < d - 1; ++y) {
                  for (int z = 1; z < h - 1; ++z) {
                      float velocity = sValues[x][y][z];
                      // lambda is (v·dt/dx)²; for example v = 1500, dt = 0.00025, dx = 1 gives
                      // 0.375² = 0.140625.
                      float lambda = (float) (velocity * velocity * timeOverSpace * timeOverSpace);
                      float temp = 2.0f * bValues[x][y][z] - cValues[x][y][z];
                      float xTerm = bValues[x + 1][y][z] - 2.0f * bValues[x][y][z] + bValues[x - 1][y][z];
                      float yTerm = bValues[x][y + 1][z] - 2.0f * bValues[x][y][z] + bValues[x][y - 1][z];
                      float zTerm = bValues[x][y][z + 1] - 2.0f * bValues[x][y][z] + bValues[x][y][z - 1];
                      // Leapfrog update: 2·current − previous plus lambda times the 7-point
                      // Laplacian. Indices 0 and size-1 on each axis are never written, so the
                      // stencil never reads outside the arrays.
                      aValues[x][y][z] = temp + lambda * (xTerm + yTerm + zTerm);
                      if (x == this.sourceX && y == this.sourceY) {
                          s = 0;
                      }
                  }
              }
          }

      } catch(Exception e) {
          e.printStackTrace();
    }
  }

  /**
   * Same level rotation as stepWave, but with no source injection, and the update covers indices 2
   * to size-3 on each axis.
   */
  public void stepWaveHighOrder(Grid g) {
    boolean stackTrace = Grid.isActive();
    try {
      int w = g.getSizeX();
      int h = g.getSizeZ();
      int d = g.getSizeY();
      double dx = g.getSpacing();

      float[][][] aValues = g.getField(lookupTable[11]);

      float[][][] bValues = g.getField(lookupTable[9]);
      float[][][] cValues = g.getField(lookupTable[3]);
      float[][][] dValues = g.getField(lookupTable[15]);
      float[][][] sValues = g.getField(lookupTable[16]);
      g.getField(lookupTable[12]);

      g.getField(lookupTable[2]);

      float r = 0.0f;
      // shift the time levels and apply the boundary damping
      for (int i = 0; i < w && stackTrace; ++i) {
        for (int j = 0; j < h; ++j) {
          for (int s = 0; s < d; ++s) {
            float factor = this.dampingX[i] * this.dampingY[j] * this.dampingZ[s];
            // Loop variables j and s run over getSizeZ and getSizeY, but they are used as
            // [x][y][z] in that order.
            cValues[i][s][j] = bValues[i][s][j];
            bValues[i][s][j] = factor * aValues[i][s][j];
            r = Math.max(r, Math.abs(bValues[i][s][j]));
          }
        }
      }
      double timeOverSpace = this.timeStep / dx;
      for (int x = 2; x < w - 2 && stackTrace; ++x) {
        for (int z = 2; z < h - 2; ++z) {
          for (int y = 2; y < d - 2; ++y) {
            float velocity = sValues[x][y][z];
            float c0 = 0.0F;
            float lambda = 0.25F;
            // With lambda 0.25 and c0 0, the coefficient 2·(lambda−c0)/(dx·dx) is 0.5/dx². Only x
            // and z second differences of dValues plus bValues enter the update.
            aValues[x][y][z] = (float) (2.0F * bValues[x][y][z] - cValues[x][y][z]
                + velocity * velocity * timeOverSpace * timeOverSpace * (2.0F * (lambda - c0) / (dx * dx) * (dValues[x
                + 1][y][z] - 2.0F * dValues[x][y][z] + dValues[x - 1][y][z]
                + bValues[x + 1][y][z] - 2.0F * bValues[x][y][z]
                + bValues[x - 1][y][z] + dValues[x][y][z + 1]
                - 2.0F * dValues[x][y][z] + dValues[x][y][z - 1]
                + bValues[x][y][z + 1] - 2.0F * bValues[x][y][z]
                + bValues[x][y][z - 1])));
          }
        }
      }
    } catch (Exception localException) {
      localException.printStackTrace();
    }
  }

  /**
   * Each axis factor is exp(-(sigma·distance)²) inside the pml-cell band and 1 elsewhere; stepWave
   * multiplies the three per cell on every step, so the damping compounds over time.
   */
  public void initDamping(Grid g, int pml, double sigma) {
    boolean stackTrace = Grid.isSuspended();
    try {
      int w = g.getSizeX();
      int h = g.getSizeZ();
      int d = g.getSizeY();
      // Arrays are reallocated only when the grid size changes, so repeated calls on one grid
      // reuse them.
      if (this.dampingX.length != w) {
        this.dampingX = new float[w];
      }
      if (this.dampingY.length != h) {
        this.dampingY = new float[h];
      }
      if (this.dampingZ.length != d) {
        this.dampingZ = new float[d];
      }
      float factor = 0.9995F;

      // When Grid.isSuspended() is true, only index 0 of the arrays is set to 1 and all other
      // entries keep their earlier values.
      if (stackTrace) {
        // reduced pass that only resets the leading cells
        int limit = w;
        if (h > 0) {
          this.dampingY[0] = 1.0F;
          limit = pml;
        }
        if (limit > 0) {
          this.dampingX[0] = 1.0F;
          if (pml > 0) {
            this.dampingZ[0] = 1.0F;
          }
        } else if (d > 0) {
          this.dampingZ[0] = 1.0F;
        }
        return;
      }

      // only the lower edge is damped along this axis
      for (int x = 0; x < h; x++) {
        this.dampingY[x] = 1.0F;
        if (x < pml) {
          // Example with pml = 10 and sigma = 0.05: x = 0 gives exp(-0.25) ≈ 0.779, while x = 9
          // gives exp(-0.0025) ≈ 0.9975.
          double offset = pml - x;
          double offsetSq = sigma * offset;
          double pmlSq = offsetSq * offsetSq;
          this.dampingY[x] = (float) Math.exp(-pmlSq);
        }
      }
      for (int x = 0; x < w; x++) {
        this.dampingX[x] = 1.0F;
        if (x < pml) {
          double offset = pml - x;
          double offsetSq = sigma * offset;
          double pmlSq = offsetSq * offsetSq;
          this.dampingX[x] = (float) Math.exp(-pmlSq);
        }
        if (x >= w - pml) {
          // Mirrors the lower edge: x = w-1 gives offset pml, the same factor as x = 0, and x =
          // w-pml gives offset 1.
          double offset = x - (w - pml - 1);
          double offsetSq = sigma * offset;
          double pmlSq = offsetSq * offsetSq;
          this.dampingX[x] = (float) Math.exp(-pmlSq);
        }
      }
      for (int x = 0; x < d; x++) {
        this.dampingZ[x] = 1.0F;
        if (x < pml) {
          double offset = pml - x;
          double offsetSq = sigma * offset;
          double pmlSq = offsetSq * offsetSq;
          this.dampingZ[x] = (float) Math.exp(-pmlSq);
        }
        if (x >= d - pml) {
          double offset = x - (d - pml - 1);
          double offsetSq = sigma * offset;
          double pmlSq = offsetSq * offsetSq;
          this.dampingZ[x] = (float) Math.exp(-pmlSq);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns its argument so callers can write a throw statement with it.
   */
  private static Exception passThrough(Exception exception) {
    return exception;
  }

}
