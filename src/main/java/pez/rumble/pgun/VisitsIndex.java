package pez.rumble.pgun;

class VisitsIndex implements java.lang.Comparable{
  double visits;
  int index;

  public int compareTo(Object o){
    return Double.compare(((VisitsIndex)o).visits, visits);
  }
  public VisitsIndex(double v, int i){
    // Scaled by 10000; compareTo orders from most visits to fewest.
    visits = v*10000;
    index = i;
  }
}
