/**
 * Holds a 10x10 board of towers and units and runs its combat, cursor and scoring rules. Cells are
 * indexed [column][row], and each cell's tileData[1] says what sits there: 0..9 is what isTree
 * tests, 100..199 is a tower whose type is the code minus 100, and 200..299 is a unit whose slot
 * in units is the code minus 200. A wave starts with spawnWave, which fills unit slots through
 * spawnUnit; activateUnits then releases them one at a time onto the spawn cell chosen by
 * setSpawn. tryAttack runs one tick of a tower cell, picks a target and hits it through
 * damageUnit, which drops gold and crystals into the unit's cell on a kill. moveCursor later
 * collects those drops into the score fields.
 */
final class DungeonBoard {
    /**
     * Set to -5 at construction, 600 by setStatus and 101 by unlockNext.
     */
    int state;
    short bonus;
    int menuCursor;
    int menu;
    byte columns;
    byte rows;
    private byte defaultViewEndX;
    private byte defaultViewEndY;
    /**
     * First visible column and row; moveCursor keeps viewEndX - scrollX equal to defaultViewEndX
     * (likewise for Y), so the window slides without changing size.
     */
    byte scrollX;
    byte scrollY;
    byte viewEndX;
    byte viewEndY;
    /**
     * Raised by addGold (half the gold), by crystal pickups (10 each) and by kills (the difficulty
     * value).
     */
    int score;
    int cellWidth;
    int padding;
    int cellHeight;
    /**
     * Loops over units stop at maxUnits - 1, which matches the 15 Creeps the constructor creates.
     */
    int maxUnits;
    String statusText;
    short statusCode;
    /**
     * map and difficulty index bestScores and unlocked as [difficulty][map]; difficulty starts at
     * -1 and has to hold 0..2 before unlockNext or recordBest runs.
     */
    byte map;
    byte difficulty;
    /**
     * Wave number that spawnUnit uses to raise shields; loadLevel puts it back to 0.
     */
    int round;
    /**
     * Mode that toggleMode restores when it leaves mode 7.
     */
    private byte savedMode;
    short flashTimer;
    boolean shopOpen;
    boolean paused;
    boolean facingRight;
    /**
     * When true, recordBest never stores a new best.
     */
    boolean cheated;
    MessageBox[] messageBoxes;
    /**
     * Slot 0 shows gold pickups and slot 1 shows crystal pickups in moveCursor.
     */
    TextLabel[] floatingTexts;
    int maxSteps;
    /**
     * Spawn cell and entry direction from setSpawn; spawnUnit puts reset units here and
     * activateUnits waits for this cell to be free.
     */
    private short spawnCol;
    private short spawnRow;
    byte phase;
    byte subPhase;
    private int spawnDirection;
    Decoration[] decorations;
    short screenWidth;
    short screenHeight;
    short baseOffset;
    int lives;
    int startLives;
    int gainedGold;
    /**
     * Raised by the rewards[1] amount of a cell when the cursor reaches it.
     */
    short crystals;
    int gainedScore;
    short bonusCount;
    /**
     * A unit on the board appears in its cell as tile code 200 + slot, and its speed and lane
     * fields are used as its column and row.
     */
    Creep[] units;
    /**
     * Tower stats indexed by tower tile code minus 100; nine entries are created and seven of them
     * are configured.
     */
    GameState[] unitTypes;
    int hudOffset;
    int liftOffset;
    int cursorX;
    int cursorY;
    /**
     * Pixel offset from the cursor's new cell back to its previous one, set by moveCursor.
     */
    byte moveDx;
    byte moveDy;
    /**
     * Indexed [difficulty][map]; unlocked starts with only map 0 open for each difficulty.
     */
    int[][] bestScores;
    boolean[][] unlocked;
    int mode;
    /**
     * Indexed [column][row], the transpose of the [row][column] arrays that loadLevel reads.
     */
    BoardCell[][] cells;
    public String tag;
    
