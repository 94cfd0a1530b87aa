/*
 * Runs a side-scrolling tile platformer on a full-screen MIDP canvas. A background thread ticks
 * every sleepDelay milliseconds: it moves the camera, player, traps, walkers and falling drops,
 * then renders the visible part of two 50x20 byte grids into an off-screen image that paint copies
 * to the screen. map holds tile ids read from a per-level resource. objmap holds moving pieces and
 * short animations whose cell values drawLevel itself advances frame by frame, so drawing also
 * changes game state. Key events only set direction and jump flags, which the thread reads on its
 * next tick. Progress is one int in a record store, read before a session starts and written on
 * each level change.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Positions are in pixels: world x is cameraX + playerX and world y is cameraY + playerY, and
 * dividing by 16 gives the map column and row. The world is 800x320 pixels, so cameraX runs from 0
 * to 624 (800 - 176) and a cameraY of 96 (320 - 224) shows the bottom of the level.
 */
public final class MenuScreen extends Canvas implements Runnable 
{
//----------------------------------------------------------------------------------------------------------------------------
/* КОНСТАНТЫ */
int sleepDelay = 80; // Задержка игрового цикла
//----------------------------------------------------------------------------------------------------------------------------
public static MenuScreen instance = null; // Экземпляр MenuScreen
/**
 * Each startThread call replaces this reference. stopThread only clears it; the loop itself ends
 * through stopRequested.
 */
Thread thread = null; // Главный поток

/**
 * Read only at the end of a tick, after the sleep, so the thread runs the rest of the current tick
 * after this is set.
 */
boolean stopRequested;  // Запрос на остановку потока
boolean leftDir;        // Движение влево
boolean rightDir;       // Движение вправо
/**
 * Set by a key or a spring. Cleared when the jump phase counts down through 1, and when the player
 * dies or the level restarts.
 */
boolean jumping;        // Прыжок
/**
 * applyGravity or applyFallStep recompute this every tick. It blocks new jumps and the walking
 * animation, and it must be true for the player to stomp a walker.
 */
boolean falling;        // Падение
/**
 * While set, curtainOffset grows by 4 per tick and most keys are ignored; it turns false once the
 * offset reaches 88.
 */
boolean intro = true; // Вводная анимация
/**
 * Indexed [column][row]. Byte tile ids index tileImages; the code treats 3, 4 and 5 as ground and
 * 1, 3, 9, 11, 49, 50 and 51 as walls, and gives other ids hazard, key, door or food meanings.
 */
private byte[][] map = new byte[ 50 ][ 20 ]; // Массив уровня
/**
 * Same shape as map, cleared on every loadLevel. It holds trap ids 11..19, drop ids 20 and 21,
 * walker ids 30..33, foreground cells 101 and animation codes that drawLevel rewrites each frame.
 */
private byte[][] objmap = new byte[ 50 ][ 20 ]; // Дополнительный массив уровня
/**
 * Number of drop slots, starting at piece index 10, that the tick loop moves; setupLevel sets 1 or
 * 2.
 */
private byte movingPieceCount; // Количество падающих капель
/**
 * Left edge of each 22-pixel frame in sprite strip 4. Frames 0..2 and 6 face right, 3..5 and 7
 * face left, and 6 and 7 are the airborne frames.
 */
int[] playerFrameX = { 0, 22, 44, 66, 88, 110, 132, 154 }; // Массив смещений кадров игрока
/**
 * Cycles through 0..120, one step per tick. Walkers move only while it is below 100, so they pause
 * for 21 ticks in every 121.
 */
int iLoop; // Счетчик цикла
/**
 * Static, so restart() can reset it. Clearing it starts the exit countdown in run and makes paint
 * show a plain fill.
 */
static boolean running = true; // Логический флаг работы игры

// Флаги активности ловушек
boolean trapActive0;
boolean trapActive1;
boolean trapActive2;
boolean trapActive3;
boolean trapActive4;
boolean trapActive5;
boolean trapActive6;
boolean trapActive7;
boolean trapActive8;

// Флаги активности ходячих монстров
boolean walkerActive0;
boolean walkerActive1;
boolean walkerActive2;
boolean walkerActive3;

// Позиции, направления и смещения ходячих монстров
int[] walkerX;
int[] walkerY;
/**
 * 0 walks right and 1 walks left; the value flips when the next cell is blocked.
 */
int[] walkerDir;
/**
 * Pixel shift inside the cell, stepping 4 per tick up to 12 or down to -12 before the walker moves
 * one cell and the shift returns to 0.
 */
int[] walkerOffset;
/**
 * Value written into objmap for walker slot i; checkWalkerHit and drawLevel get the slot back as
 * id - 30.
 */
byte[] walkerIds;
/**
 * Number of walker slots moved each tick; setupLevel assigns it for levels 5 to 8.
 */
byte walkerCount;
/**
 * Source x offsets into sprite strip 11. drawLevel only indexes entries 0 and 1, through
 * walkerRightFrame, so walking right alternates the frames at 0 and 22.
 */
int[] walkerRightFrames;
/**
 * Also indexed only by 0 or 1, through walkerLeftFrame, so walking left alternates the frames at
 * 44 and 66.
 */
int[] walkerLeftFrames;
/**
 * Per-walker toggle between 0 and 1, flipped on every draw to alternate the two walk frames.
 */
int[] walkerRightFrame;
int[] walkerLeftFrame;
// Смещение анимации гибели монстра
int deathOffset;
/**
 * Trap slots 0..trapCount-1 are moved each tick; levels set 5 to 7.
 */
byte trapCount;
// Прыжок с пружины
boolean springJump;
/**
 * Pixels each drop has fallen since its last respawn, indexed by slot - 10. Once this reaches 16,
 * drawLevel switches the drop to its second frame.
 */
int[] dropOffset;
/**
 * Indexed by pieceOffset / 2, which gives 0..8 while the offset runs 0..16, to pick the trap
 * frame's x in sprite strip 6. The pattern 0, 22, 44 repeats every 6 pixels of travel.
 */
int[] trapRightFrames;
/**
 * Indexed by -pieceOffset / 2 while a trap moves left, so offsets 0..-16 also give indices 0..8.
 */
int[] trapLeftFrames;
// Начальные позиции капель
int[] dropStartX;
int[] dropStartY;
// Позиции, направления и смещения ловушек (0..8) и капель (10, 11)
int[] pieceX;
int[] pieceY;
int[] pieceDir;
int[] pieceOffset;
/**
 * objmap value for each piece slot: traps 0..8 use 11..19, slot 9 holds 0, and drops 10 and 11 use
 * 20 and 21.
 */
byte[] pieceIds;
// Время показа номера уровня
byte bannerTimer;
// Текущий кадр анимации игрока
int playerFrame;
/**
 * Counts, within one tick, that the sprite has fallen to y 192 or lower while the camera was at
 * the top. The next block then hands vertical motion back to the camera; the counter returns to 0
 * every tick.
 */
int bottomReached;
// Скорость прокрутки
int scrollSpeed;
// Очки здоровья
int health;
// Смещение занавеса при вводной анимации
int curtainOffset;
/**
 * Toggles between 0 and 16 every fifth tick, paced by blinkCounter; blinkOn follows it as a
 * boolean.
 */
byte blinkOffset;
byte blinkCounter;
// Кадр анимации снаряда
byte projectileFrame;
// Задержка перед следующим уровнем
byte nextLevelDelay;
// Уровень
int level;
/**
 * True while a projectile is in flight. Its coordinates are screen pixels, so scrolling and
 * jumping shift them opposite to the camera to keep the shot fixed in the world.
 */
boolean projectile;
/**
 * checkProjectileHit clears this at the start of every tick and any damage that tick sets it;
 * drawPlayer blinks the sprite while it is set.
 */
boolean hurt;
// Флаг Game Over
boolean gameOver;
/**
 * True while loadLevel reads the map; checkPickups and checkProjectileHit do nothing during that
 * window.
 */
boolean loadingLevel;
/**
 * loadLevel always sets 50 and 20, the sizes of both grids.
 */
int levelWidth;
int levelHeight;
// Смещение камеры
int cameraY;
/**
 * Horizontal scroll from 0 to 624. It is always even because it only moves in steps of 2, 4, 6 or
 * 8.
 */
int cameraX;
// Текущая фаза прыжка
int jumpPhase;
// Флаг сбора ключа
boolean hasKey;
// Флаг завершения уровня
boolean levelComplete;
// Флаг отрисовки заставки с номером уровня
boolean showBanner;
boolean blinkOn;
/**
 * Counts up to 4, one per tick while no projectile is flying. spawnProjectile fires only at
 * exactly 4 and resets it to 0.
 */
private int projectileCooldown;
/**
 * Bitmap strip for drawText: 32 capital letters placed at glyphOffsets, then dash, period and
 * comma at x 272, 280 and 288.
 */
private static Image fontImage;
// Показ вступительного текста
boolean showStory;
// Флаг проигрывания звуков
boolean soundEnabled;
// Счетчик, чтобы звуки не проигрывались одновременно
int soundCooldown;
// Компоненты буферизированной графики и изображения
static Graphics bufferGraphics;
/**
 * 176x224 off-screen image that drawLevel renders into and paint copies. releaseImages drops it,
 * and restart and the start methods create a new one.
 */
private static Image bufferImage;
/**
 * Index is the map tile id, 0..65. Cells holding 0 are never drawn as tiles, so slot 0 holds the
 * door exit strip instead and also serves as the check that images are loaded.
 */
private static Image[] tileImages;
/**
 * Only slots 1..11 are loaded; slot 0 stays null and is never drawn.
 */
private static Image[] sprites;
private int projectileX;
private int projectileY;
// Координаты игрока на экране
int playerX;
/**
 * playerY is the top of the player's 16-pixel collision cell; the sprite is drawn 12 pixels higher
 * and is 28 pixels tall.
 */
int playerY;
// Смещения и ширины букв шрифта
private int[] glyphOffsets;
/**
 * Width of each letter, 8 or 10. glyphOffsets[i] + glyphWidths[i] equals glyphOffsets[i + 1], and
 * the last letter ends at 272, where the dash begins.
 */
private int[] glyphWidths;
/**
 * Extra pixels added after wide letters within one drawText call; reset to 0 at the start of each
 * call.
 */
int glyphShift;
// Вход в дверь
boolean exiting;
/**
 * Values 0..2 select the door animation frame, and frame 2 schedules the level change. The counter
 * then stays at 3, where nothing is drawn.
 */
int exitFrame;
/**
 * Screen position of door tile 47, refreshed by locateDoor on each draw while exiting.
 */
int doorX;
int doorY;
/**
 * Alternates between 0 and 1 so that a hurt player is drawn only on every other frame.
 */
byte hurtBlink;
/**
 * A single 0..8 counter shared by all open-door markers; a marker shows while the counter is below
 * 4.
 */
byte keyBlink;
// Прыжок в сторону клавишами 1 и 3
boolean sideJump;
// Флаг прохождения всех уровней
boolean gameFinished;
/**
 * Story page index; only page 0 has text.
 */
byte storyPage;
// Счетчик кадров после выхода из игры
static int exitCounter = 0;
/**
 * Level read by loadSavedLevel. It stays 0 when the store has no record, and the start methods
 * treat 0 as level 1.
 */
int savedLevel;
/**
 * When set, it sends drawPlayer into the blinking branch, as hurt does.
 */
boolean hidden;
// =====================================================================================
    
