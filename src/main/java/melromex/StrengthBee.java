/*
 * Drives a Robocode one-on-one robot that dodges enemy fire using waves and aims with several
 * interchangeable predictors. Each tick run() keeps the radar on the enemy and updates the
 * EnemyWaveMgr. It then simulates going forward, stopping and backing up until the nearest enemy
 * wave arrives, scores each end point, and orbits in the cheapest direction unless ram avoidance
 * takes over. onScannedRobot turns enemy energy drops into waves, updates the laser,
 * pattern-matching and guess-factor models, logs their angles as virtual bullets, then aims and
 * fires. Static fields carry pattern history, guess-factor bins and counters across rounds.
 */
package melromex;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import pez.rumble.pgun.Bee;
import pez.rumble.utils.RobotPredictor;

import robocode.AdvancedRobot;
import robocode.BulletHitEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.SkippedTurnEvent;
import robocode.WinEvent;
import robocode.util.Utils;

/**
 * Robocode builds a new instance of this class for every round, so only the static fields below
 * keep data from one round to the next.
 */
public class StrengthBee extends AdvancedRobot
{
    /**
     * Shots fired over all rounds; aiming uses chooseRandom while this is under 30 and
     * chooseOnMerit after that.
     */
    static int bulletsFired = 0;

    /**
     * Shots fired this round; virtual bullets are recorded only once this is above zero.
     */
    int roundFired = 0;

    /**
     * Real bullet hits over all rounds, counted in onBulletHit.
     */
    static int hits = 0;

    /**
     * eBearing is the enemy bearing in degrees relative to our body; the two velocities hold the
     * enemy speed at the last two tracked scans.
     */
    double eBearing, prevVelocity, currVelocity;

    /**
     * The enemy positions at the last three tracked scans, newest in currPosition; doublePrevPos
     * serves as the origin of a recorded enemy bullet.
     */
    Point2D.Double doublePrevPos, prevPosition, currPosition;

    /**
     * Enemy energy at the last two tracked scans; a drop of more than 0 and at most 3 between them
     * is logged as an enemy shot.
     */
    double prevEnergy, currEnergy;

    Rectangle2D.Double fieldRectangle;

    /**
     * EBullet records, one per enemy shot detected in onScannedRobot.
     */
    Vector allBullets = new Vector();
    /**
     * Estimate of the enemy's gun heat: it is set to 1 + power / 5 after a detected shot and
     * lowered by coolRate each tick in run, never below zero.
     */
    double  eGunHeat;
    int     gotHit, eRoundFired;
    double  coolRate;

    /**
     * Name of the robot being tracked; an empty string means no target yet, and onRobotDeath
     * resets it to empty.
     */
    String              Tracking           = "";
    /**
     * Radian headings from earlier scans; returnCircular reads and then replaces lastEnemyHeading,
     * while fireCircular keeps its own previous heading in plastEnemyHeading.
     */
    double              lastEnemyHeading, plastEnemyHeading;
    /**
     * +1 or -1 depending on the sign of the enemy's sideways velocity across our line of sight; it
     * keeps its old value while the enemy stands still.
     */
    int                 eDirection;
    VGunBattery         myVGuns;
    /**
     * Absolute firing angles in degrees from each return method, handed to the virtual gun battery
     * on every tracked scan.
     */
    double              honprednow, linprednow, circprednow, lasprednow, pmprednow, gfprednow;
    /**
     * Which aim was used last: 0 linear, 1 head-on, 2 circular, 3 head-on at close range.
     */
    Integer             fireMethod;
    /**
     * Bullet power for this scan, a quarter of the enemy's energy capped at 1.99, or at 3.0 in ram
     * mode.
     */
    double              power;

    // Pattern matching variables
    static Object[]     allHitOffsets          = new Object[14];
    /**
     * The distance segment's offset list picked in updateLaserTargeting; it stays null until the
     * first tracked scan.
     */
    Vector              segmentHitOffsets;
    /**
     * LaserBullet waves in flight; each is dropped once its checkHit reports true.
     */
    Vector              myBullets              = new Vector();
    /**
     * Enemy lateral-velocity history, one char per tracked scan, searched with lastIndexOf by the
     * pattern matcher.
     */
    static StringBuffer fullPattern            = new StringBuffer();
    /**
     * The latest lateral velocities, newest at index 0, trimmed to MAX_SEARCHES entries.
     */
    Vector              lastFew                = new Vector();
    /**
     * Length of the longest velocity sequence the pattern matcher tries to find.
     */
    static int          MAX_SEARCHES           = 20;
    /**
     * Running sum of lateral velocity, so the difference of two entries is the sideways distance
     * the enemy covered between those scans; it is filled with MAX_BUFFER_SIZE + 1 zeros in round
     * 0.
     */
    static Vector       arcLength              = new Vector();
    /**
     * Index in arcLength of the newest running sum.
     */
    static int          historyIndex           = 0;
    /**
     * Caps the pattern history; at the cap the oldest symbol and its sum are dropped together.
     */
    static int          MAX_BUFFER_SIZE        = 2000;

    // Bullet referenced variables
    double              paramOne, paramTwo;

    // GF
    static int          wavesHit               = 0;
    /**
     * Our guess-factor WaveBullets in flight.
     */
    List                waves                  = new ArrayList();
    /**
     * Guess-factor hit counts: 14 distance segments of 100 pixels, each with 31 bins where bin 15
     * is guess factor 0.
     */
    static int[][]      stats                  = new int[14][31];
    /**
     * Radian offset from the enemy's bearing chosen by updateGFTargeting.
     */
    double              gfAngleOffset;

    /**
     * Latest enemy state from a scan; absBearing and eHeading are absolute angles in radians.
     */
    double              enemyX, enemyY, absBearing, eEnergy, ePower, eDist, eHeading;
    /**
     * Skipped-turn count over all rounds, printed as each round starts.
     */
    static int          skipped;
    /**
     * Increased twice per loop of run (once in doScanner and once at the loop end) and zeroed on
     * each scan; doScanner holds the radar lock while it stays below 4.
     */
    int                 timeSinceLastScan;
    /**
     * When true, onScannedRobot stops after wave handling, so no aiming, firing or Bee update
     * takes place.
     */
    boolean             isMC                   = false;

    /**
     * Second gun, given this robot and the shared predictor; it gets each accepted scan, our
     * bullet hits and the round-end call.
     */
    Bee                 stinger;

    /**
     * Shared with the Bee gun.
     */
    RobotPredictor      robotPredictor         = new RobotPredictor();

    // Movement

    double          DISTANCE_WEIGHT      = 0.01;
    /**
     * Divisor factor for a danger line's value: (waveIndex + 0.01) / 0.01 is 1 for wave 0 and 101
     * for wave 1.
     */
    final static double LINE_NUM_WEIGHT      = 0.01;
    double          OLD_DISTANCE_WEIGHT  = 0;
    /**
     * Flipped by each wall collision.
     */
    int             direction            = 1;
    /**
     * Direction changes since the closest wave was last reported as passed; no change is made once
     * it reaches DIRECT_SWITCH_MAX.
     */
    int             numdirectswitch      = 0;
    /**
     * Tick of the last direction change; the ticks since then are passed to the wave manager on
     * every update.
     */
    long            timeOfLastSwitch     = 0;
    /**
     * Longest gap between direction changes over all rounds, printed at the end of each round.
     */
    static long     maxTimeBetweenSwitches = 0;
    final static int DIRECT_SWITCH_MAX   = 10;
    /**
     * Tick of the last wall collision.
     */
    long            timeOfLastDirChange  = 0;
    double          maxVelocity;                          // TODO UNUSED?

    /**
     * Owns the enemy waves, their danger lines and lastHitBearing; run and onScannedRobot feed it
     * every tick and on every scan.
     */
    EnemyWaveMgr    mgr                  = new EnemyWaveMgr();

    /**
     * Copied from mgr.currInd whenever that is not -1, and handed back to the manager on each
     * update and hit.
     */
    int             currentIndex         = 15;
    int             prevIndex            = 15;
    int             wantedIndex          = 15;            // TODO UNUSED?
    int             absDir               = 1;             // TODO UNUSED IF wantedIndex unused?
    /**
     * myHeading is in degrees from getHeading and is converted with toRadians before any
     * simulation; myAccel is the change in our velocity since the last tick.
     */
    double          myHeading, myAccel, myPrevVel, deltaHeading; // Added to help with avoiding
    /**
     * Predicted end points of the forward, stop and back simulations at indices 0, 1 and 2, drawn
     * by onPaint.
     */
    Point2D.Double  possiblePoints[];
    /**
     * Danger lines of the closest wave; a line's val is added to a score when the predicted robot
     * box crosses it.
     */
    LineValPair avoidPoints[];
    /**
     * Picks laser offsets, the random gun and the ram offset.
     */
    Random          gen                  = new Random();
    /**
     * Chosen movement: 1 forward, 0 stop, -1 back.
     */
    int             direct               = 1;             // direct on which to go
    /**
     * Waves returned by mgr.getClosest; only index 0 is simulated, and onPaint draws every other
     * entry.
     */
    EnemyWave       closestWave, allClosestWaves[];
    /**
     * Danger lines for each closest wave, at matching indices; onPaint reads 31 entries per wave.
     */
    LineValPair     allAvoidPts[][];

