/*
 * Shows the signed-in teacher's album as a square grid of up to six photos, followed by an add
 * tile while there is room. onCreate wires the views, creates the lists and starts the album
 * request through a TaskItem run by KstThread. The request reports only by message codes to
 * handler, which fills data and photoidlist and attaches a GridAdapter that reads data directly.
 * Tapping a photo opens LookPhotoDetailsActivity, whose result replaces both lists, and tapping
 * the add tile opens ImageGridActivity with the remaining free slots.
 */
package com.melmevia.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melmevia.Bean.PhotoInfo;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.UrlUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGalleryActivity extends BaseActivity {
    private final String TAG = MyGalleryActivity.class.getSimpleName();

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private GridAdapter adapter;
    /**
     * Grid contents in display order: remote URLs or local file paths, then ADD_IMAGE when fewer
     * than six photos are present; entry i lines up with photoidlist entry i for every photo.
     */
    private ArrayList<String> data;
    private PhotoInfo photoInfo;

    private Button left_btn;
    private TextView tv_title;

    /**
     * Sentinel marking the add tile in data; any entry equal to this string is handled as the add
     * tile rather than as a photo path.
     */
    private String ADD_IMAGE = "R.drawable.tianjia_photo";
    private ArrayList<Long> photoidlist;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mygallery);
        // Order matters: handler needs gridView from init and the lists from initData before
        // getTeacherAlbum's results arrive.
        init();
        initData();
        getTeacherAlbum();
    }

    private void initData() {
        data = new ArrayList<String>();
        photoidlist = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refetch runs only once per setting of the static isflag; the lists are cleared first
        // because handler appends to them rather than replacing them.
        if (isflag) {
            isflag = false;
            data.clear();
            photoidlist.clear();
            getTeacherAlbum();
        }
    }


    private void init() {

        left_btn = (Button) findViewById(R.id.left_btn);
        tv_title = (TextView) findViewById(R.id.tv_title);

        left_btn.setVisibility(View.VISIBLE);
        tv_title.setText("我的相册");

        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //加载图片参数配置
        imageLoader = ImageLoader.getInstance();
        // Stub while loading, error image on failure or empty URI, memory and disk caching,
        // integer-factor downsampling, and RGB_565 at two bytes per pixel to cut bitmap memory.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_stub) // 在ImageView加载过程中显示图片
                .cacheInMemory(true) // 加载图片时会在内存中加载缓存
                .showImageOnFail(R.drawable.icon_error) // 加载失败显示的图片
                .cacheInMemory(true) // 加载图片时会在内存中加载缓存
                .showImageForEmptyUri(R.drawable.icon_error)
                .cacheInMemory(true) // 内存加载缓存
                .resetViewBeforeLoading(false)
                .considerExifParams(false)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        gridView = (GridView) findViewById(R.id.release_mess_gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add tile is always last, so leaving it out of the list below keeps every
                // earlier position, including this one, pointing at the same photo.
                String path = data.get(position);
                if (path.equals(ADD_IMAGE)) {
                    //添加图片
                    selectPicFromLocal();
                } else {
                    // The viewer gets a copy without the add tile, so its list and photoidlist
                    // have equal lengths; data itself keeps the tile.
                    ArrayList<String> imgList = new ArrayList<String>(data);
                    imgList.remove(ADD_IMAGE);
                    Intent intent = new Intent(MyGalleryActivity.this, LookPhotoDetailsActivity.class);
                    intent.putExtra("currentItem", position);
                    intent.putStringArrayListExtra("imgList", imgList);
                    intent.putExtra("photoidlist", photoidlist);
                    // The viewer's result comes back in onActivityResult under this request code
                    // and may replace both lists.
                    startActivityForResult(intent, LOOK_PHOTO_DETAILS);
                }
            }
        });
    }

    /**
     * 老师相册接口
     */
    private void getTeacherAlbum() {
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> void update(T obj) {
                }

                @Override
                public <T> T getObject() {
                    HttpClientUtil hcu = null;
                    X2HttpResultVo x2HttpResultVo = null;
                    // Synchronous POST; the user id is read twice, once as UserId and once as
                    // Data, with "0" when no value is stored.
                    hcu = new HttpClientUtil(UrlUtil.postGetTeacherAlbum(MyGalleryActivity.this), HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(MyGalleryActivity.this));
                    hcu.addParam("Data", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    x2HttpResultVo = hcu.syncConnectNew(null);
                    // The progress dialog is removed on both branches, so it closes whether or not
                    // a message is sent afterwards.
                    if (x2HttpResultVo.getStatus() == 1) {
                        KstDialogUtil.getInstance().removeDialog(MyGalleryActivity.this);
                        try {
                            JSONObject jsonObject = new JSONObject(x2HttpResultVo.getResponseString());
                            // Any result_code other than "1", or a JSONException, sends no
                            // message, so the grid keeps whatever adapter it had, possibly none.
                            if (jsonObject.getString("result_code").equals("1")) {
                                photoInfo = new PhotoInfo();
                                // An empty Data array gives code 2; otherwise the whole response
                                // is parsed into photoInfo before code 1 is posted, so handler
                                // reads a filled object.
                                if (jsonObject.getString("Data").equals("[]")) {
                                    handler.sendEmptyMessage(2);
                                } else {
                                    Gson gson = new Gson();
                                    photoInfo = gson.fromJson(x2HttpResultVo.getResponseString(), PhotoInfo.class);
                                    handler.sendEmptyMessage(1);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        KstDialogUtil.getInstance().removeDialog(MyGalleryActivity.this);
                        handler.sendEmptyMessage(-1);
                    }
                    return null;
                }
            });

            // The handler is passed in together with the task so results come back to the same
            // handler that builds the grid.
            Thread paThread = new KstThread(item, handler);
            //显示网络等待框
            KstDialogUtil.getInstance().showProgressDialog(MyGalleryActivity.this, 0, "加载中...");
            // The dialog is shown before start so it is up before the request can remove it.
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            KstDialogUtil.getInstance().removeDialog(MyGalleryActivity.this);
        }
    }

    private String getJsonString(String string) {
        return "{" + "\"text\":" + "\"" + string + "\"}";
    }

    public static final int LOOK_PHOTO_DETAILS = 20;

    public void selectPicFromLocal() {
        // Counts real photos only; with four photos plus the add tile this gives 4, so maxCount
        // below becomes 2.
        int count = 0;
        for (int i = 0; i < data.size(); i++) {
            if (!data.get(i).equals(ADD_IMAGE)) {
                count++;
            }
        }
        Intent intent = new Intent(MyGalleryActivity.this, ImageGridActivity.class);
        // Started without a result code, so no selection comes back through onActivityResult.
        intent.putExtra("maxCount", 6 - count);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case LOOK_PHOTO_DETAILS:

                // The viewer's returned lists become the new source, letting removals there show
                // up here.
                if (resultCode == LookPhotoDetailsActivity.RESULT_PHOTOS) {
                    if (this.data != null) {
                        this.data.clear();
                    }
                    // The field now holds the returned list; the adapter reads this field on every
                    // call, so notifyDataSetChanged below shows the new list.
                    this.data = intent.getStringArrayListExtra("imgList");
                    this.photoidlist = (ArrayList<Long>) intent.getSerializableExtra("photoidlist");
                    // Re-appends the add tile, as handler does, so the grid never holds more than
                    // six photos plus one tile.
                    if (this.data.size() < 6) {
                        this.data.add(this.ADD_IMAGE);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Rounds to the nearest pixel: at density 2.0, 84 dp gives 84 * 2 + 0.5 = 168.5, cast to 168.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    private GridView gridView;

    /**
     * Reads MyGalleryActivity.data on each call and keeps no copy, so replacing or changing that
     * list takes effect on the next notify or layout.
     */
    class GridAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ViewHolder holder;
        private Context context;
        private String imgUrl;

        public GridAdapter(Context context) {
            this.context = context;
            this.mInflater = LayoutInflater.from(MyGalleryActivity.this);
        }

        @Override
        public int getCount() {
            return MyGalleryActivity.this.data.size();
        }

        @Override
        public Object getItem(int position) {
            return MyGalleryActivity.this.data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are recycled through the ViewHolder tag, so every branch below must reset the
            // image and its size.
            String path = MyGalleryActivity.this.data.get(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_release_gridview, null);
                holder = new ViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.item_release_gridview_img);
                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            // Each tile is square, with width a third of the screen after 84 dp of margins.
            int screenWidth = MyGalleryActivity.this.getWindowManager().getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams lm = holder.img.getLayoutParams();
            // Example: a 1080 px screen at density 2.0 gives (1080 - 168) / 3 = 304 px per side.
            lm.width = (screenWidth - dip2px(84)) / 3;
            lm.height = lm.width;
            holder.img.setLayoutParams(lm);

            // The tile counts as the add tile only when it is last and matches the sentinel; it is
            // loaded as a drawable without the stub and error options.
            if (position == MyGalleryActivity.this.data.size() - 1 && path.equals(ADD_IMAGE)) {
                imageLoader.displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.tianjia_photo)), holder.img);
            } else {

                // Paths starting with "http" are loaded as URLs; anything else is treated as a
                // local file and wrapped in the file scheme.
                if (path.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(path, holder.img, options);
                } else {
                    imgUrl = ImageDownloader.Scheme.FILE.wrap(path);
                    imageLoader.displayImage(imgUrl, holder.img, options);
                }
            }
            return convertView;
        }

        class ViewHolder {

            ImageView img;
        }

    }

    /**
     * Static flag read and reset in onResume to trigger a full reload of the album.
     */
    public static boolean isflag = false;

    /**
     * Built during field initialisation on the main thread, so handleMessage runs there and may
     * touch the grid.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //1 有相片 2 相册为空 -1 网络异常
            switch (msg.what) {
                case 1:
                    // Media URL and id are appended at the same index, keeping data and
                    // photoidlist aligned for the viewer.
                    for (int i = 0; i < photoInfo.getData().size(); i++) {
                        data.add(photoInfo.getData().get(i).getMediaUrl());
                        photoidlist.add(Long.valueOf(photoInfo.getData().get(i).getId()));
                    }
                    // With six or more photos no add tile is appended, which closes off further
                    // additions.
                    if (data.size() < 6) {
                        data.add(ADD_IMAGE);
                    }
                    adapter = new GridAdapter(MyGalleryActivity.this);
                    gridView.setAdapter(adapter);


                    break;
                // An empty album shows only the add tile, so tapping it offers all six slots.
                case 2:
                    data.add(ADD_IMAGE);
                    adapter = new GridAdapter(MyGalleryActivity.this);
                    gridView.setAdapter(adapter);
                    break;
                // Only a toast is shown; no adapter is set, so the grid stays as it was.
                case -1:
                    Toast.makeText(MyGalleryActivity.this, "请求失败，请检查网络!", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    public static final int REQUEST_CODE_LOCAL = 19;
}
