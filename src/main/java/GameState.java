// Zustandsdaten eines Spielobjekts
final class GameState
{
  public String tag;

  int reload = 0;      // Nachladezeit in Ticks
  int damage = 0;      // Schaden
  int range = 0;       // Reichweite
  int cost = 0;        // Kosten
  int reward = 0;      // Belohnung

  byte type = 0;       // Typ des Objekts
  byte level = 0;      // Level/Stufe

  int health = 80;     // Gesundheit/Lebenspunkte

  /**
   * 9999 fits in a short, whose maximum is 32767.
   */
  short stock = 9999;  // wie oft der Turm noch gebaut werden kann
  boolean paused = false; // Pause-Status
  boolean visible = false; // Sichtbarkeit

  byte kind = 0;        // Objektart

  int crystalCost = 0; // Kosten in Kristallen
  int airDamage = 0;   // Schaden gegen Lufteinheiten
  int hitEffect = 0;   // Trefferwirkung (7: Blitz)
  boolean splash = false;   // Flaechenschaden auf die Nachbarfelder
  boolean piercing = false; // ignoriert Panzerung
  int shieldDamage = 0; // senkt die Panzerung


  public GameState() { }

  // Konfiguriert den Zustand mit allen Parametern
  public final void configure(int type, int reload, int range, int crystalCost, int cost, int damage, int airDamage, int hitEffect, boolean splash, boolean piercing, int shieldDamage)
  {
    // configure leaves reward, level, health, stock, kind, paused and visible at their current
    // values. The cast keeps only the low 8 bits, so 200 is stored as -56.
    this.type = (byte)type;
    this.reload = reload;
    this.range = range;
    this.crystalCost = crystalCost;
    this.cost = cost;
    this.damage = damage;
    this.airDamage = airDamage;
    this.hitEffect = hitEffect;
    this.splash = splash;
    this.piercing = piercing;
    this.shieldDamage = shieldDamage;
  }
}
