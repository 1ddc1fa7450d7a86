// Stand-in for Facebook's Profile: the signed-in user's profile (none until a sign-in a test allowed).
package com.facebook;

public class Profile {
    private static Profile current;

    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    /** The current profile, or null. */
    public static Profile getCurrentProfile() {
        return current;
    }

    /** Set by the stand-in login manager on sign-in, cleared on sign-out. */
    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    /** The user id. */
    public String getId() {
        return id;
    }
}
