/*
 * Fixed triple of minimum, maximum and preferred flight level strings, filled either by Gson from
 * the JSON keys min, max and preferred or by the constructor, with value-based equality over all
 * three.
 */
package com.DradeNor.database.model.aircraft;

import com.google.gson.annotations.SerializedName;

public class FlightLevel {
    /**
     * Gson reads and writes this field under the annotated key, so renaming the Java field leaves
     * the JSON format unchanged, while changing the annotation string changes it.
     */
    @SerializedName("min")
    public final String mMin;
    @SerializedName("max")
    public final String mMax;
    @SerializedName("preferred")
    public final String mPreferred;

    public FlightLevel(String mMin, String mMax, String mPreferred) {
        this.mMin = mMin;
        this.mMax = mMax;
        this.mPreferred = mPreferred;
    }

    public String getMin() {
        return this.mMin;
    }

    public String getMax() {
        return this.mMax;
    }

    public String getPreferred() {
        return this.mPreferred;
    }

    @Override // java.lang.Object
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || FlightLevel.class != o.getClass()) {
            return false;
        }
        FlightLevel that = (FlightLevel) o;
        if (this.mMin == null ? that.mMin != null : !this.mMin.equals(that.mMin)) {
            return false;
        }
        if (this.mMax == null ? that.mMax != null : !this.mMax.equals(that.mMax)) {
            return false;
        }
        if (this.mPreferred != null) {
            return this.mPreferred.equals(that.mPreferred);
        }
        return that.mPreferred == null;
    }

    /**
     * Combines min, max and preferred with multiplier 31, each null counting as 0; for min "a"
     * (hash 97) and the other two null, the result is 97*31*31 = 93217.
     */
    @Override // java.lang.Object
    public int hashCode() {
        return ((((this.mMin != null ? this.mMin.hashCode() : 0) * 31) + (this.mMax != null ? this.mMax.hashCode() : 0)) * 31) + (this.mPreferred != null ? this.mPreferred.hashCode() : 0);
    }

    @Override // java.lang.Object
    public String toString() {
        return "FlightLevel{mMin='" + this.mMin + "', mMax='" + this.mMax + "', mPreferred='" + this.mPreferred + "'}";
    }
}
