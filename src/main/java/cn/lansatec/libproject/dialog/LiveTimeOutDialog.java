/*
 * Shows a title-less dialog inflated from a layout chosen by the caller, whose cancel and restart
 * views forward clicks, with the clicked view's id, to one listener. The layout must contain both
 * ids, or construction throws a NullPointerException at setOnClickListener. show(int) decides
 * whether the back key and outside touches may dismiss it.
 */
package cn.lansatec.libproject.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import cn.lansatec.libproject.R;

/**
 * 检测超时/失败提示框：布局中的退出(cw_live_cancel)与重试(cw_live_restart)按钮点击交给 OnDialogClickListener
 */
public class LiveTimeOutDialog extends Dialog {
    /**
     * show 的模式：模态，返回键与点击外部不能关闭
     */
    public static final int MODE_MODAL = 1;

    private final View rootView;
    private OnDialogClickListener onDialogClickListener;

    public LiveTimeOutDialog(Context context, int layoutId) {
        super(context);
        // The window feature has to be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(rootView);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after construction still receives
                // clicks; while it is null, clicks are dropped.
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(LiveTimeOutDialog.this, v.getId());
                }
            }
        };
        rootView.findViewById(R.id.cw_live_cancel).setOnClickListener(clickListener);
        rootView.findViewById(R.id.cw_live_restart).setOnClickListener(clickListener);
    }

    public View getRootView() {
        return rootView;
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    /**
     * 显示对话框，mode 为 MODE_MODAL 时不可被返回键或点击外部关闭
     */
    public void show(int mode) {
        // Any mode other than MODE_MODAL, for example 0, leaves the dialog cancelable both ways.
        boolean cancelable = mode != MODE_MODAL;
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        show();
    }
}
