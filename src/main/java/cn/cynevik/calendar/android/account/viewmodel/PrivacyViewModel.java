/*
 * Holds one boolean LiveData flag, given the value false at construction instead of starting
 * unset.
 */
package cn.cynevik.calendar.android.account.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class PrivacyViewModel extends ViewModel {
    private final MutableLiveData<Boolean> privacyAgreed = new MutableLiveData<>();

    public PrivacyViewModel() {
        privacyAgreed.setValue(false);
    }
}
