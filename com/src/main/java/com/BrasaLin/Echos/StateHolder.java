package com.BrasaLin.Echos;

import com.SoldeBex.Shared.SharedApplicationData;

/**
 * The stored ECHOS user: reset gives it the login name of the system user when none is stored.
 */
public class StateHolder
{
	public static void reset()
	{
		SharedApplicationData data = SharedApplicationData.singleton();
		// A stored user is kept; the fallback is "" when user.name is unset.
		if(data.getEchosUser().isEmpty()) data.setEchosUser(System.getProperty("user.name", ""));
	}
}
