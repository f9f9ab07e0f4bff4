/*
 * Stores one value and its list of letters as plain mutable state; a new instance holds value 0
 * and null letters until both setters have run.
 */
package com.talvivan.numerologija.model;

import java.util.ArrayList;

/**
 * One row of an alphabet's letter table: the numerology value and the letters that carry it.
 * AppUtils.buildAlphabets fills it from a LettersValueApi.
 */
public class LettersValue {
    private int value;
    /**
     * Kept as the list itself, so later changes to the caller's list show up here.
     */
    private ArrayList<String> letters;

    public LettersValue() {
    }

    public int getValue() {
        return this.value;
    }

    public ArrayList<String> getLetters() {
        return this.letters;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setLetters(ArrayList<String> letters) {
        this.letters = letters;
    }
}
