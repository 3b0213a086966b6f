/*
 * Checks the rules one at a time by writing world fields directly and calling the board's methods,
 * with each test starting on map 0 through Phone.play. The monster helper puts a unit into a
 * chosen slot and cell, and the tower helper places a tower type and level, so tryAttack runs on
 * exact setups. tryAttack returns 0 when it fires and -1 when it does not, because the tower is
 * reloading or has no valid target. Path steps, exits and hits on the builder are checked by
 * running one frame or tick. Cheats go through the real key path of # repeats followed by digits.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Die Regeln, auf denen die Aufgaben ruhen: Schaden, Weg, Bau, Preise, Beute, Wellen, Freischalten, Cheats. */
public class RulesTest {

    private DungeonBoard world;

    @Before
    public void playMapOne() throws Exception {
        // Every rule test starts on map 0 with the English texts and difficulty 1 that Phone.menu
        // sets.
        Phone.play(0);
        world = Phone.world;
    }

    /**
     * Puts the unit in this slot at (col, row). The column goes in speed and the row in lane, the
     * armour in shield and the bubble in tickCount, and air sets both frozen and flying. The
     * cell's tileData[1] of 200 + slot marks the unit there; monstersFollowEachPathPiece checks
     * this same marker after each step.
     */
    private Creep monster(int slot, int col, int row, int hp, int armor, int bubble, boolean air) {
        Creep unit = world.units[slot];
        unit.burning = true;
        unit.speed = (short) col;
        unit.lane = (short) row;
        unit.maxHp = hp;
        unit.hp = hp;
        unit.shield = armor;
        unit.tickCount = (short) bubble;
        unit.frozen = air;
        unit.flying = air;
        unit.stepDelay = world.cellWidth;
        world.cells[col][row].tileData[1] = (short) (200 + slot);
        return unit;
    }

    /**
     * Places a tower: tileData[1] is 100 + type, and spawnCooldown 0 lets it fire on the next
     * tryAttack, which the tests reset before each further shot.
     */
    private void tower(int col, int row, int type, int level) {
        world.cells[col][row].tileData[1] = (short) (100 + type);
        world.cells[col][row].spawnCooldown = 0;
        world.cells[col][row].upgradeLevel = level;
    }

    @Test
    public void groundAndAirDamageAndReload() {
        // Tower type 0 at level 0 deals 14 to a ground unit, 100 down to 86, and sets 12 slow
        // ticks; against a flyer it deals 4.
        tower(4, 4, 0, 0);
        Creep ground = monster(0, 5, 5, 100, 0, 0, false);
        assertEquals(0, world.tryAttack(4, 4));
        assertEquals(86, ground.hp);
        assertEquals(12, ground.slowTicks);
        // nachladen: der naechste Schuss wartet
        assertEquals(-1, world.tryAttack(4, 4));
        // Taking the ground unit out of play lets the next shot pick the flyer.
        ground.burning = false;
        Creep air = monster(1, 6, 4, 100, 0, 0, true);
        world.cells[4][4].spawnCooldown = 0;
        world.tryAttack(4, 4);
        assertEquals(96, air.hp);
        // die Flugabwehr hat keinen Bodenschaden
        tower(2, 2, 2, 0);
        monster(2, 2, 3, 100, 0, 0, false);
        // With only a ground monster in reach, type 2 returns -1 and does not fire.
        assertEquals(-1, world.tryAttack(2, 2));
    }

    @Test
    public void armourPiercingAndBubbleShield() {
        // Armour 4 takes 4 off the 14, leaving 10 damage; armour 20, more than the damage, leaves
        // hp unchanged.
        tower(4, 4, 0, 0);
        Creep armoured = monster(0, 4, 5, 100, 4, 0, false);
        world.tryAttack(4, 4);
        assertEquals(90, armoured.hp);
        armoured.shield = 20;
        world.cells[4][4].spawnCooldown = 0;
        world.tryAttack(4, 4);
        assertEquals(90, armoured.hp);
        armoured.burning = false;
        tower(7, 7, 3, 0);
        // Tower type 3 takes 41 off a unit with armour 9, 100 down to 59.
        Creep pierced = monster(1, 7, 8, 100, 9, 0, false);
        world.tryAttack(7, 7);
        assertEquals(59, pierced.hp);
        pierced.burning = false;
        world.cells[7][7].spawnCooldown = 0;
        // A bubble of 50 absorbs the whole first hit and falls to 6, so that hit was worth 44. The
        // second hit spends the last 6 and the other 38 reach hp, 100 down to 62, leaving the
        // bubble at 0.
        Creep bubbled = monster(2, 6, 7, 100, 0, 50, false);
        world.tryAttack(7, 7);
        assertEquals(100, bubbled.hp);
        assertEquals(6, bubbled.tickCount);
        world.cells[7][7].spawnCooldown = 0;
        world.tryAttack(7, 7);
        assertEquals(62, bubbled.hp);
        assertEquals(0, bubbled.tickCount);
    }

