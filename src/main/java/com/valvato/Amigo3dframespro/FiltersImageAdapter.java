/*
 * Supplies the thumbnail strip for filters: each position shows one drawable from Filtersids as a
 * fixed 120 by 120 image stretched to fit. Position 0 is the no-frames slot. Second looks up its
 * own full-size overlay array by the same index, so both arrays must keep the same order and
 * length.
 */
package com.valvato.Amigo3dframespro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class FiltersImageAdapter extends BaseAdapter {

    private Context contextfilters;
       /**
        * Sixteen entries: the empty slot first, then fifteen thumbnails.
        */
       public Integer[] Filtersids={
                R.drawable.no_frames,
               R.drawable.thumb_overlaye1,R.drawable.thumb_overlaye2,R.drawable.thumb_overlaye3,R.drawable.thumb_overlaye4,
               R.drawable.thumb_overlaye5,R.drawable.thumb_overlaye6,R.drawable.thumb_overlaye7,R.drawable.thumb_overlaye8,
               R.drawable.thumb_overlaye9,R.drawable.thumb_overlaye10,R.drawable.thumb_overlaye11,R.drawable.thumb_overlaye12,
               R.drawable.thumb_overlaye13,R.drawable.thumb_overlaye14,R.drawable.thumb_overlaye15
       };
        public FiltersImageAdapter(Context c) {

            contextfilters =c;
        }

        @Override
        public int getCount() {

            return Filtersids.length;
        }
        @Override
        public Object getItem(int position) {
            return  position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i = new ImageView(contextfilters);

            // A new ImageView is built on every call, so position must lie between 0 and
            // getCount() minus 1.
            i.setImageResource(Filtersids[position]);
            i.setLayoutParams(new Gallery.LayoutParams(120,120));
            i.setScaleType(ImageView.ScaleType.FIT_XY);

            return i;
        }


    }