    boolean         nearwall             = false;         // TODO UNUSED
    /**
     * Scores of the three options; the lowest one wins.
     */
    double          forward, stop, back;
    /**
     * Enemy distance at the previous scan, used to see whether the enemy is closing in.
     */
    double          prevEDist;
    /**
     * reverse is set when the forward or back simulation had to turn more than 90 degrees, and it
     * flips the orbit side in run's drive code; switchok must be true before a direction change is
     * allowed.
     */
    boolean         reverse, switchok    = true;
    /**
     * numTurns is the number of ticks until the wave arrives, recomputed as the simulated robot
     * moves; closestNumTurns keeps the first value taken each tick while the wave has not passed.
     */
    int             numTurns, closestNumTurns;
    /**
     * Damage taken from enemy bullets over all rounds, reset in round 0.
     */
    static double   eBulletDamTotal;

    boolean         ramMode              = false;         // For ramming.
    /**
     * Counter that puts ram mode on at 10; it is set to 100 on a collision and lowered by 10 on
     * each tick the enemy heads sideways.
     */
    int             ramDanger;
    /**
     * totalTurns counts loops of run; ramAngleOffset is plus or minus PI/10 and is chosen again
     * every 20 loops.
     */
    double          totalTurns, ramAngleOffset;

    /**
     * Most recent accepted scan, passed to the wave manager every tick; null before the first
     * scan.
     */
    ScannedRobotEvent lastScannedRobot;

    /**
     * The wave manager's segmentation level as seen at the last round end, and the 1-based round
     * in which it was first seen.
     */
    static int      lastKnownSegmentLevel  = 0;
    static long     segmentLevelSwitchTime = 0;

