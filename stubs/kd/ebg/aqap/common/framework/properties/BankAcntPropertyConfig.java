// Stand-in for the gateway platform (stubs/): account properties of the gateway settings.
package kd.ebg.aqap.common.framework.properties;

import kd.ebg.egf.common.framework.conf.GatewaySettings;

public class BankAcntPropertyConfig {
    /** The account type, "" where none is set. */
    public static String getAccType(String accNo) {
        return GatewaySettings.get("acnt." + accNo + ".accType");
    }
}
