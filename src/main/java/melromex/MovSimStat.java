/*
 * A plain record of one simulated movement tick, with all five values fixed at construction.
 */
package melromex;

public class MovSimStat{

  // one simulated tick: position, velocity, heading and turn made (radians)
  double x, y, v, h, w;

  public MovSimStat(double x, double y, double v, double h, double w){
    this.x = x;
    this.y = y;
    this.v = v;
    this.h = h;
    this.w = w;
  }
}
