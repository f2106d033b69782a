// Stand-in for the tormerix SDK printer description PrinterInfo (device SDK, not on any registry).
package com.tormerix.define;

public class PrinterInfo {
    private int id;
    private String mac;
    private String name;
    private int type;

    public void setId(int id) {
        this.id = id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
