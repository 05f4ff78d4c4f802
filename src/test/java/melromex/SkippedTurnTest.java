/*
 * Counts the skipped-turn messages robot 0 prints in round one under a 1 ms per turn allowance,
 * and expects round two's output to report that same count.
 */
package melromex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Runs in a JVM of its own (see pom.xml) that never compiles the robot's segment scan, as on a
 * slow machine, on a Robocode home that allows each robot 1 ms per turn.
 */
class SkippedTurnTest {

  @Test
  void reportsTheSkippedTurnsAtTheNextRound() {
    // This must be set before run, because the engine and its home are made on first use.
    RobotBattle.cpuConstant = 1000000;
    RobotBattle battle = RobotBattle.run("sample.SittingDuck", 2, null);
    String first = battle.rounds.get(0).toString();
    // split with limit -1 keeps trailing empty pieces, so pieces minus one is the message count
    // even when a message ends the text.
    int skipped = first.split("Skipped turn! time = ", -1).length - 1;
    assertTrue(skipped > 0, first);
    assertTrue(battle.rounds.get(1).toString().contains("Skipped Turns: " + skipped + "\n"), skipped + "\n" + battle.rounds.get(1));
  }
}