    /**
     * Order matters here: later lines read cellWidth, spawnCol and spawnRow, so those are set
     * before the tower types, offsets and unit slots that depend on them.
     */
    public DungeonBoard(int x, int y, int width, int height, int level, int flags) {
        this.state = -5;
        this.bonus = 0;
        this.menuCursor = 0;
        this.menu = 0;
        this.viewEndY = 0;
        this.score = 0;
        this.cellWidth = 0;
        this.padding = 0;
        this.cellHeight = 0;
        this.maxUnits = 16;
        this.statusText = "";
        this.statusCode = 0;
        this.map = 0;
        this.difficulty = -1;
        this.round = 0;
        this.savedMode = 0;
        this.flashTimer = 0;
        this.shopOpen = false;
        this.paused = false;
        this.facingRight = true;
        this.cheated = false;
        this.messageBoxes = new MessageBox[1];
        this.floatingTexts = new TextLabel[3];
        this.maxSteps = 10;
        this.spawnCol = 0;
        this.spawnRow = 1;
        this.subPhase = 0;
        this.spawnDirection = 1;
        this.decorations = new Decoration[10];
        this.screenHeight = 0;
        this.lives = 100;
        this.startLives = this.lives;
        this.gainedGold = 0;
        this.crystals = 0;
        this.gainedScore = 0;
        this.bonusCount = 0;
        this.units = new Creep[16];
        this.unitTypes = new GameState[10];
        this.hudOffset = 0;
        this.liftOffset = 0;
        this.cursorY = 1;
        this.moveDy = 0;
        this.bestScores = new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
        this.unlocked = new boolean[][]{{true, false, false, false}, {true, false, false, false}, {true, false, false, false}};
        this.mode = 0;
        this.cells = new BoardCell[10][10];
        this.columns = 10;
        this.rows = 10;
        this.viewEndX = this.columns;
        this.viewEndY = this.rows;
        this.defaultViewEndX = this.columns;
        this.defaultViewEndY = this.rows;
        this.cellWidth = 16;
        this.padding = 8;
        this.cellHeight = 16;
        // With cellWidth 16, hudOffset is 24 and liftOffset is 8.
        this.hudOffset = this.cellWidth * 3 / 2;
        this.liftOffset = this.cellWidth / 2;
        this.screenWidth = 160;
        this.screenHeight = 160;
        // 10 columns times 16 pixels gives 160, the pixel width of the default view.
        this.baseOffset = (short)(this.defaultViewEndX * this.cellWidth);
        this.maxUnits = 16;

        // Creates entries 0..8 of the ten slots; index 9 stays null.
        for(int index = 0; index < 9; ++index) {
            this.unitTypes[index] = new GameState();
        }

        // Addition binds tighter than shift, so cellWidth + 2 << 1 is (16 + 2) * 2 = 36; the other
        // rows scale from cellWidth in the same way.
        this.unitTypes[0].configure(0, this.cellWidth + 2 << 1, 2, 0, 80, 14, 8, 0, false, false, 0);
        this.unitTypes[1].configure(1, this.cellWidth * 3, 1, 0, 140, 24, 0, 1, true, false, 0);
        this.unitTypes[2].configure(2, this.cellWidth - 2 << 1, 2, 0, 100, 0, 20, 2, false, false, 0);
        this.unitTypes[3].configure(3, this.cellWidth + 2 << 2, 1, 3, 180, 44, 44, 3, false, true, 0);
        this.unitTypes[4].configure(4, this.cellWidth + 2 << 3, 3, 5, 240, 44, 0, 5, true, false, 0);
        this.unitTypes[5].configure(5, this.cellWidth - 1 << 2, 1, 8, 260, 24, 24, 4, true, false, 2);
        this.unitTypes[6].configure(6, this.cellWidth * 10, 4, 10, 450, 26, 26, 7, true, true, 1);
        this.unitTypes[6].stock = 1;
        this.messageBoxes[0] = new MessageBox();
        this.floatingTexts[0] = new TextLabel();
        this.floatingTexts[1] = new TextLabel();
        this.floatingTexts[2] = new TextLabel();

        // Fills slots 0..14 only; units[15] stays null, and every loop over units stops at
        // maxUnits - 1, before that slot.
        for(int index = 0; index < this.units.length - 1; ++index) {
            this.units[index] = new Creep();
            Creep unit = this.units[index];
            unit.burning = false;
            unit.shield = 0;
            // speed and lane hold the unit's column and row, here the spawn cell (0, 1).
            unit.speed = this.spawnCol;
            unit.lane = this.spawnRow;
            unit.waveIndex = 0;
            unit.kind = 0;
            unit.assetId = 7;
            unit.asset = Assets.forId(unit.assetId);
            unit.maxHp = 100;
            unit.hp = 100;
            unit.stepTicks = this.cellWidth;
        }

        // Every cell has to exist before loadLevel, which only overwrites fields of existing
        // cells.
        for(int index = 0; index < this.columns; ++index) {
            for(int row = 0; row < this.rows; ++row) {
                this.cells[index][row] = new BoardCell();
            }
        }

    }
    
    /**
     * Puts the window back at the top-left with its default size; the cursor itself does not move.
     */
    public final void resetView() {
        this.scrollX = 0;
        this.scrollY = 0;
        this.viewEndX = this.defaultViewEndX;
        this.viewEndY = this.defaultViewEndY;
    }
    
    /**
     * code is narrowed to a byte before it is stored, so only -128..127 keep their value; 200
     * would be stored as -56.
     */
    public final void setStatus(String text, int code) {
        this.state = 600;
        this.statusText = text;
        this.statusCode = (byte)code;
    }
    
    /**
     * The guard lets map + 1 reach 3, the last index of a four-entry row; with map 3 nothing is
     * unlocked. recordBest runs either way.
     */
    public final void unlockNext() {
        this.state = 2 * 50 + 1;
        if(this.map < this.unlocked.length) {
            this.unlocked[this.difficulty][this.map + 1] = true;
        }

        this.recordBest();
    }
    
    /**
     * Keeps the higher of the stored and current score for this difficulty and map, and stores
     * nothing once cheated is set.
     */
    public final void recordBest() {
        if(this.score > this.bestScores[this.difficulty][this.map] && !this.cheated) {
            this.bestScores[this.difficulty][this.map] = this.score;
        }

    }
    
