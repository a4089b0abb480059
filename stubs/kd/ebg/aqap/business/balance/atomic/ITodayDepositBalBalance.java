// Stand-in for the gateway platform (stubs/): marks a today's deposit balance service.
package kd.ebg.aqap.business.balance.atomic;

public interface ITodayDepositBalBalance {
}
