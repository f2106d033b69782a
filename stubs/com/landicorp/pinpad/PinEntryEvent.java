// Stand-in for the Landi pinpad PinEntryEvent: only the name of a PIN entry state (the
// PinEntryInfo.PES_ values) is used.
package com.landicorp.pinpad;

public class PinEntryEvent {

    public static String convertStateToStr(int state) {
        switch (state) {
            case PinEntryInfo.PES_WAIT_FOR_CONTINUING:
                return "wait for continuing";
            case PinEntryInfo.PES_END_SUCCESS:
                return "success";
            case PinEntryInfo.PES_FAIL:
                return "fail";
            case PinEntryInfo.PES_TIMEOUT:
                return "timeout";
            case PinEntryInfo.PES_ABOLISH:
                return "abolish";
            case PinEntryInfo.PES_NOPIN:
                return "no PIN";
            case PinEntryInfo.PES_COMM_FAIL:
                return "communication failure";
            case PinEntryInfo.PES_CANCELLED_BY_APP:
                return "cancelled by app";
            case PinEntryInfo.PES_INVALID_STATUS:
                return "invalid";
            default:
                return "unknown";
        }
    }
}