    /**
     * Sets up the round, then loops once per tick: radar, gun heat, wave manager, movement choice,
     * ram check, drive, execute.
     */
    public void run()
    {
        // Resetting only in round 0 lets the total grow over the match, which the rating printed
        // at round end needs.
        if (getRoundNum() == 0)
            eBulletDamTotal = 0;

        setColors(Color.black, Color.blue, Color.black);

        System.out.println("Skipped Turns: " + skipped);

        // Taken from the battle rules so the enemy gun-heat estimate cools at the real rate.
        coolRate = getGunCoolingRate();
        // The radar is not decoupled, so it turns along with the gun and body; the gun is
        // decoupled from body turns so movement does not spoil the aim.
        setAdjustRadarForGunTurn(false);
        setAdjustRadarForRobotTurn(false);
        setAdjustGunForRobotTurn(true);

        // Virtual guns that score the six predicted angles, sized to the field.
        myVGuns = new VGunBattery(getBattleFieldHeight(), getBattleFieldWidth());

        // The offsets array is static, but each round fills it with new empty vectors, so laser
        // data lasts only one round.
        for (int i = 0; i < allHitOffsets.length; i++)
        {
            allHitOffsets[i] = new Vector();
        }

        // arcLength is static, so it is padded with zeros only once; later rounds keep adding to
        // the same history.
        if (getRoundNum() == 0)
        {
            for (int i = 0; i <= MAX_BUFFER_SIZE; i++)
            {
                arcLength.add(new Double(0.0));
            }
        }

        // Created before the loop so the first scan can be forwarded.
        stinger = new Bee(this, robotPredictor);
        while (true)
        {
            doScanner();

            // Subtract out gun heat
            if (eGunHeat > coolRate)
                eGunHeat -= coolRate;
            else
                eGunHeat = 0;

            // Both values are in degrees per tick.
            deltaHeading = getHeading() - myHeading;// TODO is this even used?
            myHeading = getHeading();
            // Passed into the wave manager as our acceleration.
            myAccel = getVelocity() - myPrevVel;    // TODO is this even used?
            myPrevVel = getVelocity();

            // Update enemy wave manager here, probably get current direction and index do in that to
            mgr.updateEnemyWaveMgr(getX(), getY(), getTime(), this, lastScannedRobot, myAccel,
                    getBattleFieldHeight(), getBattleFieldWidth(), getTime() - timeOfLastSwitch, currentIndex);

            // A value of -1 from the manager leaves currentIndex as it is.
            if (mgr.currInd != -1)
            { // PROBABLY USELESS
                currentIndex = mgr.currInd;
                if (currentIndex != prevIndex)
                { // PROBABLY USELESS
                    // +1 if the index rose since last tick, -1 if it fell.
                    absDir = currentIndex == prevIndex ? absDir : currentIndex > prevIndex ? 1 : -1; // TODO IS THIS EVEN USED?
                }
                prevIndex = currentIndex;
            }
            // TODO IS ALL THE ABOVE NEEDED???????

            EnemyWave closestWaves[] = mgr.getClosest();
            // Check to see if he fired, if he did pick best direction
            if (closestWaves != null)
            {

                // Once the manager says the wave has passed, up to DIRECT_SWITCH_MAX changes are
                // allowed again for the next wave.
                if (possiblePoints != null && mgr.hasPassed)
                { // If hes passed through and the places to go are no longer used go!
                    numdirectswitch = 0;                 // Reset counter
                }
                // A fresh array each tick, so the null checks below fill all three slots every
                // time.
                possiblePoints = new Point2D.Double[3];
                allAvoidPts = mgr.getAllBulletVectors();
                allClosestWaves = closestWaves;
                // Fixed at 0, so only the closest wave and its danger lines are scored.
                int waveIndex = 0;
                forward = 0;
                stop = 0;
                back = 0;

                avoidPoints = allAvoidPts[waveIndex];
                closestWave = allClosestWaves[waveIndex];

                double predX = getX();
                double predY = getY();
                double currVel = getVelocity();
                double currHeading = myHeading;
                double wantedAngle;
                // Ticks left before the wave reaches us, less a two-tick margin. Example: distance
                // 400 and bullet speed 14 give 400 / 14 = 28, and 5 ticks after firing that is 28
                // - 5 - 2 = 21; the casts truncate both the distance and the speed first.
                numTurns = (int) closestWave.distance / (int) closestWave.getBulletSpeed()
                        - ((int) getTime() - (int) closestWave.fireTime) - 2;
                // The empty branch keeps closestNumTurns from being updated once the wave has
                // passed.
                if (mgr.hasPassed && waveIndex == 0)
                {
                }
                // In this situation - most likely bots are separating and gun cooling - go to gf
                else if (waveIndex == 0)
                    closestNumTurns = numTurns;
                // timeOfHit is cleared when the wave is due this tick.
                if (numTurns == 0 && timeOfHit != 0)
                    timeOfHit = 0;
                // Cleared every tick; only the forward and back simulations can set it again.
                reverse = false;
                // Simulated state starts from our real position, speed and heading (converted to
                // radians).
                MovSimStat newPos[] = new MovSimStat[1];
                newPos[0] = new MovSimStat(predX, predY, currVel, Math.toRadians(currHeading), 0);
                // Simulates one tick per loop with futurePos(1, ...) and then recomputes numTurns
                // from the new position, so moving away from the wave makes the loop run longer
                // and moving toward it makes it stop sooner.
                for (int i = 0; i < numTurns; i++)
                { // Check for movement at this new point.
                  // TODO CHECK THIS!!!!
                    wantedAngle = getSmoothedAngle(mgr.lastHitBearing, newPos[0].h, newPos[0].x, newPos[0].y, 1);
                    // A distance of 100 each step keeps the simulated robot driving forward at
                    // full speed for the whole run.
                    int dist = 100;
                    // A turn of more than 90 degrees is done by driving the other way, so the
                    // angle is flipped by PI and reverse is noted.
                    if (Math.abs(wantedAngle) > Math.PI / 2)
                    {
                        reverse = true;
                        wantedAngle = Utils.normalRelativeAngle(wantedAngle + Math.PI);
                    }
                    // Uses the 8 pixels per tick limit and a 10 degree turn rate, which futurePos
                    // converts to radians.
                    newPos = futurePos(1, newPos[0].x, newPos[0].y, newPos[0].v, systemMaxVelocity, newPos[0].h, dist,
                            wantedAngle, defaultMaxTurnRate, getBattleFieldWidth(),
                            getBattleFieldHeight());
                    // Distance from the wave's origin, used to compute the remaining ticks.
                    double newDist = Point2D.distance(newPos[0].x, newPos[0].y, closestWave.startx, closestWave.starty);
                    numTurns = (int) newDist / (int) closestWave.getBulletSpeed()
                            - ((int) getTime() - (int) closestWave.fireTime) - 2;
                }
                Point2D.Double predPos = new Point2D.Double(newPos[0].x, newPos[0].y);
                // The 36-pixel robot box grows by numTurns / 3 (integer division) to allow for
                // error. Example: numTurns 12 gives a half width of 18 + 2 = 20 and a side of 40.
                Rectangle2D.Double robotPredict = new Rectangle2D.Double(predPos.getX() - (18 + numTurns / 6),
                        predPos.getY() - (18 + numTurns / 6), 36 + numTurns / 3, 36 + numTurns / 3);
                // Stored for onPaint.
                if (possiblePoints[0] == null)
                    possiblePoints[0] = new Point2D.Double(predPos.getX(), predPos.getY());
                // Sums the value of every danger line that crosses the predicted box.
                for (int i = 0; i < avoidPoints.length; i++){
                    if (robotPredict.intersectsLine(avoidPoints[i].line))
                    {
                        // waveIndex is 0 here, so the divisor is (0 + 0.01) / 0.01 = 1 and each
                        // crossed danger line adds its full value.
                        forward += avoidPoints[i].val / ((waveIndex + LINE_NUM_WEIGHT) / LINE_NUM_WEIGHT);
                    }
                }
                // Adds 0.01 per pixel of approach toward the enemy and subtracts as much per pixel
                // of retreat. Example: eDist 400 and an end point 350 away add 0.5.
                forward += (Math.abs(eDist) - Math.abs(predPos.distance(enemyX, enemyY)))
                            * DISTANCE_WEIGHT;

                // A large penalty rules out any option that ends within 200 pixels of the enemy
                // and at least 10 pixels closer than we are now.
                forward += Math.abs(predPos.distance(enemyX, enemyY)) <= 200
                            && Math.abs(eDist) - Math.abs(predPos.distance(enemyX, enemyY)) > 10 ? 10000 : 0;


                // Now calculate for stop
                predX = getX();
                // Starts the stop simulation again from our real state.
                predY = getY();
                currVel = getVelocity();
                currHeading = myHeading;
                numTurns = (int) closestWave.distance / (int) closestWave.getBulletSpeed()
                        - ((int) getTime() - (int) closestWave.fireTime) - 2;
                newPos = new MovSimStat[1];
                newPos[0] = new MovSimStat(predX, predY, currVel, Math.toRadians(currHeading), 0);
                for (int i = 0; i < numTurns; i++)
                { // Check for movement at this new point.
                    wantedAngle = getSmoothedAngle(mgr.lastHitBearing, newPos[0].h, newPos[0].x, newPos[0].y, 1);
                    // A distance of 0 makes futurePos brake to a halt while the turn is still
                    // simulated.
                    int dist = 0;
                    // The angle is flipped here too, but reverse is not set by the stop option.
                    if (Math.abs(wantedAngle) > Math.PI / 2)
                        wantedAngle = Utils.normalRelativeAngle(wantedAngle + Math.PI);
                    newPos = futurePos(1, newPos[0].x, newPos[0].y, newPos[0].v, systemMaxVelocity, newPos[0].h, dist,
                            wantedAngle, defaultMaxTurnRate, getBattleFieldWidth(),
                            getBattleFieldHeight());
                    double newDist = Point2D.distance(newPos[0].x, newPos[0].y, closestWave.startx, closestWave.starty);
                    numTurns = (int) newDist / (int) closestWave.getBulletSpeed()
                            - ((int) getTime() - (int) closestWave.fireTime) - 2;
                }
                predPos = new Point2D.Double(newPos[0].x, newPos[0].y);
                robotPredict = new Rectangle2D.Double(predPos.getX() - (18 + numTurns / 6),
                        predPos.getY() - (18 + numTurns / 6), 36 + numTurns / 3, 36 + numTurns / 3);
                if (possiblePoints[1] == null)
                    possiblePoints[1] = new Point2D.Double(predPos.getX(), predPos.getY());
                for (int i = 0; i < avoidPoints.length; i++){
                    if (robotPredict.intersectsLine(avoidPoints[i].line))
                    {
                        stop += avoidPoints[i].val / ((waveIndex + LINE_NUM_WEIGHT) / LINE_NUM_WEIGHT);
                    }
                }
                stop += (Math.abs(eDist) - Math.abs(predPos.distance(enemyX, enemyY)))
                            * DISTANCE_WEIGHT;

                stop += Math.abs(predPos.distance(enemyX, enemyY)) <= 200
                            && Math.abs(eDist) - Math.abs(predPos.distance(enemyX, enemyY)) > 10 ? 10000 : 0;

                // Now calculate for back
                predX = getX();
                // Starts the back simulation again from our real state.
                predY = getY();
                currVel = getVelocity();
                currHeading = myHeading;
                numTurns = (int) closestWave.distance / (int) closestWave.getBulletSpeed()
                        - ((int) getTime() - (int) closestWave.fireTime) - 2;
                newPos = new MovSimStat[1];
                newPos[0] = new MovSimStat(predX, predY, currVel, Math.toRadians(currHeading), 0);
                for (int i = 0; i < numTurns; i++)
                { // Check for movement at this new point.
                    wantedAngle = getSmoothedAngle(mgr.lastHitBearing, newPos[0].h, newPos[0].x, newPos[0].y, 1);
                    // A negative distance makes futurePos drive backward at full speed.
                    int dist = -100;
                    if (Math.abs(wantedAngle) > Math.PI / 2)
                    {
                        reverse = true;
                        wantedAngle = Utils.normalRelativeAngle(wantedAngle + Math.PI);
                    }
                    newPos = futurePos(1, newPos[0].x, newPos[0].y, newPos[0].v, systemMaxVelocity, newPos[0].h, dist,
                            wantedAngle, defaultMaxTurnRate, getBattleFieldWidth(),
                            getBattleFieldHeight());
                    double newDist = Point2D.distance(newPos[0].x, newPos[0].y, closestWave.startx, closestWave.starty);
                    numTurns = (int) newDist / (int) closestWave.getBulletSpeed()
                            - ((int) getTime() - (int) closestWave.fireTime) - 2;
                }
                predPos = new Point2D.Double(newPos[0].x, newPos[0].y);
                robotPredict = new Rectangle2D.Double(predPos.getX() - (18 + numTurns / 6),
                        predPos.getY() - (18 + numTurns / 6), 36 + numTurns / 3, 36 + numTurns / 3);
                if (possiblePoints[2] == null)
                    possiblePoints[2] = new Point2D.Double(predPos.getX(), predPos.getY());
                for (int i = 0; i < avoidPoints.length; i++){
                    if (robotPredict.intersectsLine(avoidPoints[i].line))
                    {
                        back += avoidPoints[i].val / ((waveIndex + LINE_NUM_WEIGHT) / LINE_NUM_WEIGHT);
                    }
                }
                back += (Math.abs(eDist) - Math.abs(predPos.distance(enemyX, enemyY)))
                            * DISTANCE_WEIGHT;

                back += Math.abs(predPos.distance(enemyX, enemyY)) <= 200
                            && Math.abs(eDist) - Math.abs(predPos.distance(enemyX, enemyY)) > 10 ? 10000 : 0;
                // Back wins only when its score is strictly lower, so a tie with forward goes to
                // forward.
                int pickedVelocity = forward <= back ? 1 : -1; // 1 is forward, -1 is back
                // Stop wins a tie with the leader. Example: forward 3, back 5 picks 1, then stop 2
                // <= 3 turns it into 0.
                pickedVelocity = (stop <= (pickedVelocity == -1 ? back : forward)) ? 0 : pickedVelocity; // 0 is stop


                // Consumed here so the switch counter is reset only once per passed wave.
                mgr.hasPassed = false;

                // See if we need to change direction.
                if (pickedVelocity != direct && numdirectswitch < DIRECT_SWITCH_MAX && switchok)
                {
                    // A change is accepted only while fewer than DIRECT_SWITCH_MAX changes were
                    // made for this wave and switchok allows it.
                    direct = pickedVelocity;
                    numdirectswitch++;
                    // record the max time between switches
                    if (getTime()-timeOfLastSwitch > maxTimeBetweenSwitches) {
                            // Static, so the longest gap is kept over all rounds.
                            maxTimeBetweenSwitches = (getTime()-timeOfLastSwitch);
                    }
                    // Restarts the gap that the wave manager is given on each update.
                    timeOfLastSwitch = getTime();
                }
            }

            // Perform default movement if there are no waves passing us.
            if (mgr.getClosest() == null)
                direct = eDist <= 200?1:0;

            // How far (eHeading - absBearing) / PI is from the nearest whole number; it is near 0
            // when the enemy heads straight toward or away from us. Example: a difference of 3.0
            // rad gives 0.955, which is 0.045 from 1.
            double headingcloseness = Math.abs(((eHeading - absBearing)/Math.PI) - (Math.round(((eHeading - absBearing)/Math.PI ))));
            // The distance check needs shrinking distance, so a heading along the line of sight
            // means the enemy is driving at us.
            if (eDist < 200 && eDist != 0 && eDist < prevEDist && headingcloseness < .1 && !ramMode)
            {
                // In danger of being rammed!
                ramDanger++;
                // The counter is not reset on other ticks, so any 10 such ticks, not only
                // consecutive ones, turn ram mode on.
                if (ramDanger >= 10)
                {
                    // We have been in danger for 10 times. Switching...
                    ramDanger = 0;
                    ramMode = true;
                    out.println("SETTING RAM MODE");
                }
            }
            else if (headingcloseness > .25 && ramMode) {
                // After the 10-tick entry the counter is 0, so a single sideways tick ends ram
                // mode; after a collision set it to 100, it takes ten.
                ramDanger -= 10;
                if (ramDanger <= 0) {
                    ramDanger = 0;
                    ramMode = false;
                    out.println("SETTING NORMAL MODE");
                }
            }

            // Adjust current rammode

            if (ramMode)
            { // PROBABLY USELESS
                // Check for getting rammed. NOT DEBUGGED
                setMaxVelocity(defaultMaxVelocity);

                // totalTurns only holds whole numbers, so this is true every 20 loops.
                if (totalTurns % 20 == 0)
                {// Change ram offset
                    // Tilts the escape path 18 degrees to one side, picked at random.
                    ramAngleOffset = (Math.PI / 10) * (gen.nextInt(2) == 0 ? -1 : 1);
                }

                // With direction 1, getSmoothedAngle aims at absBearing + PI + offset - PI/2, a
                // path at right angles to the enemy line tilted by the offset, bent away from
                // walls.
                double turn = getSmoothedAngle(absBearing + Math.PI + ramAngleOffset, getHeadingRadians(), getX(),
                        getY(), 1);

                // A turn of more than 90 degrees is done by driving backward, so the robot never
                // turns more than 90 degrees.
                if (Math.abs(turn) > Math.PI / 2)
                {
                    turn = Utils.normalRelativeAngle(turn + Math.PI);
                    setAhead(-100);

                }
                else
                {
                    setAhead(100);
                }
                setTurnRightRadians(turn);
            }
            else if (direct == 0)
            {
                // A max velocity of 0 makes the robot brake to a stop without a new move command.
                setMaxVelocity(0);
            }
            else 
            {
                // So that when it can't hit me I'll keep pushing forward.
                setMaxVelocity(defaultMaxVelocity);
                // -1000.0 marks that the manager has no hit bearing yet; absBearing - PI is the
                // bearing from the enemy to us.
                double bearing = mgr.lastHitBearing == -1000.0 ? absBearing - Math.PI : mgr.lastHitBearing;
                // TODO CHECK THIS!!!!!!
                double turn = getSmoothedAngle(bearing, getHeadingRadians(), getX(), getY(), (reverse ? -1 : 1) * direct);
                // As in ram mode, a turn of more than 90 degrees is done backward; the direction
                // passed above picks which side of the enemy to orbit.
                if (Math.abs(turn) > Math.PI / 2)
                {
                    turn = Utils.normalRelativeAngle(turn + Math.PI);
                    setAhead(-100);
                }
                else
                {
                    setAhead(100);
                }
                setTurnRightRadians(turn);
            }

            // The second increase this tick, after the one in doScanner.
            timeSinceLastScan++;
            totalTurns++;

            // Sends every set command from this tick to the game and waits for the next turn.
            execute();
        } // while true
    } // run

