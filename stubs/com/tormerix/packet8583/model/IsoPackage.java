// Stand-in for the tormerix SDK ISO 8583 package IsoPackage (device SDK, not on any registry): the
// field definitions read from packet8583.xml, in document order, and the root's compress
// attribute.
package com.tormerix.packet8583.model;

import java.util.ArrayList;

public class IsoPackage extends ArrayList<IsoField> {
    private String compress;

    public void setCompress(String compress) {
        this.compress = compress;
    }

    @Override
    public String toString() {
        return "IsoPackage [compress=" + compress + ", fields=" + super.toString() + "]";
    }
}
