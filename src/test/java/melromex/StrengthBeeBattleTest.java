/*
 * Battle-level tests of StrengthBee. Each runs real battles through RobotBattle against sample
 * robots and checks what only shows in play: radar lock, colours, dodging, damage accounting, ram
 * mode, hit rate, round reports, painting and melee target choice. BulletWatch collects each
 * bullet once by round, owner and id from the turn snapshots. It calls onHit once for each bullet
 * that hits, which subclasses override to count more. Battles vary from run to run, so the asserts
 * use loose margins, and one test retries.
 */
package melromex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import robocode.control.events.BattleAdaptor;
import robocode.control.events.RoundEndedEvent;
import robocode.control.events.RoundStartedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.BulletState;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;
import robocode.control.snapshot.RobotState;
import robocode.util.Utils;

/** One real battle per job of the robot; StrengthBee is robot 0 in each. */
class StrengthBeeBattleTest {

  /** Counts the bullets of the battle once each, by owner, and those that hit. */
  static class BulletWatch extends BattleAdaptor {
    /**
     * Both maps are keyed by round, owner and bullet id.
     */
    Map<String, IBulletSnapshot> fired = new HashMap<>();
    Map<String, IBulletSnapshot> hits = new HashMap<>();

    public void onTurnEnded(TurnEndedEvent e) {
      ITurnSnapshot t = e.getTurnSnapshot();
      for (IBulletSnapshot b : t.getBullets()) {
        // each robot numbers its own bullets
        String id = t.getRound() + ":" + b.getOwnerIndex() + ":" + b.getBulletId();
        // putIfAbsent keeps a bullet's first snapshot, so its power is the power it was fired
        // with.
        fired.putIfAbsent(id, b);
        // The containsKey check counts each hit once, however many turns the snapshot shows that
        // state.
        if (b.getState() == BulletState.HIT_VICTIM && !hits.containsKey(id)) {
          hits.put(id, b);
          onHit(t, b);
        }
      }
    }

    /**
     * Called once per bullet that hits; empty here, for subclasses to fill.
     */
    void onHit(ITurnSnapshot t, IBulletSnapshot b) {
    }

    long count(Map<String, IBulletSnapshot> bullets, boolean ownBullets) {
      // Owner index 0 is StrengthBee; ownBullets picks its bullets or everyone else's.
      return bullets.values().stream().filter(b -> (b.getOwnerIndex() == 0) == ownBullets).count();
    }
  }

  @Test
  void fightsABattleAndBeatsASampleRobot() {
    // turns[0] counts turns after the 20th with the enemy alive; turns[1] counts those where the
    // radar points within 0.5 rad of the enemy.
    int[] turns = new int[2];
    IRobotSnapshot[] last = new IRobotSnapshot[1];
    RobotBattle battle = RobotBattle.run("sample.SpinBot", 2, new BattleAdaptor() {
      public void onTurnEnded(TurnEndedEvent e) {
        IRobotSnapshot me = e.getTurnSnapshot().getRobots()[0];
        IRobotSnapshot enemy = e.getTurnSnapshot().getRobots()[1];
        last[0] = me;
        // atan2(dx, dy) is a compass bearing, like the radar heading it is compared with after
        // normalizing the difference.
        double bearing = Math.atan2(enemy.getX() - me.getX(), enemy.getY() - me.getY());
        if (e.getTurnSnapshot().getTurn() > 20 && enemy.getState() != RobotState.DEAD) {
          turns[0]++;
          if (Math.abs(Utils.normalRelativeAngle(me.getRadarHeading() - bearing)) < 0.5) {
            turns[1]++;
          }
        }
      }
    });
    for (StringBuilder round : battle.rounds) {
      // Every round must end with the skipped-turn report.
      assertTrue(round.toString().contains("Skipped Turns: "), round.toString());
    }
    // Results are sorted by rank, so StrengthBee must have won.
    assertEquals("melromex.StrengthBee*", battle.results[0].getTeamLeaderName());
    // The colours are read from the last turn's snapshot.
    assertEquals(Color.black.getRGB(), last[0].getBodyColor());
    assertEquals(Color.blue.getRGB(), last[0].getGunColor());
    // the radar stays on the enemy once it has found it
    assertTrue(turns[1] > 0.9 * turns[0], turns[1] + " of " + turns[0]);
  }

  @Test
  void dodgesTheBulletsOfAHeadOnGun() {
    BulletWatch watch = new BulletWatch();
    RobotBattle.run("sample.TrackFire", 2, watch);
    long enemyShots = watch.count(watch.fired, false);
    long enemyHits = watch.count(watch.hits, false);
    // standing still, nearly every head-on shot would hit
    assertTrue(enemyShots > 10 && enemyHits < enemyShots / 2, enemyHits + " of " + enemyShots);
  }

