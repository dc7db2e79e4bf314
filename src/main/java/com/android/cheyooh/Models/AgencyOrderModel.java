package com.android.cheyooh.Models;

/**
 * One agency order, as the server's order list answers it: the violation it handles (plate, date,
 * place, reason, points and fine), the agency's fee, the order's state (state, an OrderState
 * value) and, where the agency or the refund failed, the reason.
 */
public class AgencyOrderModel {
    private String orderId;
    /**
     * The raw server value is kept; getOrderState maps it on every call.
     */
    private int state;
    private String lpn;
    private String date;
    private String location;
    private String reason;
    private int points;
    private int penalty;
    private int fee;
    private String failureReason;

    /** An order's state; value is what the server sends in state. */
    public enum OrderState {
        /**
         * The numbers 0 to 8 must match the values the server sends. stateName is the label for
         * each state.
         */
        O_S_UNPAY(0, "待付款"),
        O_S_PAY_FAIL(1, "支付失败"),
        O_S_PAY_CONFIRM(2, "付款确认中"),
        O_S_HANDLEING(3, "代办中"),
        O_S_HANDLE_SUCCESS(4, "代办成功"),
        O_S_HANDLE_FILE(5, "代办失败"),
        O_S_REFUND(6, "退款中"),
        O_S_REFUND_SUCCESS(7, "退款成功"),
        O_S_REFUND_FAIL(8, "退款失败");

        private final int value;
        private final String stateName;

        OrderState(int value, String stateName) {
            this.value = value;
            this.stateName = stateName;
        }

        public int getValue() {
            return value;
        }

        public String getStateName() {
            return stateName;
        }

        /** The state of a server value; an unknown value reads as unpaid. */
        public static OrderState valueOf(int value) {
            for (OrderState s : values()) {
                if (s.value == value) {
                    return s;
                }
            }
            // A state the server adds later falls back to O_S_UNPAY.
            return O_S_UNPAY;
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public OrderState getOrderState() {
        return OrderState.valueOf(state);
    }

    /**
     * Only the value is stored, so getOrderState returns the same state afterwards.
     */
    public void setOrderState(OrderState orderState) {
        this.state = orderState.getValue();
    }

    public String getLpn() {
        return lpn;
    }

    public String getDate() {
        return date;
    }

    public String getLocation() {
        return location;
    }

    public String getReason() {
        return reason;
    }

    public int getPoints() {
        return points;
    }

    public int getPenalty() {
        return penalty;
    }

    public int getFee() {
        return fee;
    }

    public String getFailureReason() {
        return failureReason;
    }
}
