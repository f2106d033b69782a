// Stand-in helper shared by the printer stand-ins of the device SDKs (not part of any SDK):
// appends what a printer is asked to print to a plain text log, path from system property
// "pos.printer.log" (default target/printer.log).
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public final class PrinterLog {

    private PrinterLog() {
    }

    /** Text as it is; a line end is added when the text does not end with one. */
    public static synchronized void text(String text) {
        if (text == null) {
            return;
        }
        append(text.endsWith("\n") ? text : text + "\n");
    }

    public static void qr(String content) {
        marker("[QR] " + content);
    }

    public static void barcode(String content) {
        marker("[BARCODE] " + content);
    }

    public static void image(int width, int height) {
        marker("[IMAGE " + width + "x" + height + "]");
    }

    public static void cut() {
        marker("[CUT]");
    }

    /** A marker goes on a line of its own, even after text another printer left unended. */
    private static synchronized void marker(String marker) {
        File file = file();
        boolean atLineStart = true;
        if (file.length() > 0) {
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                raf.seek(file.length() - 1);
                atLineStart = raf.read() == '\n';
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        append((atLineStart ? "" : "\n") + marker + "\n");
    }

    private static File file() {
        return new File(System.getProperty("pos.printer.log", "target/printer.log"));
    }

    private static void append(String s) {
        File file = file();
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            w.write(s);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
