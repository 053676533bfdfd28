/*
 * Base activity that finishes itself whenever the system broadcasts ACTION_CLOSE_SYSTEM_DIALOGS,
 * and plays its own open and close transitions. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it lives exactly as long as the activity instance.
 */
package app.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import jp.co.gartalio.simpleschedulewidget.R;

/**
 * システムダイアログを閉じる操作で終了するアクティビティ
 */
public abstract class SystemDialogCloseActivity extends Activity {

    private ActivityCloseReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 開始時アニメーション設定
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);

        // システムダイアログを閉じるブロードキャストを受け取るレシーバーを登録
        closeReceiver = new ActivityCloseReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.registerReceiver(closeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // アクティビティを終了するブロードキャストを受け取るレシーバーの登録解除
        if (closeReceiver != null) {
            this.unregisterReceiver(closeReceiver);
            // Clearing the field makes a repeated onDestroy skip unregisterReceiver, which throws
            // for a receiver that is no longer registered.
            closeReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * アクティビティ終了時アニメーション設定
     */
    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so that the close animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    public final class ActivityCloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            SystemDialogCloseActivity.this.finish();
        }
    }
}
