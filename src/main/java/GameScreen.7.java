import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;

// Game canvas: screen state, animation, sprites, level data and collision.
public class GameScreen extends FullCanvas implements Runnable 
{
	public GameMIDlet midlet;
	public short canvasWidth;
	public short canvasHeight;
	public int lastKey = 0;
	public byte gameMode;
	public Font font;

	public static byte levelIndex = 0;
	public static byte extraScore = 0;
	public static byte coins = 0;
	public static short ballBaseY = 0;
	public static short screenWidth = 352;
	public static short screenHeight;
	public static short ballX = 0;
	public static short ballY = 0;

	public static byte animFrame;
	public static byte animDirection;
	public static byte animSubFrame;
	public static byte soundEnabled = 1;
	public static Sound ballFallSound;

	public static byte[] soundBuffer = new byte[50];

	public byte subState;
	public byte actionState;
	public byte frameCount;
	public static byte elapsedTime = 0;

	public short[][] objects;
	public short[][] monsters;
	public long[] objectTimes;
	public byte[] objectFlags;
	public byte[][] monsterFlags;

	/**
	 * -1 means no monster target.
	 */
	public byte targetIndex = -1; 
	public static byte animFlag = 0;
	public int scroll;
	public int scrollY;
	public byte[][] spriteBoxes;
    
  public void tickAnimation() {
  // The ball falls unless there is ground below it or the tile at (0,20) is one of 403 to 406.
  if(isGroundBelow() != 1 && tileAt((byte)0, (byte)20) != 403 && tileAt((byte)0, (byte)20) != 404 && tileAt((byte)0, (byte)20) != 405 && tileAt((byte)0, (byte)20) != 406)
  {
    animFrame = 36;
    // While falling, the ball moves 8 pixels per tick.
    ballY += 8;
    } else {
    	snapToGrid();
    	
    	// Each frame of the sequence is held for 3 ticks. Example: frameCount 7 shows frame 6.
    	if(frameCount >= 0 && frameCount < 3) {
      	  animFrame = 36;
        } else if(frameCount >= 3 && frameCount < 6) {
      	  animFrame = 5;
        } else if(frameCount >= 6 && frameCount < 9) {
      	  animFrame = 6;
        } else if(frameCount >= 9 && frameCount < 12) {
      	  animFrame = 15;
        } else if(frameCount >= 12 && frameCount < 15) {
        	elapsedTime = 0;
      	  animFrame = 60;
        }  else if(frameCount >= 15 && frameCount < 18) {
      	  animFrame = 61;
        } else if(frameCount >= 18 && frameCount < 21) {
      	  animFrame = 62;
        } else if(frameCount >= 21 && frameCount < 24) {
      	  animFrame = 63;
        } else if(frameCount >= 24) {
        	
        if(soundEnabled == 1) {
	    	  stopSounds();
	    	  try {
	    	    if (ballFallSound == null) {
	    	      ballFallSound = loadSound(midlet, "/dead.ott", soundBuffer);
	    	    }
	    	  } catch (Exception e) {}
	    	    
	    	  ballFallSound.play(1); 
	      }
        	
        	animFrame = 63;
        	// The counter is reset to 0 and then incremented below, so the next sequence starts at
        	// 1.
        	frameCount = 0;
        	// death state
        	gameMode = 51;
        	
        }
        
    	frameCount++;	
    }
  }
    
    	/**
    	 * The ball moves 7 pixels up and 4 pixels in the facing direction; animDirection 0 means
    	 * +x.
    	 */
    	public void stepBackward() {
    	ballY -= 7;
    	if(animDirection == 0) {
    		ballX += 4;
    	} else {
    		ballX -= 4;
    	}
    	animFrame = 0;
    	animSubFrame = 0;
    }
    /**
     * Same as stepBackward, except the ball moves 7 pixels down.
     */
    public void stepForward() {
    	ballY += 7;
    	if(animDirection == 0) {
    		ballX += 4;
    	} else {
    		ballX -= 4;
    	}
    	animFrame = 0;
    	animSubFrame = 0;
    }

