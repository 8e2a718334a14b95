/*
 * Runs the main probe screen: it lists every needle from the shared mApp.getNEEDLES() map, keyed
 * by channel 1..MAX_NEEDLE_COUNT, and reacts to BleHelper callbacks. Temperature packets update
 * those needle objects, append history, decide whether to raise an alarm and broadcast changes.
 * Connection-state callbacks drive the header icons and a 5-second disconnect debounce. Cooking
 * timers run on a chain of one-shot AlarmManager broadcasts plus a 1-second list refresh on the
 * handler, coordinated through timerServiceFlag and timerTaskRun. initData must run before
 * initListener and initUI, since those use bleHelper, adapter and mSetting.
 */
package com.velvemex.grilltempsense.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvemex.grilltempsense.GrillTempSenseApp;
import com.velvemex.grilltempsense.R;
import com.velvemex.grilltempsense.bean.BleDevice;
import com.velvemex.grilltempsense.bean.Needle;
import com.velvemex.grilltempsense.bluetooth.BleHelper;
import com.velvemex.grilltempsense.bluetooth.CONNECTION_STATE;
import com.velvemex.grilltempsense.bluetooth.CallbackData;
import com.velvemex.grilltempsense.bluetooth.CallbackType;
import com.velvemex.grilltempsense.bluetooth.IBaseCallback;
import com.velvemex.grilltempsense.db.TriggerAlarmDao;
import com.velvemex.grilltempsense.util.ActivityUtil;
import com.velvemex.grilltempsense.util.AppUtil;
import com.velvemex.grilltempsense.util.Constant;
import com.velvemex.grilltempsense.util.LogUtil;
import com.velvemex.grilltempsense.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {

	/**
	 * Action of the one-shot AlarmManager broadcast built in startTimerService; AlarmReceiver
	 * handles it by re-arming the next tick while timers run and then checking them.
	 */
	public static final String ACTION_TIMER_SERVICE = "action_timer_service";

	/**
	 * On receipt, AlarmReceiver restarts the app at SplashActivity and kills the current process.
	 */
	public static final String ACTION_RECREATE = "action_recreate";

	public static final String ACTION_DEVICE_CONNECTED = "action_device_connected";

	/**
	 * Sent for a needle after each processed reading that is not cleared as invalid, with the
	 * needle as EXTRA_NEEDLE.
	 */
	public static final String ACTION_TEMP_CHANGED = "action_temp_changed";

	/**
	 * Sent with EXTRA_NEEDLE when a needle's reading is back inside its target, or when the device
	 * reports button type 1 for a channel.
	 */
	public static final String ACTION_CANCEL_ALARM = "action_cancel_alarm";

	public static final String EXTRA_NEEDLE = "needle";

	public static final String EXTRA_ALARM_TYPE = "alarm_type";

	public static final String EXTRA_ALARM_TEMP = "alarm_temp";

	/**
	 * Guards against posting timerTask twice: set true just before posting, false when the task
	 * stops re-posting or in onPause.
	 */
	private boolean timerTaskRun = false;

	/**
	 * Refreshes the list once a second so timer countdowns tick, re-posting itself only while
	 * timerServiceFlag is set. If the activity is no longer alive it stops without resetting
	 * timerTaskRun.
	 */
	private Runnable timerTask = new Runnable() {

		@Override
		public void run() {
			if (ActivityUtil.isActivityAlive(mActivity)) {
				adapter.refreshData();

				if (timerServiceFlag) {
					handler.postDelayed(timerTask, 1000);
				} else {
					timerTaskRun = false;
				}
			}
		}
	};

	/**
	 * True while at least one needle timer is counting; set in onActivityResult, cleared by
	 * checkFoodLeftTime once no timer remains and by stopTimerService.
	 */
	private boolean timerServiceFlag = false;

	private ImageView ivChart;
	private TextView tvDeviceName;
	private ImageView ivState;
	private ProgressBar pbState;
	private ListView listView;

	/**
	 * The value "splash" means the connection was handled before this screen opened, so
	 * connectDeviceIfNeed only mirrors the current state.
	 */
	private String from;
	/**
	 * Must be non-null: initUI and the CONNECTED callback read device.deviceName.
	 */
	private BleDevice device;

	private BleHelper bleHelper;
	private SharedPreferences mSetting;

	/**
	 * Armed by the first back press for 3 seconds; a second press inside that window exits
	 * normally.
	 */
	private boolean realExit = false;

	private int initTempTimeout = 3000;
	/**
	 * Watchdog: each temperature packet pushes it 3000 ms ahead, so it only runs when packets stop
	 * arriving. It then marks every needle invalid and shows unavailable rows again.
	 */
	private Runnable initTempTask = new Runnable() {

		@Override
		public void run() {
			if (ActivityUtil.isActivityAlive(mActivity)) {
				for (byte i = 1; i <= Constant.MAX_NEEDLE_COUNT; i++) {
					Needle needle = mApp.getNEEDLES().get(i);
					needle.setTemp(Constant.INVALIDE_TEMP);
				}

				showUnavailableNeedleItem = true;
				adapter.refreshData();
			}
		}
	};

	/**
	 * When false, getData drops needles that are not available; cleared only after a packet with
	 * at least one valid probe.
	 */
	private boolean showUnavailableNeedleItem = true;

	/**
	 * Display unit read from the "temp_unit" setting, defaulting to the degree-Celsius sign; every
	 * shown or recorded temperature goes through AppUtil.getTemp with it.
	 */
	private String tempUnit;

	private AlarmManager alarmMgr;
	private TriggerAlarmDao alarmDao;

	private AlarmReceiver alarmReceiver;

	private MyAdapter adapter;

	/**
	 * Each callback is re-posted to the UI thread before it touches views or needles, and is
	 * dropped if the activity is no longer alive.
	 */
	private IBaseCallback callback = new IBaseCallback() {

		@Override
		public void onDataCallback(final CallbackData callbackData) {
			if (ActivityUtil.isActivityAlive(mActivity)) {
				runOnUiThread(new Runnable() {
					public void run() {
						// A time sync re-reads the temperature unit from settings.
						if (callbackData.getType() == CallbackType.TYPE_SYNC_TIME) {
							tempUnit = mSetting.getString("temp_unit", "\u2103");
						} else if (callbackData.getType() == CallbackType.TYPE_POST_TEMP) {
							handler.removeCallbacks(initTempTask);
							handler.postDelayed(initTempTask, initTempTimeout);

							showUnavailableNeedleItem = true;
							int unavailableCount = 0;

							// The array is indexed by channel minus one and must hold at least
							// MAX_NEEDLE_COUNT values; raw readings are tenths of a degree, e.g.
							// 2345 becomes 234.5.
							short[] tempArr = (short[]) callbackData.getResult();
							for (byte i = 1; i <= Constant.MAX_NEEDLE_COUNT; i++) {
								Needle needle = mApp.getNEEDLES().get(i);

								short temp = tempArr[i - 1];
								if (temp == Constant.INVALIDE_TEMP) {
									needle.setTemp(Constant.INVALIDE_TEMP);
									unavailableCount++;
								} else {
									needle.setTemp(temp / 10.0F);
								}

								// Needles with an alarm target record a history point, then
								// compare the reading against the target in range mode or
								// single-target mode.
								if (needle.isAvailable() && needle.isSetAlarmTemp()) {
									needle.addTemp((int) (System.currentTimeMillis() / 1000), (int)AppUtil.getTemp(tempUnit, needle.getTemp()));

									// Reported alarm temperature: the maximum by default, switched
									// to the minimum when a range needle is below its lower bound.
									float desiredTemp = needle.getDesiredTempMax();

									if(needle.isTempRange()) {
										// Out-of-range example: min 60, max 70, reading 55 gives
										// desiredTemp 60 and an alarm attempt; 65 takes the
										// in-range branch.
										if (needle.getTemp() < needle.getDesiredTempMin() || needle.getTemp() > needle.getDesiredTempMax()) {
											if (needle.getTemp() < needle.getDesiredTempMin()) {
												desiredTemp = needle.getDesiredTempMin();
											}

											long now = System.currentTimeMillis();
											int retryTime = mSetting.getInt("alarm_interval", Constant.DEFAULT_ALARM_INTERVAL);
											// Rate limit: alarm_interval is in minutes, so 5 means
											// 300000 ms must pass since lastAlarmTime. The
											// temp-changed broadcast below is still sent when the
											// alarm is suppressed.
											if ((now - needle.getLastAlarmTime()) >= (retryTime * 60 * 1000)) {
												needle.setLastAlarmTime(now);
												alarmDao.addTriggeredAlarm(needle.getId(), needle.getName(),
														needle.getIconRes(), desiredTemp, Constant.TRIGGER_TYPE_TEMP, needle.getRemark(),
														now);

												LogUtil.log(TAG + " post alarm range trigger-------");
												Intent intent = new Intent(mActivity, AlarmActivity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.putExtra(EXTRA_NEEDLE, needle);
												intent.putExtra(EXTRA_ALARM_TYPE, Constant.TRIGGER_TYPE_TEMP);
												intent.putExtra(EXTRA_ALARM_TEMP, desiredTemp);
												startActivity(intent);
											}

											Intent tempChangedIntent = new Intent(ACTION_TEMP_CHANGED);
											tempChangedIntent.putExtra(EXTRA_NEEDLE, needle);
											sendBroadcast(tempChangedIntent);
										} else {
											LogUtil.log(TAG + " ACTION_TEMP_CHANGED 2");
											Intent tempChangedIntent = new Intent(ACTION_TEMP_CHANGED);
											tempChangedIntent.putExtra(EXTRA_NEEDLE, needle);
											sendBroadcast(tempChangedIntent);

											Intent cancelAlarmIntent = new Intent(ACTION_CANCEL_ALARM);
											cancelAlarmIntent.putExtra(EXTRA_NEEDLE, needle);
											sendBroadcast(cancelAlarmIntent);
										}
									} else {
										// Single-target mode only alarms above the maximum; there
										// is no lower bound here.
										if (needle.getTemp() > desiredTemp) {
											long now = System.currentTimeMillis();
											int retryTime = mSetting.getInt("alarm_interval", Constant.DEFAULT_ALARM_INTERVAL);
											if ((now - needle.getLastAlarmTime()) >= (retryTime * 60 * 1000)) {
												needle.setLastAlarmTime(now);
												alarmDao.addTriggeredAlarm(needle.getId(), needle.getName(),
														needle.getIconRes(), desiredTemp,
														Constant.TRIGGER_TYPE_TEMP, needle.getRemark(), now);

												LogUtil.log(TAG + " post alarm trigger-------");
												Intent intent = new Intent(mActivity, AlarmActivity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.putExtra(EXTRA_NEEDLE, needle);
												intent.putExtra(EXTRA_ALARM_TYPE,
														Constant.TRIGGER_TYPE_TEMP);
												intent.putExtra(EXTRA_ALARM_TEMP, desiredTemp);
												startActivity(intent);
											}

											Intent tempChangedIntent = new Intent(ACTION_TEMP_CHANGED);
											tempChangedIntent.putExtra(EXTRA_NEEDLE, needle);
											sendBroadcast(tempChangedIntent);
										}  else {
											Intent tempChangedIntent = new Intent(ACTION_TEMP_CHANGED);
											tempChangedIntent.putExtra(EXTRA_NEEDLE, needle);
											sendBroadcast(tempChangedIntent);

											Intent cancelAlarmIntent = new Intent(ACTION_CANCEL_ALARM);
											cancelAlarmIntent.putExtra(EXTRA_NEEDLE, needle);
											sendBroadcast(cancelAlarmIntent);
										}
									}
								} else {
									// Needles without an alarm target lose their history on an
									// invalid reading; otherwise they record a point and broadcast
									// it.
									if(needle.getTemp() == Constant.INVALIDE_TEMP) {
										needle.clearTemp();
									} else {
										needle.addTemp((int) (System.currentTimeMillis() / 1000), (int)AppUtil.getTemp(tempUnit, needle.getTemp()));

										Intent tempChangedIntent = new Intent(ACTION_TEMP_CHANGED);
										tempChangedIntent.putExtra(EXTRA_NEEDLE, needle);
										sendBroadcast(tempChangedIntent);
									}
								}
							}
							
							// Unavailable rows are hidden as soon as one probe reports a valid
							// value; if all probes are invalid, every row stays listed.
							if(unavailableCount < Constant.MAX_NEEDLE_COUNT) {
								showUnavailableNeedleItem = false;
							}

							adapter.refreshData();
						} else if (callbackData.getType() == CallbackType.TYPE_REMOVE_ALARM) {
							// A null result leaves buttonType at 0, which matches neither branch,
							// so the packet is ignored.
							byte buttonType = 0;
							if(callbackData.getResult() != null) {
								buttonType = (byte)callbackData.getResult();
							} 
							
							// Button type 2 raises the alarm again at once if the alarm is set and
							// the current reading is outside [min, max]. Unlike the packet path it
							// skips the alarm_interval check and reports the current reading as
							// the alarm temperature.
							if(buttonType == 2) {
								byte ch = callbackData.getCh();
								if(ch >= 1 && ch <= Constant.MAX_NEEDLE_COUNT) {
									Needle needle = mApp.getNEEDLES().get(ch);
									float desiredTemp = needle.getTemp();
									if (desiredTemp != Constant.INVALIDE_TEMP && needle.isSetAlarmTemp()) {
										if (desiredTemp > needle.getDesiredTempMax()
												|| desiredTemp < needle.getDesiredTempMin()) {
											long now = System.currentTimeMillis();
											needle.setLastAlarmTime(now);
											alarmDao.addTriggeredAlarm(needle.getId(), needle.getName(),
													needle.getIconRes(), desiredTemp,
													Constant.TRIGGER_TYPE_TEMP, needle.getRemark(), now);

											LogUtil.log(TAG + " remove alarm-----------");
											Intent intent = new Intent(mActivity, AlarmActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.putExtra(EXTRA_NEEDLE, needle);
											intent.putExtra(EXTRA_ALARM_TYPE,
													Constant.TRIGGER_TYPE_TEMP);
											intent.putExtra(EXTRA_ALARM_TEMP, desiredTemp);
											startActivity(intent);

											// Leaves this run() right after opening AlarmActivity.
											return;
										}
									}
								}
							} else if (buttonType == 1) {
								byte ch = callbackData.getCh();
								if (ch >= 1 && ch <= Constant.MAX_NEEDLE_COUNT) {
									Needle needle = mApp.getNEEDLES().get(ch);
									Intent cancelAlarmIntent = new Intent(ACTION_CANCEL_ALARM);
									cancelAlarmIntent.putExtra(EXTRA_NEEDLE, needle);
									sendBroadcast(cancelAlarmIntent);
								}
							}
						}
					}
				});
			}
		}

		@Override
		public void onBleStateChanged(final CONNECTION_STATE connState) {
			if (ActivityUtil.isActivityAlive(mActivity)) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The tag lets onClick tell whether the icon was tapped while
						// disconnected.
						ivState.setTag(connState);

						if (connState == CONNECTION_STATE.DISCONNECT) {
							ivState.setVisibility(View.VISIBLE);
							ivState.setImageResource(R.drawable.connect1);
							pbState.setVisibility(View.GONE);

							// Disconnects are debounced: the icon changes now, but disconnectTask
							// only runs if neither CONNECTED nor CONNECTING arrives within 5000
							// ms, since both remove it.
							handler.removeCallbacks(disconnectTask);
							handler.postDelayed(disconnectTask, 5000);
						} else if (connState == CONNECTION_STATE.CONNECTED) {
							hasConnected = true;
							handler.removeCallbacks(disconnectTask);
							tvDeviceName.setText(device.deviceName);
							ivState.setVisibility(View.VISIBLE);
							ivState.setImageResource(R.drawable.connectfull);
							pbState.setVisibility(View.GONE);
							
							// Each CONNECTED state starts a new RSSI polling thread; the thread
							// exits on its own once bleHelper reports it is no longer connected.
							readRssiTaskRun = true;
							new ReadRssiTask().start();
							
							Intent deviceConnectedIntent = new Intent(ACTION_DEVICE_CONNECTED);
							sendBroadcast(deviceConnectedIntent);
						} else if (connState == CONNECTION_STATE.CONNECTING) {
							hasConnected = false;
							handler.removeCallbacks(disconnectTask);
							tvDeviceName.setText(R.string.device_connecting);
							ivState.setVisibility(View.GONE);
							pbState.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}
	};

	/**
	 * Set once a connection is reached and cleared on CONNECTING or after disconnectTask, so the
	 * disconnect alarm fires at most once per established connection.
	 */
	private boolean hasConnected;
	private Runnable disconnectTask = new Runnable() {

		@Override
		public void run() {
			tvDeviceName.setText(R.string.device_disconnect);

			ivState.setImageResource(R.drawable.conn_fail);

			boolean notify = mSetting.getBoolean("conn_notify", true);
			// Honors the "conn_notify" setting (default on). It stores a disconnect record with
			// zeroed needle fields and opens AlarmActivity without a needle extra.
			if (notify && hasConnected) {
				alarmDao.addTriggeredAlarm(0, "", 0, 0f, Constant.TRIGGER_TYPE_DISCONNECT, "", System.currentTimeMillis());

				LogUtil.log(TAG + " disconnectAlarm trigger-------");
				Intent intent = new Intent(mActivity, AlarmActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_ALARM_TYPE, Constant.TRIGGER_TYPE_DISCONNECT);
				startActivity(intent);
			}

			hasConnected = false;
		}
	};

	private static final byte MSG_RSSI = 1;
	/**
	 * Created during field initialisation with the no-argument constructor, so it runs on the
	 * thread that builds the activity. It carries every delayed task here and the RSSI messages
	 * from ReadRssiTask.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (ActivityUtil.isActivityAlive(mActivity)) {
				// RSSI icons are applied only while still connected, so a late message cannot
				// overwrite the disconnect icon.
				if (msg.what == MSG_RSSI) {
					if (bleHelper.isConnected()) {
						int rssi = msg.arg1;
						int icon = getRssiIcon(rssi);
						ivState.setImageResource(icon);
					}
				}
			}
		}
	};

	private boolean readRssiTaskRun = false;
	
	/**
	 * Polls signal strength every 500 ms. After a successful readRssi request it waits, then reads
	 * getRssiVal and passes it to the handler in arg1. A failed request just waits and retries.
	 */
	class ReadRssiTask extends Thread{

		@Override
		public void run() {
			while(readRssiTaskRun) {
				if(bleHelper.isConnected()) {
					if(bleHelper.readRssi()) {
						SystemClock.sleep(500);
						
						int rssi = bleHelper.getRssiVal();
						handler.obtainMessage(MSG_RSSI, rssi, 0).sendToTarget();
					} else {
						SystemClock.sleep(500);
					}
				} else {
					break;
				}
			}
		}
	}

	@Override
	protected int getActivityLayout() {
		return R.layout.activity_main;
	}

	@Override
	protected void initData() {
		from = getIntent().getStringExtra("from");
		device = (BleDevice) getIntent().getSerializableExtra("device");

		LogUtil.log(TAG + " initData from:" + from + ",device:" + device);

		// From here on bleHelper, mSetting, alarmDao and adapter are used by the callbacks and
		// lifecycle methods.
		bleHelper = BleHelper.getInstance(this);

		mSetting = getSharedPreferences("appConfig", Context.MODE_PRIVATE);

		alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmDao = TriggerAlarmDao.getInstance(this);

		adapter = new MyAdapter();

		alarmReceiver = new AlarmReceiver();
		IntentFilter filter = new IntentFilter(ACTION_TIMER_SERVICE);
		filter.addAction(ACTION_RECREATE);
		// On API 33 and later the receiver is registered as not exported; the timer PendingIntent
		// also names this package explicitly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(alarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(alarmReceiver, filter);
		}
	}

	private class AlarmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_TIMER_SERVICE.equals(action)) {
				LogUtil.log(TAG + " onReceive time:" + StringUtil.DATE_FORMAT.format(new Date()));
				// Each tick is one-shot, so the next one 5 s away is armed only while timers are
				// still running.
				if (timerServiceFlag) {
					startTimerService();
				}

				checkFoodLeftTime();
			} else if (ACTION_RECREATE.equals(action)) {
				// Restarts the app at the splash screen, then kills the process so all in-memory
				// state is rebuilt.
				Intent intent2 = new Intent(MainActivity.this, SplashActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity4I(intent2);
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

	/**
	 * For each needle with a running timer, `left` holds the seconds elapsed since starttime.
	 * Example: starttime 1000 s, now 1300 s, duration 300 fires; the needle's starttime is reset
	 * to 0, an alarm is stored and AlarmActivity opens. When no timer is left running,
	 * timerServiceFlag is cleared, which stops both the broadcast chain and the 1-second refresh.
	 */
	private void checkFoodLeftTime() {
		boolean sortFlag = false;

		boolean hasFoodLeftTime = false;
		Iterator<Map.Entry<Byte, Needle>> iterator = mApp.getNEEDLES().entrySet().iterator();
		while (iterator.hasNext()) {
			Needle needle = iterator.next().getValue();
			if (needle.isSetTimer()) {
				int duration = needle.getDuration();

				long now = System.currentTimeMillis();
				int left = (int) (now / 1000) - needle.getStarttime();
				if (left >= duration) {
					sortFlag = true;
					needle.setStarttime(0);
					needle.setLastAlarmTime(now);

					alarmDao.addTriggeredAlarm(needle.getId(), needle.getName(), needle.getIconRes(), duration,
							Constant.TRIGGER_TYPE_TIME, needle.getRemark(), now);

					LogUtil.log(TAG + " checkFoodLeftTime duration:" + duration + ",needle:" + needle);
					Intent intent = new Intent(mActivity, AlarmActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("needle", needle);
					intent.putExtra(EXTRA_ALARM_TYPE, Constant.TRIGGER_TYPE_TIME);
					startActivity(intent);
				} else {
					hasFoodLeftTime = true;
				}
			}
		}

		if (!hasFoodLeftTime) {
			timerServiceFlag = false;
		}

		// refresh whenever any timer is set, fired or still running
		if (sortFlag || hasFoodLeftTime) {
			adapter.refreshData();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// The status icon opens the device list only when its tag says DISCONNECT.
		if (v == ivChart) {
			startActivity(TempChartActivity.class);
		} else if (v == ivRight) {
			startActivity(MoreActivity.class);
		} else if (v == ivState) {
			if (CONNECTION_STATE.DISCONNECT.equals(v.getTag())) {
				startActivity(DeviceListActivity.class);
			}
		}
	}

	@Override
	protected void findView() {
		ivChart = findViewById(R.id.iv_chart);
		tvDeviceName = findViewById(R.id.tv_device_name);
		ivState = findViewById(R.id.iv_state);
		pbState = findViewById(R.id.pb_conn_state);
		listView = findViewById(R.id.list);
	}

	@Override
	protected void initListener() {
		bleHelper.registListener(callback);

		ivChart.setOnClickListener(this);
		ivState.setOnClickListener(this);

		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void initUI() {
		ivLeft.setVisibility(View.GONE);
		tvTitle.setText(R.string.grill_thermometer);
		ivChart.setVisibility(View.VISIBLE);

		ivRight.setVisibility(View.VISIBLE);
		ivRight.setImageResource(R.drawable.more);

		tvDeviceName.setText(device.deviceName);

		listView.setAdapter(adapter);

		if (!bleHelper.isBluetoothOpen()) {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The request is answered in onActivityResult, which connects once Bluetooth has been
			// turned on.
			startActivityForResult(intent, BleHelper.REQCODE_OPEN_BT);
		} else {
			connectDeviceIfNeed();
		}
	}

	/**
	 * Any entry other than the splash connects directly. From the splash, the BluetoothProfile
	 * state is mapped onto CONNECTION_STATE and replayed through the callback so the header
	 * matches. Any state other than connecting or connected shows as DISCONNECT, which also starts
	 * the disconnect debounce.
	 */
	private void connectDeviceIfNeed() {
		if (!"splash".equals(from)) {
			bleHelper.connectDevice(device);
		} else {
			CONNECTION_STATE connState = CONNECTION_STATE.DISCONNECT;
			if (bleHelper.getConnectionState() == BluetoothProfile.STATE_CONNECTING) {
				connState = CONNECTION_STATE.CONNECTING;
			} else if (bleHelper.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
				connState = CONNECTION_STATE.CONNECTED;
			}

			callback.onBleStateChanged(connState);
		}
	}

	/**
	 * Ordering: if both temperatures are at least 0, the more recent lastAlarmTime comes first; if
	 * only one is, the higher temperature comes first. All ties, and pairs where both are
	 * negative, fall back to ascending id. Example: n1 at 50 alarmed at t=200 and n2 at 80 alarmed
	 * at t=100 puts n1 first.
	 */
	private Comparator<Map.Entry<Byte, Needle>> comparator = new Comparator<Map.Entry<Byte, Needle>>() {

		@Override
		public int compare(Map.Entry<Byte, Needle> v1, Map.Entry<Byte, Needle> v2) {
			Needle n1 = v1.getValue();
			Needle n2 = v2.getValue();
			if (n1.getTemp() >= 0 || n2.getTemp() >= 0) {
				if (n1.getTemp() >= 0 && n2.getTemp() >= 0) {
					if (n1.getLastAlarmTime() - n2.getLastAlarmTime() > 0) {
						return -1;
					} else if (n1.getLastAlarmTime() - n2.getLastAlarmTime() < 0) {
						return 1;
					}
				} else {
					if (n1.getTemp() - n2.getTemp() > 0) {
						return -1;
					} else if (n1.getTemp() - n2.getTemp() < 0) {
						return 1;
					}
				}
			}

			if (n1.getId() > n2.getId()) {
				return 1;
			} else if (n1.getId() < n2.getId()) {
				return -1;
			} else {
				return 0;
			}
		}
	};

	private List<Map.Entry<Byte, Needle>> getData() {
		// A new list over the live map entries, so rows show the same needle objects the callbacks
		// mutate.
		List<Map.Entry<Byte, Needle>> list = new ArrayList<Map.Entry<Byte, Needle>>(mApp.getNEEDLES().entrySet());

		if (!showUnavailableNeedleItem) {
			Iterator<Map.Entry<Byte, Needle>> iterator = list.iterator();
			while (iterator.hasNext()) {
				Map.Entry<Byte, Needle> entry = iterator.next();
				Needle needle = entry.getValue();
				if (!needle.isAvailable()) {
					iterator.remove();
				}
			}
		}

		// Sorting happens on every refresh, so rows move as alarm times and readings change.
		Collections.sort(list, comparator);

		return list;
	}

	/**
	 * The row list is rebuilt only through refreshData, which re-runs getData and notifies the
	 * ListView.
	 */
	class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private List<Map.Entry<Byte, Needle>> data;

		public MyAdapter() {
			inflater = LayoutInflater.from(MainActivity.this);

			data = getData();
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Needle getItem(int position) {
			return data.get(position).getValue();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;

			// Rows are recycled, so each branch below must set every field it shows or hides, or a
			// previous needle's values would stay visible.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_main_grill_thermometer, null);

				holder = new ViewHolder();
				holder.tvName = convertView.findViewById(R.id.tv_type_name);
				holder.tvNum = convertView.findViewById(R.id.tv_num);
				holder.ivIcon = convertView.findViewById(R.id.iv_type);
				holder.ivTimer = convertView.findViewById(R.id.iv_time);
				holder.ivTemp = convertView.findViewById(R.id.iv_temp);
				holder.tvLevel = convertView.findViewById(R.id.tv_level);
				holder.tvCurTempInt = convertView.findViewById(R.id.tv_current_temp_value);
				holder.tvCurTempDecimal = convertView.findViewById(R.id.tv_decimal);
				holder.tvUnit = convertView.findViewById(R.id.tv_unit);

				holder.tvDesiredTempMin = convertView.findViewById(R.id.tv_temp_min);
				holder.tvDesiredTempMax = convertView.findViewById(R.id.tv_temp_max);
				holder.vItemBodyHead = convertView.findViewById(R.id.rl_top);
				holder.vItemBodyBody = convertView.findViewById(R.id.lr_mid);
				holder.tvLeftTime = convertView.findViewById(R.id.tv_left_time);
				holder.pbProgress = convertView.findViewById(R.id.sb_temp_precent);

				holder.ivRefresh = convertView.findViewById(R.id.iv_refresh);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Needle needle = getItem(position);

			holder.tvNum.setText(String.valueOf(needle.getId()));

			// Unavailable needles get a gray placeholder row with the body hidden and the refresh
			// icon shown.
			if (!needle.isAvailable()) {
				holder.tvNum.setBackgroundResource(R.drawable.bkg_gray);
				holder.ivIcon.setImageResource(R.drawable.bkg_gray);
				holder.ivIcon.setBackgroundResource(R.drawable.transparent);
				holder.tvName.setTextColor(0xFF888888);
				holder.tvName.setText(R.string.food);
				holder.tvLevel.setText(R.string.doneness);

				holder.ivTimer.setImageResource(R.drawable.timer);

				holder.ivTemp.setImageResource(R.drawable.temerture);

				holder.vItemBodyHead.setVisibility(View.INVISIBLE);
				holder.vItemBodyBody.setVisibility(View.INVISIBLE);

				holder.ivRefresh.setVisibility(View.VISIBLE);
			} else {
				holder.tvNum.setBackgroundResource(R.drawable.bkg_orange);
				holder.ivIcon.setImageResource(needle.getIconRes());
				holder.ivIcon.setBackgroundResource(R.drawable.bg_main_item_icon);

				// A non-zero desiredTempId marks a chosen food: black name and white temperature
				// icon.
				if (needle.getDesiredTempId() != 0) {
					holder.tvName.setTextColor(0xFF000000);

					holder.ivTemp.setImageResource(R.drawable.temerture_w);
				} else {
					holder.tvName.setTextColor(0xFF888888);

					holder.ivTemp.setImageResource(R.drawable.temerture);
				}
				holder.tvName.setText(needle.getName());

				holder.tvLevel.setText(AppUtil.getTempLevelName(mActivity, needle.getLevel()));

				holder.vItemBodyHead.setVisibility(View.VISIBLE);
				holder.vItemBodyBody.setVisibility(View.VISIBLE);

				holder.ivRefresh.setVisibility(View.INVISIBLE);

				float curTemp = AppUtil.getTemp(tempUnit, needle.getTemp());
				holder.tvCurTempInt.setText(String.valueOf((int) curTemp));
				holder.tvCurTempDecimal.setText("");
				holder.tvUnit.setText(tempUnit);

				// Remaining time is minute*60+second minus elapsed seconds, clamped at 0. Example:
				// 5 min 30 s is 330 s; 100 s after the start this shows 00:03:50.
				if (needle.isSetTimer()) {
					int now = (int) (System.currentTimeMillis() / 1000);
					int duration = needle.getMinute() * 60 + needle.getSecond();
					int left = now - needle.getStarttime();

					int remain = duration - left;
					if (remain < 0) {
						remain = 0;
					}

					int hour = remain / 3600;
					int minute = (remain % 3600) / 60;
					int second = remain % 60;

					String time = String.format("%02d:%02d:%02d", hour, minute, second);
					holder.tvLeftTime.setText(time);

					holder.ivTimer.setImageResource(R.drawable.timer_w);
				} else {
					// A stopped timer with a stored duration shows it as completed; otherwise the
					// text is cleared, which the range layout below checks.
					if (needle.getDuration() > 0) {
						String time = String.format("Completed: %02d\u2032%02d\u2033", needle.getMinute(), needle.getSecond());
						holder.tvLeftTime.setText(time);
					} else {
						holder.tvLeftTime.setText(null);
					}
					holder.ivTimer.setImageResource(R.drawable.timer);
				}

				holder.pbProgress.setVisibility(View.VISIBLE);

				// Both margins are reset to their defaults on every bind, adjusted for range mode,
				// then applied at the end of this branch.
				RelativeLayout.LayoutParams rlParam = (RelativeLayout.LayoutParams) holder.vItemBodyBody.getLayoutParams();
				rlParam.topMargin = -ActivityUtil.dip2px(mActivity, 4);

				LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams) holder.tvLeftTime
						.getLayoutParams();
				linearParam.topMargin = ActivityUtil.dip2px(mActivity, 5);

				if (needle.isSetAlarmTemp()) {
					holder.tvDesiredTempMax.setVisibility(View.VISIBLE);

					if(needle.isTempRange()) {
						holder.pbProgress.setVisibility(View.GONE);
						rlParam.topMargin = -ActivityUtil.dip2px(mActivity, 40);
						if (!TextUtils.isEmpty(holder.tvLeftTime.getText())) {
							linearParam.topMargin = ActivityUtil.dip2px(mActivity, 35);
						}

						// Range progress: at or above the midpoint it is reading/max; below it,
						// the distance from the midpoint over (mid minus min). Example: min 60,
						// max 80, mid 70; 75 gives 93 and 65 gives 50, both capped at 100.
						int percent = 100;
						float midTemp = (needle.getDesiredTempMin() + needle.getDesiredTempMax()) / 2;
						if (needle.getTemp() >= midTemp) {
							percent = (int) (needle.getTemp() / needle.getDesiredTempMax() * 100);
							if (percent > 100) {
								percent = 100;
							}
						} else {
							percent = (int) ((midTemp - needle.getTemp()) / (midTemp - needle.getDesiredTempMin()) * 100);
							if (percent > 100) {
								percent = 100;
							}
						}
						holder.pbProgress.setProgress(percent);
						
						holder.tvDesiredTempMin.setVisibility(View.VISIBLE);
						holder.tvDesiredTempMin.setText((int)AppUtil.getTemp(tempUnit, needle.getDesiredTempMin()) + tempUnit);
						holder.tvDesiredTempMax.setText((int)AppUtil.getTemp(tempUnit, needle.getDesiredTempMax()) + tempUnit);
					} else {
						// Single target: reading over maximum, e.g. 45 of 90 gives 50, capped at
						// 100.
						int percent = (int) (needle.getTemp() / needle.getDesiredTempMax() * 100);
						if (percent > 100) {
							percent = 100;
						}

						holder.pbProgress.setProgress(percent);

						holder.tvDesiredTempMin.setVisibility(View.INVISIBLE);
						holder.tvDesiredTempMax.setText((int)AppUtil.getTemp(tempUnit, needle.getDesiredTempMax()) + tempUnit);
					}
				} else {
					holder.pbProgress.setProgress(0);

					holder.tvDesiredTempMin.setVisibility(View.INVISIBLE);
					holder.tvDesiredTempMax.setVisibility(View.INVISIBLE);

					// With no alarm target, every bind resets the chart start time and empties
					// this needle's history list.
					GrillTempSenseApp.tempChartStarttime = 0;
					if (needle.getTemps() != null) {
						needle.getTemps().clear();
					}
				}

				holder.vItemBodyBody.setLayoutParams(rlParam);
				holder.tvLeftTime.setLayoutParams(linearParam);
			}

			// Listeners are reassigned on every bind so they capture this row's needle; they do
			// nothing while the reading is invalid.
			holder.tvName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (needle.getTemp() != Constant.INVALIDE_TEMP) {
						Intent intent = new Intent(mActivity, SelectFoodActivity.class);
						intent.putExtra(EXTRA_NEEDLE, needle);
						startActivityForResult(intent, Constant.REQCODE_SET_TEMP);
					}
				}
			});

			holder.ivTemp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (needle.getTemp() != Constant.INVALIDE_TEMP) {
						Intent intent = new Intent(mActivity, SelectFoodActivity.class);
						intent.putExtra(EXTRA_NEEDLE, needle);
						startActivityForResult(intent, Constant.REQCODE_SET_TEMP);
					}
				}
			});

			holder.ivTimer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (needle.getTemp() != Constant.INVALIDE_TEMP) {
						Intent intent = new Intent(mActivity, TimerSettingActivity.class);
						intent.putExtra(EXTRA_NEEDLE, needle);
						startActivityForResult(intent, Constant.REQCODE_SET_TIME);
					}
				}
			});

			return convertView;
		}

		private void refreshData() {
			data = getData();

			notifyDataSetChanged();
		}

		class ViewHolder {

			TextView tvNum;
			ImageView ivIcon;
			TextView tvName;
			ImageView ivTimer;
			ImageView ivTemp;
			TextView tvLevel;
			TextView tvCurTempInt;
			TextView tvCurTempDecimal;
			TextView tvUnit;

			TextView tvDesiredTempMin;
			TextView tvDesiredTempMax;
			View vItemBodyHead;
			View vItemBodyBody;

			TextView tvLeftTime;
			ProgressBar pbProgress;

			ImageView ivRefresh;
		}

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// The unit is re-read on each resume, and the 1-second refresh restarts if timers are
		// running but the tick is not active.
		tempUnit = mSetting.getString("temp_unit", "\u2103");

		if (timerServiceFlag && !timerTaskRun) {
			timerTaskRun = true;
			handler.postDelayed(timerTask, 1000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == Constant.REQCODE_SET_TEMP) {
				// The edited needle is saved, then copied into the shared map instance so
				// callbacks and rows see the change.
				Needle needle = (Needle) data.getSerializableExtra(EXTRA_NEEDLE);
				mApp.saveNeedleSetting(needle);
				Needle n = mApp.getNEEDLES().get(needle.getId());
				n.copy(needle);

				adapter.refreshData();
			} else if (requestCode == Constant.REQCODE_SET_TIME) {
				Needle needle = (Needle) data.getSerializableExtra(EXTRA_NEEDLE);

				LogUtil.log(TAG + " onActivityResult time needle:" + needle);

				mApp.saveNeedleSetting(needle);
				Needle n = mApp.getNEEDLES().get(needle.getId());
				n.copy(needle);

				adapter.refreshData();

				// The first running timer starts the AlarmManager chain and the 1-second refresh;
				// later timers reuse the chain already running.
				if (needle.isAvailable() && needle.isSetTimer() && !timerServiceFlag) {
					timerServiceFlag = true;
					startTimerService();

					if (!timerTaskRun) {
						timerTaskRun = true;
						handler.postDelayed(timerTask, 1000);
					}
				}
			} else if (requestCode == BleHelper.REQCODE_OPEN_BT) {
				// Connects once the user has turned Bluetooth on; a refusal (not RESULT_OK) leaves
				// the device unconnected.
				connectDeviceIfNeed();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Clearing the flag lets onResume post the refresh again.
		timerTaskRun = false;
	}

	private void startTimerService() {
		// Schedules one exact wakeup 5 s ahead. Request code 1 and the same intent are reused in
		// stopTimerService so its cancel matches this alarm.
		long startTime = System.currentTimeMillis() + 5 * 1000;
		Intent intent = new Intent(ACTION_TIMER_SERVICE);
		intent.setPackage(getPackageName());
		PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 1, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
		alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime, sender);
	}

	private void stopTimerService() {
		timerServiceFlag = false;

		Intent intent = new Intent(ACTION_TIMER_SERVICE);
		intent.setPackage(getPackageName());
		PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 1, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
		alarmMgr.cancel(sender);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press consumes the key, shows a hint and opens a 3-second window; a press
		// inside that window falls through to normal handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && !realExit) {
			realExit = true;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					realExit = false;
				}
			}, 3000);
			Toast.makeText(mActivity, R.string.tips_exit, Toast.LENGTH_SHORT).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		stopTimerService();
		unregisterReceiver(alarmReceiver);

		// Drops every pending task and message on the handler, including the watchdog, disconnect
		// debounce, timer refresh and queued RSSI updates.
		handler.removeCallbacksAndMessages(null);

		bleHelper.releaseResouce();

		LogUtil.log(TAG + " onDestroy------------");
	}

	/**
	 * Signal thresholds: -60 and above shows full, -61 to -80 shows connect2, anything weaker
	 * shows connect1; for example -75 gives connect2.
	 */
	private int getRssiIcon(int rssi) {
		int icon = 0;
		
		if (rssi >= -60) {
			icon = R.drawable.connectfull;
		} else if (rssi >= -80) {
			icon = R.drawable.connect2;
		} else {
			icon = R.drawable.connect1;
		}
		
		return icon;
	}
}
