/*
 * Holds one shared pair of string lists of whole numbers, filled by initOptions and handed out by
 * the getters as the live lists.
 */
package com.alnolin.commonbase.support;

import java.util.ArrayList;

public class AmountOptions {

    private static AmountOptions instance;

    private ArrayList<String> primaryOptions = new ArrayList<>();
    private ArrayList<String> secondaryOptions = new ArrayList<>();

    private AmountOptions() {

    }

    public static AmountOptions getInstance() {
        // Created on the first call and reused after that.
        if (instance == null) {
            instance = new AmountOptions();
        }
        return instance;
    }

    public ArrayList<String> getPrimaryOptions() {
        return primaryOptions;
    }

    public ArrayList<String> getSecondaryOptions() {
        return secondaryOptions;
    }

    /**
     * Appends "100" to "219" (120 entries) and "30" to "149" (120 entries); the lists are not
     * cleared, so a second call adds duplicates.
     */
    public void initOptions() {
        for (int i = 100; i < 220; i++) {
            primaryOptions.add(i + "");
        }

        for (int i = 30; i < 150; i++) {
            secondaryOptions.add(i + "");
        }
    }
}
