/*
 * Holds a tab index in a MutableLiveData that ReportsFragment sets to 2 when it is created.
 */
package com.velletec.pos.sale.activity.main.sencondTab;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SecondViewModel extends ViewModel {

    private final MutableLiveData<Integer> mIndex = new MutableLiveData<>();

    public void setIndex(int index) {
        mIndex.setValue(index);
    }
}
