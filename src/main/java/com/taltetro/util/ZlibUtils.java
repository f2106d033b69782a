package com.taltetro.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib (RFC 1950) compression of request and reply bodies, as used by URLSession when
 * compression is switched on.
 */
public class ZlibUtils {

    /**
     * Compresses the whole array with the default level and the zlib header and checksum.
     */
    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();

        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        byte[] buf = new byte[1024];
        while (!deflater.finished()) {
            int count = deflater.deflate(buf);
            bos.write(buf, 0, count);
        }
        deflater.end();
        return bos.toByteArray();
    }

    /**
     * Inflates one zlib stream. Bytes after the end of the stream are ignored, so a buffer that is
     * larger than the data it holds (as URLSession passes) is fine. Data that is not a zlib stream
     * is returned unchanged, so the caller's parse of the text reports the failure.
     */
    public static byte[] decompress(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);

        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        byte[] buf = new byte[1024];
        byte[] output;
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buf);
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    // Truncated stream: keep what was inflated so far.
                    break;
                }
                bos.write(buf, 0, count);
            }
            output = bos.toByteArray();
        } catch (DataFormatException e) {
            e.printStackTrace();
            output = data;
        } finally {
            inflater.end();
        }
        return output;
    }
}
