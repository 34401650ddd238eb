/*
 * Stand-in for the map SDK's PackageManager (its native library and the vendor's package server
 * are not here). It gets the package list and the package files over HTTP from the backend
 * stand-in, at the app's backend URL (NetworkUrls, set by the developer setting "backendUrl"):
 *   GET <base>/maps/packages       {"packages": [{"id", "version", "size", "names": ["Europe/Lithuania", ..]}]}
 *   GET <base>/maps/packages/{id}  the package file
 * The list is kept in the manager's folder (packages.json), a downloaded package as <id>.pkg.
 * Tasks run one at a time on the manager's thread and are reported to its listener, as in the SDK;
 * a negative priority pauses a download.
 */
package com.rallevia.packagemanager;

import android.app.ActivityThread;

import com.rallevia.utils.Handles;
import com.rallevia.utils.Log;

import eu.eldenia.data.preferencies.NetworkUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PackageManager {
    private final long handle = Handles.put(this);
    private final File folder;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "PackageManager");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private final Map<String, Integer> priorities = new ConcurrentHashMap<>();
    private volatile PackageInfoVector serverPackages = new PackageInfoVector();
    private volatile PackageManagerListener listener;

    /** A queued or running task on a package; it stops when another replaces it in jobs. */
    private static final class Job {
        final PackageInfo info;
        volatile PackageAction action;
        volatile float progress;

        Job(PackageInfo info, PackageAction action) {
            this.info = info;
            this.action = action;
        }
    }

    public PackageManager(String dataFolder) {
        folder = new File(dataFolder);
    }

    public static long getCPtr(PackageManager manager) {
        return manager == null ? 0 : manager.handle;
    }

    public static PackageManager swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
        return Handles.get(cPtr);
    }

    public boolean start() {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        File list = new File(folder, "packages.json");
        try {
            if (list.exists()) {
                serverPackages = parse(new String(readAll(new FileInputStream(list)), StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            Log.error("Package list unreadable: " + e);
        }
        return true;
    }

    public void setPackageManagerListener(PackageManagerListener listener) {
        this.listener = listener;
    }

    public PackageInfoVector getServerPackages() {
        return serverPackages;
    }

    public PackageInfoVector getLocalPackages() {
        PackageInfoVector local = new PackageInfoVector();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".pkg"));
        for (File file : files == null ? new File[0] : files) {
            String id = decode(file.getName().substring(0, file.getName().length() - 4));
            PackageInfo info = find(id);
            local.add(info != null ? info : new PackageInfo(id, 1, file.length(), id, Collections.singletonList(id)));
        }
        return local;
    }

    public PackageStatus getLocalPackageStatus(String id, int version) {
        Job job = jobs.get(id);
        if (job != null) {
            return new PackageStatus(job.action, priority(id) < 0, job.progress);
        }
        return file(id).exists() ? new PackageStatus(PackageAction.PACKAGE_ACTION_READY, false, 100) : null;
    }

    public boolean startPackageListDownload() {
        worker.execute(() -> {
            try {
                String json = new String(readAll(get("maps/packages")), StandardCharsets.UTF_8);
                PackageInfoVector list = parse(json);
                try (OutputStream out = new FileOutputStream(new File(folder, "packages.json"))) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                serverPackages = list;
                if (listener != null) {
                    listener.onPackageListUpdated();
                }
            } catch (IOException | JSONException e) {
                Log.error("Package list download failed: " + e);
                if (listener != null) {
                    listener.onPackageListFailed();
                }
            }
        });
        return true;
    }

    public boolean startPackageDownload(String id) {
        PackageInfo info = find(id);
        if (info == null) {
            return false;
        }
        Job job = new Job(info, PackageAction.PACKAGE_ACTION_WAITING);
        jobs.put(id, job);
        statusChanged(job);
        worker.execute(() -> download(job));
        return true;
    }

    public boolean startPackageRemove(String id) {
        PackageInfo info = find(id);
        Job job = new Job(info != null ? info : new PackageInfo(id, 1, 0, id, Collections.singletonList(id)),
                PackageAction.PACKAGE_ACTION_REMOVING);
        jobs.put(id, job);
        worker.execute(() -> {
            boolean removed = file(id).delete();
            jobs.remove(id, job);
            if (listener != null) {
                if (removed) {
                    listener.onPackageUpdated(id, job.info.getVersion());
                } else {
                    listener.onPackageFailed(id, job.info.getVersion(), PackageErrorType.PACKAGE_ERROR_TYPE_SYSTEM);
                }
            }
        });
        return true;
    }

    public void cancelPackageTasks(String id) {
        jobs.remove(id);
    }

    public void setPackagePriority(String id, int priority) {
        priorities.put(id, priority);
        Job job = jobs.get(id);
        if (job != null) {
            statusChanged(job);
        }
    }

    private void download(Job job) {
        String id = job.info.getPackageId();
        File part = new File(folder, file(id).getName() + ".part");
        try (InputStream in = jobs.get(id) == job ? get("maps/packages/" + encode(id)) : null;
             OutputStream out = new FileOutputStream(part)) {
            job.action = PackageAction.PACKAGE_ACTION_DOWNLOADING;
            long total = Math.max(1, job.info.getSize().longValue()), done = 0;
            byte[] buffer = new byte[16384];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                while (jobs.get(id) == job && priority(id) < 0) {
                    Thread.sleep(100);
                }
                if (jobs.get(id) != job) {
                    break;
                }
                out.write(buffer, 0, n);
                done += n;
                job.progress = Math.min(100f, 100f * done / total);
                statusChanged(job);
            }
        } catch (IOException | InterruptedException e) {
            part.delete();
            if (jobs.remove(id, job) && listener != null) {
                listener.onPackageFailed(id, job.info.getVersion(), PackageErrorType.PACKAGE_ERROR_TYPE_CONNECTION);
            }
            return;
        }
        if (jobs.get(id) != job) {
            part.delete();
            if (listener != null) {
                listener.onPackageCancelled(id, job.info.getVersion());
            }
        } else if (part.renameTo(file(id)) && jobs.remove(id, job) && listener != null) {
            listener.onPackageUpdated(id, job.info.getVersion());
        }
    }

    private void statusChanged(Job job) {
        String id = job.info.getPackageId();
        if (listener != null) {
            listener.onPackageStatusChanged(id, job.info.getVersion(),
                    new PackageStatus(job.action, priority(id) < 0, job.progress));
        }
    }

    private int priority(String id) {
        Integer priority = priorities.get(id);
        return priority == null ? 0 : priority;
    }

    private PackageInfo find(String id) {
        PackageInfoVector list = serverPackages;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPackageId().equals(id)) {
                return list.get(i);
            }
        }
        return null;
    }

    private File file(String id) {
        return new File(folder, encode(id) + ".pkg");
    }

    private static String encode(String id) {
        try {
            return URLEncoder.encode(id, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String name) {
        try {
            return URLDecoder.decode(name, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static InputStream get(String path) throws IOException {
        String base = NetworkUrls.INSTANCE.getApiUrl(ActivityThread.currentApplication());
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        if (connection.getResponseCode() != 200) {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
        }
        return connection.getInputStream();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static PackageInfoVector parse(String json) throws JSONException {
        PackageInfoVector list = new PackageInfoVector();
        JSONArray array = new JSONObject(json).getJSONArray("packages");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            String id = item.getString("id");
            List<String> names = new ArrayList<>();
            JSONArray values = item.optJSONArray("names");
            for (int j = 0; values != null && j < values.length(); j++) {
                names.add(values.getString(j));
            }
            list.add(new PackageInfo(id, item.optInt("version", 1), item.optLong("size"), names.isEmpty() ? id : names.get(0),
                    names.isEmpty() ? Collections.singletonList(id) : names));
        }
        return list;
    }
}
