package cn.cynevik.calendar.android.subscription;

import static org.junit.Assert.assertEquals;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.subscription.util.SubscriptionUtils;

import org.junit.Test;

/** A subscription's icon and colour come from its id; anything unknown or malformed gets the defaults. */
public class SubscriptionUtilsTest {

    @Test
    public void unknownOrMalformedIdsGetTheDefaultIconAndColour() {
        for (String id : new String[]{null, "", "-5", "12a", "2147483648", "99999"}) {
            assertEquals(R.drawable.ic_subs_event_icon_default, SubscriptionUtils.getIconRes(id));
            assertEquals(0xFF29E19E, SubscriptionUtils.getColor(id));
        }
        assertEquals(R.drawable.fc_flm, SubscriptionUtils.getIconRes("1000"));
    }
}
