package magician.app.slowmotionvideomaker.utils;

/**
 * The field is static, so the pick outlives the screen that set it.
 */
public class ConstantFlag {
    /**
     * Grid position of the filter effect picked on the filter screen, -1 while none is picked.
     */
    public static int selectedEffect = -1;
}
