/*
 * Holds one video entry and moves it to and from a Bundle. fromBundle fills every field and puts
 * "", 0 or an empty image list where a key is missing. toBundle writes each field back under the
 * same keys, so an item read back from its own Bundle has the same values. getTracks builds the
 * Cast subtitle track from the stored subtitle text.
 */
package com.tv7.app.utils;

import android.os.Bundle;

import com.google.android.gms.cast.MediaTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * One video of a list: a playable program, or a series (getPlay() false) that opens its episodes.
 * The Bundle keys are the keys of the channel API's video lists, so a list entry turned into a
 * Bundle reads back through fromBundle.
 */
public class MediaItem {

    private static final String KEY_TITLE = "title";
    private static final String KEY_SERIES_NAME = "series_name";
    /**
     * The names cross: the caption key fills subTitle, and the subtitle key below fills
     * localSubtitle.
     */
    private static final String KEY_CAPTION = "caption";
    private static final String KEY_FIRST_BROADCAST = "first_broadcast";
    private static final String KEY_EPISODE_NUMBER = "episode_number";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_IMAGES = "images";
    private static final String KEY_URL = "url";
    private static final String KEY_PNID = "pnid";
    private static final String KEY_SID = "sid";
    private static final String KEY_PLAY = "play";
    private static final String KEY_SUBTITLE = "subtitle";

    private String title;
    private String seriesName;
    private String subTitle;
    private String firstBroadcast;
    private int episodeNumber;
    private int duration;
    /**
     * Not null once fromBundle has run, so getImage fails only on a bad index.
     */
    private ArrayList<String> images;
    private String url;
    private String pnid;
    private String sid;
    private boolean play;
    private String localSubtitle;

    public String getTitle() {
        return title;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getFirstBroadcast() {
        return firstBroadcast;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    /**
     * In minutes, as the screens show it.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * An index past the end, including 0 on an empty list, throws IndexOutOfBoundsException.
     */
    public String getImage(int index) {
        return images.get(index);
    }

    public String getUrl() {
        return url;
    }

    public String getPnid() {
        return pnid;
    }

    public String getSid() {
        return sid;
    }

    public boolean getPlay() {
        return play;
    }

    public String getLocalSubtitle() {
        return localSubtitle;
    }

    /**
     * The tracks a Cast receiver gets: the item's WebVTT subtitle, if it has one.
     */
    public List<MediaTrack> getTracks() {
        List<MediaTrack> tracks = new ArrayList<>();
        // A subtitle made only of blanks counts as none. fromBundle leaves the value at least "",
        // so trim always has a string to work on.
        if (!localSubtitle.trim().isEmpty()) {
            // The single track gets id 1 and the subtitle text as its content id.
            tracks.add(new MediaTrack.Builder(1, MediaTrack.TYPE_TEXT)
                    .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                    .setContentId(localSubtitle)
                    .setContentType("text/vtt")
                    .build());
        }
        return tracks;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_SERIES_NAME, seriesName);
        bundle.putString(KEY_CAPTION, subTitle);
        bundle.putString(KEY_FIRST_BROADCAST, firstBroadcast);
        bundle.putInt(KEY_EPISODE_NUMBER, episodeNumber);
        bundle.putInt(KEY_DURATION, duration);
        bundle.putStringArrayList(KEY_IMAGES, images);
        bundle.putString(KEY_URL, url);
        bundle.putString(KEY_PNID, pnid);
        bundle.putString(KEY_SID, sid);
        // Writing play even when it is false keeps a series a series after a round trip, since a
        // missing key would read as playable.
        bundle.putBoolean(KEY_PLAY, play);
        bundle.putString(KEY_SUBTITLE, localSubtitle);
        return bundle;
    }

    /**
     * Missing texts read as "", missing numbers as 0 and a missing play flag as playable.
     */
    public static MediaItem fromBundle(Bundle bundle) {
        MediaItem item = new MediaItem();
        item.title = bundle.getString(KEY_TITLE, "");
        item.seriesName = bundle.getString(KEY_SERIES_NAME, "");
        item.subTitle = bundle.getString(KEY_CAPTION, "");
        item.firstBroadcast = bundle.getString(KEY_FIRST_BROADCAST, "");
        // getInt also gives the default when the key holds another type, such as a number that
        // VideoItemLoader stored as text.
        item.episodeNumber = bundle.getInt(KEY_EPISODE_NUMBER, 0);
        item.duration = bundle.getInt(KEY_DURATION, 0);
        item.images = bundle.getStringArrayList(KEY_IMAGES);
        if (item.images == null) {
            item.images = new ArrayList<>();
        }
        item.url = bundle.getString(KEY_URL, "");
        item.pnid = bundle.getString(KEY_PNID, "");
        item.sid = bundle.getString(KEY_SID, "");
        // A series needs an explicit false; an API entry without the key is playable.
        item.play = bundle.getBoolean(KEY_PLAY, true);
        item.localSubtitle = bundle.getString(KEY_SUBTITLE, "");
        return item;
    }
}
