/*
 * Immutable catalog entry for one product, mapped from snake_case keys. It holds an integer id;
 * text fields for the SKU, names, descriptions, category, picture URL and license period; two
 * flags; and a nested ProductPrice read from the "price" object. Values come from the constructor
 * or the parser and are read back through getters, with the flags exposed as isAvailable and
 * isBundle.
 */
package apinew.model;

import com.google.gson.annotations.SerializedName;

public class ProductData {

    /**
     * An int, the same type as the product id in ProductContentData.
     */
    @SerializedName(value = "product_id")
    public final int mProductId;

    @SerializedName(value = "sku")
    public final String mSKU;

    /**
     * Primitive booleans, so the flags cannot be null, and an unset flag reads as false.
     */
    @SerializedName(value = "is_bundle")
    public final boolean mIsBundle;

    @SerializedName(value = "category")
    public final String mCategory;

    @SerializedName(value = "name")
    public final String mName;

    @SerializedName(value = "subname")
    public final String mSubname;

    @SerializedName(value = "description")
    public final String mDescription;

    @SerializedName(value = "summary")
    public final String mSummary;

    @SerializedName(value = "picture_url")
    public final String mPictureUrl;

    @SerializedName(value = "is_available")
    public final boolean mIsAvailable;

    /**
     * A nested price object. If it is null, getPrice returns null and toString prints null in its
     * place.
     */
    @SerializedName(value = "price")
    public final ProductPrice mPrice;

    @SerializedName(value = "license_period")
    public final String mLicensePeriod;

    /**
     * Stores the twelve arguments in declaration order with no checks. Swapping two of the many
     * adjacent String parameters would still compile but would put values in the wrong fields.
     */
    public ProductData(final int productId, final String SKU, final boolean isBundle,
                       final String category, final String name, final String subname,
                       final String description, final String summary, final String pictureUrl,
                       final boolean isAvailable, final ProductPrice price,
                       final String licensePeriod) {
        mProductId = productId;
        mSKU = SKU;
        mIsBundle = isBundle;
        mCategory = category;
        mName = name;
        mSubname = subname;
        mDescription = description;
        mSummary = summary;
        mPictureUrl = pictureUrl;
        mIsAvailable = isAvailable;
        mPrice = price;
        mLicensePeriod = licensePeriod;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getLicensePeriod() {
        return mLicensePeriod;
    }

    public String getName() {
        return mName;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }

    public ProductPrice getPrice() {
        return mPrice;
    }

    public int getProductId() {
        return mProductId;
    }

    public String getSKU() {
        return mSKU;
    }

    public String getSubname() {
        return mSubname;
    }

    public String getSummary() {
        return mSummary;
    }

    public boolean isAvailable() {
        return mIsAvailable;
    }

    public boolean isBundle() {
        return mIsBundle;
    }

    /**
     * Includes the price through ProductPrice.toString, which prints as Price{usd=..., gbp=...,
     * eur=...}.
     */
    @Override
    public String toString() {
        return "ProductData{" +
                "mProductId=" + mProductId +
                ", mSKU='" + mSKU + '\'' +
                ", mIsBundle=" + mIsBundle +
                ", mCategory='" + mCategory + '\'' +
                ", mName='" + mName + '\'' +
                ", mSubname='" + mSubname + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mSummary='" + mSummary + '\'' +
                ", mPictureUrl='" + mPictureUrl + '\'' +
                ", mIsAvailable=" + mIsAvailable +
                ", mPrice=" + mPrice +
                ", mLicensePeriod='" + mLicensePeriod + '\'' +
                '}';
    }
}
