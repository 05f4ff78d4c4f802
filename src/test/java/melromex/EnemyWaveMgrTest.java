/*
 * Unit tests for EnemyWaveMgr's static stat tables and its wave handling: bin reporting, crediting
 * passed waves, weighting bullet hits, picking the closest waves and choosing the segmentation
 * level. Because the tables are static and outlive each test, emptyStats replaces every table and
 * resets numPassed and segmentationLevel before each one. The helpers build one fixed power 2 wave
 * and place points on it, 300 px out, at chosen guess factors.
 */
package melromex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import robocode.AdvancedRobot;

/** The rules of the enemy waves and the stats they fill. */
class EnemyWaveMgrTest {

  @BeforeEach
  void emptyStats() {
    // The dimensions are the segment counts each table is indexed by: 5, then 3, 17 and 10 more,
    // always over 31 bins.
    EnemyWaveMgr.allStats = new double[31];
    EnemyWaveMgr.segmentedStats1 = new double[5][31];
    EnemyWaveMgr.segmentedStats2 = new double[3][5][31];
    EnemyWaveMgr.segmentedStats3 = new double[17][3][5][31];
    EnemyWaveMgr.segmentedStats4 = new double[10][17][3][5][31];
    EnemyWaveMgr.numPassed = 0;
    EnemyWaveMgr.segmentationLevel = 0;
  }

  /** A power 2 wave fired at time 0 from (400, 100) toward the north, where we were. */
  static EnemyWave wave(int direction, boolean hasBullet) {
    // Start bearing 0 is north. Its stats are allStats itself, and segmentLocation {1, 2, 3, 1}
    // picks segmentedStats1[1], segmentedStats2[2][1], segmentedStats3[3][2][1] and
    // segmentedStats4[1][3][2][1], as the later asserts show.
    return new EnemyWave(400, 100, 300, 0, Math.PI, 2, direction, 0, EnemyWaveMgr.allStats, new int[] {1, 2, 3, 1}, hasBullet);
  }

  /** The point 300 px from the wave's start at the given guess factor of its escape angle. */
  static double[] at(EnemyWave wave, double guessfactor) {
    // Scaling by the escape angle makes angleOffset / maxEscapeAngle give the guess factor back;
    // 1.5 lies beyond the escape angle and is clamped to 1.
    double angle = guessfactor * wave.maxEscapeAngle();
    return new double[] {400 + 300 * Math.sin(angle), 100 + 300 * Math.cos(angle)};
  }

  @Test
  void waveReportsTheBinOfThePointItReaches() {
    EnemyWave clockwise = wave(1, true);
    double[] right = at(clockwise, 0.6);
    double[] left = at(clockwise, -0.6);
    double[] farRight = at(clockwise, 1.5);
    // speed 14: 300 px are reached after 22 ticks
    assertEquals(-1, clockwise.checkHit(right[0], right[1], 21));
    // 0.6 → round(15 × 1.6) = 24, -0.6 → round(15 × 0.4) = 6, and 1.5 clamps to 1 → 30.
    assertEquals(24, clockwise.checkHit(right[0], right[1], 22));
    assertEquals(6, clockwise.checkHit(left[0], left[1], 22));
    assertEquals(30, clockwise.checkHit(farRight[0], farRight[1], 22));
    EnemyWave anticlockwise = wave(-1, true);
    // Direction -1 flips the factor, so the same points give the mirrored bins.
    assertEquals(6, anticlockwise.checkHit(right[0], right[1], 22));
    assertEquals(24, anticlockwise.checkHit(left[0], left[1], 22));
    assertEquals(0, anticlockwise.checkHit(farRight[0], farRight[1], 22));
  }

