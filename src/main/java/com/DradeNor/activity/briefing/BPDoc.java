/*
 * Holds one briefing document as a Gson-mapped record, where each @SerializedName sets the JSON
 * key for its field. mMime and mTitle are final and fixed at construction, while the other four
 * fields can be replaced through setters afterwards. isUserDoc compares mSection with
 * SECTION_USER, so a null section or any other value, such as SECTION_FLIGHT, counts as not a user
 * document.
 */
package com.DradeNor.activity.briefing;

import com.google.gson.annotations.SerializedName;

public class BPDoc {

    public static final String SECTION_FLIGHT = "flight";
    public static final String SECTION_USER = "user";

    @SerializedName("planId")
    public String mPlanId;

    @SerializedName("mime")
    public final String mMime;

    @SerializedName("section")
    public String mSection;

    @SerializedName("title")
    public final String mTitle;

    @SerializedName("url")
    public String mUrl;

    @SerializedName("doc_id")
    public String mDocId;

    public BPDoc(String planId, String mime, String section, String title, String url, String docId) {
        mPlanId = planId;
        mMime = mime;
        mSection = section;
        mTitle = title;
        mUrl = url;
        mDocId = docId;
    }

    public String getDocId() {
        return mDocId;
    }

    public String getMime() {
        return mMime;
    }

    public String getPlanId() {
        return mPlanId;
    }

    public String getSection() {
        return mSection;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * The constant is on the left of equals, so a null section returns false instead of throwing.
     */
    public boolean isUserDoc() {
        return SECTION_USER.equals(mSection);
    }

    public void setDocId(String docId) {
        mDocId = docId;
    }

    public void setPlanId(String planId) {
        mPlanId = planId;
    }

    public void setSection(String section) {
        mSection = section;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public String toString() {
        // Prints every field, url and doc id included, inside single quotes; a null field appears
        // as the text null.
        return "BPDoc{" +
                "mPlanId='" + mPlanId + '\'' +
                ", mMime='" + mMime + '\'' +
                ", mSection='" + mSection + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mDocId='" + mDocId + '\'' +
                '}';
    }
}
