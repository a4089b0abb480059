// Stand-in for the gateway platform (stubs/): the charset of the request context.
package kd.ebg.egf.common.context;

public class RequestContextUtils {
    public static String getCharset() {
        return EBContext.getContext().getCharsetName();
    }
}
