// ============================================================
// Statische Textressourcen und Lokalisierung
// ============================================================
final class TextResources
{
  public String tag;

  // Menu text arrays by menu index
  // menuTexts[0] = main menu items, [1] = map selection items, [2] = language menu, [3] = info menu, [5] = difficulty menu
  static String[][] menuTexts = {
    {"","","","","",""},    // menuTexts[0] - Main menu items (0-5)
    {"","","","",""},       // menuTexts[1] - Map selection menu (0-4)
    {"","",""},             // menuTexts[2] - Language menu (0-2)
    {"","","",""},          // menuTexts[3] - Info menu (0-3)
    {""},                   // menuTexts[4]
    {"","","",""},          // menuTexts[5] - Difficulty menu (0-3)
    {"","",""}              // menuTexts[6]
  };

  // Credit texts
  static String[] creditTexts = {
    "\nDeveloped by\n Example Studio\n\nGrafics &\nProgrammed by\n John Doe\n\n",
    "\ntestet by:\n Jim Doe\n Jane Roe\n\nAll rights reserved\nwww.studio.example\nhave fun with our games :)"
  };

  // Language selection (0=German, otherwise English, -1=not set)
  static byte language = -1;

  static short screen = 0;
  /**
   * Has no initializer, so like timer below it starts at 0, the default Java gives static fields;
   * screen, counter and selection are set to 0 explicitly, so all five begin equal.
   */
  static short cursor;
  static short counter = 0;
  static short timer;

  static short selection = 0;

  // Die Texte
  static String pauseHint = "";
  /**
   * Each text below starts as an empty string and gets its words only when setLanguage runs, so
   * anything read before the first call shows nothing; every later call reassigns all of them
   * except Hiscore, so the language chosen last wins.
   */
  static String failedText = "";
  static String successText = "";
  static String scoreLabel = "";
  static String groundLabel = "";
  static String airLabel = "";
  static String waveLabel = "";
  /**
   * The one label with a fixed value: setLanguage never assigns it, so it reads Hiscore in German
   * and English alike.
   */
  static String Hiscore = "Hiscore";
  static String newHighscoreText = "";
  static String menuTitle = "";
  /**
   * notText and availableText are worded as the two lines of one message, as in 'Nicht mehr' and
   * 'verfügbar!'; the same split holds for notEnoughText with goldText or crystalsText, cannotText
   * with buildHereText, and nothingToText with upgradeText, so a change to one half needs the
   * matching half in both languages.
   */
  static String notText = "";
  static String availableText = "";
  static String notEnoughText = "";
  static String goldText = "";
  static String crystalsText = "";
  static String cannotText = "";
  static String buildHereText = "";
  static String upgradeText = "";
  /**
   * Worded to read after upgradeText, as 'upgrade' then 'to level' in English.
   */
  static String toLevelText = "";
  static String nothingToText = "";
  static String soldForText = "";
  static String mapLockedText = "";
  /**
   * Both languages end this text with a line break, unlike languageChangedText, which already
   * names the new language in its last line.
   */
  static String levelChangedText = "";
  static String languageChangedText = "";

  // Begins text
  static String beginsText = "";
  // Arms bearing text
  static String armsText = "";
  // Help texts
  static String[] helpTexts = {"0", "1", "2", "3", "4"};
  // Tower texts
  static String[] towerDescriptions = {"", "", "", "", "", "", ""};
  /**
   * Seven slots that run index for index with towerDescriptions; setLanguage fills all seven in
   * both branches, so any tower index from 0 to 6 gets a name and a description whichever language
   * is set.
   */
  static String[] towerNames = {"", "", "", "", "", "", ""};
  // Story texts (map 1-4)
  static String[] storyTexts = {"", "", "", ""};

