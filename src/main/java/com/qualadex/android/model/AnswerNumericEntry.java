/*
 * Holds a numeric answer with an optional unit, or a fraction, and checks whether the entered
 * parts are numbers; toString turns it into JSON text through Gson.
 */
package com.qualadex.android.model;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * A numeric (or fractional) answer, stored as JSON in the answer text and in the flashcard state's raw answer data.
 */
public class AnswerNumericEntry {

    private String numeric;
    private String unit;
    private String numerator;
    private String denominator;

    public AnswerNumericEntry() {
    }

    public String getNumeric() {
        return numeric;
    }

    public void setNumeric(String numeric) {
        this.numeric = numeric;
    }

    /**
     * The unit has no setter here, so its value comes from parsed JSON.
     */
    public String getUnit() {
        return unit;
    }

    public String getNumerator() {
        return numerator;
    }

    public void setNumerator(String numerator) {
        this.numerator = numerator;
    }

    public String getDenominator() {
        return denominator;
    }

    public void setDenominator(String denominator) {
        this.denominator = denominator;
    }

    /**
     * Only the numeric text is checked; the unit does not take part.
     */
    public boolean hasValidNumericEntryData() {
        return isNumber(numeric);
    }

    public boolean hasValidFractionalEntryData() {
        // Both parts must parse and the denominator must not be zero: 1.5 over 2 passes, while 3
        // over 0 fails.
        return isNumber(numerator) && isNumber(denominator) && Double.parseDouble(denominator) != 0;
    }

    /**
     * Null or empty text is rejected; anything Double.parseDouble accepts passes, such as 1e3 or a
     * number with surrounding spaces.
     */
    private static boolean isNumber(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        // Gson leaves out null fields by default, so parts that were never set are missing from
        // the JSON.
        return new Gson().toJson(this);
    }
}
