/*
 * Enumerates message kinds, each paired with a fixed integer code from 0 to 4 that getValue
 * returns.
 */
package com.teldelor.demo.fragments.messages.enums;

public enum MessageTypes {
    NewMessage(0), Reply(1), ToExhibitor(2), ToSpeaker(3), ToVisitor(4);

    /**
     * Integer code set by the constructor, matching declaration order.
     */
    private int value;

    MessageTypes(int mType)
    {
        this.value = mType;
    }

    public int getValue() {
        return value;
    }
}
