/*
 * Computes where each of six letter images sits, how large it is and how visible it is at any
 * moment of a timed splash animation. Each letter gets a table of keyframes keyed by milliseconds
 * since start. getCordinates reads the clock, finds the keyframes around that time and
 * interpolates linearly between them. start must be called first to set the clock. R, A and D
 * enter from the left edge and P, A2 and D2 from the right. All of them settle around the
 * horizontal centre.
 */
package com.miritec.MiriTec.splash;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplashAnimation {

  public enum Letter {
    R, A, D, P, A2, D2
  }

  private static final Logger logger = LoggerFactory.getLogger(SplashAnimation.class);

  /**
   * Per-letter keyframes sorted by time, so floorEntry and ceilingEntry can find the two frames
   * around any elapsed time.
   */
  private final Map<Letter, NavigableMap<Long, DisplayState>> letterCordinates;

  private long startTime;

  public SplashAnimation(final int width, final int height, final Map<Letter, Integer> letterWidths, final Map<Letter, Integer> letterHeights) {
    this.letterCordinates = new HashMap<Letter, NavigableMap<Long, DisplayState>>();

    final int middleVertical = height / 2;
    final int middleHorizontal = width / 2;
    final int widthAll = letterWidths.get(Letter.R) + letterWidths.get(Letter.A) + letterWidths.get(Letter.D) + letterWidths.get(Letter.P) + letterWidths.get(Letter.A2) + letterWidths.get(Letter.D2);
    // Divides by the map's size, which is six when every letter is present; for example, widths
    // summing to 600 give an average of 100.
    final int averageChar = widthAll / letterWidths.size();

    NavigableMap<Long, DisplayState> coordinates = new TreeMap<Long, DisplayState>();
    // Each letter has three keyframes: transparent and double size just off screen, then fully
    // opaque at the same spot, then sliding to its resting x at normal size. Arguments are x, y,
    // scale and alpha in that order.
    coordinates.put(270L, new DisplayState(-50, middleVertical, 2, 0));
    coordinates.put(400L, new DisplayState(-50, middleVertical, 2, 1));
    coordinates.put(600L, new DisplayState(middleHorizontal - letterWidths.get(Letter.R) - letterWidths.get(Letter.A) - (averageChar / 2), middleVertical, 1, 1));
    letterCordinates.put(Letter.R, coordinates);

    coordinates = new TreeMap<Long, DisplayState>();
    coordinates.put(225L, new DisplayState(-50, middleVertical, 2, 0));
    coordinates.put(300L, new DisplayState(-50, middleVertical, 2, 1));
    coordinates.put(450L, new DisplayState(middleHorizontal - letterWidths.get(Letter.A) - (averageChar / 2) - 5, middleVertical, 1, 1));
    letterCordinates.put(Letter.A, coordinates);

    coordinates = new TreeMap<Long, DisplayState>();
    coordinates.put(199L, new DisplayState(-50, middleVertical, 2, 0));
    coordinates.put(200L, new DisplayState(-50, middleVertical, 2, 1));
    coordinates.put(300L, new DisplayState(middleHorizontal - (averageChar / 2), middleVertical, 1, 1));
    letterCordinates.put(Letter.D, coordinates);

    coordinates = new TreeMap<Long, DisplayState>();
    // Letters on the right start 50 pixels past the right edge instead of 50 pixels before the
    // left one.
    coordinates.put(199L, new DisplayState(width + 50, middleVertical, 2, 0));
    coordinates.put(200L, new DisplayState(width + 50, middleVertical, 2, 1));
    coordinates.put(300L, new DisplayState(letterWidths.get(Letter.P) + middleHorizontal - (averageChar / 2), middleVertical, 1, 1));
    letterCordinates.put(Letter.P, coordinates);

    coordinates = new TreeMap<Long, DisplayState>();
    coordinates.put(225L, new DisplayState(width + 50, middleVertical, 2, 0));
    coordinates.put(300L, new DisplayState(width + 50, middleVertical, 2, 1));
    coordinates.put(450L, new DisplayState(letterWidths.get(Letter.A2) + letterWidths.get(Letter.P) + middleHorizontal - (averageChar / 2) + 5, middleVertical, 1, 1));
    letterCordinates.put(Letter.A2, coordinates);

    coordinates = new TreeMap<Long, DisplayState>();
    coordinates.put(270L, new DisplayState(width + 50, middleVertical, 2, 0));
    coordinates.put(400L, new DisplayState(width + 50, middleVertical, 2, 1));
    coordinates.put(600L, new DisplayState(letterWidths.get(Letter.D2) + letterWidths.get(Letter.A2) + letterWidths.get(Letter.P) + middleHorizontal - (averageChar / 2), middleVertical, 1, 1));
    letterCordinates.put(Letter.D2, coordinates);
  }

  public DisplayState getCordinates(final Letter letter) {
    if (startTime < 0) {
      throw new RuntimeException("Must start the animation first");
    }
    final long timeRunning = System.currentTimeMillis() - startTime;

    // The floor is the last keyframe at or before the elapsed time, and the ceiling is the first
    // at or after it.
    final Entry<Long, DisplayState> floor = letterCordinates.get(letter).floorEntry(timeRunning);
    final Entry<Long, DisplayState> ceil = letterCordinates.get(letter).ceilingEntry(timeRunning);

    // Both are null only if the letter's table is empty, which the constructor never leaves for
    // any of the six letters.
    if (floor == null && ceil == null) {
      throw new RuntimeException("Invalid letter");
    }

    DisplayState returnVal;
    // Before the first keyframe, the letter holds its first state.
    if (floor == null) {
      returnVal = ceil.getValue();
    } else if (ceil == null || ceil.getKey().equals(floor.getKey())) {
      returnVal = floor.getValue();
    } else {
      // linear interpolation between the surrounding keyframes
      final int deltaX = ceil.getValue().getX() - floor.getValue().getX();
      final int deltaY = ceil.getValue().getY() - floor.getValue().getY();
      final float deltaScale = ceil.getValue().getScale() - floor.getValue().getScale();

      final float deltaAlpha = ceil.getValue().getAlpha() - floor.getValue().getAlpha();

      final long timeDelta = ceil.getKey() - floor.getKey();
      final double pixelsChangePerMs_X = deltaX / (double) timeDelta;
      final double pixelsChangePerMs_Y = deltaY / (double) timeDelta;
      final float pixelsChangePerMs_Scale = deltaScale / timeDelta;
      final float pixelsChangePerMs_A = deltaAlpha / timeDelta;
      // Example for D: keyframes at 200 ms (x -50, scale 2) and 300 ms (x 500, scale 1). At 250 ms
      // the offset is 50, so x = -50 + 50 * 5.5 = 225 and scale = 2 + 50 * -0.01 = 1.5.
      final long timeDeltaFloor = timeRunning - floor.getKey();
      final int pixels_X = (int) (floor.getValue().getX() + (timeDeltaFloor * pixelsChangePerMs_X));
      final int pixels_Y = (int) (floor.getValue().getY() + (timeDeltaFloor * pixelsChangePerMs_Y));
      final float pixels_Scale = (float) ((double) floor.getValue().getScale() + (timeDeltaFloor * pixelsChangePerMs_Scale));
      final float pixels_A = (float) ((double) floor.getValue().getAlpha() + (timeDeltaFloor * pixelsChangePerMs_A));
      returnVal = new DisplayState(pixels_X, pixels_Y, pixels_Scale, pixels_A);
    }

    return returnVal;
  }

  public void start() {
    // Resets the clock, so calling it again restarts the animation from its first keyframe.
    startTime = System.currentTimeMillis();
  }

}
