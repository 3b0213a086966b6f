/*
 * Follows a first start with no saved data. The start states -3, -2 and -1 all appear, and 5 is
 * pressed in state -1; the menu then asks for the language (menu 2) and after that the difficulty
 * (menu 5). Finally the MIDlet is paused and resumed twice, and scheduling a task on the timer
 * from the first resume checks that this timer was cancelled.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstStartPlaysTheIntroThenAsksForLanguageAndDifficulty() throws Exception {
        Phone.start();
        DungeonBoard world = Phone.world;
        List<Integer> seen = new ArrayList<Integer>();
        // The loop collects each state it passes and stops at the first state of 0 or above.
        for (int i = 0; i < 300 && world.state < 0; i++) {
            if (!seen.contains(world.state)) {
                seen.add(world.state);
            }
            if (world.state == -1) {
                Phone.keys("5");
            } else {
                Phone.frame();
            }
        }
        assertTrue(seen.toString(), seen.contains(-3) && seen.contains(-2) && seen.contains(-1));
        // das Bild des Baumeisters ist geladen: 7 x 2 Felder zu 16 x 24
        assertEquals(16, world.decorations[0].frameWidth);
        assertEquals(24, world.decorations[0].frameHeight);
        assertEquals(1, world.state);
        // nichts gespeichert: Sprachmenue
        assertEquals(-1, TextResources.language);
        assertEquals(2, world.menu);
        // 8,5 picks English, and 5 leaves the message for the difficulty menu.
        Phone.keys("85");
        assertEquals("language changed\nto\nenglish", world.statusText);
        Phone.keys("5");
        assertEquals(5, world.menu);

        // das Telefon pausiert und setzt zweimal fort: der Takt der ersten Fortsetzung ruht danach
        Field timer = towerAttack_ML_176x208_Nokia_MIDP2.class.getDeclaredField("timer");
        timer.setAccessible(true);
        // Each startApp stores a new Timer in the timer field, so the timer from the first resume
        // is kept to check it later.
        Phone.midlet.pauseApp();
        Phone.midlet.startApp();
        Timer resumed = (Timer) timer.get(Phone.midlet);
        Phone.midlet.pauseApp();
        Phone.midlet.startApp();
        ((Timer) timer.get(Phone.midlet)).cancel();
        try {
            // Timer.schedule throws IllegalStateException on a cancelled Timer, so reaching fail
            // means the timer from the first resume still runs.
            resumed.schedule(new TimerTask() {
                public void run() {
                }
            }, 0L);
            fail("the timer of the first resume still runs");
        } catch (IllegalStateException cancelled) {
        }
    }
}
