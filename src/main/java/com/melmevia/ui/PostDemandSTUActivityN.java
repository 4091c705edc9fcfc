/*
 * A student fills in and posts a tutoring demand from this screen. init wires the form and builds
 * a popup with three linked list columns (grade, level, subject) from the static arrays through
 * initData. Picks in the popup set GradeName and SubjectName and the shown course text. Submitting
 * checks the fields in order, then gotoSubmit sends everything as a POST on a KstThread while a
 * progress dialog is shown. Coordinates and city from onActivityResult replace the stored defaults
 * at submit time, and failures come back through handler as toasts.
 */
package com.melmevia.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevia.Bean.SortOneBean;
import com.melmevia.Bean.SortThree;
import com.melmevia.Bean.SortTwoBean;
import com.melmevia.adapter.Adapter1;
import com.melmevia.adapter.Adapter2;
import com.melmevia.adapter.Adapter3;
import com.melmevia.adapter.SpinnerArrayAdapter;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.model.CitiesDBHelper;
import com.melmevia.model.Dictionarie;
import com.melmevia.pojo.BaseVo;
import com.melmevia.pojo.KeyValueVo;
import com.melmevia.pojo.StudentRequestItemVo;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.AppManager;
import com.melmevia.util.Constants;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PostDemandSTUActivityN extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	private Button left_btn,button_submit;
	private TextView tv_title,fragment_item_search_begin_date,fragment_item_search_end_date,stu_postdemand_subject;
	private Spinner spinner_postmode,spinner_sex;
	private EditText edittext_address,edittext_startprice,edittext_endprice,edittext_content;
	/**
	 * Teaching-mode choices loaded from the local dictionary rows of type "positionMode"; the key
	 * of the selected entry is what gets posted.
	 */
	private List<KeyValueVo> postmodeValueList = new ArrayList<KeyValueVo>();
	/**
	 * Teacher-sex choices; the first entry is the no-preference option, and the key of the
	 * selected entry is what gets posted as TeacherSex.
	 */
	private List<KeyValueVo> sexValueList = new ArrayList<KeyValueVo>();
	private StudentRequestItemVo oldStudentRequestItemVo = null;
	/**
	 * Picker positions for the two dates, with months zero-based as in Calendar; init overwrites
	 * the -1 defaults with today's date.
	 */
	private int beginYear = -1,beginMonth,beginDay,endYear = -1,endMonth,endDay;
	/**
	 * Stay null until onActivityResult gets resultCode 100; while either is null, gotoSubmit sends
	 * the stored longitude and latitude instead.
	 */
	Double geoLat = null;
	Double geoLng = null;
	/**
	 * Null or empty until a location result arrives; gotoSubmit then falls back to the stored city
	 * code and name.
	 */
	private String cityCode;
	private String address = "";
	/**
	 * GradeName and SubjectName are only set when a third-column item is picked, and they are sent
	 * as they stand at submit.
	 */
	private String cityName = "",GradeName,SubjectName;
	private PopupWindow pop ;
	/**
	 * data holds the whole three-level tree; data2 and data3 are the lists the second and third
	 * columns are showing, cleared and refilled in place on each pick.
	 */
	private List<SortOneBean> data;
	private List<SortTwoBean> data2;
	private List<SortThree> data3;
	private ListView listview1;
	private ListView listview2;
	private ListView listview3;
	private ImageView img;
	private Adapter1 adapter1;
	private Adapter2 adapter2;
	private Adapter3 adapter3;
	/**
	 * First level of the course tree; grade[i] owns the second-level names in twos[i].
	 */
	public String[] grade={"学前教育","小学","初中","高中","书法美术","音乐","舞蹈","体育","技能活动","语言学习"};
	/**
	 * Second level per grade, indexed in step with grade. Each name must also be a key row in
	 * small_grade, because the subjects are found by name through getPosition.
	 */
	public String[][] twos={
			{"早教","幼儿园","幼升小"},
			{"小学全部","小一","小二","小三","小四","小五","小六"},
			{"初中全部","初一","初二","初三","中考"},
			{"高中全部","高一","高二","高三","高考"},
			{"书法","美术"},
			{"声乐","乐器","音乐其它"},
			{"舞蹈"},
			{"运动项目","棋牌"},
			{"技能","活动"},
			{"小语种","方言"}
	};
	/**
	 * Rows of {{key},{subjects}}, matched to twos by the key text rather than by index. For
	 * example, "小二" is row 5 and has five subjects.
	 */
	public String[][][] small_grade={
			{{"早教"},{"潜能开发","益智","启蒙","语文","数学","英语","创意","手工","艺术","咨询","择校"}},
			{{"幼儿园"},{"潜能开发","益智","启蒙","语文","数学","英语","创意","手工","艺术","咨询","择校"}},
			{{"幼升小"},{"潜能开发","益智","启蒙","语文","数学","英语","创意","手工","艺术","咨询","择校"}},
			{{"小学全部"},{"语文","数学","英语","奥数","作文"}},
			{{"小一"},{"语文","数学","英语","奥数","作文"}},
			{{"小二"},{"语文","数学","英语","奥数","作文"}},
			{{"小三"},{"语文","数学","英语","奥数","作文"}},
			{{"小四"},{"语文","数学","英语","奥数","作文"}},
			{{"小五"},{"语文","数学","英语","奥数","作文"}},
			{{"小六"},{"语文","数学","英语","奥数","作文"}},
			{{"初中全部"},{"语文","数学","英语","奥数","地理","政治","历史","物理","化学","生物","文综","理综","全科","心理辅导"}},
			{{"初一"},{"语文","数学","英语","奥数","地理","政治","历史","物理","化学","生物","文综","理综","全科","心理辅导"}},
			{{"初二"},{"语文","数学","英语","奥数","地理","政治","历史","物理","化学","生物","文综","理综","全科","心理辅导"}},
			{{"初三"},{"语文","数学","英语","奥数","地理","政治","历史","物理","化学","生物","文综","理综","全科","心理辅导"}},
			{{"中考"},{"语文","数学","英语","奥数","地理","政治","历史","物理","化学","生物","文综","理综","全科","心理辅导"}},
			{{"高中全部"},{"语文","数学","英语","奥数","地理","政治","历史","物理","化学","生物","文综","理综","心理辅导","择校志愿"}},
			{{"高一"},{"语文","数学","英语","奥数","地理","政治","历史","物理","化学","生物","文综","理综","心理辅导","择校志愿"}},
			{{"高二"},{"语文","数学","英语","奥数","地理","政治","历史","物理","化学","生物","文综","理综","心理辅导","择校志愿"}},
			{{"高三"},{"语文","数学","英语","奥数","地理","政治","历史","物理","化学","生物","文综","理综","心理辅导","择校志愿"}},
			{{"高考"},{"语文","数学","英语","奥数","地理","政治","历史","物理","化学","生物","文综","理综","心理辅导","择校志愿"}},
			{{"书法"},{"钢笔字","毛笔字"}},
			{{"美术"},{"国画","绘画","素描","雕塑","其他"}},
			{{"声乐"},{"流行","美声","民族","其他"}},
			{{"乐器"},{"钢琴","吉他","尤克里里","小提琴","古筝","电子琴","萨克斯","架子鼓","其他"}},
			{{"音乐其它"},{"作曲","音乐表演","其他"}},
			{{"舞蹈"},{"拉丁舞","儿童舞","街舞","芭蕾舞","现代舞","爵士舞","民族舞","国标舞","肚皮舞","其他"}},
			{{"运动项目"},{"游泳","健身","骑行","足球","网球","篮球","羽毛球","高尔夫","棒球","击剑","拳击","跆拳道","太极拳","散打","轮滑","滑冰","滑板","其他"}},
			{{"棋牌"},{"围棋","象棋","五子棋","国际象棋","其他"}},
			{{"技能"},{"手工","科学实验","园艺","布艺","魔术","Photoshop","其他"}},
			{{"活动"},{"夏令营","拓展","其他"}},
			{{"小语种"},{"韩语","日语","西班牙语","德语","法语","意大利语","葡萄牙语","泰语","其他"}},
			{{"方言"},{"粤语","其他"}},
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	View view = LayoutInflater.from(this).inflate(R.layout.activity_post_demand_stu_n, null);
    	setContentView(view);
    	AppManager.getAppManager().addActivity(this);
    	init(view);
	}
	public void init(View view){
		tv_title=(TextView) view.findViewById(R.id.tv_title);
		stu_postdemand_subject=(TextView) view.findViewById(R.id.stu_postdemand_subject);
		fragment_item_search_begin_date=(TextView) view.findViewById(R.id.fragment_item_search_begin_date);
		fragment_item_search_end_date=(TextView) view.findViewById(R.id.fragment_item_search_end_date);
		spinner_postmode=(Spinner) view.findViewById(R.id.spinner_postmode);
		spinner_sex=(Spinner) view.findViewById(R.id.spinner_sex);
		edittext_address=(EditText) view.findViewById(R.id.edittext_address);
		edittext_startprice=(EditText) view.findViewById(R.id.edittext_startprice);
		edittext_endprice=(EditText) view.findViewById(R.id.edittext_endprice);
		edittext_content=(EditText) view.findViewById(R.id.edittext_content);
		button_submit=(Button) view.findViewById(R.id.button_submit);
		left_btn=(Button) view.findViewById(R.id.left_btn);
		button_submit.setOnClickListener(this);
		List<Dictionarie> listDictionarie = CitiesDBHelper.getInstance(this).getAllDictionarieByType("positionMode");
		for (Dictionarie dictionarie : listDictionarie) {
			postmodeValueList.add(new KeyValueVo(dictionarie.getKey(), dictionarie.getValue()));
		}
		spinner_postmode.setAdapter(new SpinnerArrayAdapter(this,R.layout.my_simple_spinner_dropdown_item,postmodeValueList));
		sexValueList.add(new KeyValueVo("", "不限"));
		sexValueList.add(new KeyValueVo("男", "男"));
		sexValueList.add(new KeyValueVo("女", "女"));
		spinner_sex.setAdapter(new SpinnerArrayAdapter(this,R.layout.my_simple_spinner_dropdown_item,sexValueList));
		// c is captured by both click listeners, so the earliest selectable date is the moment
		// init ran.
		Calendar c = Calendar.getInstance();
		// Both pickers open on today, but the date texts stay empty until the user picks a date,
		// and the submit check depends on that.
		beginYear = endYear = c.get(Calendar.YEAR); 
		beginMonth = endMonth = c.get(Calendar.MONTH); 
		beginDay = endDay = c.get(Calendar.DAY_OF_MONTH);       
		 fragment_item_search_begin_date=(TextView) view.findViewById(R.id.fragment_item_search_begin_date);
         fragment_item_search_end_date=(TextView) view.findViewById(R.id.fragment_item_search_end_date);
         DatePickerDialog.OnDateSetListener beginDateSetListener=new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
					beginYear = year;
					beginMonth = monthOfYear;
					beginDay = dayOfMonth;
					// Pads month and day to two digits. For example, monthOfYear 2 and dayOfMonth
					// 5 end the text in "-03-05", and this text is later posted as StartTime.
					fragment_item_search_begin_date.setText(new StringBuilder().append(beginYear).append("-").append((beginMonth + 1)<10?("0"+(beginMonth + 1)):(beginMonth + 1)).append("-").append(beginDay<10?("0"+beginDay):beginDay));
				}
			};
         // Same as the begin listener, but it writes the end fields and the end date text posted
         // as EndTime.
         DatePickerDialog.OnDateSetListener endDateSetListener=new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
					endYear = year;
					endMonth = monthOfYear;
					endDay = dayOfMonth;
					fragment_item_search_end_date.setText(new StringBuilder().append(endYear).append("-").append((endMonth + 1)<10?("0"+(endMonth + 1)):(endMonth + 1)).append("-").append(endDay<10?("0"+endDay):endDay));
				}
			};
         fragment_item_search_begin_date.setOnClickListener(new View.OnClickListener() {
 			@SuppressLint("NewApi")
			@Override
 			public void onClick(View v) {
 				// Reopens at the last picked begin date, because the listener stores it back into
 				// beginYear, beginMonth and beginDay.
 				DatePickerDialog datePickerDialog = new DatePickerDialog(PostDemandSTUActivityN.this, beginDateSetListener, beginYear, beginMonth, beginDay);
 				datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
 				datePickerDialog.show();
 			}
 		});
         fragment_item_search_end_date.setOnClickListener(new View.OnClickListener() {
   			@SuppressLint("NewApi")
			@Override
   			public void onClick(View v) {
   				DatePickerDialog datePickerDialog = new DatePickerDialog(PostDemandSTUActivityN.this, endDateSetListener, endYear, endMonth, endDay);
   				datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
   				datePickerDialog.show();
   			}
   		});
	  // The address box is prefilled from the stored location address and can be edited before it
	  // is posted as Location.
	  edittext_address.setText(SharedPreferencesUtils.getInstance().getStringValByKey(Constants.LOCATION_ADDRESS, ""));
	  tv_title.setText("发布需求");
	  left_btn.setVisibility(View.VISIBLE);
	  left_btn.setOnClickListener(this);
          View viewpop=LayoutInflater.from(this).inflate(R.layout.listview_popupwindow, null);
		  // A background drawable, outside touch and focus are set so the full-screen popup can be
		  // dismissed by touching outside it or pressing back.
		  pop=new PopupWindow(viewpop,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,false);
		  pop.setBackgroundDrawable(new BitmapDrawable());
		  pop.setOutsideTouchable(true);
		  pop.setFocusable(true);
          data=new ArrayList<SortOneBean>();
          data2=new ArrayList<SortTwoBean>();
          data3=new ArrayList<SortThree>();
          listview1=(ListView) viewpop.findViewById(R.id.listview1);
          listview2=(ListView) viewpop.findViewById(R.id.listview2);
          listview3=(ListView) viewpop.findViewById(R.id.listview3);
          img=(ImageView) viewpop.findViewById(R.id.img);
          // initData must run before adapter1 is built and before data.get(0), which would throw
          // on an empty list.
          initData();
          adapter1=new Adapter1(data,this);
          listview1.setAdapter(adapter1);
          // The second column starts with the levels of grade 0 and the third starts empty. This
          // matches oneposition defaulting to 0.
          data2.addAll(data.get(0).getListTwo());
          adapter2=new Adapter2(data2,this);
          listview2.setAdapter(adapter2);
          adapter3=new Adapter3(data3,this);
          listview3.setAdapter(adapter3);
          stu_postdemand_subject.setOnClickListener(this);
          img.setOnClickListener(this);
          listview1.setOnItemClickListener(this);
          listview2.setOnItemClickListener(this);
          listview3.setOnItemClickListener(this);
	}