    /**
     * Directions 0..3 are up, right, down and left, and each step wraps at the board edge (up from
     * row 0 goes to row 9). After the move, drops on the new cell are collected and the view is
     * scrolled; any other direction value skips the move but still collects and sets the flash.
     */
    public final void moveCursor(int direction) {
        switch(direction) {
        case 0:
            if(this.cursorY > 0) {
                --this.cursorY;
            } else {
                this.cursorY = this.rows - 1;
            }

            // moveDy points from the new cell back to the old one: after moving up one row, the
            // old cell lies 16 pixels below.
            this.moveDx = 0;
            this.moveDy = (byte)this.cellHeight;
            break;
        case 1:
            if(this.cursorX < this.columns - 1) {
                ++this.cursorX;
            } else {
                this.cursorX = 0;
            }

            this.moveDx = (byte)(-this.cellWidth);
            this.moveDy = 0;
            // Only horizontal moves change facingRight.
            this.facingRight = true;
            break;
        case 2:
            if(this.cursorY < this.rows - 1) {
                ++this.cursorY;
            } else {
                this.cursorY = 0;
            }

            this.moveDx = 0;
            this.moveDy = (byte)(-this.cellHeight);
            break;
        case 3:
            if(this.cursorX > 0) {
                --this.cursorX;
            } else {
                this.cursorX = this.columns - 1;
            }

            this.moveDx = (byte)this.cellWidth;
            this.moveDy = 0;
            this.facingRight = false;
        }

        // Collect any rewards dropped on the cell the cursor moved onto
        if(this.cells[this.cursorX][this.cursorY].rewards[0] > 0) {
            // Gold goes through addGold, so 20 gold adds 20 to gainedGold and gainedScore and 10
            // to score. The label is placed at the cell's position minus the scroll, 14 pixels
            // higher.
            this.addGold(this.cells[this.cursorX][this.cursorY].rewards[0]);
            this.floatingTexts[0].show("+" + this.cells[this.cursorX][this.cursorY].rewards[0] + " gold", TextResources.cursor + this.cursorX * this.cellWidth - this.scrollX * this.cellWidth, TextResources.counter + this.cursorY * this.cellHeight - 14 - this.scrollY * this.cellHeight, 2);
            this.cells[this.cursorX][this.cursorY].rewards[0] = 0;
        } else if(this.cells[this.cursorX][this.cursorY].corpseType > -1) {
            // A corpse is cleared only when the cell had no gold to collect; crystals below are
            // collected either way.
            this.cells[this.cursorX][this.cursorY].corpseType = -1;
        }

        if(this.cells[this.cursorX][this.cursorY].rewards[1] > 0) {
            // Each crystal also adds 10 to score, so picking up 3 adds 30.
            short bonusAmount = this.cells[this.cursorX][this.cursorY].rewards[1];
            this.crystals += bonusAmount;
            this.bonusCount += bonusAmount;
            this.score += bonusAmount * 10;
            this.floatingTexts[1].show("+" + this.cells[this.cursorX][this.cursorY].rewards[1] + " \u00a4", TextResources.cursor + this.cursorX * this.cellWidth, TextResources.counter + this.cursorY * this.cellHeight, 2);
            this.cells[this.cursorX][this.cursorY].rewards[1] = 0;
        }

        this.flashTimer = 15;
        // Scroll the visible window to keep the cursor in view
        switch(direction) {
        case 0:
            // Wrapping from the top to the last row makes the window jump to show the last rows.
            // Otherwise the window moves up one row only while it is scrolled and the cursor is
            // above row rows - 4 (row 6 on a 10-row board).
            if(this.cursorY == this.rows - 1) {
                this.scrollY = (byte)(this.rows - this.defaultViewEndY);
                this.viewEndY = this.rows;
            } else if(this.scrollY > 0 && this.cursorY < this.rows - 4) {
                --this.scrollY;
                --this.viewEndY;
            }
            break;
        case 1:
            // Wrapping to column 0 resets the window. Otherwise it advances one column once the
            // cursor is past column 3 and the window has not reached the right edge. With a
            // 10-column view on a 10-column board, viewEndX already equals columns, so only the
            // wrap branches run and scrollX stays 0.
            if(this.cursorX == 0) {
                this.scrollX = 0;
                this.viewEndX = this.defaultViewEndX;
            } else if(this.viewEndX < this.columns && this.cursorX > 3) {
                ++this.scrollX;
                ++this.viewEndX;
            }
            break;
        case 2:
            // Same rule as moving right, but for rows: wrapping to row 0 resets, and the window
            // only advances past row 3 while there is room.
            if(this.cursorY == 0) {
                this.scrollY = 0;
                this.viewEndY = this.defaultViewEndY;
            } else if(this.viewEndY < this.rows && this.cursorY > 3) {
                ++this.scrollY;
                ++this.viewEndY;
            }
            break;
        case 3:
            // Wrapping to the last column shows the rightmost window; otherwise the window steps
            // left only while it is scrolled and the cursor is left of column columns - 4.
            if(this.cursorX == this.columns - 1) {
                this.scrollX = (byte)(this.columns - this.defaultViewEndX);
                this.viewEndX = this.columns;
            } else if(this.scrollX > 0 && this.cursorX < this.columns - 4) {
                --this.scrollX;
                --this.viewEndX;
            }
        }

    }
    
    /**
     * Fills the one shared box and replaces any message it holds; with cellWidth 16 the box sits
     * at (8, 32).
     */
    public final void setMessage(String line1, String line2, String line3, int duration) {
        this.messageBoxes[0].lines[0] = line1;
        this.messageBoxes[0].lines[1] = line2;
        this.messageBoxes[0].lines[2] = line3;
        this.messageBoxes[0].boxX = (short)(this.cellWidth / 2);
        this.messageBoxes[0].boxY = (short)(this.cellWidth << 1);
        this.messageBoxes[0].duration = duration;
    }
    
    /**
     * On a tower cell under the cursor it saves a mode below 7 and switches to 7; on a cell with
     * code 0..9 it restores the saved mode. Other cells, or mode 7 on a tower, leave the mode as
     * it is.
     */
    public final void toggleMode() {
        if(this.getTowerType(-1, -1) >= 0 && this.mode < 7) {
            this.savedMode = (byte)this.mode;
            this.mode = 7;
        } else if(this.isTree(-1, -1) && this.mode > 6) {
            this.mode = this.savedMode;
        }

    }
    
