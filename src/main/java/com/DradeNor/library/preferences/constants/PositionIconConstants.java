/*
 * Holds the position-icon key and the enum of icon colours stored under it by ordinal.
 */
package com.DradeNor.library.preferences.constants;

public interface PositionIconConstants {

	public static final String KEY_INT_ICON_POSITION = "keyIconPosition";

	public static enum ICONS {

		WHITE, YELLOW, RED;

		/**
		 * values() returns a new copy each time, so it is cached once here.
		 */
		public static ICONS[] allValues = ICONS.values();

		/**
		 * n must lie in 0..2; any other value throws ArrayIndexOutOfBoundsException.
		 */
		public static ICONS fromOrdinal(int n) {
			return allValues[n];
		}

		/**
		 * Entries follow ordinal order, so a list index maps back through fromOrdinal.
		 */
		public static String[] toArray() {
			return new String[] { WHITE.name(), YELLOW.name(), RED.name() };
		}
	}

}
