/**
 * Stores the given kind and variant in animFrames at a column and row passed to Point, with a
 * frame counter and frame size.
 */
final class Decoration extends Point {
    short frame = 0;
    byte[] animFrames = new byte[]{0, 0};
    public String tag2;
    int frameWidth;
    int frameHeight;
    
    public Decoration(int col, int row, byte kind, byte variant) {
        super(col, row);
        this.animFrames[0] = kind;
        this.animFrames[1] = variant;
    }
}
