import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends FullCanvas implements Runnable {

	public GameMIDlet midlet;

	public short screenWidth;
	public int lastKey = 0;
	public byte mode;

	public int step;
	public static byte continueFlag = 0;
	public static String[] labels;
	public static byte health = 100;
	public static byte bonusCount = 10;
	public static byte bombCount = 10;
	public static byte hintCount = 10;

	public static long elapsed;

	public static byte coins = 0;

	public static short screenWidth2 = 352;
	public static byte hits = 0;
	public static byte difficulty = 2;
	public static short ammo = 20;

	// Player coordinates

	public static short playerX = 0, playerY = 0;
	public static byte animId;
	public static byte facing;
	public static byte subState;
	public static byte jumpVelocity;

	public static byte soundOn = '\1';
	public static Sound bgm;

	public static byte[] soundBuffer = new byte[50];// .ott

	public byte aboutPage = 0;
	public byte animFrame;
	public byte holes;
	public static byte attackTimer = 0;

	/**
	 * [8] is the animation counter and [9] the frame drawn by drawObject.
	 */
	public short[][] sprites;

	/**
	 * [0] type, [1] x, [2] y.
	 */
	public short[][] enemies;

	public long[] lastShotTimes;

	/**
	 * [0] tick counter, [1] frame or orientation value, [2] state.
	 */
	public byte[][] deadFlags;
	public static byte coinCount = 0;

	public byte blocks;

	public static byte firstUnlock = 0;

	public byte[] digits;

	public int cameraX;

	public int cameraY;

	/**
	 * Per sprite id: width, height, left gap and top gap from the anchor. The table is indexed
	 * both by animId and by object sprite ids.
	 */
	public byte[][] frameBounds;

	public void updateObjects() {

		// Any exception aborts the rest of this pass for the frame. An object is handled only
		// while its x lies within 60 px of the view on either side: with cameraX 100 and
		// screenWidth 176, x from 40 to 336 passes. Setting x to -1000 takes an object out of this
		// window, which is how objects are removed.
		try {

			// For every object,perform task
			for (byte i = 0; i < enemies.length; i++) {

				// check if object is near collision or within the canvas
				if (!(enemies[i][1] < cameraX && enemies[i][1] + 60 < cameraX)
						&& !(enemies[i][1] - 60 > cameraX + screenWidth)) {

					if (enemies[i][0] == 1) { // Brick

						// A deltaY of -3 narrows the vertical overlap by 3 px on each side.
						if (hitRegion(enemies[i][1], enemies[i][2], 79, 0, (byte) 0, (byte) -3) > 0) {

							// Allow object to dissipate after collision

							deadFlags[i][2] = 2;

						}// end collision : dissipate object;starts to break

						// Animation to fade out+dissipates object
						if (deadFlags[i][2] >= 1) {

							if (deadFlags[i][0] >= 0 && deadFlags[i][0] < 6) {
								deadFlags[i][1] = 79;
							}
							if (deadFlags[i][0] >= 6 && deadFlags[i][0] < 9) {
								deadFlags[i][1] = 60;

								// While a struck brick is on ticks 6..8, health drops to 0 unless
								// subState is 12.
								if (deadFlags[i][2] == 2 && subState != 12) {
									health = 0;

									animFrame = 0;

								}
							}
							if (deadFlags[i][0] >= 9 && deadFlags[i][0] < 12) {
								deadFlags[i][1] = 61;
							}
							if (deadFlags[i][0] >= 12 && deadFlags[i][0] < 15) {
								deadFlags[i][1] = 62;
							}
							if (deadFlags[i][0] >= 15 && deadFlags[i][0] < 18) {
								deadFlags[i][1] = 63;
							}

							// Brick frames change every 3 ticks. At 18 the brick leaves the
							// visibility window.
							if (deadFlags[i][0] >= 18) {
								enemies[i][1] = -1000;

							}
							// Increasing count for animation

							deadFlags[i][0]++;
							drawTransformedSprite(enemies[i][1], enemies[i][2], deadFlags[i][1], 1, 0);
						} else {

							drawTransformedSprite(enemies[i][1], enemies[i][2], 79, 1, 0);

						}

					} else if (enemies[i][0] == 2 || enemies[i][0] == 3) {

						if (deadFlags[i][0] >= 0 && deadFlags[i][0] < 18) {
							deadFlags[i][1] = 0;
						}

						if (deadFlags[i][0] >= 18 && deadFlags[i][0] < 24) {
							deadFlags[i][1] = 4;
						}

						// 24-tick cycle: value 0 for ticks 0..17 and 4 for 18..23, passed as the
						// last draw argument.
						if (deadFlags[i][0] >= 24) {

							deadFlags[i][1] = 0;
							deadFlags[i][0] = 0;
							if (deadFlags[i][2] == 0) {
								deadFlags[i][2] = 1;
							}

						}

						deadFlags[i][0]++;
						drawTransformedSprite(enemies[i][1], enemies[i][2], 76, 1, deadFlags[i][1]);
						if (deadFlags[i][2] >= 1) {

							// The projectile offset grows by 3 per tick from 1: 4, 7 ... 49, then
							// 52 resets it to 0. It travels at most 49 px and is re-armed only
							// when the cycle counter wraps at 24.
							deadFlags[i][2] = (byte) (deadFlags[i][2] + 3);

							if (deadFlags[i][2] >= 50) {
								deadFlags[i][2] = 0;
							}
							if (enemies[i][0] == 2) {
								drawTransformedSprite(enemies[i][1] + deadFlags[i][2], enemies[i][2], 77, 1, 0);

								if (hitRegion(enemies[i][1] + deadFlags[i][2], enemies[i][2], 77, 0, (byte) 0, (byte) 0) > 0) {
									health = (byte) (health - 5);
									drawTransformedSprite(playerX + 64, playerY + 54, 42, 1, facing);

									deadFlags[i][2] = 0;
								}

							} else {

								drawTransformedSprite(enemies[i][1] - deadFlags[i][2], enemies[i][2], 77, 1, 4);
								if (hitRegion(enemies[i][1] - deadFlags[i][2], enemies[i][2], 77, 4, (byte) 0, (byte) 0) > 0) {
									health -= 5;
									drawTransformedSprite(playerX + 64, playerY + 54, 42, 1, facing);

									deadFlags[i][2] = 0;
								}

							}

						}

					} else {

						if (deadFlags[i][0] >= 0 && deadFlags[i][0] < 3) {
							deadFlags[i][1] = 1;
						}
						if (deadFlags[i][0] >= 3 && deadFlags[i][0] < 6) {
							deadFlags[i][1] = 0;
						}
						if (deadFlags[i][0] >= 6) {
							deadFlags[i][1] = 1;
							deadFlags[i][0] = 0;

						}
						deadFlags[i][0]++;
						drawTransformedSprite(enemies[i][1], enemies[i][2], enemies[i][0], deadFlags[i][1], 0);

						if (hitRegion(enemies[i][1], enemies[i][2], enemies[i][0], 0, (byte) 0, (byte) 0) > 0) {

							// Pickups are taken only when they raise the count, so at a full
							// counter the item stays. +2 is capped at 10: 7 becomes 9, and 8 or 9
							// becomes 10.
							if (bombCount < 10 && enemies[i][0] == 56) {

								if (bombCount < 8) {
									bombCount = (byte) (bombCount + 2);
								} else {
									bombCount = 10;
								}

								playSound();
								enemies[i][1] = -1000;

							}
							if (hintCount < 10 && enemies[i][0] == 59) {

								if (hintCount < 8) {
									hintCount = (byte) (hintCount + 2);
								} else {
									hintCount = 10;
								}

								playSound();
								enemies[i][1] = -1000;

							}

							if (bonusCount < 10 && enemies[i][0] == 57) {
								if (bonusCount < (7)) {
									bonusCount = (byte) (bonusCount + 3);
								} else {
									bonusCount = 10;
								}

								playSound();
								enemies[i][1] = -1000;

							}

							// At health 100 this pickup stays on the map. Otherwise +10 is capped
							// at 100.
							if (enemies[i][0] == 58) {
								if (health < 90) {
									health = (byte) (health + 10);
									playSound();
									enemies[i][1] = -1000;
								} else if (health != 100) {
									health = 100;
									playSound();
									enemies[i][1] = -1000;
								}

							}
							// This pickup is always taken and calls playSound twice, so coinCount
							// rises by 2. hintCount is raised only below 8.
							if (enemies[i][0] == 32) {
								playSound();
								if (bombCount < 6) {
									bombCount = (byte) (bombCount + 4);
								} else {
									bombCount = 10;
								}
								if (hintCount < 8) {
									hintCount = (byte) (hintCount + 2);
								}

								if (health <= 75) {
									health = (byte) (health + 25);
								} else {
									health = 100;
								}
								if (bonusCount < (7)) {
									bonusCount = (byte) (bonusCount + 3);
								} else {
									bonusCount = 10;
								}

								playSound();
								enemies[i][1] = -1000;

							}
						}

					}

				}

			}

		} catch (Exception ex) {
		}

	}

	public void playSound() {
		// coinCount counts every call, even with sound off.
		coinCount++;
		if (soundOn == 1) {
			try {
				if (bgm == null) {
					bgm = loadSound(midlet, "/b.ott", soundBuffer);
				}
			} catch (Exception e) {
			}
			stopSounds();
			bgm.play(1);
		}

	}

	/**
	 *
	 * @param x
	 *            - Placement of object in X-axis
	 * @param y
	 *            - Placement of object in Y-axis
	 * @param index
	 *            To identify a particular object
	 * @param frame
	 *            Orientation the sprite is drawn with
	 */
	public void drawObject(short x, short y, byte index, byte frame) {

		// Breathing fire animation

		if (sprites[index][8] >= 1 && sprites[index][8] < 4) {
			sprites[index][9] = 66;
			sprites[index][8]++;
		} else if (sprites[index][8] >= 4 && sprites[index][8] < 7) {
			sprites[index][9] = 67;
			sprites[index][8]++;

		} else if (sprites[index][8] >= 7 && sprites[index][8] < 10) {
			sprites[index][9] = 68;
			sprites[index][8]++;

		} else if (sprites[index][8] >= 10 && sprites[index][8] < 30) {

			if (cooldownReady(index, (byte) 1) == 1) {
				sprites[index][9] = 69;
				sprites[index][8]++;
				// Damage lands only when the player centre is on the side the sprite faces: left
				// of x for orientation 0, right of x for 4.
				if (playerX + (screenWidth >> 1) < x && frame == 0 || playerX + (screenWidth >> 1) > x && frame == 4) {

					if (sprites[index][0] == 3) {

						// For type 3 the flame misses a player at playerY 40 or less.
						if (playerY > 40) {
							health = (byte) (health - 15);
							drawTransformedSprite(playerX + 64, playerY + 54, 42, 1, frame);
						}

					} else {
						health = (byte) (health - 15);
						drawTransformedSprite(playerX + 64, playerY + 54, 42, 1, frame);
					}

				}

			} else {
				sprites[index][9] = 68;
			}

			// The counter moves through 10..17 only when the one-second cooldown passes, so the
			// flame hits at most once a second, eight times, then jumps to 30 for the closing
			// frames.
			if (sprites[index][8] == 18) {
				sprites[index][8] = 30;
			}

		} else if (sprites[index][8] >= 30 && sprites[index][8] < 33) {

			sprites[index][9] = 68;
			sprites[index][8]++;
		} else if (sprites[index][8] >= 33 && sprites[index][8] < 36) {

			sprites[index][9] = 67;
			sprites[index][8]++;
		} else if (sprites[index][8] >= 36 && sprites[index][8] < 39) {

			sprites[index][9] = 66;
			// A counter of 0 matches no branch, so the sprite keeps its frame until the counter is
			// set to 1.
			sprites[index][8] = 0;
		}

		drawTransformedSprite(x, y, sprites[index][9], 1, frame);
	}

	/**
	 * Tests the player box against the box of sprite obj2 at (obj1X, obj1Y), widened by
	 * deltaX/deltaY (negative narrows). Returns 0 on no overlap. Returns 1-3 when the player's
	 * left edge is at or left of the object's, 4-6 otherwise. Within each group, the order is:
	 * player top more than 10 px above object top, side, below. obj2Orientation leaves the box
	 * unchanged.
	 */
	public byte hitRegion(int obj1X, int obj1Y, int obj2, int obj2Orientation, byte deltaX, byte deltaY) {

		// Set the character frame co-ordinates

		byte[] frameP = (byte[]) frameBounds[animId];

		int rightGap = frameP[0] - frameP[2];

		short pTop;
		short pLeft;

		short pWidth;
		short pHeight;

		short pX = (short) (playerX + (screenWidth >> 1));
		short pY = (short) (playerY + 54);
		short pTopGap = frameP[3];

		if (facing == 0) {
			pWidth = frameP[0];
			pHeight = frameP[1];

			pLeft = (short) (pX - frameP[2]);
			pTop = (short) (pY - pTopGap);
		} else {

			pWidth = frameP[0];
			pHeight = frameP[1];

			// Mirrored box: with width 20 and left gap 6, pLeft is pX-6 facing 0 and pX-14
			// otherwise.
			pLeft = (short) (pX - rightGap);
			pTop = (short) (pY - pTopGap);

		}

		byte[] frame = (byte[]) frameBounds[obj2];

		int oTopGap = frame[3];

		short oWidth;
		short oHeight;

		int oLeft;

		int oTop;

		if (obj2Orientation == 0) {
			oWidth = frame[0];
			oHeight = frame[1];

			oLeft = obj1X - frame[2];
			oTop = obj1Y - oTopGap;
		} else {

			oWidth = frame[0];
			oHeight = frame[1];

			oLeft = obj1X - frame[2];
			oTop = obj1Y - oTopGap;

		}
		// Check if there is an intersection
		if (pLeft + pWidth > oLeft - deltaX && oLeft + oWidth + deltaX > pLeft && pTop + pHeight > oTop - deltaY && oTop + oHeight + deltaY > pTop) {

			if (pLeft <= oLeft) {

				// Stand-on collision
				if (pTop < oTop - 10) {
					return 1;

				} // Sideways collision
				else if (pTop + 10 > oTop && pTop < oTop + oHeight) {
					return 2;
				} else {
					// Player is below
					return 3;
				}

			} else if (oLeft < pLeft) {

				// Stand-on collision
				if (pTop < oTop - 10) {
					return 4;
				} // Sideways collision
				else if (pTop + 10 > oTop && pTop < oTop + oHeight) {
					return 5;
				} else {
					// Player is below
					return 6;
				}
			}
		}

		return 0;
	}

	public byte overlaps(short x, short y, byte w, byte h) {

		byte[] frameP = (byte[]) frameBounds[animId];

		int rightGap = frameP[0] - frameP[2];

		short pTop;
		short pLeft;

		short pWidth;
		short pHeight;

		short pX = (short) (playerX + (screenWidth >> 1));
		short pY = (short) (playerY + 54);
		short pTopGap = frameP[3];

		if (facing == 0) {
			pWidth = frameP[0];
			pHeight = frameP[1];

			pLeft = (short) (pX - frameP[2]);
			pTop = (short) (pY - pTopGap);
		} else {

			pWidth = frameP[0];
			pHeight = frameP[1];

			pLeft = (short) (pX - rightGap);
			pTop = (short) (pY - pTopGap);

		}

		// Check if there is an intersection
		if (pLeft + pWidth >= x && pLeft <= x + w && pTop + pHeight >= y && pTop <= y + h) {

			// Edges are inclusive, so boxes that only touch count, unlike the strict test in
			// hitRegion.
			return 1;
		} else {
			return 0;
		}
	}

	public byte isBlockedTile(byte playerGridX, byte playerGridY) {

		int gridVal = 0;
		try {
			gridVal = (short) tileAt(playerGridX, playerGridY);

			if (gridVal == 211 || gridVal == 219
					|| gridVal == 220 || gridVal == 247
					|| gridVal == 248 || gridVal == 255
					|| gridVal == 275 || gridVal == 276 || gridVal == 279
					|| gridVal == 280 || gridVal == 307 || gridVal == 308
					|| gridVal == 311 || gridVal == 312 || gridVal == 359
					|| gridVal == 361 || (gridVal >= 448 && gridVal <= 480)) {

				return 1;
			}
		} catch (Exception ex) {
			// A lookup that throws counts as an open tile.
			return 0;
		}
		return 0;
	}

	public byte cooldownReady(byte item, byte seconds) {

		// Whole seconds only: 1999 ms counts as 1. The stamp is reset only on success.
		if ((((System.currentTimeMillis() - lastShotTimes[item]) / 1000) >= seconds)) {
			lastShotTimes[item] = System.currentTimeMillis();
			return 1;
		}

		return 0;
	}

	/**
	 * Scripted sequence driven by step. Ranges that only set animId (20-21, 32-34, 68-69, 80-81,
	 * 184-187, 230-235, 346-347, 452-453, 472-473, 520-521) do not advance step, so the script
	 * holds there. Steps 188-192 and 358-375 advance further down.
	 */
	public void paintFrame(Graphics g) {
		try {

			if (digits == null) {
				digits = new byte[4];
				for (byte k = 0; k < 4; k++) {

					digits[k] = 48;

				}
			}

			DirectGraphics dg = DirectUtils.getDirectGraphics(g);

			// Step-driven animation sequence
			if (step >= 0 && step < 20) {
				updateWalkLeft();
				step++;
			} else if (step >= 20 && step < 22) {
				animId = 0;
			} else if (step >= 22 && step < 32) {
				updateIdle();
				step++;
			} else if (step >= 32 && step < 35) {
				animId = 0;
			} else if (step >= 35 && step < 68) {
				updateWalkLeft();
				step++;
			} else if (step >= 68 && step < 70) {
				animId = 0;
			} else if (step >= 70 && step < 73) {
				updateDie();
				digits[0] = 47;
				step++;
			} else if (step >= 73 && step < 80) {

				updateDie();
				digits[0] = 54;
				step++;
			} else if (step >= 80 && step < 82) {
				animId = 0;
			} else if (step >= 82 && step < 90) {
				updateSlash();
				step++;

			} else if (step >= 90 && step < 105) {

				updateSlash();
				digits[0] = 55;
				step++;
				if (step == 105) {
					animFrame = 0;
				}

			} else if (step >= 105 && step < 160) {

				updateWalkRight();

				step++;
				if (step == 156) {
					animFrame = 0;
				}

			} else if (step >= 160 && step < 174) {

				updateJump();

				step++;
				if (step == 173) {
					animFrame = 0;
				}

			}

			else if (step >= 174 && step < 184) {

				updateWalkLeft();

				step++;

			}

			else if (step >= 184 && step < 186) {
				animId = 0;
			} else if (step >= 186 && step < 188) {
				animId = 0;
			}

			else if (step >= 192 && step < 195) {

				digits[1] = 47;
				step++;
			} else if (step >= 195 && step < 198) {
				digits[1] = 54;
				step++;
			}

			else if (step >= 198 && step < 220) {
				updateWalkLeft();
				step++;
			}

			else if (step >= 220 && step < 230) {
				updateWalkRight();
				step++;

			} else if (step >= 230 && step < 236) {
				animId = 0;

			} else if (step >= 236 && step < 346) {
				updateCrouch();
				step++;
			} else if (step >= 346 && step < 348) {
				animId = 0;
				animFrame = 0;
				digits[1] = 0;

			} else if (step >= 348 && step < 358) {
				updateSpecial();

				step++;

			}

			// These are separate ifs, so a step pushed over a boundary runs the next block in the
			// same frame: 379 becomes 380 and walks at once.
			if (step >= 376 && step < 380) {

				animId = 0;
				digits[3] = 54;
				digits[1] = 1;
				step++;
				animFrame = 0;

			}

			if (step >= 380 && step < 452) {
				updateWalkLeft();
				step++;

			}

			if (step >= 452 && step < 454) {
				animId = 0;
				animFrame = 0;

			}

			if (step >= 454 && step < 472) {
				updateRun();
				step++;
			}

			if (step >= 472 && step < 474) {
				animId = 0;
				animFrame = 0;

			}

			if (step >= 474 && step < 520) {
				updateWalkLeft();
				step++;
			}

			if (step >= 520 && step < 522) {
				animFrame = 0;
				animId = 0;
				attackTimer = 0;

			}

			if (step >= 522 && step < 534) {

				updateDie();
				digits[1] = 0;
				step++;
			}

			else if (step >= 534) {
				animId = 0;
			}

			scrollView(playerX + jumpVelocity, playerY);

			flushDirty();

			// digits[1] is 0 from step 346 and gains 4 per tick over 358..375, moving the sprite
			// from x 704 to 772.
			if (step >= 358 && step < 368) {
				animId = 0;
				digits[1] += 4;
				drawTransformedSprite(700 + digits[1], 90, 57, 1, 0);
				step++;

			}

			if (step >= 368 && step < 372) {
				animId = 0;
				digits[2] = 47;
				digits[1] += 4;
				drawTransformedSprite(700 + digits[1], 90, 57, 1, 0);
				step++;

			}

			if (step >= 372 && step < 376) {
				animId = 0;
				digits[2] = 54;
				digits[3] = 47;
				digits[1] += 4;
				drawTransformedSprite(700 + digits[1], 90, 57, 1, 0);
				step++;

			}
			// digits[1] serves as both offset and sprite index. This draw happens only while it is
			// 0 or 1.
			if (digits[1] <= 1) {
				drawTransformedSprite(955, 94, 73, digits[1], 0);
			}

			// attackTimer ^ 1 turns 0 into 1 and 1 into 0.
			drawTransformedSprite(playerX + screenWidth / 2, playerY + 54, animId, attackTimer ^ 1, facing);

			drawTransformedSprite(445, 94, digits[0], 1, 0);
			drawTransformedSprite(585, 78, digits[1], 1, 0);
			drawTransformedSprite(735, 110, digits[2], 1, 0);
			drawTransformedSprite(755, 110, digits[3], 1, 0);
			drawTransformedSprite(895, 110, 48, 1, 0);
			drawTransformedSprite(915, 110, 48, 1, 0);

			if (difficulty == 1) {
				drawTransformedSprite(cameraX + 7, cameraY - 11, 57, 1, 0);
			}

			// flush and present backbuffer
			blitBuffer(dg, 0, 0);

			// These lines are drawn on g after the backbuffer is presented, so they paint over it.
			// Only 188..192 advances step.
			if (step >= 186 && step < 188) {
				g.setStrokeStyle(Graphics.SOLID);
				g.setColor(0xA40000);
				g.drawLine(32, 49, 104, 27);
				g.setColor(0xFF0000);
				g.drawLine(32, 49, 104, 25);

				g.setColor(0x8C0000);
				g.drawLine(32, 49, 104, 23);
			} else if (step >= 188 && step <= 192) {
				g.setStrokeStyle(Graphics.SOLID);
				g.setColor(0xA40000);
				g.drawLine(32, 49, 104, 27);
				g.setColor(0xFF0000);
				g.drawLine(32, 49, 104, 25);

				g.setColor(0x8C0000);
				g.drawLine(32, 49, 104, 23);

				g.setStrokeStyle(Graphics.DOTTED);
				g.setColor(0xFFFFFF);
				// step & 3 shifts the dotted segment 18 px right and 6 px up each step: at 189 it
				// runs from (50,43) to (68,37).
				g.drawLine(32 + ((step & 3) * 18), 79 - ((step & 3) * 6) - 30, 50 + ((step & 3) * 18), 73 - ((step & 3) * 6) - 30);

				step++;

			}
			paintHud(g);

			drawHint(g);

		} catch (Exception ex) {
		}
	}
}
