/*
 * Text view that always uses the bold typeface from RingtoneHelper. The one-argument constructor
 * passes null attributes, so both constructors apply it.
 */
package com.obralix.free.ringtone;

import android.content.Context;
import android.util.AttributeSet;

public class MyTextViewBold extends android.support.v7.widget.AppCompatTextView {
    public MyTextViewBold(Context context) {
        this(context, null);
    }

    public MyTextViewBold(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyBoldTypeface();
    }

    private void applyBoldTypeface() {
        setTypeface(RingtoneHelper.getBoldTypeface(getContext()));
    }
}
