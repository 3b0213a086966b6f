/**
 * Three text lines with a box position and display duration, filled by setMessage.
 */
final class MessageBox {
    String[] lines = new String[3];
    short boxX;
    short boxY;
    int duration = 0;
    public String tag;
}
