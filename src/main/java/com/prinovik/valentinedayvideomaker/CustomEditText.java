package com.prinovik.valentinedayvideomaker;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that applies the typeface asset named by GeneralValues.FontStyle when it is inflated
 * from XML, like MetaFont does for text views.
 */
public class CustomEditText extends AppCompatEditText {

    /**
     * Built only from code, this view keeps the default typeface; loadFont runs only when inflated
     * from XML.
     */
    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFont();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadFont();
    }

    private void loadFont() {
        Typeface tf = Fontcache.getTypeface(GeneralValues.FontStyle, getContext());
        // A null typeface leaves the current one in place.
        if (tf != null) {
            setTypeface(tf);
        }
    }
}
