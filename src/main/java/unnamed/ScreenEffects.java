/*
 * Paints full-screen effects onto a 320x240 MIDP Graphics: snow and rain, letterbox bars, a stripe
 * wipe, an alpha fade, colour flashes, a camera shake, a pool of animated framed windows, a soul
 * bar and drifting ghost-fire, firefly and petal sprites. All state is static and shared. Callers
 * start an effect through a start or set method that records a level in effectSlots. drawEffects
 * then runs once per frame, checks effectLevels and calls each active effect's draw method in a
 * fixed order. Most draw methods advance their animation by one step and paint it, so the frame
 * rate sets their speed. Windows use their own six slots, filled by openWindow and painted by
 * drawWindows.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenEffects
{
  /**
   * Number of flakes that drawSnow starts and moves. It indexes the 30-element arrays below, so it
   * must stay at 30 or less.
   */
  public static int snowFlakeCount = 20;

  /**
   * Snow and rain share these arrays, so only one of them should run at a time, and rainCount must
   * also stay at 30 or less.
   */
  private static int[] snowX = new int[30];
  private static int[] snowY = new int[30];
  private static int[] snowYSpeed = new int[30];
  private static int[] snowXSpeed = new int[30];
  private static byte[] snowShape = new byte[30];
  /**
   * Current gust direction. Snow keeps it at -1 or 1; rain uses 0 to 4.
   */
  private static int windSpeed;
  /**
   * Frames left before snow picks a new gust; when it reaches 1 the wind and the flakes' sideways
   * speeds are rerolled.
   */
  private static int windBlastTimer;
  private static boolean isSnowInited = false;
  private static boolean isRainInited = false;

  /**
   * When false, snow and rain stop moving but are still drawn where they are.
   */
  public static boolean isOtherEffect = true;

  public static int rainYSpeed = 10;

  public static int rainXSpeed = 3;

  public static int maxWindTimer = 20;

  public static int rainCount = 30;

  /**
   * Step of the letterbox animation, 0 to 15, where 15 means fully closed for the growing types.
   */
  public static int transitionStep;
  public static int transitionType;
  /**
   * Heights in pixels that the top and bottom bars start from for transition types 0, 1 and 2.
   */
  public static int transitionTopBase;
  public static int transitionBottomBase;
  private static int quakeAmplitude;
  private static int quakeTicks;
  /**
   * Starts at -1 so the first drawWipe call after startWipe shows index 0.
   */
  public static int screenWipeIndex = -1;
  private static byte screenWipeCycle;
  public static byte screenFadeCycle;
  public static int screenFadeSpeed;
  /**
   * Alpha of the fade overlay, kept between 0 and 255. fadeColor is private and never assigned, so
   * the overlay's RGB part is 0.
   */
  private static int fadeAlpha;
  private static int fadeColor;

  /**
   * Four corners of the whole 320x240 screen, used as the fade polygon.
   */
  private static final int[] overlayPolyX = { 0, 320, 320, 0 };

  private static final int[] overlayPolyY = { 0, 0, 240, 240 };

  public static boolean darkenEnabled=false;

  public static boolean whiteRedFlash=false;

  public static boolean blackRedFlash=false;

  public static boolean shudongA7=false;

  public static int flashTick = 0;

  /**
   * Read by drawEffects and must be non-null before it runs; the slot indices match those given to
   * setEffect.
   */
  public static int[] effectLevels;

  /**
   * Per-effect levels indexed by slot (2 wipe, 8 transition, 10 fade and so on); setEffect ignores
   * any slot outside 0 to 18.
   */
  private static int[] effectSlots = new int[19];

  public static boolean slowMotion;

  public static int slowScope;

  public static int magicKey = -1877079028;

  /**
   * How many inset steps an opening or closing window takes per frame. Pulsing windows set it to
   * 3, and that also speeds up every later open or close.
   */
  public static int windowSpeed = 1;

  public static int shudongA11enthfrom = -1;

  public static int shudongA12enthpara = -1;

  public static int shudongA12enthpar2 = -1;

  public static boolean windowShown = false;

  // Window slots: [0] state, [1..4] x/y/width/height, [5] color, [6..7] inset steps, [8] pulse phase, [9] opening state
  public static int[][] windows = new int[6][10];

  /**
   * Shared by all windows: counts frames a window has spent fully open and resets whenever any
   * window animates.
   */
  private static int windowShownTicks;

  public static int soulValue;

  public static int soulMax;

  public static int soulBarY = 78;

  public static int soulBarX = 10;

  public static int soulBarHeight = 7;

  public static int soulBarColor = 11474535;

  public static int[] ghostFires = new int[25];
  public static Image ghostFireImage = null;
  /**
   * Four source-rectangle entries (x, y, width, height) for each of four animation frames in
   * ghostFireImage.
   */
  public static int[] ghostFireFrames = { 4, 3, 16, 22, 33, 3, 16, 22, 3, 37, 16, 22, 31, 37, 16, 22 };

  public static boolean ghostFiresInited = false;

  public static Image fireflyImage = null;
  public static int fireflyFrame = 0;

  // Firefly positions and speeds are fixed point with 8 fractional bits
  public static int[][] fireflyPos = new int[10][2];
  public static int[][] fireflySpeed = new int[10][2];
  public static int[][] shudongfirefly4th = new int[10][2];
  public static boolean firefliesInited = false;

  private static int flowerCount = 20;
  private static int flower1Frames = 6;

  private static int flower2Frames = 4;
  private static boolean flowersInited = false;
  private static int[] flowerX;
  private static int[] flowerY;
  private static int[] flowerFrame;
  private static int[] flowerSpeedX;
  private static int[] flowerSpeedY;
  private static int[] flowerKind;
  private static Image flower1Image;
  private static Image flower2Image;

  public static final void drawSnow(Graphics g, int x, int y, int w, int h)
  {
    Random rand = new Random();
    // The first call only scatters the flakes and returns without drawing. Positions are world
    // coordinates inside the box at (x, y) of size w by h.
    if (!isSnowInited)
    {
      {
        for (int i = 0; i < snowFlakeCount; i++)
        {
          // rand % 100 gives -99..99, so flakes can start up to almost a full box left or above x
          // and y; the wrap below pulls them back inside.
          snowX[i] = (rand.nextInt() % 100 * w / 100 + x);
          snowY[i] = (rand.nextInt() % 100 * h / 100 + y);
          // Sideways speed is -1, 0 or 1 at first; snowShape is likewise -1, 0 or 1, and any value
          // other than 0 draws as a one-pixel line.
          snowXSpeed[i] = (rand.nextInt() % 2);
          snowShape[i] = (byte)(rand.nextInt() % 2);
        }
      }
      isSnowInited = true; return;
    }
    g.setColor(255, 0, 0);

    if (isOtherEffect)
    {
      if (windBlastTimer > 1)
      {
        windBlastTimer -= 1;
      }
      else
      {
        // Next gust lasts maxWindTimer plus -7..7 frames; with the default 20 that is 13 to 27.
        windBlastTimer = (maxWindTimer + rand.nextInt() % 8);
        windSpeed = (rand.nextInt() % 2);
        // Rerolls until the result is nonzero, so the gust is exactly -1 or 1.
        while (windSpeed == 0)
        {
          windSpeed = rand.nextInt() % 2;
        }

      }

    }

    // Flakes always fall 1 pixel per frame; only their sideways speed changes.
    for (int i = 0; i < snowFlakeCount; i++)
    {
      if (isOtherEffect)
      {
        snowX[i] += snowXSpeed[i];

        snowY[i] += 1;

        // Wraps the position into [x, x+w). For example, with x 0 and w 320, a flake at -1 moves
        // to (-1+320)%320 = 319. This holds as long as the flake is no more than one width outside
        // the box.
        snowX[i] = ((snowX[i] - x + w) % w + x);
        snowY[i] = ((snowY[i] - y + h) % h + y);

        if (windBlastTimer <= 1)
        {
          // On a gust change, a roll of -9..-7 (about 3 in 19) gives the flake its own random
          // direction; every other flake follows the shared wind.
          int roll = rand.nextInt() % 10;

          if (roll < -6)
          {
            snowXSpeed[i] = (rand.nextInt() % 2);
            while (snowXSpeed[i] == 0)
            {
              snowXSpeed[i] = rand.nextInt() % 2;
            }
          }
          else
          {
            snowXSpeed[i] = windSpeed;
          }
        }
      }

      if (snowShape[i] == 0)
      {
        // World positions are shifted by the box origin, usually the camera, so flakes are drawn
        // in screen space.
        g.drawRect(snowX[i] - x, snowY[i] - y, 1, 1);
      }
      else
      {
        g.drawLine(snowX[i] - x, snowY[i] - y, snowX[i] - x, snowY[i] - y);
      }
    }
  }

  private static void drawRain(Graphics g, int x, int y, int w, int h)
  {
    Random rand = new Random();
    // As with snow, the first call only places the drops and returns. Drops are spaced 8 pixels
    // apart, from 0 to 232 across 30 drops.
    if (!isRainInited)
    {
      {
        for (int i = 0; i < rainCount; i++)
        {
          snowX[i] = (i * 8);
          snowY[i] = (rand.nextInt() % 100 * h / 100 + y);
          snowYSpeed[i] = (rainYSpeed + rand.nextInt() % 6);
          snowXSpeed[i] = Math.abs(rainXSpeed + rand.nextInt() % 5);
          // Shape -5..5; only 0 gives the short drop, and any other value gives the long streak
          // with the faster fall.
          snowShape[i] = (byte)(rand.nextInt() % 6);
        }
      }
      isRainInited = true; return;
    }
    g.setColor(167, 167, 167);

    if (isOtherEffect)
    {
      if (windBlastTimer <= 1)
      {
        windBlastTimer = (maxWindTimer + rand.nextInt() % 80);
        windSpeed = Math.abs(rand.nextInt() % 5);
      }

    }

    for (int i = 0; i < rainCount; i++)
    {
      if (isOtherEffect)
      {
        // Movement depends only on shape: short drops move 5 down and 3 left, long ones 7 down and
        // 5 left, so rain always slants the same way.
        if (snowShape[i] == 0)
        {
          snowY[i] += 5;
          snowX[i] -= 3;
        }
        else
        {
          snowY[i] += 7;
          snowX[i] -= 5;
        }
        snowY[i] = ((snowY[i] - y + h) % h + y);
        snowX[i] = ((snowX[i] - x + w) % w + x);

        int roll = rand.nextInt() % 10;

        // snowXSpeed is nudged and clamped here, but the movement above does not read it.
        if (roll > 8)
        {
          snowXSpeed[i] += 1;
        }

        if (roll < 2)
        {
          snowXSpeed[i] -= 1;
        }

        if (snowXSpeed[i] < 0)
        {
          snowXSpeed[i] = 0;
        }

        if (snowXSpeed[i] > 5)
        {
          snowXSpeed[i] = 4;
        }
      }
      if (snowShape[i] == 0)
      {
        g.drawLine(snowX[i] - x, snowY[i] - y, snowX[i] - x - 1, 
          snowY[i] - y + 1);
      }
      else
      {
        g.drawLine(snowX[i] - x, snowY[i] - y, snowX[i] - x - 7, 
          snowY[i] - y + 13);
      }
    }
  }

  /**
   * Picks the bar animation and turns on effect slot 8. Mode 1 closes the bars from the bases
   * already set, mode 2 opens from them, mode 4 slides letterbox bars in from nothing, mode 5
   * slides them out, mode 0 holds them at 48 and 24 pixels, mode 3 switches slot 8 off, and mode 6
   * fills the screen once.
   */
  public static final void startTransition(int mode)
  {
    if (mode == 1)
    {
      transitionType = 1;
      // Starts at 15 and counts down in drawTransition, so the bars shrink back toward the bases.
      transitionStep = 15;
      setEffect(1, 8);
      return;
    }if (mode == 2)
    {
      transitionType = 2;
      transitionStep = 0;
      setEffect(1, 8);
      return;
    }if (mode == 4)
    {
      // Bases are zeroed so the slide starts with no bars at all.
      transitionTopBase = (transitionBottomBase = 0);
      transitionType = 4;
      transitionStep = 0;
      setEffect(1, 8);
      return;
    }if (mode == 5)
    {
      transitionTopBase = 48;
      transitionBottomBase = 24;
      transitionType = 5;
      transitionStep = 15;
      setEffect(1, 8);
      return;
    }if (mode == 0)
    {
      transitionStep = 0;
      transitionTopBase = 48;
      transitionBottomBase = 24;
      transitionType = 0;
      setEffect(1, 8);
      return;
    }if (mode == 3)
    {
      transitionType = 3;
      transitionTopBase = (transitionBottomBase = 0);
      transitionStep = 0;
      setEffect(0, 8);
      return;
    }if (mode == 6)
    {
      // Paints over screenGraphics straight away, so the screen is covered even before the next
      // drawTransition.
      GameUtil.fillBand(GameData.screenGraphics, 0, 0, 240);
      transitionType = 6;
    }
  }

  public static final void drawTransition(Graphics g)
  {
    // Advances the step by one per frame and chains into the next mode at either end: 1 and 5 end
    // in 3 (off), 2 ends in 6 (covered), and 4 ends in 0 (held letterbox).
    if (transitionType == 1)
    {
      {
        transitionStep -= 1;

        if (transitionStep < 0)
        {
          transitionStep = 0;
          startTransition(3);
        }
      }
    }
    else {
      if (transitionType == 2)
      {
        {
          transitionStep += 1;

          if (transitionStep > 15)
          {
            transitionStep = 15;
            startTransition(6);
          }
        }
      }
      else {
        if (transitionType == 4)
        {
          {
            transitionStep += 1;

            if (transitionStep > 15)
            {
              transitionStep = 15;
              startTransition(0);
            }
          }
        }
        else {
          if (transitionType == 5)
          {
            {
              transitionStep -= 1;

              if (transitionStep < 0)
              {
                transitionStep = 0;
                startTransition(3);
              }
            }
          } else {
            if (transitionType == 0) {
              transitionStep = 0;
            }
          }
        }
      }
    }
    if (transitionType == 6)
    {
      GameUtil.fillBand(GameData.screenGraphics, 0, 0, 240);
    }
    // bottomHeight and topHeight are assigned on every branch below; progress stays 0 for types 3
    // and 6, so their edge lines are still drawn.
    int progress = 0; int bottomHeight; int topHeight;
    if ((transitionType == 2) || (transitionType == 1) || (transitionType == 0))
    {
      progress = transitionStep > 15 ? 15 : transitionStep;
      // Grows from the base to 121 at progress 15. For example, with base 48 at step 8: 48 +
      // 8*73/15 = 86. Two 121-pixel bars overlap and cover all 240 rows.
      topHeight = transitionTopBase + progress * (120 - transitionTopBase + 1) / 15;
      bottomHeight = transitionBottomBase + progress * (120 - transitionBottomBase + 1) / 15;
    } else if ((transitionType == 4) || (transitionType == 5))
    {
      progress = transitionStep;
      // Types 4 and 5 run between no bars and the 48/24 letterbox, matching mode 0's bases at step
      // 15.
      topHeight = progress * 48 / 15;
      bottomHeight = progress * 24 / 15;
    } else {
      bottomHeight = topHeight = 0;
    }

    g.setClip(0, 0, 320, 240);
    g.setColor(0);
    g.fillRect(0, 0, 320, topHeight);
    g.fillRect(0, 240 - bottomHeight, 320, bottomHeight);

    // At full progress the bars meet, so the two shaded edge lines are skipped.
    if (progress != 15)
    {
      g.setColor(4276545);
      g.drawLine(0, topHeight, 320, topHeight);
      g.drawLine(0, 240 - bottomHeight - 1, 320, 
        240 - bottomHeight - 1);
      g.setColor(6974058);
      g.drawLine(0, topHeight + 1, 320, topHeight + 1);
      g.drawLine(0, 240 - bottomHeight - 2, 320, 
        240 - bottomHeight - 2);
    }
  }

  public static final void setQuake(int speed, int time)
  {
    if (speed != 0)
    {
      quakeAmplitude = speed;
    }
    if (time != 0)
    {
      // Converts a duration into frames. For example, a time of 500 with a FRAME_TIME of 50 gives
      // 10 ticks. A zero argument keeps the current value.
      quakeTicks = (time / GameData.FRAME_TIME);
    }
  }

  public static final void updateQuake()
  {
    if (quakeTicks <= 0)
    {
      return;
    }

    // Alternates the shift direction each tick. With an even tick count the adds and subtracts
    // cancel; an odd count leaves the camera off by one amplitude.
    if ((quakeTicks & 0x1) == 0)
    {
      Camera.cameraX += quakeAmplitude;
      Camera.cameraY += quakeAmplitude;
    }
    else
    {
      Camera.cameraX -= quakeAmplitude;
      Camera.cameraY -= quakeAmplitude;
    }
    quakeTicks -= 1;
  }

  public static final void startWipe(byte wipeDirection)
  {
    screenWipeCycle = wipeDirection;
    screenWipeIndex = -1;
    setEffect(1, 2);
  }

  /**
   * Returns false and turns off slot 2 once 20 frames have run; otherwise it draws one frame and
   * returns true.
   */
  public static final boolean drawWipe(Graphics g)
  {
    screenWipeIndex += 1;

    if ((screenWipeIndex < 0) || (screenWipeIndex >= 20))
    {
      setEffect(0, 2);
      screenWipeCycle = -1;

      return false;
    }

    g.setClip(0, 0, 320, 240);
    g.setColor(0);
    // Direction 0 starts fully black (40-pixel bars on a 20-pixel pitch) and thins to 2 pixels;
    // any other direction grows from 0 to 38. From width 10 onward each bar covers its whole
    // 20-pixel column.
    int stripeWidth = screenWipeCycle == 0 ? 20 - screenWipeIndex : screenWipeIndex;

    for (int i = 0; i < 16; i++)
    {
      g.fillRect(i * 20, 0, stripeWidth * 2, 240);
    }
    return true;
  }

  /**
   * Direction 1 fades from clear to opaque, any other value from opaque to clear. skipFrame must
   * be nonzero: 12750 / 50 gives 255 per frame, and 12750 / 100 gives 127 per frame.
   */
  public static final void startFade(byte fadeDir, int ignored, int skipFrame)
  {
    fadeAlpha = (fadeDir == 1 ? 0 : 255);

    screenFadeCycle = fadeDir;
    screenFadeSpeed = (12750 / skipFrame);

    setEffect(1, 10);
  }

  public static final void drawFade(Graphics g)
  {
    if (screenFadeCycle == 1)
    {
      // When Logger.fixedFadeStep is set, fading in ignores the speed and adds 5 per frame, taking
      // 51 frames to reach 255.
      if (Logger.fixedFadeStep)
      {
        fadeAlpha += 5;
      }
      else
      {
        fadeAlpha += screenFadeSpeed;
      }

      // A fade-in stays at full alpha with slot 10 still on, so the screen remains covered until
      // something else clears it. Only the fade-out turns itself off.
      if (fadeAlpha >= 255)
      {
        fadeAlpha = 255;
      }
    }
    else
    {
      fadeAlpha -= screenFadeSpeed;

      if (fadeAlpha <= 0)
      {
        fadeAlpha = 0;
        setEffect(0, 10);
      }
    }
    // Packs alpha into the top byte for the DirectGraphics ARGB fill over the whole screen.
    int argb = (fadeAlpha << 24 | fadeColor);
    g.setClip(0, 0, 320, 240);
    GameData.directGraphics.fillPolygon(overlayPolyX, 0, overlayPolyY, 0, 4, argb);
  }

  public static final void resetFlashes()
  {
    shudongA7 = false;
    darkenEnabled = false;
    whiteRedFlash = false;
    blackRedFlash = false;

    setEffectFlag(false);
  }

  public static final void drawFlash(Graphics g)
  {
    // Keeps the counter between 1 and 102, so its parity still alternates every frame.
    if (flashTick > 101)
    {
      flashTick = 0;
    }

    flashTick += 1;

    if (darkenEnabled)
    {
      GameUtil.fillBand(g, 0, 0, 240);
    }

    if (whiteRedFlash)
    {
      // Alternates the two colours each frame, so both flash modes strobe at half the frame rate.
      if (flashTick % 2 == 0)
      {
        GameUtil.fillBand(g, 16777215, 0, 240);
      }
      else {
        GameUtil.fillBand(g, 16711680, 0, 240);
      }
    }
    if (blackRedFlash)
    {
      if (flashTick % 2 == 0)
      {
        GameUtil.fillBand(g, 0, 0, 240);

        return;
      }
      GameUtil.fillBand(g, 16711680, 0, 240);
    }
  }

  /**
   * Stores the level for one effect slot; a level of 0 or less switches it off.
   */
  public static final void setEffect(int level, int slot)
  {
    if ((slot < 0) || (slot >= 19))
    {
      return;
    }
    effectSlots[slot] = level;

    if (level <= 0)
      return;
  }

  public static final int[] getEffects()
  {
    // Returns the live array, so any change the caller makes affects later setEffect calls.
    return effectSlots;
  }

  public static final void clearEffects()
  {
    for (int i = 0; i < effectSlots.length; i++)
    {
      effectSlots[i] = 0;
    }
  }

  /**
   * The order sets layering: wipe, weather and bars come first, then the soul bar, then the fade
   * over them, with fireflies and ghost fires painted on top of the fade.
   */
  public static final void drawEffects(Graphics g)
  {
    if (effectLevels[2] > 0)
    {
      drawWipe(g);
    }

    if (effectLevels[5] > 0)
    {
      drawSnow(g, Camera.cameraX, Camera.cameraY, 320, 240);
    }

    if (effectLevels[6] > 0)
    {
      drawRain(g, Camera.cameraX, Camera.cameraY, 320, 240);
    }

    if (effectLevels[8] > 0)
    {
      drawTransition(g);
    }

    if (effectLevels[14] > 0)
    {
      drawSoulBar(g);
    }

    if (effectLevels[10] > 0)
    {
      drawFade(g);
    }

    if (effectLevels[15] > 0)
    {
      drawFireflies(g);
    }

    if (effectLevels[16] > 0)
    {
      drawGhostFires(g);
    }
  }

  public static final void setEffectFlag(boolean flag)
  {
    if (slowMotion == flag)
    {
      return;
    }
    slowMotion = flag;
  }

  /**
   * Takes the first free slot (state 0) and returns its index, or -1 when all six are busy. The
   * type is the starting state and is also kept in [9] so closeWindow knows how to close it.
   */
  public static final int openWindow(int x, int y, int width, int height, int type, int color, int pulsePhase)
  {
    int window = -1;

    for (int i = 0; i < 6; i++)
    {
      if (windows[i][0] != 0)
      {
        continue;
      }
      windows[i][0] = type;
      windows[i][1] = x;
      windows[i][2] = y;
      windows[i][3] = width;
      windows[i][4] = height;
      windows[i][5] = color;
      windows[i][9] = type;

      if (windows[i][0] == 4)
      {
        // Inset steps per type. Type 4 counts in pixels up to a quarter of the size. Types 2, 5
        // and 6 count 6-pixel steps up to half the size. For example, a type-2 window 120 by 60
        // starts at 9 and 4 steps, so it is first drawn 12 pixels wide. Other types keep whatever
        // [6] and [7] held before.
        windows[i][6] = (width / 4 - 1);
        windows[i][7] = (height / 4 - 1);
      }
      else {
        if (windows[i][0] == 2)
        {
          windows[i][6] = (width / 2 / 6 - 1);
          windows[i][7] = (height / 2 / 6 - 1);
        }
        else {
          if (windows[i][0] == 6)
          {
            windows[i][6] = 0;
            windows[i][7] = (height / 2 / 6 - 1);
          }
          else {
            if (windows[i][0] == 5)
            {
              windows[i][6] = (width / 2 / 6 - 1);
              windows[i][7] = 0;
            }
          }
        }
      }
      windows[i][8] = pulsePhase;

      window = i;
      // Ends the loop after the first free slot.
      i = 6;
    }
    return window;
  }

  public static final void closeAllWindows()
  {
    if (windows == null)
    {
      return;
    }
    for (int i = 0; i < 6; i++)
    {
      windows[i][0] = 0;
    }

    windowShown = false;
  }

  public static final void removeWindow(int window)
  {
    if ((windows == null) || (window < 0))
    {
      return;
    }
    windows[window][0] = 0;
  }

  public static final void closeWindow(int window)
  {
    if (windows == null) return;

    // Picks the closing state from the opening type: 1 or 2 close from both sides (state 3), 5
    // horizontally (7), and 6 vertically (8). Other types are left unchanged. The index is not
    // range-checked here.
    if (windows[window][9] == 1 || windows[window][9] == 2)
    {
      windows[window][0] = 3;

      return;
    }
    if (windows[window][9] == 5)
    {
      windows[window][0] = 7;
      return;
    }if (windows[window][9] == 6)
    {
      windows[window][0] = 8;
    }
  }

  public static final void drawWindows(Graphics g)
  {
    g.setClip(0, 0, 320, 240);

    if (windows == null)
    {
      return;
    }

    for (int i = 0; i < 6; i++)
    {
      drawWindow(g, i);
    }
  }

  public static final void drawWindow(Graphics g, int window)
  {
    if (window < 0)
    {
      Logger.check(false, "windowID 不正确");
      return;
    }

    switch (windows[window][0])
    {
    case 1:
      drawWindowFrame(g, windows[window][1], windows[window][2], windows[window][3], windows[window][4], windows[window][5], 0);

      windowShownTicks += 1;

      // windowShown only becomes true on the fourth or later frame in a row with a fully open
      // window.
      if (windowShownTicks <= 3) break;
      windowShown = true;

      break;
    case 2:
    case 5:
    case 6:
      // Opening: shrink the inset until the window reaches full size
      windowShownTicks = 0;

      windowShown = false;

      // Runs windowSpeed inset steps per frame but draws only the last one. The 120 by 60 type-2
      // example above takes 9 steps, which is 9 frames at speed 1 or 3 at speed 3.
      for (int i = 0; i < windowSpeed; i++)
      {
        int insetX;
        int insetY;
        if (windows[window][0] == 2)
        {
          insetX = windows[window][6] * 6;
          insetY = windows[window][7] * 6;
        }
        else
        {
          insetX = windows[window][6] * 6;
          insetY = windows[window][7] * 6;
        }
        if (i == windowSpeed - 1)
        {
          drawWindowFrame(g, windows[window][1] + insetX, windows[window][2] + insetY, 
            windows[window][3] - 2 * insetX, 
            windows[window][4] - 2 * insetY, 
            windows[window][5], 0);
        }

        if (windows[window][0] == 2)
        {
          if (windows[window][6] > 0)
          {
            windows[window][6] -= 1;
          }

          if (windows[window][7] > 0)
          {
            windows[window][7] -= 1;
          }
        }
        else if (windows[window][0] == 5)
        {
          if (windows[window][6] > 0)
          {
            windows[window][6] -= 1;
          }
        }
        else if (windows[window][0] == 6)
        {
          if (windows[window][7] > 0)
          {
            windows[window][7] -= 1;
          }
        }

        // When both insets reach zero the window becomes state 1 (fully open), and [9] keeps the
        // opening type for closeWindow.
        if ((windows[window][6] != 0) || (windows[window][7] != 0))
          continue;
        windows[window][9] = windows[window][0];
        windows[window][0] = 1;
      }

      break;
    case 3:
    case 7:
    case 8:
      // Closing: grow the inset until the window vanishes
      windowShownTicks = 0;
      windowShown = false;

      for (int i = 0; i < windowSpeed; i++)
      {
        int insetX;
        int insetY;
        int maxStepX;
        int maxStepY;
        if (windows[window][0] == 2)
        {
          insetX = windows[window][6] * 6;
          insetY = windows[window][7] * 6;
          // The limit matches the starting steps openWindow gives types 2, 5 and 6: width/12 - 1
          // and height/12 - 1.
          maxStepX = windows[window][3] / 2 / 6 - 1;
          maxStepY = windows[window][4] / 2 / 6 - 1;
        }
        else
        {
          insetX = windows[window][6] * 6;
          insetY = windows[window][7] * 6;
          maxStepX = windows[window][3] / 2 / 6 - 1;
          maxStepY = windows[window][4] / 2 / 6 - 1;
        }
        if (i == windowSpeed - 1)
        {
          drawWindowFrame(g, windows[window][1] + insetX, windows[window][2] + insetY, 
            windows[window][3] - 2 * insetX, 
            windows[window][4] - 2 * insetY, 
            windows[window][5], 0);
        }

        if (windows[window][0] == 3)
        {
          if (windows[window][6] < maxStepX)
          {
            windows[window][6] += 1;
          }

          if (windows[window][7] < maxStepY)
          {
            windows[window][7] += 1;
          }
        }
        else if (windows[window][0] == 7)
        {
          if (windows[window][6] < maxStepX)
          {
            windows[window][6] += 1;
          }
        }
        else if (windows[window][0] == 8)
        {
          if (windows[window][7] < maxStepY)
          {
            windows[window][7] += 1;
          }
        }

        // A finished close sets state 0, which frees the slot for openWindow. The axis a one-sided
        // close leaves alone does not need to reach its limit.
        if (windows[window][0] == 3)
        {
          if ((windows[window][6] == maxStepX) && (windows[window][7] == maxStepY))
          {
            windows[window][0] = 0;
          }
        }
        else if (windows[window][0] == 7)
        {
          if (windows[window][6] == maxStepX)
          {
            windows[window][0] = 0;
          }
        }
        else if ((windows[window][0] == 8) && (windows[window][7] == maxStepY))
        {
          windows[window][0] = 0;
        }
      }

      break;
    case 4:
      // Pulsing: inset moves in and out between zero and a quarter of the size
      windowShownTicks = 0;

      windowSpeed = 3;

      // Phase 0 grows the pixel inset to a quarter of the size minus 1, then flips [8] to 1. Phase
      // 1 shrinks it back to 0 and flips [8] to 0. Type 4 is passed on, so only the border is
      // drawn, without a fill.
      if (windows[window][8] == 0)
      {
        for (int i = 0; i < windowSpeed; i++)
        {
          {
            int insetX;
            int insetY;
            insetX = windows[window][6];
            insetY = windows[window][7];

            if (i == windowSpeed - 1) {
              drawWindowFrame(g, windows[window][1] + insetX, 
                windows[window][2] + insetY, 
                windows[window][3] - 2 * insetX, 
                windows[window][4] - 2 * insetY, 
                windows[window][5], 
                windows[window][0]);
            }
            if (windows[window][6] < windows[window][3] / 4 - 1)
            {
              windows[window][6] += 1;
            }

            if (windows[window][7] < windows[window][4] / 4 - 1)
            {
              windows[window][7] += 1;
            }

            if ((windows[window][6] == windows[window][3] / 4 - 1) && (windows[window][7] == windows[window][4] / 4 - 1))
            {
              windows[window][8] = 1;
            }

          }

        }

      }
      else
      {
        for (int i = 0; i < windowSpeed; i++)
        {
          {
            int insetX;
            int insetY;
            insetX = windows[window][6];
            insetY = windows[window][7];

            if (i == windowSpeed - 1) {
              drawWindowFrame(g, windows[window][1] + insetX, 
                windows[window][2] + insetY, 
                windows[window][3] - 2 * insetX, 
                windows[window][4] - 2 * insetY, 
                windows[window][5], 
                windows[window][0]);
            }
            if (windows[window][6] > 0)
            {
              windows[window][6] -= 1;
            }

            if (windows[window][7] > 0)
            {
              windows[window][7] -= 1;
            }

            if ((windows[window][6] != 0) || (windows[window][7] != 0))
              continue;
            windows[window][8] = 0;
          }

        }

      }

      break;
    default:
      break;
    }
  }

  public static final void drawWindowFrame(Graphics g, int x, int y, int width, int height, int color, int type)
  {
    // Type 4 skips the fill, so the pulsing border is drawn over whatever is underneath.
    if (type != 4)
    {
      GameUtil.fillRectPolygon(g, x, y, width, height, color);
    }

    if (GameData.frameImages[4] != null)
    {
      int pieceHeight = GameData.frameImages[4].getHeight();
      int pieceWidth = GameData.frameImages[4].getWidth();
      // Edge pieces are tiled a whole number of times, so any remainder of the height or width is
      // left without a piece. Anchor 20 is TOP|LEFT.
      int pieceCount = height / pieceHeight;

      for (int i = 0; i < pieceCount; i++) {
        g.drawImage(GameData.frameImages[4], x + width - pieceWidth + 3, y + 
          pieceHeight / 2 + i * pieceHeight - 2, 20);

        g.drawImage(GameData.frameImages[4], x - pieceWidth - 1, y + 
          pieceHeight / 2 + i * pieceHeight - 2, 20);
      }

      pieceWidth = GameData.frameImages[5].getWidth();
      // Only half the piece height is used to offset the top and bottom edges from the frame.
      pieceHeight = GameData.frameImages[5].getHeight() >> 1;
      pieceCount = width / pieceWidth;

      for (int i = 0; i < pieceCount; i++) {
        g.drawImage(GameData.frameImages[5], x + pieceWidth / 2 + i * pieceWidth, 
          y - pieceHeight - 2, 20);

        g.drawImage(GameData.frameImages[5], x + pieceWidth / 2 + i * pieceWidth, 
          y + height - pieceHeight, 20);
      }

    }

    if ((GameData.frameImages[2] != null) || (GameData.frameImages[3] != null)) {
      int topHalfWidth = GameData.frameImages[2].getWidth() >> 1;
      int topHalfHeight = GameData.frameImages[2].getHeight() >> 1;
      int bottomHalfWidth = GameData.frameImages[3].getWidth() >> 1;
      int bottomHalfHeight = GameData.frameImages[3].getHeight() >> 1;

      g.drawImage(GameData.frameImages[2], x - topHalfWidth + 3, y - topHalfHeight + 4, 20);

      g.drawImage(GameData.frameImages[3], x - bottomHalfWidth - 1, y + height - bottomHalfHeight - 2, 20);

      // Transform 2 is Sprite.TRANS_MIRROR, so the top-left corner image is flipped to serve as
      // the top-right corner.
      g.drawRegion(GameData.frameImages[2], 0, 0, GameData.frameImages[2].getWidth(), GameData.frameImages[2].getHeight(), 2, x + width - 
        topHalfWidth - 5, y - topHalfHeight + 4, 20);

      g.drawImage(GameData.frameImages[1], x + width - bottomHalfWidth - 1, y + height - bottomHalfHeight - 2, 20);
    }
  }

  /**
   * Call before the bar is drawn: the value also becomes the maximum, and drawSoulBar divides by
   * it.
   */
  public static final void initSoulBar(int value)
  {
    soulValue = value;
    soulMax = value;
  }

  public static final void setSoulValue(int value)
  {
    soulValue = value;
  }

  public static final void drawSoulBar(Graphics g)
  {
    // Drawn only in game state 4 and only while the value is positive.
    if ((GameData.gameState != 4) || (soulValue <= 0))
      return;
    int barWidth = 320 - soulBarX * 2;
    // With the defaults the bar is 300 wide. A value of 50 out of 100 fills 299*50/100 = 149
    // pixels.
    int fillWidth = ((barWidth - 1) * soulValue / soulMax);

    g.setColor(16777215);
    g.drawRect(soulBarX, soulBarY, barWidth, soulBarHeight);

    g.setColor(soulBarColor);
    g.fillRect(soulBarX + 1, soulBarY + 1, fillWidth, soulBarHeight - 1);
  }

  // Each ghost fire uses five slots: x, base y, wave amplitude, x speed, frame counter
  public static final void resetGhostFire(int index)
  {
    // Spawns just off the left (-10) or right (330) edge, and the speed sign makes it move inward.
    ghostFires[(index * 5)] = (GameUtil.randomInt(0, 1) == 0 ? -10 : 330);

    ghostFires[(index * 5 + 1)] = GameUtil.randomInt(40, 200);

    ghostFires[(index * 5 + 2)] = GameUtil.randomInt(20, 25);

    ghostFires[(index * 5 + 3)] = (GameUtil.randomInt(2, 3) * (ghostFires[(index * 5)] < 0 ? 1 : -1));

    ghostFires[(index * 5 + 4)] = 0;
  }

  public static final void initGhostFires()
  {
    int ghostCount;
    // The flag makes the image load and the first spawn of the five fires happen only once.
    if (ghostFiresInited)
    {
      return;
    }
    ghostFiresInited = true;

    if (ghostFireImage == null)
    {
      ghostFireImage = GameUtil.loadImage("ghostfire");
    }

    for (ghostCount = 0; ghostCount < 5; ghostCount++)
    {
      resetGhostFire(ghostCount);
    }
  }

  public static final void drawGhostFires(Graphics g)
  {
    initGhostFires();
    for (int i = 0; i < 5; i++)
    {
      // The frame is picked from the counter before it is incremented, cycling through the four
      // source rectangles.
      int idx = ghostFires[(i * 5 + 4)] % 4;

      ghostFires[(i * 5 + 4)] += 1;

      ghostFires[(i * 5)] += ghostFires[(i * 5 + 3)];

      int localX = ghostFires[(i * 5)];
      // Bobs around the base y by a sine whose angle advances 4 per frame and wraps at 256, with
      // the wave amplitude as its scale.
      int localY = ghostFires[(i * 5 + 1)] + GameUtil.scaledSin(ghostFires[(i * 5 + 2)], ghostFires[(i * 5 + 4)] * 4 % 256);

      g.drawRegion(ghostFireImage, 
        ghostFireFrames[(idx * 4)], 
        ghostFireFrames[(idx * 4 + 1)], 
        ghostFireFrames[(idx * 4 + 2)], 
        ghostFireFrames[(idx * 4 + 3)], 0, 
        ghostFires[(i * 5)], localY, 0);

      // Respawns a fire once it has crossed 20 pixels past either side, using the position after
      // this frame's move.
      if ((localX >= 340) || (localX <= -20))
      {
        resetGhostFire(i);
      }
    }
  }

  public static final void respawnFirefly(int index)
  {
    if (GameUtil.randomInt(1, 2) % 2 == 0)
    {
      // Spawns along the bottom edge (240 << 8 = 61440) or the right edge (320 << 8 = 81920).
      // Speeds of 512 to 2048 are 2 to 8 pixels per frame, and both are negative, so fireflies
      // always drift up and left.
      fireflyPos[index][0] = (GameUtil.randomInt(0, 320) << 8);

      fireflyPos[index][1] = 61440;
      fireflySpeed[index][0] = (-GameUtil.randomInt(512, 2048));

      fireflySpeed[index][1] = (-GameUtil.randomInt(512, 2048));
    }
    else
    {
      fireflyPos[index][0] = 81920;

      fireflyPos[index][1] = (GameUtil.randomInt(0, 240) << 8);
      fireflySpeed[index][0] = (-GameUtil.randomInt(512, 2048));

      fireflySpeed[index][1] = (-GameUtil.randomInt(512, 2048));
    }
  }

  public static final void resetfirefly() {
    if (fireflyImage == null)
    {
      fireflyImage = GameUtil.loadImage("firefly");
    }

    int i = 0;
    for (; i < 10; i++) {
      fireflyPos[i][1] = 0;
      fireflyPos[i][0] = 0;

      fireflySpeed[i][1] = 0;
      fireflySpeed[i][0] = 0;

      // Zeroed here but not otherwise read by this class.
      shudongfirefly4th[i][1] = 0;
      shudongfirefly4th[i][0] = 0;
    }

    for (i = 0; i < 10; i++)
    {
      respawnFirefly(i);
    }
  }

  public static final void drawFireflies(Graphics g)
  {
    if (!firefliesInited)
    {
      firefliesInited = true;
      resetfirefly();
    }

    for (int i = 0; i < 10; i++)
    {
      g.drawRegion(fireflyImage, 
        fireflyFrame % 2 * 14, 0, 14, 14, 0, 
        fireflyPos[i][0] >> 8, fireflyPos[i][1] >> 8, 0);

      fireflyPos[i][0] += fireflySpeed[i][0];

      fireflyPos[i][1] += fireflySpeed[i][1];

      // Leaving past the top or left edge respawns a firefly. Because both speeds are negative,
      // those are the only edges it can leave by.
      if ((fireflyPos[i][0] < 0) || (fireflyPos[i][1] < 0))
      {
        respawnFirefly(i);
      }
    }

    // Shared by all fireflies, so they flicker in step between two 14-by-14 cells.
    fireflyFrame += 1;
  }

  public static final void initFlowers()
  {
    flower1Image = GameUtil.loadImage("flower1");
    flower2Image = GameUtil.loadImage("flower2");

    flowerX = new int[flowerCount];
    flowerY = new int[flowerCount];
    flowerSpeedX = new int[flowerCount];
    flowerSpeedY = new int[flowerCount];
    flowerKind = new int[flowerCount];
    flowerFrame = new int[flowerCount];

    // Starts the petals right of and above the visible area, so they drift in; every petal starts
    // at frame 0.
    fillRandom(flowerX, 80, 440);

    fillRandom(flowerY, -60, 10);

    fillRandom(flowerSpeedX, 1, 4);

    fillRandom(flowerSpeedY, 3, 8);

    fillRandom(flowerFrame, 0, 0);

    fillRandom(flowerKind, 1, 2);
  }

  private static void fillRandom(int[] values, int min, int max)
  {
    for (int i = 0; i < values.length; i++)
      values[i] = GameUtil.randomInt(min, max);
  }

  public static final void drawFlowers(Graphics g)
  {
    if (!flowersInited)
    {
      initFlowers();
      flowersInited = true;
    }
    for (int i = 0; i < flowerCount; i++)
    {
      // A petal off the right, left or bottom edge restarts just above the top at a new x.
      if ((flowerX[i] > 320) || (flowerX[i] < 0) || (flowerY[i] > 240))
      {
        flowerX[i] = GameUtil.randomInt(40, 320);
        flowerY[i] = -5;
      }

      if (flowerKind[i] == 1)
      {
        // Each animation cell is held for two draws, because the source x uses frame/2. Kind 1 has
        // 6 cells on a 7-pixel pitch. Kind 2 has 4 cells on a 12-pixel pitch, each cropped to 7 by
        // 11. Anchor 3 centres the petal on its position.
        if (flowerFrame[i] >= 2 * flower1Frames)
          flowerFrame[i] = 0;
        g.drawRegion(flower1Image, 
          flowerFrame[i] / 2 * 7, 0, 7, 7, 0, 
          flowerX[i], flowerY[i], 3);
      }

      if (flowerKind[i] == 2)
      {
        if (flowerFrame[i] >= 2 * flower2Frames)
          flowerFrame[i] = 0;
        g.drawRegion(flower2Image, 
          flowerFrame[i] / 2 * 12, 0, 7, 11, 0, 
          flowerX[i], flowerY[i], 3);
      }

      flowerFrame[i] += 1;

      // Moves left by its speed unless randomInt(0, 10) returns 0 or less, which makes it step
      // right, so the drift is mostly leftward with an occasional flutter back.
      flowerX[i] = flowerX[i] + (GameUtil.randomInt(0, 10) > 0 ? -flowerSpeedX[i] : flowerSpeedX[i]);

      flowerY[i] += flowerSpeedY[i];
    }
  }

  public static final void releaseFlowers()
  {
    // Clearing the flag makes the next drawFlowers reload the images and arrays before using them.
    flowersInited = false;
    flower1Image = null;
    flower2Image = null;
    flowerX = null;
    flowerY = null;
    flowerFrame = null;
    flowerSpeedX = null;
    flowerSpeedY = null;
    flowerKind = null;
  }
}
