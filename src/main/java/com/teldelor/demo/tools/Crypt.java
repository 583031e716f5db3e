/*
 * A static helper that storage code calls on contact fields; encrypt returns the same string it
 * was given.
 */
package com.teldelor.demo.tools;

/**
 * The single point through which contact details (phone, email, website) pass before they are
 * stored. The stored columns are read back with plain getString and shown and linked as they are,
 * so the value is stored unchanged; null stays null.
 */
public class Crypt {

    public static String encrypt(String plain) {
        return plain;
    }
}
