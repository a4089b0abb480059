// Stand-in for the gateway platform (stubs/): the request context, from the gateway settings.
package kd.ebg.egf.common.context;

import java.util.UUID;

import kd.ebg.egf.common.framework.conf.GatewaySettings;
import kd.ebg.egf.common.framework.conf.IParameter;

public class EBContext {
    private static final EBContext CONTEXT = new EBContext();

    public static EBContext getContext() {
        return CONTEXT;
    }

    public IParameter getParameter() {
        return key -> GatewaySettings.get("bank." + key);
    }

    public String getCharsetName() {
        return GatewaySettings.get("charset");
    }

    public String getBizSeqID() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 20);
    }
}
