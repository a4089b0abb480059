// Stand-in for the gateway platform (stubs/): the base of a bank's balance services. doBiz packs the
// request, sends it to the bank front and parses the reply; other failures than service exceptions
// are wrapped in one.
package kd.ebg.aqap.business.balance.atomic;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.model.bank.BankAcnt;

public abstract class AbstractBalanceImpl {
    public abstract String pack(BankBalanceRequest request);

    public abstract EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr);

    public abstract String getDeveloper();

    public abstract String getBizCode();

    public abstract String getBizDesc();

    public EBBankBalanceResponse balance(BankBalanceRequest request) {
        return doBiz(request);
    }

    public EBBankBalanceResponse doBiz(BankBalanceRequest request) {
        try {
            String rqstStr = pack(request);
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            configFactory(factory);
            IConnection conn = factory.createExchangeConnection();
            conn.openConnection();
            try (OutputStream os = conn.getOutputStream()) {
                IOUtils.sendFully(os, rqstStr);
            }
            try (InputStream is = conn.getInputStream()) {
                return parse(request, IOUtils.readFully(is));
            }
        } catch (EBServiceException e) {
            throw e;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public void configFactory(ConnectionFactory factory) {
    }

    public boolean match(BankBalanceRequest request) {
        return true;
    }

    protected void setCurrentBalance(BalanceInfo info, String amount, int divisor) {
        info.setCurrentBalance(divide(amount, divisor));
    }

    protected void setAvailableBalance(BalanceInfo info, String amount, int divisor) {
        info.setAvailableBalance(divide(amount, divisor));
    }

    protected void setBalanceDate(BalanceInfo info, String date, DateTimeFormatter formatter) {
        info.setBalanceDateTime(LocalDate.parse(date, formatter).atStartOfDay());
    }

    protected void setBankCurrency(BalanceInfo info, String bankCurrency) {
        info.setBankCurrency(bankCurrency);
    }

    protected void setBankAcnt(BalanceInfo info, List<BankAcnt> bankAcnts, String accNo) {
        bankAcnts.stream().filter(acnt -> acnt.getAccNo().equals(accNo)).findFirst().ifPresent(info::setBankAcnt);
    }

    private static BigDecimal divide(String amount, int divisor) {
        return new BigDecimal(amount).divide(BigDecimal.valueOf(divisor), 2, RoundingMode.HALF_UP);
    }
}
