/*
 * An ImageView with no behaviour of its own: each of the three constructors passes its arguments
 * unchanged to the matching ImageView constructor, so code and layouts can create it either way.
 */
package com.garrirel.lapsurg.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plain ImageView subclass; the detail screens only declare a field of this type.
 */
public class CustomImageVIew extends ImageView {

    public CustomImageVIew(Context context) {
        super(context);
    }

    public CustomImageVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageVIew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