    /**
     * Filters out untracked robots, feeds the wave manager, then updates aim models, virtual guns
     * and gun, fires, and passes the scan to the Bee gun.
     */
    public void onScannedRobot(ScannedRobotEvent e)
    {
        // In a melee only the tracked robot moves the radar, the waves and the aim.
        if (!Tracking.equals("") && !e.getName().equals(Tracking))
            return;
        // Kept for the wave manager update in run.
        lastScannedRobot = e;
        timeSinceLastScan = 0;
        prevEDist = eDist;
        eDist = e.getDistance();
        eHeading = e.getHeadingRadians();
        // Absolute bearing in radians from our heading plus the relative bearing.
        absBearing = getHeadingRadians() + e.getBearingRadians();
        // Robocode headings start at north and run clockwise, so x uses sin and y uses cos.
        enemyX = getX() + Math.sin(absBearing) * e.getDistance();
        enemyY = getY() + Math.cos(absBearing) * e.getDistance();
        
        // Asks the manager for the segment value of the current situation; -1 is passed as the
        // final argument.
        mgr.getCurrentSegmentVal(this, e, myAccel, getBattleFieldHeight(), getBattleFieldWidth(), getTime()
                - timeOfLastSwitch, currentIndex, -1);

        // A bullet costs at most 3 energy, so a drop of at most 3 is taken as a shot. Two firing
        // waves are added, stamped this tick and the next.
        if (e.getEnergy() < eEnergy && e.getEnergy() >= eEnergy - 3)
        { // Possible fire off
        // TODO fix?
            ePower = eEnergy - e.getEnergy();
            // Bearing from the enemy to us, the wave's starting direction.
            double theBearing = Math.atan2(
                    getX() - enemyX,
                    getY() - enemyY);

            mgr.addWave(e, this, ePower, e.getDistance(), theBearing, absBearing, enemyX, enemyY,
                    getTime(), getHeadingRadians(), getVelocity(), myAccel, getBattleFieldWidth(),
                    getBattleFieldHeight(), getTime() - timeOfLastSwitch, true);
            mgr.addWave(e, this, ePower, e.getDistance(), theBearing, absBearing, enemyX, enemyY,
                    getTime() +1, getHeadingRadians(), getVelocity(), myAccel, getBattleFieldWidth(),
                    getBattleFieldHeight(), getTime() - timeOfLastSwitch, true);
        }
        else
        {
            // TODO PROBABLY USELESS???
            double ePower = 3;
            // When no shot is seen, a non-firing wave with power 3 is still added.
            double theBearing = Math.atan2(
                    getX() - enemyX,
                    getY() - enemyY);

            mgr.addWave(e, this, ePower, e.getDistance(), theBearing, absBearing, enemyX, enemyY,
                    getTime(), getHeadingRadians(), getVelocity(), myAccel, getBattleFieldWidth(),
                    getBattleFieldHeight(), getTime() - timeOfLastSwitch, false);
            // Add wave without firing off - he shouldn't mind this one too much.
        }

        // Compared with the next scan's energy to find the next shot.
        eEnergy = e.getEnergy();

        // Only in this branch is the enemy aimed at and fired on.
        if (!isMC)
        {
            // The first robot scanned becomes the target.
            if (Tracking.equals(""))
                Tracking = e.getName();

            if (e.getName().equals(Tracking))
            {
                // Repeats the position math above, now only for the tracked robot.
                timeSinceLastScan = 0;

                // Determine absolute offset between down and the enemy
                absBearing = getHeadingRadians() + e.getBearingRadians();

                enemyX = getX() + (e.getDistance() * Math.sin(absBearing));
                enemyY = getY() + (e.getDistance() * Math.cos(absBearing));
                eDist = e.getDistance();

                // Record all the enemies position for later
                prevVelocity = currVelocity;
                // Shifts the enemy history one scan back.
                currVelocity = e.getVelocity();
                doublePrevPos = prevPosition;
                prevPosition = currPosition;
                currPosition = new Point2D.Double(enemyX, enemyY);
                prevEnergy = currEnergy;
                currEnergy = e.getEnergy();

                // Calculate the power of our bullets - as a function of the enemies energy
                if (!ramMode)
                {
                    // Example: an enemy with 6 energy gets power 1.5; one with 100 gets 1.99.
                    power = Math.min(1.99, e.getEnergy() / 4);
                }
                else
                {
                    power = Math.min(3.0, e.getEnergy() / 4);
                }

                // The updates must run before the return calls below: returnLaser reads
                // segmentHitOffsets, returnPattern reads paramOne and paramTwo, and
                // returnGuessFactor reads gfAngleOffset, all set here.
                updateLaserTargeting(e, power);
                updatePMTargeting(e, power);
                updateGFTargeting(e);

                honprednow = returnHeadOn(e);
                linprednow = returnLinear(e, absBearing, enemyX, enemyY);
                // returnCircular replaces lastEnemyHeading, so addBullet below receives this
                // scan's heading in that argument.
                circprednow = returnCircular(e);
                lasprednow = returnLaser(e);
                pmprednow = returnPattern(e, power);
                gfprednow = returnGuessFactor();

                // A drop of at most 3 between the last two tracked scans is logged as an enemy
                // bullet fired from the position two scans back.
                if (doublePrevPos != null && (prevEnergy - currEnergy) <= 3 && (prevEnergy - currEnergy) > 0)
                {
                    // they must have hit us and we absorbed it - but didn't skip a turn - thus....
                    eRoundFired++;
                    // Robocode gun heat after a shot is 1 + power / 5. Example: a 2-energy drop
                    // gives 1.4.
                    eGunHeat = 1 + ((prevEnergy - currEnergy) / 5);
                    allBullets.add(new EBullet(doublePrevPos.getX(), doublePrevPos.getY(), getX(), getY(), doublePrevPos
                            .distance(new Point2D.Double(getX(), getY())), prevEnergy - currEnergy));
                }

                // In degrees, relative to our body.
                eBearing = e.getBearing();

                // Determine the direction the enemy is travelling - needed to help with Laser targeting
                if (e.getVelocity() != 0)
                {
                    // The sign of the enemy's sideways velocity gives the direction of travel; a
                    // stopped enemy keeps the old value.
                    if (Math.sin(e.getHeadingRadians() - absBearing) * e.getVelocity() < 0) eDirection = -1;
                    else eDirection = 1;
                }

                // Virtual bullets start only after our first real shot this round; checkBullets
                // then scores them against the enemy's new position.
                if (roundFired > 0)
                {
                    myVGuns.addBullet(getX(), getY(), absBearing, power, eDirection, getTime(), e.getHeadingRadians(),
                            lastEnemyHeading, e.getVelocity(), honprednow, linprednow, circprednow, lasprednow,
                            pmprednow, gfprednow);

                    myVGuns.checkBullets(e, enemyX, enemyY, getTime(), e.getDistance());
                }

                // Within 100 pixels head-on aim is used whatever the shot count.
                if (e.getDistance() < 100)
                {
                    fireHeadOn(e);
                    fireMethod = new Integer(3);

                }
                else
                {// base decision on METHOD
                    // Allow time to compute the velocity of the various enemies

                    if (bulletsFired < 30)
                    {
                        // For the first 30 shots over the match, the aim is linear, head-on or
                        // circular at random.
                        chooseRandom(e);

                    }
                    else
                    {
                        // Both branches call chooseOnMerit, whose body is empty, so later shots at
                        // range keep the gun's last turn command.
                        if (roundFired > 0)
                        {
                            chooseOnMerit(e);
                        }
                        else
                        {
                            chooseOnMerit(e);
                        }
                    }
                } // if distance < 100

                // Shots are fired only when the gun is cool, at whatever angle the gun has
                // reached.
                if (getGunHeat() <= 0)
                { // GENERIC

                    // Firing our whole energy would disable us, so power is cut to energy - 0.1.
                    // Example: 1.5 energy and power 1.99 fires 1.4.
                    if (getEnergy() <= power)
                    {
                        if (getEnergy() != 0.1)
                        {
                            // Adjust down the power.
                            power = getEnergy() - 0.1;
                            bulletsFired++;
                            roundFired++;
                            setFire(power);
                        }
                    }
                    else
                    {
                        // With energy between 16 and 19 and power at its 1.99 cap, a 1.0 shot is
                        // fired instead.
                        if ((getEnergy() > 16) && (getEnergy() - 3 < 16) && power == 1.99)
                        {
                            power = 1.0;
                            bulletsFired++;
                            roundFired++;
                            setFire(power);
                        }
                        else
                        {
                            bulletsFired++;
                            roundFired++;
                            setFire(power);
                        }
                    }
                }

                // Both stored headings take this scan's value for the next scan's turn rate.
                lastEnemyHeading = e.getHeadingRadians();
                plastEnemyHeading = e.getHeadingRadians();
            }

            // The Bee gun gets every scan that passed the tracking check at the top.
            stinger.onScannedRobot(e);
        } // if !isMC

    }

