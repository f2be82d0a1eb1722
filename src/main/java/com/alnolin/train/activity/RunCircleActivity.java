/*
 * Runs a treadmill workout screen: initData connects to the device through BluetoothDeviceManager,
 * and the device callbacks then refresh the shared speed, incline, stopped and latestData fields
 * and forward each status map to whichever pages exist. Pages are fragments swapped in one
 * container by the show* methods, which all share the fragmentTransaction field with
 * hideFragmentsExcept. Optional voice control runs as a chain: initSpeechRecognizer, onInit,
 * buildGrammar, grammarListener, startRecognition, recognizerListener, handleVoiceResult, then
 * playAsset plus a device command, with listening resumed after the prompt or after a one-second
 * delay. Start requests from switchRun go through pollStartTask and pollTask on the same handler.
 */
package com.alnolin.train.activity;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.util.CommonUtils;

import com.iflytek.cloud.GrammarListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.util.ResourceUtil;
import com.iflytek.speech.util.FucUtil;
import com.iflytek.speech.util.XmlParser;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.BluetoothDeviceManager;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.TrainType;
import com.alnolin.train.R;
import com.alnolin.train.callback.FragmentNavigator;
import com.alnolin.train.fragment.CircleRunFragment;
import com.alnolin.train.fragment.RealVideoCheckFragment;
import com.alnolin.train.fragment.RealVideoFragment;
import com.alnolin.train.fragment.RoomRunFragment;
import com.alnolin.train.fragment.RunCheckFragment;
import com.alnolin.train.fragment.RunRoomFragment;
import com.alnolin.train.fragment.RunRoomMapFragment;
import com.alnolin.train.fragment.RunRoomMapMoreFragment;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.PrefsHelper;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives device events and page-switch or control requests from its fragments, which get this
 * instance through setNavigator, setRunCallback, setListener or setCallback.
 */
public class RunCircleActivity extends RunBaseActivity  implements BluetoothDeviceManager.DeviceCallback , FragmentNavigator {
	private static final String TAG = RunCircleActivity.class.getSimpleName();

	protected TextView tabLeft;
	protected TextView tabRight;

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private CircleRunFragment circleRunFragment;
	private RoomRunFragment roomRunFragment;
	private RunRoomFragment runRoomFragment;
	private RunRoomMapFragment runRoomMapFragment;
	private RunCheckFragment runCheckFragment;
	private RealVideoCheckFragment realVideoCheckFragment;
	private RealVideoFragment realVideoFragment;
	private RunRoomMapMoreFragment runRoomMapMoreFragment;
	/**
	 * Intent map read in initData; its macId and macType are stored in prefs, sent with each
	 * upload, and the whole map is passed to connect.
	 */
	private HashMap<String, Object> bean;
	/**
	 * Set by blueConnectState; onBack and onBackPressed use it to choose between the
	 * floating-window exit and releasing the device.
	 */
	private boolean connected;
	/**
	 * Last status map from the device; uploadSportData sends nothing while it is still null.
	 */
	private HashMap<String, Object> latestData;

	/**
	 * Starts true, is refreshed from "isStop" by every onMessage and is set true by onEnd; it
	 * gates which voice phrases are accepted and drives the start polling, and its negation is the
	 * first argument of every resetSingleBike call that keeps the current state.
	 */
	public boolean stopped = true;

	/**
	 * Created without a looper argument, so it uses the thread that builds the activity; all
	 * restart and poll tasks run there.
	 */
	private Handler handler = new Handler();
	/**
	 * One player reused for every prompt; onDestroy sets it to null so later playAsset calls
	 * return early.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private boolean destroyed;
	/**
	 * True from playAsset until the completion listener clears it; while true, end-of-speech and
	 * error callbacks do not schedule a restart, so the recognizer does not listen to its own
	 * prompt.
	 */
	private boolean audioPlaying;
	/**
	 * Set by switchRun(false) and onDestroy; pollStartTask and pollTask return without
	 * rescheduling while it is true.
	 */
	private boolean paused;


	/**
	 * Mirrors the "SAVE_VOICE" preference and is updated by onVoiceSwitch.
	 */
	private boolean voiceEnabled;

	/**
	 * Page the right tab reopens in onClick, set by switchFragment: 0 check, 1 run room, 2 room
	 * run, 3 map, 4 map more, 5 video check, 6 video.
	 */
	private int tabIndex = 0;
	/**
	 * Latest reported speed and incline; changeSpeed and changeIncline step from these values, so
	 * a step uses whatever the device last reported.
	 */
	private float speed;
	private int incline;
	/**
	 * True once initSpeechRecognizer has run, persisted as "SAVE_VOICE_INIT"; onVoiceSwitch uses
	 * it to choose between creating the recognizer and only starting a session.
	 */
	private boolean voiceInitialized = false;
	private SpeechRecognizer recognizer;
	private String bnfText = null;
	/**
	 * initSpeechRecognizer replaces this default with the app's own external "msc" directory
	 * before any grammar is built.
	 */
	private String grammarPath =
			Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/msc/test";
	private SharedPreferences prefs;
	String grammarText;
	/**
	 * With engineType left at "local", grammarListener does not store the grammar id, and onResult
	 * passes the raw JSON string on.
	 */
	private String resultType="json";
	private String engineType = "local";
	/**
	 * Last return code of buildGrammar or startListening; 0 means the call was accepted.
	 */
	int errorCode = 0;

