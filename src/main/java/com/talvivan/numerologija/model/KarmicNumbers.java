/*
 * Holds six karmic results as strings, one per field, with a getter and setter each and no logic
 * of its own.
 */
package com.talvivan.numerologija.model;

public class KarmicNumbers {
    /**
     * Every field starts as an empty string, so a getter called before its setter returns ""
     * rather than null. A setter can still store null.
     */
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

    public void setKarmicDayOfBirth(String karmicDayOfBirth) {
        this.karmicDayOfBirth = karmicDayOfBirth;
    }

    public void setKarmicExpression(String karmicExpression) {
        this.karmicExpression = karmicExpression;
    }

    public void setKarmicLessons(String karmicLessons) {
        this.karmicLessons = karmicLessons;
    }

    public void setKarmicSolrotec(String karmicSolrotec) {
        this.karmicSolrotec = karmicSolrotec;
    }

    public void setKarmicPersonality(String karmicPersonality) {
        this.karmicPersonality = karmicPersonality;
    }

    public void setKarmicSoul(String karmicSoul) {
        this.karmicSoul = karmicSoul;
    }
}