    /**
     * Draws the three predicted end boxes (green for the chosen one), their scores, and the danger
     * spread of the tracked waves.
     */
    public void onPaint(Graphics2D g)
    {
        // Empty until the first wave has been scored.
        if (possiblePoints != null)
        {
            if (direct == 1)
            {
                g.setColor(Color.green);
            }
            else
            {
                g.setColor(Color.red);
            }
            g.drawRect((int) possiblePoints[0].getX() - 18, (int) possiblePoints[0].getY() - 18, 36, 36);
            if (direct == 0)
            {
                g.setColor(Color.green);
            }
            else
            {
                g.setColor(Color.orange);
            }
            g.drawRect((int) possiblePoints[1].getX() - 18, (int) possiblePoints[1].getY() - 18, 36, 36);
            if (direct == -1)
            {
                g.setColor(Color.green);
            }
            else
            {
                g.setColor(Color.red);
            }
            g.drawRect((int) possiblePoints[2].getX() - 18, (int) possiblePoints[2].getY() - 18, 36, 36);

            g.setColor(Color.white);
            g.drawString("" + (int) forward, (int) possiblePoints[0].getX(), (int) possiblePoints[0].getY());
            g.drawString("" + (int) stop, (int) possiblePoints[1].getX(), (int) possiblePoints[1].getY());
            g.drawString("" + (int) back, (int) possiblePoints[2].getX(), (int) possiblePoints[2].getY());
            g.setColor(Color.red);

            // Draws waves 0, 2, 4 and so on, each bin scaled against the wave's best value.
            for (int i = 0; i < allClosestWaves.length; i += 2)
            {
                if (allClosestWaves[i] != null)
                {
                    double maxValue = mgr.getBestIndexVal(allClosestWaves[i].returnSegment);
                    // 31 is because of 31 guessfactors
                    for (int bin = 0; bin < 31; bin++)
                    {
                        // A bin's diameter is up to 25 pixels, scaled by its share of the best
                        // value.
                        double currVal = 25 * (allAvoidPts[i][bin].val / maxValue);
                        // Twice the wave radius, halved again below. Example: 10 ticks after
                        // firing at speed 14 gives 2 * 11 * 14 = 308, so a radius of 154.
                        int distsofar = 2 * (int) ((getTime() - allClosestWaves[i].fireTime + 1) * allClosestWaves[i].getBulletSpeed());
                        // Maps bins 0, 15 and 30 to guess factors -1, 0 and 1.
                        double guessfactor = (double) (bin - (31 - 1) / 2) / ((31 - 1) / 2);
                        double angleOffset = allClosestWaves[i].direction * guessfactor * allClosestWaves[i].maxEscapeAngle();
                        double bulX = allClosestWaves[i].startx + (distsofar / 2)
                                * Math.sin(allClosestWaves[i].startBearing + angleOffset);
                        double bulY = allClosestWaves[i].starty + (distsofar / 2)
                                * Math.cos(allClosestWaves[i].startBearing + angleOffset);

                        // Wave 0 also gets a bar chart along the top edge.
                        if (i == 0)
                            g.drawRect(bin * 20, 0, 10, (int) currVal * 2);
                        g.drawOval((int) ((bulX) - (currVal / 2)), (int) ((bulY) - (currVal / 2)), (int) (currVal),
                                (int) (currVal));
                    }
                }
            }
        }
    }

    public void onBulletHit(BulletHitEvent e)
    {
        // The Bee gun learns of our hits too.
        stinger.onBulletHit(e);
        hits++;
    }

    public void onHitByBullet(HitByBulletEvent e)
    {
        // The manager is told which closest wave hit us, along with the current index.
        if (allClosestWaves != null)
            mgr.onHitByBullet(this, allClosestWaves[0], currentIndex);
        timeOfHit = getTime();
        // Robocode bullet damage. Example: power 3 does 12 + 4 = 16, and power 1 does 4.
        eBulletDamTotal += (4 * e.getPower() + 2 * Math.max((e.getPower() - 1), 0));
    }

    public void onHitWall(HitWallEvent e)
    { // TODO UNUSED?
        direction *= -1;
        timeOfLastDirChange = getTime();
    }

    public void onHitRobot(HitRobotEvent e)
    {
        // Any collision turns ram mode on with ramDanger 100, so it takes ten sideways-heading
        // ticks to leave it.
        if (!ramMode)
        {// Check for getting rammed. NOT DEBUGGED
            ramMode = true;
            ramDanger = 100;
            out.println("SETTING RAM MODE");
        }
    }

    /**
     * Robocode's movement limits: 10 degrees of turn per tick (here in radians), speed 8, braking
     * 2 and acceleration 1 per tick.
     */
    private double systemMaxTurnRate = Math.toRadians(10), systemMaxVelocity = 8, maxBraking = 2, maxAcceleration = 1;

    /**
     * The turn rate here is in degrees; futurePos converts it.
     */
    public double defaultMaxTurnRate = 10, defaultMaxVelocity = 8;

    /**
     * Tick of the last bullet hit on us, cleared in run when the closest wave is due.
     */
    long timeOfHit = 0;

    /**
     * Aims at right angles to aBearing (direction 1 turns left of it, -1 right), then rotates by
     * 0.2 rad per try toward the same side until a point 120 pixels ahead lies inside the field
     * less an 18-pixel margin. It returns the turn from heading to that goal, normalized to [-PI,
     * PI).
     */
    public double getSmoothedAngle(double aBearing, double heading, double x, double y, double direction)
    {
        double goalDirection = aBearing - (Math.PI / 2) * direction;
        // The 18-pixel inset is half the robot's width.
        Rectangle2D fieldRect = new Rectangle2D.Double(18, 18, getBattleFieldWidth() - 36, getBattleFieldHeight() - 36);

        int timesthrough = 0; // TODO Why this when moved out of if statement? More smooth?
        // Example: going east near the right wall, the goal rotates clockwise in 0.2 rad steps
        // until the 120-pixel probe is back inside.
        while (!fieldRect.contains(x + Math.sin(goalDirection) * 120, y + Math.cos(goalDirection) * 120))
        {
            goalDirection += direction * .2;
            // The cap ends the search if no heading fits, returning the last goal tried.
            if (++timesthrough > 1000)
                break;
        }

        return Utils.normalRelativeAngle(goalDirection - heading); // in Radians
    }

    public void onWin(WinEvent e)
    {
        // Rating is 100 minus the average bullet damage taken per round. Example: 450 damage after
        // 10 rounds prints 55.
        System.out.println("My MC Rating: " + (100 - (eBulletDamTotal) / (getRoundNum() + 1)));
        System.out.println("Max time between switches: " + maxTimeBetweenSwitches);
        // Records the 1-based round in which a new segmentation level was first seen at round end.
        if (EnemyWaveMgr.segmentationLevel != lastKnownSegmentLevel)
        {
            lastKnownSegmentLevel = EnemyWaveMgr.segmentationLevel;
            segmentLevelSwitchTime = getRoundNum() + 1;
        }
        System.out.println("Using segmentation level " + EnemyWaveMgr.segmentationLevel + " since round " + segmentLevelSwitchTime);
        // The Bee gun is told the round has ended.
        stinger.roundOver();
    }

    public void onDeath(DeathEvent e)
    {
        // Same report as onWin, so a lost round is counted too.
        System.out.println("My MC Rating: " + (100 - (eBulletDamTotal) / (getRoundNum() + 1)));
        System.out.println("Max time between switches: " + maxTimeBetweenSwitches);
        if (EnemyWaveMgr.segmentationLevel != lastKnownSegmentLevel)
        {
            lastKnownSegmentLevel = EnemyWaveMgr.segmentationLevel;
            segmentLevelSwitchTime = getRoundNum() + 1;
        }
        System.out.println("Using segmentation level " + EnemyWaveMgr.segmentationLevel + " since round " + segmentLevelSwitchTime);
        stinger.roundOver();
    }

    public void onRobotDeath(RobotDeathEvent e)
    {
        // Clearing the name lets the next scanned robot become the target.
        if (e.getName().equals(Tracking))
            Tracking = "";
    }

    public void onSkippedTurn(SkippedTurnEvent e)
    {
        // Dodgin invokes mgr's updateEnemyWaveMgr, which is heavy.
        // So can most definitely lead to a SkippedTurnEvent.
        System.out.println("Skipped turn! time = " + getTime());
        // Static, so the count covers the whole match and is printed as each round starts.
        skipped++;
    }

    @Override
    public void setTurnRightRadians(double turn)
    {
        super.setTurnRightRadians(turn);
    }

    @Override
    public void setAhead(double d)
    {
        super.setAhead(d);
    }

