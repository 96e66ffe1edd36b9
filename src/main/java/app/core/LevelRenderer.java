package app.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* The main rendering engine for the game's levels and environments.
* Draws the isometric level map, its objects and units.
*/
public final class LevelRenderer {
   /**
   * Sprite type indexes that get special marker rules.
   */
  public static final int[] specialTypes = {1, 2, 12, 13};
  
  /**
  * The level configuration map containing all tile layouts for the game levels.
  */
 public static final int[][][] levelMap = MapData.levels;
  
  /**
   * The main grid of all visually instantiated entities on the map.
   */
  public static Sprite[][] sprites = new Sprite[16][6];
  
  /**
  * Set while units are drawn on a tile; cleared when a unit stands on a type 29 tile.
  */
 public static boolean tileFree = false;
 
 /**
  * The off-screen canvas back-buffer for fast pre-rendering.
  */
 public static Image buffer = null;
 
 /**
  * The graphics context for the off-screen back-buffer.
  */
 public static Graphics bufferGraphics = null;
 
 /**
  * The base X coordinate for isometric map rendering.
  */
 public static int baseX;
 
 /**
  * The base Y coordinate for isometric map rendering.
  */
 public static int baseY;
 
 /**
  * Array holding the number of units spawned per type for the current level.
  */
 public static int[] spawnCounts = new int[]{1, 1, 1};
 
 /**
  * The calculated screen-space draw X coordinate for the current tile.
  */
 public static int drawX;
 
 /**
  * The calculated screen-space draw Y coordinate for the current tile.
  */
 public static int drawY;
 
 /**
  * The type ID of the tile currently being processed.
  */
 public static int currentType = 0;
 
 /**
  * The sprite type index of the tower currently being drawn.
  */
 public static int effectIndex = -1;
 
 /**
  * A boolean flag to control whether a spawn or location marker should be drawn.
  */
 public static boolean showMarker = false;
 
 /**
  * The vertical scroll offset applied during rendering.
  */
 public static int scrollOffset = 0;
 
 /**
  * Temporary pointer to the unit currently chosen as the rendering target.
  */
 public static Recorder targetUnit = null;
 
 /**
  * A boolean flag to track if an asset was successfully drawn.
  */
 public static boolean iconDrawn = false;
  
