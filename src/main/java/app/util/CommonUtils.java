/*
 * Static helpers for an Android app that also carries a few desktop AWT and Swing helpers. They
 * format durations and dates, hash strings, look up methods by reflection, and convert sp and dp
 * to pixels. They also query package, process, network, battery and keyguard state, process
 * bitmaps, load key stores and revocation lists, move Thrift objects to and from bytes, map
 * exceptions to numeric error codes, label health readings and validate login input. The class
 * holds only one constant and no mutable state, so each method stands alone. Several read the
 * app-wide context or settings from ProjectContext, which must be set before they run. A few call
 * one another: formatPace delegates, checkPhoneAndPassword calls checkPhone, and
 * copyAssetIfChanged hashes with md5Lower.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import client.lib.android.core.io.IoUtils;
import client.lib.android.core.log.LogUtils;
import client.lib.android.core.model.NotificationState;
import client.lib.android.core.reflect.ReflectUtils;
import client.lib.error.ServiceException;

import com.ralrolor.projectframe.FrameConfig;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.ToastUtils;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRL;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * Only static methods and one constant live here; nothing is cached between calls, so methods can
 * be called in any order.
 */
public class CommonUtils {
    /**
     * Compact unit string for a count of seconds. Under a minute it shows seconds, under an hour
     * minutes and seconds, and from an hour on hours and minutes with the seconds dropped.
     * Example: 125 gives "2m5s"; 3725 gives hours 1, remainder 125 / 60 = 2, so "1h2m". Zero and
     * negative input both give "0".
     */
    public static String formatDuration(int total) {
        String result = "";
        if (total > 0) {
            if (total < 60)
                result = total + "s";
            else if (total < 60 * 60) {
                int minutes = total / 60;
                result = minutes + "m" + (total - minutes * 60) + "s";
            } else {
                int hours = total / 3600;
                result = hours + "h" + ((total - hours * 3600) / 60) + "m";
            }
        } else {
            result = "0";
        }
        return result;
    }

    /**
     * Writes minutes followed by an apostrophe and seconds followed by a double quote, each padded
     * to two digits below an hour: 7 gives 00'07" and 75 gives 01'15". Negative input falls into
     * the first branch and is printed with its minus sign after the padding.
     */
    public static String formatDurationQuoted(int total) {
        String result = "";
        if (total < 10)
            result = "00'0" + total + "\"";
        else if (total < 60)
            result = "00'" + total + "\"";
            // 小于60分钟，mm:ss
        else if (total < 60 * 60) {
            int minutes = total / 60;
            int seconds = total - (minutes * 60);
            if (minutes < 10) {
                if (seconds < 10)
                    result = "0" + minutes + "'0" + seconds + "\"";
                else
                    result = "0" + minutes + "'" + seconds + "\"";
            } else {
                if (seconds < 10)
                    result = minutes + "'0" + seconds + "\"";
                else
                    result = minutes + "'" + seconds + "\"";
            }
        } else {
            // From an hour on the hours are computed only to choose a branch; no branch writes
            // them into the result. Example 3725: hours 1, minutes (3725 - 3600) / 60 = 2, seconds
            // 125 - 120 = 5.
            int hours = total / 3600;
            int minutes = (total - (hours * 3600)) / 60;
            int seconds = (total - (hours * 3600)) - (minutes * 60);
            if (hours < 10) {
                if (minutes < 10) {
                    if (seconds < 10)
                        result = "'0" + minutes + "'0" + seconds + "\"";
                    else
                        result = "\"0" + minutes + "'" + seconds + "\"";
                } else {
                    if (seconds < 10)
                        result = minutes + "'0" + seconds + "\"";
                    else
                        result = minutes + "'" + seconds + "\"";
                }
            } else {

                if (minutes < 10) {
                    if (seconds < 10)
                        result = minutes + "'0" + seconds + "\"";
                    else
                        result = minutes + "'" + seconds + "\"";
                } else {
                    if (seconds < 10)
                        result = minutes + "'0" + seconds + "\"";
                    else
                        result = minutes + "'" + seconds + "\"";
                }

            }

        }
        return result;
    }

    /**
     * Same as formatDuration, except that the hour case keeps the seconds: 3725 gives hours 1,
     * minutes 2, seconds 3725 - 3600 - 120 = 5, so "1h2m5s". Zero or negative input gives "0".
     */
    public static String formatDurationFull(int total) {

        String result = "";
        if (total > 0) {
            if (total < 60)
                result = total + "s";
            else if (total < 60 * 60) {
                int minutes = total / 60;
                result = minutes + "m" + (total - minutes * 60) + "s";
            } else {
                int hours = total / 3600;
                int minutes = (total - hours * 3600) / 60;
                result = hours + "h" + minutes + "m" + ((total - hours * 3600) - minutes * 60) + "s";
            }
        } else {
            result = "0";
        }
        return result;
    }


    /**
     * Whole minutes, truncated and without a unit: 59 gives "0" and 125 gives "2". Negative input
     * also gives "0".
     */
    public static String formatMinutes(int total) {
        String result = "";
        // 小于60s
        if (total < 60)
            result = "0";
        else {
            int minutes = total / 60;
            result = minutes + "";
        }
        return result;
    }


    /**
     * Two-digit mm:ss for less than an hour: 75 gives "01:15" and 600 gives "10:00". Anything from
     * 3600 on is clamped to "59:59" rather than wrapping past the hour.
     */
    public static String formatShortDuration(int total) {
        String result = "";
        if (total < 10)
            result = "00:0" + total;
        else if (total < 60)
            result = "00:" + total;
            // 小于60分钟，mm:ss
        else if (total < 60 * 60) {
            int minutes = total / 60;
            int seconds = total - (minutes * 60);
            if (minutes < 10) {
                if (seconds < 10)
                    result = "0" + minutes + ":0" + seconds;
                else
                    result = "0" + minutes + ":" + seconds;
            } else {
                if (seconds < 10)
                    result = "" + minutes + ":0" + seconds;
                else
                    result = "" + minutes + ":" + seconds;
            }
        } else {
            result = "59:59";
        }
        return result;
    }

