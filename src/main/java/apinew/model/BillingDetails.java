/*
 * Immutable billing address and tax identity, mapped from snake_case keys such as "vat_number" and
 * "postal_code". All nine fields are strings, set once by the constructor or the parser and
 * exposed through getters. The class defines no toString, so logging an instance shows Object's
 * default form.
 */
package apinew.model;

import com.google.gson.annotations.SerializedName;

public class BillingDetails {

    @SerializedName("type")
    public final String mType;

    @SerializedName("company_name")
    public final String mCompanyName;

    @SerializedName("vat_number")
    public final String mVatNumber;

    @SerializedName("building")
    public final String mBuilding;

    @SerializedName("street")
    public final String mStreet;

    @SerializedName("postal_code")
    public final String mPostalCode;

    @SerializedName("city")
    public final String mCity;

    @SerializedName("state")
    public final String mState;

    @SerializedName("country")
    public final String mCountry;

    /**
     * Parameters follow the field declaration order. Nothing is validated, trimmed or defaulted,
     * so a null or empty value is stored as given and returned unchanged by its getter.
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
