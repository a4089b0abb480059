// Stand-in for the gateway platform (stubs/): string helpers.
package kd.ebg.egf.common.utils.string;

public class StrUtil {
    public static String join(String separator, String... parts) {
        return String.join(separator, parts);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
