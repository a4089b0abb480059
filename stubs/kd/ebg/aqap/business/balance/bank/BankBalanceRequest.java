// Stand-in for the gateway platform (stubs/): a balance query: a header with the account and
// currency, the accounts, and the date range.
package kd.ebg.aqap.business.balance.bank;

import java.time.LocalDate;
import java.util.List;

import kd.ebg.egf.common.model.bank.BankAcnt;

public class BankBalanceRequest {
    private final Header header = new Header();
    private List<BankAcnt> bankAcntList;
    private LocalDate startDate;
    private LocalDate endDate;

    public Header getHeader() {
        return header;
    }

    public BankAcnt getAcnt() {
        return header.getAcnt();
    }

    public String getBankCurrency() {
        return header.getBankCurrency();
    }

    public List<BankAcnt> getBankAcntList() {
        return bankAcntList;
    }

    public void setBankAcntList(List<BankAcnt> bankAcntList) {
        this.bankAcntList = bankAcntList;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public static class Header {
        private BankAcnt acnt;
        private String bankCurrency;

        public BankAcnt getAcnt() {
            return acnt;
        }

        public void setAcnt(BankAcnt acnt) {
            this.acnt = acnt;
        }

        public String getBankCurrency() {
            return bankCurrency;
        }

        public void setBankCurrency(String bankCurrency) {
            this.bankCurrency = bankCurrency;
        }
    }
}