    @Override
    public void setMaxVelocity(double v)
    {
        super.setMaxVelocity(v);
    }

    /**
     * Steps a Robocode-style movement model: speed-dependent turning, acceleration 1, braking 2,
     * stopping to end exactly at the remaining distance, and wall stops. It returns one state per
     * step. run calls it with one step at a time, so the braking state in slowingDown starts fresh
     * on each call.
     */
    public MovSimStat[] futurePos(int steps, double x, double y, double velocity, double maxVelocity, double heading,
            double distanceRemaining, double angleToTurn, double maxTurnRate, double battleFieldW, double battleFieldH)
    {
        MovSimStat[] pos = new MovSimStat[steps];
        // TODO below could be static within futurePos or ext loop usable!
        double moveDirection, acceleration = 0;
        boolean slowingDown = false;
        // Callers pass degrees.
        maxTurnRate = Math.toRadians(maxTurnRate);
        // The sign of the remaining distance gives the drive direction.
        if (distanceRemaining == 0) moveDirection = 0;
        else if (distanceRemaining < 0) moveDirection = -1;
        else moveDirection = +1;


        for (int i = 0; i < steps; i++)
        {
            double lastHeading;
            lastHeading = heading;

            // Works out to 10 - 0.75 * |velocity| degrees per tick, Robocode's rule: 10 at rest
            // and 4 at full speed.
            double turnRate = (0.4 + 0.6 * (1 - Math.abs(velocity)/systemMaxVelocity)) * systemMaxTurnRate;

            turnRate = Math.min(maxTurnRate, turnRate);
            // turn right and left
            if (angleToTurn > 0)
            {
                // A turn smaller than the rate ends this tick; otherwise the full rate is used and
                // the rest carries over.
                if (angleToTurn < turnRate)
                {
                    heading += angleToTurn;
                    angleToTurn = 0;
                }
                else
                {
                    heading += turnRate;
                    angleToTurn -= turnRate;
                }
            }
            else if (angleToTurn < 0)
            {
                if (angleToTurn > -turnRate)
                {
                    heading += angleToTurn;
                    angleToTurn = 0;
                }
                else
                {
                    heading -= turnRate;
                    angleToTurn += turnRate;
                }
            }
            // Heading is kept in [0, 2*PI).
            heading = Utils.normalAbsoluteAngle(heading);

            // With no distance and no speed, only the heading changes.
            if (distanceRemaining == 0 && velocity == 0) {
                
            }
            else
            {
                // start slowing down
                // start turning
                if (!slowingDown && moveDirection == 0)
                {
                // A zero distance while still moving means brake: the direction is taken from the
                // current velocity.
                slowingDown = true;
                if (velocity > 0) moveDirection = +1;
                else if (velocity < 0) moveDirection = -1;
                else moveDirection = 0;
                }

                // Calculate acceleration/deceleration
                double desiredDistanceRemaining = distanceRemaining;
                if (slowingDown)
                {
                    // Braking toward a target behind the direction of travel aims for zero
                    // distance instead.
                    if (moveDirection == +1 && distanceRemaining < 0) 
                         desiredDistanceRemaining = 0;
                    else if (moveDirection == -1 && distanceRemaining > 1) 
                        desiredDistanceRemaining = 0;
                }

                // Speed cap for the remaining distance: floor(sqrt(4d + 1) - 1). Example: d = 100
                // gives 19, above the 8 limit, so forward and back runs never start braking; d = 6
                // gives 4.
                double slowDownVelocity = ((int) (maxBraking / 2 * (Math.sqrt(4 * Math.abs(desiredDistanceRemaining)
                        + 1) - 1)));

                if (moveDirection == -1) slowDownVelocity = -slowDownVelocity;

                if (!slowingDown)
                {
                    // Accelerates by 1, or brakes by 2 when currently moving the other way;
                    // braking starts once the next speed would pass the cap.
                    if (moveDirection == +1)
                    {
                        // moving in positive dir
                        if (velocity < 0) acceleration = maxBraking;
                        else acceleration = maxAcceleration;
                        if (velocity + acceleration > slowDownVelocity)
                                slowingDown = true;
                    }
                    else if (moveDirection == -1)
                    {
                        // Mirror of the forward case for a negative direction.
                        if (velocity > 0) acceleration = -maxBraking;
                        else acceleration = -maxAcceleration;
                        if (velocity + acceleration < slowDownVelocity)
                                slowingDown = true;
                    }
                }
                // While braking, the speed moves toward the cap by at most 2 per tick.
                if (slowingDown)
                {
                    // we don't want to overshoot (i.e: get our speed 0, and then switch direction)
                    if (distanceRemaining != 0
                            && Math.abs(velocity) <= maxBraking
                            && Math.abs(distanceRemaining) <= maxBraking)
                    {
                        // creep very slowly backward
                        slowDownVelocity = distanceRemaining;
                    }

                    // Example: going at 6 with a cap of 0 gives -6, clamped to -2, so the speed
                    // runs 6, 4, 2, 0.
                    double perfectAccel = slowDownVelocity - velocity;
                    if (perfectAccel > maxBraking) perfectAccel = maxBraking;
                    else if (perfectAccel < -maxBraking) perfectAccel = -maxBraking;
                    acceleration = perfectAccel;
                }

                // Over the limit there is no acceleration; the lines below take off up to 2 per
                // tick until the speed is back under the limit.
                if (velocity > maxVelocity || velocity < -maxVelocity)
                    acceleration = 0;

                velocity += acceleration;

                if (velocity > maxVelocity) velocity -= Math.min(maxBraking, velocity - maxVelocity);
                if (velocity < -maxVelocity) velocity += Math.min(maxBraking, (-velocity) - maxVelocity);

                // Same compass convention as the rest: x by sin, y by cos.
                double dx = velocity*Math.sin(heading);
                double dy = velocity*Math.cos(heading);
                x += dx;
                y += dy;

                // Once braking reaches zero speed, the move is over.
                if (slowingDown && velocity == 0) {
                    distanceRemaining = 0;
                    moveDirection = 0;
                    slowingDown = false;
                    // make sure acceleration and veloticty are both equal to zero.
                    acceleration = 0;
                }

                // Distance left drops by the ground covered this tick, in signed units.
                distanceRemaining -= velocity;

                // Reaching the 18-pixel wall margin clamps the position and ends speed, turning
                // and distance, as a wall hit does in the game.
                if (x < 18 || y < 18 || x > battleFieldW - 18 || y > battleFieldH - 18)
                {
                    distanceRemaining = 0;
                    angleToTurn = 0;
                    velocity = 0;
                    moveDirection = 0;
                    x = Math.max(18, Math.min(battleFieldW - 18, x));
                    y = Math.max(18, Math.min(battleFieldH - 18, y));
                }
            }
            // The last field holds this step's heading change in [-PI, PI).
            pos[i] = new MovSimStat(x, y, velocity, heading, Utils.normalRelativeAngle(heading - lastHeading));
        }
        return pos;
    }

    /**
     * Keeps the radar on the enemy while a scan is recent, and spins it forever otherwise.
     */
    public void doScanner()
    {
        // A third increase of the same counter, before the lock test.
        timeSinceLastScan++;
        double radarOffset = Double.POSITIVE_INFINITY;

        // Burst at start of match or timeout after missing 3
        if (timeSinceLastScan < 4)
        {
            // Radians the radar must turn left to face the last enemy bearing.
            radarOffset = Utils.normalRelativeAngle(getRadarHeadingRadians() - absBearing);
            // Amount to turn past the last position we saw.
            // Allow for a bit of sweep to account for enemy normal movement
                radarOffset += sign(radarOffset) * .15;
        }
        // An infinite offset keeps the radar spinning until the enemy is found again. Example:
        // radar at 1.0, enemy at 0.8 gives 0.2 + 0.15 = 0.35 left, sweeping 0.15 past the enemy.
        setTurnRadarLeftRadians(radarOffset);
    }

    // Positive values yield 1, zero and negative values yield -1
    int sign(double v) 
    {
        // Zero maps to -1.
        return v > 0 ? 1 : -1;
    }

    /**
     * Moves the enemy in a straight line at its current speed one tick at a time until a bullet of
     * this power would have travelled as far as the predicted spot, then turns the gun there.
     */
    public void fireLinear(ScannedRobotEvent e, double absBearing, double enemyX, double enemyY)
    {

        // Determine speed of bullet
        double bulletPower = power;
        double myX  = getX(), myY = getY();
        double enemyHeading = e.getHeadingRadians();
        double enemyVelocity = e.getVelocity();
        double deltaTime = 0;
        double battleFieldHeight = getBattleFieldHeight(), battleFieldWidth = getBattleFieldWidth();
        double predictedX = enemyX, predictedY = enemyY;

        // Bullet speed is 20 - 3 * power. Example: power 2 gives 14 pixels per tick, so a target
        // staying about 280 away takes 20 ticks.
        while ((++deltaTime) * (20 - 3.0 * bulletPower) < Point2D.Double.distance(myX, myY, predictedX, predictedY))
        {
            predictedX += Math.sin(enemyHeading) * enemyVelocity;
            predictedY += Math.cos(enemyHeading) * enemyVelocity;
            // Prediction stops at the 18-pixel wall margin, with the point clamped inside.
            if (predictedX < 18 || predictedY < 18 || predictedX > battleFieldWidth - 18
                    || predictedY > battleFieldHeight - 18)
            {

                predictedX = Math.min(Math.max(18, predictedX), battleFieldWidth - 18);
                predictedY = Math.min(Math.max(18, predictedY), battleFieldHeight - 18);
                break;
            }
        }

        // atan2(dx, dy) gives a compass bearing, matching Robocode's headings.
        double theta = Utils.normalAbsoluteAngle(Math.atan2(predictedX - getX(), predictedY - getY()));
        setTurnGunRightRadians(Utils.normalRelativeAngle(theta - getGunHeadingRadians()));
    }

