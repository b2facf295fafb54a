/*
 * Shows every image of an ImageItem as a fixed-height tile in the block's content layout, with
 * each image loaded asynchronously by its GUID. Tapping a tile opens PhotoViewActivity with the
 * item's full GUID list and the tapped index.
 */
package com.evsario.odp.beeline.ui.view.card;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.PhotoViewActivity;
import com.evsario.ui.widget.AsyncImageView;
import com.evsario.ussdmenu.data.ImageItem;
import com.evsario.ussdmenu.data.MenuItem;

import tj.beeline.odp.R;

public class ImageItemBlock extends CardBlock {
    public ImageItemBlock(Context ctx, MenuItem menuItem) {
        super(ctx, menuItem);
    }

    protected int getLayoutId() {
        return R.layout.image_block;
    }

    @Override
    public View getView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup cardBlockView = (ViewGroup) inflater.inflate(getLayoutId(), null);
        final ImageItem item = getItem();

        // hide title
        TextView txTitle = (TextView) cardBlockView.findViewById(R.id.title);
        // Image blocks never show their own title.
        txTitle.setVisibility(View.GONE);

        // set images
        LinearLayout images = (LinearLayout) cardBlockView.findViewById(R.id.content);
        int padding = ODPApplication.convertDipToPixels(2);
        
        // The GUIDs are collected once and shared by every tile's click listener. For example,
        // with three images, tapping the second sends all three GUIDs and selected_item 1.
        final String[] imageGUIDs = new String[item.getCount()];
        for (int i = 0, N = item.getCount(); i < N; i++) {
            imageGUIDs[i] = item.getImageGuid(i);
        }
        
        // Each tile is 180dp high and matches the parent's width. The same pixel height is passed
        // to loadImage.
        int height = ODPApplication.convertDipToPixels(180);
        for (int i = 0, N = item.getCount(); i < N; i++) {
            AsyncImageView image = new AsyncImageView(context, null);
            try {
                image.setClickable(true);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A final copy of the loop index, so each anonymous listener captures its own
                // position.
                final int index = i;
                image.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), PhotoViewActivity.class);
                        intent.putExtra("images", imageGUIDs);
                        intent.putExtra("selected_item", index);
                        v.getContext().startActivity(intent);
                    }
                });
            } catch (Exception ex) {
            }            
            image.setPadding(padding, padding, padding, padding);
            images.addView(image, LinearLayout.LayoutParams.MATCH_PARENT, height);
            String guid = item.getImageGuid(i);
            image.loadImage(guid, 0, height, true);
        }
        return cardBlockView;
    }

    private ImageItem getItem() {
        // The cast requires the wrapped item to be an ImageItem, which CardGroupBlock ensures when
        // it picks this block type.
        return (ImageItem) menuItem;
    }
}
