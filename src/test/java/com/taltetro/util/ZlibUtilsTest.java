/*
 * Checks that ZlibUtils compress and decompress round-trip, that the compressed bytes form a zlib
 * stream java.util.zip.Inflater reads in full, and how decompress treats trailing padding and
 * non-zlib input.
 */
package com.taltetro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.Inflater;

public class ZlibUtilsTest {

    /**
     * Repetitive JSON with non-ASCII text, as UTF-8 bytes.
     */
    private static final byte[] BODY = "{\"Code\":0,\"Message\":\"成功\",\"Data\":[1,1,1,1,1,1,1,1,1,1,1,1]}"
            .getBytes(StandardCharsets.UTF_8);

    @Test
    public void compressThenDecompressGivesTheBodyBack() {
        assertArrayEquals(BODY, ZlibUtils.decompress(ZlibUtils.compress(BODY)));
        // An empty array also survives the round trip.
        assertArrayEquals(new byte[0], ZlibUtils.decompress(ZlibUtils.compress(new byte[0])));
    }

    @Test
    public void compressWritesAStandardZlibStream() throws Exception {
        byte[] compressed = ZlibUtils.compress(BODY);
        // 0x78 is the usual first zlib header byte, which marks deflate with a 32 KB window.
        assertEquals(0x78, compressed[0] & 0xff);
        Inflater inflater = new Inflater();
        inflater.setInput(compressed);
        byte[] out = new byte[BODY.length];
        assertEquals(BODY.length, inflater.inflate(out));
        // finished() shows the stream ends exactly once BODY's length has been inflated.
        assertTrue(inflater.finished());
        inflater.end();
        assertArrayEquals(BODY, out);
    }

    @Test
    public void decompressIgnoresUnusedBufferSpaceAfterTheStream() {
        byte[] compressed = ZlibUtils.compress(BODY);
        // 10240 bytes in all, with zero padding after the stream; none of the padding ends up in
        // the output.
        byte[] buffer = Arrays.copyOf(compressed, 10240);
        assertArrayEquals(BODY, ZlibUtils.decompress(buffer));
    }

    @Test
    public void decompressReturnsDataThatIsNotZlibUnchanged() {
        byte[] plain = "not compressed".getBytes(StandardCharsets.UTF_8);
        // Bytes that are not a zlib stream come back as they were.
        assertArrayEquals(plain, ZlibUtils.decompress(plain));
    }
}
