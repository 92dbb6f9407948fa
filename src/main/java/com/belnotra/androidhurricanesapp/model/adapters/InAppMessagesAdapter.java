/*
 * Binds a list of content cards to rows built from in_app_message_item. The holder finds the
 * title, description and image views once per row. Each bind fills those views from the card at
 * its position and sets a new tap handler for that card. The item count follows the list the
 * adapter was given.
 */
package com.belnotra.androidhurricanesapp.model.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.view.BrazeContentCard;
import com.bumptech.glide.Glide;

import java.util.List;

/** One row per in-app content card, with its title, description and image; a tap opens its link. */
public class InAppMessagesAdapter extends RecyclerView.Adapter<InAppMessagesAdapter.CardViewHolder> {
    private final Context mContext;
    private final List<BrazeContentCard> mCards;

    public InAppMessagesAdapter(Context context, List<BrazeContentCard> cards) {
        mContext = context;
        // The list is kept by reference, so changes to it show only after the adapter is notified.
        mCards = cards;
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CardViewHolder(LayoutInflater.from(mContext).inflate(R.layout.in_app_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        BrazeContentCard card = mCards.get(position);
        holder.title.setText(card.getTitle());
        holder.description.setText(card.getDescription());
        // Rows are reused, so each bind starts a new Glide load into the row's image view and
        // centers the image inside it.
        Glide.with(mContext).load(card.getImageUrl()).centerInside().into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            // Tapping a card whose URL is null or empty does nothing.
            if (!TextUtils.isEmpty(card.getUrl())) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(card.getUrl())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCards.size();
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        final ImageView image;

        CardViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.card_title);
            description = itemView.findViewById(R.id.card_description);
            image = itemView.findViewById(R.id.card_image);
        }
    }
}
