// Stand-in for a network (Wi-Fi/LAN) receipt printer, the device WifiPrinter/SocketClient talk to
// (not part of any SDK): listens on 127.0.0.1 and writes what it is sent to the printer log
// (standin.PrinterLog): GB2312 text as it is, the paper cut (ESC i) as "[CUT]"; the other ESC/GS
// commands (initialise, font size) are read and dropped. print(InputStream) reads any printer
// link the same way (tests feed it a Bluetooth socket's bytes).
// Run it alone: java -cp target/classes standin.NetworkPrinter 9100 [log file]
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

public class NetworkPrinter implements AutoCloseable {
    private static final Charset GB2312 = Charset.forName("GB2312");

    private final ServerSocket server;

    /** Listens on the port (0 = a free one) and accepts connections on a background thread. */
    public NetworkPrinter(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread reader = new Thread(() -> {
                        try (Socket s = socket) {
                            print(s.getInputStream());
                        } catch (IOException e) {
                            // the connection ended
                        }
                    });
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    /** Writes the printer commands read from the stream to the printer log, until the stream ends. */
    public static void print(InputStream in) {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            for (int b; (b = in.read()) != -1; ) {
                if (b == 0x1B || b == 0x1D) {
                    int command = in.read();
                    if (command == '!') in.read();
                    if (b == 0x1B && command == 'i') {
                        flush(line);
                        PrinterLog.cut();
                    }
                } else {
                    line.write(b);
                    if (b == '\n') flush(line);
                }
            }
        } catch (IOException e) {
            // the connection ended
        }
        flush(line);
    }

    private static void flush(ByteArrayOutputStream line) {
        if (line.size() > 0) PrinterLog.text(new String(line.toByteArray(), GB2312));
        line.reset();
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 1) System.setProperty("pos.printer.log", args[1]);
        NetworkPrinter printer = new NetworkPrinter(args.length > 0 ? Integer.parseInt(args[0]) : 9100);
        System.out.println("network printer stand-in on 127.0.0.1:" + printer.port() + ", log "
                + System.getProperty("pos.printer.log", "target/printer.log"));
        Thread.currentThread().join();
    }
}
