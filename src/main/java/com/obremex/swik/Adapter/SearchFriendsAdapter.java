/*
 * Fills search result rows with a username, a status and a thumbnail taken at the same index from
 * three parallel lists. The item count follows the username list, so the status and image lists
 * need at least as many entries. Picasso loads each thumbnail and shows a default profile image
 * until it arrives.
 */
package com.obremex.swik.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obremex.swik.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchFriendsAdapter extends RecyclerView.Adapter<SearchFriendsAdapter.SearchViewHolder> {

    Context context;
    /**
     * Index i of each list describes the same user; the lists are stored as given, so caller
     * changes show on the next bind.
     */
    private ArrayList<String> arrayListUsername;
    private ArrayList<String> arrayListStatus;
    private ArrayList<String> arrayListthumb_image;


    public SearchFriendsAdapter(Context context, ArrayList<String> arrayListUsername, ArrayList<String> arrayListStatus, ArrayList<String> arrayListthumb_image) {
        this.context = context;

        this.arrayListUsername = arrayListUsername;
        this.arrayListStatus = arrayListStatus;
        this.arrayListthumb_image = arrayListthumb_image;
    }

    @Override
    public int getItemCount() {
        return arrayListUsername.size();
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        holder.usernameText.setText(arrayListUsername.get(position));
        holder.statusText.setText(arrayListStatus.get(position));
        // The placeholder stays visible until the thumbnail loads.
        Picasso.with(context).load(arrayListthumb_image.get(position)).placeholder(R.drawable.no_image_profile).into(holder.thumbImage);

    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the stored context and not attached, since RecyclerView attaches the row
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.search_recyrcle_view, parent, false);
        return new SearchViewHolder(view);
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        TextView statusText;
        TextView usernameText;
        View rootView;

        public SearchViewHolder(View view) {
            super(view);

            rootView = view;
            thumbImage = rootView.findViewById(R.id.cirimgvSearch);
            statusText = rootView.findViewById(R.id.tvStatus);
            usernameText = rootView.findViewById(R.id.tvUsername);


        }

    }
}
