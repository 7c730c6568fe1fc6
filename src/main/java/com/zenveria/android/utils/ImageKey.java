/*
 * An immutable value key for an image request that combines the image name with a width and
 * height. Equality and hashing cover all three fields, so it can serve as a map key. The same
 * image at two sizes gives two distinct keys.
 */
package com.zenveria.android.utils;

/**
 * Key of an image to fetch: its url (or other name) and the size it is wanted at.
 */
public class ImageKey {

    private final String image;
    private final int width;
    private final int height;

    public ImageKey(final String image, final int width, final int height) {
        this.image = image;
        this.width = width;
        this.height = height;
    }

    public String getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int hashCode() {
        // A null image hashes as 0. Each size field is folded in with the usual multiply-by-31
        // step, so the keys ("a", 100, 200) and ("a", 200, 100) get different hashes.
        int result = image == null ? 0 : image.hashCode();
        result = 31 * result + width;
        return 31 * result + height;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class is compared, so an instance of a subclass never equals an ImageKey, even
        // with the same fields.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final ImageKey other = (ImageKey) obj;
        // A null image equals only another null image, and the two sizes must match exactly.
        return width == other.width && height == other.height
                && (image == null ? other.image == null : image.equals(other.image));
    }

    @Override
    public String toString() {
        return "ImageKey[image=" + image + ",width=" + width + ",height=" + height + "]";
    }
}
