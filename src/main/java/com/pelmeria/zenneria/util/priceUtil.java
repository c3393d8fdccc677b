/*
 * Rounds BigDecimal amounts half-up to a given scale, or to the shared default.
 */
package com.pelmeria.zenneria.util;

import java.math.BigDecimal;

public class priceUtil {

    /**
     * A mutable static default: changing it affects every later one-argument call.
     */
    public static int decimalpos = 2;

    public static BigDecimal getFormatDouble(BigDecimal value, int decimalpos) {
        // Example at scale 2: 2.345 becomes 2.35 and 2.344 becomes 2.34; a null value throws
        // NullPointerException.
        return value.setScale(decimalpos, BigDecimal.ROUND_HALF_UP);
    }

    public static BigDecimal getFormatDouble(BigDecimal value) {
        return getFormatDouble(value, decimalpos);
    }

}
