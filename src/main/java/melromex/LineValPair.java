/*
 * Pairs a line with an integer count; both fields are set once and read directly.
 */
package melromex;

import java.awt.geom.Line2D;

public class LineValPair{

  // a danger line from a wave's start, and the visits of its bin
  Line2D.Double line;
  int val;

  public LineValPair(Line2D.Double line, int val){
    this.line = line;
    this.val = val;
  }
}
