/*
 * Runs a treadmill session: it connects to a Bluetooth treadmill through BluetoothDeviceManager
 * using the map passed in the intent, stores speed, incline and the stop flag from each status
 * report, passes reports to whichever fragments exist, and sends speed and incline commands built
 * on those stored values. One content container holds many fragments; each show method starts a
 * transaction that hideFragments fills in before commit, and tabMode remembers which right-tab
 * fragment to reopen. Optional offline voice control runs as a chain: initRecognizer, onInit,
 * buildGrammar, grammarListener, startRecognition; recognized words become device commands plus an
 * audio cue, and listening restarts when the cue ends or one second after speech ends or fails.
 * Two Handler loops, pollRunnable and keepAliveRunnable, resend a start command while the device
 * reports idle, and both stop when the stopped flag is set.
 */
package com.alnolin.train.activity;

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
import com.linchaolong.android.floatingpermissioncompat.FloatingPermissionCompat;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.BluetoothDeviceManager;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.TrainType;
import com.alnolin.train.R;
import com.alnolin.train.callback.FragmentNavigator;
import com.alnolin.train.fragment.RealVideoCheckFragment;
import com.alnolin.train.fragment.RealVideoFragment;
import com.alnolin.train.fragment.RoomRunFragment;
import com.alnolin.train.fragment.RunCheckFragment;
import com.alnolin.train.fragment.RunRoomFragment;
import com.alnolin.train.fragment.RunRoomMapFragment;
import com.alnolin.train.fragment.RunRoomMapMoreFragment;
import com.alnolin.train.fragment.TeamRunFragment;
import com.alnolin.train.fragment.TeamWaitFragment;
import com.alnolin.train.fragment.TrainRunFragment;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.PrefsHelper;
import com.ralrolor.projectframe.util.ToastUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DeviceCallback so BluetoothDeviceManager reports connection state, data, end and
 * failure here, and FragmentNavigator so the hosted fragments can switch screens and drive the
 * treadmill through this activity.
 */
public class RunActivity extends RunBaseActivity implements BluetoothDeviceManager.DeviceCallback, FragmentNavigator {
    private static final String TAG = RunActivity.class.getSimpleName();


    /**
     * Mirrors the device's "isStop" flag from onMessage and starts true. Its inverse is the first
     * argument of every speed and incline command, so an adjustment keeps the device in its
     * current running state.
     */
    public boolean idle = true;
    private boolean connected;
    /**
     * Last speed reported by the device; changeSpeed steps it by 10 within 10 to 200 and truncates
     * it to int when sending.
     */
    private float speed;
    /**
     * Last incline reported by the device; changeIncline keeps its target within 0 to 20.
     */
    private int incline;

    // 对应的fragment
    private TrainRunFragment trainRunFragment;
    private RunCheckFragment runCheckFragment; //开始运动
    private RoomRunFragment roomRunFragment;
    private RunRoomFragment runRoomFragment; //运动房间
    private RunRoomMapFragment runRoomMapFragment; //房间地图
    private RunRoomMapMoreFragment runRoomMapMoreFragment;
    private RealVideoCheckFragment realVideoCheckFragment;
    private RealVideoFragment realVideoFragment;
    private TeamWaitFragment teamWaitFragment;
    private TeamRunFragment teamRunFragment;

    // 当前显示的Tab
    private int tabMode = 0;

    /**
     * Read from the "intent_bean" extra in initData; passed whole to connect, and its macId and
     * macType are stored in prefs and sent with each upload.
     */
    private HashMap<String, Object> deviceParams; // 上个界面的参数
    /**
     * Latest status map from onMessage or onFristMessage; uploadSportData sends nothing while it
     * is still null.
     */
    private HashMap<String, Object> sportData;



    /**
     * Set in onDestroy so that a restart already posted to the handler does not start listening on
     * a destroyed activity.
     */
    private boolean destroyed;


    /*================================================提示音=========================================*/
    private boolean speaking;
    /**
     * One player is reused for every cue: recognizerHandler resets it before each command and
     * onDestroy sets it to null, after which playAsset returns early.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Assigned in initRecognizer; read only by the grammar listener's cloud branch.
     */
    private SharedPreferences preferences;

    // 设备连接状态的回调
    @Override
    public void blueConnectState(boolean state) {
        // The state is kept in connected, which decides whether back sends the activity to the
        // background or releases the device. On success the train-run fragment resets its distance
        // unless the activity is finishing; on failure a toast is shown and the activity closes.
        closeLoding();
        connected = state;
        if (state) {
            if (isFinishing()) return;
            // 设备连接成功
            if(trainRunFragment != null) {
                trainRunFragment.resetDistance(true);
            }
        } else {
            ToastUtils.show(ProjectContext.appContext, "连接失败");
            finish();
        }
    }

    /**
     * Each show method stores its new transaction here so hideFragments can add hide and remove
     * operations to the same transaction before the commit; hideFragments does nothing while this
     * is null.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    protected TextView leftTab, rightTab;
    @Override
    protected void initView() {
        // Tab views are looked up by id; the tab click handling below goes through onClick.
        leftTab = (TextView) viewUtils.getView(R.id.CommonTab_Left);
        rightTab = (TextView) viewUtils.getView(R.id.CommonTab_Right);
    }

    @Override
    public void close() {
        // Only the confirm (right) button unbinds the device, restarts the heartbeat and closes;
        // cancel leaves the connection and the activity as they are.
        DialogHelper.getInstance().showMessageDialog(this, "是否关闭蓝牙连接", getResources().getString(R.string.Cancel), getResources().getString(R.string.Confirm), action -> {
            if (action == DialogHelper.ButtonAction.RIGHT) {
                BluetoothDeviceManager.getInstance().unbindDevice();
                BluetoothDeviceManager.getInstance().startHeartbeat();
                finish();
            }
        });
    }


    /*======================================语音-START======================================*/
    private boolean voiceSaveEnabled;



