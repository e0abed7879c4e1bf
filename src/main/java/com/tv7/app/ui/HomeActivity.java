/*
 * Hosts the app's main screen: a toolbar, a bottom navigation bar and one fragment frame whose
 * content each tab or search replaces. Handlers write request state into public static fields,
 * chiefly myData, myTitle and urlOld, before committing their fragment transaction, and getters
 * expose those values. Tab changes and searches first pop the named back-stack entries vod,
 * subVod, vodSeries and first. Back presses unwind the fragment back stack, then the home pager's
 * tabs, and otherwise return to the home tab before letting the app close.
 */
package com.tv7.app.ui;

import static androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tv7.app.R;
import com.tv7.app.browser.VideoFragment;
import com.tv7.app.ui.about.AboutFragment;
import com.tv7.app.ui.donate.DonateFragment;
import com.tv7.app.ui.guide.GuideSwipeableFragment;
import com.tv7.app.ui.home.HomePagerFragment;
import com.tv7.app.ui.live.LiveFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeActivity extends AppCompatActivity {

	private static final String TAG = "VideoBrowserActivity";

	/**
	 * Read from R.integer.imageWidth in onCreate; null until an instance has been created.
	 */
	public static Integer myImageWidth;
	public static String myLongDateFormat;
	public static String mySubtitleLanguage;
	/**
	 * Set to the literal text currentTime by the guide tab and cleared on every other tab change.
	 */
	public static String myGuide = "";
	public static String fragmentOld = "";
	public static String myVod;
	private CastContext mCastContext;
	private CastStateListener mCastStateListener;
	private BottomNavigationView mBottomNav;
	public static String vodUrl = "http://sandbox.tvchannel.example/api/jed/get_tv7_parent_categories/";
	/**
	 * Usually a request URL built on R.string.SITE_PATH; starts empty and, being static, outlives
	 * any single activity instance.
	 */
	public static String myData = "";
	public static String mySeries = "";
	public static String mySite = "";
	public static String myTitle = "";
	/**
	 * True only after a search submission; every tab selection resets it to false.
	 */
	public static boolean mySearch = false;
	/**
	 * Copy of myData stored by setMyUrlOld on each tab except About; search submission leaves it
	 * unchanged.
	 */
	public static String urlOld = "";
	private Toolbar mToolbar;
   	public static Integer offsetOld = 0;
   	/**
   	 * Decides whether the search action is visible whenever onCreateOptionsMenu runs; only the
   	 * guide tab clears it, and every tab selection first resets it to true.
   	 */
   	private boolean isSearchEnabled = true;


	/**
	 * Loads localized values into statics, wires the toolbar, navigation and Cast context, then
	 * opens the home tab directly as the menu_home branch does, except that here myTitle is also
	 * set to R.string.HOME.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);

		myLongDateFormat = getString(R.string.DATE_FORMAT_LONG);
		myVod = getString(R.string.VOD);
		mySubtitleLanguage = getString(R.string.SUBTITLE_LANGUAGE);
		myImageWidth = getResources().getInteger(R.integer.imageWidth);

        mToolbar = findViewById(R.id.toolbar);
		mToolbar.setTitle(R.string.app_name);
		setSupportActionBar(mToolbar);
		mToolbar.setNavigationOnClickListener(view -> onBackPressed());
		// The up arrow is shown exactly while the fragment back stack is non-empty, and the
		// navigation click goes through onBackPressed, so up and back act the same.
		getSupportFragmentManager().addOnBackStackChangedListener(() ->
				HomeActivity.this.getSupportActionBar().setDisplayHomeAsUpEnabled(getSupportFragmentManager().getBackStackEntryCount() > 0));

		mBottomNav = findViewById(R.id.navigation);

		// For the RU1 VOD code the donate tab is removed, so its branch below can never be chosen.
		if ("RU1".equals(getString(R.string.VOD))) {
			mBottomNav.getMenu().removeItem(R.id.menu_donate);

		}

        // Each selection, even of the tab already shown, clears the named back-stack entries and
        // resets the shared fields, so the tab opens at its root screen.
        mBottomNav.setOnNavigationItemSelectedListener(item -> {
            SimpleDateFormat dateFormat;
            getSupportFragmentManager().popBackStack ("vod", POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().popBackStack ("subVod", POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().popBackStack ("vodSeries", POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().popBackStack ("first", POP_BACK_STACK_INCLUSIVE);
            mySeries = "";
            myGuide = "";
            mySite = "";
            myTitle = "";
            mySearch = false;
            isSearchEnabled = true;
            // Gives a year-month-day string in the default time zone for the recommended feed's
            // date parameter.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String currentTime = dateFormat.format(new Date());
             switch (item.getItemId()) {

                case R.id.menu_home:
                    myData = getString(R.string.SITE_PATH) + "/api/jed/get_tv7_android_recommended?date="+currentTime;
                    getSupportActionBar().setTitle(R.string.menu_home);
                    setMyUrlOld(myData);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame_layout, new HomePagerFragment()).commit();
                    return true;

                case R.id.menu_live:
                     getSupportActionBar().setTitle(R.string.WEB_TV);
                     myTitle = getString(R.string.WEB_TV);
                     myData = getString(R.string.SITE_PATH) + "/api/jed/get_tv7_android_web_tv?vod=" + getString(R.string.VOD);
                     setMyUrlOld(myData);
                     getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame_layout, new LiveFragment()).commit();
                     return true;

                case R.id.menu_guide:
                     // Search is hidden only once the menu is rebuilt, since nothing in this
                     // listener invalidates the options menu.
                     isSearchEnabled = false;
                     getSupportActionBar().setTitle(R.string.TV_GUIDE);
                     myTitle = getString(R.string.TV_GUIDE);
                     // This is the literal word, not the date computed above.
                     myGuide = "currentTime";
                     // For the guide, myData is the localized title rather than a URL.
                     myData = getString(R.string.TV_GUIDE);
                   setMyUrlOld(myData);
                   getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame_layout, new GuideSwipeableFragment()).commit();
                   return  true;

                case R.id.menu_donate:
                    // Unlike the other tabs, this path is a site page rather than an api request.
                    myData = getString(R.string.SITE_PATH) + "/donation";
                    setMyUrlOld(myData);
                    getSupportActionBar().setTitle(R.string.DONATE);
                    myTitle = getString(R.string.DONATE);
                    DonateFragment fragment = new DonateFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame_layout, fragment).commit();
                    return  true;

                // The About tab leaves myData and urlOld as they were; myTitle stays empty from
                // the reset above.
                case R.id.nav_channel:
                    getSupportActionBar().setTitle (R.string.WHAT_IS_HEAVEN_TV7);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame_layout, new AboutFragment()).commit();
                    return true;

                // Returning true for unknown ids still marks the item as selected.
                default:
                    return true;
            }
        });

		/*
		 * Cast Integration
		 */

		mCastStateListener = newState -> {
		};
		// Fetched in onCreate so mCastContext is non-null before onResume attaches the listener.
		mCastContext = CastContext.getSharedInstance(this);

		String currentTime;
		SimpleDateFormat dateFormat;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		currentTime = dateFormat.format(new Date());
		myData = getString(R.string.SITE_PATH) + "/api/jed/get_tv7_android_recommended?date="+currentTime;
		getSupportActionBar().setTitle(R.string.menu_home);
		myTitle = getString(R.string.HOME);
		setMyUrlOld(myData);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame_layout, new HomePagerFragment()).commit();
		// Forces onCreateOptionsMenu to run again with the current isSearchEnabled.
		invalidateOptionsMenu();
	}

	/**
	 * Hides or restores the action bar and bottom navigation together; true gives the content the
	 * whole screen.
	 */
	public void enterFullScreen(boolean enterFullScreen) {
		if (enterFullScreen) {
			getSupportActionBar().hide();
			mBottomNav.setVisibility(View.GONE);
		} else {
			getSupportActionBar().show();
			mBottomNav.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// The fragment back stack is unwound first, before any tab logic.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		} else {
			// Home is detected by the toolbar title, not the selected nav item, so a search title
			// never counts as home.
			if((getString(R.string.menu_home)).equals(getSupportActionBar().getTitle())) {
				Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_frame_layout);
				if (f instanceof HomePagerFragment) {
					HomePagerFragment homePagerFragment = (HomePagerFragment)f;
					// For example, on pager tab 2 back returns to tab 0 and stays in the app; a
					// second press on tab 0 leaves.
					if (homePagerFragment.currentTab() > 0) {
						homePagerFragment.setFirstTab();
					} else {
						super.onBackPressed();
					}
				} else {
					super.onBackPressed();
				}
			} else {
				Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_frame_layout);
				if (f instanceof LiveFragment) {
					LiveFragment fragment = (LiveFragment)f;
					// LiveFragment decides first; only a true result switches to home.
					if (fragment.processBackPress()) {
						// setSelectedItemId fires the navigation listener, which rebuilds home
						// state and its fragment.
						mBottomNav.setSelectedItemId(R.id.menu_home);
					}
				} else {
					mBottomNav.setSelectedItemId(R.id.menu_home);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Attached before super.onResume and removed in onPause, so the listener is registered
		// only while the activity is in the foreground.
		mCastContext.addCastStateListener(mCastStateListener);
		super.onResume();
	}

	@Override
	protected void onPause() {
		mCastContext.removeCastStateListener(mCastStateListener);
		super.onPause();
	}

	/**
	 * Called on each menu build; sets the hint, visibility and submit handling of the toolbar
	 * search view.
	 */
	public void setupSearch(Menu menu, boolean enabled) {
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView sv = (SearchView) item.getActionView();
        sv.setQueryHint(getString(R.string.SEARCH_TEXT));
        item.setVisible(enabled);
		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				getSupportFragmentManager().popBackStack ("vod", POP_BACK_STACK_INCLUSIVE);
				getSupportFragmentManager().popBackStack ("subVod", POP_BACK_STACK_INCLUSIVE);
				getSupportFragmentManager().popBackStack ("vodSeries", POP_BACK_STACK_INCLUSIVE);
				// Unlike a tab change, search leaves mySeries, myGuide, urlOld and isSearchEnabled
				// untouched.
				getSupportFragmentManager().popBackStack ("first", POP_BACK_STACK_INCLUSIVE);
				mySite = "";
				// For example, a query news gives the title made of the localized SEARCH label, a
				// dash and news.
				myTitle = getString(R.string.SEARCH) + " - " +query;
				mySearch = true;
				// Uri.encode escapes the query so spaces or ampersands can't split the parameter
				// list; a b becomes a%20b.
				myData = getString(R.string.SITE_PATH) + "/api/jed/get_tv7_android_search_data?search=" + Uri.encode(query) + "&vod=" + getString(R.string.VOD);
				// Clearing with submit set to false and iconifying collapse the view without
				// triggering another submission.
				sv.setQuery("", false);
				sv.setIconified(true);
				getSupportActionBar().setTitle(myTitle);
				// Here myData and myTitle are passed straight into the fragment's factory method.
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame_layout, VideoFragment.newInstance(HomeActivity.myData, HomeActivity.myTitle, false)).commit();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				// Typing is consumed without effect; only a submission searches.
				return true;
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.browse, menu);
		// Uses the flag as it stands now, so the guide tab's false hides search from this rebuild
		// on.
		setupSearch(menu, isSearchEnabled);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy is called");
		super.onDestroy();
		// AQuery's cache is trimmed in the background only when this activity is the task root,
		// meaning the app's last screen is closing.
		if (isTaskRoot()) {
			AQUtility.cleanCacheAsync(this, 3000000, 2000000);
		}
	}

    // clears the bitmap cache when memory runs low
   @Override
    public void onLowMemory(){
        BitmapAjaxCallback.clearCache();
    }

    /**
     * Instance getters over static fields, so every HomeActivity instance sees the same values.
     */
    public String getMyData() {
        return myData;
    }

    public String getMySeries() {
        return mySeries;
    }

    public String getMyUrlOld () { return urlOld;}

    /**
     * Writes the static field, so the value survives this instance and is shared by all.
     */
    public void setMyUrlOld(String urlOld) {
		HomeActivity.urlOld = urlOld;
	}

	public void setMyFragmentOld(String fragmentOld) {
		HomeActivity.fragmentOld= fragmentOld;
	}

	public void setMyOffsetOld(Integer offsetOld) {
		HomeActivity.offsetOld = offsetOld;
	}

}
