// Stand-in for AndRatingBar (per.wsj.library): written from this app's callers, not the real library.
package per.wsj.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/** A rating bar that shows the rating given to setRating (Android's RatingBar, small indicator style). */
public class AndRatingBar extends RatingBar {
    public AndRatingBar(Context context) {
        this(context, null);
    }

    public AndRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
    }
}
