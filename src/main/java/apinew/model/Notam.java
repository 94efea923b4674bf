/*
 * Models a NOTAM or SNOWTAM record. The identifier, the type, item Q and items A to E map from
 * JSON keys, and items F to T hold the extra SNOWTAM items. Three exposed fields carry the owning
 * airport URN, a last-modified time and an internal type tag. Outside this class, instances are
 * built only through Builder, whose two factory methods set the internal type and pick the
 * matching private constructor. Item Q and items A to E are final, while items F to T are mutable
 * public fields that the short constructor leaves null.
 */
package apinew.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class Notam {

    @SerializedName(value = "id")
    public final String mNotamId;

    @SerializedName(value = "Type")
    public final String mType;

    @SerializedName(value = "ItemQ")
    public final String mItemQ;

    @SerializedName(value = "ItemB")
    public final String mItemB;

    @SerializedName(value = "ItemC")
    public final String mItemC;

    @SerializedName(value = "ItemA")
    public final String mItemA;

    @SerializedName(value = "ItemD")
    public final String mItemD;

    @SerializedName(value = "ItemE")
    public final String mItemE;

    /**
     * Items F to T are not final because the long constructor assigns them after delegating to the
     * short one, which must set every final field first.
     */
    @SerializedName(value = "ItemF")
    public String mItemF;

    @SerializedName(value = "ItemG")
    public String mItemG;

    @SerializedName(value = "ItemH")
    public String mItemH;

    @SerializedName(value = "mItemI")
    public String mItemI;

    @SerializedName(value = "ItemJ")
    public String mItemJ;

    @SerializedName(value = "ItemK")
    public String mItemK;

    @SerializedName(value = "ItemL")
    public String mItemL;

    @SerializedName(value = "ItemM")
    public String mItemM;

    @SerializedName(value = "ItemN")
    public String mItemN;

    @SerializedName(value = "ItemO")
    public String mItemO;

    @SerializedName(value = "ItemP")
    public String mItemP;

    @SerializedName(value = "ItemR")
    public String mItemR;

    @SerializedName(value = "ItemS")
    public String mItemS;

    @SerializedName(value = "ItemT")
    public String mItemT;

    // These fields are set manually, not deserialized

    @Expose
    public final long mDateLastModify;

    @Expose
    public final String mAirportUrn;

    /**
     * Holds NotamTypes.TYPE_NOTAM or TYPE_SNOWTAM, as chosen by the Builder method that made the
     * instance.
     */
    @Expose
    @NotamTypes.NotamType
    public final int mInternalType;

    /**
     * Sets every final field. The item parameters run Q, B, C, A, D, E, so item A comes after item
     * C, and callers must keep that order.
     */
    private Notam(@NotamTypes.NotamType int internalType, String notamId, String type, String itemQ,
                  String itemB, String itemC, String itemA, String itemD, String itemE,
                  long dateLastModify, String airportUrn) {
        mInternalType = internalType;
        mNotamId = notamId;
        mType = type;
        mItemQ = itemQ;
        mItemB = itemB;
        mItemC = itemC;
        mItemA = itemA;
        mItemD = itemD;
        mItemE = itemE;
        mDateLastModify = dateLastModify;
        mAirportUrn = airportUrn;
    }

    /**
     * Takes the ten shared values plus items F to T and calls the short constructor first, because
     * Java requires the this() call before any other statement.
     */
    private Notam(@NotamTypes.NotamType int internalType, String notamId, String type, String itemQ,
                  String itemB, String itemC, String itemA, String itemD, String itemE,
                  long dateLastModify, String airportUrn, String itemF, String itemG,
                  String itemH, String itemI, String itemJ, String itemK,
                  String itemL, String itemM, String itemN, String itemO,
                  String itemP, String itemR, String itemS, String itemT) {
        this(internalType, notamId, type, itemQ, itemB, itemC, itemA, itemD, itemE, dateLastModify, airportUrn);
        mItemF = itemF;
        mItemG = itemG;
        mItemH = itemH;
        mItemI = itemI;
        mItemJ = itemJ;
        mItemK = itemK;
        mItemL = itemL;
        mItemM = itemM;
        mItemN = itemN;
        mItemO = itemO;
        mItemP = itemP;
        mItemR = itemR;
        mItemS = itemS;
        mItemT = itemT;
    }

    public String getAirportUrn() {
        return mAirportUrn;
    }

    public long getDateLastModify() {
        return mDateLastModify;
    }

    @NotamTypes.NotamType
    public int getInternalType() {
        return mInternalType;
    }

    public String getItemA() {
        return mItemA;
    }

    public String getItemB() {
        return mItemB;
    }

    public String getItemC() {
        return mItemC;
    }

    public String getItemD() {
        return mItemD;
    }

    public String getItemE() {
        return mItemE;
    }

    public String getItemF() {
        return mItemF;
    }

    public String getItemG() {
        return mItemG;
    }

    public String getItemH() {
        return mItemH;
    }

    public String getItemI() {
        return mItemI;
    }

    public String getItemJ() {
        return mItemJ;
    }

    public String getItemK() {
        return mItemK;
    }

    public String getItemL() {
        return mItemL;
    }

    public String getItemM() {
        return mItemM;
    }

    public String getItemN() {
        return mItemN;
    }

    public String getItemO() {
        return mItemO;
    }

    public String getItemP() {
        return mItemP;
    }

    public String getItemQ() {
        return mItemQ;
    }

    public String getItemR() {
        return mItemR;
    }

    public String getItemS() {
        return mItemS;
    }

    public String getItemT() {
        return mItemT;
    }

    public String getNotamId() {
        return mNotamId;
    }

    public String getType() {
        return mType;
    }

    /**
     * Prints items in the same Q, B, C, A order as the constructors, with the airport and time
     * placed before the SNOWTAM items. Null items print as the text null.
     */
    @Override
    public String toString() {
        return "Notam{" +
                "mNotamId='" + mNotamId + '\'' +
                ", mType='" + mType + '\'' +
                ", mItemQ='" + mItemQ + '\'' +
                ", mItemB='" + mItemB + '\'' +
                ", mItemC='" + mItemC + '\'' +
                ", mItemA='" + mItemA + '\'' +
                ", mItemD='" + mItemD + '\'' +
                ", mItemE='" + mItemE + '\'' +
                ", mAirportUrn='" + mAirportUrn + '\'' +
                ", mDateLastModify=" + mDateLastModify +
                ", mItemF='" + mItemF + '\'' +
                ", mItemG='" + mItemG + '\'' +
                ", mItemH='" + mItemH + '\'' +
                ", mItemI='" + mItemI + '\'' +
                ", mItemJ='" + mItemJ + '\'' +
                ", mItemK='" + mItemK + '\'' +
                ", mItemL='" + mItemL + '\'' +
                ", mItemM='" + mItemM + '\'' +
                ", mItemN='" + mItemN + '\'' +
                ", mItemO='" + mItemO + '\'' +
                ", mItemP='" + mItemP + '\'' +
                ", mItemR='" + mItemR + '\'' +
                ", mItemS='" + mItemS + '\'' +
                ", mItemT='" + mItemT + '\'' +
                '}';
    }

    /**
     * Holds no state, so one instance can serve any number of calls, and as a nested class it may
     * call the private constructors.
     */
    public static class Builder {

        /**
         * Tags the record as TYPE_NOTAM and leaves items F to T null, so their getters return null
         * for a plain NOTAM.
         */
        @NonNull
        public Notam createNotam(final String notamId, final String type, final String itemQ,
                                 final String itemB, final String itemC, final String itemA,
                                 final String itemD, final String itemE,
                                 final long dateLastModify, final String airportUrn) {
            return new Notam(NotamTypes.TYPE_NOTAM, notamId, type, itemQ, itemB, itemC, itemA,
                    itemD, itemE, dateLastModify, airportUrn);
        }

        /**
         * Tags the record as TYPE_SNOWTAM and fills every item. Items F to T follow the ten shared
         * arguments in alphabetical order, skipping Q, which is already the third argument.
         */
        @NonNull
        public Notam createSnowtam(final String notamId, final String type, final String itemQ,
                                   final String itemB, final String itemC, final String itemA,
                                   final String itemD, final String itemE,
                                   final long dateLastModify, final String airportUrn,
                                   final String itemF, final String itemG, final String itemH,
                                   final String itemI, final String itemJ, final String itemK,
                                   final String itemL, final String itemM, final String itemN,
                                   final String itemO, final String itemP, final String itemR,
                                   final String itemS, final String itemT) {
            return new Notam(NotamTypes.TYPE_SNOWTAM, notamId, type, itemQ, itemB, itemC, itemA,
                    itemD, itemE, dateLastModify, airportUrn, itemF, itemG, itemH, itemI, itemJ,
                    itemK, itemL, itemM, itemN, itemO, itemP, itemR, itemS, itemT);
        }
    }

}
