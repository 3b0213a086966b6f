/*
 * Runs a tower-defence game on a full-screen canvas as a state machine driven by world.state. Each
 * paint call draws the screen for the current state. Some states also advance world.state, and in
 * the play state (5) paint also moves enemies and lets towers attack, so every repaint is one game
 * tick. keyPressed folds keypad digits and game actions into one key code and changes the menu,
 * shop and state fields of the shared DungeonBoard, which paint reads on the next frame. Progress
 * goes to and comes from record 1 of a record store in a fixed field order, and screen placement
 * lives in static TextResources fields set up in state -4.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class GameScreen extends FullCanvas implements CommandListener {

	/**
	 * Owning MIDlet; used only to exit the application, from the main menu's last entry and from
	 * commandAction.
	 */
	private towerAttack_ML_176x208_Nokia_MIDP2			midlet;

	
	/**
	 * Shared game model: board cells, units, tower types, menu and state fields. paint and
	 * keyPressed both read and write it, so a key press shows its effect on the next paint.
	 */
	DungeonBoard			world;
	
	/**
	 * Playfield backdrop loaded in state -5; loadBackground replaces it per map only on screens
	 * taller than 240 pixels.
	 */
	private Image			background;
	private Image			frameSide;
	private Image			frameBottom;
	/**
	 * Bitmap font sheet read by drawText; each glyph is cut out of it by clipping, using
	 * coordinates packed in TextResources.fontTable.
	 */
	private Image			fontImage;
								// spriteSets: 0: base tiles, 1: monster
	private Image[][]		spriteSets				= new Image[2][14];
	/**
	 * logo heads the menu, help, tower and score screens; borderTop takes its place on the story
	 * and status screens.
	 */
	private Image			logo, borderTop; 
	
	/**
	 * elapsed and counter are reset to zero by startLevel and not otherwise changed in this class.
	 */
	public long				elapsed					= 0;
	public int				counter					= 0;
	/**
	 * phase is read by paint but not written in this class: in the shop preview 0 selects the
	 * first offset sprite row, 1 the second, other values none, and values above 2 show the pause
	 * banner.
	 */
	public byte				phase					= 0;
	public short			scratch					= 0;
	
	/**
	 * Intro brightness: grows by 10 per paint in states -3 to -1, is used as a grey level capped
	 * at 255, and is reset to 0 at each intro state change and when the intro is skipped.
	 */
	private short			fadeLevel				= 0;
	/**
	 * Counts keyRepeated events for the pound key while cheat input is off; five of them switch
	 * cheatMode on, and releasing the key sets the count back to 0.
	 */
	private int				holdCount				= 0;
	/**
	 * An odd value appends an underscore cursor to the cheat input drawn during play; keyPressed
	 * and resetCheatInput set it back to 0.
	 */
	int						blinkCounter			= 0;
	
	/**
	 * Switched on by five pound-key repeats. While it is on, key codes 0-9 are appended to
	 * cheatCode and shown during play. resetCheatInput switches it off again.
	 */
	boolean					cheatMode				= false;
	
	/**
	 * When set to 1, paint prints each unit's grid position, hit points and burning flag over the
	 * playfield; the initial -1 keeps that overlay off.
	 */
	private int				debugLevel				= -1;
	// Cheat-Eingabe
	String					cheatCode				= "#";
	
	public String pmTag;
	
	public GameScreen( towerAttack_ML_176x208_Nokia_MIDP2 midlet) {
		
		this.midlet = midlet;
		// The board is built before any image is loaded; paint states -5 and -4 fill in graphics
		// and screen layout on the first frames.
		world = new DungeonBoard(10, 10, 16, 16, 24, 16);
	
	}



/**
 * Writes language, difficulty, every unlocked flag row by row and every best score row by row, in
 * that order. loadProgress reads the same sequence, so the two must change together. The store is
 * deleted first, so the open-without-create below throws and the catch builds a fresh store. There
 * addRecord yields record ID 1, the ID loadProgress reads.
 */
private void saveProgress() {
	// Fortschritt speichern: Sprache, Kampagne, freigeschaltete Karten, beste Scores
	ByteArrayOutputStream baOut = new ByteArrayOutputStream();
	DataOutputStream out = new DataOutputStream(baOut);
	// Writes go to an in-memory buffer; an IOException here is swallowed and whatever was written
	// up to that point is still stored below.
	try {
		out.writeInt(TextResources.language);
		out.writeInt(world.difficulty);
		// Both nested loops take the inner length from row 0, so each row is assumed to have that
		// length; loadProgress uses the same bounds.
		for (int i = 0; i < world.unlocked.length; i++) {
			for (int j = 0; j < world.unlocked[0].length; j++) {
				out.writeBoolean(world.unlocked[i][j]);
			}
		}
		for (int i = 0; i < world.bestScores.length; i++) {
			for (int j = 0; j < world.bestScores[0].length; j++) {
				out.writeInt(world.bestScores[i][j]);
			}
		}
	} catch (IOException e) {
	}
	RecordStore recordStoreStartScreen = null;
	try {
		// A missing store makes the delete throw; that is printed and ignored, and saving
		// continues.
		RecordStore.deleteRecordStore("work");
	} catch (Exception re) {
		re.printStackTrace();
	}
	
	try {
		byte[] bt = baOut.toByteArray();
		
		// After the delete this open normally fails with a RecordStoreException and control moves
		// to the creating branch; setRecord only runs if the delete left the store in place.
		recordStoreStartScreen = RecordStore.openRecordStore("work", false);
		
		recordStoreStartScreen.setRecord(1, bt, 0, bt.length);
	} catch (RecordStoreException re) {
		try {
			byte[] bt = baOut.toByteArray();
			// Creates the store; in a new store the first addRecord returns ID 1, matching
			// getRecord(1) in loadProgress.
			recordStoreStartScreen = RecordStore.openRecordStore("work", true);
			recordStoreStartScreen.addRecord(bt, 0, bt.length);
			
		} catch (RecordStoreException re2) {
			re2.printStackTrace();
		}
	} finally {
		try {
			// The finally block closes the streams and the store even when writing failed; a
			// failure while closing is only printed.
			out.close();
			baOut.close();
			if (recordStoreStartScreen != null)
				recordStoreStartScreen.closeRecordStore();
		} catch (Exception re) {
			re.printStackTrace();
		}
	}
}

/** Lädt Sprache, Kampagne, freigeschaltete Karten und beste Scores */
private void loadProgress() {
	RecordStore recordStoreStartScreen = null;
	try {
		// Opens without creating. On a first run no store exists: the RecordStoreException is
		// printed and every field keeps its prior value. Paint state 0 then treats a negative
		// language as a new install.
		recordStoreStartScreen = RecordStore.openRecordStore("work", false);
		byte[] bt = recordStoreStartScreen.getRecord(1);
		ByteArrayInputStream baIn = new ByteArrayInputStream(bt);
		DataInputStream in = new DataInputStream(baIn);
		try {
			// Read order mirrors saveProgress exactly. Each int is narrowed to a byte, so values
			// saved from byte fields come back unchanged. A truncated record ends in an
			// IOException, which keeps the fields read so far and leaves the rest untouched.
			TextResources.language = (byte) in.readInt();
			world.difficulty = (byte) in.readInt();
			for (int i = 0; i < world.unlocked.length; i++) {
				for (int j = 0; j < world.unlocked[0].length; j++) {
					world.unlocked[i][j] = in.readBoolean();
				}
			}
			for (int i = 0; i < world.bestScores.length; i++) {
				for (int j = 0; j < world.bestScores[0].length; j++) {
					world.bestScores[i][j] = in.readInt();
				}
			}
		} catch (IOException e) {
		}
	} catch (RecordStoreException re) {
		re.printStackTrace();
	} finally {
		try {
			if (recordStoreStartScreen != null)
				recordStoreStartScreen.closeRecordStore();
		} catch (Exception re) {
			re.printStackTrace();
		}
	}
}

/**
 * Draws the screen for world.state. The states below 1 also advance world.state, so start-up runs
 * as a chain of frames: -5 loads images, -4 lays out the board, -3 to -1 fade in intro texts, and
 * 0 loads progress before menu state 1. State 5 draws the board and runs one game tick. The later
 * cases draw the result, help, tower, score, story and status screens.
 */
