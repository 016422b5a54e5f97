/*
 * Joins the recognized words of one dictation result into a single string.
 */
package com.ralsaza.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听写结果解析
 */
public class JsonParser {

    /**
     * The words of the result's "ws" array joined, each word its first candidate ("cw"); null
     * when the result is not dictation JSON.
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                // Only the first candidate of each word is used, so
                // ws=[{cw:[{w:"打"}]},{cw:[{w:"电话"}]}] gives "打电话". A word with an empty cw array
                // throws JSONException, and the whole result is then null.
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return text.toString();
    }
}