  @Test
  void passedWaveRaisesItsBinInEveryTableWhereItWasAdded() {
    EnemyWaveMgr mgr = new EnemyWaveMgr();
    EnemyWave passing = wave(1, true);
    mgr.wavesInAir.add(passing);
    mgr.wavesInAir.add(wave(1, false));
    double[] right = at(passing, 0.6);
    // At time 22 both waves have reached the point, so both leave wavesInAir, and currInd holds
    // the point's bin.
    mgr.updateEnemyWaveMgr(right[0], right[1], 22, null, null, 0, 600, 800, 0, 15);
    assertEquals(0, mgr.wavesInAir.size());
    assertEquals(24, mgr.currInd);
    // both waves passed, the second one after the first had been counted
    double first = 1 + EnemyWaveMgr.ROLL_WEIGHT, second = 1 + 2 * EnemyWaveMgr.ROLL_WEIGHT;
    // The wave without a bullet is credited too, and to the same cell of every table.
    assertEquals(first + second, EnemyWaveMgr.allStats[24], 1e-9);
    assertEquals(first + second, EnemyWaveMgr.segmentedStats1[1][24], 1e-9);
    assertEquals(first + second, EnemyWaveMgr.segmentedStats2[2][1][24], 1e-9);
    assertEquals(first + second, EnemyWaveMgr.segmentedStats3[3][2][1][24], 1e-9);
    assertEquals(first + second, EnemyWaveMgr.segmentedStats4[1][3][2][1][24], 1e-9);
    // The total over allStats equals bin 24 alone, so no other bin was raised.
    assertEquals(first + second, java.util.Arrays.stream(EnemyWaveMgr.allStats).sum(), 1e-9);
  }

  @Test
  void hitByBulletWeighsTheBinByRound() {
    // With numPassed at 50 and round number 2, the hit must weigh 750 in bin 7.
    EnemyWaveMgr.numPassed = 50;
    AdvancedRobot thirdRound = new AdvancedRobot() {
      public int getRoundNum() {
        return 2;
      }
    };
    // The bin is passed in directly; the wave's segmentLocation picks the cell in each table.
    new EnemyWaveMgr().onHitByBullet(thirdRound, wave(1, true), 7);
    assertEquals(750, EnemyWaveMgr.allStats[7], 1e-9);
    assertEquals(750, EnemyWaveMgr.segmentedStats4[1][3][2][1][7], 1e-9);
  }

  @Test
  void closestWavesAreTheBulletWavesInTheAir() {
    EnemyWaveMgr mgr = new EnemyWaveMgr();
    // null both with no waves and with only waves that carry no bullet; a bullet wave comes back
    // alone in the array.
    assertNull(mgr.getClosest());
    mgr.wavesInAir.add(wave(1, false));
    assertNull(mgr.getClosest());
    EnemyWave bullet = wave(1, true);
    mgr.wavesInAir.add(bullet);
    assertArrayEquals(new EnemyWave[] {bullet}, mgr.getClosest());
  }

  /** Marks the given share of a table's bins as visited. */
  static void fill(double[][] table, double share) {
    // Fills ceil(share × cells) + 1 cells row by row, just over the share; e.g. 0.7 of 5 × 31 =
    // 155 cells gives ceil(108.5) + 1 = 110, about 71%. It assumes equal rows and a share that
    // leaves room for the extra cell.
    int bins = (int) Math.ceil(share * table.length * table[0].length) + 1;
    for (int i = 0; i < bins; i++) {
      table[i / table[0].length][i % table[0].length] = 1;
    }
  }

  @Test
  void segmentationLevelIsTheFinestWithEnoughBinsFilled() {
    EnemyWaveMgr mgr = new EnemyWaveMgr();
    // All tables empty: level 0.
    assertEquals(0, mgr.getBestSegmentLevel());
    fill(EnemyWaveMgr.segmentedStats1, 0.7);
    assertEquals(0, mgr.getBestSegmentLevel());
    // 118 of 155 cells, about 76%, reaches level 1 where 71% did not, so that threshold lies
    // between.
    fill(EnemyWaveMgr.segmentedStats1, 0.75);
    assertEquals(1, mgr.getBestSegmentLevel());
    for (double[][] wall : EnemyWaveMgr.segmentedStats2) {
      // 79 of 155 cells in each of the three walls, about 51%.
      fill(wall, 0.5);
    }
    assertEquals(2, mgr.getBestSegmentLevel());
    for (double[][][] lateral : EnemyWaveMgr.segmentedStats3) {
      for (double[][] wall : lateral) {
        // 48 of 155 cells in each wall, about 31%.
        fill(wall, 0.3);
      }
    }
    assertEquals(3, mgr.getBestSegmentLevel());
    // level 4 needs 5.5% of its bins: 60% of those for the first switch-time segment
    for (double[][][] lateral : EnemyWaveMgr.segmentedStats4[0]) {
      for (double[][] wall : lateral) {
        fill(wall, 0.6);
      }
    }
    assertEquals(4, mgr.getBestSegmentLevel());
  }
}
