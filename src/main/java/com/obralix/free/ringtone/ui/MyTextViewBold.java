package com.obralix.free.ringtone.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatTextView;

import com.obralix.free.ringtone.RingtoneHelper;

public class MyTextViewBold extends AppCompatTextView {

    public MyTextViewBold(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end here, so every instance gets the bold typeface; the one-argument
     * form passes null attributes.
     */
    public MyTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface();
    }

    private void initTypeface() {
        Typeface myTypeface = RingtoneHelper.getBoldTypeface(getContext());
        setTypeface(myTypeface);
    }

}
