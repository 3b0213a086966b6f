// Stand-in for the Nokia UI API's FullCanvas, which only the phone's firmware holds:
// a plain MIDP Canvas that takes the whole screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    /**
     * Accepts commands; Nokia's FullCanvas throws on addCommand.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
