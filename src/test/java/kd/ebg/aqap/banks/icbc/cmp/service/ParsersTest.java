/*
 * Drives the balance and payment-query parsers with hand-built replies. reply wraps a RetCode and
 * an out body in a CMS document, GBK-encodes it and base64-encodes the result. The payments helper
 * and the rd helper build the records the query parsers match by batch and detail sequence number.
 * Settings are switched through system properties, which the @After method clears, so no test
 * depends on another test's settings.
 */
package kd.ebg.aqap.banks.icbc.cmp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.ebg.aqap.banks.icbc.cmp.service.balance.QFACCTMEASParser;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;

import org.junit.After;
import org.junit.Test;

/** The parsers the gateway calls with a bank reply. */
public class ParsersTest {

    /**
     * Runs after every test, including failed ones, so a setting a test switched on cannot leak
     * into the next test.
     */
    @After
    public void clearSettings() {
        System.clearProperty("bank.simplifyRspCode4Cpic");
        System.clearProperty("bank.availableBalanceFromQFACCTMEAS");
    }

    private static String reply(String retCode, String out) throws Exception {
        // RetMsg is always "bank says", which the tests look for in exception texts and bank
        // messages.
        String xml = "<CMS><eb><pub><RetCode>" + retCode + "</RetCode><RetMsg>bank says</RetMsg></pub><out>" + out + "</out></eb></CMS>";
        return Base64.getEncoder().encodeToString(xml.getBytes("GBK"));
    }

    private static String rd(String seqno, String code, String result) {
        // The code argument is inserted as written between QryiSeqno and Result, so a record can
        // carry iRetCode, instrRetCode or no code at all.
        return "<rd><QryiSeqno>" + seqno + "</QryiSeqno>" + code + "<Result>" + result + "</Result></rd>";
    }

    private static List<PaymentInfo> payments(String... detailSeqIDs) {
        // Every payment is in batch B1, matching the QryfSeqno B1 of the replies; the detail ids
        // match the QryiSeqno of the records.
        List<PaymentInfo> payments = new ArrayList<>();
        for (String detailSeqID : detailSeqIDs) {
            PaymentInfo payment = new PaymentInfo();
            payment.setBatchSeqID("B1");
            payment.setDetailSeqID(detailSeqID);
            payments.add(payment);
        }
        return payments;
    }

    private static BigDecimal available(String currency, String rspStr) {
        BalanceInfo balance = new BalanceInfo();
        balance.setBankCurrency(currency);
        // Preset to ONE so a test can tell when the parser leaves the available balance untouched.
        balance.setAvailableBalance(BigDecimal.ONE);
        new QFACCTMEASParser().parseQFACCTMEASMessage(balance, rspStr);
        return balance.getAvailableBalance();
    }

    @Test
    public void availableBalanceComesFromTheQFACCTMEASFieldOfTheSettings() throws Exception {
        String out = "<CurrType>001</CurrType><ABanlance>12345</ABanlance><AvaPayAmt>500</AvaPayAmt><RepReserved2>a|b|777|</RepReserved2>";
        // With no setting, ABanlance is used, read as cents: 12345 gives 123.45. AvaPayAmt 500
        // gives 5.00, and the third field of RepReserved2 "a|b|777|" gives 7.77.
        assertEquals(new BigDecimal("123.45"), available("001", reply("0", out)));
        System.setProperty("bank.availableBalanceFromQFACCTMEAS", "AvaPayAmt");
        assertEquals(new BigDecimal("5.00"), available("001", reply("0", out)));
        System.setProperty("bank.availableBalanceFromQFACCTMEAS", "RepReserved2");
        assertEquals(new BigDecimal("7.77"), available("001", reply("0", out)));
        // Without the trailing "|" the RepReserved2 value is not taken, and the preset ONE stays.
        assertEquals(BigDecimal.ONE, available("001", reply("0", out.replace("777|", "777"))));
    }

    @Test
    public void availableBalanceStaysOnACurrencyMismatchAndAHeaderErrorThrows() throws Exception {
        // The balance is asked for in currency 014 but the reply is in 001, so the available
        // balance stays at the preset ONE.
        assertEquals(BigDecimal.ONE, available("014", reply("0", "<CurrType>001</CurrType><ABanlance>12345</ABanlance>")));
        try {
            available("001", reply("B0001", ""));
            fail("a header error went through");
        } catch (EBServiceException e) {
            // A non-zero header code throws, and the message carries both the code and the RetMsg.
            assertTrue(e.getMessage(), e.getMessage().contains("B0001 bank says"));
        }
    }

