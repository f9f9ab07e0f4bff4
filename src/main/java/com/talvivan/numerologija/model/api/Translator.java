/*
 * Read-only holder filled from JSON; getContributors guards against a missing array, so the
 * credits code can loop over contributors without null checks.
 */
package com.talvivan.numerologija.model.api;

/**
 * One language of the app's translation as the credits screen lists it: the language's own
 * name, how much of the app is translated (0-100) and the people who translated it. Also used for
 * the editors' entry, which only fills the contributors. Read by Gson from assets/translators.json.
 */
public class Translator {

    private String language;
    /**
     * Stays 0 for the editors' entry, which fills only contributors; language is then null.
     */
    private int percentComplete;
    private String[] contributors;

    public String getLanguage() {
        return language;
    }

    public int getPercentComplete() {
        return percentComplete;
    }

    /** Never null: an entry without contributors gives an empty array. */
    public String[] getContributors() {
        return contributors != null ? contributors : new String[0];
    }
}
