package magician.app.slowmotionvideomaker.model;

/**
 * An image on the device and whether the user has selected it in the image grid.
 */
public class Image {
    public String path;
    /**
     * This starts false, so a new image is unselected.
     */
    public boolean isSelected;
}
