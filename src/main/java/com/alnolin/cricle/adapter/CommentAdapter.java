/*
 * Binds each comment row from a map: avatar, user name, time and content. Tapping the avatar opens
 * the poster's homepage unless the poster is the logged-in user. On the user's own comments,
 * tapping the content asks for confirmation and then deletes the comment through ApiClient,
 * removing the row on success.
 */
package com.alnolin.cricle.adapter;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.cricle.R;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;

import java.util.Map;

public class CommentAdapter extends LoadMoreAdapter {
    private Activity activity;
    public CommentAdapter(Activity activity) {
        super( activity, R.layout.adapter_comment );
        this.activity = activity;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        Map<String,Object> map = (Map<String, Object>) item;
        ImageLoader.loadDefaultImage( context, MapUtils.getString(map,"icon_url"),(ImageView)holder.getView( com.alnolin.commonbase.R.id.headIcon ) );
        holder.setText( R.id.nameTv, MapUtils.getString(map,"username") );
        // Does nothing for the user's own avatar; the id from login preferences is compared with
        // the row's "user_id".
        holder.setOnClickListener( R.id.headIcon, v -> {
             if(!LoginManager.getInstance().getPref("user_id").equals(MapUtils.getString(map,"user_id"))){
                 // An "istrainer" value of "1" opens the coach homepage, and any other value opens
                 // the regular one; both get the user id as "intent_string". The activity class is
                 // looked up by name, and a missing class surfaces as a NullPointerException.
                 if("1".equals(MapUtils.getString(map,"istrainer"))){
                     try {
                         context.startActivity( new Intent(context,Class.forName( "com.alnolin.mine.ui.activity.CoachHomepageActivity" ) ).putExtra( "intent_string"
                                 ,MapUtils.getString(map,"user_id") ) );
                     } catch (ClassNotFoundException e) {
                         throw new NullPointerException("Can not find LoginActivity");
                     }
                 }else {
                     try {
                         context.startActivity( new Intent(context,Class.forName( "com.alnolin.mine.ui.activity.HomepageActivity" ) ).putExtra( "intent_string"
                                 ,MapUtils.getString(map,"user_id") ) );
                     } catch (ClassNotFoundException e) {
                         throw new NullPointerException("Can not find LoginActivity");
                     }
                 }
             }
        } );
        holder.setText( R.id.timeTv, MapUtils.getString( map,"create_time") );
        String text = MapUtils.getString( map, "content");
        // Concatenating with "" makes a null content show as the text "null".
        holder.setText( R.id.contentTv,""+text);
        if(LoginManager.getInstance().getPref("user_id").equals(MapUtils.getString(map,"user_id"))){
               holder.setOnClickListener( R.id.contentTv, v -> {
                   DialogHelper.getInstance().showMessageDialog( activity, "确定删除这条评论吗？", context.getString( com.alnolin.commonbase.R.string.Cancel),context.getString( com.alnolin.commonbase.R.string.Confirm ) ,
                           (buttonAction -> {
                               // Only the right (Confirm) button deletes; the loading dialog stays
                               // up until the result is handled.
                               if (buttonAction ==  DialogHelper.ButtonAction.RIGHT) {
                                   DialogHelper.getInstance().showLoadingDialog( activity );
                                   ApiClient.getInstance().deleteComment( "delComment",MapUtils.getString( map,"comment_id" ),((result) -> {
                                       ApiClient.getInstance().handleResult( result,((value) -> {
                                           // The loading dialog is dismissed for every result
                                           // code, before the row is removed or the error is
                                           // toasted.
                                           DialogHelper.getInstance().dismissDialog();
                                           if(value== ResultCode.SUCCESS){
                                               remove( map );
                                           }else{
                                               ToastUtils.show(value);
                                           }
                                       }) );
                                   }) );

                               }
                           }) );
               } );
        }else{
            // Clears a delete listener that a recycled holder may still carry from an earlier
            // own-comment row.
            holder.getView( R.id.contentTv ).setOnClickListener( null );
        }
    }
}
