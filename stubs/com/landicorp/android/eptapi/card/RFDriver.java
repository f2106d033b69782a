// Stand-in for the Landi EPT API RFDriver: base of the drivers RFCardReader.activate hands over for
// an activated contactless card.
package com.landicorp.android.eptapi.card;

public class RFDriver {
}
