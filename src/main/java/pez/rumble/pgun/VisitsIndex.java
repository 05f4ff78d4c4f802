package pez.rumble.pgun;

class VisitsIndex implements java.lang.Comparable{
  double visits;
  int index;

  public int compareTo(Object o){
    return (int)(((VisitsIndex)o).visits - visits);
  }
  public VisitsIndex(double v, int i){
    // Scaled by 10000 so the int cast in compareTo keeps small differences, and the order runs
    // from most visits to fewest.
    visits = v*10000;
    index = i;
  }
}
