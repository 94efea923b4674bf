/*
 * Holds one product's price in three currencies, each read from its lower-case currency-code key
 * and kept as a string, so no rounding or number parsing happens here. A currency with no value
 * stays null and prints as null in toString.
 */
package apinew.model;

import com.google.gson.annotations.SerializedName;

public class ProductPrice {

    @SerializedName(value = "usd")
    public final String mUSD;

    @SerializedName(value = "gbp")
    public final String mGBP;

    @SerializedName(value = "eur")
    public final String mEUR;

    public ProductPrice(final String USD, final String GBP, final String EUR) {
        mUSD = USD;
        mGBP = GBP;
        mEUR = EUR;
    }

    public String getEur() {
        return mEUR;
    }

    public String getGbp() {
        return mGBP;
    }

    public String getUsd() {
        return mUSD;
    }

    @Override
    public String toString() {
        return "Price{" +
                "usd='" + mUSD + '\'' +
                ", gbp='" + mGBP + '\'' +
                ", eur='" + mEUR + '\'' +
                '}';
    }
}