  @Test
  void countsTheDamageOfEveryBulletThatHitsIt() {
    double[] damage = new double[1];
    List<Double> totals = new ArrayList<>();
    BulletWatch watch = new BulletWatch() {
      void onHit(ITurnSnapshot t, IBulletSnapshot b) {
        if (b.getVictimIndex() == 0) {
          // Robocode's bullet damage is 4 × power plus 2 × (power - 1) above power 1, e.g. power 3
          // → 12 + 4 = 16, the most one bullet does.
          damage[0] += 4 * b.getPower() + 2 * Math.max(b.getPower() - 1, 0);
        }
      }

      public void onRoundEnded(RoundEndedEvent e) {
        // damage[0] is never reset, so each total covers all rounds up to this one.
        totals.add(damage[0]);
      }
    };
    RobotBattle battle = RobotBattle.run("sample.TrackFire,sample.Fire,sample.Crazy", 2, watch);
    // The robot must print no exception in any round.
    assertFalse(battle.output().contains("Exception"), battle.output());
    for (int i = 0; i < 2; i++) {
      Matcher m = Pattern.compile("My MC Rating: (\\S+)").matcher(battle.rounds.get(i));
      assertTrue(m.find(), battle.rounds.get(i).toString());
      // The printed rating is turned into a figure scaled by i + 1 so it compares with the running
      // total.
      double counted = (100 - Double.parseDouble(m.group(1))) * (i + 1);
      // a round's killing shot, or a hit in a skipped turn, may come too late for the robot
      assertTrue(counted < totals.get(i) + 1e-6 && counted > totals.get(i) - 16 * (i + 1) - 1e-6, counted + " of " + totals.get(i));
    }
  }

  @Test
  void switchesToRamModeAgainstARammer() {
    // RamFire may keep its heading on the line until it dies, in every round of a battle
    String out = "";
    // Indexes are -1 when a text is absent, so this repeats, up to three battles, until NORMAL
    // MODE appears after RAM MODE; with neither present, -1 <= -1 repeats too.
    for (int i = 0; i < 3 && out.indexOf("SETTING NORMAL MODE") <= out.indexOf("SETTING RAM MODE"); i++) {
      out = RobotBattle.run("sample.RamFire", 3, null).output();
      // Every battle must at least show RAM MODE.
      assertTrue(out.contains("SETTING RAM MODE"), out);
    }
    assertTrue(out.indexOf("SETTING NORMAL MODE") > out.indexOf("SETTING RAM MODE"), out);
  }

  @Test
  void aimsAndHitsAMovingRobot() {
    int[] killingShots = new int[1];
    BulletWatch watch = new BulletWatch() {
      void onHit(ITurnSnapshot t, IBulletSnapshot b) {
        // A victim already dead in the turn of the hit marks a killing shot.
        if (b.getOwnerIndex() == 0 && t.getRobots()[b.getVictimIndex()].getState() == RobotState.DEAD) {
          killingShots[0]++;
        }
      }
    };
    String out = RobotBattle.run("sample.Walls", 2, watch).output();
    long shots = watch.count(watch.fired, true);
    long hits = watch.count(watch.hits, true);
    // a gun turned the wrong way hardly ever hits a robot running along the walls
    assertTrue(hits > shots / 10, hits + " of " + shots);
    // Unless ram mode was seen, every own bullet must be at most power 1.99.
    assertTrue(out.contains("SETTING RAM MODE")
        || watch.fired.values().stream().allMatch(b -> b.getOwnerIndex() != 0 || b.getPower() <= 1.99));
    // Bee counts every hit of the robot's bullets, the killing shot too if it comes before the round's end,
    // and a hit whose event comes in a turn the robot skipped may come after onWin too
    int beeHits = 0;
    // The same split count as in SkippedTurnTest.
    int skipped = out.split("Skipped turn! time = ", -1).length - 1;
    Matcher m = Pattern.compile("Bee hits this round: (\\d+)").matcher(out);
    while (m.find()) {
      beeHits += Integer.parseInt(m.group(1));
    }
    // Bee may miss killing shots and hits from skipped turns, but never counts more than really
    // hit.
    assertTrue(beeHits >= hits - killingShots[0] - skipped && beeHits <= hits, beeHits + " of " + hits);
  }

  @Test
  void reportsAtTheEndOfEachRound() {
    RobotBattle battle = RobotBattle.run("sample.Walls,sample.SpinBot,sample.Crazy", 3, null);
    // The report is four lines in this order, with the segmentation level captured as one digit.
    Pattern report = Pattern.compile("My MC Rating: \\S+\nMax time between switches: \\d+\n"
        + "Using segmentation level (\\d) since round \\d+\nBee hits this round: \\d+\n");
    Pattern switches = Pattern.compile("Switching to segmentation level (\\d)");
    // Starts at "0", the level expected before any switch.
    String level = "0";
    for (StringBuilder round : battle.rounds) {
      Matcher m = report.matcher(round);
      assertTrue(m.find(), round.toString());
      // the level reported is the last one switched to
      Matcher s = switches.matcher(round).region(0, m.start());
      while (s.find()) {
        level = s.group(1);
      }
      assertEquals(level, m.group(1), round.toString());
      // Switches printed after the report carry over into the next round's expected level.
      s = switches.matcher(round).region(m.end(), round.length());
      while (s.find()) {
        level = s.group(1);
      }
    }
  }

