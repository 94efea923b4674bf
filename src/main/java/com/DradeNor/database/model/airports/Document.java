/*
 * Immutable record of one airport document's metadata: its id, type, display and original file
 * names, airport URN, section, file size, heading, owning user email and effective start and end
 * dates. Every field is final and set once by the constructor, and the getters only return them.
 * DocumentStateUtil reads the id, email and date strings to decide how a listed document relates
 * to an installed copy.
 */
package com.DradeNor.database.model.airports;

public class Document {
    public final String mDocid;
    public final String mDocType;
    public final String mDisplayName;
    public final String mOrigFileName;
    public final String mAirportUrn;
    public final String mSection;
    public final long mFileSize;
    public final String mHeading;
    public final String mUserEmail;
    /**
     * Kept as raw text. DocumentStateUtil parses these as yyyy-MM-dd in UTC, so a differently
     * formatted value can end up with STATE_UNKNOWN there.
     */
    public final String mEffectiveDate;
    public final String mEffectiveEndDate;

    public Document(String docid, String docType, String displayName, String origFileName, String airportUrn, String section, long fileSize, String heading, String userEmail, String effectiveDate, String effectiveEndDate) {
        mDocid = docid;
        mDocType = docType;
        mDisplayName = displayName;
        mOrigFileName = origFileName;
        mAirportUrn = airportUrn;
        mSection = section;
        mFileSize = fileSize;
        mHeading = heading;
        mUserEmail = userEmail;
        mEffectiveDate = effectiveDate;
        mEffectiveEndDate = effectiveEndDate;
    }

    public String getAirportUrn() {
        return mAirportUrn;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getDocType() {
        return mDocType;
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

    public long getFileSize() {
        return mFileSize;
    }

    public String getHeading() {
        return mHeading;
    }

    public String getOrigFileName() {
        return mOrigFileName;
    }

    public String getSections() {
        return mSection;
    }

    public String getUserEmail() {
        return mUserEmail;
    }

    @Override
    public String toString() {
        // A null field is printed as the text null inside the quotes, for example mHeading='null',
        // so it cannot be told apart from a heading that really reads null.
        return "Document{" +
                "mDocid='" + mDocid + '\'' +
                ", mDocType='" + mDocType + '\'' +
                ", mDisplayName='" + mDisplayName + '\'' +
                ", mOrigFileName='" + mOrigFileName + '\'' +
                ", mAirportUrn='" + mAirportUrn + '\'' +
                ", mSection='" + mSection + '\'' +
                ", mFileSize=" + mFileSize +
                ", mHeading='" + mHeading + '\'' +
                ", mUserEmail='" + mUserEmail + '\'' +
                ", mEffectiveDate='" + mEffectiveDate + '\'' +
                ", mEffectiveEndDate='" + mEffectiveEndDate + '\'' +
                '}';
    }
}
