/*
 * Base row for one service in the services list. It inflates a shared row layout and keeps its
 * logo, name, progress spinner and check icon. The three updateUi methods switch the row between
 * its added, removed and in-progress states. They all use getView(), so they may only be called
 * after onCreateView has returned a view.
 */
package com.garrobex.mobile.starlike.ui.services;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrobex.mobile.starlike.R;

public abstract class ServiceItemFragment extends Fragment {

    protected ImageView mLogoView;
    protected TextView mServiceNameView;
    private ImageView mCheckIconView;
    private ProgressBar mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_service_item, container, false);

        mLogoView = (ImageView) v.findViewById(R.id.service_logo);
        mServiceNameView = (TextView) v.findViewById(R.id.service_name);
        mProgressBar = (ProgressBar) v.findViewById(R.id.service_in_progress);
        mCheckIconView = (ImageView) v.findViewById(R.id.service_checked_icon);

        return v;
    }


    public void updateUiOnAdded(String userName) {
        // Re-enables the row after a pending operation and shows the check mark.
        getView().setEnabled(true);
        mProgressBar.setVisibility(View.GONE);
        mCheckIconView.setVisibility(View.VISIBLE);
    }

    public void updateUiOnRemoved() {
        getView().setEnabled(true);
        mProgressBar.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
        // between the added and removed states.
        mCheckIconView.setVisibility(View.INVISIBLE);
    }

    public void updateUiOnProgress() {
        // Disables the row while work is pending and hides the check icon completely.
        getView().setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
        mCheckIconView.setVisibility(View.GONE);
    }
}
