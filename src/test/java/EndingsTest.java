/*
 * Drives one game through its endings in name order, each test starting where the previous one
 * left the shared emulator: a death answered yes and then no, a finished level 1, a ranking death
 * on level 2, a level end treated as the last level, and a restart at a checkpoint. The helpers
 * start level 1, walk right until a condition holds, and bring on death by setting health.
 * endGameAndSave runs the high-score form through its Save command and checks how the table
 * shifts. The order matters: c resumes the level-2 briefing that b leaves open, and d and e start
 * from the menu that c and d return to.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Death, level over, the last level's end and the high-score name entry, in the order a person
 * meets them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndingsTest extends GameTestBase {

    /** Level 1 from the list, its intro and its three briefing pages. */
    static void playLevelOne() throws InterruptedException {
        // With no up presses the list cursor stays where it starts, which the next line checks is
        // level 1.
        chooseLevel(0);
        assertEquals(1, GameScreen.levelIndex);
        // Three right-soft-key presses skip the three briefing pages, and leaveBriefing then waits
        // for mode 50, the running level.
        leaveBriefing(3);
    }

    /** Holds right, pressing it again whenever a fall or a climb has let it go. */
    static void walkRightUntil(String what, Condition done) throws InterruptedException {
        // This uses the same 20-second limit as waitFor, but it is checked in the loop condition
        // so that the key is released before the assertion can fail.
        long end = System.currentTimeMillis() + 20000;
        game.keyPressed(-4);
        while (!done.holds() && System.currentTimeMillis() < end) {
            // In mode 50, a cleared lastKey with subState at 0 or below means the held key was
            // dropped, so a release and a fresh press restart the walk. In any other mode, such as
            // 52 at the level end, no press is sent again.
            if (game.mode == 50 && game.lastKey == 0 && GameScreen.subState <= 0) {
                game.keyReleased(-4);
                game.keyPressed(-4);
            }
            Thread.sleep(5);
        }
        // Releasing before the assertion keeps a timeout from leaving right held down for the next
        // test.
        game.keyReleased(-4);
        assertTrue("timed out waiting for " + what, done.holds());
    }

    /**
     * Health as low as enough hits leave it; the death animation then ends in the continue
     * question.
     */
    static void dieInLevel() throws InterruptedException {
        // Only health is set here; reaching mode 51 within waitFor's 20 seconds is what shows the
        // death happened.
        GameScreen.health = 5;
        waitForMode(51);
        assertEquals("the last frame of the death animation", 63, GameScreen.animId);
    }

    /**
     * Unlike current() in the base class, this returns whatever the Display holds, so it can be
     * the high-score Form rather than null.
     */
    static Displayable shown() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /**
     * Ends the game with the key, checks the name entry form, types a name and presses Save as
     * the soft key does; then the table holds the name and the score at their rank, with the
     * lower entries moved down one.
     */
    static void endGameAndSave(int key, String name) throws InterruptedException {
        // The copies are taken before the key press so the expected table can still be built from
        // the old entries after Save has changed the arrays.
        String[] names = GameScreen.characterNames.clone();
        long[] scores = GameScreen.highScores.clone();
        press(key);
        // The score is read after the key press, so it includes anything that press added.
        long score = GameScreen.totalScore;
        int rank = 0;
        // The rank is the first slot whose old score is below the new one, so a tie stays under
        // the older entry. For example, with 2500, 2000, 1500, 1000, 500 and a score of 1200, the
        // loop passes 2500, 2000 and 1500 and stops with rank 3.
        while (rank < 5 && scores[rank] >= score) {
            rank++;
        }
        // A score at or below all five gives rank 5, and the test fails here instead of waiting
        // for a form that test a shows does not appear.
        assertTrue("the score " + score + " ranks", rank < 5);
        waitFor("the name entry", new Condition() {
            public boolean holds() {
                return shown() instanceof Form;
            }
        });
        Form form = (Form) shown();
        assertEquals("High Score", form.getTitle().trim());
        assertSame(GameMIDlet.nameField, form.get(1));
        assertEquals(3, GameMIDlet.nameField.getMaxSize());
        GameMIDlet.nameField.setString(name);
        // The command is delivered directly to the MIDlet's listener, just as the soft key would
        // deliver it.
        game.midlet.commandAction(game.midlet.saveCommand, form);
        waitFor("the game screen back", new Condition() {
            public boolean holds() {
                return shown() == game;
            }
        });
        waitForMode(14);
        for (int i = 0; i < 5; i++) {
            // Slots above the rank keep their old entries, the rank slot gets the new one, and
            // each slot below takes the old entry one place up, which drops the old fifth. With
            // rank 3, slot 4 expects the old slot 3.
            String at = i < rank ? names[i] : i == rank ? name : names[i - 1];
            assertEquals("name " + i, at, GameScreen.characterNames[i]);
            long kept = i < rank ? scores[i] : i == rank ? score : scores[i - 1];
            assertEquals("score " + i, kept, GameScreen.highScores[i]);
        }
    }

    @Test
    public void a_deathAsksToContinueAndYesRestartsNoEnds() throws Exception {
        // Each test class boots its own emulator, so this first test starts from the title screen.
        openMainMenu();
        playLevelOne();
        // Walking past x 50 first makes the later check of -50 prove that the player really went
        // back to the start.
        walkRightUntil("a few steps", new Condition() {
            public boolean holds() {
                return GameScreen.playerX > 50;
            }
        });
        dieInLevel();
        // The left soft key answers yes to continue.
        press(-6);
        waitForMode(50);
        assertEquals("back at the start", -50, GameScreen.playerX);
        assertEquals(53, GameScreen.playerY);
        assertEquals(100, GameScreen.health);
        assertEquals(0, GameScreen.subState);

        dieInLevel();
        assertEquals("nothing scored yet", 0L, GameScreen.totalScore);
        // The right soft key answers no, which ends the game.
        press(-7);
        waitForMenuKeys();
        // A score of 0 does not rank, so the game screen stays shown.
        assertSame("no name entry for a score that does not rank", game, shown());
        assertEquals(1, GameScreen.menuSelect);
        assertEquals(0, GameScreen.levelIndex);
    }

    @Test
    public void b_levelOverScoresAndLeadsToTheNextBriefing() throws Exception {
        playLevelOne();
        walkRightUntil("the end of level 1", new Condition() {
            public boolean holds() {
                // elapsed2 becomes non-zero once the level end has been recorded in mode 52, and
                // the score check below depends on it.
                return game.mode == 52 && GameScreen.elapsed2 != 0;
            }
        });
        // Integer division drops the fraction, so 83700 ms counts as 83 seconds.
        long seconds = (GameScreen.elapsed2 - GameScreen.startTime) / 1000;
        // For example, 83 seconds, 2 gems, no bonus, 3 coins and 100 health give 500 - 83 + 40 + 0
        // + 30 + 1000 = 1487.
        long expected = 500 - seconds + GameScreen.gemCount * 20 + GameScreen.bonus * 50
                + GameScreen.coinCount * 10 + GameScreen.health * 10;
        assertEquals(expected, GameScreen.levelScore);
        // The total equals this level's score because test a ended with nothing scored.
        assertEquals(expected, GameScreen.totalScore);
        // After 100 ms of further repaints the total must not have grown again.
        Thread.sleep(100);
        assertEquals("scored once, on the first paint", expected, GameScreen.totalScore);

        // The left soft key leads to level 2's briefing, opens level 2 in the list and clears the
        // end time.
        press(-6);
        waitForMode(4);
        assertEquals(2, GameScreen.levelIndex);
        assertEquals(2, GameScreen.maxLevel);
        assertEquals(0L, GameScreen.elapsed2);
        assertEquals(expected, GameScreen.totalScore);
    }

    @Test
    public void c_deathWithARankingScoreSavesTheEnteredName() throws Exception {
        // This picks up level 2's briefing where test b left it, and one press leaves its single
        // page.
        leaveBriefing(1);
        assertEquals(2, GameScreen.levelIndex);
        dieInLevel();
        // The score carried over from test b must rank; otherwise endGameAndSave fails at its rank
        // check.
        endGameAndSave(-7, "Ann");
        press(-6);
        waitForMenuKeys();
        // After a save, leaving the table puts the menu cursor on item 3.
        assertEquals(3, GameScreen.menuSelect);
    }

    @Test
    public void d_lastLevelCongratulatesThenSavesAnEmptyName() throws Exception {
        playLevelOne();
        walkRightUntil("the end of a level", new Condition() {
            public boolean holds() {
                return game.mode == 52 && GameScreen.elapsed2 != 0;
            }
        });
        // The total equals this level's score alone, so starting a new game cleared what test c
        // had scored.
        assertEquals("a new game scores from nothing", GameScreen.levelScore, GameScreen.totalScore);
        // As when the seventh level has just been finished.
        GameScreen.levelIndex = 7;
        // With levelIndex at 7, the left soft key leads to mode 89 instead of the next briefing
        // (mode 4) that test b reached.
        press(-6);
        waitForMode(89);
        assertEquals(0, GameScreen.continueFlag);
        // The left soft key ends the game here, and an empty name is still stored at the score's
        // rank.
        endGameAndSave(-6, "");
        assertEquals(0, GameScreen.levelIndex);
        press(-6);
        waitForMenuKeys();
    }

    @Test
    public void e_deathAfterACheckpointRestartsThere() throws Exception {
        // As when all seven levels have been opened.
        GameScreen.maxLevel = 7;
        // One up press from the list's starting point lands on the highest opened level, 7 here.
        chooseLevel(1);
        assertEquals(7, GameScreen.levelIndex);
        leaveBriefing(1);
        walkRightUntil("the first checkpoint", new Condition() {
            public boolean holds() {
                return GameScreen.checkpoint == 1;
            }
        });
        dieInLevel();
        // The yes answer restarts at the checkpoint's position, not at the level start (-50, 53)
        // seen in test a.
        press(-6);
        waitForMode(50);
        assertEquals(1, GameScreen.checkpoint);
        assertEquals(436, GameScreen.playerX);
        assertEquals(37, GameScreen.playerY);
    }
}
