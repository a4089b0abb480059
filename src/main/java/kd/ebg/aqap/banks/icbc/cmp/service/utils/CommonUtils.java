package kd.ebg.aqap.banks.icbc.cmp.service.utils;

import kd.ebg.aqap.common.framework.properties.BankAcntPropertyConfig;

/**
 * Account rules shared by the balance services.
 */
public class CommonUtils {

    /** An account whose type in the account properties is cashpool, as the history balance reads it. */
    public static boolean isCashPoolAcnt(String accNo) {
        return "cashpool".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(accNo).trim());
    }
}
