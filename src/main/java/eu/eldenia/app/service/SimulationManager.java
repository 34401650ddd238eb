/*
 * Starts and stops a replayed sonar session. It picks a recording asset by sonar mode and depth
 * range, resets charting and the shared SonarSession, and runs a SimulationFileService on that
 * recording. At most one file service is active, because start stops the previous one first.
 * Getters fall back to defaults while no service is running.
 */
package eu.eldenia.app.service;

import android.content.Context;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;

import com.crashlytics.android.Crashlytics;
import com.elvishew.xlog.XLog;
import com.lanreren.deeper.communication.DeeperController;

import eu.eldenia.data.map.bathimetry.ChartingUtils;
import eu.eldenia.data.sql.session.SonarModeUtils;
import eu.eldenia.data.sql.session.SonarSession;

public class SimulationManager {


    private SimulationFileService fileService;

    /**
     * Maps each sonar mode to asset names indexed by depth range. Modes 1 and 2 share the wifi
     * recordings, and mode 3 has only index 0.
     */
    public static final ArrayMap<Integer, SparseArray> recordingFiles = new ArrayMap<Integer, SparseArray>(4) {{
        put(0, new SparseArray<String>(3) {{
            append(0, "recording.csv");
            append(1, "recording_ice.csv");
            append(2, "recording_boat.csv");
        }});
        put(1, new SparseArray<String>(4) {{
            append(0, "recording_wifi.csv");
            append(1, "recording_wifi_ice.csv");
            append(2, "recording_wifi_boat.csv");
            append(3, "recording_wifi_onshore.csv");
        }});
        put(2, new SparseArray<String>(4) {{
            append(0, "recording_wifi.csv");
            append(1, "recording_wifi_ice.csv");
            append(2, "recording_wifi_boat.csv");
            append(3, "recording_wifi_onshore.csv");
        }});
        put(3, new SparseArray<String>(1) {{
            append(0, "recording.csv");
        }});
    }};

    /**
     * An unknown depth range makes SparseArray.get return null and toString throw, which falls
     * back to index 0; for example, mode 0 with depth range 5 gives recording.csv.
     */
    public static String getFileName(int mode, int depthRange) {
        String fileName;
        try {
            fileName = recordingFiles.get(mode).get(depthRange).toString();
        } catch (NullPointerException ex) {
            Crashlytics.logException(ex);
            XLog.e("Simulation file not found!");
            fileName = recordingFiles.get(mode).get(0).toString();
        }
        return fileName;
    }

    private void startFileService(Context application, Handler handler, int mode, int depthRange) {
        String fileName = getFileName(mode, depthRange);
        // Depth range 1 replays at 8 signals per second with frequency 1 and no filter; any other
        // range uses 30, 18 and the filter.
        boolean lowFrequency = depthRange == 1;
        float sampleRate = lowFrequency ? 8.0f : 30.0f;

        fileService = new SimulationFileService(application, sampleRate);
        fileService.start(fileName, lowFrequency ? 1 : 18, !lowFrequency, handler);
        // Mode 3 leaves the session's depth threshold unchanged.
        if (mode != 3) {
            SonarSession.getInstance().setDepthThreshold(fileService.getFrequency());
        }
    }

    public void stop() {
        if (fileService != null) {
            fileService.stop();
            fileService = null;
        }
        SonarSession.getInstance().stop();
    }

    public void start(Context application, Handler handler, int mode, int depthRange) {
        // Stopping first leaves at most one reader thread. The session is started before the file
        // thread, which restarts it through the handler once the asset opens.
        stop();
        ChartingUtils.setGridSize(0, SonarModeUtils.INSTANCE.getMaxDepthForMode(depthRange));
        SonarSession sonarSession = SonarSession.getInstance();
        sonarSession.start(mode);
        sonarSession.setWindowMinutes(2);
        startFileService(application, handler, mode, depthRange);
    }

    public void startSimulationSession(Context application, Handler handler, int mode, int depthRange) {
        start(application, handler, mode, depthRange);
    }

    /**
     * Defaults while idle are Float.MIN_VALUE for temperature, null for the path and 5 for
     * frequency.
     */
    public float getTemperature() {
        return fileService != null && fileService.isRunning() ? fileService.getTemperature() : Float.MIN_VALUE;
    }

    public String getFilePath() {
        return fileService != null && fileService.isRunning() ? fileService.getPath() : null;
    }

    public int getFrequency() {
        return fileService != null && fileService.isRunning() ? fileService.getFrequency() : 5;
    }

    public void setImaging(DeeperController.Imaging imaging) {
        if (fileService != null) {
            fileService.setBasicImaging(imaging == DeeperController.Imaging.Basic);
        }
    }
}
