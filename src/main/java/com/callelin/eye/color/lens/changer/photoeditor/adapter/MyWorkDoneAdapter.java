/*
 * Binds saved image paths to grid cells and loads each with Glide. Tapping an image opens it
 * through WorkDoneActivity.creationViewerActivity when the static selected_photo_pos_list is
 * empty; otherwise it appends that position to the list. The select button removes the position
 * from the list and redraws every row. Taps cast the context to WorkDoneActivity, so the adapter
 * must be created with that activity.
 */
package com.callelin.eye.color.lens.changer.photoeditor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.callelin.eye.color.lens.changer.photoeditor.R;
import com.callelin.eye.color.lens.changer.photoeditor.WorkDoneActivity;

import java.util.ArrayList;

public class MyWorkDoneAdapter extends RecyclerView.Adapter<MyWorkDoneAdapter.MyViewHolder> {
    WorkDoneActivity creation;
    private ArrayList<String> allImageList = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    int pos = 0;

    public ArrayList<String> selectImageList = new ArrayList<>();

    public MyWorkDoneAdapter(Context con, ArrayList<String> arrayList) {
        this.context = con;
        this.inflater = LayoutInflater.from(this.context);
        // Both fields point at the caller's list, not a copy, so it shares allPhotosList with
        // WorkDoneActivity.
        this.allImageList = arrayList;
        this.selectImageList = arrayList;
        Log.d("tag", "adapter this.allImageList :: " + this.allImageList.size());
        // The stable id is the position itself, as getItemId returns.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return this.allImageList.size();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.open_gallery_adapter, parent, false);
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {



            // Entries are absolute file paths, which Glide loads off the main thread into the
            // cell.
            Glide.with(context).load(allImageList.get(position)).into(holder.roundedImageView);

            // The position is captured at bind time; notifyDataSetChanged in the select handler
            // rebinds every row with fresh positions.
            holder.roundedImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (WorkDoneActivity.selected_photo_pos_list.size() == 0) {
                        ((WorkDoneActivity) context).creationViewerActivity(position);
                    } else {
                        holder.imgbtn_select.setVisibility(View.INVISIBLE);
                        WorkDoneActivity.selected_photo_pos_list.add(position);
                    }
                }
            });


            holder.imgbtn_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.imgbtn_select.setVisibility(View.VISIBLE);
                    // Compares the captured position with each unboxed Integer and removes a match
                    // by its index.
                    for (int i = 0; i < WorkDoneActivity.selected_photo_pos_list.size(); i++) {
                        if (position == WorkDoneActivity.selected_photo_pos_list.get(i)) {
                            WorkDoneActivity.selected_photo_pos_list.remove(i);
                        }
                    }
                    notifyDataSetChanged();
                }
            });

        }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the row it
        // was first made for.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageButton imgbtn_select;
        public View v;
        public ImageView roundedImageView;

        public MyViewHolder(View view) {
            super(view);
            this.v = view;
            this.roundedImageView = view.findViewById(R.id.gallery_image_preview_item);
            this.imgbtn_select = view.findViewById(R.id.imgbtn_select);

        }
    }
}