  /**
   * Declared final, which fixes only the array reference while its elements stay assignable;
   * setLanguage leaves it alone, so it is the same for both languages.
   */
  public static final int[] fontTable = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            5374208, 787200, 1443562249, 66304, 1027998980, 66304, 538969609, 66816, 1006634762, 66816, 705431561,
            67584, 856360969, 67072, 1212416772, 66048, 184550667, 66304, 285213963, 66304, 709231877, 66560, 4065031,
            197888, 1279525636, 459520, 105776131, 328448, 273482499, 459520, 1411974409, 66304, 656410121, 66816,
            791938057, 66816, 773850633, 66816, 891291145, 66816, 1309345545, 66816, 1008666121, 66816, 1126106633,
            66816, 1243547145, 66816, 1360987657, 66816, 2754057, 66816, 1446707975, 197376, 1177748232, 197376,
            1412629767, 132352, 591791621, 197888, 1346045191, 132352, 1443593, 66816, 2571, 67840, 202115337, 67072,
            120194569, 67072, 135661321, 67328, 269879049, 67328, 404096777, 67072, 237635081, 67072, 538314505, 67328,
            672532233, 67328, 875823881, 66304, 355075593, 66816, 806749961, 67072, 472516105, 66816, 369887497, 67328,
            940902153, 67328, 1075119881, 67328, 589956617, 67072, 1209337609, 67328, 1007355913, 67328, 707397129,
            67072, 1343555337, 66816, 2098953, 67328, 537659657, 67072, 789257, 67840, 136316681, 66816, 270534409,
            67328, 1158350857, 67072, 587203595, 66304, 590611721, 66304, 671089675, 66304, 809895173, 66304,
            1346569987, 591104, 1128530948, 66304, 406717959, 197888, 824837641, 66816, 524158471, 197888, 942278153,
            66816, 641598983, 197888, 691275017, 66560, 1059653129, 197888, 1177093641, 66816, 942932745, 66048,
            754975755, 66048, 1294534153, 66816, 1010041609, 66048, 1244858631, 198656, 759039495, 197888, 876480007,
            197888, 3409417, 197888, 120849929, 197888, 4588807, 197376, 993920519, 197888, 1077085448, 131840,
            1111229959, 197888, 138282759, 198144, 272500487, 198144, 1228670471, 197888, 404752137, 198144, 105252103,
            197632, 385877259, 66304, 1409286922, 66304, 486540555, 66304, 910558724, 263424, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 38928640, 787200, 0, 0, 0, 0, 0, 0,
            474351110, 197888, 0, 0, 0, 0, 0, 0, 5113091, 66304, 0, 0, 0, 0, 205915910, 263424, 0, 0, 189662211, 328448,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 340133638, 263424, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 838863114, 1536, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1140852490, 1792, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1275070218,
            1536, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 238290441, 66816, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 355730953, 66816, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            473171465, 66816, 0, 0, 0, 0};

  // Setzt die UI-Texttabellen fuer deutsch oder englisch.
  public static void setLanguage(int lang)
  {
    // Stored before any text changes; the cast keeps the low eight bits of lang, so 0 and 1 are
    // stored unchanged.
    language = ((byte)lang);

    // Only 0 picks German; every other value, 1 as well as -1 or any larger number, skips this
    // block and ends up in the English assignments after it.
    if (lang == 0) // Deutsch
    {
      // The English block fills the same six slots of menuTexts[0] in the same order, so an index
      // means the same entry in either language; for example index 1 is Sprache here and language
      // there.
      menuTitle = "Hauptmenü";
      menuTexts[0][0] = "Kartenwahl";
      menuTexts[0][1] = "Sprache";
      menuTexts[0][2] = "Infos";
      menuTexts[0][3] = "Bestenliste";
      menuTexts[0][4] = "Schwierigkeit";
      menuTexts[0][5] = "Ausgang";

      // Four map names at 0 to 3 with the back entry last at 4; the four storyTexts follow the
      // same order.
      menuTexts[1][0] = "'Bauernhöfe'";
      menuTexts[1][1] = "'Die Landstrasse'";
      menuTexts[1][2] = "'auf dem Friedhof'";
      menuTexts[1][3] = "'die finale Schlacht'";
      menuTexts[1][4] = "Zurück";

      // Index 0 is German, which matches the only value setLanguage tests for, and 1 is English;
      // index 2 is the accept entry.
      menuTexts[2][0] = "Deutsch";
      menuTexts[2][1] = "Englisch";
      menuTexts[2][2] = "Fertig";

      menuTexts[3][0] = "Einführung";
      menuTexts[3][1] = "Die Türme";
      menuTexts[3][2] = "Impressum";
      menuTexts[3][3] = "Zurück";

      // Slots 0 to 2 are the three difficulty names and 3 the accept entry; menuTexts[4] and
      // menuTexts[6] are written by neither branch, so they keep the empty strings they started
      // with.
      menuTexts[5][0] = "Einfach";
      menuTexts[5][1] = "Normal";
      menuTexts[5][2] = "Heroisch";
      menuTexts[5][3] = "Fertig";

      // The hint names keys 7 and 9, and helpTexts[1] also names key 7 for pause, so both texts
      // must change together if the keys do.
      pauseHint = "(7) weiter (9) ende";
      scoreLabel = "Punkte: ";
      groundLabel = "Boden: ";
      airLabel = "Luft: ";
      waveLabel = "Welle";
      failedText = "Mission gescheitert!";
      successText = "Mission erfolgreich!";
      newHighscoreText = "neuer highscore";
      beginsText = "beginnt...";
      armsText = "Auf zu den Waffen!";
      notText = "Nicht mehr";
      availableText = "verfügbar!";
      notEnoughText = "Du hast nicht";
      goldText = "genug Gold!";
      crystalsText = "genug Kristalle!";
      cannotText = "Du kannst hier";
      buildHereText = "nicht bauen";
      upgradeText = "upgraden";
      toLevelText = "auf Level";
      nothingToText = "nichts zum";
      soldForText = "verkauft für";
      mapLockedText = "Die Karte ist noch\nnicht freigeschaltet !";
      levelChangedText = "Schwierigkeitsgrad\ngeändert auf\n";
      languageChangedText = "Sprache geändert\nauf\nDeutsch";

      // Each description at index i belongs to the tower named in towerNames[i], so reordering one
      // array without the other pairs names with the wrong text.
      towerDescriptions[0] = "Der Speerturm\ngreift Boden und Luft\nEinheiten an,\nmacht aber relativ\nwenig Schaden. Ins\nbesondere bei fliegenden\nMonstern";
      towerDescriptions[1] = "Der Kanonenturm\nist ideal gegen Massen, an\nMonstern, da er mehrer\naufeinmal trifft!";
      towerDescriptions[2] = "Am besten geeignet gegen\nfliegende Biester ist\ndieser Turm.";
      towerDescriptions[3] = "Der Elektroturm\nmacht enorm viel Schaden\nauf einzelne fliegende\nund laufende Monster und\nignoriert dessen Rüstung.";
      towerDescriptions[4] = "Der Mörser schießt\nist die mächtigere Variante\ndes Kanonenturms, da\ner weiter schiesst und\nmehr Schaden verursacht.";
      towerDescriptions[5] = "Der Magierturm trifft\n mehrer fliegende und nicht\nfliegende Monster auf\neinmal und verringert\ndessen Rüstung";
      towerDescriptions[6] = "Die ultimative Waffe ist,\nwie der Name schon sagt,\nder Ultimaturm!\nEr vereint alle anderen\nTürme in einem einzigen,\nkann aber nur einmal pro\nKarte gebaut werden.";

      towerNames[0] = "Speerturm";
      towerNames[1] = "Kanonenturm";
      towerNames[2] = "Flugabwehr";
      towerNames[3] = "Elektroturm";
      towerNames[4] = "Mörser";
      towerNames[5] = "Magierturm";
      towerNames[6] = "Ultimaturm";

      // helpTexts[3] stops in the middle of a sentence and helpTexts[4] carries it on, in both
      // languages, so these two pages must keep their order and be shown one after the other.
      helpTexts[0] = "Die Steuerung:\nmit den Tasten\n2,4,6,8 (bewegen)\nund 5 (menü)\nkannst du deine Spielfigur\nsteuern, Türme bauen,\naufwerten und/oder\nverkaufen.";
      helpTexts[1] = "Wähle im Menü 'Pause'\noder drücke '7'\nfür den Pause Modus.\nDann kannst du ohne\nZeitdruck weiterbauen\noder das Spiel verlassen.";
      helpTexts[2] = "Gehe den Monstern\ntunlichst aus dem\nWeg, da sie dir sonst\nein Leben abziehen werden\nBauen kannst du überall\nauf der Karte, wo ein Baum steht.";
      helpTexts[3] = "Getötete Monster hinter-\nlassen Gold und Kristalle\ndie du für den Bau\ndeiner Türme benötigst\nDie Monster unterscheiden\nsich in vielerlei\nHinsicht. Einige Fliegen,";
      helpTexts[4] = "andere nicht.\nEinige besitzen eine\nschier undurchdringbare\nRüstung, oder hinterlassen\nandere Monster, wenn sie\nsterben.\nVersuche sie alle zu\nbezwingen!";

      // Same order as the four map names in menuTexts[1]: storyTexts[2] tells of the dead rising,
      // matching the cemetery map at index 2.
      storyTexts[0] = "Sir! Die Monster haben\nunser Land erreicht\nWir brauchen Verteidung\nbevor es zu spät ist!";
      storyTexts[1] = "Schier endlose Massen\nan fliegenden Bestien\nverdunkeln den Himmel\nBereitet euch auf einen\nAngriff vor!";
      storyTexts[2] = "Oh nein!\nDie Toten haben sich\naus den Gräbern erhoben\nund verwüsten das Land!\n";
      storyTexts[3] = "Der Feind hat all\nseine Truppen mobilisiert!\nDiese Schlacht wird\nin die Geschichte\neingehen!";
      // Returning here keeps the English block below from running; without it each call, even with
      // 0, would end with the English texts in place.
      return;
    }

    // English translations
    menuTitle = "main menu";
    // The English branch assigns every text the German branch does, only in a different order, so
    // switching languages replaces all of them and leaves nothing from the previous language
    // behind.
    menuTexts[0][0] = "choose map";
    menuTexts[0][1] = "language";
    menuTexts[0][2] = "info";
    menuTexts[0][3] = "highscore";
    menuTexts[0][4] = "level";
    menuTexts[0][5] = "quit";

    menuTexts[1][0] = "'homesteads'";
    menuTexts[1][1] = "'country road'";
    menuTexts[1][2] = "'at the cemetery'";
    menuTexts[1][3] = "'final battle'";
    menuTexts[1][4] = "back";

    menuTexts[2][0] = "german";
    menuTexts[2][1] = "english";
    menuTexts[2][2] = "accept";

    menuTexts[3][0] = "introduction";
    menuTexts[3][1] = "the towers";
    menuTexts[3][2] = "credits";
    menuTexts[3][3] = "back";

    menuTexts[5][0] = "easy";
    menuTexts[5][1] = "normal";
    menuTexts[5][2] = "heroic";
    menuTexts[5][3] = "accept";

    failedText = "mission failed";
    successText = "mission successful";
    newHighscoreText = "new highscore";
    mapLockedText = "map not unlocked";
    levelChangedText = "level changed\nto\n";
    languageChangedText = "language changed\nto\nenglish";
    beginsText = "begins...";
    armsText = "to the arms";
    notText = "not";
    availableText = "aviable";
    notEnoughText = "not enough";
    goldText = "gold!";
    crystalsText = "crystals";
    cannotText = "you cannot";
    buildHereText = "build here";
    upgradeText = "upgrade";
    toLevelText = "to level";
    nothingToText = "nothing to";
    soldForText = "sold for";

    towerDescriptions[0] = "The speer tower\nattacks ground and air\nunits. It makes\nmajor damage\n";
    towerDescriptions[1] = "The cannon tower\nmakes splash damage\nagainst ground\nunits";
    towerDescriptions[2] = "This is the best tower\nagainst air.";
    towerDescriptions[3] = "The electro tower\ndeals high damagen\nagainst single targets.\nIgnores armor.";
    towerDescriptions[4] = "The mortar\nmakes splash damage\nagainst ground units.\nLarge range and\nhigh damage.";
    towerDescriptions[5] = "The magetower hits\nflying and ground units\nwith splash damage\ndecrease armor.";
    towerDescriptions[6] = "The ultimate weapon\nas the name suggests\nis the ultima tower\nIt combines all the \nother towers in one\nIt can be build\n only once";

    towerNames[0] = "speer tower";
    towerNames[1] = "cannon tower";
    towerNames[2] = "antiair tower";
    towerNames[3] = "electro tower";
    towerNames[4] = "mortar";
    towerNames[5] = "magetower";
    towerNames[6] = "ultimate weapon";

    // The keys named here match the German text: 2, 4, 6 and 8 move and 5 opens the menu, so a key
    // change must be made in both languages.
    helpTexts[0] = "With the Keys\n2,4,6,8 (movement)\nand 5 (menu)\nu can control your builder,\nbuild towers,\nupgrade or sell.";
    helpTexts[1] = "Choose in the menu\n'pause' or press '7'\nfor the pause mode.\nU can still build\nor leave the game.";
    helpTexts[2] = "Try to evade the\nmonster or you will\nloose a life. U can\nonly build on fields\nwith trees.";
    helpTexts[3] = "Killed monster drop\ngold and crystals.\nU will need it to\nbuild Tower. All monster\nare different. Some can\nfly. Some have great";
    helpTexts[4] = "armor. Some drop\nother monster when\nget killed\nTry to beat them\nall!";

    storyTexts[0] = "Sire! The monster have\nreached our land\nWe have to build defense\nbefore its too late.";
    storyTexts[1] = "Masses of endless\nflying beasts\ndarken the sky\nPrepare for attack!";
    storyTexts[2] = "Oh no!\nThe undead rises\nfrom their graves\nto devestate our lands!\n";
    storyTexts[3] = "The enemy has send\nall his forces to destroy\nus This battle will\nmake history!";

    // These five come last here but first in German; since each assignment stands alone, the order
    // of the lines has no effect on the result.
    pauseHint = "(7) resume (9) quit";
    scoreLabel = "score: ";
    groundLabel = "ground: ";
    airLabel = "air: ";
    waveLabel = "wave";
  }
}
