package kd.ebg.aqap.banks.icbc.cmp;

import java.util.Arrays;

import kd.ebg.egf.common.context.EBContext;

/**
 * The adapter's switches, read from the bank parameters of the gateway.
 */
public class BankBusinessConfig {
    /** Which QFACCTMEAS field gives the available balance: AvaPayAmt, RepReserved2, else ABanlance. */
    private static final String QFACCTMEAS_AVAILABLE_BALANCE = "availableBalanceFromQFACCTMEAS";
    /** Comma-separated accounts whose today's balance is queried as a deposit balance (GQMIDHLIST). */
    private static final String QUERY_DEPOSIT_BAL_ACCNOS = "queryDepositBalAccNos";

    public static boolean isAvailableBalanceFromQFACCTMEASAvaPayAmt() {
        return "AvaPayAmt".equalsIgnoreCase(getBankParameter(QFACCTMEAS_AVAILABLE_BALANCE));
    }

    public static boolean isAvailableBalanceFromQFACCTMEASReserved2() {
        return "RepReserved2".equalsIgnoreCase(getBankParameter(QFACCTMEAS_AVAILABLE_BALANCE));
    }

    public static boolean isQueryDepositBal(String accNo) {
        String accNos = getBankParameter(QUERY_DEPOSIT_BAL_ACCNOS);
        return accNos != null && Arrays.asList(accNos.trim().split("\\s*,\\s*")).contains(accNo);
    }

    private static String getBankParameter(String key) {
        return EBContext.getContext().getParameter().getBankParameter(key);
    }
}
