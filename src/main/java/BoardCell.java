/**
 * Per-cell state: terrain and object codes, attack cooldown, upgrade level, dropped gold and
 * crystals, and corpse.
 */
final class BoardCell {

    short[] tileData = new short[2];
    int spawnCooldown = 0;
    int upgradeLevel = 0;
    byte rechargeTimer = 0;
    short[] rewards = new short[]{0, 0};
    byte corpseType = -1;
    public String tag;

    public BoardCell() {}
}
