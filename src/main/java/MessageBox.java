final class MessageBox {
    String[] lines = new String[3];
    short boxX;
    short boxWidth;
    int duration = 0;
    public String tag;
}
