/*
 * Plays levels in the running emulator, checking movement, weapons, the cloak, guards, ledges and
 * a ladder through the game's static fields and the emulator's screen image. Tests run in name
 * order, and each continues with the player where the last one left it: a and b on level 1, c
 * ending in a death there, d answering yes and then pausing to pick level 3, e staying on that
 * level, and f picking level 4-1. holdUntil records the sequence of subState values while a key is
 * held, so a test can assert the exact path of states. segments reads one pixel row of the HUD to
 * count its coloured bars.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Playing a level: level 1 is started as a person starts it, then driven with keys while the
 * game thread runs; level 3 is started from the level list for its ledges and its ladder, and
 * level 4-1 for its guards.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest extends GameTestBase {
    /**
     * These are compared with pixels whose alpha byte segments masks off.
     */
    static final int RED = 0xff0000;
    static final int GREEN = 0x00ff00;
    static final int BLUE = 0x0000ff;
    static final int WHITE = 0xffffff;

    /** Holds a key until the condition holds and notes each subState the player passed through. */
    static List<Integer> holdUntil(String what, int key, Condition done) throws InterruptedException {
        List<Integer> seen = new ArrayList<Integer>();
        // The state before the press comes first, so a recorded path always starts from where the
        // player stood.
        seen.add((int) GameScreen.subState);
        game.keyPressed(key);
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The condition is read before subState, so the state the condition saw is still added
            // before returning, as in a crouch giving [0, -1].
            boolean over = done.holds();
            int state = GameScreen.subState;
            // Only changes are appended, so repeated samples collapse into one entry. A state that
            // begins and ends between two samples is not recorded.
            if (state != seen.get(seen.size() - 1)) {
                seen.add(state);
            }
            if (over) {
                game.keyReleased(key);
                return seen;
            }
            if (System.currentTimeMillis() > end) {
                game.keyReleased(key);
                fail("timed out waiting for " + what + "; states " + seen);
            }
            // Yielding instead of sleeping keeps the sampling fine enough to catch short states.
            Thread.yield();
        }
    }

    /** Holds a direction until the condition holds, pressing it again after a fall cleared it. */
    static void walkUntil(String what, int key, Condition done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        game.keyPressed(key);
        while (!done.holds()) {
            // Unlike the walk in EndingsTest, this sends a fresh press without releasing first and
            // in any mode.
            if (game.lastKey == 0 && GameScreen.subState <= 0) {
                game.keyPressed(key);
            }
            if (System.currentTimeMillis() > end) {
                game.keyReleased(key);
                fail("timed out walking until " + what);
            }
            Thread.yield();
        }
        game.keyReleased(key);
    }

    static void waitStanding() throws InterruptedException {
        waitFor("the player to stand", new Condition() {
            public boolean holds() {
                // Standing means subState 0 with no key still held.
                return GameScreen.subState == 0 && game.lastKey == 0;
            }
        });
    }

    /** Counts the 2-pixel HUD segments from x0 in the colour, on the row the game last painted. */
    static int segments(int x0, int rgb) {
        // The screen row y 5, 128 pixels wide, is copied from the emulator's display image.
        int[] row = new int[128];
        ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage()
                .getRGB(row, 0, 128, 0, 5, 128, 1);
        int count = 0;
        // Each segment is 2 coloured pixels followed by a 1-pixel gap, so segment n starts at x0 +
        // 3n, and counting stops at the first pair that is not both the colour or at the screen
        // edge. From x0 16, six segments cover x 16 to 32.
        while (x0 + count * 3 + 1 < 128 && (row[x0 + count * 3] & 0xffffff) == rgb
                && (row[x0 + count * 3 + 1] & 0xffffff) == rgb) {
            count++;
        }
        return count;
    }

    static void waitForHud(final String what, final int x0, final int rgb, final int count)
            throws InterruptedException {
        // The HUD changes only on a later paint, so the count is polled rather than read once.
        waitFor("the HUD to show " + count + " " + what, new Condition() {
            public boolean holds() {
                return segments(x0, rgb) == count;
            }
        });
    }

    @Test
    public void a_walkRunJumpAndCrouchOnLevelOne() throws Exception {
        openMainMenu();
        chooseLevel(0);
        assertEquals(1, GameScreen.levelIndex);
        assertEquals("the intro ran first", 120, GameScreen.spareFlag);
        leaveBriefing(3);
        assertEquals(-50, GameScreen.playerX);
        assertEquals(53, GameScreen.playerY);
        assertEquals(0, GameScreen.subState);

        // The first step keeps subState at 0, which is a walk.
        List<Integer> states = holdUntil("a step", -4, new Condition() {
            public boolean holds() {
                return GameScreen.playerX > -50;
            }
        });
        assertEquals("walks first", Arrays.asList(0), states);
        // Holding on until x -30 switches to the run state -4.
        states = holdUntil("a run", -4, new Condition() {
            public boolean holds() {
                return GameScreen.playerX >= -30;
            }
        });
        assertEquals("then runs", Arrays.asList(0, -4), states);
        assertEquals(0, GameScreen.facing);
        assertEquals("letting go stops the run", 0, GameScreen.subState);
        // The first 20 ms let the last move land, and the next 50 ms must add none.
        Thread.sleep(20);
        short x = GameScreen.playerX;
        Thread.sleep(50);
        assertEquals(x, GameScreen.playerX);

        // Holding up until lastKey clears covers the whole jump.
        holdUntil("the jump to end", -1, new Condition() {
            public boolean holds() {
                return game.lastKey == 0 && GameScreen.subState == 0;
            }
        });
        assertEquals("up jumps 30 px forward", x + 30, GameScreen.playerX);
        assertEquals("and lands on the floor", 53, GameScreen.playerY);

        // Walking left sets facing to 4, where moving right had left it at 0.
        walkUntil("back at the left edge", -3, new Condition() {
            public boolean holds() {
                return GameScreen.playerX == -50;
            }
        });
        assertEquals(4, GameScreen.facing);
        waitStanding();

        // Down crouches into state -1 with animation 38.
        states = holdUntil("a crouch", -2, new Condition() {
            public boolean holds() {
                return GameScreen.subState == -1;
            }
        });
        assertEquals("down crouches", Arrays.asList(0, -1), states);
        assertEquals(38, GameScreen.animId);
        // Moving right while crouched crawls without leaving state -1.
        walkUntil("a crawl", -4, new Condition() {
            public boolean holds() {
                return GameScreen.playerX >= -45;
            }
        });
        assertEquals("crawling stays down", -1, GameScreen.subState);
        assertEquals(0, GameScreen.facing);
        states = holdUntil("standing up", -1, new Condition() {
            public boolean holds() {
                return GameScreen.subState == 0;
            }
        });
        assertEquals("up stands", Arrays.asList(-1, 0), states);
        assertEquals(0, GameScreen.animId);
    }

    @Test
    public void b_zeroCyclesWeaponsThatFireAndNineCloaks() throws Exception {
        // Level 1 starts with claws (2), 6 bombs and 3 discs (bonusCount).
        assertEquals(2, GameScreen.weapon);
        assertEquals(6, GameScreen.bombCount);
        assertEquals(3, GameScreen.bonusCount);
        // With claws held, neither bomb bars nor disc bars show at x 16.
        waitFor("no weapon on the HUD", new Condition() {
            public boolean holds() {
                return segments(16, RED) == 0 && segments(16, WHITE) == 0;
            }
        });
        // The '0' key steps the weapons 2, 0, 1 and back to 2.
        press('0');
        assertEquals("claws to plasma caster", 0, GameScreen.weapon);
        waitForHud("bombs", 16, RED, 6);
        press('0');
        assertEquals("to disc", 1, GameScreen.weapon);
        waitForHud("discs", 16, WHITE, 3);
        press('0');
        assertEquals("back to claws", 2, GameScreen.weapon);
        press('0');
        assertEquals(0, GameScreen.weapon);

        // Holding '5' with the plasma caster enters the aiming state -2.
        List<Integer> states = holdUntil("the aim", '5', new Condition() {
            public boolean holds() {
                return GameScreen.subState == -2;
            }
        });
        assertEquals("5 aims", Arrays.asList(0, -2), states);
        // While aiming, ammo moves with the up key, and the change must be a multiple of 5.
        final short aim = GameScreen.ammo;
        states = holdUntil("the aim to rise", -1, new Condition() {
            public boolean holds() {
                return GameScreen.ammo < aim;
            }
        });
        assertEquals(Arrays.asList(-2), states);
        assertEquals(0, (aim - GameScreen.ammo) % 5);
        // A second hold of '5' fires, taking the bombs from 6 to 5.
        holdUntil("the shot", '5', new Condition() {
            public boolean holds() {
                return GameScreen.bombCount == 5;
            }
        });
        // Only the shot's state 15 spends a bomb, as it ends.
        assertEquals("5 fired and the shot ended", 0, GameScreen.subState);
        waitForHud("bombs", 16, RED, 5);

        press('0');
        assertEquals(1, GameScreen.weapon);
        // Three discs are thrown, 3 to 2, 2 to 1 and 1 to 0. Each throw waits until the previous
        // disc has come to rest (shotState and discDistance both 0).
        for (int disc = 2; disc >= 0; disc--) {
            waitFor("the last disc to end", new Condition() {
                public boolean holds() {
                    return GameScreen.shotState == 0 && GameScreen.discDistance == 0;
                }
            });
            final int left = disc;
            // Only the throw's state 7 sends a disc off (shotState).
            holdUntil("a disc thrown", '5', new Condition() {
                public boolean holds() {
                    return GameScreen.bonusCount == left && GameScreen.shotState != 0;
                }
            });
            waitStanding();
        }
        // Throwing the last disc switches the weapon back to claws, and cycling then skips the
        // disc.
        assertEquals("the last disc goes back to claws", 2, GameScreen.weapon);
        press('0');
        assertEquals(0, GameScreen.weapon);
        press('0');
        assertEquals("no discs left: plasma caster to claws", 2, GameScreen.weapon);

        // With claws, '5' strikes through state 6.
        states = holdUntil("the strike", '5', new Condition() {
            public boolean holds() {
                return GameScreen.subState == 6;
            }
        });
        waitStanding();
        assertEquals("5 strikes with the claws", Arrays.asList(0, 6), states);

        // A drop of 2 in cloakEnergy shows that the cloak timer is running.
        final byte hints = GameScreen.cloakEnergy;
        press('9');
        assertEquals("9 cloaks", 1, GameScreen.cloakOn);
        waitFor("the cloak to run down", new Condition() {
            public boolean holds() {
                return GameScreen.cloakEnergy <= hints - 2;
            }
        });
        // The blue bars from x 56 match the energy left.
        waitForHud("cloak time", 56, BLUE, GameScreen.cloakEnergy);
        press('9');
        assertEquals(0, GameScreen.cloakOn);
        byte hintsLeft = GameScreen.cloakEnergy;
        // Turning the cloak off removes the bars but keeps the energy, and 1.1 s later it has not
        // changed.
        waitForHud("cloak time", 56, BLUE, 0);
        Thread.sleep(1100);
        assertEquals("the timer stops with the cloak", hintsLeft, GameScreen.cloakEnergy);
    }

    @Test
    public void c_aGuardStrikesAShotDownsItAndABrickKills() throws Exception {
        assertEquals(0, GameScreen.cloakOn);
        assertEquals(100, GameScreen.health);
        // 100 health shows 10 green bars from x 95, and 95 health shows 9.
        waitForHud("health", 95, GREEN, 10);
        walkUntil("the first guard sees the player", -4, new Condition() {
            public boolean holds() {
                // Element 8 of the first object row reaching 2 marks that guard as seeing the
                // player.
                return game.objects[0][8] == 2;
            }
        });
        waitFor("the guard's strike", new Condition() {
            public boolean holds() {
                return GameScreen.health < 100;
            }
        });
        assertEquals(95, GameScreen.health);
        waitForHud("health", 95, GREEN, 9);

        press('0');
        assertEquals(0, GameScreen.weapon);
        holdUntil("the aim", '5', new Condition() {
            public boolean holds() {
                return GameScreen.subState == -2;
            }
        });
        // The test waits for the drawn aim to reach the target with counterFlag clear before
        // firing.
        waitFor("the aim on the guard", new Condition() {
            public boolean holds() {
                return GameScreen.counterFlag == 0 && GameScreen.drawedX == GameScreen.targetX
                        && GameScreen.drawedY == GameScreen.targetY;
            }
        });
        final byte bombs = GameScreen.bombCount;
        holdUntil("the shot", '5', new Condition() {
            public boolean holds() {
                return GameScreen.bombCount < bombs;
            }
        });
        // The gem is counted only once the guard's x becomes -1000, not when element 9 first
        // reaches 3.
        waitFor("the guard to go down", new Condition() {
            public boolean holds() {
                return game.objects[0][9] >= 3;
            }
        });
        assertEquals(0, GameScreen.gemCount);
        waitFor("the guard to vanish", new Condition() {
            public boolean holds() {
                return game.objects[0][1] == -1000;
            }
        });
        assertEquals(1, GameScreen.gemCount);

        // The player stops short of x 330 with more than 5 health and with neither brick's element
        // 2 set yet.
        walkUntil("just short of the bricks", -4, new Condition() {
            public boolean holds() {
                return GameScreen.playerX >= 330;
            }
        });
        waitStanding();
        assertTrue(GameScreen.health > 5);
        assertEquals(0, game.deadFlags[0][2] + game.deadFlags[1][2]);
        holdUntil("the jump", -1, new Condition() {
            public boolean holds() {
                return GameScreen.subState != 0;
            }
        });
        // The jump brings a brick down, and a value of 2 in either row marks the strike that
        // kills.
        waitFor("a brick to strike", new Condition() {
            public boolean holds() {
                return game.deadFlags[0][2] == 2 || game.deadFlags[1][2] == 2;
            }
        });
        // The brick leads to death, with health 0 and subState 12.
        waitForMode(51);
        assertEquals(0, GameScreen.health);
        assertEquals(12, GameScreen.subState);
    }

    @Test
    public void d_levelThreeDropsAndClimbs() throws Exception {
        // Answering yes resumes play at once, and the right soft key then pauses to the menu.
        press(-6);
        assertEquals(50, game.mode);
        press(-7);
        waitForMenuKeys();
        // Opening level 3 lets one up press in the list pick it.
        GameScreen.maxLevel = 3;
        chooseLevel(1);
        assertEquals(3, GameScreen.levelIndex);
        leaveBriefing(1);
        // The level starts with a drop, which ends standing at y 53 on the upper floor.
        waitFor("the drop in", new Condition() {
            public boolean holds() {
                return GameScreen.subState == 0 && GameScreen.playerY == 53;
            }
        });

        // Walking off the edge passes through state 3 and lands at y 133.
        walkUntil("the edge of the upper floor", -4, new Condition() {
            public boolean holds() {
                return GameScreen.subState == 3;
            }
        });
        waitStanding();
        assertEquals("down on the lower floor", 133, GameScreen.playerY);
        walkUntil("the step", -4, new Condition() {
            public boolean holds() {
                return GameScreen.playerX >= 768;
            }
        });
        // At x 768 the step blocks walking, and up climbs it: 16 higher and 8 to the right.
        short x = GameScreen.playerX;
        hold(-4, 50);
        assertEquals("the step stops a walk", x, GameScreen.playerX);
        holdUntil("the climb", -1, new Condition() {
            public boolean holds() {
                return game.lastKey == 0 && GameScreen.subState == 0;
            }
        });
        assertEquals("up climbs the step", 117, GameScreen.playerY);
        assertEquals(x + 8, GameScreen.playerX);

        // Walking off the step falls to y 165, 32 below the lower floor.
        walkUntil("off the step", -4, new Condition() {
            public boolean holds() {
                return GameScreen.subState == 3;
            }
        });
        waitStanding();
        assertEquals(165, GameScreen.playerY);
        walkUntil("the wall", -3, new Condition() {
            public boolean holds() {
                return GameScreen.playerX <= 783;
            }
        });
        // At x 783 the wall blocks walking left, and up climbs it to y 133, 11 to the left.
        x = GameScreen.playerX;
        hold(-3, 50);
        assertEquals("the wall stops a walk", x, GameScreen.playerX);
        holdUntil("the high climb", -1, new Condition() {
            public boolean holds() {
                return game.lastKey == 0 && GameScreen.subState == 0;
            }
        });
        assertEquals("up climbs the wall", 133, GameScreen.playerY);
        assertEquals(x - 11, GameScreen.playerX);
    }

    @Test
    public void e_levelThreeLadderJoinsTheFloors() throws Exception {
        // The test starts standing at the foot of the ladder, at x 683 or less.
        walkUntil("the foot of the ladder", -3, new Condition() {
            public boolean holds() {
                return GameScreen.playerX <= 683;
            }
        });
        waitStanding();
        // Up puts the player on the ladder (state -3), and releasing leaves them hanging at the
        // same height.
        List<Integer> states = holdUntil("the way up the ladder", -1, new Condition() {
            public boolean holds() {
                return GameScreen.playerY <= 121;
            }
        });
        assertEquals("up gets on the ladder", Arrays.asList(0, -3), states);
        short y = GameScreen.playerY;
        Thread.sleep(50);
        assertEquals("letting go hangs on it", y, GameScreen.playerY);
        // At the top the climb passes through state 5 and stands at y 53.
        states = holdUntil("the climb over the top", -1, new Condition() {
            public boolean holds() {
                return game.lastKey == 0 && GameScreen.subState == 0;
            }
        });
        assertEquals(Arrays.asList(-3, 5, 0), states);
        assertEquals("up the ladder onto the upper floor", 53, GameScreen.playerY);
        assertEquals(1, game.isOnGround());

        // Down at the top steps on through state 10, reaching -3 at y 77.
        states = holdUntil("the step onto the ladder", -2, new Condition() {
            public boolean holds() {
                return game.lastKey == 0 && GameScreen.subState == -3;
            }
        });
        assertEquals("down at its top gets on the ladder", Arrays.asList(0, 10, -3), states);
        assertEquals(77, GameScreen.playerY);
        // Climbing down ends standing on the lower floor at y 133.
        states = holdUntil("the climb down", -2, new Condition() {
            public boolean holds() {
                return game.lastKey == 0 && GameScreen.subState == 0;
            }
        });
        assertEquals(Arrays.asList(-3, 0), states);
        assertEquals("down the ladder onto the lower floor", 133, GameScreen.playerY);
        assertEquals(1, game.isOnGround());
    }

    @Test
    public void f_levelFourGuardsLoadWholeRows() throws Exception {
        // The right soft key pauses to the menu, and opening 5 levels lets one up press pick index
        // 5, level 4-1.
        press(-7);
        waitForMenuKeys();
        GameScreen.maxLevel = 5;
        chooseLevel(1);
        assertEquals("level 4-1", 5, GameScreen.levelIndex);
        leaveBriefing(1);
        int guards = 0;
        // Rows whose element 0 is 1 are guards; each must hold 11 values, and the one at x 905
        // must face 4 like the rest.
        for (short[] row : game.objects) {
            if (row[0] == 1) {
                guards++;
                assertEquals("a guard row holds 11 values", 11, row.length);
                if (row[1] == 905) {
                    assertEquals("the guard at x 905 faces as the others do", 4, row[6]);
                }
            }
        }
        assertEquals(8, guards);
    }
}