    /**
     * Applies one hit from a tower type to a unit slot. It picks ground or air damage, adds
     * upgrades, drains tickCount first, subtracts the shield, divides by divisor and halves the
     * result against flying units. tryAttack passes divisor 1 for the direct target and 2 for
     * splash.
     */
    private void damageUnit(int unit, int towerType, int divisor, int upgrade) {
        int damage;
        // Frozen units take airDamage, which matches the target filter in tryAttack.
        if(!this.units[unit].frozen) {
            damage = this.unitTypes[towerType].damage;
        } else {
            damage = this.unitTypes[towerType].airDamage;
        }

        if(upgrade > 0) {
            // Each upgrade level adds a third of the base damage, rounded down before multiplying:
            // 14 at level 2 gives 14 + 4 * 2 = 22.
            damage += damage / 3 * upgrade;
        }

        if(damage > 0) {
            this.units[unit].hitEffect = this.unitTypes[towerType].hitEffect;
        }

        // tickCount is spent before anything else. With 240 left, a 22-point hit only lowers it to
        // 218; with 10 left, the remaining 12 points go on to the shield step.
        if(this.units[unit].tickCount >= damage) {
            this.units[unit].tickCount -= damage;
            damage = 0;
        } else if(this.units[unit].tickCount > 0) {
            damage -= this.units[unit].tickCount;
            this.units[unit].tickCount = 0;
        }

        int dealt;
        // Damage below the shield does nothing. Piercing types count only a third of the shield,
        // so 12 against shield 3 deals 9, or 11 when piercing.
        if(damage >= this.units[unit].shield) {
            if(!this.unitTypes[towerType].piercing) {
                dealt = damage - this.units[unit].shield;
            } else {
                dealt = damage - this.units[unit].shield / 3;
            }
        } else {
            dealt = 0;
        }

        // Splash halves the result and flying halves it again, so 9 becomes 2 on a flying splash
        // target.
        dealt /= divisor;
        if(this.units[unit].flying) {
            dealt /= 2;
        }

        this.units[unit].hp -= dealt;
        // Shield wear is applied after this hit's damage, so it only helps later hits, and the
        // shield is clamped at 0.
        if(this.unitTypes[towerType].shieldDamage > 0) {
            this.units[unit].shield -= this.unitTypes[towerType].shieldDamage + upgrade / 2;
        }

        if(this.units[unit].shield < 0) {
            this.units[unit].shield = 0;
        }

        // Set on every hit, even one that deals nothing.
        this.units[unit].slowTicks = 12;
        // Only units on the board (burning) can die here. Gold dropped is maxHp / 10 + shield / 2,
        // with a second maxHp / 10 for flying units: maxHp 160, shield 0 and flying gives 16 + 16
        // = 32. The unit's offset becomes crystals in rewards[1].
        if(this.units[unit].burning && this.units[unit].hp <= 0) {
            short reward = (short)(this.units[unit].maxHp / 10 + this.units[unit].shield / 2);
            if(this.units[unit].flying) {
                reward += (short)(this.units[unit].maxHp / 10);
            }

            this.cells[this.units[unit].speed][this.units[unit].lane].rewards[0] += reward;
            this.cells[this.units[unit].speed][this.units[unit].lane].rewards[1] += this.units[unit].offset;
            // The slot is refilled without reset as the kind stored in size (kind 2 becomes 3). It
            // keeps its cell, tile code and burning flag, and the corpse marks the old form.
            if(this.units[unit].hidden) {
                // The unit turns into another kind in place
                this.cells[this.units[unit].speed][this.units[unit].lane].corpseType = (byte)this.units[unit].waveIndex;
                this.spawnUnit(unit, this.units[unit].size, false);
            } else {
                // Any other death frees the cell through removeUnit.
                this.removeUnit(unit, true);
            }
        }

    }
    
    /**
     * Runs one tick of the tower at (col, row), which has to hold a tower code. spawnCooldown
     * works as a state: 0 means ready, a positive value counts down after a scan that found
     * nothing, and a negative value counts up after a shot. An idle tower therefore scans on every
     * sixth call, and after a shot it waits reload calls before it can scan again. Returns the
     * slot of the unit hit, or -1.
     */
    public final int tryAttack(int col, int row) {
        // Tower tiles are coded 100..199
        int towerType = this.cells[col][row].tileData[1] - 100;
        int upgrade = this.cells[col][row].upgradeLevel;
        if(this.cells[col][row].spawnCooldown == 0) {
            this.cells[col][row].spawnCooldown = 5;

            // Targets the lowest-numbered unit on the board that is within range columns and rows
            // of the tower (range 1 covers the 3x3 square) and that the tower can hurt: air damage
            // for frozen units, ground damage for the rest. Each shot has one target.
            for(int unit = 0; unit < this.maxUnits - 1; ++unit) {
                if(this.units[unit].burning && this.units[unit].speed >= col - this.unitTypes[towerType].range && this.units[unit].speed <= col + this.unitTypes[towerType].range && this.units[unit].lane >= row - this.unitTypes[towerType].range && this.units[unit].lane <= row + this.unitTypes[towerType].range && this.units[unit].burning && (this.units[unit].frozen && this.unitTypes[towerType].airDamage > 0 || !this.units[unit].frozen && this.unitTypes[towerType].damage > 0)) {
                    // The target's cell is saved before damageUnit, because a kill moves the
                    // unit's column and row to -55.
                    short unitCol = this.units[unit].speed;
                    short unitRow = this.units[unit].lane;
                    this.damageUnit(unit, towerType, 1, upgrade);
                    // Splash damage on units in the four neighbouring cells (unit tiles are coded 200+)
                    if(this.unitTypes[towerType].splash) {
                        // The bounds checks keep neighbour indices on the board; each neighbour
                        // hit uses divisor 2, which halves the damage left after the shield.
                        if(unitCol > 0 && this.cells[unitCol - 1][unitRow].tileData[1] > 199) {
                            this.damageUnit(this.cells[unitCol - 1][unitRow].tileData[1] - 200, towerType, 2, upgrade);
                        }

                        if(unitCol < this.columns - 1 && this.cells[unitCol + 1][unitRow].tileData[1] > 199) {
                            this.damageUnit(this.cells[unitCol + 1][unitRow].tileData[1] - 200, towerType, 2, upgrade);
                        }

                        if(unitRow > 0 && this.cells[unitCol][unitRow - 1].tileData[1] > 199) {
                            this.damageUnit(this.cells[unitCol][unitRow - 1].tileData[1] - 200, towerType, 2, upgrade);
                        }

                        if(unitRow < this.rows - 1 && this.cells[unitCol][unitRow + 1].tileData[1] > 199) {
                            this.damageUnit(this.cells[unitCol][unitRow + 1].tileData[1] - 200, towerType, 2, upgrade);
                        }
                    }

                    // A negative cooldown marks reloading: reload 3 gives -3, then three counting
                    // calls before the next scan. rechargeTimer 8 falls only during those calls.
                    this.cells[col][row].spawnCooldown = -this.unitTypes[towerType].reload;
                    this.cells[col][row].rechargeTimer = 8;
                    return unit;
                }
            }
        } else if(this.cells[col][row].spawnCooldown > 0) {
            --this.cells[col][row].spawnCooldown;
        } else {
            ++this.cells[col][row].spawnCooldown;
            if(this.cells[col][row].rechargeTimer > 0) {
                --this.cells[col][row].rechargeTimer;
            }
        }

        return -1;
    }
    
