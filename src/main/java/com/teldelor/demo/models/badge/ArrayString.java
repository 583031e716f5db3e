/*
 * String list type that BadgeOption's Gson binds to the semicolon-splitting StringSetDeserializer.
 */
package com.teldelor.demo.models.badge;

import java.util.ArrayList;
import java.util.Collection;

public class ArrayString extends ArrayList<String> {
    public ArrayString(Collection<String> collection) {
        super(collection);
    }

}
