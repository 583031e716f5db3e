/*
 * Font weight tokens with their text forms, used when parcelling and parsing badge text styles.
 */
package com.teldelor.demo.models.badge;

import android.text.TextUtils;

public enum FontWeight {
    Bold("bold"),
    Italic("italic"),
    Underline("${underline}"),
    Undefined("${}");

    private String text;

    FontWeight(String text){
        this.text = text;
    }

    /**
     * Case-insensitive match on the text; null or empty input matches nothing and returns
     * Undefined.
     */
    static FontWeight fromText(String type) {
        for (FontWeight th : values())
            if (!TextUtils.isEmpty(type) && th.text.toLowerCase().equals(type.toLowerCase()))
                return th;

        return Undefined;
    }

    public String getText() {
        return text;
    }
}
