/*
 * Shows the signed-in student's name, signature and avatar, and opens the matching screen when one
 * of its rows is tapped. When the view is created, the header is first filled from a profile JSON
 * cached in SharedPreferences under a key built from UserId and CurrRole. One second later the
 * profile is fetched again on a KstThread, and a good reply rewrites both that cache and the
 * header. A ModifyPersonInfoEvent from the EventBus starts the same fetch. Result codes 115 or 116
 * post a relogin event instead of touching the views.
 */
package com.melmevia.frames;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevia.bus.ChangeTabEvent;
import com.melmevia.bus.EventBus;
import com.melmevia.bus.ModifyPersonInfoEvent;
import com.melmevia.bus.ReloginInEvent;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.StudentInfoVo;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.ui.EditPersonInfoSTUActivity;
import com.melmevia.ui.ListMyWalletSTUActivity;
import com.melmevia.ui.MyCollectActivity;
import com.melmevia.ui.MyCourseSTUListActivity;
import com.melmevia.ui.PublishDetailStuActivity;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.ImageManager2;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;
import com.ta.utdid2.android.utils.StringUtils;

import org.simple.eventbus.Subscriber;

/**
 * 学生中心
 */
public class FragmentMoreSTU extends Fragment implements View.OnClickListener {
    private TextView studentcenter_name, studentcenter_signature;
    private ImageView studentcenter_img;
    /**
     * These rows and the avatar all share this fragment as click listener, and onClick tells them
     * apart by view id.
     */
    private LinearLayout fm_personinfo, fm_myorder, fm_mywallet,fm_publish_manage,fm_mycollect;

