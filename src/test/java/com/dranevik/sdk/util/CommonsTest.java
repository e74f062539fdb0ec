/*
 * Checks Commons.Num comparisons: strict greater and less for same-typed numbers, equal values not
 * counted as less, and a null operand giving false.
 */
package com.dranevik.sdk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonsTest {

    @Test
    public void numbersCompareWithinTheirClass() {
        assertTrue(Commons.Num.moreThan(5L, 3L));
        assertTrue(Commons.Num.lessThan(3, 5));
        assertFalse(Commons.Num.lessThan(5, 5));
        assertFalse(Commons.Num.lessThan(5L, 3L));
        assertFalse(Commons.Num.lessThan(null, 1));
    }
}
