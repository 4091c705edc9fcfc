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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melmevia.annotation.AnnotationParser;
import com.melmevia.annotation.ViewComponent;
import com.melmevia.bus.ChangeTabEvent;
import com.melmevia.bus.EventBus;
import com.melmevia.bus.RefreshUnreadMsgEvent;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.model.CitiesDBHelper;
import com.melmevia.model.SystemMessage;
import com.melmevia.pojo.SystemMessageItemVo;
import com.melmevia.pojo.SystemMessageVo;
import com.melmevia.pojo.SystemMsgMenuVo;
import com.melmevia.pojo.SystemMsgStatisticVo;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.ui.MyMessage1ListActivity;
import com.melmevia.ui.MyMessage2ListActivity;
import com.melmevia.ui.MyMessage3ListActivity;
import com.melmevia.ui.MyMessage4ListActivity;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.EnhancedQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

public class FragmentMessage extends Fragment {
	private final String TAG = FragmentMessage.class.getSimpleName();
	@ViewComponent(id = R.id.lv_system_msg)
	private ListView lv_system_msg;

	@ViewComponent(id = R.id.left_btn)
	private Button left_btn;

	@ViewComponent(id = R.id.right_btn_img)
	private Button right_btn_img;

	@ViewComponent(id = R.id.tv_title)
	private TextView tv_title;

	private EnhancedQuickAdapter<SystemMsgMenuVo> adapter = null;
	private List<SystemMsgMenuVo> listSystemMsgMenuVo = new ArrayList<SystemMsgMenuVo>();
	private List<SystemMsgStatisticVo> listSystemMsgStatisticVo= new ArrayList<SystemMsgStatisticVo>(); 

