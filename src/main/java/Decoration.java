final class Decoration extends Point {
    short cost = 0;
    byte[] animFrames = new byte[]{0, 0};
    public String tag2;
    int frameWidth;
    int frameHeight;
    
    public Decoration(int col, int row, byte kind, byte variant) {
        super(7, 2);
        this.animFrames[0] = 0;
        this.animFrames[1] = 5;
    }
}
