/*
 * Carries the fixed revenue amount of a purchase and always reports EventType.PURCHASE as its
 * event type.
 */
package com.quadavio.adtrack.trackUtil;

public class PayParams extends BaseParams {
    private final long revenue;

    /**
     * 充值金额
     *
     * @param revenue 充值金额
     */
    public PayParams(long revenue) {
        this.revenue = revenue;
    }

    @Override
    public EventType GetEventType() {
        return EventType.PURCHASE;
    }

    public long getRevenue() {
        return revenue;
    }

}