    public void loadLevel() {
    	// Level 0 leaves the previous arrays in place.
    	if(levelIndex == 0) {
    		return;
    	}
    	LevelData levelData = new LevelData();
    	objects = levelData.loadObjects(levelIndex);
    	monsters = levelData.loadMonsters(levelIndex);
    	// release the loader before collecting
    	levelData = null;
    	System.gc();
    	Runtime.getRuntime().gc();
    	// The per-object and per-monster arrays must match the loaded lengths, because findTarget
    	// and attackNearby index them in step with objects and monsters.
    	objectTimes = new long[objects.length];
    	objectFlags = new byte[objects.length];
    	monsterFlags = new byte[monsters.length][3];
    }
    
    /**
     * id 0 scans objects forward and id 4 scans backward. The first object that qualifies is
     * returned. Otherwise the result is the monster index, or 99 when there is none.
     */
    public byte findTarget(byte id){
    	short dist1;
    	short dist2;
    	byte target = -1;
    	switch(id) {
    		case 0: {
    			// Indices are bytes, so this assumes at most 127 objects.
    			for(byte i = 0; i < objects.length; ++i) {
    				// A monster inside scroll-20 to scroll+168 sets targetIndex, and the last
    				// match in scan order wins. targetIndex is never cleared here, so a value from
    				// an earlier call carries over.
    				if(i < monsters.length && monsters[i][1] >= scroll - 20 && monsters[i][1] <= scroll + 168) {
						if(monsters[i][0] == 1 && monsterFlags[i][2] == 0)
						{
	    					if(ballX + (canvasWidth >> 1) <= monsters[i][1]) {
	    						targetIndex = i;	
	    					}
						}
					}
					
							// While targetIndex is set, both distances come from that monster and
							// not from object i.
							dist1 = getDistX(i);
				    		dist2 = getDistY(i);
				    		if(dist1 > 0 && dist1 < canvasWidth && dist2 > 0 && (dist2 < canvasHeight) &&
				    		((objects[i][0] == 1 && objects[i][9] == 0) 
				    			|| objects[i][0] == 12 || objects[i][0] == 11 ||
				    			objects[i][0] == 24)) {
				    			if((objects[i][0] == 12 && objects[i][7] < 2 && objects[i][5] == 0) 
				    				|| (objects[i][0] == 11 && objects[i][5] == 4 && objects[i][4] == -1))
				    			{
				    					if(ballX + (canvasWidth >> 1) <= objects[i][9] - 16) {
				    						target = i;
				    						return target;
				    					}
				    			} else if(objects[i][0] == 1){
				    				if(ballX + (canvasWidth >> 1) <= objects[i][1] + Math.abs(objects[i][4])) {
				    					target = i;
				    					return target;
				    				}		    			
				    			} else if(objects[i][0] == 24){
				    				if(objects[i][3] == 0) {
				    					if(ballX + (canvasWidth >> 1) <= objects[i][1]) {
				    						target = i;
				    						return target;
				    					}	
				    				}

				    			}		    			 			
				    		}
    				}
    			break;
    		}
    		case 4: {
    			for(byte i = (byte)(objects.length - 1); i >= 0; --i) {
    				if(i < monsters.length && monsters[i][1] >= scroll - 20 && monsters[i][1] <= scroll + 168) {
						if(monsters[i][0] == 1) {
	    					if(ballX + (canvasWidth >> 1) >= monsters[i][1]) {
	    						targetIndex = i;		
	    					}
						}
					}
					
							dist1 = getDistX(i);
				    		dist2 = getDistY(i);
				    		if(dist1 > 0 && dist1 < canvasWidth && dist2 > 0 && (dist2 < canvasHeight) &&
				    		((objects[i][0] == 1 && objects[i][9] == 0) 
				    			|| objects[i][0] == 12 || objects[i][0] == 11 ||
				    			objects[i][0] == 24)) {
				    			if((objects[i][0] == 12 && objects[i][7] < 2 && objects[i][5] == 0) 
				    				|| (objects[i][0] == 11 && objects[i][5] == 4 && objects[i][4] == -1))
				    			{
				    					if(ballX + (canvasWidth >> 1) >= objects[i][9] + 16) {
				    						target = i;
				    						return target;
				    					}
				    			} else if(objects[i][0] == 1){
				    				if(ballX + (canvasWidth >> 1) >= objects[i][1] + Math.abs(objects[i][4])) {
				    					target = i;
				    					return target;
				    				}		    			
				    			} else if(objects[i][0] == 24){
				    				if(objects[i][3] == 0) {
				    					if(ballX + (canvasWidth >> 1) >= objects[i][1]) {
				    						target = i;
				    						return target;
				    					}	
				    				}
				    			}		    			 			
				    		}
    			}
    			break;
    		}
    	}
    	
    	if(targetIndex == -1) return 99;
    	
    	return targetIndex;
    	
    }

