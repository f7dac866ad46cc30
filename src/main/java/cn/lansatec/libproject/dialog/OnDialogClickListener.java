package cn.lansatec.libproject.dialog;

import android.app.Dialog;

/**
 * 对话框按钮点击监听
 */
public interface OnDialogClickListener {
    /**
     * Receives the dialog itself and the id of the view that was clicked.
     */
    void onDialogClick(Dialog dialog, int viewId);
}
