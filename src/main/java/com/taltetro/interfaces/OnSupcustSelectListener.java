/*
 * Single-method callback that delivers a SupcustInfo object to its listener.
 */
package com.taltetro.interfaces;

import com.taltetro.data.SupcustInfo;

public interface OnSupcustSelectListener {
    void OnSupcustSelect(SupcustInfo supcustInfo);
}
