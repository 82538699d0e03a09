/*
 * Walks the menus of a freshly booted game in name order, each test starting from the menu the
 * previous one left: the start sequence, cursor wrap-around, help, the two about pages, settings
 * and the high-score table. Text screens are checked through GameScreen.labels.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Start, main menu, help, about, settings and high scores, in the order a person meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest extends GameTestBase {

    /**
     * The text must have exactly count lines, each non-null, and its first line must not be empty.
     */
    static void assertShowsText(int count) {
        assertEquals(count, GameScreen.labels.length);
        for (int i = 0; i < count; i++) {
            assertNotNull("line " + i, GameScreen.labels[i]);
        }
        assertTrue(GameScreen.labels[0].length() > 0);
    }

    @Test
    public void a_startShowsLoadingSplashTitleThenMenu() throws Exception {
        // loading moves on only once "/il" is drawn, the splash only once "/f" is
        waitForMode(2);
        // The test waits for the title image and the death tone to load before the left soft key
        // is pressed.
        waitFor("the title image and tone", new Condition() {
            public boolean holds() {
                return game.image != null && GameScreen.deadSound != null;
            }
        });
        press(-6);
        waitForMenuKeys();
        assertEquals(0, GameScreen.continueFlag);
    }

    @Test
    public void b_mainMenuMovesOverItsItemsWithoutContinue() throws Exception {
        assertEquals(1, GameScreen.menuSelect);
        // Cursor moves are checked right after press returns, with no wait for the game thread.
        press(-1);
        assertEquals("up from New Game wraps to Exit", 6, GameScreen.menuSelect);
        press(-2);
        // With continueFlag at 0, item 0 is skipped, so moving down from 6 wraps to 1.
        assertEquals("down from Exit wraps past Continue", 1, GameScreen.menuSelect);
        press(-2);
        press(-2);
        assertEquals(3, GameScreen.menuSelect);
        press(-1);
        assertEquals(2, GameScreen.menuSelect);
    }

    @Test
    public void c_helpShowsItsTextAndReturns() throws Exception {
        selectMenuItem(2);
        waitForMode(11);
        assertShowsText(9);
        press(-6);
        waitForMode(3);
        assertEquals(2, GameScreen.menuSelect);
    }

    @Test
    public void d_aboutShowsTwoPagesAndReturns() throws Exception {
        selectMenuItem(5);
        waitForMode(12);
        assertShowsText(15);
        // On this screen idleTicks holds the page, and the first left-soft-key press turns to page
        // 1 while staying in mode 12.
        assertEquals(0, game.idleTicks);
        press(-6);
        assertEquals("second page", 1, game.idleTicks);
        assertEquals(12, game.mode);
        press(-6);
        waitForMode(3);
        assertEquals(5, GameScreen.menuSelect);
    }

    @Test
    public void e_settingsTurnSoundOffAndOnAndResetScores() throws Exception {
        selectMenuItem(4);
        waitForMode(13);
        assertEquals(1, GameScreen.soundOn);
        press(-6);
        assertEquals(0, GameScreen.soundOn);
        press(-6);
        assertEquals(1, GameScreen.soundOn);
        // Changing the top entry first lets the reset be seen to restore the defaults.
        GameScreen.characterNames[0] = "Zed";
        GameScreen.highScores[0] = 9000L;
        // Moving down one item and selecting it resets the scores and opens the table in mode 14.
        press(-2);
        press(-6);
        waitForMode(14);
        assertArrayEquals(new String[] {"Abi", "Sek", "Var", "Pat", "Kur"}, GameScreen.characterNames);
        assertArrayEquals(new long[] {2500L, 2000L, 1500L, 1000L, 500L}, GameScreen.highScores);
        press(-6);
        waitForMenuKeys();
        assertEquals(3, GameScreen.menuSelect);
    }

    @Test
    public void f_highScoresShowTheTable() throws Exception {
        selectMenuItem(3);
        waitForMode(14);
        press(-6);
        waitForMode(3);
    }
}
