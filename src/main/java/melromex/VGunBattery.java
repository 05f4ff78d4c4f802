package melromex;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import robocode.ScannedRobotEvent;

public class VGunBattery{

  // where I store my VBullets while they're traveling
  List bulletsInAir = new ArrayList();

  double battlefieldheight, battlefieldwidth;

  public VGunBattery(double battlefieldheight, double battlefieldwidth){
    this.battlefieldheight = battlefieldheight;
    this.battlefieldwidth = battlefieldwidth;
  }
  public void addBullet(double x, double y, double absBearing, double power, int direction, long time, double enemyHeading, double lastEnemyHeading, double enemyVelocity, double headOn, double linear, double circular, double laser, double pattern, double guessFactor){
    double[] predictions = {headOn, linear, circular, laser, pattern, guessFactor};
    bulletsInAir.add(new VBullet(x, y, time, 20 - power * 3, predictions));
  }
  /**
   * Removes and returns the first VBullet that has travelled as far as the enemy is from its
   * start, or null when none has.
   */
  public VBullet checkBullets(ScannedRobotEvent e, double enemyX, double enemyY, long time, double distance){
    for(int i = 0; i < bulletsInAir.size(); i++){
      VBullet bullet = (VBullet)bulletsInAir.get(i);
      if ((time - bullet.fireTime) * bullet.speed >= Point2D.distance(bullet.startx, bullet.starty, enemyX, enemyY)){
        bulletsInAir.remove(i);
        return bullet;
      }
    }
    return null;
  }
}
