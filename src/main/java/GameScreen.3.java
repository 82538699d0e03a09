import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas
        implements Runnable
{

    public GameMIDlet midlet;
    public short screenWidth;
    public short screenHeight;
    public byte tileYOffset = 8;
    public int tickCount = 0;
    public byte gameMode;
    public int animCounter;
    public Image loadingImage;
    public static byte screen = 0;
    public static byte level = 0;
    public static byte life = 100;
    public static byte shotState = 0;
    public static byte shotOffsetX = 0;
    public static short shotY = 0;
    public static short shotRange = 352;
    public static byte shotTravel = 0;
    public static byte pattern = 2;
    public static short delay = 20;
    public static short playerX = 0;
    public static short playerY = 0;
    public static byte actionState;
    public static byte moveDir;
    public static byte eventState;
    public byte help = 0;
    public static byte homeKey = 0;
    public byte position = 0;
    public byte margin;
    public static byte keyPressed = 0;
    public short enemies[][];
    public int camera;
    public int camera_;
    public short tiles[];
    public int mapWidth;

    public void drawLoading(Graphics graphics)
    {
        try
        {
            if(loadingImage == null)
                loadingImage = Image.createImage("/il");
        }
        catch(Exception exception) { }
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Anchor 3 is HCENTER | VCENTER, which centres the image on the screen.
        graphics.drawImage(loadingImage, screenWidth / 2, screenHeight / 2, 3);
        // progress bar
        graphics.setColor(255, 255, 255);
        graphics.fillRect(12, 100, 104, 6);
        graphics.setColor(255, 0, 0);
        // animCounter runs from 0 to 26, so the red fill grows 4 pixels per frame up to 104, the
        // full width of the outline at 26.
        graphics.fillRect(12, 100, 4 * animCounter, 6);
        graphics.setColor(255, 255, 0);
        graphics.drawRect(12, 100, 104, 6);
        animCounter++;
        // Reaching 27 ends loading: the image is released and play starts in mode 1.
        if(animCounter == 27)
        {
            loadingImage = null;
            System.gc();
            gameMode = 1;
            screen = 0;
            animCounter = 0;
        }
    }

    public void updateScroller()
    {
        int frame = 69;
        // states 1..9 move the shot right, 11 and above move it left
        if(shotState >= 1 && shotState < 10)
        {
            stepShot();
            if(shotState >= 1 && shotState < 4)
                frame = 0;
            else
            if(shotState >= 4 && shotState < 7)
                frame = 4;
            else
            if(shotState >= 7)
            {
                shotState = 1;
                frame = 0;
            }
            shotState++;
            shotOffsetX += 4;
            short tile = mapUpdated((byte)(shotOffsetX + 15), (byte)0);
            shotTravel += 2;
            // solid tiles cut the shot's range short
            if(tile == 219 || tile == 220 || tile == 247 || tile == 248 || tile == 255 || tile == 275 || tile == 276 || tile == 279 || tile == 280 || tile == 307 || tile == 308 || tile == 311 || tile == 312 || tile == 359 || tile == 361 || tile >= 448 && tile <= 480)
                shotRange = (short)(byte)(shotTravel * 2);
            else
                drawMirrored(playerX + screenWidth / 2 + 15 + shotOffsetX, shotY, 57, 1, frame);
            if(shotTravel == shotRange / 2)
            {
                shotState = 0;
                shotOffsetX = 0;
                shotY = 0;
                shotTravel = 0;
            }
        } else
        if(shotState >= 11)
        {
            stepShot();
            if(shotState >= 11 && shotState < 14)
                frame = 0;
            else
            if(shotState >= 14 && shotState < 17)
                frame = 4;
            else
            if(shotState >= 17)
            {
                shotState = 11;
                frame = 0;
            }
            shotState++;
            shotOffsetX -= 4;
            shotTravel += 2;
            // A leftward shot checks the tile 15 pixels to its left, mirroring the +15 used for a
            // rightward shot.
            short tile = mapUpdated((byte)(shotOffsetX - 15), (byte)0);
            if(tile == 219 || tile == 220 || tile == 247 || tile == 248 || tile == 255 || tile == 275 || tile == 276 || tile == 279 || tile == 280 || tile == 307 || tile == 308 || tile == 311 || tile == 312 || tile == 359 || tile == 361 || tile >= 448 && tile <= 480)
                shotRange = (short)(byte)(shotTravel * 2);
            else
                drawMirrored(playerX + screenWidth / 2 - 15 + shotOffsetX, shotY, 57, 1, frame);
            if(shotTravel == shotRange / 2)
            {
                shotState = 0;
                shotOffsetX = 0;
                shotY = 0;
                shotTravel = 0;
            }
        }
    }

    public void gameIntro()
    {
        if(animCounter >= 0 && animCounter < 20)
        {
            moveRight();
            animCounter++;
        } else
        if(animCounter >= 20 && animCounter < 30)
        {
            // Runs for one tick only: animCounter jumps to 30 below. Four tiles set to 228 on the
            // row under the player, 8 pixels apart; the index is row * mapWidth + column, with
            // tileYOffset used as the 8-pixel tile size.
            tiles[(playerY + 54 + 22) / tileYOffset * mapWidth + (playerX + 64 - 8) / tileYOffset] = 228;
            tiles[(playerY + 54 + 22) / tileYOffset * mapWidth + (playerX + 64) / tileYOffset] = 228;
            tiles[(playerY + 54 + 22) / tileYOffset * mapWidth + (playerX + 64 + 8) / tileYOffset] = 228;
            tiles[(playerY + 54 + 22) / tileYOffset * mapWidth + (playerX + 64 + 16) / tileYOffset] = 228;
            // Redraw the scrolled view so the newly written tiles appear.
            vscroll(camera, camera_, screenWidth, screenHeight);
            animCounter = 30;
        } else
        {
            actionState = 0;
            playerY += 2;
            enemies[0][2] += 2;
            if(playerY >= 183)
                gameMode = 52;
        }
    }

    public void jumpGetUp()
    {
        actionState = 0;
        if(playerY < 53)
        {
            playerY += 2;
            animCounter += 2;
            drawMirrored(23, animCounter, 64, 1, 0);
        } else
        {
            playerY = 53;
            // Columns 14/8..38/8 are tiles 1 to 4 on the row under the sprite's current y.
            tiles[(animCounter + 16) / tileYOffset * mapWidth + 14 / tileYOffset] = 456;
            tiles[(animCounter + 16) / tileYOffset * mapWidth + 22 / tileYOffset] = 456;
            tiles[(animCounter + 16) / tileYOffset * mapWidth + 30 / tileYOffset] = 456;
            tiles[(animCounter + 16) / tileYOffset * mapWidth + 38 / tileYOffset] = 456;
            vscroll(camera, camera_, screenWidth, screenHeight);
            animCounter = 0xff00;
            // Clearing eventState stops drawGame calling jumpGetUp again.
            eventState = 0;
        }
    }

    public void updateMyGuy(byte index)
    {
        switch(level)
        {
        case 3:
            playerY = 133;
            break;

        case 4:
            playerY = 5;
            break;

        default:
            playerY = 117;
            break;
        }
        eventState = 13;
        // enemies[index][3] is a per-tick timer. From 0 to 8 the player walks 2 pixels a tick,
        // with the pose changing every 3 ticks. From 9 to 14 the player stands. At 15 the game
        // switches to mode 52.
        if(enemies[index][3] >= 0 && enemies[index][3] < 3)
        {
            if(moveDir == 0)
                playerX += 2;
            else
                playerX -= 2;
            actionState = 1;
        }
        if(enemies[index][3] >= 3 && enemies[index][3] < 6)
        {
            if(moveDir == 0)
                playerX += 2;
            else
                playerX -= 2;
            actionState = 2;
        }
        if(enemies[index][3] >= 6 && enemies[index][3] < 9)
        {
            if(moveDir == 0)
                playerX += 2;
            else
                playerX -= 2;
            actionState = 3;
        }
        if(enemies[index][3] >= 9 && enemies[index][3] < 12)
            actionState = 0;
        if(enemies[index][3] >= 12 && enemies[index][3] < 15)
            actionState = 0;
        if(enemies[index][3] >= 15)
        {
            gameMode = 52;
            eventState = 0;
        }
        enemies[index][3]++;
        drawMirrored(enemies[index][1], enemies[index][2], 75, 1, 0);
    }

    public void drawGame(Graphics g)
    {
        try
        {
            DirectGraphics gc = DirectUtils.getDirectGraphics(g);
            updateState();
            if(eventState == 17)
                jumpGetUp();
            updateWorld();
            // keyPressed ^ 1 turns 0 into 1 and 1 into 0.
            drawMirrored(playerX + screenWidth / 2, playerY + 54, actionState, keyPressed ^ 1, moveDir);
            updateItems();
            if(pattern == 1)
                drawMirrored(camera + 7, camera_ - 11, 57, 1, 0);
            updateScroller();
            drawTiles(gc, 0, 0);
            drawShot(g);
            if(eventState == -2 || eventState == 15)
                drawAim(g);
            // Drawn after the aim so the dialog sits on top of it. The HUD is drawn last so it
            // covers everything else.
            if(eventState == 15)
                drawDialog(g);
            drawHud(g);
        }
        catch(Exception exception) { }
    }
}
