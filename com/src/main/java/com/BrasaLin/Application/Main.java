package com.BrasaLin.Application;

/**
 * Starts the program stand-alone: the command line goes to ApplicationPaths.launch, with no hooks.
 */
public class Main {
	public static void main(String[] args) {
		// The command-line arguments are handed over unchanged.
		ApplicationPaths.launch("Refraction", args, null);
	}
}
