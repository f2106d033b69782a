// Stand-in for the tormerix SDK Packet8583Exception (device SDK, not on any registry). Unchecked:
// Xml8583Handler.startElement throws it from an override of DefaultHandler.
package com.tormerix.packet8583.exception;

public class Packet8583Exception extends RuntimeException {
    public Packet8583Exception(String message) {
        super(message);
    }
}
