package com.ixnedex.folo.activities;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.ixnedex.folo.R;
import com.ixnedex.folo.utils.ContextWrapper;

import java.util.Locale;

/**
 * Base of the app's screens: forces the app language from R.string.language_code, as the
 * screens that do not extend it do themselves.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        if (!Locale.getDefault().getLanguage().equalsIgnoreCase(newBase.getString(R.string.language_code))) {
            Locale locale = new Locale(newBase.getString(R.string.language_code));
            Locale.setDefault(locale);
            super.attachBaseContext(ContextWrapper.wrap(newBase, locale));
        } else {
            super.attachBaseContext(ContextWrapper.wrap(newBase, Locale.getDefault()));
        }
    }
}
