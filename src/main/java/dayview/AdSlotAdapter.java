package dayview;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * A day list with an ad row (CalendarDayInfoAdapterV2): its host attaches an ad view, removes it,
 * or takes it back for another page.
 */
public interface AdSlotAdapter {

    void attachAdView(View container);

    void removeAdView();

    @Nullable
    View takeAdView();
}
