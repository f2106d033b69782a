// Stand-in for the iBoxPay cashbox mini SDK model ParcelableBitmap, a signature image (payment
// SDK, not on any registry). The app only receives it.
package com.iboxpay.cashbox.minisdk.model;

public class ParcelableBitmap {
}
