/*
 * Shows the item image layout and nothing else; the empty constructor adds nothing beyond the
 * default.
 */
package com.velletec.pos.sale.activity;

import android.os.Bundle;

import com.velletec.pos.sale.R;

public class ItemImageActivity extends BaseActivity {

    public ItemImageActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_image);
    }
}
