/*
 * Pins ExtFunc's rounding, number formatting and display-length helpers to exact results,
 * including halves and values a double cannot hold exactly.
 */
package com.taltetro.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExtFuncTest {

    @Test
    public void roundIsHalfUpOnTheDecimalValue() {
        assertEquals(1.24, ExtFunc.round(1.236, 2), 0);
        // 1.005 is held in binary just below 1.005 yet rounds to 1.01, so rounding follows the
        // decimal value.
        assertEquals(1.01, ExtFunc.round(1.005, 2), 0);
        assertEquals(12.0, ExtFunc.round(12.37, 0), 0);
        assertEquals(12.4, ExtFunc.round(12.37, 1), 0);
        assertEquals(3.0, ExtFunc.round(2.5, 0), 0);
        // Halves round away from zero, so -2.5 gives -3.
        assertEquals(-3.0, ExtFunc.round(-2.5, 0), 0);
    }

    @Test
    public void decimalRoundRoundsLikeRound() {
        // 25/12 is 2.0833…, which becomes 2.08.
        assertEquals(2.08, ExtFunc.decimalRound(25.0 / 12, 2), 0);
        assertEquals(0.0, ExtFunc.decimalRound(0.004, 2), 0);
        assertEquals(ExtFunc.round(7.125, 2), ExtFunc.decimalRound(7.125, 2), 0);
    }

    @Test
    public void formatDoubleValueKeepsAtMostTwoDecimalsWithoutTrailingZeros() {
        assertEquals("12.5", ExtFunc.formatDoubleValue(12.50));
        assertEquals("3", ExtFunc.formatDoubleValue(3.0));
        // Large values print with no grouping separator and no exponent.
        assertEquals("123450", ExtFunc.formatDoubleValue(1234.5 * 100));
        assertEquals("1.24", ExtFunc.formatDoubleValue(1.236));
        // A tiny negative rounds to zero and prints without a minus sign.
        assertEquals("0", ExtFunc.formatDoubleValue(-0.001));
        assertEquals("-2.5", ExtFunc.formatDoubleValue(-2.5));
    }

    @Test
    public void formatDoubleValueExAlwaysShowsTwoDecimals() {
        assertEquals("4.00", ExtFunc.formatDoubleValueEx(4));
        assertEquals("12.50", ExtFunc.formatDoubleValueEx(12.5));
        // 2.675 also sits below its decimal value in binary, yet it prints as 2.68.
        assertEquals("2.68", ExtFunc.formatDoubleValueEx(2.675));
        assertEquals("0.00", ExtFunc.formatDoubleValueEx(-0.001));
    }

    @Test
    public void strLengthCountsChineseAsOneAndAsciiAsHalf() {
        assertEquals(20, ExtFunc.getStrLength("一二三四五六七八九十一二三四五六七八九十"));
        assertEquals(20, ExtFunc.getStrLength("0123456789012345678901234567890123456789"));
        // One Chinese character plus half for the ASCII letter makes 1.5, which is reported as 2.
        assertEquals(2, ExtFunc.getStrLength("盘a"));
        assertEquals(0, ExtFunc.getStrLength(""));
    }
}
