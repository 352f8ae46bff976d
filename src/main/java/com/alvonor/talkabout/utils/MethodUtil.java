/*
 * Static helpers used across the app: broadcasts, dp-to-pixel conversion, keyboard control, mask
 * bitmaps with a transparent square cut out, storage paths and file checks, phone number checks
 * and trimming, recipient lists for messages, Java serialization of maps, touch-area and scroll
 * checks, random ids and delays, a click throttle and Mapbox static track images. Most methods
 * stand alone. getToIdsArray relies on the private IS_SHOUT and IS_GROUP bit tests,
 * getTrackStaticImagePath feeds stored track points through sampleList, and the offline mask sizes
 * its cut-out with dip2px. The only shared state is lastClickTime, which allowClick reads and
 * overwrites on every call.
 */
package com.alvonor.talkabout.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.mapbox.services.api.staticimage.v1.MapboxStaticImage;
import com.mapbox.services.api.staticimage.v1.models.StaticPolylineAnnotation;
import com.mapbox.services.commons.models.Position;
import com.mapbox.services.commons.utils.PolylineUtils;
import com.alvonor.talkabout.R;
import com.alvonor.talkabout.gen.DBGroup;
import com.alvonor.talkabout.gen.DBGroupManager;
import com.alvonor.talkabout.gen.DBLocationManager;
import com.alvonor.talkabout.gen.ListMidsConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class MethodUtil {
    /**
     * Bit 0x40 of a message type; when it is set, getToIdsArray treats the message as a group
     * message.
     */
    private static final int GROUP_MASK = 64;
    /**
     * Time in milliseconds of the latest allowClick call, shared by every caller in the process;
     * it starts at 0, so the first call always passes.
     */
    private static long lastClickTime;
    private static final String TAG = "MethodUtil";

    /**
     * 发送广播
     *
     * @param context
     * @param action
     */
    public static void sendBroadcast(Context context, String action) {
        context.sendBroadcast(new Intent(action));
    }

    /**
     * 发送广播
     *
     * @param context
     * @param action
     * @param type    传递一个type的值
     */
    public static void sendBroadcast(Context context, String action, String type) {
        Intent intent = new Intent(action);
        // Receivers must read "type" with getStringExtra here, while the int overloads need
        // getIntExtra; a getter of the wrong type returns its default instead of the value.
        intent.putExtra("type", type);
        context.sendBroadcast(intent);
    }

    /**
     * 发送广播
     *
     * @param context
     * @param action
     * @param type    传递一个type的值
     */
    public static void sendBroadcast(Context context, String action, int type) {
        Intent intent = new Intent(action);
        intent.putExtra("type", type);
        context.sendBroadcast(intent);
    }

    /**
     * 发送广播
     *
     * @param context
     * @param action
     * @param type    传递一个type的值
     */
    public static void sendBroadcast(Context context, String action, int type, String msg) {
        Intent intent = new Intent(action);
        intent.putExtra("type", type);
        // msg travels alongside the int type under its own key, so receivers can read both from
        // one intent.
        intent.putExtra("msg", msg);
        context.sendBroadcast(intent);
    }

    /**
     * 根据手机的分辨率从DP(像素)的单位转成为PX
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: at
        // density 2.75, 10dp gives 27.5 + 0.5 = 28.0, cast to 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 关闭键盘
     *
     * @param context
     * @param view
     */
    public static void dismissKeyBoard(Context context, EditText view) {
        // Flag 0 in the call below hides the keyboard however it was shown.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //隐藏键盘
    }

    /**
     * 创建Bitmap遮罩
     *
     * @param view        view
     * @param bgColor     background color
     * @param percent     percent
     */
    public static Bitmap createRectMaskOnView(View view, int bgColor, float percent) {

        // The view must be laid out first; a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap maskBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        // The cut-out is a square based on the shorter side, measured from the top-left corner, so
        // on a non-square view it is not centred. Example: a 400x600 view with percent 0.1 gives
        // small 400, padding 40 and the square (40,40)-(360,360).
        float small = view.getWidth() < view.getHeight() ? view.getWidth() : view.getHeight();

        float padding = small * percent;

        RectF whole = new RectF(padding, padding, small - padding, small - padding);

        Paint paint = new Paint();
        Canvas canvas = new Canvas(maskBitmap);
        canvas.drawColor(bgColor);

        // DST_OUT erases the fill wherever the paint draws, leaving a fully transparent square in
        // the bgColor layer; only the paint's alpha matters, and the default paint is opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawRect(whole, paint);
        paint.setXfermode(null);
        return maskBitmap;
    }

    /**
     * 创建离线View遮罩
     *
     * @param mContext
     * @param maskView
     * @param mAnchorView
     * @param bgColor
     * @return
     */
    public static Bitmap createRectMaskOnOfflineView(Context mContext, View maskView, View mAnchorView, int bgColor) {

        Bitmap maskBitmap;
        try {

            // ALPHA_8 stores only alpha, one byte per pixel, so only bgColor's alpha channel ends
            // up in the mask.
            maskBitmap = Bitmap.createBitmap(maskView.getWidth(), maskView.getHeight(), Bitmap.Config.ALPHA_8);

        } catch (OutOfMemoryError e) {
            // After an OutOfMemoryError the allocation is retried once after requesting a garbage
            // collection; a second failure propagates to the caller.
            System.gc();
            maskBitmap = Bitmap.createBitmap(maskView.getWidth(), maskView.getHeight(), Bitmap.Config.ALPHA_8);
        }
        // anchor_top holds the anchor's left and anchor_left its top, both in the anchor parent's
        // coordinates; drawRect takes them as left and top. The square therefore begins at the
        // anchor's top-left corner and spans 260dp each way, whatever the anchor's own size. It
        // lines up with the anchor only if maskView shares that parent's origin.
        float anchor_top = mAnchorView.getLeft();
        float anchor_left = mAnchorView.getTop();
        float anchor_right = anchor_top + dip2px(mContext, 260f);
        float anchor_bottom = anchor_left + dip2px(mContext, 260f);


        Paint paint = new Paint();
        Canvas canvas = new Canvas(maskBitmap);
        canvas.drawColor(bgColor);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawRect(anchor_top, anchor_left, anchor_right, anchor_bottom, paint);
        paint.setXfermode(null);
        return maskBitmap;
    }


    public static String getTrackgpxPath() {

        StringBuilder sb = new StringBuilder();
        // Only builds the path string, ending in a slash; unlike getTalkaboutHeadPath it does not
        // create the directory.
        sb.append(Environment.getExternalStorageDirectory()).append("/com.alvonor.talkaboutradio").append("/trackgpx/");

        return sb.toString();
    }


    public static String getTalkaboutHeadPath() {

        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory()).append("/com.alvonor.talkaboutradio").append("/head/");

        String headPath =sb.toString() ;
        // If the folder cannot be created, the external storage root is returned instead, so
        // callers may get a directory other than the head folder.
        if (isExistCreate(headPath)) {
            return headPath;
        } else {
            return Environment.getExternalStorageDirectory() + "/";
        }


    }

    public static String getUUID() {

        return UUID.randomUUID().toString();
    }

    /**
     * 判断文件路径是否存在
     *
     * @param path
     * @return true is exist
     * <p>
     * false no exist
     */
    public static boolean isExist(String path) {
        // True for files and directories alike.
        File file = new File(path);
        if (file.exists())            //如果文件存在
            return true;
        else
            return false;
    }

    /**
     * 判断文件是否存在，不存在就创建
     *
     * @param path
     * @return
     */
    public static boolean isExistCreate(String path) {
        File file = new File(path);
        // Returns true if anything already exists at the path, even a plain file; otherwise it
        // returns the result of mkdirs, which also creates any missing parents.
        if (!file.exists()) {            //如果文件不存在

            if (file.mkdirs()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public static boolean isFileExistCreate(String path) {
        File file = new File(path);

        // Any existing file is deleted first, so the caller starts from an empty file; the result
        // of delete is not checked.
        if (file.exists()) {//文件存在的话，先删除
            file.delete();
        }

        try {
            // true is returned whenever createNewFile throws no IOException, whatever boolean it
            // returns.
            file.createNewFile();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }


    public static int getBoxColor(int progress) {
        // Negative progress maps to the first colour. Any other value is used as an index into
        // ColorUtil.FRAME_BG and must be below its length, or an ArrayIndexOutOfBoundsException is
        // thrown.
        return (progress < 0) ? ColorUtil.FRAME_BG[0] : ColorUtil.FRAME_BG[progress];
    }


    public static String getAppVersion(Context context) {

        String appVersion = "";
        String versionName;
        int versionCode;

        try {

            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
            versionName = pi.versionName;

            // The result is the name and code separated by a space, such as "1.2.0 15"; any
            // failure yields the empty string.
            appVersion = versionName + " " + String.valueOf(versionCode);

        } catch (Exception e) {

            return appVersion;
        }

        return appVersion;
    }

    public static void showSoftInputFromWindow(Activity context, EditText edit) {
        // The focusable flags are set first because requestFocus does nothing on a view that
        // cannot take focus.
        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        // toggleSoftInput flips the keyboard's state, so if the keyboard is already showing this
        // call may hide it.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //添加以下代码，则键盘会显示出来
        imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }


    /**
     * Builds recipient ids as decimal strings, and the type bits choose the path. If 0x20 and 0x40
     * are both clear, the message is a shout with no recipients. If 0x40 is set, it is a group,
     * expanded from the stored member list. Otherwise 0x20 alone gives a one-element list holding
     * itemId. Example: 0x41 is a group, 0x21 gives [itemId], 0x01 gives an empty list.
     */
    public static ArrayList<String> getToIdsArray(Context context, int msgType, long itemId) {
        ArrayList<String> toIdsArray = new ArrayList<String>();

        if (IS_SHOUT(msgType)) {
            return toIdsArray;
        }

        if (IS_GROUP(msgType)) {

            // A non-positive group id, a missing group and an empty member list each yield an
            // empty list, which callers cannot tell apart from a shout.
            if (itemId <= 0) {
                Log.i(TAG, "illegual group id");
                return toIdsArray;
            }

            DBGroup group = DBGroupManager.get(context).queryByGroupId(itemId);

            if (null == group) {
                Log.i(TAG, "can't found the group");
                return toIdsArray;
            }
            List<ListMidsConverter.Mids> mids = group.getMidslist();
            if (null == mids || mids.size() == 0) {
                Log.i(TAG, "mid member can't be found");
                return toIdsArray;
            }
            for (int k = 0; k < mids.size(); k++) {


                // Null entries are skipped, so the result can be shorter than the member list;
                // duplicate mids are kept.
                if (null != mids.get(k)) {

                    toIdsArray.add(Long.toString(mids.get(k).getMid()));
                }
            }

        } else {
            // Any type that is neither shout nor group sends to itemId unchecked, even when it is
            // 0 or negative.
            Long toId = itemId;
            toIdsArray.add(Long.toString(toId));
        }

        return toIdsArray;
    }


    /**
     * 判断电话号码是否有效
     *
     * @param inputText
     * @return
     */
    public static boolean isPhoneNumberInvalidated(String inputText) {

        // Returns true when the input is invalid; a valid input has 5 to 11 characters, all ASCII
        // digits. "12345" passes, while "1234" and "138-0013-8000" fail. A null input throws
        // NullPointerException.
        int length = inputText.length();

        if (length > 11 || length < 5) {
            return true;
        }

        if (!inputText.matches("[0-9]+")) {
            return true;// 如果不全是数字
        }
        return false;
    }


    public static String trimPhoneNumber(Context context, String phoneNumber) {
        //判断号码是否有空格
        String localNumber = phoneNumber;


        // Number written with a leading + and a space, such as "+86 138 0013 8000": the part
        // before the first space is taken as the country code.
        if (localNumber.startsWith("+") && localNumber.indexOf(" ") != -1) {

            String sectionAreaCode = localNumber.substring(0, localNumber.indexOf(" "));
            String sectionNumner = localNumber.substring(localNumber.indexOf(" "), localNumber.length());
            // A prefix of at most four characters including the + (such as "+86") is dropped and
            // only the digits after it are kept, giving "13800138000". A longer prefix such as
            // "+12345" keeps the whole number.
            if (sectionAreaCode.length() <= 4 && !TextUtils.isEmpty(sectionNumner)) {

                localNumber = sectionNumner.replaceAll("[^0-9]", "");//去除所有非数字


            } else {
                // The class [^0-9|^+] removes every character except digits, '+', '|' and '^', so
                // the + and the country code stay.
                localNumber = localNumber.replaceAll("[^0-9|^+]", "");//留下+

            }

        } else {


            //去除所有非数字
            String filterNumber = localNumber.replaceAll("[^0-9]", "");

            //没带+号
            ////local country code
            String localCountry = context.getResources().getConfiguration().locale.getCountry();
            // Without a + the country code of the device locale is used: for locale CN
            // libphonenumber returns 86, so areaCode is "86". For a region it does not know it
            // returns 0, which makes areaCode "0".
            String areaCode = "" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(localCountry);

            //号码长度不超过区号加一位，不可能带区号
            if (filterNumber.length() - 1 <= areaCode.length()) {
                // Here the digits are at most one longer than the code (at most 3 digits when the
                // code is "86"), too short to include it, so the number is only cleaned.
                localNumber = localNumber.replaceAll("[^0-9|^+]", "");//留下+


            } else {//号码可能带区号

                if (filterNumber.startsWith(areaCode)) { //字符串的前缀等于区号，去掉区号
                    // Only this case returns bare digits with the code cut off: "8613800138000"
                    // with areaCode "86" becomes "13800138000". The other branches keep any +.
                    localNumber = filterNumber.substring(areaCode.length(), filterNumber.length());

                } else {   //没有区号

                    localNumber = localNumber.replaceAll("[^0-9|^+]", "");//留下+

                }

            }

        }

        return localNumber;

    }


    /**
     * 是根据手机号码注册的用户
     *
     * @return
     */
    public static boolean isRegisteredByPhone(Context context) {
        // A stored phone number that is non-empty means registration by phone; null and "" both
        // count as not registered.
        return !(TextUtils.isEmpty(SPUtils.getKeyUserPhoneNumber(context)));
    }


    /**
     * 从数字字符串分解数据
     *
     * @param str    数字字符串
     * @param spaces 分解符
     * @return
     */
    public static List<Long> string2ArrayLongList(String str, String spaces) {

        // spaces is a regular expression, so separators such as "." or "|" must be escaped. Empty
        // pieces are skipped, so "1,,2" split on "," gives [1, 2]. A piece that is not a long
        // throws NumberFormatException.
        String[] arrStr = str.split(spaces);
        List<Long> longList = new ArrayList<>();

        for (String s : arrStr) {
            if (!(s.equals(""))) {
                Long mId = Long.valueOf(s);
                longList.add(mId);
            }
        }
        return longList;
    }


    public static byte[] map2byteArray(Map<String, Object> map) throws Exception {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        // Uses Java serialization, so every key and value must be Serializable or writeObject
        // throws NotSerializableException.
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(map);
        byte[] buf = byteOut.toByteArray();
        return buf;
    }

    public static Map<String, Object> byteArray2Map(byte[] b) throws Exception {
        ByteArrayInputStream byteInt = new ByteArrayInputStream(b);
        ObjectInputStream in = new ObjectInputStream(byteInt);
        // Unchecked cast. Bytes from map2byteArray give back an equal map. A serialized non-Map
        // fails here with ClassCastException, and a map with other key types fails only when its
        // entries are used.
        Map<String, Object> map = (Map<String, Object>) in.readObject();
        return map;

    }

    public static void expandTouchArea(final View bigView, final int expandTouchWidth) {
        Rect rect = new Rect();
        // getHitRect gives bounds in the parent's coordinates and is empty before layout, so the
        // view must be laid out first.
        bigView.getHitRect(rect);
        // Example: hit rect (10,10,58,58) with expandTouchWidth 12 becomes (-2,-2,70,70); any part
        // lying outside the parent receives no touches.
        rect.top -= expandTouchWidth;//上方扩大
        rect.bottom += expandTouchWidth;//下方扩大
        rect.left -= expandTouchWidth;//左边 扩大
        rect.right += expandTouchWidth;//右边 扩大
        TouchDelegate touchDelegate = new TouchDelegate(rect, bigView);
        // A parent holds a single TouchDelegate, so expanding a second child of the same parent
        // replaces the first child's delegate. Nothing happens if the parent is not a View.
        if (View.class.isInstance(bigView.getParent())) {
            ((View) bigView.getParent()).setTouchDelegate(touchDelegate);
        }
    }

    /**
     * 判断EditText是否本身可以滚动. 当内容超过edittext高度，才可以滚动.
     *
     * @param editText
     * @return
     */
    public static boolean verticalScrollable(EditText editText) {
        // getLayout is null until the text has been laid out, which makes the next lines throw
        // NullPointerException.
        Layout layout = editText.getLayout();
        int measuredHeight = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        int height = layout.getHeight();
        int scrollY = editText.getScrollY();
        // overScrollHeight is how far the text extends past the visible area. Example: visible 200
        // px and text 500 px give 300, and at scrollY 0 the result is true since 0 < 299. When the
        // text fits, overScrollHeight is zero or negative, so at scrollY 0 the result is false.
        int overScrollHeight = height - measuredHeight;

        return overScrollHeight != 0 && (scrollY > 0 || scrollY < overScrollHeight - 1);
    }


    /**
     * Mutates the caller's builder in place. Only a 13-character value changes: its last three
     * characters are replaced by random digits 0-9, so "1234567890123" keeps "1234567890" and gets
     * three new digits. Builders of any other length are returned unchanged.
     */
    public static String randomLast3Id(StringBuilder sb) {

        int len = sb.length();
        if (len != 13) {
            return sb.toString();
        } else {

            sb.delete(len - 3, len);

            for (int i = 0; i < 3; i++) {
                sb.append(new Random().nextInt(10));
            }
            return sb.toString();
        }

    }


    public static int randomResponseTime() {


        // nextInt(31) gives 0..30, so time is a multiple of 100 from 0 to 3000 ms. 0 becomes 100,
        // which makes 100 twice as likely as any other value.
        int time = new Random().nextInt(31) * 100;

        return (time == 0) ? 100 : time;
    }

    private static boolean IS_GROUP(int notifyType) {


        return (notifyType & GROUP_MASK) == GROUP_MASK;
    }

    /**
     * 0x60 covers the group bit 0x40 and bit 0x20, so a type with either bit set is not a shout.
     */
    private static boolean IS_SHOUT(int notifyType) {

        // 0x60 标志位都没有置位时为喊话
        return (notifyType & 0x60) == 0;
    }


    /**
     * Returns true only when more than 1000 ms have passed since the previous call. lastClickTime
     * is updated even when a click is refused, so taps repeated every 800 ms keep being refused
     * until a pause longer than a second.
     */
    public static boolean allowClick() {

        long currentTime = System.currentTimeMillis();
        boolean result = (currentTime - lastClickTime > 1000);
        lastClickTime = currentTime;

        return result;
    }


    /**
     * 取样本
     *
     * @param list
     * @param maxLeng
     * @return
     */
    public static List<Position> sampleList(List<Position> list, int maxLeng) {

        int maxLength = maxLeng;

        // Returns the same list object, not a copy, when it is null or has fewer than 2*maxLeng
        // points; maxLeng must be positive, since 0 leads to a division by zero below.
        if (null == list || list.size() < 2 * maxLength) {

            return list;
        }

        List<Position> sampledList = new ArrayList<>();
        // Example: 1000 points with maxLeng 100 give interval 10 and indices 0..980 (99 points)
        // plus the last point, 100 in all. 250 points give interval 2 and indices 0..246 plus the
        // last, 125 points. The result ranges from maxLeng to just under 1.5*maxLeng points and
        // always ends with the final point.
        int interval = list.size() / maxLength;
        for (int i = 0; i < list.size() / interval - 1; i++) {
            sampledList.add(list.get(i * interval));

        }

        sampledList.add(list.get(list.size() - 1));//添加最后一个点point

        return sampledList;
    }

    /**
     * mapbox的静态画图
     * 生成轨迹图片的链接地址
     *
     * @param context
     * @param trackUuid
     * @param color
     * @return
     */
    public static String getTrackStaticImagePath(Context context, String trackUuid, int color) {

        // color is an index into ColorUtil.FRAME_BG and must be within its range.
        String colorStr = ColorUtil.indexColor2Str(ColorUtil.FRAME_BG[color]);

        List<List<Position>> lines = new ArrayList<>();

        List<Position> positionLocationList = DBLocationManager.get(context).getPositionByTrackUUID(trackUuid);
        // Tracks under 200 points pass through whole; longer ones are cut to fewer than 150
        // points.
        final List<Position> sampleLocationList = MethodUtil.sampleList(positionLocationList, 100);//取点


        // A missing track or fewer than 2 points gives null, so callers must handle a null URL.
        if (null == sampleLocationList || sampleLocationList.size() < 2) {
            return null;
        }

        int i = 0;//first
        // ++i moves to the next point, so consecutive segments share endpoints: p0,p1,p2 give
        // [p0,p1] and [p1,p2], and n points give n-1 segments.
        while (i < sampleLocationList.size() - 1) {
            List<Position> line = new ArrayList<>();
            line.add(sampleLocationList.get(i));
            line.add(sampleLocationList.get(++i));
            lines.add(line);

        }

        StaticPolylineAnnotation[] lineAnnotation = new StaticPolylineAnnotation[lines.size()];


        for (int j = 0; j < lines.size(); j++) {

            //encoded polyline
            String path = PolylineUtils.encode(lines.get(j), 5);

            // Each segment is encoded with precision 5 and drawn in the same colour, with width 4
            // and full opacity.
            lineAnnotation[j] = (new StaticPolylineAnnotation.Builder()
                    .setPolyline(path)
                    .setStrokeColor(colorStr)
                    .setStrokeWidth(4.0)
                    .setStrokeOpacity(1f))
                    .build();
        }

        //construct the StaticImage
        MapboxStaticImage staticImage = new MapboxStaticImage.Builder()
                .setAccessToken(context.getString(R.string.mapbox_token))
                .setUsername("mapbox")
                .setStyleId("light-v9")
                .setZoom(6)
                .setBearing(45)
                .setPitch(60)
                .setWidth(100)
                .setHeight(100)
                .setRetina(true)
                .setAuto(true)
                .setLogo(false)
                .setAttribution(false)
                .setStaticPolylineAnnotations(lineAnnotation)
                .build();

        // Only the URL text is returned; nothing is downloaded here.
        return staticImage.getUrl().uri().toString();


    }


}