    /**
     * Handed to each KstThread and used for the delayed posts in initData and onStart. Its own
     * messages are ignored, and onDestroy drops whatever is still queued on it.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy keeps the subscriber live for the
        // fragment's whole life, not only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_stu, container, false);
        // initView must run before initData, because initData sets listeners on the views that
        // initView looks up.
        initView(view);
        initData();
        return view;
    }

    /**
     * getObject does the synchronous GET through syncConnectNew and returns the parsed profile, or
     * null when status is not 1. update casts its argument to StudentInfoVo and applies it to the
     * header.
     */
    private void getPersionInfo() {
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> T getObject() {
                    StudentInfoVo tmpStudentInfoVo = null;
                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.GetStudentInfoURL(getActivity()), HttpClientUtil.METHOD_GET);
                    // The "0" defaults are sent when no UserId or token has been stored.
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(getActivity()));
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    // On status 1 the raw body is saved under "userData" before parsing, whatever
                    // result code it carries.
                    if (x2HttpResultVo.getStatus() == 1) {
                        SharedPreferencesUtils.getInstance().setStringValByKey("userData", x2HttpResultVo.getResponseString());
                        tmpStudentInfoVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), StudentInfoVo.class);
                        if (tmpStudentInfoVo != null) {
                            // Same key as inidataFromDb: UserId "42" with no stored CurrRole gives
                            // "42_2_persiondata". It is written whenever parsing yields an object,
                            // even when the result code is not "1"; the reader checks that code
                            // before using it.
                            String key = SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "") + "_" + SharedPreferencesUtils.getInstance().getIntValByKey("CurrRole", 2) + "_persiondata";
                            SharedPreferencesUtils.getInstance().setStringValByKey(key, x2HttpResultVo.getResponseString());
                        }
                    }
                    return (T) tmpStudentInfoVo;
                }

                @Override
                public <T> void update(T obj) {
                    // With no activity the fragment is detached, so no dialog, toast or view is
                    // touched.
                    if (getActivity() == null) {
                        return;
                    }
                    KstDialogUtil.getInstance().removeDialog(FragmentMoreSTU.this.getActivity());
                    StudentInfoVo tmpStudentInfoVo = (StudentInfoVo) obj;
                    // Token codes 115 and 116 raise a toast and a relogin event tagged
                    // "TAG_ReloginInEvent" instead of updating the header.
                    if (tmpStudentInfoVo != null && (tmpStudentInfoVo.getResultCodeInt() == 115 || tmpStudentInfoVo.getResultCodeInt() == 116)) {
                        ToastUtil.getInstance().showToast(FragmentMoreSTU.this.getActivity(), "Token超时错误，请重新登录");
                        EventBus.getDefault().post(new ReloginInEvent(), "TAG_ReloginInEvent");
                    } else {
                        // A null profile (status not 1) or any result code other than "1" ends in
                        // the network toast below.
                        if (tmpStudentInfoVo != null && tmpStudentInfoVo.getResult_code().equals("1")) {
                            studentcenter_name.setText(tmpStudentInfoVo.getData().getName());
                            studentcenter_signature.setText(tmpStudentInfoVo.getData().getSignature());
                            String headurl = tmpStudentInfoVo.getData().getMyPhoto();
                            // The drawable is passed as the default image, with a value that
                            // getSexByStr derives from the sex string.
                            ImageManager2.from(getActivity()).displayImage(studentcenter_img, headurl, R.drawable.home_page_user_icon, TeacherUtils.getInstance().getSexByStr(tmpStudentInfoVo.getData().getSex()));
                        } else {
                            Toast.makeText(FragmentMoreSTU.this.getActivity(), "网络信号不佳，请检查！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            Thread paThread = new KstThread(item, handler);
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * The tag must match the one the poster uses. Re-fetching lets the header show edits made on
     * the edit screen.
     */
    @Subscriber(tag = "Tag_ModifyPersonInfoEvent")
    public void onAsyncTaskResult(ModifyPersonInfoEvent event) {
        LogUtil.e(this.getClass().getSimpleName() + " ModifyPersonInfoEvent()" + event);
        getPersionInfo();
    }

    /**
     * Casts assume these ids carry these widget types in fragment_more_stu.
     */
    public void initView(View view) {
        studentcenter_name = (TextView) view.findViewById(R.id.studentcenter_name);
        studentcenter_signature = (TextView) view.findViewById(R.id.studentcenter_signature);
        studentcenter_img = (ImageView) view.findViewById(R.id.studentcenter_img);
        fm_personinfo = (LinearLayout) view.findViewById(R.id.fm_personinfo);
        fm_myorder = (LinearLayout) view.findViewById(R.id.fm_myorder);
        fm_publish_manage = (LinearLayout) view.findViewById(R.id.fm_publish_manage);
        fm_mycollect = (LinearLayout) view.findViewById(R.id.fm_mycollect);
        fm_mywallet = (LinearLayout) view.findViewById(R.id.fm_mywallet);
    }


    public void initData() {
        studentcenter_img.setOnClickListener(this);
        fm_personinfo.setOnClickListener(this);
        fm_myorder.setOnClickListener(this);
        fm_publish_manage.setOnClickListener(this);
        fm_mycollect.setOnClickListener(this);
        fm_mywallet.setOnClickListener(this);
        // The cached profile fills the header at once, and the network fetch below replaces it a
        // second later.
        inidataFromDb();
        // This goes through handler, so removeCallbacksAndMessages in onDestroy cancels it if it
        // has not run yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getPersionInfo();
            }
        }, 1000);
    }



    /**
     * An empty cached string leaves the layout defaults. A parse or field error is caught and
     * logged, so a bad cache never stops the view from being built.
     */
    private void inidataFromDb() {
        try {
            String key = SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "") + "_" + SharedPreferencesUtils.getInstance().getIntValByKey("CurrRole", 2) + "_persiondata";
            String jsondata = SharedPreferencesUtils.getInstance().getStringValByKey(key, "");
            if(!StringUtils.isEmpty(jsondata)){
                StudentInfoVo tmpStudentInfoVo = JsonUtils.getGson().fromJson(jsondata, StudentInfoVo.class);
                if (tmpStudentInfoVo != null && tmpStudentInfoVo.getResult_code().equals("1")) {
                    studentcenter_name.setText(tmpStudentInfoVo.getData().getName());
                    studentcenter_signature.setText(tmpStudentInfoVo.getData().getSignature());
                    String headurl = tmpStudentInfoVo.getData().getMyPhoto();
                    ImageManager2.from(getActivity()).displayImage(studentcenter_img, headurl, R.drawable.home_page_user_icon, TeacherUtils.getInstance().getSexByStr(tmpStudentInfoVo.getData().getSex()));
                }
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    @Override
    public void onClick(View v) {
        // The avatar and the personal-info row both open the edit screen. Ids not listed here are
        // ignored.
        switch (v.getId()) {
            case R.id.studentcenter_img:
                startActivity(new Intent(getActivity(), EditPersonInfoSTUActivity.class));
                break;
            case R.id.fm_personinfo:
                startActivity(new Intent(getActivity(), EditPersonInfoSTUActivity.class));
                break;
            case R.id.fm_myorder:
                startActivity(new Intent(getActivity(), MyCourseSTUListActivity.class));
                break;
            case R.id.fm_publish_manage:
                startActivity(new Intent(getActivity(), PublishDetailStuActivity.class));
                break;
            case R.id.fm_mycollect:
                startActivity(new Intent(getActivity(), MyCollectActivity.class));
                break;
            case R.id.fm_mywallet:
                startActivity(new Intent(getActivity(), ListMyWalletSTUActivity.class));
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tells ChangeTabEvent subscribers which bottom tab id belongs to this screen each time it
        // starts.
        EventBus.getDefault().post(new ChangeTabEvent(R.id.layout_bottom_groups4), "ChangeTabEvent");
        // Dismisses any dialog still up one second after start. Because it goes through the
        // handler, onDestroy cancels it if it has not run yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KstDialogUtil.getInstance().removeDialog(FragmentMoreSTU.this.getActivity());
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Passing null removes every pending callback and message, including both delayed
        // runnables.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the dialog when the screen is no longer visible, so it does not outlive the
        // fragment's visible state.
        KstDialogUtil.getInstance().removeDialog(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
