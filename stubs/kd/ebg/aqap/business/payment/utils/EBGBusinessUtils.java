// Stand-in for the gateway platform (stubs/): payment status helpers.
package kd.ebg.aqap.business.payment.utils;

import java.util.List;
import java.util.Objects;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

public class EBGBusinessUtils {
    public static void setPaymentState(List<PaymentInfo> paymentInfos, PaymentState state, String statusMsg, String bankStatus, String bankMsg) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            paymentInfo.setStatus(state.getId());
            paymentInfo.setStatusName(state.getEnName());
        }
        setPaymentsWithoutStauts(paymentInfos, statusMsg, bankStatus, bankMsg);
    }

    /** Sets the messages and the bank status, and leaves the state as it is. */
    public static void setPaymentsWithoutStauts(List<PaymentInfo> paymentInfos, String statusMsg, String bankStatus, String bankMsg) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            paymentInfo.setStatusMsg(statusMsg);
            paymentInfo.setBankStatus(bankStatus);
            paymentInfo.setBankMsg(bankMsg);
        }
    }

    /** The payment of this batch and detail sequence number, or null. */
    public static PaymentInfo selectPaymentInfo(List<PaymentInfo> paymentInfos, String batchSeqID, String detailSeqID) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            if (Objects.equals(batchSeqID, paymentInfo.getBatchSeqID()) && Objects.equals(detailSeqID, paymentInfo.getDetailSeqID())) {
                return paymentInfo;
            }
        }
        return null;
    }
}