    public MenuScreen()
    {
iLoop = 0;
walkerX = new int[ 12 ];
walkerY = new int[ 12 ];
walkerDir = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
walkerOffset = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
walkerIds = new byte[] { 30, 31, 32, 33, 0, 0, 0, 0, 0, 0, 0, 0 };
walkerRightFrames = new int[] { 0, 22, 0, 22, 0, 22, 0, 22, 0, 0 };
walkerLeftFrames = new int[] { 44, 66, 66, 44, 66, 44, 66, 44, 66, 0 };
walkerRightFrame = new int[] { 0, 0, 0, 0 };
walkerLeftFrame = new int[] { 0, 0, 0, 0 };
springJump = false;
dropOffset = new int[] { 0, 0, 0, 0, 0 };
trapRightFrames = new int[] { 0, 22, 44, 0, 22, 44, 0, 22, 44, 0 };
trapLeftFrames = new int[] { 110, 66, 88, 110, 66, 88, 110, 66, 88, 0 };
dropStartX = new int[ 2 ];
dropStartY = new int[ 2 ];
pieceX = new int[ 12 ];
pieceY = new int[ 12 ];
pieceDir = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
pieceOffset = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
pieceIds = new byte[] { 11, 12, 13, 14, 15, 16, 17, 18, 19, 0, 20, 21 };
// The banner stays up for 10 ticks after the curtain opens.
bannerTimer = 10;
playerFrame = 3;
scrollSpeed = 0;
// 94 is the full pixel width of the health bar fill drawn by paint.
health = 94;
curtainOffset = 0;
blinkOffset = 0;
blinkCounter = 0;
projectile = false;
hurt = false;
gameOver = false;
hasKey = false;
levelComplete = false;
showBanner = true;
soundEnabled = true;
soundCooldown = 0;
glyphOffsets = new int[] { 0, 8, 16, 24, 32, 42, 50, 60, 68, 76, 84, 92, 100, 110, 118, 126, 134, 142, 150, 158, 166, 176,
        184, 192, 200, 210, 220, 228, 238, 246, 254, 264 };
glyphWidths = new int[] { 8, 8, 8, 8, 10, 8, 10, 8, 8, 8, 8, 8, 10, 8, 8, 8, 8, 8, 8, 8, 10, 8, 8, 8, 10, 10, 8, 10, 8, 8,
        10, 8 };
glyphShift = 0;
exiting = false;
exitFrame = 0;
doorX = 0;
doorY = 0;
hurtBlink = 0;
keyBlink = 0;
sideJump = false;
gameFinished = false;
storyPage = 0;
hidden = false;
// Published before the images load, so restart() can hand this object back later.
instance = this;
projectileFrame = 0;
 /*-- Устанавливаем полноэкранный режим */
     setFullScreenMode( true );
         // Start view: the camera shows the bottom of the level (96 = 320 - 224), and the player
         // stands at screen x 64, the point where scrolling starts, and y 192.
         cameraY = 96;
         cameraX = 0;
         playerX = 64;
         playerY = 192;
        // Загружаем изображения
         loadImages();
   // The buffer is 4 pixels taller than the 220-pixel area paint uses; paint draws it at y -4.
   bufferImage = Image.createImage( 176, 224 );
   bufferGraphics = bufferImage.getGraphics();
    }
/* Восстановление экземпляра, снова загрузка изображений */
    // ========================================================================================
public static final MenuScreen restart()
{
// Rebuilds what releaseImages freed and clears the exit state, then returns the existing instance.
// It returns null if no MenuScreen has been constructed yet.
bufferImage = Image.createImage( 176, 224 );
bufferGraphics = bufferImage.getGraphics();
    loadImages();
    running = true;
    exitCounter = 0;
    return instance;
}
// ========================================================================================
/* Освобождение изображений */
private final void releaseImages()
{
// Called from run when exitCounter reaches 5. paint and drawLevel test these references for null,
// and run tests tileImages[0], so rendering stops instead of using freed images.
bufferImage = null;
bufferGraphics = null;
 for( int i = 0; i < 66; i++ ) 
 {
 tileImages[ i ] = null; 
 }
 for( int j = 1; j < 12; j++ )
 {
 sprites[ j ] = null;
 }
fontImage = null;
}
// ========================================================================================
/* Загрузка изображений в массив */
private static final void loadImages()
{
    // Sprites and tiles are loaded in separate try blocks, so a missing tile image leaves the
    // sprites loaded and the reverse. A failure ends its block at the first missing image, and
    // every later slot in that block stays null.
    try 
    {
         fontImage = Image.createImage( "/9" );   
         // A new array is made on each call, so restart replaces earlier images rather than
         // reusing them.
         sprites = new Image[ 12 ];
sprites[ 1 ] = Image.createImage( "/22" );
sprites[ 2 ] = Image.createImage( "/06" );
sprites[ 3 ] = Image.createImage( "/8" );
sprites[ 4 ] = Image.createImage( "/6" );
sprites[ 5 ] = Image.createImage( "/11" );
sprites[ 6 ] = Image.createImage( "/2" );
sprites[ 7 ] = Image.createImage( "/3" );
sprites[ 8 ] = Image.createImage( "/4" );
sprites[ 9 ] = Image.createImage( "/5" );
sprites[ 10 ] = Image.createImage( "/0" );
sprites[ 11 ] = Image.createImage( "/01" );

System.gc();
    }
    catch ( Exception exception )
    {
        System.out.println( "Images Loading Error" );
    }

    try
    {
tileImages = new Image[ 66 ];
tileImages[ 0 ] = Image.createImage( "/7" );
  for( int j = 1; j < 66; j++ )
  {
  // Tile j comes from a path built as "/1/" followed by j, so map ids and resource names stay in
  // step.
  tileImages[ j ] = Image.createImage( "/1/" + j );
  }
System.gc();  
    }
     catch ( Exception exception )
    {
        System.out.println( "Images Loading Error1" );
    }
}
// ===============================================================
/* Воспроизведение звуков */
public final void playEffect( int effect )
{  
   // While soundCooldown is above 0, sounds are dropped rather than queued; run lowers it by 1 per
   // tick. Effect 0 then blocks sound for 20 ticks and any other effect for 10. Callers that must
   // be heard, such as death and kills, set soundCooldown to 0 first.
   if( soundCooldown == 0 && soundEnabled && !gameFinished )
   { 
     // Effect N plays on SoundEffects' prefetched player N.
     SoundEffects effects = SoundEffects.getInstance();
     if( effect == 1 )
       effects.playEffect1();
     if( effect == 2 )
       effects.playEffect2();
     if( effect == 3 )
       effects.playEffect3();
     if( effect == 4 )
       effects.playEffect4();
     if( effect == 0 )
     {
       effects.playEffect0();
       soundCooldown = 20;
       return;
     }
     soundCooldown = 10;
   }
}
// =====================================================================================
/* Загрузка уровня при запуске или рестарте */
public final void loadLevel()
{
// All trap and walker flags are cleared first, so a level that sets fewer pieces leaves no piece
// from an earlier level active.
trapActive0 = false;
trapActive1 = false;
trapActive2 = false;
trapActive3 = false;
trapActive4 = false;
trapActive5 = false;
trapActive6 = false;
trapActive7 = false;
trapActive8 = false;

walkerActive0 = false;
walkerActive1 = false;
walkerActive2 = false;
walkerActive3 = false;
  try
    {
      loadingLevel = true;
        // Level 3, for example, reads "/l3.m".
        InputStream stream = getClass().getResourceAsStream( "/l" + level + ".m" );
        levelWidth = 50;
        levelHeight = 20;        
        // The file is read row by row, 50 bytes per row for 20 rows, but stored as map[x][y]. A
        // file that ends early yields -1 bytes, which drawLevel skips. If the resource is missing
        // or unreadable the exception is caught, and cells not yet read keep their old values in
        // both grids.
        for( int y = 0; y < levelHeight; y++ )
        {
        for( int x = 0; x < levelWidth; x++ ) 
        {    
             map[ x ][ y ] = (byte)stream.read();   
             objmap[ x ][ y ] = 0;    
        }
        }
      stream.close();
      }
        catch( Exception exception )
        {
        System.out.println( "_Er" );
        }
        System.gc();
        // Установка местоположения ловушек и монстров
       setupLevel(); 
       // setupLevel has already run at this point, even after a failed read, and placed pieces on
       // whatever map is present. Clearing the flag re-enables pickups and projectile hits.
       loadingLevel = false;
       // Puts back the normal tick delay, replacing any longer delay set just before a restart
       // after game over.
       sleepDelay = 80;
       if( gameOver )
           gameOver = false; 
}
// ===============================================================
private final void setupLevel()
{
// Places pieces in tile coordinates for each level: traps in slots 0..trapCount-1, drops in slots
// 10 and 11 with respawn points in dropStartX/Y, walkers from level 5 on, and objmap value 101 for
// foreground cells that drawObjects paints over the player. A level outside 1..8 matches no
// branch, so the counts from the previous setup remain.
if( level == 1 )
{  
    movingPieceCount = 2;
    dropStartX[ 0 ] = 17;
    dropStartX[ 1 ] = 32;
    dropStartY[ 0 ] = 7;
    dropStartY[ 1 ] = 7;
    
    // A trap's id is written into objmap only when it first changes cell, so it becomes visible
    // and can hit the player once its offset has run to 16.
    pieceX[ 0 ] = 3;
    pieceX[ 1 ] = 16;
    pieceX[ 2 ] = 20;
    pieceX[ 3 ] = 31;
    pieceX[ 4 ] = 47;
    
    pieceY[ 0 ] = 15;
    pieceY[ 1 ] = 3;
    pieceY[ 2 ] = 15;
    pieceY[ 3 ] = 3;
    pieceY[ 4 ] = 15;
   
    // Drop slots start at their respawn points: slot 10 pairs with dropStartX[0] and slot 11 with
    // dropStartX[1].
    pieceX[ 10 ] = 17; 
    pieceX[ 11 ] = 32; 
    
    pieceY[ 10 ] = 7; 
    pieceY[ 11 ] = 7; 
 
    trapActive0 = true;
    trapActive1 = true;
    trapActive2 = true;
    trapActive3 = true;
    trapActive4 = true;
    
    trapActive5 = false;
    trapActive6 = false;
    trapActive7 = false;
    trapActive8 = false;
    
    trapCount = 5;
  // Value 101 marks foreground cells; none of the movement or collision checks read it.
  for( int i = 12; i < 31; i++ )
  {  
  objmap[ i ][ 18 ] = 101;  
  }
}

if( level == 2 )
{
    movingPieceCount = 2;
    dropStartX[ 0 ] = 17;
    dropStartX[ 1 ] = 32;
    dropStartY[ 0 ] = 7;
    dropStartY[ 1 ] = 7;
    pieceX[ 0 ] = 1;
    pieceY[ 0 ] = 12;
    pieceX[ 1 ] = 18;
    pieceY[ 1 ] = 3;
    pieceX[ 2 ] = 18;
    pieceY[ 2 ] = 16;
    pieceX[ 3 ] = 29;
    pieceY[ 3 ] = 3;
    pieceX[ 4 ] = 30;
    pieceY[ 4 ] = 15;
    pieceX[ 5 ] = 45;
    pieceY[ 5 ] = 12;
    
    pieceX[ 10 ] = 17;
    pieceX[ 11 ] = 32;
    pieceY[ 10 ] = 7;
    pieceY[ 11 ] = 7;
 
    trapActive0 = true;
    trapActive1 = true;
    trapActive2 = true;
    trapActive3 = true;
    trapActive4 = true;
    trapActive5 = true;
    
    trapActive6 = false;
    trapActive7 = false;
    trapActive8 = false;
    
    trapCount = 6;
  for( int i = 26; i < 48; i++ )
  {  
  objmap[ i ][ 18 ] = 101;  
  }
  for( int i = 22; i < 28; i++ )
  {  
  objmap[ i ][ 9 ] = 101;  
  }
}

if( level == 3 )
{
    movingPieceCount = 2;
    dropStartX[ 0 ] = 18;
    dropStartX[ 1 ] = 42;
    dropStartY[ 0 ] = 7;
    dropStartY[ 1 ] = 7;
   
    pieceX[ 0 ] = 2;
    pieceY[ 0 ] = 3;
    pieceX[ 1 ] = 3;
    pieceY[ 1 ] = 9;
    pieceX[ 2 ] = 15;
    pieceY[ 2 ] = 15;
    pieceX[ 3 ] = 19;
    pieceY[ 3 ] = 3;
    pieceX[ 4 ] = 33;
    pieceY[ 4 ] = 6;
    pieceX[ 5 ] = 40;
    pieceY[ 5 ] = 15;
    
    pieceX[ 10 ] = 18;
    pieceX[ 11 ] = 42;
    pieceY[ 10 ] = 7;
    pieceY[ 11 ] = 7;
  
    trapActive0 = true;
    trapActive1 = true;
    trapActive2 = true;
    trapActive3 = true;
    trapActive4 = true;
    trapActive5 = true;
    
    trapActive6 = false;
    trapActive7 = false;
    trapActive8 = false;
    
    trapCount = 6;
  for( int i = 30; i < 49; i++ )
  {  
  objmap[ i ][ 18 ] = 101;  
  }
}

if( level == 4 )
{
    movingPieceCount = 2;
    dropStartX[ 0 ] = 4;
    dropStartX[ 1 ] = 38;
    dropStartY[ 0 ] = 13;
    dropStartY[ 1 ] = 4;
    pieceX[ 0 ] = 2;
    pieceY[ 0 ] = 9;
    pieceX[ 1 ] = 15;
    pieceY[ 1 ] = 15;
    pieceX[ 2 ] = 20;
    pieceY[ 2 ] = 3;
    pieceX[ 3 ] = 32;
    pieceY[ 3 ] = 3;
    pieceX[ 4 ] = 32;
    pieceY[ 4 ] = 15;
    pieceX[ 5 ] = 42;
    pieceY[ 5 ] = 9;
    
    pieceX[ 10 ] = 4;
    pieceX[ 11 ] = 38;
   
    pieceY[ 10 ] = 13;
    pieceY[ 11 ] = 4;
 
    trapActive0 = true;
    trapActive1 = true;
    trapActive2 = true;
    trapActive3 = true;
    trapActive4 = true;
    trapActive5 = true;
    
    trapActive6 = false;
    trapActive7 = false;
    trapActive8 = false;
    
    trapCount = 6;
  for( int i = 10; i < 26; i++ )
  {  
  objmap[ i ][ 18 ] = 101;  
  }
  for( int i = 28; i < 37; i++ )
  {  
  objmap[ i ][ 18 ] = 101;  
  }
}
if( level == 5 )
{
   // Level 5 is the first with walkers. iLoop is reset so they get a full 100-tick walking window
   // at the start.
   iLoop = 0;
   movingPieceCount = 1;
   walkerCount = 2;
   // Seeds two hazard cells that drawLevel cycles 70, 71, 72 each frame. The player is hurt while
   // a nearby cell reads 72, and walkers turn at any of the three values.
   objmap[ 15 ][ 17 ] = 70;
   objmap[ 21 ][ 11 ] = 71;
   walkerX[ 0 ] = 11;
   walkerY[ 0 ] = 17;
   walkerActive0 = true;
   
   walkerX[ 1 ] = 38;
   walkerY[ 1 ] = 8;
   walkerActive1 = true;
 
    dropStartX[ 0 ] = 41;
    dropStartY[ 0 ] = 4;

    pieceX[ 0 ] = 2;
    pieceY[ 0 ] = 9;
    pieceX[ 1 ] = 8;
    pieceY[ 1 ] = 12;
    pieceX[ 2 ] = 17;
    pieceY[ 2 ] = 3;
    pieceX[ 3 ] = 30;
    pieceY[ 3 ] = 3;
    pieceX[ 4 ] = 30;
    pieceY[ 4 ] = 15;
    pieceX[ 5 ] = 42;
    pieceY[ 5 ] = 12;
    pieceX[ 6 ] = 45;
    pieceY[ 6 ] = 3;
    
    pieceX[ 10 ] = 41;
    pieceY[ 10 ] = 4;
    
    trapActive0 = true;
    trapActive1 = true;
    trapActive2 = true;
    trapActive3 = true;
    trapActive4 = true;
    trapActive5 = true;
    trapActive6 = true;
    
    trapActive7 = false;
    trapActive8 = false;
    
    trapCount = 7;
  for( int i = 12; i < 25; i++ )
  {  
  objmap[ i ][ 6 ] = 101;  
  }
  for( int i = 39; i < 48; i++ )
  {  
  objmap[ i ][ 18 ] = 101;  
  }
}

if( level == 6 )
{
   iLoop = 0;
   movingPieceCount = 2;
   walkerCount = 2;
   objmap[ 2 ][ 17 ] = 70;
   objmap[ 46 ][ 17 ] = 71;
   walkerX[ 0 ] = 11;
   walkerY[ 0 ] = 17;
   walkerActive0 = true;
   
   walkerX[ 1 ] = 23;
   walkerY[ 1 ] = 11;
   walkerActive1 = true;
   
    dropStartX[ 0 ] = 7;
    dropStartX[ 1 ] = 37;
    dropStartY[ 0 ] = 4;
    dropStartY[ 1 ] = 13;

    pieceX[ 0 ] = 2;
    pieceY[ 0 ] = 9;
    pieceX[ 1 ] = 13;
    pieceY[ 1 ] = 3;
    pieceX[ 2 ] = 13;
    pieceY[ 2 ] = 9;
    pieceX[ 3 ] = 26;
    pieceY[ 3 ] = 3;
    pieceX[ 4 ] = 38;
    pieceY[ 4 ] = 3;
    pieceX[ 5 ] = 42;
    pieceY[ 5 ] = 12;
    
    pieceX[ 10 ] = 7;
    pieceX[ 11 ] = 37;
   
    pieceY[ 10 ] = 4;
    pieceY[ 11 ] = 13; 
    trapActive0 = true;
    trapActive1 = true;
    trapActive2 = true;
    trapActive3 = true;
    trapActive4 = true;
    trapActive5 = true;
    
    trapActive6 = false;
    trapActive7 = false;
    trapActive8 = false;
    
    trapCount = 6;
  for( int i = 10; i < 19; i++ )
  {  
  objmap[ i ][ 12 ] = 101;  
  }
}  

if( level == 7 )
{
   iLoop = 0;
   movingPieceCount = 2;
   walkerCount = 3;
   objmap[ 12 ][ 17 ] = 70;
   objmap[ 36 ][ 17 ] = 71;
   walkerX[ 0 ] = 5;
   walkerY[ 0 ] = 5;
   walkerActive0 = true;
   
   walkerX[ 1 ] = 20;
   walkerY[ 1 ] = 8;
   walkerActive1 = true; 
   
   walkerX[ 2 ] = 26;
   walkerY[ 2 ] = 17;
   walkerActive2 = true;  
   
    dropStartX[ 0 ] = 7;
    dropStartX[ 1 ] = 31;
    dropStartY[ 0 ] = 7;
    dropStartY[ 1 ] = 7;

    pieceX[ 0 ] = 8;
    pieceY[ 0 ] = 15;
    pieceX[ 1 ] = 14;
    pieceY[ 1 ] = 6;
    pieceX[ 2 ] = 25;
    pieceY[ 2 ] = 3;
    pieceX[ 3 ] = 32;
    pieceY[ 3 ] = 15;
    pieceX[ 4 ] = 38;
    pieceY[ 4 ] = 3;
    pieceX[ 5 ] = 44;
    pieceY[ 5 ] = 9;
    
    pieceX[ 10 ] = 7;
    pieceX[ 11 ] = 31;
   
    pieceY[ 10 ] = 7;
    pieceY[ 11 ] = 7; 
   
    trapActive0 = true;
    trapActive1 = true;
    trapActive2 = true;
    trapActive3 = true;
    trapActive4 = true;
    trapActive5 = true;
    
    trapActive6 = false;
    trapActive7 = false;
    trapActive8 = false;
    
    trapCount = 6;
  for( int i = 10; i < 20; i++ )
  {  
  objmap[ i ][ 18 ] = 101;  
  }
  for( int i = 34; i < 49; i++ )
  {  
  objmap[ i ][ 18 ] = 101;  
  }
}  

if( level == 8 )
{ 
   iLoop = 0;
   movingPieceCount = 2;
   walkerCount = 4;
   objmap[ 21 ][ 17 ] = 70;
   objmap[ 34 ][ 17 ] = 71;
   walkerX[ 0 ] = 6;
   walkerY[ 0 ] = 17;
   walkerActive0 = true;
   
   walkerX[ 1 ] = 11;
   walkerY[ 1 ] = 8;
   walkerActive1 = true; 
   
   walkerX[ 2 ] = 16;
   walkerY[ 2 ] = 14;
   walkerActive2 = true; 
   
   walkerX[ 3 ] = 45;
   walkerY[ 3 ] = 8;
   walkerActive3 = true; 
  
    dropStartX[ 0 ] = 3;
    dropStartX[ 1 ] = 28;
    dropStartY[ 0 ] = 13;
    dropStartY[ 1 ] = 10;

    pieceX[ 0 ] = 3;
    pieceY[ 0 ] = 3;
    pieceX[ 1 ] = 7;
    pieceY[ 1 ] = 12;
    pieceX[ 2 ] = 11;
    pieceY[ 2 ] = 3;
    pieceX[ 3 ] = 23;
    pieceY[ 3 ] = 3;
    pieceX[ 4 ] = 38;
    pieceY[ 4 ] = 3;
    pieceX[ 5 ] = 38;
    pieceY[ 5 ] = 12;
    
    pieceX[ 10 ] = 3;
    pieceX[ 11 ] = 28;
   
    pieceY[ 10 ] = 13;
    pieceY[ 11 ] = 10; 

    trapActive0 = true;
    trapActive1 = true;
    trapActive2 = true;
    trapActive3 = true;
    trapActive4 = true;
    trapActive5 = true;
    
    trapActive6 = false;
    trapActive7 = false;
    trapActive8 = false;
    
    trapCount = 6;
  for( int i = 25; i < 38; i++ )
  {  
  objmap[ i ][ 6 ] = 101;  
  }
  for( int i = 13; i < 31; i++ )
  {  
  objmap[ i ][ 18 ] = 101;  
  }
}
// Cleared last, so a door animation from the previous level cannot carry over.
exiting = false;
exitFrame = 0;
}
// ===============================================================
/* Перезапуск текущего уровня */  
private final void restartLevel()
{ 
// Puts the player back at the start with full health and reloads the same level number; used after
// game over. The movement and jump flags are cleared so that a key held at death does not move the
// new player.
showBanner = true;
scrollSpeed = 0;
jumpPhase = 0;
cameraY = 96;
cameraX = 0;
playerX = 64;
playerY = 192;
health = 94;
projectileX = 0;
projectileY = 0;
playerFrame = 2;
hasKey = false;
projectile = false;
hurt = false;
levelComplete = false;
showBanner = true;
projectileCooldown = 0;
leftDir = false;
rightDir = false;
jumping = false;
springJump = false;
falling = false;
iLoop = 0;
// loadLevel runs before the curtain is reset; intro then blocks most keys until the curtain has
// opened.
loadLevel();
curtainOffset = 0;
intro = true;
}

// =====================================================================================
/* Переход на следующий уровень */
private final void nextLevel()
{ 
     // 9 is the final value. Finishing level 8 moves to 9, which marks the game finished and saves
     // level 1, so a later resume starts from the beginning. Any lower level is saved as reached.
     if( level != 9 )
           level++;
             
        if( level < 9 )
             saveProgress(); 
       else
         {
         gameFinished = true;
         level = 1;
         saveProgress();   
         }
// Health is not reset here, so it carries over into the next level.
showBanner = true;
scrollSpeed = 0;
jumpPhase = 0;
cameraY = 96;
cameraX = 0;
playerX = 64;
playerY = 192;
projectileX = 0;
projectileY = 0;
playerFrame = 2;
hasKey = false;
projectile = false;
hurt = false;
levelComplete = false;
showBanner = true;
projectileCooldown = 0;
leftDir = false;
rightDir = false;
jumping = false;
falling = false;
  // No level is loaded once the game is finished; drawEndScreen takes over until FIRE is pressed.
  if( !gameFinished )
   loadLevel();
curtainOffset = 0;
intro = true; 
}

// =====================================================================================
/* Вступительный текст */
final void drawStartScreen( Graphics g )
{
// Covers the whole canvas with the story. paint calls it after copying the level image, so the
// story hides the game while showStory is set.
g.setColor( 100, 60, 190 );
g.setClip( 0, 0, getWidth(), getHeight() );
g.fillRect( 0, 0, getWidth(), getHeight() );

if( storyPage == 0 )
{
// Each line is placed by hand: anchor 3 does no centering in drawText, so x is chosen per line,
// and rows are 9 pixels apart starting at 25.
drawText( g, "\u041f\u041e\u0414\u0412\u0410\u041b\u042c\u041d\u042b\u0419 \u0422\u0410\u0420\u0410\u041a\u0410\u041d", 14, 25, 3 );
drawText( g, "\u041f\u041e \u0418\u041c\u0415\u041d\u0418 \u0420\u042b\u0416\u0415\u0423\u0421 \u0412", 17, 34, 3 );
drawText( g, "\u041e\u0422\u0427\u0410\u042f\u041d\u042c\u0418.\u041f\u0420\u0418\u0428\u041b\u041e", 27, 43, 3 );
drawText( g, "\u0412\u0420\u0415\u041c\u042f \u041a\u0410\u041a \u0421\u041b\u0415\u0414\u0423\u0415\u0422", 18, 52, 3 );
drawText( g, "\u041f\u041e\u0414\u041a\u0420\u0415\u041f\u0418\u0422\u042c\u0421\u042f,\u0410 \u041a\u0422\u041e-", 15, 61, 3 );
drawText( g, "\u0422\u041e,\u041a\u0410\u041a \u041d\u0410 \u0417\u041b\u041e,\u0417\u0410\u041a\u0420\u042b\u041b", 7, 70, 3 );
drawText( g, "\u0412\u0421\u0415 \u0412\u0415\u041d\u0422\u0418\u041b\u042f\u0426\u0418\u041e\u041d\u041d\u042b\u0415", 15, 79, 3 );
drawText( g, "\u0417\u0410\u0414\u0412\u0418\u0416\u041a\u0418,\u0427\u0415\u0420\u0415\u0417", 30, 88, 3 );
drawText( g, "\u041a\u041e\u0422\u041e\u0420\u042b\u0415 \u041c\u041e\u0416\u041d\u041e \u0411\u042b\u041b\u041e", 12, 97, 3 );
drawText( g, "\u041f\u0420\u041e\u0411\u0420\u0410\u0422\u042c\u0421\u042f \u041d\u0410 \u041a\u0423\u0425\u041d\u042e.", 11, 106, 3 );
drawText( g, "\u0422\u0415\u041f\u0415\u0420\u042c \u0415\u041c\u0423 \u041d\u0410\u0414\u041e", 26, 115, 3 );
drawText( g, "\u041e\u0427\u0415\u041d\u042c \u041f\u041e\u0421\u0422\u0410\u0420\u0410\u0422\u042c\u0421\u042f,", 20, 124, 3 );
drawText( g, "\u0427\u0422\u041e\u0411\u042b \u041d\u0410\u0419\u0422\u0418 \u0421\u041f\u041e\u0421\u041e\u0411", 15, 133, 3 );
drawText( g, "\u0418\u0425 \u041e\u0422\u041a\u0420\u042b\u0422\u042c \u0418 \u041d\u0415", 27, 142, 3 );
drawText( g, "\u0423\u0413\u041e\u0414\u0418\u0422\u042c \u0412 \u041a\u0410\u041a\u0423\u042e-", 26, 151, 3 );
drawText( g, "\u041d\u0418\u0411\u0423\u0414\u042c \u041b\u041e\u0412\u0423\u0428\u041a\u0423 \u0418\u041b\u0418,", 14, 160, 3 );
drawText( g, "\u0427\u0415\u0413\u041e \u0425\u0423\u0416\u0415,", 51, 169, 3 );
drawText( g, "\u041f\u041e\u0412\u0421\u0422\u0420\u0415\u0427\u0410\u0422\u042c \u041c\u0415\u0421\u0422\u041d\u042b\u0425", 10, 178, 3 );
drawText( g, "\u041c\u0423\u0420\u0410\u0412\u042c\u0415\u0412.", 55, 187, 3 );
}
}

/* Заставка после прохождения всех уровней */
final void drawEndScreen( Graphics g )
{
// Same layout as the story page, drawn while gameFinished is set; FIRE on this screen starts the
// exit countdown.
g.setColor( 100, 60, 190 );
g.setClip( 0, 0, getWidth(), getHeight() );
g.fillRect( 0, 0, getWidth(), getHeight() );
if( gameFinished )
{
drawText( g, "\u041f\u041e\u0417\u0414\u0420\u0410\u0412\u041b\u042f\u0415\u041c,", 42, 79, 3 );
drawText( g, "\u0421 \u0412\u0410\u0428\u0415\u0419 \u041f\u041e\u041c\u041e\u0429\u042c\u042e", 24, 88, 3 );
drawText( g, "\u0420\u042b\u0416\u0415\u0423\u0421 \u041e\u0411\u041e\u0428\u0415\u041b", 33, 97, 3 );
drawText( g, "\u0412\u0421\u0415 \u041b\u041e\u0412\u0423\u0428\u041a\u0418 \u0418", 35, 106, 3 );
drawText( g, "\u041d\u0410\u041a\u041e\u041d\u0415\u0426-\u0422\u041e", 48, 115, 3 );
drawText( g, "\u041f\u0420\u041e\u0411\u0420\u0410\u041b\u0421\u042f \u041d\u0410", 40, 124, 3 );
drawText( g, "\u041a\u0423\u0425\u041d\u042e.", 67, 133, 3 );
}
}

/* Запуск главного потока */
public final void startThread( boolean sound )
{
// A new thread is created on every call. stopRequested is cleared before start so that a stop from
// the previous session does not end the new loop at once.
thread = new Thread( this );
stopRequested = false;
thread.start();
if( sound )
{
soundEnabled = true;
return;
}
soundEnabled = false;
}

/* Главный игровой цикл */
public final void run()
{
// The outer loop only restarts the tick loop after sleep is interrupted; a normal stop returns
// from inside the do-while.
while( true )
 {
  try
  {
   do
   {
    if( iLoop < 120 )
      iLoop++;
    else
      iLoop = 0;

    // The curtain opens 4 pixels per tick and takes 22 ticks to reach 88, half of the 176-pixel
    // width.
    if( intro )
    {
     if( curtainOffset < 88 ) 
       curtainOffset += 4;           
     else
       intro = false;
    }
   
    // The banner countdown runs only once the curtain is open and the story is closed; the timer
    // is then reset for the next level.
    if( !intro && showBanner && !showStory )
    {
     if( bannerTimer > 0 )
       bannerTimer--;
     else
     {
      showBanner = false;
      bannerTimer = 10;                 
     }
    }
    // Прыжок или падение двигает камеру, пока игрок ниже верхней границы
    if( cameraY != 0 && playerY > 48 )
    {    
     // Order matters here. updateJump advances one phase first, and applyGravity does nothing
     // while jumping is still true, so the fall starts on the same tick the last phase clears it.
     updateJump();
     applyGravity();
    }
    // At the top of the world (cameraY 0) the sprite moves instead of the camera, using the same
    // normal jump profile.
    if( cameraY == 0 && playerY <= 192 ) 
    {
     updatePlayerJump();
     applyFallStep();
     // Marks that the fall reached y 192 this tick. If it went past 192, the next block snaps the
     // sprite back to 192 and lets the camera carry the fall.
     if( playerY >= 192 )
       bottomReached++;
    }
    if( cameraY == 0 && playerY > 192 )
    {     
     if( bottomReached != 0 )
       playerY = 192;          
     updateJump();
     applyGravity();
    } 
    bottomReached = 0;
    // After the door animation, nextLevelDelay (set to 3 in drawPlayer) counts down, and then the
    // next level loads behind a fully closed curtain.
    if( levelComplete )
    {
     if( nextLevelDelay > 0 )
       nextLevelDelay--;
     else
     {
      curtainOffset = 0;
      intro = true;
      showBanner = true;
      nextLevel();
      levelComplete = false;
     }
    }
    // Both checks use this tick's vertical position, before any horizontal movement.
    checkProjectileHit();
    checkPickups();
    if( projectileCooldown < 4 && !projectile )
      projectileCooldown++;

    // Horizontal movement is frozen during the door animation. Each direction has three cases: the
    // camera scrolls while the player stands at x 64, and the sprite itself walks only when the
    // camera is at an end, 0 or 624.
    if( !exiting )
    {
     // Moving left tests the column under the player's left edge at the feet row (playerY + 15)
     // and at the head row. Any wall id there blocks the move.
     if( leftDir && ( cameraX != 624 || playerX <= 64 )
       && map[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 3
       && map[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 1
       && map[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 9
       && map[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + playerY / 16 ] != 9
       && map[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + playerY / 16 ] != 49
       && map[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + playerY / 16 ] != 50
       && map[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + playerY / 16 ] != 51
       && map[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + playerY / 16 ] != 11 )
     {
      scrollLeft();
     }
     // At the left end the sprite walks left, with scrollSpeed growing by 2 per tick up to 8.
     if( leftDir && cameraX <= 0
       && map[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 3
       && map[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 1
       && map[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 9
       && map[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + playerY / 16 ] != 9
       && map[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + playerY / 16 ] != 49
       && map[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + playerY / 16 ] != 50
       && map[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + playerY / 16 ] != 51
       && map[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + playerY / 16 ] != 11 )
     {  
      if( scrollSpeed < 8 )
        scrollSpeed += 2; 
      playerX -= scrollSpeed;
     }
     // At the right end the sprite walks left but stops at 64, where the camera takes over again.
     // Example: from x 68 at speed 8 the sprite would reach 60, so it is set to 64.
     if( leftDir && playerX > 64 && cameraX == 624
       && map[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 3
       && map[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 1
       && map[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 9
       && map[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + playerY / 16 ] != 9
       && map[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + playerY / 16 ] != 49
       && map[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + playerY / 16 ] != 50
       && map[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + playerY / 16 ] != 51
       && map[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + playerY / 16 ] != 11 )
     {
      if( scrollSpeed < 8 )
        scrollSpeed += 2;            
      if( playerX - scrollSpeed >= 64 )
        playerX -= scrollSpeed;
      else
        playerX = 64;         
     } 
     // Moving right tests the column 22 pixels to the right, the sprite width, at the feet row
     // only.
     if( rightDir && cameraX >= 0 && playerX >= 64 && cameraX != 624
       && map[ ( cameraX + playerX + 22 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 3
       && map[ ( cameraX + playerX + 22 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 1
       && map[ ( cameraX + playerX + 22 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 9
       && map[ ( cameraX + playerX + 22 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 49
       && map[ ( cameraX + playerX + 22 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 50
       && map[ ( cameraX + playerX + 22 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 51
       && map[ ( cameraX + playerX + 22 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 11 )
     {
      scrollRight();
     }
     if( rightDir && cameraX <= 0 && playerX <= 64
       && map[ ( cameraX + playerX + 22 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 3
       && map[ ( cameraX + playerX + 22 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 1
       && map[ ( cameraX + playerX + 22 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 9
       && map[ ( cameraX + playerX + 22 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 49
       && map[ ( cameraX + playerX + 22 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 50
       && map[ ( cameraX + playerX + 22 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 51
       && map[ ( cameraX + playerX + 22 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 11 )
     {
      if( scrollSpeed < 8 )
        scrollSpeed += 2; 
      playerX += scrollSpeed;
     }
     if( rightDir && cameraX == 624 && playerX >= 64
       && map[ ( cameraX + playerX + 22 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 3
       && map[ ( cameraX + playerX + 22 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 1
       && map[ ( cameraX + playerX + 22 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 9
       && map[ ( cameraX + playerX + 22 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 49
       && map[ ( cameraX + playerX + 22 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 50
       && map[ ( cameraX + playerX + 22 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 51
       && map[ ( cameraX + playerX + 22 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] != 11 )
     { 
      if( scrollSpeed < 8 )
        scrollSpeed += 2; 
      playerX += scrollSpeed; 
     }
    }
  
    if( blinkCounter < 4 )
      blinkCounter++;
    else
    {
     if( blinkOffset == 16 )
     {
      blinkOffset = 0;
      blinkOn = true;
     }
     else
     {
      blinkOffset = 16;
      blinkOn = false;
     }
     blinkCounter = 0;
    }
    // Пружина подбрасывает игрока
    if( ( map[ ( cameraX + playerX + 8 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 2
       || map[ ( cameraX + playerX ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 2 ) && health > 0 && !jumping )
    {
     // A spring under either foot starts a jump only when the player is not already jumping;
     // springJump switches updateJump to its taller 80-pixel profile.
     jumping = true;
     springJump = true;
     if( jumpPhase == 0 )
       jumpPhase = 7;
    }
     
    // Each trap and walker id is tested separately against the cells around the player.
    for( int i = 11; i < 19; i++ )
    {
     checkTrapHit( i );
    }
    for( int i = 30; i < 34; i++ )
    {
     checkWalkerHit( i );
    }
    // Hazard value 72 is tested 8 pixels above playerY, at the left edge and 8 pixels in.
    if( ( objmap[ ( cameraX + playerX + 8 ) / 16 ][ ( cameraY + playerY - 8 ) / 16 ] == 72
       || objmap[ ( cameraX + playerX ) / 16 ][ ( cameraY + playerY - 8 ) / 16 ] == 72 ) && health > 0 )
    {
     takeDamage();
    }
    // Tiles 56, 58, 39, 40 and 64 hurt on contact at the feet row. Damage repeats every tick while
    // touching, so from 94 health a player standing on one dies after 24 hits, about two seconds
    // at 80 ms per tick.
    if( ( map[ ( cameraX + playerX + 16 ) / 16 ][ ( cameraY + playerY + 15 ) / 16 ] == 56
       || map[ ( cameraX + playerX ) / 16 ][ ( cameraY + playerY + 15 ) / 16 ] == 56 ) && health > 0 )
    {
     takeDamage();
    }
    if( ( map[ cameraX / 16 + ( playerX + 16 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] == 58
       || map[ cameraX / 16 + playerX / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] == 58
       || map[ cameraX / 16 + ( playerX + 16 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] == 39
       || map[ cameraX / 16 + ( playerX + 16 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] == 40
       || map[ cameraX / 16 + ( playerX + 16 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] == 64 ) && health > 0 )
    {
     takeDamage();
    }
    // Tile 57 hurts once per animation. It writes 80 into objmap, and the test waits until
    // drawLevel has played 80, 81, 82 and cleared the cell back to 0.
    if( map[ ( cameraX + playerX + 8 ) / 16 ][ ( cameraY + playerY - 8 ) / 16 ] == 57
       && objmap[ ( cameraX + playerX + 8 ) / 16 ][ ( cameraY + playerY - 8 ) / 16 ] == 0 && health > 0 )
    {
     objmap[ ( cameraX + playerX + 8 ) / 16 ][ ( cameraY + playerY - 8 ) / 16 ] = 80;
     takeDamage();
    }
    // Drop ids 20 and 21 hurt when found at any of three columns across the player's width.
    if( ( objmap[ cameraX / 16 + playerX / 16 ][ cameraY / 16 + playerY / 16 ] == 20
       || objmap[ cameraX / 16 + ( playerX + 8 ) / 16 ][ cameraY / 16 + playerY / 16 ] == 20
       || objmap[ cameraX / 16 + ( playerX + 16 ) / 16 ][ cameraY / 16 + playerY / 16 ] == 20
       || objmap[ cameraX / 16 + playerX / 16 ][ cameraY / 16 + playerY / 16 ] == 21
       || objmap[ cameraX / 16 + ( playerX + 8 ) / 16 ][ cameraY / 16 + playerY / 16 ] == 21
       || objmap[ cameraX / 16 + ( playerX + 16 ) / 16 ][ cameraY / 16 + playerY / 16 ] == 21 ) && health > 0 )
    {
     takeDamage();
     hurtBlink = 1;
    }

    if( soundCooldown > 0 )
      soundCooldown--;

    // Pieces move only while running is set, so they freeze during the exit countdown.
    if( running )
    {   
     // Движение ловушек
     for( int i = 0; i < trapCount; i++ )
     {
      // A trap keeps its direction while the cell one step ahead and one row down is ground (3, 4
      // or 5), so it patrols a platform and turns at its edge. The offset grows 2 pixels a tick;
      // at 16 the trap moves one cell and the offset returns to 0, which takes 9 ticks per cell.
      if( pieceDir[ i ] == 0 && ( map[ pieceX[ i ] + 1 ][ pieceY[ i ] + 1 ] == 3 || map[ pieceX[ i ] + 1 ][ pieceY[ i ] + 1 ] == 4
         || map[ pieceX[ i ] + 1 ][ pieceY[ i ] + 1 ] == 5 ) )
      {
       if( pieceOffset[ i ] < 16 )
         pieceOffset[ i ] += 2;
       else
       {
        // Only active traps change cells; a destroyed trap's offset stays at 16 and its id is
        // never written again.
        if( i == 0 && trapActive0 )
          moveTrapRight( i );
        if( i == 1 && trapActive1 )
          moveTrapRight( i );
        if( i == 2 && trapActive2 )
          moveTrapRight( i );
        if( i == 3 && trapActive3 )
          moveTrapRight( i );
        if( i == 4 && trapActive4 )
          moveTrapRight( i );
        if( i == 5 && trapActive5 )
          moveTrapRight( i );
        if( i == 6 && trapActive6 )
          moveTrapRight( i );
        if( i == 7 && trapActive7 )
          moveTrapRight( i );
        if( i == 8 && trapActive8 )
          moveTrapRight( i );
       }
      }
      else if( pieceDir[ i ] == 0 )
        pieceDir[ i ] = 1;
      // Left movement mirrors right, with the offset going down to -16. Because the first test can
      // flip the direction to 1, this test can run in the same tick and start the trap back
      // immediately.
      if( pieceDir[ i ] == 1 && ( map[ pieceX[ i ] - 1 ][ pieceY[ i ] + 1 ] == 3 || map[ pieceX[ i ] - 1 ][ pieceY[ i ] + 1 ] == 4
         || map[ pieceX[ i ] - 1 ][ pieceY[ i ] + 1 ] == 5 ) )
      {
       if( pieceOffset[ i ] > -16 )
         pieceOffset[ i ] -= 2;
       else
       {
        if( i == 0 && trapActive0 )
          moveTrapLeft( i );
        if( i == 1 && trapActive1 )
          moveTrapLeft( i );
        if( i == 2 && trapActive2 )
          moveTrapLeft( i );
        if( i == 3 && trapActive3 )
          moveTrapLeft( i );
        if( i == 4 && trapActive4 )
          moveTrapLeft( i );
        if( i == 5 && trapActive5 )
          moveTrapLeft( i );
        if( i == 6 && trapActive6 )
          moveTrapLeft( i );
        if( i == 7 && trapActive7 )
          moveTrapLeft( i );
        if( i == 8 && trapActive8 )
          moveTrapLeft( i );
       }
      }
      else if( pieceDir[ i ] == 1 )
        pieceDir[ i ] = 0;
     }
     // Движение ходячих монстров
     if( iLoop < 100 )
     {
      // Walkers turn at walls and at hazard values 70..72 in objmap. They step 4 pixels a tick and
      // change cell when the offset has reached 12, which takes 4 ticks per cell.
      for( int i = 0; i < walkerCount; i++ )
      {
       if( walkerDir[ i ] == 0 && map[ walkerX[ i ] + 1 ][ walkerY[ i ] ] != 1 && map[ walkerX[ i ] + 1 ][ walkerY[ i ] ] != 49
          && map[ walkerX[ i ] + 1 ][ walkerY[ i ] ] != 50 && objmap[ walkerX[ i ] + 1 ][ walkerY[ i ] ] != 72
          && objmap[ walkerX[ i ] + 1 ][ walkerY[ i ] ] != 71 && objmap[ walkerX[ i ] + 1 ][ walkerY[ i ] ] != 70
          && map[ walkerX[ i ] + 1 ][ walkerY[ i ] ] != 51 && map[ walkerX[ i ] + 1 ][ walkerY[ i ] ] != 6
          && map[ walkerX[ i ] + 1 ][ walkerY[ i ] ] != 4 && map[ walkerX[ i ] ][ walkerY[ i ] + 1 ] != 5 )
       {
        if( walkerOffset[ i ] < 12 )
          walkerOffset[ i ] += 4;
        else
        {
         if( i == 0 && walkerActive0 )
           moveWalkerRight( i );
         if( i == 1 && walkerActive1 )
           moveWalkerRight( i );
         if( i == 2 && walkerActive2 )
           moveWalkerRight( i );
         if( i == 3 && walkerActive3 )
           moveWalkerRight( i );
        }
       }
       else if( walkerDir[ i ] == 0 )
         walkerDir[ i ] = 1;
       if( walkerDir[ i ] == 1 && map[ walkerX[ i ] - 1 ][ walkerY[ i ] ] != 49 && map[ walkerX[ i ] - 1 ][ walkerY[ i ] ] != 10
          && objmap[ walkerX[ i ] - 1 ][ walkerY[ i ] ] != 72 && objmap[ walkerX[ i ] - 1 ][ walkerY[ i ] ] != 71
          && objmap[ walkerX[ i ] - 1 ][ walkerY[ i ] ] != 70 && map[ walkerX[ i ] - 1 ][ walkerY[ i ] ] != 50
          && map[ walkerX[ i ] - 1 ][ walkerY[ i ] ] != 51 && map[ walkerX[ i ] - 1 ][ walkerY[ i ] ] != 4
          && map[ walkerX[ i ] - 1 ][ walkerY[ i ] ] != 5 )
       {
        if( walkerOffset[ i ] > -12 )
          walkerOffset[ i ] -= 4;
        else
        {
         if( i == 0 && walkerActive0 )
           moveWalkerLeft( i );
         if( i == 1 && walkerActive1 )
           moveWalkerLeft( i );
         if( i == 2 && walkerActive2 )
           moveWalkerLeft( i );
         if( i == 3 && walkerActive3 )
           moveWalkerLeft( i );
        }
       }
       else if( walkerDir[ i ] == 1 )
         walkerDir[ i ] = 0;
      }
     }
     // Падение капель; на полу капля возвращается в начальную точку
     for( int i = 10; i < 10 + movingPieceCount; i++ )
     {
      // A drop falls while the cell below is not ground, 4 pixels per tick. It moves down one cell
      // each time the offset reaches 16 and then restarts at 4, so after the first cell it takes 4
      // ticks per cell.
      if( map[ pieceX[ i ] ][ pieceY[ i ] + 1 ] != 3 && map[ pieceX[ i ] ][ pieceY[ i ] + 1 ] != 4 && map[ pieceX[ i ] ][ pieceY[ i ] + 1 ] != 5 )
      {
       if( pieceOffset[ i ] < 16 )
       { 
        pieceOffset[ i ] += 4;  
        dropOffset[ i - 10 ] += 4;
       } 
       else
       { 
        objmap[ pieceX[ i ] ][ pieceY[ i ] ] = 0;
        pieceY[ i ]++;
        objmap[ pieceX[ i ] ][ pieceY[ i ] ] = pieceIds[ i ];
        pieceOffset[ i ] = 4;
       } 
      } 
      else 
      { 
       // On landing, the drop's cell gets 100, which drawLevel plays as a splash (100, 99, 98,
       // then 0), while the drop restarts at its spawn point.
       objmap[ pieceX[ i ] ][ pieceY[ i ] ] = 100;   
       pieceX[ i ] = dropStartX[ i - 10 ];
       pieceY[ i ] = dropStartY[ i - 10 ];  
       pieceOffset[ i ] = 4;  
       dropOffset[ i - 10 ] = 0;
      } 
     }
    }
    // Exit countdown: after running is cleared, exitCounter rises by 1 each tick and paint shows
    // the plain fill. Images are freed at 5, and at 30 the thread stops and control passes to
    // RedmoustacheQuest.
    if( !running )
    { 
     exitCounter++; 
     repaint();  
    } 
    if( exitCounter == 5 )
    {
     releaseImages();
     System.gc();
    }
    if( exitCounter == 30 )
    {
     stopThread();
     // showGame(1) is called when leaving during play; resumeGame is called when leaving from the
     // end screen, after gameFinished has been cleared.
     if( !gameFinished )
       RedmoustacheQuest.getInstance().showGame( 1 );
     if( gameFinished )
     {
      gameFinished = false;
      repaint();
      RedmoustacheQuest.getInstance().resumeGame();
     }   
    }    
    // drawLevel runs here rather than in paint because it also advances objmap animations and must
    // run once per tick.
    if( running && tileImages[ 0 ] != null )
    { 
     drawLevel();   
     repaint();
    }
    Thread.sleep( sleepDelay );

    // Death is handled after the sleep. The sound plays only on the first game-over tick, with the
    // cooldown cleared so it cannot be dropped, and the movement flags are cleared so the player
    // stays still until FIRE restarts the level.
    if( health <= 0 )
    {
     if( !gameOver )
     {
      soundCooldown = 0;
      playEffect( 3 );
     }
     gameOver = true;
     leftDir = false;
     jumping = false;
     rightDir = false;
    }
   }
   while( !stopRequested );
   return;
  }
  catch ( InterruptedException exception )
  {
  }
 }
}
// ===============================================================
public final void stopThread()
{
// Only sets the flag; the current tick finishes, including its sleep, before run returns.
stopRequested = true;
thread = null;
}
// =====================================================================================
/* Столкновение с ловушкой; прыжок сверху уничтожает её */
final void checkTrapHit( int id )
{
// An id found in the feet row, at the left edge or 8 pixels in, hurts the player.
if( ( objmap[ ( cameraX + playerX + 8 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] == id
   || objmap[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] == id ) && health > 0 )
{ 
 takeDamage();
}
// An id found one row lower, directly under the feet, means the player stands on the trap, and
// this destroys it; unlike walkers, no fall is needed. Both zones can match in the same tick. Each
// matching cell gets 50, which starts the death animation in drawLevel.
if( ( objmap[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + ( playerY + 16 ) / 16 ] == id
   || objmap[ ( cameraX + playerX - 4 ) / 16 ][ cameraY / 16 + ( playerY + 16 ) / 16 ] == id
   || objmap[ ( cameraX + playerX + 8 ) / 16 ][ cameraY / 16 + ( playerY + 16 ) / 16 ] == id ) && health > 0 )
{  
 if( objmap[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + ( playerY + 16 ) / 16 ] == id )
   objmap[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + ( playerY + 16 ) / 16 ] = 50;
 if( objmap[ ( cameraX + playerX - 4 ) / 16 ][ cameraY / 16 + ( playerY + 16 ) / 16 ] == id )
   objmap[ ( cameraX + playerX - 4 ) / 16 ][ cameraY / 16 + ( playerY + 16 ) / 16 ] = 50;
 if( objmap[ ( cameraX + playerX + 8 ) / 16 ][ cameraY / 16 + ( playerY + 16 ) / 16 ] == id )
   objmap[ ( cameraX + playerX + 8 ) / 16 ][ cameraY / 16 + ( playerY + 16 ) / 16 ] = 50;
 // The slot is id - 11. The trap's pixel offset is copied so that the death frames draw where the
 // trap was; deathOffset is a single value shared by every death animation on screen.
 deathOffset = pieceOffset[ id - 11 ];
 switch( id )
 {
 case 11:
   trapActive0 = false;
   return;
 case 12:
   trapActive1 = false;
   return;
 case 13:
   trapActive2 = false;
   return;
 case 14:
   trapActive3 = false;
   return;
 case 15:
   trapActive4 = false;
   return;
 case 16:
   trapActive5 = false;
   return;
 case 17:
   trapActive6 = false;
   return;
 case 18:
   trapActive7 = false;
   return;
 case 19:
   trapActive8 = false;
   break;
 default:
   break;
 }
}
}
// =====================================================================================
/* Столкновение с ходячим монстром; падение сверху уничтожает его */
final void checkWalkerHit( int id )
{
// Walkers hurt from a row 4 pixels above playerY and take 8 points instead of 4.
if( ( objmap[ ( cameraX + playerX + 8 ) / 16 ][ ( cameraY + playerY - 4 ) / 16 ] == id
   || objmap[ ( cameraX + playerX ) / 16 ][ ( cameraY + playerY - 4 ) / 16 ] == id ) && health > 0 )
{ 
 takeHeavyDamage();
}     
// A stomp requires falling to be true, so walking into a walker or standing beside it never kills
// it. The slot is id - 30.
if( ( objmap[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + ( playerY + 16 ) / 16 ] == id
   || objmap[ ( cameraX + playerX - 4 ) / 16 ][ cameraY / 16 + ( playerY + 16 ) / 16 ] == id
   || objmap[ ( cameraX + playerX + 8 ) / 16 ][ cameraY / 16 + ( playerY + 16 ) / 16 ] == id ) && health > 0 && falling )
{  
 if( objmap[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + ( playerY + 16 ) / 16 ] == id )
   objmap[ ( cameraX + playerX ) / 16 ][ cameraY / 16 + ( playerY + 16 ) / 16 ] = 50;
 if( objmap[ ( cameraX + playerX - 4 ) / 16 ][ cameraY / 16 + ( playerY + 16 ) / 16 ] == id )
   objmap[ ( cameraX + playerX - 4 ) / 16 ][ cameraY / 16 + ( playerY + 16 ) / 16 ] = 50;
 if( objmap[ ( cameraX + playerX + 8 ) / 16 ][ cameraY / 16 + ( playerY + 16 ) / 16 ] == id )
   objmap[ ( cameraX + playerX + 8 ) / 16 ][ cameraY / 16 + ( playerY + 16 ) / 16 ] = 50;
 deathOffset = walkerOffset[ id - 30 ];
 switch( id )
 {
 case 30:
   walkerActive0 = false;
   return;
 case 31:
   walkerActive1 = false;
   return;
 case 32:
   walkerActive2 = false;
   return;
 case 33:
   walkerActive3 = false;
   break;
 default:
   break;
 }
}
}
// ===============================================================
final void takeHeavyDamage()
{
// Damage is ignored during the door animation and the exit countdown. Health can drop below 0; run
// turns any value at or below 0 into game over after the tick.
if( !exiting && running )
{
 health -= 8;
 hurt = true;
 playEffect( 0 );
}
}
// ===============================================================
final void takeDamage()
{
// Takes 4 points, half of takeHeavyDamage, with the same guards and the same sound.
if( !exiting && running )
{
 health -= 4;
 hurt = true;
 playEffect( 0 );
}
}
// ===============================================================
final void moveTrapRight( int index )
{ 
// Moves the trap's id one cell right and resets its pixel offset. The old cell is set to 0, which
// also erases anything else stored there. The caller's ground test on the next column is the only
// check made on the target cell.
objmap[ pieceX[ index ] ][ pieceY[ index ] ] = 0;
pieceX[ index ]++;
objmap[ pieceX[ index ] ][ pieceY[ index ] ] = pieceIds[ index ];
pieceOffset[ index ] = 0;
}

// ===============================================================
final void moveTrapLeft( int index )
{  
// Mirror of moveTrapRight, one cell to the left.
objmap[ pieceX[ index ] ][ pieceY[ index ] ] = 0;
pieceX[ index ]--;
objmap[ pieceX[ index ] ][ pieceY[ index ] ] = pieceIds[ index ];
pieceOffset[ index ] = 0;
}
// ===============================================================
final void moveWalkerRight( int index )
{
// Moves a walker's objmap id one cell right, clearing the old cell and resetting its offset.
objmap[ walkerX[ index ] ][ walkerY[ index ] ] = 0;
walkerX[ index ]++;
objmap[ walkerX[ index ] ][ walkerY[ index ] ] = walkerIds[ index ]; 
walkerOffset[ index ] = 0;
}
// ===============================================================
final void moveWalkerLeft( int index )
{
// Mirror of moveWalkerRight, one cell to the left.
objmap[ walkerX[ index ] ][ walkerY[ index ] ] = 0;
walkerX[ index ]--;
objmap[ walkerX[ index ] ][ walkerY[ index ] ] = walkerIds[ index ]; 
walkerOffset[ index ] = 0;
}
// ===============================================================
/* Подбор ключа и еды, вход в дверь */
private final void checkPickups()
{
// Skipped while a level loads, after death and at 0 health, so a dead player cannot collect items.
if( !loadingLevel && !gameOver && health > 0 )
{ 
 // Key tile 52, tested 16 pixels right of the player's left edge at the feet row, becomes tile 53
 // and opens this level's door.
 if( map[ cameraX / 16 + ( playerX + 16 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] == 52 )
 {       
  hasKey = true;
  map[ cameraX / 16 + ( playerX + 16 ) / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] = 53; 
  playEffect( 1 );

  // Открывается дверь выхода
  switch( level )
  {
  // Each level writes tiles 45..48 as a 2x2 door at a fixed cell and puts marker 67 on its
  // top-left cell for the blinking sign. The bottom-left tile, 47, is what the exit test looks
  // for.
  case 1: 
    map[ 2 ][ 2 ] = 45;
    map[ 3 ][ 2 ] = 46;
    map[ 2 ][ 3 ] = 47;
    map[ 3 ][ 3 ] = 48;
    objmap[ 2 ][ 2 ] = 67;
    break;
  case 2:  
    map[ 46 ][ 11 ] = 45;
    map[ 47 ][ 11 ] = 46;
    map[ 46 ][ 12 ] = 47;
    map[ 47 ][ 12 ] = 48;    
    objmap[ 46 ][ 11 ] = 67;
    break;
  case 3:
    map[ 41 ][ 14 ] = 45;
    map[ 42 ][ 14 ] = 46;
    map[ 41 ][ 15 ] = 47;
    map[ 42 ][ 15 ] = 48;
    objmap[ 41 ][ 14 ] = 67;
    break;
  case 4: 
    map[ 3 ][ 2 ] = 45;
    map[ 4 ][ 2 ] = 46;
    map[ 3 ][ 3 ] = 47;
    map[ 4 ][ 3 ] = 48;
    objmap[ 3 ][ 2 ] = 67;
    break;
  case 5:   
    map[ 23 ][ 11 ] = 45;
    map[ 24 ][ 11 ] = 46;
    map[ 23 ][ 12 ] = 47;
    map[ 24 ][ 12 ] = 48;
    objmap[ 23 ][ 11 ] = 67;
    break;
  case 6: 
    map[ 1 ][ 8 ] = 45;
    map[ 2 ][ 8 ] = 46;
    map[ 1 ][ 9 ] = 47;
    map[ 2 ][ 9 ] = 48;
    objmap[ 1 ][ 8 ] = 67;
    break;
  case 7: 
    map[ 46 ][ 8 ] = 45;
    map[ 47 ][ 8 ] = 46;
    map[ 46 ][ 9 ] = 47;
    map[ 47 ][ 9 ] = 48;
    objmap[ 46 ][ 8 ] = 67;
    break; 
  case 8: 
    map[ 7 ][ 5 ] = 45;
    map[ 8 ][ 5 ] = 46;
    map[ 7 ][ 6 ] = 47;
    map[ 8 ][ 6 ] = 48;
    objmap[ 7 ][ 5 ] = 67;
    break;
  default:
    break;
  }
 }
 // Entering the door needs the key and the player on the ground; the key is used up and the door
 // animation starts.
 if( map[ cameraX / 16 + playerX / 16 ][ cameraY / 16 + ( playerY + 15 ) / 16 ] == 47 && hasKey && !falling && !jumping )
 {
  hasKey = false;
  exiting = true;  
  playEffect( 2 ); 
 }
 // Food tile 55, tested at the head row in two columns, refills health to the full 94 and becomes
 // tile 12.
 if( map[ cameraX / 16 + playerX / 16 ][ cameraY / 16 + playerY / 16 ] == 55 ) 
 {
  map[ cameraX / 16 + playerX / 16 ][ cameraY / 16 + playerY / 16 ] = 12;
  health = 94;      
  playEffect( 1 );
 }
 if( map[ cameraX / 16 + ( playerX + 16 ) / 16 ][ cameraY / 16 + playerY / 16 ] == 55 )
 {
  map[ cameraX / 16 + ( playerX + 16 ) / 16 ][ cameraY / 16 + playerY / 16 ] = 12;
  health = 94;      
  playEffect( 1 );
 }
}
}

/* Попадание снаряда в игрока */
private final void checkProjectileHit()
{
hurt = false;
// cameraX / 16 and cameraY / 16 appear on both sides and cancel, so the test is playerX / 16 ==
// projectileX / 16 and playerY / 16 == (projectileY + 16) / 16 in screen pixels. Example: a player
// at (64, 192) and a projectile at (70, 180) both give column 4 and row 12, which is a hit.
if( projectile && !loadingLevel && !gameOver && health > 0 && !gameFinished && cameraX / 16 + playerX / 16 == cameraX / 16 + projectileX / 16
   && cameraY / 16 + playerY / 16 == cameraY / 16 + ( projectileY + 16 ) / 16 && health > 0 )
{
 takeDamage();
}
}

/**
 * Moves the camera left, speeding up by 2 per call to at most 8, then takes steps of 4 and 2 near
 * the edge so cameraX lands exactly on 0. Example: from 14 at speed 8 it goes 6, then 2, then 0. A
 * projectile in flight moves the opposite way so it stays fixed in the world.
 */
private final void scrollLeft()
{
if( cameraX > 8 )
{    
 if( scrollSpeed < 8 )
   scrollSpeed += 2;
 cameraX -= scrollSpeed;
 if( projectile )
   projectileX += scrollSpeed;
}
else if( cameraX > 4 )
{
 cameraX -= 4;
 if( projectile )
   projectileX += 4;
}
else if( cameraX > 0 )
{
 cameraX -= 2;
 if( projectile )
   projectileX += 2;
}
}

/**
 * Stops the camera at 624. At or below 616, a step of at most 8 cannot pass 624; above 616 the
 * step becomes exactly 624 - cameraX. Example: from 620 the step is 4, and scrollSpeed keeps that
 * value for the next call.
 */
private final void scrollRight()
{ 
if( cameraX <= 616 )
{	
 if( scrollSpeed < 8 )
   scrollSpeed += 2;
 cameraX += scrollSpeed;
 if( projectile )
   projectileX -= scrollSpeed;
}
else
{
 scrollSpeed = 624 - cameraX;       
 cameraX += scrollSpeed;
 if( projectile )
   projectileX -= scrollSpeed;
} 
}

/**
 * Copies the buffer drawn by run, then overlays the health bar, level banner, game-over sign,
 * story or end text and the curtain, in that order, so each later layer covers the earlier ones.
 */
public final void paint( Graphics g )
{
if( running && bufferGraphics != null && bufferImage != null )
{ 
 if( bufferImage != null )
   g.drawImage( bufferImage, 0, -4, Graphics.TOP | Graphics.LEFT );
 g.setClip( 0, 0, 176, 220 );  
 // Полоса здоровья
 g.setColor( 0, 0, 0 );
 g.fillRect( 40, 6, 96, 5 );  
 g.setColor( 220, 20, 0 );
 // Fill width equals health, 0..94, inside the 96-pixel black frame; a width of zero or less draws
 // nothing.
 g.fillRect( 41, 7, health, 3 );

 if( showBanner && !intro )
 {
  g.setClip( 47, 96, 82, 27 );
  g.drawImage( sprites[ 1 ], 47, 96, Graphics.TOP | Graphics.LEFT );
  String lvl = "";
  // The level is padded to two digits, so level 3 shows as "03" at a fixed x inside the banner.
  if( level < 10 )
    lvl = "0" + level;
  if( level >= 10 )
    lvl = String.valueOf( level );
  drawDigits( g, lvl, 60, 106, 0 );
 }
 if( gameOver )
 {
  g.setClip( 47, 96, 82, 27 );
  // The same sprite is drawn 82 pixels further left, so the banner clip shows the part of sprite 1
  // from x 82 onward.
  g.drawImage( sprites[ 1 ], -35, 96, Graphics.TOP | Graphics.LEFT );
 }
 if( showStory )
   drawStartScreen( g );
 if( gameFinished )
   drawEndScreen( g );
 // Занавес раздвигается при вводной анимации
 if( intro )
 {
  // Two 88-pixel panels open from the middle as curtainOffset grows: the left clip narrows to 88 -
  // offset and the right clip starts at 88 + offset.
  g.setClip( 0, 0, 88 - curtainOffset, 220 );
  g.setColor( 20, 0, 40 );
  g.fillRect( 0, 0, 88, 220 );
  g.setClip( 88 + curtainOffset, 0, 176, 220 );
  g.setColor( 20, 0, 40 );
  g.fillRect( 88, 0, 176, 220 );
 }  
}
else
{
 // When running is cleared, or before the buffer exists, only a dark fill is drawn.
 g.setColor( 20, 0, 40 );
 g.setClip( 0, 0, 176, 220 );
 g.fillRect( 0, 0, 176, 220 );
}
}
// =====================================================================================
/* Падение с прокруткой камеры */
final void applyGravity()
{
// Gravity while the camera scrolls. The player lands only when the feet sit on a tile boundary,
// (cameraY + playerY + 16) % 16 == 0, over ground tile 3, 4 or 5; left-facing frames probe 18 and
// 6 pixels in, right-facing frames 11 and 6. A later matching test can overwrite the falling value
// set by an earlier one. Example: a normal jump rises 56 pixels, and falling 8 per tick brings the
// player back in 7 ticks unless ground waits at an aligned height on the way.
if( !jumping )
{
 if( ( cameraY + playerY + 16 ) % 16 == 0 && ( playerFrame == 7 || playerFrame == 3 || playerFrame == 4 || playerFrame == 5 )
    && ( map[ ( cameraX + playerX + 18 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 3
      || map[ ( cameraX + playerX + 18 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 4
      || map[ ( cameraX + playerX + 18 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 5
      || map[ ( cameraX + playerX + 6 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 3
      || map[ ( cameraX + playerX + 6 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 4
      || map[ ( cameraX + playerX + 6 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 5 ) )
 {
  falling = false;
  // Landing ends a side jump's forced motion by clearing both directions.
  if( sideJump )
  {
   leftDir = false;
   rightDir = false;
  }
  // Airborne frames turn back into standing frames: 6 becomes 2 (right) and 7 becomes 3 (left).
  if( playerFrame == 6 )
    playerFrame = 2;
  if( playerFrame == 7 )
    playerFrame = 3;     
 }
 else if( ( cameraY + playerY + 16 ) % 16 != 0 || map[ ( cameraX + playerX + 18 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] != 3
    && map[ ( cameraX + playerX + 18 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] != 4
    && map[ ( cameraX + playerX + 18 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] != 5
    && map[ ( cameraX + playerX + 8 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] != 3
    && map[ ( cameraX + playerX + 8 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] != 4
    && map[ ( cameraX + playerX + 8 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] != 5 )
 {
  falling = true;
 }
          
 // Second landing test, for right-facing and airborne-right frames, probing 11 and 6 pixels in.
 if( ( cameraY + playerY + 16 ) % 16 == 0 && ( playerFrame == 6 || playerFrame == 0 || playerFrame == 1 || playerFrame == 2 )
    && ( map[ ( cameraX + playerX + 11 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 3
      || map[ ( cameraX + playerX + 11 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 4
      || map[ ( cameraX + playerX + 11 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 5
      || map[ ( cameraX + playerX + 6 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 3
      || map[ ( cameraX + playerX + 6 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 4
      || map[ ( cameraX + playerX + 6 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 5 ) )
 {
  falling = false;
  if( sideJump )
  {
   leftDir = false;
   rightDir = false;
  }
  if( playerFrame == 6 )
    playerFrame = 2;
  if( playerFrame == 7 )
    playerFrame = 3;      
 }
 else if( ( cameraY + playerY + 16 ) % 16 != 0 || map[ ( cameraX + playerX + 11 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] != 3
    && map[ ( cameraX + playerX + 11 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] != 4
    && map[ ( cameraX + playerX + 11 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] != 5
    && map[ ( cameraX + playerX + 6 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] != 3
    && map[ ( cameraX + playerX + 6 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] != 4
    && map[ ( cameraX + playerX + 6 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] != 5 )
 {
  falling = true;
 }
        
 if( falling )
 {
  // A fall picks the airborne frame for the current facing: 7 for left frames, 6 for right frames.
  if( playerFrame > 2 && playerFrame != 6 )
    playerFrame = 7;
  if( playerFrame < 3 )
    playerFrame = 6;
  cameraY += 8;
  // Projectile y is in screen pixels, so the shot moves up as the camera moves down.
  if( projectile )
    projectileY -= 8;
 } 
}
}
// =====================================================================================
/* Падение игрока без прокрутки камеры */
final void applyFallStep()
{
// Same landing and falling tests as applyGravity, but a fall moves the sprite down 8 pixels
// instead of the camera; run uses it while cameraY is 0.
if( !jumping )
{
 if( ( cameraY + playerY + 16 ) % 16 == 0 && ( playerFrame == 7 || playerFrame == 3 || playerFrame == 4 || playerFrame == 5 )
    && ( map[ ( cameraX + playerX + 18 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 3
      || map[ ( cameraX + playerX + 18 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 4
      || map[ ( cameraX + playerX + 18 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 5
      || map[ ( cameraX + playerX + 6 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 3
      || map[ ( cameraX + playerX + 6 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 4
      || map[ ( cameraX + playerX + 6 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 5 ) )
 {
  falling = false;
  if( sideJump )
  {
   leftDir = false;
   rightDir = false;
  }
  if( playerFrame == 6 )
    playerFrame = 2;
  if( playerFrame == 7 )
    playerFrame = 3;     
 }
 else if( ( cameraY + playerY + 16 ) % 16 != 0 || map[ ( cameraX + playerX + 18 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] != 3
    && map[ ( cameraX + playerX + 18 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] != 4
    && map[ ( cameraX + playerX + 18 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] != 5
    && map[ ( cameraX + playerX + 6 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] != 3
    && map[ ( cameraX + playerX + 6 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] != 4
    && map[ ( cameraX + playerX + 6 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] != 5 )
 {
  falling = true;
 }
          
 if( ( cameraY + playerY + 16 ) % 16 == 0 && ( playerFrame == 6 || playerFrame == 0 || playerFrame == 1 || playerFrame == 2 )
    && ( map[ ( cameraX + playerX + 11 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 3
      || map[ ( cameraX + playerX + 11 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 4
      || map[ ( cameraX + playerX + 11 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 5
      || map[ ( cameraX + playerX + 6 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 3
      || map[ ( cameraX + playerX + 6 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 4
      || map[ ( cameraX + playerX + 6 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] == 5 ) )
 {
  falling = false;
  if( sideJump )
  {
   leftDir = false;
   rightDir = false;
  }
  if( playerFrame == 6 )
    playerFrame = 2;
  if( playerFrame == 7 )
    playerFrame = 3;      
 }
 else if( ( cameraY + playerY + 16 ) % 16 != 0 || map[ ( cameraX + playerX + 11 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] != 3
    && map[ ( cameraX + playerX + 11 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] != 4
    && map[ ( cameraX + playerX + 11 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] != 5
    && map[ ( cameraX + playerX + 6 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] != 3
    && map[ ( cameraX + playerX + 6 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] != 4
    && map[ ( cameraX + playerX + 6 ) / 16 ][ ( cameraY + playerY + 16 ) / 16 ] != 5 )
 {
  falling = true;
 }
        
 if( falling )
 {      
  if( playerFrame > 2 && playerFrame != 6 )
    playerFrame = 7;
  if( playerFrame < 3 )
    playerFrame = 6;
  playerY += 8;
 } 
}
}
// ===============================================================
public final void drawPlayer( Graphics g ) 
{ 
// Walking frames advance once per draw, cycling 3, 4, 5 to the left and 0, 1, 2 to the right;
// jumping and falling frames are left unchanged.
if( leftDir && !falling && !jumping )
{
 if( playerFrame < 5 )
   playerFrame++;
 else
   playerFrame = 3;
}
if( rightDir && !falling && !jumping )
{
 if( playerFrame < 2 )
   playerFrame++;
 else
   playerFrame = 0;
}
if( !hurt && !hidden && !exiting )
{
 // The clip is one 22x28 frame, 12 pixels above playerY; the strip is shifted left by the frame's
 // offset so that only that frame shows.
 g.setClip( playerX, playerY - 12, 22, 28 );
 g.drawImage( sprites[ 4 ], playerX - playerFrameX[ playerFrame ], playerY - 12, Graphics.TOP | Graphics.LEFT );
}
else if( !exiting )
{
 // Мигание при получении урона
 if( hurtBlink == 0 )
 {
  g.setClip( playerX, playerY - 12, 22, 28 );
  g.drawImage( sprites[ 4 ], playerX - playerFrameX[ playerFrame ], playerY - 12, Graphics.TOP | Graphics.LEFT );
  hurtBlink = 1;
 }
 else
   hurtBlink = 0;
}
// Анимация входа в дверь
if( exiting )
{
 // The door animation draws one frame per draw from tileImages[0], 23 pixels per frame, at the
 // door position found by locateDoor; the player sprite is hidden throughout. Frame 2 sets
 // levelComplete with a 3-tick delay, and exitFrame then stays at 3, where nothing is drawn.
 switch( exitFrame )
 {
 case 0:
   g.setClip( doorX + 5, doorY - 26, 23, 37 );
   g.drawImage( tileImages[ 0 ], doorX + 5, doorY - 26, Graphics.TOP | Graphics.LEFT );
   break;
 case 1:
   g.setClip( doorX + 6, doorY - 31, 23, 37 );
   g.drawImage( tileImages[ 0 ], doorX + 6 - 23, doorY - 31, Graphics.TOP | Graphics.LEFT );
   break;
 case 2:
   g.setClip( doorX + 6, doorY - 26, 23, 37 );
   g.drawImage( tileImages[ 0 ], doorX + 6 - 46, doorY - 26, Graphics.TOP | Graphics.LEFT );
   levelComplete = true;
   nextLevelDelay = 3;
   break;
 default:
   break;
 }
 if( exitFrame < 3 )
   exitFrame++;
}
} 
// =====================================================================================
public final void drawProjectile( Graphics g )
{
// Moves 4 pixels left per draw until x -32 and then ends the flight; spawnProjectile also treats
// -32 as free. Frames run 0, 1, 2, 3 and then alternate between 2 and 3, 17 pixels apart in sprite
// 5.
if( projectileX > -32 )
  projectileX -= 4;
else
  projectile = false;
g.setClip( projectileX + 10, projectileY + 3, 17, 19 );
g.drawImage( sprites[ 5 ], 10 + projectileX - projectileFrame * 17, projectileY + 3, Graphics.TOP | Graphics.LEFT );
if( projectileFrame < 3 )
  projectileFrame++;
else
  projectileFrame = 2;
}
// ===============================================================
/* Отрисовка объектов поверх игрока */
public final void drawObjects( Graphics g ) 
{  
// Second pass over the visible 12x15 grid, drawn after the player so that foreground cells 101
// cover it. Screen x is col * 16 - cameraX % 16; with cameraX 40 the first column starts at -8,
// which is why 12 columns are needed to fill 176 pixels.
for( int col = 0; col < 12; col++ ) 
{
 for( int row = 0; row < 15; row++ ) 
 {
  if( cameraY / 16 + row < 20 && cameraY / 16 + row > -1 && cameraX / 16 + col < 50 && objmap[ cameraX / 16 + col ][ cameraY / 16 + row ] != 0 )
  {
   switch( objmap[ cameraX / 16 + col ][ cameraY / 16 + row ] )
   {
   case 101:
     g.setClip( col * 16 - cameraX % 16, row * 16 - cameraY % 16, 16, 16 );
     g.drawImage( sprites[ 9 ], col * 16 - cameraX % 16, row * 16 - cameraY % 16, Graphics.TOP | Graphics.LEFT );
     break;
   default:
     break;
   } 
  }
 }
}
}
// ===============================================================
private final void locateDoor( int col, int row )
{
// Called for each visible tile during drawLevel. While exiting it records the screen position of
// tile 47 so drawPlayer can place the door animation there; when the door is off screen, the last
// position is kept.
if( exiting && map[ cameraX / 16 + col ][ cameraY / 16 + row ] == 47 )
{  
 doorX = col * 16 - cameraX % 16;
 doorY = row * 16 - cameraY % 16;
}
}
// =====================================================================================
/* Выпуск снаряда из клетки 59 */
private final void spawnProjectile( int col, int row )
{ 
// Launcher tile 59 fires only when it is visible, projectileCooldown has reached 4, and no shot is
// flying or the last one has reached x -32. The shot starts 8 pixels left of the launcher cell, in
// screen coordinates.
if( projectileCooldown == 4 && map[ cameraX / 16 + col ][ cameraY / 16 + row ] == 59 && ( !projectile || projectileX == -32 ) )
{
 projectileX = -8 + col * 16 - cameraX % 16;
 projectileY = row * 16 - cameraY % 16;
 projectile = true;
 projectileCooldown = 0;
 projectileFrame = 0;
} 
}
// =====================================================================================
/* Отрисовка уровня в буфер */
public final void drawLevel()
{
// Renders the visible cells in layers: map tiles, then objmap sprites, the projectile, the player
// and finally the foreground from drawObjects. Many objmap cases rewrite their own cell to the
// next animation value, so each call advances those animations by one frame.
if( tileImages[ 0 ] != null && bufferGraphics != null && bufferImage != null )
{
bufferGraphics.setClip( 0, 0, 176, 224 );
for( int col = 0; col < 12; col++ ) 
{
 for( int row = 0; row < 15; row++ )  
 {
  // Rows outside 0..19 and columns past 49 are skipped. Values outside 0..65, such as -1 from a
  // short level file, draw nothing.
  if( cameraY / 16 + row < 20 && cameraY / 16 + row > -1 && cameraX / 16 + col < 50 && map[ cameraX / 16 + col ][ cameraY / 16 + row ] != 0 )
  {  
   if( map[ cameraX / 16 + col ][ cameraY / 16 + row ] > -1 && map[ cameraX / 16 + col ][ cameraY / 16 + row ] <= 65 )
     bufferGraphics.drawImage( tileImages[ map[ cameraX / 16 + col ][ cameraY / 16 + row ] ], col * 16 - cameraX % 16, row * 16 - cameraY % 16, Graphics.TOP | Graphics.LEFT );
   // Projectile launch and door lookup only see visible tiles, so a launcher off screen never
   // fires.
   spawnProjectile( col, row );
   locateDoor( col, row );
  }
 }
}
for( int col = 0; col < 12; col++ ) 
{
 for( int row = 0; row < 15; row++ ) 
 {
  if( cameraY / 16 + row < 20 && cameraY / 16 + row > -1 && cameraX / 16 + col < 50 && objmap[ cameraX / 16 + col ][ cameraY / 16 + row ] != 0 )
  { 
   int trapIndex = 0;
   // Maps trap ids 11..19 to slots 0..8. For any other id the index stays 0 and the id test below
   // skips drawing.
   switch( objmap[ cameraX / 16 + col ][ cameraY / 16 + row ] ) 
   {
   case 11:
     trapIndex = 0;   
     break;
   case 12:
     trapIndex = 1;
     break;
   case 13:   
     trapIndex = 2;
     break;
   case 14:
     trapIndex = 3;
     break;
   case 15:
     trapIndex = 4;
     break;
   case 16:
     trapIndex = 5;
     break;
   case 17:
     trapIndex = 6;
     break;
   case 18:   
     trapIndex = 7;    
     break;
   case 19:
     trapIndex = 8;
     break;
   default:
     break;
   }
   byte trapId = objmap[ cameraX / 16 + col ][ cameraY / 16 + row ];
   if( trapId == 11 || trapId == 12 || trapId == 13 || trapId == 14
      || trapId == 15 || trapId == 16 || trapId == 17 || trapId == 18 || trapId == 19 )
   {
    // The trap frame depends on direction and pixel offset: trapRightFrames[offset / 2] when
    // moving right, trapLeftFrames[-offset / 2] when moving left. Example: offset 6 moving right
    // gives index 3, strip offset 0, the same frame as offset 0.
    if( pieceDir[ trapIndex ] == 0 )
    {
     bufferGraphics.setClip( col * 16 - cameraX % 16 + pieceOffset[ trapIndex ], row * 16 - cameraY % 16 - 12, 22, 28 );
     bufferGraphics.drawImage( sprites[ 6 ], col * 16 - cameraX % 16 + pieceOffset[ trapIndex ] - trapRightFrames[ pieceOffset[ trapIndex ] / 2 ],
       row * 16 - cameraY % 16 - 12, Graphics.TOP | Graphics.LEFT ); 
    }
    if( pieceDir[ trapIndex ] == 1 )
    { 
     bufferGraphics.setClip( col * 16 - cameraX % 16 + pieceOffset[ trapIndex ], row * 16 - cameraY % 16 - 12, 22, 28 );
     bufferGraphics.drawImage( sprites[ 6 ], col * 16 - cameraX % 16 + pieceOffset[ trapIndex ] - trapLeftFrames[ -pieceOffset[ trapIndex ] / 2 ],
       row * 16 - cameraY % 16 - 12, Graphics.TOP | Graphics.LEFT );
    }
   }
   int walkerIndex = 0;
   switch( objmap[ cameraX / 16 + col ][ cameraY / 16 + row ] ) 
   {
   case 30:
     walkerIndex = 0;   
     break;
   case 31:
     walkerIndex = 1;
     break;
   case 32:   
     walkerIndex = 2; 
     break;
   case 33:
     walkerIndex = 3;
     break;
   default:
     break;
   }
   byte walkerId = objmap[ cameraX / 16 + col ][ cameraY / 16 + row ];
   if( walkerId == 30 || walkerId == 31 || walkerId == 32 || walkerId == 33 )
   {
    // The walker frame toggles on every draw, so the two walk frames alternate each tick whatever
    // the walker's speed.
    if( walkerDir[ walkerIndex ] == 0 )
    {
     if( walkerRightFrame[ walkerIndex ] == 0 )
       walkerRightFrame[ walkerIndex ] = 1;
     else
       walkerRightFrame[ walkerIndex ] = 0;
     bufferGraphics.setClip( col * 16 - cameraX % 16 + walkerOffset[ walkerIndex ], row * 16 - cameraY % 16 - 12, 22, 29 );
     bufferGraphics.drawImage( sprites[ 11 ], col * 16 - cameraX % 16 + walkerOffset[ walkerIndex ] - walkerRightFrames[ walkerRightFrame[ walkerIndex ] ],
       row * 16 - cameraY % 16 - 12, Graphics.TOP | Graphics.LEFT ); 
    }
    if( walkerDir[ walkerIndex ] == 1 )
    {    
     if( walkerLeftFrame[ walkerIndex ] == 0 )
       walkerLeftFrame[ walkerIndex ] = 1;
     else
       walkerLeftFrame[ walkerIndex ] = 0;
     bufferGraphics.setClip( col * 16 - cameraX % 16 + walkerOffset[ walkerIndex ], row * 16 - cameraY % 16 - 12, 22, 29 );
     bufferGraphics.drawImage( sprites[ 11 ], col * 16 - cameraX % 16 + walkerOffset[ walkerIndex ] - walkerLeftFrames[ walkerLeftFrame[ walkerIndex ] ],
       row * 16 - cameraY % 16 - 12, Graphics.TOP | Graphics.LEFT ); 
    }
   }
   switch( objmap[ cameraX / 16 + col ][ cameraY / 16 + row ] ) 
   {
   case 20:
     // While dropOffset is under 16, the first drop frame is drawn 10 pixels up. After that, the
     // second frame, 19 pixels further right in sprite 8, is drawn 8 pixels up. pieceOffset adds
     // the distance fallen within the current cell.
     if( dropOffset[ 0 ] < 16 )
     {
      bufferGraphics.setClip( col * 16 - cameraX % 16 - 2, row * 16 - cameraY % 16 + pieceOffset[ 10 ] - 10, 19, 20 );
      bufferGraphics.drawImage( sprites[ 8 ], col * 16 - cameraX % 16 - 2, row * 16 - cameraY % 16 + pieceOffset[ 10 ] - 10, Graphics.TOP | Graphics.LEFT );
      break;
     }
     bufferGraphics.setClip( col * 16 - cameraX % 16 - 2, row * 16 - cameraY % 16 + pieceOffset[ 10 ] - 8, 19, 20 );
     bufferGraphics.drawImage( sprites[ 8 ], col * 16 - cameraX % 16 - 19 - 2, row * 16 - cameraY % 16 + pieceOffset[ 10 ] - 8, Graphics.TOP | Graphics.LEFT );
     break;
   case 21:
     if( dropOffset[ 1 ] < 16 )
     {
      bufferGraphics.setClip( col * 16 - cameraX % 16 - 2, row * 16 - cameraY % 16 + pieceOffset[ 11 ] - 10, 19, 20 );
      bufferGraphics.drawImage( sprites[ 8 ], col * 16 - cameraX % 16 - 2, row * 16 - cameraY % 16 + pieceOffset[ 11 ] - 10, Graphics.TOP | Graphics.LEFT );
      break;
     }
     bufferGraphics.setClip( col * 16 - cameraX % 16 - 2, row * 16 - cameraY % 16 + pieceOffset[ 11 ] - 8, 19, 20 );
     bufferGraphics.drawImage( sprites[ 8 ], col * 16 - cameraX % 16 - 19 - 2, row * 16 - cameraY % 16 + pieceOffset[ 11 ] - 8, Graphics.TOP | Graphics.LEFT );
     break;
   // Анимация гибели монстра
   case 50:
     // Death animation 50, 51, 52, then 0 shows frames of sprite 6 at x 132, 154 and 176, shifted
     // by deathOffset. The kill sound plays on the first frame unless the game is over.
     bufferGraphics.setClip( col * 16 - cameraX % 16 + deathOffset, row * 16 - cameraY % 16 - 11, 22, 28 );
     bufferGraphics.drawImage( sprites[ 6 ], col * 16 - cameraX % 16 - 132 + deathOffset, row * 16 - cameraY % 16 - 11, Graphics.TOP | Graphics.LEFT );
     objmap[ cameraX / 16 + col ][ cameraY / 16 + row ] = 51;
     if( !gameOver )
     {
      soundCooldown = 0;
      playEffect( 4 );
     }
     break;
   case 51:
     bufferGraphics.setClip( col * 16 - cameraX % 16 + deathOffset, row * 16 - cameraY % 16 - 11, 22, 28 );
     bufferGraphics.drawImage( sprites[ 6 ], col * 16 - cameraX % 16 - 154 + deathOffset, row * 16 - cameraY % 16 - 11, Graphics.TOP | Graphics.LEFT );
     objmap[ cameraX / 16 + col ][ cameraY / 16 + row ] = 52;
     break;
   case 52:
     bufferGraphics.setClip( col * 16 - cameraX % 16 + deathOffset, row * 16 - cameraY % 16 - 11, 22, 28 );
     bufferGraphics.drawImage( sprites[ 6 ], col * 16 - cameraX % 16 - 176 + deathOffset, row * 16 - cameraY % 16 - 11, Graphics.TOP | Graphics.LEFT );
     objmap[ cameraX / 16 + col ][ cameraY / 16 + row ] = 0;
     break;
   // Мигающий значок над открытой дверью
   case 67:
     // keyBlink advances once per marker drawn, so the sign shows for 4 of every 9 steps.
     if( keyBlink < 4 )
     {
      bufferGraphics.setClip( col * 16 - cameraX % 16 + 10, row * 16 - cameraY % 16 - 12, 11, 11 );
      bufferGraphics.drawImage( sprites[ 3 ], col * 16 - cameraX % 16 + 10, row * 16 - cameraY % 16 - 12, Graphics.TOP | Graphics.LEFT ); 
     }
     if( keyBlink < 8 )
     {
      keyBlink++;
      break;
     }
     keyBlink = 0;
     break; 
   // Hazard cells cycle 70, 71, 72, 70 each frame through three 15-pixel frames of sprite 10. run
   // and the walker checks read the same values, so the harmful value 72 lasts one tick in three.
   case 70:
     bufferGraphics.setClip( col * 16 - cameraX % 16, row * 16 - cameraY % 16 - 16, 15, 26 );
     bufferGraphics.drawImage( sprites[ 10 ], col * 16 - cameraX % 16, row * 16 - cameraY % 16 - 16, Graphics.TOP | Graphics.LEFT );
     objmap[ cameraX / 16 + col ][ cameraY / 16 + row ] = 71;
     break;
   case 71:
     bufferGraphics.setClip( col * 16 - cameraX % 16, row * 16 - cameraY % 16 - 16, 15, 26 );
     bufferGraphics.drawImage( sprites[ 10 ], col * 16 - cameraX % 16 - 15, row * 16 - cameraY % 16 - 16, Graphics.TOP | Graphics.LEFT );
     objmap[ cameraX / 16 + col ][ cameraY / 16 + row ] = 72;
     break;
   case 72:
     bufferGraphics.setClip( col * 16 - cameraX % 16, row * 16 - cameraY % 16 - 16, 15, 26 );
     bufferGraphics.drawImage( sprites[ 10 ], col * 16 - cameraX % 16 - 30, row * 16 - cameraY % 16 - 16, Graphics.TOP | Graphics.LEFT );
     objmap[ cameraX / 16 + col ][ cameraY / 16 + row ] = 70;
     break;
   // Impact animation started by tile 57: 80, 81, 82, then 0, drawing frames of sprite 7 at 25, 50
   // and 75 pixels.
   case 80:
     bufferGraphics.setClip( col * 16 - cameraX % 16 - 5, row * 16 - cameraY % 16 - 5, 25, 21 );
     bufferGraphics.drawImage( sprites[ 7 ], col * 16 - cameraX % 16 - 25 - 5, row * 16 - cameraY % 16 - 5, Graphics.TOP | Graphics.LEFT );
     objmap[ cameraX / 16 + col ][ cameraY / 16 + row ] = 81;
     break;
   case 81:
     bufferGraphics.setClip( col * 16 - cameraX % 16 - 5, row * 16 - cameraY % 16 - 5, 25, 21 );
     bufferGraphics.drawImage( sprites[ 7 ], col * 16 - cameraX % 16 - 50 - 5, row * 16 - cameraY % 16 - 5, Graphics.TOP | Graphics.LEFT );
     objmap[ cameraX / 16 + col ][ cameraY / 16 + row ] = 82;
     break;
   case 82:
     bufferGraphics.setClip( col * 16 - cameraX % 16 - 5, row * 16 - cameraY % 16 - 5, 25, 21 );
     bufferGraphics.drawImage( sprites[ 7 ], col * 16 - cameraX % 16 - 75 - 5, row * 16 - cameraY % 16 - 5, Graphics.TOP | Graphics.LEFT );
     objmap[ cameraX / 16 + col ][ cameraY / 16 + row ] = 0;
     break;
   // Брызги разбившейся капли
   case 98:
     // Splash frames come from sprite 8 at 76, 57 and 38 pixels, played in the order 100, 99, 98,
     // then cleared.
     bufferGraphics.setClip( col * 16 - cameraX % 16, row * 16 - cameraY % 16 - 4, 19, 20 );
     bufferGraphics.drawImage( sprites[ 8 ], col * 16 - cameraX % 16 - 76, row * 16 - cameraY % 16 - 4, Graphics.TOP | Graphics.LEFT );
     objmap[ cameraX / 16 + col ][ cameraY / 16 + row ] = 0;
     break;
   case 99:
     bufferGraphics.setClip( col * 16 - cameraX % 16, row * 16 - cameraY % 16 - 4, 19, 20 );
     bufferGraphics.drawImage( sprites[ 8 ], col * 16 - cameraX % 16 - 57, row * 16 - cameraY % 16 - 4, Graphics.TOP | Graphics.LEFT );
     objmap[ cameraX / 16 + col ][ cameraY / 16 + row ] = 98;
     break;
   case 100:
     bufferGraphics.setClip( col * 16 - cameraX % 16, row * 16 - cameraY % 16 - 4, 19, 20 );
     bufferGraphics.drawImage( sprites[ 8 ], col * 16 - cameraX % 16 - 38, row * 16 - cameraY % 16 - 4, Graphics.TOP | Graphics.LEFT );
     objmap[ cameraX / 16 + col ][ cameraY / 16 + row ] = 99;
     break;
   default:
     break;
   } 
  }
 }
}
// The projectile and player are drawn after the objects so they appear above traps and drops; a
// dead player is not drawn.
if( projectile )
  drawProjectile( bufferGraphics );
if( !gameOver )
  drawPlayer( bufferGraphics );
drawObjects( bufferGraphics );
}
}
// ===============================================================
protected final void keyPressed( int key )
{ 
// Soft keys -6 and -7, or '*', leave the game by clearing running, which starts the exit
// countdown in run. They are ignored during the intro, after game over and on the end screen.
if( ( key == -6 || key == -7 || key == KEY_STAR ) && !gameOver && !intro && !gameFinished && running )
{
 running = false;
}
// Клавиша 1: прыжок влево
if( key == KEY_NUM1 && !falling && jumpPhase == 0 && !gameOver && !intro && !showStory && !exiting && !gameFinished )
{
 // A side jump starts at phase 7 like UP and sets sideJump, so landing clears the forced
 // direction.
 jumping = true;
 jumpPhase = 7;
 playerFrame = 7;
 sideJump = true;
 leftDir = true;
}
// Клавиша 3: прыжок вправо
if( key == KEY_NUM3 && !falling && jumpPhase == 0 && !gameOver && !intro && !showStory && !exiting && !gameFinished )
{
 jumping = true;
 jumpPhase = 7;
 sideJump = true;
 playerFrame = 6;
 rightDir = true;
}
switch( getGameAction( key ) )
{
case UP:
  // UP starts a jump only from the ground (not falling, jumpPhase 0); the airborne frame keeps the
  // current facing.
  if( !falling && jumpPhase == 0 && !gameOver && !intro && !showStory && !exiting && running && !gameFinished )
  {
   jumping = true;
   jumpPhase = 7;
   if( playerFrame > 2 )
     playerFrame = 7;
   if( playerFrame < 3 )
   {
    playerFrame = 6;
    return;
   }
  }
  break;
case LEFT:
  // LEFT and RIGHT only set the direction and a starting frame. run moves the player on the next
  // tick, and any key release stops the movement.
  if( !gameOver && !intro && !showStory && !exiting && running && !gameFinished )
  {
   leftDir = true;
   if( !jumping && !falling )
   {
    playerFrame = 3;
    return;
   }
   playerFrame = 7;
   return;
  }
  break;
case RIGHT:
  if( !gameOver && !intro && !showStory && !exiting && running && !gameFinished )
  {
   rightDir = true;
   if( !jumping && !falling )
   {
    playerFrame = 0;
    return;
   }
   playerFrame = 6;
  }
  break;
// FIRE starts the exit countdown from the end screen, closes the story, or restarts the level
// after game over.
case FIRE:
  if( gameFinished && running )
    running = false;
  if( showStory )
  {
   if( storyPage < 0 )
     storyPage++;
   else
     showStory = false;
  }
  if( gameOver )
  {
   sleepDelay = 3000;
   restartLevel();
   return;
  }
  break;
default:
  break;
}
}

protected final void keyReleased( int key ) 
{
// Any key release stops all horizontal motion, including a side jump's, and resets the scroll
// speed so the next move accelerates from 0. On the ground the sprite takes a standing frame: 3
// facing left, 2 facing right.
scrollSpeed = 0;
leftDir = false; 
rightDir = false;
sideJump = false;
if( playerFrame > 2 && !jumping && !falling )
  playerFrame = 3;
if( playerFrame < 3 && !jumping && !falling )
  playerFrame = 2;
}

/* Прыжок с прокруткой камеры */
final void updateJump()
{
// Advances one jump phase per call and lifts the camera by a fixed amount: a normal jump rises 28,
// 7, 6, 5, 4, 3, 3 pixels (56 in all), a spring jump 40, 10, 10, 10, 3, 3, 4 (80). The checks run
// from phase 1 upward, so a phase set by one block is first seen on the next call; in the reverse
// order the whole jump would run in one tick.
if( !springJump )
{
 if( jumpPhase == 1 )
 {     
  jumpPhase = 0;
  cameraY -= 3;
  // The last phase clears jumping, so gravity can take over in the same tick.
  jumping = false;
  if( projectile )
    projectileY += 3;
 }
 if( jumpPhase == 2 )
 { 
  jumpPhase = 1;
  cameraY -= 3;
  if( projectile )
    projectileY += 3;
 }
 if( jumpPhase == 3 )
 {                      
  jumpPhase = 2;
  cameraY -= 4;
  if( projectile )
    projectileY += 4;
 }
 if( jumpPhase == 4 )
 {
  jumpPhase = 3;
  cameraY -= 5;
  if( projectile )
    projectileY += 5;
 }
 if( jumpPhase == 5 )
 {
  jumpPhase = 4;
  cameraY -= 6;
  if( projectile )
    projectileY += 6;
 }
 if( jumpPhase == 6 )
 {
  jumpPhase = 5;
  cameraY -= 7;
  if( projectile )
    projectileY += 7;
 }
 if( jumpPhase == 7 )
 {
  jumpPhase = 6;
  cameraY -= 28;
  if( projectile )
    projectileY += 28;
 }
}
else
{
 // Прыжок с пружины выше обычного
 if( jumpPhase == 1 )
 {     
  // The spring jump's last phase also clears springJump, so the next jump uses the normal profile.
  jumpPhase = 0;
  cameraY -= 4;
  jumping = false;
  springJump = false;
  if( projectile )
    projectileY += 4;
 }
 if( jumpPhase == 2 )
 { 
  jumpPhase = 1;
  cameraY -= 3;
  if( projectile )
    projectileY += 3;
 }
 if( jumpPhase == 3 )
 {                      
  jumpPhase = 2;
  cameraY -= 3;
  if( projectile )
    projectileY += 3;
 }
 if( jumpPhase == 4 )
 {
  jumpPhase = 3;
  cameraY -= 10;
  if( projectile )
    projectileY += 10;
 }
 if( jumpPhase == 5 )
 {
  jumpPhase = 4;
  cameraY -= 10;
  if( projectile )
    projectileY += 10;
 }
 if( jumpPhase == 6 )
 {
  jumpPhase = 5;
  cameraY -= 10;
  if( projectile )
    projectileY += 10;
 }
 if( jumpPhase == 7 )
 {
  jumpPhase = 6;
  cameraY -= 40;
  if( projectile )
    projectileY += 40;
 }
}
} 

/* Прыжок игрока без прокрутки камеры */
final void updatePlayerJump()
{
// Same normal profile and check order as updateJump, but it moves the sprite instead of the camera
// while cameraY is 0. It has no spring variant, but its last phase ends a spring jump too, and it
// does not shift the projectile.
if( jumpPhase == 1 )
{     
 jumpPhase = 0;
 playerY -= 3;
 jumping = false;
 springJump = false;
}
if( jumpPhase == 2 )
{ 
 jumpPhase = 1;
 playerY -= 3;
}
if( jumpPhase == 3 )
{                      
 jumpPhase = 2;
 playerY -= 4;
}
if( jumpPhase == 4 )
{
 jumpPhase = 3;
 playerY -= 5;
}
if( jumpPhase == 5 )
{
 jumpPhase = 4;
 playerY -= 6;
}
if( jumpPhase == 6 )
{
 jumpPhase = 5;
 playerY -= 7;
}
if( jumpPhase == 7 )
{
 jumpPhase = 6;
 playerY -= 28;
}
} 

/**
 * Loads whatever level is currently set and starts a new game thread, so callers set level first.
 */
final void reloadLevel( boolean soundEnabled )
{          
playerFrame = 2;
loadLevel();
startThread( soundEnabled );
}

/**
 * Continues from the stored level, or level 1 if none is stored; the story shows only when that
 * level is 1. Unlike resumeReloadingImages, it does not reload images.
 */
final void resumeAtLevel( boolean soundEnabled )
{
loadSavedLevel();
gameFinished = false;
if( savedLevel == 0 )
   level = 1;
else
   level = savedLevel;

if( level == 1 )
{
 showStory = true;
}
running = true;
reloadLevel( soundEnabled );
}

/**
 * Works like resumeAtLevel, and also sets the story page to 0. When releaseImages has cleared the
 * images (tileImages[0] null), it first rebuilds the buffer and images and runs restartLevel
 * before reloadLevel.
 */
final void resumeReloadingImages( boolean soundEnabled )
{
loadSavedLevel();
gameFinished = false;
if( savedLevel == 0 )
   level = 1;
else
   level = savedLevel;

if( level == 1 )
{
 showStory = true;
 storyPage = 0;
}
 
if( tileImages[ 0 ] == null )
{
 bufferImage = Image.createImage( 176, 224 );
 bufferGraphics = bufferImage.getGraphics();
 loadImages();
 exitCounter = 0;
 restartLevel();
}
running = true;
reloadLevel( soundEnabled );
}

/**
 * Starts at level 1 and saves it at once, replacing any stored progress, then shows the story from
 * its first page.
 */
final void newGame( boolean soundEnabled )
{ 
level = 1;
gameFinished = false;
if( tileImages[ 0 ] == null )
{
 bufferImage = Image.createImage( 176, 224 );
 bufferGraphics = bufferImage.getGraphics();
 loadImages();
 exitCounter = 0;
 restartLevel();
}
saveProgress();
storyPage = 0;
showStory = true; 
running = true;
reloadLevel( soundEnabled );
}

/* Вывод цифр; при выравнивании 3 строка центрируется */
public final void drawDigits( Graphics g, String s, int x, int y, int anchor )
{
// Saves the caller's clip and restores it after clipping each digit. Digits '0'..'9' (codes
// 48..57) select 8-pixel cells in sprite 2, and other characters leave a gap. Anchor 3 centers the
// text: for "03", x moves left by 2 * 8 / 2 = 8 before the digits are drawn as anchor 0. Any other
// anchor draws nothing.
int clipX = g.getClipX();
int clipY = g.getClipY();
int clipHeight = g.getClipHeight();
int clipWidth = g.getClipWidth();
if( anchor == 3 )
{
 x -= s.length() * 8 / 2;
 anchor = 0;
}
if( anchor == 0 )
{
 for( int n = 0; n < s.length(); n++ )
 {
  int c = s.charAt( n );
  if( c > 47 && c < 58 )
  {
   c -= 48;
   g.setClip( x + n * 8, y, 8, 8 );
   if( sprites[ 2 ] != null )
     g.drawImage( sprites[ 2 ], x + n * 8 - 8 * c, y, Graphics.TOP | Graphics.LEFT );
  }
 }
}
g.setClip( clipX, clipY, clipWidth, clipHeight );
}

/* Вывод текста кириллическим растровым шрифтом */
public final void drawText( Graphics g, String s, int x, int y, int anchor )
{
// Draws capital Cyrillic letters U+0410..U+042F from fontImage, indexed by code - 1040, plus '-',
// '.' and ','; any other character, including a space, draws nothing but still takes 8 pixels.
// Each character starts at x + 8n plus glyphShift, which grows by 2 after each letter whose
// glyphWidths entry is 10. Anchor 3 draws the same as 0, so callers center text by choosing x.
int clipX = g.getClipX();
int clipY = g.getClipY();
int clipHeight = g.getClipHeight();
int clipWidth = g.getClipWidth();
if( anchor == 3 )
{
 anchor = 0;
}
glyphShift = 0;
if( anchor == 0 )
{
 for( int n = 0; n < s.length(); n++ )
 {
  char c = s.charAt( n );
  if( c == '-' )
  {
   g.setClip( x + n * 8 + glyphShift, y, 8, 8 );
   g.drawImage( fontImage, x + n * 8 + glyphShift - 272, y, Graphics.TOP | Graphics.LEFT );
  }
  if( c == '.' )
  {
   g.setClip( x + n * 8 + glyphShift, y, 8, 8 );
   g.drawImage( fontImage, x + n * 8 + glyphShift - 280, y, Graphics.TOP | Graphics.LEFT );
  }
  if( c == ',' )
  {
   g.setClip( x + n * 8 + glyphShift, y, 8, 8 );
   g.drawImage( fontImage, x + n * 8 + glyphShift - 288, y, Graphics.TOP | Graphics.LEFT );
  }
  if( c > '\u040f' && c < '\u0430' )
  {
   int glyph = c - 1040;
   g.setClip( x + n * 8 + glyphShift, y, glyphWidths[ glyph ], 8 );
   g.drawImage( fontImage, x + n * 8 + glyphShift - glyphOffsets[ glyph ], y, Graphics.TOP | Graphics.LEFT );
   // Широкие буквы сдвигают следующие
   if( glyph == 4 || glyph == 6 || glyph == 12 || glyph == 20 || glyph == 24 || glyph == 25 || glyph == 27 || glyph == 30 )
     glyphShift += 2;
  }
 }
}
g.setClip( clipX, clipY, clipWidth, clipHeight );
}

/* Чтение сохраненного уровня */
private final void loadSavedLevel()
{
// Reads the int in record 1 of the "T_Adv" store into savedLevel. A getNextRecordID() of 1 means
// no record has been added yet, so savedLevel keeps its current value. Any error is swallowed.
try
{
 RecordStore store = RecordStore.openRecordStore( "T_Adv", true );
 if( store.getNextRecordID() == 1 )
 {
  store.closeRecordStore();
  return;
 }
 DataInputStream stream = new DataInputStream( new ByteArrayInputStream( store.getRecord( 1 ) ) );
 savedLevel = stream.readInt();
 stream.close();
 store.closeRecordStore();
}
catch( Exception exception )
{
}
}

/* Сохранение текущего уровня */
public final void saveProgress()
{
// Writes level as a 4-byte DataOutputStream int into record 1, adding the record on first use and
// overwriting it afterwards. Errors are swallowed without a retry.
try
{
 RecordStore store = RecordStore.openRecordStore( "T_Adv", true );
 ByteArrayOutputStream stream = new ByteArrayOutputStream();
 DataOutputStream dataStream = new DataOutputStream( stream );
 dataStream.writeInt( level );
 dataStream.close();
 byte[] bytes = stream.toByteArray();
 if( store.getNextRecordID() == 1 )
   store.addRecord( bytes, 0, bytes.length );
 else
   store.setRecord( 1, bytes, 0, bytes.length );
 store.closeRecordStore();
}
catch( Exception exception )
{
}
}
}
