/*
 * Shows a list of device records as RecyclerView rows. Each row has a name, a pin toggle, a
 * distance and a signal reading. onCreateViewHolder inflates a row, and onBindViewHolder fills it
 * from the entry at that position. onBindViewHolder also attaches click handlers, which go through
 * the four onXClick methods to the single listener given to setOnItemClickListener, if one is set.
 * The list is held by reference, so changes the caller makes to it appear only after the usual
 * adapter notify calls trigger a rebind.
 */
package com.minetro.blefinder.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minetro.blefinder.R;
import com.minetro.blefinder.model;
import com.minetro.blefinder.util.DrawableUtil;
import com.minetro.blefinder.util.LocalInfoUtil;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {

    /**
     * Callbacks receive the adapter position captured when the row was last bound. setonItemClick
     * is for a tap on the whole row, setRename for the edit label, and setPin for both the pin
     * text and the pin icon.
     */
    public interface itemClickListener{
        void setonItemClick(int position);
        void setRename(int position);
        void setPin(int position);
    }

    /**
     * Looks up every child view once per inflated row, so rebinding a recycled row only writes
     * values and does no view-tree searches.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView text_device_name;
        public RelativeLayout layout_raw_name;
        public TextView text_device_name_raw;
        public ImageView image_signal;
        public TextView text_pin,text_edit,text_distance,text_signal;
        public ImageView img_pin;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            text_device_name = itemView.findViewById(R.id.text_device_name);
            layout_raw_name = itemView.findViewById(R.id.layout_raw_name);
            text_device_name_raw= itemView.findViewById(R.id.text_device_name_raw);

            image_signal = itemView.findViewById(R.id.image_signal);
            text_pin = itemView.findViewById(R.id.text_pin);
            text_edit = itemView.findViewById(R.id.text_edit);
            text_distance = itemView.findViewById(R.id.text_distance);
            text_signal = itemView.findViewById(R.id.text_signal);
            img_pin = itemView.findViewById(R.id.img_pin);
        }
    }

    public LayoutInflater inflater;
    /**
     * May be null, in which case getItemCount reports zero rows and nothing is bound.
     */
    public List<model> devices;
    public Context context;
    /**
     * While null, every tap on a row is ignored.
     */
    public itemClickListener clickListener;
    public void onPinClick(int position, View view) {
        if(clickListener !=null){
            clickListener.setPin(position);

        }
    }
    public void onRenameClick(int position, View view) {
        if(clickListener !=null){
            clickListener.setRename(position);

        }
    }
    /**
     * Reports through setPin just like onPinClick, so the listener cannot tell a tap on the pin
     * icon from a tap on the pin text.
     */
    public void onPinImageClick(int position, View view) {
        if(clickListener !=null){
            clickListener.setPin(position);

        }
    }

    public void onItemClick(int position, View view) {
        if(clickListener !=null){
            clickListener.setonItemClick(position);

        }
    }

    public DeviceListAdapter(Context context, List<model> devices){
        this.devices = devices;
        this.context = context;
        // Built once here and reused for every row onCreateViewHolder inflates.
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the root's layout params resolve against
        // the RecyclerView, which adds the row itself.
        View view = inflater.inflate(R.layout.item_bluetooth_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Set on every bind, so recycled rows all get the same ripple background.
        holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.ripple_bg_list_item));

        model device = devices.get(position);
        // For a null entry all view updates are skipped; only the click handlers at the end are
        // set.
        if(device!= null){
            // a custom name is shown with the raw device name beneath it
            if(device.getExtraInfo() !=null && !device.getExtraInfo().isEmpty()){
                holder.layout_raw_name.setVisibility(View.VISIBLE);
                holder.text_device_name_raw.setText(device.getDeviceName());
                holder.text_device_name.setText(device.getExtraInfo());
                Log.d("bb","vf");

            }
            else{
                holder.layout_raw_name.setVisibility(View.GONE);
                holder.text_device_name.setText(device.getDeviceName());
                Log.d("bb1","vf");
            }
            Drawable drawable = context.getResources().getDrawable(R.mipmap.ic_pin);
            Drawable iconTinted;
            // Both branches set the text, colour, tint and rotation. A recycled row that was bound
            // in the other pin state is therefore fully overwritten. Pinned rows show the icon
            // turned -45 degrees; unpinned rows are reset to 0.
            if(device.getisPin()){
                iconTinted = DrawableUtil.tintDrawable(drawable, ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
                holder.text_pin.setText(R.string.bluetooth_item_unpin);
                holder.text_pin.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                holder.img_pin.setRotation(-45);
            }else {
                iconTinted = DrawableUtil.tintDrawable(drawable, ColorStateList.valueOf(context.getResources().getColor(R.color.gray_ripple)));
                holder.text_pin.setText(R.string.bluetooth_item_pin);
                holder.text_pin.setTextColor(context.getResources().getColor(R.color.gray_light));
                holder.img_pin.setRotation(0);
            }
            holder.img_pin.setImageDrawable(iconTinted);

            // A lost device shows the empty signal icon and the lost/none texts. Its two labels
            // are disabled and its names are greyed. The other branch re-enables the labels and
            // restores the primary colour.
            if(device.isLost()) {
                holder.image_signal.setImageResource(R.mipmap.ic_signal_0);
                holder.text_signal.setText(context.getResources().getString(R.string.bluetooth_list_lost));
                holder.text_distance.setText(context.getResources().getString(R.string.bluetooth_list_none));
                holder.text_signal.setEnabled(false);
                holder.text_distance.setEnabled(false);
                holder.text_device_name.setTextColor(context.getResources().getColor(R.color.gray_ripple));
                holder.text_device_name_raw.setTextColor(context.getResources().getColor(R.color.gray_ripple));
            }else{
                Log.e("fine","yes");
                holder.text_distance.setText(device.getDistance());
                holder.text_signal.setEnabled(true);
                holder.text_distance.setEnabled(true);
                holder.text_device_name.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                holder.text_device_name_raw.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                // The display mode comes from stored local settings under
                // "bluetooth"/"signalType". With 1 the text is getSignalProgress, with 2 it is the
                // raw rssi, and with 0 it is a word chosen by signal level. Any other value leaves
                // the text empty. For example, mode 2 with an rssi of -67 shows "-67".
                int signalType = LocalInfoUtil.getInt(context, "bluetooth", "signalType");
                String signalText = "";
                switch (signalType){
                    case 1: signalText = "" + device.getSignalProgress();
                        break;
                    case 2: signalText = "" + device.getrssi();
                        break;
                    case 0:
                        // Level 4 reads hot, 3 warm and 2 cold; every other level, including 0, 1
                        // and out-of-range values, falls to the freezing text.
                        if(device.getSignalLevel() == 4){
                            signalText =  context.getResources().getString(R.string.bluetooth_list_signal_hot);
                        }else if(device.getSignalLevel() == 3){
                            signalText =  context.getResources().getString(R.string.bluetooth_list_signal_warm);
                        }else if(device.getSignalLevel() == 2){
                            signalText =  context.getResources().getString(R.string.bluetooth_list_signal_cold);
                        }else{
                            signalText =  context.getResources().getString(R.string.bluetooth_list_signal_frez);
                        }
                        break;
                }
                holder.text_signal.setText(signalText);

                // The icon depends only on signal level, not on signalType. Levels other than 2 to
                // 4 show ic_signal_1, and only lost rows get ic_signal_0.
                if(device.getSignalLevel() == 4){
                    holder.image_signal.setImageResource(R.mipmap.ic_signal_4);
                }else if(device.getSignalLevel() == 3){
                    holder.image_signal.setImageResource(R.mipmap.ic_signal_3);
                }else if(device.getSignalLevel() == 2){
                    holder.image_signal.setImageResource(R.mipmap.ic_signal_2);
                }else {
                    holder.image_signal.setImageResource(R.mipmap.ic_signal_1);
                }
            }

        }

        // The handlers are replaced on every bind and capture position as it was at bind time. The
        // list must therefore be rebound after items move for the reported position to match the
        // entry.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position, v);
            }
        });
        holder.text_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRenameClick(position,v);
            }
        });
        holder.text_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinClick(position,v);
            }
        });
        holder.img_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinImageClick(position,v);
            }
        });

    }

    @Override
    public int getItemCount() {
        return devices!=null? devices.size() : 0;
    }

    /**
     * Replaces any earlier listener; passing null turns every callback off.
     */
    public void setOnItemClickListener(itemClickListener clickListener){
        this.clickListener=clickListener;
    }



}
