/*
 * Copies a Bitmap's pixels into an int array, recolours single pixels in place, and cuts a
 * rectangle of that array into RGB565 packets for the device link. Each packet holds
 * ConsUtil.head, the SendImage command, four big-endian shorts for position and size, up to 249
 * pixel shorts and a closing zero short. getSendImageDataByRow cuts along rows and
 * getSendImageDataByColumn along columns. Recolouring changes only the array, and getBitmap builds
 * a new bitmap from it and recycles the one given to the constructor.
 */
package com.ralsaza.util;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.LinkedList;

public class ImageData {
    private int R, G, B;
    private int[] pixels;
    private int alpha = 0xFF000000;
    /**
     * Divisors that map 8-bit channels onto the 5-bit red and blue range and the 6-bit green range
     * of RGB565.
     */
    private float rbScale = 255f / 31f;
    /**
     * Most pixels per packet; a full packet is 249 * 2 + 14 = 512 bytes.
     */
    private final int maxSendPixs = 249;

    private float gScale = 255f / 63f;

    private Bitmap mBitmap;
    public int width, height;

    public ImageData(Bitmap bitmap) {
        this.mBitmap = bitmap;
        width = mBitmap.getWidth();
        height = mBitmap.getHeight();
        // Row-major copy, so pixel (x, y) sits at index y * width + x; later edits change only
        // this array.
        pixels = new int[width * height];
        mBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    public int getRComponent(int widthPx, int heightPx) {
        return (getRGB(widthPx, heightPx) & 0xFF0000) >> 16;
    }

    public int getGComponent(int widthPx, int heightPx) {
        return (getRGB(widthPx, heightPx) & 0xFF00) >> 8;
    }

    public int getBComponent(int widthPx, int heightPx) {
        return getRGB(widthPx, heightPx) & 0xFF;
    }

    public int getRGB(int widthPx, int heightPx) {
        // With width 100, (5, 2) reads index 205; x must stay below width, since a larger x lands
        // in the next row.
        return pixels[heightPx * width + widthPx];
    }

    public short getRGB565(int widthPx, int heightPx) {
        // Each channel is scaled and rounded. Red 255 gives 255 / 8.23 + 0.5, truncated to 31,
        // green 128 gives 32 and blue 0 gives 0, so the result is (31 << 11) | (32 << 5) = 0xFC00,
        // a negative short.
        return (short) (((int) (getRComponent(widthPx, heightPx) / rbScale + 0.5f) << 11) | ((int) (getGComponent(widthPx, heightPx) / gScale + 0.5f) << 5) | ((int) (getBComponent(widthPx, heightPx) / rbScale + 0.5f)));
    }

    public LinkedList<byte[]> getSendImageDataByRow(int left, int top, int imgWidth, int imgHeight) {
        LinkedList<byte[]> datas = new LinkedList<byte[]>();
        // Packets per row is imgWidth / 249 rounded up: a width of 500 gives three packets of 249,
        // 249 and 2 pixels, and a width of 0 gives none.
        int remainder = imgWidth % maxSendPixs;
        int widthCount;
        if (remainder == 0) {
            widthCount = imgWidth / maxSendPixs;
        } else {
            widthCount = imgWidth / maxSendPixs + 1;
        }
        // Packets are added top row first and left to right within a row; the rectangle must lie
        // inside the bitmap.
        for (int i = 0; i < imgHeight; ++i) {
            for (int j = 0; j < widthCount; ++j) {
                ByteBuffer byteBuffer;
                // Only the last packet of a row is short, and only when the width is not a
                // multiple of 249.
                if (j >= widthCount - 1 && remainder != 0) {
                    // The 14 extra bytes hold the head, the SendImage command, four shorts and the
                    // closing zero short.
                    byteBuffer = ByteBuffer.allocate(imgWidth % maxSendPixs * 2 + 14);
                    byteBuffer.put(ConsUtil.head);
                    byteBuffer.put((byte) ConsUtil.SendImage);
                    // Fields per packet are start x, row y, pixel count, then 1 as height.
                    // getSendImageDataByColumn swaps the last two.
                    byteBuffer.putShort((short) ((j * maxSendPixs + left) & 0xFFFF));
                    byteBuffer.putShort((short) ((top + i) & 0xFFFF));
                    byteBuffer.putShort((short) (remainder & 0xFFFF));
                    byteBuffer.putShort((short) 0x01);
                    for (int k = 0; k < remainder; ++k) {
                        byteBuffer.putShort((short) (getRGB565(j * maxSendPixs + left + k, top + i) & 0xFFFF));
                    }
                } else {
                    byteBuffer = ByteBuffer.allocate(maxSendPixs * 2 + 14);
                    byteBuffer.put(ConsUtil.head);
                    byteBuffer.put((byte) ConsUtil.SendImage);
                    byteBuffer.putShort((short) ((j * maxSendPixs + left) & 0xFFFF));
                    byteBuffer.putShort((short) ((top + i) & 0xFFFF));
                    byteBuffer.putShort((short) (maxSendPixs & 0xFFFF));
                    byteBuffer.putShort((short) 0x01);
                    for (int k = 0; k < maxSendPixs; ++k) {
                        byteBuffer.putShort((short) (getRGB565(j * maxSendPixs + left + k, top + i) & 0xFFFF));
                    }
                }
                byteBuffer.putShort((short) 0x0000);
                datas.add(byteBuffer.array());
            }
        }
        return datas;

    }

    public LinkedList<byte[]> getSendImageDataByColumn(int left, int top, int imgWidth, int imgHeight) {
        LinkedList<byte[]> datas = new LinkedList<byte[]>();
        // Cuts the same way as by row with width and height swapped: packets run column by column
        // from the left, top to bottom, and the size fields are written as 1 then the pixel count.
        int remainder = imgHeight % maxSendPixs;
        int heightCount;
        if (remainder == 0) {
            heightCount = imgHeight / maxSendPixs;
        } else {
            heightCount = imgHeight / maxSendPixs + 1;
        }
        for (int i = 0; i < imgWidth; ++i) {
            for (int j = 0; j < heightCount; ++j) {
                ByteBuffer byteBuffer;
                if (j >= heightCount - 1 && remainder != 0) {
                    byteBuffer = ByteBuffer.allocate(imgHeight % maxSendPixs * 2 + 14);
                    byteBuffer.put(ConsUtil.head);
                    byteBuffer.put((byte) ConsUtil.SendImage);
                    byteBuffer.putShort((short) ((left + i) & 0xFFFF));
                    byteBuffer.putShort((short) ((j * maxSendPixs + top) & 0xFFFF));
                    byteBuffer.putShort((short) (0x01));
                    byteBuffer.putShort((short) (remainder & 0xFFFF));
                    for (int k = 0; k < remainder; ++k) {
                        byteBuffer.putShort((short) (getRGB565(left + i, j * maxSendPixs + top + k) & 0xFFFF));
                    }
                } else {
                    byteBuffer = ByteBuffer.allocate(maxSendPixs * 2 + 14);
                    byteBuffer.put(ConsUtil.head);
                    byteBuffer.put((byte) ConsUtil.SendImage);
                    byteBuffer.putShort((short) ((left + i) & 0xFFFF));
                    byteBuffer.putShort((short) ((j * maxSendPixs + top) & 0xFFFF));
                    byteBuffer.putShort((short) 0x01);
                    byteBuffer.putShort((short) (maxSendPixs & 0xFFFF));
                    for (int k = 0; k < maxSendPixs; ++k) {
                        byteBuffer.putShort((short) (getRGB565(left + i, j * maxSendPixs + top + k) & 0xFFFF));
                    }
                }
                byteBuffer.putShort((short) 0x0000);
                datas.add(byteBuffer.array());
            }
        }
        return datas;
    }

    public void replaceColor(int x, int y) {
        this.R = getRComponent(x, y);
        this.G = getGComponent(x, y);
        this.B = getBComponent(x, y);
        // Any of eight exact RGB triples becomes black. The pixel is written back either way,
        // which also makes its alpha fully opaque.
        if ((R == 0x51 && G == 0x65 && B == 0x6F) ||
                (R == 0x4B && G == 0x60 && B == 0x6D) ||
                (R == 0x2D && G == 0x5F && B == 0x4A) ||
                (R == 0x4F && G == 0x72 && B == 0x6A) ||
                (R == 0x23 && G == 0x50 && B == 0x44) ||
                (R == 0x5F && G == 0x57 && B == 0x56) ||
                (R == 0x4E && G == 0x70 && B == 0x62) ||
                (R == 0x4F && G == 0x68 && B == 0x74)) {
            this.R = this.G = this.B = 0x00;
        }
        setPixelColor(x, y, R, G, B);
    }

    public void setPixelColor(int widthPx, int heightPx, int R, int G, int B) {
        // Channels are expected in 0 to 255; a larger value would spill into the neighbouring
        // channel's bits.
        pixels[heightPx * width + widthPx] = alpha | (R << 16) | (G << 8) | B;
    }

    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // The bitmap passed to the constructor is recycled here and must not be used afterwards;
        // the pixels array stays in place.
        mBitmap.recycle();
        return bitmap;
    }

}
