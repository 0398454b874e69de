/*
 * A text view that swaps its typeface for a font loaded from the app's assets, at the path held in
 * GeneralValues.FontStyle. The font is applied only when an attribute set is supplied, as when the
 * view is inflated from layout XML, so the one-argument constructor passes null and keeps the
 * default typeface.
 */
package com.prinovik.valentinedayvideomaker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MetaFont extends AppCompatTextView {

    private static final int[] ATTRS = new int[]{
            android.R.attr.textSize, android.R.attr.text, android.R.attr.textColor
    };

    public MetaFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadFont(attrs);
    }

    public MetaFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFont(attrs);
    }

    public MetaFont(Context context) {
        super(context);
        loadFont(null);
    }

    private void loadFont(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, ATTRS);
            // A new Typeface is created from the asset for every view instance.
            // Typeface.createFromAsset throws if no asset exists at that path, so a wrong
            // FontStyle value fails view inflation.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), GeneralValues.FontStyle);
            setTypeface(tf);
            a.recycle();
        }
    }

}
