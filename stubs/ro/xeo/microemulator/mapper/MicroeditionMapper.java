// Small replacement for the outside MicroeditionMapper: loads the named resource as an Image.
package ro.xeo.microemulator.mapper;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class MicroeditionMapper {

    public static Image createImage(String name) throws IOException {
        return Image.createImage(name);
    }
}
