// Stand-in for the gateway platform (stubs/): marks a history balance service.
package kd.ebg.aqap.business.balance.atomic;

public interface IHisBalance {
}
