/*
 * Groups the string names of payment-flow events as constants. Names starting with ui_ cover
 * checkout, confirm-order, judge-pay and retain-pay screen actions. Most c_ names come in
 * _start/_end pairs around pre-order, channel payment, order-state queries, payment and orders.
 */
package com.quadavio.platform.hgsdk.event

object PayEvent {
    const val EVENT_UI_CHECKOUT_POPUP = "ui_checkout_popup"
    const val EVENT_UI_CHECKOUT_SHOW = "ui_checkout_show"
    const val EVENT_UI_CHECKOUT_CLOSE_CLICK = "ui_checkout_close_click"
    const val EVENT_C_PRE_ORDER_START = "c_pre_order_start"
    const val EVENT_C_PRE_ORDER_END = "c_pre_order_end"
    const val EVENT_C_CHANNEL_PAY_START = "c_channel_pay_start"
    const val EVENT_C_CHANNEL_PAY_END = "c_channel_pay_end"

    /**
     * EVENT_C_PAY_START and EVENT_C_PAY_END are declared apart, with the order-state query pair
     * between them.
     */
    const val EVENT_C_PAY_START = "c_pay_start"
    const val EVENT_C_ORDER_STATE_QUERY_START = "c_order_state_query_start"
    const val EVENT_C_ORDER_STATE_QUERY_END = "c_order_state_query_end"
    const val EVENT_C_PAY_END = "c_pay_end"
    const val EVENT_C_ORDER_START = "c_order_start"
    const val EVENT_C_ORDER_END = "c_order_end"
    const val EVENT_UI_PAY_TYPE_PRODUCT_NAME_CLICK = "ui_pay_type_product_name_click"
    const val EVENT_UI_CONFIRM_ORDER_EXPOSURE = "ui_confirm_order_exposure"
    const val EVENT_UI_CONFIRM_ORDER_CLOSE_CLICK = "ui_confirm_order_close_click"
    const val EVENT_UI_CONFIRM_ORDER_AUTO_CLOSE = "ui_confirm_order_auto_close"
    const val EVENT_UI_CONFIRM_ORDER_CLOSE_SURE_CLICK = "ui_confirm_order_close_sure_click"
    const val EVENT_UI_JUDGE_PAY_CANCEL_CLICK = "ui_judge_pay_cancel_click"
    const val EVENT_UI_JUDGE_PAY_EXPOSURE = "ui_judge_pay_exposure"
    const val EVENT_UI_JUDGE_PAY_SURE_CLICK = "ui_judge_pay_sure_click"
    const val EVENT_UI_RETAIN_PAY_GIVEUP = "ui_retain_pay_giveup"

}
