package com.tv7.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.tv7.app.ui.about.AboutFragment;
import com.tv7.app.ui.donate.DonateFragment;
import com.tv7.app.ui.guide.GuideSwipeableFragment;
import com.tv7.app.ui.home.HomePagerFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/**
 * Donate, About, and Back from the other tabs.
 */
public class PagesTest extends AppTestBase {

    private void backGoesHome() {
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(current() instanceof HomePagerFragment);
        assertEquals("Home", title());
    }

    @Test
    public void donateShowsItsTextWithAWorkingLink() {
        selectTab(R.id.menu_donate);
        assertTrue(current() instanceof DonateFragment);
        assertEquals("Donate", title());
        TextView text = current().requireView().findViewById(R.id.gotodonate);
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("http://sandbox.tvchannel.example/donation", links[0].getURL());
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        backGoesHome();
    }

    @Test
    public void aboutShowsItsPage() {
        selectTab(R.id.nav_channel);
        assertTrue(current() instanceof AboutFragment);
        assertEquals("About", title());
        assertTrue(current().requireView().isShown());
        backGoesHome();
    }

    @Test
    public void backFromTheGuideReturnsHome() {
        selectTab(R.id.menu_guide);
        assertTrue(current() instanceof GuideSwipeableFragment);
        backGoesHome();
    }
}
