/*
 * Queries today's balance with the QACCBAL transaction, sending one account per bank message.
 * balance walks the request's account list, points the request header at each account in turn and
 * calls doBiz, collecting every BalanceInfo returned. A service exception for one account becomes
 * an error BalanceInfo for that account, and the loop moves on. pack builds a single-record
 * request tagged with the context's business sequence id. parse accepts only a reply with exactly
 * one rd record and copies its amounts into a BalanceInfo. pack reads the account from the header,
 * so it depends on balance having set that account first.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.balance;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Packer;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Parser;
import kd.ebg.aqap.banks.icbc.cmp.service.utils.CommonUtils;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Comments：单账户余额详细信息查询
 */
public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);

    private static final String transCode = "QACCBAL";

    /**
     * Returns one entry per successful doBiz result plus one error entry per failed account, in
     * the order of the request's account list.
     */
    public EBBankBalanceResponse balance(BankBalanceRequest request) {
        List<BankAcnt> bankAcntList = request.getBankAcntList();
        EBBankBalanceResponse ebBankBalanceResponse = new EBBankBalanceResponse();
        List<BalanceInfo> balanceInfos = new ArrayList<>(1);
        EBBankBalanceResponse response = null;
        for (BankAcnt bankAcnt : bankAcntList) {
            try {
                // The shared request header is overwritten on each pass, so after the loop it
                // holds the last account in the list.
                request.getHeader().setAcnt(bankAcnt);
                response = this.doBiz(request);
                balanceInfos.addAll(response.getBalances());
            } catch (EBServiceException e) {
                BalanceInfo balanceInfo = new BalanceInfo();
                balanceInfo.setBankAcnt(bankAcnt);
                // The error entry takes its currency from the request itself, not from the
                // per-account header that pack uses.
                balanceInfo.setBankCurrency(request.getBankCurrency());
                balanceInfo.setError(String.format(ResManager.loadKDString("查询今日余额，银行返回错误：%s。", "TodayBalanceImpl_9", "ebg-aqap-banks-icbc-cmp", new Object[0]), e.getMessage()));
                balanceInfos.add(balanceInfo);
            }

        }
        // A new response object is filled here; the per-account responses from doBiz are used only
        // for their balance lists.
        ebBankBalanceResponse.setBalances(balanceInfos);
        return ebBankBalanceResponse;
    }

    public String pack(BankBalanceRequest request) {
        BankAcnt acnt = request.getHeader().getAcnt();
        String accNo = acnt.getAccNo();
        String inputBankCurrency = request.getHeader().getBankCurrency();

        Element root = ICBC_CMP_Packer.createICBCCMPRoot(transCode);
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb, "in");

        // TotalNum is "1" because exactly one rd record is appended below.
        JDomUtils.addChild(in, "TotalNum", "1");
        JDomUtils.addChild(in, "BLFlag", "0");
        JDomUtils.addChild(in, "SynFlag", "0");
        Element rd = JDomUtils.addChild(in, "rd");

        EBContext context = EBContext.getContext();

        // The record is tagged with the business sequence id from the current context, so each
        // call carries the id that is current at that moment.
        String iSeqno = context.getBizSeqID();

        JDomUtils.addChild(rd, "iSeqno", iSeqno);
        JDomUtils.addChild(rd, "AccNo", accNo);
        JDomUtils.addChild(rd, "CurrType", inputBankCurrency);
        // ReqReserved3 and AcctSeq are sent as empty elements.
        JDomUtils.addChild(rd, "ReqReserved3", "");
        JDomUtils.addChild(rd, "AcctSeq", "");

        String encoding = context.getCharsetName();

        String requestMessage = JDomUtils.root2String(root, encoding);
        return ICBC_CMP_Packer.createMessageWithHead(requestMessage, transCode, "0.0.1.0");
    }

    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {

        //解析出eb节点下面所有的内容
        String retMsg = ICBC_CMP_Parser.decodeRsp(responseStr, true);
        EBContext context = EBContext.getContext();
        String encoding = context.getCharsetName();
        Element root = JDomUtils.string2Root(retMsg, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");

        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        // Any response code other than "0" throws, and the message includes both the code and the
        // bank's message text.
        if (!"0".equalsIgnoreCase(headRsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("余额查询失败 :%s。", "TodayBalanceImpl_10", "ebg-aqap-banks-icbc-cmp", new Object[0]), StrUtil.join(" ",
                    headRsp.getResponseCode(), headRsp.getResponseMessage()));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        /**
         * 6.解析出eb节点下面out节点的内容
         */

        Element out = eb.getChild("out");
        List list = out.getChildren("rd");
        // Zero rd records is treated as a malformed reply. More than one is rejected in the final
        // branch, because pack only ever asks for one account.
        if (list.size() == 0) {
            String errorMsg = ResManager.loadKDString("工行余额查询返回报文格式错误,不含rd元素", "TodayBalanceImpl_2", "ebg-aqap-banks-icbc-cmp", new Object[0]);
            throw EBExceiptionUtil.serviceException(errorMsg);
        } else if (list.size() == 1) {
            Element rd = (Element) list.get(0);
            String accNo = rd.getChildTextTrim("AccNo");
            // 当前余额
            String balance = rd.getChildTextTrim("Balance");
            // 可用余额
            String usableBalance = rd.getChildTextTrim("UsableBalance");
            String CurrType = rd.getChildTextTrim("CurrType");
            String accBalance = rd.getChildTextTrim("AccBalance");
            String iRetMsg = rd.getChildTextTrim("iRetMsg");
            String freezeBal = rd.getChildTextTrim("FrzAmt");
            // The record-level iRetMsg is only surfaced through the exception raised when Balance
            // is empty; a successful parse ignores it.
            String errorMsg = "";
            if (!StrUtil.isEmpty(iRetMsg)) {
                errorMsg = String.format(ResManager.loadKDString("  银行返回:%s。", "TodayBalanceImpl_11", "ebg-aqap-banks-icbc-cmp", new Object[0]), iRetMsg);
            }
            List<BalanceInfo> balances = new ArrayList<>(1);
            BalanceInfo info = new BalanceInfo();
            balances.add(info);
            // Balance is the one required amount. The other amounts are optional and are set only
            // when present, so missing ones stay unset on the BalanceInfo.
            if (StrUtil.isEmpty(balance)) {
                throw EBExceiptionUtil
                        .serviceException(String.format(ResManager.loadKDString("工行返回的当前余额为空%s。", "TodayBalanceImpl_12", "ebg-aqap-banks-icbc-cmp", new Object[0]), errorMsg));
            } else {
                logger.info("解析到工行返回的'当前余额'为" + balance + "分");
                // The log text treats the value as cents, for example a Balance of 12345 is logged
                // as 12345 fen, and convertCentStr2Yuan turns it into the stored amount.
                info.setCurrentBalance(ParserUtils.convertCentStr2Yuan(balance));
            }

            if (!StrUtil.isEmpty(accBalance)) {
                logger.info("解析到工行返回的'上日余额'为" + accBalance + "分");
                // AccBalance, logged as the previous day's balance, is stored as the last-day
                // available balance.
                info.setLastDayAvlBalance(ParserUtils.convertCentStr2Yuan(accBalance));
            }

            if (!StrUtil.isEmpty(usableBalance)) {
                logger.info("解析到工行返回的'可用余额'为" + usableBalance + "分");
                info.setAvailableBalance(ParserUtils.convertCentStr2Yuan(usableBalance));
            }

            if (StringUtils.isNotEmpty(freezeBal)) {
                info.setFreezeBalance(ParserUtils.convertCentStr2Yuan(freezeBal));
            }

            info.setBankCurrency(CurrType);
            // For cash pool accounts a further query runs after UsableBalance has been applied, so
            // whatever it writes into info comes last.
            if (CommonUtils.isCashPoolAcnt(accNo)) {
                CashPoolBalanceUtil.queryAvailableBalance(info, accNo);//可用余额直接解析到info中
            }
            // The result carries a fresh BankAcnt holding only the account number from the reply,
            // not the account object from the request.
            BankAcnt bankAcnt = new BankAcnt();
            info.setBankAcnt(bankAcnt);
            // The balance time is the local clock at parse time, not a time supplied by the bank.
            info.setBalanceDateTime(LocalDateTime.now());
            bankAcnt.setAccNo(accNo);
            return new EBBankBalanceResponse(balances);
        } else {
            // Reached when the reply holds more than one rd record.
            String errorMsg = ResManager.loadKDString("工行余额查询返回报文内容错误,金蝶的余额查询请求只支持单笔,却返回了多笔",
                    "TodayBalanceImpl_7", "ebg-aqap-banks-icbc-cmp", new Object[0]);
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The content type is set after the parent's configuration, so it is applied on top of
        // whatever the parent set up.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    public String getDeveloper() {
        return "dev user";
    }

    public String getBizCode() {
        return transCode;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("《多账户余额查询.xls》;交易码是'QACCBAL'", "TodayBalanceImpl_8", "ebg-aqap-banks-icbc-cmp",
                new Object[0]);
    }
}
