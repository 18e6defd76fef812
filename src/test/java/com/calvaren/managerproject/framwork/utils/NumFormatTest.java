/*
 * Checks NumFormat.toInt: signed integers parse, decimals lose their fraction (so "3.99" gives 3),
 * and non-numeric text or null give 0 instead of throwing.
 */
package com.calvaren.managerproject.framwork.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NumFormatTest {

    @Test
    public void toIntTruncatesAndFallsBackToZero() {
        assertEquals(Integer.valueOf(-42), NumFormat.toInt("-42"));
        assertEquals(Integer.valueOf(3), NumFormat.toInt("3.99"));
        assertEquals(Integer.valueOf(0), NumFormat.toInt("abc"));
        assertEquals(Integer.valueOf(0), NumFormat.toInt(null));
    }
}
