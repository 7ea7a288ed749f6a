/*
 * Renders participants as face icons in a RecyclerView. The adapter starts with an empty list
 * handed to BaseRecyclerAdapter. onCreateViewHolder inflates a row and caches its ImageView in a
 * holder, and onBindViewHolder reads the Character at the position and loads its portrait into
 * that view.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;

public class ScheduleSettingsParticipantListAdapter extends BaseRecyclerAdapter {

    private final Context context;

    public ScheduleSettingsParticipantListAdapter(Context context) {
        // Starts empty, so rows appear only once the base class's item list holds entries.
        super(new ArrayList<>());
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.row_schedule_participant_icon_list, parent, false);
        return new ScheduleCreateParticipantListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScheduleCreateParticipantListViewHolder histHolder = (ScheduleCreateParticipantListViewHolder)holder;
        // Items must be AddressBookDto.Character entries, or this cast fails at bind time.
        AddressBookDto.Character character = (AddressBookDto.Character) this.items.get(position);
        // UrlProvider turns the portrait value into an image URL, and the ic_face_none drawable is
        // passed to ImageUtil.loadImage along with it.
        ImageUtil.loadImage(context,
                histHolder.characterImageView,
                UrlProvider.getInstance().getCharacterFaceImage(context, character.portrait),
                R.drawable.ic_face_none, null);
    }

    public class ScheduleCreateParticipantListViewHolder extends RecyclerView.ViewHolder {

        private ImageView characterImageView;

        public ScheduleCreateParticipantListViewHolder(View itemView) {
            super(itemView);
            // The ImageView is looked up once per holder, so later binds do not search the view
            // tree again.
            characterImageView = (ImageView) itemView.findViewById(R.id.img_character);
        }

    }

}
