/*
 * Searches for coaches or students by phone number or name and lists the matches. The "intent_int"
 * extra, read in initView, sets the mode: 0 searches trainers into an AddCoachAdapter, and any
 * other value searches users into an AddStudentAdapter. initData relies on initView having run
 * first, because it uses the mode, the input field and the list view. A search starts when Enter
 * is pressed in the keyword field, and each successful response replaces the adapter's contents.
 */
package com.alnolin.mine.ui.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.mine.R;
import com.alnolin.mine.adapter.AddCoachAdapter;
import com.alnolin.mine.adapter.AddStudentAdapter;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

public class AddCoachStudentActivity extends BaseActivity {
    private CommonNavBar navBar;
    private EditText keywordInput;
    private ListView listView;
    private AddCoachAdapter coachAdapter;
    private AddStudentAdapter studentAdapter;
    /**
     * 0 means coach mode and any other value means student mode; it is set once in initView.
     */
    private int mode;

    @Override
    protected void initData() {
        keywordInput.setHint(mode == 0 ? "请输入教练的手机号或名字" : "请输入学员的手机号或名字");
        // Only the Enter key's ACTION_DOWN is handled and consumed; the matching ACTION_UP and all
        // other keys return false and pass through.
        keywordInput.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                // An empty keyword only shows the mode's hint as a toast; no request is sent.
                if (TextUtils.isEmpty(keywordInput.getText().toString())) {
                    String title = mode == 0 ? "请输入教练的手机号或名字" : "请输入学员的手机号或名字";
                    ToastUtils.show(ProjectContext.instance, title);
                } else {
                    showLoding();
                    if (mode == 0) {
                        ApiClient.getInstance().searchTrainer("seachCoach", keywordInput.getText().toString(), (result) -> {
                            ApiClient.getInstance().handleResult(result, (r) -> {
                                closeLoding();
                                if (r == ResultCode.SUCCESS) {
                                    // Clearing before adding makes each search replace the
                                    // previous results rather than append to them; coach matches
                                    // come from the response's "trainers" list.
                                    coachAdapter.clear();
                                    coachAdapter.addAll(MapUtils.getList(result.getResultMap(), "trainers"));
                                } else {
                                    ToastUtils.show(r);
                                }
                            });
                        });
                    } else {
                        // Student mode uses the same task id but reads its matches from the
                        // "users" list.
                        ApiClient.getInstance().searchUser("seachCoach", keywordInput.getText().toString(), (result) -> {
                            ApiClient.getInstance().handleResult(result, (r) -> {
                                closeLoding();
                                if (r == ResultCode.SUCCESS) {
                                    studentAdapter.clear();
                                    studentAdapter.addAll(MapUtils.getList(result.getResultMap(), "users"));
                                } else {
                                    ToastUtils.show(r);
                                }
                            });
                        });
                    }
                }
                return true;
            }
            return false;
        });
        // Only the adapter for the current mode is created, and the other stays null. The search
        // callbacks use the same mode test, so each one only touches the adapter that exists.
        if (mode == 0) {
            coachAdapter = new AddCoachAdapter(this);
            listView.setAdapter(coachAdapter);
        } else {
            studentAdapter = new AddStudentAdapter(this);
            listView.setAdapter(studentAdapter);
        }


    }

    @Override
    protected void initView() {
        // initData reads mode for the hint and the adapter choice, so it has to be set here.
        mode = getIntent().getIntExtra("intent_int", 0);
        navBar = viewUtils.getView(R.id.NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle(mode == 0 ? "添加教练" : "添加学员");
        keywordInput = viewUtils.getView(R.id.et_keyword);
        listView = viewUtils.getView(R.id.listView);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int setContentById() {
        return R.layout.activity_add_coach;
    }
}
