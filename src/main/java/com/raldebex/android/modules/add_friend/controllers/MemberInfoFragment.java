/*
 * Inflates the member-info layout and binds its icon, name, identity, position, attention-domain
 * and add-button views; clicks on the add button reach onClick.
 */
package com.raldebex.android.modules.add_friend.controllers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.common.views.PredicateLayout;

public class MemberInfoFragment extends Fragment implements View.OnClickListener {

    private ImageView _ivIcon;
    private TextView _tvName;
    private TextView _tvIdentity;
    private TextView _tvPosition;
    private PredicateLayout _predicateLayoutAttentionDomain;
    private Button _btnAdd;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member_info, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view){
        _ivIcon= (ImageView) view.findViewById(R.id.iv_icon);
        _tvName= (TextView) view.findViewById(R.id.tv_name);
        _tvIdentity= (TextView) view.findViewById(R.id.tv_identity);
        _tvPosition= (TextView) view.findViewById(R.id.tv_position);
        _predicateLayoutAttentionDomain= (PredicateLayout) view.findViewById(R.id.predicate_layout_attention_domain);
        // Registers this fragment as the add button's click listener, so button clicks reach
        // onClick below.
        _btnAdd= (Button) view.findViewById(R.id.btn_add);_btnAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every view id falls to the default branch, which returns without any action, so the add
        // button currently does nothing.
        switch (v.getId()) {
            default:
                return;
        }
    }
}
