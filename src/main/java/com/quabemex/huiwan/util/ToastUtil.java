/*
 * Shows short messages and small dialogs through shared static state. One Toast is reused, so a
 * new message replaces the visible one instead of queueing behind it. Prompt dialogs share one
 * Dialog that a 2-second CountDownTimer closes; each new prompt cancels the timer, closes the
 * previous dialog and restarts the timer. Choice dialogs report the pressed button through a
 * callback. The wait dialog must be opened with showWaitDialog before cancleWaitDialog closes it.
 */
package com.quabemex.huiwan.util;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabemex.huiwan.R;

public class ToastUtil {

	/**
	 * Created on the first show call with that call's context; later calls only change its text
	 * and duration, so their context argument is ignored.
	 */
	static Toast mToast;
	/**
	 * The prompt dialog currently open, or null; showPromptDialog replaces it and
	 * TimeCount.onFinish clears it.
	 */
	static Dialog mDlg;

	// toast相关
	public static void showShort(Context context, int strId) {
		if (mToast == null) {
			mToast = Toast.makeText(context, strId, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(strId);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	public static void showShort(Context context, String text) {
		if (mToast == null) {
			mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	public static void showLong(Context context, String text) {
		if (mToast == null) {
			mToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		} else {
			// setDuration and setText only alter the existing toast, then show() displays it again
			// with the long duration.
			mToast.setDuration(Toast.LENGTH_LONG);
			mToast.setText(text);
		}
		mToast.show();
	}

	public static void showLong(Context context, int strId) {
		if (mToast == null) {
			mToast = Toast.makeText(context, strId, Toast.LENGTH_LONG);
		} else {
			mToast.setDuration(Toast.LENGTH_LONG);
			mToast.setText(strId);
		}
		mToast.show();
	}

	/**
	 * Values for the state argument of showPromptDialog. A state outside 0 to 2 matches no case,
	 * so this code sets neither icon nor title.
	 */
	public class DlgState {
		public final static int NET_ERR = 0;
		public final static int SUBMIT_SUCCESS = 1;
		public final static int SUBMIT_FAIL = 2;
	}

	/**
	 * Title and content must be non-null. An empty content hides the content view, and an empty
	 * title picks the built-in title for the state; for example, state SUBMIT_FAIL with title ""
	 * shows 提交失败!.
	 */
	public static void showPromptDialog(Context context, int state,
			String title, String content) {//图片、标题、内容

		// Cancelling first stops a running countdown from closing this new dialog early; start()
		// at the end gives it a full 2 seconds.
		mTime.cancel();

		if (mDlg != null) {
			mDlg.dismiss();
			mDlg = null;
		}

		mDlg = new Dialog(context, R.style.dialog);
		mDlg.show();
		Window w = mDlg.getWindow();
		w.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		w.setContentView(R.layout.dialog_prompt);
		w.setAttributes(w.getAttributes());
		ImageView img_dlg = (ImageView) w.findViewById(R.id.icon_dlg);
		TextView dlgtitle = (TextView) w.findViewById(R.id.dialog_title);
		TextView dlgcontent = (TextView) w.findViewById(R.id.dialog_content);

		if (content.length() == 0) {
			dlgcontent.setVisibility(View.GONE);
		} else {
			dlgcontent.setText(content);
		}

		switch (state) {
		case DlgState.NET_ERR:
			img_dlg.setImageResource(R.drawable.dlg_net);
			if (title.length() == 0) {
				dlgtitle.setText("出错啦!");
			} else {
				dlgtitle.setText(title);
			}
			break;
		case DlgState.SUBMIT_SUCCESS:
			img_dlg.setImageResource(R.drawable.dlg_ok);
			if (title.length() == 0) {
				dlgtitle.setText("提交成功!");
			} else {
				dlgtitle.setText(title);
			}
			break;
		case DlgState.SUBMIT_FAIL:

			img_dlg.setImageResource(R.drawable.dlg_fail);
			if (title.length() == 0) {
				dlgtitle.setText("提交失败!");
			} else {
				dlgtitle.setText(title);
			}
			break;
		}

		mTime.start();

	}

	// 提示Dialog相关
	public static void showPromptDialog(Context context, int state,
			int titleid, int contentid) {

		// Same flow as the String overload, but -1 stands for an absent resource id: contentid -1
		// hides the content, and titleid -1 picks the default title.
		mTime.cancel();

		if (mDlg != null) {
			mDlg.dismiss();
			mDlg = null;
		}

		// mDlg was just set to null, so this builds and shows a fresh Dialog on every call.
		if (mDlg == null) {
			mDlg = new Dialog(context, R.style.dialog);
			if (!mDlg.isShowing()) {
				mDlg.show();
			} else {
				mDlg.dismiss();
				mDlg.show();
			}
		} else {
			if (!mDlg.isShowing()) {
				mDlg.show();
			}
		}

		Window w = mDlg.getWindow();
		w.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		w.setContentView(R.layout.dialog_prompt);
		w.setAttributes(w.getAttributes());
		ImageView img_dlg = (ImageView) w.findViewById(R.id.icon_dlg);
		TextView dlgtitle = (TextView) w.findViewById(R.id.dialog_title);
		TextView dlgcontent = (TextView) w.findViewById(R.id.dialog_content);

		if (contentid == -1) {
			dlgcontent.setVisibility(View.GONE);
		} else {
			dlgcontent.setText(contentid);
		}

		switch (state) {
		case DlgState.NET_ERR:
			img_dlg.setImageResource(R.drawable.dlg_net);
			if (titleid == -1) {
				dlgtitle.setText("出错啦!");
			} else {
				dlgtitle.setText(titleid);
			}
			break;
		case DlgState.SUBMIT_SUCCESS:
			img_dlg.setImageResource(R.drawable.dlg_ok);
			if (titleid == -1) {
				dlgtitle.setText("提交成功!");
			} else {
				dlgtitle.setText(titleid);
			}
			break;
		case DlgState.SUBMIT_FAIL:

			img_dlg.setImageResource(R.drawable.dlg_fail);
			if (titleid == -1) {
				dlgtitle.setText("提交失败!");
			} else {
				dlgtitle.setText(titleid);
			}
			break;
		}

		mTime.start();

	}

	/**
	 * 2s后自动关闭
	 */
	static TimeCount mTime = new TimeCount(2000, 1000);// 构造CountDownTimer对象

	/**
	 * Runs for 2000 ms with 1000 ms ticks. onTick does nothing, so the timer only acts in
	 * onFinish, about 2 s after start().
	 */
	static class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Dismisses and clears mDlg only while it is showing; if it was already closed another
			// way, the reference stays until the next showPromptDialog replaces it.
			if (mDlg.isShowing()) {
				mDlg.dismiss();
				mDlg = null;
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
		}
	}

	/**
	 * Callback for showChooseDialog; each button press runs its method first and then dismisses
	 * the dialog.
	 */
	public interface MyRequestCallBack<T> {
		public abstract void onClickOk();

		public abstract void onClickNo();
	}

	public static void showChooseDialog(Context context, String content,
			final MyRequestCallBack<String> mycallback) {
		// A local Dialog, separate from the static mDlg, so neither the prompt timer nor
		// showPromptDialog closes it.
		final Dialog mDlg = new Dialog(context, R.style.dialog);
		mDlg.show();
		Window w = mDlg.getWindow();
		w.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		w.setContentView(R.layout.dialog_choose);
		w.setAttributes(w.getAttributes());

		TextView dlgtitle = (TextView) w.findViewById(R.id.dialog_title);
		dlgtitle.setText(content);

		Button btn_ok = (Button) w.findViewById(R.id.ok_btn);
		Button btn_no = (Button) w.findViewById(R.id.no_btn);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mycallback.onClickOk();
				mDlg.dismiss();
			}
		});

		btn_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mycallback.onClickNo();
				mDlg.dismiss();
			}
		});
		mDlg.show();

	}

	/**
	 * Hold the latest wait dialog and its image. Each showWaitDialog call overwrites them, so only
	 * the most recent one can be closed by cancleWaitDialog.
	 */
	static ImageView progressImage;
	static Dialog dialog;

	public static void showWaitDialog(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_wait,
				null);
		progressImage = (ImageView) v.findViewById(R.id.img_progress);

		Animation animation = AnimationUtils.loadAnimation(
				context, R.anim.dlg_animation);
		progressImage.startAnimation(animation);
		dialog = new Dialog(context, R.style.FullHeightDialog);
		// Cancelable, so the back key can close it without cancleWaitDialog.
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContentView(v, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Reads the static fields set by showWaitDialog, so it must follow at least one such call. The
	 * isShowing check skips dismiss when the dialog was already closed, for example by back.
	 */
	public static void cancleWaitDialog(Context context) {
		progressImage.clearAnimation();
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
