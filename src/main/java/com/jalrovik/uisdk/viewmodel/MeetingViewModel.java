/*
 * Holds one LiveData flag for whether the settings page shows. It starts false, and because it
 * uses setValue, it must be changed on the main thread.
 */
package com.jalrovik.uisdk.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The meeting page's state that its parts share.
 */
public class MeetingViewModel extends ViewModel {
    private final MutableLiveData<Boolean> showSettingsPage = new MutableLiveData<>(false);

    public LiveData<Boolean> getShowSettingsPage() {
        return showSettingsPage;
    }

    public void setShowSettingsPage(boolean show) {
        showSettingsPage.setValue(show);
    }
}
