package com.obralix.free.ringtone.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.L;

import com.obralix.free.ringtone.FontLoader;

public class MyTextViewBold extends L {

    public MyTextViewBold(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end here, so every instance gets the FontLoader typeface; the one-argument
     * form passes null attributes.
     */
    public MyTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface();
    }

    private void initTypeface() {
        Typeface myTypeface = FontLoader.getTypeface(getContext());
        setTypeface(myTypeface);
    }

}