    public void fireHeadOn(ScannedRobotEvent e)
    {
        // Absolute bearing to the enemy right now; the gun turns by the shortest way.
        double Angle = getHeadingRadians() + e.getBearingRadians();
        setTurnGunRightRadians(Utils.normalRelativeAngle(Angle - getGunHeadingRadians()));
    }

    public void fireCircular(ScannedRobotEvent e)
    {
        // plastEnemyHeading is reset to the current heading at the end of each tracked scan, so w
        // is the turn since the previous scan.
        double w = e.getHeadingRadians() - plastEnemyHeading;
        plastEnemyHeading = e.getHeadingRadians();

        double absbearing = e.getBearingRadians() + getHeadingRadians();
        // Coordinates are relative to us, so the distance check below is from the origin.
        double eX = e.getDistance() * Math.sin(absbearing);
        double eY = e.getDistance() * Math.cos(absbearing);
        double speed = 20 - power * 3.0;
        double db = 0;
        // By this point returnCircular has already set lastEnemyHeading to this scan's heading, so
        // prediction starts from the current heading.
        double ww = lastEnemyHeading;

        // Each tick the bullet travels speed and the enemy moves one step while its heading turns
        // by w, until the bullet's range covers the enemy's predicted distance; walls are not
        // checked.
        do
        {
            db += speed;
            double dx = e.getVelocity() * Math.sin(ww);
            double dy = e.getVelocity() * Math.cos(ww);

            ww += w;
            eX += dx;
            eY += dy;
        } while (db < Point2D.distance(0, 0, eX, eY));

        // asin(sin(x)) folds the turn into [-PI/2, PI/2].
        setTurnGunRightRadians(Math.asin(Math.sin(Math.atan2(eX, eY) - getGunHeadingRadians())));
    }

    public void fireLaser(ScannedRobotEvent e)
    {

        // segmentHitOffsets must already be set by updateLaserTargeting.
        if (segmentHitOffsets.size() > 0)
        {
            // A new offset is picked only when the gun will be cool by next tick.
            if (getGunHeat() <= getGunCoolingRate())
            {

                Double objFireAtOffset = (Double) segmentHitOffsets.get(gen.nextInt(segmentHitOffsets.size()));
                double fireAtOffset = objFireAtOffset.doubleValue();

                // Stored offsets are scaled by eDirection so one list serves both directions.
                fireAtOffset *= eDirection;

                setTurnGunRightRadians(Utils.normalRelativeAngle(absBearing - getGunHeadingRadians() + fireAtOffset));
            }
        }
        else
        { // We don't have any Laser fire data for this segment
            // use Linear instead
            fireLinear(e, absBearing, enemyX, enemyY);
        }
    }

    // Turn the gun to the correct firing angle
    public void firePattern(ScannedRobotEvent e)
    {

        // paramOne - paramTwo is the sideways distance the enemy covered after the matched
        // pattern; dividing by distance gives an angle in radians. Example: 60 pixels at 400 gives
        // 0.15 rad.
        setTurnGunRightRadians(Math.asin(Math.sin((paramOne - paramTwo) / e.getDistance() + absBearing
                - getGunHeadingRadians())));
    }

    public void fireGuessFactor()
    {
        // Fires along the guess-factor offset from the enemy's bearing.
        setTurnGunRightRadians(Utils.normalRelativeAngle(absBearing - getGunHeadingRadians() + gfAngleOffset));
    }

    public void chooseOnMerit(ScannedRobotEvent e)
    {
    } // choosOnMerit

    public void chooseRandom(ScannedRobotEvent e)
    {
        // Each of the three aims is picked with chance 1/3.
        int fireType = gen.nextInt(3); // change weighting to favor more succesful shots
        if (fireType == 0)
        {
            fireLinear(e, absBearing, enemyX, enemyY);
            fireMethod = new Integer(0);
        }
        else
        {
            if (fireType == 1)
            {
                fireHeadOn(e);
                fireMethod = new Integer(1);
            }
            else
            {
                fireCircular(e);
                fireMethod = new Integer(2);
            }
        }
    } // chooseRandom

    // Begin Return Predictions Methods

    // Helper function : Predict a linear firing angle
    public double returnLinear(ScannedRobotEvent e, double absBearing, double enemyX, double enemyY)
    {

        // Determine speed of bullet
        double bulletPower = power;
        // Same straight-line prediction as fireLinear, but it returns an angle instead of turning
        // the gun.
        double myX  = getX(), myY = getY();
        double enemyHeading = e.getHeadingRadians();
        double enemyVelocity = e.getVelocity();
        double deltaTime = 0;
        double battleFieldHeight = getBattleFieldHeight(), battleFieldWidth = getBattleFieldWidth();
        double predictedX = enemyX, predictedY = enemyY;

        while ((++deltaTime) * (20 - 3.0 * bulletPower) < Point2D.Double.distance(myX, myY, predictedX, predictedY))
        {
            predictedX += Math.sin(enemyHeading) * enemyVelocity;
            predictedY += Math.cos(enemyHeading) * enemyVelocity;
            if (predictedX < 18 || predictedY < 18 || predictedX > battleFieldWidth - 18
                    || predictedY > battleFieldHeight - 18)
            {

                predictedX = Math.min(Math.max(18, predictedX), battleFieldWidth - 18);
                predictedY = Math.min(Math.max(18, predictedY), battleFieldHeight - 18);
                break;
            }
        }

        double theta = Utils.normalAbsoluteAngle(Math.atan2(predictedX - getX(), predictedY - getY()));
        // An absolute angle in degrees in [-180, 180), the unit all the return methods give the
        // virtual guns.
        return Math.toDegrees(Utils.normalRelativeAngle(theta));
    }

    // Helper Function : Predict a Head On firing angle
    public double returnHeadOn(ScannedRobotEvent e)
    {

        double Angle = getHeadingRadians() + e.getBearingRadians();

        // The current bearing in degrees, also used as a fallback by returnLaser.
        return Math.toDegrees(Utils.normalRelativeAngle(Angle));
    }

    // Helper function : Predict a Circular firing angle
    public double returnCircular(ScannedRobotEvent e)
    {

        // lastEnemyHeading was last set on the previous tracked scan, so w is the heading change
        // since then; it is replaced here for the later callers.
        double w = e.getHeadingRadians() - lastEnemyHeading;
        lastEnemyHeading = e.getHeadingRadians();

        double absbearing = e.getBearingRadians() + getHeadingRadians();
        double eX = e.getDistance() * Math.sin(absbearing);
        double eY = e.getDistance() * Math.cos(absbearing);
        double speed = 20 - power * 3.0;
        double db = 0;
        double ww = lastEnemyHeading;

        // Same circular loop as fireCircular, from enemy coordinates relative to us.
        do
        {
            db += speed;
            double dx = e.getVelocity() * Math.sin(ww);
            double dy = e.getVelocity() * Math.cos(ww);

            ww += w;
            eX += dx;
            eY += dy;
        } while (db < Point2D.distance(0, 0, eX, eY));
        // Converts by our position relative to the enemy: acos(cos) gives [0, 180] degrees,
        // negated when we are north-east of the enemy; asin(sin) gives [-90, 90] when we are south
        // of it.
        if (getY() > enemyY)
        { // if robot is at a higher Y co-ordinate than the enemy
            if (getX() > enemyX)
            {// robot is at Y and X coordinates that are both higher
                return (Math.toDegrees((Math.acos(Math.cos(Math.atan2(eX, eY)))) * -1));
            }
            else
            {
                return (Math.toDegrees(Math.acos(Math.cos(Math.atan2(eX, eY)))));
            }
        }
        else
        {
            return (Math.toDegrees(Math.asin(Math.sin(Math.atan2(eX, eY)))));
        }
    }

    // Helper function : Predict a Laser firing angle
    public double returnLaser(ScannedRobotEvent e)
    {

        // Null before the first updateLaserTargeting call.
        if (segmentHitOffsets != null)
        {
            if (segmentHitOffsets.size() > 0)
            {

                Double objFireAtOffset = (Double) segmentHitOffsets.get(gen.nextInt(segmentHitOffsets.size()));
                double fireAtOffset = objFireAtOffset.doubleValue();

                fireAtOffset *= eDirection;

                // A random stored offset, scaled by direction, added to the bearing.
                return Math.toDegrees(Utils.normalRelativeAngle(absBearing + fireAtOffset));
            }
            else
            { // We don't have any Laser fire data for this segment
                // With no data the head-on angle is returned, while fireLaser falls back to linear
                // aim instead.
                return returnHeadOn(e);
            }
        }
        else
        {
            return returnHeadOn(e);
        }
    }