    /**
     * mm:ss，超过一小时为 hh:mm:ss
     */
    public static String formatClockDuration(int total) {
        String result = "";
        if (total < 10)
            result = "00:0" + total;
        else if (total < 60)
            result = "00:" + total;
            // 小于60分钟，mm:ss
        else if (total < 60 * 60) {
            int minutes = total / 60;
            int seconds = total - (minutes * 60);
            if (minutes < 10) {
                if (seconds < 10)
                    result = "0" + minutes + ":0" + seconds;
                else
                    result = "0" + minutes + ":" + seconds;
            } else {
                if (seconds < 10)
                    result = "" + minutes + ":0" + seconds;
                else
                    result = "" + minutes + ":" + seconds;
            }
        } else {
            // From an hour on the result has three fields, with the hours zero-padded only below
            // 10. Example 3725: hours 1, minutes 2, seconds 5, giving "01:02:05"; 36000 gives
            // "10:00:00".
            int hours = total / 3600;
            int minutes = (total - (hours * 3600)) / 60;
            int seconds = (total - (hours * 3600)) - (minutes * 60);
            if (hours < 10) {
                if (minutes < 10) {
                    if (seconds < 10)
                        result = "0" + hours + ":0" + minutes + ":0" + seconds;
                    else
                        result = "0" + hours + ":0" + minutes + ":" + seconds;
                } else {
                    if (seconds < 10)
                        result = "0" + hours + ":" + minutes + ":0" + seconds;
                    else
                        result = "0" + hours + ":" + minutes + ":" + seconds;
                }
            } else {
                if (minutes < 10) {
                    if (seconds < 10)
                        result = hours + ":0" + minutes + ":0" + seconds;
                    else
                        result = hours + ":0" + minutes + ":" + seconds;
                } else {
                    if (seconds < 10)
                        result = hours + ":" + minutes + ":0" + seconds;
                    else
                        result = hours + ":" + minutes + ":" + seconds;
                }
            }
        }
        return result;
    }

