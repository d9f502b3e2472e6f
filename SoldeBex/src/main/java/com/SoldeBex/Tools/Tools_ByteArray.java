package com.SoldeBex.Tools;

/**
 * IBM System/360 single-precision floats (the SEG-Y trace sample format 1), stored big-endian four
 * bytes each: sign bit, 7-bit base-16 exponent biased by 64, 24-bit fraction.
 */
public class Tools_ByteArray
{
	/** The IBM float stored in the four bytes at offset. */
	public static float extractFloatUsingIBM(byte[] bytes, int offset)
	{
		// Big-endian: the byte at offset is the most significant. Masking with 0xff stops negative
		// bytes from sign-extending.
		return ibmToFloat(((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
			| ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff));
	}

	/** The float that the 32 bits of an IBM float hold. */
	public static float ibmToFloat(int bits)
	{
		int fraction = bits & 0x00ffffff;
		// A zero fraction means zero, whatever the sign and exponent bits hold.
		if (fraction == 0)
			return 0.0f;
		int exponent = ((bits >>> 24) & 0x7f) - 64;
		// For example, 0x42640000 has exponent 0x42 - 64 = 2 and fraction 0x640000 / 2^24 =
		// 0.390625, and 0.390625 * 16^2 = 100.0.
		double value = fraction / 16777216.0 * Math.pow(16.0, exponent);
		return (float) ((bits < 0) ? -value : value);
	}

	/** Decodes as many IBM floats from source as fit in destination (four bytes each). */
	public static void populateFloatUsingIBM(byte[] source, float[] destination)
	{
		// Trailing bytes that don't make a whole float, and floats beyond the destination's
		// length, are ignored.
		int count = Math.min(destination.length, source.length / 4);
		for (int i = 0; i < count; i++)
			destination[i] = extractFloatUsingIBM(source, 4 * i);
	}

	/** Encodes the first count values as IBM floats into destination, four bytes each. */
	public static void convertFloatToIBM(byte[] destination, float[] values, int count)
	{
		// destination must hold at least 4 * count bytes.
		for (int i = 0; i < count; i++) {
			int bits = floatToIBM(values[i]);
			destination[4 * i] = (byte) (bits >>> 24);
			destination[4 * i + 1] = (byte) (bits >>> 16);
			destination[4 * i + 2] = (byte) (bits >>> 8);
			destination[4 * i + 3] = (byte) bits;
		}
	}

	/** The 32 bits of the IBM float nearest to the value. */
	public static int floatToIBM(float value)
	{
		if (value == 0.0f || Float.isNaN(value))
			return 0;
		int sign = (value < 0) ? 0x80000000 : 0;
		double magnitude = Math.abs((double) value);
		// This aims for a fraction in [1/16, 1). The two checks after it correct the cases where
		// rounding in the logarithm lands one step off.
		int exponent = (int) Math.floor(Math.log(magnitude) / Math.log(16.0)) + 1;
		double fraction = magnitude / Math.pow(16.0, exponent);
		if (fraction >= 1.0) {
			fraction /= 16.0;
			exponent++;
		}
		if (fraction < 0.0625) {
			fraction *= 16.0;
			exponent--;
		}
		long mantissa = Math.round(fraction * 16777216.0);
		// Rounding can carry the mantissa up to 2^24. Dropping one hex digit and raising the
		// exponent keeps it within 24 bits.
		if (mantissa >= 16777216L) {
			mantissa >>= 4;
			exponent++;
		}
		int biased = exponent + 64;
		// Values too large for the exponent saturate to the largest magnitude with their sign.
		// Values too small become zero.
		if (biased > 127)
			return sign | 0x7fffffff;
		if (biased < 0)
			return 0;
		return sign | (biased << 24) | (int) mantissa;
	}
}
