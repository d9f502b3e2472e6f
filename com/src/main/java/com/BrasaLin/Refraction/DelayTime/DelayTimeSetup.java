/*
 * Checks a DelayTimeSettings object when constructed and rejects it if it is disabled or carries a
 * nonzero error code. It then derives inside and outside polygon flags and, when the first and
 * second names match ignoring case, validates the velocity column. Every failure is logged and
 * rethrown to the caller.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.PolygonUsage;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;

public class DelayTimeSetup
{
	protected DelayTimeSettings source;
	protected DelayTimeModel3 state = new DelayTimeModel3();
	/**
	 * Both flags are false when the helper's settings are inactive, and at most one is true
	 * because polygonUsage holds a single value.
	 */
	protected boolean inside;
	protected boolean outside;

	public DelayTimeSetup(DelayTimeSettings settings) throws Exception {
		try {
			var helper = RefractionHelper.getInstance();

			source = settings;

			if (!source.enabled) {
				throw new Exception(messages[1]);
			}

			if (source.errorCode != 0) {
				throw new Exception(messages[0]);
			}

			inside = helper.getSettings().isActive() && settings.polygonUsage == PolygonUsage.Inside;
			outside = helper.getSettings().isActive() && settings.polygonUsage == PolygonUsage.Outside;

			// A null firstName throws NullPointerException here, which is logged and rethrown like
			// the other failures.
			if (source.firstName.equalsIgnoreCase(source.secondName))
			{
				FileUtils.validateColumn(Pecos.getColNameVel(0), source.velocityColumn, settings.polygonUsage);
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Slot 1 is thrown for disabled settings and slot 0 for a nonzero error code.
	 */
	private static final String[] messages = new String[2];
	// decodes the message strings, each segment prefixed by the length of the next one
	static {
		String obfuscatedString = "";
		int obfuscatedLength = obfuscatedString.length();
		int index = -1;
		int i = 0;
		char segmentLength = '\u0018';
		if (obfuscatedString.isEmpty()) { java.util.Arrays.fill(messages, ""); } else
		while (true) {
			index++;
			char[] array = obfuscatedString.substring(index, index + segmentLength).toCharArray();
			for (int x = 0; x < array.length; x++)
				array[x] = (char) (array[x] ^ (58 ^ (x % 7 != 0 ? x % 7 != 1 ? x % 7 != 2 ? x % 7 != 3 ? x % 7 != 4 ? x % 7 != 5 ? 66 : 68 : 115 : 38 : 84 : 104 : 17)));
			messages[i++] = new String(array).intern();
			if ((index += segmentLength) < obfuscatedLength) {
				segmentLength = obfuscatedString.charAt(index);
				continue;
			}
			break;
		}
	}
}
