/*
 * Gson fills the instance's two list fields from the asset by reflection, and read() then replaces
 * any null with an empty list. getInstance is synchronized, so concurrent first calls still read
 * the file once. Later calls return the same lists, which are shared by every caller.
 */
package com.talvivan.numerologija;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.talvivan.numerologija.model.api.Translator;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The translation credits shipped with the app in assets/translators.json: one entry per language
 * (name, share translated, translators) and the editors. Read once, on the first getInstance.
 */
public class TranslationData {

    private static final String TAG = "TranslationData";
    private static final String FILE_NAME = "translators.json";

    private static TranslationData instance;

    private List<Translator> translators = new ArrayList<>();
    private List<Translator> editors = new ArrayList<>();

    private TranslationData() {
    }

    public static synchronized TranslationData getInstance(Context context) {
        if (instance == null) {
            // The application context is used when available, so the lasting instance does not
            // hold an activity.
            instance = read(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** A missing or unreadable file gives empty lists, which the credits screen answers with an error. */
    private static TranslationData read(Context context) {
        TranslationData data = null;
        try (Reader reader = new InputStreamReader(context.getAssets().open(FILE_NAME), StandardCharsets.UTF_8)) {
            // fromJson returns null when the file holds no JSON value. An explicit JSON null for a
            // field overrides its initializer, and the checks below handle both cases.
            data = new Gson().fromJson(reader, TranslationData.class);
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + FILE_NAME, e);
        }
        if (data == null) {
            data = new TranslationData();
        }
        if (data.translators == null) {
            data.translators = new ArrayList<>();
        }
        if (data.editors == null) {
            data.editors = new ArrayList<>();
        }
        // Both getters therefore never return null, even after a failed read.
        return data;
    }

    public List<Translator> getTranslators() {
        return translators;
    }

    public List<Translator> getEditors() {
        return editors;
    }
}
