package com.SoldeBex.FFT;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * N-dimensional Fast Fourier Transform computed in-place.
 *
 * Complex data is stored in interleaved form (real, imaginary), with the last
 * dimension varying fastest. The total number of complex elements should be a
 * power of two; otherwise a message is printed and the transform still runs.
 *
 * Each dimension is transformed in turn by a bit reversal followed by radix-2
 * butterflies. Twiddle factors are obtained by a trigonometric recurrence, so
 * no lookup table is used.
 *
 **/
public class FFT_ND {

    // Messages are stored encoded and decoded when the class is loaded.
    private static final String[] messages = messages();

    private static String[] messages() {
        String m = "";
        int total = "".length();
        int key = 17;
        int i = -1;
        int mask = 2;
        boolean second = false;
        String[] log = new String[7];
        int c = 0;
        if (m.isEmpty()) { java.util.Arrays.fill(log, ""); return log; } else
        while (true) {
            i += 1;
            String t = decode(m.substring(i, i + key), mask);
            log[c++] = t;
            i += key;
            if (i < total) {
                // Each further part is preceded by its length.
                key = m.charAt(i);
                continue;
            }
            if (second) {
                break;
            }
            // Continue with the second encoded block.
            second = true;
            m = "";
            total = "".length();
            key = 16;
            i = -1;
            mask = 84;
        }
        return log;
    }

    private static String decode(String part, int mask) {
        char[] x = part.toCharArray();
        for (int n = 0; n < x.length; n++) {
            int k;
            switch (n % 7) {
            case 0:
                k = 43;
                break;
            case 1:
                k = 52;
                break;
            case 2:
                k = 104;
                break;
            case 3:
                k = 87;
                break;
            case 4:
                k = 117;
                break;
            case 5:
                k = 17;
                break;
            default:
                k = 89;
                break;
            }
            x[n] = (char) (x[n] ^ (mask ^ k));
        }
        return new String(x).intern();
    }

    /**
     * Perform in-place FFT on double data (the output array is passed
     * in input)
     *
     *
     * \param data (input/output) Input pointer to complex data. Input array must
     * be
     * of size 2xN (interleaved format).
     * \param dimslen (input) Array containing the number of complex elements for
     * each dimension. Thus, dimlen must contain rank elements whose value is
     * strictly positive
     * \param rank (input) Number of dimensions.
     * \param sign (input) Either +1 for direct (forward) or -1 for inverse form.
     *
     * Note that the array data is overwritten with the result.
     */

    public static void FFT_double(double[] data, final int[] dimslen, final int rank, final int sign)
            throws Exception {
        try {
            int ntot = 1;
            for (int level = 0; level < rank; level++) {
                ntot *= dimslen[level];
            }

            if (ntot < 2 || (ntot & (-ntot)) != ntot) {
                System.out.println(messages[6] + ntot + messages[4]);
            }

            // Product of the dimensions already transformed.
            int nfact = 1;
            for (int level = rank - 1; level >= 0; level--) {
                int n = dimslen[level];
                int ip = nfact;
                int nrem = ntot / (n * ip);
                int iq = 2 * ip;
                int nl = iq * n;
                // Bit reversal.
                int nk = 0;
                for (int i2rev = 0; i2rev < nl; i2rev += iq) {
                    if (i2rev < nk) {
                        for (int n1rev = i2rev; n1rev <= i2rev + iq - 2; n1rev += 2) {
                            for (int i = n1rev; i < nl * nrem; i += n * iq) {
                                int j = i + nk - i2rev;
                                // Interchange here
                                double t1 = data[i];
                                data[i] = data[j];
                                data[j] = t1;
                                t1 = data[i + 1];
                                data[i + 1] = data[j + 1];
                                data[j + 1] = t1;
                                // End Interchange
                            }
                        }
                    }
                    int m = nl / 2;
                    {
                        while (m >= iq && nk + 1 > m) {
                            nk -= m;
                            m /= 2;
                        }
                    }
                    nk += m;
                }

                // Lengths of Fourier transforms.
                int istart = iq;
                while (istart < nl) {
                    int istep = istart << 1;
                    double theta = sign * 6.28318530717959 / (istep / iq);
                    double sin2 = Math.sin(.5 * theta);
                    double cosa = -2.0 * sin2 * sin2;
                    double sina = Math.sin(theta);
                    double c = 1.0;
                    double s = 0.0;
                    // Offset within each block.
                    for (int l = 0; l < istart; l += iq) {
                        for (int m = l; m <= l + iq - 2; m += 2) {
                            // Apply butterflies.
                            for (int i = m; i < nl * nrem; i += istep) {
                                int j = i + istart;

                                // Multiply with rotation factors
                                double d1 = data[j];
                                double d2 = data[j + 1];
                                double d3 = c * d1 - s * d2;
                                double d4 = c * d2 + s * d1;

                                // Another butterfly.
                                data[j] = data[i] - d3;
                                data[j + 1] = data[i + 1] - d4;
                                data[i] = data[i] + d3;
                                data[i + 1] = data[i + 1] + d4;
                            }
                        }
                        // Twiddle factor for next line in each block.
                        sin2 = c;
                        c += c * cosa - s * sina;
                        s += s * cosa + sin2 * sina;
                    }
                    istart = istep;
                }

                nfact *= n;
            } // Loop over dimensions.

            // Scaling if inverse transform.
            if (sign < 0) {
                for (int i = 0; i < 2 * ntot; i++) {
                    data[i] /= ntot;
                }
            }
        } catch (Exception e_global) {
            ExceptionMonitor.add(e_global);
            throw e_global;
        } // End FFT_double
    }

