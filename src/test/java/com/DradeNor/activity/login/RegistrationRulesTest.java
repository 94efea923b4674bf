/*
 * Runs RegistrationPresenterImpl.actionRegister without a screen. The view is a dynamic proxy that
 * records the name of each callback. Each assertion therefore compares the exact, ordered list of
 * callbacks the presenter makes for one form. The lists show the order of the checks: segment,
 * login, passwords, home airport, and then the error for terms, contact fields or connectivity.
 */
package com.DradeNor.activity.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.DradeNor.activity.login.core.RegistrationPresenterImpl;
import com.DradeNor.activity.login.core.RegistrationView;
import com.DradeNor.database.model.Airport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The registration form's checks: "I fly" segment, passwords, home airport, business contact fields, terms. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationRulesTest {
    private final List<String> calls = new ArrayList<>();
    private final RegistrationPresenterImpl presenter = new RegistrationPresenterImpl(RuntimeEnvironment.getApplication(),
            (RegistrationView) Proxy.newProxyInstance(RegistrationView.class.getClassLoader(), new Class<?>[]{RegistrationView.class},
                    (proxy, method, args) -> {
                        // When the first argument is a Boolean, the first two arguments are
                        // appended to the method name, as in
                        // "onErrorPasswordsAreNotValidtrue,false". Returning null suits the view's
                        // callbacks.
                        calls.add(method.getName() + (args != null && args[0] instanceof Boolean ? args[0] + "," + args[1] : ""));
                        return null;
                    }));
    /**
     * Used as the selected home airport; passing null instead gives onErrorNotSelectedHomeAirport.
     */
    private final Airport home = new Airport(1, "EGLL", "LHR", "London Heathrow", 51.47, -0.46, "", "GB", "L", "CIV", "IFR", "EGLL", "London", "Europe/London");

    private List<String> register(String iFly, String first, String last, String phone, String password2, Airport airport, boolean terms) {
        // The same list serves every call, so it is cleared to hold only this call's callbacks.
        calls.clear();
        presenter.actionRegister(iFly, "pilot@example.com", first, last, phone, "secret1", password2, airport, terms);
        return calls;
    }

    @Test
    public void formChecks() {
        assertEquals(List.of("onErrorShowNotSelectedIFly", "onValidLogin", "onErrorPasswordsAreNotValidtrue,false",
                "onErrorNotSelectedHomeAirport", "onErrorNotAgreedTerms"), register("I fly…", "", "", "", "secret2", null, false));
        // contact fields count only for a business segment: a name is required, under 70 characters, a phone 6 or more
        assertEquals(List.of("onValidFly", "onValidLogin", "onValidPasswords", "onValidHomeAirport", "onErrorEmptyFirstName",
                "onErrorLastNameTooLong", "onErrorNotValidPhoneNumber"), register("Airline", " ", "X".repeat(70), "+1234", "secret1", home, true));

        // With no active network, a complete private form passes every field check and is stopped
        // by onErrorNoInternetConnection. Its blank names are not reported.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(List.of("onValidFly", "onValidLogin", "onValidPasswords", "onValidHomeAirport", "onErrorNoInternetConnection"),
                register("Private / leisure", "", "", "", "secret1", home, true));
    }
}
