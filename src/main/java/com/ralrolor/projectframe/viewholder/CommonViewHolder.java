/*
 * Wraps one row or item view for RecyclerView or list adapters. It caches child lookups by id and
 * offers chainable setters, each of which finds a child and changes one property. Holders come
 * from the static factories. The constructor stores the holder as the view's tag, which is how
 * obtain gets an existing holder back from a reused view. findView is the lookup path behind every
 * setter and getter, and the cache it fills lasts as long as the holder; a few helpers start
 * activities, and the last members forward under other names.
 */
package com.ralrolor.projectframe.viewholder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class CommonViewHolder extends RecyclerView.ViewHolder {
    /**
     * Same view handed to the superclass; every findView search starts below it.
     */
    private View itemView;
    /**
     * Child views keyed by view id, filled lazily by findView.
     */
    private final SparseArray<View> views;
    private final Context context;
    /**
     * Holds the value from setTag; it is separate from the item view's own tag, which the
     * constructor points at this holder.
     */
    private Object tag;

    private CommonViewHolder(Context context, View itemView, int layoutId) {
        super(itemView);
        this.context = context;
        this.views = new SparseArray<>();
        this.itemView = itemView;
        // Storing the holder as the view's tag lets obtain recover it later with view.getTag()
        // instead of building a new one.
        itemView.setTag(this);
    }

    public static CommonViewHolder wrap(Context context, View view) {
        return new CommonViewHolder(context, view, -1);
    }

    public static CommonViewHolder inflate(Context context, int layoutId) {
        // View.inflate with a null root returns the layout's root unattached and ignores the
        // layout params declared on that root.
        return new CommonViewHolder(context, View.inflate(context, layoutId, null), -1);
    }

    public static CommonViewHolder inflateWithParent(Context context, int layoutId, ViewGroup parent) {
        // With a non-null parent, inflate attaches the new layout to parent and returns parent, so
        // the holder's item view, and every findView search, is parent itself.
        return new CommonViewHolder(context, LayoutInflater.from(context).inflate(layoutId, parent), -1);
    }

    /**
     * Returns a holder for a list row: a fresh inflation when view is null, otherwise the holder
     * stored in view's tag by the constructor.
     */
    public static CommonViewHolder obtain(Context context, View view, ViewGroup parent, int layoutId, int thisLayoutId) {
        if (view == null) {
            // attachToRoot false takes layout params from parent without adding the view to it,
            // leaving attachment to the list.
            return new CommonViewHolder(context, LayoutInflater.from(context).inflate(layoutId, parent, false), thisLayoutId);
        }

        // The tag must be a holder set by this class's constructor; any other tag object throws
        // ClassCastException here.
        CommonViewHolder holder = (CommonViewHolder) view.getTag();
        // Only this reuse path writes thisLayoutId into the layoutId field.
        holder.layoutId = thisLayoutId;
        return holder;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        // A cache hit skips the tree search; for example, a second setText on the same id only
        // reads the SparseArray.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // A null result is stored too, but SparseArray.get returns null for it, so an id that
            // is not found is searched again on every call.
            views.put(viewId, view);
        }
        // The cast is unchecked because of erasure; a wrong view type fails with
        // ClassCastException where the caller assigns the result, such as the TextView local in
        // setText.
        return (T) view;
    }

    public <T extends View> T getView(int viewId) {
        return findView(viewId);
    }

    public CommonViewHolder setText(int id, CharSequence text) {
        TextView view = findView(id);
        view.setText(text);
        return this;
    }

    public CommonViewHolder setHint(int id, CharSequence text) {
        EditText view = findView(id);
        view.setHint(text);
        return this;
    }

    public CharSequence getText(int id) {
        TextView view = findView(id);
        return view.getText();
    }

    public CommonViewHolder setTextColor(int id, int color) {
        TextView view = findView(id);
        view.setTextColor(color);
        return this;
    }

    public CommonViewHolder setTextColorRes(int id, int color) {
        TextView view = findView(id);
        // Here color is a color resource id, resolved through the context's resources, whereas
        // setTextColor takes an ARGB value directly.
        view.setTextColor(context.getResources().getColor(color));
        return this;
    }

    public View getItemView() {
        return itemView;
    }

    public CommonViewHolder setImageResource(int id, int resId) {
        ImageView view = findView(id);
        view.setImageResource(resId);
        return this;
    }

    public CommonViewHolder setImageBitmap(int id, Bitmap bitmap) {
        ImageView view = findView(id);
        view.setImageBitmap(bitmap);
        return this;
    }

    public CommonViewHolder loadImage(int id, String url) {
        ImageView view = findView(id);
        // Glide loads the URL asynchronously and sets the image on the view later; the request is
        // scoped to this holder's context.
        Glide.with(context).load(url).into(view);
        return this;
    }

    public CommonViewHolder setBackgroundColor(int id, int color) {
        View view = findView(id);
        view.setBackgroundColor(color);
        return this;
    }

    public CommonViewHolder setBackgroundRes(int id, int backgroundRes) {
        View view = findView(id);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    public CommonViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        View view = findView(id);
        view.setOnClickListener(listener);
        return this;
    }

    public CommonViewHolder setOnTouchListener(int id, View.OnTouchListener listener) {
        View view = findView(id);
        view.setOnTouchListener(listener);
        return this;
    }

    public CommonViewHolder setChecked(int id, boolean checked) {
        View view = findView(id);
        // Only CompoundButton and CheckedTextView respond; any other view type is left unchanged
        // and the call still returns this.
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(checked);
        } else if (view instanceof CheckedTextView) {
            ((CheckedTextView) view).setChecked(checked);
        }
        return this;
    }

    public CommonViewHolder setAdapter(int id, Adapter adapter) {
        AdapterView view = findView(id);
        view.setAdapter(adapter);
        return this;
    }

    public CommonViewHolder setVisible(int id, boolean visibale) {
        View view = findView(id);
        // false maps to GONE, so the view also gives up its layout space; setInvisible is the
        // variant that keeps that space.
        view.setVisibility(visibale ? View.VISIBLE : View.GONE);
        return this;
    }

    public CommonViewHolder setSelected(int id, boolean selected) {
        View view = findView(id);
        view.setSelected(selected);
        return this;
    }

    public CommonViewHolder setEnabled(int id, boolean enabled) {
        View view = findView(id);
        view.setEnabled(enabled);
        return this;
    }

    public CommonViewHolder setClickable(int id, boolean clickable) {
        View view = findView(id);
        view.setClickable(clickable);
        return this;
    }

    public CommonViewHolder setInvisible(int id, boolean visibale) {
        View view = findView(id);
        // The flag reads against the name's usual sense: true gives INVISIBLE and false gives
        // VISIBLE, never GONE.
        view.setVisibility(visibale ? View.INVISIBLE : View.VISIBLE);
        return this;
    }

    public CommonViewHolder setProgress(int id, int progress) {
        ProgressBar view = findView(id);
        view.setProgress(progress);
        return this;
    }

    public CommonViewHolder setMaxProgress(int id, int progress, int max) {
        ProgressBar view = findView(id);
        // Max goes first so progress is not clamped by the old max: with max 100 and a call of
        // (150, 200), setting progress first would leave it at 100.
        view.setMax(max);
        view.setProgress(progress);
        return this;
    }

    public void setCompoundDrawables(int id, int leftDrawable, int topDrawable, int rightDrawable, int bottomDrawable) {
        TextView view = findView(id);
        // Any side left null gets no drawable in setCompoundDrawables.
        Drawable left = null, top = null, right = null, bottom = null;

        // Only resource ids above zero are loaded; 0 or a negative id leaves that side empty.
        if (leftDrawable > 0) {
            left = context.getDrawable(leftDrawable);
            if(left != null) {
                // setCompoundDrawables draws each drawable at its current bounds, so without this
                // step it would have zero size and not show; the minimum width and height set its
                // size.
                left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
            }
        }
        if (topDrawable > 0) {
            top = context.getDrawable(topDrawable);
            if(top != null) {
                top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            }
        }
        if (rightDrawable > 0) {
            right = context.getDrawable(rightDrawable);
            if(right != null) {
                right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            }
        }
        if (bottomDrawable > 0) {
            bottom = context.getDrawable(bottomDrawable);
            if(bottom != null) {
                bottom.setBounds(0, 0, bottom.getMinimumWidth(), bottom.getMinimumHeight());
            }
        }

        view.setCompoundDrawables(left, top, right, bottom);
    }

    /**
     * Written only by obtain when it reuses a holder.
     */
    private int layoutId;

    public void setTag(Object obj) {
        this.tag = obj;
    }

    //Activity跳转
    public void startActivityWithExtra(Activity activity, Class toActivity, Class extra, int requestCode, boolean finish) {
        Intent intent = new Intent(activity, toActivity);
        if (extra != null) {
            // The Class object itself is the extra, keyed by the destination class's full name.
            intent.putExtra(toActivity.getName(), extra);
        }
        // A negative requestCode, such as the -1 passed by the wrappers below, starts without a
        // result; 0 or more goes through startActivityForResult.
        if (requestCode < 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
        // finish is called after the start request, so the current activity closes behind the one
        // being opened.
        if (finish) {
            activity.finish();
        }
    }

    public void startActivityAndFinish(Activity activity, Class toActivity, boolean finish) {
        startActivityWithExtra(activity, toActivity, null, -1, finish);
    }

    public void startActivity(Activity activity, Class toActivity) {
        startActivityWithExtra(activity, toActivity, null, -1, false);
    }

    public void startActivityFromFragment(Fragment fragment, Class toActivity) {
        // The fragment's activity supplies the Intent's context, but the start call goes through
        // the fragment itself.
        Intent intent = new Intent(fragment.getActivity(), toActivity);
        fragment.startActivity(intent);
    }

    // Other names the callers use for the members above.
    public CommonViewHolder setSafeText(int id, CharSequence text) { return setText(id, text); }
    public CommonViewHolder setImageRes(int id, int resId) { return setImageResource(id, resId); }
    public CommonViewHolder setImage(int id, int resId) { return setImageResource(id, resId); }
    public CommonViewHolder setBackgroundResource(int id, int backgroundRes) { return setBackgroundRes(id, backgroundRes); }
    /**
     * Inverts into setVisible: setGone(id, true) passes false, which gives GONE.
     */
    public CommonViewHolder setGone(int id, boolean gone) { return setVisible(id, !gone); }
    public View getRootView() { return getItemView(); }
    public void openActivity(Activity activity, Class toActivity) { startActivity(activity, toActivity); }
    public void openActivity(Activity activity, Class toActivity, boolean finish) { startActivityAndFinish(activity, toActivity, finish); }
    public void openActivityFromFragment(Fragment fragment, Class toActivity) { startActivityFromFragment(fragment, toActivity); }
}
