/*
 * Checks that quitting stores language, difficulty, unlocked maps and best scores, and that a new
 * GameScreen on the same MIDlet reads them back. Keys choose German and difficulty 2, the test
 * adds one unlock and one best score in row 2, and the last menu entry ends the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SaveAndQuitTest {

    @Test
    public void quitStoresProgressAndTheNextStartHasIt() throws Exception {
        Phone.menu();
        DungeonBoard world = Phone.world;
        // 8,5,5 picks German and 5 closes the message; the next keys pick difficulty 2.
        Phone.keys("8555");
        Phone.keys("88885885");
        Phone.keys("5");
        world.unlocked[2][1] = true;
        world.bestScores[2][0] = 77;
        Phone.keys("88888");
        Phone.screen.keyPressed(Canvas.KEY_NUM5);
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());

        // naechster Start: neuer Bildschirm, Sprache noch nicht gesetzt
        TextResources.language = -1;
        GameScreen next = new GameScreen(Phone.midlet);
        Graphics g = Image.createImage(176, 208).getGraphics();
        for (int i = 0; i < 300 && next.world.state != 1; i++) {
            // The loop sets state -3 to 0 by hand so the new screen moves on to its menu.
            if (next.world.state == -3) {
                next.world.state = 0;
            }
            next.paint(g);
        }
        assertEquals(0, TextResources.language);
        assertEquals("Kartenwahl", TextResources.menuTexts[0][0]);
        assertEquals(0, next.world.menu);
        assertEquals(2, next.world.difficulty);
        assertTrue(next.world.unlocked[2][1]);
        assertFalse(next.world.unlocked[2][2]);
        assertEquals(77, next.world.bestScores[2][0]);
    }
}
