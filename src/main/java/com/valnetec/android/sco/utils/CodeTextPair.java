/*
 * Pairs a stored code with its display text; toString returns the text, so adapters that render
 * toString show the label while getCode gives the value behind it.
 */
package com.valnetec.android.sco.utils;

public class CodeTextPair {
    private String code;
    private String text;

    public CodeTextPair(String code, String text) {
        this.code = code;
        this.text = text;
    }

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    // ArrayAdapter shows toString()
    @Override
    public String toString() {
        return text;
    }
}
