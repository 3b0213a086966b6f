import java.lang.reflect.Field;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Startet das Spiel im kopflosen MicroEmulator und gibt Tasten, Bilder und Ticks einzeln. */
final class Phone {

    static towerAttack_ML_176x208_Nokia_MIDP2 midlet;
    static GameScreen screen;
    static DungeonBoard world;
    static GameTickTask task;

    static synchronized void start() throws Exception {
        if (midlet != null) {
            return;
        }
        Headless.main(new String[] {"--usesystemclassloader", "towerAttack_ML_176x208_Nokia_MIDP2"});
        Field timer = towerAttack_ML_176x208_Nokia_MIDP2.class.getDeclaredField("timer");
        timer.setAccessible(true);
        // Waits up to 400 × 25 ms for the MIDlet to exist and start its timer.
        for (int i = 0; i < 400 && (midlet == null || timer.get(midlet) == null); i++) {
            Thread.sleep(25);
            if (MIDletBridge.getCurrentMIDlet() instanceof towerAttack_ML_176x208_Nokia_MIDP2) {
                midlet = (towerAttack_ML_176x208_Nokia_MIDP2) MIDletBridge.getCurrentMIDlet();
            }
        }
        // der 50-ms-Takt des MIDlets ruht: jeden Tick gibt der Test selbst
        ((Timer) timer.get(midlet)).cancel();
        screen = (GameScreen) Display.getDisplay(midlet).getCurrent();
        world = screen.world;
        // Ticks come only from this task, run by tick().
        task = new GameTickTask(screen);
    }

    static void frame() {
        screen.repaint();
        // serviceRepaints makes the paint happen now, so every key press is fully handled before
        // the next one.
        screen.serviceRepaints();
    }

    static void tick() {
        task.run();
        screen.serviceRepaints();
    }

    /** Ticks, bis die Bedingung gilt; false, wenn sie in max Ticks nicht eintrat. */
    static boolean ticksUntil(int max, BooleanSupplier condition) {
        for (int i = 0; i < max; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            tick();
        }
        // One last check after the final tick.
        return condition.getAsBoolean();
    }

    /** Tasten des Ziffernblocks und #, je ein Druck. */
    static void keys(String typed) {
        for (char c : typed.toCharArray()) {
            // Only digits and # are mapped; KEY_NUM0 plus the digit gives its key code.
            screen.keyPressed(c == '#' ? Canvas.KEY_POUND : Canvas.KEY_NUM0 + c - '0');
            frame();
        }
    }

    /** Hauptmenue auf Englisch, Schwierigkeit normal. */
    static void menu() throws Exception {
        start();
        // Let the intro run until the game reaches the menu.
        for (int i = 0; i < 300 && world.state < 1; i++) {
            frame();
        }
        TextResources.setLanguage(1);
        world.difficulty = 1;
        world.shopOpen = false;
        world.menu = 0;
        world.menuCursor = 0;
        // Setting state 1 directly skips the language and difficulty dialogs.
        world.state = 1;
        frame();
    }

    /** Waehlt die Karte im Menue und blaettert die Geschichte weiter aufs Spielfeld. */
    static void play(int map) throws Exception {
        menu();
        // Unlocked first, so choosing the map is never refused.
        world.unlocked[1][map] = true;
        keys("5");
        for (int i = 0; i < map; i++) {
            keys("8");
        }
        // Select the map, then one press to skip the story.
        keys("55");
    }
}
