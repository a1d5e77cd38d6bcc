/*
 * Lets the user choose who can see a moment and returns that choice to the caller. The moment
 * arrives in the "moment" intent extra. The screen keeps the moment's permission type, its eyeable
 * type, a JSON array of target ids and a display label in step with several controls: two linked
 * radio groups, friend-group checkboxes built from ContactsManager, and friends picked in
 * CreateMultiChatActivity. The modes are everyone (type 0), only me (1), chosen groups (2), and
 * exclusion of direct friends, indirect friends or picked friends (3, with 4 set when picking
 * starts). Several handlers detach the group listeners while changing checks in code, so that one
 * change does not re-enter another handler. The done button checks the choice, writes the ids onto
 * the moment as a JSON string and finishes with RESULT_OK.
 */
package com.raldebex.android.modules.moments.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.contacts.ContactsManager;
import com.raldebex.android.modules.contacts.models.FriendGroup;
import com.raldebex.android.modules.message.controllers.CreateMultiChatActivity;
import com.raldebex.android.modules.moments.models.Moment;
import com.raldebex.android.modules.moments.views.CustomRadioGroup;
import com.raldebex.android.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SelectEyeableTypeActivity extends RKHBaseActivity implements RadioGroup.OnCheckedChangeListener, CustomRadioGroup.OnCheckedChangeListener {
    /**
     * Label returned as "display_premission". Each mode rewrites it; it starts at the everyone
     * label to match the initial rb_all check.
     */
    private String _displayPremission= "所有人可见";

    /**
     * Request code for the CreateMultiChatActivity picker, matched in onActivityResult.
     */
    private final int REQUEST_CODE_SELECT_FRIENDS = 0;
    private RadioButton _rbAll, _rbMe, _rbGroup, _rbRemove;
    private Moment _moment;
    private RadioGroup _rgFriendType;
    /**
     * Friends from the last picker result. It is null until the picker returns, and it is passed
     * back to the picker as "select_list" on each later request.
     */
    private ArrayList<UserInfo> _removeUserInfoList;
    private CustomRadioGroup _customRadioGroup;
    private LinearLayout _llFriendGroup;
    /**
     * Maps each checkbox id, which is the group's index in the queried list, to its FriendGroup,
     * so a checkbox listener can find its group from the view id alone.
     */
    private Map<Integer, FriendGroup> _friendGroupMap;
    /**
     * Groups whose checkboxes are ticked, kept in step only by the checkbox listeners: ticking
     * adds a group and unticking removes it, including unticking through
     * resetFriendGroupCheckboxs. The list is created on the first change.
     */
    private ArrayList<FriendGroup> _selectFriendGroupList;
    /**
     * Every checkbox built by createFriendGroupCheckboxButtons, in creation order; index 0 is the
     * box ticked when the group option is chosen.
     */
    private ArrayList<CheckBox> _selectFriendGroupChecboxList;
    private RelativeLayout _rlFriendGroup;
    /**
     * Target ids for the current mode: group ids, friend ids, [1] or [2]. It is null for everyone
     * and only me, and the done button sends null as "[]".
     */
    private JSONArray _thatIdsJsonArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_eyeable_type);
        initViews();
    }

    private void initViews() {
        if (getIntent() != null) {
            // The moment is read from the "moment" extra and returned to the caller under the same
            // key.
            _moment = (Moment) getIntent().getSerializableExtra("moment");
            // The screen starts at "所有人可见" (rb_all), so the moment starts there too.
            _moment.setPermissionsType(0);
        }
        _friendGroupMap = new HashMap<Integer, FriendGroup>();

        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setTitle("谁可以看");
        Button doneButton = new Button(this);
        doneButton.setTextColor(getResources().getColor(R.color.them_color));
        doneButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        doneButton.setTextSize(15);
        doneButton.setText("完成");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Group mode needs at least one ticked group. The group ids become the target ids,
                // and the names are appended to the label, which the group handlers have already
                // set to empty.
                if (_rbGroup.isChecked()) {
                    if (_selectFriendGroupList == null || _selectFriendGroupList.size() == 0) {
                        showToastMessage("请选择分组");
                        return;
                    } else {
                        _thatIdsJsonArray = new JSONArray();
                        for (int i = 0; i < _selectFriendGroupList.size(); i++) {
                            _thatIdsJsonArray.put(_selectFriendGroupList.get(i).getId());
                            // Example: with groups A then B selected and an empty label, the first
                            // pass adds "A" and the second adds ",B", giving "A,B".
                            _displayPremission += (i > 0 ? "," : "") + _selectFriendGroupList.get(i).getName();
                        }
                    }
                }
                // Picked-friends mode with nothing picked is refused. Every other mode, including
                // group mode after the step above, falls through and returns the result.
                if (_rbRemove.isChecked() && _rgFriendType.getCheckedRadioButtonId() == R.id.rb_other_friends && (_removeUserInfoList == null || _removeUserInfoList.size() == 0)) {
                    showToastMessage("没有选择好友");
                    return;
                } else {
                    // Everyone and only me leave the ids null, so they are sent as the empty array
                    // "[]".
                    if (_thatIdsJsonArray == null)
                        _thatIdsJsonArray = new JSONArray();
                    _moment.setEyeableTypeToIds(_thatIdsJsonArray.toString());
                    Intent intent = new Intent();
                    intent.putExtra("moment", _moment);
                    intent.putExtra("display_premission", _displayPremission);
                    // finish runs only on this path, so a refused choice keeps the user on this
                    // screen to change it.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        navigationBar.addRightView(doneButton);

        _llFriendGroup = (LinearLayout) findViewById(R.id.ll_group);

        _rgFriendType = (RadioGroup) findViewById(R.id.rg_friend_type);
        _rgFriendType.setOnCheckedChangeListener(this);
        _customRadioGroup = (CustomRadioGroup) findViewById(R.id.custom_radio_group);
        _customRadioGroup.setOnCheckedChangeListener(this);
        _rbAll = (RadioButton) findViewById(R.id.rb_all);
        _rbMe = (RadioButton) findViewById(R.id.rb_me);
        _rbGroup = (RadioButton) findViewById(R.id.rb_friend_group);
        _rbRemove = (RadioButton) findViewById(R.id.rb_remove);
        // A CompoundButton runs its click listener after its check change, so the type 4 set here
        // follows the type 3 set by the friend-type handler. Each tap reopens the picker, even
        // when the button is already checked.
        findViewById(R.id.rb_other_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _moment.setPermissionsType(4);
                Intent intent = new Intent(SelectEyeableTypeActivity.this,CreateMultiChatActivity.class);
                intent.putExtra("select_list", _removeUserInfoList);
                startActivityForResult(intent, REQUEST_CODE_SELECT_FRIENDS);
            }
        });
        // A tap anywhere on a row is forwarded to that row's radio button, so the CustomRadioGroup
        // handler does the mode switch.
        findViewById(R.id.rl_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _rbAll.setChecked(true);
            }
        });
        findViewById(R.id.rl_me).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _rbMe.setChecked(true);
            }
        });
        findViewById(R.id.rl_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing the remove row also defaults the sub-choice to direct friends. That
                // check runs the friend-type handler, which sets ids [1] and the matching label.
                _rbRemove.setChecked(true);
                _rgFriendType.check(R.id.rb_one_friends);
            }
        });
        _rlFriendGroup = (RelativeLayout) findViewById(R.id.rl_group);
        _rlFriendGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _rbGroup.setChecked(true);
            }
        });
        // Built last because the loop needs _friendGroupMap, _llFriendGroup and _rlFriendGroup,
        // which are set up above.
        createFriendGroupCheckboxButtons();
    }

    /**
     * Adds one borderless checkbox and a 1px divider for each group that has at least one uid.
     * Groups with an empty or unparsable uid array get no checkbox, but the index i still
     * advances, so checkbox ids can skip numbers. With no groups at all, the group row is hidden;
     * if every group is empty, the row stays but holds no boxes.
     */
    private void createFriendGroupCheckboxButtons() {
        ContactsManager contactsManager = ContactsManager.getInstance();
        List<FriendGroup> friendGroupList = contactsManager.queryFriendGroup();
        if (friendGroupList != null && friendGroupList.size() > 0) {
            if (_selectFriendGroupChecboxList == null) {
                _selectFriendGroupChecboxList = new ArrayList<CheckBox>();
            }
            for (int i = 0; i < friendGroupList.size(); i++) {
                FriendGroup friendGroup = friendGroupList.get(i);
                try {
                    JSONArray friendJsonArray = new JSONArray(friendGroup.getUids());
                    if (friendJsonArray == null || friendJsonArray.length() <= 0) {
                        continue;
                    } else {
                        final CheckBox checkBox = new CheckBox(this);
                        _selectFriendGroupChecboxList.add(checkBox);
                        checkBox.setBackgroundResource(0);
                        checkBox.setButtonDrawable(android.R.color.transparent);
                        int padding = DeviceUtil.dip2px(this, 8.0f);
                        checkBox.setCompoundDrawablePadding(padding);
                        checkBox.setPadding(padding, padding, padding, padding);
                        checkBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_button_selector, 0, 0, 0);
                        // The view id is the index in friendGroupList, the same key used in
                        // _friendGroupMap.
                        checkBox.setId(i);
                        _friendGroupMap.put(i, friendGroup);
                        // Example: a group named A with three uids reads "A(3人)".
                        checkBox.setText(friendGroup.getName() + "(" + friendJsonArray.length() + "人)");
                        _llFriendGroup.addView(checkBox);

                        LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        View view = new View(this);
                        view.setBackgroundResource(R.color.trgb_ffeeeeee);
                        _llFriendGroup.addView(view, lineLayoutParams);

                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                if (_selectFriendGroupList == null) {
                                    _selectFriendGroupList = new ArrayList<FriendGroup>();
                                }
                                FriendGroup friendGroup = _friendGroupMap.get(compoundButton.getId());
                                // Ticking any box forces group mode (type 2, eyeable type 0), even
                                // when another mode was active.
                                if (isChecked) {
                                    _moment.setPermissionsType(2);
                                    _moment.setEyeableType(0);
                                    if (_rbGroup.isChecked() == false) {
                                        // Select the group option without triggering the other
                                        // listeners; the label starts empty as for rb_friend_group.
                                        _displayPremission = "";
                                        // Detaching both listeners keeps these changes made in
                                        // code out of onCheckedChanged. Its group case would also
                                        // tick the first checkbox, and clearing the friend type
                                        // could run the remove handler, which unticks every box,
                                        // including this one.
                                        _customRadioGroup.setOnCheckedChangeListener(null);
                                        _rgFriendType.setOnCheckedChangeListener(null);
                                        _rbGroup.setChecked(true);
                                        _rgFriendType.clearCheck();
                                        _rgFriendType.setOnCheckedChangeListener(SelectEyeableTypeActivity.this);
                                        _customRadioGroup.setOnCheckedChangeListener(SelectEyeableTypeActivity.this);
                                    }
                                    if (friendGroup != null) {
                                        _selectFriendGroupList.add(friendGroup);
                                    }
                                } else {
                                    if (friendGroup != null) {
                                        // remove drops one matching entry, which mirrors the
                                        // single add made when the box was ticked.
                                        _selectFriendGroupList.remove(friendGroup);
                                    }
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A group whose uids string is not valid JSON is skipped after the stack trace
                    // is printed, and the loop goes on with the next group.
                    e.printStackTrace();
                }
            }
        } else {
            _rlFriendGroup.setVisibility(View.GONE);
        }

    }

    /**
     * Unticks every checkbox. Each change runs that box's listener, which removes its group from
     * _selectFriendGroupList, so the selection empties along with the boxes.
     */
    private void resetFriendGroupCheckboxs() {
        if (_selectFriendGroupChecboxList != null && _selectFriendGroupChecboxList.size() > 0) {
            for (int i = 0; i < _selectFriendGroupChecboxList.size(); i++) {
                _selectFriendGroupChecboxList.get(i).setChecked(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SELECT_FRIENDS:
                if (data != null) {
                    String displayMentionName = "";
                    ArrayList<UserInfo> friendArrayList = (ArrayList<UserInfo>) data.getSerializableExtra("contacts_list");
                    // The new picks replace the old ones and rebuild the ids and label. Example:
                    // friends A, B, C give their three ids and the names "A,B,C", since a comma
                    // follows every name but the last.
                    _removeUserInfoList = friendArrayList;
                    _thatIdsJsonArray = new JSONArray();
                    for (int i = 0; i < friendArrayList.size(); i++) {
                        UserInfo friend = friendArrayList.get(i);
                        _thatIdsJsonArray.put(friend.getId());
                        displayMentionName += friend.getName();
                        if (i < friendArrayList.size() - 1) {
                            displayMentionName += ",";
                        }
                    }
                    // The last child of rg_friend_type is taken as the picked-friends button, and
                    // its text becomes the list of names.
                    RadioButton rbOtherFriend = (RadioButton) _rgFriendType.getChildAt((_rgFriendType.getChildCount() - 1));
                    rbOtherFriend.setText(displayMentionName);
                    // An empty pick gives ids [] and the label "除去 " with nothing after it; the
                    // done button then refuses picked-friends mode because the list is empty.
                    _displayPremission = "除去 " + displayMentionName;
                } else {
                    showToastMessage("没有选择好友");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int viewId) {
        switch (radioGroup.getId()) {
            case R.id.rg_friend_type:
                resetFriendGroupCheckboxs();
                _moment.setPermissionsType(3);
                _customRadioGroup.setOnCheckedChangeListener(null);
                _customRadioGroup.check(R.id.rb_remove);
                _customRadioGroup.setOnCheckedChangeListener(SelectEyeableTypeActivity.this);
                _moment.setEyeableType(1);
                // Direct friends encode as [1] and indirect friends as [2]. Other friends take back
                // the ids and label of the friends last picked, if any.
                switch (viewId) {
                    case R.id.rb_one_friends:
                        _thatIdsJsonArray = new JSONArray();
                        _thatIdsJsonArray.put(1);
                        _displayPremission = "除去 " + "直接好友";
                        break;
                    case R.id.rb_two_friends:
                        _thatIdsJsonArray = new JSONArray();
                        _thatIdsJsonArray.put(2);
                        _displayPremission = "除去 " + "间接好友";
                        break;
                    // With no earlier picks, the ids keep their previous value until the picker
                    // returns and onActivityResult sets them.
                    case R.id.rb_other_friends:
                        if (_removeUserInfoList != null) {
                            String displayMentionName = "";
                            _thatIdsJsonArray = new JSONArray();
                            for (int i = 0; i < _removeUserInfoList.size(); i++) {
                                _thatIdsJsonArray.put(_removeUserInfoList.get(i).getId());
                                displayMentionName += (i > 0 ? "," : "") + _removeUserInfoList.get(i).getName();
                            }
                            _displayPremission = "除去 " + displayMentionName;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CustomRadioGroup group, int viewId) {
        switch (viewId) {
            // Everyone and only me clear the ids, untick the groups and clear the friend type with
            // its listener detached, so the clear does not run the remove handler.
            case R.id.rb_all:
                _displayPremission = "所有人可见";
                _moment.setPermissionsType(0);
                _thatIdsJsonArray = null;
                _rgFriendType.setOnCheckedChangeListener(null);
                resetFriendGroupCheckboxs();
                _rgFriendType.clearCheck();
                _rgFriendType.setOnCheckedChangeListener(SelectEyeableTypeActivity.this);
                _customRadioGroup.setOnCheckedChangeListener(SelectEyeableTypeActivity.this);
                break;
            case R.id.rb_me:
                _displayPremission = "私密";
                _moment.setPermissionsType(1);
                _thatIdsJsonArray = null;
                _rgFriendType.setOnCheckedChangeListener(null);
                resetFriendGroupCheckboxs();
                _rgFriendType.clearCheck();
                _rgFriendType.setOnCheckedChangeListener(SelectEyeableTypeActivity.this);
                _customRadioGroup.setOnCheckedChangeListener(SelectEyeableTypeActivity.this);
                break;
            // Group mode starts with an empty label for the done button to fill, and it ticks the
            // first checkbox so one group is selected by default. That box's listener adds the
            // group and, with rb_group already checked, skips its own mode switch.
            case R.id.rb_friend_group:
                _displayPremission = "";
                _moment.setPermissionsType(2);
                _moment.setEyeableType(0);
                _rgFriendType.setOnCheckedChangeListener(null);
                _rgFriendType.clearCheck();
                _rgFriendType.setOnCheckedChangeListener(SelectEyeableTypeActivity.this);
                if (_selectFriendGroupChecboxList != null && _selectFriendGroupChecboxList.size() > 0) {
                    _selectFriendGroupChecboxList.get(0).setChecked(true);
                }
                break;
            // On its own, remove mode leaves the ids and label as they are; the friend-type
            // handler sets them, including when rl_remove checks direct friends.
            case R.id.rb_remove:
                _moment.setPermissionsType(3);
                _moment.setEyeableType(1);
                resetFriendGroupCheckboxs();
                break;
            default:
                break;
        }
    }
}
