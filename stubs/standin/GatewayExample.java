// Stand-in for the gateway platform's part (stubs/): builds balance queries, asks the adapter's
// services whether they match and calls them, and hands bank reply files to the adapter's parsers.
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_QueryPayParser;
import kd.ebg.aqap.banks.icbc.cmp.service.balance.DepositBalanceImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.balance.HistoryBalanceImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.balance.QFACCTMEASParser;
import kd.ebg.aqap.banks.icbc.cmp.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.conf.GatewaySettings;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class GatewayExample {
    private static final String USAGE = "usage: today ACC... | deposit ACC | history ACC FROM TO (yyyy-MM-dd)"
            + " | querypay FILE BATCH ISEQ... | querypaynew FILE BATCH ISEQ... | available FILE CURRENCY";

    public static void main(String[] args) throws Exception {
        String command = args.length > 1 ? args[0] : "";
        LocalDate today = LocalDate.now();
        try {
            switch (command) {
                case "today":
                    balance(new TodayBalanceImpl(), Arrays.copyOfRange(args, 1, args.length), today, today);
                    break;
                case "deposit":
                    balance(new DepositBalanceImpl(), new String[]{args[1]}, today, today);
                    break;
                case "history":
                    balance(new HistoryBalanceImpl(), new String[]{args[1]}, LocalDate.parse(args[2]), LocalDate.parse(args[3]));
                    break;
                case "querypay":
                case "querypaynew":
                    List<PaymentInfo> payments = new ArrayList<>();
                    for (String detailSeqID : Arrays.copyOfRange(args, 3, args.length)) {
                        PaymentInfo payment = new PaymentInfo();
                        payment.setBatchSeqID(args[2]);
                        payment.setDetailSeqID(detailSeqID);
                        payments.add(payment);
                    }
                    try {
                        if (command.equals("querypay")) {
                            ICBC_CMP_QueryPayParser.parseQueryPay(payments, read(args[1]));
                        } else {
                            ICBC_CMP_QueryPayParser.parseQueryPayNew(payments, read(args[1]));
                        }
                    } finally {
                        payments.forEach(System.out::println);
                    }
                    break;
                case "available":
                    BalanceInfo info = new BalanceInfo();
                    info.setBankCurrency(args[2]);
                    new QFACCTMEASParser().parseQFACCTMEASMessage(info, read(args[1]));
                    System.out.println(info);
                    break;
                default:
                    System.out.println(USAGE);
            }
        } catch (EBServiceException e) {
            System.out.println("error: " + e.getMessage());
        }
    }

    private static void balance(AbstractBalanceImpl service, String[] accNos, LocalDate from, LocalDate to) {
        BankBalanceRequest request = request(from, to, accNos);
        if (!service.match(request)) {
            System.out.println("no service matches: " + service.getBizCode() + " does not take this query");
            return;
        }
        for (BalanceInfo info : service.balance(request).getBalances()) {
            System.out.println(info);
        }
    }

    /** A balance query of these accounts, the first in the header, in the currency of the settings. */
    public static BankBalanceRequest request(LocalDate from, LocalDate to, String... accNos) {
        BankBalanceRequest request = new BankBalanceRequest();
        List<BankAcnt> acnts = new ArrayList<>();
        for (String accNo : accNos) {
            BankAcnt acnt = new BankAcnt();
            acnt.setAccNo(accNo);
            acnts.add(acnt);
        }
        request.setBankAcntList(acnts);
        request.getHeader().setAcnt(acnts.get(0));
        request.getHeader().setBankCurrency(GatewaySettings.get("example.currency"));
        request.setStartDate(from);
        request.setEndDate(to);
        return request;
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.ISO_8859_1);
    }
}
