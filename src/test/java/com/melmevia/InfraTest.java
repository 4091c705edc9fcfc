package com.melmevia;

import static com.melmevia.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Handler;
import android.os.Looper;

import com.melmevia.bus.EventBus;
import com.melmevia.bus.RefreshSystemMsgEvent;
import com.melmevia.model.CitiesDBHelper;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simple.eventbus.Subscriber;

/**
 * The rules the jobs rest on: the HTTP call, the worker thread, the bus and the local data.
 */
@RunWith(RobolectricTestRunner.class)
public class InfraTest {

	@Test
	public void postReachesTheServerAndComesBackParsed() throws Exception {
		TestSupport.startBackend();
		HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postLoginUrl(null), HttpClientUtil.METHOD_POST);
		hcu.addParam("telno", "13800000001");
		hcu.addParam("password", "123456");
		hcu.addParam("CurrRole", "2");
		X2HttpResultVo result = hcu.syncConnectNew(null);
		// Status 1 is the success value that the other tests rely on.
		assertEquals(1, result.getStatus());
		JSONObject json = new JSONObject(result.getResponseString());
		assertEquals("1", json.getString("result_code"));
		assertEquals("1", json.getString("UserId"));
	}

	@Test
	public void refusedConnectionGivesAFailedStatus() throws Exception {
		// Binding port 0 makes the OS pick a free port; closing the socket again leaves nothing
		// listening there, so the request below is refused.
		java.net.ServerSocket socket = new java.net.ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		X2HttpResultVo result = new HttpClientUtil("http://127.0.0.1:" + port + "/api/x", HttpClientUtil.METHOD_GET)
				.syncConnectNew(null);
		// Only the failure shape is pinned: any status but 1, and a null body.
		assertNotEquals(1, result.getStatus());
		assertNull(result.getResponseString());
	}

	@Test
	public void kstThreadRunsUpdateOnTheMainLooper() {
		final List<Thread> threads = new ArrayList<Thread>();
		TaskItem item = new TaskItem();
		item.setListener(new TaskObjectListener() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> T getObject() {
				threads.add(Thread.currentThread());
				return (T) "done";
			}

			@Override
			public <T> void update(T obj) {
				assertEquals("done", obj);
				threads.add(Thread.currentThread());
			}
		});
		// getObject should run on the worker itself, and update should run through this Handler on
		// the main looper.
		KstThread worker = new KstThread(item, new Handler(Looper.getMainLooper()));
		worker.start();
		// Under Robolectric, work posted to the main looper runs only when the looper is idled.
		// waitFor idles it, which lets update run, and two entries mean both calls happened.
		waitFor(() -> threads.size() == 2);
		// Order matters: getObject is recorded first, on the KstThread, and update second, on the
		// main looper's thread.
		assertSame(worker, threads.get(0));
		assertSame(Looper.getMainLooper().getThread(), threads.get(1));
	}

	/**
	 * Two handlers for the same event type, told apart only by their tags, each record the tag
	 * that reached them.
	 */
	public static class Listener {
		final List<String> got = new ArrayList<String>();

		@Subscriber(tag = "a")
		public void onA(RefreshSystemMsgEvent event) {
			got.add("a");
		}

		@Subscriber(tag = "b")
		public void onB(RefreshSystemMsgEvent event) {
			got.add("b");
		}
	}

	@Test
	public void eventBusDeliversByTag() {
		final Listener listener = new Listener();
		EventBus.getDefault().register(listener);
		EventBus.getDefault().post(new RefreshSystemMsgEvent(), "b");
		// No subscriber uses tag c, so this event must reach neither handler.
		EventBus.getDefault().post(new RefreshSystemMsgEvent(), "c");
		waitFor(() -> !listener.got.isEmpty());
		EventBus.getDefault().unregister(listener);
		// After unregister, an event with tag a must not add "a". waitFor(() -> true) idles the
		// main looper once, so anything queued there runs before the check.
		EventBus.getDefault().post(new RefreshSystemMsgEvent(), "a");
		waitFor(() -> true);
		assertEquals(java.util.Arrays.asList("b"), listener.got);
	}

	@Test
	public void citiesGiveTheirDistricts() {
		// The districts of 广州市 come back from the app's cities database in this order.
		CitiesDBHelper db = CitiesDBHelper.getInstance(RuntimeEnvironment.getApplication());
		assertArrayEquals(new String[] { "天河区", "越秀区", "海珠区" }, db.getDistricts("广州市").toArray());
	}
}
