/*
 * When the app process starts, this opens the FastSave store and saves under EEA_USER whether the
 * default locale's country code is in the list, for example true for a de-DE locale and false for
 * en-US.
 */
package com.garrilio.anti.dogsound;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AntiDogSoundApplication extends Application {

    // Member states of the European Economic Area (the EU, Iceland, Liechtenstein and Norway).
    private static final List<String> EEA_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE", "IS", "LI", "NO");

    @Override
    public void onCreate() {
        super.onCreate();

        // Has to run before any FastSave.getInstance call, including the one below.
        FastSave.init(this);

        // The screen asks EEA users for ad consent; the device's country is taken from its default locale.
        FastSave.getInstance().saveBoolean("EEA_USER", EEA_COUNTRIES.contains(Locale.getDefault().getCountry()));
    }
}
