/*
 * Holds one enemy bullet as plain data: where it was fired from, where it was aimed, the distance
 * between them and its power, all set once by the constructor.
 */
package melromex;

public class EBullet{

  // an enemy bullet: from where it was fired to where we were, the distance and its power
  double x1, y1, x2, y2;
  double distance;
  double power;

  public EBullet(double x1, double y1, double x2, double y2, double distance, double power){
    this.x1 = x1;
    this.y1 = y1;
    this.x2 = x2;
    this.y2 = y2;
    this.distance = distance;
    this.power = power;
  }
}
