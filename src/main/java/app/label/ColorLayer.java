package app.label;

/**
 * One colour band of a multi-colour ribbon: its colour, and its offset and width across the label
 * in mm.
 */
public class ColorLayer {
    public int color;
    public float offset;
    public float width;
}
