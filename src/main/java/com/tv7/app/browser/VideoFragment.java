/*
 * Shows a grid of media items loaded from a catalog URL passed in the arguments. For series lists
 * it also shows a SeriesInfoFragment header. Loader 0 builds a VideoItemLoader from mCatalogUrl,
 * and onLoadFinished hands each delivery to VideoListAdapter. Scrolling to the end, of the grid or
 * of an enclosing NestedScrollView, advances the offset by 15 and restarts the loader.
 * mCanLoadMore and mSkipNextResult decide whether another page may be requested and whether a
 * delivery is shown. A click either pushes a series VideoFragment onto the back stack or opens a
 * player activity with a shared image transition.
 */
package com.tv7.app.browser;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tv7.app.R;
import com.tv7.app.ui.HomeActivity;
import com.tv7.app.ui.live.LiveFragment;
import com.tv7.app.ui.video.LocalPlayerActivity;
import com.tv7.app.utils.MediaItem;

import java.util.List;

/**
 * {@link Fragment} containing a grid of remote media items.
 */
public class VideoFragment extends Fragment implements VideoListAdapter.ItemClickListener,
        LoaderManager.LoaderCallbacks<List<MediaItem>> {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_VIDEO_URL = "video_url";
    private static final String ARG_TITLE = "title";
    private static final String ARG_SERIES = "is_series";
    /**
     * Selects the series layout and is passed on to the adapter.
     */
    private boolean isSeries = false;
    /**
     * URL of the page currently requested: mCatalogUrlStart alone at first, then mCatalogUrlStart
     * + "&offset=N" after paging, so the start URL must already carry a query string.
     */
    private String mCatalogUrl = "";
    private String title = "";
    private String mCatalogUrlStart = "";
    private RecyclerView mRecyclerView;
    private View mLoadingView;
    private View mEmptyView;
    private VideoListAdapter mAdapter;
    /**
     * When true, the next onLoadFinished delivery is dropped instead of reaching the adapter; one
     * delivery clears it.
     */
    private boolean mSkipNextResult;
    /**
     * Allows a new page request; cleared when one is issued and set again only by a delivery with
     * more than 8 items.
     */
    private boolean mCanLoadMore = true;
    /**
     * Offset of the last page requested, starting at 0 and growing by 15 per request.
     */
    private int mOffset;
    private HomeActivity activity;
    private FrameLayout mSeriesLayout;

    /**
     * Values travel in the arguments bundle so they survive the fragment being re-created.
     */
    public static VideoFragment newInstance(final String catalogUrl, final String title, final boolean isSeries) {
        final VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_URL, catalogUrl);
        args.putBoolean(ARG_SERIES, isSeries);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a list with an empty title.
     */
    public static VideoFragment newInstance(final String catalogUrl, final boolean isSeries) {
        return newInstance (catalogUrl, "", isSeries);
    }

    /**
     * Defaults to an empty title and a non-series list.
     */
    public static VideoFragment newInstance(final String catalogUrl) {
        return newInstance (catalogUrl, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCatalogUrlStart =getArguments().getString(ARG_VIDEO_URL);
            title = getArguments().getString(ARG_TITLE);
            isSeries = getArguments().getBoolean(ARG_SERIES, false);
            // Paging always restarts from the first page, since mCatalogUrl is reset to the start
            // URL.
            mCatalogUrl = mCatalogUrlStart;
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // An empty title leaves the current action bar title in place.
        if (!TextUtils.isEmpty(title)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        activity = (HomeActivity) getActivity();
        // Reset on every view creation so the first load after returning from the back stack is
        // shown.
        mSkipNextResult = false;
        // Series lists use a second layout; onViewCreated adds SeriesInfoFragment only when the
        // inflated layout has the seriesinfo_fragment container.
        if(isSeries) return inflater.inflate(R.layout.video_browser_fragment_2, container, false);
        else return inflater.inflate(R.layout.video_browser_fragment, container, false);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final int orientation = newConfig.orientation;
        // The column count comes from a resource that may differ per configuration, so the grid is
        // rebuilt with it in either orientation.
        int noOfColumns = getResources().getInteger(R.integer.recyclerview_columns);

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            RecyclerView.LayoutManager layoutManager =new GridLayoutManager(getContext(), noOfColumns);
            mRecyclerView.setLayoutManager(layoutManager);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), noOfColumns);
            mRecyclerView.setLayoutManager(layoutManager);
        }

        final RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter != null) {
            // The adapter is refreshed 300 ms later rather than at once.
            new Handler().postDelayed(adapter::notifyDataSetChanged, 300);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = view.findViewById(R.id.list);
        mEmptyView = view.findViewById(R.id.empty_view);

        mLoadingView = view.findViewById(fi.taivas.tv7.app.R.id.progress_indicator);
        // With no URL there is nothing to load, so the spinner is hidden.
        if(TextUtils.isEmpty(mCatalogUrl))mLoadingView.setVisibility(View.GONE);


        mSeriesLayout = view.findViewById(R.id.seriesinfo_fragment);
        if (mSeriesLayout != null) {
            mSeriesLayout.setVisibility(View.VISIBLE);
            // The child fragment manager ties the header's lifetime to this fragment.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.seriesinfo_fragment, new SeriesInfoFragment())
                    .commit();
        }

        int noOfColumns = getResources().getInteger(R.integer.recyclerview_columns);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), noOfColumns);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new VideoListAdapter(this, isSeries);
        mRecyclerView.setAdapter(mAdapter);

        // initLoader reuses loader 0 if it exists; otherwise it calls onCreateLoader with the
        // current mCatalogUrl.
        LoaderManager.getInstance(this).initLoader(0, null, this);
        initNestedViewScroller(view);
        initRecyclerViewScroller();
    }

    private void initNestedViewScroller(View view) {
        NestedScrollView nestedScroll = view.findViewById(R.id.nestedScroll);

        if (nestedScroll != null) {
            nestedScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    // reached the bottom of the scroll view
                    if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()))
                    {
                        // The bottom is reached only when scrollY equals content height minus
                        // viewport height exactly, e.g. 2000 - 800 = 1200.
                        GridLayoutManager layoutManager = (GridLayoutManager)mRecyclerView.getLayoutManager();

                        int visibleChildCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                        // mCanLoadMore gates paging. It is cleared before the request, so only one
                        // page is fetched until onLoadFinished sets it again.
                        if (mCanLoadMore) {
                            // The last item is on screen when visible count plus first visible
                            // position reaches the total, e.g. 6 + 9 >= 15.
                            if ( (visibleChildCount + pastVisibleItems) >= totalItemCount ) {

                                mCanLoadMore = false;
                                mSkipNextResult = false;
                                mLoadingView.setVisibility(View.VISIBLE);
                                // First page request uses offset 15, then 30, and so on; e.g.
                                // start + "&offset=15".
                                mOffset = mOffset + 15;
                                mCatalogUrl = mCatalogUrlStart + "&offset=" + mOffset;
                                // restartLoader calls onCreateLoader again, which reads
                                // mCatalogUrl, so the URL must be updated before this call.
                                LoaderManager.getInstance(VideoFragment.this).restartLoader(0, null, VideoFragment.this);

                            }
                        }

                    }

                }
            });
        }

    }
    /**
     * Same paging rule as the nested scroller, for the grid's own scrolling; it only reacts to
     * downward scrolls (dy > 0).
     */
    private void initRecyclerViewScroller() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView,
                                   int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(dy > 0) //check for scroll down
                {
                    GridLayoutManager layoutManager = (GridLayoutManager)mRecyclerView.getLayoutManager();

                    int visibleChildCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if (mCanLoadMore) {
                        if ( (visibleChildCount + pastVisibleItems) >= totalItemCount ) {

                            mCanLoadMore = false;
                            mSkipNextResult = false;
                            mLoadingView.setVisibility(View.VISIBLE);
                            mOffset = mOffset + 15;
                            mCatalogUrl = mCatalogUrlStart + "&offset=" + mOffset;
                            LoaderManager.getInstance(VideoFragment.this).restartLoader(0, null, VideoFragment.this);

                        }
                    }
                }
            }
        });

    }

    @Override
    public void itemClicked(View view, MediaItem item, int position) {
        // Cleared for every click; it is set to "Series" only on the series branch.
        HomeActivity.mySite = "";
        // Items whose getPlay() is false open a nested series list; the others start a player.
        if (!item.getPlay()) {
            // Records the current list's start URL and the "series" kind in the activity before
            // the new list is pushed.
            activity.setMyUrlOld(mCatalogUrlStart);
            activity.setMyFragmentOld("series");

            final String jsonURL = getString(R.string.SITE_PATH)+ "/api/jed/" +
                    "get_tv7_android_series_programs/?sid=" + item.getSid();

            // Sets HomeActivity's static series id before the new fragment is created.
            HomeActivity.mySeries = item.getSid();
            HomeActivity.mySite = "Series";

            // add keeps this fragment under the new one, and the back stack entry returns to it.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_frame_layout, VideoFragment.newInstance(jsonURL, title, true))
                    .addToBackStack("vodSeries")
                    .commit();

        } else {
            // Marks the next loader delivery to be ignored while the player opens.
            mSkipNextResult = true;
            final String jsonURL = getString(R.string.SITE_PATH)+ "/api/jed/" +
                    "get_tv7_android_web_tv?vod=" + getString(R.string.VOD);

            // The live catalog URL opens LiveFragment; any other list opens LocalPlayerActivity.
            // Both receive the media bundle with shouldStart false.
            if(mCatalogUrl.equals(jsonURL)) {
                String transitionName = getString(R.string.transition_image);
                // The clicked item is on screen, so its holder is found for the image transition.
                VideoListAdapter.ViewHolder viewHolder =
                        (VideoListAdapter.ViewHolder) mRecyclerView
                                .findViewHolderForLayoutPosition(position);
                Pair<View, String> imagePair = Pair.create(viewHolder.getImageView(),
                        transitionName);
                ActivityOptionsCompat options =ActivityOptionsCompat
                        .makeSceneTransitionAnimation(getActivity(), imagePair);

                Intent i = new Intent(getActivity(), LiveFragment.class);
                i.putExtra("media", item.toBundle());
                i.putExtra("shouldStart", false);
                ActivityCompat.startActivity(getActivity(), i, options.toBundle());
            } else {
                String transitionName = getString(R.string.transition_image);
                VideoListAdapter.ViewHolder viewHolder =
                        (VideoListAdapter.ViewHolder) mRecyclerView
                                .findViewHolderForLayoutPosition(position);
                Pair<View, String> imagePair = Pair.create(viewHolder.getImageView(),
                        transitionName);
                ActivityOptionsCompat options =ActivityOptionsCompat
                        .makeSceneTransitionAnimation(getActivity(), imagePair);

                Intent intent = new Intent(getActivity(), LocalPlayerActivity.class);
                intent.putExtra("media", item.toBundle());
                intent.putExtra("shouldStart", false);
                ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
            }
        }
    }

    @Override
    public void onPause() {
        // A delivery arriving while paused or after it is dropped unless something clears the flag
        // first.
        mSkipNextResult = true;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys loader 0 and detaches the adapter from the grid.
        LoaderManager.getInstance(this).destroyLoader(0);
        mRecyclerView.setAdapter(null);
    }

    @Override
    public Loader<List<MediaItem>> onCreateLoader(int i, Bundle bundle) {
        // The loader captures mCatalogUrl when created; requireContext throws if the fragment is
        // not attached.
        return new VideoItemLoader(requireContext(), mCatalogUrl);
    }

    @Override
    public void onLoadFinished(Loader<List<MediaItem>> loader, List<MediaItem> mediaItems) {
        if(mSkipNextResult){
            mSkipNextResult = false;
        } else {
            mAdapter.setData(mediaItems);
            mLoadingView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            // More than 8 items allows another page, e.g. 15 items allows it while 8 do not.
            if(mediaItems.size()> 8) {
                mCanLoadMore = true;
            } else {
                mCanLoadMore = false;
            }
        }
        // The proposed and most viewed lists are not loaded further page by page
        if(mCatalogUrlStart.equals(getString(R.string.SITE_PATH)+ "/api/jed/" +
                "get_tv7_android_proposed?vod=" + getString(R.string.VOD)) ||
                mCatalogUrlStart.equals(getString(R.string.SITE_PATH)+ "/api/jed/" +
                        "get_tv7_android_most_viewed?vod=" + getString(R.string.VOD))
        ) {
            // This runs after every delivery, shown or skipped, so for these lists the skip flag
            // is set again and later deliveries are dropped.
            mSkipNextResult = true;
            mCanLoadMore = false;
        }

    }

    @Override
    public void onLoaderReset(Loader<List<MediaItem>> loader) {
        // The adapter is cleared with null when the loader's data goes away.
        mAdapter.setData(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop destroys loader 0. A page still loading then, its spinner showing, is asked for
        // again, and delivered.
        if (mLoadingView.getVisibility() == View.VISIBLE && LoaderManager.getInstance(this).getLoader(0) == null) {
            mSkipNextResult = false;
            LoaderManager.getInstance(this).initLoader(0, null, this);
        }
    }

    @Override
    public void onStop() {
        // Loader 0 is destroyed before super.onStop, so onStart must re-create it if a page was
        // pending.
        LoaderManager.getInstance(this).destroyLoader(0);
        super.onStop();
    }

}
