package com.velmetra.live.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.privavio.api.OnRequestErrCallBack;
import com.privavio.http.RequestStateCallBack;
import com.privavio.ui.PrivaVioBaseAct;
import com.privavio.view.widget.PrivaVioLoadingDialog;
import com.velmetra.live.view.widget.PicSelectorMenu;

/**
 * Base activity of the app: short messages, confirm dialogs, the loading dialog, and the default
 * handling of login (opens LoginAct) and cost errors.
 */
public abstract class BaseAct extends PrivaVioBaseAct implements OnRequestErrCallBack, RequestStateCallBack {

    private PrivaVioLoadingDialog loadingDialog;

    public void alert(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** Confirm dialog with 确定/取消; onConfirm runs only on 确定. */
    public void dialog(String title, String msg, View.OnClickListener onConfirm) {
        confirmDialog(this, "确定", "取消", 0, 0, title, msg, onConfirm);
    }

    /** Confirm dialog with own button texts and colour resources; onConfirm runs only on confirm. */
    public void dialog(String confirmText, String cancelText, int confirmColorRes, int cancelColorRes,
                       String title, String msg, View.OnClickListener onConfirm) {
        confirmDialog(this, confirmText, cancelText, confirmColorRes, cancelColorRes, title, msg, onConfirm);
    }

    /** Shared by BaseAct and MBaseFragment. A colour resource of 0 keeps the default colour. */
    public static void confirmDialog(Activity act, String confirmText, String cancelText,
                                     int confirmColorRes, int cancelColorRes, String title, String msg,
                                     final View.OnClickListener onConfirm) {
        final AlertDialog dialog = new AlertDialog.Builder(act)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(confirmText, null)
                .setNegativeButton(cancelText, null)
                .create();
        dialog.show();
        Button confirm = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onConfirm != null) {
                    onConfirm.onClick(v);
                }
            }
        });
        if (confirmColorRes != 0) {
            confirm.setTextColor(act.getResources().getColor(confirmColorRes));
        }
        if (cancelColorRes != 0) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(act.getResources().getColor(cancelColorRes));
        }
    }

    /**
     * Shows the cancelable loading dialog carrying tag; cancelling it (back key) goes to
     * cancelListener, which may be null.
     */
    public void showDoing(String tag, DialogInterface.OnCancelListener cancelListener) {
        done();
        loadingDialog = new PrivaVioLoadingDialog(this);
        loadingDialog.setTag(tag);
        loadingDialog.setOnCancelListener(cancelListener);
        loadingDialog.show();
    }

    /** Dismisses the loading dialog, if one is shown. */
    public void done() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选图菜单（拍照/相册）的结果，任何宿主都能收到
        PicSelectorMenu.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void loginErr(int errCode, String msg) {
        startActivity(new Intent(this, LoginAct.class));
    }

    @Override
    public void costErr(int errCode, String msg) {
        alert("余额不足");
    }

    @Override
    public void requestStart() {
        showDoing(getClass().getSimpleName(), null);
    }

    @Override
    public void requestFinish() {
        done();
    }
}
