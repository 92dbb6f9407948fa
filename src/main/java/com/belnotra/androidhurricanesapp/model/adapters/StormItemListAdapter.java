/*
 * Binds storms from the landing feed to rows built from storm_list_item, and starts
 * HurricanesPageActivity when a row is tapped. The holder looks up the two text views once per
 * row. Each bind fills them and replaces the tap handler with one for that row's storm.
 */
package com.belnotra.androidhurricanesapp.model.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.model.response.StormResponse;
import com.belnotra.androidhurricanesapp.view.HurricanesPageActivity;

import java.util.List;

/** One row per storm, with its header and sub-header; a tap opens the storm's page. */
public class StormItemListAdapter extends RecyclerView.Adapter<StormItemListAdapter.StormViewHolder> {
    private final Context mContext;
    private final List<StormResponse> mStorms;

    public StormItemListAdapter(Context context, List<StormResponse> storms) {
        mContext = context;
        mStorms = storms;
    }

    @NonNull
    @Override
    public StormViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StormViewHolder(LayoutInflater.from(mContext).inflate(R.layout.storm_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StormViewHolder holder, int position) {
        StormResponse storm = mStorms.get(position);
        holder.header.setText(storm.getHeader());
        holder.subHeader.setText(storm.getSubHeader());
        // The lambda captures the storm of this bind, so a reused row opens the storm it now
        // shows, not the one it showed before.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, HurricanesPageActivity.class);
            // Only the storm's id goes with the intent, as a string extra next to the page name
            // "Storms"; the storm object itself is not passed.
            intent.putExtra("StormId", storm.getId());
            intent.putExtra("PageName", "Storms");
            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return mStorms.size();
    }

    static class StormViewHolder extends RecyclerView.ViewHolder {
        final TextView header;
        final TextView subHeader;

        StormViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.storm_header);
            subHeader = itemView.findViewById(R.id.storm_sub_header);
        }
    }
}
