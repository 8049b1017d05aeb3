package com.velletec.pos.sale.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velletec.pos.sale.R;
import com.velletec.pos.sale.helper.Utils;

/**
 * The "More" tab of HomeActivity and AdminHomeActivity: the application name and its version,
 * shown the same way as the start screen ("v " + version name).
 */
public class AboutusFragment extends Fragment {

    public static AboutusFragment newInstance() {
        return new AboutusFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_aboutus, container, false);
        ((TextView) root.findViewById(R.id.fragment_aboutus_app_name)).setText(R.string.app_name);
        ((TextView) root.findViewById(R.id.fragment_aboutus_version)).setText("v " + Utils.getApplicationVersion());
        return root;
    }
}
