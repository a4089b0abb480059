/*
 * Queries ICBC for an account's near-real-time available balance with transaction QFACCTMEAS and
 * writes it onto a BalanceInfo. queryAvailableBalance builds the request with packMessage, sends
 * it over an exchange connection to the CMP servlet and hands the reply to parseMessage.
 * parseMessage checks the header code and ignores replies whose currency differs from the
 * balance's bank currency. It then picks one of three amounts according to BankBusinessConfig:
 * AvaPayAmt, the third field of RepReserved2, or ABanlance by default. Amounts arrive in fen and
 * are converted with ParserUtils.convertCentStr2Yuan.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.balance;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Packer;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Parser;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 近实时可用余额查询，根据配置
 * 判断需要取报文中具体哪个字段的金额作为可用余额：
 * <p>
 *     当前账号可支付金额（AvaPayAmt）
 *     成员账户已借出款金额（RepReserved2）
 *     默认：可用余额（ABanlance）
 * </p>
 */
public class CashPoolBalanceUtil {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(CashPoolBalanceUtil.class);
    /**
     * The same code is used in the XML root and in the message head, so both stay in step.
     */
    private static final String transCode = "QFACCTMEAS";

    /**
     * Updates balance in place and returns nothing. A failed send, a non-zero header code or a
     * parse error all surface as a service exception.
     */
    public static void queryAvailableBalance(BalanceInfo balance, String accNo) {
        try {
            String rqstStr = packMessage(accNo);
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            factory.setUri("/servlet/ICBCCMPAPIReqServlet");
            IConnection conn = factory.createExchangeConnection();
            conn.openConnection();
            // The request is sent in full before the input stream is opened. Both streams are
            // closed by try-with-resources.
            try (
                    OutputStream os = conn.getOutputStream();
            ) {
                IOUtils.sendFully(os, rqstStr);
                try (
                        InputStream is = conn.getInputStream();
                ) {
                    String rspStr = IOUtils.readFully(is);
                    parseMessage(balance, rspStr);
                }
            }
        } catch (Exception e) {
            // Wraps every exception, including the one parseMessage throws for a header error.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    private static String packMessage(String accNo) {
        Element root = ICBC_CMP_Packer.createICBCCMPRoot(transCode);
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb, "in");
        JDomUtils.addChild(in, "AccNo", accNo);
        // Both reserved request fields are sent present but empty.
        JDomUtils.addChild(in, "ReqReserved1", "");
        JDomUtils.addChild(in, "ReqReserved2", "");
        String encoding = EBContext.getContext().getCharsetName();
        String requestMessage = JDomUtils.root2String(root, encoding);
        return ICBC_CMP_Packer.createMessageWithHead(requestMessage, transCode);
    }

    private static void parseMessage(BalanceInfo balance, String responseStr) {
        String retMsg = ICBC_CMP_Parser.decodeRsp(responseStr,true);

        String encoding = EBContext.getContext().getCharsetName();
        Element root = JDomUtils.string2Root(retMsg, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        // A non-zero code is logged and then thrown, with the code and message joined with no
        // separator, e.g. "B0001error text".
        if (!"0".equalsIgnoreCase(headRsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("可用余额信息查询失败 :%s。", "CashPoolBalanceUtil_1", "ebg-aqap-banks-icbc-cmp", new Object[0]), StrUtil.join("", headRsp.getResponseCode(), headRsp.getResponseMessage()));

            logger.info(errorMsg);
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        Element out = eb.getChild("out");
        String currType = out.getChildTextTrim("CurrType");
        // When the currency differs, the method returns without touching availableBalance.
        if (!currType.equalsIgnoreCase(balance.getBankCurrency())) {
            return;
        }
        //可用余额默认取ABanlance（可用余额）
        //按配置可取 AvaPayAmt（当前账号可支付金额）
        //或 RepReserved2（成员账户已借出款金额）
        if (BankBusinessConfig.isAvailableBalanceFromQFACCTMEASAvaPayAmt()) {
            // The AvaPayAmt setting is checked first, so it wins when both settings are enabled.
            String AvaPayAmt = JDomUtils.getChildText(out, "AvaPayAmt");
            logger.info("解析到工行返回的'当前账号可支付金额'为" + AvaPayAmt + "分");
            balance.setAvailableBalance(ParserUtils.convertCentStr2Yuan(AvaPayAmt));

        } else if (BankBusinessConfig.isAvailableBalanceFromQFACCTMEASReserved2()) {
            String RepReserved2 = JDomUtils.getChildText(out, "RepReserved2");
            // Limit -1 keeps trailing empty fields, so "a|b|5000|" still gives four parts. The
            // third part, 5000 fen, becomes 50.00.
            String[] RepReserved2Arr = RepReserved2.split("\\|", -1);
            // With fewer than four fields availableBalance is left unset and no error is raised.
            if (RepReserved2Arr.length >= 4) {
                logger.info("解析到工行返回的'成员账户已借出款金额'为" + RepReserved2Arr[2] + "分");
                balance.setAvailableBalance(ParserUtils.convertCentStr2Yuan(RepReserved2Arr[2]));
            }
        } else {
            // The default path when neither setting is enabled.
            String ABanlance = JDomUtils.getChildText(out, "ABanlance");
            logger.info("解析到工行返回的'可用余额'为" + ABanlance + "分");
            balance.setAvailableBalance(ParserUtils.convertCentStr2Yuan(ABanlance));
        }
    }

}
