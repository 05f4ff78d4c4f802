/*
 * Drives StrengthBee's pattern matcher with a repeating ten-scan velocity cycle. From scan 30 on,
 * it checks that paramOne - paramTwo equals the sum of the next four velocities in the cycle.
 */
package melromex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import robocode.ScannedRobotEvent;

/** The pattern matching of the robot's aim, whose predictions a battle does not show. */
class StrengthBeeAimTest {

  @Test
  void patternMatchPredictsTheLateralMovementThatFollowedTheLastMatch() {
    // the history as run() sets it up in the first round
    StrengthBee.fullPattern.setLength(0);
    StrengthBee.historyIndex = 0;
    StrengthBee.arcLength.clear();
    for (int i = 0; i <= StrengthBee.MAX_BUFFER_SIZE; i++) {
      StrengthBee.arcLength.add(0.0);
    }
    StrengthBee bee = new StrengthBee();
    // the enemy due east, heading south: its velocity is all lateral, clockwise as we see it
    bee.absBearing = Math.PI / 2;
    double[] velocities = {8, 8, 8, 8, 8, -8, -8, -8, 2, 0};
    for (int scan = 0; scan < 50; scan++) {
      // a power 1 bullet (17 px a tick) takes 4 ticks to cover 68 px
      bee.updatePMTargeting(new ScannedRobotEvent("enemy", 100, Math.PI / 2, 68, Math.PI, velocities[scan % 10], false), 1);
      if (scan >= 30) {
        double coming = 0;
        for (int t = 1; t <= 4; t++) {
          // (scan + t) % 10 wraps the cycle, e.g. scan 33 sums indexes 4..7: 8 - 8 - 8 - 8 = -16.
          coming += velocities[(scan + t) % 10];
        }
        assertEquals(coming, bee.paramOne - bee.paramTwo, 1e-9, "scan " + scan);
      }
    }
  }
}
