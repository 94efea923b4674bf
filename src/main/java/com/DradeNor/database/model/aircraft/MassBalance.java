/*
 * Pairs an mtom string with its mass unit, read from the JSON keys mtom and mass_units, and
 * compares both by value.
 */
package com.DradeNor.database.model.aircraft;

import com.google.gson.annotations.SerializedName;

public class MassBalance {
    @SerializedName("mass_units")
    public final UNITS mMassUnits;
    @SerializedName("mtom")
    public final String mMtom;

    public enum UNITS {
        @SerializedName("lbs")
        LBS,
        @SerializedName("kg")
        KG;

        /**
         * Returns 1 for LBS and 2 for KG, taken from declaration order, so reordering or inserting
         * constants changes every id.
         */
        public int getId() {
            return ordinal() + 1;
        }
    }

    /**
     * Arguments come as mtom first and unit second, the reverse of the field declarations.
     */
    public MassBalance(String mtom, UNITS massUnits) {
        this.mMtom = mtom;
        this.mMassUnits = massUnits;
    }

    public String getMtom() {
        return this.mMtom;
    }

    public UNITS getMassUnits() {
        return this.mMassUnits;
    }

    @Override // java.lang.Object
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || MassBalance.class != o.getClass()) {
            return false;
        }
        MassBalance that = (MassBalance) o;
        if (this.mMtom == null ? that.mMtom != null : !this.mMtom.equals(that.mMtom)) {
            return false;
        }
        if (this.mMassUnits != null) {
            return this.mMassUnits.equals(that.mMassUnits);
        }
        return that.mMassUnits == null;
    }

    /**
     * Enum hashCode in Java is identity-based, so this value can differ between runs even for
     * equal data.
     */
    @Override // java.lang.Object
    public int hashCode() {
        return ((this.mMtom != null ? this.mMtom.hashCode() : 0) * 31) + (this.mMassUnits != null ? this.mMassUnits.hashCode() : 0);
    }
}
