/*
 * Builds the messages sent to the bank front. createICBCCMPRoot gives a CMS/eb/pub skeleton
 * holding the transaction code, the CIS and ID bank parameters, the fixed bank code, the current
 * date and time, and the context's business sequence id; callers add their body under it.
 * createMessageWithHead then wraps the serialized XML in a form string whose fields repeat the
 * code, CIS, ID and sequence id, with the XML URL-encoded as reqData. Both methods read the
 * EBContext of the current call, so they must run where that context is set.
 */
package kd.ebg.aqap.banks.icbc.cmp.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Builds the requests to the bank front: the CMS/eb/pub head of the XML, and the form-encoded body
 * that carries it as reqData.
 */
public class ICBC_CMP_Packer {
    /**
     * Sent both in the XML head and as the BankCode form field, so the two always agree.
     */
    private static final String BANK_CODE = "102";
    /**
     * The Version that the two-argument createMessageWithHead sends.
     */
    private static final String DEFAULT_VERSION = "0.0.0.1";

    public static Element createICBCCMPRoot(String transCode) {
        EBContext context = EBContext.getContext();
        // Read once so TranDate and TranTime come from the same instant; two calls around midnight
        // could pair one day's date with the next day's time.
        LocalDateTime now = LocalDateTime.now();
        Element root = new Element("CMS");
        Element pub = JDomUtils.addChild(JDomUtils.addChild(root, "eb"), "pub");
        JDomUtils.addChild(pub, "TransCode", transCode);
        JDomUtils.addChild(pub, "CIS", getBankParameter("CIS"));
        JDomUtils.addChild(pub, "BankCode", BANK_CODE);
        JDomUtils.addChild(pub, "ID", getBankParameter("ID"));
        JDomUtils.addChild(pub, "TranDate", now.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        // Hours, minutes, seconds and milliseconds with no separators, e.g. 14:05:09.123 gives
        // "140509123".
        JDomUtils.addChild(pub, "TranTime", now.format(DateTimeFormatter.ofPattern("HHmmssSSS")));
        // The same business sequence id goes out as PackageID in createMessageWithHead, so head
        // and form match only when both are built in one context.
        JDomUtils.addChild(pub, "fSeqno", context.getBizSeqID());
        return root;
    }

    public static String createMessageWithHead(String xml, String transCode) {
        return createMessageWithHead(xml, transCode, DEFAULT_VERSION);
    }

    public static String createMessageWithHead(String xml, String transCode, String version) {
        EBContext context = EBContext.getContext();
        try {
            // Only reqData is URL-encoded, in the context's charset, so a space in the XML becomes
            // "+" and "<" becomes "%3C"; Cert is always sent empty.
            return "Version=" + version + "&TransCode=" + transCode + "&BankCode=" + BANK_CODE
                    + "&GroupCIS=" + getBankParameter("CIS") + "&ID=" + getBankParameter("ID")
                    + "&PackageID=" + context.getBizSeqID() + "&Cert=&reqData=" + URLEncoder.encode(xml, context.getCharsetName());
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name surfaces as the gateway's service exception instead of a
            // checked exception.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    private static String getBankParameter(String key) {
        return EBContext.getContext().getParameter().getBankParameter(key);
    }
}
