/*
 * Binds ConversationBase rows into a row layout chosen by the caller. getView reuses or inflates
 * the row, loads the avatar and sets the name, then fills the summary, time and unread badge only
 * when the layout contains those views. This lets layouts with and without them share the adapter.
 * Times arrive as seconds since the epoch and show as a clock time for today or as month-day
 * otherwise; a time of 0 leaves the field blank.
 */
package app.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.chat.message.ConversationBase;

import com.alnolin.commonbase.support.ImageLoader;
import com.tencent.qcloud.presentation.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Conversation rows: avatar, name, and where the row layout has them, summary, time and unread
 * badge (1..99 on point1, more shows time_more on point2).
 */
public class ConversationAdapter extends ArrayAdapter<ConversationBase> {

    /**
     * Inflated only when the list passes no recycled row; the same id is handed to ArrayAdapter.
     */
    private final int rowLayout;

    public ConversationAdapter(Context context, int rowLayout, List<ConversationBase> conversations) {
        super(context, rowLayout, conversations);
        this.rowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still shows the previous item's values, so every view below is set on
        // each call; the badge visibility is set both ways.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        ConversationBase item = getItem(position);
        ImageView avatar = row.findViewById(R.id.avatar);
        ImageLoader.loadHeadImage(getContext(), item.getAvatar(), avatar);
        ((TextView) row.findViewById(R.id.name)).setText(item.getName());
        // findViewById gives null when the layout lacks the view, and the null checks let smaller
        // layouts leave out summary, time and badge.
        TextView summary = row.findViewById(R.id.last_message);
        if (summary != null) {
            summary.setText(item.getLastMessageSummary());
        }
        TextView time = row.findViewById(R.id.message_time);
        if (time != null) {
            long seconds = item.getLastMessageTime();
            // 0 means no activity, so the field is blanked rather than formatting the epoch start.
            time.setText(seconds == 0 ? "" : formatTime(seconds));
        }
        TextView badge = row.findViewById(R.id.unread_num);
        if (badge != null) {
            long unread = item.getUnreadNum();
            // 0 or less hides the badge but keeps its space (INVISIBLE). 1..99 shows the number on
            // point1; 100 or more shows the time_more string on point2.
            if (unread <= 0) {
                badge.setVisibility(View.INVISIBLE);
            } else {
                badge.setVisibility(View.VISIBLE);
                if (unread > 99) {
                    badge.setBackgroundResource(R.drawable.point2);
                    badge.setText(getContext().getString(R.string.time_more));
                } else {
                    badge.setBackgroundResource(R.drawable.point1);
                    badge.setText(String.valueOf(unread));
                }
            }
        }
        return row;
    }

    /** "HH:mm" today, else "MM-dd". */
    private static String formatTime(long seconds) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        // Seconds times 1000 gives milliseconds. Today means the same YEAR and DAY_OF_YEAR in the
        // default time zone, so 23:59 yesterday shows as MM-dd.
        then.setTimeInMillis(seconds * 1000);
        boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(today ? "HH:mm" : "MM-dd", Locale.getDefault()).format(new Date(seconds * 1000));
    }
}
