/*
 * Queries ICBC with transaction GQMIDHLIST for the balance an account has deposited upward (上存)
 * and returns it as one BalanceInfo. match chooses this implementation only when the request
 * covers exactly today and the first account is configured for deposit balance queries. pack
 * builds the request for that first account. parse checks the header, then fills currency, account
 * and the LoanTotalAmt of a single rd record into the result.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.balance;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Packer;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.ITodayDepositBalBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class DepositBalanceImpl extends AbstractBalanceImpl implements ITodayDepositBalBalance {


    @Override
    public String pack(BankBalanceRequest request) {
        // Only the first account in the request list is queried.
        BankAcnt bankAcnt = request.getBankAcntList().get(0);
        Element root = ICBC_CMP_Packer.createICBCCMPRoot("GQMIDHLIST");
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb, "in");
        JDomUtils.addChild(in, "AccNo", bankAcnt.getAccNo());
        // Fixed values; the trailing comments list the other values the field accepts.
        JDomUtils.addChild(in, "QueryType", "2");//0,1,2
        JDomUtils.addChild(in, "QueryMode", "1");//1,2,4
        JDomUtils.addChild(in, "NextTag", "");
        JDomUtils.addChild(in, "QueryCurr", request.getBankCurrency());
        String encoding = EBContext.getContext().getCharsetName();
        String requestMessage = JDomUtils.root2String(root, encoding);
        return ICBC_CMP_Packer.createMessageWithHead(requestMessage, "GQMIDHLIST", "0.0.1.0");
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String responseStr) {

        String retMsg = ICBC_CMP_Parser.decodeRsp(responseStr,true);
        EBContext context = EBContext.getContext();
        String encoding = context.getCharsetName();
        Element root = JDomUtils.string2Root(retMsg, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");

        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        // A non-zero header code throws with the code and message joined by a space.
        if (!"0".equalsIgnoreCase(headRsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("上存余额查询失败%s", "DepositBalanceImpl_1", "ebg-aqap-banks-icbc-cmp", new Object[0]), StrUtil.join(" ", headRsp.getResponseCode(), headRsp.getResponseMessage()));

            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        BalanceInfo balanceInfo = new BalanceInfo();
        Element out = eb.getChild("out");
        String currType = out.getChildTextTrim("CurrType");
        // A blank or missing CurrType falls back to the request's currency.
        balanceInfo.setBankCurrency(StringUtils.isEmpty(currType) ? bankBalanceRequest.getBankCurrency() : currType);//币种
        List list = out.getChildren("rd");
        // No rd record is treated as a malformed reply and throws.
        if (list.size() == 0) {
            String errorMsg = ResManager.loadKDString("工行余额查询返回报文格式错误,不含rd元素", "TodayBalanceImpl_2", "ebg-aqap-banks-icbc-cmp", new Object[0]);

            throw EBExceiptionUtil.serviceException(errorMsg);
        } else if (list.size() == 1) {
            Element rd = (Element) list.get(0);
            String loanTotalAmt = rd.getChildTextTrim("LoanTotalAmt");
            balanceInfo.setBankAcnt(bankBalanceRequest.getAcnt());
            balanceInfo.setDepositBalance(ParserUtils.convertCentStr2Yuan(loanTotalAmt));
        }
        // The response always wraps exactly one BalanceInfo.
        return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Same code as the transaction sent in pack.
        return "GQMIDHLIST";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("上存余额查询", "DepositBalanceImpl_0", "ebg-aqap-banks-icbc-cmp", new Object[0]);

    }

    @Override
    public boolean match(BankBalanceRequest request) {
        /**
         * 根据当前日期、以及银行的接口配置，
         * 来判断是否使用当前查询的接口
         */
        LocalDate today = LocalDate.now();
        // Both dates must equal today by the system clock; a range from yesterday to today does
        // not match.
        boolean matchTime = today.equals(request.getStartDate()) && today.equals(request.getEndDate());

        // Checks the configuration against the first account's number only.
        boolean matchConfig = BankBusinessConfig.isQueryDepositBal(request.getBankAcntList().get(0).getAccNo());
        return matchTime && matchConfig;
    }
}
