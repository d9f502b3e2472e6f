package com.BrasaLin.Echos;

/**
 * Stand-in for the ECHOS seismic processing host's Java interface, whose native library can't be had: the
 * outcome of a host call, code 0 for success, else an error code with its message.
 */
public class Result
{
	protected final int code;
	protected final String message;

	public Result(int code, String message)
	{
		this.code = code;
		this.message = message == null ? "" : message;
	}

	public int getCode()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}
}
