/**
 * Holds an x, y pair plus hits and kind; the constructor sets only x and y.
 */
class Point {

    int x;
    int y;
    int hits;
    int kind;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