/*初始化数据*/
		private void initData(){
			// Builds the tree grade by grade. For example, i=1 ("小学") with j=1 ("小一") finds row 4
			// of small_grade and attaches its five subjects.
			for(int i=0;i<grade.length;i++){
				   SortOneBean oneBean=new SortOneBean();
				   oneBean.setOnesort(grade[i]);
				   List<SortTwoBean> listTwoBeans=new ArrayList<SortTwoBean>();
				   for(int j=0;j<twos[i].length;j++){
					     SortTwoBean twoBean=new SortTwoBean();
					     twoBean.setTwoString(twos[i][j]);
					     List<SortThree> sortThrees=new ArrayList<SortThree>();
					     // Every name now in twos has a row, so these lookups succeed. A name
					     // added to twos without a matching row would give index -1 and throw
					     // here.
					     for(int k=0;k<small_grade[getPosition(twos[i][j])][1].length;k++){
					    	 SortThree sortThree=new SortThree(small_grade[getPosition(twos[i][j])][1][k]);
					    	 sortThrees.add(sortThree);
					     }
					     twoBean.setListThree(sortThrees);
					     listTwoBeans.add(twoBean);
				   }
				   oneBean.setListTwo(listTwoBeans);
                   data.add(oneBean);
			}
		}
		/*查找二级分类在small_grade中的下标，找不到返回-1*/
		private int getPosition(String s ){
			  // Linear scan with both sides trimmed; the first matching row wins.
			  for(int i=0;i<small_grade.length;i++){
				  if(s.trim().equals(small_grade[i][0][0].trim())){
					  return i;
				  }
			  }
			  return -1;
		}
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent) {
			// Only the resultCode is tested, not requestCode. Missing coordinate extras become 0,
			// which still makes geoLat and geoLng non-null, so the stored coordinates are no
			// longer used.
			if (resultCode == 100) {
				 intent.getExtras();
			     geoLat = intent.getDoubleExtra("geoLat", 0);
			     geoLng = intent.getDoubleExtra("geoLng", 0);
			     cityCode = intent.getStringExtra("citycode");
			     cityName = intent.getStringExtra("cityname");
			     address = intent.getStringExtra("address");
			}
			// Result 101 reports a network error with a toast and leaves the earlier location
			// values untouched.
			if(resultCode == 101){
				ToastUtil.getInstance().makeText(this, this.getText(R.string.error_net), Toast.LENGTH_SHORT).show();
			}
		}
		private void gotoSubmit() {
			try{
				TaskItem item = new TaskItem();
				item.setListener(new TaskObjectListener() {
					@Override
					public <T> void update(T obj) {
						// The progress dialog is removed first, whatever the outcome. Only
						// resultCode 1 shows success and opens PublishDetailStuActivity; a null
						// result or any other code just closes the dialog.
						KstDialogUtil.getInstance().removeDialog(PostDemandSTUActivityN.this);
						BaseVo baseVo = (BaseVo)obj;
						if(baseVo != null) {
							if(baseVo.getResultCodeInt() == 1){
								ToastUtil.getInstance().showToast(PostDemandSTUActivityN.this, "发布成功");
								 startActivity(new Intent(PostDemandSTUActivityN.this,PublishDetailStuActivity.class));
							}
						}
					}
					@Override
					public <T> T getObject() {
						// Builds the POST from the current view contents, so the form values are
						// read when this runs, not when submit was tapped.
						final String url = UrlUtil.getPostNewStuUrl(PostDemandSTUActivityN.this);
						HttpClientUtil hcu = new HttpClientUtil(url, HttpClientUtil.METHOD_POST);
						// UserId and token come from stored preferences, with "0" sent when they
						// are absent.
						hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId","0"));
						hcu.addParam("token",SharedPreferencesUtils.getInstance().getStringValByKey("token","0"));
						hcu.addParam("versionNo",TeacherUtils.getVersionName(PostDemandSTUActivityN.this));
						hcu.addParam("GradeName", GradeName);
						hcu.addParam("SubjectName", SubjectName);
						// Sends the key of each selected spinner entry, not its displayed label.
						hcu.addParam("PositionMode", ((KeyValueVo)spinner_postmode.getSelectedItem()).getKey());
						hcu.addParam("TeacherSex", ((KeyValueVo)spinner_sex.getSelectedItem()).getKey());
						hcu.addParam("Location", edittext_address.getText().toString());
						hcu.addParam("LessonDescript", edittext_content.getText().toString());
						hcu.addParam("StartTime", fragment_item_search_begin_date.getText().toString());
						hcu.addParam("EndTime", fragment_item_search_end_date.getText().toString());
						// Status is always sent as "20".
						hcu.addParam("Status", "20");
						hcu.addParam("MinPrice", edittext_startprice.getText().toString());
						hcu.addParam("Price", edittext_endprice.getText().toString());
						// The fallback applies only when no location result supplied a city code,
						// and then both the code and the name are taken from storage.
						if(StringUtils.isEmpty(cityCode)){
				    		cityCode=SharedPreferencesUtils.getInstance().getStringValByKey("citycode","0755");
				    		cityName=SharedPreferencesUtils.getInstance().getStringValByKey("cityname", "深圳");
				    	}
						hcu.addParam("LocationCity",cityName);
						hcu.addParam("CityId",cityCode);
						// Without a location result the stored coordinates are sent. Otherwise
						// the coordinates from the location result are sent.
						if(geoLat == null || geoLng == null) {
				    		hcu.addParam("longitude", String.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey("longitude", "0")));
				    		hcu.addParam("latitude", String.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey("latitude", "0")));
				    	}else{
				    		hcu.addParam("longitude", String.valueOf(geoLng));
				    		hcu.addParam("latitude", String.valueOf(geoLat));
				    	}
						// A blocking request, which is why it runs inside the task rather than on
						// the UI thread.
						X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
						BaseVo result = null;
						// Status 1 means the connection succeeded, and the body is parsed as JSON
						// into BaseVo. Any other status leaves result null, so update only
						// dismisses the dialog.
						if (x2HttpResultVo.getStatus() == 1) {
							result = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(),BaseVo.class);
						} else {
							// A failed connection returns null and posts -3 so the failure toast
							// is shown through handler.
							handler.sendEmptyMessage(-3);
						}
						return (T)result;
					}
				});
				// The dialog is shown before the thread starts so that update always has a dialog
				// to remove.
				Thread paThread = new KstThread(item,handler);
				KstDialogUtil.getInstance().showProgressDialog(PostDemandSTUActivityN.this, 0, "正在发布");
				paThread.start();
			}catch(Exception e){
				// Exceptions while building or starting the task are only logged, so the user gets
				// no message.
				LogUtil.e(Log.getStackTraceString(e));
			}
		}
		/**
		 * Created on the main thread, so the failure toasts run on the UI thread. Message -3 is a
		 * failed post, -1 is a weak-signal warning, and any other code is ignored.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -3:
					Toast.makeText(PostDemandSTUActivityN.this, "发布失败，请检查网络", Toast.LENGTH_SHORT).show();
					break;
				case -1:
					Toast.makeText(PostDemandSTUActivityN.this, "网络信号不佳，请先检查网络！", Toast.LENGTH_SHORT).show();
					break;
				}
				
			}
		};
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.button_submit:
				// Checks run in this order and stop at the first failure. The course text stays
				// empty until a third-column pick.
				if(StringUtils.isEmpty(stu_postdemand_subject.getText().toString())){
					ToastUtil.getInstance().showToast(PostDemandSTUActivityN.this, "请选择课程");
				}else if(StringUtils.isEmpty(fragment_item_search_begin_date.getText().toString())){
					ToastUtil.getInstance().showToast(PostDemandSTUActivityN.this, "请选择开始时间");
				}else if(StringUtils.isEmpty(fragment_item_search_end_date.getText().toString())){
					ToastUtil.getInstance().showToast(PostDemandSTUActivityN.this, "请选择结束时间");
				}else if(StringUtils.isEmpty(edittext_startprice.getText().toString())){
					edittext_startprice.setError("请输入价格范围");
					edittext_startprice.requestFocus();
				}else if(StringUtils.isEmpty(edittext_endprice.getText().toString())){
					edittext_endprice.setError("请输入价格范围");
					edittext_endprice.requestFocus();
				}else if(Double.parseDouble(edittext_startprice.getText().toString())>Double.parseDouble(edittext_endprice.getText().toString())){
					edittext_startprice.setError("起始价格不能大于最大价格");
					edittext_startprice.requestFocus();
				}else if(StringUtils.isEmpty(edittext_content.getText().toString())){
					edittext_content.setError("请输入备注");
					edittext_content.requestFocus();
				}else{
				gotoSubmit();
				}
				break;
			case R.id.stu_postdemand_subject:
				// Tapping the course text toggles the popup below it, and the image inside the
				// popup only closes it.
				if(pop.isShowing()){
		        		pop.dismiss();
		        	 }else{
		        		 pop.showAsDropDown(v);
		        	 }
				break;
			case R.id.img:
				pop.dismiss();
				break;
			case R.id.left_btn:
				finish();
				break;
			}
		}
		/**
		 * Indices of the last pick in the first and second columns. Both default to 0, matching
		 * the preloaded second column.
		 */
		private int oneposition;
		private int twoposition;
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch(parent.getId()){
			case R.id.listview1:
				// A new grade replaces the second column's contents and clears the third, so no
				// subjects from an earlier level stay selectable.
				if(data2!=null){
					data2.clear();
				}
				data2.addAll(data.get(position).getListTwo());
				adapter2.setList(data2);
				adapter1.RelaPosition(position);
				oneposition=position;
				if(data3!=null){
					data3.clear();
				}
				adapter3.setList(data3);
			    break;
			case R.id.listview2:
				// Fills the third column from the picked level in data2, which holds the levels of
				// grade oneposition.
				if(data3!=null){
					data3.clear();
				}
				data3.addAll(data2.get(position).getListThree());
				adapter3.setList(data3);
				adapter2.RelaPosition(position);
				twoposition=position;
				break;
			case R.id.listview3:
				adapter3.RelaPosition(position);
				pop.dismiss();
				// Builds the names from the arrays by index. For example, oneposition 1,
				// twoposition 1 and position 1 give "小学->小一" and "数学", since getPosition("小一") is
				// 4.
				GradeName=grade[oneposition]+"->"+twos[oneposition][twoposition];
				SubjectName=small_grade[getPosition(twos[oneposition][twoposition])][1][position];
				stu_postdemand_subject.setText(grade[oneposition]+"->"+twos[oneposition][twoposition]+"->"+small_grade[getPosition(twos[oneposition][twoposition])][1][position]);
				break;
			}
		}
}
