/*
 * Holds one aircraft profile in final fields whose JSON keys are set by @SerializedName. The
 * fields mix plain strings with structured parts: flight level, fuel, the field 18 and 19 data,
 * basic performance and mass balance. The constructor takes each structured part as a JSON string
 * and parses it with Gson, so callers that keep those parts as text can rebuild the object. equals
 * and hashCode cover the same subset of fields. The enum and integer getters convert the stored
 * class and cruise speed strings on every call.
 */
package com.DradeNor.database.model.aircraft;

import android.text.TextUtils;

import apinew.model.Field18;
import apinew.model.Field19;

import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;

public class Aircraft {
	
	@SerializedName("id") public final String mAircraftId;
	@SerializedName("manufacturer") public final String mManufacturer;
	@SerializedName("model") public final String mModel;
	@SerializedName("icao_type") public final String mIcaoType;
	@SerializedName("tail_number") public final String mTailNumber;
	@SerializedName("reference") public final String mReference;
	@SerializedName("owner_id") public final String mOwnerId;
	
	/**
	 * Expected to hold the name of a CLASS constant, such as "J", because getAircraftClassEnum
	 * passes it to valueOf.
	 */
	@SerializedName("class") public final String mClass;
	/**
	 * Kept as text. getCruiseSpeedInt parses only the characters after the first one.
	 */
	@SerializedName("speed") public final String mCruiseSpeed;
	@SerializedName("equipment") public final String mEquipment;
	@SerializedName("wtc") public final String mWTC;
	@SerializedName("fl") public final FlightLevel mFlightLevel;
	@SerializedName("fuel") public final AircraftFuel mFuel;
	@SerializedName("archived") public final int mArchived;
	@SerializedName("field18") public final Field18 mField18;
	@SerializedName("field19") public final Field19 mField19;
	@SerializedName("basic_performance") public final BasicPerformance mBasicPerformance;
	@SerializedName("mb") public final MassBalance mMb;
	
	/**
	 * The arguments follow the field declaration order. Gson returns null for a null JSON argument
	 * and throws JsonSyntaxException for malformed text, so one bad part stops the whole
	 * construction.
	 */
	public Aircraft(final String aircraftId, final String manufacturer, final String model,
					final String icaoType, final String tailNumber, final String reference,
					final String ownerId, final String aircraftClass, final String cruiseSpeed,
					final String equipment, final String WTC, final String flightLevel,
					final String fuel, final int archiverNumber, final String field18,
					final String field19, final String basicPerformance, final String MassBalance) {
		this.mAircraftId = aircraftId;
		this.mManufacturer = manufacturer;
		this.mModel = model;
		this.mIcaoType = icaoType;
		this.mTailNumber = tailNumber;
		this.mReference = reference;
		this.mOwnerId = ownerId;
		
		this.mClass = aircraftClass;
		this.mCruiseSpeed = cruiseSpeed;
		this.mEquipment = equipment;
		this.mWTC = WTC;
		// One Gson instance produces all six structured fields from their string arguments. The
		// plain string fields and mArchived are stored unchanged.
		Gson serializer = new Gson();
		this.mFlightLevel = serializer.fromJson(flightLevel, FlightLevel.class);
		this.mFuel = serializer.fromJson(fuel, AircraftFuel.class);
		this.mArchived = archiverNumber;
		this.mField18 = serializer.fromJson(field18, Field18.class);
		this.mField19 = serializer.fromJson(field19, Field19.class);
		this.mBasicPerformance = serializer.fromJson(basicPerformance, BasicPerformance.class);
		// Here the first MassBalance is the String parameter. The class literal MassBalance.class
		// still names the type, so the parameter's text is parsed into a MassBalance object.
		this.mMb = serializer.fromJson(MassBalance, MassBalance.class);
	}

