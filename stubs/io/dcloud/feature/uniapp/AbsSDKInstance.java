// Stand-in for the uni-app runtime's SDK instance (io.dcloud.feature.uniapp.AbsSDKInstance), which
// can't be had here: it only holds the Context (the host activity) that modules are given.
package io.dcloud.feature.uniapp;

import android.content.Context;

public class AbsSDKInstance {
    private final Context mContext;

    public AbsSDKInstance(Context context) {
        mContext = context;
    }

    /**
     * The context the page runs in; for a module this is its host activity.
     */
    public Context getContext() {
        return mContext;
    }
}