  /**
  * Builds the offscreen level buffer.
  * Pre-draws all static map tiles and resets enemy spawn tables and active sprite lists.
  */
 public static void  buildLevel(int levelIndex)
 {
  //Base calculations for centering the isometric map on screen
     baseX = 120;
     
     //Adjust vertical position based on game cursor setting and level height
     if (CodeTables.cursor == 1) {
         if (levelIndex == 0) {
             if (GameState2.transitionStage != -1) {
                 // With transitionStage not -1 on level 0, the header height comes from entry 3 instead of
                 // entry levelIndex / 5, which for level 0 would be entry 0.
                 baseY = (320 - levelMap[levelIndex][0].length * 10) / 2 - CodeTables.headerBox[3];
             } else {
                 // levelIndex / 5 picks one header height per group of five levels, so levels 0 to
                 // 4 share entry 0 and levels 5 to 9 share entry 1.
                 baseY = (320 - levelMap[levelIndex][0].length * 10) / 2 - CodeTables.headerBox[levelIndex / 5];
             }
         } else {
             baseY = (320 - levelMap[levelIndex][0].length * 10) / 2 - CodeTables.headerBox[levelIndex / 5];
         }
     } else {
         // Centers the map vertically, since each map row and each column adds 10 pixels of
         // height; a map 12 wide gives (320 - 120) / 2 = 100 before the header is subtracted.
         baseY = (320 - levelMap[levelIndex][0].length * 10) / 2 - CodeTables.headerBox[levelIndex / 5];
     }
     
     //Clean up previous frame's buffer if it exists
     if (buffer != null) {
         buffer = null;
     }
     
     //Create the primary offscreen drawing buffer (240x320)
     try {
         // If creating the image throws, the exception is swallowed and bufferGraphics keeps its
         // previous value, which is null on the first build.
         buffer = Image.createImage(240, 320);
         bufferGraphics = buffer.getGraphics();
     } catch (Exception e) { }
     
     //Fill the background with a solid layout color
     bufferGraphics.setColor(MenuScreen.colors[MenuScreen.playCursor]);
     // The clip is pushed and popped around the fill so the rest of the buffer drawing starts from
     // the same clip state.
     SalonRenderer.pushClip(0, 0, 240, 320, bufferGraphics);
     SalonRenderer.fillRect(0, 0, 240, 320, bufferGraphics);
     SalonRenderer.popClip(bufferGraphics);
     
     //Loop through the level tiles and render the static tile textures
     for (int r = 0; r < levelMap[levelIndex].length; r++) {
         for (int c = 0; c < levelMap[levelIndex][r].length; c++) {
             //Only draw non-empty structural tiles and environment tiles
             if ((levelMap[levelIndex][r][c] >= 30 && levelMap[levelIndex][r][c] <= 34) || Math.abs(levelMap[levelIndex][r][c]) <= 11) {
                 // Isometric projection: each column step moves 20 right and 10 down, each row
                 // step 20 left and 10 down; tile (r=1, c=2) lands at (baseX + 20, baseY + 30).
                 drawTile(levelMap[levelIndex][r][c], baseX + 20 * c - 20 * r, baseY + 10 * c + 10 * r, bufferGraphics);
             }
         }
     }
     
     //Clean up old sprites and enemy objects from the previous level
     for (int i = 0; i < sprites.length; i++) {
         for (int j = 0; j < sprites[i].length; j++) {
             // All slots are cleared before the map scan so that sprites from the previous level
             // never stay in the grid.
             sprites[i][j] = null;
         }
     }
     for (int i = 0; i < Enemies.enemies.length; i++) {
         Enemies.enemies[i] = null;
     }
     
     //Reset enemy spawn tracking counters
     for (int i = 0; i < spawnCounts.length; i++) {
         // Counts are copied rather than referenced, because the spawn cases below decrement them
         // and the table row has to stay intact for the next build of the level.
         spawnCounts[i] = Enemies.spawnTable[levelIndex][i];
     }
     
     //Iterate the map data to instantiate active map objects
     for (int r = 0; r < levelMap[levelIndex].length; r++) {
         for (int c = 0; c < levelMap[levelIndex][r].length; c++) {
             // Math.abs makes mirrored (negative) and normal tiles create the same object.
             switch (Math.abs(levelMap[levelIndex][r][c])) {
                 default:
                     break;
                     
                 case 15:
                     GameState.add(sprites[1], new Sprite(1, r, c));
                     break;
                 case 16:
                     GameState.add(sprites[1], new Sprite(2, r, c));
                     break;
                 case 22:
                     GameState.add(sprites[3], new Sprite(4, r, c));
                     break;
                 case 23:
                     GameState.add(sprites[2], new Sprite(3, r, c));
                     break;
                 case 26:
                     GameState.add(sprites[8], new Sprite(10, r, c));
                     break;
                 case 29:
                     GameState.add(sprites[6], new Sprite(8, r, c));
                     break;
                 case 35:
                     GameState.add(sprites[0], new Sprite(0, r, c));
                     break;
                     
                 //Tiles that also spawn enemies while the level's counters allow
                 case 12:
                     GameState.add(sprites[4], new Sprite(5, r, c));
                     // Once a type's counter reaches zero, later tiles of that kind still get
                     // their sprite but no enemy, so enemies go to the first matching tiles in
                     // row-major order.
                     if (spawnCounts[2] > 0) {
                         GameState.add(Enemies.enemies, new Enemies(2, r, c, false));
                         spawnCounts[2]--;
                     }
                     break;
                 case 13:
                     GameState.add(sprites[5], new Sprite(7, r, c));
                     if (spawnCounts[1] > 0) {
                         GameState.add(Enemies.enemies, new Enemies(0, r, c, false));
                         spawnCounts[1]--;
                     }
                     break;
                 case 14:
                     GameState.add(sprites[5], new Sprite(6, r, c));
                     if (spawnCounts[1] > 0) {
                         GameState.add(Enemies.enemies, new Enemies(0, r, c, false));
                         spawnCounts[1]--;
                     }
                     break;
                     
                 case 17:
                     if (spawnCounts[0] > 0) {
                         // Type 17 tiles spawn an airborne enemy (last argument true) and add no
                         // sprite.
                         GameState.add(Enemies.enemies, new Enemies(3, r, c, true));
                         spawnCounts[0]--;
                     }
                     break;
                     
                 //Tower tiles
                 case 43:
                 case 46:
                     // Each pair of tower codes (43/46, 44/47, 45/48) shares one sprite type; the
                     // two codes differ only in the base tile that drawTowerIcon draws.
                     GameState.add(sprites[9], new Sprite(11, r, c));
                     break;
                 case 44:
                 case 47:
                     GameState.add(sprites[10], new Sprite(12, r, c));
                     break;
                 case 45:
                 case 48:
                     GameState.add(sprites[11], new Sprite(13, r, c));
                     break;
             }
         }
     }
     
     //Add extra sprites without a map position from specific levels on
     if (levelIndex >= 2) {
         // Sprites 15 and 14 are placed at row and column -1, so no map tile matches them; they
         // exist only for the overlay lists.
         GameState.add(sprites[13], new Sprite(15, -1, -1));
     }
     if (levelIndex >= 6) {
         GameState.add(sprites[12], new Sprite(14, -1, -1));
     }
 }
  
