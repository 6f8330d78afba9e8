/*
 * Reacts to a JPush notification being opened by reading the notification's JSON extras into a
 * PushEntity and handing it to MainActivity under the extra KEY_PUSH_ENTITY. Other broadcast
 * actions are ignored, and an entity is passed on only when its extras parse.
 */
package com.tordarex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.tordarex.entity.PushEntity;
import com.tordarex.ui.act.MainActivity;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            PushEntity pushEntity = obtainPushExtra(intent);
            if (pushEntity != null) {
                try {
                    Intent openPush = new Intent(context, MainActivity.class);
                    openPush.putExtra("KEY_PUSH_ENTITY", pushEntity);
                    // A receiver's context is not an activity, so starting an activity from it
                    // needs a new task.
                    openPush.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(openPush);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取推送通知中的详情
     *
     * @return
     */
    private PushEntity obtainPushExtra(Intent intent) {
        PushEntity entity = null;
        if (intent != null) {
            PushEntity.Builder builder = new PushEntity.Builder();
            String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            try {
                // Missing or malformed extras throw here; the catch then returns null, so
                // onReceive starts nothing.
                JSONObject jsonObject = new JSONObject(extras);
                // optString yields an empty string for an absent key, so a partial payload still
                // builds an entity.
                builder.setId(jsonObject.optString("Id"));
                builder.setMsgtitle(jsonObject.optString("msg_title"));
                builder.setDetailUrl(jsonObject.optString("DetailUrl"));
            } catch (Exception e) {
                Log.e("Error obtainPushExtra:", PushReceiver.class.getSimpleName());
                return entity;
            }
            entity = builder.getPushEntity();
        }

        return entity;
    }

}
