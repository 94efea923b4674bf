/*
 * Holds one aircraft's performance figures as sixteen strings, split by phase (climb, cruise,
 * descent) and by whether they apply below or above level 190, in ff, roc, rod and tas groups.
 * Values are stored exactly as given; nothing here parses, validates or converts them. The
 * constructor sets every field, and fourteen of them stay fixed, while the two cruise tas values
 * can be replaced through their setters. Equality and hashing look only at the ten ff, roc and rod
 * fields, so the six tas values never affect either.
 */
package com.DradeNor.database.model.aircraft;

public class BasicPerformance {
    /**
     * Public, static and not final, so any code can change it for every instance at once; nothing
     * in this class reads it, and the field names keep the literal 190 whatever it holds.
     */
    public static int TRANSITION_LEVEL = 190;
    public final String ff_descent_below_190;
    public final String roc_below_190;
    public final String ff_cruise_below_190;
    public final String ff_climb_above_190;
    public final String ff_cruise_above_190;
    public final String rod_below_190;
    public final String ff_descent_above_190;
    public final String roc_above_190;
    public final String rod_above_190;
    public final String ff_climb_below_190;
    public final String tas_climb_below_190;
    public final String tas_climb_above_190;
    public final String tas_descent_below_190;
    public final String tas_descent_above_190;
    /**
     * Unlike the fields above, this one and the next are not final and have setters, so they are
     * the only values that can change after construction; because equals and hashCode ignore them,
     * changing them never changes an instance's hash.
     */
    public String tas_cruise_below_190;
    public String tas_cruise_above_190;

    /**
     * Takes all sixteen values by position, in the same order as the fields are declared; since
     * every parameter is a String, swapping two arguments still compiles, so callers must match
     * this order exactly. Nulls are accepted and stored.
     */
    public BasicPerformance(String ff_descent_below_190, String roc_below_190, String ff_cruise_below_190, String ff_climb_above_190, String ff_cruise_above_190, String rod_below_190, String ff_descent_above_190, String roc_above_190, String rod_above_190, String ff_climb_below_190, String tas_climb_below_190, String tas_climb_above_190, String tas_descent_below_190, String tas_descent_above_190, String tas_cruise_below_190, String tas_cruise_above_190) {
        this.ff_descent_below_190 = ff_descent_below_190;
        this.roc_below_190 = roc_below_190;
        this.ff_cruise_below_190 = ff_cruise_below_190;
        this.ff_climb_above_190 = ff_climb_above_190;
        this.ff_cruise_above_190 = ff_cruise_above_190;
        this.rod_below_190 = rod_below_190;
        this.ff_descent_above_190 = ff_descent_above_190;
        this.roc_above_190 = roc_above_190;
        this.rod_above_190 = rod_above_190;
        this.ff_climb_below_190 = ff_climb_below_190;
        this.tas_climb_below_190 = tas_climb_below_190;
        this.tas_climb_above_190 = tas_climb_above_190;
        this.tas_descent_below_190 = tas_descent_below_190;
        this.tas_descent_above_190 = tas_descent_above_190;
        this.tas_cruise_below_190 = tas_cruise_below_190;
        this.tas_cruise_above_190 = tas_cruise_above_190;
    }

    public String getFf_descent_below_190() {
        return this.ff_descent_below_190;
    }

    public String getRoc_below_190() {
        return this.roc_below_190;
    }

    public String getFf_cruise_below_190() {
        return this.ff_cruise_below_190;
    }

    public String getFf_climb_above_190() {
        return this.ff_climb_above_190;
    }

    public String getFf_cruise_above_190() {
        return this.ff_cruise_above_190;
    }

    public String getRod_below_190() {
        return this.rod_below_190;
    }

    public String getFf_descent_above_190() {
        return this.ff_descent_above_190;
    }

    public String getRoc_above_190() {
        return this.roc_above_190;
    }

    public String getRod_above_190() {
        return this.rod_above_190;
    }

    public String getFf_climb_below_190() {
        return this.ff_climb_below_190;
    }

    public String getTas_climb_below_190() {
        return this.tas_climb_below_190;
    }

    public String getTas_climb_above_190() {
        return this.tas_climb_above_190;
    }

    public String getTas_descent_below_190() {
        return this.tas_descent_below_190;
    }

    public String getTas_descent_above_190() {
        return this.tas_descent_above_190;
    }

    public String getTas_cruise_below_190() {
        return this.tas_cruise_below_190;
    }

    /**
     * Replaces the stored value with no checks; a null is accepted and later printed as the text
     * null by toString.
     */
    public void setTas_cruise_below_190(String tas_cruise_below_190) {
        this.tas_cruise_below_190 = tas_cruise_below_190;
    }

    public String getTas_cruise_above_190() {
        return this.tas_cruise_above_190;
    }

    public void setTas_cruise_above_190(String tas_cruise_above_190) {
        this.tas_cruise_above_190 = tas_cruise_above_190;
    }

