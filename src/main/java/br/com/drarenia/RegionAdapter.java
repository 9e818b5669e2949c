/*
 * Binds each RegionList to a row that shows its name and a checkbox, and reports every check
 * change to SelecionarRegiao.changeMyListChecker by row position, which updates the shared static
 * list. mData is the list object the caller passes in, so rows follow changes to that list once
 * the adapter is notified.
 */
package br.com.drarenia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class RegionAdapter extends RecyclerView.Adapter<RegionAdapter.MyViewHolder> {

    private Context mContext;
    private List<RegionList> mData;

    public RegionAdapter(Context mContext, List<RegionList> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_region_select, viewGroup, false);
        return new RegionAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int position) {
        myViewHolder.name.setText(mData.get(position).getName());
        // The listener is replaced before the state is set, so a recycled row writes its new state
        // to the region it is bound to now, not to the one it showed before.
        myViewHolder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // position is the one captured at bind time and indexes
                // SelecionarRegiao.regionList, which is the list SelecionarRegiao passes in as
                // mData.
                SelecionarRegiao.changeMyListChecker(position, isChecked);
            }
        });
        myViewHolder.check.setChecked(mData.get(position).isChecked());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        CheckBox check;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.regionName);
            check = itemView.findViewById(R.id.regionCheckBox);
        }
    }
}
