/*
 * Supported shop currencies, each with a display symbol and a label such as "£ GBP". The static
 * getForLocation methods pick one from the device locale or from a country code: GBP for Great
 * Britain, EUR for the listed euro countries, and USD otherwise.
 */
package com.DradeNor.activity.shop;

import lorrevio.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public enum RRCurrency {

    GBP("£"), EUR("€"), USD("$");

    /**
     * Country codes that use the euro.
     */
    public static final ArrayList<String> EURO_CODES = new ArrayList<String>();
    static {
        // Upper-case two-letter country codes, matched case-sensitively by contains.
        EURO_CODES.addAll(Arrays.asList("DE", "AT", "BE", "CY", "EE", "FI", "FR", "GR", "IE", "IT", "LU", "MT", "NL", "PT", "SK", "SI", "ES"));
    }



    public final String mSymbol;
    public final String mLabel;

    RRCurrency(String symbol) {
        mSymbol = symbol;
        // Built when the constant is created, for example "€ EUR".
        mLabel = mSymbol + " " + name();
    }

    public static RRCurrency getForLocation() {
        Locale locale = App.getAppContext().getResources().getConfiguration().locale;
        // Locale.UK is exactly English/GB, so any other locale falls to the country check. A
        // non-English locale with country GB is not in EURO_CODES and gets USD.
        if (Locale.UK.equals(locale)) {
            return GBP;
        } else {
            if (EURO_CODES.contains(locale.getCountry())) {
                return EUR;
            } else {
                return USD;
            }
        }
    }

    public static RRCurrency getForLocation(String countryISO3) {
        // "GB" matches in any case, but the euro check is case-sensitive, so "fr" gives USD while
        // "FR" gives EUR. A null argument throws NullPointerException here.
        if (countryISO3.equalsIgnoreCase("GB")) {
            return GBP;
        } else {
            if (EURO_CODES.contains(countryISO3)) {
                return EUR;
            } else {
                return USD;
            }
        }
    }

    public String getLabel() {
        return mLabel;
    }

    public String getSymbol() {
        return mSymbol;
    }
}
