/*
 * Returns the given context's configured locale as a BCP 47 language tag, such as "en-US".
 */
package com.htc.locale;

import android.app.Application;
import android.content.Context;

public class LocaleInfo extends Application {
    public String getLocale(Context ctx) {
        return ctx.getResources()
                .getConfiguration()
                .locale
                .toLanguageTag();
    }
}
