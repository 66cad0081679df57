// Part of the replacement of the app's HTTP backend (see Backend.java): a tiny PNG writer for the
// captcha image (Public/verify) and the background pictures the backend hands out. Pure JDK
// (zlib + CRC32), no AWT, so it also works on a headless machine without fonts.
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Png {

    private Png() {
    }

    /** 5x7 pixel shapes of the digits 0-9, one string per row, '#' is ink. */
    private static final String[][] DIGITS = {
            {" ### ", "#   #", "#  ##", "# # #", "##  #", "#   #", " ### "},
            {"  #  ", " ##  ", "  #  ", "  #  ", "  #  ", "  #  ", " ### "},
            {" ### ", "#   #", "    #", "   # ", "  #  ", " #   ", "#####"},
            {"#####", "   # ", "  #  ", "   # ", "    #", "#   #", " ### "},
            {"   # ", "  ## ", " # # ", "#  # ", "#####", "   # ", "   # "},
            {"#####", "#    ", "#### ", "    #", "    #", "#   #", " ### "},
            {"  ## ", " #   ", "#    ", "#### ", "#   #", "#   #", " ### "},
            {"#####", "    #", "   # ", "  #  ", " #   ", " #   ", " #   "},
            {" ### ", "#   #", "#   #", " ### ", "#   #", "#   #", " ### "},
            {" ### ", "#   #", "#   #", " ####", "    #", "   # ", " ##  "},
    };

    /**
     * Draws the digits of code (0-9 only) big enough to read, on a light background with noise
     * lines and dots, each digit in its own dark colour and shifted up or down a little.
     */
    static byte[] captcha(String code, Random random) {
        final int scale = 4;
        final int glyphW = 5 * scale;
        final int step = glyphW + 8;
        final int width = 8 + step * code.length();
        final int height = 7 * scale + 16;
        int[] rgb = new int[width * height];
        int background = 0xE0E0E0 + random.nextInt(0x1F) * 0x010101;
        java.util.Arrays.fill(rgb, background);
        for (int i = 0; i < 5; i++) {
            line(rgb, width, height, random.nextInt(width), random.nextInt(height),
                    random.nextInt(width), random.nextInt(height), randomColor(random, 0x80, 0x60));
        }
        for (int i = 0; i < code.length(); i++) {
            String[] glyph = DIGITS[code.charAt(i) - '0'];
            int color = randomColor(random, 0x10, 0x60);
            int x0 = 8 + i * step + random.nextInt(5) - 2;
            int y0 = 4 + random.nextInt(9);
            for (int gy = 0; gy < 7; gy++) {
                for (int gx = 0; gx < 5; gx++) {
                    if (glyph[gy].charAt(gx) != '#') {
                        continue;
                    }
                    for (int dy = 0; dy < scale; dy++) {
                        for (int dx = 0; dx < scale; dx++) {
                            set(rgb, width, height, x0 + gx * scale + dx, y0 + gy * scale + dy, color);
                        }
                    }
                }
            }
        }
        for (int i = 0; i < width * height / 25; i++) {
            rgb[random.nextInt(rgb.length)] = randomColor(random, 0x40, 0xA0);
        }
        return encode(width, height, rgb);
    }

    /** A plain picture of one colour with a darker band across the middle. */
    static byte[] banner(int width, int height, int color) {
        int[] rgb = new int[width * height];
        int dark = ((color >> 1) & 0x7F7F7F);
        for (int y = 0; y < height; y++) {
            boolean band = y >= height * 2 / 5 && y < height * 3 / 5;
            java.util.Arrays.fill(rgb, y * width, (y + 1) * width, band ? dark : color);
        }
        return encode(width, height, rgb);
    }

    private static int randomColor(Random random, int base, int range) {
        return ((base + random.nextInt(range)) << 16) | ((base + random.nextInt(range)) << 8)
                | (base + random.nextInt(range));
    }

    private static void set(int[] rgb, int width, int height, int x, int y, int color) {
        if (x >= 0 && y >= 0 && x < width && y < height) {
            rgb[y * width + x] = color;
        }
    }

    private static void line(int[] rgb, int width, int height, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0);
        int dy = -Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx + dy;
        while (true) {
            set(rgb, width, height, x0, y0, color);
            if (x0 == x1 && y0 == y1) {
                break;
            }
            int e2 = 2 * err;
            if (e2 >= dy) {
                err += dy;
                x0 += sx;
            }
            if (e2 <= dx) {
                err += dx;
                y0 += sy;
            }
        }
    }

    /** 8-bit RGB, no interlace, filter 0 on every row. */
    static byte[] encode(int width, int height, int[] rgb) {
        byte[] raw = new byte[height * (1 + width * 3)];
        int k = 0;
        for (int y = 0; y < height; y++) {
            raw[k++] = 0;
            for (int x = 0; x < width; x++) {
                int c = rgb[y * width + x];
                raw[k++] = (byte) (c >> 16);
                raw[k++] = (byte) (c >> 8);
                raw[k++] = (byte) c;
            }
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            zipped.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89);
        out.write('P');
        out.write('N');
        out.write('G');
        out.write(0x0D);
        out.write(0x0A);
        out.write(0x1A);
        out.write(0x0A);
        byte[] header = new byte[13];
        putInt(header, 0, width);
        putInt(header, 4, height);
        header[8] = 8;  // bit depth
        header[9] = 2;  // colour type: truecolour
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.write(len, 0, 4);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] crcBytes = new byte[4];
        putInt(crcBytes, 0, (int) crc.getValue());
        out.write(crcBytes, 0, 4);
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
