/*
 * Loads four typefaces from the app's font assets on first request and reuses them afterwards, all
 * held by one shared instance.
 */
package com.draratro.axnmobile.services;

import android.content.Context;
import android.graphics.Typeface;

public class FontService {

    private Context context;
    private static FontService instance;
    private Typeface gothamBook;
    private Typeface gothamBlack;
    private Typeface gothamLight;
    private Typeface gothamBold;

    private FontService(Context context) {
        this.context = context;
    }

    /**
     * Only the context from the first call is stored; later calls return the same instance and
     * ignore their argument.
     */
    public static FontService getInstace(Context context) {
        if (instance == null) {
            instance = new FontService(context);
        }
        return instance;
    }

    /**
     * All four getters follow the same pattern: the first call creates the Typeface from assets,
     * and later calls return the cached one.
     */
    public Typeface getGothamBook() {
        if (gothamBook == null) {
            gothamBook = Typeface.createFromAsset(this.context.getAssets(), "fonts/Gotham-Book.otf");
        }
        return gothamBook;
    }

    public Typeface getGothamBlack() {
        if (gothamBlack == null) {
            gothamBlack = Typeface.createFromAsset(this.context.getAssets(), "fonts/Gotham-Black.otf");
        }
        return gothamBlack;
    }

    public Typeface getGothamLight() {
        if (gothamLight == null) {
            gothamLight = Typeface.createFromAsset(this.context.getAssets(), "fonts/Gotham-Light.otf");
        }
        return gothamLight;
    }

    public Typeface getGothamBold() {
        if (gothamBold == null) {
            gothamBold = Typeface.createFromAsset(this.context.getAssets(), "fonts/Gotham-Bold.otf");
        }
        return gothamBold;
    }
}
