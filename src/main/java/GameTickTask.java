/*
 * Advances the game by one step each time the java.util.Timer running this TimerTask fires,
 * working entirely through the GameScreen it was built with and that screen's DungeonBoard world.
 * Every tick counts down the board's flash timer and ends with repaint; all other work happens
 * only while world.state is 5. In that state the tick eases the move offsets toward zero, ends the
 * run at zero lives, and applies a penalty when getUnitIndex(-1, -1) returns an index. It also
 * steps frame counters and unit positions, and once no checked unit slot is burning or inactive
 * and the bonus countdown is spent, it pays bonus gold and spawns the next wave from a per-map
 * table. A slower period, gated by counter and cellWidth, ages text lifetimes and checks typed
 * codes, and activateUnits runs last unless the board is paused.
 */
import java.util.TimerTask;

final class GameTickTask extends TimerTask {

    /**
     * The screen whose counters (elapsed, scratch, phase, counter, blinkCounter) and world this
     * task reads and changes on every tick; the task keeps no other state of its own.
     */
    private GameScreen controller;

    /**
     * Stores the screen passed in; run() dereferences controller and controller.world on every
     * tick, so both must be non-null before the timer first fires.
     */
    public GameTickTask(GameScreen controller) {
        this.controller = controller;
    }

     /**
      * Called on the timer's own thread once per period; the steps below run in a fixed order
      * within one call, and later steps see the values that earlier ones wrote in the same tick.
      */
     public final void run() {
                        // Counts down outside the state switch, so it runs in every state and
                        // stops at 0 instead of going negative.
                        if (controller.world.flashTimer > 0) {
                            controller.world.flashTimer--;
                        }
                        // Only state 5 has work here; any other value, including the 100 set below
                        // at zero lives, falls to default, and only the repaint at the end
                        // happens.
                        switch (controller.world.state) {
                            case 5: {
                                // Counts ticks spent in state 5; the creep movement and wave logic
                                // further down wait until it passes 40, so if it starts at 0 they
                                // begin on the 41st such tick, while the rest of this case runs
                                // from the first.
                                controller.elapsed++;

                                // Steps both move offsets 4 toward zero per tick, so an offset set
                                // by the penalty below eases back into place; for example moveDy =
                                // -32 reaches 0 after 8 ticks (-28, -24, ... 0), and a zero offset
                                // is left alone.
                                if (controller.world.moveDy > 0) {
                                    controller.world.moveDy -= 4;
                                } else if (controller.world.moveDy < 0) {
                                    controller.world.moveDy += 4;
                                }
                                if (controller.world.moveDx > 0) {
                                    controller.world.moveDx -= 4;
                                } else if (controller.world.moveDx < 0) {
                                    controller.world.moveDx += 4;
                                }

                                // Zero or fewer lives records the best result and switches to
                                // state 100; the rest of this case still runs for the current
                                // tick, and from the next tick on the switch skips it.
                                if (controller.world.lives <= 0) {
                                    controller.world.recordBest();
                                    controller.world.state = 100;
                                }

                                // An index above -1 from getUnitIndex(-1, -1) triggers the
                                // penalty: the carried gold and crystals are stored as rewards in
                                // the cell under the cursor and then cleared, ten lives are taken,
                                // and the cursor moves to world.phase and world.subPhase.
                                if (controller.world.getUnitIndex(-1, -1) > -1) {
                                    // Rewards are written at the old cursor position, before the
                                    // cursor moves at 96; the short cast keeps only the low 16
                                    // bits, so gold above 32767 would wrap to a negative reward.
                                    controller.world.cells[controller.world.cursorX][controller.world.cursorY].rewards[0] = (short) controller.world.gainedGold;
                                    controller.world.cells[controller.world.cursorX][controller.world.cursorY].rewards[1] = controller.world.crystals;
                                    // Sets that same cell's corpseType to 16 alongside the stored
                                    // rewards; resetView then runs before any counter is changed.
                                    controller.world.cells[controller.world.cursorX][controller.world.cursorY].corpseType = 16;
                                    controller.world.resetView();
                                    // Subtracting the captured amount zeroes gainedGold and takes
                                    // the same amount off gainedScore, while score loses only half
                                    // of it by integer division; with 37 gold, gainedScore drops
                                    // by 37 and score by 18.
                                    int lostGold = controller.world.gainedGold;
                                    controller.world.gainedGold -= lostGold;
                                    controller.world.gainedScore -= lostGold;
                                    controller.world.score -= lostGold / 2;
                                    // Crystals follow the same pattern: crystals goes to zero,
                                    // bonusCount loses the same count, and score loses 10 per
                                    // crystal, so 3 crystals cost 30 score points and the 37-gold
                                    // example above loses 48 score in total.
                                    short lostCrystals = controller.world.crystals;
                                    controller.world.crystals -= lostCrystals;
                                    controller.world.bonusCount -= lostCrystals;
                                    controller.world.score -= lostCrystals * 10;
                                    // Moving the cursor first makes the floating text below appear
                                    // over the new cell, not over the one that received the
                                    // rewards.
                                    controller.world.cursorX = controller.world.phase;
                                    controller.world.cursorY = controller.world.subPhase;
                                    // Uses label slot 2 with lifetime 2, which the slower period
                                    // below counts down, so the text stays for at most two such
                                    // periods; x and y turn the cursor cell into screen pixels by
                                    // subtracting the scroll, e.g. cellWidth 32, cursorX 5 and
                                    // scrollX 2 give TextResources.cursor + 96, and y sits 14
                                    // pixels above the cell row.
                                    controller.world.floatingTexts[2].show("- " + 10 + " LP", TextResources.cursor + (controller.world.cursorX * controller.world.cellWidth) - (controller.world.scrollX * controller.world.cellWidth), TextResources.counter + (controller.world.cursorY * controller.world.cellHeight) - 14 - (controller.world.scrollY * controller.world.cellHeight), 2);
                                    // Lives are taken after the label is placed; if this brings
                                    // them to zero or below, the lives check near the top of this
                                    // case ends the run on the next tick.
                                    controller.world.lives -= 10;
                                    // Starts a vertical offset of minus one cell height, cast to
                                    // byte, which the easing at the top of this case shrinks by 4
                                    // per tick; moveDx is zeroed so only the vertical offset plays
                                    // out.
                                    controller.world.moveDy = (byte) -controller.world.cellHeight;
                                    controller.world.moveDx = 0;
                                    // The shop is closed in the same tick as the lives loss, as
                                    // part of the penalty.
                                    controller.world.shopOpen = false;
                                }
                                // scratch runs 0, 1, 2, so this branch fires on every third tick;
                                // phase then cycles from 0 to 7, because the reset happens only
                                // once phase is above 6, giving eight values.
                                if (controller.scratch > 1) {
                                    if (controller.phase > 6) {
                                        controller.phase = 0;
                                    } else {
                                        controller.phase++;
                                    }
                                    controller.scratch = 0;
                                    // On that same third tick every decoration's frame advances
                                    // and wraps, using deco.x as the frame count: with x = 4 the
                                    // frames go 0, 1, 2, 3, 0; with x of 0 or 1 the frame stays 0.
                                    for (int i = 0; i < controller.world.decorations.length; i++) {
                                        Decoration deco = controller.world.decorations[i];
                                        if (deco.frame < deco.x - 1) {
                                            deco.frame++;
                                        } else {
                                            deco.frame = 0;
                                        }
                                    }
                                } else {
                                    controller.scratch++;
                                }

                                if (controller.elapsed > 40) {
                                    DungeonBoard world = controller.world;

                                    // Visits slots 0 to maxUnits - 2; the last slot of units is
                                    // not moved, toggled or counted down here, and the finished
                                    // check below uses the same range.
                                    for (int i = 0; i < world.maxUnits - 1; i++) {
                                        Creep npc = world.units[i];
                                        // Equivalent to !boss || marked: non-boss units move every
                                        // tick, while a boss moves only when marked is true, and
                                        // because marked flips right after this check, a boss
                                        // moves every second tick.
                                        if (!npc.boss || (npc.boss && npc.marked)) {
                                            // Moves pos in one of three ways, checked in this
                                            // order: rush first, then forward or backward by the
                                            // walking flag.
                                            if (npc.rush) {
                                                // Rush loops pos over 0 to pathIndex - 1 and jumps
                                                // back to 0, e.g. pathIndex 3 gives 1, 2, 0, 1, 2;
                                                // with pathIndex 1, as the Creep constructor sets
                                                // it, pos stays 0.
                                                if (npc.pos < npc.pathIndex - 1) {
                                                    npc.pos++;
                                                } else {
                                                    npc.pos = 0;
                                                }
                                            } else if (npc.walking) {
                                                // Walking forward stops at pathIndex - 1 and flips
                                                // walking only on the next tick, so each end is held
                                                // for one extra tick.
                                                if (npc.pos < npc.pathIndex - 1) {
                                                    npc.pos++;
                                                } else {
                                                    npc.walking = false;
                                                }
                                            } else {
                                                // Walks back down to 0 and flips again; from pos 0
                                                // with pathIndex 3 the values run 1, 2, 2, 1, 0, 0,
                                                // 1.
                                                if (npc.pos > 0) {
                                                    npc.pos--;
                                                } else {
                                                    npc.walking = true;
                                                }
                                            }
                                        }
                                        // Flips marked for every visited unit on every tick,
                                        // bosses or not, after the movement check has read it.
                                        if (npc.marked == false) {
                                            npc.marked = true;
                                        } else {
                                            npc.marked = false;
                                        }

                                        // slowTicks counts down by one per tick and stops at 0.
                                        if (world.units[i].slowTicks > 0) {
                                            world.units[i].slowTicks--;
                                        }
                                    }

                                    // While paused, no wave ends, no bonus is paid and the
                                    // countdown holds; the creep animation above still runs.
                                    if (!world.paused) {
                                        // finished stays true only if no visited slot is burning
                                        // and none is inactive; a single slot with burning true or
                                        // active false blocks the whole wave-end block.
                                        boolean finished = true;
                                        for (int i = 0; i < world.maxUnits - 1; i++) {
                                            if (world.units[i].burning || !world.units[i].active) {
                                                finished = false;
                                            }
                                        }


                                        // A wave ends when the field is finished and the bonus
                                        // countdown has run out; this branch pays the bonus, logs
                                        // the wave, shows the message and spawns the row of the
                                        // current map's table for world.round.
                                        if (finished && world.bonus <= 0) {
                                            int plus = 0;
                                            String result = "no extra Gold";

                                            // Round 0 earns nothing; later rounds earn 5 + round +
                                            // gainedGold / 14, e.g. round 4 with 70 gold gives 5 +
                                            // 4 + 5 = 14.
                                            if (world.round > 0) {
                                                plus = 5 + world.round + world.gainedGold / 14;
                                            }

                                            // The bonus is paid only when no lives were lost since
                                            // the previous wave end (lives still at least
                                            // startLives), except on map 0, which always pays; map
                                            // 0 adds 4 and map 1 adds 2 on top, so the example
                                            // above pays 18 on map 0 and 16 on map 1.
                                            if (world.lives >= world.startLives || world.map == 0) {

                                                // The map extra also needs round > 0, so round 0 on
                                                // map 0 stays at 0; maps other than 0 and 1 get no
                                                // extra.
                                                if (world.map == 0 && world.round > 0) {
                                                    plus += 4;
                                                } else if (world.map == 1 && world.round > 0) {
                                                    plus += 2;
                                                }


                                                // The result text replaces the default only inside
                                                // this branch; when lives were lost on a map other
                                                // than 0, the default text is shown and no gold is
                                                // added.
                                                result = "Bonusgold (" + plus + ")";

                                                // On round 0, plus is 0, so addGold(0) runs and the
                                                // result text is built but never shown, since the
                                                // message below needs round > 0.
                                                world.addGold(plus);


                                            }
                                            // Resets the baseline so that the next wave end
                                            // compares against the lives left now; lives lost
                                            // earlier no longer count.
                                            world.startLives = world.lives;

                                            // Asks the JVM for a garbage collection between waves;
                                            // the JVM may ignore the request.
                                            System.gc();

                                            // A separator line is printed on standard output
                                            // before the first wave of a game, followed by one
                                            // status line per wave end.
                                            if (world.round == 0) {
                                                System.out.println("#########################################################################");
                                            }
                                            // Logs map, round, gainedScore, bonusCount and lives;
                                            // the round printed is the one about to spawn, because
                                            // round is incremented only afterwards.
                                            System.out.println("Level (" + world.map + ") Wave " + world.round + " gold: " + world.gainedScore + " crystals :" + world.bonusCount + " LP: " + world.lives);



                                            if (world.round > 0) {
                                                // The result string is either the default no-bonus
                                                // text or the bonus amount set above.
                                                world.setMessage(TextResources.waveLabel + world.round, result, "", 2);
                                            }

                                            // world.map selects one of four wave tables: maps 0, 1
                                            // and 2 have their own and any other value uses the
                                            // last; each row holds the kinds passed as-is to
                                            // spawnWave for the round with that index.
                                            if (world.map == 0) {
                                                // Map 0 has 33 rows, rounds 0 to 32; for example
                                                // round 12 spawns {10, 10}.
                                                int waves[][] = {
                                                    {0},                     //Wave 0
                                                    {0},                     //Wave 1
                                                    {0, 0},                //Wave 2
                                                    {0, 0},
                                                    {0, 0, 0},
                                                    {0, 0, 0},
                                                    {0, 0, 0, 0},
                                                    {0, 0, 0, 0},
                                                    {0, 0, 0, 0, 0},
                                                    {0, 0, 0, 0, 0, 0},
                                                    {0, 0, 0, 0, 0, 0, 0},
                                                    {50},
                                                    {10, 10},                //Wave 12
                                                    {10, 10, 10},
                                                    {10, 10, 10, 10},
                                                    {10, 10, 10, 10, 10},
                                                    {60, 10},
                                                    {10, 10, 10, 10, 10, 10, 10},
                                                    {10, 10, 10, 10, 10, 10, 10, 10},
                                                    {10, 10, 10, 10, 10, 10, 10, 10, 10},
                                                    {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10},
                                                    {60, 10, 60, 10},
                                                    {1, 0, 0},
                                                    {1, 0, 0, 1, 0, 0},
                                                    {1, 0, 0, 1, 0, 0, 1, 0, 0},
                                                    {1, 1, 1, 0, 0, 0, 0},
                                                    {51},
                                                    {1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0},
                                                    {1, 1, 1, 1, 1, 1, 1},
                                                    {1, 1, 1, 1, 1, 1, 1, 1},
                                                    {1, 1, 1, 1, 1, 1, 1, 1, 1},
                                                    {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
                                                    {200}
                                                };
                                                // Past the last row no wave spawns and unlockNext is
                                                // called instead; since round keeps growing, every
                                                // later wave end calls unlockNext again.
                                                if (world.round < waves.length) {
                                                    world.spawnWave(waves[world.round]);
                                                } else {
                                                    world.unlockNext();
                                                }
                                                // round advances after spawning, so it now names the
                                                // next row; the countdown set below uses this new
                                                // value.
                                                world.round++;
                                            } else if (world.map == 1) {
                                                // Map 1's table, read the same way as map 0's: row
                                                // index equals round.
                                                int waves[][] = {
                                                    {10},                       //Wave 0
                                                    {10},
                                                    {10, 10},
                                                    {10, 10, 10},
                                                    {10, 10, 10},
                                                    {10, 10, 10, 10},
                                                    {10, 10, 10, 10, 10},
                                                    {0, 10, 10, 10, 10, 10},
                                                    {10, 10, 10, 10, 10, 10},
                                                    {0, 0},
                                                    {60, 10, 10},
                                                    {0, 0, 0, 10, 10, 10, 10, 10, 10},
                                                    {0, 0, 0, 0, 10, 10, 10, 10, 10, 10, 10},
                                                    {0, 0, 0, 0, 0, 10, 10, 10, 10, 10, 10, 10, 10},
                                                    {0, 0, 0, 0, 0, 0, 10, 10, 60, 10},
                                                    {11, 10, 11, 10, 11, 10},
                                                    {11, 11, 11, 11, 60, 10, 10},
                                                    {11, 11, 11, 11, 11, 11, 10, 10},
                                                    {13, 11, 11, 11, 11, 11, 10, 10},
                                                    {13, 10, 11, 10, 11, 10, 11, 10, 11, 10},
                                                    {61, 10, 10, 10, 10},
                                                    {11, 13, 11},
                                                    {5, 0, 0, 0, 0, 0, 0, 0},
                                                    {13, 11, 10, 10, 10, 13, 11, 10, 10},
                                                    {5, 0, 0, 0, 0, 5, 0, 0, 0, 0},
                                                    {50, 5},
                                                    {13, 13, 13, 11, 10, 10, 10, 10},
                                                    {50, 0, 0, 0, 5, 0, 0, 0},
                                                    {13, 5, 13, 5, 13, 11},
                                                    {13, 13, 13, 13, 11},
                                                    {60, 40, 10, 10, 10},
                                                    {13, 5, 13, 5, 13, 5},
                                                    {40, 40, 60, 40, 40},
                                                    {11, 13, 11, 13, 11, 13, 11, 11, 11},
                                                    {5, 5, 5, 5, 5, 5},
                                                    {61, 40, 40},
                                                    {2, 2, 2, 5},
                                                    {2, 2, 2, 5, 5},
                                                    {2, 2, 2, 5, 5, 5, 5},
                                                    {55, 5, 5, 5},
                                                    {55, 5, 5, 5, 5, 5},
                                                    {2, 2, 2, 2, 2, 2},
                                                    {2, 2, 5, 5, 2, 2, 5, 5},
                                                    {55, 2, 2, 2, 2, 2},
                                                    {2, 5, 2, 5, 2, 5, 2, 5, 2, 5},
                                                    {63, 61},
                                                    {13, 13, 13, 13, 13, 13, 11, 11},
                                                    {43, 61, 13},
                                                    {41, 41, 61, 11},
                                                    {43, 41, 13, 13},
                                                    {52, 2, 2, 2, 2, 2},
                                                    {13, 13, 55, 5, 5, 5, 13, 13},
                                                    {52, 2, 5, 5, 5, 5, 5},
                                                    {30, 30, 50, 30, 30, 50, 30, 30, 50, 30, 30},
                                                    {43, 63, 11, 11, 11},
                                                    {63, 11, 11, 13, 11, 11, 13, 11, 11},
                                                    {52, 2, 2, 2, 2, 2, 2, 2},
                                                    {35, 5, 5, 5, 2, 2, 5, 5, 5, 2, 2},
                                                    {63, 13, 13, 11, 55, 5, 5, 5},
                                                    {63, 61, 13, 5, 5, 5, 5, 13, 13, 11, 5, 5},
                                                    {201}
                                                };
                                                // Same spawn-or-unlock step as for map 0, applied to
                                                // map 1's table.
                                                if (world.round < waves.length) {
                                                    world.spawnWave(waves[world.round]);
                                                } else {
                                                    world.unlockNext();
                                                }
                                                world.round++;
                                            } else if (world.map == 2) {
                                                // Map 2's table, again indexed by round.
                                                int waves[][] = {
                                                    {1},                       //Wave 0
                                                    {10},                       //Wave 1
                                                    {10, 10},
                                                    {1, 10},
                                                    {10, 1},
                                                    {1, 10, 10},
                                                    {10, 10, 10},
                                                    {10, 10, 10, 10},
                                                    {1, 10, 10, 10},
                                                    {10, 10, 10, 10, 10},
                                                    {1, 10},
                                                    {6},
                                                    {10, 10, 10, 10, 10},
                                                    {6, 10},
                                                    {10, 6, 10},
                                                    {10, 10, 6, 10, 10},
                                                    {6, 7},
                                                    {6, 10, 10, 10, 10, 10, 10},
                                                    {6, 7, 7},
                                                    {6, 10, 10, 10, 10, 10, 10},
                                                    {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10},
                                                    {6, 1, 10, 10, 10, 10, 10},
                                                    {6, 7, 7, 10, 10, 10, 10, 10},
                                                    {60, 10, 10, 10, 10, 10},
                                                    {40, 60},
                                                    {6, 6, 7},
                                                    {6, 10, 10, 7, 10, 10, 7, 10, 10},
                                                    {10, 10, 12, 10, 10},
                                                    {6, 6, 7, 1},
                                                    {6, 6, 1, 1},
                                                    {6, 7, 6, 7, 1, 1},
                                                    {6, 7, 6, 7, 6},
                                                    {6, 12, 6, 12, 6},
                                                    {7, 6, 7, 6, 7, 6, 7},
                                                    {12, 10, 10, 10, 12, 10, 10, 10},
                                                    {51, 1, 1, 1, 1, 1, 1, 1},
                                                    {6, 6, 7, 6, 6, 7},
                                                    {6, 7, 6, 7, 6, 7, 6},
                                                    {6, 7, 6, 7, 6, 7, 6, 7},
                                                    {6, 6, 6, 6, 6},
                                                    {12, 6, 6, 12, 6, 6},
                                                    {12, 12, 12},
                                                    {12, 10, 10, 12, 10, 10, 12, 10, 10},
                                                    {12, 12, 12, 12},
                                                    {12, 12, 12, 12, 12},
                                                    {14, 14, 12, 12},
                                                    {60, 40, 40},
                                                    {51, 31, 31},
                                                    {62},
                                                    {60, 31, 40, 31},
                                                    {56},
                                                    {12, 12, 12, 12, 12, 12},
                                                    {6, 6, 6, 6, 6, 6},
                                                    {12, 12, 12, 12, 12, 12, 12},
                                                    {6, 6, 6, 6, 6, 6, 6},
                                                    {6, 12, 6, 12, 6, 12, 6, 12, 6, 12, 6},
                                                    {62, 60},
                                                    {56, 56},
                                                    {62, 62},
                                                    {62, 56},
                                                    {200, 200, 200}
                                                };
                                                // Same spawn-or-unlock step, applied to map 2's
                                                // table.
                                                if (world.round < waves.length) {
                                                    world.spawnWave(waves[world.round]);
                                                } else {
                                                    world.unlockNext();
                                                }
                                                world.round++;
                                            } else {
                                                // Every map value other than 0, 1 and 2 uses this
                                                // table.
                                                int waves[][] = {
                                                    {0},                     //Wave 0
                                                    {0, 0},                //Wave 1
                                                    {0, 0, 0},
                                                    {0, 0, 0, 0},
                                                    {0, 0, 0, 0, 0},
                                                    {0, 0, 0, 0, 0, 0},
                                                    {1, 0, 0, 0, 0, 0},
                                                    {1, 1, 0, 0},
                                                    {1, 1, 1, 0, 0, 0},
                                                    {1, 1, 1, 0, 0, 0, 0, 0},
                                                    {50, 1, 0, 0},
                                                    {1, 1, 1, 0, 0, 0, 10, 10},
                                                    {1, 10, 10, 1, 10, 10},
                                                    {1, 10, 10, 10, 1, 10, 10, 10},
                                                    {1, 10, 10, 10, 10, 1, 10, 10, 10, 10},
                                                    {60, 10, 10, 10, 10, 10},
                                                    {3, 3, 1, 1, 0, 0, 0, 0},
                                                    {3, 3, 1, 1},
                                                    {1, 1, 1, 1, 1, 1},
                                                    {1, 1, 1, 1, 1, 1, 1},
                                                    {0, 0, 0, 50, 0, 0, 0},
                                                    {3, 3, 3, 3, 3, 3, 3, 1, 1, 1},
                                                    {3, 1, 3, 1, 3, 1, 3, 1, 1},
                                                    {1, 1, 3, 3, 3, 1, 1, 3, 3, 3},
                                                    {30, 0, 0, 0, 1, 1, 1, 1},
                                                    {51, 1, 1, 1, 0, 0, 0},
                                                    {11, 60},
                                                    {11, 11},
                                                    {11, 11, 40},
                                                    {13, 11, 11, 11},
                                                    {200},
                                                    {2, 2},
                                                    {2, 2, 2},
                                                    {2, 2, 2, 1, 1},
                                                    {2, 2, 2, 2, 1, 1},
                                                    {53},
                                                    {41},
                                                    {5, 5, 1, 1, 1},
                                                    {13, 11, 13, 11},
                                                    {5, 5, 5, 1, 1, 1, 1},
                                                    {61, 11},
                                                    {5, 5, 5, 5, 1, 1, 1},
                                                    {13, 11, 13, 11, 11},
                                                    {5, 5, 5, 5, 5, 5, 1},
                                                    {13, 13, 13, 11, 11},
                                                    {61, 35},
                                                    {30, 30, 30, 30, 30},
                                                    {51, 31, 31},
                                                    {31, 1, 1, 1, 31, 1, 1, 1, 31, 1, 1, 1},
                                                    {30, 30, 30, 30, 30, 30, 30, 0, 0, 0, 0, 0, 0, 0},
                                                    {200, 30, 30, 30, 30, 30},
                                                    {12, 40, 12, 40},
                                                    {12, 5, 12, 5, 12, 5},
                                                    {12, 12, 12, 12},
                                                    {12, 12, 40, 12, 12},
                                                    {12, 12, 40, 60, 12, 12, 40, 60},
                                                    {12, 12, 2, 12, 2, 12, 2, 2, 2, 2},
                                                    {2, 2, 2, 2, 33},
                                                    {2, 2, 33, 2, 2, 33},
                                                    {4, 2, 2, 2, 2},
                                                    {52, 2},
                                                    {4, 4, 2, 2, 2},
                                                    {4, 4, 4, 4},
                                                    {4, 53, 2, 4},
                                                    {4, 33, 4, 33, 4},
                                                    {55, 35, 4, 4},
                                                    {31, 31, 31, 31, 31},
                                                    {30, 30, 30, 30, 30, 30, 30, 30},
                                                    {31, 31, 31, 31, 31, 31, 31, 31, 31, 31},
                                                    {30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30},
                                                    {310},
                                                    {12, 13, 12, 13, 12},
                                                    {13, 13, 12, 13, 13, 12},
                                                    {63, 13},
                                                    {41, 40, 41, 40, 41},
                                                    {61, 63, 31, 13, 31, 13},
                                                    {4, 4, 31, 4, 4, 31},
                                                    {34, 4, 4, 4},
                                                    {4, 4, 4, 4, 4, 4},
                                                    {54, 4, 4, 4, 4},
                                                    {201},
                                                    {12, 40, 12, 40, 12, 40, 12},
                                                    {12, 40, 40, 10, 10, 12, 40, 40, 10, 10},
                                                    {62, 40, 40, 60, 10, 10, 10},
                                                    {12, 12, 12, 12, 12, 12, 12, 12, 12, 12},
                                                    {62, 63},
                                                    {42, 41, 42},
                                                    {42, 12, 13, 42, 12, 13, 5},
                                                    {63, 13, 13, 13, 13, 13, 5, 5},
                                                    {43, 13, 13, 13, 13, 13, 13, 13},
                                                    {14, 14, 14},
                                                    {54, 4, 4, 4, 35, 35, 35},
                                                    {34, 35, 4, 35, 4, 5, 4, 5},
                                                    {34, 4, 4, 54, 4, 4},
                                                    {4, 5, 4, 5, 4, 5, 4, 5, 4, 5, 4, 5, 4, 5},
                                                    {54, 34, 54},
                                                    {54, 2, 4, 2, 4, 2, 4, 2},
                                                    {34, 2, 54, 2, 4, 2, 4, 2},
                                                    {34, 52},
                                                    {34, 4, 2, 4, 52, 4, 2, 4},
                                                    {202},
                                                    {64, 40, 40, 40, 40, 14, 40, 40, 40, 40},
                                                    {42, 62, 40, 40, 40, 40, 40, 40, 40},
                                                    {62, 14, 14, 14},
                                                    {64, 62, 40, 40, 40},
                                                    {64, 14, 14},
                                                    {54, 34, 4, 4, 4, 4, 4, 4, 35},
                                                    {54, 34, 4, 4, 4, 4, 4, 4, 35, 35},
                                                    {54, 34, 54, 4, 4, 4, 4, 4, 35, 35},
                                                    {54, 34, 54, 34},
                                                    {311},
                                                    {300, 30, 30, 30, 30, 30, 30, 30},
                                                    {300, 30, 30, 30, 310, 30, 30, 30, 30, 30},
                                                    {300, 30, 30, 30, 300, 30, 30, 30, 310, 30, 30, 30},
                                                    {54, 34, 54, 4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 5},
                                                    {63, 34, 43, 14},
                                                    {64, 63, 64},
                                                    {63, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13},
                                                    {64, 63, 64, 64},
                                                    {64, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14},
                                                    {311, 310, 310}
                                                };
                                                // As for the other maps, the row for round is
                                                // spawned, or unlockNext is called once the table is
                                                // used up, and then round advances.
                                                if (world.round < waves.length) {
                                                    world.spawnWave(waves[world.round]);
                                                } else {
                                                    world.unlockNext();
                                                }
                                                world.round++;
                                            }
                                        }

                                        // Right after a wave end the countdown restarts at 20 + 3
                                        // × the new round, e.g. 35 when round 4 was spawned and
                                        // round became 5; the decrement just below then takes it
                                        // to 34 in the same tick.
                                        if (finished && world.bonus == 0) {
                                            world.bonus = (short) (20 + (world.round * 3));
                                        }

                                        // While the field stays finished the countdown drops by
                                        // one per tick, and it holds whenever the field is not
                                        // finished; once it reaches 0, the next finished tick runs
                                        // the wave end above.
                                        if (finished && world.bonus > 0) {
                                            world.bonus--;
                                        }
                                    }
                                }

                                // counter counts from 0 up to cellWidth + 1 before this branch
                                // runs and resets it, so the slower work fires once every
                                // cellWidth + 2 ticks, e.g. every 34 ticks for a cellWidth of 32.
                                if (controller.counter > controller.world.cellWidth) {
                                    // Only message box 0 is aged here; its duration and each
                                    // floating label's lifetime stop at 0, and both are measured
                                    // in these slower periods, not in ticks.
                                    if (controller.world.messageBoxes[0].duration > 0) {
                                        controller.world.messageBoxes[0].duration--;
                                    }
                                    for (int i = 0; i < controller.world.floatingTexts.length; i++) {
                                        TextLabel label = controller.world.floatingTexts[i];
                                        if (label.lifetime > 0) {
                                            label.lifetime--;
                                        }
                                    }


                                    controller.counter = 0;

                                    // With cheatMode on, the typed cheatCode is compared once per
                                    // slower period against fixed strings by equals, so only a
                                    // whole-string match counts; a match changes the board and
                                    // passes a label to activateCheat.
                                    if (controller.cheatMode) {
                                        if (controller.cheatCode.equals("#3633")) {
                                            // clearDamage runs before the per-map values are set.
                                            controller.world.clearDamage();

                                            // Maps 1 and 2 both jump to round 58 and map 3 to 115
                                            // with more gold; a map outside 0 to 3 matches no
                                            // case, so only clearDamage and activateCheat apply.
                                            // Setting round makes the next wave end spawn that
                                            // row, e.g. row 30 on map 0.
                                            switch (controller.world.map) {
                                                case 0:
                                                    controller.world.gainedGold = 9999;
                                                    controller.world.crystals = 100;
                                                    controller.world.round = 30;
                                                    break;
                                                case 1:
                                                    controller.world.gainedGold = 9999;
                                                    controller.world.crystals = 100;
                                                    controller.world.round = 58;
                                                    break;
                                                case 2:
                                                    controller.world.gainedGold = 9999;
                                                    controller.world.crystals = 100;
                                                    controller.world.round = 58;
                                                    break;
                                                case 3:
                                                    controller.world.gainedGold = 19999;
                                                    controller.world.crystals = 100;
                                                    controller.world.round = 115;
                                                    break;
                                            }

                                            controller.activateCheat("ende");


                                        } else if (controller.cheatCode.equals("#5455")) {
                                            // This code runs only clearDamage before reporting.
                                            controller.world.clearDamage();
                                            controller.activateCheat("monster killed");

                                        } else if (controller.cheatCode.equals("#5678")) {
                                            // Sets lives to exactly 1, which the zero-lives check
                                            // at the top does not act on.
                                            controller.world.lives = 1;
                                            controller.activateCheat("u are dead");

                                        } else if (controller.cheatCode.equals("#46531")) {
                                            // These three codes add to gainedGold and crystals,
                                            // the same counters that the penalty above stores in a
                                            // cell and clears.
                                            controller.world.gainedGold += 500;

                                            controller.world.crystals += 10;

                                            controller.activateCheat("gold +500 c +10");
                                        } else if (controller.cheatCode.equals("#46532")) {
                                            controller.world.gainedGold += 1000;
                                            controller.world.crystals += 20;
                                            controller.activateCheat("gold +1000 c +20");
                                        } else if (controller.cheatCode.equals("#46533")) {
                                            controller.world.gainedGold += 9999;
                                            controller.world.crystals += 99;
                                            controller.activateCheat("gold +9999 c +99");
                                        } else if (controller.cheatCode.equals("#928350")) {
                                            // These four codes skip rounds; a round past the end
                                            // of the map's table makes the next wave end call
                                            // unlockNext instead of spawning.
                                            controller.world.round += 50;
                                            controller.activateCheat("next Wave:" + controller.world.round);
                                        } else if (controller.cheatCode.equals("#928330")) {
                                            controller.world.round += 30;
                                            controller.activateCheat("next Wave:" + controller.world.round);
                                        } else if (controller.cheatCode.equals("#928320")) {
                                            controller.world.round += 20;
                                            controller.activateCheat("next Wave:" + controller.world.round);
                                        } else if (controller.cheatCode.equals("#928310")) {
                                            controller.world.round += 10;
                                            controller.activateCheat("next Wave:" + controller.world.round);
                                        } else if (controller.cheatCode.equals("#865625")) {
                                            // Unlocks entries 0 to 3 for the current difficulty
                                            // only.
                                            controller.world.unlocked[controller.world.difficulty][0] = true;
                                            controller.world.unlocked[controller.world.difficulty][1] = true;
                                            controller.world.unlocked[controller.world.difficulty][2] = true;
                                            controller.world.unlocked[controller.world.difficulty][3] = true;

                                            controller.activateCheat("Level unlocked");
                                        }
                                        // After the comparison the input is kept while
                                        // blinkCounter is below 5 and the code has fewer than 7
                                        // characters; otherwise resetCheatInput clears it, so a
                                        // 7-character code is compared once and cleared in that
                                        // same period.
                                        if (controller.blinkCounter < 5 && controller.cheatCode.length() < 7) {
                                            controller.blinkCounter++;
                                        } else {
                                            controller.resetCheatInput();
                                        }

                                    }
                                } else {
                                    controller.counter++;
                                }
                                // activateUnits runs on every unpaused tick in state 5, including
                                // the first 40 before the wave logic starts, and after all other
                                // updates of the tick.
                                if (!controller.world.paused) {
                                    controller.world.activateUnits();
                                }

                                break;
                            }
                            default:
                                break;
                        }
                        // Repaint is requested on every tick in every state, so state 100 after
                        // the run ends and any other state still redraw.
                        controller.repaint();
                    }

}
