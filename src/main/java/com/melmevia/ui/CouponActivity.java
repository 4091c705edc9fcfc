/*
 * Shows the user's coupons in a list and, when opened with an order total, lets the user pick one
 * and returns it to the caller. onCreate calls init, which reads the optional "totalprice" extra
 * and binds the views, then getData, which shows a progress dialog and starts a KstThread whose
 * listener posts the coupon query and stores the parsed reply in the shared coupon field. The
 * listener reports the outcome to handler with message 1 or -1. On 1, handler copies the coupons
 * into couponBeanList and attaches a CouponAdapter; on -1 it shows a failure toast. The adapter
 * uses the order total to enable or disable each row, and a tap on an enabled row sets RESULT_OK
 * with the coupon's face value and id, then finishes.
 */
package com.melmevia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevia.Bean.Coupon;
import com.melmevia.Bean.CouponBean;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.AppManager;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = CouponActivity.class.getSimpleName();
    private Button left_btn;
    private TextView tv_title;
    private ListView coupon_list;
    private TextView coupon_no;

    private CouponAdapter couponAdapter;
    /**
     * Assigned by the request listener just before it sends message 1, and read by handler's case
     * 1, so it must be set before that message goes out.
     */
    private Coupon coupon;
    /**
     * Backing list for CouponAdapter. It is created empty in init and appended to on each
     * successful load in handler.
     */
    private List<CouponBean> couponBeanList;

    /**
     * Order total from the caller. It is 0.0 when none was passed, which puts the adapter in
     * display-only mode.
     */
    private Double totalprice = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        AppManager.getAppManager().addActivity(this);
        // init must run before getData because the handler's result paths use couponBeanList and
        // the views that init binds.
        init();
        getData();
    }

    private void init() {
        // The extra is read as a Serializable and cast, so the caller must put a Double. A missing
        // extra gives null, which is replaced by 0.0 below.
        totalprice = (Double) getIntent().getSerializableExtra("totalprice");

        if (totalprice == null) {
            totalprice = 0.0;
        }

        left_btn = (Button) findViewById(R.id.left_btn);
        tv_title = (TextView) findViewById(R.id.tv_title);
        coupon_no = (TextView) findViewById(R.id.coupon_no);
        coupon_list = (ListView) findViewById(R.id.coupon_list);

        left_btn.setVisibility(View.VISIBLE);
        tv_title.setText("优惠券");

        left_btn.setOnClickListener(this);

        couponBeanList = new ArrayList<CouponBean>();
    }

    private void getData() {

        try {

            // The listener's getObject does the whole request and parse and returns null. Results
            // reach the UI only through handler messages, and update is left empty.
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {

                @Override
                public <T> T getObject() {
                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postQueryCoupon(CouponActivity.this), HttpClientUtil.METHOD_POST);
                    // UserId and token fall back to "0" when they are not saved in preferences.
                    // Both are sent with the app version name as POST parameters.
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(CouponActivity.this));
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    // Status 1 is the only status whose body gets parsed. Any other status
                    // dismisses the dialog and sends -1.
                    if (x2HttpResultVo.getStatus() == 1) {
                        // The progress dialog is dismissed before parsing, so it closes on every
                        // outcome of this branch, including a parse failure.
                        KstDialogUtil.getInstance().removeDialog(CouponActivity.this);
                        try {
                            JSONObject jsonObj = new JSONObject(x2HttpResultVo.getResponseString());
                            String resultCode = jsonObj.getString("result_code");
                            // When result_code is not "1", or the body fails to parse, the failure
                            // toast is shown as for a failed request.
                            if (resultCode.equals("1")) {
                                // 获得优惠券数据
                                coupon = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), Coupon.class);
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(-1);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(-1);
                        }
                    } else {
                        KstDialogUtil.getInstance().removeDialog(CouponActivity.this);
                        handler.sendEmptyMessage(-1);
                    }
                    return null;
                }

                @Override
                public <T> void update(T obj) {
                }
            });
            Thread paThread = new KstThread(item, handler);
            // The dialog is shown before the thread starts. The listener removes it on both status
            // branches.
            KstDialogUtil.getInstance().showProgressDialog(this, 0, "加载中...");
            paThread.start();

        } catch (Exception e) {
            // An exception while setting up the task is only logged.
            LogUtil.e(Log.getStackTraceString(e));
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.left_btn:
            // Finishing without setResult leaves the caller with the default RESULT_CANCELED and
            // no coupon.
            this.finish();
            break;
        default:
            break;
        }

    }

    /**
     * Message 1 means coupon holds parsed data. Message -1 covers a failed request, a result_code
     * other than "1", and a JSON parse error. Other codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case 1:

                // Each successful load appends to couponBeanList and builds a fresh adapter over
                // it.
                if (coupon.getData().size() > 0) {

                    for (int i = 0; i < coupon.getData().size(); i++) {
                        couponBeanList.add(coupon.getData().get(i));
                    }

                    couponAdapter = new CouponAdapter(couponBeanList, totalprice, CouponActivity.this);

                    coupon_list.setAdapter(couponAdapter);
                } else {
                    // With no adapter attached, the ListView counts as empty and so shows
                    // coupon_no in its place.
                    coupon_list.setEmptyView(coupon_no);
                }
                break;
            case -1:
                Toast.makeText(CouponActivity.this, "获取信息失败，请检查网络!", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }

    };

    /**
     * Renders CouponBean rows and decides per row whether the coupon can be chosen. It uses the
     * order total given at construction, which shadows the activity's field of the same name.
     */
    public class CouponAdapter extends BaseAdapter {

        private Double totalprice = 0.0;
        private List<CouponBean> data;
        private LayoutInflater inflater;
        private Context context;

        /**
         * Holds a row's child views in that row's tag, so recycled rows skip the findViewById
         * lookups.
         */
        public class ViewHolder {
            private ImageView coupon_facevalue; // 优惠券面值
            private TextView coupon_validtime;// 有效期
            private TextView coupon_number; // 数量
            private TextView coupon_notrange; // 不满足使用范围
            private LinearLayout coupon_listitem_layout;
        }

        public CouponAdapter(List<CouponBean> data, Double totalprice, Context context) {

            // data is the list the caller passes in, not a copy. Here that is the activity's
            // couponBeanList.
            this.data = data;
            this.context = context;
            this.totalprice = totalprice;
            inflater = LayoutInflater.from(this.context);

        }

        public int getCount() {
            return this.data.size();
        }

        public Object getItem(int position) {
            return this.data.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A null convertView means a new row is inflated and its holder stored as the tag.
            // Otherwise the recycled row's holder is taken from its tag.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.coupon_listitem, null);

                holder.coupon_facevalue = (ImageView) convertView.findViewById(R.id.coupon_facevalue); // 优惠券面值
                holder.coupon_validtime = (TextView) convertView.findViewById(R.id.coupon_validtime); // 有效期
                holder.coupon_number = (TextView) convertView.findViewById(R.id.coupon_number); // 数量
                holder.coupon_notrange = (TextView) convertView.findViewById(R.id.coupon_notrange); // 不满足使用范围
                holder.coupon_listitem_layout = (LinearLayout) convertView.findViewById(R.id.coupon_listitem_layout);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // intValue truncates, so any total under 1.0, such as 0.5, also counts as zero and
            // selects this display-only branch. Here every row is disabled whatever its face
            // value.
            if (totalprice.intValue() == 0) { // 不从订单界面进入，仅展示，不可点击
                holder.coupon_listitem_layout.setEnabled(false);

                switch (data.get(position).getFaceValue()) {

                case 5:
                    holder.coupon_facevalue.setBackgroundResource(R.drawable.coupon_5yuan);

                    break;
                case 10:

                    holder.coupon_facevalue.setBackgroundResource(R.drawable.coupon_10yuan);
                    break;
                case 15:

                    holder.coupon_facevalue.setBackgroundResource(R.drawable.coupon_15yuan);
                    break;
                case 30:
                    holder.coupon_facevalue.setBackgroundResource(R.drawable.coupon_30yuan);
                    break;

                default:
                    break;
                }

            } else { // 从课程订单界面进入时，可以根据课程订单的总价，判断优惠券是否可用

                // Each known face value needs a minimum order total of twenty times its value: 5
                // needs 100, 10 needs 200, 15 needs 300 and 30 needs 600. With a total of 150.0, a
                // 5 coupon is enabled with coupon_notrange hidden, while a 10 coupon is disabled
                // with coupon_notrange shown.
                switch (data.get(position).getFaceValue()) {

                case 5:
                    holder.coupon_facevalue.setBackgroundResource(R.drawable.coupon_5yuan);
                    if (totalprice < 100) {
                        // A disabled layout does not fire the click listener set below, so this
                        // coupon cannot be returned.
                        holder.coupon_listitem_layout.setEnabled(false);
                        holder.coupon_notrange.setVisibility(View.VISIBLE);
                    } else {
                        holder.coupon_listitem_layout.setEnabled(true);
                        holder.coupon_notrange.setVisibility(View.GONE);
                    }
                    break;
                case 10:

                    holder.coupon_facevalue.setBackgroundResource(R.drawable.coupon_10yuan);
                    if (totalprice < 200) {
                        holder.coupon_listitem_layout.setEnabled(false);
                        holder.coupon_notrange.setVisibility(View.VISIBLE);
                    } else {
                        holder.coupon_listitem_layout.setEnabled(true);
                        holder.coupon_notrange.setVisibility(View.GONE);
                    }
                    break;
                case 15:

                    holder.coupon_facevalue.setBackgroundResource(R.drawable.coupon_15yuan);
                    if (totalprice < 300) {
                        holder.coupon_listitem_layout.setEnabled(false);
                        holder.coupon_notrange.setVisibility(View.VISIBLE);
                    } else {
                        holder.coupon_listitem_layout.setEnabled(true);
                        holder.coupon_notrange.setVisibility(View.GONE);
                    }
                    break;
                case 30:
                    holder.coupon_facevalue.setBackgroundResource(R.drawable.coupon_30yuan);
                    if (totalprice < 600) {
                        holder.coupon_listitem_layout.setEnabled(false);
                        holder.coupon_notrange.setVisibility(View.VISIBLE);
                    } else {
                        holder.coupon_listitem_layout.setEnabled(true);
                        holder.coupon_notrange.setVisibility(View.GONE);
                    }
                    break;

                default:
                    break;
                }

            }

            // Validity reads as the start string, 至, then the end string. The count is followed by
            // 张.
            holder.coupon_validtime.setText(data.get(position).getValidTimeStartStr() + "至" + data.get(position).getValidTimeEndStr());
            holder.coupon_number.setText(data.get(position).getNumber() + "张");

            // The listener is set on every row, but only rows left enabled above respond to taps.
            // position is final so the listener reads the row it was bound for.
            holder.coupon_listitem_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent it = new Intent();
                    it.putExtra("FaceValue", data.get(position).getFaceValue() + "");
                    it.putExtra("Id", data.get(position).getId());
                    // The caller receives FaceValue as a String and Id as given by the bean.
                    CouponActivity.this.setResult(RESULT_OK, it);
                    // Finishing after setResult delivers the chosen coupon to the activity that
                    // started this screen for a result.
                    CouponActivity.this.finish();
                }
            });

            return convertView;
        }

    }

}