    /**
     * A return of 0 means no branch matched, and findTarget rejects that because it requires a
     * distance above 0.
     */
    public short getDistX(byte i) {
    	if(targetIndex >= 0) {
    		if(monsters[targetIndex] != null && monsters[targetIndex][0] == 1) {
    			return(short)(monsters[targetIndex][1] - scroll);
    		}
    	} else {
    		if(objects[i][0] == 1) {
    			return(short)(objects[i][1] + Math.abs(objects[i][4]) - scroll);
    		}
    		if(objects[i][0] == 12) {
    			int width = 25;
    			// Type 12 is measured by field 6 against a width of 25. Example: field 6 = 30
    			// gives objects[i][1] + 25 - scroll.
    			if(objects[i][6] >= 0 && objects[i][6] < width) {
    				return(short)(objects[i][1] + Math.abs(objects[i][6]) - scroll);
    			}
    			if(objects[i][6] >= width && objects[i][6] < (width << 1)) {
    				return(short)(objects[i][1] + width - scroll);
    			}
    			if(objects[i][6] < -width && objects[i][6] >= -(width << 1)) {
    				return(short)(objects[i][1] + Math.abs(objects[i][6]) - width - scroll);
    			}
    			if(objects[i][6] >= -width) {
    				return(short)(objects[i][1] - scroll);
    			}
    		} else if(objects[i][0] == 11) {
    			if(objects[i][7] <= 0) {
    				return(short)(objects[i][9] - scroll);
    			}
    			if(objects[i][3] > 0 && objects[i][3] <= 3) {
    				return(short)(objects[i][9] - 16 - scroll);
    			}
    			if(objects[i][3] > 0) {
    				return(short)(objects[i][9] + 16 - scroll);
    			}
    		} else if(objects[i][0] == 24) {
    			return(short)(objects[i][1] - scroll);
    		}
    	}

    	return 0;
    }
    
    public short getDistY(byte i) {	
    	if(targetIndex >= 0) {
    		if(monsters[targetIndex] != null && monsters[targetIndex][0] == 1) {
    			// The monster's point is taken 16 pixels below its stored y.
    			return(short)((monsters[targetIndex][2] + 16) - scrollY);
    		}
    	} else {
    		if(objects[i][0] == 1) {
    			return(short)(objects[i][2] - scrollY);
    		} else if(objects[i][0] == 12) {
    			int width = 25;
    			if(objects[i][6] >= 0 && objects[i][6] < width) {
        			return(short)((objects[i][2] - scrollY) + 16);
    			} else if(objects[i][6] >= width && objects[i][6] < (width << 1)) {
    				return(short)(objects[i][2] + Math.abs(objects[i][6]) - width - scrollY + 16);	    				
    			} else if(objects[i][6] < -width && objects[i][6] >= -(width << 1)) {
    				return(short)(objects[i][2] + width - scrollY + 16);
    			} else if(objects[i][6] >= -width) {
    				return(short)(objects[i][2] + Math.abs(objects[i][6]) - scrollY + 16);
    			}
    		} else if(objects[i][0] == 11) {
    			return(short)(objects[i][7] > 0 ? objects[i][10] + 24 - scrollY : objects[i][10] + 16 - scrollY);	
    		} else if(objects[i][0] == 24) {
    			return(short)(objects[i][2] - scrollY);	
    		}
    	}
    	
    	return 0;

    }

    public void attackNearby() {
    	for(byte i = 0; i < objects.length; ++i) {	
    		
    		// This equals objects[i][1] >= scroll - 100, so objects up to 100 pixels left of the
    		// view still count.
    		if((objects[i][1] >= scroll || objects[i][1] + 100 >= scroll) && objects[i][1] <= scroll + canvasWidth && objects[i][0] == 1 && objects[i][9] == 0) {
    				
    			byte result = 0;
    				
    			if(extraScore < 1 && extraScore >= 10) {
    				if(extraScore >= 10) {
    					// The probe uses sprite 69 at the screen centre plus the coins offset.
    					// Example: canvasWidth 176 and coins 0 give ballX + 88.
    					result = checkCollision(objects[i][1] + Math.abs(objects[i][4]), objects[i][2], objects[i][5], objects[i][6], ballX + canvasWidth / 2 + coins, ballBaseY, 69, animDirection);
    				}
    			} else {
    				result = checkCollision(objects[i][1] + Math.abs(objects[i][4]), objects[i][2], objects[i][5], objects[i][6], ballX + canvasWidth / 2 + coins, ballBaseY, 69, animDirection);
    			}
    			
    			// Only the first hit is handled per call.
    			if(result > 0) {
    				objects[i][9] = 2;
    				objects[i][7] = 0;
    				break;
    			}
    		}
    	}
    }