	/*================================== dispose Handler ========================================*/
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				if (getActivity() == null) return;
				ToastUtil.getInstance().showToast(getActivity(), "请求失败，请检查网络!");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this); // register to the bus

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container,
				false);
		AnnotationParser parser = AnnotationParser.getInstance();
		parser.initAllComponent(this, view);
		initView(view);
		initData();
		LogUtil.e("oncreateview:==============" + this);
		return view;
	}

	public void initView(View view) {

	}

	public void initData() {
		left_btn.setVisibility(View.INVISIBLE);
		tv_title.setText("消息中心");
		right_btn_img.setVisibility(View.VISIBLE);
		right_btn_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KstDialogUtil.getInstance().showProgressDialog(
						FragmentMessage.this.getActivity(), 0, "");
				getMySysMessageList();

			}
		});
		
		/*============== 1.获取系统消息统计信息 =========================================================*/		
		listSystemMsgStatisticVo=CitiesDBHelper.getInstance(getActivity()).getSystemStatisticInfo(SharedPreferencesUtils.getInstance().getStringValByKey("UserId", ""));
		
					
		refreshUI();
	}

	
	
	private SystemMsgStatisticVo getSystemMsgStatisticVoBymsgType(int type)
	{
		SystemMsgStatisticVo tmpSystemMsgStatisticVo=null;
	
		for(SystemMsgStatisticVo vo:listSystemMsgStatisticVo)
		{
			if(vo.getMessagetype()==type)
			{
				tmpSystemMsgStatisticVo=vo;
				break;
			}
		}
		
		return tmpSystemMsgStatisticVo;
		
	}
	
    @Subscriber(tag = "RefreshUnreadMsgEventFragemet")
	public void onAsyncTaskResult(RefreshUnreadMsgEvent event) {
		LogUtil.e(getClass().getSimpleName() + " EqumentChangeEvent()" + event);
		listSystemMsgStatisticVo=CitiesDBHelper.getInstance(getActivity()).getSystemStatisticInfo(SharedPreferencesUtils.getInstance().getStringValByKey("UserId", ""));
		refreshUI();
	}
	
	private void refreshUI()
	{
		listSystemMsgMenuVo.clear();
		SystemMsgStatisticVo tmpSystemMsgStatisticVo1=getSystemMsgStatisticVoBymsgType(1);
		SystemMsgStatisticVo tmpSystemMsgStatisticVo2=getSystemMsgStatisticVoBymsgType(2);
		SystemMsgStatisticVo tmpSystemMsgStatisticVo3=getSystemMsgStatisticVoBymsgType(3);
		SystemMsgStatisticVo tmpSystemMsgStatisticVo4=getSystemMsgStatisticVoBymsgType(4);
			
		//计算未读消息总数
		int allunreadcount=0;
		
		allunreadcount=(tmpSystemMsgStatisticVo1==null?0:tmpSystemMsgStatisticVo1.getUnreadcount())+
					   (tmpSystemMsgStatisticVo2==null?0:tmpSystemMsgStatisticVo2.getUnreadcount())+
				       (tmpSystemMsgStatisticVo3==null?0:tmpSystemMsgStatisticVo3.getUnreadcount());
		
		SharedPreferencesUtils.getInstance().setIntValByKey("unreadsysmsgcount", allunreadcount);
		
		EventBus.getDefault().post(new RefreshUnreadMsgEvent(), "RefreshUnreadMsgEvent");
		
		listSystemMsgMenuVo.add(new SystemMsgMenuVo(1,	R.drawable.msg_pre, "预约消息",
				tmpSystemMsgStatisticVo1 == null ? "学生对您发布的课程的预定消息"
						: tmpSystemMsgStatisticVo1.getLastmessagecontent(),
				tmpSystemMsgStatisticVo1 == null ? ""
						: TeacherUtils.getInstance().getTime(tmpSystemMsgStatisticVo1.getLastcreatetimestr()),
				tmpSystemMsgStatisticVo1 == null ? 0
						: (tmpSystemMsgStatisticVo1.getUnreadcount() > 99 ? 99: tmpSystemMsgStatisticVo1.getUnreadcount())));

		listSystemMsgMenuVo.add(new SystemMsgMenuVo(2,R.drawable.msg_decl, "评价消息",
				tmpSystemMsgStatisticVo2 == null ? "学生对您的评价":tmpSystemMsgStatisticVo2.getLastmessagecontent(),
				tmpSystemMsgStatisticVo2 == null ? "": TeacherUtils.getInstance().getTime(tmpSystemMsgStatisticVo2.getLastcreatetimestr()),
				tmpSystemMsgStatisticVo2 == null ? 0: (tmpSystemMsgStatisticVo2.getUnreadcount() > 99? 99: tmpSystemMsgStatisticVo2.getUnreadcount())));

		listSystemMsgMenuVo
				.add(new SystemMsgMenuVo(3,R.drawable.msg_pay, "到账消息",
						tmpSystemMsgStatisticVo3 == null ? "课酬到账通知" : tmpSystemMsgStatisticVo3
								.getLastmessagecontent(),
						tmpSystemMsgStatisticVo3 == null ? "": TeacherUtils.getInstance().getTime(tmpSystemMsgStatisticVo3.getLastcreatetimestr()),
						tmpSystemMsgStatisticVo3 == null ? 0 : (tmpSystemMsgStatisticVo3.getUnreadcount() > 99 ? 99: tmpSystemMsgStatisticVo3.getUnreadcount())));

		listSystemMsgMenuVo.add(new SystemMsgMenuVo(4,R.drawable.msg_sys, "系统消息",
				tmpSystemMsgStatisticVo4 == null ? "系统消息记录" : tmpSystemMsgStatisticVo4.getLastmessagecontent(),
				tmpSystemMsgStatisticVo4 == null ? "" : TeacherUtils.getInstance().getTime(tmpSystemMsgStatisticVo4.getLastcreatetimestr()),
				tmpSystemMsgStatisticVo4 == null ? 0 : (tmpSystemMsgStatisticVo4.getUnreadcount() > 99 ? 99: tmpSystemMsgStatisticVo4.getUnreadcount())));

		adapter = new EnhancedQuickAdapter<SystemMsgMenuVo>(getActivity().getApplicationContext(),
				R.layout.x2_systemmsg_item, listSystemMsgMenuVo) {

			@Override
			protected void convert(BaseAdapterHelper helper, SystemMsgMenuVo item, boolean itemChanged) {
				helper.setImageDrawable(R.id.imagebtn_head,FragmentMessage.this.getResources().getDrawable(item.getResid()));
				helper.setText(R.id.textview_unreadcount, String.valueOf(item.getUnreadcount()) );
				helper.setText(R.id.textview_msgtitle, item.getTitle());
				helper.setText(R.id.textview_subtitle,item.getSubtitle());				
				helper.setText(R.id.textview_time, item.getPubtime());
				
				if(item.getUnreadcount()>0)
				{
					helper.setVisible(R.id.textview_unreadcount, true);
				}
				else
				{
					helper.setVisible(R.id.textview_unreadcount, false);
				}
				
				if(item.getId()==4)
				{
					helper.setVisible(R.id.textview_line, false);
				}
				else
				{
					helper.setVisible(R.id.textview_line, true);
				}
			}

		};

		lv_system_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				LogUtil.e(getClass().getSimpleName()+"ItemClickListener  obj="+obj);
				if (obj instanceof SystemMsgMenuVo) {
					SystemMsgMenuVo tmpSystemMsgMenuVo = (SystemMsgMenuVo) obj;
					
					switch(tmpSystemMsgMenuVo.getId())
					{
					case 1:
						Intent intent=new Intent(FragmentMessage.this.getActivity(),MyMessage1ListActivity.class);
						startActivity(intent);
						break;
					case 2:
						Intent intent2=new Intent(FragmentMessage.this.getActivity(),MyMessage2ListActivity.class);
						startActivity(intent2);
						break;
					case 3:
						Intent intent3=new Intent(FragmentMessage.this.getActivity(),MyMessage3ListActivity.class);
						startActivity(intent3);
						break;
					case 4:
						Intent intent4=new Intent(FragmentMessage.this.getActivity(),MyMessage4ListActivity.class);
						startActivity(intent4);
						break;
						default:
							break;
					}
				}

			}
		});

		lv_system_msg.setAdapter(adapter);

	}

	
	
	
	/**
	 * 提交请求.
	 */
	private void getMySysMessageList() {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					if (getActivity() == null) return;

					KstDialogUtil.getInstance().removeDialog(
							FragmentMessage.this.getActivity());

					SystemMessageVo tmpSystemMessageVo = (SystemMessageVo) obj;
					String userId=SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "");
					if (tmpSystemMessageVo != null
							&& tmpSystemMessageVo.getData().size() > 0) {
						SharedPreferencesUtils.getInstance().setStringValByKey(SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "")+"_lasttime", tmpSystemMessageVo.getLastTime());
	
						List<SystemMessageItemVo> listSystemMessageItemVo = tmpSystemMessageVo.getData();
						for (SystemMessageItemVo tmp : listSystemMessageItemVo) {
							SystemMessage tmpSystemMessage = new SystemMessage();
							tmpSystemMessage.setCreatetime(tmp.getCreateTime());
							tmpSystemMessage.setCreatetimestr(tmp.getCreateTimeStr());
							tmpSystemMessage.setDataid(tmp.getDataId());
							tmpSystemMessage.setMessageid(tmp.getId());
							tmpSystemMessage.setMessagecontent(tmp.getMessage_content());
							tmpSystemMessage.setMessagetype(tmp.getMessage_type());
							tmpSystemMessage.setSender(tmp.getSender());
							tmpSystemMessage.setUserid(userId);
							tmpSystemMessage.setDataid2(tmp.getDataId2());
							CitiesDBHelper.getInstance(FragmentMessage.this.getActivity()).insertSystemMsgIfNotExist(tmpSystemMessage);
						}
					}
					
					listSystemMsgStatisticVo=CitiesDBHelper.getInstance(FragmentMessage.this.getActivity()).getSystemStatisticInfo(userId);
					refreshUI();
				}

				@SuppressWarnings("unchecked")
				@Override
				public <T> T getObject() {
					String lastQueryTime=SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "")+"_lasttime", "");
					SystemMessageVo vo = null;
					HttpClientUtil hcu = new HttpClientUtil(
							UrlUtil.getSystemMsgURL(FragmentMessage.this
									.getActivity()),
							HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance()
							.getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance()
							.getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(getActivity()));
					hcu.addParam("LastQueryTime", lastQueryTime);
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {
						vo = JsonUtils.getGson().fromJson(
								x2HttpResultVo.getResponseString(),
								SystemMessageVo.class);
					} else {
						// 请求失败。
						KstDialogUtil.getInstance().removeDialog(FragmentMessage.this.getActivity());
						handler.sendEmptyMessage(-1);
					}

					return (T) vo;
				}
			});
			Thread paThread = new KstThread(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		getMySysMessageList();
		LogUtil.e(getClass().getSimpleName() + " onStart()");
		EventBus.getDefault().post(new ChangeTabEvent(R.id.layout_bottom_groups3),"ChangeTabEvent");
		
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				KstDialogUtil.getInstance().removeDialog(FragmentMessage.this.getActivity());
			}
		}, 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.ee("=============ondestory()");
		EventBus.getDefault().unregister(this); // unregister from the bus
		// 移除所有的未响应的消息
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onStop() {
		super.onStop();
		KstDialogUtil.getInstance().removeDialog(getActivity());
		LogUtil.e(getClass().getSimpleName() + " onStop()");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.e(getClass().getSimpleName() + " onResume 更新列表");

	}

}
