/*
 * Keeps up to four recent touch samples and estimates x and y velocity from them. addMovement
 * stores each historical point of an event and then its current point. computeVelocity or
 * computeVelocityLimited must run before the getters, which otherwise return the last computed
 * values. A time of 0 marks the end of the valid samples, so clear only zeroes the first slot.
 */
package unnamed;

import android.view.MotionEvent;

//根据最近的触摸点轨迹计算滑动速度
public class MotionVelocityTracker {
  final float[] xs;
  final float[] ys;
  final long[] times;
  float xVelocity;
  float yVelocity;
  private MotionVelocityTracker() {
    xs = new float[4];
    ys = new float[4];
    times = new long[4];
  }
  public MotionVelocityTracker(KeyRepeatHandler handler) {
    this();
  }
  /**
   * Samples more than 200 ms older than the new one are dropped; if all four slots are full and
   * none is stale, the oldest is dropped. Example: times 100, 150, 400, 0 and now 420 give i = 3
   * and drop = 1. Slots 2 and 3 shift down, i becomes 1, the new point goes in slot 1, and slot 2
   * is zeroed.
   */
  private void addPoint(float motionEventX, float motionEventY, long now) {
    int drop = -1;
    int i;
    final long[] times = this.times;
    for (i = 0; i < 4 && times[i] != 0; i++) {
      if (times[i] < now - 200) {
        drop = i;
      }
    }
    if (i == 4 && drop < 0) {
      drop = 0;
    }
    if (drop == i) {
      drop--;
    }
    final float[] xs = this.xs;
    final float[] ys = this.ys;
    if (drop >= 0) {
      System.arraycopy(xs, drop + 1, xs, 0, 4 - drop - 1);
      System.arraycopy(ys, drop + 1, ys, 0, 4 - drop - 1);
      System.arraycopy(times, drop + 1, times, 0, 4 - drop - 1);
      i -= (drop + 1);
    }
    xs[i] = motionEventX;
    ys[i] = motionEventY;
    times[i] = now;
    if (i + 1 < 4) {
      times[i + 1] = 0;
    }
  }
  public void clear() {
    times[0] = 0;
  }
  /**
   * With units 1000 and times in milliseconds, the result is in pixels per second.
   */
  public void computeVelocity(int units) {
    computeVelocityLimited(units, Float.MAX_VALUE);
  }
  public void computeVelocityLimited(int units, float limit) {
    final float[] xs = this.xs;
    final float[] ys = this.ys;
    final long[] times = this.times;
    float prevTime;
    float prevX = xs[0];
    float prevY = ys[0];
    long oldestTime = times[0];
    int i;
    float accumX = 0.0f, accumY = 0.0f;
    // Counts the valid samples up to the first zero time.
    for (i = 0; i < 4 && times[i] != 0; i++);
    // Each later sample is measured against the first sample, because prevX and prevY never
    // advance. Each new rate is averaged with the running value. Example: x = 0, 10, 30 at t = 0,
    // 10, 20 with units 1000 gives 1000, then 1500, then 1250.
    for (int j = 1; j < i; j++) {
      int time = (int)(times[j] - oldestTime);
      // Skips samples taken at the same time as the oldest one, which would divide by zero.
      if (time == 0) continue;
      float currX = xs[j];
      float currTime = (currX - prevX) / time * units;
      // A running value of exactly 0 counts as unset, so the next rate replaces it instead of
      // being averaged in.
      if (accumX == 0.0f)
        accumX = currTime;
      else
        accumX = (accumX + currTime) * 0.5f;
      float currY = ys[j];
      prevTime = (currY - prevY) / time * units;
      if (accumY == 0.0f)
        accumY = prevTime;
      else
        accumY = (accumY + prevTime) * 0.5f;
    }
    // Clamps each velocity to the range -limit to limit, keeping its sign.
    xVelocity = accumX < 0.0f ? Math.max(accumX, -limit) : Math.min(accumX, limit);
    yVelocity = accumY < 0.0f ? Math.max(accumY, -limit) : Math.min(accumY, limit);
  }
  public void addMovement(MotionEvent event) {
    long now = event.getEventTime();
    int N = event.getHistorySize();
    for (int i = 0; i < N; i++)
      addPoint(event.getHistoricalX(i), event.getHistoricalY(i), event.getHistoricalEventTime(i));
    addPoint(event.getX(), event.getY(), now);
  }
  public float getXVelocity() {
    return xVelocity;
  }
  public float getYVelocity() {
    return yVelocity;
  }
}
