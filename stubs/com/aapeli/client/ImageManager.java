// Replacement of the framework's image loader: images come from the classpath folder /picture/ (the game's
// jar, its code base), loaded at once; the key of an image is its file name without the extension.
package com.aapeli.client;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class ImageManager {
    private final Map<String, BufferedImage> images = new HashMap<>();
    private final Map<String, Image[][]> pieces = new HashMap<>();

    public synchronized void defineImage(String file) {
        String key = file.lastIndexOf('.') > 0 ? file.substring(0, file.lastIndexOf('.')) : file;
        ImageIO.setUseCache(false); // a sandboxed applet may not write the cache's temporary files
        try (InputStream in = ImageManager.class.getResourceAsStream("/picture/" + file)) {
            BufferedImage image = in == null ? null : ImageIO.read(in);
            if (image == null) {
                System.err.println("ImageManager: no image /picture/" + file);
                return;
            }
            images.put(key, image);
        } catch (IOException e) {
            System.err.println("ImageManager: cannot read /picture/" + file + ": " + e);
        }
    }

    public synchronized Image get(String key) {
        Image image = images.get(key);
        if (image == null) {
            System.err.println("ImageManager: image '" + key + "' was never defined");
        }
        return image;
    }

    // A row of n equal pieces.
    public Image[] separateImages(String key, int n) {
        return separateImages(key, n, 1)[0];
    }

    // The image cut into columns x rows equal pieces, as [row][column].
    public synchronized Image[][] separateImages(String key, int columns, int rows) {
        String id = key + ':' + columns + 'x' + rows;
        Image[][] cut = pieces.get(id);
        if (cut == null) {
            BufferedImage image = images.get(key);
            if (image == null) {
                throw new IllegalArgumentException("ImageManager: image '" + key + "' was never defined");
            }
            int w = image.getWidth() / columns;
            int h = image.getHeight() / rows;
            cut = new Image[rows][columns];
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < columns; c++) {
                    cut[r][c] = image.getSubimage(c * w, r * h, w, h);
                }
            }
            pieces.put(id, cut);
        }
        Image[][] copy = new Image[rows][];
        for (int r = 0; r < rows; r++) {
            copy[r] = cut[r].clone();
        }
        return copy;
    }

    public int getWidth(Image image) {
        return image.getWidth(null);
    }

    public int getHeight(Image image) {
        return image.getHeight(null);
    }
}
