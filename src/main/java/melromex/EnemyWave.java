/*
 * Models a wave of fire as a circle that grows from the firing point at the bullet's speed. It
 * maps the spot where a point meets that circle to one of 31 guess-factor bins, measured relative
 * to the way the target was moving. The two segment fields are only stored here for the code that
 * credits stats when the wave passes.
 */
package melromex;

import java.awt.geom.Point2D;

import robocode.util.Utils;

public class EnemyWave{

  // where and when the enemy fired (or may have fired) at us
  double startx, starty;
  long fireTime;

  // distance between us and the enemy at fire time
  double distance;

  // bearing from the enemy to us, and from us to the enemy, at fire time
  double startBearing;
  double opposBearing;

  double power;

  // are we going clockwise or anticlockwise as the enemy sees it?
  int direction;

  // the stats this wave was aimed with, and the segment indexes it was added at
  double[] returnSegment;
  int[] segmentLocation;

  // false for the waves added on scans where no energy drop was seen
  boolean hasBullet;

  public EnemyWave(double x, double y, double distance, double bearing, double opposBearing, double power, int direction, long time, double[] segment, int[] segmentLocation, boolean hasBullet){
    startx = x;
    starty = y;
    this.distance = distance;
    startBearing = bearing;
    this.opposBearing = opposBearing;
    this.power = power;
    this.direction = direction;
    fireTime = time;
    returnSegment = segment;
    this.segmentLocation = segmentLocation;
    this.hasBullet = hasBullet;
  }
  public double getBulletSpeed(){
    // Robocode's bullet speed rule: power 2 gives 20 - 6 = 14 px per tick.
    return 20 - power * 3;
  }
  public double maxEscapeAngle(){
    // 8 is the top robot speed, so this is the widest angle a target can reach off the start
    // bearing while the bullet flies; power 2 gives asin(8 / 14) ≈ 0.61 rad.
    return Math.asin(8 / getBulletSpeed());
  }
  // has the wave travelled as far as (x, y) is from its start?
  public boolean reached(double x, double y, long time){
    // The radius is the ticks since fireTime times the speed, e.g. 22 × 14 = 308 px; before
    // fireTime the radius is negative, so no point is reached.
    return Point2D.distance(startx, starty, x, y) <= (time - fireTime) * getBulletSpeed();
  }
  // the angle from the wave's start to (x, y), off its start bearing
  public double angleOffset(double x, double y){
    // atan2(dx, dy) gives a compass angle, 0 north and clockwise positive, as Robocode headings
    // use; the difference is normalized to -π..π.
    return Utils.normalRelativeAngle(Math.atan2(x - startx, y - starty) - startBearing);
  }
  /**
   * -1 while the wave has not yet travelled as far as (x, y) is from its start, else the bin
   * (0..30) of the guess factor at which (x, y) lies.
   */
  public int checkHit(double x, double y, long time){
    if (!reached(x, y, time)){
      return -1;
    }
    // The offset over the escape angle is clamped to -1..1 and multiplied by direction, so an
    // anticlockwise target reads mirrored; direction 0 always gives 0.
    double guessfactor = Math.max(-1, Math.min(1, angleOffset(x, y) / maxEscapeAngle())) * direction;
    // (31 - 1) / 2 is the int 15, so the bin is round(15 × (gf + 1)): -1 → 0, 0 → 15, 0.6 → 24, 1
    // → 30.
    return (int)Math.round((31 - 1) / 2 * (guessfactor + 1));
  }
}