    /**
     * Copies both layers from [row][column] arrays into the [column][row] cells, so each array
     * needs at least rows rows of columns entries. Also clears every cell's timers, upgrades,
     * corpse and drops, and restarts the round count and lives at 100; units, score and the view
     * are not touched.
     */
    public final void loadLevel(short[][] background, short[][] objects) {
        this.round = 0;
        this.lives = 100;

        for(int index = 0; index < this.columns; ++index) {
            for(int row = 0; row < this.rows; ++row) {
                this.cells[index][row].tileData[0] = background[row][index];
                this.cells[index][row].tileData[1] = objects[row][index];
                this.cells[index][row].spawnCooldown = 0;
                this.cells[index][row].upgradeLevel = 0;
                this.cells[index][row].corpseType = -1;
                this.cells[index][row].rechargeTimer = 0;
                this.cells[index][row].rewards[0] = 0;
                this.cells[index][row].rewards[1] = 0;
            }
        }

    }
    
    /**
     * Reports the damage the tower under the cursor would deal: ground damage for damageKind 0 and
     * air damage otherwise. It uses the same upgrade rule as damageUnit, so 24 at level 1 shows
     * 32, and it returns 0 when there is no tower.
     */
    public final int getTowerDamage(int col, int row, int damageKind) {
        int cost = 0;
        int cellX = this.cursorX;
        int cellY = this.cursorY;
        if(this.getTowerType(cellX, cellY) >= 0) {
            if(damageKind == 0) {
                cost = this.unitTypes[this.cells[cellX][cellY].tileData[1] - 100].damage;
            } else {
                cost = this.unitTypes[this.cells[cellX][cellY].tileData[1] - 100].airDamage;
            }

            if(this.cells[cellX][cellY].upgradeLevel > 0) {
                cost += cost / 3 * this.cells[cellX][cellY].upgradeLevel;
            }
        }

        return cost;
    }
    
    /**
     * col -1 means the cursor cell. The next level costs (level + 1) * cost / 2, multiplied before
     * dividing: with cost 80 it is 40 from level 0 and 120 from level 2. Returns -1 for a cell
     * without a tower.
     */
    public final int getUpgradePrice(int col, int row) {
        int price = 0;
        if(col == -1) {
            col = this.cursorX;
            row = this.cursorY;
        }

        if(this.getTowerType(col, row) >= 0) {
            int nextLevel = this.cells[col][row].upgradeLevel + 1;
            price = nextLevel * this.unitTypes[this.getTowerType(col, row)].cost / 2;
        } else {
            price = -1;
        }

        return price;
    }
    
    /**
     * The refund is half the base cost plus, once upgraded, half the next level's price: cost 80
     * at level 1 gives 40 + 80 / 2 = 80. Returns -1 when there is no tower under the cursor.
     */
    public final int getSellValue(int col, int row) {
        int value = 0;
        int cellX = this.cursorX;
        int cellY = this.cursorY;
        if(this.getTowerType(cellX, cellY) >= 0) {
            value = this.unitTypes[this.getTowerType(cellX, cellY)].cost / 2;
            if(this.cells[this.cursorX][this.cursorY].upgradeLevel > 0) {
                value += this.getUpgradePrice(cellX, cellY) / 2;
            }
        } else {
            value = -1;
        }

        return value;
    }
    
    /**
     * col -1 means the cursor cell; codes 200..299 give the unit slot, and anything else gives -1.
     */
    public final int getUnitIndex(int col, int row) {
        if(col == -1) {
            col = this.cursorX;
            row = this.cursorY;
        }

        if(this.cells[col][row].tileData[1] > 199 && this.cells[col][row].tileData[1] < 300) {
            return this.cells[col][row].tileData[1] - 200;
        } else {
            return -1;
        }
    }
    
