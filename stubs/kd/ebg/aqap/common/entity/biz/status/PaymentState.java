// Stand-in for the gateway platform (stubs/): the states of a payment.
package kd.ebg.aqap.common.entity.biz.status;

public enum PaymentState {
    UNKNOWN(0, "unknown", "未知"), SUBMITED(1, "submited", "已提交"), SUCCESS(2, "success", "成功"), FAIL(3, "fail", "失败");

    private final int id;
    private final String enName;
    private final String cnName;

    PaymentState(int id, String enName, String cnName) {
        this.id = id;
        this.enName = enName;
        this.cnName = cnName;
    }

    public int getId() {
        return id;
    }

    public String getEnName() {
        return enName;
    }

    public String getCnName() {
        return cnName;
    }
}
