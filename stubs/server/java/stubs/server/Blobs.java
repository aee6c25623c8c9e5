// Stand-in for the app's web API server (not the real service): the generated files it serves.
package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

/** ROMs, event snapshots, manuals and icons, made the same each time from their ids. */
final class Blobs {
    private Blobs() {
    }

    /** 32 KiB of bytes that depend only on the game id. */
    static byte[] rom(long gameId) {
        return pattern(32 * 1024, gameId * 7919);
    }

    /**
     * The start state of an event board, as the emulator stand-in (stubs/native/emulators.c) saves
     * one: "ES", console, version 1, the hash of the ROM (then of the MSX BIOS), frame 0, the
     * square in the middle of the screen, score 0.
     */
    static byte[] snapshot(long gameId, String kind, byte[] bios) {
        int console = List.of("GG", "MSX1", "MSX2", "NES").indexOf(kind) + 1;
        int hash = 0x811C9DC5;
        for (byte b : rom(gameId)) hash = (hash ^ (b & 0xFF)) * 16777619;
        for (byte b : bios) hash = (hash ^ (b & 0xFF)) * 16777619;
        int width = console == 1 ? 160 : 256;
        int height = console == 1 ? 144 : 240;
        return ByteBuffer.allocate(32).put(new byte[] {'E', 'S', (byte) console, 1}).putInt(hash).putInt(0)
                .putInt((width - 16) / 2).putInt((height - 16) / 2).array();
    }

    private static byte[] pattern(int size, long seed) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (seed * 131 + i * 17 + (i >> 8));
        }
        return b;
    }

    /** A PDF of one page per line, each showing its line of ASCII text. */
    static byte[] pdf(String... lines) {
        String[] objects = new String[3 + 2 * lines.length];
        StringBuilder kids = new StringBuilder();
        objects[0] = "<< /Type /Catalog /Pages 2 0 R >>";
        objects[2] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>";
        for (int i = 0; i < lines.length; i++) {
            String content = "BT /F1 24 Tf 72 720 Td (" + lines[i].replaceAll("[()\\\\]", "") + ") Tj ET";
            objects[3 + 2 * i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents " + (5 + 2 * i)
                    + " 0 R /Resources << /Font << /F1 3 0 R >> >> >>";
            objects[4 + 2 * i] = "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream";
            kids.append(i > 0 ? " " : "").append(4 + 2 * i).append(" 0 R");
        }
        objects[1] = "<< /Type /Pages /Kids [" + kids + "] /Count " + lines.length + " >>";
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A square PNG of one colour, shaded by the user id. */
    static byte[] png(int size, int rgb, long userId) {
        int[] pixels = new int[size * size];
        Arrays.fill(pixels, rgb ^ (int) (userId * 0x050301 & 0x3f3f3f));
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, size, size, pixels, 0, size);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
