/*
 * Activity built on b_2 that keeps a new ObserverLocation in its store field. In onCreate and
 * onResume it runs the superclass step and then executes throw null, which raises a
 * NullPointerException.
 */
package com.sollazo.mobileobservatorypro.activities;

import app.shared.core.ObserverLocation;
import a.b.a.a.b_2;

import android.os.Bundle;

public class AmazonMapsActivity extends b_2 {
    public final ObserverLocation store = new ObserverLocation();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw null;
    }

    @Override
    public void onResume() {
        super.onResume();
        throw null;
    }

}
