/*
 * Builds and reads the QHISBAL history balance exchange for one account at a time. pack puts the
 * account number, currency and the request's start and end dates into an eb/in element and wraps
 * it with the message head; it refuses accounts whose configured type is cashpool. parse decodes
 * the reply and throws on any non-zero header code. Otherwise it turns each rd record into a
 * BalanceInfo, using the same Amount value for both the current and the available balance. The
 * remaining methods tell the surrounding framework when this implementation applies, how the
 * connection is configured and what date range the query covers.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.balance;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Packer;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.util.ShowTipUtil;
import kd.ebg.aqap.common.framework.properties.BankAcntPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Comments：单账户历史余额详细信息查询
 */
public class HistoryBalanceImpl extends AbstractBalanceImpl implements IHisBalance {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(HistoryBalanceImpl.class);
    private static final String transCode = "QHISBAL";

    public String pack(BankBalanceRequest request) {
        BankAcnt acnt = request.getHeader().getAcnt();
        String accNo = acnt.getAccNo();
        String accType = BankAcntPropertyConfig.getAccType(acnt.getAccNo());
        // The account type comes from per-account configuration and is trimmed and compared
        // ignoring case, so " CashPool " also matches; the request is rejected before any message
        // is built.
        if ("cashpool".equalsIgnoreCase(accType.trim())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("实体现金池账户不支持历史余额查询。", "", "ebg-aqap-banks-icbc-cmp",
                    new Object[0]));
        }
        String inputBankCurrency = request.getHeader().getBankCurrency();

        Element root = ICBC_CMP_Packer.createICBCCMPRoot(transCode);
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb, "in");

        JDomUtils.addChild(in, "AccNo", accNo);
        JDomUtils.addChild(in, "CurrType", inputBankCurrency);
        // BASIC_ISO_DATE writes each date as eight digits, yyyyMMdd, with no separators or offset.
        JDomUtils.addChild(in, "BeginDate", request.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(in, "EndDate", request.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        // AcctSeq is always sent as an empty element.
        JDomUtils.addChild(in, "AcctSeq", "");

        String encoding = EBContext.getContext().getCharsetName();
        String requestMessage = JDomUtils.root2String(root, encoding);
        return ICBC_CMP_Packer.createMessageWithHead(requestMessage, transCode, "0.0.1.0");
    }

    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {

        String retMsg = ICBC_CMP_Parser.decodeRsp(responseStr, true);
        String encoding = EBContext.getContext().getCharsetName();
        Element root = JDomUtils.string2Root(retMsg, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        // Any response code other than "0" aborts parsing with a tip built from the code and
        // message, so no partial balances are returned.
        if (!"0".equalsIgnoreCase(headRsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                    ShowTipUtil.getResponseErrorTips(headRsp.getResponseCode(), headRsp.getResponseMessage()));
        }

        Element out = eb.getChild("out");
        String accNo = JDomUtils.getChildText(out, "AccNo");
        // AccNo and CurrType are read once from the out element and applied to every rd record
        // below.
        String CurrType = JDomUtils.getChildText(out, "CurrType");
        List list = out.getChildren("rd");
        List<BalanceInfo> balances = new ArrayList<>(list.size());
        // A reply with no rd records is not an error; it yields a response with an empty balance
        // list.
        if (!list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                BalanceInfo info = new BalanceInfo();
                Element rd = (Element) list.get(i);
                String balance = rd.getChildTextTrim("Amount");
                String transDate = rd.getChildTextTrim("Date");
                // Both setters receive the same Amount text and the same factor of 100, so current
                // and available balance are always equal for history records.
                this.setCurrentBalance(info, balance, 100);
                this.setAvailableBalance(info, balance, 100);
                // The record date is parsed with ISO_LOCAL_DATE, the dashed yyyy-MM-dd pattern,
                // rather than the eight-digit form sent in pack.
                this.setBalanceDate(info, transDate, DateTimeFormatter.ISO_LOCAL_DATE);
                this.setBankCurrency(info, CurrType);
                // The inherited setter is given the request's account list together with the
                // account number from the reply.
                this.setBankAcnt(info, request.getBankAcntList(), accNo);
                balances.add(info);
            }
        }

        return new EBBankBalanceResponse(balances);
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        // Applies only to accounts that BankPropertyConfig does not report as fixed accounts.
        return !BankPropertyConfig.isFixedAcnt(request.getAcnt().getAccNo());
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The content type is set after the parent's configuration, so it is applied on top of
        // whatever the parent set up.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    public LocalDate limitDate() {
        // Earliest date this implementation reports as queryable.
        return LocalDate.of(1970, 1, 1);
    }

    public String getDeveloper() {
        return "dev user";
    }

    public String getBizCode() {
        return transCode;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("历史余额查询", "HistoryBalanceImpl_7", "ebg-aqap-banks-icbc-cmp", new Object[0]);
    }

    //默认为30天
    public int queryDays() {
        return 30;
    }
}
