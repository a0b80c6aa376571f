/*
 * Holds the app's version string in a public, non-final static field.
 */
package com.mitador.constants;

public class AppVersion {

	public static String version = "1.0.0";
}
