/*
 * RecyclerView adapter that lists Bluetooth reset options, each paired with a flag that shows or
 * hides a checkmark. Rows are OptionView instances whose child views are looked up once in
 * ViewHolder. Binding sets the text, icon and checkmark and wires a click that hands the option to
 * the listener. The list is kept by reference, so changes the owner makes show only after the
 * adapter is notified.
 */
package com.fenvevo.merchant.reader.troubleshooting;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.troubleshooting.model.BtResetOption;
import com.fenvevo.merchant.reader.ui.views.OptionView;

import java.util.List;

public class BtResetOptionAdapter extends RecyclerView.Adapter<BtResetOptionAdapter.ViewHolder> {

    /**
     * Each pair holds an option and whether it is currently selected; a null list gives zero
     * items.
     */
    private final List<Pair<BtResetOption, Boolean>> mOptions;
    private Listener mListener;

    public interface Listener {
        void onBtResetOptionSelected(BtResetOption btResetOption);
    }

    public BtResetOptionAdapter(List<Pair<BtResetOption, Boolean>> options, Listener listener) {
        mOptions = options;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(new OptionView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(BtResetOptionAdapter.ViewHolder holder, int position) {
        Pair<BtResetOption, Boolean> pair = mOptions.get(position);
        // Null entries are skipped, so a recycled row keeps showing what it last bound, including
        // its old click listener.
        if (pair != null) {
            holder.bind(pair, mListener);
        }
    }

    @Override
    public int getItemCount() {
        return mOptions == null ? 0 : mOptions.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mBtResetOptionImage;
        TextView mBtResetOptionName;
        ImageView mBtResetOptionCheckmark;

        /**
         * findViewById returns null if OptionView lacks one of these ids, and bind would then
         * throw.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mBtResetOptionImage = (ImageView) itemView.findViewById(R.id.iv_option_image);
            mBtResetOptionName = (TextView) itemView.findViewById(R.id.tv_option_name);
            mBtResetOptionCheckmark = (ImageView) itemView.findViewById(R.id.iv_option_checkmark);
        }

        public void bind(Pair<BtResetOption, Boolean> pair, Listener listener) {
            final BtResetOption btResetOption = pair.first;
            mBtResetOptionName.setText(btResetOption.getText());
            mBtResetOptionImage.setImageResource(btResetOption.getIcon());
            // The Boolean is auto-unboxed, so a null flag throws NullPointerException. INVISIBLE
            // keeps the checkmark's space, so rows stay aligned.
            final int checkmarkVisibility = pair.second ? View.VISIBLE : View.INVISIBLE;
            mBtResetOptionCheckmark.setVisibility(checkmarkVisibility);
            // Every bind replaces the previous listener, so a recycled row always reports the
            // option it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBtResetOptionSelected(btResetOption);
                }
            });
        }
    }
}