  /**
  * Executes the layered composite rendering loop of the current level.
  * Iterates through isometric tile coordinates from back-to-front, drawing
  * enemies, dynamic tiles, towers and units.
  */
 public static void drawLevel(int levelIndex, Graphics g, Recorder[] units)
 {
  //Blit the cached static map just once
     SalonRenderer.drawImage(buffer, 0, 0, 0, g);
     
     //Iterate the isometric map grid to paint dynamic components
     for (int r = 0; r < levelMap[levelIndex].length; r++) {
         for (int c = 0; c < levelMap[levelIndex][r].length; c++) {
             //Calculate standard isometric screen projection
             drawX = baseX + 20 * c - 20 * r;
             drawY = baseY + 10 * c + 10 * r;
             currentType = Math.abs(levelMap[levelIndex][r][c]);
             
             //Draw active enemies situated on this particular tile coordinate
             if ((levelMap[levelIndex][r][c] < 30 || levelMap[levelIndex][r][c] > 34) && currentType > 11 && currentType != 14) {
                 // The scan stops at the first null slot, so it relies on the enemy array being
                 // packed from index 0.
                 for (int i = 0; i < Enemies.enemies.length && Enemies.enemies[i] != null; i++) {
                     if (Enemies.enemies[i].row == r && Enemies.enemies[i].col == c) {
                         Enemies.enemies[i].draw(g, levelMap[levelIndex][r][c]);
                     }
                 }
             }
             
             //Render the dynamic tile
             if ((currentType < 30 || currentType > 34) && currentType > 11) {
                 if (currentType == 41) {
                     //Alternate the tile's frames
                     if (GameState2.tick % 2 == 0) {
                         if (!GameState2.waveDone) {
                             drawTile(levelMap[levelIndex][r][c], drawX, drawY, g);
                         } else {
                             // The sign of the map value is kept so the alternate frame 42 is
                             // mirrored the same way as the tile it replaces.
                             drawTile((levelMap[levelIndex][r][c] > 0 ? 1 : -1) * 42, drawX, drawY, g);
                         }
                     } else if (levelMap[levelIndex][r][c] > 0) {
                         // On odd ticks image 79 is drawn directly, and mirrored tiles use its
                         // 50x24 region with transform 2, which is horizontal mirroring.
                         SalonRenderer.drawImageById(79, drawX - 30, drawY - 5, 36, g);
                     } else {
                         SalonRenderer.drawImageRegionById(79, 0, 0, 50, 24, 2, drawX - 20, drawY - 5, 36, g);
                     }
                 } else if (currentType >= 43 && currentType <= 48) {
                     //Tower tiles
                     drawTowerIcon(g, levelIndex, r, c);
                 } else {
                     drawTile(levelMap[levelIndex][r][c], drawX, drawY, g);
                 }
             }
             
             //Draw the units standing on this tile
             if ((levelMap[levelIndex][r][c] < 30 || levelMap[levelIndex][r][c] > 34) && currentType > 11) {
                 // The flag stays true unless a unit stands on a type 29 tile; the overlay check
                 // below reads it for that tile.
                 tileFree = true;
                 // Like the enemy loop, this scan stops at the first null unit.
                 for (int i = 0; i < units.length && units[i] != null; i++) {
                     if (units[i].row == r && units[i].col == c) {
                         units[i].paintBars(g, levelMap[levelIndex][r][c]);
                         units[i].paintBody(g, levelMap[levelIndex][r][c]);
                         units[i].paintTop(g, levelMap[levelIndex][r][c]);
                         if (currentType == 29) {
                             tileFree = false;
                         }
                     }
                 }
             }
             
             //Draw enemies on tiles 14 and 12 after the units
             if (currentType == 14 || currentType == 12) {
                 for (int i = 0; i < Enemies.enemies.length; i++) {
                     // On type 12 tiles only airborne enemies are drawn at this point, so ground
                     // enemies there appear only in the earlier, behind-the-tile pass.
                     if (Enemies.enemies[i] != null && (currentType != 12 || Enemies.enemies[i].airborne) && Enemies.enemies[i].row == r && Enemies.enemies[i].col == c) {
                         Enemies.enemies[i].draw(g, levelMap[levelIndex][r][c]);
                     }
                 }
             }
             
             //Overlay for a type 29 tile without a unit on it
             if (currentType == 29 && tileFree) {
                 // The mirror test compares against 1 rather than 0, so a map value of exactly 1
                 // gets the negative offset.
                 SalonRenderer.drawImageRegionById(CodeTables.outlineRects[1][4], CodeTables.outlineRects[1][0], CodeTables.outlineRects[1][1], CodeTables.outlineRects[1][2], CodeTables.outlineRects[1][3], levelMap[levelIndex][r][c] > 0 ? 0 : 2, drawX + (levelMap[levelIndex][r][c] > 1 ? 1 : -1) * CodeTables.outlineRects[1][5], drawY + CodeTables.outlineRects[1][6], 33, g);
             }
         }
     }
     
     if (GameState2.retreatMode) {
         drawStationMarkers(g);
     }
     
     //Draw the units in the foreground
     for (int i = 0; i < units.length; i++) {
         if (units[i] != null) {
        	    if (i == 0) {
        	        // The clip is started once before the first unit's body so that every later
        	        // foreground unit is drawn inside it.
        	        Recorder.beginClip(g);
        	    }
        	    
        	    units[i].paintBody(g);
        	    
        	    // Marker above the first unit, bobbing with the frame counter
        	    if (i == 0) {
        	        // tick % 7 moves the marker down 0 to 6 pixels and back to 0, which makes the
        	        // bob.
        	        SalonRenderer.drawImageById(76, units[0].screenX, units[0].screenY - 10 + (GameState2.tick % 7), 33, g);
        	    }
        	    
        	    units[i].paintBars(g);
         }
     }
 }
   
