/*
 * Feeds location and sonar readings into the native charts and schedules rebuilds through static
 * methods and static state shared by all callers. Readings accumulate in one ChartAlteration
 * guarded by alterationLock. recordMeasurements starts a ChartBuilder over it once enough time has
 * passed, and buildListener restarts that timer when a build finishes. Loading, clearing and plain
 * rebuilds each run as a ChartBuilder whose task does the work, while grid edits go through
 * gridLock.
 */
package eu.eldenia.data.map.bathimetry;

import android.content.ContentResolver;
import android.location.Location;
import android.net.Uri;

import eu.eldenia.data.couchbase.DeeperCouchbase;
import eu.eldenia.data.couchbase.document.DocSession;
import eu.eldenia.data.service.task.AsyncRequest;
import eu.eldenia.data.sql.model.IceHolesGroup;
import eu.eldenia.data.sql.session.SessionRecorder;

import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChartingUtils {
  /**
   * Guards alteration while readings are added or cleared.
   */
  public static final Object alterationLock = new Object();
  /**
   * Serialises native grid edits made through this class.
   */
  public static final Object gridLock = new Object();
  private static ChartAlteration alteration;
  /**
   * Time of the last build that took a positive duration, or of the first reading; rebuilds wait 2
   * s from it.
   */
  private static long alterationStart;
  /**
   * Time of the first reading added to an empty alteration; rebuilds wait 1 s from it.
   */
  private static long alterationLast;
  private static Location lastLocation;

  public static void updateLocation(ChartRenderer renderer, SessionRecorder recorder, DeeperCouchbase db, Location location) {
    if (location == null) {
      return;
    }

    // A fix at exactly the same coordinates as the last accepted one is dropped, whatever its time
    // or accuracy.
    if (lastLocation != null && lastLocation.getLatitude() == location.getLatitude()
        && lastLocation.getLongitude() == location.getLongitude()) {
      return;
    }
    recordMeasurements(renderer, recorder, location.getTime(), null, db, location);
    lastLocation = location;
  }

  public static void updateSonar(ChartRenderer renderer, SessionRecorder recorder,
      long time, float depth, byte kind, float intensity, boolean valid) {
    recordMeasurements(renderer, recorder, time, new SonarMeasurements(depth, kind, intensity, valid), null, null);
  }

  public static final float[] unitScale = {1.0f, 1.0f};

  /**
   * Pending readings are dropped first. A renderer-less build then runs a task that clears the
   * native chart and its loaded URI set.
   */
  public static void clearChart(final int chartId){
    synchronized (alterationLock){
      if (alteration != null){
        alteration.clear();
      }
    }
    new ChartBuilder(buildListener, chartId, null, () -> clearChartData(chartId)).build();
  }

  /**
   * A task that changes nothing, so buildChart only rebuilds chart 0 from the data already
   * present.
   */
  private static Callable<Boolean> alwaysTrueTask = () -> true;

  private static Boolean clearChartData(int chartId) throws Exception {
    Charting.clear(chartId);
    loadedUriSets[chartId].clear();
    return true;
  }

  public static void buildChart(ChartRenderer renderer){
    new ChartBuilder(buildListener, 0, renderer, alwaysTrueTask).build();
  }

  public static void setGridSize(final int id, final int size) {
    synchronized (gridLock) {
      Charting.setGridSize(id, size);
    }
  }

  /**
   * One set per chart id, so only ids 0 and 1 have a set; clearChartData indexes it directly.
   */
  public static final HashSet<Uri>[] loadedUriSets = new HashSet[] { new HashSet<Uri>(), new HashSet<Uri>() };

  public static void loadChart(DeeperCouchbase db, ContentResolver cr, DocSession docSession,
      int chartId, ChartRenderer renderer, int sonarModeType, AtomicBoolean cancelled, OnBathimetryLoadedListener loadedListener) {
    ChartLoader loader = new ChartLoader(db, cr, docSession, sonarModeType, cancelled, chartId);
    // The loader is the build task and also supplies the path and ice-hole groups that onLoaded
    // reads.
    new ChartBuilder((ChartBuilder cb)
        -> onLoaded(cancelled, chartId, renderer, loader, loadedListener, cb), chartId, renderer, loader).build();
  }

  /**
   * Does nothing after cancellation. Chart 1 gets the travel path. In sonar mode 1 the ice holes
   * are replaced, and for chart 0 the last group in the list is activated. The listener is told
   * last.
   */
  private static void onLoaded(AtomicBoolean cancelled, int chartId, ChartRenderer renderer, ChartLoader loader, OnBathimetryLoadedListener loadedListener, ChartBuilder cb) {
    if (!cancelled.get()) {
      if (chartId == 1) {
        if (renderer != null && loader != null) {
          renderer.setTravelPath(loader.getTravelPath());
        }
      }
      if (renderer != null && renderer.getSonarMode() == 1) {
        renderer.setIceHoles(loader.getIceHoleGroups());
        if (chartId == 0 && !loader.getIceHoleGroups().isEmpty()) {
          renderer.showGroupById(loader.getIceHoleGroups().get(loader.getIceHoleGroups().size() - 1).getFirstTime());
        }
      }
      if (loadedListener != null) {
        loadedListener.onBathimetryLoadFinished();
      }
    }
  }

  public static Location getLastLocation() {
    return lastLocation;
  }

  private static AsyncRequest.OnCompleteListener<ChartBuilder> buildListener = new AsyncRequest.OnCompleteListener<ChartBuilder>(){
    public void onAsyncRequestCompleted(ChartBuilder data){
      recordBuildTime(data);
    }

    // Keeps the durations of the last 10 builds.
    private MovingAverage buildTimes = new MovingAverage(10);

    public void recordBuildTime(ChartBuilder chartBuilder) {
      // A zero duration leaves the rebuild timer unchanged.
      if (chartBuilder.getDuration() > 0){
        alterationStart = System.nanoTime();
        buildTimes.add(chartBuilder.getDuration());
      }
    }
  };

  //utils
  private static void recordMeasurements(ChartRenderer renderer, SessionRecorder recorder,
      long time, SonarMeasurements sonarMeasurements, DeeperCouchbase db, Location location){
    /*
    the chart is only rebuilt after some time has passed
    */
    long now = System.nanoTime();
    // Readings are stored even when no build follows.
    synchronized (alterationLock){
      if (alteration == null){
        alteration = new ChartAlteration();
        alterationStart = now;
      }
      if (alteration.isEmpty()) {
        alterationLast = now;
      }
      if(location != null) {
        alteration.addLocation(recorder, db, location);
      }
      if (sonarMeasurements != null) {
        alteration.addMeasurements(recorder, time, sonarMeasurements);
      }
    }
    // Without a renderer the readings are only accumulated.
    if (renderer == null){
      return;
    }

    // Example: a build ends at t=0 and a reading at t=1.5 s sets alterationLast. At t=2.1 s, 2.1≥2
    // but 0.6<1, so it waits; at t=2.6 s a build starts.
    if (now - alterationStart < TimeUnit.SECONDS.toNanos(2)){
      return;
    }
    if (now - alterationLast < TimeUnit.SECONDS.toNanos(1)){
      return;
    }
    new ChartBuilder(buildListener, 0, renderer, alteration).build();
  }

  public static void alterChart(double latitude, double longitude, float depth){
    synchronized (gridLock){
      // Writes straight into chart 0 under gridLock, bypassing the pending alteration and the
      // rebuild timer.
      Charting.alterChart(0, latitude, longitude, depth, (byte)2, 0, false);
    }
  }
}
