package com.quaviro;

/**
 * The app's native part, in library "iman360Mini", which Iman360MiniActivity loads.
 */
public class Iman360MiniJNI {
	/**
	 * The comic service address, set when the library is built.
	 */
	public static native String getSomeThings();
}
