/*
 * Plays into level 0, leaves it for the menu, puts a fifth name and score into GameScreen's static
 * tables, then exits through a menu item and reads the "RMSData" record straight from RMS to check
 * what was written. It then resets those static fields and restarts the MIDlet through the
 * launcher. It checks that the stored values replace the reset ones and that resuming reaches mode
 * 50 with weapon 2.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import javax.microedition.rms.RecordStore;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;
import org.microemu.app.launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Exit saves the records to RMS, and the next start reads them back and resumes the game. */
public class RecordsTest extends GameTestBase {

    @Test
    public void exitSavesRecordsAndNextStartResumesTheLevel() throws Exception {
        openMainMenu();
        chooseLevel(0);
        leaveBriefing(3);
        press(-7);
        waitForMenuKeys();
        assertEquals(1, GameScreen.continueFlag);
        selectMenuItem(4);
        waitForMode(13);
        press(-6);
        press(-7);
        waitForMenuKeys();
        GameScreen.characterNames[4] = "Ann";
        GameScreen.highScores[4] = 700L;
        selectMenuItem(6);

        waitFor("the MIDlet to end", new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() instanceof Launcher;
            }
        });
        RecordStore store = RecordStore.openRecordStore("RMSData", false);
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        // The record starts with name and score pairs; skipping four reaches index 4, the entry
        // edited above.
        for (int i = 0; i < 4; i++) {
            record.readUTF();
            record.readLong();
        }
        assertEquals("Ann", record.readUTF());
        assertEquals(700L, record.readLong());
        assertEquals("sound", 0, record.readByte());
        // The two bytes between the sound flag and the level are read past without being checked.
        record.readByte();
        record.readByte();
        assertEquals("level", 1, record.readByte());

        // a new start of the program begins with the class's starting values
        GameScreen.characterNames[4] = "Kur";
        GameScreen.highScores[4] = 500L;
        GameScreen.soundOn = 1;
        GameScreen.levelIndex = 0;
        GameScreen.weapon = 2;
        GameScreen.continueFlag = 0;
        GameScreen.menuSelect = 1;
        GameScreen old = game;
        // The launcher holds its CommonInterface in a private field, so reflection is needed to
        // call initMIDlet(true) and start the game again.
        Field common = Launcher.class.getDeclaredField("common");
        common.setAccessible(true);
        ((CommonInterface) common.get(MIDletBridge.getCurrentMIDlet())).initMIDlet(true);
        waitFor("the game to start again", new Condition() {
            public boolean holds() {
                // game is reassigned inside the condition, so the assertions below check the new
                // instance, not old.
                game = current();
                return game != null;
            }
        });
        assertNotSame(old, game);
        assertEquals("Ann", GameScreen.characterNames[4]);
        assertEquals(700L, GameScreen.highScores[4]);
        assertEquals(0, GameScreen.soundOn);
        assertEquals(1, GameScreen.levelIndex);
        assertEquals(1, GameScreen.continueFlag);

        openMainMenu();
        selectMenuItem(1);
        waitForMode(15);
        assertTrue("Resume Game is offered", GameScreen.weapon >= 100);
        // Two presses of -2 move the highlight to entry 2, which the next line checks.
        press(-2);
        press(-2);
        assertEquals(2, GameScreen.menuSelect);
        press(-6);
        waitForMode(4);
        assertEquals(1, GameScreen.levelIndex);
        press(-7);
        press(-7);
        press(-7);
        waitForMode(50);
        assertEquals(2, GameScreen.weapon);
    }
}
