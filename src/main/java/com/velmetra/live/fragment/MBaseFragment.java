package com.velmetra.live.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.privavio.api.OnRequestErrCallBack;
import com.privavio.fragment.BaseFragment;
import com.velmetra.live.ui.BaseAct;
import com.velmetra.live.ui.LoginAct;

/**
 * Base fragment of the app: host activity in act (set on attach), short messages, confirm
 * dialogs and the default handling of login and cost errors.
 */
public class MBaseFragment extends BaseFragment implements OnRequestErrCallBack {

    protected Activity act;
    protected View rootView;
    protected boolean isShow;
    protected String arg;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = getActivity();
    }

    /** Does nothing while the fragment has no activity. */
    public void alert(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /** Confirm dialog with 确定/取消; onConfirm runs only on 确定. */
    public void dialog(String title, String msg, View.OnClickListener onConfirm) {
        if (getActivity() != null) {
            BaseAct.confirmDialog(getActivity(), "确定", "取消", 0, 0, title, msg, onConfirm);
        }
    }

    /** Confirm dialog with own button texts and colour resources; onConfirm runs only on confirm. */
    public void dialog(String confirmText, String cancelText, int confirmColorRes, int cancelColorRes,
                       String title, String msg, View.OnClickListener onConfirm) {
        if (getActivity() != null) {
            BaseAct.confirmDialog(getActivity(), confirmText, cancelText, confirmColorRes, cancelColorRes, title, msg, onConfirm);
        }
    }

    @Override
    public void loginErr(int errCode, String msg) {
        if (getActivity() != null) {
            getActivity().startActivity(new Intent(getActivity(), LoginAct.class));
        }
    }

    @Override
    public void costErr(int errCode, String msg) {
        alert("余额不足");
    }

    /** Pages that share the room's web view take it out of their layout here. */
    public void removeWebView() {
    }
}
