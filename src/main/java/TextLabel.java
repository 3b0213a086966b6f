/**
 * Holds text at a position with a lifetime; show() sets all four, casting coordinates to short.
 */
final class TextLabel {

    String text = "";
    short x;
    short y;
    int lifetime = 0;

    public final void show(String text, int x, int y, int lifetime) {
        this.text = text;
        this.x = (short) x;
        this.y = (short) y;
        this.lifetime = lifetime;
    }
}
