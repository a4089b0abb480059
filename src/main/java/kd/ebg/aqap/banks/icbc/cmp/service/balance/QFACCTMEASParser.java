/*
 * Reads a QFACCTMEAS reply and writes an available balance into an existing BalanceInfo. It leaves
 * the BalanceInfo untouched when the reply's currency differs from the one the object already
 * holds. After decoding and checking the header, the bank business configuration picks one of
 * three source fields, checked in a fixed order: AvaPayAmt first, then the third pipe-separated
 * field of RepReserved2, otherwise ABanlance. The chosen text is passed through
 * convertCentStr2Yuan before it is stored.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.balance;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Parser;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QFACCTMEASParser {

    /**
     * @param balance 待填充可用余额的余额信息，币种需与返回的币种一致
     * @param rspStr
     */
    public void parseQFACCTMEASMessage(BalanceInfo balance, String rspStr) {
        /**
         * 4.解析头域，判断银行返回码
         */
        String retMsg = ICBC_CMP_Parser.decodeRsp(rspStr, true);
        // The charset comes from the request context and must match the one used to encode the
        // reply.
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(retMsg, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);

        // A non-zero code throws with the code and the message joined by a space; the balance
        // object is not modified.
        if (!"0".equals(headRsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("可用余额信息查询失败 :%s。", "QFACCTMEASParser_1", "ebg-aqap-banks-icbc-cmp", new Object[0]), StringUtils.catWithSpace(new String[]{headRsp.getResponseCode(), headRsp.getResponseMessage()}));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        /**
         * 5.解析出子域CurrType
         */

        Element out = eb.getChild("out");
        String currType = out.getChildTextTrim("CurrType");
        // The currency is compared ignoring case. On a mismatch the method returns quietly, so the
        // caller's BalanceInfo keeps whatever available balance it already had.
        if (!currType.equalsIgnoreCase(balance.getBankCurrency())) {
            return;
        }
        /**
         * 6.解析出可用余额
         */
        if (BankBusinessConfig.isAvailableBalanceFromQFACCTMEASAvaPayAmt()) {
            String AvaPayAmt = JDomUtils.getChildText(out, "AvaPayAmt");
            balance.setAvailableBalance(ParserUtils.convertCentStr2Yuan(AvaPayAmt));
        } else if (BankBusinessConfig.isAvailableBalanceFromQFACCTMEASReserved2()) {
            String RepReserved2 = JDomUtils.getChildText(out, "RepReserved2");
            // The limit of -1 keeps trailing empty fields, so "a|b|c|" still yields four elements.
            // With "x|y|12345|z", element 2 is "12345", and that value is converted. With fewer
            // than four fields, nothing is set.
            String[] RepReserved2Arr = RepReserved2.split("\\|", -1);
            if (RepReserved2Arr.length >= 4) {
                balance.setAvailableBalance(ParserUtils.convertCentStr2Yuan(RepReserved2Arr[2]));
            }
        } else {
            // This is the fallback source when neither configuration flag is set.
            String ABanlance = JDomUtils.getChildText(out, "ABanlance");
            balance.setAvailableBalance(ParserUtils.convertCentStr2Yuan(ABanlance));
        }
    }
}
