/*
 * A surface view that draws the splash animation. Its constructor loads six letter bitmaps and
 * reuses the A and D drawables for the second A and D. It measures the bitmaps and builds a
 * SplashAnimation from the display size and those widths. When the surface is created, the
 * animation clock starts along with SplashThread, which keeps calling drawFrame. Each frame paints
 * a yellow background and then every letter, scaled around its animated centre with its animated
 * alpha. When the surface is destroyed, the thread is stopped and joined.
 */
package com.miritec.MiriTec.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.splash.SplashAnimation.Letter;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplashView extends SurfaceView implements SurfaceHolder.Callback {

  private static final Logger logger = LoggerFactory.getLogger(SplashView.class);

  private final SplashThread splashThread;

  private final SplashAnimation animation;

  private final Map<Letter, Bitmap> letterBitmapMap;

  /**
   * The attributes and style are ignored; this just delegates to the one-argument constructor.
   */
  private SplashView(Context context, AttributeSet attrs, int defStyle) {
    this(context);
  }

  private SplashView(Context context, AttributeSet attrs) {
    this(context);
  }

  public SplashView(Context context) {
    super(context);

    // The animation is laid out against the size of the default display, not against this view's
    // own bounds.
    final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    final Display display = wm.getDefaultDisplay();
    final Point size = new Point();
    display.getSize(size);
    final int width = size.x;
    final int height = size.y;

    letterBitmapMap = new HashMap<Letter, Bitmap>();
    letterBitmapMap.put(Letter.R, BitmapFactory.decodeResource(getResources(), R.drawable.intro_r));
    letterBitmapMap.put(Letter.A, BitmapFactory.decodeResource(getResources(), R.drawable.intro_a));
    letterBitmapMap.put(Letter.D, BitmapFactory.decodeResource(getResources(), R.drawable.intro_d));
    letterBitmapMap.put(Letter.P, BitmapFactory.decodeResource(getResources(), R.drawable.intro_p));
    // A2 and D2 decode the same drawables as A and D, each into its own bitmap.
    letterBitmapMap.put(Letter.A2, BitmapFactory.decodeResource(getResources(), R.drawable.intro_a));
    letterBitmapMap.put(Letter.D2, BitmapFactory.decodeResource(getResources(), R.drawable.intro_d));

    final Map<Letter, Integer> letterWidths = new HashMap<Letter, Integer>();
    final Map<Letter, Integer> letterHeights = new HashMap<Letter, Integer>();

    letterWidths.put(Letter.R, letterBitmapMap.get(Letter.R).getWidth());
    letterHeights.put(Letter.R, letterBitmapMap.get(Letter.R).getHeight());

    letterWidths.put(Letter.A, letterBitmapMap.get(Letter.A).getWidth());
    letterHeights.put(Letter.A, letterBitmapMap.get(Letter.A).getHeight());

    letterWidths.put(Letter.D, letterBitmapMap.get(Letter.D).getWidth());
    letterHeights.put(Letter.D, letterBitmapMap.get(Letter.D).getHeight());

    letterWidths.put(Letter.P, letterBitmapMap.get(Letter.P).getWidth());
    letterHeights.put(Letter.P, letterBitmapMap.get(Letter.P).getHeight());

    letterWidths.put(Letter.A2, letterBitmapMap.get(Letter.A2).getWidth());
    letterHeights.put(Letter.A2, letterBitmapMap.get(Letter.A2).getHeight());

    letterWidths.put(Letter.D2, letterBitmapMap.get(Letter.D2).getWidth());
    letterHeights.put(Letter.D2, letterBitmapMap.get(Letter.D2).getHeight());

    // Letter sizes are measured from the decoded bitmaps, so the resting positions follow the real
    // image widths.
    animation = new SplashAnimation(width, height, letterWidths, letterHeights);

    getHolder().addCallback(this);
    // The thread is created here but only started once the surface exists.
    splashThread = new SplashThread(getHolder(), this);
  }

  public void drawFrame(final Canvas canvas) {
    canvas.drawColor(getResources().getColor(R.color.yellow));

    // Letters are drawn in the map's iteration order, which HashMap does not fix. Where letters
    // overlap, which one is on top is therefore not set.
    for (final Entry<Letter, Bitmap> entry : letterBitmapMap.entrySet()) {
      final DisplayState itemCords = animation.getCordinates(entry.getKey());
      final Bitmap bitmapOriginal = entry.getValue();
      final int width = bitmapOriginal.getWidth();
      final int height = bitmapOriginal.getHeight();
      // The bitmap is scaled around its animated centre; for example, a 100-pixel-wide image at
      // scale 1.5 is 150 wide and spans x - 75 to x + 75.
      int newWidth = (int) (width * itemCords.getScale());
      int newHeight = (int) (height * itemCords.getScale());

      final Rect rect = new Rect();
      rect.bottom = itemCords.getY() + (newHeight / 2);
      rect.left = itemCords.getX() - (newWidth / 2);
      rect.top = itemCords.getY() - (newHeight / 2);
      rect.right = itemCords.getX() + (newWidth / 2);

      // Alpha in the 0 to 1 range is mapped to the paint's 0 to 255 range.
      int alpha = (int) (255 * itemCords.getAlpha());

      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setFilterBitmap(true);
      paint.setAlpha(alpha);

      canvas.drawBitmap(bitmapOriginal, (Rect) null, rect, paint);
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // The animation clock is set just before the thread starts, so timing begins with the first
    // frame and the thread sees the clock.
    if (!splashThread.isRunning()) {
      splashThread.setRunning(true);
      animation.start();
      splashThread.start();
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    boolean retry = true;
    // Clearing the flag ends the render loop after its current frame. Joining then blocks until
    // the thread stops drawing, so the surface is not used after it is destroyed.
    splashThread.setRunning(false);
    if (retry) {
      try {
        splashThread.join();
      }
      catch (InterruptedException e) {
      }
    }
  }
}