   /**
    * Renders a tower tile, its header and the state icon of the tower's unit.
    */
   private static void drawTowerIcon(Graphics g, int levelIndex, int row, int col) {
       // Called only for types 43 to 48, so the range check repeats that same guard.
       if (Math.abs(levelMap[levelIndex][row][col]) >= 43 && Math.abs(levelMap[levelIndex][row][col]) <= 48) {
           switch (Math.abs(levelMap[levelIndex][row][col])) {
               default:
                   break;
               case 43:
               case 44:
               case 45:
                   // Codes 43 to 45 stand on base tile 8 and codes 46 to 48 on base tile 11,
                   // keeping the sign for mirroring.
                   drawTile(levelMap[levelIndex][row][col] > 0 ? 8 : -8, drawX, drawY, g);
                   break;
               case 46:
               case 47:
               case 48:
                   drawTile(levelMap[levelIndex][row][col] > 0 ? 11 : -11, drawX, drawY, g);
                   break;
           }
           switch (Math.abs(levelMap[levelIndex][row][col])) {
               default:
                   break;
               case 43:
               case 46:
                   // effectIndex selects the sprite list of this tower's type, matching where
                   // buildLevel stored it (sprites[9] to sprites[11]).
                   effectIndex = 9;
                   SalonRenderer.drawImageRegionById(9, CodeTables.metricTable[19][0], CodeTables.metricTable[19][1], CodeTables.metricTable[19][2], CodeTables.metricTable[19][3], 0, drawX + (levelMap[levelIndex][row][col] > 1 ? 1 : -1) * 8, drawY - 45, 3, g);
                   break;
               case 44:
               case 47:
                   effectIndex = 10;
                   SalonRenderer.drawImageRegionById(9, CodeTables.metricTable[20][0], CodeTables.metricTable[20][1], CodeTables.metricTable[20][2], CodeTables.metricTable[20][3], 0, drawX + (levelMap[levelIndex][row][col] > 1 ? 1 : -1) * 8, drawY - 45, 3, g);
                   break;
               case 45:
               case 48:
                   effectIndex = 11;
                   SalonRenderer.drawImageRegionById(9, CodeTables.metricTable[21][0], CodeTables.metricTable[21][1], CodeTables.metricTable[21][2], CodeTables.metricTable[21][3], 0, drawX + (levelMap[levelIndex][row][col] > 1 ? 1 : -1) * 8, drawY - 45, 3, g);
                   break;
           }
           // Only the first sprite of the type is checked, so every tower of one type shows the
           // same state icon.
           if (effectIndex != -1 && sprites[effectIndex][0] != null) {
               // Three states: no unit attached, a flagged unit, and any other unit, each with its
               // own anchorTable region.
               if (sprites[effectIndex][0].unit == null) {
                   SalonRenderer.drawImageRegionById(78, CodeTables.anchorTable[10][0], CodeTables.anchorTable[10][1], CodeTables.anchorTable[10][2], CodeTables.anchorTable[10][3], levelMap[levelIndex][row][col] > 0 ? 0 : 2, drawX + (levelMap[levelIndex][row][col] > 1 ? 1 : -1) * 8, drawY - 65, 3, g);
               } else if (sprites[effectIndex][0].unit.flagged) {
                   SalonRenderer.drawImageRegionById(78, CodeTables.anchorTable[9][0], CodeTables.anchorTable[9][1], CodeTables.anchorTable[9][2], CodeTables.anchorTable[9][3], levelMap[levelIndex][row][col] > 0 ? 0 : 2, drawX + (levelMap[levelIndex][row][col] > 1 ? 1 : -1) * 8, drawY - 65, 3, g);
               } else {
                   SalonRenderer.drawImageRegionById(78, CodeTables.anchorTable[8][0], CodeTables.anchorTable[8][1], CodeTables.anchorTable[8][2], CodeTables.anchorTable[8][3], levelMap[levelIndex][row][col] > 0 ? 0 : 2, drawX + (levelMap[levelIndex][row][col] > 1 ? 1 : -1) * 8, drawY - 65, 3, g);
               }
           }
       }
   }
   