    public static void FFT_float(float[] data, final int[] dimslen, final int rank, final int sign)
            throws Exception {
        try {
            int ntot = 1;
            for (int level = 0; level < rank; level++) {
                ntot *= dimslen[level];
            }

            if (ntot < 2 || (ntot & (-ntot)) != ntot) {
                System.out.println(messages[3] + ntot + messages[0]);
            }

            // Product of the dimensions already transformed.
            int nfact = 1;
            for (int level = rank - 1; level >= 0; level--) {
                int n = dimslen[level];
                int ip = nfact;
                int nrem = ntot / (n * ip);
                int iq = 2 * ip;
                int nl = iq * n;
                // Bit reversal.
                int nk = 0;
                for (int i2rev = 0; i2rev < nl; i2rev += iq) {
                    if (i2rev < nk) {
                        for (int n1rev = i2rev; n1rev <= i2rev + iq - 2; n1rev += 2) {
                            for (int i = n1rev; i < nl * nrem; i += n * iq) {
                                int j = i + nk - i2rev;
                                // Interchange here
                                float t1 = data[i];
                                data[i] = data[j];
                                data[j] = t1;
                                t1 = data[i + 1];
                                data[i + 1] = data[j + 1];
                                data[j + 1] = t1;
                                // End Interchange
                            }
                        }
                    }
                    int m = nl / 2;
                    {
                        while (m >= iq && nk + 1 > m) {
                            nk -= m;
                            m /= 2;
                        }
                    }
                    nk += m;
                }

                // Lengths of Fourier transforms.
                int istart = iq;
                while (istart < nl) {
                    int istep = istart << 1;
                    float theta = (float) (sign * 6.28318530717959 / (istep / iq));
                    float sin2 = (float) Math.sin(.5 * theta);
                    float cosa = (float) (-2.0 * sin2 * sin2);
                    float sina = (float) Math.sin(theta);
                    float c = 1.0f;
                    float s = 0.0f;
                    // Offset within each block.
                    for (int l = 0; l < istart; l += iq) {
                        for (int m = l; m <= l + iq - 2; m += 2) {
                            // Apply butterflies.
                            for (int i = m; i < nl * nrem; i += istep) {
                                int j = i + istart;

                                // Multiply with rotation factors
                                float d1 = data[j];
                                float d2 = data[j + 1];
                                float d3 = c * d1 - s * d2;
                                float d4 = c * d2 + s * d1;

                                // Another butterfly.
                                data[j] = data[i] - d3;
                                data[j + 1] = data[i + 1] - d4;
                                data[i] = data[i] + d3;
                                data[i + 1] = data[i + 1] + d4;
                            }
                        }
                        // Twiddle factor for next line in each block.
                        sin2 = c;
                        c += c * cosa - s * sina;
                        s += s * cosa + sin2 * sina;
                    }
                    istart = istep;
                }

                nfact *= n;
            } // Loop over dimensions.

            // Scaling if inverse transform.
            if (sign < 0) {
                for (int i = 0; i < 2 * ntot; i++) {
                    data[i] /= ntot;
                }
            }
        } catch (Exception e_global) {
            ExceptionMonitor.add(e_global);
            throw e_global;
        } // End FFT_float
    }

