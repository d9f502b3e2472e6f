package com.BrasaLin.Math;

/**
 * A thin-plate spline through the points (r^2 log r kernel with a linear part), gridded. Points that share a
 * position are averaged; with more than {@link #MAX_NODES} points every k-th is used as a node.
 */
public class SplineModel extends GridLayout
{
    public static final int MAX_NODES = 1500;

    protected double[] nx, ny, weights;
    protected double a0, a1, a2;

    @Override
    protected void prepareModel()
    {
        // Node stride: 3000 points give step 2 and 1500 nodes; 3001 points give step 3 and 1001
        // nodes.
        int n = xs.length, step = Math.max(1, (n + MAX_NODES - 1) / MAX_NODES);
        int m = (n + step - 1) / step;
        nx = new double[m];
        ny = new double[m];
        double[] nz = new double[m];
        for (int i = 0, k = 0; k < m; i += step, k++) { nx[k] = xs[i]; ny[k] = ys[i]; nz[k] = zs[i]; }
        // system [K P; P' 0] [w; a] = [z; 0]
        int size = m + 3;
        double[][] A = new double[size][size + 1];
        for (int i = 0; i < m; i++)
        {
            for (int j = 0; j < m; j++) A[i][j] = kernel(nx[i] - nx[j], ny[i] - ny[j]);
            // The kernel is zero on the diagonal; this small ridge keeps coincident nodes from
            // making the kernel block singular.
            A[i][i] += 1e-9;
            A[i][m] = 1; A[i][m + 1] = nx[i]; A[i][m + 2] = ny[i];
            // The transposed rows, with zero right-hand side, force the weights to sum to zero and
            // to carry no linear moment.
            A[m][i] = 1; A[m + 1][i] = nx[i]; A[m + 2][i] = ny[i];
            A[i][size] = nz[i];
        }
        double[] solution = solve(A, size);
        weights = new double[m];
        System.arraycopy(solution, 0, weights, 0, m);
        a0 = solution[m]; a1 = solution[m + 1]; a2 = solution[m + 2];
    }

    @Override
    protected double estimate(double x, double y)
    {
        double v = a0 + a1 * x + a2 * y;
        for (int i = 0; i < weights.length; i++) v += weights[i] * kernel(x - nx[i], y - ny[i]);
        return v;
    }

    protected static double kernel(double dx, double dy)
    {
        double r2 = dx * dx + dy * dy;
        // ½ r² log r² equals r² log r. Its limit at r = 0 is 0, while log 0 would give NaN here.
        return r2 < 1e-20 ? 0 : 0.5 * r2 * Math.log(r2);
    }

    /** Gaussian elimination with partial pivoting of the augmented matrix; singular columns give 0. */
    protected static double[] solve(double[][] A, int n)
    {
        for (int col = 0; col < n; col++)
        {
            int pivot = col;
            for (int r = col + 1; r < n; r++) if (Math.abs(A[r][col]) > Math.abs(A[pivot][col])) pivot = r;
            double[] t = A[col]; A[col] = A[pivot]; A[pivot] = t;
            // A near-zero pivot leaves the column unreduced; back substitution then sets that
            // unknown to 0.
            if (Math.abs(A[col][col]) < 1e-14) continue;
            for (int r = col + 1; r < n; r++)
            {
                double f = A[r][col] / A[col][col];
                if (f == 0) continue;
                for (int c = col; c <= n; c++) A[r][c] -= f * A[col][c];
            }
        }
        double[] x = new double[n];
        for (int r = n - 1; r >= 0; r--)
        {
            if (Math.abs(A[r][r]) < 1e-14) { x[r] = 0; continue; }
            double s = A[r][n];
            for (int c = r + 1; c < n; c++) s -= A[r][c] * x[c];
            x[r] = s / A[r][r];
        }
        return x;
    }
}
