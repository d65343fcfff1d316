/*
 * Text view whose three constructors each run init() after super, replacing the typeface with the
 * one read from the KanuVag-Bold.otf asset.
 */
package com.ixnedex.folo.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class FbKanubaRegularTextView extends AppCompatTextView {

    public FbKanubaRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FbKanubaRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FbKanubaRegularTextView(Context context) {
        super(context);
        init();
    }

    private void init()
    {
        // The font is read per instance rather than cached, and a missing asset makes
        // createFromAsset throw while the view is being inflated or built.
        Typeface tf = Typeface
                .createFromAsset(
                        getContext().getAssets(),
                        "KanuVag-Bold.otf");
        setTypeface(tf);
    }
}