    @Test
    public void upgradedMageLowersArmourAndCannonSplashes() {
        // Type 5 at level 2 deals 35 through armour 5 and lowers that armour to 2.
        tower(4, 4, 5, 2);
        Creep target = monster(0, 4, 5, 100, 5, 0, false);
        world.tryAttack(4, 4);
        assertEquals(65, target.hp);
        assertEquals(2, target.shield);
        target.burning = false;
        world.cells[4][5].tileData[1] = -1;
        // Cannon type 1 deals 24 to the monster it hits and 12, half as much, to the monster
        // beside it.
        tower(1, 1, 1, 0);
        Creep hit = monster(1, 1, 2, 100, 0, 0, false);
        Creep beside = monster(2, 1, 3, 100, 0, 0, false);
        world.tryAttack(1, 1);
        assertEquals(76, hit.hp);
        assertEquals(88, beside.hp);
    }

    @Test
    public void monstersFollowEachPathPiece() {
        // Each row sets the path piece under (5, 5) and the unit's direction, kept in level; one
        // frame then moves the unit one cell. For example, piece 0 with direction 1 goes to (5, 6)
        // and turns to direction 2.
        int[][] steps = {
            // Wegstueck, Richtung, neue Spalte, neue Zeile, neue Richtung
            {0, 1, 5, 6, 2}, {0, 0, 6, 5, 1}, {1, 1, 6, 5, 1}, {1, 3, 4, 5, 3},
            {2, 1, 5, 6, 2}, {2, 0, 4, 5, 3}, {3, 0, 5, 4, 0}, {3, 2, 5, 6, 2},
            {4, 1, 5, 4, 0}, {4, 2, 4, 5, 3}, {5, 3, 5, 4, 0}, {5, 2, 6, 5, 1}};
        // The frame moves units only while the game is unpaused.
        world.paused = false;
        for (int[] step : steps) {
            Creep unit = monster(0, 5, 5, 100, 0, 0, false);
            unit.level = step[1];
            // stepTimer 0 lets the move happen on this frame.
            unit.stepTimer = 0;
            world.cells[5][5].tileData[0] = (short) step[0];
            Phone.frame();
            String piece = "piece " + step[0] + " direction " + step[1];
            assertEquals(piece, step[2], unit.speed);
            assertEquals(piece, step[3], unit.lane);
            assertEquals(piece, step[4], unit.level);
            // The slot 0 marker 200 follows the unit to its new cell; clearing it to -1 keeps that
            // cell free for the next row.
            assertEquals(200, world.cells[step[2]][step[3]].tileData[1]);
            world.cells[step[2]][step[3]].tileData[1] = -1;
        }
    }

    @Test
    public void monsterLeavingTheFieldCostsLivesByKind() {
        // Pairs of kind and lives lost: kinds 0 and 10 cost 5, kind 1 costs 10 and kind 200 costs
        // 40.
        int[][] kinds = {{0, 5}, {10, 5}, {1, 10}, {200, 40}};
        // Piece 3 with direction 0 moves one row up, as the path table shows, so from row 0 the
        // unit leaves the field.
        world.cells[8][0].tileData[0] = 3;
        for (int[] kind : kinds) {
            Creep unit = monster(0, 8, 0, 100, 0, 0, false);
            unit.level = 0;
            unit.stepTimer = 0;
            unit.kind = kind[0];
            int lives = world.lives;
            Phone.frame();
            assertEquals("kind " + kind[0], lives - kind[1], world.lives);
            // Leaving the field also takes the unit out of play.
            assertFalse(unit.burning);
        }
    }

