/*
 * Builder collects the package name, title, share flag and listener into one Bundle, and build
 * attaches it as the fragment's arguments; onCreateDialog reads them back to make an AlertDialog
 * around a star bar. The rate button marks the user as rated through RateMeDialogTimer, opens the
 * store page for high ratings and then tells the listener. The optional share button sends the
 * same store link.
 */
package com.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.jalrilio.ringtones.R;

/**
 * Asks for a rating. Its values come through the arguments, so that the framework can recreate it.
 */
public class RateMeDialog extends DialogFragment {
    /**
     * Builder writes and onCreateDialog reads these same keys, so both sides must change together.
     */
    private static final String ARG_PACKAGE_NAME = "package_name";
    private static final String ARG_TITLE = "title";
    private static final String ARG_SHOW_SHARE = "show_share";
    private static final String ARG_LISTENER = "listener";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Null unless the dialog was made by Builder.build, so it must be created that way.
        Bundle args = getArguments();
        final String storeLink = "https://play.google.com/store/apps/details?id=" + args.getString(ARG_PACKAGE_NAME);
        // Must be set before showing, since the rate button calls it without a check.
        final OnRatingListener listener = args.getParcelable(ARG_LISTENER);
        // A RatingBar shows its stars only at its own width, so it sits centred in a frame.
        final RatingBar ratingBar = new RatingBar(getActivity());
        ratingBar.setNumStars(5);
        // Five stars in half steps give ratings 0, 0.5, and so on up to 5.
        ratingBar.setStepSize(0.5f);
        FrameLayout frame = new FrameLayout(getActivity());
        frame.addView(ratingBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setView(frame)
                .setPositiveButton(R.string.rateme__rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        float rating = ratingBar.getRating();
                        // Set before the rating is judged, so any press of Rate, low or high,
                        // stops later reminders.
                        RateMeDialogTimer.setRated(getActivity());
                        OnRatingListener.RatingAction action = OnRatingListener.RatingAction.LOW_RATING;
                        // 3.5 stays LOW_RATING and 4.0 goes to the store, so with half steps four
                        // stars is the least that opens it.
                        if (rating > 3.5f) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)));
                            action = OnRatingListener.RatingAction.HIGH_RATING_WENT_TO_STORE;
                        }
                        listener.onRating(action, rating);
                    }
                });
        // getBoolean defaults to false, so without setShowShareButton(true) there is no share
        // button.
        if (args.getBoolean(ARG_SHOW_SHARE)) {
            builder.setNeutralButton(R.string.rateme__share, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent share = new Intent(Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, storeLink);
                    startActivity(Intent.createChooser(share, null));
                }
            });
        }
        return builder.create();
    }

    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder(String packageName, String title) {
            args.putString(ARG_PACKAGE_NAME, packageName);
            args.putString(ARG_TITLE, title);
        }

        public Builder setShowShareButton(boolean showShareButton) {
            args.putBoolean(ARG_SHOW_SHARE, showShareButton);
            return this;
        }

        public Builder setOnRatingListener(OnRatingListener listener) {
            args.putParcelable(ARG_LISTENER, listener);
            return this;
        }

        public RateMeDialog build() {
            RateMeDialog dialog = new RateMeDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }
}
