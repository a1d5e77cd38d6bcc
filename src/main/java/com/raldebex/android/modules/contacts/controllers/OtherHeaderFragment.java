package com.raldebex.android.modules.contacts.controllers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.common.views.NavigationBar;

import common.android.lib.ui.base.BaseFragment;

/**
 * Shows a contact's full "other titles" text, given in the "text" argument.
 */
public class OtherHeaderFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.other_header, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NavigationBar navigationBar = get(R.id.navigationBar);
        navigationBar.setTitle("其他头衔");
        TextView text = get(R.id.tv_content);
        text.setText(getArguments().getString("text"));
    }
}
