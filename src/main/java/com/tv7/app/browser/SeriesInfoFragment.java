/*
 * Shows the header for one series: its picture, caption and name. Once the activity exists, it
 * gets the selected series id from the hosting HomeActivity and starts a background task. That
 * task fetches the series info JSON from the site. Back on the main thread, it fills the image,
 * the texts and the action bar title, then hides the progress view. While the fragment lives, the
 * search menu item is hidden; onDestroy shows it again.
 */
package com.tv7.app.browser;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.tv7.app.R;
import com.tv7.app.ui.HomeActivity;
import com.tv7.app.utils.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeriesInfoFragment extends Fragment {

    /**
     * These view references are looked up in onActivityCreated, so they are null before then;
     * GetSeriesInfo.onPostExecute relies on them being set.
     */
    private View mLoadingView;
    private ImageView mImageView;
    private TextView mCaption;
    private TextView mSeriesName;
    /**
     * Search item captured in onPrepareOptionsMenu so that onDestroy can make it visible again.
     */
    private MenuItem item;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_series_info, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView returned the inflated layout.
        mLoadingView = getView().findViewById(R.id.progress_indicator_guide);
        mImageView = getView().findViewById(R.id.imageView1);
        mCaption = getView().findViewById(R.id.caption);
        mSeriesName = getView().findViewById(R.id.series_name);

        // The cast requires the host to be HomeActivity; any other activity throws
        // ClassCastException here.
        HomeActivity myActivity = (HomeActivity) this.getActivity();
        String mySeries = myActivity.getMySeries();
        new GetSeriesInfo(mySeries).execute();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu is not called for this fragment and the search item
        // would stay visible.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Assumes the current menu contains action_search, since findItem returns null otherwise.
        item = menu.findItem(R.id.action_search);
        item.setVisible(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // item is null when the menu was never prepared for this fragment.
        if (item != null) item.setVisible(true);
    }

    /**
     * Fields are written in doInBackground and read in onPostExecute; AsyncTask runs these two
     * steps in that order.
     */
    private class GetSeriesInfo extends AsyncTask<Void, Void, Void> {

        private String imageUrl;
        private String caption;
        private String seriesName;
        private String seriesID;
        // Read while the fragment is attached; doInBackground may run after it is detached.
        private final String sitePath = getString(R.string.SITE_PATH);

        GetSeriesInfo(String seriesID) {
            this.seriesID = seriesID;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void...params)
        {
            // The request URL is sitePath plus the API path plus the id, e.g. series id 42 gives
            // ".../get_tv7_series_info/?series_id=42".
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(sitePath + "/api/jed/get_tv7_series_info/?series_id=" + seriesID);

            // With a null response every field stays null, and onPostExecute still runs with those
            // nulls.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    JSONArray seriesInfo = jsonObj.getJSONArray("tv7_series_info");
                    // looping through all series info entries; the last one wins
                    for (int i = 0; i < seriesInfo.length(); i++) {
                        JSONObject objectInArray = seriesInfo.getJSONObject(i);
                        objectInArray.getString("id");
                        final String image_path = objectInArray.getString("image_path");
                        caption = objectInArray.getString("caption");
                        seriesName = objectInArray.getString("name");
                        System.out.println("image " + image_path);
                        imageUrl = image_path;
                    }
                } catch (final JSONException e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void dummy)
        {
            super.onPostExecute(dummy);

            // The fragment may have been detached while the request ran; in that case nothing is
            // touched.
            if (getActivity() != null)
            {
                Picasso.get().load(imageUrl).into(mImageView);
                mCaption.setText(caption);
                mSeriesName.setText(seriesName);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(seriesName);
                mLoadingView.setVisibility(View.GONE);
                // The caption is sized to its lines plus 20 px, e.g. 3 lines of 40 px give 140 px.
                int height = mCaption.getLineCount() * mCaption.getLineHeight();
                mCaption.setHeight(height + 20);
            }
        }
    }

}
