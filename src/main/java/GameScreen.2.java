import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for every screen of the game. paint() draws whatever the current mode asks for, and the
 * draw methods also move the mode on and advance counters, so each repaint is one animation step.
 */
public class GameScreen extends FullCanvas implements Runnable
{
  public GameMIDlet midlet;
  public short screenWidth;
  public short screenHeight;

  public int lastKey = 0;

  public byte mode;      // 0-loading 1-splash image 2-title image 3-menu 4-text page

  /**
   * Counts splash frames in mode 1. After 50 paints the game moves on to the title.
   */
  public int step;
  public Image image;

  public Font   font;
  public static byte continueFlag = 0; //to determine if "continue" is to be shown on menu screen
  public static byte menuCursor = 1;

  public static byte charIndex = 0;
  public static String[] labels;
  public byte page = 0;

  public static byte levelIndex = 0;
  public static byte health = 100;
  public static byte hintCount = 10;
  public static byte bonus = 0;
  public static long elapsed;
  public byte cheat = 0;
  public static byte coins = 0;
  public static short bonusCounter = 0;
  public static byte difficulty = 2;
  public static short ammo = 20;
  public static short ballX;

  public static long startTime = 0;
  public static long elapsed2 = 0;
  public static long totalScore;
  public static byte maxLevel;
  public static long levelScore;
  public static byte soundOn = 1;
  public static Sound deadSound;
  public static byte[] soundBuffer = new byte[50];
  public byte aboutPage = 0;
  public static byte introFrame = 0;
  public static byte pauseFlag = 0;
  public byte frameCount;
  public byte loadedCount;
  public boolean dirty;
  public byte flashTimer = 0;
  public static String characterNames[] = { "Abi", "Sek", "Var", "Pat", "Kur" };
  /**
   * Kept in the same order as characterNames: entry j of each array makes one row of the table.
   */
  public static long highScores[] = { 2500, 2000, 1500, 1000, 500 };
  public static byte attackTimer = 0;
  public static byte gemCount = 0;
  public static byte coinCount = 0;


