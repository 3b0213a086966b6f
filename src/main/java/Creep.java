final class Creep {

    int pathIndex = 0;
    short speed;                                                                                 //Geschwindigkeit
    short lane = 0;                                                                              //Bahn
    int stepTicks = 10;                                                                          //Ticks pro Schritt
    int pos = 0;                                                                                 //Position auf den Pfad
    int target = -1;                                                                             //Zieltower der Einheit
    int gold = 0;                                                                                //Goldwert des Monsters
    int armor = 0;                                                                               //Panzerungswert
    int shield = 0;                                                                              //Schildgroesse
    int slowTicks = 0;                                                                           //Uhr fuer slowtime
    int poison = 0;                                                                              //Gifttime
    int stun = 0;                                                                                //blockuhr
    int damage = 0;                                                                              //Schaden den das Monster verursachen kann

    byte offset = 0;                                                                             //Ankerpunkt fuer die Bewegungen
    boolean flying = false;                                                                      //Fliegende Einheit JA/NEIN
    boolean hidden = false;                                                                      //Einheit wird unsichtbar JA/NEIN
    short size = 3;                                                                              //Groessenindex
    boolean boss = false;                                                                        //Endgegner Flagge JA/NEIN
    boolean marked = false;                                                                      //Wechselt jeden Tick; Endgegner bewegen sich nur wenn gesetzt
    boolean active = true;                                                                       //Einheit wird noch angezeigt JA/NEIN

    boolean frozen = false;                                                                      //Monster wird eingefroren
    boolean burning = false;                                                                     //Monster brennt
    boolean rush = false;                                                                        //Position laeuft immer wieder von vorne durch
    boolean walking = true;                                                                      //Richtung beim Hin- und Herlaufen, true vorwaerts
    int level = 1;
    int maxHp = 100;                                                                             //Einheitsgesundheit
    int hp = maxHp;                                                                              //Einheitsgesundheit

    short tickCount = 0;                                                                         //Zaehlt die Ticks

    int counter;
    int waveIndex = 0;                                                                           //Index der aktuellen Welle
    int assetId;                                                                                 //Nummer des Monsterbildes
    String asset;                                                                                //Ressourcenname des Monsterbildes


    public Creep() {
        burning = false;
        waveIndex = 0;
        pathIndex = 1;
    }
}
