/*
 * Test helper that runs real Robocode battles headless and records everything robot 0 printed, one
 * buffer per round, along with the sorted results. run builds one shared RobocodeEngine on first
 * use, on a home that home() prepares. It registers the battle and an optional watcher only for
 * the length of one runBattle call. Because the engine is static, the home and its CPU constant
 * are fixed by the first run in a JVM; changing cpuConstant later has no effect there.
 */
package melromex;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.RoundStartedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.RobotState;

/**
 * Runs a real Robocode battle on the robots of the Robocode home that the build lays out
 * (target/robocode/robots) and keeps what StrengthBee, always the first robot named, printed in
 * each round.
 */
class RobotBattle extends BattleAdaptor {
  static RobocodeEngine engine;

  /**
   * Nanoseconds each robot may take per turn, set in the test home's config/robocode.properties
   * as a user sets it: enough that the test JVM's own compiling never halts a robot.
   */
  static long cpuConstant = 20000000;

  List<StringBuilder> rounds = new ArrayList<>();
  BattleResults[] results;

  static RobotBattle run(String opponents, int numRounds, BattleAdaptor watcher) {
    if (engine == null) {
      engine = new RobocodeEngine(home());
    }
    RobotBattle battle = new RobotBattle();
    engine.addBattleListener(battle);
    if (watcher != null) {
      engine.addBattleListener(watcher);
    }
    try {
      // StrengthBee is named first, so the listeners read it as robot 0; true makes runBattle
      // block until the battle ends, so results are filled before return.
      engine.runBattle(new BattleSpecification(numRounds, new BattlefieldSpecification(800, 600),
          engine.getLocalRepository("melromex.StrengthBee*," + opponents)), true);
    } finally {
      // Removing the listeners in finally keeps a failed battle from leaving them attached to
      // record the next one.
      engine.removeBattleListener(battle);
      if (watcher != null) {
        engine.removeBattleListener(watcher);
      }
    }
    return battle;
  }

  /** A Robocode home beside the build's, with a copy of its robots and its own CPU allowance. */
  static File home() {
    // The home is named after the CPU constant, so homes with different allowances stay apart.
    Path home = Paths.get("target/robocode-cpu" + cpuConstant);
    Path robots = Paths.get("target/robocode/robots");
    try (Stream<Path> files = Files.walk(robots)) {
      for (Path file : (Iterable<Path>) files::iterator) {
        // Each path is rebuilt under the new robots directory from its path relative to the
        // source.
        Path copy = home.resolve("robots").resolve(robots.relativize(file).toString());
        // Files.walk lists a directory before its contents, so each directory exists before its
        // files are copied.
        if (Files.isDirectory(file)) {
          Files.createDirectories(copy);
        } else if (!file.endsWith("robot.database")) {
          Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
        }
      }
      Files.createDirectories(home.resolve("config"));
      // This rewrites the whole properties file as that one line each time a home is made.
      Files.write(home.resolve("config/robocode.properties"), ("robocode.cpu.constant=" + cpuConstant + "\n").getBytes());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return home.toFile();
  }

  public void onRoundStarted(RoundStartedEvent e) {
    // onTurnEnded always appends to the newest buffer, so each round needs its own first.
    rounds.add(new StringBuilder());
  }

  public void onTurnEnded(TurnEndedEvent e) {
    // Robot 0 is StrengthBee, because run lists it first.
    IRobotSnapshot robot = e.getTurnSnapshot().getRobots()[0];
    StringBuilder round = rounds.get(rounds.size() - 1);
    // Nothing is appended on turns without an output snapshot.
    if (robot.getOutputStreamSnapshot() != null) {
      round.append(robot.getOutputStreamSnapshot());
    }
    // Robocode's window plays a round at 30 turns a second. Headless, the turns after a round's
    // end pass faster than a robot that is killed mid-turn may end that turn and run onDeath, and
    // what it prints then is lost; so wait a millisecond a turn until Robocode reports its death.
    if (robot.getState() == RobotState.DEAD && round.indexOf(" has died") < 0) {
      try {
        Thread.sleep(1);
      } catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
      }
    }
  }

  public void onBattleCompleted(BattleCompletedEvent e) {
    // Sorted by rank, so results[0] is the winner.
    results = e.getSortedResults();
  }

  String output() {
    // Joins the rounds in order into one text.
    return String.join("", rounds);
  }
}
