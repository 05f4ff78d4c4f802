package melromex;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import robocode.AdvancedRobot;
import robocode.ScannedRobotEvent;

public class EnemyWaveMgr{

  // where I store my EnemyWaves while they're traveling
  List wavesInAir = new ArrayList();

  // Avalaible segmentation levels
  // 0=no segmentation,1=accel,2=nearwalls+accel
  // 3=lateralvel+nearwalls+accel, 4=switchtime+lateralvel+nearwalls+accel
  // really I should create new classes or something else for this, multi-dimensional
  // array sure makes things ugly
  static int segmentationLevel = 0;

  // unsegmented visitcounts
  static double[] allStats = new double[31];

  // segmented by accel
  static double[][] segmentedStats1 = new double[5][31];

  // segmented by accel,nearwalls
  static double[][][] segmentedStats2 = new double[3][5][31];

  // segmented by lateralvel,accel,nearwalls
  static double[][][][] segmentedStats3 = new double[17][3][5][31];

  // segmented by switchtime,lateralvel,accel,nearwalls
  static double[][][][][] segmentedStats4 = new double[10][17][3][5][31];

  static final int NUM_LINES = 3; // number of lines for the gun to choose from
  static final int TOTAL_SEGMENTS = 4; // number of segmentation levels (including none)

  // the below are enemy gun variables, not inherent to my wave at all
  static final double ROLL_WEIGHT = 0.03; // how much each passed wave raises the weight of new data
  static boolean USE_EMPTY_WAVE_DATA = true;

  // is my enemywave going clockwise or anticlockwise (as far as the robot sees)?
  int direction;

  // what's the guessfactor a bullet would hit at?
  int ind;
  int currInd; // latest index

  int bulletsInAir;
  static int numPassed;
  boolean hasPassed;

  double lastHitBearing = -1000; // the last seen opposBearing of us versus the enemy

