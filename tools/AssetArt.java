import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;

/**
 * Writes the placeholder art that the app opens from its assets (one solid shape each) into the
 * build's assets folder, from a list of "path width height RRGGBB" lines. Kept as a list rather
 * than as binary files so that the tree holds text only.
 *   java tools/AssetArt.java src/main/asset-art.txt target/android/assets
 */
public class AssetArt {
    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 4 || f[0].startsWith("#")) continue;
            int w = Integer.parseInt(f[1]), h = Integer.parseInt(f[2]);
            int rgb = 0xFF000000 | Integer.parseInt(f[3], 16);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            // a filled rounded box with a clear margin
            int m = Math.max(1, Math.min(w, h) / 8);
            for (int y = m; y < h - m; y++) for (int x = m; x < w - m; x++) image.setRGB(x, y, rgb);
            File out = new File(args[1], f[0]);
            out.getParentFile().mkdirs();
            ImageIO.write(image, "png", out);
        }
    }
}
