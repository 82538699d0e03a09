import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that draws the traps and the HUD. The traps are rows of sprites: column 0 holds the type,
 * 1 and 2 the world position, and the rest per-type counters.
 */
public class GameScreen extends FullCanvas implements Runnable {
  public GameMIDlet midlet;
  public short screenWidth;
  public int lastKey = 0;
  public int step;
  public static byte health = 100;
  public static byte bonusCount = 10;
  public static byte bombCount = 10;
  public static byte hintCount = 10;
  public static long elapsed;
  public byte cheat = 0;
  public static short screenWidth2 = 352;
  public static byte difficulty = 2;
  public static short playerX = 0;
  public static short playerY = 0;
  public static byte facing;
  public static byte subState;
  public static byte pauseFlag = 0;
  public static byte attackTimer = 0;
  public short[][] sprites;
  public byte[] heights;
  public int cameraX;
  public int cameraY;

  // Draws the animated beams of the on-screen traps and flags those that touch the player.
  public void paintSprites(Graphics g) {
    // index is a byte, so sprites may hold at most 127 rows; a longer array would wrap the index
    // negative.
    for (byte index = 0; index < sprites.length; index++) {
      // only traps within a screen width of the camera are handled
      if (sprites[index][1] < cameraX - screenWidth || sprites[index][1] > cameraX + screenWidth) {
        continue;
      }

      if (sprites[index][0] == 2) {
        short[] line = new short[4];
        if (heights[index] == 0) {
          // Beam length counter: it grows by 3 until it reaches the limit in [3], is negated, then
          // climbs back to 0. With a limit of 9 it runs 3, 6, 9→-9, -6, -3, 0, so Math.abs gives a
          // beam that extends and then retracts. It must start at a multiple of 3 to land exactly
          // on 0.
          sprites[index][4] += 3;
          if (sprites[index][4] >= sprites[index][3]) {
            sprites[index][4] = (short) -sprites[index][4];
          }

          // A full extend-retract cycle has ended, so the beam switches direction; [6] is toggled
          // together with it.
          if (sprites[index][4] == 0) {
            sprites[index][5] ^= 1;
            sprites[index][6] ^= 4;
          }

          line[0] = (short) (sprites[index][1] - cameraX);
          line[1] = (short) (sprites[index][2] + 4 - cameraY);
          line[2] = (short) (sprites[index][1] + (sprites[index][5] == 1 ? -1 : 1) * Math.abs(sprites[index][4]) - cameraX);
          line[3] = (short) (sprites[index][2] + 4 - cameraY);
          g.setColor(16711680);
          g.drawLine(line[0], line[1], line[2], line[3]);
          // The hit box starts at the left end of the beam, which is x minus the length when [5]
          // is 1 (leftward) and x itself otherwise. The byte casts mean lengths above 127 wrap in
          // this test.
          if (overlaps((short) (sprites[index][1] - (sprites[index][5] & 1) * Math.abs(sprites[index][4])), (short) (sprites[index][2] + 4), (byte) Math.abs(sprites[index][4]), (byte) 1) != 0) {
            // A touched type-2 trap is switched off by heights, so it is neither advanced nor
            // drawn afterwards.
            heights[index] = 1;
          }
        }
      } else if (sprites[index][0] == 3) {
        int offsetX = 20;
        int offsetY = 41;
        g.setColor(65280);
        // Only untouched traps run. A hit sets [8] to 1, which freezes and hides this trap.
        if (sprites[index][8] <= 0) {
          short[] line = new short[4];
          // [7] below 3 means a horizontal beam that grows leftward from x+[6] with limit [6]. Its
          // end sets [7] to 4, which selects the vertical beam at x+20 with limit [5]. That beam's
          // end sets [7] back to 1.
          if (sprites[index][7] < 3) {
            sprites[index][3] += 3;
            if (sprites[index][3] >= sprites[index][6]) {
              sprites[index][3] = (short) -sprites[index][3];
            }

            if (sprites[index][3] == 0) {
              sprites[index][7] = 4;
            }

            line[0] = (short) (sprites[index][1] + sprites[index][6] - cameraX - Math.abs(sprites[index][3]));
            line[1] = (short) (sprites[index][2] + offsetY - cameraY);
            line[2] = (short) (sprites[index][1] + sprites[index][6] - cameraX);
            line[3] = (short) (sprites[index][2] + offsetY - cameraY);
            g.drawLine(line[0], line[1], line[2], line[3]);
            if (overlaps((short) (sprites[index][1] + sprites[index][6] - Math.abs(sprites[index][3])), (short) (sprites[index][2] + offsetY), (byte) Math.abs(sprites[index][3]), (byte) 1) != 0) {
              sprites[index][8] = 1;
            }
          } else if (sprites[index][7] < 6) {
            sprites[index][4] += 3;
            if (sprites[index][4] >= sprites[index][5]) {
              sprites[index][4] = (short) (-sprites[index][4]);
            }

            if (sprites[index][4] == 0) {
              sprites[index][7] = 1;
            }

            line[0] = (short) (sprites[index][1] + offsetX - cameraX);
            line[1] = (short) (sprites[index][2] - cameraY);
            line[2] = (short) (sprites[index][1] + offsetX - cameraX);
            line[3] = (short) (sprites[index][2] - cameraY + Math.abs(sprites[index][4]));
            g.drawLine(line[0], line[1], line[2], line[3]);
            if (overlaps((short) (sprites[index][1] + offsetX), (short) (sprites[index][2]), (byte) 1, (byte) Math.abs(sprites[index][4])) != 0) {
              sprites[index][8] = 1;
            }
          }
        }
      } else if (sprites[index][0] == 4) {
        if (sprites[index][8] == 0) {
          g.setColor(65280);
          short[] line = new short[4];
          sprites[index][6] += 3;
          if (sprites[index][6] >= sprites[index][4]) {
            sprites[index][6] = (short) (-sprites[index][6]);
          }

          // [5] steps 0, 3, 6, 9, then back to 0 at the end of each cycle. This moves the vertical
          // beam across four columns spaced [3] apart, at x + k*[3] for k = 0..3.
          if (sprites[index][6] == 0) {
            if (sprites[index][5] < 9) {
              sprites[index][5] += 3;
            } else {
              sprites[index][5] = 0;
            }
          }

          if (sprites[index][5] < 3) {
            line[0] = (short) (sprites[index][1] - cameraX);
            line[1] = (short) (sprites[index][2] - cameraY);
            line[2] = (short) (sprites[index][1] - cameraX);
            line[3] = (short) (sprites[index][2] - cameraY + Math.abs(sprites[index][6]));
            if (overlaps((short) (sprites[index][1]), (short) (sprites[index][2]), (byte) 1, (byte) Math.abs(sprites[index][6])) != 0) {
              sprites[index][8] = 1;
            }
          } else if (sprites[index][5] < 6) {
            line[0] = (short) (sprites[index][1] + sprites[index][3] - cameraX);
            line[1] = (short) (sprites[index][2] - cameraY);
            line[2] = (short) (sprites[index][1] + sprites[index][3] - cameraX);
            line[3] = (short) (sprites[index][2] - cameraY + Math.abs(sprites[index][6]));
            if (overlaps((short) (sprites[index][1] + sprites[index][3]), (short) (sprites[index][2]), (byte) 1, (byte) Math.abs(sprites[index][6])) != 0) {
              sprites[index][8] = 1;
            }
          } else if (sprites[index][5] < 9) {
            line[0] = (short) (sprites[index][1] + 2 * sprites[index][3] - cameraX);
            line[1] = (short) (sprites[index][2] - cameraY);
            line[2] = (short) (sprites[index][1] + 2 * sprites[index][3] - cameraX);
            line[3] = (short) (sprites[index][2] - cameraY + Math.abs(sprites[index][6]));
            if (overlaps((short) (sprites[index][1] + 2 * sprites[index][3]), (short) (sprites[index][2]), (byte) 1, (byte) Math.abs(sprites[index][6])) != 0) {
              sprites[index][8] = 1;
            }
          } else if (sprites[index][5] < 12) {
            line[0] = (short) (sprites[index][1] + 3 * sprites[index][3] - cameraX);
            line[1] = (short) (sprites[index][2] - cameraY);
            line[2] = (short) (sprites[index][1] + 3 * sprites[index][3] - cameraX);
            line[3] = (short) (sprites[index][2] - cameraY + Math.abs(sprites[index][6]));
            if (overlaps((short) (sprites[index][1] + 3 * sprites[index][3]), (short) (sprites[index][2]), (byte) 1, (byte) Math.abs(sprites[index][6])) != 0) {
              sprites[index][8] = 1;
            }
          }

          g.drawLine(line[0], line[1], line[2], line[3]);
        }
      } else if (sprites[index][0] != 5 && sprites[index][0] != 20) {
        if (sprites[index][0] != 8 && sprites[index][0] != 9 && sprites[index][0] != 18 && sprites[index][0] != 19) {
          if (sprites[index][0] == 13) {
            // XOR with 255 flips the low byte on every type-13 trap drawn, so its blue component
            // flickers between frames.
            step ^= 255;
            g.setColor(step);
            short[] line = new short[4];
            line[0] = (short) (sprites[index][1] - cameraX);
            line[1] = (short) (sprites[index][2] - cameraY);
            line[2] = (short) Math.abs(sprites[index][4]);
            line[3] = sprites[index][3];
            // Modes 0 and 2 draw two horizontal bars of length |[4]|, one at x and one ending at
            // x+[3]. Modes 1 and 3 draw the same pair vertically.
            if (sprites[index][5] == 0 || sprites[index][5] == 2) {
              g.fillRect(line[0], line[1], line[2], 3);
              g.fillRect(line[0] - line[2] + line[3], line[1], line[2], 3);
            } else if (sprites[index][5] == 1 || sprites[index][5] == 3) {
              g.fillRect(line[0], line[1], 3, line[2]);
              g.fillRect(line[0], line[1] - line[2] + line[3], 3, line[2]);
            }

            // modes 0 and 1 hurt the player, modes 2 and 3 kill at once
            if (sprites[index][5] < 2) {
              if (sprites[index][5] == 0) {
                // Either bar can hurt, at most 5 health per hit. cooldownReady must also agree,
                // and health above 0 keeps the byte from going negative.
                if ((overlaps(sprites[index][1], sprites[index][2], (byte) line[2], (byte) 3) == 1 ||
                     overlaps((short) (sprites[index][1] + sprites[index][3] - line[2]), sprites[index][2], (byte) line[2], (byte) 3) == 1) &&
                    cooldownReady(index, (byte) 1) == 1 && health > 0) {
                  health -= 5;
                  drawTransformedSprite(playerX + 64, playerY + 54, 42, 1, facing);
                }
              } else if ((overlaps(sprites[index][1], sprites[index][2], (byte) 3, (byte) line[2]) == 1 ||
                          overlaps(sprites[index][1], (short) (sprites[index][2] + sprites[index][3] - line[2]), (byte) 3, (byte) line[2]) == 1) &&
                         cooldownReady(index, (byte) 1) == 1 && health > 0) {
                health -= 5;
                drawTransformedSprite(playerX + 64, playerY + 54, 42, 1, facing);
              }
            } else if (sprites[index][5] == 2) {
              // The instant-kill modes test only the first bar, not the one ending at x+[3].
              if (overlaps(sprites[index][1], sprites[index][2], (byte) line[2], (byte) 3) == 1) {
                health = 0;
              }
            } else if (overlaps(sprites[index][1], sprites[index][2], (byte) 3, (byte) line[2]) == 1) {
              health = 0;
            }
          }
        } else if (sprites[index][8] == 0) {
          // Beam origin offsets come from the type bits. Type 8 gives (-18, 25), type 9 gives
          // (-50, 80), type 18 gives (65, 33), and type 19 is fixed at (-26, 65).
          byte beamX = (byte) (sprites[index][0] == 19 ? -26 : -18 - ((sprites[index][0] & 1) << 5) + ((sprites[index][0] & 2) >> 1) * 83);
          byte beamY = (byte) (sprites[index][0] == 19 ? 65 : 25 + (sprites[index][0] & 1) * 55 + ((sprites[index][0] & 2) >> 1) * 8);
          g.setColor(65280);
          short[] line = new short[4];
          // Phases 9 to 11 draw the horizontal beam at the origin above, using limit [7]. Type 18
          // extends it leftward.
          if (sprites[index][5] >= 9 && sprites[index][5] < 12) {
            sprites[index][6] += 3;
            if (sprites[index][6] >= sprites[index][7]) {
              sprites[index][6] = (short) -sprites[index][6];
            }

            // At the end of the horizontal beam, type 19 goes on to a second beam 81 pixels below
            // its y. The other types restart the vertical columns.
            if (sprites[index][6] == 0) {
              if (sprites[index][0] != 19) {
                sprites[index][5] = 0;
              } else {
                sprites[index][5] = 12;
              }
            }

            line[0] = (short) (sprites[index][1] + beamX - cameraX);
            line[1] = (short) (sprites[index][2] + beamY - cameraY);
            line[2] = (short) (sprites[index][1] + Math.abs(sprites[index][6]) * (sprites[index][0] == 18 ? -1 : 1) + beamX - cameraX);
            line[3] = (short) (sprites[index][2] + beamY - cameraY);
            // For type 18 the hit box is shifted left by the length, because its beam grows
            // leftward.
            if (overlaps((short) (sprites[index][1] + beamX - (sprites[index][0] == 19 ? 0 : Math.abs(sprites[index][6]) * ((sprites[index][0] & 2) >> 1))), (short) (sprites[index][2] + beamY), (byte) Math.abs(sprites[index][6]), (byte) 1) != 0) {
              sprites[index][8] = 1;
            }
          } else if (sprites[index][5] >= 12) {
            sprites[index][6] += 3;
            if (sprites[index][6] >= sprites[index][7]) {
              sprites[index][6] = (short) (-sprites[index][6]);
            }

            if (sprites[index][6] == 0) {
              sprites[index][5] = 0;
            }

            int lowerY = 81;
            line[0] = (short) (sprites[index][1] + beamX - cameraX);
            line[1] = (short) (sprites[index][2] + lowerY - cameraY);
            line[2] = (short) (sprites[index][1] + Math.abs(sprites[index][6]) * (sprites[index][0] == 18 ? -1 : 1) + beamX - cameraX);
            line[3] = (short) (sprites[index][2] + lowerY - cameraY);
            if (overlaps((short) (sprites[index][1] + beamX), (short) (sprites[index][2] + lowerY), (byte) Math.abs(sprites[index][6]), (byte) 1) != 0) {
              sprites[index][8] = 1;
            }
          } else {
            // Vertical phases use limit [4], not [7]. [5] steps 0, 3, 6 across three columns
            // spaced [3] apart, and then 9 hands over to the horizontal beam.
            sprites[index][6] += 3;
            if (sprites[index][6] >= sprites[index][4]) {
              sprites[index][6] = (short) (-sprites[index][6]);
            }

            if (sprites[index][6] == 0) {
              if (sprites[index][5] <= 9) {
                sprites[index][5] += 3;
              } else {
                sprites[index][5] = 10;
              }
            }

            if (sprites[index][5] < 3) {
              line[0] = (short) (sprites[index][1] - cameraX);
              line[1] = (short) (sprites[index][2] - cameraY);
              line[2] = (short) (sprites[index][1] - cameraX);
              line[3] = (short) (sprites[index][2] - cameraY + Math.abs(sprites[index][6]));
              if (overlaps((short) (sprites[index][1]), (short) (sprites[index][2]), (byte) 1, (byte) Math.abs(sprites[index][6])) != 0) {
                sprites[index][8] = 1;
              }
            } else if (sprites[index][5] < 6) {
              line[0] = (short) (sprites[index][1] + sprites[index][3] - cameraX);
              line[1] = (short) (sprites[index][2] - cameraY);
              line[2] = (short) (sprites[index][1] + sprites[index][3] - cameraX);
              line[3] = (short) (sprites[index][2] - cameraY + Math.abs(sprites[index][6]));
              if (overlaps((short) (sprites[index][1] + sprites[index][3]), (short) (sprites[index][2]), (byte) 1, (byte) Math.abs(sprites[index][6])) != 0) {
                sprites[index][8] = 1;
              }
            } else if (sprites[index][5] < 9) {
              line[0] = (short) (sprites[index][1] + 2 * sprites[index][3] - cameraX);
              line[1] = (short) (sprites[index][2] - cameraY);
              line[2] = (short) (sprites[index][1] + 2 * sprites[index][3] - cameraX);
              line[3] = (short) (sprites[index][2] - cameraY + Math.abs(sprites[index][6]));
              if (overlaps((short) (sprites[index][1] + 2 * sprites[index][3]), (short) (sprites[index][2]), (byte) 1, (byte) Math.abs(sprites[index][6])) != 0) {
                sprites[index][8] = 1;
              }
            }
          }

          g.drawLine(line[0], line[1], line[2], line[3]);
        }
      } else if (sprites[index][8] == 0) {
        g.setColor(65280);
        short[] line = new short[4];
        sprites[index][6] += 3;
        if (sprites[index][6] >= sprites[index][4]) {
          sprites[index][6] = (short) (-sprites[index][6]);
        }

        // Types 5 and 20 cycle [5] through 0, 3, 6 (vertical columns), 9 (diagonal down-right from
        // x), 12 (diagonal down-left from x+2*[3]), then back to 0.
        if (sprites[index][6] == 0) {
          if (sprites[index][5] < 12) {
            sprites[index][5] += 3;
          } else {
            sprites[index][5] = 0;
          }
        }

        if (sprites[index][5] < 3) {
          line[0] = (short) (sprites[index][1] - cameraX);
          line[1] = (short) (sprites[index][2] - cameraY);
          line[2] = (short) (sprites[index][1] - cameraX);
          line[3] = (short) (sprites[index][2] - cameraY + Math.abs(sprites[index][6]));
          if (overlaps((short) (sprites[index][1]), (short) (sprites[index][2]), (byte) 1, (byte) Math.abs(sprites[index][6])) != 0) {
            sprites[index][8] = 1;
          }
        } else if (sprites[index][5] < 6) {
          line[0] = (short) (sprites[index][1] + sprites[index][3] - cameraX);
          line[1] = (short) (sprites[index][2] - cameraY);
          line[2] = (short) (sprites[index][1] + sprites[index][3] - cameraX);
          line[3] = (short) (sprites[index][2] - cameraY + Math.abs(sprites[index][6]));
          if (overlaps((short) (sprites[index][1] + sprites[index][3]), (short) (sprites[index][2]), (byte) 1, (byte) Math.abs(sprites[index][6])) != 0) {
            sprites[index][8] = 1;
          }
        } else if (sprites[index][5] < 9) {
          line[0] = (short) (sprites[index][1] + 2 * sprites[index][3] - cameraX);
          line[1] = (short) (sprites[index][2] - cameraY);
          line[2] = (short) (sprites[index][1] + 2 * sprites[index][3] - cameraX);
          line[3] = (short) (sprites[index][2] - cameraY + Math.abs(sprites[index][6]));
          if (overlaps((short) (sprites[index][1] + 2 * sprites[index][3]), (short) (sprites[index][2]), (byte) 1, (byte) Math.abs(sprites[index][6])) != 0) {
            sprites[index][8] = 1;
          }
        } else if (sprites[index][5] < 12) {
          line[0] = (short) (sprites[index][1] - cameraX);
          line[1] = (short) (sprites[index][2] - cameraY);
          line[2] = (short) (sprites[index][1] + Math.abs(sprites[index][6]) - cameraX);
          line[3] = (short) (sprites[index][2] - cameraY + Math.abs(sprites[index][6]));
          // The diagonal only trips when the player's centre, playerX plus half the screen width,
          // lies right of x+[3]. Any subState other than -1 skips that condition.
          if (overlaps((short) (sprites[index][1]), (short) (sprites[index][2]), (byte) Math.abs(sprites[index][6]), (byte) Math.abs(sprites[index][6])) != 0 &&
              (playerX + (screenWidth >> 1) > sprites[index][1] + sprites[index][3] || subState != -1)) {
            sprites[index][8] = 1;
          }
        } else if (sprites[index][5] < 15) {
          line[0] = (short) (sprites[index][1] + 2 * sprites[index][3] - cameraX);
          line[1] = (short) (sprites[index][2] - cameraY);
          line[2] = (short) (sprites[index][1] + 2 * sprites[index][3] - Math.abs(sprites[index][6]) - cameraX);
          line[3] = (short) (sprites[index][2] - cameraY + Math.abs(sprites[index][6]));
          // The mirrored diagonal trips only when the player's centre lies left of x+2*[3], again
          // unless subState is not -1.
          if (overlaps((short) (sprites[index][1] + 2 * sprites[index][3] - Math.abs(sprites[index][6])), (short) (sprites[index][2]), (byte) Math.abs(sprites[index][6]), (byte) Math.abs(sprites[index][6])) != 0 &&
              (playerX + (screenWidth >> 1) < sprites[index][1] + 2 * sprites[index][3] || subState != -1)) {
            sprites[index][8] = 1;
          }
        } else if (sprites[index][5] >= 15) {
          sprites[index][5] = 0;
        }

        g.drawLine(line[0], line[1], line[2], line[3]);
      }
    }
  }