    // Bounding-box overlap test; each box is shifted and swapped according to the sprite's transform.
    public byte checkCollision(int x, int y, int spriteId, int transform, int otherX, int otherY, int otherSpriteId, int otherTransform) {
    	byte[] box = spriteBoxes[spriteId];
    	byte width = 0;
    	byte height = 0;
    	switch(transform) {
    		case 0:
    			width = box[0];
    			height = box[1];
    			x -= box[2];
    			y -= box[3];
    			break;
    		case 1:
    			width = box[1];
    			height = box[0];
    			x -= box[1] - box[3];
    			y -= box[2];
    			break;
    		case 2:
    			width = box[0];
    			height = box[1];
    			x -= box[0] - box[2];
    			y -= box[1] - box[3];
    			break;
    		case 3:
    			width = box[1];
    			height = box[0];
    			x -= box[3];
    			y -= box[0] - box[2];
    			break;
    		case 4:
    			width = box[0];
    			height = box[1];
    			x -= box[0] - box[2];
    			y -= box[3];
    			break;
    		case 5:
    			width = box[0];
    			height = box[1];
    			x -= box[2];
    			y -= box[1] - box[3];
    			break;
    		case 6:
    			width = box[1];
    			height = box[0];
    			x -= box[3];
    			y -= box[2];
    			break;
    		case 7:
    			width = box[1];
    			height = box[0];
    			x -= box[1] - box[3];
    			y -= box[0] - box[2];
    			break;
    		default:
    			break;
    	}
    	byte[] otherBox = spriteBoxes[otherSpriteId];
    	byte otherWidth = 0;
    	byte otherHeight = 0;
    	switch(otherTransform) {
    		case 0:
    			otherWidth = otherBox[0];
    			otherHeight = otherBox[1];
    			otherX -= otherBox[2];
    			otherY -= otherBox[3];
    			break;
    		case 1:
    			otherWidth = otherBox[1];
    			otherHeight = otherBox[0];
    			otherX -= otherBox[1] - otherBox[3];
    			otherY -= otherBox[2];
    			break;
    		case 2:
    			otherWidth = otherBox[0];
    			otherHeight = otherBox[1];
    			otherX -= otherBox[0] - otherBox[2];
    			otherY -= otherBox[1] - otherBox[3];
    			break;
    		case 3:
    			otherWidth = otherBox[1];
    			otherHeight = otherBox[0];
    			otherX -= otherBox[3];
    			otherY -= otherBox[0] - otherBox[2];
    			break;
    		case 4:
    			otherWidth = otherBox[0];
    			otherHeight = otherBox[1];
    			otherX -= otherBox[0] - otherBox[2];
    			otherY -= otherBox[3];
    			break;
    		case 5:
    			otherWidth = otherBox[0];
    			otherHeight = otherBox[1];
    			otherX -= otherBox[2];
    			otherY -= otherBox[1] - otherBox[3];
    			break;
    		case 6:
    			otherWidth = otherBox[1];
    			otherHeight = otherBox[0];
    			otherX -= otherBox[3];
    			otherY -= otherBox[2];
    			break;
    		case 7:
    			otherWidth = otherBox[1];
    			otherHeight = otherBox[0];
    			otherX -= otherBox[1] - otherBox[3];
    			otherY -= otherBox[0] - otherBox[2];
    			break;
    		default:
    			break;
    	}
    	// The comparisons are strict, so boxes that only touch edges do not collide. A transform
    	// outside 0 to 7 leaves width and height at 0, so that box can never overlap.
    	if(x + width > otherX && otherX + otherWidth > x && y + height > otherY && otherY + otherHeight > y) {
    		return 1;
    	}
    	return 0;
    }


}
