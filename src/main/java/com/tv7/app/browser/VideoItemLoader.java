/*
 * Fetches the loader's URL on a background thread and turns each object of the body's "videos"
 * array into a MediaItem, copying its JSON fields into a Bundle that MediaItem.fromBundle reads
 * with defaults. Each start forces a new fetch and each stop cancels the one in flight, so no
 * earlier result is reused.
 */
package com.tv7.app.browser;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.tv7.app.utils.HttpHandler;
import com.tv7.app.utils.MediaItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loads one page of a video list from the channel API: {"videos": [{...}, ...]}, each entry keyed
 * as MediaItem's Bundle. A failed request or a body that does not parse gives an empty list.
 */
public class VideoItemLoader extends AsyncTaskLoader<List<MediaItem>> {

    private static final String KEY_VIDEOS = "videos";

    private final String mUrl;

    public VideoItemLoader(Context context, String url) {
        super(context);
        mUrl = url;
    }

    @Override
    public List<MediaItem> loadInBackground() {
        List<MediaItem> items = new ArrayList<>();
        // makeServiceCall gives null on a thrown error or on a status of 400 or more.
        String jsonStr = new HttpHandler().makeServiceCall(mUrl);
        if (jsonStr == null) {
            return items;
        }
        try {
            JSONArray videos = new JSONObject(jsonStr).getJSONArray(KEY_VIDEOS);
            for (int i = 0; i < videos.length(); i++) {
                items.add(MediaItem.fromBundle(toBundle(videos.getJSONObject(i))));
            }
        } catch (JSONException e) {
            // Drops the entries parsed before the failing one, so a page is all or nothing.
            items.clear();
        }
        return items;
    }

    /**
     * Keeps Boolean and Integer values as they are, turns arrays into string lists and stores any
     * other value as text, so fromBundle's getInt reads "duration": 15 as 15 but 15.5 as 0.
     */
    private static Bundle toBundle(JSONObject video) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator<String> keys = video.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = video.get(key);
            if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof JSONArray) {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    list.add(((JSONArray) value).getString(i));
                }
                bundle.putStringArrayList(key, list);
            } else if (value != JSONObject.NULL) {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
