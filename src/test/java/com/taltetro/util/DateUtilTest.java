/*
 * Checks DateUtil's comparison of two text dates and its month-span test, including the results
 * for empty or unparsable text.
 */
package com.taltetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;

public class DateUtilTest {

    private final SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Test
    public void compareDateGivesOneOnlyWhenTheStartIsLater() {
        assertEquals(1, DateUtil.compareDate(minutes, "2024-03-01 23:59", "2024-03-01 08:00"));
        assertEquals(-1, DateUtil.compareDate(minutes, "2024-03-01 08:00", "2024-03-01 23:59"));
        // An equal pair and an empty start both give 0, so 0 does not by itself mean the dates are
        // equal.
        assertEquals(0, DateUtil.compareDate(minutes, "2024-03-01 08:00", "2024-03-01 08:00"));
        assertEquals(0, DateUtil.compareDate(minutes, "", "2024-03-01 08:00"));
    }

    @Test
    public void isXMonthAllowsAnEndUpToThatManyMonthsAfterTheStart() {
        // The limit is inclusive to the minute: exactly one month after the start passes, one
        // minute more fails.
        assertTrue(DateUtil.isXMonth(DateUtil.sdf1, "2024-03-01 08:00", "2024-04-01 08:00", 1));
        assertFalse(DateUtil.isXMonth(DateUtil.sdf1, "2024-03-01 08:00", "2024-04-01 08:01", 1));
        // From 31 January, one month reaches 29 February 2024, that month's last day, and passes.
        assertTrue(DateUtil.isXMonth(DateUtil.sdf1, "2024-01-31 08:00", "2024-02-29 08:00", 1));
        // An end before the start also passes.
        assertTrue(DateUtil.isXMonth(DateUtil.sdf1, "2024-03-02 08:00", "2024-03-01 08:00", 1));
    }

    @Test
    public void isXMonthWithSdf2ComparesWholeDaysOfDateTimeText() {
        // With sdf2 only the day counts: 23:59 on the limit day passes, while midnight of the next
        // day fails.
        assertTrue(DateUtil.isXMonth(DateUtil.sdf2, "2024-01-15 08:00", "2024-03-15 23:59", 2));
        assertFalse(DateUtil.isXMonth(DateUtil.sdf2, "2024-01-15 08:00", "2024-03-16 00:00", 2));
    }

    @Test
    public void isXMonthRejectsTextThatDoesNotParse() {
        assertFalse(DateUtil.isXMonth(DateUtil.sdf1, "", "2024-03-01 08:00", 1));
    }
}
