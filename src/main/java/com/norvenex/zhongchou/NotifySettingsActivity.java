/*
 * Activity that shows and stores notification preferences: a master switch, vibration, sound with
 * a chosen ringtone, and a do-not-disturb window with start and end times. onStart reads the
 * stored values through SharedPreferencesUtils, applies them to the switches through
 * showSetLayout, and only then attaches the shared checklistener, which writes each change back
 * under the key constants. The time rows open TimePickerDialogs that save times as "HH:mm" and
 * show them with a period label from formatTimeToShow. The ringtone row opens a dialog whose
 * Adapter lists a default entry followed by the system notification sounds; tapping previews a
 * sound and the confirm button saves its name and position.
 */
package com.norvenex.zhongchou;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telrodex.util.SharedPreferencesUtils;
import com.norvenex.zhongchou.views.SwitchButton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotifySettingsActivity extends BaseActivity {
	@ViewInject(R.id.notify_ib_back)
	LinearLayout back;

	@ViewInject(R.id.is_notify_switchbutton)
	com.norvenex.zhongchou.views.SwitchButton isNotifySwitch;
	@ViewInject(R.id.notify_vibration_switch)
	com.norvenex.zhongchou.views.SwitchButton vibrationSwitch;
	@ViewInject(R.id.notify_sound_switch)
	com.norvenex.zhongchou.views.SwitchButton soundSwitch;
	@ViewInject(R.id.disturb_switch)
	com.norvenex.zhongchou.views.SwitchButton disturbSwitch;

	@ViewInject(R.id.set_notify_ringtone)
	RelativeLayout notifyRingtone;
	@ViewInject(R.id.notify_ringtone_text)
	TextView ringtoneName;

	@ViewInject(R.id.set_notify_start)
	View vStart;
	@ViewInject(R.id.set_notify_end)
	View vEnd;
	@ViewInject(R.id.set_notify_start_end)
	View vStartEnd;

	@ViewInject(R.id.set_notify_start_text)
	TextView txtStart;
	@ViewInject(R.id.set_notify_end_text)
	TextView txtEnd;

	@ViewInject(R.id.notify_set_layout)
	LinearLayout setLayout;
	/**
	 * These four flags mirror the stored preferences and decide which rows are visible.
	 */
	private boolean isNotify;
	private boolean isVibrationOn;
	private boolean isSoundOn;
	private boolean isOpenDisturb;

	public static final String ISNOTIFY_KEY = "is_notify";
	public static final String IS_OPEN_DISTURB = "IS_OPEN_DISTURB";
	public static final String SOUND_KEY = "sound_notify";
	public static final String VIBRATION_KEY = "vibration_notify";
	public static final String NOTIFICATION_NAME_KEY = "notification_name";
	public static final String NOTIFICATION_NUMBER_KEY = "notification_num";
	public static final String DISTURB_START = "DISTURB_START";
	public static final String DISTURB_END = "DISTURB_END";
	public int REQUEST_CODE_PICK_RINGTONE = 0;
	/**
	 * Both hold "HH:mm" strings, the format written by formatTimeToSave and split on ':' wherever
	 * they are read.
	 */
	private String disturbStart, disturbEnd;
	private Adapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_settings_layout);
		ViewUtils.inject(this);
		back.setOnClickListener(this);
		notifyRingtone.setOnClickListener(this);
		vStart.setOnClickListener(this);
		vEnd.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A missing key falls back to the third argument, so a first run has notifications on and
		// do-not-disturb off.
		isNotify = (Boolean) SharedPreferencesUtils.getParam(this, ISNOTIFY_KEY, true);
		isNotifySwitch.setChecked(isNotify);
		// Loaded here as well because the second half of showSetLayout reads isOpenDisturb even
		// when notifications are off and the first branch is skipped.
		isOpenDisturb = (Boolean) SharedPreferencesUtils.getParam(this,IS_OPEN_DISTURB, false);
		showSetLayout();
		// Attached after the switches are set from preferences, so the listener's writes follow
		// user toggles rather than the initial load.
		isNotifySwitch.setOnCheckedChangeListener(checklistener);
		vibrationSwitch.setOnCheckedChangeListener(checklistener);
		soundSwitch.setOnCheckedChangeListener(checklistener);
		disturbSwitch.setOnCheckedChangeListener(checklistener);
	}

	/**
	 * Rebuilds the visible settings from preferences: sub-switches and the ringtone row only when
	 * isNotify is set, then the start and end row from isOpenDisturb. Called from onStart and
	 * again whenever the master switch changes.
	 */
	private void showSetLayout() {
		if (isNotify) {
			setLayout.setVisibility(View.VISIBLE);
			isVibrationOn = (Boolean) SharedPreferencesUtils.getParam(this,VIBRATION_KEY, true);
			vibrationSwitch.setChecked(isVibrationOn);
			isSoundOn = (Boolean) SharedPreferencesUtils.getParam(this,SOUND_KEY, true);
			soundSwitch.setChecked(isSoundOn);
			setRingtoneLayout();
			isOpenDisturb = (Boolean) SharedPreferencesUtils.getParam(this,IS_OPEN_DISTURB, false);
			disturbSwitch.setChecked(isOpenDisturb);
		} else {
			setLayout.setVisibility(View.GONE);
		}
		if (isOpenDisturb) {
			vStartEnd.setVisibility(View.VISIBLE);
			disturbStart = (String) SharedPreferencesUtils.getParam(getApplicationContext(),DISTURB_START, "23:00");
			disturbEnd = (String) SharedPreferencesUtils.getParam(getApplicationContext(),DISTURB_END, "08:00");
			// Each stored value must contain a ':' with digits on both sides; a value without one
			// would throw at the [1] index.
			int hourStart = Integer.parseInt(disturbStart.split(":")[0]);
			int minuteStart = Integer.parseInt(disturbStart.split(":")[1]);
			int hourEnd = Integer.parseInt(disturbEnd.split(":")[0]);
			int minuteEnd = Integer.parseInt(disturbEnd.split(":")[1]);
			txtStart.setText(formatTimeToShow(hourStart, minuteStart));
			txtEnd.setText(formatTimeToShow(hourEnd, minuteEnd));
		} else {
			vStartEnd.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the ringtone row with the saved name only while sound is on; the fallback name matches
	 * the first entry of the Adapter list.
	 */
	private void setRingtoneLayout() {
		if (isSoundOn) {
			notifyRingtone.setVisibility(View.VISIBLE);
			String name = (String) SharedPreferencesUtils.getParam(this, NOTIFICATION_NAME_KEY, "默认");
			ringtoneName.setText(name);
		} else {
			notifyRingtone.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.notify_ib_back:
			finish();
			break;
		case R.id.set_notify_ringtone:
			showChooseRingtoneDialog();
			break;
		case R.id.set_notify_start:
			// disturbStart may still be null here, so it is loaded from preferences before
			// parsing.
			if(TextUtils.isEmpty(disturbStart)){
				disturbStart = (String) SharedPreferencesUtils.getParam(getApplicationContext(), DISTURB_START,"23:00");
			}
			// The picker opens at the current start time, and false selects the 12-hour picker
			// layout.
			int hourStart = Integer.parseInt(disturbStart.split(":")[0]);
			int minuteStart = Integer.parseInt(disturbStart.split(":")[1]);
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// The saved "HH:mm" form and the labelled display form are built from the same
					// picked values, so the field, the label and the stored preference stay in
					// step.
					disturbStart = formatTimeToSave(hourOfDay, minute);
					txtStart.setText(formatTimeToShow(hourOfDay, minute));
					SharedPreferencesUtils.setParam(getApplicationContext(),DISTURB_START, disturbStart);
				}
			}, hourStart, minuteStart, false).show();
			break;
		case R.id.set_notify_end:
			if(TextUtils.isEmpty(disturbEnd)){
				disturbEnd = (String) SharedPreferencesUtils.getParam(getApplicationContext(), DISTURB_END, "08:00");
			}
			// Same flow as the start time, with "08:00" as the fallback end time.
			int hourEnd = Integer.parseInt(disturbEnd.split(":")[0]);
			int minuteEnd = Integer.parseInt(disturbEnd.split(":")[1]);
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					disturbEnd = formatTimeToSave(hourOfDay, minute);
					txtEnd.setText(formatTimeToShow(hourOfDay, minute));
					SharedPreferencesUtils.setParam(getApplicationContext(),DISTURB_END, disturbEnd);

				}
			}, hourEnd, minuteEnd, false).show();
			break;

		default:
			break;
		}

	}
	/**
	 * Turns a 24-hour time into a period label plus a 12-hour clock. Hour 14, minute 5 takes the
	 * >= 13 branch and becomes 2, giving that label followed by "02:05". Hour 12 stays 12 because
	 * only hours above 12 are reduced, and hour 0 stays "00" under the last label.
	 */
	private String formatTimeToShow(int hour, int minute) {
		DecimalFormat df = new DecimalFormat("00");
		StringBuffer sb = new StringBuffer();
		if (hour >= 18) {
			sb.append("晚上");
		} else if (hour >= 13) {
			sb.append("下午");
		} else if (hour >= 12) {
			sb.append("中午");
		} else if (hour >= 6) {
			sb.append("上午");
		} else {
			sb.append("凌晨");
		}
		if (hour > 12) hour = hour - 12;
		sb.append(df.format(hour) + ":" + df.format(minute));
		return sb.toString();
	}
	/**
	 * Zero-pads both parts, so 8 and 5 become "08:05", the form that the split(":") parsing
	 * elsewhere expects.
	 */
	private String formatTimeToSave(int hour, int minute) {
		DecimalFormat df = new DecimalFormat("00");
		return df.format(hour) + ":" + df.format(minute);
	}

	/**
	 * One listener serves all four switches and is told apart by view id; each case updates its
	 * flag, refreshes any dependent rows, then writes the flag to preferences.
	 */
	private CompoundButton.OnCheckedChangeListener checklistener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Log.d("notify test", "isChecked = " + isChecked);
			switch (buttonView.getId()) {
			case R.id.is_notify_switchbutton:
				if (isChecked) {
					isNotify = true;
					// showSetLayout re-reads the vibration, sound and do-not-disturb values from
					// preferences, so turning notifications back on restores the last saved
					// sub-settings.
					showSetLayout();
				} else {
					isNotify = false;
					showSetLayout();
				}
				SharedPreferencesUtils.setParam(NotifySettingsActivity.this, ISNOTIFY_KEY, isNotify);
				break;
			case R.id.notify_vibration_switch:
				if (isChecked) {
					isVibrationOn = true;
				} else {
					isVibrationOn = false;
				}
				SharedPreferencesUtils.setParam(NotifySettingsActivity.this, VIBRATION_KEY,
						isVibrationOn);
				break;
			case R.id.notify_sound_switch:
				if (isChecked) {
					isSoundOn = true;
					// Only the ringtone row depends on the sound switch, so setRingtoneLayout is
					// refreshed instead of the whole layout.
					setRingtoneLayout();
				} else {
					isSoundOn = false;
					setRingtoneLayout();
				}
				SharedPreferencesUtils.setParam(NotifySettingsActivity.this, SOUND_KEY, isSoundOn);
				break;
			// Switching on loads the stored times and shows them with the row.
			case R.id.disturb_switch:
				if (isChecked) {
					isOpenDisturb = true;
					vStartEnd.setVisibility(View.VISIBLE);
					// Times are read again from preferences because disturbStart and disturbEnd
					// may not have been loaded yet if the switch was off when the screen opened.
					disturbStart = (String) SharedPreferencesUtils.getParam(getApplicationContext(),DISTURB_START, "23:00");
					disturbEnd = (String) SharedPreferencesUtils.getParam(getApplicationContext(),DISTURB_END, "08:00");
					txtStart.setText(formatTimeToShow(Integer.parseInt(disturbStart.split(":")[0]), Integer.parseInt(disturbStart.split(":")[1])));
					txtEnd.setText(formatTimeToShow(Integer.parseInt(disturbEnd.split(":")[0]), Integer.parseInt(disturbEnd.split(":")[1])));
				} else {
					isOpenDisturb = false;
					vStartEnd.setVisibility(View.GONE);
				}
				SharedPreferencesUtils.setParam(NotifySettingsActivity.this, IS_OPEN_DISTURB,isOpenDisturb);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 铃声列表点击listener，选中并试听
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ViewHolder mHolder = new ViewHolder(parent);
			mHolder.iv.setClickable(false);
			// Both maps are cleared first so only the tapped row is marked: map drives the check
			// drawable in getView, and positionMap keeps the position for the confirm button.
			adapter.map.clear();
			adapter.positionMap.clear();
			adapter.map.put(position, true);
			adapter.positionMap.put("position", position);
			adapter.notifyDataSetChanged();
			// Row 0 is the added default entry, so row n corresponds to cursor row n - 1 in the
			// RingtoneManager list.
			if (position != 0) {
				try {
					RingtoneManager rm = new RingtoneManager(NotifySettingsActivity.this);
					rm.setType(RingtoneManager.TYPE_NOTIFICATION);
					// getRingtone(int) looks up the ringtone in the manager's cursor, so the
					// cursor has to be loaded on this new manager before the positional call.
					rm.getCursor();
					Ringtone rt = rm.getRingtone(position - 1);
					rt.play();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (position == 0) {
				// Row 0 plays the sound currently set as the system's default notification tone
				// instead of a list entry.
				Uri uri = RingtoneManager.getActualDefaultRingtoneUri(NotifySettingsActivity.this, RingtoneManager.TYPE_NOTIFICATION);
				Ringtone rt = RingtoneManager.getRingtone(NotifySettingsActivity.this, uri);
				rt.play();
			}
		}
	};

	public void showChooseRingtoneDialog() {
		ListView lv = new ListView(this);
		// Index 0 makes the default entry the pre-selected row each time the dialog opens.
		adapter = new Adapter(this, 0);
		lv.setAdapter(adapter);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE); // 单选
		lv.setOnItemClickListener(mOnItemClickListener);
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("请选择提示音").setView(lv).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("notify test", "choose ringtone is " + lv.getCheckedItemPosition());
				// 未点击任何项时沿用初始选中项
				Integer selected = adapter.positionMap.get("position");
				// With no tap, positionMap is empty and adapter.index, which is 0, picks the
				// default entry.
				String name = adapter.ringList.get(selected == null ? adapter.index : selected);
				ringtoneName.setText(name);
				SharedPreferencesUtils.setParam(NotifySettingsActivity.this, NOTIFICATION_NAME_KEY, name);
				int position = lv.getCheckedItemPosition();
				// The saved number comes from the ListView's checked position, while the name
				// above comes from the adapter's positionMap.
				SharedPreferencesUtils.setParam(NotifySettingsActivity.this, NOTIFICATION_NUMBER_KEY, position);
				dialog.dismiss();
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true); // 点外面取消
		dialog.show();
	}

	/**
	 * Backs the ringtone list: ringList holds the titles, map marks the checked row, and
	 * positionMap records the last tapped position for the dialog.
	 */
	public class Adapter extends BaseAdapter {
		public ViewHolder mHodler;
		public Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		public Map<String, Integer> positionMap = new HashMap<String, Integer>();
		public ListView ringView;
		public boolean firstItemState = true;
		public List<String> ringList;
		public RingtoneManager rm;
		public Cursor cursor;
		Context mContext;
		public int index;

		/**
		 * firstItemState is always true on a new instance, so the given index is always marked
		 * checked before the titles are loaded.
		 */
		public Adapter(Context context, int index) {
			this.mContext = context;
			this.index = index;
			if (firstItemState) {
				firstItemState = false;
				map.put(index, true);
			}
			getRing();
		}

		/**
		 * Builds the list as the default entry followed by every notification sound title from the
		 * RingtoneManager cursor; an empty cursor leaves only the default entry.
		 */
		public void getRing() {
			ringList = new ArrayList<String>();
			ringList.add("默认");
			rm = new RingtoneManager(mContext);
			rm.setType(RingtoneManager.TYPE_NOTIFICATION);
			cursor = rm.getCursor();
			if (cursor.moveToFirst()) {
				do {
					String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
					ringList.add(title);
				} while (cursor.moveToNext());
			}
			// The titles are copied into ringList first, so the cursor is no longer needed and is
			// closed.
			cursor.close();
		}

		public int getCount() {
			return ringList.size();
		}

		public Object getItem(int position) {
			return ringList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are reused through the tag holder; the drawable is set on every call so a reused
		 * row never keeps an old checked state.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.select_iamgebutton_adapter, null);
				mHodler = new ViewHolder(convertView);
				convertView.setTag(mHodler);
			} else {
				mHodler = (ViewHolder) convertView.getTag();
			}
			// A row counts as checked only if its position has an entry in map.
			mHodler.iv.setBackgroundResource(map.get(position) == null ? R.drawable.pressed : R.drawable.checked);
			mHodler.tv.setText(ringList.get(position));
			return convertView;
		}
	}

	/**
	 * Caches the text and image views of one row so getView does not look them up again on every
	 * reuse.
	 */
	public class ViewHolder {
		ImageView iv;
		TextView tv;

		public ViewHolder(View v) {
			tv = (TextView) v.findViewById(R.id.select_imagebtn_ring_tv);
			iv = (ImageView) v.findViewById(R.id.select_imagebtn_btn);
		}
	}

}
