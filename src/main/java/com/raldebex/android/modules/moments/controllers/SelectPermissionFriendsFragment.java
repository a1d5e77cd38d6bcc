package com.raldebex.android.modules.moments.controllers;

import android.support.v4.app.Fragment;

/**
 * The fragment SelectPermissionFriendsActivity hosts. Nothing starts that activity: picking the
 * friends a moment is hidden from goes through CreateMultiChatActivity (SelectEyeableTypeActivity),
 * so this fragment has no content of its own.
 */
public class SelectPermissionFriendsFragment extends Fragment {
}
