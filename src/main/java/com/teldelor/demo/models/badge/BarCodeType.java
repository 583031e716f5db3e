/*
 * Maps the badge code type strings "qr", "bc" and "both" to enum values.
 */
package com.teldelor.demo.models.badge;

import android.text.TextUtils;

public enum BarCodeType {
    QR("qr"),
    Bar("bc"),
    Both("both");

    private String name;

    BarCodeType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Matches case-insensitively, so "QR" gives QR; null, empty or unknown text such as "xyz"
     * falls back to Bar.
     */
    public static BarCodeType fromString(String type) {
        if (!TextUtils.isEmpty(type))
            for (BarCodeType th : values())
                if (th.getName().toLowerCase().equals(type.toLowerCase()))
                    return th;
        return Bar;
    }
}
