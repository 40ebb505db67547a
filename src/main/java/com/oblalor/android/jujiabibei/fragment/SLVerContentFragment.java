/*
 * Shows a detail screen for a category passed in the activity's intent under "sub_category", then
 * fills in a count, a tip line and two ad images for that category. onCreate reads the category,
 * onCreateView binds the views, and onActivityCreated sets the title and requests content for the
 * current city and the category id. downLoadListener parses the response into the shared field
 * content, fills the tip views and starts loading the two ad images into the layout the id
 * selects. The image listener scales each loaded bitmap to the screen width, or falls back to a
 * drawable background when loading fails. Clicks open a publish screen, a dial dialog or a web
 * page for an ad link.
 */
package com.oblalor.android.jujiabibei.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.model.SLCategory;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLVerContent;
import com.oblalor.android.jujiabibei.service.SLServiceClient;
import com.oblalor.android.jujiabibei.utils.SLJsonParser;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLNavigation;
import com.oblalor.android.jujiabibei.utils.SLStreamUtil;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.jujiabibei.widget.SLActionBar;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.InputStream;

/**
 * The fragment is its own click listener, and onClick branches on the view id: the reserve layout,
 * the call icon, and the two ad images, which are registered later.
 */
public class SLVerContentFragment extends SLAbsBaseFragment<Object> implements View.OnClickListener {
    /**
     * Status code that onComplete treats as success; only with this code is the returned stream
     * parsed.
     */
    private static final int GJ_REQUEST_DEFAULT = 0;
    private String TAG = "SLVerContentFragment";
    private TextView tv_tip_num, tv_tip;
    private RelativeLayout layout_reserve;
    /**
     * Read from the intent extras; its id selects the request type, the publish screen, the ad
     * layout and the image sizes, and its title is shown in the action bar and used in the tip
     * text.
     */
    private SLCategory verCategory;
    private LinearLayout layout_weixiu, layout_banjia;
    private ImageView img_call, img_left, img_right;
    /**
     * Created once in dialNumber and reused; its button listeners are set again on every call.
     */
    public Dialog mDialDialog;
    /**
     * Built in onActivityCreated with memory and disc caching and RGB_565 (2 bytes per pixel);
     * used for both ad images.
     */
    private DisplayImageOptions options;

