package magician.app.slowmotionvideomaker.model;

/**
 * A device video from MediaStore, with its duration as shown in the grid.
 */
public class VideoModel {
    public long id;
    public String title;
    public String path;
    /**
     * Display text, not a number, so it can't be used for arithmetic.
     */
    public String duration;

    public VideoModel(long id, String title, String path, String duration) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.duration = duration;
    }
}
