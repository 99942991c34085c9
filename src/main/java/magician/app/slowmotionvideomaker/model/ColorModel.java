package magician.app.slowmotionvideomaker.model;

/**
 * One cell of the text colour grid: the colour and whether it is the chosen one.
 */
public class ColorModel {
    private int color;
    private boolean selected;

    public int getColor() {
        return color;
    }

    /**
     * A packed ARGB colour int, the form Android colour values take.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
