/*
 * Tracks a virtual head-on bullet as an EnemyWave with zero distance and no stats, and records the
 * angle it would have needed once it reaches the enemy.
 */
package melromex;

import java.util.Vector;

public class LaserBullet{

  // a virtual head-on bullet: the same reach and angle rules as the enemy's waves
  EnemyWave wave;

  // the hit offsets of the distance segment it was fired in
  Vector hitOffsets;

  public LaserBullet(double x, double y, double bearing, double power, long time, int direction, Vector hitOffsets){
    wave = new EnemyWave(x, y, 0, bearing, 0, power, direction, time, null, null, true);
    this.hitOffsets = hitOffsets;
  }
  /**
   * False until the bullet reaches the enemy; then the angle offset it would have needed to hit,
   * times direction, is added to hitOffsets and true is returned.
   */
  public boolean checkHit(double enemyX, double enemyY, long time){
    if (!wave.reached(enemyX, enemyY, time)){
      return false;
    }
    // Multiplying by direction stores offsets relative to the enemy's sense of motion, so both
    // directions share one list.
    hitOffsets.add(new Double(wave.angleOffset(enemyX, enemyY) * wave.direction));
    return true;
  }
}
