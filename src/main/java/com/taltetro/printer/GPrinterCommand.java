package com.taltetro.printer;

/**
 * ESC/POS command bytes for the bluetooth printers.
 */
public class GPrinterCommand {
    /**
     * ESC @: resets the printer to its power-on settings.
     */
    public static final byte[] reset = {0x1b, 0x40};
}
