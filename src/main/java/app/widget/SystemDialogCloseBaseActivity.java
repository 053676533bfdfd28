/*
 * Gives AppCompatActivity subclasses the same finish-on-ACTION_CLOSE_SYSTEM_DIALOGS behaviour,
 * without custom transitions: the receiver registered in onCreate calls finish() when the
 * broadcast arrives and is unregistered in onDestroy.
 */
package app.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class SystemDialogCloseBaseActivity extends AppCompatActivity {

    private BaseCloseReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // システムダイアログを閉じるブロードキャストを受け取るレシーバーを登録
        closeReceiver = new BaseCloseReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.registerReceiver(closeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // アクティビティを終了するブロードキャストを受け取るレシーバーの登録解除
        if (closeReceiver != null) {
            this.unregisterReceiver(closeReceiver);
            // Cleared so that a second onDestroy pass does not call unregisterReceiver again,
            // which throws for an unregistered receiver.
            closeReceiver = null;
        }
        super.onDestroy();
    }

    public final class BaseCloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Finishes the enclosing activity instance, not the context passed to the receiver.
            SystemDialogCloseBaseActivity.this.finish();
        }
    }
}
