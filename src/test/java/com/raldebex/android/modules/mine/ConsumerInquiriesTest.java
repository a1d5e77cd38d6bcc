package com.raldebex.android.modules.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.R;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ConsumerInquiriesTest extends AppTestCase {
    @Test
    public void bindsACardThenAnotherAndShowsThemAndTheConsumptionPage() throws Exception {
        String phone = newPhone();
        newUser(phone, "secret1", "张三");
        signIn(phone, "secret1");
        app.click(R.id.main_tab3_layout);
        app.click(R.id.Linerlayout_Consumer_inquiries);
        app.waitForScreen(ConsumerInquiriesActivity.class, 5000);
        assertEquals(0, cards().getChildCount());

        bind(phone, "6222000011111234", "110101199001011234", DialogInterface.BUTTON_NEGATIVE);
        app.waitForScreen(ConsumerInquiriesActivity.class, 5000);
        assertEquals("**** **** **** 1234", number(0));
        bind(null, "6222000022225678", null, DialogInterface.BUTTON_POSITIVE);
        app.waitForScreen(WebViewActivity.class, 5000);
        assertEquals("http://app.example/mobile/share/index.html#consume.html?id="
                + UserManager.getInstance().getUser().getSession(),
                shadowOf(app.<WebView>view(R.id.wv_main)).getLastLoadedUrl());
        app.current().finish();
        app.waitFor("two cards", 5000, () -> app.current() instanceof ConsumerInquiriesActivity && cards().getChildCount() == 2);
        assertEquals("**** **** **** 5678", number(1));
    }

    /** Binds a card on the add-card screen; phone and ID only for the first card (then prefilled or hidden). */
    private void bind(String phone, String card, String id, int button) {
        app.click(R.id.RelativeLayout_add_card);
        app.waitForScreen(AddCardActivity.class, 5000);
        if (phone == null) {
            assertEquals("张三", app.<TextView>view(R.id.Edit_true_Name).getText().toString());
        } else {
            app.type(R.id.Edit_true_Name, "张三");
            app.type(R.id.Edit_phone_number, phone);
            app.type(R.id.Edit_forget_id_card, id);
        }
        app.type(R.id.Edit_forget_card_number, card);
        app.click(R.id.btn_comfir);
        app.waitFor("the result", 5000, () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("恭喜您认证通过，查看您的认证结果",
                ((TextView) done.findViewById(R.id.TextView_content)).getText().toString());
        done.getButton(button).performClick();
        app.step();
    }

    private ViewGroup cards() {
        return app.view(R.id.Linearlayout_Cards);
    }

    private String number(int i) {
        return ((TextView) cards().getChildAt(i).findViewById(R.id.Txt_card_number)).getText().toString();
    }
}
