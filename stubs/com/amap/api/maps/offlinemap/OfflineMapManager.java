// Stands in for AMap's com.amap.api.maps.offlinemap.OfflineMapManager: the map server's province and
// city list comes from the class-path file amap/offlinemap.json; a download writes the city's map
// file into the download folder in steps on a worker thread and reports each step to the listener
// on the main thread. A city counts as downloaded while its finished file is in that folder.
package com.amap.api.maps.offlinemap;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OfflineMapManager {

    public interface OfflineMapDownloadListener {
        /** status: an OfflineMapStatus value; completeCode: 0 to 100; downName: the city. */
        void onDownload(int status, int completeCode, String downName);
    }

    private static final String CITY_LIST = "amap/offlinemap.json";
    private static final int STEPS = 10;

    private final String dir;
    private final OfflineMapDownloadListener listener;
    private final ArrayList<OfflineMapProvince> provinces = new ArrayList<OfflineMapProvince>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    // One download at a time; the others wait their turn.
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private boolean destroyed;

    /** dir: the folder the maps go to ("" when there is no storage: every download then fails). */
    public OfflineMapManager(String dir, OfflineMapDownloadListener listener) {
        this.dir = dir;
        this.listener = listener;
        try {
            JSONArray list = new JSONObject(read(CITY_LIST)).getJSONArray("provinces");
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                OfflineMapProvince province = new OfflineMapProvince(p.getString("name"));
                JSONArray cities = p.getJSONArray("cities");
                for (int j = 0; j < cities.length(); j++) {
                    JSONObject c = cities.getJSONObject(j);
                    OfflineMapCity city = new OfflineMapCity(c.getString("name"), c.getString("code"),
                            c.getLong("size"));
                    if (mapFile(city).exists()) {
                        city.state = OfflineMapStatus.SUCCESS;
                        city.completeCode = 100;
                    }
                    province.cities.add(city);
                }
                provinces.add(province);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("offline map city list " + CITY_LIST, e);
        }
    }

    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        return provinces;
    }

    /** The cities whose map is in the download folder. */
    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        ArrayList<OfflineMapCity> done = new ArrayList<OfflineMapCity>();
        for (OfflineMapProvince province : provinces) {
            for (OfflineMapCity city : province.cities) {
                if (mapFile(city).exists()) {
                    done.add(city);
                }
            }
        }
        return done;
    }

    /** Queues the city's download; a city already queued, loading or downloaded is left alone. */
    public void downloadByCityName(String cityName) {
        final OfflineMapCity city = findCity(cityName);
        if (city == null || city.state == OfflineMapStatus.WAITING
                || city.state == OfflineMapStatus.LOADING || city.state == OfflineMapStatus.SUCCESS) {
            return;
        }
        city.state = OfflineMapStatus.WAITING;
        report(city, OfflineMapStatus.WAITING, 0);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                download(city);
            }
        });
    }

    /** Stops the downloads; the listener hears nothing more. */
    public void destroy() {
        destroyed = true;
        worker.shutdownNow();
        handler.removeCallbacksAndMessages(null);
    }

    private void download(OfflineMapCity city) {
        File done = mapFile(city);
        File part = new File(done.getPath() + ".part");
        byte[] buffer = new byte[64 * 1024];
        try {
            if (dir.length() == 0) {
                throw new IOException("no storage for offline maps");
            }
            OutputStream out = new FileOutputStream(part);
            try {
                long written = 0;
                for (int step = 1; step <= STEPS; step++) {
                    long end = city.size * step / STEPS;
                    while (written < end) {
                        int n = (int) Math.min(buffer.length, end - written);
                        out.write(buffer, 0, n);
                        written += n;
                    }
                    if (Thread.currentThread().isInterrupted()) {
                        throw new IOException("download stopped");
                    }
                    report(city, OfflineMapStatus.LOADING, step * 100 / STEPS);
                }
            } finally {
                out.close();
            }
            if (!part.renameTo(done)) {
                throw new IOException("cannot write " + done);
            }
            report(city, OfflineMapStatus.SUCCESS, 100);
        } catch (IOException e) {
            part.delete();
            report(city, OfflineMapStatus.ERROR, 0);
        }
    }

    /** Sets the city's state and tells the listener, on the main thread. */
    private void report(final OfflineMapCity city, final int status, final int completeCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                city.state = status;
                city.completeCode = completeCode;
                listener.onDownload(status, completeCode, city.name);
            }
        });
    }

    private OfflineMapCity findCity(String cityName) {
        for (OfflineMapProvince province : provinces) {
            for (OfflineMapCity city : province.cities) {
                if (city.name.equals(cityName)) {
                    return city;
                }
            }
        }
        return null;
    }

    private File mapFile(OfflineMapCity city) {
        return new File(dir, city.code + ".dat");
    }

    private static String read(String resource) throws IOException {
        InputStream in = OfflineMapManager.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            throw new IOException("missing " + resource);
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