   /**
    * Blits a textured asset map tile fragment from the layer registry into a drawing graphics context.
    * Negative tile types are drawn mirrored.
    */
  private static void drawTile(int tileType, int x, int y, Graphics g)
  {
      if (tileType != 0) {
          try {
              // Table rows are indexed by |tileType| - 1, so type 1 reads row 0. Mirrored tiles
              // use columns 3 and 2 of tileOffsets for the x offset and anchor, instead of 1 and
              // 0. Any bad index is swallowed, so nothing is drawn.
              SalonRenderer.drawImageRegionById(CodeTables.spriteRects[Math.abs(tileType) - 1][4], CodeTables.spriteRects[Math.abs(tileType) - 1][0], CodeTables.spriteRects[Math.abs(tileType) - 1][1], CodeTables.spriteRects[Math.abs(tileType) - 1][2], CodeTables.spriteRects[Math.abs(tileType) - 1][3], tileType > 0 ? 0 : 2, x + (tileType > 0 ? CodeTables.tileOffsets[Math.abs(tileType) - 1][1] : CodeTables.tileOffsets[Math.abs(tileType) - 1][3]), y, CodeTables.tileOffsets[Math.abs(tileType) - 1][tileType > 0 ? 0 : 2], g);
          } catch (Exception e) { }
      }
  }
   
