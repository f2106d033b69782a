// Stand-in helper shared by the card reader and scanner stand-ins of the device SDKs (not part of
// any SDK): the card on the reader is system property "pos.card.number", the code under the
// scanner is system property "pos.scan.code"; unset or empty means none.
package standin;

public final class DeviceProps {

    private DeviceProps() {
    }

    /** The card number on the reader, or null when there is no card. */
    public static String cardNumber() {
        return get("pos.card.number");
    }

    /** The code under the scanner, or null when there is none. */
    public static String scanCode() {
        return get("pos.scan.code");
    }

    private static String get(String key) {
        String v = System.getProperty(key);
        return v == null || v.isEmpty() ? null : v;
    }
}