    /**
     * Returns true when nothing has to be asked for. Below API 23 permissions are granted at
     * install time, so it returns at once. Otherwise it collects each permission not yet granted
     * and, if any remain, requests just those under requestCode and returns false. The user's
     * answer then arrives asynchronously in the activity's permission-result callback. A null or
     * empty permission list gives true.
     */
    public static boolean requestPermissionsIfNeeded(Activity context, int requestCode, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> needRequestPermission = new ArrayList<>();
        for (int i = 0; permissions != null && i < permissions.length; i++) {
            if (context.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermission.add(permissions[i]);
            }
        }
        if (needRequestPermission.size() != 0) {
            String[] permissionsArray = new String[needRequestPermission.size()];
            needRequestPermission.toArray(permissionsArray);
            context.requestPermissions(permissionsArray, requestCode);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 对字符串 string 加密，采用 MD5，结果为16进制的大写字符串
     */
    public static String md5Upper(String str) {
        // Hashes the UTF-8 bytes, falling back to the platform charset if UTF-8 is refused.
        // BigInteger with signum 1 reads the digest as positive, and %032X pads back the leading
        // zeros that a small value would lose, so the result is always 32 upper-case hex digits.
        // If MD5 is unavailable the input comes back unchanged; null gives an empty string.
        if (str != null) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] b;
                try {
                    b = str.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    b = str.getBytes();
                }

                md5.update(b);
                str = String.format("%1$032X", new BigInteger(1, md5.digest()));
            } catch (NoSuchAlgorithmException e) {
            }
            return str;
        }
        return "";
    }

    /**
     * Same scheme as md5Upper with SHA-1 and 40 hex digits. Null input gives null rather than an
     * empty string, so callers of the two methods must handle different results.
     */
    public static String sha1Upper(String str) {
        if (str != null) {
            try {
                MessageDigest sha1 = MessageDigest.getInstance("SHA1");
                byte[] b;
                try {
                    b = str.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    b = str.getBytes();
                }

                sha1.update(b);
                str = String.format("%1$040X", new BigInteger(1, sha1.digest()));
            } catch (NoSuchAlgorithmException e) {
            }
            return str;
        }
        return null;
    }


    /**
     * True for every state other than fully mounted, so mounted read-only also counts as
     * unavailable. It is also true when the state cannot be read and the call throws.
     */
    public static boolean isExternalStorageUnavailable() {
        try {
            return !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            logException(e);
            return true;
        }
    }

    /**
     * A fresh SimpleDateFormat per call means no formatter instance is shared between threads.
     * Output uses the default time zone and locale, so the same millis print differently on
     * devices set to other zones.
     */
    public static String formatDateMinute(long millSec) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        Date date = new Date(millSec);
        return format.format(date);
    }

    /**
     * Month and day only, in the default time zone; the year is dropped, so dates a year apart
     * print alike.
     */
    public static String formatMonthDay(long millSec) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        Date date = new Date(millSec);
        return format.format(date);
    }

    /**
     * Full timestamp to the second, in the default time zone.
     */
    public static String formatDateTime(long millSec) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(millSec);
        return format.format(date);
    }

    /**
     * Calendar date in the default time zone; the time of day is discarded.
     */
    public static String formatDate(long millSec) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(millSec);
        return format.format(date);
    }

    /**
     * Lowers only the first character, and leaves the name alone when its second character is
     * upper-case, so acronyms survive. "Name" gives "name", "URL" stays "URL", and "A" gives "a".
     * An empty string is returned as is.
     */
    public static String decapitalize(String name) {
        if (name == null)
            return null;
        if (name.length() == 0 || name.length() > 1 && Character.isUpperCase(name.charAt(1)))
            return name;
        char chars[] = name.toCharArray();
        chars[0] = Character.toLowerCase(chars[0]);
        return new String(chars);
    }

    /**
     * Removes a get, is or set prefix and decapitalizes the rest: "getName" gives "name",
     * "isActive" gives "active", "setURL" gives "URL". A bare "get" gives "". Any other name gives
     * null, and a null argument throws NullPointerException from startsWith.
     */
    public static String stripAccessorPrefix(String accessorName) {
        if (accessorName.startsWith("get"))
            return decapitalize(accessorName.substring(3));
        else if (accessorName.startsWith("is"))
            return decapitalize(accessorName.substring(2));
        else if (accessorName.startsWith("set"))
            return decapitalize(accessorName.substring(3));
        else
            return null;
    }

    /**
     * Walks from entityClass up through its superclasses, stopping before Object. In each class it
     * checks declared methods of any visibility that take no parameters and start with get or is,
     * and returns the first whose stripped name equals property. A subclass declaration is
     * therefore found before the one it overrides. Within one class getDeclaredMethods gives no
     * fixed order. Returns null when nothing matches.
     */
    public static Method findPropertyGetter(Class entityClass, String property) {
        Method result = null;

        Class superType = entityClass;

        while (superType != null && superType != Object.class) {

            Method[] methods = superType.getDeclaredMethods();

            for (Method method : methods) {
                String methodName = method.getName();
                if (method.getParameterTypes().length != 0)
                    continue;

                if (methodName.startsWith("get")) {
                    result = method;
                    String stripped = stripAccessorPrefix(methodName);
                    if (stripped.equals(property)) {
                        return result;
                    }
                } else if (methodName.startsWith("is")) {
                    result = method;
                    String stripped = stripAccessorPrefix(methodName);
                    if (stripped.equals(property)) {
                        return result;
                    }
                }
            }
            superType = superType.getSuperclass();
        }
        return null;
    }

    /**
     * Collects matching declared methods from type and each superclass except Object. An
     * overridden method annotated at both levels appears once per declaring class.
     * isAnnotationPresent only sees annotations retained at runtime.
     */
    public static List<Method> getMethodsAnnotatedWith(final Class type, final Class annotation) {
        List<Method> result = new ArrayList<>();

        Class superType = type;

        while (superType != null && superType != Object.class) {

            Method[] methods = superType.getDeclaredMethods();

            for (Method method : methods) {
                if (method.isAnnotationPresent(annotation))
                    result.add(method);
            }

            superType = superType.getSuperclass();
        }
        return result;
    }

    /**
     * Simple class name plus member name: a member bar of a.b.Foo gives "Foo.bar". A class with no
     * package keeps its whole name because lastIndexOf gives -1 + 1 = 0. A nested class keeps its
     * $ form, such as "Outer$Inner.bar".
     */
    public static String getMemberDisplayName(Member member) {
        String clsName = member.getDeclaringClass().getName();
        clsName = clsName.substring(clsName.lastIndexOf('.') + 1, clsName.length());
        return clsName + '.' + member.getName();
    }

    /**
     * Looks only for a method with no parameters, of any visibility, from type upward, stopping
     * before Object, so Object's own methods are never found. When no class declares it,
     * IllegalArgumentException names the starting class and the method.
     */
    public static Method findNoArgMethod(Class type, String methodName) {
        Class superType = type;
        while (superType != null && superType != Object.class) {
            try {
                return superType.getDeclaredMethod(methodName);
            } catch (NoSuchMethodException ignore) {
                // ignore
            }
            superType = superType.getSuperclass();
        }
        throw new IllegalArgumentException("No such method: " + type.getName() + '.'
                + methodName);

    }

    /**
     * Unwraps reflection errors for the caller. A bad argument or target becomes an
     * IllegalArgumentException whose message names the method, the runtime classes of the
     * arguments and the target class, with the original as its cause. IllegalAccessException
     * passes through as the declared Exception.
     */
    public static Object invokeMethod(final Method method, final Object target, Object... args)
            throws Exception {
        try {
            return method.invoke(target, args);
        } catch (IllegalArgumentException e) {
            String errorDescription = "Could not invoke method by reflection: "
                    + getMemberDisplayName(method);

            if (args != null && args.length > 0) {
                String argListStr;
                if (args.length == 0) {
                    argListStr = "";
                } else {
                    StringBuilder argListStrBuf = new StringBuilder();
                    for (Object arg : args) {
                        argListStrBuf.append(", ");
                        if (arg == null) {
                            argListStrBuf.append("null");
                        } else {
                            argListStrBuf.append(arg.getClass().getName());
                        }
                    }
                    // Each argument was preceded by ", ", so dropping the first two characters
                    // leaves a clean list. Example: arguments "x" and null give ",
                    // java.lang.String, null", which becomes "java.lang.String, null".
                    argListStr = argListStrBuf.substring(2);
                }
                errorDescription += " with parameters: (" + argListStr + ')';
            }

            errorDescription += " on: " + target.getClass().getName();

            throw new IllegalArgumentException(errorDescription, e);
        } catch (InvocationTargetException e) {
            // The method's own exception is rethrown as is, so callers see what the invoked code
            // threw. An Error stays wrapped in the InvocationTargetException.
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw e;
        }
    }

    /**
     * Follows getCause until it runs out and returns the last throwable reached, so a throwable
     * with no cause is its own root. Null input is rejected up front.
     */
    public static Throwable getRootCause(Throwable t) throws IllegalArgumentException {
        if (t == null) {
            throw new IllegalArgumentException("Cannot unwrap null throwable");
        }

        Throwable root = t;
        Throwable cause = t;
        while (cause != null) {
            root = cause;
            cause = cause.getCause();
        }

        return root;
    }

    /**
     * scaledDensity includes the user's font-size setting. Adding 0.5 before the int cast rounds
     * to the nearest pixel: 14 sp at 2.75 gives 38.5 + 0.5 = 39. Uses ProjectContext.appContext,
     * so that field must be set before the first call.
     */
    public static int spToPxStatic(float value) {
        final float fontScale = ProjectContext.appContext.getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (value * fontScale + 0.5f);
    }

    /**
     * sp转换px
     */
    public static int spToPx(Context context, float value) {
        // Same rounding as spToPxStatic, but the metrics come from the given context's
        // application.
        final float fontScale = context.getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (value * fontScale + 0.5f);
    }

    /**
     * applyDimension multiplies by density and the cast truncates instead of rounding: 10 dp at
     * density 2.625 gives 26.25, so 26. The sp helpers round, so the same number can differ by a
     * pixel between the two.
     */
    public static int dpToPxStatic(float value) {
        DisplayMetrics metric = ProjectContext.appContext.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                metric);
    }

    /**
     * dp转换px
     */
    public static int dpToPx(Context context, float value) {
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                metric);
    }


    /**
     * Each of the five flag readers here returns the boolean stored under its own key in
     * ProjectContext.settings. What a missing key yields is up to that settings object.
     */
    public static boolean isQqEnabled() {
        return ProjectContext.settings.getBoolean("WearFit_QQ");
    }

    public static boolean isWechatEnabled() {
        return ProjectContext.settings.getBoolean("WearFit_wechat");
    }

    public static boolean isJwEnabled() {
        return ProjectContext.settings.getBoolean("WearFit_JW");
    }

    public static boolean isCallEnabled() {
        return ProjectContext.settings.getBoolean("WearFit_Call");
    }

    public static boolean isMessageEnabled() {
        return ProjectContext.settings.getBoolean("WearFit_Message");
    }

    /**
     * On API 24 and up it reads the first entry of the user's locale list, and on older versions
     * the default locale. Only the exact forms "zh-CN" and "zh-TW" match, so "zh-HK", or Chinese
     * with an empty country ("zh-"), gives false.
     */
    public static boolean isChineseLocale() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage() + "-" + locale.getCountry();
        return language != null && (language.trim().equals("zh-CN") || language.trim().equals("zh-TW"));
    }


    /**
     * Linear scan over every installed package, comparing names exactly. On newer platform
     * versions the list holds only packages visible to this app, so a package hidden from it reads
     * as not installed.
     */
    public static boolean isPackageInstalled(Context context, String pkg_name) {
        List<PackageInfo> pinfo = context.getApplicationContext().getPackageManager().getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals(pkg_name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 签名与内置证书一致时返回 true
     */
    public static boolean isExpectedSignature(Signature[] signatures) {
        // Compares the given signatures against one embedded certificate, taking both sides as
        // sets: order and duplicates don't matter, but an extra signer makes the sets differ and
        // gives false. Null input records -1 and any exception gives false. Only the internal code
        // 0 counts as a match.
        int result;
        try {
            Signature[] expected = {new Signature("3082028b308201f4a00302010202044baf2eea300d06092a864886f70d0101050500308189310b300906035504061302434e310f300d06035504080c06e58c97e4baac3112301006035504070c09e58c97e4baace5b882312d302b060355040a0c24e58c97e4baace5b08fe7b1b3e7a791e68a80e69c89e99990e8b4a3e4bbbbe585ace58fb831123010060355040b0c09e8bdafe4bbb6e983a83112301006035504030c09e7aea1e79086e59198301e170d3130303332383130323635305a170d3335303332323130323635305a308189310b300906035504061302434e310f300d06035504080c06e58c97e4baac3112301006035504070c09e58c97e4baace5b882312d302b060355040a0c24e58c97e4baace5b08fe7b1b3e7a791e68a80e69c89e99990e8b4a3e4bbbbe585ace58fb831123010060355040b0c09e8bdafe4bbb6e983a83112301006035504030c09e7aea1e79086e5919830819f300d06092a864886f70d010101050003818d00308189028181008b0a35791ef2ed5107f6e8cbe3b74ee308a98b4f777b1c7dd7f63578f0bf788bff1c4e3900a8eed13b5b4763c22bbf6f9404e7bf91c555171756cce2cced01b99e265d74ffa77bd58a6a87f442c766758953282d6868a700f34bfc07c4389d6da3ab4cb2b8219c7f7d65837f69559dec82981472b9c57560edf693a510ebfcbf0203010001300d06092a864886f70d0101050500038181008b0562dee241538b22b53e12e5a0adcf5ade76470591256a41bde1bf6d5bcf3ed125114cb509df6d747a291a73093bd7068dc3640d2ab18a9b44626484a7b10020e0a59df1535983b582b3230d422cdea1feeedb16e9c838e2e1957ffc72e84bc83febbb97706ae2e190dab9d6483a353abcedd531398742ebdac12661f447ab")};
            if (signatures == null) {
                result = -1;
            } else {
                HashSet<Signature> actualSet = new HashSet<>();
                for (Signature signature : signatures) {
                    actualSet.add(signature);
                }
                HashSet<Signature> expectedSet = new HashSet<>();
                for (Signature signature : expected) {
                    expectedSet.add(signature);
                }
                result = actualSet.equals(expectedSet) ? 0 : -3;
            }
        } catch (Exception e) {
            return false;
        }
        return result == 0;
    }

    /**
     * The string is taken as a local path when such a file exists, and otherwise opened as a URL.
     * Every X.509 CRL in the stream is parsed, the stream is closed on success and on failure, and
     * parse or I/O errors reach the caller. A null URI gives null without touching any source.
     */
    @SuppressWarnings("unchecked")
    public static Collection<? extends CRL> loadCrlCollection(String crlUri) throws Exception {
        Collection<? extends CRL> crlCol = null;
        InputStream is = null;
        if (crlUri != null) {
            try {
                is = new File(crlUri).exists() ? new FileInputStream(crlUri) : new URL(crlUri).openStream();
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                crlCol = factory.generateCRLs(is);
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        }

        return crlCol;
    }


    /**
     * A supplied stream wins over the URI, which is resolved like loadCrlCollection's. The stream
     * is closed in the finally block even when the caller supplied it, so ownership passes to this
     * method. A provider is used only when named. With no password, null is handed to load. If
     * both sources are null the method returns null without error.
     */
    public static KeyStore loadKeyStore(InputStream keyStore, String keyStoreUri,
                                        String keyStoreType, String keyStoreProvider, String keyStorePwd)
            throws Exception {
        KeyStore ks = null;
        if (keyStore != null || keyStoreUri != null) {
            char keyPassArray[] = null;
            try {
                if (keyStore == null) {
                    keyStore = new File(keyStoreUri).exists() ? new FileInputStream(keyStoreUri) : new URL(keyStoreUri).openStream();
                }

                if (keyStoreProvider != null)
                    ks = KeyStore.getInstance(keyStoreType, keyStoreProvider);
                else
                    ks = KeyStore.getInstance(keyStoreType);

                ks.load(keyStore, (keyStorePwd != null) ? keyStorePwd.toCharArray() : keyPassArray);
            } finally {
                if (keyStore != null) {
                    keyStore.close();
                }
            }
        }

        return ks;
    }

    /**
     * The decor view's window token is enough for the input method service. peekDecorView returns
     * null before the window has a decor, and then nothing is done.
     */
    public static void hideKeyboard(final Activity context) {
        if (context == null)
            return;

        View currentFocus = context.getWindow().peekDecorView();

        if (currentFocus != null) {
            InputMethodManager im = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            im.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * A format string that doesn't fit its arguments throws from String.format before anything is
     * logged.
     */
    public static void logDebug(String format, Object... args) {
        Log.d("Debug-D", String.format(format, args));
    }

    /**
     * Stack traces print only when FrameConfig.debug is set. Otherwise the exception is dropped
     * silently, so failures in the many methods that route through here leave no trace in release
     * builds.
     */
    public static void logException(Exception e) {
        if (FrameConfig.debug) {
            if (e != null)
                e.printStackTrace();
        }
    }

    /**
     * Reduces a reflective Type to a Class: a parameterized List<String> gives List, and a generic
     * array such as List<String>[] gives List[]. The array class is obtained by making a
     * zero-length array of the component. Type variables and wildcards give null, and so does an
     * array of them.
     */
    public static Class<?> getRawClass(final Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            return getRawClass(((ParameterizedType) type).getRawType());
        } else if (type instanceof GenericArrayType) {
            final Class<?> component = getRawClass((((GenericArrayType) type)
                    .getGenericComponentType()));
            return (component != null) ? Array.newInstance(component, 0).getClass() : null;
        } else {
            return null;

        }
    }

    @SuppressWarnings("unchecked")
    public static <T> boolean isCollectionEmpty(Collection<T> col) {
        return col == null || col.isEmpty();
    }

    public static <T extends org.apache.thrift.TBase<T, ?>> void deserializeThrift(T object, byte[] message) {
        try {
            if (message == null) {
                throw new TException("the message byte is empty.");
            }

            // The four arguments are strict read, strict write, a string length limit and a
            // container length limit. Limiting strings to the message length costs nothing, since
            // no encoded string can be longer than the whole message, and -1 leaves container
            // sizes unlimited. The bytes are read with the binary protocol into the object passed
            // in, which is filled in place.
            TDeserializer tDeserializer = new TDeserializer(new TBinaryProtocol.Factory(true, true, message.length, -1));
            tDeserializer.deserialize(object, message);
        } catch (Throwable t) {
            // Every throwable, including the TException raised above for a null message, reaches the
            // caller unchanged and undeclared rather than wrapped.
            throw sneakyThrow(t);
        }
    }

    /**
     * Null input, or a TException during serialization, gives null.
     */
    public static <T extends org.apache.thrift.TBase<T, ?>> byte[] toThriftBytes(T object) {
        TSerializer tSerializer;
        if (object == null) {
            return null;
        }
        try {
            // Encodes with the compact protocol into a new byte array. A fresh serializer per call
            // keeps no state between calls.
            tSerializer = new TSerializer(new org.apache.thrift.protocol.TCompactProtocol.Factory());
            return tSerializer.serialize(object);
        } catch (TException e) {
            LogUtils.error(
                    "convertThriftObjectToBytes catch TException.", e);
        }
        return null;
    }

    /**
     * The flag only adds configuration data, which versionName doesn't need. Any failure,
     * including an unknown package, is logged and gives "1.0".
     */
    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            logException(e);
        }

        return info != null ? info.versionName : "1.0";
    }

    /**
     * Same lookup as getVersionName; an unknown package or any other failure gives 0.
     */
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            logException(e);
        }

        return info != null ? info.versionCode : 0;
    }

    /**
     * 获取本应用的 PackageInfo，失败时返回空的 PackageInfo
     */
    public static PackageInfo getOwnPackageInfo(Context context) {
        // Returns a blank PackageInfo rather than null, so callers can read fields without a null
        // check; in that case its strings are null and its numbers 0.
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            logException(e);
            info = null;
        }
        return info == null ? new PackageInfo() : info;
    }

    /**
     * Reads the resource id of status_bar_height from the platform's internal dimension class by
     * reflection, then resolves it to pixels with this context's resources. Any failure, such as
     * the class being hidden on this platform, prints the trace and gives 0.
     */
    public static int getStatusBarHeight(Context mContext) {
        int statusBarHeight = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusBarHeight = mContext.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Matches the pid against running app processes and returns that process's name, or null when
     * no process has it.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context
                .getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = manager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            try {

                if (procInfo.pid == pid) {
                    return procInfo.processName;
                }
            } catch (Exception e) {
                logException(e);
            }
        }
        return null;
    }

    /**
     * Compares this app's package with the package of the top activity in the most recent task. If
     * the task query throws or yields nothing, topPkgName stays null and the result is false.
     */
    @SuppressWarnings("rawtypes")
    public static boolean isAppInForeground(Context context) {
        String pkgName = context.getPackageName();
        String topPkgName = null;
        try {
            List tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                    .getRunningTasks(1);
            if (!isCollectionEmpty(tasks) && tasks.get(0) != null
                    && ((ActivityManager.RunningTaskInfo) tasks.get(0)).topActivity != null) {
                topPkgName = ((ActivityManager.RunningTaskInfo) tasks.get(0)).topActivity.getPackageName();
            }
        } catch (Throwable localThrowable) {
            // treated as not in foreground
        }
        if (TextUtils.equals(pkgName, topPkgName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Packs three facts into one number. The base is the notification state's value. 4 is added
     * while the battery is charging or full, and 8 while the keyguard restricts input; a locked,
     * charging device with base v gives v + 12. The notification op code and check are reached by
     * reflection, and any failure leaves the state UNKNOWN.
     */
    public static short getNotificationFlags(Context context, String pkgName) {

        NotificationState enable = NotificationState.UNKNOWN;
        if (context != null && !TextUtils.isEmpty(pkgName)) {
            try {
                Integer op = (Integer) ReflectUtils.getStaticFieldValue(AppOpsManager.class, "OP_POST_NOTIFICATION");
                if (op == null) {
                    enable = NotificationState.UNKNOWN;
                } else {
                    ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkgName, 0);
                    Integer value = (Integer) ReflectUtils.invokeMethod(
                            (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE),
                            "checkOpNoThrow", op, appInfo.uid, pkgName);
                    enable = (value != null && value == AppOpsManager.MODE_ALLOWED) ? NotificationState.ALLOWED : NotificationState.NOT_ALLOWED;
                }
            } catch (Throwable e) {
                enable = NotificationState.UNKNOWN;
            }
        }
        int result = enable.getValue();
        // Registering a null receiver for this sticky broadcast registers nothing; it only returns
        // the last battery intent, which is read once here.
        Intent batteryIntent = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
        if (isCharging) {
            result += 4;
        }
        KeyguardManager keyguard = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguard.inKeyguardRestrictedInputMode()) {
            result += 8;
        }

        return (short) result;
    }

    /**
     * 获取屏幕宽度
     *
     * @param context Context
     * @return 屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        // Width in pixels of the current display metrics, so it swaps with height when the device
        // rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕方向
     *
     * @param context Context
     * @return 屏幕方向
     */
    public static int getScreenOrientation(Context context) {
        // Compares the default display's width and height: equal sides give ORIENTATION_SQUARE, a
        // narrower width gives portrait, anything else landscape.
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();

        if (display.getWidth() == display.getHeight()) {
            return Configuration.ORIENTATION_SQUARE;
        } else {
            if (display.getWidth() < display.getHeight()) {
                return Configuration.ORIENTATION_PORTRAIT;
            } else {
                return Configuration.ORIENTATION_LANDSCAPE;
            }
        }
    }

    /**
     * 选择图片
     */
    public static void openImagePicker(Activity activity, int requestCode) {
        // CATEGORY_OPENABLE limits the choice to content that can be opened as a stream. The
        // picked image's URI comes back in the activity's result callback under requestCode.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), requestCode);
    }

    /**
     * 缩放图片到指定宽高
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        // Each axis is scaled on its own, so the aspect ratio is not kept: 200x100 to 100x100
        // gives factors 0.5 and 1.0. The final true turns on filtering for smoother output. The
        // source bitmap is left as it is.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Log.e("width", "width:" + width);
        Log.e("height", "height:" + height);
// 计算缩放比例
        float scaleWidth = ((float) w) / width;
        float scaleHeight = ((float) h) / height;
// 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
// 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * 裁剪为圆形图片（以宽度为直径）
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // The output is square with side equal to the bitmap's width. The circle is drawn first,
        // and SRC_IN then keeps bitmap pixels only where the circle is opaque. The bitmap is drawn
        // unscaled at the origin, so any height beyond the width is cut off. radius uses integer
        // division, so a width of 101 gives 50.
        int width = bitmap.getWidth();
        Bitmap output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        float radius = width / 2;
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
        return output;
    }

    /**
     * 压缩为png图片并保存，压缩到不超过maxSize
     *
     * @param maxSize // 最大大小 kb
     */
    public static String saveBitmapCompressed(Bitmap bitmap, String bitPath, int maxSize) {
        // Sizes are measured in whole KB, truncated. The loop recompresses with quality lowered by
        // 10 until the size is at most maxSize or quality reaches 0, so at most ten retries follow
        // the first pass. The bytes are written once at the end. The path is returned on success
        // and "" on failure.
        String fileName = "";
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;// 设置压缩比例及大小
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
        long sizeDiff1024 = baos.toByteArray().length / 1024;
        while (sizeDiff1024 > maxSize && quality > 0) {
            Log.d("Debug-D", "当前大小：" + (baos.toByteArray().length / 1024));
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
            sizeDiff1024 = baos.toByteArray().length / 1024;
        }
        try {
            try {
                fos = new FileOutputStream(bitPath);
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
                fileName = bitPath;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } finally {
            IoUtils.closeQuietly(fos);
        }
        return fileName;
    }

    /**
     * Centres the window on the primary screen and clamps negative offsets to 0, so a window
     * larger than the screen is pinned to the top-left. Example: screen 1920x1080 and window
     * 800x600 give (560, 240).
     */
    public static Window centerWindowOnScreen(Window window) {
        Dimension size = window.getSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (screenSize.width - size.width) / 2;
        int y = (screenSize.height - size.height) / 2;
        window.setLocation(x < 0 ? 0 : x, y < 0 ? 0 : y);
        return window;
    }

    /**
     * Centres window on the centre of centerOn, with no clamping, so the result can be off screen.
     * Example: reference at (100, 100) sized 400x300 has centre (300, 250); a 200x100 window goes
     * to (200, 200). Fractions are truncated by the int cast.
     */
    public static Window centerWindowOn(Window window, Window centerOn) {
        double referenceX = centerOn.getX();
        double referenceY = centerOn.getY();
        double referenceHalfWidth = centerOn.getSize().getWidth() / 2;
        double referenceHalfHeight = centerOn.getSize().getHeight() / 2;
        double referenceCenterX = referenceX + referenceHalfWidth;
        double referenceCenterY = referenceY + referenceHalfHeight;

        double threadHalfWidth = window.getSize().getWidth() / 2;
        double threadHalfHeight = window.getSize().getHeight() / 2;
        double threadX = referenceCenterX - threadHalfWidth;
        double threadY = referenceCenterY - threadHalfHeight;
        window.setLocation((int) threadX, (int) threadY);

        return window;
    }

    /**
     * Class.getResource resolves a path relative to the class's package unless it starts with "/".
     * A missing resource throws instead of producing an empty icon.
     */
    public static ImageIcon getImageIcon(Class type, String path, String description) {
        URL resource = type.getResource(path);
        if (resource == null) {
            throw new RuntimeException("Couldn't find image icon on path: " + path);
        }
        return new ImageIcon(resource, description);
    }

    public static ImageIcon loadImageIcon(Class type, String path) {
        return getImageIcon(type, path, null);
    }

    /**
     * A null collection gives null, an empty one "", and a single element its toString. Null
     * elements add nothing, but the delimiter around them is still written: a, null, b with ","
     * gives "a,,b". A null delimiter concatenates directly.
     */
    public static String join(final Collection<?> col, final String delimiter) {
        if (col == null) {
            return null;
        }

        String joinedString = null;

        Iterator<?> iter = col.iterator();

        if (iter != null) {
            if (!iter.hasNext()) {
                return "";
            }

            Object first = iter.next();
            if (!iter.hasNext()) {
                return first.toString();
            }

            StringBuffer buf = new StringBuffer(256);
            if (first != null) {
                buf.append(first);
            }

            while (iter.hasNext()) {
                if (delimiter != null) {
                    buf.append(delimiter);
                }
                Object obj = iter.next();
                if (obj != null) {
                    buf.append(obj);
                }
            }
            joinedString = buf.toString();
        }
        return joinedString;
    }

    /**
     * Hashes the platform-default bytes, unlike md5Upper, which prefers UTF-8, so non-ASCII input
     * may hash differently between the two. Each byte is shifted into 0..255 and padded to two
     * lower-case hex digits: -1 gives "ff" and 5 gives "05".
     */
    public static String md5Hex(String string) {
        String result = "";
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(string.getBytes());
            byte[] intstr = md5.digest();
            StringBuilder buf = new StringBuilder();
            for (byte b : intstr) {
                int i = (int) b;
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            result = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            logException(e);
        }

        return result;
    }

    /**
     * MD5，结果为16进制的小写字符串，失败时返回空串
     */
    public static String md5Lower(byte[] bytes) {
        // Formats with %032X to keep leading zeros, then lowercases. Any exception, including null
        // input, leaves the result "", which lowercases to "".
        String result = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);
            result = String.format("%1$032X", new BigInteger(1, md5.digest()));
        } catch (Exception e) {
            // fall through with empty result
        }
        return result.toLowerCase();
    }

    /**
     * 把 assets 中的文件复制到目标路径，内容未变（MD5相同）时不复制
     *
     * @return 是否写入了文件
     */
    public static boolean copyAssetIfChanged(Context context, String assetName, String targetPath) {
        // Reads the whole asset into memory. If the target exists, its MD5 is compared with the
        // asset's, and a non-empty match returns false without writing. Otherwise the target is
        // overwritten. Parent directories are not created, so a missing directory makes the write
        // throw and the method return false. Every stream opened is closed in the finally block,
        // including on the early return.
        InputStream assetStream = null;
        InputStream existingStream = null;
        FileOutputStream outputStream = null;
        try {
            assetStream = context.getAssets().open(assetName);
            byte[] assetBytes = IoUtils.readBytes(assetStream);
            File file = new File(targetPath);
            if (file.exists()) {
                existingStream = new FileInputStream(file);
                String existingMd5 = md5Lower(IoUtils.readBytes(existingStream));
                String assetMd5 = md5Lower(assetBytes);
                if (!TextUtils.isEmpty(existingMd5) && existingMd5.equals(assetMd5)) {
                    return false;
                }
            }
            outputStream = new FileOutputStream(file);
            outputStream.write(assetBytes);
            outputStream.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (assetStream != null) {
                try {
                    assetStream.close();
                } catch (IOException ignored) {
                }
            }
            if (existingStream != null) {
                try {
                    existingStream.close();
                } catch (IOException ignored) {
                }
            }
            IoUtils.closeQuietly(outputStream);
        }
    }

    /**
     * 根据异常获取错误码
     */
    public static int getErrorCode(Throwable e) {
        // A ServiceException with an inner exception is classified by that inner exception, and
        // the message comes from its cause when it has one. SocketException messages are matched
        // in order and the first match wins; for example "connect failed: ECONNREFUSED (Connection
        // refused)" gives 103. A ServiceException whose unwrapped exception matches no network
        // type gives 399, and anything else gives 0.
        int errorCode = 0;
        boolean isServiceException = e instanceof ServiceException;
        if (isServiceException) {
            ServiceException sre = (ServiceException) e;
            if (sre.getInnerException() != null)
                e = ((ServiceException) e).getInnerException();
        }
        String errorMsg = e.getMessage();
        if (e.getCause() != null)
            errorMsg = e.getCause().getMessage();

        if (e instanceof SocketTimeoutException)
            errorCode = 105;
        else if (e instanceof SocketException) {
            if (errorMsg.indexOf("Network is unreachable") != -1)
                errorCode = 102;
            else if (errorMsg.indexOf("Connection refused") != -1)
                errorCode = 103;
            else if ((errorMsg.indexOf("Connection timed out") != -1))
                errorCode = 105;
            else if (errorMsg.endsWith("EACCES (Permission denied)"))
                errorCode = 101;
            else if (errorMsg.indexOf("Connection reset by peer") != -1)
                errorCode = 109;
            else if (errorMsg.indexOf("Broken pipe") != -1)
                errorCode = 110;
            else if (errorMsg.indexOf("No route to host") != -1)
                errorCode = 104;
            else if (errorMsg.endsWith("EINVAL (Invalid argument)"))
                errorCode = 106;
            else
                errorCode = 199;
        } else if (e instanceof UnknownHostException)
            errorCode = 107;
        else if (isServiceException)
            errorCode = 399;

        return errorCode;
    }

    /**
     * 判断网络连接是否已开
     * true 已打开
     * false 未打开
     */
    public static boolean isNetworkConnected(Context context) {
        // Looks only at the active network, which must report both isConnected and the CONNECTED
        // state. No service or no active network gives false. The query needs the network-state
        // permission.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isConnected() && mNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
            }
        }
        return false;
    }

    /**
     * 生成长度为@length的随机大小写字符和数字
     */
    public static String randomAlphanumeric(int length) {
        // nextInt(62) gives an index from 0 to 61, which covers each of the 62 letters and digits
        // once. Zero or negative length gives "".
        Random random = new Random();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            buffer.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(62)));
        }
        return buffer.toString();
    }

    /**
     * Calls the platform's hidden property getter by reflection. If it can't be reached or
     * invoked, the trace is printed and defaultValue is returned.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Class clz = Class.forName("android.os.SystemProperties");
            Method mtd = clz.getMethod("get", String.class, String.class);
            String value = (String) mtd.invoke(null, key, defaultValue);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Replaces every handler on the root java.util.logging logger, which affects all loggers that
     * pass records up to it. Null entries are skipped, and calling with no handlers just removes
     * them all.
     */
    public static void setLogHandlers(Handler... handlers) {
        final Logger logger = LogManager.getLogManager().getLogger("");
        final Handler[] globalHandlers = logger.getHandlers();
        for (Handler handler : globalHandlers) {
            logger.removeHandler(handler);
        }
        for (Handler handler : handlers) {
            if (handler != null)
            {
                LogManager.getLogManager().getLogger("").addHandler(handler);
            }
        }
    }

    public static void copyToClipboard(
            String str) {
        // Uses the AWT system clipboard; the StringSelection is both the content and its owner.
        // Toolkit throws HeadlessException when no display is available.
        Toolkit kit = Toolkit.getDefaultToolkit();
        Clipboard clip = kit.getSystemClipboard();
        StringSelection ss = new StringSelection(str);
        clip.setContents(ss, ss);
    }

    /**
     * 相机是否支持闪光灯
     */
    public static boolean isFlashSupported(Camera camera) {
        // A null flash mode means the camera has no flash. Otherwise the supported list must offer
        // something besides "off" alone: ["off"] gives false and ["off", "torch"] gives true.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getFlashMode() == null) {
                return false;
            }
            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            if (supportedFlashModes != null && !supportedFlashModes.isEmpty()
                    && (supportedFlashModes.size() != 1
                    || !supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null or zero length; length is never negative, so <= 0 acts as == 0.
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() <= 0;
    }

    /**
     * Always three fields, each padded to two digits below 10: 7 gives "00:00:07", 75 gives
     * "00:01:15", 3725 gives "01:02:05" and 36000 gives "10:00:00".
     */
    public static String formatSeconds(int time) {
        String result = "";
        if (time < 10)
            result = "00:00:0" + time;
        else if (time < 60)
            result = "00:00:" + time;
            // 小于60分钟，00:mm:ss
        else if (time < 60 * 60) {
            int minutes = time / 60;
            int seconds = time - (minutes * 60);
            if (minutes < 10) {
                if (seconds < 10)
                    result = "00:0" + minutes + ":0" + seconds;
                else
                    result = "00:0" + minutes + ":" + seconds;
            } else {
                if (seconds < 10)
                    result = "00:" + minutes + ":0" + seconds;
                else
                    result = "00:" + minutes + ":" + seconds;
            }
        } else {
            int hours = time / 3600;
            int minutes = (time - (hours * 3600)) / 60;
            int seconds = (time - (hours * 3600)) - (minutes * 60);
            if (hours < 10) {
                if (minutes < 10) {
                    if (seconds < 10)
                        result = "0" + hours + ":0" + minutes + ":0" + seconds;
                    else
                        result = "0" + hours + ":0" + minutes + ":" + seconds;
                } else {
                    if (seconds < 10)
                        result = "0" + hours + ":" + minutes + ":0" + seconds;
                    else
                        result = "0" + hours + ":" + minutes + ":" + seconds;
                }
            } else {

                if (minutes < 10) {
                    if (seconds < 10)
                        result = hours + ":0" + minutes + ":0" + seconds;
                    else
                        result = hours + ":0" + minutes + ":" + seconds;
                } else {
                    if (seconds < 10)
                        result = hours + ":" + minutes + ":0" + seconds;
                    else
                        result = hours + ":" + minutes + ":" + seconds;
                }

            }

        }
        return result;
    }

    /**
     * Only the seconds within the current minute, without padding: 45 gives "45" and 125 gives
     * "5".
     */
    public static String formatSecondsOnly(int time) {
        String result = "";
        // 小于60s
        if (time < 60)
            result = time + "";
        else {
            int minutes = time / 60;
            int seconds = time - (minutes * 60);
            result = seconds + "";
        }
        return result;
    }

    /**
     * Case-sensitive, so "get" counts as needing a body; a null method throws.
     */
    public static boolean requiresRequestBody(String method) {
        return !method.equals("GET") && !method.equals("HEAD");
    }

    public static int classifyBloodPressure(int sysBloodPressure, int diaBloodPressure) {
        // All four bounds are strict: 120/80 gives 0, 150/70 gives 1, and 90/70 is not normal
        // because 90 is not above 90.
        if (sysBloodPressure > 90 && sysBloodPressure < 140 && diaBloodPressure > 60 && diaBloodPressure < 90) {
            return 0;
        }
        // A reading reaching 140 systolic or 90 diastolic skips this block and gives 1. Non-normal
        // readings below both limits give -1 here, such as 85/70 or 90/70.
        if (sysBloodPressure < 140 && diaBloodPressure < 90) {
            if (sysBloodPressure > 90 && diaBloodPressure > 60) {
                return 2;
            }
            return -1;
        }
        return 1;
    }

    /**
     * Raises atom to maxValue only when the current value is lower. If another thread changes it
     * between get and compareAndSet, the set fails and the loop rereads. It stops once the current
     * value is at least maxValue, so the stored value never goes down.
     */
    public static void updateMax(AtomicLong atom, long maxValue) {
        long value;
        do {
            value = atom.get();
            if (value >= maxValue) {
                break;
            }
        } while (!atom.compareAndSet(value, maxValue));
    }

    public static String describeHeartRate(int beatsPerMinute) {
        // Returns one of four fixed labels. 60 to 100 inclusive is the first, below 60 the second,
        // 101 to 159 the third, and 160 and above the last; 100 itself stays in the first.
        if (beatsPerMinute >= 60 && beatsPerMinute <= 100) {
            return "正常";
        } else if (beatsPerMinute < 60) {
            return "偏低";
        } else if (beatsPerMinute >= 100 && beatsPerMinute < 160) {
            return "偏高 运动中正常";
        } else {
            return "较高 剧烈运动";
        }
    }

    public static String describeBloodPressure(int sysBloodPressure, int diaBloodPressure) {
        // Uses the same strict bounds as classifyBloodPressure: 120/80 gets the normal label,
        // 150/70 the high one, and 85/70 the low one.
        if (sysBloodPressure > 90 && sysBloodPressure < 140 && diaBloodPressure > 60 && diaBloodPressure < 90) {
            return "正常";
        }
        if (sysBloodPressure < 140 && diaBloodPressure < 90) {
            if (sysBloodPressure > 90 && diaBloodPressure > 60) {
                return "";
            }
            return "偏低";
        }
        return "偏高";
    }

    public static String describeBloodOxygen(int level) {
        // Four bands: 95 and above, 90 to 94, 85 to 89, and below 85.
        if (level >= 95) {
            return "正常";
        }
        if (level >= 90 && level < 95) {
            return "供氧不足";
        }
        if (level >= 85) {
            return "轻度低氧";
        }
        return "重度低氧";
    }


    /**
     * Multiplier for the polynomial hash in computeStringHash.
     */
    private static final int NT_HASH_MULTIPLIER = 31;

    /**
     * Same recurrence as String.hashCode, h = 31 * h + c, with int overflow wrapping silently.
     * "ab" gives 97 * 31 + 98 = 3105, an empty string 0, and null throws.
     */
    public static int computeStringHash(String stringToHash) {
        int hashValue = 0;
        int length = stringToHash.length();

        if (length > 0) {
            for (char character : stringToHash.toCharArray()) {
                hashValue = hashValue * NT_HASH_MULTIPLIER + (int) character;
            }
        }
        return hashValue;
    }

    /** Pace (seconds per km) as mm'ss"; another name the callers use for formatDurationQuoted. */
    public static String formatPace(int total) { return formatDurationQuoted(total); }

    /**
     * Checks a mainland mobile number (11 digits starting with 1); a wrong one is told in a toast.
     */
    public static boolean checkPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(ProjectContext.appContext, "请输入手机号");
            return false;
        }
        // matches needs the whole string to fit, so a 1 followed by exactly ten digits passes.
        // Spaces, dashes or a country prefix fail.
        if (!phone.matches("1\\d{10}")) {
            ToastUtils.show(ProjectContext.appContext, "手机号格式不正确");
            return false;
        }
        return true;
    }

    /**
     * Checks the phone number and a password of 6 to 20 characters; the first fault is told in a
     * toast.
     */
    public static boolean checkPhoneAndPassword(String phone, String password) {
        // Checks run in order and stop at the first failure, so at most one toast is shown per
        // call.
        if (!checkPhone(phone)) {
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(ProjectContext.appContext, "请输入密码");
            return false;
        }
        // Length counts UTF-16 units, so a character outside the basic plane counts as two.
        if (password.length() < 6 || password.length() > 20) {
            ToastUtils.show(ProjectContext.appContext, "密码为6-20位");
            return false;
        }
        return true;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any throwable, checked ones included, is thrown
        // without a throws clause. The method never returns; its RuntimeException return type only
        // lets callers write throw sneakyThrow(t) so the compiler sees the branch end.
        throw (T) thrown;
    }
}