    /**
     * Example of use.
     *
     **/
    public static void test() {
        try {
            // Define 4-dimensional data.
            int[] dimslen = new int[4];
            int ntot = 1; // Number of complex elements.
            // Dimensions 8, 16, 32 and 64.
            int scale = 8;
            for (int i = 0; i < dimslen.length; i++) {
                dimslen[i] = scale;
                scale *= 2;
            }
            for (int i = 0; i < dimslen.length; i++) {
                ntot *= dimslen[i];
            }

            // Generate data: a cosine along the second dimension.
            double[] data = new double[2 * ntot];
            for (int k3 = 0; k3 < dimslen[0]; k3++) {
                for (int k2 = 0; k2 < dimslen[1]; k2++) {
                    for (int k1 = 0; k1 < dimslen[2]; k1++) {
                        for (int k = 0; k < dimslen[3]; k++) {
                            // Index of interleaved data (last dim varies faster)
                            int i = k + k1 * dimslen[3] + k2 * dimslen[3] * dimslen[2] +
                                    k3 * dimslen[3] * dimslen[2] * dimslen[1];
                            // Real
                            double theta = 2.0 * Math.PI * k2 / dimslen[1];
                            data[2 * i] = 100 * Math.cos(theta);
                            // Imaginary
                            data[2 * i + 1] = 0.0;
                        }
                    }
                }
            }

            long start = System.currentTimeMillis();
            int maxiter = 100; // Number of forward and inverse round trips.
            double testdata[] = new double[data.length];
            int i = 0, k = 0;
            for (i = 0; i < data.length; i++) {
                testdata[i] = data[i];
            }
            for (k = 0; k < maxiter; k++) {
                FFT_double(data, dimslen, dimslen.length, 1); // Transform to FFT-space.
                FFT_double(data, dimslen, dimslen.length, -1); // Transform to real-space.
            }
            long end = System.currentTimeMillis();
            long elapsed_time = end - start;
            // Time per iteration in milliseconds.
            double iter_time = (double) elapsed_time / maxiter;
            System.out
                    .println(String.format(messages[2], (float) iter_time, ntot));
            // check that FFT (including / ntot) and inverse FFT is
            // an identity within the floating point operation accuracy
            int crc = 0;
            int dim0 = dimslen[0];
            int dim1 = dimslen[1];
            int dim2 = dimslen[2];
            int dim3 = dimslen[3];
            double max_error = 0;
            for (int k3 = 0; k3 < dim0; k3++) {
                for (int k2 = 0; k2 < dim1; k2++) {
                    for (int k1 = 0; k1 < dim2; k1++) {
                        for (k = 0; k < dim3; k++) {
                            // index of interleaved data
                            int idx = k + k1 * dim3 + k2 * dim3 * dim2 + k3 * dim3 * dim2 * dim1;
                            double diff = Math.abs(data[2 * idx] - testdata[2 * idx])
                                    + Math.abs(data[2 * idx + 1] - testdata[2 * idx + 1]);
                            max_error = Math.max(max_error, diff);
                            if (diff > 1.0 && crc++ < 100) {
                                System.out.println(
                                        String.format(messages[1],
                                                k3, k2, k1, k, (float) diff));
                            }
                        }
                    }
                }
            }
            System.out.println(messages[5] + max_error);
            // End test
        } catch (Exception e) {
            ExceptionMonitor.add(e);

        }

    }
}
