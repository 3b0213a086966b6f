/*
 * Runs the game as a MIDlet: the constructor builds the GameScreen, startApp shows it and
 * schedules a GameTickTask every 50 ms on a new Timer, and pausing or exiting cancels that timer.
 */
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class towerAttack_ML_176x208_Nokia_MIDP2 extends MIDlet
{
  public String tag;

  private Display display;
  private GameScreen canvas;

  private Timer timer;
  private GameTickTask gameTask;

  public towerAttack_ML_176x208_Nokia_MIDP2()
  {
    this.display = Display.getDisplay(this);
    this.canvas = new GameScreen(this);
  }

  // Shows the game screen and starts the game loop timer (every 50 ms)
  public void startApp()
  {
    this.display.setCurrent(this.canvas);
    // A cancelled Timer cannot be scheduled again, so each start creates a new one.
    this.timer = new Timer();
    this.gameTask = new GameTickTask(this.canvas);
    this.timer.schedule(this.gameTask, 0L, 50L);
  }

  public void pauseApp()
  {
    this.timer.cancel();
  }

  public void destroyApp(boolean unconditional)
  {
    this.timer.cancel();
  }

  public final void exit()
  {
    this.destroyApp(true);
    this.notifyDestroyed();
  }
}
