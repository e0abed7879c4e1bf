/*
 * Shows the donation screen and makes the links in the gotodonate TextView respond to taps through
 * LinkMovementMethod.
 */
package com.tv7.app.ui.donate;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tv7.app.R;
import com.tv7.app.ui.HomeActivity;

public class DonateFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_donate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final TextView donate = view.findViewById(R.id.gotodonate);
        // Opening this screen clears HomeActivity.urlOld, the field where VodFragment records its
        // category request URL.
        HomeActivity.urlOld = "";
        donate.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
