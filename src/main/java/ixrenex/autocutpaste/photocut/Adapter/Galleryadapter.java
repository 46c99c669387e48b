/*
 * Binds a list of file paths to image tiles and reports taps by position through GallryClick. Each
 * bind decodes its file twice: first for the size only, then at a reduced sample. This lets the
 * grid hold full camera pictures. The list is kept as the caller passed it, so any change to it
 * must be followed by a notify call on the adapter.
 */
package ixrenex.autocutpaste.photocut.Adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ixrenex.autocutpaste.photocut.Interface.GallryClick;
import ixrenex.autocutpaste.photocut.R;
import ixrenex.autocutpaste.photocut.Util.ImageLoadingUtils;

import java.util.ArrayList;

/**
 * Grid of saved pictures, one item per path. A tap hands the item's position to the click listener.
 */
public class Galleryadapter extends RecyclerView.Adapter<Galleryadapter.Holder> {

    private final Context context;
    private final ArrayList<String> paths;
    private final GallryClick gallryClick;

    public Galleryadapter(Context context, ArrayList<String> paths, GallryClick gallryClick) {
        this.context = context;
        this.paths = paths;
        this.gallryClick = gallryClick;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // Decoded sampled down to thumbnail size, so a grid of camera pictures fits in memory.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call returns no bitmap; it only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(paths.get(position), options);
        // Example: a 4000x3000 photo gets 8 and decodes to 500x375, the largest power-of-two
        // reduction that stays at least 300x300.
        options.inSampleSize = ImageLoadingUtils.calculateInSampleSize(options, 300, 300);
        options.inJustDecodeBounds = false;
        holder.image.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), options));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition reads the position at tap time, so it stays right after items
                // above were inserted or removed.
                gallryClick.onalbumclick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * Also used by StickersAdapter with the same item_image layout.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView image;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_item);
        }
    }
}