    @Test
    public void buildingIsRefusedWithAMessage() {
        Phone.keys("55");
        // Each refusal puts its reason in the second line of the first message box.
        assertEquals("build here", world.messageBoxes[0].lines[1]);
        world.gainedGold = 10;
        // 10 gold is too little for the first tower on (3, 0).
        Phone.keys("655");
        assertEquals("gold!", world.messageBoxes[0].lines[1]);
        world.gainedGold = 2000;
        // The entry reached with three presses of 6 still needs crystals even with 2000 gold; with
        // 30 crystals it builds tower type 6, tileData 106.
        Phone.keys("56665");
        assertEquals("crystals", world.messageBoxes[0].lines[1]);
        world.crystals = 30;
        Phone.keys("56665");
        assertEquals(106, world.cells[3][0].tileData[1]);
        // Two rows down at (3, 2), the cell's tileData[1] of 5 stays as it was and the build is
        // refused.
        Phone.keys("8855");
        assertEquals(5, world.cells[3][2].tileData[1]);
        assertEquals("aviable", world.messageBoxes[0].lines[1]);
    }

    @Test
    public void upgradeAndSellPrices() {
        // Type 4 at level 0 costs 120 to upgrade and sells for 120. At level 2 the upgrade costs
        // 360, three times as much, and the sale brings 300. The -1, -1 arguments make the price
        // methods use the cell open in the tower menu.
        tower(3, 0, 4, 0);
        Phone.keys("6");
        assertEquals(7, world.mode);
        assertEquals(120, world.getUpgradePrice(-1, -1));
        assertEquals(120, world.getSellValue(-1, -1));
        world.cells[3][0].upgradeLevel = 2;
        assertEquals(360, world.getUpgradePrice(-1, -1));
        assertEquals(300, world.getSellValue(-1, -1));
        // 100 gold is less than the 360 needed, so the tower stays at level 2.
        world.gainedGold = 100;
        Phone.keys("55");
        assertEquals("gold!", world.messageBoxes[0].lines[1]);
        assertEquals(2, world.cells[3][0].upgradeLevel);
        // After 6 the test sets mode 7 again, so that 5,5 acts in the tower menu once more.
        Phone.keys("6");
        world.mode = 7;
        Phone.keys("55");
        assertEquals("upgrade", world.messageBoxes[0].lines[1]);
    }

    @Test
    public void killsDropGoldAndCrystalsAndSomeTurnIntoOthers() {
        world.round = 0;
        // spawnWave with {2, 50} fills slots 0 and 1, which the test then sets up as a flyer and a
        // ground unit.
        world.spawnWave(new int[] {2, 50});
        Creep flyer = world.units[0];
        Creep carrier = world.units[1];
        monster(0, 4, 4, 1, 0, 0, true);
        monster(1, 4, 6, 1, 0, 0, false);
        // The loot follows maxHp: 160 drops 32 gold, 60 drops 6 gold and 1 crystal, and 1300 drops
        // 130 gold.
        carrier.maxHp = 60;
        flyer.maxHp = 160;
        tower(4, 5, 0, 0);
        world.tryAttack(4, 5);
        // der fliegende Geist wird zur Fledermaus: Art 3
        assertEquals(32, world.cells[4][4].rewards[0]);
        assertEquals(8, world.cells[4][4].corpseType);
        // The flyer stays in play after the kill.
        assertTrue(flyer.burning);
        assertEquals(3, flyer.kind);
        flyer.burning = false;
        world.cells[4][5].spawnCooldown = 0;
        world.tryAttack(4, 5);
        assertEquals(6, world.cells[4][6].rewards[0]);
        assertEquals(1, world.cells[4][6].rewards[1]);
        // The ground unit leaves play after its kill.
        assertFalse(carrier.burning);
        // ein Boss mit viel Leben: die Beute passt in kein Byte
        Creep boss = monster(2, 5, 6, 1, 0, 0, false);
        boss.maxHp = 1300;
        world.cells[4][5].spawnCooldown = 0;
        world.tryAttack(4, 5);
        // 130 is above 127, the largest signed byte.
        assertEquals(130, world.cells[5][6].rewards[0]);
    }

