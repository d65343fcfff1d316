/*
 * Edit text whose three constructors each run init() after super, replacing the typeface with the
 * one read from the KanuVag-Bold.otf asset.
 */
package com.ixnedex.folo.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class FbKanubaRegularEditText extends AppCompatEditText {

    public FbKanubaRegularEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FbKanubaRegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FbKanubaRegularEditText(Context context) {
        super(context);
        init();
    }

    private void init()
    {
        // The font is loaded per instance rather than cached, and a missing asset makes
        // createFromAsset throw during construction.
        Typeface tf = Typeface
                .createFromAsset(
                        getContext().getAssets(),
                        "KanuVag-Bold.otf");
        setTypeface(tf);
    }
}
