/*
 * Holds one alphabet's data: its id, three letter groups kept as string sets, and two lists of
 * LettersValue. There is no logic here. Each getter hands back the stored collection itself, so a
 * caller that changes it changes this alphabet.
 */
package com.talvivan.numerologija.model;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Alphabet {
    private HashSet<String> consonants;
    private HashSet<String> convow;
    private int id;
    private List<LettersValue> lettersValue;
    private List<LettersValue> tableValues;
    private HashSet<String> vowels;

    public Alphabet() {
    }

    public HashSet<String> getConsonants() {
        return this.consonants;
    }

    public HashSet<String> getConvow() {
        return this.convow;
    }

    public int getId() {
        return this.id;
    }

    public List<LettersValue> getLettersValue() {
        return this.lettersValue;
    }

    public List<LettersValue> getTableValues() {
        return this.tableValues;
    }

    /**
     * Returns the stored HashSet typed only as Set, while setVowels still requires a HashSet.
     */
    public Set<String> getVowels() {
        return this.vowels;
    }

    public void setConsonants(HashSet<String> consonants) {
        this.consonants = consonants;
    }

    public void setConvow(HashSet<String> convow) {
        this.convow = convow;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLettersValue(List<LettersValue> lettersValue) {
        this.lettersValue = lettersValue;
    }

    public void setTableValues(List<LettersValue> tableValues) {
        this.tableValues = tableValues;
    }

    public void setVowels(HashSet<String> vowels) {
        this.vowels = vowels;
    }
}
