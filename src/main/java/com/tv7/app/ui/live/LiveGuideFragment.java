/*
 * Shows a program guide for the device's current date. onCreateView formats today's date, and
 * onViewCreated passes it with two callbacks to LiveGuidePresenter.getGuide. onGuideReceived turns
 * a successful response into Program rows, swaps in a new GuideAdapter built from them and hides
 * the loading indicator.
 */
package com.tv7.app.ui.live;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.tv7.app.R;
import com.tv7.app.network.model.Guide;
import com.tv7.app.network.model.ResponseWebTvGuide;
import com.tv7.app.ui.guide.adapter.GuideAdapter;
import com.tv7.app.ui.guide.adapter.Program;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LiveGuideFragment extends Fragment {
    private View mLoadingView;
    /**
     * Backs only the placeholder adapter shown before the response arrives; the received rows go
     * into a separate list.
     */
    private List<Program> guideList = new ArrayList<>();
    private GuideAdapter adapter;
    private RecyclerView recyclerView;
    private String strGuideDate;

    public LiveGuideFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Get real time for current date
        final Date date = new Date();
        // Formatted as yyyy-MM-dd from the device clock in its default time zone, so the requested
        // day is the device's local day.
        @SuppressLint("SimpleDateFormat") final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        strGuideDate = sdf.format(date);

        return inflater.inflate(R.layout.fragment_live_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter is obtained through ViewModelProvider, scoped to this fragment.
        LiveGuidePresenter presenter = new ViewModelProvider(this).get(LiveGuidePresenter.class);

        recyclerView = view.findViewById(R.id.list);
        adapter = new GuideAdapter(requireContext(), guideList, true);
        recyclerView.setAdapter(adapter);

        mLoadingView = view.findViewById(R.id.progress_indicator_guide);

        // Each callback returns null because its functional type expects a return value; the error
        // callback only logs, leaving the loading indicator visible.
        presenter.getGuide(strGuideDate,
                guide -> {
                    onGuideReceived(guide);
                    return null;
                },
                e -> {
                    Log.d("1111", "error", e);
                    return null;
                });

    }


    /**
     * Treats null, the empty string and the literal text "null" alike, e.g. isEmpty("null") is
     * true, so a field sent as the word null counts as missing.
     */
    private boolean isEmpty(String stringToCheck) {
        return TextUtils.isEmpty(stringToCheck) || "null".equals(stringToCheck);
    }

    private void onGuideReceived(ResponseWebTvGuide guide) {
        List<Program> list = new ArrayList<>();

        @SuppressLint("SimpleDateFormat")
        final DateFormat localizedDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()); // fallback title if program has no name
        final Calendar calendar = Calendar.getInstance(); // used to extract the program start time
        // The title is an optional series prefix plus the name: series Foo and name Bar give "Foo:
        // Bar". Without a name, the first-broadcast time formatted as dd.MM.yyyy takes its place,
        // still after any prefix.
        for (Guide guideItem : guide.getTv7_web_tv_guide_date()) {
            String series = "";
            if (!isEmpty(guideItem.getSeries())) {
                series = guideItem.getSeries() + ": ";
            }
            String title;
            if (!isEmpty(guideItem.getName()))
                title = series + guideItem.getName();
            else
                title = series + localizedDateFormat.format(new Date(guideItem.getFirst_broadcast()));
            // Writes "" back into the response item itself, so Program receives neither null nor
            // the text "null" as its caption.
            if (isEmpty(guideItem.getCaption())) {
                guideItem.setCaption("");
            }
            // One Calendar in the default time zone is reused for each item; a start at 9:05 gives
            // "09:05" because %02d pads both fields to two digits.
            calendar.setTimeInMillis(guideItem.getTime());
            @SuppressLint("DefaultLocale") final String timeString = String.format(Locale.getDefault(), "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            list.add(new Program(timeString, title, guideItem.getCaption(), guideItem.getTime(), guideItem.getEnd_time()));
        }
        // A new adapter over the new list replaces the placeholder one, rather than filling
        // guideList.
        adapter = new GuideAdapter(requireContext(), list, true);
        recyclerView.setAdapter(adapter);

        mLoadingView.setVisibility(View.GONE);

    }
}
