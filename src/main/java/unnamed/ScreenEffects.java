package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenEffects
{
  public static int snowFlakeCount = 20;

  private static int[] snowX = new int[30];
  private static int[] snowY = new int[30];
  private static int[] snowYSpeed = new int[30];
  private static int[] snowXSpeed = new int[30];
  private static byte[] snowShape = new byte[30];
  private static int windReductionTimer;
  private static int windBlastTimer;
  private static boolean isSnowInited = false;
  private static boolean isRainInited = false;

  public static boolean isOtherEffect = true;

  public static int rainYSpeed = 10;

  public static int rainXSpeed = 3;

  public static int maxWindTimer = 20;

  public static int rainCount = 30;

  public static int transRectVerFactor;
  public static int transRectHorFactor;
  public static int transEffectAddLeftX;
  public static int transEffectAddRightX;
  private static int quakeSelection;
  private static int quakeTurn;
  public static int screenWipeIndex = -1;
  private static byte screenWipCycle;
  public static byte screenFadeCycle;
  public static int screenFadeSpeed;
  private static int fadeAlpha;
  private static int fadeColor;

  private static final int[] overlayPolyX = { 0, 320, 320, 0 };

  private static final int[] overlayPolyY = { 0, 0, 240, 240 };

  public static boolean shudongA4=false;

  public static boolean shudongA5=false;

  public static boolean shudongA6=false;

  public static boolean shudongA7=false;

  public static int magicCtr = 0;

  public static int[] shudongA0Loader;

  private static int[] tempA0Temp = new int[19];

  public static boolean boolTempval;

  public static int unusedVal;

  public static int magicKey = -1877079028;

  public static int shudongA9efctref = 1;

  public static int shudongA11enthfrom = -1;

  public static int shudongA12enthpara = -1;

  public static int shudongA12enthpar2 = -1;

  public static boolean shudong13enth = false;

  // Window slots: [0] state, [1..4] x/y/width/height, [5] color, [6..7] inset steps, [8] pulse phase, [9] opening state
  public static int[][] shudong13displaypara = new int[6][10];

  private static int shudong13temp;

  public static int shudongsoulval;

  public static int shudongsoulpara4;

  public static int shudongsoulpara5 = 78;

  public static int shudongsoulpara6 = 10;

  public static int shudongsoulpara7 = 7;

  public static int shudongsoulpara8 = 11474535;

  public static int[] shudong50pos = new int[25];
  public static Image shudong50img = null;
  public static int[] shudong50sliceview = { 4, 3, 16, 22, 33, 3, 16, 22, 3, 37, 16, 22, 31, 37, 16, 22 };

  public static boolean shudong51loop = false;

  public static Image shudongfireflyimg = null;
  public static int fireflyFrame = 0;

  // Firefly positions and speeds are fixed point with 8 fractional bits
  public static int[][] shudongfirefly2nd = new int[10][2];
  public static int[][] shudongfirefly3rd = new int[10][2];
  public static int[][] shudongfirefly4th = new int[10][2];
  public static boolean shudongfireflyloop = false;

  private static int shudong90val = 20;
  private static int shudong91flowerview = 6;

  private static int shudong91blowerview = 4;
  private static boolean shudong90loop = false;
  private static int[] flowerX;
  private static int[] shudong91rec2;
  private static int[] shudong91rec1;
  private static int[] shudong91elespd;
  private static int[] shudong91emot;
  private static int[] shudong91eles;
  private static Image shudong91image;
  private static Image shudong91bimage;

  public static final void drawSnow(Graphics g, int x, int y, int w, int h)
  {
    Random rand = new Random();
    if (!isSnowInited)
    {
      {
        for (int i = 0; i < snowFlakeCount; i++)
        {
          snowX[i] = (rand.nextInt() % 100 * w / 100 + x);
          snowY[i] = (rand.nextInt() % 100 * h / 100 + y);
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
        windBlastTimer = (maxWindTimer + rand.nextInt() % 8);
        windReductionTimer = (rand.nextInt() % 2);
        while (windReductionTimer == 0)
        {
          windReductionTimer = rand.nextInt() % 2;
        }

      }

    }

    for (int i = 0; i < snowFlakeCount; i++)
    {
      if (isOtherEffect)
      {
        snowX[i] += snowXSpeed[i];

        snowY[i] += 1;

        snowX[i] = ((snowX[i] - x + w) % w + x);
        snowY[i] = ((snowY[i] - y + h) % h + y);

        if (windBlastTimer <= 1)
        {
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
            snowXSpeed[i] = windReductionTimer;
          }
        }
      }

      if (snowShape[i] == 0)
      {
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
    if (!isRainInited)
    {
      {
        for (int i = 0; i < rainCount; i++)
        {
          snowX[i] = (i * 8);
          snowY[i] = (rand.nextInt() % 100 * h / 100 + y);
          snowYSpeed[i] = (rainYSpeed + rand.nextInt() % 6);
          snowXSpeed[i] = Math.abs(rainXSpeed + rand.nextInt() % 5);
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
        windReductionTimer = Math.abs(rand.nextInt() % 5);
      }

    }

    for (int i = 0; i < rainCount; i++)
    {
      if (isOtherEffect)
      {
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

  public static final void startTransition(int mode)
  {
    if (mode == 1)
    {
      transRectHorFactor = 1;
      transRectVerFactor = 15;
      setEffect(1, 8);
      return;
    }if (mode == 2)
    {
      transRectHorFactor = 2;
      transRectVerFactor = 0;
      setEffect(1, 8);
      return;
    }if (mode == 4)
    {
      transEffectAddLeftX = (transEffectAddRightX = 0);
      transRectHorFactor = 4;
      transRectVerFactor = 0;
      setEffect(1, 8);
      return;
    }if (mode == 5)
    {
      transEffectAddLeftX = 48;
      transEffectAddRightX = 24;
      transRectHorFactor = 5;
      transRectVerFactor = 15;
      setEffect(1, 8);
      return;
    }if (mode == 0)
    {
      transRectVerFactor = 0;
      transEffectAddLeftX = 48;
      transEffectAddRightX = 24;
      transRectHorFactor = 0;
      setEffect(1, 8);
      return;
    }if (mode == 3)
    {
      transRectHorFactor = 3;
      transEffectAddLeftX = (transEffectAddRightX = 0);
      transRectVerFactor = 0;
      setEffect(0, 8);
      return;
    }if (mode == 6)
    {
      GameUtil.fillBand(GameData.screenGraphics, 0, 0, 240);
      transRectHorFactor = 6;
    }
  }

  public static final void drawTransition(Graphics g)
  {
    if (transRectHorFactor == 1)
    {
      {
        transRectVerFactor -= 1;

        if (transRectVerFactor < 0)
        {
          transRectVerFactor = 0;
          startTransition(3);
        }
      }
    }
    else {
      if (transRectHorFactor == 2)
      {
        {
          transRectVerFactor += 1;

          if (transRectVerFactor > 15)
          {
            transRectVerFactor = 15;
            startTransition(6);
          }
        }
      }
      else {
        if (transRectHorFactor == 4)
        {
          {
            transRectVerFactor += 1;

            if (transRectVerFactor > 15)
            {
              transRectVerFactor = 15;
              startTransition(0);
            }
          }
        }
        else {
          if (transRectHorFactor == 5)
          {
            {
              transRectVerFactor -= 1;

              if (transRectVerFactor < 0)
              {
                transRectVerFactor = 0;
                startTransition(3);
              }
            }
          } else {
            if (transRectHorFactor == 0) {
              transRectVerFactor = 0;
            }
          }
        }
      }
    }
    if (transRectHorFactor == 6)
    {
      GameUtil.fillBand(GameData.screenGraphics, 0, 0, 240);
    }
    int progress = 0; int bottomHeight; int topHeight;
    if ((transRectHorFactor == 2) || (transRectHorFactor == 1) || (transRectHorFactor == 0))
    {
      progress = transRectVerFactor > 15 ? 15 : transRectVerFactor;
      topHeight = transEffectAddLeftX + progress * (120 - transEffectAddLeftX + 1) / 15;
      bottomHeight = transEffectAddRightX + progress * (120 - transEffectAddRightX + 1) / 15;
    } else if ((transRectHorFactor == 4) || (transRectHorFactor == 5))
    {
      progress = transRectVerFactor;
      topHeight = progress * 48 / 15;
      bottomHeight = progress * 24 / 15;
    } else {
      bottomHeight = topHeight = 0;
    }

    g.setClip(0, 0, 320, 240);
    g.setColor(0);
    g.fillRect(0, 0, 320, topHeight);
    g.fillRect(0, 240 - bottomHeight, 320, bottomHeight);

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
      quakeSelection = speed;
    }
    if (time != 0)
    {
      quakeTurn = (time / 50);
    }
  }

  public static final void updateQuake()
  {
    if (quakeTurn <= 0)
    {
      return;
    }

    if ((quakeTurn & 0x1) == 0)
    {
      Camera.cameraX += quakeSelection;
      Camera.cameraY += quakeSelection;
    }
    else
    {
      Camera.cameraX -= quakeSelection;
      Camera.cameraY -= quakeSelection;
    }
    quakeTurn -= 1;
  }

  public static final void startWipe(byte wipeDirection)
  {
    screenWipCycle = wipeDirection;
    screenWipeIndex = -1;
    setEffect(1, 2);
  }

  public static final boolean drawWipe(Graphics g)
  {
    screenWipeIndex += 1;

    if ((screenWipeIndex < 0) || (screenWipeIndex >= 20))
    {
      setEffect(0, 2);
      screenWipCycle = -1;

      return false;
    }

    g.setClip(0, 0, 320, 240);
    g.setColor(0);
    int stripeWidth = screenWipCycle == 0 ? 20 - screenWipeIndex : screenWipeIndex;

    for (int i = 0; i < 16; i++)
    {
      g.fillRect(i * 20, 0, stripeWidth * 2, 240);
    }
    return true;
  }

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
      if (Logger.fixedFadeStep)
      {
        fadeAlpha += 5;
      }
      else
      {
        fadeAlpha += screenFadeSpeed;
      }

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
    int argb = (fadeAlpha << 24 | fadeColor);
    g.setClip(0, 0, 320, 240);
    GameData.directGraphics.fillPolygon(overlayPolyX, 0, overlayPolyY, 0, 4, argb);
  }

  public static final void resetFlashes()
  {
    shudongA7 = false;
    shudongA4 = false;
    shudongA5 = false;
    shudongA6 = false;

    setEffectFlag(false);
  }

  public static final void drawFlash(Graphics g)
  {
    if (magicCtr > 101)
    {
      magicCtr = 0;
    }

    magicCtr += 1;

    if (shudongA4)
    {
      GameUtil.fillBand(g, 0, 0, 240);
    }

    if (shudongA5)
    {
      if (magicCtr % 2 == 0)
      {
        GameUtil.fillBand(g, 16777215, 0, 240);
      }
      else {
        GameUtil.fillBand(g, 16711680, 0, 240);
      }
    }
    if (shudongA6)
    {
      if (magicCtr % 2 == 0)
      {
        GameUtil.fillBand(g, 0, 0, 240);

        return;
      }
      GameUtil.fillBand(g, 16711680, 0, 240);
    }
  }

  public static final void setEffect(int efctParas, int efctref)
  {
    if ((efctref < 0) || (efctref >= 19))
    {
      return;
    }
    tempA0Temp[efctref] = efctParas;

    if (efctParas <= 0)
      return;
  }

  public static final int[] getEffects()
  {
    return tempA0Temp;
  }

  public static final void clearEffects()
  {
    for (int i = 0; i < tempA0Temp.length; i++)
    {
      tempA0Temp[i] = 0;
    }
  }

  public static final void drawEffects(Graphics g)
  {
    if (shudongA0Loader[2] > 0)
    {
      drawWipe(g);
    }

    if (shudongA0Loader[5] > 0)
    {
      drawSnow(g, Camera.cameraX, Camera.cameraY, 320, 240);
    }

    if (shudongA0Loader[6] > 0)
    {
      drawRain(g, Camera.cameraX, Camera.cameraY, 320, 240);
    }

    if (shudongA0Loader[8] > 0)
    {
      drawTransition(g);
    }

    if (shudongA0Loader[14] > 0)
    {
      drawSoulBar(g);
    }

    if (shudongA0Loader[10] > 0)
    {
      drawFade(g);
    }

    if (shudongA0Loader[15] > 0)
    {
      drawFireflies(g);
    }

    if (shudongA0Loader[16] > 0)
    {
      drawGhostFires(g);
    }
  }

  public static final void setEffectFlag(boolean flag)
  {
    if (boolTempval == flag)
    {
      return;
    }
    boolTempval = flag;
  }

  public static final int openWindow(int x, int y, int width, int height, int locID, int paraclr, int pulsePhase)
  {
    int mnID = -1;

    for (int i = 0; i < 6; i++)
    {
      if (shudong13displaypara[i][0] != 0)
      {
        continue;
      }
      shudong13displaypara[i][0] = locID;
      shudong13displaypara[i][1] = x;
      shudong13displaypara[i][2] = y;
      shudong13displaypara[i][3] = width;
      shudong13displaypara[i][4] = height;
      shudong13displaypara[i][5] = paraclr;
      shudong13displaypara[i][9] = locID;

      if (shudong13displaypara[i][0] == 4)
      {
        shudong13displaypara[i][6] = (width / 4 - 1);
        shudong13displaypara[i][7] = (height / 4 - 1);
      }
      else {
        if (shudong13displaypara[i][0] == 2)
        {
          shudong13displaypara[i][6] = (width / 2 / 6 - 1);
          shudong13displaypara[i][7] = (height / 2 / 6 - 1);
        }
        else {
          if (shudong13displaypara[i][0] == 6)
          {
            shudong13displaypara[i][6] = 0;
            shudong13displaypara[i][7] = (height / 2 / 6 - 1);
          }
          else {
            if (shudong13displaypara[i][0] == 5)
            {
              shudong13displaypara[i][6] = (width / 2 / 6 - 1);
              shudong13displaypara[i][7] = 0;
            }
          }
        }
      }
      shudong13displaypara[i][8] = pulsePhase;

      mnID = i;
      i = 6;
    }
    return mnID;
  }

  public static final void closeAllWindows()
  {
    if (shudong13displaypara == null)
    {
      return;
    }
    for (int i = 0; i < 6; i++)
    {
      shudong13displaypara[i][0] = 0;
    }

    shudong13enth = false;
  }

  public static final void removeWindow(int locID)
  {
    if ((shudong13displaypara == null) || (locID < 0))
    {
      return;
    }
    shudong13displaypara[locID][0] = 0;
  }

  public static final void closeWindow(int locID)
  {
    if (shudong13displaypara == null) return;

    if (shudong13displaypara[locID][9] == 1 || shudong13displaypara[locID][9] == 2)
    {
      shudong13displaypara[locID][0] = 3;

      return;
    }
    if (shudong13displaypara[locID][9] == 5)
    {
      shudong13displaypara[locID][0] = 7;
      return;
    }if (shudong13displaypara[locID][9] == 6)
    {
      shudong13displaypara[locID][0] = 8;
    }
  }

  public static final void drawWindows(Graphics g)
  {
    g.setClip(0, 0, 320, 240);

    if (shudong13displaypara == null)
    {
      return;
    }

    for (int i = 0; i < 6; i++)
    {
      drawWindow(g, i);
    }
  }

  public static final void drawWindow(Graphics g, int locID)
  {
    if (locID < 0)
    {
      Logger.check(false, "windowID 不正确");
      return;
    }

    switch (shudong13displaypara[locID][0])
    {
    case 1:
      drawWindowFrame(g, shudong13displaypara[locID][1], shudong13displaypara[locID][2], shudong13displaypara[locID][3], shudong13displaypara[locID][4], shudong13displaypara[locID][5], 0);

      shudong13temp += 1;

      if (shudong13temp <= 3) break;
      shudong13enth = true;

      break;
    case 2:
    case 5:
    case 6:
      // Opening: shrink the inset until the window reaches full size
      shudong13temp = 0;

      shudong13enth = false;

      for (int i = 0; i < shudongA9efctref; i++)
      {
        int insetX;
        int insetY;
        if (shudong13displaypara[locID][0] == 2)
        {
          insetX = shudong13displaypara[locID][6] * 6;
          insetY = shudong13displaypara[locID][7] * 6;
        }
        else
        {
          insetX = shudong13displaypara[locID][6] * 6;
          insetY = shudong13displaypara[locID][7] * 6;
        }
        if (i == shudongA9efctref - 1)
        {
          drawWindowFrame(g, shudong13displaypara[locID][1] + insetX, shudong13displaypara[locID][2] + insetY, 
            shudong13displaypara[locID][3] - 2 * insetX, 
            shudong13displaypara[locID][4] - 2 * insetY, 
            shudong13displaypara[locID][5], 0);
        }

        if (shudong13displaypara[locID][0] == 2)
        {
          if (shudong13displaypara[locID][6] > 0)
          {
            shudong13displaypara[locID][6] -= 1;
          }

          if (shudong13displaypara[locID][7] > 0)
          {
            shudong13displaypara[locID][7] -= 1;
          }
        }
        else if (shudong13displaypara[locID][0] == 5)
        {
          if (shudong13displaypara[locID][6] > 0)
          {
            shudong13displaypara[locID][6] -= 1;
          }
        }
        else if (shudong13displaypara[locID][0] == 6)
        {
          if (shudong13displaypara[locID][7] > 0)
          {
            shudong13displaypara[locID][7] -= 1;
          }
        }

        if ((shudong13displaypara[locID][6] != 0) || (shudong13displaypara[locID][7] != 0))
          continue;
        shudong13displaypara[locID][9] = shudong13displaypara[locID][0];
        shudong13displaypara[locID][0] = 1;
      }

      break;
    case 3:
    case 7:
    case 8:
      // Closing: grow the inset until the window vanishes
      shudong13temp = 0;
      shudong13enth = false;

      for (int i = 0; i < shudongA9efctref; i++)
      {
        int insetX;
        int insetY;
        int maxStepX;
        int maxStepY;
        if (shudong13displaypara[locID][0] == 2)
        {
          insetX = shudong13displaypara[locID][6] * 6;
          insetY = shudong13displaypara[locID][7] * 6;
          maxStepX = shudong13displaypara[locID][3] / 2 / 6 - 1;
          maxStepY = shudong13displaypara[locID][4] / 2 / 6 - 1;
        }
        else
        {
          insetX = shudong13displaypara[locID][6] * 6;
          insetY = shudong13displaypara[locID][7] * 6;
          maxStepX = shudong13displaypara[locID][3] / 2 / 6 - 1;
          maxStepY = shudong13displaypara[locID][4] / 2 / 6 - 1;
        }
        if (i == shudongA9efctref - 1)
        {
          drawWindowFrame(g, shudong13displaypara[locID][1] + insetX, shudong13displaypara[locID][2] + insetY, 
            shudong13displaypara[locID][3] - 2 * insetX, 
            shudong13displaypara[locID][4] - 2 * insetY, 
            shudong13displaypara[locID][5], 0);
        }

        if (shudong13displaypara[locID][0] == 3)
        {
          if (shudong13displaypara[locID][6] < maxStepX)
          {
            shudong13displaypara[locID][6] += 1;
          }

          if (shudong13displaypara[locID][7] < maxStepY)
          {
            shudong13displaypara[locID][7] += 1;
          }
        }
        else if (shudong13displaypara[locID][0] == 7)
        {
          if (shudong13displaypara[locID][6] < maxStepX)
          {
            shudong13displaypara[locID][6] += 1;
          }
        }
        else if (shudong13displaypara[locID][0] == 8)
        {
          if (shudong13displaypara[locID][7] < maxStepY)
          {
            shudong13displaypara[locID][7] += 1;
          }
        }

        if (shudong13displaypara[locID][0] == 3)
        {
          if ((shudong13displaypara[locID][6] == maxStepX) && (shudong13displaypara[locID][7] == maxStepY))
          {
            shudong13displaypara[locID][0] = 0;
          }
        }
        else if (shudong13displaypara[locID][0] == 7)
        {
          if (shudong13displaypara[locID][6] == maxStepX)
          {
            shudong13displaypara[locID][0] = 0;
          }
        }
        else if ((shudong13displaypara[locID][0] == 8) && (shudong13displaypara[locID][7] == maxStepY))
        {
          shudong13displaypara[locID][0] = 0;
        }
      }

      break;
    case 4:
      // Pulsing: inset moves in and out between zero and a quarter of the size
      shudong13temp = 0;

      shudongA9efctref = 3;

      if (shudong13displaypara[locID][8] == 0)
      {
        for (int i = 0; i < shudongA9efctref; i++)
        {
          {
            int insetX;
            int insetY;
            insetX = shudong13displaypara[locID][6];
            insetY = shudong13displaypara[locID][7];

            if (i == shudongA9efctref - 1) {
              drawWindowFrame(g, shudong13displaypara[locID][1] + insetX, 
                shudong13displaypara[locID][2] + insetY, 
                shudong13displaypara[locID][3] - 2 * insetX, 
                shudong13displaypara[locID][4] - 2 * insetY, 
                shudong13displaypara[locID][5], 
                shudong13displaypara[locID][0]);
            }
            if (shudong13displaypara[locID][6] < shudong13displaypara[locID][3] / 4 - 1)
            {
              shudong13displaypara[locID][6] += 1;
            }

            if (shudong13displaypara[locID][7] < shudong13displaypara[locID][4] / 4 - 1)
            {
              shudong13displaypara[locID][7] += 1;
            }

            if ((shudong13displaypara[locID][6] == shudong13displaypara[locID][3] / 4 - 1) && (shudong13displaypara[locID][7] == shudong13displaypara[locID][4] / 4 - 1))
            {
              shudong13displaypara[locID][8] = 1;
            }

          }

        }

      }
      else
      {
        for (int i = 0; i < shudongA9efctref; i++)
        {
          {
            int insetX;
            int insetY;
            insetX = shudong13displaypara[locID][6];
            insetY = shudong13displaypara[locID][7];

            if (i == shudongA9efctref - 1) {
              drawWindowFrame(g, shudong13displaypara[locID][1] + insetX, 
                shudong13displaypara[locID][2] + insetY, 
                shudong13displaypara[locID][3] - 2 * insetX, 
                shudong13displaypara[locID][4] - 2 * insetY, 
                shudong13displaypara[locID][5], 
                shudong13displaypara[locID][0]);
            }
            if (shudong13displaypara[locID][6] > 0)
            {
              shudong13displaypara[locID][6] -= 1;
            }

            if (shudong13displaypara[locID][7] > 0)
            {
              shudong13displaypara[locID][7] -= 1;
            }

            if ((shudong13displaypara[locID][6] != 0) || (shudong13displaypara[locID][7] != 0))
              continue;
            shudong13displaypara[locID][8] = 0;
          }

        }

      }

      break;
    default:
      break;
    }
  }

  public static final void drawWindowFrame(Graphics g, int x, int y, int width, int height, int color, int locID)
  {
    if (locID != 4)
    {
      GameUtil.fillRectPolygon(g, x, y, width, height, color);
    }

    if (GameData.frameImages[4] != null)
    {
      int pieceHeight = GameData.frameImages[4].getHeight();
      int pieceWidth = GameData.frameImages[4].getWidth();
      int pieceCount = height / pieceHeight;

      for (int i = 0; i < pieceCount; i++) {
        g.drawImage(GameData.frameImages[4], x + width - pieceWidth + 3, y + 
          pieceHeight / 2 + i * pieceHeight - 2, 20);

        g.drawImage(GameData.frameImages[4], x - pieceWidth - 1, y + 
          pieceHeight / 2 + i * pieceHeight - 2, 20);
      }

      pieceWidth = GameData.frameImages[5].getWidth();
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

      g.drawRegion(GameData.frameImages[2], 0, 0, GameData.frameImages[2].getWidth(), GameData.frameImages[2].getHeight(), 2, x + width - 
        topHalfWidth - 5, y - topHalfHeight + 4, 20);

      g.drawImage(GameData.frameImages[1], x + width - bottomHalfWidth - 1, y + height - bottomHalfHeight - 2, 20);
    }
  }

  public static final void initSoulBar(int value)
  {
    shudongsoulval = value;
    shudongsoulpara4 = value;
  }

  public static final void setSoulValue(int value)
  {
    shudongsoulval = value;
  }

  public static final void drawSoulBar(Graphics g)
  {
    if ((GameData.gameState != 4) || (shudongsoulval <= 0))
      return;
    int barWidth = 320 - shudongsoulpara6 * 2;
    int fillWidth = ((barWidth - 1) * shudongsoulval / shudongsoulpara4);

    g.setColor(16777215);
    g.drawRect(shudongsoulpara6, shudongsoulpara5, barWidth, shudongsoulpara7);

    g.setColor(shudongsoulpara8);
    g.fillRect(shudongsoulpara6 + 1, shudongsoulpara5 + 1, fillWidth, shudongsoulpara7 - 1);
  }

  // Each ghost fire uses five slots: x, base y, wave amplitude, x speed, frame counter
  public static final void resetGhostFire(int index)
  {
    shudong50pos[(index * 5)] = (GameUtil.randomInt(0, 1) == 0 ? -10 : 330);

    shudong50pos[(index * 5 + 1)] = GameUtil.randomInt(40, 200);

    shudong50pos[(index * 5 + 2)] = GameUtil.randomInt(20, 25);

    shudong50pos[(index * 5 + 3)] = (GameUtil.randomInt(2, 3) * (shudong50pos[(index * 5)] < 0 ? 1 : -1));

    shudong50pos[(index * 5 + 4)] = 0;
  }

  public static final void initGhostFires()
  {
    int ghostCount;
    if (shudong51loop)
    {
      return;
    }
    shudong51loop = true;

    if (shudong50img == null)
    {
      shudong50img = GameUtil.loadImage("ghostfire");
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
      int idx = shudong50pos[(i * 5 + 4)] % 4;

      shudong50pos[(i * 5 + 4)] += 1;

      shudong50pos[(i * 5)] += shudong50pos[(i * 5 + 3)];

      int localX = shudong50pos[(i * 5)];
      int localY = shudong50pos[(i * 5 + 1)] + GameUtil.scaledSin(shudong50pos[(i * 5 + 2)], shudong50pos[(i * 5 + 4)] * 4 % 256);

      g.drawRegion(shudong50img, 
        shudong50sliceview[(idx * 4)], 
        shudong50sliceview[(idx * 4 + 1)], 
        shudong50sliceview[(idx * 4 + 2)], 
        shudong50sliceview[(idx * 4 + 3)], 0, 
        shudong50pos[(i * 5)], localY, 0);

      if ((localX >= 340) || (localX <= -20))
      {
        resetGhostFire(i);
      }
    }
  }

  public static final void respawnFirefly(int locID)
  {
    if (GameUtil.randomInt(1, 2) % 2 == 0)
    {
      shudongfirefly2nd[locID][0] = (GameUtil.randomInt(0, 320) << 8);

      shudongfirefly2nd[locID][1] = 61440;
      shudongfirefly3rd[locID][0] = (-GameUtil.randomInt(512, 2048));

      shudongfirefly3rd[locID][1] = (-GameUtil.randomInt(512, 2048));
    }
    else
    {
      shudongfirefly2nd[locID][0] = 81920;

      shudongfirefly2nd[locID][1] = (GameUtil.randomInt(0, 240) << 8);
      shudongfirefly3rd[locID][0] = (-GameUtil.randomInt(512, 2048));

      shudongfirefly3rd[locID][1] = (-GameUtil.randomInt(512, 2048));
    }
  }

  public static final void resetfirefly() {
    if (shudongfireflyimg == null)
    {
      shudongfireflyimg = GameUtil.loadImage("firefly");
    }

    int i = 0;
    for (; i < 10; i++) {
      shudongfirefly2nd[i][1] = 0;
      shudongfirefly2nd[i][0] = 0;

      shudongfirefly3rd[i][1] = 0;
      shudongfirefly3rd[i][0] = 0;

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
    if (!shudongfireflyloop)
    {
      shudongfireflyloop = true;
      resetfirefly();
    }

    for (int i = 0; i < 10; i++)
    {
      g.drawRegion(shudongfireflyimg, 
        fireflyFrame % 2 * 14, 0, 14, 14, 0, 
        shudongfirefly2nd[i][0] >> 8, shudongfirefly2nd[i][1] >> 8, 0);

      shudongfirefly2nd[i][0] += shudongfirefly3rd[i][0];

      shudongfirefly2nd[i][1] += shudongfirefly3rd[i][1];

      if ((shudongfirefly2nd[i][0] < 0) || (shudongfirefly2nd[i][1] < 0))
      {
        respawnFirefly(i);
      }
    }

    fireflyFrame += 1;
  }

  public static final void shudong4thFlower()
  {
    shudong91image = GameUtil.loadImage("flower1");
    shudong91bimage = GameUtil.loadImage("flower2");

    flowerX = new int[shudong90val];
    shudong91rec2 = new int[shudong90val];
    shudong91elespd = new int[shudong90val];
    shudong91emot = new int[shudong90val];
    shudong91eles = new int[shudong90val];
    shudong91rec1 = new int[shudong90val];

    resetShudong91array(flowerX, 80, 440);

    resetShudong91array(shudong91rec2, -60, 10);

    resetShudong91array(shudong91elespd, 1, 4);

    resetShudong91array(shudong91emot, 3, 8);

    resetShudong91array(shudong91rec1, 0, 0);

    resetShudong91array(shudong91eles, 1, 2);
  }

  private static void resetShudong91array(int[] values, int min, int max)
  {
    for (int i = 0; i < values.length; i++)
      values[i] = GameUtil.randomInt(min, max);
  }

  public static final void drawFlowers(Graphics g)
  {
    if (!shudong90loop)
    {
      shudong4thFlower();
      shudong90loop = true;
    }
    for (int i = 0; i < shudong90val; i++)
    {
      if ((flowerX[i] > 320) || (flowerX[i] < 0) || (shudong91rec2[i] > 240))
      {
        flowerX[i] = GameUtil.randomInt(40, 320);
        shudong91rec2[i] = -5;
      }

      if (shudong91eles[i] == 1)
      {
        if (shudong91rec1[i] >= 2 * shudong91flowerview)
          shudong91rec1[i] = 0;
        g.drawRegion(shudong91image, 
          shudong91rec1[i] / 2 * 7, 0, 7, 7, 0, 
          flowerX[i], shudong91rec2[i], 3);
      }

      if (shudong91eles[i] == 2)
      {
        if (shudong91rec1[i] >= 2 * shudong91blowerview)
          shudong91rec1[i] = 0;
        g.drawRegion(shudong91bimage, 
          shudong91rec1[i] / 2 * 12, 0, 7, 11, 0, 
          flowerX[i], shudong91rec2[i], 3);
      }

      shudong91rec1[i] += 1;

      flowerX[i] = flowerX[i] + (GameUtil.randomInt(0, 10) > 0 ? -shudong91elespd[i] : shudong91elespd[i]);

      shudong91rec2[i] += shudong91emot[i];
    }
  }

  public static final void releaseFlowers()
  {
    shudong90loop = false;
    shudong91image = null;
    shudong91bimage = null;
    flowerX = null;
    shudong91rec2 = null;
    shudong91rec1 = null;
    shudong91elespd = null;
    shudong91emot = null;
    shudong91eles = null;
  }
}
