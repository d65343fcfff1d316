/*
 * Text view whose three constructors each call init() after super, setting the typeface loaded
 * from the KanuVag-Bold.otf asset.
 */
package com.ixnedex.folo.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class FbKanubaLightTextView extends AppCompatTextView {

    public FbKanubaLightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FbKanubaLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FbKanubaLightTextView(Context context) {
        super(context);
        init();
    }

    /**
     * Public, so calling it again reapplies the asset font; createFromAsset throws if the file is
     * not among the app's assets.
     */
    public void init() {
        Typeface tf = Typeface
                .createFromAsset(
                        getContext().getAssets(),
                        "KanuVag-Bold.otf");
        setTypeface(tf);
    }
}
