package com.melmevia.teacher2;

import com.google.gson.JsonObject;
import com.melmevia.TestSupport;
import com.melmevia.util.UrlUtil;

/** Set-up through the stand-in's own endpoints, as the logged-in user of the app. */
final class T2 {

	private T2() {
	}

	static JsonObject call(String path, String... kv) {
		return TestSupport.post(UrlUtil.BASE_URL_NEW + path, kv);
	}

	/** Student 1 publishes a demand in 深圳; then teacher 王芳 (id 11) is logged in. */
	static String demand(String teacherSex) {
		TestSupport.login("13800000001", 2);
		JsonObject d = call("/api/ClientPublish/PostNew", "GradeName", "初中->初二", "SubjectName", "数学",
				"PositionMode", "1", "TeacherSex", teacherSex, "Location", "深圳市南山区科技园", "LessonDescript", "期末冲刺",
				"StartTime", "2027-01-10", "EndTime", "2027-02-10", "MinPrice", "100", "Price", "150", "Status", "20");
		TestSupport.login("13900000001", 1);
		return d.getAsJsonObject("Data").get("Id").getAsString();
	}
}
