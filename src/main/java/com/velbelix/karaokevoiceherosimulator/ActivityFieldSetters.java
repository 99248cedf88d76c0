/*
 * Assigns MainActivity's adHandler and resultCallback fields from outside the class, through one
 * static method per field, with no checks.
 */
package com.velbelix.karaokevoiceherosimulator;

import ads.AdHandler;
import callbacks.ResultCallback;

public final class ActivityFieldSetters {

    public static void setAdHandler(final MainActivity target, final AdHandler value) {
        target.adHandler = value;
    }

    public static void setResultCallback(final MainActivity target, final ResultCallback<Object> value) {
        target.resultCallback = value;
    }
}
