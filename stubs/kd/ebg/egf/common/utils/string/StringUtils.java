// Stand-in for the gateway platform (stubs/): string helpers.
package kd.ebg.egf.common.utils.string;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return StrUtil.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static String catWithSpace(String[] parts) {
        return StrUtil.join(" ", parts);
    }
}
