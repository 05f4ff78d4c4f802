/*
 * Predicts one tick ahead by straight-line extrapolation; heading is compass-style, 0 north and
 * clockwise, so x uses sin and y uses cos.
 */
package pez.rumble.utils;

import java.awt.geom.Point2D;

public class RobotPredictor{
  // Where a robot at (x, y) will be next tick, keeping its heading and velocity.
  public Point2D.Double nextPosition(double x, double y, double heading, double velocity){
    return new Point2D.Double(x + Math.sin(heading) * velocity, y + Math.cos(heading) * velocity);
  }
}
