/*
 * Checks EmailUtils and PasswordValidator directly on literal strings, with no screens; null and
 * empty inputs are rejected.
 */
package com.DradeNor.activity.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.DradeNor.activity.login.utils.EmailUtils;
import com.DradeNor.activity.restore.PasswordValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The e-mail and password rules of the login, registration and restore forms. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginRulesTest {

    @Test
    public void emailRules() {
        assertTrue(EmailUtils.isValid("pilot@example.com"));
        assertFalse(EmailUtils.isValid(""));
        assertFalse(EmailUtils.isValid(null));
        assertFalse(EmailUtils.isValid("pilot@"));
        assertFalse(EmailUtils.isValid("pilot example.com"));
        // a login may carry a prefix before a pipe; the e-mail after it is checked
        assertTrue(EmailUtils.isValidWithPipe("crew|pilot@example.com"));
        assertTrue(EmailUtils.isValidWithPipe("pilot@example.com"));
        // Only the part after the pipe is checked, and here that part, "crew", is not an e-mail.
        assertFalse(EmailUtils.isValidWithPipe("pilot@example.com|crew"));
        assertFalse(EmailUtils.isValidWithPipe(null));
    }

    @Test
    public void passwordRules() {
        assertFalse(PasswordValidator.isValid(null));
        // Between these cases the boundary lies at six characters: five fail and six pass.
        assertFalse(PasswordValidator.isValid("12345"));
        assertTrue(PasswordValidator.isValid("123456"));
        assertTrue(PasswordValidator.isEqual("secret1", "secret1"));
        // Passwords are compared case-sensitively.
        assertFalse(PasswordValidator.isEqual("secret1", "Secret1"));
        assertFalse(PasswordValidator.isEqual("secret1", null));
    }
}
