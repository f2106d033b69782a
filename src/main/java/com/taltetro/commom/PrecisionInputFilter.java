package com.taltetro.commom;

import com.taltetro.util.NumberInputFilter;

/**
 * Quantity fields: the same rule as NumberInputFilter, a non-negative number with at most two
 * decimals (quantities are kept to two places).
 */
public class PrecisionInputFilter extends NumberInputFilter {
}
