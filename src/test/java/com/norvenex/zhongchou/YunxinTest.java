package com.norvenex.zhongchou;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YunxinTest {
	@Test
	public void nim() throws Exception {
		try {
			NIMClient.init(RuntimeEnvironment.getApplication(), null, null);
			System.out.println("NIMTEST init ok");
		} catch (Throwable t) { System.out.println("NIMTEST init fail"); t.printStackTrace(System.out); }
		try {
			IMMessage m = MessageBuilder.createTextMessage("abc", SessionTypeEnum.P2P, "hi");
			System.out.println("NIMTEST msg " + m + " " + m.getUuid() + " from " + m.getFromAccount());
		} catch (Throwable t) { System.out.println("NIMTEST build fail"); t.printStackTrace(System.out); }
		try {
			MsgService s = NIMClient.getService(MsgService.class);
			System.out.println("NIMTEST service " + s);
			IMMessage m = MessageBuilder.createTextMessage("abc", SessionTypeEnum.P2P, "hi");
			s.saveMessageToLocal(m, false);
			System.out.println("NIMTEST saved");
			System.out.println("NIMTEST q " + s.queryMessageListByUuidBlock(java.util.Arrays.asList(m.getUuid())));
		} catch (Throwable t) { System.out.println("NIMTEST service fail"); t.printStackTrace(System.out); }
	}
}
