/*
 * Read-only holder with no setters; the comma-separated letters string must be split before a
 * LettersValue can hold it as a list.
 */
package com.talvivan.numerologija.model.api;

/**
 * One row of a letter table as stored in datav1.json: a value and its letters as one
 * comma-separated string, e.g. value 1 with "A,J,S".
 */
public class LettersValueApi {
    private int value;
    private String letters;

    public LettersValueApi() {
    }

    public int getValue() {
        return this.value;
    }

    public String getLetters() {
        return this.letters;
    }
}