    @Test
    public void builderHitDropsGoldAndCrystalsAndLowersScore() {
        // A monster on the builder's cell (2, 0) hits him on the next tick. His 140 gold and 3
        // crystals drop there with corpse type 16, his crystals go to 0, and the score falls by 70
        // and by 30, from 200 to 100.
        world.crystals = 3;
        world.score = 200;
        monster(0, 2, 0, 100, 0, 0, false);
        Phone.tick();
        assertEquals(140, world.cells[2][0].rewards[0]);
        assertEquals(3, world.cells[2][0].rewards[1]);
        assertEquals(16, world.cells[2][0].corpseType);
        assertEquals(0, world.crystals);
        assertEquals(200 - 70 - 30, world.score);
    }

    @Test
    public void waveBonusDependsOnMapAndLivesLost() throws Exception {
        // On map 1 the wave that ends at round 6 pays 12 bonus gold.
        Phone.play(1);
        world.round = 5;
        world.gainedGold = 0;
        Phone.ticksUntil(50, () -> world.round == 6);
        assertEquals("Bonusgold (12)", world.messageBoxes[0].lines[1]);
        assertEquals(12, world.gainedGold);
        // With every slot but the last active and out of play, 10 lives lost and bonus reset to 0,
        // the next tick reports no extra gold and gold stays at 12.
        for (int i = 0; i < world.maxUnits - 1; i++) {
            world.units[i].burning = false;
            world.units[i].active = true;
        }
        world.lives -= 10;
        world.bonus = 0;
        Phone.tick();
        assertEquals("no extra Gold", world.messageBoxes[0].lines[1]);
        assertEquals(12, world.gainedGold);
    }

    @Test
    public void onlyAHigherScoreIsKeptAndTheLastMapUnlocksNothing() {
        world.bestScores[1][0] = 500;
        world.score = 300;
        // recordBest keeps the best score of 500 over the lower 300.
        world.recordBest();
        assertEquals(500, world.bestScores[1][0]);
        // On map 3 unlockNext stores 900 as the best score and reaches the win state 101.
        world.map = 3;
        world.score = 900;
        world.unlockNext();
        assertEquals(900, world.bestScores[1][3]);
        assertEquals(101, world.state);
    }

    /**
     * Enters cheat mode with five # repeats, types the code, then ticks up to 40 times until cheat
     * mode ends, so each code finishes before the next one starts.
     */
    private void cheat(String digits) {
        for (int i = 0; i < 5; i++) {
            Phone.screen.keyRepeated(Canvas.KEY_POUND);
        }
        Phone.keys(digits);
        Phone.ticksUntil(40, () -> !Phone.screen.cheatMode);
    }

    @Test
    public void eachCheatCodeDoesItsPart() {
        // keine neue Welle waehrend der Eingaben
        world.bonus = 10000;
        world.round = 1;
        cheat("928310");
        // Each of these codes raises the round by a fixed step: from 1 to 11, 31, 61 and 111.
        assertEquals(11, world.round);
        cheat("928320");
        assertEquals(31, world.round);
        cheat("928330");
        assertEquals(61, world.round);
        cheat("928350");
        assertEquals(111, world.round);
        world.gainedGold = 0;
        cheat("46532");
        // One code sets gold from 0 to 1000, and the next adds 9999 to reach 10999.
        assertEquals(1000, world.gainedGold);
        cheat("46533");
        assertEquals(10999, world.gainedGold);
        world.unlocked[1][3] = false;
        // This code unlocks map 3 in row 1.
        cheat("865625");
        assertTrue(world.unlocked[1][3]);
        world.units[0].burning = true;
        world.units[0].hp = 50;
        cheat("5455");
        // This code sets the hp of the monster in play to 0.
        assertEquals(0, world.units[0].hp);
        cheat("3633");
        // This code sets round 30 and gold 9999, and the last one leaves 1 life and sets the cheat
        // flag.
        assertEquals(30, world.round);
        assertEquals(9999, world.gainedGold);
        cheat("5678");
        assertEquals(1, world.lives);
        assertTrue(world.cheated);
    }
}
