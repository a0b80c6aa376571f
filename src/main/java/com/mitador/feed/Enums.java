/*
 * Holds the ConnectionType enum with the constants WIFI, H_SPEED and L_SPEED.
 */
package com.mitador.feed;

public class Enums {
	public enum ConnectionType {
		WIFI, H_SPEED, L_SPEED
	}
}