    /**
     * col -1 means the cursor cell; codes 100..199 give the tower type, and anything else gives
     * -1.
     */
    public final int getTowerType(int col, int row) {
        if(col == -1) {
            col = this.cursorX;
            row = this.cursorY;
        }

        if(this.cells[col][row].tileData[1] > 99 && this.cells[col][row].tileData[1] < 200) {
            return this.cells[col][row].tileData[1] - 100;
        } else {
            return -1;
        }
    }
    
    /**
     * col -1 means the cursor cell; true only for codes 0..9.
     */
    public final boolean isTree(int col, int row) {
        if(col == -1) {
            col = this.cursorX;
            row = this.cursorY;
        }

        return this.cells[col][row].tileData[1] >= 0 && this.cells[col][row].tileData[1] < 10;
    }
    
    /**
     * Sets a slot up as the given kind. With reset it also places the unit, not yet burning, on
     * the spawn cell with spawnDelay equal to its slot, so activateUnits releases slots in order;
     * without reset the unit keeps its cell. Stats come from the kind, are scaled by map and
     * round, and are reduced for difficulty 0 and 1.
     */
    private void spawnUnit(int slot, int kind, boolean reset) {
        if(reset) {
            this.units[slot].burning = false;
            this.units[slot].active = false;
            this.units[slot].speed = this.spawnCol;
            this.units[slot].lane = this.spawnRow;
            this.units[slot].level = this.spawnDirection;
            this.units[slot].spawnDelay = slot;
            this.units[slot].stepDelay = this.cellWidth;
            this.units[slot].stepTimer = this.cellWidth;
            // Only directions 0 and 1 set stun and damage; any other direction leaves their
            // earlier values.
            switch(this.spawnDirection) {
            case 0:
                this.units[slot].stun = 0;
                this.units[slot].damage = this.cellWidth;
                break;
            case 1:
                this.units[slot].stun = -this.cellWidth;
                this.units[slot].damage = 0;
            }
        }

        // Defaults for every kind; each case below changes only what differs. An unknown kind
        // keeps these defaults plus the slot's old waveIndex, maxHp and shield.
        this.units[slot].rush = true;
        this.units[slot].walking = true;
        this.units[slot].size = 0;
        this.units[slot].kind = kind;
        this.units[slot].boss = true;
        this.units[slot].tickCount = 0;
        this.units[slot].hitEffect = 0;
        this.units[slot].offset = 0;
        this.units[slot].flying = false;
        this.units[slot].hidden = false;
        this.units[slot].frozen = false;
        switch(kind) {
        case 0:
            this.units[slot].waveIndex = 0;
            this.units[slot].maxHp = 60;
            this.units[slot].shield = 0;
            this.units[slot].boss = false;
            break;
        case 1:
            this.units[slot].waveIndex = 2;
            this.units[slot].maxHp = 120;
            this.units[slot].shield = 3;
            break;
        case 2:
            this.units[slot].waveIndex = 8;
            this.units[slot].maxHp = 160;
            this.units[slot].frozen = false;
            this.units[slot].flying = true;
            // A unit with hidden set turns into kind size when it dies, so kind 2 returns as kind
            // 3.
            this.units[slot].hidden = true;
            this.units[slot].size = 3;
            this.units[slot].shield = 0;
            break;
        case 3:
            this.units[slot].waveIndex = 9;
            this.units[slot].maxHp = 80;
            this.units[slot].frozen = false;
            this.units[slot].flying = true;
            this.units[slot].shield = 0;
            break;
        case 4:
            this.units[slot].waveIndex = 7;
            this.units[slot].maxHp = 300;
            this.units[slot].shield = 18;
            this.units[slot].frozen = false;
            this.units[slot].rush = false;
            break;
        case 5:
            this.units[slot].waveIndex = 10;
            this.units[slot].maxHp = 240;
            this.units[slot].shield = 6;
            break;
        case 6:
            this.units[slot].waveIndex = 12;
            this.units[slot].maxHp = 200;
            this.units[slot].frozen = false;
            this.units[slot].hidden = true;
            this.units[slot].rush = false;
            this.units[slot].size = 7;
            this.units[slot].shield = 1;
            break;
        case 7:
            this.units[slot].waveIndex = 13;
            this.units[slot].maxHp = 100;
            this.units[slot].frozen = false;
            this.units[slot].rush = false;
            this.units[slot].shield = 0;
            break;
        case 10:
            this.units[slot].waveIndex = 3;
            this.units[slot].maxHp = 80;
            this.units[slot].frozen = true;
            this.units[slot].boss = false;
            this.units[slot].rush = false;
            this.units[slot].shield = 0;
            break;
        case 11:
            this.units[slot].waveIndex = 5;
            this.units[slot].maxHp = 160;
            this.units[slot].frozen = true;
            this.units[slot].shield = 4;
            break;
        case 12:
            this.units[slot].waveIndex = 6;
            this.units[slot].maxHp = 240;
            this.units[slot].frozen = true;
            this.units[slot].shield = 0;
            this.units[slot].flying = true;
            this.units[slot].rush = false;
            break;
        case 13:
            this.units[slot].waveIndex = 5;
            this.units[slot].maxHp = 180;
            this.units[slot].frozen = true;
            this.units[slot].shield = 5;
            this.units[slot].hidden = true;
            this.units[slot].size = 5;
            break;
        case 14:
            this.units[slot].waveIndex = 6;
            this.units[slot].maxHp = 240;
            this.units[slot].frozen = true;
            this.units[slot].shield = 0;
            this.units[slot].flying = true;
            this.units[slot].hidden = true;
            this.units[slot].rush = false;
            this.units[slot].size = 2;
            break;
        // Kinds 50..57 and 60..63 set offset 1, which drops one crystal on death, and fall through
        // to the kind 20 lower, sharing its stats.
        case 50:
            this.units[slot].offset = 1;
        case 30:
            this.units[slot].boss = false;
            this.units[slot].waveIndex = 0;
            this.units[slot].maxHp = 60;
            this.units[slot].shield = 0;
            // tickCount is a pool that hits drain before hp; see damageUnit.
            this.units[slot].tickCount = 240;
            break;
        case 51:
            this.units[slot].offset = 1;
        case 31:
            this.units[slot].waveIndex = 2;
            this.units[slot].maxHp = 120;
            this.units[slot].shield = 3;
            this.units[slot].tickCount = 420;
            break;
        case 52:
            this.units[slot].offset = 1;
        case 32:
            this.units[slot].waveIndex = 8;
            this.units[slot].maxHp = 160;
            this.units[slot].frozen = false;
            this.units[slot].flying = true;
            this.units[slot].hidden = true;
            this.units[slot].size = 33;
            this.units[slot].shield = 0;
            this.units[slot].tickCount = 800;
            break;
        case 53:
            this.units[slot].offset = 1;
        case 33:
            this.units[slot].waveIndex = 9;
            this.units[slot].maxHp = 80;
            this.units[slot].frozen = false;
            this.units[slot].flying = true;
            this.units[slot].shield = 0;
            this.units[slot].tickCount = 400;
            break;
        case 54:
            this.units[slot].offset = 1;
        case 34:
            this.units[slot].waveIndex = 7;
            this.units[slot].maxHp = 350;
            this.units[slot].shield = 16;
            this.units[slot].frozen = false;
            this.units[slot].rush = false;
            this.units[slot].tickCount = 1050;
            break;
        case 55:
            this.units[slot].offset = 1;
        case 35:
            this.units[slot].waveIndex = 10;
            this.units[slot].maxHp = 220;
            this.units[slot].shield = 6;
            this.units[slot].tickCount = 660;
            break;
        case 56:
            this.units[slot].offset = 1;
        case 36:
            this.units[slot].waveIndex = 12;
            this.units[slot].maxHp = 400;
            this.units[slot].frozen = false;
            this.units[slot].hidden = true;
            this.units[slot].rush = false;
            this.units[slot].tickCount = 200;
            this.units[slot].size = 57;
            this.units[slot].shield = 2;
            break;
        case 57:
            this.units[slot].offset = 1;
        case 37:
            this.units[slot].waveIndex = 13;
            this.units[slot].maxHp = 200;
            this.units[slot].frozen = false;
            this.units[slot].rush = false;
            this.units[slot].tickCount = 100;
            this.units[slot].shield = 1;
            break;
        case 60:
            this.units[slot].offset = 1;
        case 40:
            this.units[slot].waveIndex = 3;
            this.units[slot].maxHp = 80;
            this.units[slot].frozen = true;
            this.units[slot].boss = false;
            this.units[slot].rush = false;
            this.units[slot].shield = 0;
            this.units[slot].tickCount = 320;
            break;
        case 61:
            this.units[slot].offset = 1;
        case 41:
            this.units[slot].waveIndex = 5;
            this.units[slot].maxHp = 180;
            this.units[slot].frozen = true;
            this.units[slot].shield = 4;
            this.units[slot].tickCount = 540;
            break;
        case 62:
            this.units[slot].offset = 1;
        case 42:
            this.units[slot].waveIndex = 6;
            this.units[slot].maxHp = 240;
            this.units[slot].frozen = true;
            this.units[slot].shield = 0;
            this.units[slot].flying = true;
            this.units[slot].rush = false;
            this.units[slot].tickCount = 1200;
            break;
        case 63:
            this.units[slot].offset = 1;
        case 43:
            this.units[slot].waveIndex = 5;
            this.units[slot].maxHp = 180;
            this.units[slot].frozen = true;
            this.units[slot].shield = 5;
            this.units[slot].hidden = true;
            this.units[slot].size = 35;
            this.units[slot].tickCount = 540;
            break;
        case 64:
            this.units[slot].waveIndex = 6;
            this.units[slot].maxHp = 240;
            this.units[slot].frozen = true;
            this.units[slot].shield = 0;
            this.units[slot].flying = true;
            this.units[slot].hidden = true;
            this.units[slot].rush = false;
            this.units[slot].size = 52;
            this.units[slot].tickCount = 1200;
            this.units[slot].offset = 1;
            break;
        case 200:
            this.units[slot].waveIndex = 1;
            this.units[slot].maxHp = 550;
            this.units[slot].shield = 4;
            this.units[slot].offset = 3;
            break;
        case 201:
            this.units[slot].waveIndex = 4;
            this.units[slot].maxHp = 1300;
            this.units[slot].shield = 15;
            this.units[slot].offset = 5;
            break;
        case 202:
            this.units[slot].waveIndex = 11;
            this.units[slot].maxHp = 1000;
            this.units[slot].shield = 10;
            this.units[slot].frozen = true;
            this.units[slot].hidden = true;
            // On death, kind 202 turns into kind 310.
            this.units[slot].size = 310;
            this.units[slot].tickCount = 800;
            this.units[slot].offset = 4;
            break;
        // 310 and 301 pair up crosswise: 310 adds offset 4 to kind 300's stats, and 301 adds
        // offset 7 to kind 311's stats.
        case 310:
            this.units[slot].offset = 4;
        case 300:
            this.units[slot].waveIndex = 1;
            this.units[slot].maxHp = 550;
            this.units[slot].shield = 4;
            this.units[slot].tickCount = 1100;
            break;
        case 301:
            this.units[slot].offset = 7;
        case 311:
            this.units[slot].waveIndex = 4;
            this.units[slot].maxHp = 1400;
            this.units[slot].shield = 15;
            this.units[slot].tickCount = 2400;
            break;
        default:
            break;
        }

        // Scale toughness with the wave level and the selected difficulty
        if(this.map < 2) {
            // Maps 0 and 1 add round / 8 to ground shields and round / 12 to flying shields, and
            // raise tickCount by a quarter (240 becomes 300). Later maps add round / 5 and round /
            // 8 and leave tickCount alone. At round 16 a ground unit gains 2 shield on map 0 and 3
            // on map 2.
            if(!this.units[slot].flying) {
                this.units[slot].shield += this.round / 8;
            } else {
                this.units[slot].shield += this.round / 12;
            }

            this.units[slot].tickCount = (short)(this.units[slot].tickCount * 10 / 8);
        } else {
            if(!this.units[slot].flying) {
                this.units[slot].shield += this.round / 5;
            } else {
                this.units[slot].shield += this.round / 8;
            }
        }

        // Difficulty 0 cuts maxHp by an eighth and tickCount by a seventh (160 hp becomes 140, and
        // 300 becomes 258). Difficulty 1 cuts them by a twentieth and a fifteenth; other values
        // leave them unchanged.
        if(this.difficulty == 0) {
            this.units[slot].maxHp -= this.units[slot].maxHp / 8;
            if(this.units[slot].tickCount > 0) {
                this.units[slot].tickCount = (short)(this.units[slot].tickCount - this.units[slot].tickCount / 7);
            }
        } else if(this.difficulty == 1) {
            this.units[slot].maxHp -= this.units[slot].maxHp / 20;
            if(this.units[slot].tickCount > 0) {
                this.units[slot].tickCount = (short)(this.units[slot].tickCount - this.units[slot].tickCount / 15);
            }
        }

        // hp is refilled even on a respawn without reset, so a transformed unit starts at full
        // health.
        this.units[slot].hp = this.units[slot].maxHp;
    }
    
