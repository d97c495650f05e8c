package com.sohu.inputmethod.gesture;

import java.io.File;

import unnamed.CandidateBuilder;

/**
 * Opens gesture stores, as the framework's android.gesture.GestureLibraries does. The framework's
 * file library cannot keep a gesture's action, so the store is the app's own CandidateBuilder,
 * itself a framework GestureLibrary.
 */
public final class GestureLibraries {

    private GestureLibraries() {
    }

    public static CandidateBuilder fromFile(File path) {
        return new CandidateBuilder(path);
    }
}
