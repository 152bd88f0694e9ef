/*
 * Supplies a menu action view made of an icon and a badge text, sized as a square of the theme's
 * action bar height. onCreateActionView inflates the layout and caches the two child views. The
 * setters write into those cached views, so they need onCreateActionView to have run first. A tap
 * anywhere on the view reports the stored badgeIndex to the callback registered through
 * setBadgeCallback.
 */
package com.minetro.blefinder.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ActionProvider;

import com.minetro.blefinder.R;

/**
 * ActionProvider to add a Badge to an Action Icon Of course can also add regular ActionIcon
 */
public class BadgeActionProvider extends ActionProvider {

  public int badgeIndex;

  public interface BadgeClickCallback{

    void onBadgeClicked(int badgeIndex);
  }

  public class ViewClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

      if(badgeCallback != null) {
        badgeCallback.onBadgeClicked(badgeIndex);
      }
    }

  }

  public ImageView iconView;
  public TextView badgeView;

  public BadgeClickCallback badgeCallback;
  /**
   * This one listener reads badgeCallback and badgeIndex at click time, so setBadgeCallback takes
   * effect even when called after the view was created.
   */
  public View.OnClickListener clickListener = new ViewClickListener();

  public void setBadge(int count){

    String text = Integer.toString(count);
    badgeView.setText(text);
  }

  public void setIcon(int resourceId){

    iconView.setImageResource(resourceId);
  }

  public void setText(CharSequence text){

    badgeView.setText(text);
  }

  public void setTextInt(int resourceId){

    badgeView.setText(resourceId);
  }

  public BadgeActionProvider(Context context) {

    super(context);
  }

  @Override
  public View onCreateActionView() {

    int size;
    TypedValue typedValue = new TypedValue();
    // Converts the theme's action bar height to pixels; a theme without that attribute gets a
    // fixed 100 px square.
    if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
      size = TypedValue.complexToDimensionPixelSize(typedValue.data,
          getContext().getResources().getDisplayMetrics());
    } else {
      size = 100;
    }

    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(size, size);
    // With a null root, the XML root's own layout params are not applied; the square params set on
    // the next line take their place.
    View badgeLayout = LayoutInflater.from(getContext()).inflate(R.layout.menu_badge_provider, null, false);
    badgeLayout.setLayoutParams(layoutParams);

    iconView = badgeLayout.findViewById(R.id.iv_icon);
    badgeView = badgeLayout.findViewById(R.id.tv_badge);
    badgeLayout.setOnClickListener(clickListener);

    return badgeLayout;
  }

  public void setBadgeCallback(int badgeIndex, BadgeClickCallback badgeCallback){

    this.badgeIndex = badgeIndex;
    this.badgeCallback = badgeCallback;
  }

  public void setBadgeVisible(boolean visible) {

    if (visible) {
      badgeView.setVisibility(View.VISIBLE);
    } else {
      // GONE removes the badge from layout, so the icon alone remains.
      badgeView.setVisibility(View.GONE);
    }
  }

}
