/*
 * Drives one short scenario for each player task in the shared emulator session. Each test starts
 * from Phone.menu or Phone.play, types digit keys, and steps the game with Phone.tick; it then
 * checks fields of the DungeonBoard world. Each key is pressed and then repainted. Phone.start
 * launches the MIDlet only once, so every test works on the same board. Phone.menu therefore
 * resets language, difficulty, menu and state first. The MIDlet's own timer is cancelled, so waves
 * advance only as far as a test ticks.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Je ein kurzer Test fuer jede Aufgabe eines Spielers, ueber Tasten, Bilder und Ticks. */
public class JobsTest {

    /**
     * Taken from Phone.world before each test; it is the same board instance in every test because
     * the MIDlet starts once.
     */
    private DungeonBoard world;

    @Before
    public void startGame() throws Exception {
        // After the first test this returns at once, so later tests reuse the running game and
        // whatever state earlier tests left.
        Phone.start();
        world = Phone.world;
    }

    @Test
    public void languageSwitchesEveryText() throws Exception {
        Phone.menu();
        // In these menus 8 moves the cursor down and 5 confirms; 8,5,5 opens the language list and
        // picks its first entry, which switches the text tables to German and shows the status
        // message in state 600.
        Phone.keys("855");
        assertEquals(600, world.state);
        assertEquals("Sprache geändert\nauf\nDeutsch", world.statusText);
        assertEquals("Kartenwahl", TextResources.menuTexts[0][0]);
        assertEquals("Mission gescheitert!", TextResources.failedText);
        // Confirming the status message returns to state 1 with menu 0, the main menu.
        Phone.keys("5");
        assertEquals(1, world.state);
        assertEquals(0, world.menu);
        // 8,5 reopens the language list and 8,5 picks its second entry, English, as the two
        // English asserts confirm.
        Phone.keys("8585");
        assertEquals("choose map", TextResources.menuTexts[0][0]);
        assertEquals("speer tower", TextResources.towerNames[0]);
    }

    @Test
    public void difficultyIsChosenAndShown() throws Exception {
        Phone.menu();
        // Four downs reach the difficulty entry, which opens menu 5.
        Phone.keys("88885");
        assertEquals(5, world.menu);
        // Two downs select the third entry, which sets difficulty 2 and reports it as heroic.
        Phone.keys("885");
        assertEquals(2, world.difficulty);
        assertEquals("level changed\nto\nheroic", world.statusText);
        Phone.keys("5");
        assertEquals(0, world.menu);
    }

    @Test
    public void introductionHasFivePages() throws Exception {
        Phone.menu();
        // 8,8,5 opens the submenu that the later returns check as menu 3, and its first entry
        // starts the introduction at state 200.
        Phone.keys("885");
        Phone.keys("5");
        assertEquals(200, world.state);
        // Each 5 turns one page: four presses go from 200 to 204, so the five pages are 200
        // through 204, and the fifth press returns to menu 3.
        Phone.keys("5555");
        assertEquals(204, world.state);
        Phone.keys("5");
        assertEquals(1, world.state);
        assertEquals(3, world.menu);
    }

    @Test
    public void towerPagesShowEachTowersDamage() throws Exception {
        Phone.menu();
        // The second submenu entry opens the tower pages at state 300, and two more presses reach
        // page 302.
        Phone.keys("88585");
        assertEquals(300, world.state);
        Phone.keys("55");
        // Flugabwehr: kein Bodenschaden, 20 gegen Luft
        assertEquals(302, world.state);
        assertEquals(0, world.unitTypes[2].damage);
        assertEquals(20, world.unitTypes[2].airDamage);
        // Four more pages reach 306 and one more press returns, so the tower pages run from 300 to
        // 306.
        Phone.keys("5555");
        assertEquals(306, world.state);
        Phone.keys("5");
        assertEquals(3, world.menu);
    }

    @Test
    public void creditsHaveTwoPages() throws Exception {
        Phone.menu();
        // The third submenu entry opens the credits, and one press reaches the second page, 351.
        Phone.keys("8858855");
        assertEquals(351, world.state);
        Phone.keys("5");
        assertEquals(1, world.state);
        assertEquals(3, world.menu);
    }

    @Test
    public void highscorePageOpensAndReturns() throws Exception {
        Phone.menu();
        // The fourth main-menu entry opens the high score page at state 400; after leaving it the
        // cursor stays on that entry, 3.
        Phone.keys("8885");
        assertEquals(400, world.state);
        Phone.keys("5");
        assertEquals(1, world.state);
        assertEquals(3, world.menuCursor);
    }

