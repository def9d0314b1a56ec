/*
 * Shows cards in a RecyclerView, each with its asset image and, for active cards, an owned count
 * and a coin price. Tapping an active card stores its position and passes its count, price and
 * path to the hosting activity through SellCard. The activity then calls boughtCards, which takes
 * the sold amount off that same card and redraws its row. Inactive cards are drawn faded and
 * ignore taps.
 */
package com.teldalia.pubg;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {

    private Context context;
    private ArrayList<CardItem> cardItemArrayList;
    /**
     * Position of the last tapped active card, which boughtCards acts on. A tap must come before
     * boughtCards; until the first tap this holds 0, the first card.
     */
    private int itemClickedPosition;
    private Typeface font;
    private SellCard sellCard;

    public CardAdapter(Context context, ArrayList<CardItem> cardItemArrayList) {
        this.context = context;
        this.cardItemArrayList = cardItemArrayList;
        // Loaded once here so every ViewHolder reuses the same Typeface instead of reading the
        // asset for each row.
        font = Typeface.createFromAsset(context.getAssets(), "riffic.otf");
        // The context must be a FifthActivity or this cast throws ClassCastException; that
        // activity receives the sell calls.
        sellCard = (FifthActivity) context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_card, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // The path comes from CardItem and is relative to the app's assets. If opening it
            // fails, the exception is only printed, the image view keeps what it had, and the rest
            // of the binding still runs.
            InputStream ims = context.getAssets().open(cardItemArrayList.get(position).getPath());
            Drawable d = Drawable.createFromStream(ims, null);
            ims.close();
            holder.getImageViewCard().setImageDrawable(d);    // устанавливаем изображение в imageview
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Active cards are fully opaque; inactive ones are drawn at 30% opacity.
        holder.getImageViewCard().setAlpha((cardItemArrayList.get(position).isActive()) ? 1.0f : 0.3f);
        if (cardItemArrayList.get(position).isActive()) {
            holder.getTextViewCount().setVisibility(View.VISIBLE);
            holder.getTextViewPrice().setVisibility(View.VISIBLE);
            holder.getImageViewCoin().setVisibility(View.VISIBLE);
            // A count of 3 is shown as "x3".
            holder.getTextViewCount().setText("x" + Integer.toString(cardItemArrayList.get(position).getCount()));
            holder.getTextViewPrice().setText(Integer.toString(cardItemArrayList.get(position).getPrice()));
        } else {
            // GONE rather than INVISIBLE, so the hidden labels and coin take no space in the row.
            holder.getTextViewCount().setVisibility(View.GONE);
            holder.getTextViewPrice().setVisibility(View.GONE);
            holder.getImageViewCoin().setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return cardItemArrayList.size();
    }

    /**
     * Implemented by the hosting activity, which receives the tapped card's count, price and asset
     * path.
     */
    interface SellCard {
        void sell(int cardCount, int cardPrice, String path);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewCard;
        TextView textViewCount;
        TextView textViewPrice;
        ImageView imageViewCoin;

        public ViewHolder(View itemView) {
            super(itemView);
            imageViewCard = (ImageView) itemView.findViewById(R.id.imageViewCard);
            textViewCount = (TextView) itemView.findViewById(R.id.textViewCount);
            textViewPrice = (TextView) itemView.findViewById(R.id.textViewPrice);
            imageViewCoin = (ImageView) itemView.findViewById(R.id.imageViewCoin);

            // Every holder uses the single font loaded in the adapter's constructor.
            textViewCount.setTypeface(font);
            textViewPrice.setTypeface(font);

            imageViewCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time so the index matches the current
                    // list. Taps on inactive cards do nothing and leave itemClickedPosition
                    // unchanged.
                    if (cardItemArrayList.get(getAdapterPosition()).isActive()) {
                        itemClickedPosition = getAdapterPosition();
                        sellCard.sell(cardItemArrayList.get(getAdapterPosition()).getCount(),
                                cardItemArrayList.get(getAdapterPosition()).getPrice(),
                                cardItemArrayList.get(getAdapterPosition()).getPath());
                    }
                }
            });

            // Enlarges the card by 15% while pressed and restores it on release, move or cancel.
            // Returning false leaves the event unconsumed, so the click listener above still
            // fires.
            imageViewCard.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setScaleX(1.15f);
                            v.setScaleY(1.15f);
                            break;
                        case MotionEvent.ACTION_UP:
                            v.setScaleX(1.0f);
                            v.setScaleY(1.0f);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            v.setScaleX(1.0f);
                            v.setScaleY(1.0f);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            v.setScaleX(1.0f);
                            v.setScaleY(1.0f);
                            break;
                    }
                    return false;
                }
            });
        }

        public ImageView getImageViewCard() {
            return imageViewCard;
        }

        public ImageView getImageViewCoin() {
            return imageViewCoin;
        }

        public TextView getTextViewCount() {
            return textViewCount;
        }

        public TextView getTextViewPrice() {
            return textViewPrice;
        }
    }

    /**
     * Subtracts cardCount from the card recorded at the last tap and deactivates it only when the
     * count reaches exactly 0. With count 3, subtracting 2 leaves 1 and the card stays active;
     * subtracting 3 gives 0, so it fades and loses its labels. notifyItemChanged rebinds only that
     * row.
     */
    public void boughtCards(int cardCount, String path) {
        cardItemArrayList.get(itemClickedPosition).setCount(cardItemArrayList.get(itemClickedPosition).getCount() - cardCount);
        if (cardItemArrayList.get(itemClickedPosition).getCount() == 0) {
            cardItemArrayList.get(itemClickedPosition).setActive(false);
        }
        notifyItemChanged(itemClickedPosition);
    }
}
