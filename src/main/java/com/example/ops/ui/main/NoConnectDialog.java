/*
 * A DialogFragment whose content is the no_connection layout, inflated unattached because the
 * dialog adds the view to its own window.
 */
package com.example.ops.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.example.ops.R;

/**
 * The no-connection dialog: shows the same layout as the NoConnection screen.
 */
public class NoConnectDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.no_connection, container, false);
    }
}
