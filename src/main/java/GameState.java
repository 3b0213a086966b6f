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


  public GameState() { }

  // Konfiguriert den Zustand mit allen Parametern
  public final void configure(int type, int speed, int damage, int range, int health, int cost, int gold, int diff, boolean paused, boolean hasLos, int kind)
  {
    this.kind = ((byte)type);
    this.speed = speed;
    this.damage = damage;
    this.range = cost;
    this.cost = gold;
    this.reward = diff;
    this.paused = paused;
    this.health = health;
    this.visible = hasLos;
    this.level = ((byte)kind);
    this.type = ((byte)range);
  }
}
