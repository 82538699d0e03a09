import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** New Game, Training: the briefing, the hints played with the keys they name, then the intro. */
public class TrainingTest extends GameTestBase {

    /** The key the hint on screen asks for, as a person reads it; 0 while no hint shows. */
    static int keyTheHintAsksFor() {
        int s = game.step;
        byte weapon = GameScreen.weapon;
        if (s >= 20 && s < 22 || s >= 452 && s < 454) {
            return '2';
        } else if (s >= 32 && s < 35) {
            return '0';
        } else if (s >= 68 && s < 70 || s >= 80 && s < 82 || s >= 186 && s < 188) {
            return '5';
        } else if (s >= 184 && s < 186) {
            return weapon == 0 ? '5' : '0';
        } else if (s >= 230 && s < 236) {
            return '8';
        } else if (s >= 346 && s < 348) {
            return weapon == 1 ? '5' : '0';
        } else if (s >= 472 && s < 474) {
            return '9';
        } else if (s >= 520 && s < 522) {
            return weapon == 2 ? '5' : '0';
        }
        return 0;
    }

    @Test
    public void trainingWaitsForEachHintsKeyThenLeadsToTheIntro() throws Exception {
        openMainMenu();
        selectMenuItem(1);
        waitForMode(15);
        assertEquals("Training is highlighted", 0, GameScreen.menuSelect);
        press(-6);
        waitForMode(4);
        assertEquals(0, GameScreen.levelIndex);
        assertEquals(10, GameScreen.labels.length);
        assertNotNull(GameScreen.labels[0]);
        waitFor("the briefing to be shown", new Condition() {
            public boolean holds() {
                return game.dirty;
            }
        });
        press(-7);
        waitForMode(40);

        waitFor("the first hint", new Condition() {
            public boolean holds() {
                return game.step == 20;
            }
        });
        press('5');
        assertEquals("a key the hint does not name is ignored", 20, game.step);

        StringBuilder keys = new StringBuilder();
        long end = System.currentTimeMillis() + 20000;
        while (game.step < 534) {
            assertTrue("training stalled at step " + game.step, System.currentTimeMillis() < end);
            int key = keyTheHintAsksFor();
            if (key == 0) {
                Thread.sleep(1);
                continue;
            }
            int shown = game.step;
            byte weapon = GameScreen.weapon;
            Thread.sleep(30);
            assertEquals("the hint waits", shown, game.step);
            // 2 climbs onto the ledge at row 37; the jump at step 160 lands back on row 53.
            int floor = shown >= 32 && shown < 174 ? 37 : 53;
            assertEquals("standing at step " + shown, floor, GameScreen.playerY);
            press(key);
            assertTrue("key " + (char) key + " at step " + shown + " did something",
                    game.step != shown || GameScreen.weapon != weapon);
            keys.append((char) key).append('/').append(GameScreen.weapon).append(' ');
        }
        // Each key and the weapon after it (0 plasma caster, 1 discs, 2 claws): climb; cycle
        // weapons; strike; trophy; plasma caster, fire; crouch; discs, throw; jump; cloak; claws,
        // switch.
        assertEquals("2/2 0/0 0/1 0/2 5/2 5/2 0/0 5/0 5/0 8/0 0/1 5/1 2/1 9/1 0/2 5/2 ", keys.toString());
        assertEquals("back on the floor it started on", 53, GameScreen.playerY);
        assertEquals(1, game.isOnGround());
        assertEquals(100, GameScreen.health);

        game.keyPressed(-6);
        assertEquals("the intro", 61, game.mode);
        assertEquals(0, game.step);
        game.keyReleased(-6);
    }
}
