/*
 * A full-screen popup that lets the user open a guard subscription for the room rid, choosing 1,
 * 3, 6 or 12 months. Showing the popup fires a getGuardInfo request. Its result fills the avatar,
 * the nick and the first month's price and expiry, and stores the per-month options in items.
 * Month buttons select one duration and look up the matching option. formatPriceInfo compares the
 * price with the user's coin balance and sets fewMoney, which submit checks before sending
 * sendGuard with currentMonth. Requests are tagged with TAG, so dismiss cancels them and
 * re-enables the submit button. The activity is held through a WeakReference, and callbacks check
 * it before use.
 */
package com.velmetra.live.view.widget;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privavio.api.OnRequestErrCallBack;
import com.privavio.http.BaseResponseModel;
import com.privavio.http.PrivaVioResponseHandler;
import com.privavio.http.RequestParam;
import com.privavio.view.FrescoImageView;
import com.velmetra.live.R;
import com.velmetra.live.adapter.GuardPopWinGridAdapter;
import com.velmetra.live.entity.GuardInfo;
import com.velmetra.live.entity.GuardProduct;
import com.velmetra.live.entity.GuardTimeAndPrice;
import com.velmetra.live.entity.model.GuardPopWinModel;
import com.velmetra.live.ui.BaseAct;
import com.velmetra.live.ui.GuardAct;
import com.velmetra.live.util.CommonUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GuardPopWin extends PopupWindow implements View.OnClickListener, OnRequestErrCallBack
{
    private static final String TAG = "GuardPopWin";

    private View rootView;
    private RelativeLayout box;
    private GridView gridView;
    private List<GuardProduct> products = new ArrayList<>();
    private GuardPopWinGridAdapter mAdapter;
    private FrescoImageView head;
    private TextView nick;
    private TextView priceInfo;
    private TextView endTime;
    private Button submit;

    private Button month1;
    private Button month3;
    private Button month6;
    private Button month12;
    /**
     * Sent as the month parameter; the default of 1 matches month1 being preselected in the
     * constructor.
     */
    private int currentMonth = 1;             //默认开通一个月

    private List<GuardTimeAndPrice> items;
    /**
     * Rewritten each time formatPriceInfo shows a price; an unparsable balance leaves the previous
     * value.
     */
    private boolean fewMoney = false;         //余额不足的标志

    private WeakReference<BaseAct> baseActRef;

    /**
     * The three colors are resolved once in the constructor and reused for button states and
     * spans.
     */
    private int white;
    private int gray;
    private int orange;

    private String rid;

    public GuardPopWin(final BaseAct baseAct, String rid)
    {
        super(baseAct);
        this.rid = rid;
        baseActRef = new WeakReference<>(baseAct);
        white = baseAct.getResources().getColor(R.color.white);
        gray =  baseAct.getResources().getColor(R.color.gray_989898);
        orange = baseAct.getResources().getColor(R.color.orange_FC563C);

        //守护特权列表
        products.add(new GuardProduct("专属勋章", R.mipmap.guard_pop_win_medal_icon));
        products.add(new GuardProduct("专属座席", R.mipmap.guard_pop_win_seat_icon));
        products.add(new GuardProduct("专属坐骑", R.mipmap.guard_pop_win_horse_icon));
        products.add(new GuardProduct("踢人禁言", R.mipmap.guard_pop_win_admin_icon));
        products.add(new GuardProduct("炫酷进场", R.mipmap.guard_pop_win_come_icon));
        products.add(new GuardProduct("专属表情", R.mipmap.guard_pop_win_emotion_icon));
        products.add(new GuardProduct("专属礼物", R.mipmap.guard_pop_win_gift_icon));
        products.add(new GuardProduct("防踢防禁", R.mipmap.guard_pop_win_kick_icon));

        rootView = LayoutInflater.from(baseAct).inflate(R.layout.guard_pop_win, null);
        rootView.findViewById(R.id.close_pop_btn).setOnClickListener(this);
        // Tapping the background view dismisses the popup just like the close button.
        rootView.findViewById(R.id.base_view).setOnClickListener(this);

        month1 = (Button) rootView.findViewById(R.id.month_1);
        month1.setSelected(true);
        month1.setTextColor(white);
        month1.setOnClickListener(this);

        month3 = (Button) rootView.findViewById(R.id.month_3);
        month3.setOnClickListener(this);

        month6 = (Button) rootView.findViewById(R.id.month_6);
        month6.setOnClickListener(this);

        month12 = (Button) rootView.findViewById(R.id.month_12);
        month12.setOnClickListener(this);

        init();
        initGrid();

        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setBackgroundDrawable(new ColorDrawable(baseAct.getResources().getColor(R.color.pop_win_bg_65)));
    }

    private void init()
    {
        box = (RelativeLayout) rootView.findViewById(R.id.guard_info);
        head = (FrescoImageView) rootView.findViewById(R.id.header_view);
        nick = (TextView) rootView.findViewById(R.id.anchor_nick);
        nick.setText("正在加载...");
        priceInfo = (TextView) rootView.findViewById(R.id.price_info);
        endTime = (TextView) rootView.findViewById(R.id.end_time);

        submit = (Button) rootView.findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    private void initGrid()
    {
        gridView = (GridView) rootView.findViewById(R.id.product_grid_view);
        mAdapter = new GuardPopWinGridAdapter(baseActRef.get(), products);
        gridView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.submit:
                submit();
                break;

            case R.id.base_view:
            case R.id.close_pop_btn:
                dismiss();
                break;

            case R.id.month_1:
                updateButtonState(R.id.month_1);
                break;

            case R.id.month_3:
                updateButtonState(R.id.month_3);
                break;

            case R.id.month_6:
                updateButtonState(R.id.month_6);
                break;

            case R.id.month_12:
                updateButtonState(R.id.month_12);
                break;
        }
    }

    /**
     * All four buttons are reset to gray and unselected first, so exactly one ends up selected and
     * white.
     */
    private void updateButtonState(int id)
    {
        month1.setSelected(false);
        month1.setTextColor(gray);
        month1.setTextColor(gray);

        month3.setSelected(false);
        month3.setTextColor(gray);

        month6.setSelected(false);
        month6.setTextColor(gray);

        month12.setSelected(false);
        month12.setTextColor(gray);

        if(id == R.id.month_1)
        {
            month1.setSelected(true);
            month1.setTextColor(white);

            updatePriceAndTime(1);
            currentMonth = 1;
        }
        else if(id == R.id.month_3)
        {
            month3.setSelected(true);
            month3.setTextColor(white);

            updatePriceAndTime(3);
            currentMonth = 3;
        }
        else if(id == R.id.month_6)
        {
            month6.setSelected(true);
            month6.setTextColor(white);

            updatePriceAndTime(6);
            currentMonth = 6;
        }
        else if(id == R.id.month_12)
        {
            month12.setSelected(true);
            month12.setTextColor(white);

            updatePriceAndTime(12);
            currentMonth = 12;
        }
    }

    private void updatePriceAndTime(int month)
    {
        // Before the info request succeeds, items is null, so a month tap changes the buttons and
        // currentMonth but leaves the texts unchanged.
        if(items == null || items.size() == 0)
        {
            return;
        }

        // The first option whose month matches wins. If none matches, the texts keep their
        // previous values while currentMonth still changes.
        for(GuardTimeAndPrice p : items)
        {
            if(p.getMonth() == month)
            {
                formatPriceInfo(priceInfo, p.getPrice(), p.getCoin());
                formatEndTime(p.getExpire());
                break;
            }
        }
    }

    @Override
    public void loginErr(int errCode, String errMsg)
    {
        // A login error closes the popup and hands the error to the activity.
        dismiss();
        if(baseActRef != null && baseActRef.get() != null)
        {
            baseActRef.get().loginErr(errCode, errMsg);
        }
    }

    @Override
    public void costErr(int errCode, String errMsg) {}

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y)
    {
        // The info is re-requested on every show, before the window appears; the result arrives
        // later and fills the views then.
        request();
        super.showAtLocation(parent, gravity, x, y);
    }

    private void request()
    {
        RequestParam param = RequestParam.builder(baseActRef.get());
        param.put("rid", rid);
        param.put("uid", rid);

        // Tagging with TAG lets dismiss cancel this request if the popup closes first.
        CommonUtil.request(baseActRef.get(), "/app/1/getGuardInfo", param, TAG, new PrivaVioResponseHandler<GuardPopWinModel>(this,
                GuardPopWinModel.class)
        {
            @Override
            public void privaVioErr(int errCode, String errMsg)
            {
                dismiss();
                if(baseActRef != null && baseActRef.get() != null)
                {
                    baseActRef.get().alert(errMsg);
                }
            }

            @Override
            public void privaVioSuccess(String sucMsg)
            {
                CommonUtil.log(TAG, "守护信息结果：" + sucMsg);
                // model is the parsed GuardPopWinModel held by the handler.
                initWithResult(model.getD());
            }
        });
    }

    private void initWithResult(GuardInfo info)
    {
        // The first entry of months fills the initial price and expiry texts; later month taps
        // look up entries in items.
        items = info.getMonths();
        head.setImageURI(Uri.parse(head.getContext().getString(R.string.upload_host) + info.getUser().getAvatar()));
        nick.setText(info.getUser().getNick());
        formatPriceInfo(priceInfo, info.getMonths().get(0).getPrice(), info.getMonths().get(0).getCoin());
        formatEndTime(info.getMonths().get(0).getExpire());

        if(box.getVisibility() == View.GONE)
        {
            box.setVisibility(View.VISIBLE);
        }
    }

    private void formatPriceInfo(TextView tv, int price, String mycoin)
    {
        SpannableStringBuilder text = new SpannableStringBuilder("金额：");
        text.append(price + "").append("星币");
        String temp = null;
        try
        {
            // For example, price 300 with balance "250" appends the suffix and sets fewMoney to
            // true. A balance of "abc" throws NumberFormatException, adds no suffix and leaves
            // fewMoney unchanged.
            if (price > Integer.parseInt(mycoin))
            {
                temp = "(余额不足)";
                fewMoney = true;
            }
            else
            {
                fewMoney = false;
            }
        }
        catch (NumberFormatException e)
        {
        }

        if (temp != null)
        {
            text.append(temp);
            // The span covers only the suffix: "金额：300星币" has 8 characters and the suffix 6, so
            // the span runs from 8 to 14.
            int start = text.length() - temp.length();
            int end = text.length();
            text.setSpan(new ForegroundColorSpan(orange), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(text);
    }

    private void formatEndTime(String expire)
    {
        SpannableStringBuilder text = new SpannableStringBuilder("有效期至：");
        text.append(expire);
        // 5 is the length of the "有效期至：" prefix, so only the expiry text is colored.
        text.setSpan(new ForegroundColorSpan(orange), 5, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        endTime.setText(text);
    }

    private void submit()
    {
        // Uses the balance flag from the most recently displayed price.
        if(fewMoney)
        {
            if(baseActRef != null && baseActRef.get() != null)
            {
                baseActRef.get().alert("余额不足");
            }
        }
        else
        {
            RequestParam param = RequestParam.builder(baseActRef.get());
            param.put("rid", rid);
            param.put("uid", rid);
            param.put("month", currentMonth + "");

            // Disabled to block repeated submits until an error or dismiss makes it clickable
            // again.
            submit.setClickable(false);
            CommonUtil.request(baseActRef.get(), "/app/1/sendGuard", param, TAG, new PrivaVioResponseHandler<BaseResponseModel>(this,
                    BaseResponseModel.class)
            {
                @Override
                public void privaVioErr(int errCode, String errMsg)
                {
                    submit.setClickable(true);
                    if(baseActRef != null && baseActRef.get() != null)
                    {
                        baseActRef.get().alert(errMsg);
                    }
                }

                @Override
                public void privaVioSuccess(String sucMsg)
                {
                    // On success the popup closes, and the activity alerts and refreshes its list.
                    dismiss();
                    if(baseActRef != null && baseActRef.get() != null)
                    {
                        baseActRef.get().alert("开通成功");
                        ((GuardAct)baseActRef.get()).refreshList();
                    }
                }
            });
        }
    }

    @Override
    public void dismiss()
    {
        // Restoring clickability lets a later show submit again, and cancelling drops any pending
        // info or submit request.
        submit.setClickable(true);
        CommonUtil.cancelRequest(TAG);
        super.dismiss();
    }
}
