/*
 * Shows pictures from the app's assets in the same tiles as Galleryadapter and reports taps by
 * position through GirlsClick. Each bind opens the asset again and decodes it at full size,
 * without sampling.
 */
package ixrenex.autocutpaste.photocut.Adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ixrenex.autocutpaste.photocut.Interface.GirlsClick;
import ixrenex.autocutpaste.photocut.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Sticker picker: shows each asset path's picture; a tap hands the item's position to the click
 * listener.
 */
public class StickersAdapter extends RecyclerView.Adapter<Galleryadapter.Holder> {

    private final Context context;
    private final ArrayList<String> stickers;
    private final GirlsClick girlsClick;

    public StickersAdapter(Context context, ArrayList<String> stickers, GirlsClick girlsClick) {
        this.context = context;
        this.stickers = stickers;
        this.girlsClick = girlsClick;
    }

    @Override
    public Galleryadapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses Galleryadapter's holder, so item_image must contain iv_item.
        return new Galleryadapter.Holder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final Galleryadapter.Holder holder, int position) {
        try {
            // The string is a path relative to the assets folder, not a file system path.
            InputStream in = context.getAssets().open(stickers.get(position));
            holder.image.setImageBitmap(BitmapFactory.decodeStream(in));
            in.close();
        } catch (IOException e) {
            // A missing or unreadable asset is only logged, and the tile still gets its click
            // listener below.
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                girlsClick.onstickerclick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }
}
