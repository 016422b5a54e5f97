/*
 * Checks how ImageData splits a bitmap into RGB565 packets and checks the fixed bytes of
 * ConsUtil's wake command. Each packet is read with ByteBuffer in its default big-endian order.
 */
package com.ralsaza.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/** The HUD's image packets and its wake command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HudDataTest {

    @Test
    public void imageRowsGoOutAsRgb565PacketsOf249PixelsBehindTheHead() {
        // 500 pixels go out in rows of at most 249. Each 250-pixel row splits into 249 and 1,
        // which makes four packets, and only the pixel at 249,1 differs from red.
        Bitmap image = Bitmap.createBitmap(250, 2, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        image.setPixel(249, 1, Color.rgb(0, 128, 255));
        LinkedList<byte[]> rows = new ImageData(image).getSendImageDataByRow(0, 0, 250, 2);

        assertEquals(4, rows.size());
        ByteBuffer first = ByteBuffer.wrap(rows.get(0));
        // Each packet has 12 header bytes (four head bytes and four shorts), the pixels at 2 bytes
        // each, and 2 more bytes, which the last packet shows as zero.
        assertEquals(249 * 2 + 14, first.remaining());
        assertHead(first, 0, 0, 249, 1);
        // Pure red in RGB565 is 31 << 11, which is 0xF800.
        assertEquals((short) 0xF800, first.getShort());
        ByteBuffer last = ByteBuffer.wrap(rows.get(3));
        assertEquals(2 + 14, last.remaining());
        assertHead(last, 249, 1, 1, 1);
        // rgb(0, 128, 255) keeps the top 6 green bits, 128 >> 2 = 32, and the top 5 blue bits, 255
        // >> 3 = 31.
        assertEquals((short) ((32 << 5) | 31), last.getShort());
        assertEquals(0, last.getShort());

        ByteBuffer column = ByteBuffer.wrap(new ImageData(image).getSendImageDataByColumn(249, 0, 1, 2).get(0));
        assertHead(column, 249, 0, 1, 2);
        assertEquals((short) 0xF800, column.getShort());
    }

    @Test
    public void wakeCommandIsTheHeadThen0x41() {
        assertArrayEquals(new byte[] {(byte) 0xAA, 0x55, 0x33, 0x41, 0, 0}, ConsUtil.getP41Data());
    }

    private static void assertHead(ByteBuffer packet, int x, int y, int w, int h) {
        // Leaves the buffer at the first pixel, so callers read pixel data next.
        byte[] head = new byte[4];
        packet.get(head);
        assertArrayEquals(new byte[] {(byte) 0xAA, 0x55, 0x33, 0x01}, head);
        assertEquals(x, packet.getShort());
        assertEquals(y, packet.getShort());
        assertEquals(w, packet.getShort());
        assertEquals(h, packet.getShort());
    }
}
