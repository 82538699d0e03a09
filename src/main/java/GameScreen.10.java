import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that draws the training hints and a tile backdrop. The backdrop lives in a
 * 16-bit pixel buffer that wraps in both directions as the view scrolls.
 */
public class GameScreen extends FullCanvas implements Runnable {

    public GameMIDlet midlet;

    public short screenWidth;

    public int lastKey = 0;

    public int step;

    public static short bonusCounter = 0;
    /**
     * During training this value also picks the weapon. The hints treat 0 as Plasma Caster, 1 as
     * Disc and 2 as Claws.
     */
    public static byte difficulty = 2;
    public static short ammo = 20;
    public static byte animId;
    public static Sound deadSound;

    public byte animFrame;
    public static byte attackTimer = 0;
    public short sprites[][];
    public short enemies[][];
    public long lastShotTimes[];
    public byte heights[];
    public byte elevatorStates[][];
    public byte animFrame2;
    public Font font;

    // Training hints drawn over the play field
    public void drawHint(Graphics g) {
        // The font is set on every call because this method ends by switching to the large title
        // font.
        g.setFont(font);
        g.setColor(0xffffff);

        // Each hint shows only while step is inside a range. handleKey tests the same ranges, so
        // the two methods must change together. Hint lines are 12 pixels apart and centred.
        if (step >= 20 && step < 22) {
            g.drawString("Press 2 to climb.", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
        } else if (step >= 32 && step < 35) {
            if (difficulty == 0) {
                g.drawString("Plasma Caster selected.", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
            } else if (difficulty == 1) {
                g.drawString("Disc selected.", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
            } else {
                g.drawString("Current weapon : Claws.", (screenWidth >> 1), 102, g.TOP|g.HCENTER); 
            }
            g.drawString("Press 0 to cycle weapons.", (screenWidth >> 1), 114, g.TOP|g.HCENTER); 
        } else if (step >= 68 && step < 70) {
            g.drawString("To strike a human,", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
            g.drawString("press 5.", (screenWidth >> 1), 114, g.TOP|g.HCENTER);
        } else if (step >= 80 && step < 82) {
            g.drawString("Press 5 to extract", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
            g.drawString("the trophy.", (screenWidth >> 1), 114, g.TOP|g.HCENTER);
        } else if (step >= 184 && step < 186) {
            if (difficulty == 0) {
                g.drawString("Press 5 to activate", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
                g.drawString("the weapon.", (screenWidth >> 1), 114, g.TOP|g.HCENTER);
            } else {
                g.drawString("Press 0 to select", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
                g.drawString("Plasma Caster.", (screenWidth >> 1), 114, g.TOP|g.HCENTER);
            }
        } else if (step >= 186 && step <= 188) {
            g.drawString("Once activated, the", (screenWidth >> 1), 78, g.TOP|g.HCENTER);
            g.drawString("Plasma Caster will lock", (screenWidth >> 1), 90, g.TOP|g.HCENTER);
            g.drawString("onto the nearest enemy.", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
            g.drawString("Press 5 to Fire.", (screenWidth >> 1), 114, g.TOP|g.HCENTER);
        } else if (step >= 230 && step < 236) {
            g.drawString("Press 8 to crouch.", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
        } else if (step >= 346 && step < 348) {
            if (difficulty == 1) {
                g.drawString("Press 5 to throw.", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
            } else {
                g.drawString("Press 0 to select", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
                g.drawString("Discs.", (screenWidth >> 1), 114, g.TOP|g.HCENTER);
            }
        }
        
        if (step >= 452 && step < 454) {
            g.drawString("Press 2 to jump", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
            g.drawString("past spike pits.", (screenWidth >> 1), 114, g.TOP|g.HCENTER);
        }
        
        if (step >= 472 && step < 474) {
            g.drawString("Press 9 to activate", (screenWidth >> 1), 78, g.TOP|g.HCENTER);
            g.drawString("Cloaking. Helps to run", (screenWidth >> 1), 90, g.TOP|g.HCENTER);
            g.drawString("past enemies without", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
            g.drawString("being detected.", (screenWidth >> 1), 114, g.TOP|g.HCENTER);
        }

        if (step >= 520 && step < 522) {
            if (difficulty == 2) {
                g.drawString("Press 5 to activate", (screenWidth >> 1), 90, g.TOP|g.HCENTER);
                g.drawString("switch. Switches activate", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
                g.drawString("moving railings.", (screenWidth >> 1), 114, g.TOP|g.HCENTER);
            } else {
                g.drawString("Press 0 to switch", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
                g.drawString("to Claws.", (screenWidth >> 1), 114, g.TOP|g.HCENTER);
            }
        } else if (step >= 534) {
            g.drawString("Training completed.", (screenWidth >> 1), 90, g.TOP|g.HCENTER);
            g.drawString("Press Left soft-key", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
            g.drawString("to start mission.", (screenWidth >> 1), 114, g.TOP|g.HCENTER);            
        }

        // The title is drawn last so hint text never covers it.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.setColor(0x000000);
		g.drawString("T R A I N I N G", (screenWidth >> 1), 16, g.TOP|g.HCENTER);
    }

    /**
     * Moves step past the current window only when that window's expected key arrives. Any other
     * key is ignored.
     */
    public void handleKey(int key) {

        // -1 and -2 are FullCanvas's up and down arrow codes. They are accepted alongside keys 2
        // and 8.
        if (step >= 20 && step < 22) {
            // Player must climb the wall
            if (key == -1 || key == KEY_NUM2) {
                step = 22;
                animFrame = 0;
            }

        } else if (step >= 32 && step < 35) {
            // Cycles 0, 1, 2, 0. Each press also advances step, so starting from 32 the window
            // allows at most three presses.
            if (key == KEY_NUM0) {
                if (difficulty < 2) {
                    difficulty ++;
                } else {
                    difficulty = 0;
                }
                step ++;
                animFrame = 0;
            }

        } else if (step >= 68 && step < 70) {
            if (key == KEY_NUM5) {
                step = 70;
                animFrame = 0;
            }

        } else if (step >= 80 && step < 82) {
            if (key == KEY_NUM5) {
                step = 82;
                animFrame = 0;
            }

        } else if (step >= 184 && step < 186) {
            // Key 0 sets the required weapon directly instead of cycling. Key 5 advances only once
            // that weapon is selected. The blocks at 346 and 520 use the same rule for 1 and 2.
            if (key == KEY_NUM0) {
                difficulty = 0;
            }
            if (difficulty == 0 && key == KEY_NUM5) {
                step = 186;
            }

        } else if (step >= 186 && step <= 188) {
            if (key == KEY_NUM5) {
                step = 188;
            }

        } else if (step >= 230 && step < 236) {
            if (key == KEY_NUM8 || key == -2) {
                animId = 39;
                step = 236;
            }

        } else if (step >= 346 && step < 348) {
            if (key == KEY_NUM0) {
                difficulty = 1;
            }
            if (difficulty == 1 && key == KEY_NUM5) {
                step = 348;
            }
        }
        
        if (step >= 452 && step < 454) {
            if (key == KEY_NUM2 || key == -1) {
                step = 454;
            }
        }

        if (step >= 472 && step < 474) {
            if (key == KEY_NUM9) {
                attackTimer = 1;
                step = 474;
            }
        }

        if (step >= 520 && step < 522) {
            if (key == KEY_NUM0) {
                difficulty = 2;
            }
            if (key == KEY_NUM5 && difficulty == 2) {
                step = 522;
            }
        }

    }

 
    // ---------------------------------------------------------------------------------

    public int cameraX, cameraY;

    // tile cache & map (backdrop)
    public byte tileCache[][];
    public byte hitMask[];
    public byte frameBounds[][];
    public short palettes[][];
    public short mapData[];
    public int mapWidth;
    public int mapWidthPixels;
    public int mapHeight;

    private short pixelBuffer[];
    private int dirtyCount;
    private short dirtyRects[];

    private int scrollSpeed, rotation;
    private int bufferWidth, bufferHeight; // buffer size in pixels
    private int bufferTilesW, bonusTimer; // number of entire tiles in the buffer

    /**
     * sw and sh are in tiles, and two spare tiles are added each way. For example, 16 by 14 gives
     * 18 by 16 tiles, a 144 by 128 pixel buffer of 18432 shorts.
     */
    public void allocBuffers(int sw, int sh) {
        bufferTilesW = sw + 2;
        bonusTimer = sh + 2;
        bufferWidth = bufferTilesW << 3;
        bufferHeight = bonusTimer << 3;
        pixelBuffer = new short[bufferWidth * bufferHeight];
        // Each sprite rectangle takes four shorts, so at most 64 can be queued between flushes.
        // The 65th overflows the array.
        dirtyRects = new short[256];
    }

    public void releaseBuffers() {
        pixelBuffer = null;
        dirtyRects = null;
        sprites = null;
        enemies = null;
        lastShotTimes = null;
        heights = null;
        elevatorStates = null;
        // gc is only a request to the VM.
        System.gc();
    }

    /**
     * Redraws a rectangle of the buffer from mapData. x0, y0, w and h are buffer pixels, and the
     * rectangle may wrap past the right or bottom edge. A nonzero compare is the mapData offset of
     * the tile this slot held before. Tiles equal to it are left as they are.
     */
    private void drawTiles(int x0, int y0, int w, int h, int compare) {
        int idx, t;

        // where the wrapping buffer is split, in tiles
        t = (scrollSpeed >> 3) % bufferTilesW;
        final int BR = (rotation >> 3) % bonusTimer;
        final int cbx = t;

        // While scrollSpeed moves through one tile, the split column is converted a band of rows
        // at a time. With bonusTimer 16 and scrollSpeed&7 equal to 4, scy is 8: rows 0 to 7 of
        // column cbx already hold the next map column.
        t = (scrollSpeed & 7) * bonusTimer >> 3;
        final int scy = t;

        // This is the same staged split for the vertical direction, counted in columns of row BR.
        t = (rotation & 7) * bufferTilesW >> 3;
        final int bcx = t;

        // Handy geometry facts:
        //  tile size is 8x8 pixels
        final int TW = 8, TH = 8;

        int cur_r = y0;
        int cur_c;

        // Example: scrollSpeed 80 and 18 columns give cbx 10 and rr 0. Buffer columns 10 to 17
        // show map columns 10 to 17, and columns 0 to 9 show 18 to 27.
        int rr = (scrollSpeed >> 3) - cbx; // map tile at the buffer's origin
        int rc = (rotation >> 3) - BR;

        final byte[][] t_b = tileCache;
        final short[] t_s = pixelBuffer;
        final short[] pal_s = palettes[0];


        while (h > 0) {
            // These are the rows left in the current tile. For cur_r 13 the value is 3.
            int tHeight = TH - (cur_r & (TH - 1));
            // don't overdraw bottom
            if (tHeight > h) { tHeight = h; }

            cur_c = x0;
            int tleft = w;
            while (tleft > 0) {
                int tWidth = TW - (cur_c & (TW - 1));
                if (tWidth > tleft) { tWidth = tleft; }
                tleft -= tWidth;

                int wmap0, wmap1;

                wmap0 = rr + (cur_c >> 3);
                wmap1 = rc + (cur_r >> 3);

                // tiles before the split belong to the next map column / row
                if (cur_c >> 3 < cbx || cur_c >> 3 == cbx && cur_r >> 3 < scy) { wmap0 += bufferTilesW; }

                // Rows before BR, and the staged part of row BR, belong to the map row bonusTimer
                // further down.
                if (cur_r >> 3 < BR || cur_r >> 3 == BR && cur_c >> 3 < bcx) { wmap1 += bonusTimer; }

                final int tmapidx = wmap0 + mapWidth * wmap1;
                int t_no = mapData[tmapidx];
                if (compare != 0)
                {
                    // skip tiles equal to the one at the compared map position
                    if (t_no == mapData[tmapidx + compare]) {
                        cur_c += tWidth;
                        // The rectangle continues at the buffer's left edge.
                        if (cur_c >= bufferWidth) { cur_c -= bufferWidth; }
                        continue;
                    }

                }

                idx = cur_c + bufferWidth * cur_r;
                int cd = 0;

                int sidx = 0;
                int jscip = TW - tWidth;
                int pitch = bufferWidth - tWidth;

                // Tile numbers below hitMask.length are a flat fill with palette index
                // hitMask[t_no], and no pixel data is read for them. A negative t_no (bit 15 set)
                // fails the first test and is treated as flipped.
                if (t_no >= 0 && t_no < hitMask.length) {
                    // single colour tile
                    cd = pal_s[hitMask[t_no & 0x7fff] & 0xff];
                    int hy;
                    // The cases fall through on purpose, so case n writes exactly n pixels.
                    switch (tWidth) {
                        case 8: t_s[idx++] = (short) cd;
                        case 7: t_s[idx++] = (short) cd;
                        case 6: t_s[idx++] = (short) cd;
                        case 5: t_s[idx++] = (short) cd;
                        case 4: t_s[idx++] = (short) cd;
                        case 3: t_s[idx++] = (short) cd;
                        case 2: t_s[idx++] = (short) cd;
                        case 1: t_s[idx++] = (short) cd;
                    }
                    for (hy = 1; hy < tHeight; hy++) {
                        // pitch moves from the end of the written run to the same column on the
                        // next row.
                        idx += pitch;
                        switch (tWidth) {
                            case 8: t_s[idx++] = (short) cd;
                            case 7: t_s[idx++] = (short) cd;
                            case 6: t_s[idx++] = (short) cd;
                            case 5: t_s[idx++] = (short) cd;
                            case 4: t_s[idx++] = (short) cd;
                            case 3: t_s[idx++] = (short) cd;
                            case 2: t_s[idx++] = (short) cd;
                            case 1: t_s[idx++] = (short) cd;
                        }
                    }
                } else if ((t_no & 0x08000) == 0) {
                    // plain tile
                    final byte d[] = t_b[t_no];

                    int trimun = cur_r & (TH - 1);
                    if (trimun != 0) {
                        // skip to this offset
                        sidx += trimun * 8;
                    }
                    int hy;

                    // This is the start column within the tile row. After a run, jscip brings sidx
                    // to the same column on the next row.
                    sidx += cur_c & (TW - 1);
                    switch (tWidth) {
                        case 8: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                        case 7: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                        case 6: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                        case 5: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                        case 4: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                        case 3: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                        case 2: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                        case 1: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                    }
                    sidx += jscip;
                    for (hy = 1; hy < tHeight; hy++) {
                        idx += pitch;
                        switch (tWidth) {
                            case 8: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                            case 7: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                            case 6: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                            case 5: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                            case 4: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                            case 3: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                            case 2: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                            case 1: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                        }
                        sidx += jscip;
                    }
                } else {
                    // horizontally flipped tile
                    final byte d[] = t_b[t_no & 0x7fff];
                    int trimun = cur_r & (TH - 1);

                    if (trimun != 0) {
                        // skip to this offset
                        sidx += trimun * 8;
                    }

                    int hy;
                    // Flipped tiles are read right to left. Starting at column 7 with tWidth 3,
                    // the run reads 7, 6, 5 and leaves sidx at 4. Adding 8+3 reaches column 7 of
                    // the next row.
                    sidx += TW - 1 - (cur_c & (TW - 1));
                    switch (tWidth) {
                        case 8: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                        case 7: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                        case 6: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                        case 5: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                        case 4: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                        case 3: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                        case 2: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                        case 1: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                    }
                    sidx += TW + tWidth;
                    for (hy = 1; hy < tHeight; hy++) {
                        idx += pitch;
                        switch (tWidth) {
                            case 8: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                            case 7: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                            case 6: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                            case 5: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                            case 4: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                            case 3: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                            case 2: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                            case 1: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                        }
                        sidx += TW + tWidth;
                    }
                }

                cur_c += tWidth;
                if (cur_c >= bufferWidth) { cur_c -= bufferWidth; }
            }

            h -= tHeight;
            cur_r += tHeight;
            if (cur_r >= bufferHeight) { cur_r -= bufferHeight; }
        }
    }

    public void drawClipped(int x0, int y0, int w, int h) {

        // The rectangle is clipped to 16 pixels before the camera through bufferWidth after it.
        // Map pixels then become buffer positions by modulo.
        if (x0 < cameraX - 16) {
            w -= cameraX - 16 - x0;
            x0 = cameraX - 16;
        }

        if (x0 + w > cameraX + bufferWidth) {
            w = cameraX + bufferWidth - x0;
        }

        if (w <= 0) { return; }

        if (y0 < cameraY - 16) {
            h -= cameraY - 16 - y0;
            y0 = cameraY - 16;
        }

        if (y0 + h > cameraY + bufferHeight) {
            h = cameraY + bufferHeight - y0;
        }

        if (h <= 0) { return; }

        drawTiles(x0 % bufferWidth, y0 % bufferHeight, w, h, 0);
        return;
    }

    private int clamp(int num, int mn, int mx) {
        if (num < mn) { return mn; }

        if (num > mx) { return mx; }

        return num;
    }

    public void centerView(int x0, int y0) {
        // The camera may run up to 16 pixels past the buffer's range. The buffer origin stays
        // about 8 pixels behind the camera and is clamped so tile reads stay inside the map. The
        // whole buffer is then redrawn.
        cameraX = (short) clamp(x0, 0, mapWidthPixels - bufferWidth + 16);
        cameraY = (short) clamp(y0, 0, mapHeight - bufferHeight + 16);
        scrollSpeed = (short) clamp(x0 - 8, 0, mapWidthPixels - bufferWidth);
        rotation = (short) clamp(y0 - 8, 0, mapHeight - bufferHeight);
        drawTiles(0, 0, bufferWidth, bufferHeight, 0);
    }

    public void scrollView(int sx, int sy) {

        sx = clamp(sx, 0, mapWidthPixels - bufferWidth + 16);

        while (cameraX > sx) {
            int x;
                // & binds looser than -, so this gives the multiple of 8 strictly below cameraX.
                // From 21 toward 5, the steps are 5, 8, then 3.
                x = cameraX - 1 & ~7;

            int dx = cameraX - x;
            if (dx > cameraX - sx) { dx = cameraX - sx; }
            cameraX -= dx;

            // The buffer scrolls only while the camera is in this inner range. Near the map edges
            // only the camera moves.
            if (cameraX >= 8 && cameraX < mapWidthPixels - bufferWidth + 8) {
                scrollSpeed -= dx;

                // d0 to d1 are the pixel rows of the split column that this step converts. With
                // bonusTimer 16, a move from offset 4 to 3 gives rows 48 to 64.
                int d0 = (scrollSpeed & 7) * bonusTimer & ~7;
                int d1 = ((scrollSpeed & 7) + dx) * bonusTimer & ~7;

                // That slot held the map column bufferTilesW to the right, so tiles equal to it
                // are skipped.
                drawTiles((scrollSpeed & ~7) % bufferWidth, d0, 8, d1 - d0, bufferTilesW);
            }
        }

        while (cameraX < sx) {
            int x;
                x = cameraX + 8 & ~7;


            int dx = x - cameraX;
            if (dx > sx - cameraX) { dx = sx - cameraX; }
            cameraX += dx;

            if (cameraX > 8 && cameraX <= mapWidthPixels - bufferWidth + 8) {
                // These are computed before scrollSpeed moves. The old split column is drawn, and
                // the slot held the column bufferTilesW to the left.
                int d0 = (scrollSpeed & 7) * bonusTimer & ~7;
                int d1 = ((scrollSpeed & 7) + dx) * bonusTimer & ~7;
                int ss0 = scrollSpeed;
                scrollSpeed += dx;

                drawTiles((ss0 & ~7) % bufferWidth, d0, 8, d1 - d0, -bufferTilesW);
            }
        }

        sy = clamp(sy, 0, mapHeight - bufferHeight + 16);

        while (cameraY > sy) {
            int y;

                y = cameraY - 1 & ~7;


            int dy = cameraY - y;
            if (dy > cameraY - sy) { dy = cameraY - sy; }
            cameraY -= dy;

            if (cameraY >= 8 && cameraY < mapHeight - bufferHeight + 8) {
                rotation -= dy;

                int d0 = (rotation & 7) * bufferTilesW & ~7;
                int d1 = ((rotation & 7) + dy) * bufferTilesW & ~7;

                // A row slot held the map row bonusTimer tiles below, which is mapWidth*bonusTimer
                // entries away.
                drawTiles(d0, (rotation & ~7) % bufferHeight, d1 - d0, 8, mapWidth * bonusTimer);
            }
        }

        while (cameraY < sy) {
            int y;

                y = cameraY + 8 & ~7;


            int dy = y - cameraY;
            if (dy > sy - cameraY) { dy = sy - cameraY; }
            cameraY += dy;

            if (cameraY > 8 && cameraY <= mapHeight - bufferHeight + 8) {
                int d0 = (rotation & 7) * bufferTilesW & ~7;
                int d1 = ((rotation & 7) + dy) * bufferTilesW & ~7;
                int ss0 = rotation;
                rotation += dy;

                drawTiles(d0, (ss0 & ~7) % bufferHeight, d1 - d0, 8, -mapWidth * bonusTimer);
            }
        }
    }

    /**
     * frameBounds[tid] starts with width, height, anchor x and anchor y, followed by width*height
     * palette indices row by row. Modes 0 to 7 set the read start and step for each flip or
     * rotation. Modes 1, 3, 6 and 7 swap width and height. Any other mode leaves w at 0, so
     * nothing is drawn.
     */
    public void drawTransformedSprite(int x0, int y0, int tid, int paid, int mode) {
        final byte T_TILES[] = frameBounds[tid];
        final short PAL[] = palettes[paid];

        // drawn size, anchor offset and source steps for the chosen transform
        int w = 0, h = 0;
        int dx = 0, dy = 0;
        int stepX = 0, stepY = 0;
        int idx = 0;
        int t;

        switch (mode) {
            case 0:
                w = T_TILES[0];
                h = T_TILES[1];
                dx = T_TILES[2];
                dy = T_TILES[3];
                stepX = 1;
                stepY = w;
                idx = 0;
                break;

            case 1:
                w = T_TILES[1];
                h = T_TILES[0];
                dx = T_TILES[1] - T_TILES[3];
                dy = T_TILES[2];
                stepX = -h;
                stepY = 1;
                // Mode 1 starts at the bottom-left source pixel. Each drawn row reads one source
                // column upward.
                idx = T_TILES[0] * (T_TILES[1] - 1);
                break;

            case 2:
                w = T_TILES[0];
                h = T_TILES[1];
                dx = T_TILES[0] - T_TILES[2];
                dy = T_TILES[1] - T_TILES[3];
                stepX = -1;
                stepY = -w;
                idx = T_TILES[0] * T_TILES[1] - 1;
                break;

            case 3:
                w = T_TILES[1];
                h = T_TILES[0];
                dx = T_TILES[3];
                dy = T_TILES[0] - T_TILES[2];
                stepX = h;
                stepY = -1;
                idx = T_TILES[0] - 1;
                break;

            case 4:
                w = T_TILES[0];
                h = T_TILES[1];
                stepX = -1;
                stepY = w;
                dx = T_TILES[0] - T_TILES[2];
                dy = T_TILES[3];
                idx = T_TILES[0] - 1;
                break;

            case 5:
                w = T_TILES[0];
                h = T_TILES[1];
                dx = T_TILES[2];
                dy = T_TILES[1] - T_TILES[3];
                stepX = 1;
                stepY = -w;
                idx = T_TILES[0] * (T_TILES[1] - 1);
                break;

            case 6:
                w = T_TILES[1];
                h = T_TILES[0];
                dx = T_TILES[3];
                dy = T_TILES[2];
                stepX = h;
                stepY = 1;
                idx = 0;
                break;

            case 7:
                w = T_TILES[1];
                h = T_TILES[0];
                dx = T_TILES[1] - T_TILES[3];
                dy = T_TILES[0] - T_TILES[2];
                stepX = -h;
                stepY = -1;
                idx = T_TILES[0] * T_TILES[1] - 1;
                break;

            default:
                break;
        }

        x0 = x0 - dx;
        y0 = y0 - dy;

        if (x0 < cameraX) {
            // Skipped columns advance the source index by stepX.
            idx += (cameraX - x0) * stepX;
            w -= cameraX - x0;
            x0 = cameraX;
        }

        // Sprites are clipped to the camera through bufferWidth after it.
        if (x0 + w > cameraX + bufferWidth) {
            w = cameraX + bufferWidth - x0;
        }

        if (w <= 0) { return; }

        if (y0 < cameraY) {
            idx += (cameraY - y0) * stepY;
            h -= cameraY - y0;
            y0 = cameraY;
        }

        if (y0 + h > cameraY + bufferHeight) {
            h = cameraY + bufferHeight - y0;
        }

        if (h <= 0) { return; }

        // position inside the wrapping buffer
        x0 %= bufferWidth;
        y0 %= bufferHeight;

        int ridx = idx + 4; // skip header

        int y = y0;
        // part of a row before and after the buffer's right edge
        int firstW, wrapW = 0;

        // A row that crosses the buffer's right edge is drawn in two parts.
        if (x0 + w > bufferWidth) {
            firstW = bufferWidth - x0;
            wrapW = w - firstW;
        } else {
            firstW = w;
        }

        for (int tw = 0; tw < h; tw++) {
            if (y >= bufferHeight) { y -= bufferHeight; }

            idx = x0 + y * bufferWidth;
            int de = idx + firstW;
            while (idx < de) {
                // Index 0 is transparent.
                if ((t = T_TILES[ridx]) != 0) {
                    pixelBuffer[idx] = PAL[t & 0x00ff];
                }
                idx++;
                ridx += stepX;
            }
            // The second part continues at column 0 of the same buffer row.
            idx -= bufferWidth;
            de = idx + wrapW;
            while (idx < de) {
                if ((t = T_TILES[ridx]) != 0) {
                    pixelBuffer[idx] = PAL[t & 0x00ff];
                }
                idx++;
                ridx += stepX;
            }
            y++;
            // This undoes the w column steps and moves one source row.
            ridx += stepY - w * stepX;
        }

        // Pushed as h, w, y0, x0, in clipped buffer coordinates, so that flushDirty's pops come
        // out as drawTiles(x0, y0, w, h).
        dirtyRects[dirtyCount++] = (short) h;
        dirtyRects[dirtyCount++] = (short) w;
        dirtyRects[dirtyCount++] = (short) y0;
        dirtyRects[dirtyCount++] = (short) x0;
    }

    public void flushDirty() {
        while (dirtyCount > 0) {
            // Java evaluates arguments left to right, so the first pop is x0. Rectangles restore
            // the background newest first.
            drawTiles(dirtyRects[--dirtyCount], dirtyRects[--dirtyCount], dirtyRects[--dirtyCount], dirtyRects[--dirtyCount], 0);
        }
    }

    public void blitBuffer(DirectGraphics g, int ox, int oy) {
        int ty, px;

        // The wrapped buffer is drawn at up to four offsets so its parts line up on screen. With
        // cameraX 20 and bufferWidth 144, copies go at -20 and 124. 444 is the 4-4-4 RGB ushort
        // format.
        for (ty = -cameraY % bufferHeight; ty < bufferHeight - 16; ty += bufferHeight) {
            for (px = -cameraX % bufferWidth; px < bufferWidth - 16; px += bufferWidth) {
                g.drawPixels(pixelBuffer, false, 0, bufferWidth, ox + px, oy + ty, bufferWidth, bufferHeight, 0, 444);
            }
        }
    }


}
