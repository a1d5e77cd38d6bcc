package com.raldebex.android.modules.setting;

import common.android.lib.ui.base.BaseFragment;

/**
 * Keys of the tag picker's arguments (IssueAreasSelectFragment). The profile screens put the
 * values under their own SOCIALIDENTITY and FOCUSAREAS, so the texts must stay equal.
 */
public class PersonalInformationFragment extends BaseFragment {
    /** int: the current social identity id. */
    public static final String SOCIALIDENTITY = "SOCIALIDENTITY";
    /** ArrayList&lt;Integer&gt;: the current focus-area ids. */
    public static final String FOCUSAREAS = "FOCUSAREAS";
}