	/**
	 * Compares mArchived, then the identity and specification strings, then the parsed parts.
	 * mManufacturer, mModel and mMb are never compared, so two aircraft that differ only in those
	 * are equal. mFuel is compared by value through AircraftFuel.equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null || Aircraft.class != obj.getClass()) {
			return false;
		}

		Aircraft aircraft = (Aircraft) obj;
		if (mArchived != aircraft.mArchived) {
			return false;
		} else if (mAircraftId != null ? !mAircraftId.equals(aircraft.mAircraftId) : aircraft.mAircraftId != null) {
			return false;
		} else if (mIcaoType != null ? !mIcaoType.equals(aircraft.mIcaoType) : aircraft.mIcaoType != null) {
			return false;
		} else if (mTailNumber != null ? !mTailNumber.equals(aircraft.mTailNumber) : aircraft.mTailNumber != null) {
			return false;
		} else if (mReference != null ? !mReference.equals(aircraft.mReference) : aircraft.mReference != null) {
			return false;
		} else if (mOwnerId != null ? !mOwnerId.equals(aircraft.mOwnerId) : aircraft.mOwnerId != null) {
			return false;
		} else if (mClass != null ? !mClass.equals(aircraft.mClass) : aircraft.mClass != null) {
			return false;
		} else if (mCruiseSpeed != null ? !mCruiseSpeed.equals(aircraft.mCruiseSpeed) : aircraft.mCruiseSpeed != null) {
			return false;
		} else if (mEquipment != null ? !mEquipment.equals(aircraft.mEquipment) : aircraft.mEquipment != null) {
			return false;
		} else if (mWTC != null ? !mWTC.equals(aircraft.mWTC) : aircraft.mWTC != null) {
			return false;
		} else if (mFlightLevel != null ? !mFlightLevel.equals(aircraft.mFlightLevel) : aircraft.mFlightLevel != null) {
			return false;
		} else if (mFuel != null ? !mFuel.equals(aircraft.mFuel) : aircraft.mFuel != null) {
			return false;
		} else if (mField18 != null ? !mField18.equals(aircraft.mField18) : aircraft.mField18 != null) {
			return false;
		} else if (mField19 != null ? !mField19.equals(aircraft.mField19) : aircraft.mField19 != null) {
			return false;
		} else if (mBasicPerformance != null ? !mBasicPerformance.equals(aircraft.mBasicPerformance) : aircraft.mBasicPerformance != null)
			return false;
		return true;
	}

	public String getAircraftClass() {
		return mClass;
	}
	
	/**
	 * A null or empty class falls back to D. Otherwise valueOf needs the exact constant name: "T"
	 * gives T, which prints as "Turboprop", while "Turboprop" or "t" throws
	 * IllegalArgumentException.
	 */
	public CLASS getAircraftClassEnum() {
		return TextUtils.isEmpty(mClass) ? CLASS.D : CLASS.valueOf(mClass);
	}

	public String getAircraftId() {
		return mAircraftId;
	}

	public int getArchived() {
		return mArchived;
	}
	
	public BasicPerformance getBasicPerformance() {
		return mBasicPerformance;
	}
	
	public String getCruiseSpeed() {
		return mCruiseSpeed;
	}
	
	/**
	 * Drops the first character and parses the rest, so "A0250" becomes "0250" and then 250. Null
	 * or empty gives 0. A one-character value, or a remainder that is not all digits, makes
	 * parseInt throw NumberFormatException.
	 */
	public int getCruiseSpeedInt() {
		return !TextUtils.isEmpty(mCruiseSpeed)
				?
				Integer.parseInt(mCruiseSpeed.substring(1))
				:
				0;
	}
	
	public String getEquipment() {
		return mEquipment;
	}
	
	public Field18 getField18() {
		return mField18;
	}
	
	public Field19 getField19() {
		return mField19;
	}
	
	public FlightLevel getFlightLevel() {
		return mFlightLevel;
	}
	
	public AircraftFuel getFuel() {
		return mFuel;
	}