    @Test
    public void queryPaySetsEachPaymentFromItsResult() throws Exception {
        // Record 1 has Result 7 and gives success. Record 2 has Result 8 with a payee error code
        // and gives failure. Record 3 has Result 11 and also gives failure. Record 4 has Result 2
        // and stays submitted. Record 5 has " 7 ", which is trimmed to success. Payment 6 has no
        // record, so its status stays null.
        String out = "<QryfSeqno>B1</QryfSeqno>" + rd("1", "<iRetCode>0</iRetCode>", "7")
                + rd("2", "<iRetCode>B0083</iRetCode><iRetMsg>wrong payee</iRetMsg>", "8")
                + rd("3", "<instrRetCode>0</instrRetCode>", "11") + rd("4", "", "2") + rd("5", "", " 7 ");
        List<PaymentInfo> payments = payments("1", "2", "3", "4", "5", "6");
        ICBC_CMP_QueryPayParser.parseQueryPay(payments, reply("0", out));
        assertEquals(Integer.valueOf(PaymentState.SUCCESS.getId()), payments.get(0).getStatus());
        // The bank status joins the record's code element and its Result element with one space.
        assertEquals("<iRetCode>0</iRetCode> <Result>7</Result>", payments.get(0).getBankStatus());
        assertEquals(Integer.valueOf(PaymentState.FAIL.getId()), payments.get(1).getStatus());
        assertTrue(payments.get(1).getStatusMsg().contains("收款账号"));
        assertEquals("wrong payee", payments.get(1).getBankMsg());
        assertEquals(Integer.valueOf(PaymentState.FAIL.getId()), payments.get(2).getStatus());
        assertEquals(PaymentState.FAIL.getCnName(), payments.get(2).getStatusMsg());
        assertEquals("<instrRetCode>0</instrRetCode> <Result>11</Result>", payments.get(2).getBankStatus());
        assertEquals(Integer.valueOf(PaymentState.SUBMITED.getId()), payments.get(3).getStatus());
        assertEquals(Integer.valueOf(PaymentState.SUCCESS.getId()), payments.get(4).getStatus());
        assertNull(payments.get(5).getStatus());
    }

    @Test
    public void queryPayHeaderCodesAndSimplifiedCodes() throws Exception {
        List<PaymentInfo> payments = payments("1");
        // Header code A0001 with no records marks the payment unknown and stores the raw RetCode
        // element as the bank status.
        ICBC_CMP_QueryPayParser.parseQueryPay(payments, reply("A0001", ""));
        assertEquals(Integer.valueOf(PaymentState.UNKNOWN.getId()), payments.get(0).getStatus());
        assertEquals("<RetCode>A0001</RetCode>", payments.get(0).getBankStatus());

        payments = payments("1");
        // Header code B0001 leaves the status untouched even though a record with Result 7 is
        // present; only the messages are set, with RetMsg as the bank message.
        ICBC_CMP_QueryPayParser.parseQueryPay(payments, reply("B0001", rd("1", "", "7")));
        assertNull(payments.get(0).getStatus());
        assertEquals("银行报文头返回错误码无法确认付款状态。", payments.get(0).getStatusMsg());
        assertEquals("bank says", payments.get(0).getBankMsg());

        // With the simplify switch on, the bank status becomes the bare code ("A0001", or the
        // iRetCode value "0") instead of the element text.
        System.setProperty("bank.simplifyRspCode4Cpic", "TRUE");
        ICBC_CMP_QueryPayParser.parseQueryPay(payments, reply("A0001", ""));
        assertEquals("A0001", payments.get(0).getBankStatus());
        ICBC_CMP_QueryPayParser.parseQueryPay(payments, reply("0", "<QryfSeqno>B1</QryfSeqno>" + rd("1", "<iRetCode>0</iRetCode>", "7")));
        assertEquals("0", payments.get(0).getBankStatus());
    }

    @Test
    public void queryPayNewReadsTheZippedRecords() throws Exception {
        // A zip with one entry holding two records, base64-encoded inside a zip node as
        // parseQueryPayNew expects.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("rd.xml"));
            zip.write((rd("1", "<iRetCode>0</iRetCode>", "7") + rd("2", "<iRetCode>0</iRetCode>", "6")).getBytes("GBK"));
        }
        String zip = "<QryfSeqno>B1</QryfSeqno><zip>" + Base64.getEncoder().encodeToString(zipped.toByteArray()) + "</zip>";
        List<PaymentInfo> payments = payments("1", "2");
        ICBC_CMP_QueryPayParser.parseQueryPayNew(payments, reply("0", zip));
        // Result 7 gives success and Result 6 gives failure.
        assertEquals(Integer.valueOf(PaymentState.SUCCESS.getId()), payments.get(0).getStatus());
        assertEquals(Integer.valueOf(PaymentState.FAIL.getId()), payments.get(1).getStatus());

        // A reply with no zip node marks payment 1 submitted, replacing the success it had.
        ICBC_CMP_QueryPayParser.parseQueryPayNew(payments, reply("0", "<QryfSeqno>B1</QryfSeqno>"));
        assertEquals(Integer.valueOf(PaymentState.SUBMITED.getId()), payments.get(0).getStatus());

        try {
            // Text that is valid base64 but not a zip throws a service exception, and payment 2 is
            // marked unknown before the exception is thrown.
            ICBC_CMP_QueryPayParser.parseQueryPayNew(payments, reply("0", "<zip>" + Base64.getEncoder().encodeToString("no zip".getBytes()) + "</zip>"));
            fail("a bad zip went through");
        } catch (EBServiceException e) {
            assertEquals(Integer.valueOf(PaymentState.UNKNOWN.getId()), payments.get(1).getStatus());
        }
    }
}
