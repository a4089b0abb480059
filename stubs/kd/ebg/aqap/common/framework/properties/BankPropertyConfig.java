// Stand-in for the gateway platform (stubs/): bank properties of the gateway settings.
package kd.ebg.aqap.common.framework.properties;

import kd.ebg.egf.common.framework.conf.GatewaySettings;

public class BankPropertyConfig {
    public static boolean isFixedAcnt(String accNo) {
        return "true".equalsIgnoreCase(GatewaySettings.get("acnt." + accNo + ".fixed"));
    }
}
