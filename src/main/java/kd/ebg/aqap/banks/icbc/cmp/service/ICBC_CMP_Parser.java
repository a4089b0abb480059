/*
 * Turns a bank front reply into XML text and reads its header: decodeRsp base64-decodes the body
 * in the context charset when asked, and parseHeader copies RetCode and RetMsg from a pub element
 * into a BankResponse.
 */
package kd.ebg.aqap.banks.icbc.cmp.service;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;

import org.jdom2.Element;

/**
 * Reads the bank front's replies: the body is the reply XML, base64-encoded.
 */
public class ICBC_CMP_Parser {

    public static String decodeRsp(String rsp, boolean base64) {
        if (!base64) {
            return rsp;
        }
        try {
            // The MIME decoder skips line breaks inside the base64, and trimming drops surrounding
            // whitespace first.
            return new String(Base64.getMimeDecoder().decode(rsp.trim()), EBContext.getContext().getCharsetName());
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public static BankResponse parseHeader(Element pub) {
        BankResponse response = new BankResponse();
        // getChildTextTrim gives null where the child is missing, so a head without RetCode leaves
        // a null response code.
        response.setResponseCode(pub.getChildTextTrim("RetCode"));
        response.setResponseMessage(pub.getChildTextTrim("RetMsg"));
        return response;
    }
}
