/*
 * Shows the signed-in user's favorited teachers in a list and opens a teacher's detail screen on
 * tap. onCreate binds the views, then getData shows a progress dialog and starts a KstThread whose
 * listener posts the user id, token and app version to the favorites endpoint and parses the JSON
 * reply. The worker reports the outcome to the handler as message 1, -2 or -1. The handler then
 * fills the list, shows the empty-state text or toasts an error. The parsed result is stored in a
 * shared field before the message is sent and read only after it arrives.
 */
package com.melmevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevia.Bean.TeacherInfo_ListItem;
import com.melmevia.Bean.TeacherInfo_ListItemBean;
import com.melmevia.adapter.TeacherRequestItemAdapter;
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//我的收藏
public class MyCollectActivity extends BaseActivity {

    private final String TAG = MyCollectActivity.class.getSimpleName();
    private Button left_btn;
    private TextView tv_title;
    private ListView mycollect_list;
    /**
     * Backs the adapter and is indexed by the click position. It is set only when a non-empty
     * result arrives.
     */
    private List<TeacherInfo_ListItemBean> listTeacherRequestItemVo;
    /**
     * Written on the worker thread just before message 1 is sent, then read by the handler.
     */
    private TeacherInfo_ListItem teacherInfo_listItem;
    private TextView mycollect_tv;
    private TeacherRequestItemAdapter teacherRequestItemAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycollect);
        // Registering here lets AppManager.finishAllActivity close this screen, for example during
        // relogin.
        AppManager.getAppManager().addActivity(this);
        init();
        // init must run first because the handler writes to the views it binds.
        getData();
    }

    private void init() {
        left_btn = (Button) findViewById(R.id.left_btn);
        tv_title = (TextView) findViewById(R.id.tv_title);
        mycollect_list = (ListView) findViewById(R.id.mycollect_list);
        mycollect_tv = (TextView) findViewById(R.id.mycollect_tv);
        left_btn.setVisibility(View.VISIBLE);
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title.setText("我的收藏");
        mycollect_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(MyCollectActivity.this, TeacherReqDetailActivityN.class);
                // The position indexes the same list given to the adapter, so a tap maps to the
                // row shown. Rows exist only after an adapter is set.
                intent.putExtra("TeacherId", listTeacherRequestItemVo.get(position).getTeacherId());
                startActivity(intent);
            }
        });
    }

    /**
     * 获取数据
     */
    private void getData() {
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> void update(T obj) {

                }

                @Override
                public <T> T getObject() {
                    // This runs on the worker thread; results reach the UI only through handler
                    // messages.
                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postQueryMyFavorited(MyCollectActivity.this), HttpClientUtil.METHOD_POST);
                    // Missing UserId or token values are sent as "0".
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(MyCollectActivity.this));
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    // Status 1 means the request got a response; result_code "1" means the server
                    // accepted it. Message 1 is success, -2 is a server refusal or an unreadable
                    // reply, -1 is a network failure.
                    if (x2HttpResultVo.getStatus() == 1) {
                        // The dialog is removed on every path out of the request, success or
                        // failure.
                        KstDialogUtil.getInstance().removeDialog(MyCollectActivity.this);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(x2HttpResultVo.getResponseString());
                            // A reply without result_code makes getString throw JSONException,
                            // which takes the -2 path below.
                            if (jsonObject.getString("result_code").equals("1")) {
                                // The same response string is parsed a second time, with Gson,
                                // into the typed bean the handler reads.
                                teacherInfo_listItem = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), TeacherInfo_ListItem.class);
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(-2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(-2);
                        }
                    } else {
                        KstDialogUtil.getInstance().removeDialog(MyCollectActivity.this);
                        handler.sendEmptyMessage(-1);
                    }
                    return null;
                }
            });

            Thread paThread = new KstThread(item, handler);
            // The dialog is shown before the thread starts, so the worker's removeDialog cannot
            // run before the dialog exists.
            KstDialogUtil.getInstance().showProgressDialog(this, 0, "加载中...");
            paThread.start();
        } catch (Exception e) {
            // If building or starting the task throws, the dialog is removed so the loading
            // indicator does not stay up.
            LogUtil.e(Log.getStackTraceString(e));
            KstDialogUtil.getInstance().removeDialog(this);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views. Message codes other than 1, -2 and -1 are ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // An empty favorites list shows the mycollect_tv text instead of building an
                    // adapter.
                    if (teacherInfo_listItem.getData().size() > 0) {
                        mycollect_list.setVisibility(View.VISIBLE);
                        listTeacherRequestItemVo = teacherInfo_listItem.getData();
                        teacherRequestItemAdapter = new TeacherRequestItemAdapter(MyCollectActivity.this, R.layout.home_teacher_request_item_n, listTeacherRequestItemVo);
                        mycollect_list.setAdapter(teacherRequestItemAdapter);
                    } else {
                        mycollect_tv.setVisibility(View.VISIBLE);
                    }
                    break;
                // A server refusal or unreadable reply shows the empty text and a toast. A network
                // failure (-1) only toasts.
                case -2:
                    mycollect_tv.setVisibility(View.VISIBLE);
                    Toast.makeText(MyCollectActivity.this, "获取信息失败，请重试！", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(MyCollectActivity.this, "请求失败，请检查网络!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
