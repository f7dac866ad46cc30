package io.dcloud.uniplugin;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import cn.quabelor.liveface.StartLiveActivity;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * uni-app 插件模块：打开活体检测页面并把结果交给 JS 回调
 */
public class TestModule extends UniModule {
    /**
     * Request code of StartLiveActivity; StartLiveActivity also returns it as its result code.
     */
    public static final int REQUEST_CODE = 1000;

    private UniJSCallback mCallback;

    /**
     * Opens StartLiveActivity from the host activity.
     *
     * @param options  "licence" (String) and "compression" (int); either may be left out
     * @param callback gets {code, msg, bestFace, clipFace}
     */
    @UniJSMethod(uiThread = true)
    public void startLive(JSONObject options, UniJSCallback callback) {
        // Only the latest callback is kept; a second startLive before the result arrives replaces
        // the first one.
        mCallback = callback;
        // The cast assumes the uni-app instance context is an Activity.
        Activity activity = (Activity) mUniSDKInstance.getContext();
        Intent intent = new Intent(activity, StartLiveActivity.class);
        // fastjson's getString gives null when "licence" is missing, so the extra is then null.
        intent.putExtra("licence", options.getString("licence"));
        // Left out, StartLiveActivity keeps its own default of 90.
        if (options.containsKey("compression")) {
            // getIntValue turns the JSON value into a primitive int.
            intent.putExtra("compression", options.getIntValue("compression"));
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // StartLiveActivity finishes with setResult(REQUEST_CODE, intent), not RESULT_OK.
        if (requestCode == REQUEST_CODE && resultCode == REQUEST_CODE) {
            JSONObject result = new JSONObject();
            // The code is 0 when the result intent has no "code" extra.
            result.put("code", data.getIntExtra("code", 0));
            result.put("msg", data.getStringExtra("msg"));
            result.put("bestFace", data.getStringExtra("bestFace"));
            result.put("clipFace", data.getStringExtra("clipFace"));
            mCallback.invoke(result);
        } else {
            // Other request codes, and a result code other than REQUEST_CODE, go to the default
            // handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
