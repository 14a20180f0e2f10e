/*
 * A popup offering camera or gallery that starts the matching activity for a result. The host
 * later forwards that result to the static onActivityResult, which copies the chosen image into
 * the app cache and posts a CropEvent carrying the source tag and the file path. State needed when
 * the result comes back lives in static fields, because by then the popup has been dismissed.
 * Calls must run onClick first and onActivityResult afterwards. Only one pick can be pending,
 * since another click overwrites the tag and the camera Uri.
 */
package com.velmetra.live.view.widget;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.privavio.eventbus.CropEvent;
import com.velmetra.live.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import de.greenrobot.event.EventBus;

/**
 * 选图菜单：拍照或相册。选中的图片经宿主的 onActivityResult（BaseAct 调 onActivityResult 静态方法）
 * 拷成缓存文件，再发 CropEvent(来源, 文件路径)。
 */
public class PicSelectorMenu extends PopupWindow implements View.OnClickListener {

    /**
     * These request codes let onActivityResult tell this menu's results apart from the host's
     * other requests.
     */
    private static final int REQUEST_CAMERA = 0x5C1;
    private static final int REQUEST_GALLERY = 0x5C2;
    // 等结果期间记住来源和拍照的输出地址，结果回来时菜单可能已不在
    private static int pendingTag;
    private static Uri cameraOutput;

    private Activity act;
    private int sourceTag;

    /**
     * sourceTag is handed back inside the CropEvent, so the receiver knows which picker asked for
     * the image.
     */
    public PicSelectorMenu(Activity act, int sourceTag) {
        super(LayoutInflater.from(act).inflate(R.layout.pic_selector_menu, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.act = act;
        this.sourceTag = sourceTag;
        setBackgroundDrawable(new ColorDrawable(0));// 点外面关闭
        getContentView().findViewById(R.id.pic_selector_camera).setOnClickListener(this);
        getContentView().findViewById(R.id.pic_selector_gallery).setOnClickListener(this);
        getContentView().findViewById(R.id.pic_selector_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The menu is dismissed first, so the cancel button, which has no case below, only closes
        // it.
        dismiss();
        // The tag is copied into the static field before any activity starts, so it is still there
        // when the result arrives.
        pendingTag = sourceTag;
        switch (v.getId()) {
            case R.id.pic_selector_camera:
                // 相机把照片写进媒体库的新条目
                cameraOutput = act.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutput);
                act.startActivityForResult(camera, REQUEST_CAMERA);
                break;
            case R.id.pic_selector_gallery:
                Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
                gallery.setType("image/*");
                act.startActivityForResult(gallery, REQUEST_GALLERY);
                break;
        }
    }

    /** 宿主 onActivityResult 时调用；不是本菜单的请求则什么也不做 */
    public static void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        // Results for any other request code are left for the host to handle.
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            // A cancelled camera capture leaves behind the empty media entry created in onClick.
            if (requestCode == REQUEST_CAMERA && cameraOutput != null) {
                act.getContentResolver().delete(cameraOutput, null, null);// 没拍，删掉空条目
            }
            return;
        }
        // The camera writes to the Uri passed in EXTRA_OUTPUT and does not return the photo in
        // data; the gallery returns the chosen item's Uri in data.
        Uri picked = requestCode == REQUEST_CAMERA ? cameraOutput : data.getData();
        // The file name comes from the tag, so a new pick for the same tag overwrites the earlier
        // copy; for example, tag 3 always lands in cache/pic_3.jpg.
        File file = new File(act.getCacheDir(), "pic_" + pendingTag + ".jpg");
        try {
            InputStream in = act.getContentResolver().openInputStream(picked);
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // Copies in chunks of 8 KB until read returns -1 at the end of the stream, writing
            // only the n bytes actually read each time.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            // On a read or write error the user sees a toast and no event is posted.
            Toast.makeText(act, "读取图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Posted only after the whole copy has been written, so receivers can read the file
        // straight away.
        EventBus.getDefault().post(new CropEvent(pendingTag, file.getPath()));
    }
}
