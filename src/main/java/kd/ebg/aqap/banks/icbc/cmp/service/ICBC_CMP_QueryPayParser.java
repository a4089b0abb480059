/*
 * Parses ICBC replies to payment-status queries and writes each record's outcome onto the matching
 * PaymentInfo objects in the given list. Both public entry points decode the reply and read the
 * pub header, and they stop early when the header code is not "0". parseQueryPay takes the rd
 * records straight from out. parseQueryPayNew takes them from a base64-zipped zip node, and when
 * that node is absent it marks every payment submitted. Both then pass the records and the query
 * sequence number to parseQueryPayRd, which maps each Result code to success, failure or
 * submitted. The bank parameter simplifyRspCode4Cpic, read from the current EBContext, decides
 * whether bank status strings are bare codes or wrapped in tags.
 */
package kd.ebg.aqap.banks.icbc.cmp.service;

import java.io.IOException;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.ICBC_CMP_ResultMap;
import kd.ebg.aqap.banks.icbc.cmp.service.utils.ZipUtils;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class ICBC_CMP_QueryPayParser {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ICBC_CMP_QueryPayParser.class);


    /**
     * Updates paymentInfos in place from a reply whose rd records sit directly under out, and
     * returns early when the header reports anything but success.
     */
    public static void parseQueryPay(List<PaymentInfo> paymentInfos,String rspStr) {

        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(rspStr,true);
        EBContext context = EBContext.getContext();
        IParameter parameter = context.getParameter();
        String simplifyRspCode4Cpic = parameter.getBankParameter("simplifyRspCode4Cpic");
        // Only the text "true", in any case, enables the short form; a missing parameter or any
        // other value leaves cpic false.
        boolean cpic = ("true".equalsIgnoreCase(simplifyRspCode4Cpic));
        String encoding = context.getCharsetName();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
        Element eb = root.getChild("eb");
        //公共报文头
        Element pub = eb.getChild("pub");

        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        String bankStatus="";
        // With cpic the header code is stored bare, e.g. "A0001"; otherwise it is wrapped, e.g.
        // "<RetCode>A0001</RetCode>".
        if(cpic){
            bankStatus = headRsp.getResponseCode() ;
        }else {
            bankStatus = "<RetCode>"+headRsp.getResponseCode()+"</RetCode>";
        }
        String bankMsg = headRsp.getResponseMessage();
        // A0001 marks every payment in the list UNKNOWN and returns before the body is read.
        if ("A0001".equals(headRsp.getResponseCode())) {
            //设置返回状态为未知
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "ICBC_CMP_QueryPayParser_0", "ebg-aqap-banks-icbc-cmp", new Object[0]),bankStatus,bankMsg);
            return;
        } else if (!"0".equalsIgnoreCase(headRsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentsWithoutStauts(paymentInfos, ResManager.loadKDString("银行报文头返回错误码无法确认付款状态。", "ICBC_CMP_QueryPayParser_1", "ebg-aqap-banks-icbc-cmp", new Object[0]),bankStatus,bankMsg);
            return;
        }
        Element out = eb.getChild("out");
        // Each record's QryiSeqno is combined with this value to find its payment.
        String qryfSeqno = out.getChildText("QryfSeqno"); //客户方对此笔查询交易的唯一标示

        // An out element with no rd children gives an empty list, so no payment is updated.
        List list = out.getChildren("rd");

        parseQueryPayRd(paymentInfos, cpic, qryfSeqno, list);
    }

    /**
     * Uses the same header handling as parseQueryPay, but reads the records from a compressed zip
     * node in the body.
     */
    public static void parseQueryPayNew(List<PaymentInfo> paymentInfos,String rspStr) {
        /**
        * 解析工行查询付款的返回报文
        *
        *返回报文中的zip节点为base64编码的压缩内容，需要先解压再解析其中的rd记录
        *
        *没有zip节点时只能置为已提交，稍后再查询状态
        *
        */
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(rspStr,true);
        EBContext context = EBContext.getContext();
        IParameter parameter = context.getParameter();
        String simplifyRspCode4Cpic = parameter.getBankParameter("simplifyRspCode4Cpic");
        boolean cpic = ("true".equalsIgnoreCase(simplifyRspCode4Cpic));
        String encoding = context.getCharsetName();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
        Element eb = root.getChild("eb");
        //公共报文头
        Element pub = eb.getChild("pub");

        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        String bankStatus="";
        if(cpic){
            bankStatus = headRsp.getResponseCode() ;
        }else {
            bankStatus = "<RetCode>"+headRsp.getResponseCode()+"</RetCode>";
        }
        String bankMsg = headRsp.getResponseMessage();
        if ("A0001".equals(headRsp.getResponseCode())) {
            //设置返回状态为未知
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "ICBC_CMP_QueryPayParser_0", "ebg-aqap-banks-icbc-cmp", new Object[0]),bankStatus,bankMsg);
            return;
        } else if (!"0".equalsIgnoreCase(headRsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentsWithoutStauts(paymentInfos, ResManager.loadKDString("银行报文头返回错误码无法确认付款状态。", "ICBC_CMP_QueryPayParser_1", "ebg-aqap-banks-icbc-cmp", new Object[0]),bankStatus,bankMsg);
            return;
        }
        //获取报文体的返回信息
        Element out = eb.getChild("out");
        String qryfSeqno = out.getChildText("QryfSeqno"); //客户方对此笔查询交易的唯一标示
        String qrySerialNo = out.getChildText("QrySerialNo"); //批量查询返回时的流水号

        //rd 记录
        List list = null;

        //判断返回报文中是否包含zip节点
        String zipStr = out.getChildText("zip");
        // getChildText returns null only when there is no zip child, so an empty zip element still
        // enters the decompress branch.
        if(zipStr!=null){
            //解压后的内容包含多个rd节点，外层组装一个<zip></zip>根节点后再解析
            try {
                byte[] zipByte = ZipUtils.unZipandUnbase64(zipStr);
                // Decompressed bytes are decoded with the same charset as the outer message.
                String zipContent = new String(zipByte, EBContext.getContext().getCharsetName());

                zipContent = "<zip>"+zipContent+"</zip>";

                // Logs the whole decompressed record text at info level.
                logger.info("解压缩银行返回明文："+zipContent);
                Element zip = JDomUtils.string2Root(zipContent,EBContext.getContext().getCharsetName());
                list = zip.getChildren("rd");
            } catch (IOException e) {
                // On failure every payment is marked UNKNOWN first, and then the error is rethrown
                // so the caller also sees it.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("解压缩zip内容出现异常。", "ICBC_CMP_QueryPayParser_2", "ebg-aqap-banks-icbc-cmp", new Object[0]),bankStatus,bankMsg);
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解压缩zip内容出现异常。", "ICBC_CMP_QueryPayParser_2", "ebg-aqap-banks-icbc-cmp", new Object[0]),e);
            }

        }else{
            //没有zip节点，无法获知每笔的状态，先设置为已提交
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("工行接收了批量付款，请稍后查询状态。", "ICBC_CMP_QueryPayParser_3", "ebg-aqap-banks-icbc-cmp", new Object[0]),bankStatus,bankMsg);
            // Returns here, so parseQueryPayRd runs only when a zip node was present and
            // decompressed.
            return;
        }
        if(list == null){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解压缩zip内容，得到的rd节点为空，无法获知付款状态。", "ICBC_CMP_QueryPayParser_4", "ebg-aqap-banks-icbc-cmp", new Object[0]));

        }

        parseQueryPayRd(paymentInfos, cpic, qryfSeqno, list);
    }

    /**
     * 将解析的rd记录写入到对应的付款信息
     * @param paymentInfos
     * @param cpic
     * @param qryfSeqno
     * @param list
     */
    private static void parseQueryPayRd(List<PaymentInfo> paymentInfos, boolean cpic, String qryfSeqno, List list) {
        // Records are handled in order. A record that matches no payment is skipped, and if two
        // records match the same payment, the later one's values win.
        for (int i = 0; i < list.size(); i++) {
            Element rd = (Element) list.get(i);
            String qryiSeqno = rd.getChildTextTrim("QryiSeqno"); //查询的第n笔交易流水号
            String instrRetCode = rd.getChildTextTrim("instrRetCode"); //非批量查询时的对账平台返回状态码
            String instrRetMsg = rd.getChildTextTrim("instrRetMsg"); //非批量查询时的对账平台返回信息
            String iRetCode = rd.getChildTextTrim("iRetCode"); //批量查询时的对账平台返回状态码
            String iRetMsg = rd.getChildTextTrim("iRetMsg"); //批量查询时的对账平台返回状态码中文信息
            // Result is kept as text and compared as a string below, so "07" would not count as
            // "7".
            String result = rd.getChildTextTrim("Result");   //交易处理状态，0未知，1等待处理，2处理中，3已记账，5已冲正，6未处理，7已成功，8已失败，9被撤销，10补充，11退票

            BankResponse recordRsp = new BankResponse();
            // If instrRetCode is present, the non-batch pair is used. Otherwise the batch
            // iRetCode/iRetMsg pair is used even when it is absent, which leaves a null code and
            // message.
            if(null!=instrRetCode){
                recordRsp.setResponseCode(instrRetCode);
                recordRsp.setResponseMessage(instrRetMsg);
            }else {
                recordRsp.setResponseCode(iRetCode);
                recordRsp.setResponseMessage(iRetMsg);
            }

            // Lookup uses both sequence numbers; null means the record belongs to no payment in
            // the list.
            PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, qryfSeqno, qryiSeqno);
            if (null != paymentInfo) {
                // With cpic only the code is stored; otherwise code and Result are tagged, e.g.
                // "<instrRetCode>B0083</instrRetCode> <Result>8</Result>".
                if (cpic) {
                    paymentInfo.setBankStatus(recordRsp.getResponseCode());
                } else {
                    if(null!=instrRetCode){
                        paymentInfo.setBankStatus("<instrRetCode>" + recordRsp.getResponseCode() + "</instrRetCode> <Result>" + result + "</Result>");
                    }else {
                        paymentInfo.setBankStatus("<iRetCode>" + recordRsp.getResponseCode() + "</iRetCode> <Result>" + result + "</Result>");
                    }

                }

                // A missing or empty record message routes to ICBC_CMP_ResultMap's advice text for
                // the Result code; a non-empty one is kept as the bank message.
                if (StringUtils.isEmpty(recordRsp.getResponseMessage())) {
                    paymentInfo.setStatusMsg(ICBC_CMP_ResultMap.convertResult2Advice(result));
                } else {
                    paymentInfo.setBankMsg(recordRsp.getResponseMessage());
                }
                //只有7已成功修改为成功
                if ("7".equalsIgnoreCase(result)) {
                    //已成功
                    paymentInfo.setBackStatus(paymentInfo.getStatus());
                    // The prior status has just been saved as backStatus, so each branch keeps
                    // what the payment was before this query.
                    paymentInfo.setStatus(PaymentState.SUCCESS.getId());
                    paymentInfo.setStatusName(PaymentState.SUCCESS.getEnName());
                    paymentInfo.setStatusMsg(PaymentState.SUCCESS.getCnName());
                } else if ("6".equalsIgnoreCase(result) || "8".equalsIgnoreCase(result) || "11".equalsIgnoreCase(result)) {
                    //6未处理，8已失败，11退票状态显示为已失败；其余状态显示为已提交。
                    paymentInfo.setBackStatus(paymentInfo.getStatus());
                    // Result "6", "8" or "11" all end as FAIL.
                    paymentInfo.setStatus(PaymentState.FAIL.getId());
                    paymentInfo.setStatusName(PaymentState.FAIL.getEnName());
                    paymentInfo.setStatusMsg(PaymentState.FAIL.getCnName());
                    // Only inside the failure branch, code B0083 replaces the generic failure text
                    // with advice to check the payee account, e.g. Result "8" with B0083.
                    if ("B0083".equalsIgnoreCase(recordRsp.getResponseCode())) {
                        paymentInfo.setStatusMsg(ResManager.loadKDString("银企中间件建议您检查收款账号,付款失败的原因可能是:工行的同行支付时,收款账号填写错误", "ICBC_CMP_QueryPayParser_5", "ebg-aqap-banks-icbc-cmp", new Object[0]));
                    }
                } else {
                    //其余状态视为已提交
                    paymentInfo.setBackStatus(paymentInfo.getStatus());
                    // Any other Result ends as SUBMITED, including "0", "2", "3" or a null Result
                    // when the node is absent.
                    paymentInfo.setStatus(PaymentState.SUBMITED.getId());
                    paymentInfo.setStatusName(PaymentState.SUBMITED.getEnName());
                    paymentInfo.setStatusMsg(PaymentState.SUBMITED.getCnName());
                }
            }
        }
    }
}