    // 语音开关切换
    @Override
    public void onVoiceSwitch(boolean isOpen) {
        // The value is saved under "SAVE_VOICE" so initData can restore it. Before initialization,
        // switching on runs initRecognizer, and listening begins once the grammar is built;
        // switching off does nothing more. After initialization, on starts listening at once and
        // off removes any pending restart before stopping, so a queued restart cannot switch
        // listening back on.
        voiceSaveEnabled = isOpen;
        ProjectContext.spUtils.putBoolean("SAVE_VOICE", isOpen);
        Log.e("Debug-E", "isOpen:" + isOpen);

        if(!voiceInitialized) { // 如果还没有初始化
            if(isOpen) {
                initRecognizer(); // 启动初始化
            }
        } else {
            if (isOpen) {
                startRecognition();
            } else {
                Log.e("Debug-E", "stopKaldi");
                handler.removeCallbacks(restartRunnable);
                if (speechRecognizer != null) {
                    speechRecognizer.stopListening();
                }
            }
        }
    }

    /**
     * Set true by initRecognizer and saved as "SAVE_VOICE_INIT"; initData reads it back to decide
     * whether to create the recognizer again at startup.
     */
    private boolean voiceInitialized = false; // 语音是否已初始化
    private SpeechRecognizer speechRecognizer;
    /**
     * Copy of grammarText handed to buildGrammar.
     */
    String grammarContent; // 构建的语法数据

    /**
     * Replaced in initRecognizer with a path under the app's external files directory;
     * buildGrammar and startRecognition both pass it as the grammar build path.
     */
    private String grammarPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msc/test"; // 构建的语法本地路径
    private String resultType = "json";  // 识别结果格式
    /**
     * With "local", the grammar-id branch in grammarListener, which runs only for "cloud", is
     * skipped.
     */
    private String engineType = "local";  // 语音识别引擎是在线的还是离线的
    private String grammarText = null; // 读取本地的语法文件的语法文本

    /**
     * Return code of the latest buildGrammar or startListening call; a non-zero value is only
     * logged.
     */
    int errorCode = 0;

