// Stand-in for the tormerix SDK print model AIDLPrintModel (device SDK, not on any registry): one
// element of the "spos" array of a print job. The keys are the property names: contentType
// (1 text, 2 picture, 3 barcode image, 4 QR code image), content, size, position (5 left,
// 6 centre, 7 right), bold, italic.
package com.tormerix.models;

import org.json.JSONObject;

public class AIDLPrintModel {
    private final int contentType;
    private final String content;
    private final int size;
    private final int position;
    private final boolean bold;
    private final boolean italic;

    public AIDLPrintModel(JSONObject o) {
        contentType = o.optInt("contentType");
        content = o.optString("content");
        size = o.optInt("size");
        position = o.optInt("position");
        bold = o.optBoolean("bold");
        italic = o.optBoolean("italic");
    }

    public int getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }

    public int getSize() {
        return size;
    }

    public int getPosition() {
        return position;
    }

    public boolean getBold() {
        return bold;
    }

    public boolean getItalic() {
        return italic;
    }
}
