// Zustandsdaten eines Spielobjekts
final class GameState
{
  public String tag;

  int speed = 0;       // Geschwindigkeit
  int damage = 0;      // Schaden
  int range = 0;       // Reichweite
  int cost = 0;        // Kosten
  int reward = 0;      // Belohnung

  byte type = 0;       // Typ des Objekts
  byte level = 0;      // Level/Stufe

  int health = 80;     // Gesundheit/Lebenspunkte

  short timeLeft = 9999; // Verbleibende Zeit
  boolean paused = false; // Pause-Status
  boolean visible = false; // Sichtbarkeit

  byte kind = 0;        // Objektart

  int comboCost = 0;    // Kosten in Kristallen
  int frozenDamage = 0; // Schaden gegen Lufteinheiten
  int poisonPower = 0;  // Trefferwirkung (7: Blitz)
  boolean splash = false;   // Flaechenschaden auf die Nachbarfelder
  boolean piercing = false; // ignoriert Panzerung
  int shieldDamage = 0; // senkt die Panzerung


  public GameState() { }

  // Konfiguriert den Zustand mit allen Parametern
  public final void configure(int type, int speed, int damage, int range, int health, int cost, int gold, int diff, boolean paused, boolean hasLos, int kind)
  {
    this.type = ((byte)type);
    this.speed = speed;
    this.range = damage;
    this.comboCost = range;
    this.cost = health;
    this.damage = cost;
    this.frozenDamage = gold;
    this.poisonPower = diff;
    this.splash = paused;
    this.piercing = hasLos;
    this.shieldDamage = kind;
  }
}
