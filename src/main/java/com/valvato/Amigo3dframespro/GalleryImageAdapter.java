/*
 * Supplies the thumbnail strip for frames in the same way: each position shows one drawable from
 * Imageids as a new 120 by 120 stretched image. Second maps a clicked position to its frames array
 * by the same index. Position 0, the no-frames slot, hides the frame overlay.
 */
package com.valvato.Amigo3dframespro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class GalleryImageAdapter extends BaseAdapter {
    private Context framecontext;
    /**
     * Twenty-one entries, matching the length of Second.frames so every clicked index has a
     * full-size frame.
     */
    public Integer[] Imageids={
                R.drawable.no_frames,
                R.drawable.frames1,R.drawable.frames2,R.drawable.frames3,R.drawable.frames4,
                R.drawable.frames5,R.drawable.frames6,R.drawable.frames7,R.drawable.frames8,
                R.drawable.frames9,R.drawable.frames10,R.drawable.frames11,R.drawable.frames12,
                R.drawable.frames13,R.drawable.frames14,R.drawable.frames15,R.drawable.frames16,
                R.drawable.frames17,R.drawable.frames18,R.drawable.frames19,R.drawable.frames20
        };
    public GalleryImageAdapter(Context myconContext) {
        framecontext =myconContext;
    }
    @Override
    public int getCount() {

        return Imageids.length;
    }
    @Override
    public Object getItem(int position) {
        // The position itself is the item, boxed as an Integer; nothing else identifies a frame.
        return  position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView i = new ImageView(framecontext);
        i.setImageResource(Imageids[position]);
        i.setLayoutParams(new Gallery.LayoutParams(120,120));
        i.setScaleType(ImageView.ScaleType.FIT_XY);
        return i;
    }

}
