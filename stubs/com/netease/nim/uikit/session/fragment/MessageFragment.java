/* Stand-in for the NIM UIKit message fragment in the app's own version of it (not served): the message list, the
 * input box (the app's paste-watching MyEditText) with its send button, and the session's action buttons. The served
 * NIM SDK builds the messages; its cloud can't be had, so a sent message is handed to the SDK (which has no core here
 * and delivers nothing) and shown in the list, and the other side's messages come in through incomingMessageObserver,
 * the observer registered with the SDK. In a paid chat a customer sends as many messages as setCanChat allows; past
 * that the send is refused with PayChatListener.onCreditLow. */
package com.netease.nim.uikit.session.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.norvenex.zhongchou.views.MyEditText;
import com.norvenex.zhongchou.yxtalk.PayChatListener;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends Fragment {

	public interface MessageListener {
		void onMove();

		void cancelMove();

		void onEditTextPasteListener(String content);
	}

	private PayChatListener callBack;
	private MessageListener messageListener;
	private String account;
	private SessionTypeEnum sessionType;
	private List<BaseAction> actions = new ArrayList<BaseAction>();
	private final List<IMMessage> items = new ArrayList<IMMessage>();
	private BaseAdapter adapter;
	private MyEditText input;
	private int canChat;
	private boolean payEnabled;

	public final Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
		@Override
		public void onEvent(List<IMMessage> messages) {
			List<IMMessage> list = new ArrayList<IMMessage>();
			for (IMMessage m : messages) {
				// Only the session id is compared; NIM's fragment also requires the message's
				// session type to match, so a team and a person with the same id would share one
				// list here.
				if (account.equals(m.getSessionId())) {
					list.add(m);
				}
			}
			if (list.isEmpty()) {
				return;
			}
			items.addAll(list);
			refreshMessageList();
			if (callBack != null) {
				callBack.onIncomingMessage(list);
			}
		}
	};

	public void setCallBack(PayChatListener callBack) {
		this.callBack = callBack;
	}

	public void setOnMessageListener(MessageListener listener) {
		this.messageListener = listener;
	}

	public void setCanChat(int count, boolean payEnabled) {
		this.canChat = count;
		this.payEnabled = payEnabled;
	}

	public String getAccount() {
		return account;
	}

	public SessionTypeEnum getSessionType() {
		return sessionType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		account = arguments.getString("account");
		sessionType = (SessionTypeEnum) arguments.getSerializable("type");
		SessionCustomization customization = (SessionCustomization) arguments.getSerializable("customization");
		if (customization != null && customization.actions != null) {
			actions = customization.actions;
		}
		NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);

		Activity activity = getActivity();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		ListView list = new ListView(activity);
		adapter = new MessageAdapter();
		list.setAdapter(adapter);
		list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (messageListener != null) {
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						messageListener.onMove();
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						messageListener.cancelMove();
					}
				}
				return false;
			}
		});
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout actionBar = new LinearLayout(activity);
		for (int i = 0; i < actions.size(); i++) {
			final BaseAction action = actions.get(i);
			action.setContainer(this, i);
			Button button = new Button(activity);
			button.setText(action.getTitleId());
			button.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					action.onClick();
				}
			});
			actionBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(actionBar);

		LinearLayout inputBar = new LinearLayout(activity);
		input = new MyEditText(activity);
		input.setHint("输入消息");
		input.setOnPasteListener(new MyEditText.PasteListener() {
			@Override
			public void onPasteListener(String pasteStr) {
				if (messageListener != null) {
					messageListener.onEditTextPasteListener(pasteStr);
				}
			}
		});
		inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(activity);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				if (!TextUtils.isEmpty(text.trim()) && sendByUser(MessageBuilder.createTextMessage(account, sessionType, text))) {
					input.setText("");
				}
			}
		});
		inputBar.addView(send);
		root.addView(inputBar);
		return root;
	}

	@Override
	public void onDestroy() {
		NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, false);
		super.onDestroy();
	}

	/** A message the user sends (typed, or made by an action): refused when a paid chat's credit is used up. */
	public boolean sendByUser(IMMessage message) {
		if (payEnabled && canChat <= 0) {
			if (callBack != null) {
				callBack.onCreditLow();
			}
			return false;
		}
		if (payEnabled) {
			canChat--;
		}
		sendMessage(message);
		if (callBack != null) {
			callBack.onSendMessage(message);
		}
		return true;
	}

	public void sendMessage(IMMessage message) {
		// the SDK stamps the sender when signed in to the NIM cloud; here it is the app's user
		if (message.getFromAccount() == null) {
			message.setFromAccount(NimUIKit.getAccount());
		}
		NIMClient.getService(MsgService.class).sendMessage(message, false);
		items.add(message);
		refreshMessageList();
	}

	/** The SDK keeps no history without its core: the list holds this visit's messages. */
	public void reloadMessage() {
		refreshMessageList();
	}

	public void refreshMessageList() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * This always returns false, so the activity handles back itself; NIM's fragment first
	 * collapses its input panel and returns true when it did.
	 */
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		int index = (requestCode >> 8) - 1;
		if (resultCode != Activity.RESULT_OK || index < 0 || index >= actions.size()) {
			return;
		}
		actions.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IMMessage message = items.get(position);
			Class<? extends MsgViewHolderBase> holder = NimUIKit.getViewHolder(message.getAttachment());
			if (holder != null) {
				try {
					return holder.getDeclaredConstructor().newInstance().getView(getActivity(), message);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
			TextView text = new TextView(getActivity());
			text.setPadding(20, 10, 20, 10);
			text.setText(message.getContent());
			// Only the content shows, aligned by direction; NIM's list also draws the sender's
			// avatar and the message time.
			text.setGravity(message.getDirect() == MsgDirectionEnum.In ? Gravity.LEFT : Gravity.RIGHT);
			return text;
		}
	}
}
