package com.miritec.MiriTec.splash;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Render loop that repeatedly draws the splash view onto its surface while running.
 */
class SplashThread extends Thread {

  private volatile boolean run = false;
  private final SurfaceHolder sh;
  private final SplashView view;

  public SplashThread(SurfaceHolder holder, SplashView view) {
    this.sh = holder;
    this.view = view;
  }

  public void setRunning(boolean run) {
    this.run = run;
  }

  public boolean isRunning() {
    return run;
  }

  @Override
  public void run() {

    // The loop ends once setRunning(false) is called; SplashView then waits for it in join.
    while (run) {
      Canvas c = null;

      try {
        // A null canvas means the surface is not ready; that frame is skipped.
        c = sh.lockCanvas(null);

        if (c != null) {
          synchronized (sh) {
            view.drawFrame(c);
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
