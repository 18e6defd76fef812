/*
 * Checks that DateUtils.dateToString reads its argument as Unix seconds and formats it as
 * yyyy-MM-dd HH:mm:ss in the default zone. The zone is set to UTC for the check and restored in
 * finally so later tests keep the JVM's own zone.
 */
package com.calvaren.managerproject.framwork.utils;

import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

public class DateUtilsTest {

    @Test
    public void syncTimestampInSecondsIsFormatted() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("2017-07-14 02:40:00", DateUtils.dateToString("1500000000"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