    /**
     * Compares the ten ff, roc and rod values pairwise, treating two nulls as equal and a null
     * against a non-null as different; tas values are not compared, so two objects that differ
     * only in speeds are equal. The exact-class check means a subclass instance never equals a
     * BasicPerformance.
     */
    @Override // java.lang.Object
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || BasicPerformance.class != o.getClass()) {
            return false;
        }
        BasicPerformance that = (BasicPerformance) o;
        if (getFf_descent_below_190() == null ? that.getFf_descent_below_190() != null : !getFf_descent_below_190().equals(that.getFf_descent_below_190())) {
            return false;
        }
        if (getRoc_below_190() == null ? that.getRoc_below_190() != null : !getRoc_below_190().equals(that.getRoc_below_190())) {
            return false;
        }
        if (getFf_cruise_below_190() == null ? that.getFf_cruise_below_190() != null : !getFf_cruise_below_190().equals(that.getFf_cruise_below_190())) {
            return false;
        }
        if (getFf_climb_above_190() == null ? that.getFf_climb_above_190() != null : !getFf_climb_above_190().equals(that.getFf_climb_above_190())) {
            return false;
        }
        if (getFf_cruise_above_190() == null ? that.getFf_cruise_above_190() != null : !getFf_cruise_above_190().equals(that.getFf_cruise_above_190())) {
            return false;
        }
        if (getRod_below_190() == null ? that.getRod_below_190() != null : !getRod_below_190().equals(that.getRod_below_190())) {
            return false;
        }
        if (getFf_descent_above_190() == null ? that.getFf_descent_above_190() != null : !getFf_descent_above_190().equals(that.getFf_descent_above_190())) {
            return false;
        }
        if (getRoc_above_190() == null ? that.getRoc_above_190() != null : !getRoc_above_190().equals(that.getRoc_above_190())) {
            return false;
        }
        if (getRod_above_190() == null ? that.getRod_above_190() != null : !getRod_above_190().equals(that.getRod_above_190())) {
            return false;
        }
        // The last field is handled apart from the others: its comparison result is returned
        // directly, which ends the chain.
        if (getFf_climb_below_190() != null) {
            return getFf_climb_below_190().equals(that.getFf_climb_below_190());
        }
        return that.getFf_climb_below_190() == null;
    }

    /**
     * Folds the same ten fields as equals with multiplier 31, each null counting as 0, so equal
     * objects always hash alike. Example: if only ff_climb_below_190 is "a" (String hash 97) the
     * result is 97; if only ff_descent_below_190 is "a" it is 97 times 31 to the ninth power,
     * wrapping silently on int overflow.
     */
    @Override // java.lang.Object
    public int hashCode() {
        return ((((((((((((((((((getFf_descent_below_190() != null ? getFf_descent_below_190().hashCode() : 0) * 31) + (getRoc_below_190() != null ? getRoc_below_190().hashCode() : 0)) * 31) + (getFf_cruise_below_190() != null ? getFf_cruise_below_190().hashCode() : 0)) * 31) + (getFf_climb_above_190() != null ? getFf_climb_above_190().hashCode() : 0)) * 31) + (getFf_cruise_above_190() != null ? getFf_cruise_above_190().hashCode() : 0)) * 31) + (getRod_below_190() != null ? getRod_below_190().hashCode() : 0)) * 31) + (getFf_descent_above_190() != null ? getFf_descent_above_190().hashCode() : 0)) * 31) + (getRoc_above_190() != null ? getRoc_above_190().hashCode() : 0)) * 31) + (getRod_above_190() != null ? getRod_above_190().hashCode() : 0)) * 31) + (getFf_climb_below_190() != null ? getFf_climb_below_190().hashCode() : 0);
    }

    /**
     * Lists all sixteen fields, tas ones included, each value in single quotes; a null field
     * appears as the text null inside the quotes.
     */
    @Override // java.lang.Object
    public String toString() {
        return "BasicPerformance{ff_descent_below_190='" + this.ff_descent_below_190 + "', roc_below_190='" + this.roc_below_190 + "', ff_cruise_below_190='" + this.ff_cruise_below_190 + "', ff_climb_above_190='" + this.ff_climb_above_190 + "', ff_cruise_above_190='" + this.ff_cruise_above_190 + "', rod_below_190='" + this.rod_below_190 + "', ff_descent_above_190='" + this.ff_descent_above_190 + "', roc_above_190='" + this.roc_above_190 + "', rod_above_190='" + this.rod_above_190 + "', ff_climb_below_190='" + this.ff_climb_below_190 + "', tas_climb_below_190='" + this.tas_climb_below_190 + "', tas_climb_above_190='" + this.tas_climb_above_190 + "', tas_descent_below_190='" + this.tas_descent_below_190 + "', tas_descent_above_190='" + this.tas_descent_above_190 + "', tas_cruise_below_190='" + this.tas_cruise_below_190 + "', tas_cruise_above_190='" + this.tas_cruise_above_190 + "'}";
    }
}
