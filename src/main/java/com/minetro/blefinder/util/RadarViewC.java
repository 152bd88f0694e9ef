package com.minetro.blefinder.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The radar: a centre view in the middle and each device's view at its distance from it, 0 at
 * the centre and 100 at the edge, the devices spread evenly around the circle.
 */
public class RadarViewC extends ViewGroup {

    public interface IRadarCallBack {
        void onViewClick(ObjectModel model, View v);
    }

    public IRadarCallBack callBack;
    public ArrayList<ObjectModel> models = new ArrayList<>();
    public View centerView;

    public RadarViewC(Context context) {
        super(context);
    }

    public RadarViewC(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpCallBack(IRadarCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Shows the centre view and the models' views in place of what was shown; each model's view
     * fades in over fadeInDuration ms, and a click on it calls back with its model.
     */
    public void setupData(int fadeInDuration, ArrayList<ObjectModel> models, View centerView) {
        this.models = models;
        this.centerView = centerView;
        removeAllViews();
        addView(centerView);
        for (final ObjectModel model : models) {
            model.view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.onViewClick(model, v);
                    }
                }
            });
            model.view.setAlpha(0f);
            model.view.animate().alpha(1f).setDuration(fadeInDuration);
            addView(model.view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int centerX = (r - l) / 2;
        int centerY = (b - t) / 2;
        if (centerView != null) {
            placeAt(centerView, centerX, centerY);
        }
        for (int i = 0; i < models.size(); i++) {
            View child = models.get(i).view;
            // the edge is as far as a view can go and still be seen whole
            int edge = Math.min(centerX, centerY) - Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()) / 2;
            double distance = Math.max(0, edge) * models.get(i).getMdistance() / 100.0;
            double angle = 2 * Math.PI * i / models.size();
            placeAt(child, centerX + (int) Math.round(distance * Math.cos(angle)), centerY + (int) Math.round(distance * Math.sin(angle)));
        }
    }

    public final void placeAt(View child, int x, int y) {
        int left = x - child.getMeasuredWidth() / 2;
        int top = y - child.getMeasuredHeight() / 2;
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }
}
