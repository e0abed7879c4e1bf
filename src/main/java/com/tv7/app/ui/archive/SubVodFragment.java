/*
 * Lists the sub-categories of one parent category and opens the program list of a tapped one.
 * newInstance stores the title in the arguments, onCreate reads it back, and onCreateOptionsMenu
 * shows it in the action bar. onActivityCreated sets up the row click handler and starts GetSubVod
 * with the URL held in HomeActivity.vodUrl. The task fetches JSON off the main thread into
 * subVodList, then binds that list to the ListView and hides the progress indicator. Each row's
 * TextViews carry the id, name and kind of their entry, and the click handler reads these values
 * back.
 */
package com.tv7.app.ui.archive;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tv7.app.R;
import com.tv7.app.browser.VideoFragment;
import com.tv7.app.ui.HomeActivity;
import com.tv7.app.utils.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubVodFragment extends Fragment {

    private static final String ARG_TITLE = "title";

    private ListView listView;
    ArrayList<HashMap<String, String>> subVodList;
    private View mLoadingView;

    private String title;

    /**
     * Passing the title through the arguments Bundle lets the fragment framework restore it when
     * it recreates this fragment.
     */
    public static SubVodFragment newInstance(String title) {
        SubVodFragment fragment = new SubVodFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
        }
        // Without this call onCreateOptionsMenu is never invoked, so the action bar would keep its
        // previous title.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sub_vod, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        subVodList = new ArrayList<>();
        listView = getView().findViewById(R.id.list);
        mLoadingView = getView().findViewById(fi.taivas.tv7.app.R.id.progress_indicator);

        // The adapter maps cname, id and name into the cname, cid and category TextViews, so the
        // row view itself holds its data; a row with id 12 and name News yields cid "12" and
        // category "News".
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String cname = ((TextView)view.findViewById(R.id.cname)).getText().toString();
            String category = ((TextView)view.findViewById(R.id.category)).getText().toString();
            String cid = ((TextView)view.findViewById(R.id.cid)).getText().toString();

            // Only sub-category rows react. For cid 12 the URL is SITE_PATH +
            // "/api/jed/get_tv7_android_category_programs/?cid=12", and the row name becomes the
            // VideoFragment title. The back stack entry returns the user to this list.
            if("child".equals(cname)) {
                String url = getString(R.string.SITE_PATH) + "/api/jed/get_tv7_android_category_programs/?cid=" + cid;
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame_layout,
                        VideoFragment.newInstance(url, category, false)).addToBackStack("subVod").commit();
            }

        });

        GetSubVod getSubVod = new GetSubVod();
        // vodUrl is set by VodFragment just before it opens this fragment, so it must hold the
        // sub-category URL by the time this runs.
        getSubVod.setUrl(HomeActivity.vodUrl);
        // Category 2 makes GetSubVod read tv7_sub_categories with category_id and category_name,
        // and it marks every row "child", so each row is clickable.
        getSubVod.setCategory(2);
        getSubVod.execute();
    }

    private class GetSubVod extends AsyncTask<Void, Void, Void> {

        /**
         * url stays empty until setUrl is called. Category 1 selects the parent-category fields,
         * and any other value selects the sub-category fields.
         */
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
            String jsonStr = sh.makeServiceCall(url);

            // A null response leaves subVodList empty, so onPostExecute binds an empty list. If
            // parsing fails midway, the rows added before the failing entry stay in the list.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    JSONArray vods;
                    if(category == 1)
                        vods = jsonObj.getJSONArray("tv7_parent_categories");
                    else
                        vods = jsonObj.getJSONArray("tv7_sub_categories");

                    // looping through all categories
                    for (int i = 0; i < vods.length(); i++) {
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
                        subVodList.add(vod);
                    }
                } catch (final JSONException e) {
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // getActivity returns null once the fragment is detached; in that case nothing is
            // bound and the progress indicator stays as it was.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                SimpleAdapter adapter = new SimpleAdapter(
                        activity, subVodList,
                        R.layout.vod_list_item, new String[]{"cname",
                        "id", "name"}, new int[]{R.id.cname,
                        R.id.cid, R.id.category});

                listView.setAdapter(adapter);

                mLoadingView.setVisibility(View.GONE);
            }
        }

        void setUrl(String newUrl) { url=newUrl;}
        void setCategory(int cat) { category=cat;}
    }
}
