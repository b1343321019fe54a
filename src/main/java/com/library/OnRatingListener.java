/*
 * Reports the rating a user gave and whether that rating sent them to the store page.
 */
package com.library;

import android.os.Parcelable;

/**
 * Parcelable so that RateMeDialog can carry it in its arguments.
 */
public interface OnRatingListener extends Parcelable {
    void onRating(RatingAction action, float rating);

    enum RatingAction {
        LOW_RATING,
        HIGH_RATING_WENT_TO_STORE
    }
}