    // 初始化语音识别
    public void initRecognizer() {
        // Paths and grammar text are loaded before the recognizer is created, because the onInit
        // callback calls buildGrammar, which reads both.
        grammarPath = getExternalFilesDir( "msc").getAbsolutePath() + "/test";
        grammarText = FucUtil.readFile( this, "call.bnf", "utf-8");
        preferences = getSharedPreferences( getPackageName(), 0); // 使用一组键来存储共享数据

        // The flag is set before the recognizer exists, so a failed creation still counts as
        // initialized; later calls to startRecognition then log and return because
        // speechRecognizer is null.
        voiceInitialized = true; // 标记确定为true
        ProjectContext.spUtils.putBoolean("SAVE_VOICE_INIT", true);

        // Only init code 0 goes on to build the grammar; the successful build is what starts the
        // first listening session.
        speechRecognizer = SpeechRecognizer.createRecognizer(this, new InitListener() {
            @Override
            public void onInit(int errorCode) {
                Log.e(TAG, "SpeechRecognizer init() code = " + errorCode);
                if (errorCode != 0) {
                    Log.e(TAG, "初始化失败,错误码：" + errorCode + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
                } else if (errorCode == 0) {
                    buildGrammar();
                }
            }
        });
        if (speechRecognizer == null) {
            Log.e(TAG, "masr is null");
        }

        // 提示音播放完毕后重新开始识别
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clearing speaking lets the restart paths run again; removing any queued restart
                // first means only this call starts listening, and only if voice is still enabled.
                speaking = false;
                handler.removeCallbacks(restartRunnable);
                if (voiceSaveEnabled) startRecognition();
            }
        });
    }

    /**
     * Posted one second after speech ends or fails. Each condition is checked again when it runs,
     * because the activity may finish, a cue may start or voice may be turned off during the
     * delay.
     */
    Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) return;
            if (destroyed) return;
            if (speaking) return;
            if (!voiceSaveEnabled) return;
            startRecognition();
        }
    };

    /**
     * Sends one incline step up or down while keeping speed and running state; for example,
     * incline 5 sends 6 when adding. Requests above 20 or below 0 are ignored. The local incline
     * changes only when the device reports back, so two quick calls before a report both send the
     * same target.
     */
    @Override
    public void changeIncline(boolean isAdd) {
        if (isAdd) {
            if (incline >= 20) {
                return;
            }
            BluetoothDeviceManager.getInstance().sendCommand(!idle, (int) speed, incline + 1);
        } else {
            if (incline <= 0) {
                return;
            }
            BluetoothDeviceManager.getInstance().sendCommand(!idle, (int) speed, incline - 1);
        }
    }

    /** 开始语音识别 */
    private void startRecognition(){
        // Every parameter is reset and applied again on each start, because buildGrammar sets
        // parameters on the same recognizer.
        Log.e(TAG, "startKaldi");
        if(null == speechRecognizer){
            Log.e(TAG, "请先构建语法。");
            return;
        }
        // 设置识别引擎
        speechRecognizer.setParameter("params",null);
        // The engine, resource path and build path match the values used in buildGrammar, so the
        // local grammar it built can be found.
        speechRecognizer.setParameter("engine_type", engineType);
        // 设置 资源路径
        speechRecognizer.setParameter("asr_res_path", "" +
                ResourceUtil.generateResourcePath(this, ResourceUtil.RESOURCE_TYPE.assets,
                        "asr/common.jet"));
        // 设置语法构建路径
        speechRecognizer.setParameter("grm_build_path", grammarPath);
        // 设置返回结果格式
        speechRecognizer.setParameter("result_type", resultType);
        // 设置本地识别使用语法id
        speechRecognizer.setParameter("local_grammar", "call");
        // 设置识别的门限值
        speechRecognizer.setParameter("mixed_threshold", "80");
        // 设置音频保存格式和路径
        speechRecognizer.setParameter("audio_format","wav");
        // Each session's audio is written to this WAV path under external storage.
        speechRecognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/msc/asr.wav");

        // 开始识别，并设置监听器
        errorCode = speechRecognizer.startListening(recognizerListener);

        // A failed start is only logged; retries come from the onError and onEndOfSpeech callbacks
        // of the listener.
        if (errorCode != 0) {
            Log.e(TAG, "识别失败,错误码: " + errorCode+",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
        }
    }

    // 语法构建监听器
    private GrammarListener grammarListener = new GrammarListener() {
        // A successful build starts the first listening session. A failed build is only logged and
        // nothing retries it, so voice stays silent until the activity is created again.
        @Override
        public void onBuildFinish(String grammarId, SpeechError error) {
            if (error == null) {
                if (engineType.equals("cloud")) {
                    SharedPreferences.Editor editor = preferences.edit();
                    if (!TextUtils.isEmpty(grammarId)) editor.putString("grammar_abnf_id", grammarId);
                    editor.commit();
                }
                Log.e(TAG, "语法构建成功：" + grammarId);
                startRecognition(); // 开始听
            } else Log.e(TAG, "语法构建失败,错误码：" + error.getErrorCode());
        }
    };
    /**
     * In the shown code this runs from the onInit callback, after initRecognizer has loaded
     * grammarText from the call.bnf asset.
     */
    public void buildGrammar() {
        grammarContent = new String(grammarText); // 从本地读取的语法转成文本
        // 设置参数
        speechRecognizer.setParameter("params", null);
        // 设置文本编码格式
        speechRecognizer.setParameter("text_encoding", "utf-8");
        // 设置引擎类型
        speechRecognizer.setParameter("engine_type", engineType);
        // 设置语法构建路径
        speechRecognizer.setParameter("grm_build_path", grammarPath);
        // 设置资源路径
        speechRecognizer.setParameter("asr_res_path", "" +
                ResourceUtil.generateResourcePath(this, ResourceUtil.RESOURCE_TYPE.assets,
                        "asr/common.jet"));

        // The "bnf" type tells the recognizer how to read grammarContent; grammarListener receives
        // the outcome.
        errorCode = speechRecognizer.buildGrammar("bnf", grammarContent, grammarListener);

        if (errorCode != 0) {
            Log.i("Debug-I", "语法构建失败,错误码：" + errorCode +",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
        }
    }
    // 识别结果监听器
    private RecognizerListener recognizerListener = new RecognizerListener() {
        // Volume and audio data are not used.
        @Override
        public void onVolumeChanged(int v, byte[] data) {

        }
        @Override
        public void onBeginOfSpeech() {
            Log.e(TAG, "开始说话");
        }

        @Override
        public void onError(SpeechError error) {
            // A restart is queued for one second later unless a cue is playing or voice is off.
            // Removing the pending callback first keeps at most one restart waiting.
            Log.e(TAG, "onError Code："	+ error.getErrorCode());
            if (!speaking && voiceSaveEnabled) {
                handler.removeCallbacks(restartRunnable);
                handler.postDelayed(restartRunnable, 1000);
            }
        }

        @Override
        public void onEndOfSpeech() {
            Log.e(TAG, "结束说话");
            // Voice-enabled is not checked here; restartRunnable checks it when it runs.
            if(!speaking) { // 如果没在播放提示音
                handler.removeCallbacks(restartRunnable); // 移除
                handler.postDelayed(restartRunnable, 1000);
            }
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Results that are null or empty are dropped without restarting anything; the
            // end-of-speech callback handles the restart.
            if (results == null || TextUtils.isEmpty(results.getResultString())){ // 识别的结果
                Log.e(TAG, "recognizer result : null" );
                return;
            }
            Log.e(TAG, "recognizer result：" + results.getResultString());

            String text = "";

            // resultType is "json", so the raw string goes to recognizerHandler; only the xml
            // branch parses the result first.
            if( resultType.equals("json") ){
                text = results.getResultString();
            }else if( resultType.equals("xml") ){
                text = XmlParser.parseNluResult(results.getResultString());
            }else{
                text = results.getResultString();
            }

            recognizerHandler(text);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    // 处理语音描述识别的结果
    public void recognizerHandler(String r) {
        // The result JSON is read as a map with the confidence under "sc" and the recognized
        // phrase under "w". A parse error is printed and the empty map is used.
        HashMap<String, Object> data = new HashMap<>();
        try {
            data = MapUtils.jsonToMap(r);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Thresholds: below 50 is ignored; start and stop phrases need 70. For example, sc 60 with
        // "加速" steps the speed up, while sc 60 with "开始跑步" does nothing.
        int sc = NumberUtils.toInt(MapUtils.getString(data, "sc"));
        String word = MapUtils.getString(data, "w");

        // 置信度低于 50，直接返回
        if (sc < 50) return;

        // 重置提示音播放器
        if (mediaPlayer != null) mediaPlayer.reset();

        // The player is reset above before this check, so a high-confidence result with no word
        // still stops any cue that is playing.
        if(TextUtils.isEmpty(word)) return;

        // 停止状态
        if (idle) {
            // While idle only the two start phrases count, and they send running with speed 10 and
            // incline 0, the same command the keep-alive loop sends.
            if(sc < 70) return;
            if(word.equals("开始跑步") || word.equals("启动跑步机")) {
                // 播放声音
                playAsset("treadmill_start.mp3");
                // 启动跑步机
                BluetoothDeviceManager.getInstance().sendCommand(true, 10, 0);
            }
            return;
        }

        // These two phrases are recognized but do nothing yet.
        if (word.equals("动力跑")) {

        } else if (word.equals("减肥跑")) {

        } else if (word.equals("加速")) {
            // 播放声音
            playAsset("treadmill_speed_add.mp3");
            // Every adjustment plays its cue before sending, so speaking is true and no restart
            // runs until the cue completes.
            changeSpeed(true);
        } else if (word.equals("提速") || word.equals("提高速度")) {
            // 播放声音
            playAsset("treadmill_speed_add.mp3");
            changeSpeed(true);
        } else if (word.equals("减速")) {
            playAsset("treadmill_speed_del.mp3");
            changeSpeed(false);
        } else if (word.equals("降低速度")) {
            playAsset("treadmill_speed_del.mp3");
            changeSpeed(false);
        } else if (word.equals("降低坡度") || word.equals("减小坡度")) {
            playAsset("treadmill_grade_del.mp3");
            changeIncline(false);
        } else if (word.equals("抬升坡度") || word.equals("增加坡度")) {
            playAsset("treadmill_grade_add.mp3");
            changeIncline(true);
        } else if (word.equals("结束跑步") || word.equals("停止跑步")) {
            // Stopping needs the same 70 confidence as starting; switchRun(false) then sends the
            // stop command or uploads the data.
            if(sc < 70) return;
            // 播放声音
            playAsset("treadmill_stop.mp3");
            switchRun(false);
        } else if (word.contains("坡度设置为")) {
            // The digit checks are separate ifs, not else-ifs, so each digit character found in
            // the phrase sends its own grade command and cue, in this order. For example, "坡度设置为三"
            // gives setGrade(3).
            if (word.contains("一")) {
                setGrade(1);
                playAsset("treadmill_grade_set.mp3");
            } if (word.contains("二")) {
                setGrade(2);
                playAsset("treadmill_grade_set.mp3");
            } if (word.contains("三")) {
                setGrade(3);
                playAsset("treadmill_grade_set.mp3");
            } if (word.contains("四")) {
                setGrade(4);
                playAsset("treadmill_grade_set.mp3");
            } if (word.contains("五")) {
                setGrade(5);
                playAsset("treadmill_grade_set.mp3");
            } if (word.contains("六")) {
                setGrade(6);
                playAsset("treadmill_grade_set.mp3");
            } if (word.contains("七")) {
                setGrade(7);
                playAsset("treadmill_grade_set.mp3");
            } if (word.contains("八")) {
                setGrade(8);
                playAsset("treadmill_grade_set.mp3");
            } if (word.contains("九")) {
                setGrade(9);
                playAsset("treadmill_grade_set.mp3");
            } if (word.contains("十")) {
                setGrade(10);
                playAsset("treadmill_grade_set.mp3");
            }
        } else if (word.contains("速度设置为")) {
            // The speed is the spoken digit times 10, which matches the step size of changeSpeed;
            // for example, "速度设置为五" gives setSpeed(50).
            if (word.contains("一")) {
                setSpeed(10);
                playAsset("treadmill_speed_set.mp3");
            } if (word.contains("二")) {
                setSpeed(20);
                playAsset("treadmill_speed_set.mp3");
            } if (word.contains("三")) {
                setSpeed(30);
                playAsset("treadmill_speed_set.mp3");
            } if (word.contains("四")) {
                setSpeed(40);
                playAsset("treadmill_speed_set.mp3");
            } if (word.contains("五")) {
                setSpeed(50);
                playAsset("treadmill_speed_set.mp3");
            } if (word.contains("六")) {
                setSpeed(60);
                playAsset("treadmill_speed_set.mp3");
            } if (word.contains("七")) {
                setSpeed(70);
                playAsset("treadmill_speed_set.mp3");
            } if (word.contains("八")) {
                setSpeed(80);
                playAsset("treadmill_speed_set.mp3");
            } if (word.contains("九")) {
                setSpeed(90);
                playAsset("treadmill_speed_set.mp3");
            } if (word.contains("十")) {
                setSpeed(100);
                playAsset("treadmill_speed_set.mp3");
            }
        }

    }

    /**
     * speaking is set before the null check so the listener callbacks hold off restarting even
     * when no cue can play. setDataSource needs a player in its idle state, which the reset in
     * recognizerHandler provides. An IOException, such as a missing asset, is logged and leaves
     * speaking true.
     */
    public synchronized void playAsset(String assetName) {
        speaking = true;
        if (mediaPlayer == null) return;
        try {
            // Cues are opened as asset descriptors, so offset and length select the file inside
            // the packaged assets.
            AssetFileDescriptor fileDescriptor = BaseContext.instance.getAssets().openFd(assetName);
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                    fileDescriptor.getStartOffset(),
                    fileDescriptor.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            CommonUtils.logException(e);
        }
    }

    // 设置速度
    public void setSpeed(int speed) {
        // Sends an absolute speed while keeping the current incline and running state.
        BluetoothDeviceManager.getInstance().sendCommand(!idle, speed, incline);
    }

    // 坡度设置为几
    public void setGrade(int grade) {
        // Sends an absolute incline while keeping the current speed, truncated to int.
        BluetoothDeviceManager.getInstance().sendCommand(!idle, (int) speed, grade);
    }

    // 速度加减一档
    @Override
    public void changeSpeed(boolean isAdd) {
        // Steps the speed by 10 within 10 to 200; for example, a reported 35.5 sends (int) 45.5 =
        // 45. Adding at 200 or above and subtracting at 10 or below are ignored, but 15 minus a
        // step still sends 5.
        if (isAdd) {
            if (speed >= 200.0f) {
                return;
            }
            BluetoothDeviceManager.getInstance().sendCommand(!idle, (int) (speed + 10.0f), incline);
        } else {
            if (speed <= 10.0f) {
                return;
            }
            BluetoothDeviceManager.getInstance().sendCommand(!idle, (int) (speed - 10.0f), incline);
        }
    }

    /*===================================语音-END==============================*/

    private Handler handler = new Handler();

    /*==================心跳包===========================*/
    Runnable pollRunnable = new Runnable() {
        // switchRun(true) posts this one second after its command. It checks every 3 seconds until
        // the device reports idle, then sends running with speed 10 and incline 0 and hands over
        // to keepAliveRunnable 6 seconds later. The stopped flag and finishing end the loop.
        @Override
        public void run() {
            if (isFinishing()) return;
            if (stopped) return;
            if (idle) {
                handler.removeCallbacks(pollRunnable);
                BluetoothDeviceManager.getInstance().sendCommand(true, 10, 0);
                handler.postDelayed(keepAliveRunnable, 6000);
            } else {
                // Reposting only in the running branch means the loop ends once it hands over.
                handler.postDelayed(pollRunnable, 3000);
            }
        }
    };

    /**
     * The keep-screen-on flag is set on the window before the layout id is returned.
     */
    @Override
    protected int setContentById() {
        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_run;
    }


    @Override
    protected void initData() {
        // The fragment manager must be set before showTrainRun, which starts a transaction on it.
        fragmentManager = getSupportFragmentManager();
        showTrainRun();

        // The saved voice switch is read before the permission check below, which uses it to
        // decide whether to recreate the recognizer.
        voiceSaveEnabled = ProjectContext.spUtils.getBoolean("SAVE_VOICE");
        viewUtils.setSelected(R.id.CommonTab_Left, true); // 设置第一个选项卡选中
        this.deviceParams = (HashMap<String, Object>) getIntent().getSerializableExtra("intent_bean");
        // macId and macType are saved to prefs before connecting; uploadSportData reads them again
        // from deviceParams.
        PrefsHelper.getInstance(this).putString("MACHINE_macId", MapUtils.getString(this.deviceParams, "macId"));
        PrefsHelper.getInstance(this).putString("MACHINE_macType", MapUtils.getString(this.deviceParams, "macType"));
        String ads = MapUtils.getString(this.deviceParams, "ads");
        // Results arrive through the DeviceCallback methods of this activity: blueConnectState,
        // onMessage, onFristMessage, onEnd, onFinish and onFail.
        BluetoothDeviceManager.getInstance().connect(deviceParams, 1, true, TrainType.RUN1, this, 1);

        int REQUEST_CODE_CONTACT = 1;
        String[] permissions = { "android.permission.RECORD_AUDIO" };
        // The loop covers only RECORD_AUDIO. Without it, the permission is requested and the
        // method returns, so the recognizer is not restored on this launch; a denial closes the
        // activity in onRequestPermissionsResult.
        for (String str : permissions)  { //检测是否有权限
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    str) != PackageManager.PERMISSION_GRANTED) {
                // 没有权限，申请权限。
                ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_CONTACT);
                return;
            } else {
                // 已有权限
                voiceInitialized = ProjectContext.spUtils.getBoolean("SAVE_VOICE_INIT");
                if(voiceInitialized) {
                    if (voiceSaveEnabled) initRecognizer();
                    else voiceInitialized = false;
                }
            }
        }
    }



    // 获取返回的数据, 更新界面
    @Override
    public void onMessage(final HashMap<String, Object> data) {
        // Each report refreshes speed, incline and idle, which every command method builds on.
        // "isStop" must be present as a Boolean, because the cast unboxes it.
        if (data == null) return;
        sportData = data;
        speed = NumberUtils.toFloat(MapUtils.getString(data, "speed"));
        incline = NumberUtils.toInt(MapUtils.getString(data, "incline"));
        idle = (boolean) data.get("isStop");

        // 更新各页面数据
        if (trainRunFragment != null) trainRunFragment.updateRunData(data);
        if (roomRunFragment != null) roomRunFragment.updateRunData(data);
        if (runRoomMapMoreFragment != null) runRoomMapMoreFragment.updateStatus(data);
        if (realVideoFragment != null) realVideoFragment.updateStats(data);
        if (teamRunFragment != null) teamRunFragment.updateMetrics(data);
    }

    // 第一次传递数据的时候，获取设备的初始状态
    @Override
    public void onFristMessage(HashMap<String, Object> data) {
        // Same as onMessage but leaves idle unchanged, so idle keeps its start value of true until
        // the first regular report.
        if (data == null) return;
        sportData = data;
        speed = NumberUtils.toFloat(MapUtils.getString(data, "speed"));
        incline = NumberUtils.toInt(MapUtils.getString(data, "incline"));

        // 更新各页面数据
        if (trainRunFragment != null) trainRunFragment.updateRunData(data);
        if (roomRunFragment != null) roomRunFragment.updateRunData(data);
        if (runRoomMapMoreFragment != null) runRoomMapMoreFragment.updateStatus(data);
        if (realVideoFragment != null) realVideoFragment.updateStats(data);
        if (teamRunFragment != null) teamRunFragment.updateMetrics(data);
    }

    @Override
    public void onEnd() {
        // Marks the device idle before uploading, then stops the room-run and room-map-more
        // fragments if they exist.
        idle = true;
        uploadSportData();
        if (roomRunFragment != null) roomRunFragment.stopIfRunning();
        if (runRoomMapMoreFragment != null) runRoomMapMoreFragment.stopAndFinish();
    }

    @Override
    public void onFinish(HashMap<String, Object> data) {
        // Any end-of-connection notice closes the activity; the map is not used.
        finish();
    }

    @Override
    public void onFail(String errorMsg) {
        // Failures are only logged.
        Log.i( "Debug-I", "onFail:" + errorMsg);
    }

    // 启动或停止跑步
    @Override
    public void switchRun(boolean isStart) {
        // 启动
        if (isStart) {
            // Clearing stopped lets the poll loop run; the command sends false with speed 0 and
            // incline 0, and polling begins one second later.
            stopped = false;
            BluetoothDeviceManager.getInstance().sendCommand(false, 0, 0);
            handler.postDelayed(pollRunnable, 1000);

            // 停止
        } else {
            // Stopped is set first and both loops are cancelled, so neither can resend. When
            // already idle the data is uploaded, otherwise the stop command is sent.
            if (idle) {
                stopped = true;
                handler.removeCallbacks(pollRunnable);
                handler.removeCallbacks(keepAliveRunnable);
                uploadSportData();
            } else {
                stopped = true;
                handler.removeCallbacks(pollRunnable);
                handler.removeCallbacks(keepAliveRunnable);
                BluetoothDeviceManager.getInstance().sendCommand(false, 0, 0);
            }
        }
    }

    @Override
    public void closeActivity() {
        finish();
    }

    // 退出界面
    @Override
    public void ensureFloatingAndExit() {
        // With overlay permission, a floating window is shown and the task goes to the background,
        // so the activity and its connection stay alive. Without it, only the permission request
        // is opened and the activity stays in front.
        if (FloatingPermissionCompat.get().check(this)) {
            BluetoothDeviceManager.getInstance().showFloatWindow();
            moveTaskToBack(true);
        } else {
            FloatingPermissionCompat.get().apply(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sends the task to the background instead of closing the activity, and super
        // is not called for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        // The lifecycle overrides only log and call super.
        Log.e("MainOn2", "onStart()");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        Log.e("MainOn2", "onRestart()");
        super.onRestart();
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
    protected void onDestroy() {
        Log.e("MainOn2", "onDestroy()");
        // Teardown order: destroyed is set so queued restarts exit; the player is stopped and set
        // to null so playAsset returns early; listening stops; the connection is released; stopped
        // and callback removal end both command loops; the recognizer is cancelled before it is
        // destroyed.
        super.onDestroy();
        destroyed = true;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer = null;
        }
        Log.e("Debug-E", "stopKaldi");
        handler.removeCallbacks(restartRunnable);
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
        releaseConnection();
        stopped = true;
        handler.removeCallbacks(pollRunnable);
        handler.removeCallbacks(keepAliveRunnable);
        handler.removeCallbacks(restartRunnable);
        if (speechRecognizer != null) {
            speechRecognizer.cancel();
            speechRecognizer.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // While connected, back keeps the session running behind a floating window; otherwise the
        // device manager is released, its heartbeat restarted and the activity closed.
        if(connected) {
            ensureFloatingAndExit();
        } else {
            BluetoothDeviceManager.getInstance().release();
            BluetoothDeviceManager.getInstance().startHeartbeat();
            finish();
        }
    }

    @Override
    public void onBack() {
        // Back requests from fragments follow the same rule as onBackPressed.
        if(connected) {
            ensureFloatingAndExit();
        } else {
            BluetoothDeviceManager.getInstance().release();
            BluetoothDeviceManager.getInstance().startHeartbeat();
            finish();
        }
    }

    // 动态权限申请返回
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the one used in initData; an empty result or a denial closes the
        // activity. A grant does nothing more, so voice starts only when switched on later.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            // 用户拒绝
            finish();
        }
    }


    @Override
    protected void refreshCurrentFragment() {
        // Each action is posted with runOnUiThread so it runs on the UI thread whatever thread
        // calls this; only fragments that exist and are not hidden are acted on.
        if(runRoomMapFragment != null && !runRoomMapFragment.isHidden()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runRoomMapFragment.openMoreFragment();
                }
            });
        }
        if(teamWaitFragment != null && !teamWaitFragment.isHidden()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    teamWaitFragment.enterRunRoom();
                }
            });
        }
    }
    @Override
    protected void handleMessageType(int type, String s) {
        // Messages reach only these two fragments, and only while they are visible.
        if(runRoomMapMoreFragment != null && !runRoomMapMoreFragment.isHidden()) {
            runRoomMapMoreFragment.handleMessage(type, s);
        }
        if(teamRunFragment != null && !teamRunFragment.isHidden()) {
            teamRunFragment.handleMessage(type, s);
        }
    }

    @Override
    public void onClick(View v) {
        // Left always shows the train-run screen. Right reopens the fragment recorded in tabMode
        // by the last switchFragment, passing an empty tag (nothing removed) or a null bundle,
        // which matters only if the fragment has to be created again.
        if(v.getId() == R.id.CommonTab_Left) {
            showTrainRun();
            viewUtils.setSelected(R.id.CommonTab_Left, true);
        } else if(v.getId() == R.id.CommonTab_Right) {
            if(tabMode == 1) {
                showRunRoom();
            } else if(tabMode == 2) {
                showRoomRun();
            } else if(tabMode == 3) {
                showRunRoomMap("");
            } else if(tabMode == 4) {
                showRunRoomMapMore(null);
            }else if(tabMode == 0) {
                showRunCheck(); // 打开 开始运动
            } else if(tabMode == 5) {
                showRealVideoCheck("");
            } else if(tabMode == 6) {
                showRealVideo(null);
            } else if(tabMode == 7) {
                showTeamWait(null);
            } else if(tabMode == 8) {
                showTeamRun(null);
            }
        }
    }

    // 隐藏已添加的Fragment，与 fragmentTag 相同的则移除
    protected void hideFragments(String fragmentTag) {
        // Adds to the caller's open transaction: every fragment that is found by tag and still
        // referenced is hidden and its tab deselected. RoomRun, RunRoomMapMore and RealVideo are
        // removed instead, and their fields nulled, when their tag is passed, so the next show
        // creates a fresh instance. A fragment added earlier in the same uncommitted transaction
        // is not yet found by tag, so it is not hidden here.
        if(fragmentTransaction != null) {
            if(fragmentManager.findFragmentByTag(TrainRunFragment.TAG) != null && trainRunFragment != null) {
                fragmentTransaction.hide(trainRunFragment);
                // The left tab is deselected whenever the train-run screen is hidden; the
                // right-tab show methods reselect their tab after committing.
                viewUtils.setSelected(R.id.CommonTab_Left, false);
            }
            if(fragmentManager.findFragmentByTag(RoomRunFragment.TAG) != null && roomRunFragment != null) {
                if(!TextUtils.isEmpty(fragmentTag) && RoomRunFragment.TAG.equals(fragmentTag)) {
                    fragmentTransaction.remove(roomRunFragment);
                    roomRunFragment = null;
                } else {
                    fragmentTransaction.hide(roomRunFragment);
                }
                viewUtils.setSelected(R.id.CommonTab_Right, false);
            }
            if(fragmentManager.findFragmentByTag(RunRoomFragment.TAG) != null && runRoomFragment != null) {
                fragmentTransaction.hide(runRoomFragment);
                viewUtils.setSelected(R.id.CommonTab_Right, false);
            }
            if(fragmentManager.findFragmentByTag(RunRoomMapFragment.TAG) != null && runRoomMapFragment != null) {
                fragmentTransaction.hide(runRoomMapFragment);
                viewUtils.setSelected(R.id.CommonTab_Right, false);
            }
            if(fragmentManager.findFragmentByTag(RunRoomMapMoreFragment.TAG) != null && runRoomMapMoreFragment != null) {
                if(!TextUtils.isEmpty(fragmentTag) && RunRoomMapMoreFragment.TAG.equals(fragmentTag)) {
                    fragmentTransaction.remove(runRoomMapMoreFragment);
                    this.runRoomMapMoreFragment = null;
                } else {
                    fragmentTransaction.hide(runRoomMapMoreFragment);
                }
                viewUtils.setSelected(R.id.CommonTab_Right, false);
            }
            if(fragmentManager.findFragmentByTag(RunCheckFragment.TAG) != null && runCheckFragment != null) {
                fragmentTransaction.hide(runCheckFragment);
                viewUtils.setSelected(R.id.CommonTab_Right, false);
            }
            if(fragmentManager.findFragmentByTag(RealVideoCheckFragment.TAG) != null && realVideoCheckFragment != null) {
                fragmentTransaction.hide(realVideoCheckFragment);
                viewUtils.setSelected(R.id.CommonTab_Right, false);
            }
            if(fragmentManager.findFragmentByTag(RealVideoFragment.TAG) != null && realVideoFragment != null) {
                if(!TextUtils.isEmpty(fragmentTag) && RealVideoFragment.TAG.equals(fragmentTag)) {
                    fragmentTransaction.remove(realVideoFragment);
                    realVideoFragment = null;
                } else {
                    fragmentTransaction.hide(realVideoFragment);
                }
                viewUtils.setSelected(R.id.CommonTab_Right, false);
            }
            if(fragmentManager.findFragmentByTag(TeamWaitFragment.TAG) != null && teamWaitFragment != null) {
                fragmentTransaction.hide(teamWaitFragment);
                viewUtils.setSelected(R.id.CommonTab_Right, false);
            }
            if(fragmentManager.findFragmentByTag(TeamRunFragment.TAG) != null && teamRunFragment != null) {
                fragmentTransaction.hide(teamRunFragment);
                viewUtils.setSelected(R.id.CommonTab_Right, false);
            }
        }
    }

    //-------------------------------------------------------------- Fragment 代码块 --------------------------------------------------------------//
    public void showTrainRun() {
        // Every show method follows the same order: begin a transaction, create and add the
        // fragment once under its tag, hide the others through hideFragments, show it, commit.
        // This one leaves tab selection to its callers.
        fragmentTransaction = fragmentManager.beginTransaction();
        if(trainRunFragment == null) {
            trainRunFragment = new TrainRunFragment();
            trainRunFragment.setListener(this);
            fragmentTransaction.add(R.id.contentView, trainRunFragment, TrainRunFragment.TAG);
        }
        hideFragments("");
        fragmentTransaction.show(trainRunFragment);
        fragmentTransaction.commit();

    }
    public void showRunCheck() {
        fragmentTransaction = fragmentManager.beginTransaction();
        if(runCheckFragment == null) {
            runCheckFragment = new RunCheckFragment();
            runCheckFragment.setNavigator(this);
            fragmentTransaction.add(R.id.contentView, runCheckFragment, RunCheckFragment.TAG);
        }
        hideFragments("");
        fragmentTransaction.show(runCheckFragment);
        fragmentTransaction.commit();
        // The right tab is selected after hideFragments, which deselects it.
        viewUtils.setSelected(R.id.CommonTab_Right, true);

    }
    public void showRoomRun() {
        fragmentTransaction = fragmentManager.beginTransaction();
        if(roomRunFragment == null) {
            roomRunFragment = new RoomRunFragment();
            roomRunFragment.setRunCallback(this);
            fragmentTransaction.add(R.id.contentView, roomRunFragment, RoomRunFragment.TAG);
        }
        hideFragments("");
        fragmentTransaction.show(roomRunFragment);
        fragmentTransaction.commit();
        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }
    /**
     * Reuses the existing instance when there is one, so fragment state survives switching away
     * and back.
     */
    public void showRunRoom() {
        fragmentTransaction = fragmentManager.beginTransaction();
        if(runRoomFragment == null) {
            runRoomFragment = new RunRoomFragment();
            runRoomFragment.setNavigator(this);
            fragmentTransaction.add(R.id.contentView, runRoomFragment, RunRoomFragment.TAG);
        }
        hideFragments("");
        fragmentTransaction.show(runRoomFragment);
        fragmentTransaction.commit();
        viewUtils.setSelected(R.id.CommonTab_Right, true);

    }
    /**
     * The tag is passed to hideFragments so the switch can also remove one of the removable
     * fragments.
     */
    public void showRunRoomMap(String fragmentTag) {
        fragmentTransaction = fragmentManager.beginTransaction();
        if(runRoomMapFragment == null) {
            runRoomMapFragment = new RunRoomMapFragment();
            runRoomMapFragment.setNavigator(this);
            fragmentTransaction.add(R.id.contentView, runRoomMapFragment, RunRoomMapFragment.TAG);
        }
        hideFragments(fragmentTag);
        fragmentTransaction.show(runRoomMapFragment);
        fragmentTransaction.commit();
        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }
    /**
     * The bundle is applied only when the fragment is created; reopening an existing instance
     * ignores a new bundle.
     */
    public void showRunRoomMapMore(Bundle bundle) {
        fragmentTransaction = fragmentManager.beginTransaction();
        if(runRoomMapMoreFragment == null) {
            runRoomMapMoreFragment = new RunRoomMapMoreFragment();
            runRoomMapMoreFragment.setArguments(bundle);
            runRoomMapMoreFragment.setListener(this);
            fragmentTransaction.add(R.id.contentView, runRoomMapMoreFragment, RunRoomMapMoreFragment.TAG);
        }
        hideFragments("");
        fragmentTransaction.show(runRoomMapMoreFragment);
        fragmentTransaction.commit();
        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }
    /**
     * As with the map-more screen, arguments take effect only on creation.
     */
    public void showRealVideo(Bundle bundle) {
        fragmentTransaction = fragmentManager.beginTransaction();
        if(realVideoFragment == null) {
            realVideoFragment = new RealVideoFragment();
            realVideoFragment.setArguments(bundle);
            realVideoFragment.setCallback(this);
            fragmentTransaction.add(R.id.contentView, realVideoFragment, RealVideoFragment.TAG);
        }
        hideFragments("");
        fragmentTransaction.show(realVideoFragment);
        fragmentTransaction.commit();
        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }

    /**
     * Like showRunRoomMap, forwards the tag so a fragment can be removed in the same transaction.
     */
    public void showRealVideoCheck(String fragmentTag) {
        fragmentTransaction = fragmentManager.beginTransaction();
        if(realVideoCheckFragment == null) {
            realVideoCheckFragment = new RealVideoCheckFragment();
            realVideoCheckFragment.setRunCallback(this);
            fragmentTransaction.add(R.id.contentView, realVideoCheckFragment, RealVideoCheckFragment.TAG);
        }
        hideFragments(fragmentTag);
        fragmentTransaction.show(realVideoCheckFragment);
        fragmentTransaction.commit();
        viewUtils.setSelected(R.id.CommonTab_Right, true);

    }
    /**
     * Team screens get their callback and arguments only on first creation.
     */
    public void showTeamWait(Bundle bundle) {
        fragmentTransaction = fragmentManager.beginTransaction();
        if(teamWaitFragment == null) {
            teamWaitFragment = new TeamWaitFragment();
            teamWaitFragment.setArguments(bundle);
            teamWaitFragment.setCallback(this);
            fragmentTransaction.add(R.id.contentView, teamWaitFragment, TeamWaitFragment.TAG);
        }
        hideFragments("");
        fragmentTransaction.show(teamWaitFragment);
        fragmentTransaction.commit();
        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }
    /**
     * Same creation rule as showTeamWait; onMessage feeds this fragment metrics while it exists.
     */
    public void showTeamRun(Bundle bundle) {
        fragmentTransaction = fragmentManager.beginTransaction();
        if(teamRunFragment == null) {
            teamRunFragment = new TeamRunFragment();
            teamRunFragment.setArguments(bundle);
            teamRunFragment.setCallback(this);
            fragmentTransaction.add(R.id.contentView, teamRunFragment, TeamRunFragment.TAG);
        }
        hideFragments("");
        fragmentTransaction.show(teamRunFragment);
        fragmentTransaction.commit();
        viewUtils.setSelected(R.id.CommonTab_Right, true);
    }

    /**
     * GONE removes both tabs from the layout rather than leaving empty space.
     */
    public void setTabsVisible(boolean visible) {
        if(visible) {
            viewUtils.getView(R.id.CommonTab_Left).setVisibility(View.VISIBLE);
            viewUtils.getView(R.id.CommonTab_Right).setVisibility(View.VISIBLE);
        } else {
            viewUtils.getView(R.id.CommonTab_Left).setVisibility(View.GONE);
            viewUtils.getView(R.id.CommonTab_Right).setVisibility(View.GONE);
        }
    }

    @Override
    public void switchFragment(String tag, String fragmentTag, Bundle bundle) {
        // Tabs are made visible first, then the mode is recorded for onClick before the fragment
        // is shown; the two team screens hide the tabs again. Only the map and video-check screens
        // use the tag, which names a fragment to remove. An unknown fragmentTag only makes the
        // tabs visible.
        setTabsVisible(true);
        if(RunRoomFragment.TAG.equals(fragmentTag)){
            tabMode = 1;
            showRunRoom();
        } else if(RoomRunFragment.TAG.equals(fragmentTag)) {
            tabMode = 2;
            showRoomRun();
        } else if(RunRoomMapFragment.TAG.equals(fragmentTag)) {
            tabMode = 3;
            showRunRoomMap(tag);
        } else if(RunRoomMapMoreFragment.TAG.equals(fragmentTag)) {
            tabMode = 4;
            showRunRoomMapMore(bundle);
        } else if(RunCheckFragment.TAG.equals(fragmentTag)) {
            tabMode = 0;
            showRunCheck();
        } else if(RealVideoCheckFragment.TAG.equals(fragmentTag)) {
            tabMode = 5;
            showRealVideoCheck(tag);
        } else if(RealVideoFragment.TAG.equals(fragmentTag)) {
            tabMode = 6;
            showRealVideo(bundle);
        } else if(TeamWaitFragment.TAG.equals(fragmentTag)) {
            tabMode = 7;
            setTabsVisible(false);
            showTeamWait(bundle);
        } else if(TeamRunFragment.TAG.equals(fragmentTag)) {
            tabMode = 8;
            setTabsVisible(false);
            showTeamRun(bundle);
        }
    }

    /*******************************************************************************/
    private boolean stopped;

    /**
     * While the device reports idle, this resends running with speed 10 and incline 0 every 3
     * seconds; once the device runs, it stops reposting. The stopped flag, set by switchRun(false)
     * and onDestroy, and finishing end it at once.
     */
    Runnable keepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) return;
            if (stopped) return;
            if (idle) {
                BluetoothDeviceManager.getInstance().sendCommand(true, 10, 0);
                handler.postDelayed(keepAliveRunnable, 3000);
            } else {
                handler.removeCallbacks(keepAliveRunnable);
            }
        }
    };

    @Override
    public void uploadSportData() {
        // Builds {"message":"sportdata","data":{...}} from the last status map. avg_speed is
        // distance divided by totalTime, times 36, truncated; for example, distance 500 and
        // totalTime 300 give 60. With totalTime 0 the float division makes Infinity, cast to
        // Integer.MAX_VALUE, or NaN, cast to 0, when distance is also 0.
        String macId = MapUtils.getString(this.deviceParams, "macId");
        String adv = MapUtils.getString(this.deviceParams, "macType");
        // The device ids are read before this check, but nothing is sent until a status report has
        // arrived.
        if (this.sportData == null) return;
        JSONObject json = new JSONObject();
        try {
            json.put("message", "sportdata");
            JSONObject data = new JSONObject();
            data.put("speed", MapUtils.getString(this.sportData, "speed"));
            data.put("avg_speed", (int) ((NumberUtils.toFloat(MapUtils.getString(this.sportData, "distance")) / NumberUtils.toInt(MapUtils.getString(this.sportData, "totalTime"))) * 36.0f));
            data.put("incline", MapUtils.getString(this.sportData, "incline"));
            data.put("sport_time", MapUtils.getString(this.sportData, "totalTime"));
            data.put("run_distance", MapUtils.getString(this.sportData, "distance"));
            data.put("burn_cal", MapUtils.getString(this.sportData, "kcal"));
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException above is only printed, and whatever was built is still sent; the result
        // goes through handleResult with an empty success callback.
        ApiClient.getInstance().uploadEquData("uploadEquData", macId, adv, json.toString(), result -> {
            ApiClient.getInstance().handleResult(result, response -> {
            });
        });
    }
    /**
     * Pointer capture changes are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