	/**
	 * Renders the markers and portraits of each sprite type
	 * when the overlay is shown.
	 */
   private static void drawStationMarkers(Graphics g)
   {
       try {
           // Type 0 is skipped; only sprite types 1 and up get an overlay slot.
           for (int typeIndex = 1; typeIndex < sprites.length; typeIndex++) {
               // Stop rendering if the first unit slot is empty
               if (GameState2.units[0] == null) {
                   break;
               }
               
               // Vertical draw offset based on location relative to viewport scroll
               int drawOffsetY = (CodeTables.advanceTable[GameState2.level][typeIndex] & 0xFFF) - scrollOffset;
               targetUnit = null;
               showMarker = false;
               
               // Scan the sprites of this type
               for (int slotIndex = 0; slotIndex < sprites[typeIndex].length; slotIndex++) {
                   if (sprites[typeIndex][slotIndex] != null) {
                       if (!sprites[typeIndex][slotIndex].mobile) {
                           if (typeIndex == 8) {
                               // Blink the marker if this type is selected
                               if (GameState2.selectedIndex == typeIndex) {
                                   // tick % 4 being 0 or 1 makes the selected type blink: shown
                                   // two frames out of four.
                                   if (GameState2.units[0].active && ((GameState2.tick % 4) == 0 || (GameState2.tick % 4) == 1)) {
                                       showMarker = true;
                                   }
                               } else if (GameState2.units[0].active) {
                                   showMarker = true;
                               }
                           } else if (GameState2.selectedIndex != typeIndex || GameState2.tick % 4 == 0 || GameState2.tick % 4 == 1) {
                               if (GameState2.units[0].locked) {
                                   // With locked set, markers are hidden for special types 1 and 2
                                   // and for 12 or 13 while unlockedA or unlockedB is set; the else branch below
                                   // roughly inverts this.
                                   if (specialTypes[0] != typeIndex && specialTypes[1] != typeIndex && (typeIndex != specialTypes[2] || !GameState2.units[0].unlockedA) && (typeIndex != specialTypes[3] || !GameState2.units[0].unlockedB)) {
                                       showMarker = true;
                                   }
                               } else {
                                   if (specialTypes[0] == typeIndex || specialTypes[1] == typeIndex || ((specialTypes[2] == typeIndex) && (!GameState2.units[0].unlockedA) || (specialTypes[3] == typeIndex && !GameState2.units[0].unlockedB)) && GameState2.units[0].kind != 0) {
                                       showMarker = true;
                                   }
                               }
                           }
                       } else {
                           // Mobile sprites: pick the unit with the highest rank
                           if (GameState2.units[0].locked && (specialTypes[0] != typeIndex && specialTypes[1] != typeIndex || typeIndex == specialTypes[1])) {
                               if (targetUnit == null) {
                                   targetUnit = sprites[typeIndex][slotIndex].unit;
                               } else if (targetUnit.rank < sprites[typeIndex][slotIndex].unit.rank) {
                                   targetUnit = sprites[typeIndex][slotIndex].unit;
                               }
                           } else if (!GameState2.units[0].locked && (typeIndex == specialTypes[1] || typeIndex == specialTypes[0])) {
                               if (targetUnit == null) {
                                   targetUnit = sprites[typeIndex][slotIndex].unit;
                               } else if (targetUnit.rank < sprites[typeIndex][slotIndex].unit.rank) {
                                   targetUnit = sprites[typeIndex][slotIndex].unit;
                               }
                           }
                       }
                   }
               }
               
               // Draw the resolved marker assets to canvas space
               iconDrawn = false;
               if (showMarker) {
                   try {
                       for (int k = 0; k < GameState2.units[0].slotTypes.length; k++) {
                           if (GameState2.units[0].slotTypes[k] == typeIndex) {
                               if (GameState2.units[0].slotUsed[k] && typeIndex != 8) {
                                   // This call masks with 0xFFF00, unlike the 0xFFF000 used
                                   // elsewhere, so it can give a different x when bit 20 or higher
                                   // is set.
                                   SalonRenderer.drawImageRegionById(8, CodeTables.metricTable[28][0], CodeTables.metricTable[28][1], CodeTables.metricTable[28][2], CodeTables.metricTable[28][3], 0, (CodeTables.advanceTable[GameState2.level][typeIndex] & 0xFFF00) >> 12, drawOffsetY, 3, g);
                                   iconDrawn = true;
                               } else {
                                   SalonRenderer.drawImageRegionById(8, CodeTables.metricTable[4][0], CodeTables.metricTable[4][1], CodeTables.metricTable[4][2], CodeTables.metricTable[4][3], 0, (CodeTables.advanceTable[GameState2.level][typeIndex] & 0xFFF000) >> 12, drawOffsetY, 3, g);
                                   iconDrawn = true;
                               }
                           }
                       }
                       // When no slot holds this type, the marker is still drawn using the
                       // disabled icon.
                       if (!iconDrawn) {
                           SalonRenderer.drawImageRegionById(8, CodeTables.metricTable[4][0], CodeTables.metricTable[4][1], CodeTables.metricTable[4][2], CodeTables.metricTable[4][3], 0, (CodeTables.advanceTable[GameState2.level][typeIndex] & 0xFFF000) >> 12, drawOffsetY, 3, g);
                       }
                       // Draw the frame of this type
                       SalonRenderer.drawImageRegionById(9, CodeTables.metricTable[10 + typeIndex][4], CodeTables.metricTable[10 + typeIndex][5], CodeTables.metricTable[10 + typeIndex][6], CodeTables.metricTable[10 + typeIndex][7], 0, (CodeTables.advanceTable[GameState2.level][typeIndex] & 0xFFF000) >> 12, drawOffsetY, 3, g);
                       for (int k = 0; k < GameState2.units[0].slotTypes.length; k++) {
                           if (GameState2.units[0].slotTypes[k] == typeIndex && GameState2.units[0].slotUsed[k] && typeIndex != 8) {
                               SalonRenderer.drawImageRegionById(9, CodeTables.metricTable[30][0], CodeTables.metricTable[30][1], CodeTables.metricTable[30][2], CodeTables.metricTable[30][3], 0, (CodeTables.advanceTable[GameState2.level][typeIndex] & 0xFFF000) >> 12, drawOffsetY, 0, g);
                           }
                       }
                   } catch (Exception e) { }
               } else if (typeIndex == GameState2.selectedIndex) {
                   try {
                       if ((GameState2.tick % 4 == 0 || GameState2.tick % 4 == 1) && targetUnit != null) {
                           // The portrait uses the unscrolled y, while the frame after it uses
                           // drawOffsetY.
                           Recorder.drawPortrait(targetUnit, (CodeTables.advanceTable[GameState2.level][typeIndex] & 0xFFF000) >> 12, CodeTables.advanceTable[GameState2.level][typeIndex] & 0xFFF, g);
                           SalonRenderer.drawImageRegionById(9, CodeTables.metricTable[10 + typeIndex][4], CodeTables.metricTable[10 + typeIndex][5], CodeTables.metricTable[10 + typeIndex][6], CodeTables.metricTable[10 + typeIndex][7], 0, (CodeTables.advanceTable[GameState2.level][typeIndex] & 0xFFF000) >> 12, drawOffsetY, 3, g);
                           for (int k = 0; k < GameState2.units[0].slotTypes.length; k++) {
                               if (typeIndex != 8) {
                                   if (GameState2.units[0].slotUsed[k]) {
                                       SalonRenderer.drawImageRegionById(9, CodeTables.metricTable[30][0], CodeTables.metricTable[30][1], CodeTables.metricTable[30][2], CodeTables.metricTable[30][3], 0, (CodeTables.advanceTable[GameState2.level][typeIndex] & 0xFFF000) >> 12, drawOffsetY, 0, g);
                                   } else {
                                       SalonRenderer.drawImageRegionById(9, CodeTables.metricTable[29][0], CodeTables.metricTable[29][1], CodeTables.metricTable[29][2], CodeTables.metricTable[29][3], 0, (CodeTables.advanceTable[GameState2.level][typeIndex] & 0xFFF000) >> 12, drawOffsetY, 0, g);
                                   }
                               }
                           }
                       }
                   } catch (Exception e) { }
               } else {
                   // Show the portrait of the chosen unit
                   try {
                       if (targetUnit != null) {
                           Recorder.drawPortrait(targetUnit, (CodeTables.advanceTable[GameState2.level][typeIndex] & 0xFFF000) >> 12, CodeTables.advanceTable[GameState2.level][typeIndex] & 0xFFF, g);
                           SalonRenderer.drawImageRegionById(9, CodeTables.metricTable[10 + typeIndex][4], CodeTables.metricTable[10 + typeIndex][5], CodeTables.metricTable[10 + typeIndex][6], CodeTables.metricTable[10 + typeIndex][7], 0, (CodeTables.advanceTable[GameState2.level][typeIndex] & 0xFFF000) >> 12, drawOffsetY, 3, g);
                           for (int k = 0; k < GameState2.units[0].slotTypes.length; k++) {
                               if (typeIndex != 8) {
                                   if (GameState2.units[0].slotUsed[k]) {
                                       SalonRenderer.drawImageRegionById(9, CodeTables.metricTable[30][0], CodeTables.metricTable[30][1], CodeTables.metricTable[30][2], CodeTables.metricTable[30][3], 0, (CodeTables.advanceTable[GameState2.level][typeIndex] & 0xFFF000) >> 12, drawOffsetY, 0, g);
                                   } else {
                                       SalonRenderer.drawImageRegionById(9, CodeTables.metricTable[29][0], CodeTables.metricTable[29][1], CodeTables.metricTable[29][2], CodeTables.metricTable[29][3], 0, (CodeTables.advanceTable[GameState2.level][typeIndex] & 0xFFF000) >> 12, drawOffsetY, 0, g);
                                   }
                               }
                           }
                       }
                   } catch (Exception e) { }
               }
           }
       } catch (Exception e) { }
   }
   
}
