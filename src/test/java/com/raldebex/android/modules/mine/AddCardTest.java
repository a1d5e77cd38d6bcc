package com.raldebex.android.modules.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.R;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.launcher.controllers.MainActivity;
import com.raldebex.android.modules.moments.controllers.MomentsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AddCardTest extends AppTestCase {
    @Test
    public void unverifiedUserBindsABankCardWithAnSmsCodeAndIsLetThroughTheGate() throws Exception {
        String phone = newPhone();
        String cardPhone = newPhone();
        String uid = newUser(phone, "secret1", "张三")[0];
        signIn(phone, "secret1");
        View write = ((ViewGroup) app.fragment(MomentsFragment.class).getView()
                .findViewById(R.id.navigation_bar_right)).getChildAt(0);
        write.performClick();
        assertEquals("只有认证荟员才可使用该功能", message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.waitForScreen(AddCardActivity.class, 5000);

        app.type(R.id.Edit_true_Name, "张三");
        app.type(R.id.Edit_forget_id_card, "110101199001011234");
        app.type(R.id.Edit_forget_card_number, "6222020200112233445");
        app.type(R.id.Edit_phone_number, cardPhone.substring(1));
        app.click(R.id.btn_forget_get_pincode);
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        app.type(R.id.Edit_phone_number, cardPhone);
        app.click(R.id.btn_forget_get_pincode);
        app.waitFor("the code", 10000, () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        app.type(R.id.Edit_card_pincode, sms(cardPhone));
        app.click(R.id.btn_comfir);
        app.waitFor("the verdict", 10000, () -> "恭喜您认证通过，查看您的认证结果".equals(message()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        app.waitForScreen(MainActivity.class, 10000);

        JSONObject me = api("state__getUserInfo", "session", UserManager.getInstance().getUser().getSession(), "id", uid)
                .getJSONArray("re_result").getJSONObject(0);
        assertEquals("**** **** **** 3445", me.getJSONArray("credits").getJSONObject(0).getString("bankCard"));
        write.performClick();
        assertEquals("你发送的动态和照片，你的直接好友和间接好友均可看到且评论。发布前想想你想表现什么！", message());
    }

    /** The latest dialog's message, or the text of the view it shows instead. */
    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        android.widget.TextView content = d == null ? null : d.findViewById(R.id.TextView_content);
        return d == null ? null : String.valueOf(content != null ? content.getText() : shadowOf(d).getMessage());
    }
}
