/*
 * Holds an aircraft's fuel figures: amounts, type and capacity as strings and the unit as an enum,
 * all in final fields mapped from the snake_case keys given by @SerializedName. Aircraft builds
 * one by parsing its fuel JSON string. It compares instances through equals, which checks all six
 * fields by value.
 */
package com.DradeNor.database.model.aircraft;

import com.google.gson.annotations.SerializedName;

public class AircraftFuel {
	
	@SerializedName("initial_fuel") public final String mInitial;
	@SerializedName("reserve_fuel_ifr") public final String mReserveIFR;
	@SerializedName("reserve_fuel_vfr") public final String mReserveVFR;
	@SerializedName("fuel_units") public final UNITS mUnits;
	@SerializedName("fuel_type") public final String mFuelType;
	@SerializedName("fuel_capacity") public final String mFuelCapacity;
	
	public AircraftFuel(final String initial, final String reserveIFR, final String reserveVFR,
						final UNITS units, final String fuelType, final String fuelCapacity) {
		this.mInitial = initial;
		this.mReserveIFR = reserveIFR;
		this.mReserveVFR = reserveVFR;
		this.mUnits = units;
		this.mFuelType = fuelType;
		this.mFuelCapacity = fuelCapacity;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null || AircraftFuel.class != obj.getClass()) {
			return false;
		}

		AircraftFuel fuel = (AircraftFuel) obj;
		if (mInitial != null ? !mInitial.equals(fuel.mInitial) : fuel.mInitial != null) {
			return false;
		} else if (mReserveIFR != null ? !mReserveIFR.equals(fuel.mReserveIFR) : fuel.mReserveIFR != null) {
			return false;
		} else if (mReserveVFR != null ? !mReserveVFR.equals(fuel.mReserveVFR) : fuel.mReserveVFR != null) {
			return false;
		} else if (mUnits != fuel.mUnits) {
			return false;
		} else if (mFuelType != null ? !mFuelType.equals(fuel.mFuelType) : fuel.mFuelType != null) {
			return false;
		} else if (mFuelCapacity != null ? !mFuelCapacity.equals(fuel.mFuelCapacity) : fuel.mFuelCapacity != null) {
			return false;
		}
		return true;
	}
	
	public String getFuelCapacity() {
		return mFuelCapacity;
	}
	
	public String getFuelType() {
		return mFuelType;
	}
	
	public String getInitial() {
		return mInitial;
	}
	
	public String getReserveIFR() {
		return mReserveIFR;
	}
	
	public String getReserveVFR() {
		return mReserveVFR;
	}
	
	public UNITS getUnits() {
		return mUnits;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = (mInitial != null ? mInitial.hashCode() : 0);
		result = prime * result + (mReserveIFR != null ? mReserveIFR.hashCode() : 0);
		result = prime * result + (mReserveVFR != null ? mReserveVFR.hashCode() : 0);
		// Enum hashCode is identity-based, so this hash is stable within one process but can
		// differ between runs. It should not be stored.
		result = prime * result + (mUnits != null ? mUnits.hashCode() : 0);
		result = prime * result + (mFuelType != null ? mFuelType.hashCode() : 0);
		result = prime * result + (mFuelCapacity != null ? mFuelCapacity.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("AircraftFuel");
		sb.append("{mInitial='").append(mInitial).append('\'');
		sb.append(", mReserveIFR='").append(mReserveIFR).append('\'');
		sb.append(", mReserveVFR='").append(mReserveVFR).append('\'');
		sb.append(", mUnits=").append(mUnits);
		sb.append(", mFuelType=").append(mFuelType);
		sb.append(", mFuelCapacity='").append(mFuelCapacity).append('\'');
		sb.append('}');
		return sb.toString();
	}
	
	public enum UNITS {
		@SerializedName("usg") USG,
		@SerializedName("l") L,
		@SerializedName("lbs") LBS,
		@SerializedName("kg") KG;
		
		/**
		 * Numbers the constants from 1 in declaration order: USG is 1, L 2, LBS 3 and KG 4.
		 * Reordering the constants or inserting new ones changes these ids.
		 */
		public int getId() {
			return ordinal() + 1;
		}
	}
	
}
