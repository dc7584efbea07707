/*
 * Holds the client's version string and build number as compile-time constants.
 */
package evdedex.client.gui;

public class EvdeDexClientVersion {

	public static final String VERSION = "4.0.4";
	public static final int BUILD = 113;
	
}