    /**
     * Affects only later reset spawns and activateUnits; units already placed keep their cells.
     */
    public final void setSpawn(int col, int row, int direction) {
        this.spawnCol = (short)col;
        this.spawnRow = (short)row;
        this.spawnDirection = direction;
    }
    
    /**
     * Sets the phase pair and puts the cursor at column 2, row 0; scroll and view are left to
     * resetView.
     */
    public final void resetCursor(int col, int row) {
        this.phase = 2;
        this.subPhase = 0;
        this.cursorX = 2;
        this.cursorY = 0;
    }
    
    /**
     * A slot enters the board when its spawnDelay reaches 0 and its cell has no unit; delays count
     * down only while the spawn cell is free. With delays 0, 1 and 2, the first call places slot
     * 0. Slots 1 and 2 then wait until slot 0 leaves the spawn cell; the next free call brings
     * slot 1 to 0, and the call after places it. As a result, units enter one at a time.
     */
    public final void activateUnits() {
        for(int unit = 0; unit < this.maxUnits - 1; ++unit) {
            if(this.units[unit].spawnDelay == 0 && this.getUnitIndex(this.units[unit].speed, this.units[unit].lane) < 0) {
                this.units[unit].burning = true;
                this.cells[this.units[unit].speed][this.units[unit].lane].tileData[1] = (short)(unit + 200);
                this.units[unit].spawnDelay = -1;
            } else if(this.getUnitIndex(this.spawnCol, this.spawnRow) < 0) {
                --this.units[unit].spawnDelay;
            }
        }

    }
    
