package apinew.model;

import unnamed.JsonName;

/**
 * Immutable address and tax record with no toString override, so logging it shows only the class
 * name and hash.
 */
public class BillingDetails {

    @JsonName("type")
    public final String mType;

    @JsonName("company_name")
    public final String mCompanyName;

    @JsonName("vat_number")
    public final String mVatNumber;

    @JsonName("building")
    public final String mBuilding;

    @JsonName("street")
    public final String mStreet;

    /**
     * Postal code and VAT number stay strings so leading zeros and letters survive; "01234" would
     * become 1234 as a number.
     */
    @JsonName("postal_code")
    public final String mPostalCode;

    @JsonName("city")
    public final String mCity;

    @JsonName("state")
    public final String mState;

    @JsonName("country")
    public final String mCountry;

    /**
     * Nine adjacent String parameters; a swapped pair still compiles, so keep the field order.
     */
    public BillingDetails(final String type, final String companyName, final String vatNumber,
                          final String building, final String street, final String postalCode,
                          final String city, final String state, final String country) {
        mType = type;
        mCompanyName = companyName;
        mVatNumber = vatNumber;
        mBuilding = building;
        mStreet = street;
        mPostalCode = postalCode;
        mCity = city;
        mState = state;
        mCountry = country;
    }

    public String getBuilding() {
        return mBuilding;
    }

    public String getCity() {
        return mCity;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public String getState() {
        return mState;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getType() {
        return mType;
    }

    public String getVatNumber() {
        return mVatNumber;
    }
}