    @Test
    public void lockedMapIsRefused() throws Exception {
        Phone.menu();
        // Row 1 is the row that Phone.play unlocks at the difficulty 1 set by Phone.menu.
        world.unlocked[1][1] = false;
        // 5 opens the map list and 8,5 picks the second map; while it is locked the choice is
        // refused with a status message.
        Phone.keys("585");
        assertEquals(600, world.state);
        assertEquals("map not unlocked", world.statusText);
        Phone.keys("5");
        // After the refusal the cursor is back on the first map, so once the map is unlocked one
        // down and a press choose map 1 and open state 500.
        assertEquals(1, world.menu);
        world.unlocked[1][1] = true;
        Phone.keys("85");
        assertEquals(500, world.state);
        assertEquals(1, world.map);
    }

    @Test
    public void builderWalksTheField() throws Exception {
        // Phone.play(0) ends in state 5 with the builder at column 2, row 0, 140 gold and 100
        // lives.
        Phone.play(0);
        assertEquals(5, world.state);
        assertEquals(2, world.cursorX);
        assertEquals(0, world.cursorY);
        // 6 moves right and 2 moves up; going up from row 0 wraps to row 9, the last row of the 10
        // by 10 field.
        Phone.keys("62");
        assertEquals(3, world.cursorX);
        assertEquals(9, world.cursorY);
        assertEquals(140, world.gainedGold);
        assertEquals(100, world.lives);
    }

    @Test
    public void wavesWalkThePathAndCostLives() throws Exception {
        Phone.play(0);
        // Waits until getUnitIndex reports unit 0 at (0, 1) and then at (1, 1), so the first
        // monster has appeared and stepped on; this also starts round 1.
        assertTrue(Phone.ticksUntil(100, () -> world.getUnitIndex(0, 1) == 0));
        assertEquals(1, world.round);
        assertTrue(Phone.ticksUntil(40, () -> world.getUnitIndex(1, 1) == 0));
        // A monster that reaches the end costs lives, here 100 down to 95.
        assertTrue(Phone.ticksUntil(1000, () -> world.lives < 100));
        assertEquals(95, world.lives);
        int gold = world.gainedGold;
        // When round 2 starts, the message box for the finished wave reports 20 bonus gold, and
        // exactly that amount is added.
        assertTrue(Phone.ticksUntil(100, () -> world.round == 2));
        assertEquals("wave1", world.messageBoxes[0].lines[0]);
        assertEquals("Bonusgold (20)", world.messageBoxes[0].lines[1]);
        assertEquals(gold + 20, world.gainedGold);
    }

    @Test
    public void towerIsBuiltOnATree() throws Exception {
        Phone.play(0);
        // 6 moves to column 3, and 5,5 opens the build menu and builds its first entry.
        // tileData[1] of 100 plus the type marks a tower, as the tower helper in RulesTest also
        // writes. It costs 80 of the 140 gold.
        Phone.keys("655");
        assertEquals(100, world.cells[3][0].tileData[1]);
        assertEquals(60, world.gainedGold);
    }

    @Test
    public void towerShootsAMonsterInRange() throws Exception {
        Phone.play(0);
        Phone.keys("655");
        // slowTicks above zero on unit 0 shows that the new tower hit the first monster; RulesTest
        // sees 12 slow ticks per hit from tower type 0.
        assertTrue(Phone.ticksUntil(200, () -> world.units[0].slowTicks > 0));
        assertTrue(world.units[0].hp < world.units[0].maxHp);
    }

