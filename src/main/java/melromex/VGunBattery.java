/*
 * Keeps virtual bullets in flight and drops each one once its radius has grown to the enemy's
 * distance from its start. addBullet and checkBullets share bulletsInAir, and bullets are checked
 * in the order they were added.
 */
package melromex;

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
    // Only the origin, time and power go into the stored VBullet.
    bulletsInAir.add(new VBullet(x, y, time, power));
  }
  /**
   * Removes the first VBullet that has travelled as far as the enemy is from its start, if one
   * has.
   */
  public void checkBullets(ScannedRobotEvent e, double enemyX, double enemyY, long time, double distance){
    // The method returns right after the first removal, so at most one bullet is dropped per call;
    // others that have also arrived wait for later calls. Removing by index inside the loop skips
    // nothing because the loop ends at once.
    for(int i = 0; i < bulletsInAir.size(); i++){
      VBullet bullet = (VBullet)bulletsInAir.get(i);
      if (bullet.reached(enemyX, enemyY, time)){
        bulletsInAir.remove(i);
        return;
      }
    }
  }
}
