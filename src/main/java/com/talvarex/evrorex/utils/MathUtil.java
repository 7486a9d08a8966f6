package com.talvarex.evrorex.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class MathUtil {

    private MathUtil() {
    }

    /** The value rounded half up to the given number of decimal places, e.g. (12.345f, 2) gives 12.35. */
    public static float round(float value, int places) {
        return new BigDecimal(Float.toString(value)).setScale(places, RoundingMode.HALF_UP).floatValue();
    }
}