    @Test
    public void killedMonsterDropsGoldAndScores() throws Exception {
        Phone.play(0);
        Phone.keys("655");
        // burning stays true while a unit is in play; setting hp to 1 lets the next hit kill it.
        assertTrue(Phone.ticksUntil(100, () -> world.units[0].burning));
        world.units[0].hp = 1;
        int score = world.score;
        assertTrue(Phone.ticksUntil(200, () -> !world.units[0].burning));
        Creep dead = world.units[0];
        assertEquals(-55, dead.speed);
        boolean dropped = false;
        // Searches all 100 cells for a drop of 5 gold with corpse type 0, because the test does
        // not fix the cell where the kill happens.
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                dropped |= world.cells[x][y].rewards[0] == 5 && world.cells[x][y].corpseType == 0;
            }
        }
        assertTrue(dropped);
        // Each kill adds exactly 1 to the score.
        assertEquals(score + 1, world.score);
    }

    @Test
    public void builderCollectsADrop() throws Exception {
        Phone.play(0);
        // Puts 12 gold and 2 crystals on the cell right of the builder. Stepping onto it collects
        // both, 140 + 12 = 152 gold, and shows one floating text for each reward.
        world.cells[3][0].rewards[0] = 12;
        world.cells[3][0].rewards[1] = 2;
        Phone.keys("6");
        assertEquals(152, world.gainedGold);
        assertEquals(2, world.crystals);
        assertEquals("+12 gold", world.floatingTexts[0].text);
        assertEquals("+2 \u00a4", world.floatingTexts[1].text);
    }

    @Test
    public void monsterOnTheBuilderTakesItsGold() throws Exception {
        Phone.play(0);
        // 8 moves the builder down to row 1. A monster that reaches him puts him back at (2, 0),
        // costs 10 lives and all 140 gold, and that gold is dropped at (2, 1).
        Phone.keys("8");
        assertTrue(Phone.ticksUntil(200, () -> world.cursorY == 0));
        assertEquals(2, world.cursorX);
        assertEquals(90, world.lives);
        assertEquals(0, world.gainedGold);
        assertEquals(140, world.cells[2][1].rewards[0]);
    }

    @Test
    public void towerIsUpgradedAndSold() throws Exception {
        Phone.play(0);
        // 200 gold pays for the 80 tower and a 40 upgrade; mode 7 is the tower menu that opens on
        // a tower cell, as upgradeAndSellPrices also shows.
        world.gainedGold = 200;
        Phone.keys("655");
        assertEquals(7, world.mode);
        assertTrue(Phone.ticksUntil(40, () -> world.cells[3][0].upgradeLevel == 0));
        // 5,5 upgrades to level 1 for 40, leaving 200 - 80 - 40 = 80 gold.
        Phone.keys("55");
        assertEquals(1, world.cells[3][0].upgradeLevel);
        assertEquals(200 - 80 - 40, world.gainedGold);
        // 5 opens the tower menu, 6 selects the sell entry and 5 sells; the sale returns 80, so
        // gold goes from 80 to 160 and the cell is empty again.
        Phone.keys("565");
        assertEquals(0, world.cells[3][0].tileData[1]);
        assertEquals(80 + 40 + 40, world.gainedGold);
    }

    @Test
    public void pauseStopsTheMapAndNineEndsIt() throws Exception {
        Phone.play(0);
        // 7 toggles the pause: 100 ticks leave round 0, and after unpausing round 1 starts within
        // 100 ticks.
        Phone.keys("7");
        assertTrue(world.paused);
        Phone.ticksUntil(100, () -> false);
        assertEquals(0, world.round);
        Phone.keys("7");
        assertTrue(Phone.ticksUntil(100, () -> world.round == 1));
        // 7 pauses again and 9 ends the map, which leads to state 100, the same state a failed
        // mission reaches.
        Phone.keys("79");
        assertEquals(100, world.state);
    }

    @Test
    public void noLivesLeftFailsTheMission() throws Exception {
        Phone.play(0);
        // Zero lives end the mission on the next tick with state 100, and the score of 50 replaces
        // the lower best score of 10.
        world.score = 50;
        world.bestScores[1][0] = 10;
        world.lives = 0;
        Phone.tick();
        assertEquals(100, world.state);
        assertEquals(50, world.bestScores[1][0]);
        // 5 leaves the result page for the main menu, state 1.
        Phone.keys("5");
        assertEquals(1, world.state);
    }

    @Test
    public void lastWaveWinsAndUnlocksTheNextMap() throws Exception {
        Phone.play(0);
        world.unlocked[1][1] = false;
        // Starting from round 33, ticks reach the win state 101 within 100 ticks; the win unlocks
        // map 1 and stores the positive score as the best score.
        world.round = 33;
        world.bestScores[1][0] = 0;
        assertTrue(Phone.ticksUntil(100, () -> world.state == 101));
        assertTrue(world.unlocked[1][1]);
        assertEquals(world.score, world.bestScores[1][0]);
        assertTrue(world.score > 0);
    }

    @Test
    public void cheatCodeGivesGoldAndMarksTheCheater() throws Exception {
        Phone.play(0);
        // Five repeats of # enter cheat mode, and this code then adds 500 to the 140 gold and sets
        // 10 crystals.
        for (int i = 0; i < 5; i++) {
            Phone.screen.keyRepeated(Canvas.KEY_POUND);
        }
        Phone.keys("46531");
        assertTrue(Phone.ticksUntil(40, () -> world.gainedGold == 640));
        assertEquals(10, world.crystals);
        assertEquals("cheat activated", world.messageBoxes[0].lines[0]);
        assertTrue(world.cheated);
        // With the cheat flag set, quitting with 1000 points does not store that score as the best
        // score.
        world.score = 1000;
        Phone.keys("79");
        assertEquals(100, world.state);
        assertTrue(world.bestScores[1][0] < 1000);
    }
}