  @Test
  void paintsItsDangerEstimates() {
    int[] painted = new int[1];
    RobotBattle battle = RobotBattle.run("sample.TrackFire", 2, new BattleAdaptor() {
      public void onRoundStarted(RoundStartedEvent e) {
        // what Robocode's Paint button does for the robot
        try {
          // The battle manager is looked up by interface, and setPaintEnabled is called
          // reflectively by name for robot index 0.
          Object manager = net.sf.robocode.core.ContainerBase.getComponent(net.sf.robocode.battle.IBattleManagerBase.class);
          manager.getClass().getMethod("setPaintEnabled", int.class, boolean.class).invoke(manager, 0, true);
        } catch (ReflectiveOperationException x) {
          throw new IllegalStateException(x);
        }
      }

      public void onTurnEnded(TurnEndedEvent e) {
        IRobotSnapshot me = e.getTurnSnapshot().getRobots()[0];
        try {
          // getGraphicsCalls is called reflectively on the snapshot, and its byte length stands
          // for how much was painted that turn.
          byte[] calls = (byte[]) me.getClass().getMethod("getGraphicsCalls").invoke(me);
          // Keeps the largest size over all turns; null counts as 0.
          painted[0] = Math.max(painted[0], calls == null ? 0 : calls.length);
        } catch (ReflectiveOperationException x) {
          throw new IllegalStateException(x);
        }
      }
    });
    assertFalse(battle.output().contains("Exception"), battle.output());
    assertTrue(painted[0] > 1000, "painted " + painted[0] + " bytes");
  }

  @Test
  void tracksOneRobotInAMeleeUntilItDies() {
    // a robot the gun turned to while the one it had kept to between two deaths still lived
    List<String> switches = new ArrayList<>();
    RobotBattle battle = RobotBattle.run("sample.SittingDuck,sample.SittingDuck,sample.SittingDuck", 3, new BattleAdaptor() {
      Map<Integer, Integer> turnsOn = new HashMap<>();
      Set<Integer> dead = new HashSet<>();
      int tracked;
      double lastGunHeading;

      public void onRoundStarted(RoundStartedEvent e) {
        turnsOn.clear();
        dead.clear();
        // 0 means no robot is tracked, since index 0 is StrengthBee itself.
        tracked = 0;
      }

      public void onTurnEnded(TurnEndedEvent e) {
        IRobotSnapshot[] robots = e.getTurnSnapshot().getRobots();
        // Gun heading in radians, compass-style, like the other headings here.
        double gun = robots[0].getGunHeading();
        // the nearest living robot in the line of the gun, which its bullets hit, if the gun has stopped turning
        int target = -1;
        double nearest = Double.MAX_VALUE;
        for (int i = 1; i < robots.length; i++) {
          double dx = robots[i].getX() - robots[0].getX(), dy = robots[i].getY() - robots[0].getY();
          // ahead is the distance along the gun's line, dx·sin + dy·cos; dx·cos - dy·sin is the
          // distance across it, and under 18 px is within half a robot's 36 px width.
          double ahead = dx * Math.sin(gun) + dy * Math.cos(gun);
          if (robots[i].getState() != RobotState.DEAD && Math.abs(dx * Math.cos(gun) - dy * Math.sin(gun)) < 18
              && ahead > 0 && ahead < nearest) {
            target = i;
            nearest = ahead;
          }
        }
        // A turn counts for that robot only when the gun moved less than 0.05 rad since the last
        // turn.
        if (target > 0 && Math.abs(Utils.normalRelativeAngle(gun - lastGunHeading)) < 0.05) {
          turnsOn.merge(target, 1, Integer::sum);
        }
        lastGunHeading = gun;
        for (int i = 1; i < robots.length; i++) {
          if (robots[i].getState() == RobotState.DEAD && dead.add(i)) {
            // At each new death, the robot aimed at most since the previous death, or the tracked
            // one if none was aimed at, is compared with the tracked one.
            int most = turnsOn.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(tracked);
            if (tracked != 0 && most != tracked) {
              switches.add(most + " while " + tracked + " lived");
            }
            // If the dead robot was the most aimed at, tracking resets to none so the next
            // interval sets it freely; otherwise the living robot aimed at most becomes tracked.
            tracked = i == most ? 0 : most;
            turnsOn.clear();
          }
        }
      }
    });
    // Nine kill-bonus messages, matched without case: all three robots killed in each of the 3
    // rounds.
    assertEquals(9, battle.output().split("(?i)bonus for killing", -1).length - 1, battle.output());
    assertTrue(switches.isEmpty(), switches.toString());
  }
}
