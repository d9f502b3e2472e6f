package com.SoldeBex.Math;

public class GridSmoother {

  protected float    grid [][] = new float[3][3];

  public void   smooth          (float[][]r, int radius) {
    try {
    // Get dimensions of the original array
    int x = r.length;
    int y = r[0].length;

    // Resize grid if necessary
    if( !(x == grid.length && y == grid[0].length) )
      grid = new float[x][y];

    // Copy original data to modifyable grid
    for( int i = 0 ; i < x; i++ ) {
      for( int j = 0; j < y; j++ ) {
        grid[i][j] = r[i][j];
      }
    }

    // Perform average smoothing
    for( int i = 0; i < x; i++ ) {
      for( int j = 0; j < y; j++ ) {
        int topX = Math.max(i - radius, 0);
        int botX = Math.min(i + radius, x-1);
        int topY = Math.max(j - radius, 0);
        int botY = Math.min(j + radius, y-1);

        float sum = 0;
        int count = 0;

        for (int k = topX; k <= botX; k++) {
          for (int l = topY; l <= botY; l++) {
            sum+=grid[k][l];
            count++;
          }
        }

        //Store the avg of the values in this range in the cell
        r[i][j] = sum/count;
      }
    }

    } catch (Exception e) {e.printStackTrace();}
  }


}
