// Stand-in for the gateway platform (stubs/): parsing helpers.
package kd.ebg.aqap.common.framework.utils;

import java.math.BigDecimal;

public class ParserUtils {
    /** "12345" cents gives 123.45 yuan. */
    public static BigDecimal convertCentStr2Yuan(String cents) {
        return new BigDecimal(cents).movePointLeft(2);
    }
}
