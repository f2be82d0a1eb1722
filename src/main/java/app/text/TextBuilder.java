package app.text;

import android.os.Bundle;
import android.text.TextUtils;

import com.alnolin.train.bean.GameRoom;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.PrefsHelper;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.Map;

/**
 * Small text helpers shared by the screens: builders, preference and result comparisons, and
 * binding a value to a text view of a holder.
 */
public class TextBuilder {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    /**
     * sb with a and b appended, as text.
     */
    public static String concat(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    private static PrefsHelper prefs() {
        return ProjectContext.preferences != null ? ProjectContext.preferences : PrefsHelper.getInstance(ProjectContext.appContext);
    }

    /**
     * The stored preference key equals value.
     */
    public static boolean isPrefEqual(String key, String value) {
        return prefs().getString(key).equals(value);
    }

    public static boolean valueEquals(ApiResult result, String key, String value) {
        return MapUtils.getString(result.getResultMap(), key).equals(value);
    }

    public static boolean isEmptyValue(ApiResult result, String key) {
        return TextUtils.isEmpty(MapUtils.getString(result.getResultMap(), key));
    }

    public static void setTextFromField(ApiResult result, String key, CommonViewHolder holder, int id) {
        holder.setText(id, MapUtils.getString(result.getResultMap(), key));
    }

    public static void bindPrefText(String key, CommonViewHolder holder, int id) {
        holder.setText(id, prefs().getString(key));
    }

    /**
     * Shows the value under key followed by suffix, built in sb.
     */
    public static void setTextWithSuffix(Map map, String key, StringBuilder sb, String suffix, CommonViewHolder holder, int id) {
        holder.setText(id, sb.append(MapUtils.getString(map, key)).append(suffix).toString());
    }

    public static boolean isEmptyText(CommonViewHolder holder, int id) {
        return TextUtils.isEmpty(holder.getText(id));
    }

    public static String join(int number, String text) {
        return number + text;
    }

    public static Bundle createBundle(String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        return bundle;
    }

    /**
     * Fills a preset room: map drawable, name, city and route length in km.
     */
    public static void fillRoom(GameRoom room, int res, String name, String city, float distance) {
        room.setRes(res);
        room.setName(name);
        room.setCity(city);
        room.setDistance(distance);
    }

    // Other names the callers use for the members above.
    public static StringBuilder start(String text) { return newBuilder(text); }
    public static StringBuilder create(String text) { return newBuilder(text); }
    public static boolean isResultEqual(ApiResult result, String key, String value) { return valueEquals(result, key, value); }
    public static void bindText(ApiResult result, String key, CommonViewHolder holder, int id) { setTextFromField(result, key, holder, id); }
    public static void setResultText(ApiResult result, String key, CommonViewHolder holder, int id) { setTextFromField(result, key, holder, id); }
    public static void bindPref(String key, CommonViewHolder holder, int id) { bindPrefText(key, holder, id); }
}
