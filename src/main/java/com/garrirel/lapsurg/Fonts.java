/*
 * Lazily loads two typefaces from the app's assets and shares them through one static instance.
 * getInstance builds that instance with the first context it receives. Later calls return the same
 * object and ignore their argument. Each getter creates its typeface on first use and returns the
 * cached one afterwards.
 */
package com.garrirel.lapsurg;

import android.content.Context;
import android.graphics.Typeface;

/**
 * <h1>Fonts Class.</h1> Fonts
 * class helps to provide fonts globally.
 */
public class Fonts {

    private Context context;
    private static Fonts fonts;
    private Typeface regular, semiBold;

    private Fonts(Context context) {
        this.context = context;
    }

    /**
     * Get the instance of current fonts class.
     *
     * @param context to initialize class
     * @return instance of the current fonts class
     */
    public static Fonts getInstance(Context context) {
        if (fonts == null)
            fonts = new Fonts(context);

        return fonts;
    }

    public Typeface getRegular() {
        if (regular == null)
            regular = Typeface.createFromAsset(context.getAssets(), "fonts/segoeuiregular.TTF");

        return regular;
    }

    public Typeface getSemiBold() {
        if (semiBold == null)
            semiBold = Typeface.createFromAsset(context.getAssets(), "fonts/seguisbBold.TTF");

        return semiBold;
    }

}
