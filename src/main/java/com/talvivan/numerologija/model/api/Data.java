/*
 * Has getters only; either list stays null for an element that lacks it, so every reader checks
 * for null before iterating.
 */
package com.talvivan.numerologija.model.api;

import java.util.List;

/**
 * One element of the array in assets/datav1.json. An element may hold alphabets, languages or
 * both; AppUtils.buildAlphabets and AppUtils.getFirstLanguages read them.
 */
public class Data {
    private List<AlphabetApi> alphabets;
    private List<Language> languages;

    public Data() {
    }

    public List<AlphabetApi> getAlphabets() {
        return this.alphabets;
    }

    public List<Language> getLanguages() {
        return this.languages;
    }
}
