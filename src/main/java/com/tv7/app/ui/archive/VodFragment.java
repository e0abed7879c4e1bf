/*
 * Lists the top-level program categories and sends a tapped one either to a sub-category list or
 * straight to its programs. onActivityCreated sets up the click handler and starts GetVods, which
 * fetches the parent-category JSON in the background into vodList and binds it to the ListView on
 * the main thread. Navigation passes data through static fields of HomeActivity: vodUrl for
 * SubVodFragment, plus mySite, myTitle and urlOld. onStop cancels the running request, and onStart
 * restarts it if the list was never bound. onResume and onDestroy reset the action bar title and
 * the mySearch flag.
 */
package com.tv7.app.ui.archive;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tv7.app.BuildConfig;
import com.tv7.app.R;
import com.tv7.app.browser.VideoFragment;
import com.tv7.app.ui.HomeActivity;
import com.tv7.app.utils.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodFragment extends Fragment {

    private ListView listView;
    ArrayList<HashMap<String, String>> vodList;
    private View mLoadingView;
    /**
     * This field is replaced in onStart when a cancelled request is made again. onStart and onStop
     * rely on onActivityCreated having created it, and the fragment lifecycle runs
     * onActivityCreated first.
     */
    private GetVods vod;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vod, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        vodList = new ArrayList<>();
        listView = getView().findViewById(R.id.list);
        mLoadingView = getView().findViewById(fi.taivas.tv7.app.R.id.progress_indicator);
        // The row TextViews hold the values the adapter mapped into them: cname carries the row
        // kind, cid the id and category the name.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String cname = ((TextView)view.findViewById(R.id.cname)).getText().toString();
            String category = ((TextView)view.findViewById(R.id.category)).getText().toString();
            String cid = ((TextView)view.findViewById(R.id.cid)).getText().toString();

            if("parent".equals(cname)) {
                // cid must parse as an int, or Integer.parseInt throws NumberFormatException. If
                // BuildConfig.API_PATH gives no path for the id (TextUtils.isEmpty treats null and
                // empty alike), the category opens as a list of sub-categories; otherwise its
                // programs open directly.
                String programsPath = BuildConfig.API_PATH.getUrl(Integer.parseInt(cid));
                if(TextUtils.isEmpty(programsPath)) {
                    // SubVodFragment reads this static field in its onActivityCreated, so it must
                    // be set before the transaction commits. For id 5 it holds SITE_PATH +
                    // "/api/jed/get_tv7_sub_categories/?parent_id=5".
                    HomeActivity.vodUrl  = getString(R.string.SITE_PATH) + "/api/jed/get_tv7_sub_categories/?parent_id=" + cid;
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame_layout,
                            SubVodFragment.newInstance(category)).addToBackStack("vod").commit();
                }
                else {
                    // The path is appended to SITE_PATH. Before VideoFragment opens, the tapped
                    // category's name goes into HomeActivity.myTitle and mySite is set to
                    // "SubVod".
                    String url = getString(R.string.SITE_PATH) + programsPath;
                    HomeActivity.mySite = "SubVod";
                    HomeActivity.myTitle = category;
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame_layout,
                            VideoFragment.newInstance(url, category, false)).addToBackStack("subVod").commit();
                }
            }
            if("child".equals(cname)) {
                // A child row opens its programs by category id; for id 7 the URL is SITE_PATH +
                // "/categories.php?category=7".
                String url = getString(R.string.SITE_PATH) + "/categories.php?category=" + cid;
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame_layout,
                        VideoFragment.newInstance(url, category, false)).addToBackStack("child").commit();
            }

        });

        vod = new GetVods();
        vod.execute();
    }

    private class GetVods extends AsyncTask<Void, Void, Void> {

        private String url = "";
        private int category = 1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            url = getString(R.string.SITE_PATH) + "/api/jed/get_tv7_android_parent_categories/";
            HomeActivity.urlOld = url;
            String jsonStr = sh.makeServiceCall(url);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    JSONArray vods;
                    // category keeps its default of 1 here, so the code reads the parent-category
                    // array with its id and name fields and marks each row "parent".
                    if(category == 1)
                        vods = jsonObj.getJSONArray("tv7_parent_categories");
                    else
                        vods = jsonObj.getJSONArray("tv7_sub_categories");

                    // looping through all categories
                    for (int i = 0; i < vods.length(); i++) {
                        // The loop does not check isCancelled, so a task cancelled by onStop can
                        // still add rows here. That is why onStart clears vodList before making
                        // the request again.
                        JSONObject c = vods.getJSONObject(i);
                        String id;
                        String name;
                        String cname;
                        if(category == 1) {
                            id = c.getString("id");
                            name = c.getString("name");
                            cname = "parent";
                        }
                        else {
                            id = c.getString("category_id");
                            name = c.getString("category_name");
                            cname = "child";
                        }

                        // tmp hash map for single category
                        HashMap<String, String> vod = new HashMap<>();

                        // adding each child node to HashMap key => value
                        vod.put("id", id);
                        vod.put("name", name);
                        vod.put("cname", cname);

                        // adding category to the list
                        vodList.add(vod);
                    }
                } catch (final JSONException e) {
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Any exception thrown while building or setting the adapter is dropped, and the
                // progress indicator is still hidden afterwards.
                try {
                    SimpleAdapter adapter = new SimpleAdapter(
                            activity, vodList,
                            R.layout.vod_list_item, new String[]{"cname",
                            "id", "name"}, new int[]{R.id.cname,
                            R.id.cid, R.id.category});
                    listView.setAdapter(adapter);
                } catch (Exception ex) {
                }

                mLoadingView.setVisibility(View.GONE);
            }
        }

        void setUrl(String newUrl) { url=newUrl;}
        void setCategory(int cat) { category=cat;}
    }

    @Override
    public void onResume() {
        super.onResume();

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.menu_home);
        // Each return to this screen resets the title to the home label and clears the search flag
        // shared through HomeActivity.
        HomeActivity.mySearch = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reset repeats only when mySearch became true after onResume cleared it.
        if(HomeActivity.mySearch) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.menu_home);
            HomeActivity.mySearch = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A request that onStop cancelled before the list was bound is made again.
        if (vod.isCancelled() && listView.getAdapter() == null) {
            // Clearing the list first keeps rows left by the cancelled task from appearing twice.
            vodList.clear();
            vod = new GetVods();
            vod.execute();
        }
    }

    @Override
    public void onStop() {
        // With cancel(true), AsyncTask skips onPostExecute, so a stopped fragment never binds the
        // list. onActivityCreated does not run again on restart; onStart reissues the request.
        vod.cancel(true);
        super.onStop();
    }

}
