/*
 * Base type for the liveness UI configuration; its factory returns a new CwLiveUiConfig as the
 * default.
 */
package cn.lansatec.libproject.config;

import cn.lansatec.ui.CwLiveUiConfig;

/**
 * 活体检测界面配置基类
 */
public class CwBaseUiConfig {
    /**
     * 默认界面配置：CwLiveFragment 使用的 CwLiveUiConfig
     */
    public static CwBaseUiConfig getDefaultUiConfig() {
        return new CwLiveUiConfig();
    }
}
