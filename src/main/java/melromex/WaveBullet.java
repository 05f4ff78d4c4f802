/*
 * Wraps an EnemyWave as one of our own guess-factor waves, and when it reaches the enemy adds one
 * visit to the matching bin of the array it was given.
 */
package melromex;

public class WaveBullet{

  // my guess-factor wave: the same reach and bin rules as the enemy's
  EnemyWave wave;

  // the visit counts of the distance segment it was fired in
  int[] returnSegment;

  public WaveBullet(double x, double y, double bearing, double power, int direction, long time, int[] segment){
    wave = new EnemyWave(x, y, 0, bearing, 0, power, direction, time, null, null, true);
    returnSegment = segment;
  }
  public double maxEscapeAngle(){
    return wave.maxEscapeAngle();
  }
  /**
   * False until the wave reaches the enemy; then one visit is added to the enemy's guess-factor
   * bin and true is returned.
   */
  public boolean checkHit(double enemyX, double enemyY, long currentTime){
    // -1 means the enemy has not been reached yet; bins run 0..30, so returnSegment needs at least
    // 31 entries.
    int bin = wave.checkHit(enemyX, enemyY, currentTime);
    if (bin == -1){
      return false;
    }
    returnSegment[bin]++;
    return true;
  }
}
