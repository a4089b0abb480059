package kd.ebg.aqap.banks.icbc.cmp.service.payment;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * The text of each Result code of a payment query record.
 */
public class ICBC_CMP_ResultMap {
    private static final Map<String, String> ADVICES = new HashMap<>();

    static {
        String[] texts = {"未知", "等待处理", "处理中", "已记账", null, "已冲正", "未处理", "已成功", "已失败", "被撤销", "补充", "退票"};
        for (int result = 0; result < texts.length; result++) {
            if (texts[result] != null) {
                ADVICES.put(String.valueOf(result), ResManager.loadKDString(texts[result], "ICBC_CMP_ResultMap_" + result, "ebg-aqap-banks-icbc-cmp", new Object[0]));
            }
        }
    }

    /** The text of a Result code, or null for a code that has none. */
    public static String convertResult2Advice(String result) {
        return ADVICES.get(result);
    }
}
