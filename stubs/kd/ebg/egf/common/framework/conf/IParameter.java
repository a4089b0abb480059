// Stand-in for the gateway platform (stubs/): the bank parameters of the gateway settings.
package kd.ebg.egf.common.framework.conf;

public interface IParameter {
    String getBankParameter(String key);
}
