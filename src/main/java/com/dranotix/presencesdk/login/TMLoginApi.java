package com.dranotix.presencesdk.login;

/**
 * The SDK's sign-in.
 */
public class TMLoginApi {

    /**
     * The backends a user signs in to.
     */
    public enum BackendName {
        /**
         * These names, as text, start the preference keys, e.g. "HOST_access_token"; renaming one
         * loses what is stored under it.
         */
        HOST,
        ARCHTICS
    }
}
