package common.android.lib.util;

import android.os.CountDownTimer;
import android.widget.Button;

/** 获取验证码按钮的倒计时：计时期间按钮不可用并显示剩余秒数，结束后恢复 */
public class SMSCountDown {

	private final Button button;
	private final CountDownTimer timer;
	private CharSequence text;
	private boolean running;

	public SMSCountDown(Button button, long millis) {
		this.button = button;
		this.timer = new CountDownTimer(millis, 1000) {
			@Override
			public void onTick(long left) {
				SMSCountDown.this.button.setText((left + 999) / 1000 + "秒后重新获取");
			}

			@Override
			public void onFinish() {
				stop();
			}
		};
	}

	public void start() {
		if (!running) {
			running = true;
			text = button.getText();
		}
		button.setEnabled(false);
		timer.cancel();
		timer.start();
	}

	public void stop() {
		timer.cancel();
		if (running) {
			running = false;
			button.setText(text);
			button.setEnabled(true);
		}
	}
}
