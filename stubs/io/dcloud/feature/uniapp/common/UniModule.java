// Stand-in for the uni-app runtime's module base class (io.dcloud.feature.uniapp.common.UniModule),
// which can't be had here: the SDK instance the runtime sets, and the activity-result hook that
// the runtime forwards from the host activity.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.AbsSDKInstance;

public class UniModule {
    /**
     * The SDK instance this module belongs to; set by the runtime.
     */
    public AbsSDKInstance mUniSDKInstance;

    /**
     * Called with the host activity's result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