  /**
   * Draws the counters as rows of 2-pixel segments on a 3-pixel pitch, each in a frame sized for
   * 10 segments.
   */
  public void paintHud(Graphics g) {
    int startX = 0;
    int startY = 0;
    // Difficulty 0 shows bombCount in red with a small icon, and difficulty 1 shows bonusCount in
    // white. Difficulty 2 or higher shows neither.
    if (difficulty < 2) {
      int energyX = 16;
      int energyY = 4;
      g.setColor(difficulty == 0 ? 16711680 : 16777215);

      // With 10 segments the last one spans x 43 to 44, inside the frame from x 1 to 47. Counts
      // above 10 spill past it.
      for (byte index = 0; index < (difficulty == 0 ? bombCount : bonusCount); index++) {
        g.fillRect(energyX + index * 3, energyY, 2, 4);
      }

      g.drawRect(1, 1, 46, 9);
      if (difficulty == 0) {
        g.drawRect(6, 3, 1, 1);
        g.drawRect(4, 7, 1, 1);
        g.drawRect(8, 7, 1, 1);
        g.setColor(4391680);
        g.drawRect(5, 2, 3, 3);
        g.drawRect(3, 6, 3, 3);
        g.drawRect(7, 6, 3, 3);
      }
    }

    // The hintCount row appears only while attackTimer is exactly 1.
    if (attackTimer == 1) {
      int iconY = 4;
      int iconX = 56;
      g.setColor(255);

      for (byte index = 0; index < hintCount; index++) {
        g.fillRect(iconX + index * 3, iconY, 2, 4);
      }

      g.drawRect(iconX - 2, iconY - 2, 32, 7);
    }

    int healthX = 95;
    int healthY = 4;
    g.setColor(65280);

    // One segment per 10 health, so 100 gives 10 segments, and integer division makes 19 show 1
    // and 9 show none.
    for (byte index = 0; index < health / 10; index++) {
      g.fillRect(healthX + index * 3, healthY, 2, 4);
    }

    g.drawRect(healthX - 2, healthY - 2, 32, 7);
    // At 5 health or less, and with cheat at 0, the game switches to subState 12.
    if (health <= 5 && cheat == 0) {
      subState = 12;
    }
  }
}
