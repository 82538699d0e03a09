import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Boots the real GameMIDlet in MicroEmulator headless (128x128, RMS in memory), once for each
 * test class, and drives the running GameScreen as the phone does.
 */
public abstract class GameTestBase {
    interface Condition {
        boolean holds();
    }

    protected static GameScreen game;

    @BeforeClass
    public static void boot() throws Exception {
        Thread emulator = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "128", "128",
                        "--appclassloader", "system", "GameMIDlet"});
            }
        });
        emulator.setDaemon(true);
        emulator.start();
        waitFor("the game screen", new Condition() {
            public boolean holds() {
                game = current();
                return game != null;
            }
        });
    }

    static GameScreen current() {
        if (MIDletBridge.getCurrentMIDlet() == null) {
            return null;
        }
        Displayable shown = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        return shown instanceof GameScreen ? (GameScreen) shown : null;
    }

    static void waitFor(String what, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }

    static void waitForMode(final int mode) throws InterruptedException {
        waitFor("mode " + mode, new Condition() {
            public boolean holds() {
                return game.mode == mode;
            }
        });
    }

    /** Presses and releases a key, as one tap on the phone's keypad. */
    static void press(int key) throws InterruptedException {
        game.keyPressed(key);
        Thread.sleep(20);
        game.keyReleased(key);
        Thread.sleep(20);
    }

    /** Holds a key down for the given time while the game runs. */
    static void hold(int key, long millis) throws InterruptedException {
        game.keyPressed(key);
        Thread.sleep(millis);
        game.keyReleased(key);
    }

    /** From the start: loading, splash, title, then the left soft key opens the main menu. */
    static void openMainMenu() throws InterruptedException {
        waitForMode(2);
        press(-6);
        waitForMenuKeys();
    }

    /** The main menu takes keys once its background has slid in. */
    static void waitForMenuKeys() throws InterruptedException {
        waitForMode(3);
        waitFor("the menu to take keys", new Condition() {
            public boolean holds() {
                return game.frameCount >= 62;
            }
        });
    }

    /** Moves the main menu's cursor down to an item and selects it. */
    static void selectMenuItem(int item) throws InterruptedException {
        for (int i = 0; i < 7 && GameScreen.menuSelect != item; i++) {
            press(-2);
        }
        assertEquals(item, GameScreen.menuSelect);
        press(-6);
    }

    /** From the main menu: New Game, then the level list, whose cursor goes up and selects. */
    static void chooseLevel(int ups) throws InterruptedException {
        selectMenuItem(1);
        waitForMode(15);
        press(-2);
        press(-6);
        waitForMode(5);
        for (int i = 0; i < ups; i++) {
            press(-1);
        }
        press(-6);
        waitForMode(4);
    }

    /** Waits for the briefing page, which loads the level, then skips its pages. */
    static void leaveBriefing(int pages) throws InterruptedException {
        waitFor("the briefing to load the level", new Condition() {
            public boolean holds() {
                return game.dirty;
            }
        });
        for (int i = 0; i < pages; i++) {
            press(-7);
        }
        waitForMode(50);
    }
}
