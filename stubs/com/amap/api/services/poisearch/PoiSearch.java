// Stands in for AMap's search SDK (com.amap.api.services.poisearch.PoiSearch): the place (POI)
// search. AMap's search servers and key cannot be had, so the stand-in searches the data file
// amap/pois.csv (lines of city,citycode,name,address,latitude,longitude) for places in the query's
// city (by name or code; none given: every city) whose name or address holds the keyword; cities
// with other matches come back as suggestion cities. The answer comes on the main thread after
// searchPOIAsyn returns, with the code 1000 (success) or 1900 (the data cannot be read).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PoiSearch {
    private static final int SUCCESS = 1000;
    private static final int ERROR_DATA = 1900;
    private static final String DATA = "amap/pois.csv";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        /**
         * Never called in this stub, which has no search by ID; AMap's PoiSearch calls it with the
         * answer to searchPOIIdAsyn.
         */
        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private int pageNum;
        private int pageSize = 20;

        /** category: the kind of place; the data file has no kinds, so it narrows nothing. */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        /** The page to answer, from 0. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final Query searched = query;
        final OnPoiSearchListener answerTo = listener;
        // The posted task reads and searches the data file on the main thread itself, so a large
        // file holds up the UI; AMap's search does its work off the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                PoiResult result;
                try {
                    result = search(searched);
                } catch (IOException e) {
                    answerTo.onPoiSearched(null, ERROR_DATA);
                    return;
                }
                answerTo.onPoiSearched(result, SUCCESS);
            }
        });
    }

    private static PoiResult search(Query query) throws IOException {
        InputStream in = PoiSearch.class.getClassLoader().getResourceAsStream(DATA);
        if (in == null) {
            throw new IOException(DATA + " not found");
        }
        String keyword = query.keyword.toLowerCase(Locale.ROOT);
        String city = query.city == null ? "" : cityName(query.city);
        List<PoiItem> found = new ArrayList<PoiItem>();
        Map<String, Integer> otherCities = new LinkedHashMap<String, Integer>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split(",");
                if (!f[2].toLowerCase(Locale.ROOT).contains(keyword) && !f[3].toLowerCase(Locale.ROOT).contains(keyword)) {
                    continue;
                }
                if (city.isEmpty() || city.equals(cityName(f[0])) || city.equals(f[1])) {
                    found.add(new PoiItem(new LatLonPoint(Double.parseDouble(f[4]), Double.parseDouble(f[5])), f[2], f[3]));
                } else {
                    Integer count = otherCities.get(f[0]);
                    otherCities.put(f[0], count == null ? 1 : count + 1);
                }
            }
        }
        ArrayList<PoiItem> page = new ArrayList<PoiItem>();
        for (int i = query.pageNum * query.pageSize; i < found.size() && i < (query.pageNum + 1) * query.pageSize; i++) {
            page.add(found.get(i));
        }
        List<SuggestionCity> suggestions = new ArrayList<SuggestionCity>();
        for (Map.Entry<String, Integer> e : otherCities.entrySet()) {
            suggestions.add(new SuggestionCity(e.getKey(), e.getValue()));
        }
        return new PoiResult(query, page, suggestions);
    }

    /** A city's name without the trailing 市, so that 北京 and 北京市 are one city. */
    private static String cityName(String city) {
        return city.trim().replaceFirst("市$", "");
    }
}
