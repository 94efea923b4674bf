/*
 * Keeps the signed-in user's account details in memory and mirrors them into a private
 * SharedPreferences file. getInstance lazily creates one shared instance bound to the application
 * context. getFromPrefs loads every field from storage, while init and most setters write values
 * back with a synchronous commit. setCurrentPackage and setPackageId change memory only, so those
 * two values persist only through init. expiredInDays compares the stored expiry timestamp with
 * the current time.
 */
package utils;

import lorrevio.App;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserInfo {
    public static final String DEFAULT_STRING_VALUE = "";
    public static final String DRADENOR_MEMBER_PACKAGE_ID = "21";
    public static final String KEY_STRING_ACCESS_TOKEN = "access_token";
    public static final String KEY_STRING_REFRESH_TOKEN = "refresh_token";
    public static final String KEY_STRING_KEY = "key";
    public static final String KEY_STRING_EMAIL = "email";
    public static final String KEY_STRING_PASSWORD = "password";
    public static final String KEY_STRING_EXPDATE = "expdate";
    public static final String KEY_STRING_FIRSTNAME = "firstname";
    public static final String KEY_STRING_LASTNAME = "lastname";
    public static final String KEY_STRING_MOBILE_PHONE_NUMBER = "mobile_phone_number";
    public static final String KEY_STRING_CURRENT_PACKAGE = "currentpackage";
    public static final String KEY_STRING_PACKAGE_ID = "packageId";
    public static final String KEY_STRING_COOKIES_SET = "cookiesSet";
    public static final String KEY_STRING_ENDDATE = "enddate";
    public static final String PREFERENCE_NAME = "com.dradenor.userinfo";
    /**
     * The expiry string is expected in this pattern; other text fails to parse and gives 0 days.
     */
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Set on the first getInstance call and reused afterwards.
     */
    public static UserInfo mInstance = null;
    public final Context context;
    /**
     * Email starts empty rather than null so getEmail can lower-case it before anything is loaded;
     * the other fields stay null until getFromPrefs or init.
     */
    public String email = DEFAULT_STRING_VALUE;
    public String passwd;
    public String expDate;
    public String firstName;
    public String lastName;
    public String currentPackage;
    public String packageId;
    public String refreshToken;
    public String accessToken;
    public String mobilePhoneNumber;

    public UserInfo(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized UserInfo getInstance() {
        if (null == mInstance) {
            mInstance = new UserInfo(App.getAppContext());
        }
        return mInstance;
    }

    /**
     * Commits synchronously and returns whether the write succeeded.
     */
    private boolean savePreference(final String key, final String value) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public void clean() {
        // Writes empty strings, with currentPackage set to null, which SharedPreferences treats as
        // removing the key. After this, packageId reads back as "" rather than the "0" default.
        init(DEFAULT_STRING_VALUE, DEFAULT_STRING_VALUE, DEFAULT_STRING_VALUE, DEFAULT_STRING_VALUE, DEFAULT_STRING_VALUE, null, DEFAULT_STRING_VALUE);
        setRefreshToken(DEFAULT_STRING_VALUE);
        setAccessToken(DEFAULT_STRING_VALUE);
        setMobilePhoneNumber(DEFAULT_STRING_VALUE);
    }

    /**
     * The millisecond difference is divided by 86,400,000 and truncated toward zero. For example,
     * 36 hours left gives 1, 12 hours past gives 0, and an unparseable date also gives 0.
     */
    public int expiredInDays() {
        Date currDate = new Date(System.currentTimeMillis());
        Date expDate = null;
        try {
            expDate = SIMPLE_DATE_FORMAT.parse(this.expDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return expDate != null ? (int) ((expDate.getTime() - currDate.getTime()) / (1000 * 60 * 60 * 24)) : 0;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getCurrentPackage() {
        return currentPackage;
    }

    public String getEmail() {
        // Lower-cased on every read, so a mixed-case value stored by setEmail is still returned in
        // lower case.
        return email.toLowerCase();
    }

    public String getExpDate() {
        return expDate;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Reloads all fields and reports user data to analytics on every call. packageId defaults to
     * "0" while the others default to empty. Returns true only when both email and password are
     * non-empty.
     */
    public boolean getFromPrefs() {
        final SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        email = prefs.getString(KEY_STRING_EMAIL, DEFAULT_STRING_VALUE);
        passwd = prefs.getString(KEY_STRING_PASSWORD, DEFAULT_STRING_VALUE);
        expDate = prefs.getString(KEY_STRING_EXPDATE, DEFAULT_STRING_VALUE);
        firstName = prefs.getString(KEY_STRING_FIRSTNAME, DEFAULT_STRING_VALUE);
        lastName = prefs.getString(KEY_STRING_LASTNAME, DEFAULT_STRING_VALUE);
        currentPackage = prefs.getString(KEY_STRING_CURRENT_PACKAGE, DEFAULT_STRING_VALUE);
        packageId = prefs.getString(KEY_STRING_PACKAGE_ID, "0");
        refreshToken = prefs.getString(KEY_STRING_REFRESH_TOKEN, DEFAULT_STRING_VALUE);
        accessToken = prefs.getString(KEY_STRING_ACCESS_TOKEN, DEFAULT_STRING_VALUE);
        mobilePhoneNumber = prefs.getString(KEY_STRING_MOBILE_PHONE_NUMBER, DEFAULT_STRING_VALUE);

        AnalyticsUtils.INSTANCE.sendUserData(context);

        return (email.length() > 0 && passwd.length() > 0);
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getPasswd() {
        return passwd;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Updates memory and storage in one editor and one commit. The stored email is lower-cased,
     * but the field keeps the caller's casing. The fields are written before the analytics report.
     */
    public void init(String email, String passwd, String expDate, String firstName, String lastName, String currentPackage, String packageId) {
        this.email = email;
        this.passwd = passwd;
        this.expDate = expDate;
        this.firstName = firstName;
        this.lastName = lastName;
        this.currentPackage = currentPackage;
        this.packageId = packageId;
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_STRING_EMAIL, this.email.toLowerCase())
                .putString(KEY_STRING_PASSWORD, this.passwd)
                .putString(KEY_STRING_EXPDATE, this.expDate)
                .putString(KEY_STRING_FIRSTNAME, this.firstName)
                .putString(KEY_STRING_LASTNAME, this.lastName)
                .putString(KEY_STRING_CURRENT_PACKAGE, this.currentPackage)
                .putString(KEY_STRING_PACKAGE_ID, this.packageId)
                .commit();

        AnalyticsUtils.INSTANCE.sendUserData(context);
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        savePreference(KEY_STRING_ACCESS_TOKEN, accessToken);
    }

    /**
     * Memory only; the value is not written to preferences.
     */
    public void setCurrentPackage(String currentPackage) {
        this.currentPackage = currentPackage;
    }

    /**
     * Stores the email exactly as given, without the lower-casing that init applies.
     */
    public void setEmail(String email) {
        this.email = email;
        savePreference(KEY_STRING_EMAIL, email);
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
        savePreference(KEY_STRING_EXPDATE, expDate);
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
        // Same effect as savePreference, with the commit result discarded.
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_STRING_FIRSTNAME, this.firstName)
                .commit();
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_STRING_LASTNAME, this.lastName)
                .commit();
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_STRING_MOBILE_PHONE_NUMBER, this.mobilePhoneNumber)
                .commit();
    }

    /**
     * Memory only; getFromPrefs later restores the stored value, or "0" if none was stored.
     */
    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
        savePreference(KEY_STRING_PASSWORD, passwd);
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        savePreference(KEY_STRING_REFRESH_TOKEN, refreshToken);
    }
}
