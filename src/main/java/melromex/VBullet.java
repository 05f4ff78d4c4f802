/*
 * Builds an EnemyWave from only origin, fire time and power, with zero bearing and direction, so
 * only its speed and reach matter.
 */
package melromex;

public class VBullet extends EnemyWave{

  // a virtual bullet: the same speed and reach rules as the enemy's waves
  public VBullet(double x, double y, long time, double power){
    super(x, y, 0, 0, 0, power, 0, time, null, null, true);
  }
}
