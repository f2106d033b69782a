/*
 * Single-method callback that delivers a PaymentInfo object to its listener.
 */
package com.taltetro.interfaces;

import com.taltetro.data.PaymentInfo;

public interface OnPayWaySelectListener {
    public void onPayWaySelect(PaymentInfo info);
}
