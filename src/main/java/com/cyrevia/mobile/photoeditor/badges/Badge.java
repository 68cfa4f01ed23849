/*
 * Pairs a fixed image URL and position with a public, mutable padding that the constructor leaves
 * null. EMPTY and PERMISSION hold identical contents, a null URL and position (0, 0), so they can
 * be told apart only by reference and not by their fields.
 */
package com.cyrevia.mobile.photoeditor.badges;

/**
 * A geo badge laid over the photo: its image URL, where it sits (fractions of the free space) and
 * its padding in dp. EMPTY (no badge) and PERMISSION (location not allowed) are placeholders.
 */
public class Badge {
    public static final Badge EMPTY = new Badge(null, new BadgePosition(0, 0));
    public static final Badge PERMISSION = new Badge(null, new BadgePosition(0, 0));

    private final String imageUrl;
    private final BadgePosition position;
    /**
     * Not set by the constructor, so it stays null until a caller assigns it.
     */
    public BadgePadding padding;

    public Badge(String imageUrl, BadgePosition position) {
        this.imageUrl = imageUrl;
        this.position = position;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public BadgePosition getPosition() {
        return position;
    }

    public static class BadgePosition {
        public final float x;
        public final float y;

        public BadgePosition(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    public static class BadgePadding {
        public float left;
        public float top;
        public float right;
        public float bottom;
    }
}
