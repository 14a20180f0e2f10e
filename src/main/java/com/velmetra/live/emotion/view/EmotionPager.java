/*
 * A ViewPager of emotion grids. bindData copies the table into parallel code and icon lists, then
 * installs PagesAdapter. Each page is a GridView over up to 21 entries, built in instantiateItem.
 * A tap passes its code to insert, which finds the target input through findInput and swaps the
 * current selection for the code with an image span.
 */
package com.velmetra.live.emotion.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.velmetra.live.emotion.EmotionManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 表情面板：每页 3 行 7 列表情图。点一个表情，把它的代码（显示为图片）插入到
 * 当前获得焦点的 EmotionEditText 的光标处；没有获得焦点的，插入到窗口里第一个 EmotionEditText。
 */
public class EmotionPager extends ViewPager {

    private static final int COLUMNS = 7;
    /**
     * 21 entries per page.
     */
    private static final int PAGE_SIZE = COLUMNS * 3;

    /**
     * Kept parallel with icons: codes.get(i) and icons.get(i) describe the same emotion.
     */
    private final List<String> codes = new ArrayList<String>();
    private final List<Integer> icons = new ArrayList<Integer>();

    public EmotionPager(Context context) {
        super(context);
    }

    public EmotionPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** data：表情代码 -> 图片资源，按顺序分页 */
    public void bindData(LinkedHashMap<String, Integer> data) {
        // Clearing first makes a second bind replace the lists rather than append to them.
        codes.clear();
        icons.clear();
        codes.addAll(data.keySet());
        icons.addAll(data.values());
        // A new adapter makes the pager recount pages for the new data.
        setAdapter(new PagesAdapter());
    }

    private void insert(String code) {
        // Starting from the root view searches the whole window, not just this pager's siblings.
        EmotionEditText input = findInput(getRootView());
        if (input == null) {
            return;
        }
        // The inserted text is the code itself, with an ImageSpan over it, so getText().toString()
        // still contains the code.
        SpannableStringBuilder text = new SpannableStringBuilder(code);
        EmotionManager.parseCharSequence(text, 0, text.length());
        Editable editable = input.getText();
        // Both ends are clamped to 0 because the selection getters return -1 when the field has no
        // selection.
        int start = Math.max(input.getSelectionStart(), 0);
        int end = Math.max(input.getSelectionEnd(), 0);
        // A backwards selection such as 5..2 has start greater than end; min and max turn it into
        // replace(2, 5).
        editable.replace(Math.min(start, end), Math.max(start, end), text);
    }

    private static EmotionEditText findInput(View root) {
        // findFocus may return null, and instanceof is false for null.
        View focused = root.findFocus();
        if (focused instanceof EmotionEditText) {
            return (EmotionEditText) focused;
        }
        return findFirstInput(root);
    }

    /**
     * Depth-first, in child index order; the first match wins.
     */
    private static EmotionEditText findFirstInput(View view) {
        if (view instanceof EmotionEditText) {
            return (EmotionEditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EmotionEditText found = findFirstInput(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private class PagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Ceiling division: 16 codes give (16+20)/21 = 1 page, 22 give 2, and 0 give none.
            return (codes.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int first = position * PAGE_SIZE;
            // With 30 codes, page 1 has first = 21 and count = min(21, 9) = 9.
            final int count = Math.min(PAGE_SIZE, codes.size() - first);
            GridView grid = new GridView(getContext());
            grid.setNumColumns(COLUMNS);
            grid.setGravity(Gravity.CENTER);
            grid.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return count;
                }

                @Override
                public Object getItem(int i) {
                    return codes.get(first + i);
                }

                @Override
                public long getItemId(int i) {
                    return first + i;
                }

                @Override
                public View getView(int i, View convertView, ViewGroup parent) {
                    // Recycled views come from this adapter, so they are always ImageViews.
                    ImageView icon = (ImageView) convertView;
                    if (icon == null) {
                        // 40 dp in pixels: at density 2.0 this is 80 px, with 16 px padding.
                        int size = (int) (40 * getResources().getDisplayMetrics().density);
                        int pad = size / 5;
                        icon = new ImageView(getContext());
                        // GridView children need AbsListView.LayoutParams; MATCH_PARENT fills the
                        // column width.
                        icon.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                        icon.setPadding(pad, pad, pad, pad);
                        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    icon.setImageResource(icons.get(first + i));
                    return icon;
                }
            });
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    // i is the position within the page; first + i is the index into the full
                    // list.
                    insert(codes.get(first + i));
                }
            });
            // The pager expects the page to be added to the container here and the grid itself
            // returned as its key.
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
