package com.tv7.app.ui.video;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * The expanded Cast controller: what the Cast session plays, opened from the player screen and
 * from the media notification.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
