package melromex;

public class VBullet{

  // a virtual bullet: where and when it was fired, and how fast it goes
  double startx, starty;
  long fireTime;
  double speed;

  // the angles (degrees) predicted by head-on, linear, circular, laser, pattern and guess factor
  double[] predictions;

  public VBullet(double x, double y, long time, double speed, double[] predictions){
    startx = x;
    starty = y;
    fireTime = time;
    this.speed = speed;
    this.predictions = predictions;
  }
}
