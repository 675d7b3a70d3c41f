/*
 * Runs a small tile-based platform game on a fixed 128x128 logical screen inside a MIDP
 * full-screen canvas. Each frame, run() reads the key bitmask kept by keyPressed and keyReleased,
 * advances a numeric state machine through handleInput and updateState, then requests a repaint.
 * paintScene draws according to the same state code. setState does the per-state setup on each
 * transition: it loads or frees images, wraps text and resets the menu selection. Levels are
 * unpacked from resource data into the shared map, decor and actor arrays, and tile rectangles
 * come from tables loaded in state 5. Nearly every drawing helper works through the static
 * graphics and tile tables, so paint must have run and those tables must be loaded before any of
 * them is called.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * run() is one frame of the game loop. The first frame runs on a new thread from startGame, and
 * each later frame is queued on the display with callSerially while running stays true.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    /**
     * applyClip is static and reads state and tick through this reference, so it must point at the
     * running canvas before anything is drawn.
     */
    public static GameCanvas instance;

    public static Actor sprite;
    /**
     * Cached by paint from the Graphics it receives, so that the static drawing helpers can reach
     * it between paint calls.
     */
    public static Graphics graphics;
    /**
     * Derived from graphics and rebuilt only when the Graphics object changes; drawTile uses it
     * for horizontally flipped tiles.
     */
    public static DirectGraphics directGraphics;
    public Actor hero;
    /**
     * Filled by loadLevel from the level data. drawSprites, moveSprite and updateState iterate
     * over every slot, so each slot must hold an actor while a level is shown.
     */
    public Actor[] actors;
    /**
     * Slot 0 holds common.png, loaded in state 1. Slot 1 holds the current world image or
     * continue.png, and slot 9 holds the splash or logo image. drawTile picks its source image by
     * slot number.
     */
    public static Image[] images;
    /**
     * Output of wrapText, scrolled by textScrollY and drawn by drawTextBox.
     */
    public static String[] textLines;
    private static Font font;

    /**
     * Indexed [column][row], with 24x32 pixel cells. The low nibble selects the tile drawn. Bit
     * 0x40 blocks sideways movement, bits 0x60 stop a fall, 0 is empty and 0x0d marks the finish.
     */
    public static byte[][] map;
    /**
     * Each row is four bytes: tile offset, image selector (0 for image 0, anything else for image
     * 1), tile column and tile row.
     */
    public static byte[][] decor;
    public static byte[][] bgTiles;
    public static byte[][] hudTiles;

    /**
     * First bgTiles id of each world's tile set; the low nibble of a map cell is added to it.
     */
    public final static int[] worldTileBase = {
        20, 40, 56
    };
    /**
     * Sky colour that drawBackground fills behind each world, indexed by worldIndex.
     */
    public final static int[] worldColors = {
        0x5DB8D0, 0x786F88, 0xC2F1F8
    };
    /**
     * Pixel positions of the nine level icons on the level map. Each x is a multiple of 5 apart
     * from the others, so the 5 px cursor steps in updateState land exactly on an icon.
     */
    public final static int[] levelX = {
        20, 60, 100, 140, 180, 220, 260, 300, 340
    };
    public final static int[] levelY = {
        60, 60, 60, 60, 60, 60, 60, 60, 60
    };
    /**
     * Reference score for each level. The level map prints it under the stored score and uses it
     * as the denominator when filling the score band.
     */
    public final static int[] levelPar = {
        10, 10, 12, 11, 11, 11, 11, 12, 12
    };

    /**
     * Cursor position on the level map. The level-map camera is centred on it, and updateState
     * moves it toward the selected icon.
     */
    public int targetX, targetY;
    /**
     * Counts painted frames, not loop iterations, because paint increments it; animations and
     * state timers read it.
     */
    public int tick;
    /**
     * Value of tick when the current state was entered. Transition effects and the score count-up
     * measure their progress from it.
     */
    public int stateStartTick;
    public volatile boolean running;
    /**
     * State codes: 1 splash, 5 loading, 10 main menu, 20 play, 30 options, 40 help, 50 credits, 60
     * intro text, 70 pause menu, 80 level load, 90 end text, 100 message box, 110 level map, 120
     * level-start transition.
     */
    public int state;
    public int levelIndex;
    /**
     * Highest level reachable on the level map, read from the LVL setting.
     */
    public int unlockedLevel;
    /**
     * Derived from levelIndex by setLevel; selects the tile set, sky colour and world image.
     */
    public int worldIndex;
    /**
     * totalScore is the sum of the stored per-level scores, and a total of exactly 100 leads to
     * the final text. levelScore is the score of the level being played.
     */
    public int totalScore, levelScore;
    /**
     * Set to 1 by loadLevel and decremented on each fall below the map; the game ends once it
     * drops below 0.
     */
    public int lives;
    public int marker;
    /**
     * Selects message string 42 + characterIndex for the message box in state 100.
     */
    public int characterIndex;
    /**
     * While set, updateState skips the play logic and paintScene hides the sprites and draws the
     * overlay instead.
     */
    public boolean paused;
    /**
     * Switches the pause menu entries from resume/options/exit to sound/vibration/back.
     */
    public boolean showOptions;
    // key bits: 1 up, 2 down, 4 left, 8 right, 0x10 fire, 0x20 and 0x40 soft keys
    public volatile int keys;
    /**
     * World pixel shown at the top-left of the screen.
     */
    public int cameraX, cameraY;
    /**
     * selection is the highlighted menu entry, page or level. minSelection is the lowest entry the
     * main menu lets the player reach.
     */
    public int selection, minSelection;
    /**
     * Respawn position in pixels, read from the level data.
     */
    public int spawnX, spawnY;
    /**
     * Wall-clock time when the state was entered; the splash and loading screens use it for their
     * 3 second timeout.
     */
    private long stateStartTime;
    private long timeMark, timeOffset;
    /**
     * Screen y of the first text line. It starts at 64 and moves up 2 px per frame.
     */
    private int textScrollY;
    private long lastFrameTime;
    /**
     * Value of tick saved by pause and put back by resume.
     */
    private int pausedTick;
    /**
     * Set after a level is finished. The level map then counts the score up, opens on the finished
     * level and walks the cursor on to the next unscored level.
     */
    boolean countingScore = false;
    
    /**
     * The font must be set here before wrapText or paint measure text. resume() copies pausedTick
     * into tick, so tick starts from the saved value rather than from 0 alone.
     */
    public void initGame() {
        setLevel(0);
        tick = 0;
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        keys = 0x00;
        timeMark = 0;
        timeOffset = 0;
        marker = 0;
        resume();
        running = true;
        allocateArrays();
    }

    /**
     * Draws the 128x128 scene centred vertically on taller screens, then paints white bars over
     * the space above and below it. Example: a screen 208 px high gets a 40 px offset, and bars
     * are painted over rows 0 to 40 and 168 to 208.
     */
    protected void paint(Graphics gr) {
        if (getHeight() > 128) {
            gr.translate(0, (getHeight() - 128) / 2);
        }

        if (graphics != gr) {
            graphics = gr;
            directGraphics = DirectUtils.getDirectGraphics(graphics);
        }

        graphics.setFont(font);
        // Incrementing tick here ties every animation to the rate of actual repaints.
        tick++;
        paintScene();

        if (getHeight() > 128) {
            // Subtracting the current translation resets the origin to 0, so the bars are placed
            // in real screen coordinates.
            graphics.translate(0, -graphics.getTranslateY());
            graphics.setClip(0, 0, 128, getHeight());
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, 128, (getHeight() - 128) / 2);
            graphics.fillRect(0, (getHeight() + 128) / 2, 128, (getHeight() - 128) / 2);
        }
    }

    /**
     * Sets direction, fire and soft-key bits from the device's negative key codes and the numeric
     * keypad. The corner keys 1, 3, 7 and 9 each set two direction bits. Any key the device
     * reports as FIRE also sets bit 0x10.
     */
    protected void keyPressed(int keyCode) {
        switch (keyCode) {
            case -7:
                keys |= 0x20;
                break;
            case -6:
                keys |= 0x40;
                break;
            case -5:
            case KEY_NUM5:
                keys |= 0x10;
                break;
            case -4:
            case KEY_NUM6:
                keys |= 8;
                break;
            case -3:
            case KEY_NUM4:
                keys |= 4;
                break;
            case -2:
            case KEY_NUM8:
                keys |= 2;
                break;
            case -1:
            case KEY_NUM2:
                keys |= 1;
                break;
            case KEY_NUM1:
                keys |= 1 | 4;
                break;
            case KEY_NUM3:
                keys |= 1 | 8;
                break;
            case KEY_NUM7:
                keys |= 2 | 4;
                break;
            case KEY_NUM9:
                keys |= 2 | 8;
                break;
        }
        switch (getGameAction(keyCode)) {
            case FIRE:
                keys |= 0x10;
                break;
        }
    }

    /**
     * Clears the same bits keyPressed set. A bit is cleared even if another key that set it is
     * still held, so releasing 1 while holding 2 drops "up" as well.
     */
    protected void keyReleased(int keyCode) {
        switch (keyCode) {
            case -7:
                keys &= ~0x20;
                break;
            case -6:
                keys &= ~0x40;
                break;
            case -5:
            case KEY_NUM5:
                keys &= ~0x10;
                break;
            case -4:
            case KEY_NUM6:
                keys &= ~8;
                break;
            case -3:
            case KEY_NUM4:
                keys &= ~4;
                break;
            case -2:
            case KEY_NUM8:
                keys &= ~2;
                break;
            case -1:
            case KEY_NUM2:
                keys &= ~1;
                break;
            case KEY_NUM1:
                keys &= ~(1 | 4);
                break;
            case KEY_NUM3:
                keys &= ~(1 | 8);
                break;
            case KEY_NUM7:
                keys &= ~(2 | 4);
                break;
            case KEY_NUM9:
                keys &= ~(2 | 8);
                break;
        }
        switch (getGameAction(keyCode)) {
            case FIRE:
                keys &= ~0x10;
                break;
        }
    }

    /**
     * Hiding the canvas freezes tick and the play logic.
     */
    protected void hideNotify() {
        pause();
    }

    protected void showNotify() {
        // The pause menu and the text box stay paused until they are left.
        if (state != 70 && state != 100) {
            resume();
        }
    }

    /**
     * One frame: input, logic, then a repaint request. The method then sleeps so that a frame
     * lasts at least 1000 / 11 = 90 ms. Example: if 30 ms have passed since the last frame, it
     * sleeps 60 ms. Interruptions of the sleep are ignored.
     */
    public void run() {
        handleInput();
        updateState();
        repaint();
        long elapsed = System.currentTimeMillis() - lastFrameTime;
        if (elapsed < 1000 / 11) {
            try {
                Thread.sleep(1000 / 11 - elapsed);
            } catch (Exception ex) {
            }
        }
        // Stamped after the sleep, so the next elapsed time covers the wait in the display queue
        // as well as the next frame's own work.
        lastFrameTime = System.currentTimeMillis();
        if (running) {
            MainMIDlet.display.callSerially(this);
        }
    }

    /**
     * Gives images 31 slots and actors 5 slots until loadLevel replaces actors with the level's
     * own list.
     */
    private void allocateArrays() {
        images = new Image[31];
        actors = new Actor[1 + 2 + 1 + 1];
    }

    /**
     * Does nothing when newState equals the current state. Otherwise it runs the entry setup for
     * the new state and records the start time and tick. state is assigned last, so the setup code
     * still sees the old state.
     */
    public void setState(int newState) {
        if (state != newState) {
            int prevState = state;

            // Dropping every bit but 0x80 keeps a key still held from the previous screen from
            // triggering an action in the new one.
            keys &= 0x80;

            switch (newState) {
                case 1: // splash
                    images[9] = MainMIDlet.loadImage("company.png");
                    MainMIDlet.playSound(-1);
                    break;
                case 5: // assets loading
                    // Frees every image except slot 0 (common.png) before the logo is loaded.
                    for (int di = 0; di < images.length; di++) {
                        if (di != 0) {
                            images[di] = null;
                        }
                    }
                    images[9] = MainMIDlet.loadImage("logo.png");
                    MainMIDlet.resumeSound();
                    break;
                case 10: // main menu
                    // Frees everything except common.png and the logo; the logo is reloaded only
                    // if state 80 discarded it.
                    for (int di = 0; di < images.length; di++) {
                        if (di != 9 && di != 0) {
                            // clean up
                            images[di] = null;
                        }
                    }
                    if (images[9] == null) {
                        images[9] = MainMIDlet.loadImage("logo.png");
                    }

                    {
                        String lvl = MainMIDlet.settings.get("LVL");
                        // The stored LVL value fixes levelIndex, so a fresh game has index 0.
                        // Integer.parseInt throws if the stored value is not a number.
                        setLevel(lvl == null ? 0 : Integer.parseInt(lvl));
                    }

                    // disable "continue" option for new game
                    minSelection = 0 + (levelIndex > 0 ? 0 : 1);
                    selection = minSelection;
                    break;
                case 70: // pause menu
                    // Falls through so that the pause menu also starts on entry 0.
                    pause();
                    showOptions = false;
                case 30:
                case 40:
                    selection = 0;
                    break;
                case 60:
                    // The text is wrapped to the 108 px inner width of the text box and starts
                    // scrolling from the middle of the screen.
                    wrapText(MainMIDlet.getString(13), 128 - 10 - 10);
                    textScrollY = 64;
                    break;
                case 90:
                    // String 14 is shown for a total of exactly 100 and string 15 otherwise. The
                    // other case also reloads world1.png into slot 1, because the grey ending box
                    // draws its figures from image 1.
                    wrapText(MainMIDlet.getString(totalScore == 100 ? 14 : 15), 128 - 10 - 10);
                    textScrollY = 64;
                    if (totalScore != 100) {
                        // Clearing the slot first lets the old image be collected before the new
                        // one is loaded.
                        images[1] = null;
                        images[1] = MainMIDlet.loadImage("world1.png");
                    }
                    break;
                case 100:
                    pause();
                    wrapText(MainMIDlet.getString(42 + characterIndex), 128 - 10 - 10);
                    textScrollY = 64;
                    break;
                case 110: // level map
                    // Requires the LVL setting to hold a number; a missing or malformed value
                    // makes parseInt throw.
                    unlockedLevel = Integer.parseInt(MainMIDlet.settings.get("LVL"));

                    if(countingScore) {
                        setLevel(levelIndex);   // continue on the current level
                    }
                    else {
                        setLevel(unlockedLevel);
                    }
                    
                    selection = levelIndex;
                    totalScore = 0;
                    // Rebuilds the total from the stored scores SCO0 up to SCO<unlockedLevel>.
                    for (int lvl = 0; lvl <= unlockedLevel; lvl++) {
                        totalScore += Integer.parseInt(MainMIDlet.settings.get("SCO" + lvl));
                    }

                    targetX = levelX[levelIndex];
                    targetY = levelY[levelIndex];
                    images[1] = null;
                    // Image 1 must be continue.png here, because drawLevelMap draws the hudTiles
                    // from image slot 1.
                    images[1] = MainMIDlet.loadImage("continue.png");

                    // A new actor serves as the walking cursor. Its feet are placed half a
                    // level-icon height below the icon's top.
                    hero = new Actor(4, 0, 0, 2);
                    hero.facing = 1;
                    hero.posX = targetX;
                    hero.posY = targetY + hudTiles[0][3] / 2;
                    break;
                case 120: // level start
                    levelScore = 0;
                    break;
            }
            stateStartTime = System.currentTimeMillis();
            stateStartTick = tick;
            state = newState;
        }
    }

    /**
     * The order matters: initGame sets up the font, tick and arrays that setState(1) and the first
     * paint rely on. The canvas is then shown, and the first frame runs on a new thread.
     */
    public void startGame() {
        initGame();
        setState(1);
        MainMIDlet.display.setCurrent(this);
        new Thread(this).start();
    }

    /**
     * Remembers tick so that resume can roll it back. paint keeps incrementing tick while the game
     * is paused, and the rollback keeps animations from jumping ahead.
     */
    public void pause() {
        pausedTick = tick;
        paused = true;
    }

    public void resume() {
        tick = pausedTick;
        paused = false;
    }

    /**
     * Clears the 128x128 area (white for the splash screen, black otherwise) and dispatches on
     * state. The button bar is drawn over every screen except the splash and loading screens.
     */
    private void paintScene() {
        graphics.setClip(0, 0, 128, 128);
        graphics.setColor(state != 1 ? 0 : 0xffffff);
        graphics.fillRect(0, 0, 128, 128);

        switch (state) {
            case 1: // company logo
                graphics.drawImage(images[9], 64, 64, Graphics.VCENTER | Graphics.HCENTER);
                break;
            case 5: // app logo
                graphics.drawImage(images[9], 64, 64, Graphics.VCENTER | Graphics.HCENTER);
                break;
            case 10:
                drawMainMenu();
                break;
            case 120:
                // The level-start transition draws the play scene through the growing clip set by
                // applyClip, then falls into the normal play drawing.
                applyClip();
            case 20:
            case 70:
            case 100:
                // The camera is centred on the hero and clamped to the map. The -12 and -2 in the
                // limits keep drawBackground's 7x6 tile loop inside the map. Example: for 20
                // columns the highest camera x is 14*24-12 = 324, so camTileX is 13 and the last
                // column read is 19.
                cameraX = hero.posX - 64;
                cameraY = hero.posY - 64;

                if (cameraX < 0) {
                    cameraX = 0;
                } else if (cameraX > (map.length - 5 - 1) * 24 - 12) {
                    cameraX = (map.length - 5 - 1) * 24 - 12;
                }
                if (cameraY < 0) {
                    cameraY = 0;
                } else if (cameraY > (map[0].length - 4 - 2) * 32) {
                    cameraY = (map[0].length - 4 - 2) * 32;
                }

                drawBackground();

                if (!paused) {
                    drawSprites();
                }
                drawStatusBar();

                // overlay popup message
                if (paused) {
                    if (state == 100) {
                        graphics.setColor(0xd4894f);
                        graphics.fillRoundRect(7, 37, 128 - 7 * 2, 66 - 12, 6, 6);
                        graphics.setColor(0xffb47b);
                        graphics.fillRoundRect(9, 39, 128 - 9 * 2, 58 - 8, 6, 6);

                        drawTextBox();
                    } else {
                        drawPauseMenu();
                    }
                }
                break;
            case 30:
                drawOptions();
                break;
            case 40: // help select
                drawHelp();
                break;
            case 50: // credits
                drawAbout();
                break;
            case 60:
                drawTextBox();
                break;
            case 90:
                drawTextBox();
                break;
            case 110:
                cameraX = targetX - 64;
                cameraY = targetY - 60;
                drawLevelMap();
                break;
        }
        if (state != 1 && state != 5) {
            drawButtonBar();
        }
    }

    /**
     * Tile 17 or 18 is chosen by bit 1 of tick, so the button graphic swaps every two frames.
     */
    public void drawButtonBar() {
        applyClip();
        // the soft buttons should be drawn last
        drawTile(0, 4, 125, bgTiles, 17 + (tick >> 1 & 1), Graphics.BOTTOM | Graphics.HCENTER, false);
    }

    /**
     * Resets the clip to the full 128x128 view. In state 120 it instead sets a square that grows
     * 12.8 px per frame on each side of the centre. Example: 2 ticks into the state, w is 25 and
     * the clip is 39..89 on both axes, and by tick 5 it covers the whole view. drawTile calls this
     * after every tile, which is why callers reapply their own clipRect before each tile.
     */
    public static void applyClip() {
        if (instance.state == 120) {
            int w = (instance.tick - instance.stateStartTick) * 128 / 10;
            int h = (instance.tick - instance.stateStartTick) * 128 / 10;
            graphics.setClip(64 - w, 64 - h, 2 * w, 2 * h);
        } else {
            graphics.setClip(0, 0, 128, 128);
        }
    }

    /**
     * Draws the scrolling text box. States 60 and 90 use a full-screen panel with a 108x68 text
     * area at y 30. State 100 draws only the text in a 108x48 area at y 40, over the box
     * paintScene has already drawn.
     */
    public void drawTextBox() {
        int x = 128 / 2 - 108 / 2;
        int y = state != 100 ? 30 : 40;
        int w = state != 100 ? 128 - 10 * 2 : 128 - 10 * 2;
        int h = state != 100 ? 68 : 48;

        if (state != 100) {
            // An end screen without a perfect total uses the grey palette, with three figures from
            // Actor.frames and Actor.altFrames drawn on image slots 0 and 1.
            if (state == 90 && totalScore != 100) {
                // dark gray border
                int b1 = 0x333333;
                // light gray "frame"
                int b2 = 0x606060;
                // gray "surface"
                int c = 0x7d7d7d;

                if (stateStartTick - tick < 2) {
                    drawPanel(b1, b2, c);
                } else {
                    graphics.setColor(c);
                    graphics.fillRect(x, y, w, h);
                }

                drawTile(0, 56, 115, Actor.frames, 9, Graphics.BOTTOM | Graphics.HCENTER, false);
                drawTile(1, 72, 108, Actor.altFrames, 24, Graphics.BOTTOM | Graphics.HCENTER, false);
                drawTile(1, 72 + 32, 108 + 12, Actor.altFrames, 26, Graphics.BOTTOM | Graphics.HCENTER, false);
            } else {

                int o = 0;
                // border
                int b1 = 0x7d471d;
                // "frame"
                int b2 = 0xd4894f;
                // "surface"
                int c = 0xffb47b;
                // the end screen uses the next set of markers
                if (state == 90) {
                    // Shifts the sparkle variants by 3, so the end screen uses variants 3 to 5
                    // instead of 0 to 2.
                    o = 3;
                }

                if (stateStartTick - tick < 2) {
                    drawPanel(b1, b2, c);
                } else {
                    graphics.setColor(c);
                    graphics.fillRect(x, y, w, h);
                }

                drawTile(0, 2, 2, bgTiles, 0, Graphics.TOP | Graphics.LEFT, false);
                drawTile(0, 128 - 20, 128 - 9, Actor.altFrames, 4 + (tick >> 1 & 1), Graphics.BOTTOM | Graphics.HCENTER, true);

                // The number of sparkle pairs shown is (tick >> 1) & 3, so the sparkles build up
                // from none to three pairs over every 8 ticks.
                for (int ai = 0; ai < (tick >> 1 & 3); ai++) {
                    switch (ai) {
                        case 0:
                            Actor.drawSparkle(110, 98, o + 0);
                            Actor.drawSparkle(111, 93, o + 0);
                            break;
                        case 1:
                            Actor.drawSparkle(107, 79, o + 1);
                            Actor.drawSparkle(101, 65, o + 1);
                            break;
                        case 2:
                            Actor.drawSparkle(94, 44, o + 2);
                            Actor.drawSparkle(106, 22, o + 2);
                            break;
                    }
                }
            }
        }

        // text lines
        graphics.clipRect(x, y, w, h);
        if (state == 90 && totalScore != 100) {
            graphics.setColor(0xffffff);
        } else {
            graphics.setColor(0);
        }
        for (int i = 0; i < textLines.length; i++) {
            // Each line is font height plus 2 px below the previous one. Lines outside the box's
            // vertical span are skipped, and clipRect trims the partly visible ones.
            int ty = textScrollY + i * (font.getHeight() + 2);
            if (ty > y - font.getHeight() + 2 && ty < y + h) {
                graphics.drawString(textLines[i], x, textScrollY + i * (font.getHeight() + 2),
                        Graphics.TOP | Graphics.LEFT);
            }
        }
        // Undoes the clipRect above so that later drawing is not confined to the text area.
        applyClip();
    }

    /**
     * Fills the whole 128x128 screen with a bordered panel. The border colour goes underneath, the
     * frame colour is inset 3 and 2 px with a horizontal band every 9 px, and the surface colour
     * is inset 7 and 5 px with bevel lines at both sides.
     */
    public void drawPanel(int b1, int b2, int c) {
        // border
        graphics.setColor(b1);
        graphics.fillRect(0, 0, 128, 128);
        // "frame"
        graphics.setColor(b2);
        graphics.fillRect(3, 2, 128 - 6, 128 - 4);

        // small brick-like detailing on the border
        for (int y = 2; y < 128 - 4; y += 8 + 1) {
            graphics.fillRect(2, y, 128 - 4, 5);
            graphics.fillRect(1, y + 1, 126, 3);
        }

        // "surface"
        graphics.setColor(c);
        graphics.fillRect(7, 5, 128 - 14, 128 - 10);

        graphics.drawLine(6, 5 + 1, 6, 128 - 7);
        graphics.drawLine(5, 5 + 2, 5, 128 - 8);
        graphics.drawLine(128 - 7, 5 + 1, 128 - 7, 128 - 7);
        graphics.drawLine(128 - 6, 5 + 2, 128 - 6, 128 - 8);

        graphics.setColor(0xffffff);
        // The white corner highlights step diagonally. Passes 6 and 7 draw 3x2 blocks at (6,8) and
        // (7,7) and mirror them to the other three corners; pass 8 finishes each corner with a 2
        // px line on the top or bottom edge.
        for (int over = 6; over <= 8; over++) {
            if (over != 8) {
                graphics.fillRect(over, 5 + 9 - over, 3, 2);
                graphics.fillRect(over, 128 - 5 - 9 - 2 + over, 3, 2);
                graphics.fillRect(128 - over - 3, 5 + 9 - over, 3, 2);
                graphics.fillRect(128 - over - 3, 128 - 5 - 9 - 2 + over, 3, 2);
            } else {
                graphics.drawLine(over, 6, over + 1, 6);
                graphics.drawLine(over, 128 - 7, over + 1, 128 - 7);
                graphics.drawLine(128 - 10, 6, 128 - 9, 6);
                graphics.drawLine(128 - 10, 128 - 7, 128 - 9, 128 - 7);
            }
        }
    }

    /**
     * Same drawing as drawPanel, but placed in the rectangle x, y, w, h. The bands and highlights
     * are measured from that rectangle's own edges. The menus use it for the 108x31 option box.
     */
    public void drawBorderedRect(int b1, int b2, int c, int x, int y, int w, int h) {
        // border
        graphics.setColor(b1);
        graphics.fillRect(x, y, w, h);
        // "frame"
        graphics.setColor(b2);
        graphics.fillRect(x + 3, y + 2, w - 6, h - 4);

        // small brick-like detailing on the border
        for (int y1 = 2; y1 < h - 4; y1 += 8 + 1) {
            graphics.fillRect(x + 2, y + y1, w - 4, 5);
            graphics.fillRect(x + 1, y + y1 + 1, w - 2, 3);
        }

        // "surface"
        graphics.setColor(c);
        graphics.fillRect(x + 7, y + 5, w - 7 * 2, h - 10);

        graphics.drawLine(x + 6, y + 5 + 1, x + 6, y + h - 7);
        graphics.drawLine(x + 5, y + 5 + 2, x + 5, y + h - 8);
        graphics.drawLine(x + w - 7, y + 5 + 1, x + w - 7, y + h - 7);
        graphics.drawLine(x + w - 6, y + 5 + 2, x + w - 6, y + h - 8);

        graphics.setColor(0xffffff);
        for (int over = 6; over <= 8; over++) {
            if (over != 8) {
                graphics.fillRect(x + over, y + 5 + 9 - over, 3, 2);
                graphics.fillRect(x + over, y + h - 5 - 9 - 2 + over, 3, 2);
                graphics.fillRect(x + w - over - 3, y + 5 + 9 - over, 3, 2);
                graphics.fillRect(x + w - over - 3, y + h - 5 - 9 - 2 + over, 3, 2);
            } else {
                graphics.drawLine(x + over, y + 6, x + over + 1, y + 6);
                graphics.drawLine(x + over, y + h - 7, x + over + 1, y + h - 7);
                graphics.drawLine(x + w - 10, y + 6, x + w - 9, y + 6);
                graphics.drawLine(x + w - 10, y + h - 7, x + w - 9, y + h - 7);
            }
        }
    }

    /**
     * Draws the level map. The top holds a title and the clouds, followed by the level icons with
     * their labels, lock tiles and the walking cursor. Below them, the left column shows the
     * selected level's stored score, its par and a fill band, and the right column shows the total
     * over 100.
     */
    public void drawLevelMap() {
        if (stateStartTick - tick < 2) {
            drawPanel(0x7d471d, 0xd4894f, 0xffb47b);
        } else {
            graphics.setColor(0xffb47b);
            graphics.fillRect(10, 5, 128 - 20, 128 - 10);
        }

        graphics.setColor(0xffffff);
        drawTile(1, 64, 2 + 7, hudTiles, 3, Graphics.HCENTER | Graphics.TOP, false);
        applyClip();
        drawTile(1, 38, 109, hudTiles, 16, Graphics.VCENTER | Graphics.HCENTER, false);
        applyClip();
        drawTile(1, 104, 109, hudTiles, 16, Graphics.VCENTER | Graphics.HCENTER, false);

        applyClip();
        drawCenteredHudNumber(totalScore, 104, 98);

        applyClip();
        drawCenteredHudNumber(100, 104, 112);
        applyClip();

        // Reads SCO<selection>, which must hold a number. While the cursor walks, this shows the
        // score of the level it is heading for.
        int storedScore = Integer.parseInt(MainMIDlet.settings.get("SCO" + selection));
        int par = levelPar[selection];

        if (countingScore && (tick - stateStartTick < 10)) {
            // Counts up over the first 10 ticks after the level map opens. Example: a score of 8
            // shown 5 ticks in displays 8*5/10 = 4.
            drawCenteredHudNumber(storedScore * (tick - stateStartTick) / 10, 38, 98);
        } else {
            drawCenteredHudNumber(storedScore, 38, 98);
        }
        applyClip();
        drawCenteredHudNumber(par, 38, 112);
        applyClip();

        drawTile(1, 13, 98, hudTiles, 14, Graphics.TOP | Graphics.LEFT, false);
        applyClip();

        // Hides the top of band tile 15 in proportion to the missing score. Example: a band 20 px
        // high with par 10 and score 8 is cut 20*2/10 = 4 px down, so 16 px show. While counting,
        // an extra offset shrinks from the remaining 16 px to 0 over 10 ticks, so the band rises
        // into place.
        int bandOffset = hudTiles[14][3] * (par - storedScore) / par;
        if (countingScore) {
            int heightRef = hudTiles[14][3] - bandOffset;
            int offsetRef = heightRef - heightRef * (tick - stateStartTick) / 10;
            if (offsetRef < 0) {
                offsetRef = 0;
            }
            bandOffset += offsetRef;
        }
        // band left - 13, top y - 98
        graphics.clipRect(13, 98 + bandOffset, hudTiles[14][2], hudTiles[14][3]);
        drawTile(1, 13, 98, hudTiles, 15, Graphics.TOP | Graphics.LEFT, false);

        drawTile(0, 94, 118, Actor.altFrames, 6 + (tick & 1), Graphics.BOTTOM | Graphics.RIGHT, false);
        graphics.clipRect(10, 0, 128 - 20, 128 - font.getHeight() * 4);
        applyClip();

        // horizontally scrolling clouds
        graphics.clipRect(10, 0, 128 - 20, 128);

        // repeat the clouds based on camera X
        int clouds4X = cameraX % hudTiles[4][2];
        if (cameraX < 0) {
            clouds4X = hudTiles[4][2] + cameraX;
        }
        drawTile(1, -clouds4X, 13 + 13, hudTiles, 4, Graphics.TOP | Graphics.LEFT, false);
        applyClip();
        graphics.clipRect(10, 0, 128 - 20, 128);
        drawTile(1, hudTiles[4][2] - clouds4X, 13 + 13, hudTiles, 4, Graphics.TOP | Graphics.LEFT, false);

        // Each icon uses tile 0 + i / 3, one per world, with label tile 5 + i drawn 20 px lower
        // and lock tile 27 over levels beyond unlockedLevel. The clip is rebuilt before every draw
        // because drawTile resets it.
        for (int i = 0; i < levelX.length; i++) {
            applyClip();
            graphics.clipRect(10, 0, 128 - 20, 128);
            drawTile(1, levelX[i] - cameraX, levelY[i] - cameraY, hudTiles, 0 + i / 3, Graphics.TOP | Graphics.HCENTER, false);
            applyClip();
            graphics.clipRect(10, 0, 128 - 20, 128);
            drawTile(1, levelX[i] - cameraX, levelY[i] + 20 - cameraY, hudTiles, 5 + i, Graphics.TOP | Graphics.HCENTER, false);

            // locked level
            if (i > unlockedLevel) {
                applyClip();
                graphics.clipRect(10, 0, 128 - 20, 128);
                drawTile(1, levelX[i] - cameraX, levelY[i] - cameraY, hudTiles, 27, Graphics.TOP | Graphics.HCENTER, false);
            }
        }
        // cursor
        hero.draw(-cameraX, -cameraY, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Repeats the logo, the option box and the arrow tiles 19 above and 20 below, then the label
     * of the highlighted entry, string 2 + selection for entries 0 to 5.
     */
    public void drawMainMenu() {
        if (stateStartTick - tick < 2) {
            graphics.drawImage(images[9], 64, 64, Graphics.VCENTER | Graphics.HCENTER);
            drawBorderedRect(0x7d471d, 0xd4894f, 0xffb47b, 10, 64 + 6, 128 - 20, 31);

            applyClip();
            drawTile(0, 64, 72, bgTiles, 19, Graphics.BOTTOM | Graphics.HCENTER, false);

            applyClip();
            drawTile(0, 64, 99, bgTiles, 20, Graphics.TOP | Graphics.HCENTER, false);
        }
        MainMIDlet.drawOutlinedString(graphics, MainMIDlet.getString(2 + selection), 64, 80, 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Uses the same frame as the main menu. Entry 0 shows string 11 and entry 1 string 12, each
     * followed by string 16 when that setting is on and 17 when it is off; entry 2 is string 1.
     */
    public void drawOptions() {
        if (stateStartTick - tick < 2) {
            graphics.drawImage(images[9], 64, 64, Graphics.VCENTER | Graphics.HCENTER);
            drawBorderedRect(0x7d471d, 0xd4894f, 0xffb47b, 10, 64 + 6, 128 - 20, 31);

            applyClip();
            drawTile(0, 64, 72, bgTiles, 19, Graphics.BOTTOM | Graphics.HCENTER, false);

            applyClip();
            drawTile(0, 64, 99, bgTiles, 20, Graphics.TOP | Graphics.HCENTER, false);
        }

        String text = "";
        switch (selection) {
            case 0:
                text = MainMIDlet.getString(11) + MainMIDlet.getString(MainMIDlet.soundEnabled ? 16 : 17);
                break;
            case 1:
                text = MainMIDlet.getString(12) + MainMIDlet.getString(MainMIDlet.vibrationEnabled ? 16 : 17);
                break;
            case 2:
                text = MainMIDlet.getString(1);
                break;
        }
        MainMIDlet.drawOutlinedString(graphics, text, 64, 80, 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws one help page per selection (0 to 4) on a full panel, with corner tiles and title
     * string 5. y tracks the bottom of the page's text so the closing ribbon marker sits just
     * below the last line.
     */
    public void drawHelp() {
        drawPanel(0x7d471d, 0xd4894f, 0xffb47b);

        // draw corner tiles
        drawTile(0, 2, 2, bgTiles, 0, Graphics.TOP | Graphics.LEFT, false);
        drawTile(0, 128 - 2, 128 - 2, bgTiles, 1, Graphics.BOTTOM | Graphics.RIGHT, true);

        MainMIDlet.drawOutlinedString(graphics, MainMIDlet.getString(5), 64, 6, 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);

        graphics.setColor(0xffffff);
        int y = bgTiles[0][3] + 2 + 3;
        switch (selection) {
            case 0:
                for (int i = 0; i < 4; i++) {
                    graphics.drawString(MainMIDlet.getString(23 + i), 64, y + i * (font.getHeight() + 4), Graphics.HCENTER | Graphics.TOP);
                }
                y += 4 * (font.getHeight() + 4);
                break;
            case 1:
                for (int i = 0; i < 5; i++) {
                    graphics.drawString(MainMIDlet.getString(27 + i), 64, y + i * (font.getHeight() + 4), Graphics.HCENTER | Graphics.TOP);
                }
                y += 5 * (font.getHeight() + 4);
                break;
            case 2:
                // Page 2 shows two sprites with their captions instead of a plain list, so y is
                // set to just below the second caption.
                drawTile(0, 64, 30, Actor.altFrames, 0, Graphics.TOP | Graphics.HCENTER, false);
                graphics.drawString(MainMIDlet.getString(32), 64, 50, Graphics.HCENTER | Graphics.TOP);
                drawTile(0, 64, 70, Actor.altFrames, 4 + (tick >> 1 & 1), Graphics.TOP | Graphics.HCENTER, false);
                graphics.drawString(MainMIDlet.getString(33), 64, 100, Graphics.HCENTER | Graphics.TOP);
                y = 100 + (font.getHeight() + 2);
                break;
            case 3:
                for (int i = 0; i < 5; i++) {
                    graphics.drawString(MainMIDlet.getString(34 + i), 64, y + i * (font.getHeight() + 4), Graphics.HCENTER | Graphics.TOP);
                }
                y += 5 * (font.getHeight() + 4);
                break;
            case 4:
                for (int i = 0; i < 3; i++) {
                    graphics.drawString(MainMIDlet.getString(39 + i), 64, y + i * (font.getHeight() + 4), Graphics.HCENTER | Graphics.TOP);
                }
                y += 3 * (font.getHeight() + 4);
                break;
        }

        drawRibbon(64, 20, y);
    }

    /**
     * Draws two stacked triangles, white (7 px half-width), brown (5) and red (3), each colour
     * offset by one row. At y0 the rows widen downward, and at y1 they widen upward, so the two
     * markers face each other.
     */
    public void drawRibbon(int x, int y0, int y1) {
        for (int i = 1; i < 8; i++) {
            graphics.setColor(0xffffff);
            graphics.drawLine(x - i, y0 - 1 + i, x + i, y0 - 1 + i);
            graphics.drawLine(x - i, y1 + 6 - i, x + i, y1 + 6 - i);
        }
        for (int i = 1; i < 6; i++) {
            graphics.setColor(0xa57731);
            graphics.drawLine(x - i, y0 + i, x + i, y0 + i);
            graphics.drawLine(x - i, y1 + 5 - i, x + i, y1 + 5 - i);
        }
        for (int i = 1; i < 4; i++) {
            graphics.setColor(0xff0000);
            graphics.drawLine(x - i, y0 + 1 + i, x + i, y0 + 1 + i);
            graphics.drawLine(x - i, y1 + 4 - i, x + i, y1 + 4 - i);
        }
    }

    /**
     * Credits page: title string 6 and strings 18 to 22, one line each.
     */
    public void drawAbout() {
        drawPanel(0x7d471d, 0xd4894f, 0xffb47b);
        // draw corner tiles
        drawTile(0, 2, 2, bgTiles, 0, Graphics.TOP | Graphics.LEFT, false);
        drawTile(0, 128 - 2, 128 - 2, bgTiles, 1, Graphics.BOTTOM | Graphics.RIGHT, true);

        MainMIDlet.drawOutlinedString(graphics, MainMIDlet.getString(6), 64, 6, 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);

        graphics.setColor(0xffffff);
        int y = bgTiles[0][3] + 2 + 3;
        for (int i = 0; i < 5; i++) {
            graphics.drawString(MainMIDlet.getString(18 + i), 64, y + i * (font.getHeight() + 2), Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Fills the world's sky colour, then draws a window of 7 columns by 6 rows starting at the
     * camera's tile. Rows go from bottom to top and columns from right to left, so tiles above and
     * to the left are drawn over their neighbours. Each tile is drawn 12 px above its row's top
     * edge.
     */
    public void drawBackground() {
        graphics.setColor(worldColors[worldIndex]);
        graphics.fillRect(0, 0, 128, 128);
        int camTileX = cameraX / 24;
        int camTileY = cameraY / 32;
        // draw the visible tiles, back to front
        for (int y = camTileY + 4 + 1; y >= camTileY; y--) {
            for (int x = camTileX + 5 + 1; x >= camTileX; x--) {
                if (map[x][y] != 0) {
                    // Only the low nibble of the cell picks the tile, so the flag bits 0x40 and
                    // 0x20 do not change what is drawn.
                    drawTile(1, x * 24 + 24 / 2 - cameraX, y * 32 - 12 - cameraY,
                            bgTiles,
                            worldTileBase[worldIndex] + (map[x][y] & 0x0f),
                            Graphics.TOP | Graphics.HCENTER, false);
                }
            }
        }
        if (decor != null) {
            for (int i = 0; i < decor.length; i++) {
                // Decorations are drawn only when their cell lies within the camera's 6x5 tile
                // range. They are anchored 6 px above the top of the next row.
                if (decor[i][2] >= camTileX && decor[i][2] <= camTileX + 5
                        && decor[i][3] >= camTileY && decor[i][3] <= camTileY + 4) {
                    drawTile(decor[i][1] == 0 ? 0 : 1, decor[i][2] * 24 + 24 / 2 - cameraX, (decor[i][3] + 1) * 32 - 6 - cameraY,
                            bgTiles, worldTileBase[worldIndex] + decor[i][0],
                            Graphics.BOTTOM | Graphics.HCENTER, false);
                }
            }
        }
    }

    /**
     * The status strip holds two frame tiles, the level score right-aligned at x 101, the lives
     * icon (tile 12 + lives, drawn only while lives is 0 or more) and one energy marker per hero
     * health point.
     */
    public void drawStatusBar() {
        drawTile(0, 9, 128 - 24, bgTiles, 0, Graphics.TOP | Graphics.LEFT, false);
        drawTile(0, 103, 128 - 24, bgTiles, 1, Graphics.TOP | Graphics.LEFT, false);
        drawNumber(levelScore, 101, 112);

        if (lives >= 0) {
            // lives icon
            drawTile(0, 35, 128 - 21, bgTiles, 12 + lives, Graphics.TOP | Graphics.LEFT, false);
        }

        // energy markers
        for (int hi = 0; hi < hero.health; hi++) {
            // Markers alternate between x 54 and 60 and step 5 px down, so they form a zigzag.
            // Each uses style 3 plus its index.
            Actor.drawMarkerAt(54 + (hi & 1) * 6, 128 - 17 + hi * 5, 3 + hi);
        }
        drawButtonBar();
    }

    /**
     * Draws up to three digits right-aligned at x, using bgTiles 2 to 11, with a 1 px gap between
     * digits. The tens digit is drawn whenever the number has a nonzero tens or hundreds digit, so
     * 105 prints its 0. Returns the total width. Example: 42 draws the 2 at x and the 4 at x -
     * width(2) - 1, and returns width(2) + width(4) + 1.
     */
    public int drawNumber(int score, int x, int y) {
        // number tiles 2-11

        int num0 = score % 10;
        int num1 = score / 10 % 10;
        int num2 = score / 100;

        drawTile(0, x, y, bgTiles, 2 + num0, Graphics.TOP | Graphics.RIGHT, false);
        if (num1 > 0 || num2 > 0) {
            drawTile(0, x - bgTiles[2 + num0][2] - 1, y, bgTiles, 2 + num1, Graphics.TOP | Graphics.RIGHT, false);
        }
        if (num2 > 0) {
            drawTile(0, x - bgTiles[2 + num0][2] - bgTiles[2 + num1][2] - 2, y, bgTiles, 2 + num2, Graphics.TOP | Graphics.RIGHT, false);
        }

        int width = bgTiles[2+num0][2];
        if(num1 > 0 || num2 > 0){
            width += bgTiles[2 + num1][2] + 1;
        }
        if (num2 > 0) {
            width += bgTiles[2 + num2][2] + 1;
        }
        return width;
    }

    /**
     * Same layout as drawNumber, but uses hudTiles 17 to 26 on image slot 1.
     */
    public int drawHudNumber(int score, int x, int y) {
        // number tiles 17-26

        int num0 = score % 10;
        int num1 = score / 10 % 10;
        int num2 = score / 100;

        drawTile(1, x, y, hudTiles, 17 + num0, Graphics.TOP | Graphics.RIGHT, false);
        if (num1 > 0 || num2 > 0) {
            drawTile(1, x - hudTiles[17 + num0][2] - 1, y, hudTiles, 17 + num1, Graphics.TOP | Graphics.RIGHT, false);
        }
        if (num2 > 0) {
            drawTile(1, x - hudTiles[17 + num0][2] - hudTiles[17 + num1][2] - 2, y, hudTiles, 17 + num2, Graphics.TOP | Graphics.RIGHT, false);
        }

        int width = hudTiles[17+num0][2];
        if(num1 > 0 || num2 > 0){
            width += hudTiles[17 + num1][2] + 1;
        }
        if (num2 > 0) {
            width += hudTiles[17 + num2][2] + 1;
        }
        return width;
    }

    /**
     * Measures the digits exactly as drawHudNumber lays them out, then passes x plus half that
     * width as the right edge, which centres the number on x.
     */
    public void drawCenteredHudNumber(int num, int x, int y) {
        int num0 = num % 10;
        int num1 = num / 10 % 10;
        int num2 = num / 100;
        // center align number count
        int w = hudTiles[17+num0][2];
        if(num1 > 0 || num2 > 0) {
            w += hudTiles[17+num1][2] + 1;
        }
        if(num2 > 0) {
            w += hudTiles[17+num2][2] + 1;
        }
        drawHudNumber(num, x + w / 2, y);
    }

    /**
     * Kind-2 actors are drawn first, anchored at their top, then the hero, then every other actor
     * anchored at its feet. This keeps kind-2 actors behind the hero and the rest in front.
     */
    public void drawSprites() {
        // actors of kind 2 are drawn behind the hero
        for (int di = 0; di < actors.length; di++) {
            if (actors[di].kind == 2) {
                actors[di].draw(-cameraX, -cameraY, Graphics.TOP | Graphics.HCENTER);
            }
        }

        hero.draw(-cameraX, -cameraY, Graphics.BOTTOM | Graphics.HCENTER);
        for (int bi = 0; bi < actors.length; bi++) {
            if (actors[bi].kind != 2) {
                actors[bi].draw(-cameraX, -cameraY, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }

    /**
     * Draws the pause box and arrow tiles, then the label of the highlighted entry. handleInput
     * gives the entries their effect: resume, opening the options, or exit to state 5.
     */
    public void drawPauseMenu() {
        drawBorderedRect(0x7d471d, 0xd4894f, 0xffb47b, 10, 64 + 6, 128 - 10 * 2, 31);

        applyClip();
        drawTile(0, 64, 72, bgTiles, 19, Graphics.BOTTOM | Graphics.HCENTER, false);

        applyClip();
        drawTile(0, 64, 99, bgTiles, 20, Graphics.TOP | Graphics.HCENTER, false);

        String text = "";
        switch (selection) {
            case 0:
                text = showOptions ? MainMIDlet.getString(11) + MainMIDlet.getString(MainMIDlet.soundEnabled ? 16 : 17) : MainMIDlet.getString(9);
                break;
            case 1:
                text = showOptions ? MainMIDlet.getString(12) + MainMIDlet.getString(MainMIDlet.vibrationEnabled ? 16 : 17) : MainMIDlet.getString(4);
                break;
            case 2:
                text = showOptions ? MainMIDlet.getString(1) : MainMIDlet.getString(10);
                break;
        }
        MainMIDlet.drawOutlinedString(graphics, text, 64, 80, 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);

    }

    /**
     * Loads the named entry of /res1.bin and groups its bytes into rows of four (x, y, width,
     * height). A size of 0 prints a message and returns null. Example: 40 bytes make 10 rows;
     * trailing bytes that do not fill a row are dropped.
     */
    public byte[][] loadTileTable(String file) {
        byte[][] tileRef = null;
        int size = MainMIDlet.loadResource("/res1.bin", file);
        if (size != 0) {
            tileRef = new byte[size / 4][4];
            for (int i = 0; i < size >> 2; i++) {
                for (int j = 0; j < 4; j++) {
                    tileRef[i][j] = MainMIDlet.resourceBuffer[(i << 2) + j];
                }
            }
        } else {
            System.out.println("Cannot read " + file);
        }
        return tileRef;
    }

    /**
     * Greedily splits text at spaces into lines narrower than width and stores them in textLines.
     * Each word is added while the line stays narrower than width; when it does not, the line goes
     * back to the previous word. A single word that is too wide is kept alone on its line. An
     * empty string yields one empty line. The static font must already be set.
     */
    public static void wrapText(String text, int width) {
        // wrap long lines of text into fitting multiple rows
        Vector buffer = new Vector();
        // word index in the text string
        int wordStart = 0;
        int lines = 0;
        int textLen = text.length();
        String lineBuf = null;

        do {
            int wordEnd = wordStart;
            do {
                int remWordEnd = wordEnd;
                String remLineBuf = lineBuf;
                wordEnd = text.indexOf(' ', wordEnd + 1);

                if (wordEnd == -1) {
                    wordEnd = textLen;
                }
                lineBuf = text.substring(wordStart, wordEnd);
                // Needs remWordEnd > wordStart, so the first word of a line is always accepted
                // even when it is too wide, which keeps the loop moving.
                if (font.stringWidth(lineBuf) >= width && remWordEnd > wordStart) {
                    wordEnd = remWordEnd;
                    lineBuf = remLineBuf;
                    break;
                }
            } while (wordEnd < textLen);
            buffer.addElement(lineBuf);

            // Skips the space that ended the line.
            wordStart = wordEnd + 1;

        } while (wordStart < textLen);

        textLines = new String[buffer.size()];
        buffer.copyInto(textLines);
    }

    /**
     * Rebuilds the current level. It drops the previous world image, actors, decorations and map
     * first, then reads the level record from ma.bin in a fixed byte order that every read below
     * must keep. A new hero is placed at the spawn point with one life.
     */
    public void loadLevel() {
        images[1] = null;
        actors = null;
        decor = null;
        map = null;

        images[1] = MainMIDlet.loadImage("world" + worldIndex + ".png");

        hero = new Actor(0, 0, 0, 2);
        hero.facing = 1;
        lives = 1;
        {
            MainMIDlet.loadResource("/res1.bin", "ma.bin");

            int es = 0;
            // skip the data of the preceding levels
            for (int el = 0; el < levelIndex; el++) {
                // Each level record starts with a two-byte length, computed as first byte * 127 +
                // second byte. Example: bytes 1 and 10 give 137, so 137 bytes are skipped after
                // the length.
                int levelSize = MainMIDlet.resourceBuffer[es++] * 127 + MainMIDlet.resourceBuffer[es++];
                es += levelSize;
            }
            // Skips the current level's own length bytes.
            es += 2;
            System.out.println("level start at:" + es);
            // Spawn cell converted to pixels. The -4 puts the feet 4 px above the row edge, which
            // is where moveSprite's ground test expects a standing actor.
            spawnX = MainMIDlet.resourceBuffer[es++] * 24;
            spawnY = MainMIDlet.resourceBuffer[es++] * 32 - 4;
            hero.posX = spawnX;
            hero.posY = spawnY;

            // animated actors
            byte animated = MainMIDlet.resourceBuffer[es++];
            System.out.println("animated:" + animated);
            if (animated > 0) {
                actors = new Actor[animated];
                for (int i = 0; i < animated; i++) {
                    // Each actor record starts with two bytes, passed as the first and third
                    // constructor arguments, then its column, row and behavior.
                    actors[i] = new Actor(
                            MainMIDlet.resourceBuffer[es++], 1, MainMIDlet.resourceBuffer[es++], 2);
                    actors[i].posX = MainMIDlet.resourceBuffer[es++] * 24 + 24 / 2;
                    actors[i].posY = MainMIDlet.resourceBuffer[es++] * 32;
                    actors[i].behavior = MainMIDlet.resourceBuffer[es++];

                    // Every actor other than a kind-2 actor with behavior 1, 4, 5 or 6 is moved 28
                    // px down toward the bottom of its cell. Those kind-2 platforms stay at the
                    // top of their cell and keep their sheetId, while other kind-2 actors get
                    // sheetId 0.
                    if (actors[i].kind != 2 || (actors[i].behavior != 1 && actors[i].behavior != 6 && actors[i].behavior != 4 && actors[i].behavior != 5)) {
                        actors[i].posY += 28;
                    }

                    if (actors[i].kind == 2 && (actors[i].behavior != 1 && actors[i].behavior != 6 && actors[i].behavior != 4 && actors[i].behavior != 5)) {
                        actors[i].sheetId = 0;
                    }

                    if (actors[i].kind == 2) {
                        switch (actors[i].behavior) {
                            case 1:
                            case 6:
                                // Moving platforms (behaviors 1 and 6) read a count followed by
                                // that many coordinate pairs.
                                actors[i].waypoints = new byte[MainMIDlet.resourceBuffer[es++]][2];
                                for(int wi = 0; wi < actors[i].waypoints.length; wi++) {
                                    actors[i].waypoints[wi][0] = MainMIDlet.resourceBuffer[es++];
                                    actors[i].waypoints[wi][1] = MainMIDlet.resourceBuffer[es++];
                                }
                                break;
                            case 2:
                                actors[i].frameOffset = MainMIDlet.randomUpTo(9) == 0 ? 2 : 1;
                                break;
                        }
                    }
                    else if (actors[i].kind == 1 && actors[i].behavior == 2) {
                        // Kind-1 actors with behavior 2 sit 16 px higher and read one pair of
                        // columns; moveSprite keeps them between those columns.
                        actors[i].posY -= 16;
                        actors[i].waypoints = new byte[1][2];
                        actors[i].waypoints[0][0] = MainMIDlet.resourceBuffer[es++];
                        actors[i].waypoints[0][1] = MainMIDlet.resourceBuffer[es++];
                    }
                }
            }
            // static decorations
            byte stat = MainMIDlet.resourceBuffer[es++];
            System.out.println("static:" + stat);
            if (stat > 0) {
                // Each decoration is copied as four raw bytes in the layout described on decor.
                decor = new byte[stat][4];
                for (int di = 0; di < stat; di++) {
                    System.arraycopy(MainMIDlet.resourceBuffer, es,
                            decor[di], 0, 4);
                    es += 4;
                }

            }

            // map size followed by the tiles, column by column within each row
            map = new byte[MainMIDlet.resourceBuffer[es++]][MainMIDlet.resourceBuffer[es++]];

            System.out.println("map size:" + map.length + "x" + map[0].length);
            for (int y = 0; y < map[0].length; y++) {
                for (int x = 0; x < map.length; x++) {
                    map[x][y] = MainMIDlet.resourceBuffer[es++];
                }
            }
            System.out.println("level end at:" + es);
        }
    }

    /**
     * Applies the current key bits for the current state. Outside play, all bits but 0x80 are
     * cleared afterwards, so each press acts once. During play the bits persist, so held keys keep
     * acting. States without a case return early and keep their keys, which is how any key ends
     * the splash and loading screens in updateState.
     */
    public void handleInput() {
        switch (state) {
            case 10: // main menu
                // Up and down wrap between minSelection and the last entry, 5. Fire or soft key
                // 0x40 (mask 0x50) confirms.
                if ((keys & 1) > 0) {
                    selection--;
                    if (selection < minSelection) {
                        selection = 5;
                    }
                } else if ((keys & 2) > 0) {
                    selection++;
                    if (selection > 5) {
                        selection = minSelection;
                    }
                } else if ((keys & 0x50) > 0) {
                    MainMIDlet.playSound(1);
                    switch (selection) {
                        case 0: // continue
                            countingScore = false;
                            setState(110);
                            break;
                        case 1:
                            // new game
                            setLevel(0);
                            levelScore = 0;
                            unlockedLevel = totalScore = 0;
                            // reset all the user progress
                            MainMIDlet.settings.put("LVL", "0");
                            for (int lvl = 0; lvl < 9; lvl++) {
                                MainMIDlet.settings.put("SCO" + lvl, "0");
                            }
                            MainMIDlet.settings.flush();
                            setState(60);
                            break;
                        case 2:
                            // options
                            setState(30);
                            break;
                        case 3: // game help
                            setState(40);
                            break;
                        case 4:
                            // game info
                            setState(50);
                            break;
                        case 5:
                            MainMIDlet.instance.quit();
                            break;
                    }
                }
                break;
            case 20: // game
                // The hero cannot be steered while its state is 32, 6 or 7. Otherwise left or
                // right sets a speed of 6 px per frame and the facing, and switches to action 2
                // unless the hero is in state 1.
                if (hero.state != 32 && hero.state != 6 && hero.state != 7) {
                    if ((keys & 4) > 0) {
                        if (hero.state != 1) {
                            hero.setAction(2, false);
                        }
                        hero.velX = -6;
                        hero.facing = -1;
                    } else if ((keys & 8) > 0) {
                        if (hero.state != 1) {
                            hero.setAction(2, false);
                        }
                        hero.velX = +6;
                        hero.facing = 1;
                    } else {
                        hero.velX = 0;
                    }

                }

                if ((keys & 0x80) > 0 && hero.subState != 1) {
                    hero.setMode(1);
                }

                // Action 1 can only start while there is no vertical speed.
                if ((keys & 1) > 0 && hero.velY == 0) {
                    hero.setAction(1, false);
                }
                if ((keys & 0x10) > 0) {
                    hero.setAction(16, false);
                }

                if ((keys & 0x40) > 0) {
                    MainMIDlet.playSound(1);
                    setState(70);
                }
                // With no direction or fire key down, the hero returns to action 0. The one
                // exception is the tick right after it entered state 1, so that a new state 1 is
                // not cancelled on its first frame.
                if ((keys & 0x1f) == 0 && (hero.state != 1 || tick - hero.stateStart != 1)) {
                    hero.setAction(0, false);
                }
                break;
            case 30: // options
                if ((keys & 1) > 0) {
                    selection--;
                    if (selection < 0) {
                        selection = 2;
                    }
                } else if ((keys & 2) > 0) {
                    selection++;
                    if (selection > 2) {
                        selection = 0;
                    }
                } else if ((keys & 0x50) > 0) {
                    switch (selection) {
                        case 0:
                            // invert option
                            MainMIDlet.soundEnabled = !MainMIDlet.soundEnabled;
                            // Settings are stored as the strings "true" or "false". Every confirm
                            // on this screen flushes them, including "back".
                            MainMIDlet.settings.put("SND", "" + MainMIDlet.soundEnabled);
                            break;
                        case 1:
                            MainMIDlet.vibrationEnabled = !MainMIDlet.vibrationEnabled;
                            MainMIDlet.settings.put("VIB", "" + MainMIDlet.vibrationEnabled);
                            break;
                        case 2:
                            setState(10);
                            break;
                    }
                    MainMIDlet.settings.flush();
                }
                break;
            case 40: // help
                if ((keys & 1) > 0) {
                    selection--;
                    if (selection < 0) {
                        selection = 4;
                    }
                } else if ((keys & 2) > 0) {
                    selection++;
                    if (selection > 4) {
                        selection = 0;
                    }
                }
            // Help falls through so that confirming on any help page returns to the main menu.
            case 50: // credits
                if ((keys & 0x50) > 0) {
                    setState(10);
                }
                break;
            case 60:
                if ((keys & 0x50) > 0) {
                    // Confirming the intro drops its text lines and loads the level.
                    textLines = null;
                    setState(80);
                }
                break;
            case 70: // pause menu
                if ((keys & 1) > 0) {
                    selection--;
                    if (selection < 0) {
                        selection = 2;
                    }
                } else if ((keys & 2) > 0) {
                    selection++;
                    if (selection > 2) {
                        selection = 0;
                    }
                } else if ((keys & 0x50) > 0) {
                    // In options mode, confirm toggles a setting or goes back to play. In main
                    // mode, entry 0 resumes, entry 1 switches to options, and entry 2 resumes and
                    // leaves for the loading screen.
                    if (showOptions) {
                        switch (selection) {
                            case 0:
                                MainMIDlet.soundEnabled = !MainMIDlet.soundEnabled;
                                MainMIDlet.settings.put("SND", "" + MainMIDlet.soundEnabled);
                                break;
                            case 1:
                                MainMIDlet.vibrationEnabled = !MainMIDlet.vibrationEnabled;
                                MainMIDlet.settings.put("VIB", "" + MainMIDlet.vibrationEnabled);
                                break;
                            case 2:
                                resume();
                                setState(20);
                                break;
                        }
                        MainMIDlet.settings.flush();
                    } else {
                        switch (selection) {
                            case 0:
                                resume();
                                setState(20);
                                break;
                            case 1:
                                selection = 0;
                                showOptions = true;
                                break;
                            case 2:
                                resume();
                                setState(5);
                                break;
                        }
                    }
                }
                break;
            case 90:
                if ((keys & 0x50) > 0) {
                    setState(10);
                }
                break;
            case 100:
                if ((keys & 0x50) > 0) {
                    resume();
                    setState(20);
                }
                break;
            case 110: // level map
                // Left and right are accepted only once the cursor has reached the selected icon.
                // The selection is clamped to the range 0 to unlockedLevel, and the cursor only
                // walks when the selection actually changed.
                if (selection == levelIndex) {
                    if ((keys & 4) > 0) {
                        selection--;
                        if (selection < 0) {
                            selection = 0;
                        } else {
                            hero.facing = -1;
                            hero.setAction(1, true);
                        }
                    } else if ((keys & 8) > 0) {
                        selection++;
                        if (selection > unlockedLevel) {
                            selection = unlockedLevel;
                        } else {
                            hero.facing = 1;
                            hero.setAction(1, true);
                        }
                    }
                }
                if ((keys & 0x50) > 0 && selection == levelIndex) {
                    MainMIDlet.playSound(1);

                    // The replayed level's stored score is taken out of the total, so
                    // completeLevel can add the new score without counting that level twice.
                    totalScore -= Integer.parseInt(MainMIDlet.settings.get("SCO" + levelIndex));
                    setState(80);
                } else if ((keys & 0x20) > 0) {
                    setState(10);
                }
                break;
            default:
                return;
        }
        if(state != 20) {
            keys &= 0x80;
        }
    }

    // each tile row holds x, y, width and height of the tile in the image
    public static void drawTile(int img, int dx, int dy, byte[][] tiles, int id, int anchor, boolean flip) {
        if ((anchor & Graphics.BOTTOM) > 0) {
            dy -= tiles[id][3];
        } else if ((anchor & Graphics.VCENTER) > 0) {
            dy -= tiles[id][3] / 2;
        }
        if ((anchor & Graphics.RIGHT) > 0) {
            dx -= tiles[id][2];
        } else if ((anchor & Graphics.HCENTER) > 0) {
            dx -= tiles[id][2] / 2;
        }

        if (!(dx < -tiles[id][2] + graphics.getClipX()
                || dx > graphics.getClipX() + graphics.getClipWidth()
                || dy < -tiles[id][3] + graphics.getClipY()
                || dy > graphics.getClipY() + graphics.getClipHeight())) {
            // apply clip region to the region from tileset
            graphics.clipRect(
                dx, dy, tiles[id][2], tiles[id][3]);

            // When flipped, the source x is mirrored within the image. Example: a 200 px image
            // with a tile at x 10 and width 20 starts at 170 in the flipped image. Source x and y
            // are read as unsigned bytes, while width and height are used as signed bytes.
            dx -= flip ? images[img].getWidth() - unsigned(tiles[id][0]) - tiles[id][2] : unsigned(tiles[id][0]);
            dy -= unsigned(tiles[id][1]);

            if(flip) {
                directGraphics.drawImage(images[img],
                    dx, dy, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
            }
            else {
                graphics.drawImage(images[img],
                    dx, dy, Graphics.TOP | Graphics.LEFT);
            }

            // Restores the full or transition clip after every tile, so clipping set by the caller
            // lasts for one tile only.
            applyClip();
        }
    }

    /**
     * Reads a byte as 0..255. Example: the byte -56 has 0x80 set and becomes 72 + 128 = 200.
     */
    public static int unsigned(byte b) {
        if ((b & 0x80) != 0) {
            return (b & 0x7f) + 128;
        }
        return b;
    }

    /**
     * Draws a 23x6 ellipse centred under x, y. While the hero stands on an actor, the shadow is
     * clipped to the 24 px under that actor. Otherwise it is skipped over an empty cell below. If
     * a neighbouring cell below is empty, it is clipped to the 48 px span away from that side;
     * with both neighbours empty, the two clips intersect to the cell itself.
     */
    public void drawShadow(int x, int y) {
        graphics.setColor(0x685457);
        int tx = x / 24;
        int ty = y / 32;
        if (hero.target != null) {
            graphics.clipRect(hero.target.posX - 12 - cameraX, y - 3 - cameraY, 24, 7);
        } else {
            if (ty < map[0].length - 1) {
                if (map[tx][ty + 1] == 0) {
                    return;
                }
                if (tx > 0 && map[tx - 1][ty + 1] == 0) {
                    graphics.clipRect(tx * 24 - cameraX, y - 3 - cameraY, 48, 7);
                }
                if (tx < map.length - 1 && map[tx + 1][ty + 1] == 0) {
                    graphics.clipRect((tx - 1) * 24 - cameraX, y - 3 - cameraY, 48, 7);
                }
            }
        }
        graphics.fillArc(x - 12 - cameraX, y - 3 - cameraY, 23, 6, 0, 360);
        applyClip();
    }

    public void moveSprite(Actor actor) {
        // nextX is the x the actor would reach next and nextTile its column; a move is refused if
        // it leaves the map or enters a tile flagged 0x40.
        int nextX = actor.posX + actor.velX;
        // The cell occupied now, used for the ground and landing tests below.
        int tileX = actor.posX / 24;
        int tileY = actor.posY / 32;
        int nextTile = nextX / 24;

        if (actor.velX != 0) {
            // stop at the map borders and at blocking tiles
            if (nextX < 0 || nextX >= (map.length - 1) * 24 || (map[nextTile][tileY] & 0x40) > 0) {
                actor.velX = 0;
            } else if (actor.kind == 1) {
                if (actor.behavior == 1) {
                    // do not walk off the ground
                    if (map[nextTile][(actor.posY + 4) / 32] == 0) {
                        actor.velX = 0;
                    }
                }
                else {
                    // stay within the waypoint range
                    int ctx = (actor.posX + actor.velX) / 24;
                    if (ctx < actor.waypoints[0][0] || ctx > actor.waypoints[0][1]) {
                        actor.velX = 0;
                    }
                }
            }
        }
        // check beneath the feet
        if (actor.velY == 0 && actor.kind == 0 && actor.target == null) {
            // A standing hero is stable only when y + 4 reaches the next row and that cell is
            // solid; in any other case it begins to fall. Example: y 156 is row 4, and 160 / 32 is
            // row 5, so a solid cell in row 5 keeps the hero up.
            nextTile = (actor.posY + 4) / 32;
            if (map[tileX][nextTile] == 0 || nextTile == tileY) {
                actor.beginFall();
            }
        }

        // shift Y and check for platforms
        int nextY = actor.posY + actor.velY;
        nextTile = nextY / 32;
        if (actor.velY > 0) {
            // falling down
            if (nextY < 0 || (nextTile != tileY && ((map[tileX][nextTile] & 0x60) > 0))) {
                actor.endFall();
            } else {
                // A falling hero that is not jumping can land on kind-2 platform actors within 12
                // px of their centre and 4 px above them; a behavior-4 platform switches mode when
                // landed on, and a behavior-5 one holds only while shown, as its update drops the hero
                // in the second half of each 32-tick cycle.
                if (actor.kind == 0 && actor.target == null && actor.state != 1) {
                    // landing on top of a moving actor
                    for (int ai = 0; ai < actors.length; ai++) {
                        if (actors[ai].kind == 2
                                && (actors[ai].behavior == 1
                                || actors[ai].behavior == 6
                                || (actors[ai].behavior == 4
                                && actors[ai].subState == 0)
                                || (actors[ai].behavior == 5 && (tick & 31) <= 15))) {
                            if (actor.posX >= actors[ai].posX - 12
                                    && actor.posX <= actors[ai].posX + 12
                                    && actor.posY <= actors[ai].posY
                                    && actor.posY + 4 >= actors[ai].posY) {

                                actor.endFall();
                                actor.target = actors[ai];
                                if (actors[ai].behavior == 4) {
                                    actors[ai].setMode(4);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        actor.posX += actor.velX;
        actor.posY += actor.velY;
        // Keeps positions from going above the map.
        if (actor.posY < 0) {
            actor.posY = 0;
        }
        // move the hero along with the actor it stands on
        if (hero.target == actor) {
            hero.posX += actor.velX;
            hero.posY += actor.velY;
        }
    }

    /**
     * Advances the logic of the current state by one frame. In play it respawns the hero after a
     * fall, ends the game once lives run out, updates the hero and actors, and detects the finish
     * tile. Other states load assets, scroll text or drive the level map cursor.
     */
    public void updateState() {
        // setLights runs on the second half of every 64-tick cycle (tick bit 5 set).
        if ((tick >> 5 & 1) > 0) {
            MainMIDlet.setLights(100);
        }
        switch (state) {
            case 1: // splash screen - load assets
                if (images[0] == null) {
                    images[0] = MainMIDlet.loadImage("common.png");
                }
                // Leaves the splash screen after 3 seconds or on any key.
                if (System.currentTimeMillis() - stateStartTime > 3000 || keys != 0) {
                    setState(5);
                }
                break;
            case 5:
                // Each tile table is loaded only once; later visits to this state keep them.
                if (bgTiles == null) {
                    bgTiles = loadTileTable("bk.bin");
                }
                if (hudTiles == null) {
                    hudTiles = loadTileTable("co.bin");
                }
                if (Actor.frames == null) {
                    Actor.frames = loadTileTable("wiz.bin");
                }
                if (Actor.altFrames == null) {
                    Actor.altFrames = loadTileTable("an.bin");
                }
                if (System.currentTimeMillis() - stateStartTime > 3000 || keys != 0) {
                    setState(10);
                    MainMIDlet.stopSound();
                }
                break;
            case 20:
                if (!paused) {
                    // fell below the map
                    if (hero.posY / 32 >= map[0].length - 1) {
                        lives--;
                        hero = new Actor(
                                0, 0, 0, 2);
                        hero.posX = spawnX;
                        hero.posY = spawnY;
                    }

                    if (lives < 0) {
                        MainMIDlet.playSound(4);
                        setState(90);
                        break;
                    }

                    hero.update();

                    // standing on the finish tile
                    if (map[hero.posX / 24][hero.posY / 32] == 0x0d && hero.velY == 0) {
                        completeLevel();
                        break;
                    }

                    for (int ai = 0; ai < actors.length; ai++) {
                        actors[ai].update();

                        // && binds tighter than ||. The hero interacts with kind-1 actors whose
                        // subState is not 2, kind-2 actors with behavior 2 or 3, and every kind-3
                        // actor.
                        if (actors[ai].kind == 1 && actors[ai].subState != 2
                                || actors[ai].kind == 2 && (actors[ai].behavior == 2 || actors[ai].behavior == 3)
                                || actors[ai].kind == 3) {

                            hero.interact(actors[ai]);
                        }
                    }
                }
                break;
            case 60:
            case 90:
            case 100:
                // Scrolls until the last line has moved up past the middle of the screen. Example:
                // five lines with a 12 px font stop at 64 - 5*14 = -6.
                if (textScrollY > 64 - textLines.length * (font.getHeight() + 2)) {
                    textScrollY -= 2;
                }
                break;
            case 80: // load level and start game
                // Frees the logo and asks for a collection before the level data and world image
                // are loaded.
                images[9] = null;
                System.gc();
                loadLevel();
                setState(120);
                break;
            case 110:
                // After 15 ticks of counting, the cursor moves on by one level if that level is
                // unlocked and has no stored score. Otherwise the selection stays where it was.
                if (countingScore && (tick - stateStartTick > 15)) {
                    countingScore = false;
                    // walk to the next level if it has no score yet
                    selection++;
                    if (selection > unlockedLevel) {
                        selection = unlockedLevel;
                    } else if (Integer.parseInt(MainMIDlet.settings.get("SCO" + selection)) == 0) {
                        hero.facing = 1;
                        hero.setAction(1, true);
                    } else {
                        selection--;
                    }
                }
                // The cursor counts as arrived only when both coordinates match exactly. This
                // works because it moves 5 px per frame per axis and the icons lie on 5 px steps.
                // Example: icons 40 px apart take 8 frames.
                if (targetX == levelX[selection] && targetY == levelY[selection]) {
                    setLevel(selection);
                }
                if (levelIndex != selection) {
                    targetX += MainMIDlet.sign(levelX[selection] - targetX) * 5;
                    targetY += MainMIDlet.sign(levelY[selection] - targetY) * 5;
                    hero.posX = targetX;
                    hero.posY = targetY + hudTiles[0][3] / 2;
                }
                break;
            case 120:
                // The transition lasts 11 ticks before play begins; by then applyClip's square has
                // covered the screen.
                if (tick - stateStartTick > 10) {
                    setState(20);
                }
                break;
        }
    }

    /**
     * Stores the level score under SCO<level>, replacing the previous value, and adds it to the
     * total. The next level is unlocked only if it is beyond unlockedLevel and one of the nine
     * levels. levelIndex is raised only for that test and put back afterwards. A total of exactly
     * 100 goes to the final text; any other total returns to the level map with the score
     * count-up.
     */
    public void completeLevel() {
        MainMIDlet.settings.put("SCO" + levelIndex, "" + levelScore);
        MainMIDlet.settings.flush();

        levelIndex++;
        totalScore += levelScore;
        levelScore = 0;
        // unlock the next level
        if (levelIndex > unlockedLevel && levelIndex < levelX.length) {
            MainMIDlet.settings.put("LVL", "" + levelIndex);
            MainMIDlet.settings.flush();
        }
        levelIndex--;

        if (totalScore == 100) {
            setState(90);
        } else {
            countingScore = true;
            setState(110);
        }
    }

    /**
     * Three levels per world. Example: level 7 is in world 7 / 3 = 2.
     */
    public void setLevel(int idx) {
        levelIndex = idx;
        worldIndex = levelIndex / 3;
    }
}
