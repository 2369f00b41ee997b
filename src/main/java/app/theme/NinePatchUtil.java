/*
 * Builds and reads Android nine-patch chunk bytes for bitmaps whose nine-patch marks are still
 * drawn in a one-pixel border. When a decoded bitmap carries no chunk, decodeNinePatch asks
 * encodeNinePatch to scan the top and left border for stretch divisions, and writePadding to scan
 * the bottom and right border for padding. It then crops the border and stores the chunk in the
 * bitmap. Every int in the chunk is little-endian, written by writeInt or putInt and read back by
 * readInt.
 */
package app.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * Nine-Patch util class
 *
 */
public class NinePatchUtil {

    /**
     * Reads the four padding ints at offsets 12, 16, 20 and 24, the same offsets writePadding
     * fills.
     */
    public static void readPadding(byte[] chunk, Rect padding) {
        padding.left = readInt(chunk, 12);
        padding.right = readInt(chunk, 16);
        padding.top = readInt(chunk, 20);
        padding.bottom = readInt(chunk, 24);
    }

    public static Bitmap decodeNinePatch(InputStream input) throws IOException, IllegalAccessException, NoSuchFieldException {
        Bitmap bitmap = BitmapFactory.decodeStream(input);
        // A bitmap that already has a chunk is returned unchanged. Cropping one pixel from each
        // side turns a 20x20 image into 18x18.
        if (null == bitmap.getNinePatchChunk()) {
            byte[] ninePatchChunk = encodeNinePatch(bitmap);
            if (NinePatch.isNinePatchChunk(ninePatchChunk)) {
                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
                bitmap.recycle();
                bitmap = newBitmap;

                Class<?> clazz = bitmap.getClass();
                // Puts the chunk into the private field by reflection; NoSuchFieldException is
                // thrown where that field does not exist.
                Field declaredField = clazz.getDeclaredField("mNinePatchChunk");
                declaredField.setAccessible(true);
                declaredField.set(bitmap, ninePatchChunk);
            }
        }
        return bitmap;
    }

    public static byte[] encodeNinePatch(Bitmap bitmap) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int[] pixels;
        int last = 0;
        int size = 0;
        // set nine patch chunk header
        for (int i = 0; i < 32; i++) {
            output.write(0);
        }
        // fetch horizontal caps.
        pixels = new int[width - 2];
        bitmap.getPixels(pixels, 0, width, 1, 0, width - 2, 1);
        boolean leftFlag = pixels[0] == Color.BLACK;
        boolean rightFlag = pixels[pixels.length - 1] == Color.BLACK;
        // horizontal #0
        for (int i = 0; i < pixels.length; i++) {
            if (last != pixels[i]) {
                size++;
                writeInt(output, i);
                last = pixels[i];
            }
        }
        // A black run reaching the end gets a closing division at pixels.length.
        if (rightFlag) {
            size++;
            writeInt(output, pixels.length);
        }
        int horizontalDivs = size;
        // horizontal colors count
        int colorsCount = size + 1;
        if (leftFlag) {
            colorsCount--;
        }
        if (rightFlag) {
            colorsCount--;
        }
        // fetch vertical caps
        pixels = new int[height - 2];
        // A stride of 1 packs the left border column, rows 1 to height-2, into consecutive array
        // slots.
        bitmap.getPixels(pixels, 0, 1, 0, 1, 1, height - 2);
        leftFlag = pixels[0] == Color.BLACK;
        rightFlag = pixels[pixels.length - 1] == Color.BLACK;
        last = 0;
        size = 0;
        // vertical #1
        for (int i = 0; i < pixels.length; i++) {
            if (last != pixels[i]) {
                size++;
                writeInt(output, i);
                last = pixels[i];
            }
        }
        if (rightFlag) {
            size++;
            writeInt(output, pixels.length);
        }
        // vertical colors count
        int vcolorsCount = size + 1;
        if (leftFlag) {
            vcolorsCount--;
        }
        if (rightFlag) {
            vcolorsCount--;
        }
        // colors count
        colorsCount *= vcolorsCount;
        // Writes one int of value 1 for each region, horizontal count times vertical count.
        for (int i = 0; i < colorsCount; i++) {
            writeInt(output, 1);
        }
        byte[] chunk = output.toByteArray();
        chunk[0] = 1;
        // The byte casts keep only the low 8 bits of each count.
        chunk[1] = (byte) horizontalDivs;
        chunk[2] = (byte) size;
        chunk[3] = (byte) colorsCount;

        // fetch padding
        writePadding(bitmap, chunk);
        return chunk;
    }

    private static void writePadding(Bitmap bitmap, byte[] chunk) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels;

        // Padding left
        pixels = new int[width - 2];
        // Scans the bottom row, columns 1 to width-2. If there is no black pixel, the padding
        // stays 0 from the header.
        bitmap.getPixels(pixels, 0, pixels.length, 1, height - 1, pixels.length, 1);
        for (int i = 0; i < pixels.length; ++i) {
            if (Color.BLACK == pixels[i]) {
                putInt(chunk, 12, i);
                break;
            }
        }

        // padding right
        for (int i = pixels.length - 1; i >= 0; --i) {
            if (Color.BLACK == pixels[i]) {
                putInt(chunk, 16, (pixels.length - i - 1));
                break;
            }
        }

        // padding top
        pixels = new int[height - 2];
        // Scans the right column, rows 1 to height-2, for top and bottom padding.
        bitmap.getPixels(pixels, 0, 1, width - 1, 1, 1, pixels.length);
        for (int i = 0; i < pixels.length; ++i) {
            if (Color.BLACK == pixels[i]) {
                putInt(chunk, 20, i);
                break;
            }
        }

        // padding bottom
        for (int i = pixels.length - 1; i >= 0; --i) {
            if (Color.BLACK == pixels[i]) {
                putInt(chunk, 24, (pixels.length - i - 1));
                break;
            }
        }
    }

    /**
     * Bytes 0x2C, 0x01, 0x00, 0x00 read back as 300.
     */
    private static int readInt(byte[] chunk, int offset) {
        return ((chunk[offset + 0] & 0xFF) |
                ((chunk[offset + 1] & 0xFF) << 8) |
                ((chunk[offset + 2] & 0xFF) << 16) |
                ((chunk[offset + 3] & 0xFF) << 24));
    }

    private static void writeInt(OutputStream output, int value) throws IOException {
        // little endian
        output.write(((value >> 0) & 0x0FF));
        output.write(((value >> 8) & 0x0FF));
        output.write(((value >> 16) & 0x0FF));
        output.write(((value >> 24) & 0x0FF));
    }

    private static void putInt(byte[] chunk, int offset, int value) {
        chunk[offset + 0] = (byte) (value >> 0);
        chunk[offset + 1] = (byte) (value >> 8);
        chunk[offset + 2] = (byte) (value >> 16);
        chunk[offset + 3] = (byte) (value >> 24);
    }
}
