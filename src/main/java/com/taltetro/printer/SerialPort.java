package com.taltetro.printer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A serial printer port, written through its device file (for example /dev/ttyS1). The line
 * settings are those the device file already has.
 */
public class SerialPort {
    private final FileOutputStream mOutputStream;

    public SerialPort(File device) throws FileNotFoundException {
        mOutputStream = new FileOutputStream(device);
    }

    public FileOutputStream getOutputStream() {
        return mOutputStream;
    }

    public void close() {
        try {
            mOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
