/*
 * Holds the page index in LiveData; setIndex uses setValue, so it must run on the main thread.
 */
package com.velletec.pos.sale.activity.main;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class PageViewModel extends ViewModel {

    private final MutableLiveData<Integer> mIndex = new MutableLiveData<>();

    public void setIndex(int index) {
        mIndex.setValue(index);
    }
}
