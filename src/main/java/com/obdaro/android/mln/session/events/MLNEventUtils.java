package com.obdaro.android.mln.session.events;

import com.google.common.base.Joiner;

public class MLNEventUtils {

    /**
     * Joins the parts with " - ", the separator of the screen names, skipping null parts: ("News",
     * null, "Title") gives "News - Title".
     */
    public static String buildDescription(String... parts) {
        return Joiner.on(" - ").skipNulls().join(parts);
    }
}
