/*
 * Holds one crew member's id, role, email, names and mobile number. Gson serialized names map the
 * JSON keys id, role, email, lname, fname and mobile to the fields. Id, role and email are fixed
 * at construction, while the names and mobile can be changed, and the mobile is normalised only
 * when read.
 */
package com.DradeNor.database.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Crew {
    @SerializedName("id")
    public final String mId;
    @SerializedName("role")
    public final String mRole;
    @SerializedName("email")
    public final String mEmail;
    @SerializedName("lname")
    public String mLastName;
    @SerializedName("fname")
    public String mFirstName;
    @SerializedName("mobile")
    public String mMobile;

    public Crew(String id, String role, String email, String lastName, String firstName, String phone) {
        this.mId = id;
        this.mRole = role;
        this.mEmail = email;
        this.mLastName = lastName;
        this.mFirstName = firstName;
        this.mMobile = phone;
    }

    public String getId() {
        return mId;
    }

    public String getRole() {
        return mRole;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    public String getMobile() {
        // Null or empty gives ""; otherwise every space is removed, so "12 34 56" becomes
        // "123456", while other separators such as dashes are kept.
        if (!TextUtils.isEmpty(mMobile)) {
            return mMobile.replace(" ", "");
        } else {
            return "";
        }
    }

    /**
     * Writes mMobile, the same field getMobile reads, so the stored value keeps its spaces.
     */
    public void setPhone(String phone) {
        this.mMobile = phone;
    }

    @Override
    public String toString() {
        return "Crew{" +
                "mId='" + mId + '\'' +
                ", mRole='" + mRole + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mFirstName='" + mFirstName + '\'' +
                ", mMobile='" + mMobile + '\'' +
                '}';
    }
}
