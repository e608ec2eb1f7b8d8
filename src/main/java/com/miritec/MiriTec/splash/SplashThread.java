package com.miritec.MiriTec.splash;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Render loop that repeatedly draws the splash view onto its surface while running.
 */
class SplashThread extends Thread {

  private volatile boolean run = false;
  private final SurfaceHolder sh;
  private final SplashView ball;

  public SplashThread(SurfaceHolder holder, SplashView ball) {
    this.sh = holder;
    this.ball = ball;
  }

  public void setRunnable(boolean run) {
    this.run = run;
  }

  public boolean isRunned() {
    return run;
  }

  @Override
  public void run() {

    // The loop ends once setRunnable(false) is called; SplashView then waits for it in join.
    while (run) {
      Canvas c = null;

      try {
        // A null canvas means the surface is not ready; that frame is skipped.
        c = sh.lockCanvas(null);

        if (c != null) {
          synchronized (sh) {
            ball.drawStuff(c);
          }
        }
      }

      finally {

        // Posting in finally releases the canvas even if drawing throws.
        if (c != null) {
          sh.unlockCanvasAndPost(c);
        }

      }
    }
  }

}
