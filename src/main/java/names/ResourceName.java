/*
 * Turns a face style into the drawable-name prefix that FaceImage.show joins to a face number.
 */
package names;

public final class ResourceName {
    /**
     * The drawable-name prefix of a face style: "star" gives "star_", whose faces are "star_1" to
     * "star_6".
     */
    public static String prefix(String style) {
        return style + "_";
    }
}
