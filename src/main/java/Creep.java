final class Creep {

    /**
     * Frame count for pos. The tick moves pos through 0 to pathIndex - 1. The constructor sets
     * this to 1, so a new creep has one frame and pos stays at 0.
     */
    int pathIndex = 0;
    short speed;                                                                                 //Spalte auf dem Feld
    short lane = 0;                                                                              //Bahn
    int stepTicks = 10;                                                                          //Laenge des roten Lebensbalkens
    /**
     * Moved once per allowed tick by GameTickTask. With rush set it wraps to 0; otherwise it runs
     * forward and back between 0 and pathIndex - 1.
     */
    int pos = 0;                                                                                 //Bild der Animation
    int spawnDelay = -1;                                                                         //Wartezeit bis zum Eintritt ins Feld
    int stepDelay = 0;                                                                           //Ticks pro Schritt
    int stepTimer = 0;                                                                           //Zaehlt die Ticks bis zum naechsten Schritt
    int shield = 0;                                                                              //Panzerung
    /**
     * GameTickTask lowers this by one per tick while it is above zero, so the tick never takes it
     * below zero.
     */
    int slowTicks = 0;                                                                           //Uhr fuer die Trefferanzeige
    int hitEffect = 0;                                                                           //Trefferwirkung des letzten Turms (7: Blitz)
    int stun = 0;                                                                                //Versatz in x waehrend des Schritts
    int damage = 0;                                                                              //Versatz in y waehrend des Schritts

    byte offset = 0;                                                                             //Kristalle, die das Monster fallen laesst
    boolean flying = false;                                                                      //Fliegende Einheit JA/NEIN
    boolean hidden = false;                                                                      //Verwandelt sich beim Tod in eine andere Einheit JA/NEIN
    short size = 3;                                                                              //Art, in die sich die Einheit verwandelt
    boolean boss = false;                                                                        //Endgegner Flagge JA/NEIN
    /**
     * The toggle runs after the movement step, so a boss moves its frame on every second tick
     * only.
     */
    boolean marked = false;                                                                      //Wechselt jeden Tick; Endgegner bewegen sich nur wenn gesetzt
    boolean active = true;                                                                       //Einheit hat die Welle hinter sich JA/NEIN

    boolean frozen = false;                                                                      //Lufteinheit, nur Luftschaden trifft sie JA/NEIN
    /**
     * While any processed creep has burning set or active cleared, the tick does not treat the
     * wave as finished.
     */
    boolean burning = false;                                                                     //Einheit steht auf dem Feld JA/NEIN
    boolean rush = false;                                                                        //Position laeuft immer wieder von vorne durch
    boolean walking = true;                                                                      //Richtung beim Hin- und Herlaufen, true vorwaerts
    int level = 1;                                                                               //Laufrichtung: 0 hoch, 1 rechts, 2 runter, 3 links
    int maxHp = 100;                                                                             //Einheitsgesundheit
    /**
     * Copies the initial maxHp of 100 when the object is created. A later change to maxHp does not
     * change hp.
     */
    int hp = maxHp;                                                                              //Einheitsgesundheit

    short tickCount = 0;                                                                         //Blasenschild, faengt Schaden ab

    int kind;                                                                                    //Monsterart
    int waveIndex = 0;                                                                           //Nummer des Monsterbildes
    int assetId;                                                                                 //Nummer des Monsterbildes
    String asset;                                                                                //Ressourcenname des Monsterbildes


    /**
     * Overrides the field defaults for pathIndex (0 to 1). It repeats the defaults for burning and
     * waveIndex.
     */
    public Creep() {
        burning = false;
        waveIndex = 0;
        pathIndex = 1;
    }
}
