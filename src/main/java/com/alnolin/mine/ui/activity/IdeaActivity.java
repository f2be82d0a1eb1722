/*
 * Collects feedback text and an email address and submits them. The nav bar's left icon closes the
 * page. Its right text button submits only when both fields are non-empty, otherwise it toasts a
 * prompt for the first empty one. The request's result code is passed to
 * ToastUtils.showResultError.
 */
package com.alnolin.mine.ui.activity;

import android.text.TextUtils;
import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.ToastUtils;

public class IdeaActivity extends BaseActivity{

	private CommonNavBar navBar;
	
	@Override
	protected int setContentById() {
		return R.layout.activity_idea;
	}

	@Override
	protected void initView() {
		navBar=(CommonNavBar)viewUtils.getView(R.id.NavBar);
		navBar.setWhiteBarWithLeftIcon(R.drawable.select_common_return_black,getString(R.string.save),getString(R.string.IdeaActivity_text1));
		navBar.setRightTextColor(R.color.blue);
		navBar.setOnNavBarClick(btnType -> {
			if(btnType==CommonNavBar.NavBarButton.LEFT_FIRST){
				finish();
			}else if(btnType==CommonNavBar.NavBarButton.RIGHT_TEXT){
				String advise=viewUtils.getText(R.id.contentEt).toString();
				String email=viewUtils.getText(R.id.emailEt).toString();
				// Content is checked before email, so with both empty only the content prompt
				// appears.
				if(TextUtils.isEmpty(advise)){
					ToastUtils.showToast(ProjectContext.appContext,getString(R.string.IdeaActivity_text2));
				}else if(TextUtils.isEmpty(email)){
					ToastUtils.showToast(ProjectContext.appContext,getString(R.string.IdeaActivity_text3));
				}else {
					ApiClient.getInstance().submitFeedback( "submitIdea", advise, email, result -> ApiClient.getInstance().handleResult(result,resultCode-> ToastUtils.showResultError(resultCode)));

				}
			}
		});
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		
	}



}
