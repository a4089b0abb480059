// Stand-in for the gateway platform (stubs/): the tip shown for a bank's error reply.
package kd.ebg.aqap.business.util;

public class ShowTipUtil {
    public static String getResponseErrorTips(String code, String message) {
        return String.format("银行返回错误：%s %s", code, message);
    }
}
