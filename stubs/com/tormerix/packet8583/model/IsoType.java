// Stand-in for the tormerix SDK ISO 8583 field type IsoType (device SDK, not on any registry): the
// types IsoField handles; the "type" attribute of a field in packet8583.xml names one.
package com.tormerix.packet8583.model;

public enum IsoType {
    BINARY, CHAR, NUMERIC, LLVAR, LLLVAR, LLVAR_NUMERIC, LLLVAR_NUMERIC, LLBINARY, LLLBINARY, LLTRACK, LLLTRACK
}