  public void updateEnemyWaveMgr(double x, double y, long time, AdvancedRobot robot, ScannedRobotEvent e, double acceleration, double battlefieldheight, double battlefieldwidth, long timesinceswitch, int currentIndex){
    if (wavesInAir.size() > 0){
      for(int i = 0; i < wavesInAir.size(); i++){
        EnemyWave currentWave = (EnemyWave)wavesInAir.get(i);
        ind = currentWave.checkHit(x,y,time);
        if(ind != -1) { // they're in the air and they hit
          // record their hit ind
          currInd = ind;
          if (currentWave.hasBullet){
            hasPassed = true;
            numPassed++;
          }
          else if(USE_EMPTY_WAVE_DATA){
            numPassed++;
          }

          this.onHitByWave(currentWave, ind);
          wavesInAir.remove(currentWave);
          // remove() shifts later waves left by one, so step back or the wave after this one is
          // skipped this tick.
          i--;
        }
      }
    }
  }
  public void addWave(ScannedRobotEvent e, AdvancedRobot robot, double power, double dist, double absBearing, double opposBearing, double ex, double ey, long time, double headRad, double velocity,double acceleration,double battlefieldwidth, double battlefieldheight,long timesinceswitch,boolean bulletCarrying){
    // An enemy at zero energy adds no wave.
    if (e.getEnergy() == 0){
      return;
    }
    // When velocity is 0 the previous direction is kept.
    if(velocity!=0)
      if(Math.sin(headRad-absBearing)*velocity<0)
        direction = -1;
      else
        direction = 1;

    double[] statsarray;

    // The stats array follows the current segmentationLevel at the moment the wave is added.
    statsarray = allStats;
    if (segmentationLevel == 1){
      statsarray = segmentedStats1[getAccelSegment(acceleration)];
    }
    else if (segmentationLevel == 2){
      statsarray = segmentedStats2[getNearWallSegment(robot,battlefieldwidth,battlefieldheight)][getAccelSegment(acceleration)];
    }
    else if (segmentationLevel == 3){
      statsarray = segmentedStats3[getLateralVelSegment(robot, e)][getNearWallSegment(robot, battlefieldwidth,battlefieldheight)][getAccelSegment(acceleration)];
    }
    else if (segmentationLevel == 4){
      statsarray = segmentedStats4[getSwitchTimeSegment(timesinceswitch)][getLateralVelSegment(robot,e)][getNearWallSegment(robot,battlefieldwidth,battlefieldheight)][getAccelSegment(acceleration)];
    }

    // All four segment indexes are stored whatever the current level, so a finished wave can
    // update every table. Order is accel, near wall, lateral velocity, switch time; the tables
    // take them in reverse.
    int[] segmentLoc = new int[4];
    segmentLoc[0] = getAccelSegment(acceleration);
    segmentLoc[1] = getNearWallSegment(robot, battlefieldwidth,battlefieldheight);
    segmentLoc[2] = getLateralVelSegment(robot, e);
    segmentLoc[3] = getSwitchTimeSegment(timesinceswitch);
    EnemyWave newWave = new EnemyWave(ex, ey, dist, absBearing, opposBearing, power,this.direction, time, statsarray, segmentLoc, bulletCarrying);
    // Add the new wave to the array
    wavesInAir.add(newWave);
  }
  /**
   * The caller supplies the stats array and segment location; this overload has no zero-energy
   * check.
   */
  public void addWave(ScannedRobotEvent e, AdvancedRobot robot, double power, double dist, double absBearing, double opposBearing, double ex, double ey, long time, double headRad, double velocity,double acceleration,double battlefieldwidth, double battlefieldheight,long timesinceswitch,boolean bulletCarrying,double[] statsarray,int[] segmentLoc){
    if(velocity!=0)
      if(Math.sin(headRad-absBearing)*velocity<0)
        direction = -1;
      else
        direction = 1;

    EnemyWave newWave = new EnemyWave(ex, ey, dist, absBearing, opposBearing, power,this.direction, time, statsarray, segmentLoc, bulletCarrying);
    // Add the new wave to the array
    wavesInAir.add(newWave);
  }
  /**
   * Only waves carrying a bullet are returned. The result is null, not an empty array, when none
   * are found; bulletsInAir is recounted on every call.
   */
  public EnemyWave[] getClosest(){
    bulletsInAir = 0;
    List returnList = new ArrayList();
    if (wavesInAir.size()>0){
      EnemyWave thisWave;
      boolean foundWave = false;
      for(int i = 0; i < wavesInAir.size(); i++){
        thisWave = (EnemyWave)wavesInAir.get(i);
        if(thisWave.hasBullet){ // if it's a real bullet
          foundWave = true;
          returnList.add(thisWave);
          bulletsInAir++;
        }
      }
      EnemyWave[] returnVals = new EnemyWave[returnList.size()];
      returnVals = (EnemyWave[])returnList.toArray(returnVals);
      return (foundWave ? returnVals : null);
    }
    else{
      return null;
    }
  }
  public Line2D.Double[][] getExpectedHitPoints(){
    EnemyWave[] allBullets = getClosest();
    if (allBullets==null){
      return null;
    }

    // an array of all bullets, each with escape vectors
    Line2D.Double[][] allPoints = new Line2D.Double[allBullets.length][NUM_LINES];

    for(int a = 0; a < allBullets.length; a++){ // for each bullet in the air
      EnemyWave closest = allBullets[a];
      // the escape vectors for this bullet
      Line2D.Double[] thePoints = new Line2D.Double[NUM_LINES];

      // set this for checking on checkLastHit()
      lastHitBearing = closest.opposBearing;

      /*** BEGIN FINDING BEST lines2draw VALUES ***/
      double bestVal = 0; // the best score we've seen
      // Entries never pushed stay 0, which maps to guess factor -1. Only strictly greater values
      // push, so ties keep the earlier index.
      int bestIndexes[]=new int[NUM_LINES];//index of the last 3 new maximums, the newest last
      // loop through all indexes

      for(int i = 0; i < allStats.length; i++){
        // if it's better, record this as the new max
        if(bestVal < allStats[i]){
          bestVal = allStats[i];

          for( int x = 0;x<2;x++)//push up the array,poping least 3rd element
            bestIndexes[x] = bestIndexes[x+1];
          bestIndexes[2] = i;//push in this new area
        }

      }
      /*** END FINDING BEST lines2draw VALUE ***/


      // this is the bearing we are going to rotate from to get the
      // lines2draw, it's based on which bullet
      double targetBearing = closest.startBearing;
      double angleOffset;
      for( int x = 0;x<NUM_LINES;x++){
        if(bestIndexes[x]!=-1)
          angleOffset = closest.direction * ((double)(bestIndexes[x] - (allStats.length - 1)/2)/((allStats.length - 1)/2)) * closest.maxEscapeAngle();
        else
          angleOffset = 0;
        // calculate lines2draw based on those rotations
        double hitX = closest.startx + 1400 * Math.sin(targetBearing+angleOffset);
        double hitY = closest.starty + 1400 * Math.cos(targetBearing+angleOffset);
        Line2D.Double thisPoint = new Line2D.Double(closest.startx, closest.starty, hitX, hitY);

        thePoints[x] = thisPoint;

      }
      allPoints[a] = thePoints;
    }
    // finally, return all the escape vectors
    return allPoints;
  }
  public LineValPair[][] getAllBulletVectors(){
    EnemyWave[] allBullets = getClosest();
    if (allBullets==null){
      return null;
    }

    // an array of all bullets, each with escape vectors
    LineValPair[][] allPoints = new LineValPair[allBullets.length][allStats.length];

    for(int a = 0; a < allBullets.length; a++){ // for each bullet in the air
      EnemyWave closest = allBullets[a];
      // the escape vectors for this bullet
      LineValPair[] thePoints = new LineValPair[allStats.length];

      // set this for checking on checkLastHit()
      lastHitBearing = closest.opposBearing;

      // this is the bearing we are going to rotate from to get the
      // lines2draw, it's based on which bullet
      double targetBearing = closest.startBearing;

      for( int x = 0;x<allStats.length;x++){
        // this is the angle we're going to rotate, maxEscapeAngle is the most left
        // we could possible bullet go, this guy rotates it to one of the
        // statistical points (and always on the correct side of the target)
        double guessfactor = (double)(x - (allStats.length - 1)/2)/((allStats.length - 1)/2);
        double angleOffset = closest.direction * guessfactor * closest.maxEscapeAngle();

        // calculate lines2draw based on those rotations
        double hitX = closest.startx + 1400 * Math.sin(targetBearing+angleOffset);
        double hitY = closest.starty + 1400 * Math.cos(targetBearing+angleOffset);
        Line2D.Double thisPoint = new Line2D.Double(closest.startx, closest.starty, hitX, hitY);

        // Value is the wave's own returnSegment smoothed and then truncated to int.
        LineValPair thisVal = new LineValPair(thisPoint,(int)smoothedVisits(closest,x));
        thePoints[x] = thisVal;
      }
      allPoints[a] = thePoints;
    }
    // finally, return all the escape vectors
    return allPoints;
  }
  //highest visits for index in allStats
  public double getBestIndexVal(){
    int bestIndex = 0;

    for(int i = 0;i < allStats.length;i++){
      if(allStats[i]>allStats[bestIndex])
        bestIndex = i;
    }
    return allStats[bestIndex];
  }
  public double getBestIndexVal(double[] segvalues){
    int bestIndex = 0;
    for(int i = 0;i < segvalues.length;i++){
      if(segvalues[i]>segvalues[bestIndex])
        bestIndex = i;
    }

    return segvalues[bestIndex];
  }
  public void onHitByBullet(AdvancedRobot robot, ScannedRobotEvent e, double acceleration, double battlefieldheight, double battlefieldwidth, long timesinceswitch, int currentIndex, int segmentLevel){
    //if we pass in a negative level, use latest segmentation level
    if(segmentLevel == -1)
      segmentLevel = segmentationLevel;

    // Runs i = 0..TOTAL_SEGMENTS inclusive, so all five levels, allStats included, get the same
    // bin raised once.
    for(int i=0;i<=TOTAL_SEGMENTS;i++){
      double[] currSegment = getCurrentSegment(robot, e, acceleration, battlefieldheight, battlefieldwidth, timesinceswitch, i);
      currSegment[currentIndex] += 100 * (robot.getRoundNum()+1) * (1+ROLL_WEIGHT*numPassed);
    }
    // Each getBestSegmentLevel call rescans about 87,000 bins, and up to three calls happen here.
    if(segmentationLevel != getBestSegmentLevel()){
      System.out.println("Switching to segmentation level "+getBestSegmentLevel());
      segmentationLevel = getBestSegmentLevel();
    }
  }
  public void onHitByWave(AdvancedRobot robot, ScannedRobotEvent e, double acceleration, double battlefieldheight, double battlefieldwidth, long timesinceswitch, int currentIndex, int segmentLevel){
    // With empty-wave data off, nothing is recorded.
    if(!USE_EMPTY_WAVE_DATA)
      return;

    //if we pass in a negative level, use latest segmentation level
    if(segmentLevel == -1)
      segmentLevel = segmentationLevel;

    for(int i=0;i<=TOTAL_SEGMENTS;i++){
      double[] currSegment = getCurrentSegment(robot, e, acceleration, battlefieldheight, battlefieldwidth, timesinceswitch, i);
      currSegment[currentIndex] += (1+ROLL_WEIGHT*numPassed);
    }
    if(segmentationLevel != getBestSegmentLevel()){
      System.out.println("Switching to segmentation level "+getBestSegmentLevel());
      segmentationLevel = getBestSegmentLevel();
    }
  }
  /**
   * Uses the segments saved when the wave was added, not the robot's state now. Each call adds
   * 1+0.03*numPassed, e.g. 4.0 after 100 passed waves, so newer data outweighs older.
   */
  public void onHitByWave(EnemyWave wave, int currentIndex){
    int[] loc = wave.segmentLocation;
    double val = 1+ROLL_WEIGHT*numPassed;

    //the following indexes shoud preserve where the wave was added
    allStats[currentIndex] += val;//allStats is always segmentLevel 0
    segmentedStats1[loc[0]][currentIndex] += val;
    segmentedStats2[loc[1]][loc[0]][currentIndex] += val;
    segmentedStats3[loc[2]][loc[1]][loc[0]][currentIndex] += val;
    segmentedStats4[loc[3]][loc[2]][loc[1]][loc[0]][currentIndex] += val;

    if(segmentationLevel != getBestSegmentLevel()){
      System.out.println("Switching to segmentation level "+getBestSegmentLevel());
      segmentationLevel = getBestSegmentLevel();
    }
  }
  public void onHitByBullet(AdvancedRobot robot, EnemyWave wave, int currentIndex){
    int[] loc = wave.segmentLocation;
    // A bullet hit weighs 100*(round+1) times a wave visit; e.g. round index 2 with numPassed 50
    // gives 100*3*2.5 = 750.
    double val = 100 * (robot.getRoundNum()+1) * (1+ROLL_WEIGHT*numPassed);

    //the following indexes shoud preserve where the wave was added
    allStats[currentIndex] += val;//allStats is always segmentLevel 0
    segmentedStats1[loc[0]][currentIndex] += val;
    segmentedStats2[loc[1]][loc[0]][currentIndex] += val;
    segmentedStats3[loc[2]][loc[1]][loc[0]][currentIndex] += val;
    segmentedStats4[loc[3]][loc[2]][loc[1]][loc[0]][currentIndex] += val;

    if(segmentationLevel != getBestSegmentLevel()){
      System.out.println("Switching to segmentation level "+getBestSegmentLevel());
      segmentationLevel = getBestSegmentLevel();
    }
  }
  public int getLateralVelSegment(AdvancedRobot robot, ScannedRobotEvent e){
    // The rounded value is offset by 8 into 0..16, the 17 lateral slots. There is no clamp, so
    // this relies on Robocode speeds staying within 8.
    return 8 + Math.round((float)(robot.getVelocity() * Math.sin(e.getHeadingRadians()-(e.getBearingRadians()+robot.getHeadingRadians()))));
  }
  public int getAccelSegment(double acceleration){
    // Rounded acceleration shifted by 2 and clamped to 0..4, e.g. -1.0 gives 1 and 3.0 gives 4.
    int accelseg = 2 + Math.round((float)acceleration);
    if (accelseg < 0)
      accelseg = 0;
    if (accelseg > 4)
      accelseg = 4;
    return accelseg;
  }
  public int getNearWallSegment(AdvancedRobot robot, double battlefieldwidth, double battlefieldheight){
    int nearwallsegment = 0;
    // Adds one for being within 200 of a side wall and one for top or bottom, so 0..2, with 2 in a
    // corner.
    if (robot.getX() < 200 | robot.getX() > battlefieldwidth-200){
      nearwallsegment++;
    }
    if (robot.getY() < 200 | robot.getY() > battlefieldheight-200){
      nearwallsegment++;
    }
    return nearwallsegment;
  }
  public int getSwitchTimeSegment(long timeSinceSwitch){
    // Clamped to 60 and then divided by 60, so only segment 0 (under 60 ticks) or 1 (60 or more)
    // comes out, e.g. 45 gives 0 and 75 gives 1.
    if(timeSinceSwitch > 60)
      timeSinceSwitch = 60;
    int timeSinceSwitchSeg = (int)(timeSinceSwitch/60.0);
    if(timeSinceSwitchSeg > 9) // safety
      timeSinceSwitchSeg = 9;
    return timeSinceSwitchSeg;
  }
  public double getCurrentSegmentVal(AdvancedRobot robot, ScannedRobotEvent e, double acceleration, double battlefieldheight, double battlefieldwidth, long timesinceswitch, int currentIndex, int segmentLevel){
    //if we pass in a negative level, use latest segmentation level
    if(segmentLevel == -1)
      segmentLevel = segmentationLevel;
    double[] currSegment = getCurrentSegment(robot, e, acceleration, battlefieldheight, battlefieldwidth, timesinceswitch, segmentLevel);
    return currSegment[currentIndex];
  }
  public double[] getCurrentSegment(AdvancedRobot robot, ScannedRobotEvent e, double acceleration, double battlefieldheight, double battlefieldwidth, long timesinceswitch,int segmentLevel){
    //if we pass in a negative level, use latest segmentation level
    if(segmentLevel == -1)
      segmentLevel = segmentationLevel;

    //advanced segmenting
    int lateralvelsegment = getLateralVelSegment(robot, e);
    int accelsegment = getAccelSegment(acceleration);
    int nearwallsegment = getNearWallSegment(robot, battlefieldwidth, battlefieldheight);
    int switchtimesegment = getSwitchTimeSegment(timesinceswitch);

    double currSegment[];
    // Any level other than 1..4, after -1 is resolved, falls back to allStats.
    if (segmentLevel == 1){
      currSegment = segmentedStats1[accelsegment];
    }
    else if(segmentLevel == 2){
      currSegment = segmentedStats2[nearwallsegment][accelsegment];
    }
    else if(segmentLevel == 3){
      currSegment = segmentedStats3[lateralvelsegment][nearwallsegment][accelsegment];
    }
    else if(segmentLevel == 4){
      currSegment = segmentedStats4[switchtimesegment][lateralvelsegment][nearwallsegment][accelsegment];
    }
    else{
      currSegment = allStats;
    }
    return currSegment;
  }

