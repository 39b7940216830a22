/*
 * Checks a password against a policy of minimum length, minimum counts of letters, digits and
 * symbols, and mixed case. It throws a DBException with a localized message at the first rule that
 * fails. The policy can be loaded from JSON, which overrides the defaults below.
 */
package com.renritor.model.security;

import com.renritor.model.internal.ModelMessages;
import com.google.gson.Gson;

import java.io.Reader;
import java.text.MessageFormat;
import java.util.function.IntPredicate;

import org.jkiss.dbeaver.DBException;

public class DefaultPasswordValidator implements DBPasswordValidator {
    /**
     * With these defaults, "password1" passes the length, letter and digit checks but fails mixed
     * case.
     */
    private int minLength = 8;
    private int minLetterCount = 1;
    private int minNumberCount = 1;
    private int minSymbolCount = 0;
    private boolean requireMixedCase = true;

    /**
     * Gson builds the instance through the implicit no-arg constructor, so a key missing from the
     * JSON keeps its default value.
     */
    public static DefaultPasswordValidator fromJson(Reader reader) throws DBException {
        try {
            return new Gson().fromJson(reader, DefaultPasswordValidator.class);
        } catch (Exception e) {
            throw new DBException("Failed to deserialize password policy", e);
        }
    }

    @Override
    public void validate(String password) throws DBException {
        // A minimum of zero or less turns the rule off; the same holds for each count below.
        if (minLength > 0 && password.length() < minLength) {
            throw new DBException(MessageFormat.format(ModelMessages.dialog_password_provider_min_length, minLength));
        }

        if (minLetterCount > 0) {
            int letterCount = countCodepoints(password, Character::isLetter);
            if (letterCount < minLetterCount) {
                throw new DBException(MessageFormat.format(ModelMessages.dialog_password_provider_min_letters, minLetterCount));
            }
        }

        if (minNumberCount > 0) {
            int numberCount = countCodepoints(password, Character::isDigit);
            if (numberCount < minNumberCount) {
                throw new DBException(MessageFormat.format(ModelMessages.dialog_password_provider_min_numbers, minNumberCount));
            }
        }

        if (minSymbolCount > 0) {
            // Spaces and punctuation count as symbols, as does any code point that is neither a
            // letter nor a digit.
            int symbolCount = countCodepoints(password, DefaultPasswordValidator::isSymbol);
            if (symbolCount < minSymbolCount) {
                throw new DBException(MessageFormat.format(ModelMessages.dialog_password_provider_min_symbols, minSymbolCount));
            }
        }

        if (requireMixedCase) {
            int upperCaseCount = countCodepoints(password, Character::isUpperCase);
            int lowerCaseCount = countCodepoints(password, Character::isLowerCase);
            // Both cases must appear at least once; for example, "ABC123" has no lowercase letter
            // and is rejected.
            if (upperCaseCount < 1 || lowerCaseCount < 1) {
                throw new DBException(ModelMessages.dialog_password_provider_mixed_case);
            }
        }
    }

    /**
     * Counts code points, not chars, so a character outside the basic plane counts once and not as
     * two surrogates.
     */
    private static int countCodepoints(String text, IntPredicate predicate) {
        return (int) text.codePoints().filter(predicate).count();
    }

    private static boolean isSymbol(int codePoint) {
        return !Character.isLetterOrDigit(codePoint);
    }
}
