/*
 * Immutable record of one airport document entry, mapped from JSON with capitalized keys such as
 * "AipType" and "EffectiveDate". Every field is set once, by the twelve-argument constructor or by
 * the parser, and read back through plain getters. Dates and the withdraw value stay as raw
 * strings, with no parsing or validation here.
 */
package apinew.model;

import java.util.Arrays;

import com.google.gson.annotations.SerializedName;

public class ApiAirportDocument {

    @SerializedName(value = "docid")
    public final String mDocid;

    @SerializedName(value = "AipType")
    public final String mAipType;

    @SerializedName(value = "EffectiveDate")
    public final String mEffectiveDate;

    @SerializedName(value = "AuthorityCode")
    public final String mAuthorityCode;

    @SerializedName(value = "WithDraw")
    public final String mWithDraw;

    @SerializedName(value = "Heading")
    public final String mHeading;

    @SerializedName(value = "DisplayName")
    public final String mDisplayName;

    @SerializedName(value = "EffectiveEndDate")
    public final String mEffectiveEndDate;

    @SerializedName(value = "OrigFileName")
    public final String mOrigFileName;

    @SerializedName(value = "ICAO")
    public final String mICAO;

    /**
     * Holds every value of the "Section" array. The array reference is final, but any holder of it
     * can still change its elements.
     */
    @SerializedName(value = "Section")
    public final String[] mSection;

    /**
     * A boxed Long, so it is null when no size is given, where a primitive would read as zero.
     */
    @SerializedName(value = "FileSize")
    public final Long mFileSize;

    /**
     * Arguments are assigned in their given order with no null checks, and the section array is
     * stored by reference, not copied.
     */
    public ApiAirportDocument(final String docid, final String aipType, final String effectiveDate,
                              final String authorityCode, final String withDraw, final String heading,
                              final String displayName, final String effectiveEndDate, final String origFileName,
                              final String ICAO, final String[] section, final Long fileSize) {
        mDocid = docid;
        mAipType = aipType;
        mEffectiveDate = effectiveDate;
        mAuthorityCode = authorityCode;
        mWithDraw = withDraw;
        mHeading = heading;
        mDisplayName = displayName;
        mEffectiveEndDate = effectiveEndDate;
        mOrigFileName = origFileName;
        mICAO = ICAO;
        mSection = section;
        mFileSize = fileSize;
    }

    public String getAipType() {
        return mAipType;
    }

    public String getAuthorityCode() {
        return mAuthorityCode;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getDocid() {
        return mDocid;
    }

    public String getEffectiveDate() {
        return mEffectiveDate;
    }

    public String getEffectiveEndDate() {
        return mEffectiveEndDate;
    }

    public Long getFileSize() {
        return mFileSize;
    }

    public String getHeading() {
        return mHeading;
    }

    public String getICAO() {
        return mICAO;
    }

    public String getOrigFileName() {
        return mOrigFileName;
    }

    /**
     * Returns the stored array itself, so writes to it change this document.
     */
    public String[] getSection() {
        return mSection;
    }

    public String getWithDraw() {
        return mWithDraw;
    }

    /**
     * Arrays.toString prints the section values rather than the array's identity hash. The file
     * size is quoted and prints as null when absent.
     */
    @Override
    public String toString() {
        return "ApiAirportDocument{" +
                "mDocid='" + mDocid + '\'' +
                ", mAipType='" + mAipType + '\'' +
                ", mEffectiveDate='" + mEffectiveDate + '\'' +
                ", mAuthorityCode='" + mAuthorityCode + '\'' +
                ", mWithDraw='" + mWithDraw + '\'' +
                ", mHeading='" + mHeading + '\'' +
                ", mDisplayName='" + mDisplayName + '\'' +
                ", mEffectiveEndDate='" + mEffectiveEndDate + '\'' +
                ", mOrigFileName='" + mOrigFileName + '\'' +
                ", mICAO='" + mICAO + '\'' +
                ", mSection=" + Arrays.toString(mSection) +
                ", mFileSize='" + mFileSize + '\'' +
                '}';
    }
}