    // Helper fuction : Predict a Pattern Matching firing angle
    public double returnPattern(ScannedRobotEvent e, double power)
    {

        // paramOne and paramTwo hold the last match found, which may come from an earlier scan;
        // both start at 0, giving the plain bearing.
        double pmprednow = 0;
        // The same position-based choice of acos or asin folding as in returnCircular.
        if (getY() < enemyY)
        { // if robot is at a lower Y co-odrinate than the enemy
            // our QUADRANT 1
            pmprednow = Math.toDegrees(Math.asin(Math.sin(((paramOne - paramTwo) / eDist + absBearing))));
        }
        else
        { // we are going to be some kind of top quadrant

            if (getX() > enemyX)
            {// robot is at X coordinate higher than the enemy
                // our QUADRANT 3
                pmprednow = Math.toDegrees(Math.acos(Math.cos((((paramOne - paramTwo) / eDist + absBearing)))) * -1);
            }
            else
            {// Our Quadrant 4
                pmprednow = Math.toDegrees(Math.acos(Math.cos((((paramOne - paramTwo) / eDist + absBearing)))));
            }
        }
        // if the angle lies beyond the maximum escape angle you can not make it to that point
        // so shoot linearlly
        if ((Math.abs(pmprednow - Math.toDegrees(Utils.normalRelativeAngle(absBearing)))) > Math.toDegrees(Math
                .asin(systemMaxVelocity / (20 - 3.0 * power))))
        {
            // Beyond the maximum escape angle asin(8 / bullet speed) the enemy cannot get there,
            // so linear aim is used. Example: power 2 gives speed 14 and about 34.8 degrees.
            return returnLinear(e, absBearing, enemyX, enemyY);
        }
        else
        {
            return pmprednow;
        }

    }

    // Helper function : Predict a Guess Factor firing angle
    public double returnGuessFactor()
    {

        // In degrees in [-180, 180) for the virtual guns.
        return Math.toDegrees(Utils.normalRelativeAngle(absBearing + gfAngleOffset));

    }

    //Update targeting data
    public void updateLaserTargeting(ScannedRobotEvent e, double power)
    {

        // Update the direction of the enemy - approximately
        if (e.getVelocity() != 0)
        {
            // Same direction test as in onScannedRobot, done first so the new LaserBullet gets the
            // current value.
            if (Math.sin(e.getHeadingRadians() - absBearing) * e.getVelocity() < 0) eDirection = -1;
            else eDirection = 1;
        }

        // Retrieve the data for this segment
        segmentHitOffsets = (Vector) allHitOffsets[(int) e.getDistance() / 100];

        // New laser waves start from the head-on bearing.
        double headOnBearing = getHeadingRadians() + e.getBearingRadians();

        // Using the data we retrieved
        // create a new LaserBullet
        LaserBullet newBullet = new LaserBullet(getX(), getY(), headOnBearing, power, getTime(), eDirection,
                segmentHitOffsets);
        // One LaserBullet per tracked scan, holding the segment's offset list. Segments are 100
        // pixels each: 450 pixels gives segment 4.
        myBullets.add(newBullet);
        //Put all the bullets that have hit the enemy somewhere

        for (int i = 0; i < myBullets.size(); i++)
        {
            // After a removal i is stepped back so the next element is not skipped.
            LaserBullet currentWave = (LaserBullet) myBullets.get(i);
            if (currentWave.checkHit(enemyX, enemyY, getTime()))
            {
                myBullets.remove(currentWave);
                i--;
            }
        }
    }

    // Pattern Matching method
    //After analysing the event information we know now where to shoot
    public void updatePMTargeting(ScannedRobotEvent e, double power)
    { // the targeting now uses bullet referencing for accuracy

        // Lateral velocity, v * sin(heading - bearing), between -8 and 8. Example: bearing north,
        // enemy heading east at 8 gives +8.
        Double relVel = new Double(e.getVelocity() * Math.sin(e.getHeadingRadians() - absBearing));
        // Newest first, so the matcher reads it backwards.
        lastFew.insertElementAt(relVel, 0);

        double reldblVel = relVel.doubleValue();

        // Reads the newest sum, advances the index and inserts the new sum after it; the removal
        // at the end keeps arcLength at MAX_BUFFER_SIZE + 1 entries.
        double prevArcLength = ((Double) arcLength.get(historyIndex++)).doubleValue();
        arcLength.add(historyIndex, new Double(prevArcLength + reldblVel));

        // Restrict the pattern of velocities length to the maximum size we specify
        if (lastFew.size() > MAX_SEARCHES) lastFew.setSize(MAX_SEARCHES);

        // -1 means no match, which leaves paramOne and paramTwo unchanged.
        int index = -1;
        // lastFew is per instance, so matching starts only after 20 tracked scans in each round.
        if (lastFew.size() >= MAX_SEARCHES)
        { // We need MAX_SEARCHES elements to perform a search

            // Counts tries, each with a search key one symbol shorter.
            int tries = 0;
            StringBuffer search = new StringBuffer();

            // This is a blank buffer - usually will occur in the first round.
            if (fullPattern.length() > 0)
            {
                // Searches with the newest MAX_SEARCHES symbols first, dropping the oldest one per
                // try. The last try uses a single symbol. lastFew holds them newest first, so they
                // are appended from the end, oldest first as in fullPattern. lastIndexOf returns
                // the most recent match in the history.
                while (index == -1 && tries < MAX_SEARCHES)
                {
                    search.setLength(0);
                    for (int i = MAX_SEARCHES - tries - 1; i >= 0; i--)
                    {
                        Double currentVal = (Double) lastFew.get(i);
                        double doubVal = currentVal.doubleValue();
                        // The cast drops the fraction toward zero and keeps 16 bits, so negative
                        // speeds become high char codes.
                        search.append((char) doubVal);
                    }

                    // The most recent place in history where this sequence occurred.
                    index = fullPattern.lastIndexOf(search.toString());

                    tries++;
                }
            }

            if (index != -1)
            { // We have found a match !!

                // Moves index to the end of the matched run. Example: a 20-symbol match on the
                // first try at 500 gives 520, where arcLength holds the sum through the last
                // matched symbol.
                index += MAX_SEARCHES - (tries - 1);

                // Ticks a bullet needs to cover the current distance. Example: 420 pixels at power
                // 2 gives 30.
                int timeToHit = (int) Math.abs(e.getDistance() / (20 - 3.0 * power));

                // If the prediction runs past the end of history, index is pulled back to size -
                // timeToHit - 1 so that index + timeToHit is the last entry.
                if (index + timeToHit >= arcLength.size())
                {
                    index += arcLength.size() - index - timeToHit - 1;
                }

                // The difference from the sum at the match shows how far the enemy moved sideways
                // in timeToHit ticks after the match last time.
                Double convert = (Double) arcLength.get(index + timeToHit);
                paramOne = convert.doubleValue(); // parmone = the angle he will be going at

                convert = (Double) arcLength.get(index);
                // paramtwo TEMP = parone's angle -bearing offset needed for him to be at that angle
                paramTwo = convert.doubleValue();
            }
        }

        // We concatenate to the pattern the new pattern
        fullPattern.append((char) reldblVel);

        // Remove the first element from the pattern if it gets too large
        // Remember Pattern Matching is memory based
        if (historyIndex == MAX_BUFFER_SIZE - 1)
        {

            // At the cap the oldest symbol and its sum go together, so positions in fullPattern
            // and arcLength stay aligned, and the next scan writes at the same index again.
            fullPattern.delete(0, 1);
            arcLength.removeElementAt(0);
            historyIndex = MAX_BUFFER_SIZE - 2;
        }
        else
        {
            // Drops the trailing entry so the list stays the same length.
            arcLength.removeElementAt(arcLength.size() - 1);
        }
    }

    public void updateGFTargeting(ScannedRobotEvent e)
    {

        // Check to see if any waves hit the enemy
        // If it did, remove it from active waves
        for (int i = 0; i < waves.size(); i++)
        {
            // Advances our waves; one that reaches the enemy is removed and counted in wavesHit.
            WaveBullet currentWave = (WaveBullet) waves.get(i);
            if (currentWave.checkHit(enemyX, enemyY, getTime()))
            {
                // Stepping i back keeps the next wave from being skipped.
                waves.remove(currentWave);
                i--;
                // Static, so it counts over the whole match.
                wavesHit++;
            }
        }

        // Retrieve the stats for the current distance segment
        int[] currentStats = stats[(int) (e.getDistance() / 100)];
        // The wave is given its segment's bin array, the same one read for aiming below.
        WaveBullet newWave = new WaveBullet(getX(), getY(), absBearing, power, eDirection, getTime(), currentStats);
        // Starting at 15 and replacing only on a strictly larger count means ties go to guess
        // factor 0.
        int bestindex = 15;
        for (int i = 0; i < currentStats.length; i++)
            if (currentStats[bestindex] < currentStats[i]) bestindex = i;

        // Until 50 waves have hit, or against a stopped or close enemy, aim at guess factor 0
        if ((wavesHit < 50) || e.getVelocity() == 0 || e.getDistance() < 100) bestindex = 15;

        // This is the conversion
        double guessfactor = (double) (bestindex - (currentStats.length - 1) / 2) / ((currentStats.length - 1) / 2);
        // Guess factor is (bin - 15) / 15, so bin 24 gives 0.6; the offset is that share of the
        // maximum escape angle, on the side the enemy is moving.
        gfAngleOffset = eDirection * guessfactor * newWave.maxEscapeAngle();

        // place the data in the waves ("Memory")
        waves.add(newWave);
    }

    // Helper function to normalize a bearing to between +180 and -180
    // CHANGED - (angle % 360) to -360>x>360 NOT 0-360 what you would expect.
    private double normalRelativeAngle(double angle)
    {
        // Works in degrees. Examples: 350 gives -180 + 170 = -10; -200 gives 180 - 20 = 160; 540
        // gives 180.
        double relativeAngle = angle % 360;
        if (relativeAngle <= -180) return 180 + (relativeAngle % 180);
        else if (relativeAngle > 180) return -180 + (relativeAngle % 180);

        return relativeAngle;
    }
}