	@Override
	protected int setContentById() {
		// Keeps the screen on for the whole workout; set on the window before the layout id is
		// returned.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		return R.layout.activity_run;
	}


	@Override
	protected void initView() {
		tabLeft = (TextView) viewUtils.getView(R.id.CommonTab_Left);
		tabRight = (TextView) viewUtils.getView(R.id.CommonTab_Right);
		// The tab group stays hidden; tabLeft and tabRight are kept only as references.
		viewUtils.setVisible(R.id.CommonTab_RG,false);
	}

	@Override
	protected void initData() {
		// Must be assigned before showCircleRunPage, which begins its transaction from this
		// manager.
		fragmentManager = getSupportFragmentManager();
		showCircleRunPage();
		voiceEnabled = ProjectContext.sharedPrefs.getBoolean("SAVE_VOICE");
		viewUtils.setChecked(R.id.CommonTab_Left,true);
		bean = (HashMap<String, Object>) getIntent().getSerializableExtra("intent_bean");
		PrefsHelper.getInstance(this).putString("MACHINE_macId", MapUtils.getString(bean, "macId"));
		PrefsHelper.getInstance(this).putString("MACHINE_macType", MapUtils.getString(bean, "macType"));
		String ads = MapUtils.getString(bean,"ads");
		// Connects no matter how the permission check below ends; results come back through
		// blueConnectState, onFristMessage and onMessage on this activity.
		BluetoothDeviceManager.getInstance().connect(bean, 1, true, TrainType.RUN1, this);
		// Without record permission the request is made with code 1 and speech is not started
		// here; a grant in onRequestPermissionsResult does not start it either, so voice then
		// begins only through onVoiceSwitch.
		if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
			return;
		} else {
			voiceInitialized = ProjectContext.sharedPrefs.getBoolean("SAVE_VOICE_INIT");
			if (voiceInitialized) {
				if (voiceEnabled) {
					initSpeechRecognizer();
				} else {
					// Resetting the flag when voice is off makes a later onVoiceSwitch(true)
					// create the recognizer, instead of calling startRecognition while recognizer
					// is still null.
					voiceInitialized = false;
				}
			}
		}
	}


	/**
	 * Marks voice as initialized and persists it before the recognizer exists; listening starts
	 * only after onInit reports 0 and the grammar build succeeds.
	 */
	public void initSpeechRecognizer() {
		this.grammarPath =
				this.getExternalFilesDir("msc").getAbsolutePath()
						+ "/" + "test";
		// Grammar text "call.bnf"; buildGrammar copies it, so it must be loaded before onInit
		// fires.
		this.bnfText = FucUtil.readFile(this, "call.bnf", "utf-8");
		this.prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		this.voiceInitialized = true;
		ProjectContext.sharedPrefs.putBoolean("SAVE_VOICE_INIT", true);
		this.recognizer = SpeechRecognizer.createRecognizer(this, new InitListener() {
			@Override
			public void onInit(int code) {
				Log.e(TAG, "SpeechRecognizer init() code = " + code);
				if (code != 0) {
					Log.e(TAG, "初始化失败,错误码：" + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
				} else if (code == 0) {
					buildGrammar();
				}
			}
		});
		if (recognizer == null) {
			Log.e(TAG, "masr is null");
		}
		// Registered once; after each prompt finishes it clears audioPlaying, drops any queued
		// restart, and listens again if voice is on, which makes the prompt end the restart point
		// while audio plays.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				audioPlaying = false;
				handler.removeCallbacks(restartRecognitionTask);
				if (voiceEnabled) {
					startRecognition();
				}
			}
		});
	}
	/**
	 * Clears earlier parameters with "params" null, then sets encoding, engine, build directory
	 * and resource path before building the BNF grammar; the result arrives in grammarListener.
	 * Only called from onInit, after recognizer and bnfText are set.
	 */
	public void buildGrammar() {
		grammarText = new String(bnfText);
		recognizer.setParameter("params", null);
		recognizer.setParameter("text_encoding", "utf-8");
		recognizer.setParameter("engine_type", engineType);
		recognizer.setParameter("grm_build_path", grammarPath);
		recognizer.setParameter("asr_res_path",
				getResourcePath());
		errorCode = recognizer.buildGrammar("bnf", grammarText, grammarListener);
		if (errorCode != 0) {
			Log.i("Debug-I","语法构建失败,错误码："+errorCode+",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
		}
	}

	/**
	 * Resolves "asr/common.jet" from the app assets into the recognizer's resource-path format;
	 * used by both the grammar build and every listening session.
	 */
	private String getResourcePath(){
		StringBuffer tempBuffer = new StringBuffer();
		tempBuffer.append(ResourceUtil.generateResourcePath(this, ResourceUtil.RESOURCE_TYPE.assets, "asr/common.jet"));
		return tempBuffer.toString();
	}



	/**
	 * A successful build starts the first listening session; a failed build logs and leaves voice
	 * idle until onVoiceSwitch calls startRecognition.
	 */
	private GrammarListener grammarListener = new GrammarListener() {
		@Override
		public void onBuildFinish(String grammarId, SpeechError error) {
			if (error == null) {
				if(engineType.equals("cloud")){
					SharedPreferences.Editor editor = prefs.edit();
					if(!TextUtils.isEmpty(grammarId))
						editor.putString("grammar_abnf_id", grammarId);
					editor.commit();
				}
				Log.d(TAG, "语法构建成功：" + grammarId);
				startRecognition();
			} else {
				Log.d(TAG, "语法构建失败,错误码：" + error.getErrorCode());
			}
		}
	};

	private RecognizerListener recognizerListener = new RecognizerListener() {
		@Override
		public void onBeginOfSpeech() {
			Log.d(TAG, "开始说话");
		}

		// Removing the pending task before posting keeps at most one restart queued; if a prompt
		// is playing, the completion listener restarts listening instead.
		@Override
		public void onEndOfSpeech() {
			Log.d(TAG, "结束说话");
			if (!audioPlaying) {
				handler.removeCallbacks(restartRecognitionTask);
				handler.postDelayed(restartRecognitionTask, 1000);
			}
		}

		// Only non-empty results reach handleVoiceResult; for "json" the raw result string is
		// passed on unchanged.
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			if (null != results && !TextUtils.isEmpty(results.getResultString())) {
				Log.d(TAG, "recognizer result：" + results.getResultString());
				String text = "";
				if(resultType.equals("json")) {
					text = results.getResultString();
				}else if(resultType.equals("xml")) {
					text = XmlParser.parseNluResult(results.getResultString());
				}else{
					text = results.getResultString();
				}
				handleVoiceResult(text);
			} else {
				Log.d(TAG, "recognizer result : null");
			}

		}

		// Unlike end-of-speech, an error restarts listening only while voice is still enabled.
		@Override
		public void onError(SpeechError error) {
			Log.d(TAG, "onError Code：" + error.getErrorCode());
			if (!audioPlaying && voiceEnabled) {
				handler.removeCallbacks(restartRecognitionTask);
				handler.postDelayed(restartRecognitionTask, 1000);
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
		}
	};


	/**
	 * Runs one second after the post, so it checks again for finishing, destroyed and
	 * audioPlaying, since any of them can change during the delay.
	 */
	Runnable restartRecognitionTask = new Runnable() {
		@Override
		public void run() {
			if (isFinishing()) {
				return;
			}
			if (!destroyed && !audioPlaying) {
				startRecognition();
			}
		}
	};

	/**
	 * Sets every parameter again for each session because buildGrammar and this method both clear
	 * "params" first; sessions use the local grammar "call" and save audio to msc/asr.wav. If
	 * voice is switched on before the recognizer exists, this only logs.
	 */
	private void startRecognition() {
		Log.d(TAG, "startKaldi");
		if(this.recognizer==null){
			Log.d(TAG, "请先构建语法。");
			return;
		}
		recognizer.setParameter("params", null);
		recognizer.setParameter("engine_type", engineType);
		recognizer.setParameter("asr_res_path", getResourcePath());
		recognizer.setParameter("grm_build_path", grammarPath);
		recognizer.setParameter("result_type", resultType);
		recognizer.setParameter("local_grammar", "call");
		recognizer.setParameter("mixed_threshold", "80");
		recognizer.setParameter("audio_format","wav");
		recognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/msc/asr.wav");

		errorCode = recognizer.startListening(recognizerListener);
		if (errorCode != 0) {
			Log.d(TAG, "识别失败,错误码: " + errorCode+",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
		}
	}

	/**
	 * Reads confidence from "sc" and words from "w"; a parse failure keeps the empty map, which
	 * then goes through the same confidence check.
	 */
	public void handleVoiceResult(String text) {
		HashMap<String, Object> jsonObject = new HashMap<String, Object>();
		try {
			jsonObject = MapUtils.jsonToMap(text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int confidence = NumberUtils.toInt(MapUtils.getString(jsonObject, "sc"));
		String txt = MapUtils.getString(jsonObject, "w");

		// Below 50 everything is dropped; starting and stopping also need 70. Example: sc 60 with
		// the speed-up phrase while running sends a speed step, but sc 60 with a start phrase
		// while stopped does nothing.
		if (confidence < 50) {
			return;
		}
		if (mediaPlayer != null) {
			// Returns the player to its idle state so playAsset can set a new data source; this
			// happens for every result at or above 50, even when the words turn out empty.
			mediaPlayer.reset();
		}
		if (TextUtils.isEmpty(txt)) {
			return;
		}
		// While stopped only the start phrases are accepted; all other commands apply only while
		// running.
		if (stopped) {
			if (confidence < 70) {
				return;
			}
			if (txt.equals("开始跑步")|| txt.equals("启动跑步机")) {
				playAsset("treadmill_start.mp3");
				// Same start command pollStartTask sends: running at speed 10, incline 0.
				BluetoothDeviceManager.getInstance().resetSingleBike(true, 10, 0);
			}
		} else {
			if(txt.equals("动力跑")){

			}else if(txt.equals("减肥跑")){

			}else if(txt.equals("加速")){
				playAsset("treadmill_speed_add.mp3");
				adjustSpeed(true);
			}else if(txt.equals("提速")||txt.equals("提高速度")){
				playAsset("treadmill_speed_add.mp3");
				adjustSpeed(true);
			}else if(txt.equals("减速")){
				playAsset("treadmill_speed_del.mp3");
				adjustSpeed(false);
			}else if(txt.equals("降低速度")){
				playAsset("treadmill_speed_del.mp3");
				adjustSpeed(false);
			}else if(txt.equals("降低坡度")||txt.equals("减小坡度")){
				playAsset("treadmill_grade_del.mp3");
				changeIncline(false);
			}else if(txt.equals("抬升坡度")||txt.equals("增加坡度")){
				playAsset("treadmill_grade_add.mp3");
				changeIncline(true);
			}else if(txt.equals("结束跑步")|| txt.equals("停止跑步")){
				if (confidence < 70) {
					return;
				}
				playAsset("treadmill_stop.mp3");
				// Stopping goes through switchRun(false), which also cancels any queued
				// start retries.
				switchRun(false);
			}else if(txt.contains("坡度设置为")){
				// The digit checks are separate ifs, not else-ifs. Example: "坡度设置为五" matches only
				// 五 and sends setIncline(5).
				if(txt.contains("一")){
					setIncline(1);
					playAsset("treadmill_grade_set.mp3");
				}
				if(txt.contains("二")){
					setIncline(2);
					playAsset("treadmill_grade_set.mp3");
				}
				if(txt.contains("三")){
					setIncline(3);
					playAsset("treadmill_grade_set.mp3");
				}
				if(txt.contains("四")){
					setIncline(4);
					playAsset("treadmill_grade_set.mp3");
				}
				if(txt.contains("五")){
					setIncline(5);
					playAsset("treadmill_grade_set.mp3");
				}
				if(txt.contains("六")){
					setIncline(6);
					playAsset("treadmill_grade_set.mp3");
				}
				if(txt.contains("七")){
					setIncline(7);
					playAsset("treadmill_grade_set.mp3");
				}
				if(txt.contains("八")){
					setIncline(8);
					playAsset("treadmill_grade_set.mp3");
				}
				if(txt.contains("九")){
					setIncline(9);
					playAsset("treadmill_grade_set.mp3");
				}
				if(txt.contains("十")){
					setIncline(10);
					playAsset("treadmill_grade_set.mp3");
				}
			}else if(txt.contains("速度设置为")){
				// Speed is the spoken digit times 10. Example: "速度设置为三" matches only 三 and sends
				// setSpeed(30).
				if(txt.contains("一")){
					setSpeed(10);
					playAsset("treadmill_speed_set.mp3");
				}
				if(txt.contains("二")){
					setSpeed(20);
					playAsset("treadmill_speed_set.mp3");
				}
				if(txt.contains("三")){
					setSpeed(30);
					playAsset("treadmill_speed_set.mp3");
				}
				if(txt.contains("四")){
					setSpeed(40);
					playAsset("treadmill_speed_set.mp3");
				}
				if(txt.contains("五")){
					setSpeed(50);
					playAsset("treadmill_speed_set.mp3");
				}
				if(txt.contains("六")){
					setSpeed(60);
					playAsset("treadmill_speed_set.mp3");
				}
				if(txt.contains("七")){
					setSpeed(70);
					playAsset("treadmill_speed_set.mp3");
				}
				if(txt.contains("八")){
					setSpeed(80);
					playAsset("treadmill_speed_set.mp3");
				}
				if(txt.contains("九")){
					setSpeed(90);
					playAsset("treadmill_speed_set.mp3");
				}
				if(txt.contains("十")){
					setSpeed(100);
					playAsset("treadmill_speed_set.mp3");
				}
			}
		}
	}

	/**
	 * audioPlaying is set before the null check and stays set if the file cannot be opened. The
	 * descriptor's offset and length select the file inside the packaged assets.
	 */
	public synchronized void playAsset(String fileName) {
		audioPlaying = true;
		if (mediaPlayer == null) {
			return;
		}
		try {
			AssetFileDescriptor afd = BaseContext.instance.getAssets().openFd(fileName);
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			CommonUtils.logException(e);
		}
	}

	@Override
	public void onFristMessage(HashMap<String, Object> bean) {
		latestData = bean;
		speed = NumberUtils.toFloat(MapUtils.getString(bean, "speed"));
		incline = NumberUtils.toInt(MapUtils.getString(bean, "incline"));
		if (circleRunFragment != null) {
			circleRunFragment.updateFirstData(bean);
		}
		if (roomRunFragment != null) {
			roomRunFragment.updateRunData(bean);
		}
		if (runRoomMapMoreFragment != null) {
			runRoomMapMoreFragment.updateStatus(bean);
		}
		if (realVideoFragment != null) {
			realVideoFragment.updateStats(bean);
		}
	}

	@Override
	public void onMessage(HashMap<String, Object> bean) {
		latestData = bean;
		speed = NumberUtils.toFloat(MapUtils.getString(bean, "speed"));
		incline = NumberUtils.toInt(MapUtils.getString(bean, "incline"));
		// Unboxes "isStop" from the device map; this is the only place besides onEnd that changes
		// stopped, so the polling and voice gating depend on these messages arriving.
		stopped = (Boolean) bean.get("isStop");
		if (circleRunFragment != null) {
			circleRunFragment.updateData(bean);
		}
		if (roomRunFragment != null) {
			roomRunFragment.updateRunData(bean);
		}
		if (runRoomMapMoreFragment != null) {
			runRoomMapMoreFragment.updateStatus(bean);
		}
		if (realVideoFragment != null) {
			realVideoFragment.updateStats(bean);
		}
	}

	@Override
	public void onFail(String msg) {
		Log.i("Debug-I","onFail:"+msg);
	}

	@Override
	public void onFinish(HashMap<String, Object> msg) {
		finish();
	}

	@Override
	public void blueConnectState(boolean success) {
		closeLoding();
		connected = success;
		if (success) {
			if (isFinishing()) {
				return;
			}
		} else {
			ToastUtils.show(ProjectContext.appContext, "连接失败");
			finish();
		}

	}

	@Override
	public void close() {
		DialogHelper.getInstance().showConfirmDialog(this,"是否关闭蓝牙连接",getString(R.string.Cancel),getString(R.string.Confirm), action -> {
			if (action == DialogHelper.ButtonAction.RIGHT) {
				BluetoothDeviceManager.getInstance().unbindDevice();
				BluetoothDeviceManager.getInstance().startHeartbeat();
				finish();
			}
		});
	}

	@Override
	protected void refreshCurrentFragment() {
		if (runRoomMapFragment != null && !runRoomMapFragment.isHidden()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					runRoomMapFragment.openMoreFragment();
				}
			});
		}
	}

	@Override
	protected void handleMessageType(int type,String s) {
		if (runRoomMapMoreFragment != null && !runRoomMapMoreFragment.isHidden()) {
			runRoomMapMoreFragment.handleMessage(type,s);
		}
	}

	@Override
	public void changeSpeed(boolean add) {
		if (add) {
			if (speed >= 200) {
				return;
			} else {
				BluetoothDeviceManager.getInstance().resetSingleBike(!stopped, (int) (speed + 10), incline);
			}
		} else {
			if (speed <= 10) {
				return;
			} else {
				BluetoothDeviceManager.getInstance().resetSingleBike(!stopped, (int) (speed - 10), incline);
			}
		}
	}

	private void adjustSpeed(boolean add) {
		changeSpeed(add);
	}

	public void setSpeed(int speed) {
		// Absolute value with no range check, unlike changeSpeed.
		BluetoothDeviceManager.getInstance().resetSingleBike(!stopped, (int) (speed), incline);
	}

	@Override
	public void changeIncline(boolean add) {
		if (add) {
			if (incline >= 20) {
				return;
			} else {
				BluetoothDeviceManager.getInstance().resetSingleBike(!stopped, (int) speed, incline + 1);
			}
		} else {
			if (incline <= 0) {
				return;
			} else {
				BluetoothDeviceManager.getInstance().resetSingleBike(!stopped, (int) speed, incline - 1);
			}
		}
	}

	public void setIncline(int grade) {
		// Absolute grade with no range check; the speed is truncated to an int.
		BluetoothDeviceManager.getInstance().resetSingleBike(!stopped, (int) speed, grade);
	}

	@Override
	public void onVoiceSwitch(boolean isOpen) {
		voiceEnabled = isOpen;
		ProjectContext.sharedPrefs.putBoolean("SAVE_VOICE", isOpen);
		Log.e("Debug-E","isOpen:"+isOpen);
		if (!voiceInitialized) {
			if (isOpen) {
				initSpeechRecognizer();
			}
		} else {
			if (isOpen) {
				startRecognition();
			} else {
				Log.e("Debug-E","stopKaldi");
				handler.removeCallbacks(restartRecognitionTask);
				if (recognizer != null) {
					recognizer.stopListening();
				}
			}
		}
	}

	@Override
	public void switchRun(boolean enabled) {
		if (enabled) {
			paused = false;
			BluetoothDeviceManager.getInstance().resetSingleBike(false, 0, 0);
			handler.postDelayed(pollStartTask, 1000);
		} else {
			paused = true;
			handler.removeCallbacks(pollStartTask);
			handler.removeCallbacks(pollTask);
			BluetoothDeviceManager.getInstance().resetSingleBike(false, 0, 0);
		}
	}

	@Override
	public void ensureFloatingAndExit() {
		if(com.linchaolong.android.floatingpermissioncompat.FloatingPermissionCompat.get().check(this)){
			BluetoothDeviceManager.getInstance().showFloatWindow();
			moveTaskToBack(true);
		}else {
			com.linchaolong.android.floatingpermissioncompat.FloatingPermissionCompat.get().apply(this);
		}
	}

	@Override
	public void onBack() {
		if (connected) {
			ensureFloatingAndExit();
		} else {
			BluetoothDeviceManager.getInstance().release();
			BluetoothDeviceManager.getInstance().startHeartbeat();
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (connected) {
			ensureFloatingAndExit();
		} else {
			BluetoothDeviceManager.getInstance().release();
			BluetoothDeviceManager.getInstance().startHeartbeat();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		Log.e("MainOn2", "onDestroy()");
		super.onDestroy();
		destroyed = true;
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer = null;
		}
		Log.e("Debug-E","stopKaldi");
		handler.removeCallbacks(restartRecognitionTask);
		if (recognizer != null) {
			recognizer.stopListening();
		}
		releaseConnection();
		paused = true;
		handler.removeCallbacks(pollStartTask);
		handler.removeCallbacks(pollTask);
		handler.removeCallbacks(restartRecognitionTask);
		if (recognizer != null) {
			recognizer.cancel();
			recognizer.destroy();
		}
	}

	@Override
	public void onEnd() {
		stopped = true;
		uploadSportData();
		if (roomRunFragment != null) {
			roomRunFragment.stopIfRunning();
		}
		if (runRoomMapMoreFragment != null) {
			runRoomMapMoreFragment.stopAndFinish();
		}
	}

	@Override
	public void switchFragment(String title, String flag, Bundle bundle) {
		if (RunRoomFragment.TAG.equals(flag)) {
			tabIndex = 1;
			showRunRoomPage();
		} else if (RoomRunFragment.TAG.equals(flag)) {
			tabIndex = 2;
			showRoomRunPage();
		} else if (RunRoomMapFragment.TAG.equals(flag)) {
			tabIndex = 3;
			showRunRoomMapPage(title);
		} else if (RunRoomMapMoreFragment.TAG.equals(flag)) {
			tabIndex = 4;
			showRoomMapMorePage(bundle);
		} else if (RunCheckFragment.TAG.equals(flag)) {
			tabIndex = 0;
			showRunCheckPage();
		} else if (RealVideoCheckFragment.TAG.equals(flag)) {
			tabIndex = 5;
			showRealVideoCheckPage(title);
		} else if (RealVideoFragment.TAG.equals(flag)) {
			tabIndex = 6;
			showRealVideoPage(bundle);
		}
	}

	@Override
	public void closeActivity() {
		finish();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.CommonTab_Left) {
			showCircleRunPage();
			viewUtils.setChecked(R.id.CommonTab_Left, true);
		} else if (view.getId() == R.id.CommonTab_Right) {
			if (tabIndex == 1) {
				showRunRoomPage();
			} else if (tabIndex == 2) {
				showRoomRunPage();
			} else if (tabIndex == 3) {
				showRunRoomMapPage("");
			} else if (tabIndex == 4) {
				showRoomMapMorePage((Bundle) null);
			} else if (tabIndex == 0) {
				showRunCheckPage();
			} else if (tabIndex == 5) {
				showRealVideoCheckPage("");
			} else if (tabIndex == 6) {
				showRealVideoPage((Bundle) null);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the whole task to the background instead of finishing, and returns without calling
		// super for the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		Log.e("MainOn2", "onStart()");
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.e("MainOn2", "onResume()");
		super.onResume();

	}

	@Override
	protected void onPause() {
		Log.e("MainOn2", "onPause()");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.e("MainOn2", "onStop()");
		super.onStop();
	}

	@Override
	protected void onRestart() {
		Log.e("MainOn2", "onRestart()");
		super.onRestart();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					finish();
				}
				break;
			default:
		}
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}

	/**
	 * Every show method follows the same order: begin a transaction into the shared field, add the
	 * page once when its field is null, let hideFragmentsExcept hide the rest on that same
	 * transaction, then show and commit. A page added in the still-uncommitted transaction is not
	 * yet found by tag, so it is not hidden.
	 */
	public void showCircleRunPage() {
		fragmentTransaction = fragmentManager.beginTransaction();
		if (circleRunFragment == null) {
			circleRunFragment = new CircleRunFragment();
			circleRunFragment.setNavigator(this);
			fragmentTransaction.add(R.id.contentView, circleRunFragment,
					CircleRunFragment.TAG);
		}
		hideFragmentsExcept("");
		fragmentTransaction.show(circleRunFragment);
		fragmentTransaction.commit();
	}

	public void showRunRoomPage() {
		fragmentTransaction = fragmentManager.beginTransaction();
		if (runRoomFragment == null) {
			runRoomFragment = new RunRoomFragment();
			runRoomFragment.setNavigator(this);
			fragmentTransaction.add(R.id.contentView, runRoomFragment,
					RunRoomFragment.TAG);
		}
		hideFragmentsExcept("");
		fragmentTransaction.show(runRoomFragment);
		fragmentTransaction.commit();
		viewUtils.setChecked(R.id.CommonTab_Right, true);
	}

	public void showRoomRunPage() {
		fragmentTransaction = fragmentManager.beginTransaction();
		if (roomRunFragment == null) {
			roomRunFragment = new RoomRunFragment();
			roomRunFragment.setRunCallback(this);
			fragmentTransaction.add(R.id.contentView, roomRunFragment,
					RoomRunFragment.TAG);
		}
		hideFragmentsExcept("");
		fragmentTransaction.show(roomRunFragment);
		fragmentTransaction.commit();
		viewUtils.setChecked(R.id.CommonTab_Right, true);
	}


	public void showRoomMapMorePage(Bundle bundle) {
		// Arguments are set only when the page is created; a later bundle is ignored unless
		// hideFragmentsExcept removed the page and nulled its field first.
		fragmentTransaction = fragmentManager.beginTransaction();
		if (runRoomMapMoreFragment == null) {
			runRoomMapMoreFragment = new RunRoomMapMoreFragment();
			runRoomMapMoreFragment.setArguments(bundle);
			runRoomMapMoreFragment.setListener(this);
			fragmentTransaction.add(R.id.contentView, runRoomMapMoreFragment,
					RunRoomMapMoreFragment.TAG);
		}
		hideFragmentsExcept("");
		fragmentTransaction.show(runRoomMapMoreFragment);
		fragmentTransaction.commit();
		viewUtils.setChecked(R.id.CommonTab_Right, true);
	}

	/**
	 * flag comes from the switchFragment title; if it equals the room-run, map-more or video tag,
	 * that page is removed rather than hidden, so the next request builds it fresh.
	 */
	public void showRunRoomMapPage(String flag) {
		fragmentTransaction = fragmentManager.beginTransaction();
		if (runRoomMapFragment == null) {
			runRoomMapFragment = new RunRoomMapFragment();
			runRoomMapFragment.setNavigator(this);
			fragmentTransaction.add(R.id.contentView, runRoomMapFragment,
					RunRoomMapFragment.TAG);
		}
		hideFragmentsExcept(flag);
		fragmentTransaction.show(runRoomMapFragment);
		fragmentTransaction.commit();
		viewUtils.setChecked(R.id.CommonTab_Right, true);
	}

	public void showRunCheckPage() {
		fragmentTransaction = fragmentManager.beginTransaction();
		if (runCheckFragment == null) {
			runCheckFragment = new RunCheckFragment();
			runCheckFragment.setNavigator(this);
			fragmentTransaction.add(R.id.contentView, runCheckFragment,
					RunCheckFragment.TAG);
		}
		hideFragmentsExcept("");
		fragmentTransaction.show(runCheckFragment);
		fragmentTransaction.commit();
		viewUtils.setChecked(R.id.CommonTab_Right, true);
	}

	public void showRealVideoCheckPage(String flag) {
		fragmentTransaction = fragmentManager.beginTransaction();
		if (realVideoCheckFragment == null) {
			realVideoCheckFragment = new RealVideoCheckFragment();
			realVideoCheckFragment.setRunCallback(this);
			fragmentTransaction.add(R.id.contentView, realVideoCheckFragment,
					RealVideoCheckFragment.TAG);
		}
		hideFragmentsExcept(flag);
		fragmentTransaction.show(realVideoCheckFragment);
		fragmentTransaction.commit();
		viewUtils.setChecked(R.id.CommonTab_Right, true);
	}

	public void showRealVideoPage(Bundle bundle) {
		fragmentTransaction = fragmentManager.beginTransaction();
		if (realVideoFragment == null) {
			realVideoFragment = new RealVideoFragment();
			realVideoFragment.setArguments(bundle);
			realVideoFragment.setCallback(this);
			fragmentTransaction.add(R.id.contentView, realVideoFragment,
					RealVideoFragment.TAG);
		}
		hideFragmentsExcept("");
		fragmentTransaction.show(realVideoFragment);
		fragmentTransaction.commit();
		viewUtils.setChecked(R.id.CommonTab_Right, true);
	}

	// Hides every added page; the page whose tag equals flag is removed instead of hidden
	protected void hideFragmentsExcept(String flag) {
		// Every caller assigns the transaction first; the return only guards a call made before
		// any transaction exists.
		if (fragmentTransaction == null) {
			return;
		}
		if (fragmentManager.findFragmentByTag(CircleRunFragment.TAG) != null
				&& circleRunFragment != null) {
			fragmentTransaction.hide(circleRunFragment);
			viewUtils.setChecked(R.id.CommonTab_Left, false);
		}

		if (fragmentManager.findFragmentByTag(RoomRunFragment.TAG) != null
				&& roomRunFragment != null) {
			// Only the room-run, map-more and video pages can be removed; their fields are nulled
			// so their show method adds a new instance.
			if (!TextUtils.isEmpty(flag) && RoomRunFragment.TAG.equals(flag)) {
				fragmentTransaction.remove(roomRunFragment);
				roomRunFragment = null;
			} else {
				fragmentTransaction.hide(roomRunFragment);
			}
			viewUtils.setChecked(R.id.CommonTab_Right, false);
		}

		if (fragmentManager.findFragmentByTag(RunRoomFragment.TAG) != null
				&& runRoomFragment != null) {
			fragmentTransaction.hide(runRoomFragment);
			viewUtils.setChecked(R.id.CommonTab_Right, false);
		}
		if (fragmentManager.findFragmentByTag(RunRoomMapFragment.TAG) != null
				&& runRoomMapFragment != null) {
			fragmentTransaction.hide(runRoomMapFragment);
			viewUtils.setChecked(R.id.CommonTab_Right, false);
		}

		if (fragmentManager.findFragmentByTag(RunRoomMapMoreFragment.TAG) != null
				&& runRoomMapMoreFragment != null) {
			if (!TextUtils.isEmpty(flag)
					&& RunRoomMapMoreFragment.TAG.equals(flag)) {
				fragmentTransaction.remove(runRoomMapMoreFragment);
				runRoomMapMoreFragment = null;
			} else {
				fragmentTransaction.hide(runRoomMapMoreFragment);
			}
			viewUtils.setChecked(R.id.CommonTab_Right, false);
		}

		if (fragmentManager.findFragmentByTag(RunCheckFragment.TAG) != null && runCheckFragment != null) {
			fragmentTransaction.hide(runCheckFragment);
			viewUtils.setChecked(R.id.CommonTab_Right, false);
		}

		if (fragmentManager.findFragmentByTag(RealVideoCheckFragment.TAG) != null
				&& realVideoCheckFragment != null) {
			fragmentTransaction.hide(realVideoCheckFragment);
			viewUtils.setChecked(R.id.CommonTab_Right, false);
		}

		if (fragmentManager.findFragmentByTag(RealVideoFragment.TAG) != null
				&& realVideoFragment != null) {
			if (!TextUtils.isEmpty(flag)
					&& RealVideoFragment.TAG.equals(flag)) {
				fragmentTransaction.remove(realVideoFragment);
				realVideoFragment = null;
			} else {
				fragmentTransaction.hide(realVideoFragment);
			}
			viewUtils.setChecked(R.id.CommonTab_Right, false);
		}
	}

	@Override
	public void uploadSportData() {
		String macId = MapUtils.getString(bean, "macId");
		String macType = MapUtils.getString(bean, "macType");
		if (latestData == null) {
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("message", "sportdata");
			JSONObject data = new JSONObject();
			data.put("speed", MapUtils.getString(latestData, "speed"));
			// Example: distance "1000" and totalTime "360" give 1000 / 360 * 36 = 100.0, stored as
			// 100; totalTime is read as an int.
			data.put("avg_speed", (int) (NumberUtils.toFloat(MapUtils.getString(latestData, "distance")) / NumberUtils.toInt(MapUtils.getString(latestData, "totalTime")) * 36.0f));
			data.put("incline", MapUtils.getString(latestData, "incline"));
			data.put("sport_time", MapUtils.getString(latestData, "totalTime"));
			data.put("run_distance", MapUtils.getString(latestData, "distance"));
			data.put("burn_cal", MapUtils.getString(latestData, "kcal"));
			jsonObject.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiClient.getInstance().uploadEquData("uploadEquData", macId, macType, jsonObject.toString(), listener -> {
			ApiClient.getInstance().handleResult(listener, listener1 -> {
			});
		});
	}

	// Waits until the treadmill is stopped, then sends the start command and hands over to pollTask
	Runnable pollStartTask = new Runnable() {
		@Override
		public void run() {
			if (isFinishing()) {
				return;
			}
			// paused stops a copy that was already running when switchRun(false) removed the
			// queued ones.
			if (paused) {
				return;
			}
			if (!stopped) {
				// While the device still reports running, check again every 3 seconds; once it
				// reports stopped, send the start command, remove any duplicate copy and hand over
				// to pollTask after 6 seconds. Example: switchRun(true) at 0 s, start sent at 1 s,
				// retries from 7 s every 3 s.
				handler.postDelayed(this, 3000);
			} else {
				handler.removeCallbacks(this);
				BluetoothDeviceManager.getInstance().resetSingleBike(true, 10, 0);
				handler.postDelayed(pollTask, 6000);
			}
		}
	};


	// Repeats the start command every 3 seconds while the treadmill is still stopped
	Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			if (isFinishing()) {
				return;
			}
			if (paused) {
				return;
			}
			// Stops as soon as onMessage reports the belt running; otherwise sends the start
			// command again.
			if (!stopped) {
				handler.removeCallbacks(this);
			} else {
				BluetoothDeviceManager.getInstance().resetSingleBike(true, 10, 0);
				handler.postDelayed(this, 3000);
			}
		}
	};

}