    /**
     * Null until a successful response is parsed; the ad click branches and the image listener
     * compare its image URLs to tell the left image from the right.
     */
    private SLVerContent content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the hosting activity's intent, not the fragment arguments; without extras or a
        // category, verCategory stays null and both the title and the request are skipped later.
        Bundle b = getActivity().getIntent().getExtras();
        if (b != null) {
            verCategory = (SLCategory) b.getSerializable("sub_category");
            if (verCategory == null) {
                return;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sl_ver_content_category, container, false);
        SLLog.d(TAG, "onCreateView");
        // mSlActionBar is declared in the base class and must be assigned here, because
        // onActivityCreated uses it.
        mSlActionBar = (SLActionBar) root.findViewById(R.id.sl_actionbar);
        tv_tip_num = (TextView) root.findViewById(R.id.sl_ver_content_tip_num);
        tv_tip = (TextView) root.findViewById(R.id.sl_ver_content_tip);
        layout_reserve = (RelativeLayout) root.findViewById(R.id.layout_reserve);
        layout_weixiu = (LinearLayout) root.findViewById(R.id.sl_ver_content_weixiu_layout);
        layout_banjia = (LinearLayout) root.findViewById(R.id.sl_ver_content_banjia_layout);
        img_call = (ImageView) root.findViewById(R.id.sl_ver_content_call);
        // Only these two views get listeners here; the ad images are registered in
        // loadSubscribeImage, after content has been set.
        layout_reserve.setOnClickListener(this);
        img_call.setOnClickListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSlActionBar.setBackImage(0, mBackListener);
        if (verCategory != null) {
            mSlActionBar.setTitle(verCategory.title);
        }

        String cityId = GJDataHelper.getCurrentCityInfo(getActivity()).cityId;
        // This needs verCategory to be set, so the request is skipped without it.
        if (verCategory != null) {
            String type = verCategory.id;

            // The response arrives in downLoadListener, which fills the views.
            SLServiceClient.getInstance().issueGetLivesGuidePubIndex(GJApplication.getContext(), downLoadListener, cityId,
                    type);
        }
        layout_reserve.setBackgroundResource(R.drawable.sl_btn_reserve_orange);

        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    protected void onBackClick(View view) {
        // Only btn_title_left is handled, and it finishes the whole hosting activity.
        int id = view.getId();
        switch (id) {
            case R.id.btn_title_left:
                getActivity().finish();
                break;
        }
    }

    /**
     * Id "61" opens SLPublishBanjiaFragment and "51" opens SLPublishWeixiuFragment; any other id
     * opens nothing.
     */
    private void startSubscribeFragment() {
        String type = verCategory.id;
        Class<?> clz = null;
        if (type.equals("61")) {
            clz = SLPublishBanjiaFragment.class;
        } else if (type.equals("51")) {
            clz = SLPublishWeixiuFragment.class;
        }
        if (clz != null) {
            Bundle b = new Bundle();
            // Passes the category on under the same "sub_category" key that onCreate reads, along
            // with an explicit null "employee".
            b.putSerializable("sub_category", verCategory);
            b.putSerializable("employee", null);
            // 启动页面，全部以Activity形式展现
            SLNavigation.startActivity(getActivity(), b, clz.getName());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.layout_reserve:
                SLLog.d(TAG, "一键预约");
                startSubscribeFragment();
                break;
            case R.id.sl_ver_content_call:
                // The number comes from a string resource.
                dialNumber(getString(R.string.sl_phonenumber));
                break;
            case R.id.sl_ver_content_subscribe_left:
                // Reaching this branch means loadSubscribeImage has run, so content is already
                // set.
                SLLog.d(TAG, "价格统一:" + content.leftAdLink);
                startWebFragment(content.leftAdLink, "价格统一");
                break;
            case R.id.sl_ver_content_subscribe_right:
                SLLog.d(TAG, "赔付给力:" + content.rightAdLink);
                startWebFragment(content.rightAdLink, "赔付给力");
                break;
        }
    }

    /**
     * An empty or null number only logs and shows a toast. Otherwise the reused two-button dialog
     * shows the number; cancel dismisses it, and confirm dismisses it and then places the call.
     */
    private void dialNumber(final String callNumber) {
        if (TextUtils.isEmpty(callNumber)) {
            SLLog.w(TAG, "no phone number");
            SLUtil.showToast("没有电话号码");
            return;
        }
        if (mDialDialog == null) {
            mDialDialog = SLNavigation.getCustomDialog(getActivity(), R.layout.sl_two_btn_dialog);
        }
        TextView tv = (TextView) mDialDialog.findViewById(R.id.txt_content);
        tv.setText(callNumber);
        // The listeners are replaced on every call, so confirm always dials the callNumber from
        // the latest call.
        mDialDialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialDialog.dismiss();
            }
        });
        mDialDialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialDialog.dismiss();
                SLNavigation.call(getActivity(), callNumber);
            }
        });
        mDialDialog.show();
    }

    private void startWebFragment(String url, String title) {
        // An empty or null link is logged and ignored, so a missing ad link makes the image click
        // do nothing.
        if (TextUtils.isEmpty(url)) {
            SLLog.d(TAG, "url为空，请检查url的合法性");
            return;
        }

        SLNavigation.startAdItemWeb(url, title, getActivity());
    }

    /**
     * 实现异步返回接口
     */
    RequestListener downLoadListener = new RequestHandler() {

        @Override
        public void onComplete(final RequestEntry requestEntry) {
            if (requestEntry != null) {
                // userData is expected to be the response InputStream; a different type would
                // throw ClassCastException here, outside the try.
                InputStream inputStream = (InputStream) requestEntry.userData;
                SLLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + inputStream);
                // The stream is parsed only with a non-null stream and status GJ_REQUEST_DEFAULT;
                // codes -2, -3 and any others are only logged.
                if ((inputStream != null) && (requestEntry.statusCode == GJ_REQUEST_DEFAULT)) {
                    try {
                        // Reads the whole stream into a string for the log. The stream must
                        // support reset so the parser can read it again from the start.
                        String str = SLStreamUtil.getStringFromInputStream(inputStream);
                        SLLog.d(TAG, "result:" + str);
                        inputStream.reset();

                        SLData data = SLJsonParser.parseLivesGuidePubIndex(inputStream);
                        if (data != null) {
                            // Only the first element of mDataList is used; an empty list throws,
                            // and the catch below takes it.
                            content = (SLVerContent) data.mDataList.get(0);
                            SLLog.d(TAG, "content:" + content);
                            if (content == null) {
                                SLLog.d(TAG, "SLVerContentCategoryDes error");
                            } else {
                                String title = verCategory.title;
                                // Only the text after the last "赶集" is kept, e.g. "赶集搬家" gives
                                // index 0 and name "搬家". With no match the index is -1, so
                                // the whole title is used as the name.
                                int num = title.lastIndexOf("赶集");
                                String name = num >= 0 ? title.substring(num + 2) : title;
                                StringBuffer sb = new StringBuffer();
                                // With name "搬家" the tip reads "名搬家师傅为您服务"; the number itself goes
                                // into tv_tip_num.
                                sb.append("名").append(name).append("师傅为您服务");
                                tv_tip_num.setText(content.employeeNum);
                                tv_tip.setText(sb.toString());

                                loadSubscribeImage(content);
                            }
                        }

                    } catch (Exception e) {
                        // Any exception from reading, parsing or updating the views is printed and
                        // dropped, and the views keep their layout text.
                        e.printStackTrace();
                    }
                    return;
                } else if (requestEntry.statusCode == -2 || requestEntry.statusCode == -3) {
                    SLLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
                } else {
                    SLLog.d(TAG, "requestEntry.else");
                }
            }

        }
    };

    /**
     * Id "51" uses layout_weixiu and "61" uses layout_banjia. The chosen layout is made visible,
     * and its two image views are stored in img_left and img_right, which the image listener fills
     * later.
     */
    private void loadSubscribeImage(SLVerContent verItem) {
        LinearLayout layout = null;
        String type = verCategory.id;
        if (type.equals("51")) {
            layout = layout_weixiu;
        } else if (type.equals("61")) {
            layout = layout_banjia;
        }
        layout.setVisibility(View.VISIBLE);
        img_left = (ImageView) layout.findViewById(R.id.sl_ver_content_subscribe_left);
        img_right = (ImageView) layout.findViewById(R.id.sl_ver_content_subscribe_right);
        img_left.setOnClickListener(this);
        img_right.setOnClickListener(this);

        // On success the listener replaces the image with a scaled bitmap; on failure it sets a
        // fallback background.
        ImageLoader.getInstance().displayImage(verItem.leftAdImg, img_left, options, listener);
        ImageLoader.getInstance().displayImage(verItem.rightAdImg, img_right, options, listener);
    }

    /**
     * Picks the same drawable as getResourceId, then scales it like a downloaded image through
     * createScaleBitmap.
     */
    private Bitmap getScaleBitmap(String url) {
        int id = 0;
        String type = verCategory.id;
        if (type.equals("51")) {
            if (url.equals(content.leftAdImg)) {
                id = R.drawable.sl_subscribe_weixiu_left;
            } else if (url.equals(content.rightAdImg)) {
                id = R.drawable.sl_subscribe_weixiu_right;
            }
        } else if (type.equals("61")) {
            if (url.equals(content.leftAdImg)) {
                id = R.drawable.sl_subscribe_banjia_top;
            } else if (url.equals(content.rightAdImg)) {
                id = R.drawable.sl_subscribe_banjia_bottom;
            }
        }
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(id)).getBitmap();
        return createScaleBitmap(bitmap, url);
    }

    /**
     * Matches the URL against content's left or right image URL for the category id and returns
     * the fallback drawable; it returns 0 when nothing matches, which onLoadingFailed reads as no
     * fallback.
     */
    private int getResourceId(String url) {
        int id = 0;
        String type = verCategory.id;
        if (type.equals("51")) {
            if (url.equals(content.leftAdImg)) {
                id = R.drawable.sl_subscribe_weixiu_left;
            } else if (url.equals(content.rightAdImg)) {
                id = R.drawable.sl_subscribe_weixiu_right;
            }
        } else if (type.equals("61")) {
            if (url.equals(content.leftAdImg)) {
                id = R.drawable.sl_subscribe_banjia_top;
            } else if (url.equals(content.rightAdImg)) {
                id = R.drawable.sl_subscribe_banjia_bottom;
            }
        }
        return id;
    }

    /**
     * Width of the default display in physical pixels.
     */
    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    /**
     * Target size comes from the screen width. With id "51" and width 1080, viewWidth is
     * (1080-40)/2 = 520 and viewHeight is 176*520/202 = 453. With id "61", viewWidth is 1050, the
     * left height is 180*1050/432 = 437 and the right height is 150*1050/432 = 364. Multiplying
     * before dividing keeps integer truncation to the last step.
     */
    private Bitmap createScaleBitmap(Bitmap bitmap, String url) {
        int screenWidth = getScreenWidth();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int viewWidth = 0;
        int viewHeight = 0;
        Matrix matrix = new Matrix();
        String type = verCategory.id;
        if (type.equals("51")) {
            viewWidth = (screenWidth - 40) / 2;
            viewHeight = 176 * (viewWidth) / 202;
        } else if (type.equals("61")) {
            viewWidth = screenWidth - 30;
            if (url.equals(content.leftAdImg)) {
                viewHeight = 180 * (viewWidth) / 432;
            } else if (url.equals(content.rightAdImg)) {
                viewHeight = 150 * (viewWidth) / 432;
            }
        }

        // The two factors are independent, so the source's aspect ratio is not kept: a 400x300
        // source scaled to 520x453 gets factors 1.3 and 1.51.
        float scaleWidth = ((float) viewWidth) / width;
        float scaleHeight = ((float) viewHeight) / height;
        SLLog.d(TAG, "width:" + width + " height:" + height + " viewWidth:" + viewWidth + " viewHeight:" + viewHeight
                + " scaleWidth:" + scaleWidth + " scaleHeight:" + scaleHeight);
        matrix.postScale(scaleWidth, scaleHeight);
        // Filtering is on; the result measures roughly width*scaleWidth by height*scaleHeight.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return bitmap;
    }

    ImageLoadingListener listener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            SLLog.d(TAG, "onLoadingFailed");
            int id = getResourceId(imageUri);
            if (id != 0) {
                // The fallback is set as the view's background, not as its image.
                view.setBackgroundResource(id);
                view.postInvalidate();
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            SLLog.d(TAG, "onLoadingComplete");
            // With the fragment detached, getActivity is null, and getScreenWidth inside
            // createScaleBitmap would fail, so the result is dropped.
            if (getActivity() == null) {
                return;
            }

            Bitmap bitmap = createScaleBitmap(loadedImage, imageUri);
            if (bitmap != null) {
                // The target view is chosen by comparing the URI with content's URLs rather than
                // by using the view parameter; a URI that matches neither is dropped.
                if (imageUri.equals(content.leftAdImg)) {
                    img_left.setImageBitmap(bitmap);
                } else if (imageUri.equals(content.rightAdImg)) {
                    img_right.setImageBitmap(bitmap);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };
}