  public void paint(Graphics g)
  {
   // Any exception in a screen is swallowed, so a failed frame shows whatever was left in the
   // buffer.
   try {
    if(mode == 0)
      drawLoading(g);
    else if(mode == 1)
    {
        if(image == null)
          image = Image.createImage("/f");
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(image, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        step++;
        // The splash image is dropped and gc is requested before the switch, so mode 2 finds image
        // null and loads "/p" instead.
        if(step >= 50)
        {
          step = 0;
          image = null;
          System.gc();
          mode = 2;
        }
    } else if(mode == 2) {
      if(image == null)
        image = Image.createImage("/p");
      g.drawImage(image, screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);
      g.setColor(0xffffff);
      g.setFont(font);
      g.drawString("Start", 3, screenHeight - 10, Graphics.LEFT | Graphics.TOP);
      if (soundOn == 1) {
		  try {
			// A non-null deadSound means the title tune has already started, so it plays once and
			// not on every repaint.
			if (deadSound == null) {
			  stopSounds();
			  deadSound = loadSound(midlet, "/title.ott", soundBuffer);
			  deadSound.play(0);
			}
		  } catch (Exception e) { }
		}

    } else if(mode == 3){
		    drawMainMenu(g);
    } else if(mode == 4){
		    drawTextPage(g);
    } else if(mode == 5){
		    drawLevelSelect(g);
    } else if(mode == 11){
		    drawHelp(g);
    } else if(mode == 12){
		    drawAbout(g);
    } else if(mode == 13){
		    drawSettings(g);
    } else if(mode == 14){
		    drawHighScores(g);
    } else if(mode == 15){
		    drawResumeMenu(g);
    } else if(mode == 40){
	    try
	    {
		paintFrame(g);
	    } catch(Exception e) {
	    }
    } else if(mode == 50) {
      try{
	      paintGame(g);
      } catch(Exception e){
	      // If the game frame cannot be drawn, the level text page is reloaded and shown.
	      loadText(2, menuCursor);
	      mode = 4; //show the level text again if drawing failed
      }
    } else if(mode == 51){
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setColor(0xffffff);
      g.setFont(font);

      g.drawString("Self destruct activated...", 64, 50, Graphics.HCENTER | Graphics.TOP);
      g.drawString("An honorable death!", 64, 60, Graphics.HCENTER | Graphics.TOP);
      g.drawString("Do you wish to continue?", 64, 70, Graphics.HCENTER | Graphics.TOP);
      g.drawString("Yes", 5, screenHeight -10, Graphics.LEFT | Graphics.TOP);
      g.drawString("No", screenWidth - 3, screenHeight - 10, Graphics.RIGHT | Graphics.TOP);

    } else if(mode == 52){ //level over screen
      g.setFont(font);
      // elapsed2 doubles as a "scored" flag. The score is added to totalScore only on the first
      // paint of this screen, and later paints just redraw it.
      if(elapsed2 == 0){
	      elapsed2 = System.currentTimeMillis();
	      // The time bonus is 500 minus whole seconds, and it only applies while elapsed ms / 100
	      // is under 5000. Example: 90 s, 3 kills, 1 trophy, 2 power-ups and health 80 give 410 +
	      // 60 + 50 + 20 + 800 = 1340.
	      if(((elapsed2 - startTime)/100) < 5000)
		levelScore = (short)(500 - ((elapsed2 - startTime)/1000));
	      levelScore += (short)(gemCount*20 + bonus*50 + coinCount*10 + health*10);
	      totalScore += levelScore;
      }
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setColor(0xffffff);
      g.setFont(font);
      g.drawString("Level Over", (screenWidth / 2), 20, Graphics.HCENTER | Graphics.TOP);
      g.drawString("Kill Bonus : " + (gemCount * 20), (screenWidth / 2), 40, Graphics.HCENTER | Graphics.TOP);
      g.drawString("Trophies Bonus : " + (bonus * 50), (screenWidth / 2), 50, Graphics.HCENTER | Graphics.TOP);
      g.drawString("Power-ups Bonus : " + (coinCount * 10), (screenWidth / 2), 60, Graphics.HCENTER | Graphics.TOP);
      // Seconds under 10 get a leading zero, so 65 s shows as "1 : 05".
      if((((elapsed2-startTime)/1000) % 60) < 10)
        g.drawString("Level Time : " + ((elapsed2-startTime)/1000/60) + " : 0" + (((elapsed2-startTime)/1000) % 60), (screenWidth / 2), 70, Graphics.HCENTER | Graphics.TOP);
      else
        g.drawString("Level Time : " + ((elapsed2-startTime)/1000/60) + " : " + (((elapsed2-startTime)/1000) % 60), (screenWidth / 2), 70, Graphics.HCENTER | Graphics.TOP);
      g.drawString("Health Bonus : " + (health * 10), (screenWidth / 2), 80, Graphics.HCENTER | Graphics.TOP);
      g.drawString("Level Score : " + levelScore, (screenWidth / 2), 90, Graphics.HCENTER | Graphics.TOP);
      g.drawString("Total Score : " + totalScore, (screenWidth / 2), 100, Graphics.HCENTER | Graphics.TOP);
      g.drawString("Select", 5, screenHeight -10, Graphics.LEFT | Graphics.TOP);
    } else if(mode == 53) {
      // nothing is drawn in this mode
    } else if(mode == 60) {
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setColor(255, 255, 255);
      g.setFont(font);
      g.drawString("Loading...", 64, 59, Graphics.HCENTER | Graphics.TOP);
    } else if(mode == 61) {
      drawIntro(g);
    } else if (mode == 89) {
      drawBackground(g);
      g.setFont(font);
      g.setColor(255, 255, 255);
      g.drawString("Congratulations!", getWidth()/2, 30, Graphics.HCENTER | Graphics.TOP);
      g.drawString("You have successfully", getWidth()/2, 40, Graphics.HCENTER | Graphics.TOP);
      g.drawString("hunted down your prey.", getWidth()/2, 50, Graphics.HCENTER | Graphics.TOP);
      g.drawString("You are indeed worthy", getWidth()/2, 60, Graphics.HCENTER | Graphics.TOP);
      g.drawString("of your high ranking", getWidth()/2, 70, Graphics.HCENTER | Graphics.TOP);
      g.drawString("within the tribe!", getWidth()/2, 80, Graphics.HCENTER | Graphics.TOP);
      g.drawString("Menu", 5, screenHeight-10, Graphics.LEFT | Graphics.TOP);
    }
   } catch (Exception e) { }

  }


	/**
	 * Strings in each resource are "~"-terminated, one byte per character, and each byte is
	 * decoded on its own.
	 */
	public void loadText(int textIndex, int levelnum)  //textIndex: 1 -- "/h", 0 -- "/a", otherwise the current level's text from "/l"
	{
		Class ObjClass = this.getClass();
		InputStream FileStream = null;
		byte byteBuffer[];
		String textBuffer = "";
		short index = 0;
		int startPos = 0;
		try {
			if(textIndex == 1){
			  labels = new String[9];
			  FileStream = ObjClass.getResourceAsStream("/h");
			} else if(textIndex == 0){
			  labels = new String[15];
			  FileStream = ObjClass.getResourceAsStream("/a");
			} else {
			  // Each level's block starts at a fixed byte offset in "/l". Level 0 reads from the
			  // start of the file.
			  if(levelIndex == 1)
				  startPos = 240;

			  if(levelIndex == 3)
				  startPos = 756;
        
			  if(levelIndex == 2)
				  startPos = 821;

			  if(levelIndex == 4)
				  startPos = 908;

			  if(levelIndex == 5)
				  startPos = 1098;
        
			  if(levelIndex == 6)
				  startPos = 1192;
	      
			  if(levelIndex == 7)
				  startPos = 1296;
	      
			  FileStream = ObjClass.getResourceAsStream("/l");
			  if(levelIndex != 0)
			    FileStream.skip((long)startPos);
			  // The first byte of the block gives the number of strings, so reading stops once
			  // that many have been filled.
			  labels = new String[FileStream.read()]; //number of strings, read from the first byte
			}

			byteBuffer = new byte[1];
			while(FileStream.read(byteBuffer) != -1){
				// Reading stops when a further string would not fit, so reading from one level's
				// block does not run into the next.
				if(index > labels.length - 1){ //safety check
					FileStream.close();
					FileStream = null;
					textBuffer = "";
					return;
				}

				if((new String(byteBuffer)).equals("~")){
					labels[index] = textBuffer;
					textBuffer = "";
					index++;
				} else {
					textBuffer += new String(byteBuffer);
				}
				}


				FileStream.close();
				FileStream = null;
				textBuffer = "";
				byteBuffer = null;

			} catch (Exception e) {}
	}

  public void drawHelp(Graphics g){
    drawBackground(g);

    g.setColor(255, 255, 255);
    g.setFont(Font.getFont ( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL ));
    g.drawString("Help", getWidth()/2, 4, Graphics.HCENTER | Graphics.TOP);
    g.setFont(Font.getFont ( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL ));

    g.drawString("Menu", 3, getHeight()-2, Graphics.LEFT | Graphics.BOTTOM);

    // Line i of the page comes from labels[page*10+i].
    for(int i = 0; i < labels.length; i++) {
      g.drawString(labels[page*10+i], 3, 15+10*i, Graphics.LEFT | Graphics.TOP);
    }
  }

  public void drawAbout(Graphics g) {
    drawBackground(g);
    g.setColor(255, 255, 255);
    g.setFont(Font.getFont ( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL ));
    g.drawString("About", getWidth()/2, 4, Graphics.HCENTER | Graphics.TOP);
    if (aboutPage == 1) //reached last page
      g.drawString("Menu", 3, getHeight()-2, Graphics.LEFT | Graphics.BOTTOM);
    else {
      g.drawString("Next", 3, getHeight()-2, Graphics.LEFT | Graphics.BOTTOM);
      g.drawString("Menu", getWidth()-3, getHeight()-2, Graphics.RIGHT | Graphics.BOTTOM);
    }
    if (aboutPage < 2) {
      // Page 0 shows labels 0-9 and page 1 shows labels 10-13. Example: 10 - 6*1 = 4 lines.
      for(int i = 0; i < 10-(6* (aboutPage&1)); i++)    //the second page has only four lines
	g.drawString(labels[i+aboutPage*10], screenWidth>>1, 15+10*i, Graphics.HCENTER | Graphics.TOP);
    }
  }

  public void drawSettings(Graphics g) { //mode 13
    String[] buttons = { "Sound Off", "Reset High Scores" };
    drawBackground(g);
    g.setColor(255, 255, 255);
    
    Font font = Font.getFont ( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL );
    g.setFont(font);
    g.drawString("Settings", getWidth()/2, 4, Graphics.HCENTER | Graphics.TOP);

    g.setColor(0xffffff);
    buttons[0] = soundOn==1?"Sound On":"Sound Off"; //update after flag has been set
    for(byte j = 0; j < 2; j++) {
      // Cursor values 1 and 2 select buttons[0] and buttons[1].
      if(menuCursor == j+1) {
	drawHighlightedText(buttons[j], (screenWidth>>1)-(this.font.stringWidth(buttons[j])>>1), 50+j*15, g);
      } else {
	g.setColor(0xffffff);
	g.setFont(this.font);
	g.drawString(buttons[j], 64, 50+j*15, Graphics.HCENTER | Graphics.TOP);
      }
    }

    g.setFont(font);
    g.setColor(0xffffff);
    g.drawString("Select", 5, screenHeight -10, Graphics.LEFT | Graphics.TOP);
    g.drawString("Menu", getWidth()-3, getHeight()-2, Graphics.RIGHT | Graphics.BOTTOM);
  }

  public void drawHighScores(Graphics g) { //mode 14
    drawBackground(g);
    g.setColor(255, 255, 255);
    g.setFont(Font.getFont ( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL ));
    g.drawString("High Scores", getWidth()/2, 4, Graphics.HCENTER | Graphics.TOP);
    
    g.drawString("Name     Score", getWidth()/2, 30, Graphics.HCENTER | Graphics.TOP);
    for(byte j = 0; j < highScores.length; j++) {
	g.drawString(characterNames[j], 3+27, 20+(j+3)*10, Graphics.LEFT | Graphics.TOP);
	g.drawString(highScores[j]+"", 3+77, 20+(j+3)*10, Graphics.LEFT | Graphics.TOP);
    }
    g.drawString("Menu", 3, getHeight()-2, Graphics.LEFT | Graphics.BOTTOM);
  }

  public void drawIntro(Graphics g) {
    try {
    	DirectGraphics g2 = DirectUtils.getDirectGraphics(g);
    	g.setColor(0);
    	g.fillRect(0,0,screenWidth,screenHeight);
    
    	g.setColor(255,255,255);
    	g.drawChar('.', 20, 80, Graphics.LEFT | Graphics.TOP);
    	g.drawChar('.', 100, 20, Graphics.LEFT | Graphics.TOP);
    	g.drawChar('.', 70, 70, Graphics.LEFT | Graphics.TOP);
    	int i = 62;
    	g.setColor(0xffffff);
    	// Three arcs of radius 62, 61 and 59 are centred on the corner, so only a quarter ring
    	// shows. The later black fill hollows out the ring.
    	g.fillArc(-i, -i, i*2, i*2, 0, -90);
    	i = 61;
    	g.setColor(76698);
    	g.fillArc(-i, -i, i*2, i*2, 0, -90);
    	i = 59;
    	g.setColor(0);
    	g.fillArc(-i, -i, i*2, i*2, 0, -90);

    	// The triangle moves one pixel right and up per frame until introFrame reaches 120.
    	g2.fillTriangle(29+introFrame ,100-introFrame, 21+introFrame, 102-introFrame, 27+introFrame, 108-introFrame, 0xFF999999);
    	if (introFrame < 120) introFrame++;
    	if (introFrame >= 40 && introFrame < 120) {
    	  g2.fillTriangle(62-pauseFlag ,60-pauseFlag, 63-pauseFlag, 62-pauseFlag, 64-pauseFlag, 61-pauseFlag, 0xFF00FF99);
    	  pauseFlag++;
    	}

    
    } catch (Exception e) { }

    
    if (introFrame >= 120) {
      System.gc();
      // The "Loading..." mode is painted synchronously before the blocking text load, so it stays
      // on screen while the load runs.
      mode = 60;
      repaint();
      serviceRepaints();
      // Cleared so that drawTextPage runs initLevel once for the new level.
      dirty = false;
      levelIndex = (byte)(menuCursor+1);
      loadText(2, menuCursor);
      mode = 4;
    }
  }

   public void updateTimer() { //timer every second
    // Runs at most once per second. While hints remain they count down, unless cheat is set. At
    // zero, attackTimer is reset every second.
    if((System.currentTimeMillis() - elapsed)/1000 >= 1L) {
      elapsed = System.currentTimeMillis();
      if(hintCount > 0) {
	if(cheat == 0) {
	  hintCount--;
	}
      } else {
	attackTimer = 0;
      }
    }
  }

  public void drawBackground(Graphics g) {
    g.setColor(0x000000);
    g.fillRect(0,0,128,128);

    int[] xPoints = new int[4];
    int[] yPoints = new int[4];
    
     // The panels slide 2 px per frame, reaching 62 after 31 frames, then they stay still.
     if(frameCount < 62)
      frameCount+=2;

    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    
   xPoints[0] = 0+frameCount;
   xPoints[1] = 0+frameCount;
   xPoints[2] = -25+frameCount;
   xPoints[3] = -38+frameCount;
   yPoints[0] = 30;
   yPoints[1] = 47;
   yPoints[2] = 88;
   yPoints[3] = 93;
    dg.fillPolygon(xPoints, 0, yPoints, 0, 4, 0xFF000033 );

   xPoints[0] = 127-frameCount;
   xPoints[1] = 127-frameCount;
   xPoints[2] = 152-frameCount;
   xPoints[3] = 165-frameCount;
    dg.fillPolygon(xPoints, 0, yPoints, 0, 4, 0xFF000033 );

    xPoints[0] = 24;
    xPoints[1] = 39;
    xPoints[2] = 89;
    xPoints[3] = 104;
    yPoints[0] = 135-frameCount+24;
    yPoints[1] = 128-frameCount+24;
    yPoints[2] = 128-frameCount+24;
    yPoints[3] = 135-frameCount+24;
    dg.fillPolygon(xPoints, 0, yPoints, 0, 4, 0xFF000033 );
  }


  public void drawMainMenu(Graphics g){
    drawBackground(g);

    // Menu items appear only once the background slide has finished.
    if(frameCount < 62)
      return;
    String[] menuLabels = { "Continue", "New Game", "Help", "High Scores", "Settings", "About", "Exit"};
    byte y = 0; //top offset of the menu options
    byte x = 0;
    byte i = 0; //used in for loop to draw menu options

    // menuCursor is an index into menuLabels, so 0 is Continue. With Continue shown, New Game sits
    // at 12 + 15 + 2 = 29. Without it, New Game sits at 5 + 15 + 2 = 22.
    if(continueFlag == 1){
	i = 0;   //menu starts at Continue
	y = 12;
    } else { 
	i = 1;   //menu starts at New Game
	y = 5;
    }

    g.setColor(0xffffff);
    for(; i < 7; i++){ //highlighted menu item
      Font font = Font.getFont ( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL );
      if(menuCursor == i){
	drawHighlightedText(menuLabels[i], 64 - font.stringWidth(menuLabels[i])/2, y + i*15 + 2, g);
      } else {
	g.setColor(0xffffff);
	g.setFont(font);
	g.drawString(menuLabels[i], 64, y + i*15 + 2, Graphics.HCENTER | Graphics.TOP);
      }
    }

    g.setFont(Font.getFont ( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL ));
    g.setColor(0xffffff);
    g.drawString("Select", 5, screenHeight -10, Graphics.LEFT | Graphics.TOP);
  }

  public void drawResumeMenu(Graphics g) {
     drawBackground(g);
     String[] menuLabels = { "Training", "New Game", "Resume Game" };
    byte i = 0; //used in for loop to draw menu options
    g.setColor(0xffffff);
    // "Resume Game" is listed only when difficulty is 100 or more.
    for(; i < (difficulty >= 100?3:2); i++){ //highlighted menu item
      Font font = Font.getFont ( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL );
      if(menuCursor == i){
	drawHighlightedText(menuLabels[i], 64 - font.stringWidth(menuLabels[i])/2, 35 + i*15 + 2, g);
      } else {
	g.setColor(0xffffff);
	g.setFont(font);
	g.drawString(menuLabels[i], 64, 35 + i*15 + 2, Graphics.HCENTER | Graphics.TOP);
      }
    }

    g.setColor(0xffffff);
    g.drawString("Select", 5, screenHeight -10, Graphics.LEFT | Graphics.TOP);
    g.drawString("Back", (screenWidth -5), screenHeight -10, Graphics.RIGHT | Graphics.TOP);
  }

  public void drawLevelSelect(Graphics g){
    drawBackground(g);

    String[] labels = {"Base perimeter I", "Base perimeter II", "Subterranean passage", "Communications center", "Tracking unit", "Hover-bots", "Hover-bot boss"};

    g.setFont(font);
    int x = 64, y = 30, yStep = 10;
    // Levels below maxLevel are drawn in white and the rest in grey. The highlighted row is then
    // drawn over the one at menuCursor.
    if(maxLevel <= 0) { maxLevel = 1; } //at least the first level is open
    g.setColor(0xffffff);
    for(byte i = 0; i < maxLevel; i++){
      g.drawString(labels[i], x, y + i * yStep, Graphics.HCENTER | Graphics.TOP);
    }

    g.setColor(0x999999);
    for(byte i = maxLevel; i < labels.length; i++){
      g.drawString(labels[i], x, y + i * yStep, Graphics.HCENTER | Graphics.TOP);
    }

    // Same row formula as the loops above: 30 + index*10.
    drawHighlightedText(labels[menuCursor], 64 - font.stringWidth(labels[menuCursor])/2, 30 + menuCursor * 10, g);

    g.setColor(0xffffff);
    g.drawString("Select", 5, screenHeight -10, Graphics.LEFT | Graphics.TOP);
    g.drawString("Back", screenWidth -5, screenHeight -10, Graphics.RIGHT | Graphics.TOP);

  }

    public void drawTextPage(Graphics g){  //mode 4, level text
      // dirty is cleared by the intro, so initLevel runs on the first paint of the text page only.
      if(!dirty) {
	initLevel();
	dirty = true;
      }
      byte i = 0;
      String menuLabel = "Select";
      Font font = Font.getFont ( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
      g.setColor(0x000000);
      g.fillRect(0, 0, 128, 128);
      g.setFont(font);

      try {
      if(levelIndex == 0) {
	g.setColor(255, 255, 255);
	for(i = 0; i < 10; i++) {
	  g.drawString(labels[i], 64, 10+i*10, Graphics.HCENTER | Graphics.TOP);
	}
      } else if(levelIndex == 1) { //level one
	// Level 1 has three pages. Page 0 shows labels 0-9, page 1 shows labels 10-14, and page 2
	// shows title labels[15] over labels 16-24.
	if(page < 2) { //first two pages of plain text
	  g.setColor(255, 255, 255);
	  for(i = 0; i < (page == 0?10:5); i++) {
	    g.drawString(labels[i+page*10], 64, 15 +i*10, Graphics.HCENTER | Graphics.TOP);
	  }
	} else {
	  drawHighlightedText(labels[15], 64 - font.stringWidth(labels[15])/2, 4, g);
	  g.setColor(255, 255, 255);
	  for(i = 16; i < 25; i++)
	    g.drawString(labels[i], 64, 20 + (i-16)*10, Graphics.HCENTER | Graphics.TOP);
	}
      } else { //level2 and level3 etc..
	// For other levels, labels[0] is the title and the rest start at a per-level height.
	drawHighlightedText(labels[0], (64 - font.stringWidth(labels[0])/2), 4, g);
	g.setColor(255, 255, 255);
	int y = 40;
	if(levelIndex == 4)
	  y = 10;
	if(levelIndex == 5)
	  y = 20;
	if(levelIndex == 6)
	  y = 30;
	for(i = 1; i < labels.length; i++)
	  g.drawString(labels[i], 64, y+i*10, Graphics.HCENTER | Graphics.TOP);
      }
      } catch (Exception e) { }

      if(page < 2 && levelIndex == 1) { //more pages follow
	g.setColor(0);
	// The bottom-right softkey area is blacked out before its label is drawn.
	g.setClip(72,118,100,10);
	g.fillRect(0,0,getWidth(),getHeight());
	g.setColor(0xffffff);
	g.drawString("Next", screenWidth -5, screenHeight -10, Graphics.RIGHT | Graphics.TOP);
      } else {
	g.setColor(0);
	g.setClip(72,118,100,10);
	g.fillRect(0,0,getWidth(),getHeight());
	g.setColor(0xffffff);
	g.drawString(menuLabel, (screenWidth -5), (screenHeight -10), Graphics.RIGHT | Graphics.TOP);
      }

    }

    // draws the text char by char, the char at charIndex in red
    public void drawHighlightedText(String str, int x, int y, Graphics g){
      // The charWidth sums place each glyph where drawString would, so a single character can be
      // coloured on its own.
      Font font = Font.getFont ( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL );
      int pos = 0;

      for(int i = 0; i < str.length(); i++) {
	pos = 0;
	for(int j = 0; j < i; j++)
	  pos += font.charWidth(str.charAt(j));
	if(charIndex == i)
	  g.setColor(255, 0, 0);
	else
	  g.setColor(0xffffff);
	g.setFont(font);
	g.drawChar(str.charAt(i), x + pos, y, Graphics.LEFT | Graphics.TOP);
      }

      // Advances once per call, so repeated paints move the red letter along the text. The index
      // is one static value shared by every highlighted string. After the last character there is
      // one step with no red letter before it wraps to 0.
      charIndex = (charIndex > (byte)(str.length()-1))?(byte)0: ++charIndex;
    }

}
