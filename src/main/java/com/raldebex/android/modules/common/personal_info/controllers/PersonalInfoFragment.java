/*
 * Empty fragment with no members; it adds nothing to BaseFragment.
 */
package com.raldebex.android.modules.common.personal_info.controllers;

import common.android.lib.ui.base.BaseFragment;

public class PersonalInfoFragment extends BaseFragment {



}
