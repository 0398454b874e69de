/*
 * Shows the images of one album in a four-column grid and reports taps to the host activity
 * through ImageByAlbumInterface. The album comes straight from newInstanceWithAlbum or, after
 * recreation, by matching the "bucket_id" argument against AppUtils.GetAllAlbum; with no album the
 * fragment pops itself. A receiver registered in onResume and unregistered in onPause redraws the
 * grid on "action_remove_image". The back button pops the back stack, and the next button asks the
 * activity to clear all images.
 */
package com.prinovik.valentinedayvideomaker.slideshow.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.slideshow.adapter.ImageByFolderAdapter;
import com.prinovik.valentinedayvideomaker.slideshow.adapter.OnItemClickListner;
import com.prinovik.valentinedayvideomaker.slideshow.data.AlbumData;
import com.prinovik.valentinedayvideomaker.slideshow.utils.AppUtils;

public class ImageByAlbumFragment extends Fragment {
    /**
     * Its listimagebyalbum is the list the grid adapter is built over.
     */
    private AlbumData albumData;
    public ImageByFolderAdapter imagebyalbumAdapter;
    private boolean multiSelect = false;
    private ImageByAlbumInterface imagebyalbuminterface;

    /**
     * Redraws every cell; the filter set in onResume limits it to action_remove_image, and the
     * null check covers a broadcast before onViewCreated built the adapter.
     */
    private final BroadcastReceiver MyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction() != null && imagebyalbumAdapter != null) {
                    imagebyalbumAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ImageByAlbumInterface, or this cast throws
        // ClassCastException at attach time.
        imagebyalbuminterface = (ImageByAlbumInterface) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.slideshow_fragment_image_by_album, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // albumData is set only by newInstanceWithAlbum, which keeps its bucket id in the
        // arguments; a recreated fragment finds its album again by that id, or leaves the back stack.
        if (albumData == null && getArguments() != null && getArguments().containsKey("bucket_id")) {
            // The loop does not stop at the first match, so if several albums share the id, the
            // last one wins.
            for (AlbumData album : AppUtils.GetAllAlbum(getContext())) {
                if (album.bucketid == getArguments().getLong("bucket_id")) {
                    albumData = album;
                }
            }
        }
        // Returning here leaves imagebyalbumAdapter null, which the null checks in the receiver
        // and onResume allow for.
        if (albumData == null) {
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }

        Context context = getContext();
        imagebyalbumAdapter = new ImageByFolderAdapter(context, albumData.listimagebyalbum);


        RecyclerView rvImageAlbum = view.findViewById(R.id.rvImageAlbum);
        rvImageAlbum.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // Each cell gets _2sdp on all four sides, so two neighbouring cells end up twice that
        // distance apart.
        rvImageAlbum.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int space = getResources().getDimensionPixelSize(R.dimen._2sdp);
                outRect.set(space, space, space, space);
            }
        });
        rvImageAlbum.setItemAnimator(new DefaultItemAnimator());
        rvImageAlbum.setAdapter(imagebyalbumAdapter);

        imagebyalbumAdapter.setOnItemClickListener(new OnItemClickListner() {
            @Override
            public void onItemClick(View itemView, Object obj) {
                // Ignores which cell and object were tapped; the activity is told only that a
                // selection happened.
                imagebyalbuminterface.OnImageSelect();
            }
        });
        TextView top_bar_title_text = view.findViewById(R.id.top_bar_title_text);
        top_bar_title_text.setText(albumData != null ? albumData.bucketname : "");

        FrameLayout top_bar_back_button = view.findViewById(R.id.top_bar_back_button);
        top_bar_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        FrameLayout top_bar_next_button = view.findViewById(R.id.top_bar_next_button);
        top_bar_next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagebyalbuminterface.OnImageAllClear();
            }
        });

    }

    /**
     * Only resolves an album if the caller's bundle carries "bucket_id"; otherwise onViewCreated
     * pops the fragment.
     */
    public static ImageByAlbumFragment newInstance(Bundle args) {
        ImageByAlbumFragment fragment = new ImageByAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ImageByAlbumFragment newInstanceWithAlbum(AlbumData albumData, boolean multiSelect) {
        ImageByAlbumFragment fragment = new ImageByAlbumFragment();
        fragment.albumData = albumData;
        fragment.multiSelect = multiSelect;
        Bundle args = new Bundle();
        // Saving the id lets a recreated fragment, whose albumData field is lost, find the same
        // album again.
        args.putLong("bucket_id", albumData.bucketid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Registered on each resume and paired with the unregister in onPause, so broadcasts
            // arrive only while the fragment is in the foreground.
            getActivity().registerReceiver(MyReceiver, new IntentFilter("action_remove_image"));
        }
        if (imagebyalbumAdapter != null) {
            // Refreshes the grid to show changes made while the fragment was paused.
            imagebyalbumAdapter.notifyDataSetChanged();
        }
    }

    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, as when onResume found no activity; the catch logs it so the pause still
        // completes.
        try {
            getContext().unregisterReceiver(MyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host activity and cast in onAttach.
     */
    public interface ImageByAlbumInterface {
        void OnImageAllClear();

        void OnImageSelect();
    }
}