	public String getIcaoType() {
		return mIcaoType;
	}

	public String getManufacturer() {
		return mManufacturer;
	}
	
	public MassBalance getMassBalance() {
		return mMb;
	}
	
	public String getModel() {
		return mModel;
	}

	public String getOwnerId() {
		return mOwnerId;
	}

	public String getReference() {
		return mReference;
	}

	public String getTailNumber() {
		return mTailNumber;
	}

	public String getWTC() {
		return mWTC;
	}

	/**
	 * Hashes exactly the fields that equals compares, so equal aircraft share a hash. Keeping
	 * mManufacturer, mModel and mMb out is what keeps the two methods consistent.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = (mAircraftId != null ? mAircraftId.hashCode() : 0);
		result = prime * result + (mIcaoType != null ? mIcaoType.hashCode() : 0);
		result = prime * result + (mTailNumber != null ? mTailNumber.hashCode() : 0);
		result = prime * result + (mReference != null ? mReference.hashCode() : 0);
		result = prime * result + (mOwnerId != null ? mOwnerId.hashCode() : 0);
		result = prime * result + (mClass != null ? mClass.hashCode() : 0);
		result = prime * result + (mCruiseSpeed != null ? mCruiseSpeed.hashCode() : 0);
		result = prime * result + (mEquipment != null ? mEquipment.hashCode() : 0);
		result = prime * result + (mWTC != null ? mWTC.hashCode() : 0);
		result = prime * result + (mFlightLevel != null ? mFlightLevel.hashCode() : 0);
		result = prime * result + (mFuel != null ? mFuel.hashCode() : 0);
		result = prime * result + mArchived;
		result = prime * result + (mField18 != null ? mField18.hashCode() : 0);
		result = prime * result + (mField19 != null ? mField19.hashCode() : 0);
		result = prime * result + (mBasicPerformance != null ? mBasicPerformance.hashCode() : 0);
		return result;
	}

	/**
	 * Unlike equals and hashCode, it prints every field, including manufacturer, model and mass
	 * balance. Nested parts print through their own toString.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Aircraft");
		sb.append("{mAircraftId='").append(mAircraftId).append('\'');
		sb.append(", mManufacturer='").append(mManufacturer).append('\'');
		sb.append(", mModel='").append(mModel).append('\'');
		sb.append(", mIcaoType='").append(mIcaoType).append('\'');
		sb.append(", mTailNumber='").append(mTailNumber).append('\'');
		sb.append(", mReference='").append(mReference).append('\'');
		sb.append(", mOwnerId='").append(mOwnerId).append('\'');
		sb.append(", mClass='").append(mClass).append('\'');
		sb.append(", mCruiseSpeed='").append(mCruiseSpeed).append('\'');
		sb.append(", mEquipment='").append(mEquipment).append('\'');
		sb.append(", mWTC='").append(mWTC).append('\'');
		sb.append(", mFlightLevel=").append(mFlightLevel);
		sb.append(", mFuel=").append(mFuel);
		sb.append(", mArchived=").append(mArchived);
		sb.append(", mField18=").append(mField18);
		sb.append(", mField19=").append(mField19);
		sb.append(", mBasicPerformance=").append(mBasicPerformance);
		sb.append(", mMb=").append(mMb);
		sb.append('}');
		return sb.toString();
	}
	
	/**
	 * The constant names are the single letters stored in mClass and matched by valueOf. toString
	 * returns the full name instead, so string concatenation shows "Jet". Code that needs the
	 * letter must call name().
	 */
	public enum CLASS {
		J("Jet"),
		T("Turboprop"),
		P("Piston"),
		Q("Fast piston"),
		H("Helicopter"),
		D("Default");
		
		public final String mFullName;
		
		CLASS(String fullName) {
			mFullName = fullName;
		}
		
		@Override
		public String toString() {
			return mFullName;
		}
	}

}
