/*
 * Holds the model's localized message texts in public static String fields. The static initializer
 * has NLS fill each field from the properties bundle named by BUNDLE_NAME, matching each field
 * name to a key, so every field is set once the class has loaded.
 */
package com.renritor.model.internal;

import org.eclipse.osgi.util.NLS;

public class ModelMessages extends NLS {
    /**
     * NLS resolves this base name to the bundle's properties files on the class path.
     */
    private static final String BUNDLE_NAME = "com.renritor.model.internal.ModelMessages";

    public static String dialog_password_provider_min_length;
    public static String dialog_password_provider_min_letters;
    public static String dialog_password_provider_min_numbers;
    public static String dialog_password_provider_min_symbols;
    public static String dialog_password_provider_mixed_case;

    public static String eap_connection_limit_exceeded_connect_message;
    public static String eap_connection_limit_exceeded_creation_message;
    public static String connection_brute_force_locked_message;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, ModelMessages.class);
    }

    /**
     * The fields are only read statically, so no instance is ever created.
     */
    private ModelMessages() {
    }
}
