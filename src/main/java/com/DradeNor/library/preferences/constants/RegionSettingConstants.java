/*
 * Holds region preference names and keys, plus the CONTINENTS enum with display names.
 */
package com.DradeNor.library.preferences.constants;

public interface RegionSettingConstants {

	public static final String REGION_PREFERENCE_NAME = "REGION_PREFERENCE_NAME";
	public static final String REGION_PREFERENCE_KEY = "REGION_PREFERENCE_KEY";
	public static final String REGION_PREFERENCE_AUTODETECTED_NAME = "REGION_PREFERENCE_AUTODETECTED_NAME";
	public static final String REGION_PREFERENCE_AUTODETECTED_KEY = "REGION_PREFERENCE_AUTODETECTED_KEY";
	public static final String DEFAULT_VALUE = "";

	public static enum CONTINENTS {

		/**
		 * LATIN_AMERICA and USA_AND_CANADA show spaces where name() has underscores, so
		 * valueOf(toString()) fails for those two. Map back by ordinal instead.
		 */
		AUTOMATIC("AUTOMATIC"), AFRICA("AFRICA"), ASIA("ASIA"), CHINA("CHINA"), EUROPE("EUROPE"), LATIN_AMERICA("LATIN AMERICA"), OCEANIA("OCEANIA"), USA_AND_CANADA(
				"USA AND CANADA"), OTHER("OTHER");

		public static CONTINENTS[] allValues = CONTINENTS.values();

		/**
		 * Valid n runs 0..8. For example, fromOrdinal(5) gives LATIN_AMERICA, and toArray()[5] is
		 * "LATIN AMERICA".
		 */
		public static CONTINENTS fromOrdinal(int n) {
			return allValues[n];
		}

		/**
		 * The entries are in ordinal order, so an index chosen from this array works with
		 * fromOrdinal.
		 */
		public static String[] toArray() {
			return new String[] { AUTOMATIC.name, AFRICA.name, ASIA.name, CHINA.name, EUROPE.name, LATIN_AMERICA.name, OCEANIA.name, USA_AND_CANADA.name,
					OTHER.name };
		}

		/**
		 * This field is separate from Enum.name(); AUTOMATIC.name reads the field.
		 */
		public final String name;

		private CONTINENTS(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/**
		 * Returns the display name, so string concatenation and list displays show the spaced
		 * form.
		 */
		@Override
		public String toString() {
			return name;
		};

	}

}
