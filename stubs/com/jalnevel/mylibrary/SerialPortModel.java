// Stand-in for the scan/print board library class SerialPortModel (device SDK, not on any
// registry), a serial port. No device file is opened: the input stream hands out what the scan
// head sent (see Open.startScan) and never blocks, answering 0 bytes when there is nothing; what is
// written to the output stream is dropped.
package com.jalnevel.mylibrary;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;

public class SerialPortModel {

    private static final ArrayDeque<Byte> received = new ArrayDeque<Byte>();

    private final InputStream inputStream = new InputStream() {
        @Override
        public int read() {
            synchronized (received) {
                return received.isEmpty() ? -1 : received.poll() & 0xFF;
            }
        }

        @Override
        public int read(byte[] b, int off, int len) {
            synchronized (received) {
                int n = 0;
                while (n < len && !received.isEmpty()) {
                    b[off + n++] = received.poll();
                }
                return n;
            }
        }

        @Override
        public int available() {
            synchronized (received) {
                return received.size();
            }
        }
    };

    private final OutputStream outputStream = new OutputStream() {
        @Override
        public void write(int b) {
        }
    };

    public SerialPortModel(File device, int baudrate, int dataBits, String parity, int stopBits, String flowCon) {
    }

    static void receive(byte[] data) {
        synchronized (received) {
            for (byte b : data) {
                received.add(b);
            }
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
    }
}
