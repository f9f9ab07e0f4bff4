/*
 * Data holder whose only setter is setLanguage, so the display name can be replaced after loading
 * while id, alphabet and code keep their loaded values.
 */
package com.talvivan.numerologija.model.api;

/**
 * A language a name can be written in, as stored in datav1.json: its id, its display name, the id
 * of the alphabet its letters are counted with (-1 when the app has no table for it) and its
 * two-letter code (null for the "other language" entry).
 */
public class Language {
    private int id;
    private String language;
    /**
     * Compared with an alphabet's id to pick the letter table; -1 matches no table.
     */
    private int alphabet;
    private String code;

    public Language() {
    }

    public int getId() {
        return this.id;
    }

    public String getLanguage() {
        return this.language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getAlphabet() {
        return this.alphabet;
    }

    public String getCode() {
        return this.code;
    }
}
