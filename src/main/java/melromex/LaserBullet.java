package melromex;

import java.awt.geom.Point2D;
import java.util.Vector;

import robocode.util.Utils;

public class LaserBullet{

  // a virtual head-on bullet: where and when it was fired, and at what
  double startx, starty, startBearing, power;
  long fireTime;
  int direction;

  // the hit offsets of the distance segment it was fired in
  Vector hitOffsets;

  public LaserBullet(double x, double y, double bearing, double power, long time, int direction, Vector hitOffsets){
    startx = x;
    starty = y;
    startBearing = bearing;
    this.power = power;
    fireTime = time;
    this.direction = direction;
    this.hitOffsets = hitOffsets;
  }
  /**
   * False until the bullet reaches the enemy; then the angle offset it would have needed to hit,
   * times direction, is added to hitOffsets and true is returned.
   */
  public boolean checkHit(double enemyX, double enemyY, long time){
    if (Point2D.distance(startx, starty, enemyX, enemyY) > (time - fireTime) * (20 - power * 3)){
      return false;
    }
    double angleOffset = Utils.normalRelativeAngle(Math.atan2(enemyX - startx, enemyY - starty) - startBearing);
    hitOffsets.add(new Double(angleOffset * direction));
    return true;
  }
}
