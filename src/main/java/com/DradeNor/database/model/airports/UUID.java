/*
 * Turns a string into an int id; the same characters always give the same id.
 */
package com.DradeNor.database.model.airports;

import androidx.annotation.NonNull;

/**
 * Polynomial string hash with a fixed seed.
 */
public class UUID {

    public static int generateId(@NonNull String str) {
        final int len = str.length();
        int h = 98764261;
        char[] val = str.toCharArray();

        for (int i = 0; i < len; i++) {
            // Int overflow wraps silently, so ids can be negative and different strings can
            // collide.
            h = 31 * h + val[i];
        }

        return h;
    }

}
