/*
 * Starts a new game from a fresh boot and follows it through the new-game submenu, the level list,
 * the level-1 intro and three briefing pages into play. It then checks that pausing keeps the
 * level as it was. Pausing is tried by the right soft key and by showing another Form, and each
 * must bring up the menu with Continue offered. The left soft key then resumes with the player's
 * position and subState unchanged.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A new game from the main menu into level 1, then pausing it by key and by the phone hiding it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest extends GameTestBase {

    @Test
    public void a_newGamePlaysLevelOneIntroBriefingThenTheLevel() throws Exception {
        openMainMenu();
        selectMenuItem(1);
        waitForMode(15);
        // The submenu has items 0 and 1, and moving down from 1 wraps to 0.
        assertEquals(0, GameScreen.menuSelect);
        press(-2);
        assertEquals(1, GameScreen.menuSelect);
        press(-2);
        assertEquals("Resume Game is not offered without a saved game", 0, GameScreen.menuSelect);
        press(-1);
        press(-6);
        waitForMode(5);
        assertEquals(0, GameScreen.menuSelect);
        // The key is pressed without a release so the test can see that the level index and mode
        // 61 are set as soon as the key goes down.
        game.keyPressed(-6);
        assertEquals(1, GameScreen.levelIndex);
        assertEquals(61, game.mode);
        game.keyReleased(-6);
        waitFor("the intro to play out", new Condition() {
            public boolean holds() {
                return game.mode != 61;
            }
        });
        // spareFlag reaching 120 shows that the intro drew each of its frames.
        assertEquals("every intro frame was drawn", 120, GameScreen.spareFlag);
        waitForMode(4);
        assertEquals(25, GameScreen.labels.length);
        assertNotNull(GameScreen.labels[24]);
        waitFor("the briefing's first paint to load the level", new Condition() {
            public boolean holds() {
                return game.dirty;
            }
        });
        // pendingFlag counts the briefing pages turned, and the third press enters the level and
        // sets it back to 0.
        assertEquals(0, game.pendingFlag);
        press(-7);
        assertEquals(1, game.pendingFlag);
        press(-7);
        assertEquals(2, game.pendingFlag);
        assertEquals(4, game.mode);
        press(-7);
        assertEquals(50, game.mode);
        assertEquals(0, game.pendingFlag);
        // Holding right for 50 ms must move the player off -50 while staying short of 950.
        hold(-4, 50);
        Thread.sleep(100);
        assertTrue("the level runs and walks the player: " + GameScreen.playerX,
                GameScreen.playerX > -50 && GameScreen.playerX < 950);
        assertEquals("on the floor", 53, GameScreen.playerY);
        assertEquals(1, game.isOnGround());
        assertEquals(0, GameScreen.subState);
        assertEquals(50, game.mode);
    }

    @Test
    public void b_pauseByRightSoftKeyOrHidingResumesTheLevelAsItWas() throws Exception {
        // The position is saved before pausing so that it can be compared after each resume.
        short x = GameScreen.playerX;
        short y = GameScreen.playerY;
        // Pausing is immediate: mode 3, Continue offered and the cursor on it (item 0).
        press(-7);
        assertEquals(3, game.mode);
        assertEquals(1, GameScreen.continueFlag);
        assertEquals(0, GameScreen.menuSelect);
        waitForMenuKeys();
        press(-6);
        assertEquals(50, game.mode);
        assertEquals(0, GameScreen.continueFlag);
        // Waiting 100 ms after resuming shows that nothing moved while the key was up.
        Thread.sleep(100);
        assertEquals(x, GameScreen.playerX);
        assertEquals(y, GameScreen.playerY);
        assertEquals(0, GameScreen.subState);

        final Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        final Form call = new Form("Call");
        // Showing another Form hides the game, and a frameCount below 62 shows that the menu's
        // slide-in has started again.
        display.setCurrent(call);
        waitFor("the game to be hidden and paused", new Condition() {
            public boolean holds() {
                return display.getCurrent() == call && game.mode == 3 && game.frameCount < 62;
            }
        });
        assertEquals(1, GameScreen.continueFlag);
        assertEquals(0, GameScreen.menuSelect);
        // Showing the game again lets the menu finish sliding in before the resume key.
        display.setCurrent(game);
        waitForMenuKeys();
        press(-6);
        assertEquals(50, game.mode);
        Thread.sleep(100);
        assertEquals(x, GameScreen.playerX);
        assertEquals(y, GameScreen.playerY);
        assertEquals(0, GameScreen.subState);
    }
}