protected final void paint(Graphics g) {
	// Shared loop counters; in state 5, i is the board column and j the row of the cell being
	// handled.
	int	i = 0, j = 0;
	switch(world.state) {
		case -5: // Bilder laden
			
			// A failed image load skips the rest of the try block: the images after it stay null
			// and the error is printed. The state still moves on to -4.
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, getWidth(), getHeight());
			try {
				g.setColor(0, 255, 0);
				// Row 0 fills only its first 12 of 14 slots from numbered files; row 1 takes one
				// image per slot from Assets.forId.
				for(i = 0; i < 12; i++)
					spriteSets[0][i] = Image.createImage("/spriteSet_"+ i+".png");
				
				for(i = 0; i < spriteSets[1].length; i++)
					spriteSets[1][i] = Image.createImage(Assets.forId(i));
				
				logo = Image.createImage("/seclub.org");
				
				borderTop = Image.createImage("/border_top.png");
				background = Image.createImage("/hgr0.png");
				frameSide = Image.createImage("/frame_0.png");
				frameBottom = Image.createImage("/frame_1.png");
				
				fontImage = Image.createImage("/HLFont02.png");
				
			} catch (Exception e) {
				System.out.println("Fehler beim Laden des Bildes");
				
				e.printStackTrace();
			}
			world.state = -4;
			break;

		case -4: // Spielfeld ausrichten und Dekorationen anlegen

			// setzt pivot des spiels mittig auf dem schirm
			TextResources.cursor = (short) ((getWidth() - world.screenWidth) / 2);
			// TextResources.cursor (set just before) and TextResources.counter hold the pixel
			// position of board cell (0,0). counter centres the board vertically only on screens
			// taller than 210 pixels; otherwise the board starts 10 pixels down. Negative results
			// from a board larger than the screen are clamped to 0 below.
			if (getHeight() > 210) {
				TextResources.counter = (short) ((getHeight() - world.screenHeight) / 2);
			} else {
				TextResources.counter = 10;
			}
			if (TextResources.cursor < 0)
				TextResources.cursor = 0;
			if (TextResources.counter < 0)
				TextResources.counter = 0;
			
			// offset-position fuer die infoleiste
			TextResources.timer = (short) ((getWidth() - 176) / 2);
			// TextResources.timer (set just before) and TextResources.selection place the
			// 176-pixel info bar centred horizontally and 35 pixels above the bottom, e.g. a
			// 240x320 screen gives 32 and 285. TextResources.screen keeps the height for
			// loadBackground.
			TextResources.selection = (short) (getHeight() - 35);
			TextResources.screen = (short) getHeight();
			System.out.println("PivotX: "+ TextResources.cursor+ "PivotY: "+ TextResources.counter);
			
			// alle Decorations initialisieren
			for(i = 0; i < world.decorations.length; i++) {
				// Each decoration gets the same parameters. Its sheet is
				// spriteSets[animFrames[0]][animFrames[1]], and frameWidth and frameHeight split
				// that image into x columns and y rows, so the images from state -5 must already
				// exist. Decoration 0 later serves as the board cursor sprite.
				world.decorations[i] = new Decoration(7, 2, (byte) 0, (byte) 5);
				
				world.decorations[i].frameWidth = spriteSets[world.decorations[i].animFrames[0]][world
				        .decorations[i].animFrames[1]]
				        .getWidth()
				        / world.decorations[i].x;
				world.decorations[i].frameHeight = spriteSets[world.decorations[i].animFrames[0]][world
				        .decorations[i].animFrames[1]]
				        .getHeight()
				        / world.decorations[i].y;
				
				// The start frame comes from RandomUtil.randomInt bounded by the column count x.
				world.decorations[i].frame = (short) RandomUtil.randomInt(world.decorations[i].x);
				RandomUtil.randomInt(world.screenWidth - world.cellWidth * 2);
			}
			
			// fadeLevel 0 starts the intro from black on the next frame.
			fadeLevel = 0;
			g.setColor(0,0,0);
			g.fillRect(0, 0, getWidth(), getHeight());
		
			world.state = -3;
			break;
		
		// States -3, -2 and -1 each fade one text in: the grey level follows fadeLevel, which
		// rises by 10 per paint, and levels of 255 and up draw plain white. -3 and -2 advance once
		// fadeLevel passes 300, at 310 on the 31st paint. -1 advances only after it passes 500, at
		// 510 on the 51st paint, which leads to state 0.
		case -3: // Intro-Texte einblenden
		case -2:
		case -1:
			if(fadeLevel < 255) {
				g.setColor(fadeLevel, fadeLevel, fadeLevel);
			}else {
				g.setColor(255,255,255);
			}
			
			fadeLevel+=10;
			
			// On the switching frame the colour drops to black and fadeLevel to 0, so the new
			// state's text is drawn black first and then brightens.
			if(fadeLevel > 300 && world.state < -1 || (fadeLevel > 500 && world.state == -1) ) {
				world.state++;
				fadeLevel = 0;
				g.setColor(0,0,0);
			}
			
			if(world.state == -3) {
				g.drawString("SEclub.ORG presents:", getWidth() /2, getHeight() / 2-20, Graphics.TOP | Graphics.HCENTER);
			}else if(world.state == -2) {
				g.drawString("TowerAttack", getWidth() /2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
			}else if(world.state == -1) {
				g.drawString("by MobilegameForge", getWidth() /2, getHeight() / 2+20, Graphics.TOP | Graphics.HCENTER);
			}			
		break;

		// Runs once. After loading, a negative language means nothing was saved yet, so the main
		// menu opens on the language list (menu 2).
		case 0: // Spielstart: Fortschritt laden
			loadProgress();
			TextResources.setLanguage(TextResources.language);
			if (TextResources.language < 0) {
				// Neue Installation: Position ins Sprachauswahl-Menue setzen
				world.menu = 2;
			}
			world.state = 1;
		break;

		// Main menu and its submenus: world.menu picks the list in TextResources.menuTexts and
		// world.menuCursor the highlighted row. While no campaign is chosen (difficulty below 0),
		// the top menu is replaced by the campaign list, menu 5.
		case 1: // Hauptmenue
		
		if(world.difficulty < 0 && world.menu == 0) {
			world.menu = 5;
		}
		g.setClip(0, 0, getWidth(), getHeight()); //clip ruecksetzen (absolut wichtig)
		// Hintergrund-loeschen
		g.setColor(0,0,0);
		g.fillRect(0,0,getWidth(), getHeight());
		g.drawImage(logo, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
		final int sizeBoxX = 126, sizeBoxY = 126;
		// Centres a 126x126 box, e.g. a 176x208 screen gives posBoxX 25 and posBoxY 41. Screens
		// narrower or shorter than 129 pixels shift it right by 12 or down by 16. Menu rows are 16
		// pixels apart from posBoxY, and the title sits 16 above it.
		int posBoxX = (getWidth() - sizeBoxX) / 2, posBoxY = (getHeight() - sizeBoxY) / 2;
		final int paddingBox = 14, lineHeight = 16, posTextX = 0, posTextW = 112, posTextH = 12;
		
		final int posTextYadjust = 16;
		if(getWidth() < 129) {
			posBoxX += 12;
		}
		if(getHeight() < 129) {
			posBoxY += 16;
		}
		g.setColor(0,0,255);
		g.drawRect(posBoxX + posTextW, posBoxY - posTextYadjust, getWidth() - (posBoxX + posTextW), posTextH);
		// Title line: menu 0 shows menuTitle, and submenu n shows main-menu entry n-1, which is
		// the entry that opens it (entry 4 opens menu 5).
		if((world.menu) == 0) { 
			drawText(g, TextResources.menuTitle, posBoxX, posBoxY - posTextYadjust, posTextW, posTextH, false, true, 0x000099, 0x000099);
		}else {
			drawText(g, TextResources.menuTexts[0][world.menu - 1], posBoxX, posBoxY - posTextYadjust, posTextW, posTextH, false, true, 0x000099, 0x000099);
		}
		
		for(int l = 0; l < TextResources.menuTexts[world.menu].length; l++) {
			// The selected row gets a blue outline from the left screen edge to the box and a
			// filled highlight; other rows are drawn grey without fill.
			if(world.menuCursor == l) {
				g.setColor(0,0,255);
				g.drawRect(posTextX, posBoxY + (l * lineHeight), posBoxX, posTextH);
				drawText(g, TextResources.menuTexts[world.menu][l], posBoxX, posBoxY + (l * lineHeight), posTextW, posTextH, false, true, 0x000099, 0x000099);
			}else {
				
				drawText(g, TextResources.menuTexts[world.menu][l], posBoxX, posBoxY + (l * lineHeight), posTextW, 100, false, false, 0x999999, 0x000000);
			}
			// Schloss vor gesperrten Karten
			if( (world.menu) == 1 && l < 4 && !world.unlocked[world.difficulty][l] ) {
				// Lock icon for the first four maps while unlocked[difficulty][row] is false. The
				// clip shows a paddingBox-wide slice of sheet 6 left of the text. difficulty is
				// not negative here, because menu 0 redirects to menu 5 while it is.
				g.setClip(posBoxX - paddingBox, posBoxY + (l * lineHeight), paddingBox, world.hudOffset);
				g.drawImage(spriteSets[0][6], posBoxX - paddingBox, posBoxY + (l * lineHeight), Graphics.TOP | Graphics.LEFT);
				g.setClip(0,0, getWidth(), getHeight());
			}
		}
		
		// zeichnet, welche folge auswaehlbar ist
		if(world.menu == 5) {
			// Clamping here means that merely showing the campaign list selects campaign 0 if none
			// was chosen yet.
			if(world.difficulty < 0) world.difficulty = 0;
			drawText(g, "aktuell: "+TextResources.menuTexts[5][world.difficulty], posBoxX, posBoxY+70, 100, 16, false, true, 0x000099, 0x000099);
		}
		
		break;

		// Play state: draws backdrop and frame, then the board in two layers, then runs one tick
		// of unit movement and tower attacks, skipped while paused. Range rings, shop, messages
		// and the info bar come last. Steps 1 and 2 cover only the visible window from
		// scrollX/scrollY to viewEndX/viewEndY, while step 3 updates the whole board.
		case 5: // Spielfeld anzeigen
			int hudoffsetY = 0, valc = 0, barX = 0, barY = 0;
			// Hintergrund
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(120, 160, 0);
			g.fillRect(TextResources.cursor, TextResources.counter, world.screenWidth, world.screenHeight);
			// The backdrop is anchored by its bottom-left corner at the pivot, so it extends
			// upward from the board's top edge.
			g.drawImage(background,TextResources.cursor, TextResources.counter, Graphics.BOTTOM | Graphics.LEFT);
			
			// Spielfeld rand
			g.setClip(TextResources.cursor - 5, //
			        TextResources.counter - 32, //
			        5, //
			        32 + 160 + 32);
			// Left frame: a 5-pixel clip shows the left edge of frameSide. The right frame reuses
			// the same image, drawn 5 pixels left of baseOffset under a 16-pixel clip, so it shows
			// from the image's sixth column.
			g.drawImage(frameSide,TextResources.cursor - 5, TextResources.counter, Graphics.TOP | Graphics.LEFT);
			
			g.setClip(TextResources.cursor + world.baseOffset, //
			        TextResources.counter, //
			        16, //
			        32 + 160 + 32);
			g.drawImage(frameSide, TextResources.cursor + world.baseOffset - 5, //
			        TextResources.counter, //
			        Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, getWidth(), getHeight());
			g.drawImage(frameBottom, TextResources.cursor, TextResources.counter + 160, //
			        Graphics.TOP | Graphics.LEFT);
			
			// pivot um den scrollbereich verschieben
			TextResources.cursor -= world.scrollX * world.cellWidth;
			// Shifting the pivot (cursor just before, counter here) back by the scroll makes cell
			// (scrollX, scrollY) land at the board's top-left, so plain cell coordinates work in
			// steps 1 to 3. The shift is undone after the shop overlay; any exit between the two
			// would leave the pivot shifted on the next frame.
			TextResources.counter -= world.scrollY * world.cellHeight;
			
			int blockX = 0;
			int blockY = 0;
			
			// 1. Boden zeichnen
			for ( j = world.scrollY; j < world.viewEndY; j++) {
				for ( i = world.scrollX; i < world.viewEndX; i++) {
					blockX = (i * world.cellWidth) + TextResources.cursor;
					blockY = (j * world.cellHeight) + TextResources.counter;
					
					// Sprite sheets are cut by clipping. The clip covers one cell, and the sheet
					// is drawn shifted left by cellWidth times the frame index, e.g. ground tile 3
					// with cellWidth 16 draws at blockX-48 so sheet columns 48-63 show. A negative
					// tileData[0] draws no ground.
					if(world.cells[i][j].tileData[0] >= 0) {
						g.setClip(blockX, blockY  - world.liftOffset, world.cellWidth, world.hudOffset);
						g.drawImage(spriteSets[0][0], blockX - (world.cellWidth * world.cells[i][j].tileData[0]), blockY,
						        Graphics.TOP | Graphics.LEFT);
					}
					
					// corpseType -1 means none. Values 0-6 use sheet 11's top row. Values 7-15 use
					// the row below, drawn 16 pixels higher, e.g. 9 shows column 2 of that row.
					// Values 16 and up draw frame 6 of sheet 3, raised by two hudOffset rows.
					if(world.cells[i][j].corpseType > -1) {
						g.setClip(blockX, blockY, world.cellWidth, world.hudOffset);
						if(world.cells[i][j].corpseType < 7) {
							g.drawImage(spriteSets[0][11], blockX - (world.cellWidth * world.cells[i][j].corpseType), blockY,
							        Graphics.TOP | Graphics.LEFT);
						}else if(world.cells[i][j].corpseType < 16) {
							g.drawImage(spriteSets[0][11], blockX - (world.cellWidth * (world.cells[i][j].corpseType-7)), blockY -16,
								        Graphics.TOP | Graphics.LEFT);						
						}else {
							g.drawImage(spriteSets[0][3], blockX - (world.cellWidth * 6), //
							        blockY - world.liftOffset - (world.hudOffset << 1), //
							        Graphics.TOP | Graphics.LEFT);
						}
					}
					// rewards-symbole
					if(world.cells[i][j].rewards[0] > 30) {
						// Reward icons come from 7-pixel frames of sheet 6: the left half of the
						// cell shows rewards[0] and the right half rewards[1]. Larger amounts
						// (above 30 and above 1) show the frame 42 pixels in; smaller positive
						// ones the frame 28 pixels in.
						g.setClip(blockX, blockY - world.liftOffset, 7, world.hudOffset);
						g.drawImage(spriteSets[0][6], blockX - 42, blockY, Graphics.TOP | Graphics.LEFT);
					}else if(world.cells[i][j].rewards[0] > 0) {
						g.setClip(blockX, blockY - world.liftOffset, 7, world.hudOffset);
						g.drawImage(spriteSets[0][6], blockX - 28, blockY, Graphics.TOP | Graphics.LEFT);
					}
					if(world.cells[i][j].rewards[1] > 1) {
						g.setClip(blockX + 7, blockY - world.liftOffset, 7, world.hudOffset);
						g.drawImage(spriteSets[0][6], blockX - 42, blockY, Graphics.TOP | Graphics.LEFT);
					}else if(world.cells[i][j].rewards[1] > 0) {
						g.setClip(blockX + 7, blockY - world.liftOffset, 7, world.hudOffset);
						g.drawImage(spriteSets[0][6], blockX - 28, blockY, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			
			// 2. Objekte, Tuerme und Gegner
			for ( j = world.scrollY; j < world.viewEndY; j++) {
				for ( i = world.scrollX; i < world.viewEndX; i++) {
					blockX = (i * world.cellWidth) + TextResources.cursor;
					blockY = (j * world.cellHeight) + TextResources.counter;
					// tileData[1] picks the object sprite. isTree cells use sheet 1; other values
					// below 20 use sheet 4 at value-10; values 20-48 use sheet 10 at value-20.
					// Values 99 and up are towers (100 plus tower type) or enemies (200 plus unit
					// index). Values 49-98 draw nothing.
					if(world.isTree(i, j)) {
						g.setClip(blockX, blockY  - world.liftOffset, world.cellWidth, world.hudOffset);
						g.drawImage(spriteSets[0][1], blockX - (world.cellWidth * world.cells[i][j].tileData[1]), blockY  - world.liftOffset,
						        Graphics.TOP | Graphics.LEFT);
						
					}else if(world.cells[i][j].tileData[1] < 20) {
						g.setClip(blockX, blockY  - world.liftOffset, world.cellWidth, world.hudOffset);
						g.drawImage(spriteSets[0][4], blockX - (world.cellWidth * (world.cells[i][j].tileData[1] - 10)), //
						        blockY  - world.liftOffset, //
						        Graphics.TOP | Graphics.LEFT);
						
					}else if(world.cells[i][j].tileData[1] < 49) {
						g.setClip(blockX, blockY  - world.liftOffset, world.cellWidth, world.hudOffset);
						g.drawImage(spriteSets[0][10], blockX - (world.cellWidth * (world.cells[i][j].tileData[1] - 20)), //
						        blockY, //
						        Graphics.TOP | Graphics.LEFT);
						
					}else if(world.cells[i][j].tileData[1] >= 99) {
						// wir pruefen ob es ein turm ist
						valc = world.getTowerType(i, j);
						
						// While rechargeTimer runs, the tower frame comes from a lower sheet row:
						// above 4 one hudOffset down, 1 to 4 two rows down, and 0 uses the top
						// row.
						if(valc > -1) {
							
							if(world.cells[i][j].rechargeTimer > 0) {
								if(world.cells[i][j].rechargeTimer > 4) {
									hudoffsetY = world.hudOffset;
								}else {
									hudoffsetY = world.hudOffset << 1;
								}
								
								// A tower whose type has hitEffect 7 draws a yellow line from the
								// screen top to the cell's centre while recharging.
								if(world.unitTypes[world.cells[i][j].tileData[1] - 100].hitEffect == 7) {
									g.setClip(0, 0, getWidth(), getHeight());
									g.setColor(0xFFFF00);
									g.drawLine(//
									        blockX + (world.cellWidth / 2), //
									        0, //
									        blockX + (world.cellWidth / 2), //
									        blockY);
								}
							}else {
								hudoffsetY = 0;
							}
							
							// aufbau-animation nach dem upgrade
							if(world.cells[i][j].upgradeLevel < 0) {
								// A negative upgradeLevel (set to -cellWidth when a tower is
								// built) draws the sprite that many pixels lower. It rises by 1
								// pixel per paint until 0, e.g. -16 gives a 16-frame rise, and the
								// cell clip hides the part below the cell.
								hudoffsetY += world.cells[i][j].upgradeLevel;
								world.cells[i][j].upgradeLevel += 1;
							}
							
							g.setClip(blockX, blockY  - world.liftOffset, world.cellWidth, world.hudOffset);
							g.drawImage(spriteSets[0][2], blockX - (world.cellWidth * (world.cells[i][j].tileData[1] - 100)), //
							        blockY  - hudoffsetY - world.liftOffset, //
							        Graphics.TOP | Graphics.LEFT);
							
						}else if(world.getUnitIndex(i, j) > -1) {
							// gegner an dieser stelle
							valc = world.cells[i][j].tileData[1] - 200;
								
							// The unit's stun and damage fields serve as its x and y pixel offset
							// while it slides between cells. The health bar sits one pixel above
							// the sprite: a dark red line of length stepTicks, then green of
							// cellWidth*hp/maxHp, e.g. cellWidth 16, hp 30, maxHp 120 gives 4
							// pixels.
							barX = blockX + world.units[valc].stun;
							barY = blockY - world.liftOffset + world.units[valc].damage - 1;
							// lebensbalken:
							g.setClip(0, 0, getWidth(), getHeight());
							g.setColor(155, 0, 0);
							g.drawLine(//
							        barX, //
							        barY, //
							        barX + world.units[valc].stepTicks, //
							        barY);
							g.setColor(0, 255, 0);
							g.drawLine(//
							        barX, //
							        barY, //
							        barX + (world.cellWidth * world.units[valc].hp / (world.units[valc].maxHp)), //
							        barY);
							
							g.setClip(barX, barY, world.cellWidth, world.hudOffset + 1);
							g.drawImage(spriteSets[1][world.units[valc].waveIndex], //
							        blockX + world.units[valc].stun - (world.cellWidth * world.units[valc].pos), //
							        blockY  - world.liftOffset + world.units[valc].damage, //
							        Graphics.TOP | Graphics.LEFT);
							// A positive slowTicks adds overlays: a yellow line from the screen
							// top for hitEffect 7, frame 6 of sheet 3 while tickCount is positive,
							// and an aura in column hitEffect. The aura is raised 24 pixels per
							// step (below 3: 72, below 6: 48, below 9: 24, else 0), e.g. slowTicks
							// 4 shows the band 48 pixels down the sheet.
							if(world.units[valc].slowTicks > 0) {
								if(world.units[valc].hitEffect == 7) {
									g.setClip(0, 0, getWidth(), getHeight());
									g.setColor(0xFFFF00);
									g.drawLine(//
									        barX + world.padding, //
									        0, //
									        barX + world.padding, //
									        barY);
									g.setClip(barX, barY, world.cellWidth, world.hudOffset + 1);
								}
								if(world.units[valc].tickCount > 0) g.drawImage(spriteSets[0][3], blockX + world.units[valc].stun //
								        - (world.cellWidth * 6),
								        blockY  - world.liftOffset + world.units[valc].damage, //
								        Graphics.TOP | Graphics.LEFT);
								// aura, darueber schweben
								int auraOffset = 0;
								if(world.units[valc].slowTicks < 3) {
									auraOffset = 	24 * 3;
								}else if(world.units[valc].slowTicks < 6) {
									auraOffset = 	24 * 2;
								}else if(world.units[valc].slowTicks < 9) {
									auraOffset = 	24;
								}
								g.drawImage(spriteSets[0][3],   //
								        blockX + world.units[valc].stun // 
								                	- (world.cellWidth * world.units[valc].hitEffect),
								        blockY  - world.liftOffset + world.units[valc].damage  - auraOffset, //
								        Graphics.TOP | Graphics.LEFT);
							}
						}
					}
					
					// The cursor is drawn after the cell's content so it lies on top, offset by
					// moveDx/moveDy. It normally uses decoration 0's sheet and frame size, and
					// facing left draws the next frame row up. When getTowerType(-1, -1) reports a
					// tower, the marker frame of sheet 3 is drawn instead.
					if(i == world.cursorX && j == world.cursorY) {
						
						g.setClip(blockX + world.moveDx, //
						        blockY  - world.liftOffset + world.moveDy, //
						        world.decorations[0].frameWidth, //
						        world.decorations[0].frameHeight);
						
						if(world.getTowerType(-1, -1) < 0) {
							if(!world.facingRight) {
								blockY -= (world.decorations[0].frameHeight);
							}
							
							g.drawImage(spriteSets[world.decorations[0].animFrames[0]][world.decorations[0].animFrames[1]], //
							        blockX - (world.decorations[0].frame * world.decorations[0].frameWidth) + world.moveDx, //
							        blockY  - world.liftOffset + world.moveDy, //
							        Graphics.TOP | Graphics.LEFT);
						}else {
							//turmmarker
							g.drawImage(spriteSets[0][3], //
							        blockX - (world.cellWidth * 6) + world.moveDx,//
							        blockY  - world.liftOffset + world.moveDy - world.hudOffset, //
							        Graphics.TOP | Graphics.LEFT);
						}
					}
				}
			}
			
			// 3. Gegner bewegen, Tuerme angreifen lassen
			for ( j = 0; j < world.rows; j++) {
				for ( i = 0; i < world.columns; i++) {
					// Step 3 walks every board cell, not only the visible window. A unit that
					// steps right or down lands in a cell this sweep has not reached yet and is
					// met again there, at which point it sees its freshly reset stepTimer.
					if(world.getUnitIndex(i,j) > -1) {
						valc = world.cells[i][j].tileData[1] - 200;
						
						if(!world.paused) {
							
							// burning marks a unit that is on the board and moving. Each unpaused
							// tick its pixel offsets (damage for y, stun for x) shrink by 1 toward
							// 0, which slides the sprite into its current cell.
							if(world.units[valc].burning) {
								// Versatz schrittweise abbauen
								if(world.units[valc].damage > 0) world.units[valc].damage--;
								else if(world.units[valc].damage < 0) world.units[valc].damage++; 
								if(world.units[valc].stun > 0) world.units[valc].stun--; 
								else if(world.units[valc].stun < 0) world.units[valc].stun++;
								
								// A unit steps when stepTimer is 0; it is then reloaded from
								// stepDelay and otherwise counts down by 1 per paint, so stepDelay
								// d gives one step every d+1 ticks.
								if(world.units[valc].stepTimer == 0) {
									
									// speed and lane hold the unit's column and row, and level its
									// heading: 0 up, 1 right, 2 down, 3 left, as the moves below
									// show.
									final short fromX = world.units[valc].speed;
									final short fromY = world.units[valc].lane;
									short toX = fromX;
									short toY = fromY;
									final short dir = (short) world.units[valc].level;
									
									// Wegstueck des Feldes bestimmt den naechsten Schritt
									switch(world.cells[fromX][fromY].tileData[0]) {
										// The ground tile under the unit decides the next cell and
										// heading. 0 goes down unless heading up, then right; 1
										// goes right if heading right, else left; 2 goes down if
										// heading right, else left; 3 goes up if heading up, else
										// down; 4 goes up if heading right, else left; 5 goes up
										// if heading left, else right. Other tiles keep the unit
										// in place. The offset starts one cell behind, e.g. a
										// right step sets stun to -cellWidth.
										case 0:
											if(dir != 0) {
												toY++;
												world.units[valc].level = 2;
												world.units[valc].damage = -world.cellWidth;
											}else {
												toX++;
												world.units[valc].level = 1;
												world.units[valc].stun = -world.cellWidth;
											}
										break;
										case 1:
											if(dir == 1) {
												toX++;
												world.units[valc].stun = -world.cellWidth;
											}else {
												toX--;
												world.units[valc].stun = world.cellWidth;
											}
										break;
										case 2:
											if(dir == 1) {
												toY++;
												world.units[valc].level = 2;
												world.units[valc].damage = -world.cellWidth;
											}else {
												toX--;
												world.units[valc].level = 3;
												world.units[valc].stun = world.cellWidth;
											}
										break;
										case 3:
											if(dir == 0) {
												toY--;
												world.units[valc].damage = world.cellHeight;
											}else {
												toY++;
												world.units[valc].damage = -world.cellHeight;
											}
										break;
										case 4:
											if(dir == 1) {
												toY--;
												world.units[valc].level = 0;
												world.units[valc].damage = world.cellHeight;
											}else {
												toX--;
												world.units[valc].level = 3;
												world.units[valc].stun = world.cellWidth;
											}
										break;
										case 5:
											if(dir == 3) {
												toY--;
												world.units[valc].level = 0;
												world.units[valc].damage = world.cellHeight;
											}else {
												toX++;
												world.units[valc].level = 1;
												world.units[valc].stun = -world.cellWidth;
											}
										break;
										default:
										break;
									}
									// The old cell is cleared before the bounds test, so a unit
									// leaving the board leaves no marker; in bounds it is written
									// into its new cell as 200 plus its index.
									world.cells[fromX][fromY].tileData[1] = -1;
									
									if(toX <= world.columns - 1 && toX >= 0 && toY <= world.rows - 1 && toY >= 0) {
										world.cells[toX][toY].tileData[1] = (short) (valc + 200);
										world.units[valc].speed = toX;
										world.units[valc].lane = toY;
									}else {
										// gegner hat das feld verlassen: Lebenspunkte abziehen
										int lifeLoss;
										// Lives lost when a unit leaves the board: 5 for kind 0 or
										// 10, 10 for other kinds below 200, and 40 for kinds 200
										// and up. The info bar shows lives divided by 10, so a
										// cost of 5 is half of one shown life.
										if(world.units[valc].kind != 0 && world.units[valc].kind != 10) {
											if(world.units[valc].kind < 200) {
												lifeLoss = 10;
											}else {
												lifeLoss = 40;
											}
										}else {
											lifeLoss = 5;
										}
										world.lives-=lifeLoss;
										// The pivot is still scroll-shifted at this point, so the
										// floating text's screen position includes the scroll
										// offset.
										world.floatingTexts[2].show("-"+lifeLoss+"LP", TextResources.cursor+world.phase*world.cellWidth,TextResources.counter+world.subPhase*world.cellHeight-14,2);
										world.removeUnit(valc, false);
									}
									
									world.units[valc].stepTimer = world.units[valc].stepDelay;
								}else {
									world.units[valc].stepTimer--;
								}
							}
						}
						
					}else if(world.getTowerType(i,j) > -1 && !world.paused) { // es ist ein turm
						// Each tower cell gets one tryAttack per unpaused tick; a cell holding an
						// enemy goes through the branch above instead, so a cell either moves a
						// unit or fires, not both.
						world.tryAttack(i, j);
					}
				}
			}
			
			// DEBUG: gegnerpositionen
			if(debugLevel == 1) {
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
				for(i = 0; i < world.units.length - 1; i++) {
					g.drawString("(" + i +":("+ world.units[i].speed +"/"+world.units[i].lane+")"+//
							"LP:"+world.units[i].hp+"A: "+world.units[i].burning, 5, i * 12, Graphics.TOP | Graphics.LEFT);
				}
			}
			
			// Range rings are clipped to the board. valc is the range in cells, and the rounded
			// rectangle spans 2*range+1 cells centred on the cursor, e.g. range 2 covers 5 cells
			// starting 2 cells left and up. A black copy offset by one pixel gives a shadow. Red
			// shows an existing tower's range, blue the range of a type about to be built.
			g.setClip(TextResources.cursor, TextResources.counter, world.screenWidth, world.screenHeight);
			if(world.flashTimer == 0 && world.getTowerType(-1, -1) >= 0) {
				valc = world.unitTypes[world.getTowerType(-1, -1)].range;
				// Schussweite symbolisieren:
				g.setColor(0x000000);
				g.drawRoundRect(((world.cursorX * world.cellWidth) - (valc * world.cellWidth) + 1) + TextResources.cursor, //
				        ((world.cursorY * world.cellHeight) - (valc * world.cellHeight) - 1) + TextResources.counter,
				        world.cellWidth + (valc * 2 * world.cellWidth),
				        world.cellHeight + (valc * 2 * world.cellHeight), 30, 30);
				g.setColor(0xFF0000);
				g.drawRoundRect(((world.cursorX * world.cellWidth) - (valc * world.cellWidth)) + TextResources.cursor, //
				        ((world.cursorY * world.cellHeight) - (valc * world.cellHeight)) + TextResources.counter,
				        world.cellWidth + (valc * 2 * world.cellWidth),
				        world.cellHeight + (valc * 2 * world.cellHeight), 30, 30);
				
			}else if(world.isTree(-1, -1) && world.shopOpen && world.mode < 7) {
				valc = world.unitTypes[world.mode].range;
				// Schussweite symbolisieren:
				g.setColor(0x000000);
				g.drawRoundRect(((world.cursorX * world.cellWidth) - (valc * world.cellWidth) + 1) + TextResources.cursor, //
				        ((world.cursorY * world.cellHeight) - (valc * world.cellHeight) - 1) + TextResources.counter,
				        world.cellWidth + (valc * 2 * world.cellWidth),
				        world.cellHeight + (valc * 2 * world.cellHeight), 30, 30);
				g.setColor(0x0000FF);
				g.drawRoundRect(((world.cursorX * world.cellWidth) - (valc * world.cellWidth)) + TextResources.cursor, //
				        ((world.cursorY * world.cellHeight) - (valc * world.cellHeight)) + TextResources.counter,
				        world.cellWidth + (valc * 2 * world.cellWidth),
				        world.cellHeight + (valc * 2 * world.cellHeight), 30, 30);
				
			}
			
			g.setClip(0, 0, getWidth(), getHeight());
			// Shop overlay: the selection frame from sheet 7 near the cursor cell, then a preview
			// of tower type mode clipped to that cell, its sprite row chosen by phase.
			if(world.shopOpen) {
				final int selX = TextResources.cursor + (world.cursorX * world.cellWidth);
				final int selY = TextResources.counter + (world.cursorY * world.cellHeight);
				
				// Selection:
				g.drawImage(spriteSets[0][7],  //
				        selX-13, //
				        selY+10, //
				        Graphics.TOP | Graphics.LEFT);
				
				g.setClip(selX, //
				        selY, //
				        world.cellWidth, //
				        world.hudOffset);
				
				if(phase == 0) {
					hudoffsetY = world.hudOffset;
				}else if(phase == 1) {
					hudoffsetY = world.hudOffset << 1;
				}else {
					hudoffsetY = 0;
				}
				
				g.drawImage(spriteSets[0][2], //
				        selX - (world.mode * world.cellWidth), //
				        selY - hudoffsetY, //
				        Graphics.TOP | Graphics.LEFT);
			}
			
			
			// wieder synchronisieren
			TextResources.cursor += world.scrollX * world.cellWidth;
			// Undoes the scroll shift made before step 1; messages and the info bar from here on
			// use unscrolled positions.
			TextResources.counter += world.scrollY * world.cellHeight;
			
			g.setClip(0, 0, getWidth(), getHeight());
			// A message box with duration above 0 takes priority over the pause texts; its three
			// lines sit 15 pixels apart, measured from the board pivot.
			if(world.messageBoxes[0].duration > 0) {
				
				drawText(g, world.messageBoxes[0].lines[0], //
				        world.messageBoxes[0].boxX + 1 + TextResources.cursor, //
				        world.messageBoxes[0].boxY	+ TextResources.counter,//
				        150,100 , false, false, 0x999999, 0x000000);
				drawText(g,   world.messageBoxes[0].lines[1], //
				        world.messageBoxes[0].boxX + 1 + TextResources.cursor, //
				        world.messageBoxes[0].boxY + 15	+ TextResources.counter,//
				        150,100 , false, false, 0x999999, 0x000000);
				drawText(g,   world.messageBoxes[0].lines[2], //
				        world.messageBoxes[0].boxX + 1 + TextResources.cursor, //
				        world.messageBoxes[0].boxY	+ 30 + TextResources.counter,//
				        150,100 , false, false, 0x999999, 0x000000);
				
			}else if(world.paused) {
				if(phase > 2) {
					drawText(g, "-- pause --", TextResources.cursor + world.cellWidth,//
					        10,//
					        150,100 , false, false, 0x999999, 0x000000);
				}
				
				drawText(g, TextResources.pauseHint, TextResources.cursor + world.cellWidth,//
				        26,//
				        150,100 , false, false, 0x999999, 0x000000);
			}
			
			// Flytext ausgabe
			for ( i = 0; i < world.floatingTexts.length; i++) {
					if(world.floatingTexts[i].lifetime > 0) {
						drawText(g, 
						              world.floatingTexts[i].text,//
									  world.floatingTexts[i].x,//
						              world.floatingTexts[i].y,//
									150, 100, false, false, 0x999999, 0x000000);
					}
			}
			
			// position der infoleiste
			if(getWidth() > 176) { 
				// The info bar is recentred each frame on screens wider than 176 pixels, else it
				// sits at x 0. On screens shorter than 160 pixels it goes to the bottom while the
				// cursor is in the upper half of the board and to the top otherwise. Taller
				// screens keep the position set in state -4.
				TextResources.timer = (short) ((getWidth() - 176) / 2);
			}else {
				TextResources.timer = 0;
			}
			if(getHeight() < 160) {
				if(world.cursorY < (world.rows / 2 )) { 
					TextResources.selection = (short) (getHeight() - 35);
				}else {
					TextResources.selection = 0;
				}
			}
			// Infoleiste das eigentliche
			final short offsetTop = TextResources.timer;
			final short offsetBottom = TextResources.selection;
			g.setClip(0, 0, getWidth(), getHeight());
			g.drawImage(spriteSets[0][9], offsetTop, offsetBottom, Graphics.TOP | Graphics.LEFT);
			
			// The first info line shows gold, with the pending change in parentheses: build cost
			// (modes below 7), upgrade price (mode 7 on a tower with a positive price) or sale
			// value (mode 8). The second line shows crystals, with the crystal cost whenever the
			// current mode is a build mode that needs them.
			if(world.shopOpen && world.mode < 7) {
				drawText(g, "" + world.gainedGold + "(-" + //
				        world.unitTypes[world.mode].cost + ")", //
				        TextResources.timer + 10, //
				        TextResources.selection + 3, //
				        150,100 , false, false, 0x999999, 0x000000);
			}else if(world.shopOpen && world.mode == 7 && world.getTowerType(-1, -1) >= 0 && world.getUpgradePrice(-1, -1) > 0) {
				drawText(g, "" + world.gainedGold + "(-" + //
				        world.getUpgradePrice(-1, -1) + ")", //
				        TextResources.timer + 10, //
				        TextResources.selection + 3, //
				        150,100 , false, false, 0x999999, 0x000000);
			}else if(world.shopOpen && world.mode == 8 && world.getTowerType(-1, -1) >= 0) {
				drawText(g, "" + world.gainedGold + "(+" + //
				        world.getSellValue(-1, -1) + ")", //
				        TextResources.timer + 10, //
				        TextResources.selection + 3, //
				        150,100 , false, false, 0x999999, 0x000000);
			}else {
				drawText(g, "" + world.gainedGold , TextResources.timer + 10, //
				        TextResources.selection + 3, //
				        150,100 , false, false, 0x999999, 0x000000);
			}
			if(world.mode < 7 && world.unitTypes[world.mode].crystalCost > 0) {
				drawText(g, "" + world.crystals + "(-" + world.unitTypes[world.mode].crystalCost + ")", //
				        TextResources.timer + 10, //
				        TextResources.selection + 16, //
				        150,100 , false, false, 0x999999, 0x000000);
			}else {
				drawText(g, "" + world.crystals, //
				        TextResources.timer + 10, //
				        TextResources.selection + 16, //
				        150,100 , false, false, 0x999999, 0x000000);
			}
			
			// Towerinfo wenn ueber einem turm
			if(world.flashTimer == 0 && world.getTowerType(-1, -1) >= 0) {
				// Sheet 8 is drawn with its bottom-right corner at x+174, so the 24-pixel clip
				// from x+150 shows its rightmost 24 columns. The last branch below anchors at
				// x+198 and so shows the 24 columns left of those.
				g.setClip(offsetTop + 150, offsetBottom, 24, 30);
				g.drawImage(spriteSets[0][8],  //
				        offsetTop + 150 + 24, //
				        offsetBottom + 28,
				        Graphics.BOTTOM | Graphics.RIGHT);
				
				// Tower name and upgrade level; the level reads -1 when getTowerType for the
				// cursor cell reports no tower.
				drawText(g, "" + TextResources.towerNames[world.unitTypes[world.getTowerType(-1, -1)].type] + " (+ "
				        + (world.getTowerType(world.cursorX, world.cursorY) >= 0 ? world.cells[world.cursorX][world.cursorY].upgradeLevel : -1) + ")", //
				        TextResources.timer + 63, //
				        TextResources.selection + 3, //
				        150,100 , false, false, 0x999999, 0x000000);
				
				drawText(g, TextResources.groundLabel + world.getTowerDamage(-1, -1, 0) + " " + TextResources.airLabel //
				        + world.getTowerDamage(-1, -1, 1),
				        TextResources.timer + 63, //
				        TextResources.selection + 16, //
				        150,100 , false, false, 0x999999, 0x000000);
			}else if(world.shopOpen && world.mode < 7) {
				
				g.setClip(offsetTop + 150, offsetBottom, 24, 30);
				g.drawImage(spriteSets[0][8],  //
				        offsetTop + 150 + 24, //
				        offsetBottom + 28,
				        Graphics.BOTTOM | Graphics.RIGHT);
				
				drawText(g, "" + TextResources.towerNames[world.unitTypes[world.mode].type], //
				        TextResources.timer + 63, //
				        TextResources.selection + 3, //
				        150,100 , false, false, 0x999999, 0x000000);
				
				drawText(g, TextResources.groundLabel + world.unitTypes[world.mode].damage + " " + //
				        TextResources.airLabel + world.unitTypes[world.mode].airDamage, //
				        TextResources.timer + 63, //
				        TextResources.selection + 16, //
				        150,100 , false, false, 0x999999, 0x000000);
			}else {
				
				g.setClip(offsetTop + 150, offsetBottom, 24, 30);
				g.drawImage(spriteSets[0][8], offsetTop + 174 + 24, //
				        offsetBottom + 28,
				        Graphics.BOTTOM | Graphics.RIGHT);
				
				drawText(g, TextResources.scoreLabel + world.score, //
				        TextResources.timer + 63, //
				        TextResources.selection + 3, //
				        150,100 , false, false, 0x999999, 0x000000);
				
				// Lives are shown with integer division by 10, e.g. 95 shows as 9. The wave shows
				// as round-1 during play, while the result screens show round itself.
				drawText(g, "" + world.lives/10 + " x", //
				        TextResources.timer + 127, //
				        TextResources.selection + 16, //
				        150,100 , false, false, 0x999999, 0x000000);
				drawText(g, TextResources.waveLabel+": " + (world.round - 1), TextResources.timer + 63, //
				        TextResources.selection + 16, //
				        150,100 , false, false, 0x999999, 0x000000);
			}
			
			// cheat-eingabe mit blinkendem cursor
			if(cheatMode) {
				// Cheat input typed so far, with a trailing underscore on odd blinkCounter values.
				String sStr = cheatCode;
				if(blinkCounter % 2 > 0) sStr += "_";
				g.drawString(sStr, 3, 122, Graphics.BOTTOM | Graphics.LEFT);
			}
			
			break;
		// States 100 (run lost or ended) and 101 (map won) draw the same panel with wave, score
		// and the stored best for this campaign and map. A positive score equal to that best is
		// reported as a new highscore unless the run is flagged as cheated. Ending from pause
		// calls world.recordBest before entering 100.
		case 100: // game over fenster nach dem ableben
			
			final int pivotXb = (getWidth() - 126) / 2, pivotYb = (getHeight() - 126) / 2;
			g.setColor(100,100,100);
			drawPanel(pivotXb, pivotYb, 126, 126, 15, 15, 200, 0, 0, g);
			
			drawText(g, TextResources.failedText, pivotXb + 2, pivotYb, 126, //
			        126 - world.hudOffset, false, false, 0x000099, 0x000099);
			
			drawText(g, TextResources.waveLabel+": " + world.round, pivotXb + 2,//
			        pivotYb + 14, 126, 126 - world.hudOffset, false, false, 0x000099, 0x000099);
			
			drawText(g, TextResources.scoreLabel+": " + world.score, pivotXb + 2,//
			        pivotYb + 28, 126, 126 - world.hudOffset, false, false, 0x000099, 0x000099);
			
			drawText(g, TextResources.Hiscore+": " + world.bestScores[world.difficulty][world.map], pivotXb + 2,//
			        pivotYb + 42, 126, 126 - world.hudOffset, false, false, 0x000099, 0x000099);
			
			if(world.cheated) {
				
				drawText(g, "CHEATER !", pivotXb + 2,//
				        pivotYb + 56, 126, 126 - world.hudOffset, false, false, 0x000099, 0x000099);
			}else if(world.score > 0 && world.score == world.bestScores[world.difficulty][world.map]) {
				drawText(g, TextResources.newHighscoreText + " !", pivotXb + 2,//
				        pivotYb + 56, 126, 126 - world.hudOffset, false, false, 0x000099, 0x000099);
			}
			
			break;
		// Same layout as state 100, with the success heading instead of the failure one.
		case 101: // game over fenster nach dem level (dem sieg)
			
			final int pivotX2 = (getWidth() - 126) / 2, pivotY2 = (getHeight() - 126) / 2;
			g.setColor(100,100,100);
			drawPanel(pivotX2, pivotY2, 126, 126, 15, 15, 200, 0, 0, g);
			
			drawText(g, TextResources.successText, pivotX2 + 2, pivotY2, 126, //
			        126 - world.hudOffset, false, false, 0x000099, 0x000099);
			
			drawText(g, TextResources.waveLabel+": " + world.round, pivotX2 + 2,//
			        pivotY2 + 14, 126, 126 - world.hudOffset, false, false, 0x000099, 0x000099);
			
			drawText(g, TextResources.scoreLabel+": " + world.score, pivotX2 + 2,//
			        pivotY2 + 28, 126, 126 - world.hudOffset, false, false, 0x000099, 0x000099);
			
			drawText(g, TextResources.Hiscore+": " + world.bestScores[world.difficulty][world.map], pivotX2 + 2,//
			        pivotY2 + 42, 126, 126 - world.hudOffset, false, false, 0x000099, 0x000099);
			if(world.cheated) {
				
				drawText(g, "CHEATER !", pivotX2 + 2,//
				        pivotY2 + 56, 126, 126 - world.hudOffset, false, false, 0x000099, 0x000099);
			}else if(world.score > 0 && world.score == world.bestScores[world.difficulty][world.map]) {
				drawText(g, TextResources.newHighscoreText + " !", pivotX2 + 2,//
				        pivotY2 + 56, 126, 126 - world.hudOffset, false, false, 0x000099, 0x000099);
			}
			
			break;
		// One screen serves help pages 200-206 and credit pages 350-351: states below 250 index
		// helpTexts from 200, others creditTexts from 350. keyPressed steps from 200 to 204 and
		// from 350 to 351, then returns to menu 3.
		case 200: // timer < 250: Hilfetext, sonst Credits
		case 201:
		case 202:
		case 203:
		case 204:
		case 205:
		case 206:
		case 350:
		case 351:
			
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(logo, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
			final int pivotX3 = (getWidth() - 126) / 2, pivotY3 = (getHeight() - 126) / 2;
			drawPanel(pivotX3, pivotY3, 126, 126, 15, 15, 0, 0, 255, g);
			
			if(world.state < 250) {
				drawText(g, TextResources.helpTexts[world.state - 200], pivotX3 - 2, pivotY3, 126, //
				        126 - world.hudOffset, false, false, 0x000099, 0x000099);
			}else {
				drawText(g, TextResources.creditTexts[world.state-350], pivotX3 - 2, pivotY3, 126, //
				        126 - world.hudOffset, false, false, 0x000099, 0x000099);
			}
		break;
		// Tower descriptions: state minus 300 is the tower type, used for the damage stats, the
		// description text and the sheet-2 frame. keyPressed steps through 300-306 and then
		// returns to menu 3.
		case 300: // Turmbeschreibungen
		case 301:
		case 302:
		case 303:
		case 304:
		case 305:
		case 306:
			
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(logo, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
			
			final int pivotX5 = (getWidth() - 126) / 2, pivotY5 = (getHeight() - 126) / 2;
			g.setColor(100,100,100);
			drawPanel(pivotX5, pivotY5, 126, 126, 15, 15, 200, 0, 0, g);
			
			// statistiken
			drawText(g, TextResources.groundLabel + //
			        world.unitTypes[world.state - 300].damage, pivotX5 + world.cellWidth + 2, //
			        pivotY5, 126, 126 - world.hudOffset, false, false, 0x000099, 0x000099);
			
			drawText(g, TextResources.airLabel + //
			        world.unitTypes[world.state - 300].airDamage, pivotX5 + world.cellWidth + 2, //
			        pivotY5 + 12, 126, 126 - world.hudOffset, false, false, 0x000099, 0x000099);
			
			drawText(g, TextResources.towerDescriptions[world.state - 300], pivotX5 - 2, //
			        pivotY5 + world.hudOffset, 126, 126 - world.hudOffset, false, false, 0x000099, 0x000099);
			
			// turmbild
			g.setClip(pivotX5, pivotY5, world.cellWidth, world.hudOffset);
			g.setColor(0,150,0);
			g.fillRoundRect(pivotX5, pivotY5, world.cellWidth, world.hudOffset, 15, 15);
			g.drawImage(spriteSets[0][2], pivotX5 - (world.cellWidth * (world.state - 300)), pivotY5, Graphics.TOP | Graphics.LEFT);	
			
		break;
		
		// Best scores for the current campaign: one line per map name from menuTexts[1], skipping
		// its last entry; lines are 14 pixels apart, starting 36 below the panel top.
		case 400:
			// Bestwerte der Karten
			
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(logo, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
			
			final int pivotX6 = (getWidth() - 126) / 2, pivotY6 = (getHeight() - 126) / 2;
			g.setColor(100,100,100);
			drawPanel(pivotX6, pivotY6, 126, 126, 15, 15, 200, 0, 0, g);
			drawText(g, "-- "+TextResources.menuTexts[0][3]+" --", pivotX6, //
			        pivotY6, 126, 126 - world.hudOffset, false, false, 0x000099, 0x000099);
			drawText(g, "( "+TextResources.menuTexts[5][world.difficulty]+" )", pivotX6, //
			        pivotY6 + 16, 126, 126 - world.hudOffset, false, false, 0x000099, 0x000099);
			
			for ( i = 0; i < TextResources.menuTexts[1].length-1; i++) {
				drawText(g, TextResources.menuTexts[1][i] + ": " + //
				        world.bestScores[world.difficulty][i], pivotX6, //
				        pivotY6 + 20 + 16+(i * 14), 126, 126 - world.hudOffset, //
				        false, false, 0x000099, 0x000099);
			}
			
			break;
			
		// Story page for world.map, which startLevel shows before play; key 5 moves on to state 5.
		case 500:
			// story zum Level
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(borderTop, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
			
			final int pivotX7 = (getWidth() - 126) / 2, pivotY7 = (getHeight() - 126) / 2;
			drawPanel(pivotX7, pivotY7, 126, 126, 15, 15, 200, 0, 0, g);
			drawText(g, TextResources.storyTexts[world.map], pivotX7 - 2,//
			        pivotY7 + 30, 126, 126 - world.hudOffset, false, false, 0x000099, 0x000099);
			g.setClip(pivotX7, pivotY7, 24, 30);
			g.drawImage(spriteSets[0][8],  //
			        pivotX7 + 48, //
			        pivotY7 + 28,
			        Graphics.BOTTOM | Graphics.RIGHT);
			
		break;
		// Status page showing world.statusText; key 5 returns to the main menu with world.menu set
		// to world.statusCode.
		case 600:
			// statusausgabe
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(borderTop, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
				
			final int pivotX8 = (getWidth() - 126) / 2, pivotY8 = (getHeight() - 126) / 2;
			drawPanel(pivotX8, pivotY8, 126, 126, 15, 15, 200, 0, 0, g);
			drawText(g, world.statusText, pivotX8 - 2, pivotY8 + 30, 126, 126 - world.hudOffset, false, false, 0x000099, 0x000099);
			g.setClip(pivotX8, pivotY8, 24, 30);
			g.drawImage(spriteSets[0][8],  //
			        pivotX8 + 48, //
			        pivotY8 + 28,
			        Graphics.BOTTOM | Graphics.RIGHT);
				break;
		default:
			break;
		}
		
	}

/**
 * Draws a 126x126 rounded panel tinted by r and b, with green fixed per layer. It stacks a darker
 * rim 2 pixels up and left, lighter corner highlights, a dark blue shadow 2 pixels down and right,
 * and the body at 160/255 of the tint. Bands from the top edge get darker as they get shorter: for
 * r=200 the body is 125 and the bands 109, 94, 78, 62 and 47.
 */
private static void drawPanel(int px, int py, int w, int h, int p1, int p2, int r, int g, int b, Graphics pg) {
	pg.setColor(r * 150 / 255, 0, b * 150 / 255);
	pg.fillRoundRect(px - 2, py - 2, 126, 126, 15, 15);
	pg.setColor(r, 0, b);
	pg.fillRoundRect(px - 1, py - 1, 63, 63, 15, 15);
	// The highlights add 100 and 150 to red and blue, clamped to 255, so the blue panel (0,0,255)
	// gets corner tones (100,100,255) and (150,150,255).
	int lightR = r + 100;
	int lightB = b + 100;
	if(lightR > 255) lightR = 255;
	if(lightB > 255) lightB = 255;
	pg.setColor(lightR, 100, lightB);
	pg.fillRoundRect(px - 1, py - 1, 42, 42, 15, 15);
	int lighterR = r + 150;
	int lighterB = b + 150;
	if(lighterR > 255) lighterR = 255;
	if(lighterB > 255) lighterB = 255;
	pg.setColor(lighterR, 150, lighterB);
	pg.fillRoundRect(px - 1, py - 1, 31, 31, 15, 15);
	pg.setColor(0, 0, 55);
	pg.fillRoundRect(px + 2, py + 2, 126, 126, 15, 15);
	pg.setColor(r * 160 / 255, 0, b * 160 / 255);
	pg.fillRoundRect(px, py, 126, 126, 15, 15);
	pg.setColor(r * 140 / 255, 0, b * 140 / 255);
	pg.fillRoundRect(px, py, 126, 63, 15, 15);
	pg.setColor(r * 120 / 255, 0, b * 120 / 255);
	pg.fillRoundRect(px, py, 126, 42, 15, 15);
	pg.setColor(r * 100 / 255, 0, b * 100 / 255);
	pg.fillRoundRect(px, py, 126, 31, 15, 15);
	pg.setColor(r * 80 / 255, 0, b * 80 / 255);
	pg.fillRoundRect(px, py, 126, 25, 15, 15);
	pg.setColor(r * 60 / 255, 0, b * 60 / 255);
	pg.fillRoundRect(px, py, 126, 25, 15, 15);
}


/**
 * Releasing pound resets the hold count, so cheat mode needs five repeats within one continuous
 * press.
 */
protected final void keyReleased(int n) {
	
	if(n == KEY_POUND) { // zaehler fuer cheatmode zuruecksetzen
		holdCount = 0;
	}
	
}

/**
 * Repeat events arrive while a key is held; for pound they are counted only while cheat mode is
 * off, and five of them switch it on.
 */
protected final void keyRepeated(int n) {
	if(n == KEY_POUND) { // cheatmode
		if(!cheatMode) holdCount++;
		
		if(holdCount >= 5) {
			cheatMode = true;
		}
	}
}

/**
 * Every key is first reduced to one code ky: digits map to themselves, star to 11, pound to 12,
 * and other keys by game action (up 2, left 4, right 6, down 8, fire 5). Arrow keys and number
 * keys therefore act alike. The switch on ky then acts on world.state, and keys 1 and 3 do
 * nothing.
 */
protected final void keyPressed(int n) {
	System.gc();
	int				ky = -1;
	int				action = getGameAction(n);
	if(cheatMode) blinkCounter = 0;
	if(n == KEY_NUM1) {
		ky = 1;
	}else if(n == KEY_NUM2) {
		ky = 2;
	}else if(n == KEY_NUM3) {
		ky = 3;
	}else if(n == KEY_NUM4) {
		ky = 4;
	}else if(n == KEY_NUM5) {
		ky = 5;
	}else if(n == KEY_NUM6) {
		ky = 6;
	}else if(n == KEY_NUM7) {
		ky = 7;
	}else if(n == KEY_NUM8) {
		ky = 8;
	}else if(n == KEY_NUM9) {
		ky = 9;
	}else if(n == KEY_NUM0) {
		ky = 0;
	}else if(n == KEY_STAR) {
		ky = 11;
	}else if(n == KEY_POUND) {
		ky = 12;
	}else {
		switch(action) {
			case UP:
				ky = 2;
			break;
			case LEFT:
				ky = 4;
			break;
			case RIGHT:
				ky = 6;
			break;
			case DOWN:
				ky = 8;
			break;
			case FIRE:
				ky = 5;
			break;
			default:
			break;
		}
	}
	// While cheat input is on, any code 0-9 is appended to cheatCode, including codes produced by
	// arrow and fire keys; the handlers below still run for the same key.
	if(cheatMode & ky >= 0 & ky < 10) {
		cheatCode = cheatCode + "" + ky; // Ziffernblock
	}
	switch(ky) {
		case 1:
		return;
		case 2:
			// Up moves the menu cursor up, wrapping to the last entry. In play it moves the board
			// cursor (direction 0) and calls toggleMode, or closes the shop if it is open. Down
			// (8) mirrors this with direction 2 and wraps to 0.
			switch(world.state) {
				case 1:
					if(world.menuCursor > 0) {
						world.menuCursor--;
					}else {
						world.menuCursor = TextResources.menuTexts[world.menu].length - 1;
					}
				return;
				case 5:
					if(!world.shopOpen) {
						world.moveCursor(0);
						world.toggleMode();
					}else {
						world.shopOpen = false;
					}
				break;
			}
		return;
		case 3:
		return;
		case 8:
			switch(world.state) {
				case 1:
					if(world.menuCursor < (TextResources.menuTexts[world.menu].length - 1)) {
						world.menuCursor++;
					}else {
						world.menuCursor = 0;
					}
				return;
				case 5:
					if(!world.shopOpen) {
						world.moveCursor(2);
						world.toggleMode();
					}else {
						world.shopOpen = false;
					}
				break;
				
			}
		return;
		// Left in play moves the cursor (direction 3), or with the shop open selects the previous
		// mode, wrapping from 0 to maxSteps-1. Right (6) uses direction 1 or the next mode,
		// wrapping to 0.
		case 4:
			if(world.state == 5) {
				if(!world.shopOpen) {
					world.moveCursor(3);
					world.toggleMode();
				}else {
					if(world.mode > 0) {
						world.mode--;
					}else {
						world.mode = world.maxSteps-1;
					}
				}
			}else if(world.shopOpen) {
				if(world.mode > 0) {
					world.mode--;
				}else {
					world.mode = world.maxSteps-1;
				}
			}
		return;
		
		case 5:
			// apx and apy capture the cursor cell once, before any of the handlers below run.
			final int apx = world.cursorX, apy = world.cursorY;
			switch(world.state) {
				
				case 1:
					// hauptmenue auswahlen
					switch(world.menu) {
							// Main menu rows: 0 maps, 1 language, 2 help, 3 best-scores screen, 4
							// campaign, 5 exit. saveProgress is called only here, so progress
							// reaches the store only when leaving through this row.
							case 0:
								switch(world.menuCursor) {
									case 0:
										world.menuCursor = 0;
										world.menu = 1;
									break;
									case 1:
										world.menuCursor = 0;
										world.menu = 2;
									break;
									case 2:
										world.menuCursor = 0;
										world.menu = 3;
									break;
									case 3:
										world.state = 400;
									break;
									case 4:
										world.menuCursor = 0;
										world.menu = 5;
									break;
									// beenden
									case 5:
										saveProgress();
										midlet.exit();
									break;
								}
							break;
							// karten auswahlen	
							case 1:
								// Map 0 can always be started; maps 1-3 need their unlocked flag
								// for the current campaign, otherwise a status message is set. Any
								// other row returns to menu 0.
								switch(world.menuCursor) {
									case 0:
										startLevel(0);
									break;
									case 1:
										if(world.unlocked[world.difficulty][1]) {
											startLevel(1);
										}else {
											world.setStatus(TextResources.mapLockedText, 1);
										}
									break;
									case 2:
										if(world.unlocked[world.difficulty][2]) {
											startLevel(2);
										}else {
											world.setStatus(TextResources.mapLockedText, 1);
										}							
									break;
									case 3:
										if(world.unlocked[world.difficulty][3]) {
											startLevel(3);
										}else {
											world.setStatus(TextResources.mapLockedText, 1);
										}
									break;
									default:
										world.menuCursor = 0;
										world.menu = 0;
									break;
								}
							break;
							// sprache auswahlen
							case 2:
								// Rows 0 and 1 switch the text language and confirm it with a
								// status message; any other row returns to menu 0.
								switch(world.menuCursor) {
									case 0:
										TextResources.setLanguage(0);
										world.setStatus(TextResources.languageChangedText, 0);
									break;
									case 1:
										TextResources.setLanguage(1);
										world.setStatus(TextResources.languageChangedText, 0);
									break;
									default:
										world.menuCursor = 0;
										world.menu = 0;
									break;
								}
							break;
							// hilfe, turmbeschreibungen, credits
							case 3:
								switch(world.menuCursor) {
									case 0:
										world.state = 200;
									break;
									case 1:
										world.state = 300;
									break;
									case 2:
										world.state = 350;
									break;	
									default:
										world.menuCursor = 0;
										world.menu = 0;
									break;
								}
							break;
							// kampagne auswahlen
							case 5:
								// The chosen campaign 0-2 becomes difficulty, which selects the
								// unlocked row and best-score row used by the map list, the result
								// screens and the score screen.
								switch(world.menuCursor) {
									case 0:
										world.difficulty = 0;
										world.setStatus(TextResources.levelChangedText+TextResources.menuTexts[5][world.difficulty], 0);
									break;
									case 1:
										world.difficulty = 1;
										world.setStatus(TextResources.levelChangedText+TextResources.menuTexts[5][world.difficulty], 0);										
									break;
									case 2:
										world.difficulty = 2;
										world.setStatus(TextResources.levelChangedText+TextResources.menuTexts[5][world.difficulty], 0);										
									break;
									default:
										world.menuCursor = 0;
										world.menu = 0;
									break;
								}
							break;
					}
				break;
				
				case 5:
				// In play, fire toggles the shop. When the shop is closed it opens; when open,
				// fire applies the selected mode at the cursor cell and closes it. Modes below 7
				// build tower type mode, 7 upgrades, 8 sells and 9 toggles pause.
				if(world.shopOpen) { // dies ist ein build shop
					
					if(world.mode < 7) {
						// A build checks, in this order, a free tile (tileData[1] 0-9), enough
						// crystals, enough gold and stock left for the type; the first failure
						// picks the message. On success the cell becomes 100 plus the type, and
						// the negative upgradeLevel starts paint's rise-from-ground animation.
						if((world.cells[apx][apy].tileData[1] >= 0) && (world.cells[apx][apy].tileData[1] < 10)) {
							if(world.crystals >= world.unitTypes[world.mode].crystalCost) {
								if(world.gainedGold >= world.unitTypes[world.mode].cost) {
									if(world.unitTypes[world.mode].stock > 0) {
										world.cells[apx][apy].spawnCooldown = world.cellWidth;
										world.cells[apx][apy].upgradeLevel = -world.cellWidth;
										world.cells[apx][apy].tileData[1] = (short) (100 + world.mode);
										world.gainedGold -= world.unitTypes[world.mode].cost;
										world.crystals -= world.unitTypes[world.mode].crystalCost;
										world.unitTypes[world.mode].stock -= 1;
									}else {
										world.setMessage(TextResources.notText, TextResources.availableText, "", 2);					
									}
								}else {
									world.setMessage(TextResources.notEnoughText, TextResources.goldText, "", 2);						
								}
							}else {
								world.setMessage(TextResources.notEnoughText, TextResources.crystalsText, "", 2);					
							}
						}else {
							world.setMessage(TextResources.cannotText, TextResources.buildHereText, "", 2);					
						}
						world.toggleMode();
					}else if(world.mode == 7) {
						// upgrade
						if(world.getTowerType(-1, -1) >= 0 && world.cells[apx][apy].upgradeLevel >= 0) {
							// The check above refuses an upgrade while upgradeLevel is negative,
							// that is during the build animation; each upgrade charges
							// getUpgradePrice and raises the level by 1.
							final int price = world.getUpgradePrice(-1, -1);
							if(world.gainedGold >= price) {
								world.gainedGold -= price;
								if(world.cells[apx][apy].upgradeLevel < 0) {
									world.cells[apx][apy].upgradeLevel = 1;
								}else {
									world.cells[apx][apy].upgradeLevel++;
								}
								world.setMessage("upgrade", TextResources.toLevelText + " " + world.cells[apx][apy].upgradeLevel, "", 2);										
							}else {
								world.setMessage(TextResources.notEnoughText, TextResources.goldText, "", 2);					
							}			
						}else {
							world.setMessage(TextResources.nothingToText, TextResources.upgradeText, "", 2);		
						}
					}else if(world.mode == 8) {
						// sell
						if(world.getTowerType(-1, -1) >= 0) {
							// Selling credits getSellValue and sets the cell back to 0, which the
							// build check treats as a free tile.
							world.gainedGold += world.getSellValue(-1, -1);
							world.setMessage(TextResources.soldForText, "" + world.getSellValue(-1, -1) + " gold", "", 2);
							world.cells[apx][apy].tileData[1] = 0;
						}			
					}else if(world.mode == 9) { // pause umschalten
						if(world.paused) {
							world.paused = false;
						}else {
							world.paused = true;
						}
					}else {
						world.setMessage(TextResources.notText, TextResources.availableText, "", 2);				
					}
					// The shop closes after any action, including a failed build or a refused
					// upgrade.
					world.shopOpen = false;
				}else {
					world.shopOpen = true;
				}
				break;
				// Either result screen returns straight to the main menu.
				case 100: // nach dem spielende
				case 101:
					world.state = 1;
				break;
				case 200: // hilfstexte
				case 201:
				case 202:
				case 203:
					world.state++;
				break;
				case 204:
					world.state = 1;
					world.menuCursor = 0;
					world.menu = 3;
				break;
				case 300: // turmbeschreibungen
				case 301:
				case 302:
				case 303:
				case 304:
				case 305:
					world.state++;
				break;
				case 306:
					world.state = 1;
					world.menuCursor = 0;
					world.menu = 3;
				break;
				case 350: // credits
					world.state++;
				break;
				case 351:
					world.state = 1;
					world.menuCursor = 0;
					world.menu = 3;
				break;
				case 400: // zurueck ins hauptmenue
					world.menuCursor = 3;
					world.menu = 0;
					world.state = 1;
				break;	
				case 500: // story text
					world.state = 5;
				break;
				case 600: // status
					world.menuCursor = 0;
					world.menu = world.statusCode;
					world.state = 1;
				break;
			}
			
			// intro ueberspringen
			if(world.state<0 && world.state > -4) {
				// Skipping works only in the fade states -3 to -1; states -5 and -4 load images
				// and lay out the board, so they always run first.
				world.state=0;
				fadeLevel=0;
				return;
			}
		return;
		case 6:
			if(world.state == 5) {
				if(!world.shopOpen) {
					world.moveCursor(1);
					world.toggleMode();
				}else {
					if(world.mode < world.maxSteps-1) {
						world.mode++;
					}else {
						world.mode = 0;
					}
				}
			}else if(world.shopOpen) {
				if(world.mode < world.maxSteps-1) {
					world.mode++;
				}else {
					world.mode = 0;
				}
			}
	break;
	// Key 7 toggles pause during play. Key 9 while paused records the best score and ends the run
	// on screen 100.
	case 7:
		// pause umschalten
		if(world.state == 5) {
			if(world.paused) {
				world.paused = false;
			}else {
				world.paused = true;
			}
    	}
    break;
	case 9:
		// spiel in der pause beenden
		if(world.paused) {
			world.recordBest();
			world.state = 100;
		}
		break;
	default:
	break;
	
	}
	
	
}




/**
 * Exits only when called with a null command; any other command is ignored.
 */
public final void commandAction(final Command command, final Displayable displayable) {
	if(command == null) {
		midlet.exit();
	}
}

/**
 * Resets the run's counters and parks every unit off the board. It then loads the chosen map's two
 * 10x10 grids with its starting gold, spawn point and backdrop, and sets state 500 so the story
 * page shows before play. An unknown level number loads no map.
 */
private void startLevel(int level) {
	world.cheated = false;
	elapsed = 0;
	counter = 0;
	world.gainedGold = 0;
	world.gainedScore = 0;
	world.crystals = 0;
	world.bonusCount = 0;
	world.score = 0;
	world.round = -1;
	world.bonus = 0;
	
	// Units 0 to maxUnits-2 are reset: a unit still standing on a cell has that cell's marker
	// cleared, then it is moved to -55,-55 with burning false (so step 3 does not move it),
	// spawnDelay -1 and active true.
	for(int i = 0; i < world.maxUnits - 1; i++) {
		if(world.units[i].speed>0 && world.units[i].lane>0 && world.getUnitIndex(world.units[i].speed, world.units[i].lane) > -1) {
			world.cells[world.units[i].speed][world.units[i].lane].tileData[1] = -1;
		}
		world.units[i].speed = -55;
		world.units[i].lane = -55;
		world.units[i].burning = false;
		world.units[i].spawnDelay = -1;
		world.units[i].active = true;
	}
	
	// Tower type 6 gets a stock of one per level; each build decrements stock, so it can be placed
	// once until the next startLevel.
	world.unitTypes[6].stock = 1;
	
	world.cursorX = 1;
	world.cursorY = 1;
	world.mode = 0;
	world.map = (byte) level;
	world.paused = false;
	world.state = 500;
	world.resetView();
	// difficulty indexes unlocked and bestScores, so it is forced non-negative before a level
	// starts.
	if(world.difficulty < 0) world.difficulty = 0;
	switch(level) {
		case 0:
			world.loadLevel(
					
				new short[][]{{9,8,6,7,8,7,6,(short)-1,3,8},
					{1,1,2,8,9,8,(short)-1,(short)-1,3,7},
					{7,8,3,9,8,0,1,1,4,8},
					{(short)-1,(short)-1,3,8,7,3,8,7,6,(short)-1},
					{8,7,3,9,8,3,7,6,7,(short)-1},
					{9,8,3,8,9,5,1,2,6,8},
					{9,8,3,6,6,7,6,3,6,9},
					{8,7,3,(short)-1,6,6,(short)-1,3,7,8},
					{7,(short)-1,5,2,6,0,1,4,6,9},
					{9,(short)-1,(short)-1,5,1,4,8,6,7,9}},
			new short[][]{
					{13,26,(short)-1,7,18,19,4,5,-2,4},
					{-2,-2,-2,28,14,27,7,4,-2,5},
					{26,5,-2,5,4,-2,-2,-2,-2,4},
					{(short)-1,4,-2,4,5,-2,4,(short)-1,18,19},
					{18,19,-2,2,3,-2,3,5,(short)-1,27},
					{15,27,-2,3,2,-2,-2,-2,2,(short)-1},
					{28,3,-2,4,18,19,27,-2,4,28},
					{(short)-1,4,-2,3,5,14,2,-2,5,4},
					{3,5,-2,-2,3,-2,-2,-2,3,15},
					{(short)-1,4,3,-2,-2,-2,4,5,4,14}});
			
			
			// Starting gold for this map; gainedScore starts at the same value.
			world.gainedGold = 140;
			world.gainedScore = 140;
			world.setSpawn(0, 1, 1);
			world.resetCursor(2, 0);
			loadBackground("/hgr0.png");
			
			world.setMessage("'" + TextResources.menuTexts[1][level] + "'", TextResources.beginsText, TextResources.armsText, 4);
		break;
		case 1:
			world.loadLevel(
					
				new short[][]{{8,9,8,7,6,7,7,3,9,6},
							  {9,8,0,1,1,2,6,5,2,7},
							  {8,7,3,6,6,3,7,6,3,8},
							  {9,6,3,8,7,5,2,7,3,9},
							  {1,1,4,7,8,7,3,8,3,8},
							  {7,8,9,7,6,0,4,7,3,7},
							  {6,0,1,1,1,4,7,6,3,6},
							  {7,3,6,7,8,9,8,7,3,7},
							  {6,5,1,1,1,1,1,1,4,8},
							  {7,6,7,8,9,7,6,7,8,9}},
					  new short[][]{{24,24,24,25,26,8,1,-2,13,7},
							  		{27,5,-2,-2,-2,-2,3,-2,-2,9},
							  		{26,4,-2,6,3,-2,3,2,-2,1},
							  		{18,19,-2,5,4,-2,-2,6,-2,2},
							  		{-2,-2,-2,3,4,5,-2,8,-2,5},
							  		{24,25,5,3,5,-2,-2,6,-2,6},
							  		{26,-2,-2,-2,-2,-2,5,7,-2,7},
							  		{3,-2,1,2,3,4,6,4,-2,3},
							  		{2,-2,-2,-2,-2,-2,-2,-2,-2,2},
							  		{1,2,7,4,6,7,2,1,2,1}});
			
			world.gainedGold = 160;
			world.gainedScore = 160;
			world.setSpawn(0, 4, 1);
			world.resetCursor(2, 0);
			loadBackground("/hgr1.png");
		break;
		
		case 2:
			world.loadLevel(
					
				new short[][]{{6,7,8,9,8,7,6,7,6,7},
							  {7,0,1,1,1,2,6,0,1,1},
							  {6,3,6,7,6,3,7,3,6,7},
							  {7,3,7,8,7,3,6,3,7,6},
							  {8,3,8,9,9,3,8,3,6,8},
							  {7,3,7,8,6,3,7,5,2,7},
							  {8,5,1,2,7,3,6,7,3,7},
							  {9,6,6,3,8,5,1,1,4,6},
							  {8,9,8,3,7,6,7,8,7,6},
							  {7,8,7,3,6,6,6,7,7,7}},
			  new short[][]{{27,14,12,22,9,20,7,8,7,6},
							  {1,-2,-2,-2,-2,-2,10,-2,-2,-2},
							  {0,-2,9,1,0,-2,22,-2,3,2},
							  {11,-2,10,7,11,-2,0,-2,4,11},
							  {22,-2,22,8,20,-2,1,-2,5,20},
							  {5,-2,6,9,3,-2,2,-2,-2,6},
							  {6,-2,-2,-2,7,-2,3,2,-2,5},
							  {5,7,8,-2,6,-2,-2,-2,-2,4},
							  {23,24,25,-2,23,24,25,7,24,25},
							  {-1,15,14,-2,13,26,4,6,1,28}});
			
			world.gainedGold = 220;
			world.gainedScore = 220;
			// Map 2 is the only map here that starts with crystals and a bonusCount.
			world.crystals = 4;
			world.bonusCount = 4;
			world.setSpawn(3, 9, 0);
			world.resetCursor(2, 0);
			loadBackground("/hgr2.png");
		break;
		case 3:
			world.loadLevel(
					
				new short[][]{{0,1,1,2,6,6,5,1,2,6},
							  {3,6,6,5,2,6,7,6,5,2},
							  {3,7,6,6,3,7,6,7,6,3},
							  {3,6,7,8,3,6,6,0,1,4},
							  {5,1,2,6,3,6,6,3,6,6},
							  {8,6,3,7,5,2,6,5,2,6},
							  {7,6,3,6,6,3,6,7,3,7},
							  {6,0,4,7,6,3,6,6,3,6},
							  {8,3,6,6,6,5,2,7,5,2},
							  {7,3,6,7,8,7,5,1,1,4}},
			  new short[][]{{-2,-2,-2,-2,9,11,-2,-2,-2,8},
							  {-2,10,9,-2,-2,9,21,9,-2,-2},
							  {-2,8,8,9,-2,8,8,12,9,-2},
							  {-2,7,12,6,-2,6,9,-2,-2,-2},
							  {-2,-2,-2,9,-2,2,7,-2,8,6},
							  {8,1,-2,8,-2,-2,8,-2,-2,9},
							  {4,3,-2,2,9,-2,9,8,-2,20},
							  {5,-2,-2,3,8,-2,8,9,-2,26},
							  {24,-2,24,25,6,-2,-2,7,-2,-2},
							  {28,-2,16,17,29,12,-2,-2,-2,-2}});
			
			world.gainedGold = 160;
			world.gainedScore = 160;
			world.setSpawn(1, 9, 0);
			world.resetCursor(2, 0);
			loadBackground("/hgr2.png");
		break;
		default: 
			
		break;
	
	}
	// The opening message names the map from menuTexts[1]; map 0 also sets the same message inside
	// its case.
	world.setMessage("'" + TextResources.menuTexts[1][level] + "'", TextResources.beginsText, TextResources.armsText, 4);
	
}

/**
 * Flags the run as cheated, which the result screens report in place of a new highscore, then
 * closes cheat input.
 */
public final void activateCheat(final String cheatCode) {
	
	world.setMessage("cheat activated", cheatCode, "", 1);
	world.cheated = true;
	resetCheatInput();
}

/**
 * Returns cheat input to its starting state: off, code reset to "#", blink and hold counters at 0.
 */
public final void resetCheatInput() {
	// blockiere cheat
	cheatMode = false;
	blinkCounter = 0;
	holdCount = 0;
	cheatCode = "#";
}

/**
 * Swaps the backdrop only on screens taller than 240 pixels (height stored in state -4); shorter
 * screens keep the start-up image for every map. A load failure is printed and the previous image
 * stays.
 */
private void loadBackground(String bgStr) {
	if(TextResources.screen > 240) {
		try {
			background = Image.createImage(bgStr);
		}catch(Exception e) {
			System.out.println("Fehler beim Laden des Bildes");
			e.printStackTrace();
		}
	}
	
	
}

/**
 * Renders sTxt with the bitmap font in an sw by sh box, optionally filled with fillColor.
 * fontTable holds two ints per character at index 2*char. The first packs source x (signed top
 * byte), source y, width and height; the second packs x offset (signed), y offset and advance.
 * Each glyph is drawn by clipping to its target rectangle and placing fontImage so the source
 * rectangle falls inside it.
 */
private void drawText(Graphics g, String sTxt, int sx, int sy, int sw, int sh, boolean border, boolean borderfull, int textColor, int fillColor) {
	int lineX = 0; // x-position in der zeile
	int lineY = 0; // y-position der zeile
	boolean full = false;
	// The box is clipped first; nothing is drawn when it starts in the bottom 10 pixels of the
	// screen or beyond its right edge.
	g.setClip(sx, sy, sw + 1, sh + 1);
	
	
	if(sy < (getHeight() - 10) &&  sx < getWidth()) {
		g.setColor(fillColor);
		if(borderfull) {
			g.fillRect(sx, sy, sw, sh);
		}
		g.setColor(textColor);
		// padding
		sx += 6;
		// Inner padding is 6 pixels left and 1 on top, and usable width and height shrink by 12,
		// so a 126-wide box wraps at 114 pixels.
		sy++;
		sw -= 12;
		sh -= 12;
		for(int j = 0; j < sTxt.length(); j++) {
			char C = sTxt.charAt(j);
			// A newline or a full line starts a new line: lineY grows by the character's height
			// plus its y offset, and lineX becomes minus its advance. A newline is turned into a
			// space first, so once that space is drawn lineX is back at 0, e.g. advance 3 gives
			// -3, then 0.
			if(C=='\n' || lineX >= sw) {
				// zeilenumbruch
				if( C == '\n') C = ' ';
				lineY += (TextResources.fontTable[C << 1] & 0xFF) + (TextResources.fontTable[(C << 1) + 1] >> 16 & 0xFF);
				// Once a new line would start below the box, the rest of the string is dropped.
				if(lineY > sh) full = true;
				lineX = -((TextResources.fontTable[(C << 1) + 1] >> 8) & 0xFF);
			}
			if(full) {
				break;
			}
			final int c = C << 1;
			// Entries equal to this sentinel have no glyph: the character is neither drawn nor
			// advanced.
			if(TextResources.fontTable[c]!=-559038737) { // zeichen ohne glyphe ueberspringen
				// The arithmetic shift keeps the top byte signed, so srcX and offX can be
				// negative; the other fields are masked to 0-255.
				final int srcX = (TextResources.fontTable[c] >> 24);
				final int srcY = (TextResources.fontTable[c] >> 16) & 0xFF;
				final int charW = (TextResources.fontTable[c] >> 8) & 0xFF;
				final int charH = (TextResources.fontTable[c] & 0xFF);
				final int offX = TextResources.fontTable[c + 1] >> 24;
				final int offY = (TextResources.fontTable[c + 1] >> 16) & 0xFF;
				final int advance = (TextResources.fontTable[c + 1] >> 8) & 0xFF;
				
				g.setClip(sx + lineX + offX, sy + lineY + offY, charW, charH);
				// E.g. a glyph at source (40,8) with offsets (1,2) at lineX 10 and lineY 0 gets a
				// clip from (sx+11, sy+2), and the sheet is drawn at (sx-29, sy-6), putting source
				// pixel (40,8) at the clip corner.
				g.drawImage(fontImage, sx + lineX + offX - srcX, sy + lineY + offY - srcY, Graphics.TOP | Graphics.LEFT);
				lineX += advance;
			}
		}
	}
	// Restores a full-screen clip, which the callers in paint rely on before their next drawing
	// step.
	g.setClip(0, 0, getWidth(), getHeight());
}



}
