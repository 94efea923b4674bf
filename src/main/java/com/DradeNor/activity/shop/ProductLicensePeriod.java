package com.DradeNor.activity.shop;

/**
 * A product's licence period split into whole years, months and days (see ShopUtils.constructPeriod).
 */
public class ProductLicensePeriod {

    private final long mYears;
    private final long mMonths;
    private final long mDays;

    public ProductLicensePeriod(long years, long months, long days) {
        mYears = years;
        mMonths = months;
        mDays = days;
    }

    public long getYears() {
        return mYears;
    }

    public long getMonths() {
        return mMonths;
    }

    public long getDays() {
        return mDays;
    }
}
