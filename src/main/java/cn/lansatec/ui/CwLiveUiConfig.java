package cn.lansatec.ui;

import android.graphics.Color;

import cn.lansatec.libproject.VersionUtil;
import cn.lansatec.libproject.config.CwBaseUiConfig;
import cn.lansatec.util.UiUtil;

/**
 * Appearance settings for the detection screen. Each public field is read as is, and colors are in
 * ARGB form.
 */
public class CwLiveUiConfig extends CwBaseUiConfig {
    //是否显示actionbar
    public boolean showActionbar = VersionUtil.isShanDongVersion();
    //动作检测界面背景色
    public int liveBackgroundColor = Color.BLACK;


    //动作文字提示
    public int actionTipsTextSize = 20;
    public int actionTipsTextColor = Color.WHITE;

    //超时提示
    public int timeoutBigTextSize = 18;
    public int timeoutNormalTextSize = 14;

    /**
     * The string is ARGB, so the leading "ff" means fully opaque.
     */
    public int timeoutTextBigColor = Color.parseColor("#fffbc400");
    public int timeoutTextNormalColor = Color.WHITE;
    //文字距底部间距
    public int timeoutTextMarginBottom = UiUtil.dip2px(30);

}
