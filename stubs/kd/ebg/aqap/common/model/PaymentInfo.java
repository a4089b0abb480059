// Stand-in for the gateway platform (stubs/): one payment whose status is queried.
package kd.ebg.aqap.common.model;

public class PaymentInfo {
    private String batchSeqID;
    private String detailSeqID;
    private Integer status;
    private Integer backStatus;
    private String statusName;
    private String statusMsg;
    private String bankStatus;
    private String bankMsg;

    public String getBatchSeqID() {
        return batchSeqID;
    }

    public void setBatchSeqID(String batchSeqID) {
        this.batchSeqID = batchSeqID;
    }

    public String getDetailSeqID() {
        return detailSeqID;
    }

    public void setDetailSeqID(String detailSeqID) {
        this.detailSeqID = detailSeqID;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setBackStatus(Integer backStatus) {
        this.backStatus = backStatus;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public String getBankStatus() {
        return bankStatus;
    }

    public void setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    @Override
    public String toString() {
        return "batch=" + batchSeqID + " detail=" + detailSeqID + " status=" + statusName + " backStatus=" + backStatus
                + " statusMsg=" + statusMsg + " bankStatus=" + bankStatus + " bankMsg=" + bankMsg;
    }
}
