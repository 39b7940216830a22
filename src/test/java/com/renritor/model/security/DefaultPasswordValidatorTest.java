/*
 * Checks the password policy read from JSON: each rule at its limit, in the order the rules are
 * checked, then the defaults, disabled rules and unreadable input.
 */
package com.renritor.model.security;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;

import org.jkiss.dbeaver.DBException;
import org.junit.jupiter.api.Test;

class DefaultPasswordValidatorTest {

    private static DefaultPasswordValidator policy(String json) throws DBException {
        return DefaultPasswordValidator.fromJson(new StringReader(json));
    }

    private static String error(DefaultPasswordValidator validator, String password) {
        return assertThrows(DBException.class, () -> validator.validate(password)).getMessage();
    }

    @Test
    void rulesInOrderAtTheirLimits() throws Exception {
        DefaultPasswordValidator validator = policy("{\"minLength\":6,\"minLetterCount\":2,\"minNumberCount\":2,\"minSymbolCount\":2}");
        // Each failing password meets every earlier rule and misses the next one by one; for
        // example, "a1!!!!" has six characters but only one letter. This fixes the order of the
        // messages.
        assertEquals("Password must be at least 6 characters long", error(validator, "a"));
        assertEquals("Password must contain at least 2 letter(s)", error(validator, "a1!!!!"));
        assertEquals("Password must contain at least 2 digit(s)", error(validator, "abcd1!"));
        assertEquals("Password must contain at least 2 symbol(s)", error(validator, "ab12c!"));
        // The space counts as a symbol here, giving two symbols together with !.
        assertEquals("Password must contain both upper and lower case letters", error(validator, "AB12 !"));
        validator.validate("Ab12 !");
        // letters and case count code points: a non-BMP capital is one upper case letter
        validator.validate("\uD835\uDC9Cb12 !");
    }

    @Test
    void defaultsAndDisabledRules() throws Exception {
        DefaultPasswordValidator defaults = policy("{}");
        defaults.validate("Passw0rd");
        // Zero limits and requireMixedCase false let even the empty password through.
        policy("{\"minLength\":0,\"minLetterCount\":0,\"minNumberCount\":0,\"requireMixedCase\":false}").validate("");
        // Empty input gives no validator rather than an error.
        assertNull(policy(""));
        assertEquals("Failed to deserialize password policy", assertThrows(DBException.class, () -> policy("{\"minLength\":\"x\"}")).getMessage());
    }
}
