/*
 * Tests Bee's ranking of bins and its aim. A stub robot standing still at (400, 300) records the
 * gun turn Bee asks for. An enemy circling it at 250 px and speed 8 must draw the aim ahead of its
 * bearing, on the side toward which it circles.
 */
package pez.rumble.pgun;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import pez.rumble.utils.RobotPredictor;
import robocode.AdvancedRobot;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

class BeeTest {

  @Test
  void ranksTheMostVisitedBinFirst() {
    // 5.001 outranks 5 and 5 outranks 2, so the order is 2, 1, 0, 3.
    VisitsIndex[] ranked = {new VisitsIndex(2, 0), new VisitsIndex(5, 1), new VisitsIndex(5.001, 2), new VisitsIndex(0, 3)};
    Arrays.sort(ranked);
    assertArrayEquals(new int[] {2, 1, 0, 3}, Arrays.stream(ranked).mapToInt(v -> v.index).toArray());
  }

  /** A robot standing at (400, 300) facing north, whose gun turn is kept. */
  static class StandingRobot extends AdvancedRobot {
    long time;
    double gunTurn;

    public double getX() {
      return 400;
    }

    public double getY() {
      return 300;
    }

    public double getHeadingRadians() {
      return 0;
    }

    public double getGunHeadingRadians() {
      return 0;
    }

    public double getVelocity() {
      return 0;
    }

    public long getTime() {
      return time;
    }

    public void setTurnGunRightRadians(double radians) {
      gunTurn = radians;
    }
  }

  /**
   * The angle, off the enemy's bearing, that Bee aims at after 80 scans of an enemy circling the
   * robot at 250 px and full speed.
   */
  static double aimOffset(int circling) {
    // A fresh table, because visits is static and shared by every Bee.
    Bee.visits = new int[Bee.BINS];
    StandingRobot robot = new StandingRobot();
    Bee bee = new Bee(robot, new RobotPredictor());
    double bearing = 0;
    for (robot.time = 0; robot.time < 80; robot.time++) {
      // 8 px per tick along a 250 px circle is 8 / 250 = 0.032 rad per scan.
      bearing += circling * 8 / 250.0;
      // The heading is the bearing ± π/2, so all velocity is lateral; the robot faces north, so
      // the event's bearing is also absolute.
      bee.onScannedRobot(new ScannedRobotEvent("enemy", 100, bearing, 250, bearing + circling * Math.PI / 2, 8, false));
    }
    // The gun heading is 0, so the requested turn is the absolute aim, and subtracting the bearing
    // leaves the lead.
    return Utils.normalRelativeAngle(robot.gunTurn - bearing);
  }

  @Test
  void aimsAheadOfTheWayTheEnemyCircles() {
    // 250 px take about 18 ticks at the 14 px of a 1.99 bullet: 0.58 rad of circling
    double clockwise = aimOffset(1);
    double anticlockwise = aimOffset(-1);
    // Each side must lead by 0.4 to 0.62 rad.
    assertTrue(clockwise > 0.4 && clockwise < 0.62, "clockwise " + clockwise);
    assertTrue(anticlockwise < -0.4 && anticlockwise > -0.62, "anticlockwise " + anticlockwise);
  }
}
