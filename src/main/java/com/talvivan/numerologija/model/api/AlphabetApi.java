/*
 * Carries alphabet data in the same shape as Alphabet, with its id and two letter-value lists. It
 * differs in two ways: each letter group is a single String rather than a set, and the lists hold
 * LettersValueApi.
 */
package com.talvivan.numerologija.model.api;

import java.util.List;

public class AlphabetApi {
    /**
     * The three letter groups here are plain strings, whereas Alphabet keeps the same groups as
     * HashSet<String>.
     */
    private String consonants;
    private String convow;
    private int id;
    private List<LettersValueApi> lettersValueApis;
    private List<LettersValueApi> tableValueApis;
    private String vowels;

    public AlphabetApi() {
    }

    public String getConsonants() {
        return this.consonants;
    }

    public String getConvow() {
        return this.convow;
    }

    public int getId() {
        return this.id;
    }

    public List<LettersValueApi> getLettersValueApis() {
        return this.lettersValueApis;
    }

    public List<LettersValueApi> getTableValueApis() {
        return this.tableValueApis;
    }

    public String getVowels() {
        return this.vowels;
    }

    public void setConsonants(String consonants) {
        this.consonants = consonants;
    }

    public void setConvow(String convow) {
        this.convow = convow;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLettersValueApis(List<LettersValueApi> lettersValueApis) {
        this.lettersValueApis = lettersValueApis;
    }

    public void setTableValueApis(List<LettersValueApi> tableValueApis) {
        this.tableValueApis = tableValueApis;
    }

    public void setVowels(String vowels) {
        this.vowels = vowels;
    }
}