  int getSegmentLevel(){
    return segmentationLevel;
  }
  /*
    getBestSegmentLevel
    
    How this works:
    -Spit out highest segment level meeting requirements.
    -Requirement:
      -More than a set fraction of its bins hold nonzero values
  */  
  int getBestSegmentLevel(){
    /* First, find out if we have enough segmentLevel1 stats */
    int totalBins1 = 0;
    int binsFilled1 = 0;
    double maxBin1 = 0;
    //accel
    for(int a=0;a<segmentedStats1.length;a++){
      // Inner bounds come from element [0], so every sub-array is assumed to be the same size.
      for(int b=0;b<segmentedStats1[0].length;b++){
        totalBins1++;
        if(segmentedStats1[a][b] != 0){
          binsFilled1++;
          if( segmentedStats1[a][b] > maxBin1)
            maxBin1 = segmentedStats1[a][b];
        }
      }
    }

    /* segmentLevel2 arrays have been seen */
    int totalBins2 = 0;
    int binsFilled2 = 0;
    double maxBin2 = 0;
    //nearWalls,accel
    for(int a=0;a<segmentedStats2.length;a++){
      for(int b=0;b<segmentedStats2[0].length;b++){
        for(int c=0;c<segmentedStats2[0][0].length;c++){
          totalBins2++;
          if(segmentedStats2[a][b][c] != 0){
            binsFilled2++;
            if( segmentedStats2[a][b][c] > maxBin2)
              maxBin2 = segmentedStats2[a][b][c];
          }
        }
      }
    }

    /* segmentLevel3 arrays have been seen */
    int totalBins3 = 0;
    int binsFilled3 = 0;
    double maxBin3 = 0;
    //latVel,nearWalls,accel
    for(int a=0;a<segmentedStats3.length;a++){
      for(int b=0;b<segmentedStats3[0].length;b++){
        for(int c=0;c<segmentedStats3[0][0].length;c++){
          for(int d=0;d<segmentedStats3[0][0][0].length;d++){
            totalBins3++;
            if(segmentedStats3[a][b][c][d] != 0){
              binsFilled3++;
              if( segmentedStats3[a][b][c][d] > maxBin3)
                maxBin3 = segmentedStats3[a][b][c][d];
            }
          }
        }
      }
    }

    int totalBins4 = 0;
    int binsFilled4 = 0;
    double maxBin4 = 0;
    //switchTimes,latVel,nearWalls,accel
    for(int a=0;a<segmentedStats4.length;a++){
      for(int b=0;b<segmentedStats4[0].length;b++){
        for(int c=0;c<segmentedStats4[0][0].length;c++){
          for(int d=0;d<segmentedStats4[0][0][0].length;d++){
            for(int e=0;e<segmentedStats4[0][0][0][0].length;e++){
              totalBins4++;
              if(segmentedStats4[a][b][c][d][e] != 0){
                binsFilled4++;
                if( segmentedStats4[a][b][c][d][e] > maxBin4)
                  maxBin4 = segmentedStats4[a][b][c][d][e];
              }
            }
          }
        }
      }
    }

    if( binsFilled4 > 0.055*totalBins4 ){
      return 4;
    }
    else if(binsFilled3 > .30*totalBins3 ){
      return 3; //  latVel,nearWalls,accel
    }
    else if(binsFilled2 > .50*totalBins2 ){
      return 2; //  nearWalls,accel
    }
    else if( binsFilled1 > .75*totalBins1 ){
      return 1; //  accel
    }
    else{
      return 0;
    }
  }
  double smoothedVisits(int index){
    double smoothed = 0;

    // Neighbours count half, and edge bins get only one neighbour; e.g. bins 2,4,6 give the middle
    // 1+4+3 = 8.
    if(index>0)
      smoothed += allStats[index-1]/2.0;
    if(index < allStats.length - 1)
      smoothed += allStats[index+1]/2.0;
    smoothed += allStats[index];

    return smoothed;
  }
  double smoothedVisits(EnemyWave wave, int index){
    double smoothed = 0;

    if(index>0)
      smoothed += wave.returnSegment[index-1]/2.0;
    // Bounds come from allStats, so this relies on returnSegment having the same 31 slots.
    if(index < allStats.length - 1)
      smoothed += wave.returnSegment[index+1]/2.0;
    smoothed += wave.returnSegment[index];

    return smoothed;
  }
}
