package com.talvivan.numerologija.model;

/**
 * Every field starts as an empty string, so a getter returns "" rather than null for a value never
 * set. A setter given null makes its getter return null.
 */
public class KarmicNumbers {
    private String karmicDayOfBirth = "";
    private String karmicExpression = "";
    private String karmicLessons = "";
    private String karmicSolrotec = "";
    private String karmicPersonality = "";
    private String karmicSoul = "";

    public String getKarmicDayOfBirth() {
        return this.karmicDayOfBirth;
    }

    public String getKarmicExpression() {
        return this.karmicExpression;
    }

    public String getKarmicLessons() {
        return this.karmicLessons;
    }

    public String getKarmicSolrotec() {
        return this.karmicSolrotec;
    }

    public String getKarmicPersonality() {
        return this.karmicPersonality;
    }

    public String getKarmicSoul() {
        return this.karmicSoul;
    }

    public void setKarmicDayOfBirth(String str) {
        this.karmicDayOfBirth = str;
    }

    public void setKarmicExpression(String str) {
        this.karmicExpression = str;
    }

    public void setKarmicLessons(String str) {
        this.karmicLessons = str;
    }

    public void setKarmicSolrotec(String str) {
        this.karmicSolrotec = str;
    }

    public void setKarmicPersonality(String str) {
        this.karmicPersonality = str;
    }

    public void setKarmicSoul(String str) {
        this.karmicSoul = str;
    }
}
