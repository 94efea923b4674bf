/*
 * Holds one shop product as loaded for the current user: catalogue text, prices in three
 * currencies, purchase and licence state, and download status. Most fields are fixed at
 * construction. Only the user email, the update flag and the cached download flag change
 * afterwards. getPriceByCurrency picks one stored price for display. getDays turns the stored
 * expiry into whole days left. isDownloaded asks the app utilities once and keeps the answer until
 * requireReCheckDownloaded clears it.
 */
package com.DradeNor.database.model;

import com.DradeNor.activity.shop.RRCurrency;

import java.io.Serializable;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import utils.Utils;

public class ShopItem implements Serializable {

    public final int mProductId;
    public final String mProductCode;
    public final String mName;
    public final String mSubname;
    public final String mDescription;
    public final String mSummary;
    public final String mCategory;
    public final boolean mIsBundle;
    public final String mPicture;
    public final float mPriceUSD;
    public final float mPriceGBP;
    public final float mPriceEUR;
    public String mUserEmail;
    public final boolean mIsPurchased;
    public final long mExpireDate; // unix timestamp
    public final long mFileSize;
    public boolean mHasUpdate;
    /**
     * Boxed so that null can mean the download state has not been checked yet; the constructor
     * never sets it, so the first isDownloaded call always performs the lookup.
     */
    public Boolean mIsDownloaded;
    public final boolean mIsActive;
    public final String mLicensePeriod;

    public ShopItem(int mProductId, String mProductCode, String mName, String mSubname, String mDescription, String mSummary, String mCategory, boolean mIsBundle, String mPicture, float mPriceUSD, float mPriceGBP, float mPriceEUR, String mUserEmail, boolean mIsPurchased, long mExpireDate, long mFileSize, boolean mHasUpdate, boolean mIsActive, String mLicensePeriod) {
        this.mProductId = mProductId;
        this.mProductCode = mProductCode;
        this.mName = mName;
        this.mSubname = mSubname;
        this.mDescription = mDescription;
        this.mSummary = mSummary;
        this.mCategory = mCategory;
        this.mIsBundle = mIsBundle;
        this.mPicture = mPicture;
        this.mPriceUSD = mPriceUSD;
        this.mPriceGBP = mPriceGBP;
        this.mPriceEUR = mPriceEUR;
        this.mUserEmail = mUserEmail;
        this.mIsPurchased = mIsPurchased;
        this.mExpireDate = mExpireDate;
        this.mFileSize = mFileSize;
        this.mHasUpdate = mHasUpdate;
        this.mIsActive = mIsActive;
        this.mLicensePeriod = mLicensePeriod;
    }

    public String getCategory() {
        return mCategory;
    }

    /**
     * The expiry is stored in Unix seconds, so it is scaled to milliseconds before the current
     * time is subtracted. toDays truncates toward zero: 1 day 23 hours left gives 1, an item
     * expired less than a day ago gives 0, and older expiries give negative numbers.
     */
    public int getDays() {
        long expire = mExpireDate * 1000;
        int timeRest = (int) TimeUnit.MILLISECONDS.toDays(expire - Calendar.getInstance().getTimeInMillis());
        return timeRest;
    }

    public String getDescription() {
        return mDescription;
    }

    public long getExpireData() {
        return mExpireDate;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public String getLicensePeriod() {
        return mLicensePeriod;
    }

    public String getName() {
        return mName;
    }

    public String getPicture() {
        return mPicture;
    }

    /**
     * GBP and EUR return their own price; USD and any other currency fall through to the USD
     * price, so a currency constant without its own case shows the dollar price.
     */
    public String getPriceByCurrency(RRCurrency currency) {
        switch (currency) {
            case GBP:
                return Utils.roundPrice(mPriceGBP);

            case EUR:
                return Utils.roundPrice(mPriceEUR);

            case USD:
            default:
                return Utils.roundPrice(mPriceUSD);
        }
    }

    public float getPriceEUR() {
        return mPriceEUR;
    }

    public float getPriceGRB() {
        return mPriceGBP;
    }

    public float getPriceUSD() {
        return mPriceUSD;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public int getProductId() {
        return mProductId;
    }

    public String getSubname() {
        return mSubname;
    }

    public String getSummary() {
        return mSummary;
    }

    public String getUserEmail() {
        return mUserEmail;
    }

    public boolean hasUpdate() {
        return mHasUpdate;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public boolean isBundle() {
        return mIsBundle;
    }

    /**
     * Caches the lookup by product id; later calls return the stored answer without asking again
     * until requireReCheckDownloaded resets the cache to null.
     */
    public boolean isDownloaded() {
        if (mIsDownloaded == null) {
            mIsDownloaded = com.DradeNor.Utils.isProductDownloaded(mProductId);
        }
        return mIsDownloaded;
    }

    public boolean isMembership() {
        // String.matches must match the whole category, so the surrounding wildcards allow any
        // text around the word. The match is case-sensitive: "Pilot membership" counts but
        // "Membership" does not. A null category throws NullPointerException.
        return mCategory.matches(".*membership.*");
    }

    public boolean isPurchased() {
        return mIsPurchased;
    }

    public void requireReCheckDownloaded() {
        mIsDownloaded = null;
    }

    public void setHasUpdate(boolean hasUpdate) {
        mHasUpdate = hasUpdate;
    }

    public void setUserEmail(String mUserEmail) {
        this.mUserEmail = mUserEmail;
    }
}
