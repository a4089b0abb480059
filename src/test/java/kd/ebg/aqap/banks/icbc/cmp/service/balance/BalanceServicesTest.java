/*
 * Runs the today, history and deposit balance services end to end against an HTTP bank front
 * started on a free port for the whole class. Requests come from the gateway example's request
 * builder. Results are checked against the fixed balances that front returns for four account
 * numbers, and the match rules decide which service takes which request.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static standin.GatewayExample.request;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.egf.common.exception.EBServiceException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.BankFront;

/** The balance services against the bank front stand-in, with the requests the gateway example builds and the shipped settings and account book. */
public class BalanceServicesTest {
    /**
     * The tests expect CASH_POOL to be refused by the history service, DEPOSIT to be taken by the
     * deposit service, and FIXED to be declined by the history service.
     */
    private static final String PLAIN = "1202000000000001";
    private static final String CASH_POOL = "1202000000000002";
    private static final String DEPOSIT = "1202000000000003";
    private static final String FIXED = "1202000000000004";
    /**
     * Read once at class load, so every request in a run uses the same date.
     */
    private static final LocalDate TODAY = LocalDate.now();
    private static HttpServer bank;

    @BeforeClass
    public static void startBank() throws Exception {
        // Port 0 lets the system pick a free port; the chosen port is published as front.port for
        // the connections to use.
        bank = BankFront.start(0);
        System.setProperty("front.port", String.valueOf(bank.getAddress().getPort()));
    }

    @AfterClass
    public static void stopBank() {
        // Stops at once and clears front.port, so later classes don't connect to a closed server.
        bank.stop(0);
        System.clearProperty("front.port");
    }

    @Test
    public void todayBalanceGivesEachAccountAndAnErrorForAnUnknownOne() {
        // The unknown account sits between two known ones. The result keeps request order and
        // gives one entry per account; the unknown account gets an error entry and no exception is
        // thrown.
        List<BalanceInfo> balances = new TodayBalanceImpl().balance(request(TODAY, TODAY, PLAIN, "1202000000000009", CASH_POOL)).getBalances();
        assertEquals(3, balances.size());
        BalanceInfo plain = balances.get(0);
        assertEquals(PLAIN, plain.getBankAcnt().getAccNo());
        assertEquals(new BigDecimal("123456.78"), plain.getCurrentBalance());
        assertEquals(new BigDecimal("110000.00"), plain.getLastDayAvlBalance());
        assertEquals(new BigDecimal("120000.00"), plain.getAvailableBalance());
        // In this data the frozen amount equals current minus available: 123456.78 − 120000.00 =
        // 3456.78.
        assertEquals(new BigDecimal("3456.78"), plain.getFreezeBalance());
        BalanceInfo unknown = balances.get(1);
        assertNull(unknown.getCurrentBalance());
        assertTrue(unknown.getError(), unknown.getError().contains("unknown account 1202000000000009"));
        assertEquals(new BigDecimal("50000.00"), balances.get(2).getCurrentBalance());
    }

    @Test
    public void cashPoolAvailableBalanceComesFromTheQFACCTMEASFieldOfTheSettings() {
        // An empty setting falls back to the default field (75000.00), then AvaPayAmt gives
        // 62000.00 and RepReserved2 gives 2500.00.
        String[][] cases = {{"", "75000.00"}, {"AvaPayAmt", "62000.00"}, {"RepReserved2", "2500.00"}};
        try {
            for (String[] c : cases) {
                System.setProperty("bank.availableBalanceFromQFACCTMEAS", c[0]);
                BalanceInfo info = new TodayBalanceImpl().balance(request(TODAY, TODAY, CASH_POOL)).getBalances().get(0);
                assertEquals(c[0], new BigDecimal(c[1]), info.getAvailableBalance());
            }
        } finally {
            // Cleared in finally because this class has no per-test cleanup for this property.
            System.clearProperty("bank.availableBalanceFromQFACCTMEAS");
        }
    }

    @Test
    public void historyBalanceGivesOneBalanceABookedDay() {
        // Three calendar days give two balances, so only the days the front returns a balance for
        // appear; the second balance is dated 2 December.
        List<BalanceInfo> balances = new HistoryBalanceImpl().balance(request(LocalDate.of(2026, 12, 1), LocalDate.of(2026, 12, 3), PLAIN)).getBalances();
        assertEquals(2, balances.size());
        BalanceInfo second = balances.get(1);
        assertEquals(LocalDate.of(2026, 12, 2).atStartOfDay(), second.getBalanceDateTime());
        assertEquals(new BigDecimal("115000.50"), second.getCurrentBalance());
        assertEquals(new BigDecimal("115000.50"), second.getAvailableBalance());
        assertEquals(PLAIN, second.getBankAcnt().getAccNo());
    }

    @Test
    public void historyBalanceRefusesACashPoolAccount() {
        try {
            new HistoryBalanceImpl().balance(request(LocalDate.of(2026, 12, 1), LocalDate.of(2026, 12, 3), CASH_POOL));
            fail("a cash-pool account got a history balance");
        } catch (EBServiceException e) {
            // A cash-pool account is refused with a service exception whose text names the cash
            // pool.
            assertTrue(e.getMessage(), e.getMessage().contains("现金池"));
        }
    }

    @Test
    public void depositBalanceComesFromLoanTotalAmt() {
        BalanceInfo info = new DepositBalanceImpl().balance(request(TODAY, TODAY, DEPOSIT)).getBalances().get(0);
        assertEquals(DEPOSIT, info.getBankAcnt().getAccNo());
        assertEquals(new BigDecimal("880000.00"), info.getDepositBalance());
    }

    @Test
    public void matchRules() {
        assertTrue(new HistoryBalanceImpl().match(request(TODAY, TODAY, PLAIN)));
        assertFalse(new HistoryBalanceImpl().match(request(TODAY, TODAY, FIXED)));
        assertTrue(new DepositBalanceImpl().match(request(TODAY, TODAY, DEPOSIT)));
        // The deposit service declines a range that starts before today, and it also declines the
        // plain account.
        assertFalse(new DepositBalanceImpl().match(request(TODAY.minusDays(1), TODAY, DEPOSIT)));
        assertFalse(new DepositBalanceImpl().match(request(TODAY, TODAY, PLAIN)));
    }
}
