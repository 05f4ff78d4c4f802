/*
 * Guess-factor gun. On each scan it first credits the static visits table from every WaveBullet
 * that has reached the enemy. It then launches a new wave from the robot's predicted next position
 * and turns the gun toward the most visited bin. The visits table is shared by every wave and
 * every Bee, so learning carries across rounds, while roundOver drops the waves still in flight.
 * The lateral direction only changes on scans where the enemy moves, so a stopped enemy keeps the
 * last sign.
 */
package pez.rumble.pgun;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melromex.WaveBullet;
import pez.rumble.utils.RobotPredictor;
import robocode.AdvancedRobot;
import robocode.BulletHitEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class Bee{
  static final int BINS = 31;
  // Visits per guess-factor bin, kept across rounds.
  static int[] visits = new int[BINS];

  AdvancedRobot robot;
  RobotPredictor predictor;
  List waves = new ArrayList();
  int direction = 1;
  int hits;

  public Bee(AdvancedRobot robot, RobotPredictor predictor){
    this.robot = robot;
    this.predictor = predictor;
  }
  public void onScannedRobot(ScannedRobotEvent e){
    double absBearing = robot.getHeadingRadians() + e.getBearingRadians();
    double enemyX = robot.getX() + Math.sin(absBearing) * e.getDistance();
    double enemyY = robot.getY() + Math.cos(absBearing) * e.getDistance();
    // The i-- after a removal keeps the wave that slides into slot i from being skipped.
    for(int i = 0; i < waves.size(); i++){
      if(((WaveBullet)waves.get(i)).checkHit(enemyX, enemyY, robot.getTime())){
        waves.remove(i);
        i--;
      }
    }
    if(e.getVelocity() != 0){
      // sin(heading - bearing) × velocity is the enemy's lateral velocity and its sign gives the
      // way it circles; a zero product counts as 1.
      direction = Math.sin(e.getHeadingRadians() - absBearing) * e.getVelocity() < 0 ? -1 : 1;
    }
    // The robot's bullet power outside ram mode: a quarter of the enemy's energy, at most 1.99.
    double power = Math.min(1.99, e.getEnergy() / 4);
    Point2D.Double firePoint = predictor.nextPosition(robot.getX(), robot.getY(), robot.getHeadingRadians(), robot.getVelocity());
    double bearing = Math.atan2(enemyX - firePoint.x, enemyY - firePoint.y);
    // The wave starts at the predicted position and at time + 1, so its reach is measured from
    // there and then; every wave fills the same visits array.
    WaveBullet wave = new WaveBullet(firePoint.x, firePoint.y, bearing, power, direction, robot.getTime() + 1, visits);
    waves.add(wave);

    VisitsIndex[] ranked = new VisitsIndex[BINS];
    for(int i = 0; i < BINS; i++){
      ranked[i] = new VisitsIndex(visits[i], i);
    }
    // VisitsIndex orders by descending visits, so ranked[0] is the most visited bin.
    Arrays.sort(ranked);
    // With no visits yet the robot's own aim stands.
    if(ranked[0].visits > 0){
      // This maps the bin back to a factor in -1..1 with the int 15, e.g. bin 24 → (24 - 15) / 15
      // = 0.6.
      double guessfactor = (double)(ranked[0].index - (BINS - 1) / 2) / ((BINS - 1) / 2);
      // The aim is the bearing plus the factor times the escape angle, flipped by direction, less
      // the current gun heading, normalized so the gun takes the short way.
      robot.setTurnGunRightRadians(Utils.normalRelativeAngle(bearing + direction * guessfactor * wave.maxEscapeAngle() - robot.getGunHeadingRadians()));
    }
  }
  public void onBulletHit(BulletHitEvent e){
    hits++;
  }
  public void roundOver(){
    System.out.println("Bee hits this round: " + hits);
    waves.clear();
  }
}