    /**
     * A kill leaves tile code -2 with the unit's corpse and adds difficulty to score; otherwise
     * the cell gets code 21. The unit is then moved to (-55, -55) with burning false, so tryAttack
     * no longer picks it, and that position must not be used to index cells.
     */
    public final void removeUnit(int unit, boolean killed) {
        if(killed) {
            this.cells[this.units[unit].speed][this.units[unit].lane].tileData[1] = -2;
            this.cells[this.units[unit].speed][this.units[unit].lane].corpseType = (byte)this.units[unit].waveIndex;
            this.score += this.difficulty;
        } else {
            this.cells[this.units[unit].speed][this.units[unit].lane].tileData[1] = 21;
        }

        this.units[unit].speed = -55;
        this.units[unit].lane = -55;
        this.units[unit].burning = false;
        this.units[unit].active = true;
    }
    
    /**
     * Sets hp to 0 on slots 0..14 without removing anyone. A hit never deals negative damage, so
     * the next hit on such a unit while it is on the board kills it in damageUnit.
     */
    public final void clearDamage() {
        for(int unit = 0; unit < this.maxUnits - 1; ++unit) {
            this.units[unit].hp = 0;
        }

    }
    
    /**
     * Entry i fills unit slot i, and negative entries leave that slot as it was. Reset gives each
     * new unit spawnDelay i, so the units enter in array order.
     */
    public final void spawnWave(int[] kinds) {
        for(int slot = 0; slot < kinds.length; ++slot) {
            if(kinds[slot] >= 0) {
                this.spawnUnit(slot, kinds[slot], true);
            }
        }

    }
    
    /**
     * Gold counts fully toward gainedGold and gainedScore but only half toward score, rounded
     * down: 25 gold adds 12.
     */
    public final void addGold(int points) {
        this.gainedGold += points;
        this.gainedScore += points;
        this.score += points / 2;
    }
}
