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
    void policyFromJson() throws Exception {
        DefaultPasswordValidator validator = policy("{\"minLength\":10,\"minSymbolCount\":1}");
        assertEquals("Password must be at least 10 characters long", error(validator, "Passw0rd!"));
        assertEquals("Password must contain at least 1 symbol(s)", error(validator, "Password12"));
        assertEquals("Password must contain both upper and lower case letters", error(validator, "password12!"));
        validator.validate("Password12!");
    }

    @Test
    void rulesInOrderAtTheirLimits() throws Exception {
        DefaultPasswordValidator validator = policy("{\"minLength\":6,\"minLetterCount\":2,\"minNumberCount\":2,\"minSymbolCount\":2}");
        assertEquals("Password must be at least 6 characters long", error(validator, "a"));
        assertEquals("Password must contain at least 2 letter(s)", error(validator, "a1!!!!"));
        assertEquals("Password must contain at least 2 digit(s)", error(validator, "abcd1!"));
        assertEquals("Password must contain at least 2 symbol(s)", error(validator, "ab12c!"));
        assertEquals("Password must contain both upper and lower case letters", error(validator, "AB12 !"));
        validator.validate("Ab12 !");
        // letters and case count code points: a non-BMP capital is one upper case letter
        validator.validate("\uD835\uDC9Cb12 !");
    }

    @Test
    void defaultsAndDisabledRules() throws Exception {
        DefaultPasswordValidator defaults = policy("{}");
        assertEquals("Password must be at least 8 characters long", error(defaults, "Passw0r"));
        assertEquals("Password must contain at least 1 digit(s)", error(defaults, "Password"));
        assertEquals("Password must contain at least 1 letter(s)", error(defaults, "12345678"));
        assertEquals("Password must contain both upper and lower case letters", error(defaults, "passw0rd"));
        defaults.validate("Passw0rd");
        policy("{\"minLength\":0,\"minLetterCount\":0,\"minNumberCount\":0,\"requireMixedCase\":false}").validate("");
        assertNull(policy(""));
        assertEquals("Failed to deserialize password policy", assertThrows(DBException.class, () -> policy("{\"minLength\":\"x\"}")).getMessage());
    }
}
