/*
 * Lets the user pick photos for a slideshow, either starting a new selection or adding to one that
 * already exists. Albums load on a background thread into a searchable, sortable three-column
 * grid. Tapping an album opens a fragment of its images, and a sliding panel shows the shared
 * selection kept in MyApplication. The fragment and the adapters report picks and clears back
 * through the interface callbacks, which refresh the count label and the panel. Next needs more
 * than two picked images: in add-more mode it returns a result, otherwise it opens
 * ArrangeImageActivity, and Back in add-more mode restores the earlier selection.
 */
package com.prinovik.valentinedayvideomaker.slideshow.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinovik.valentinedayvideomaker.GeneralValues;
import com.prinovik.valentinedayvideomaker.MyApplication;
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.slideshow.adapter.AlbumAdapter;
import com.prinovik.valentinedayvideomaker.slideshow.adapter.OnItemClickListner;
import com.prinovik.valentinedayvideomaker.slideshow.adapter.SelectedImageAdapter;
import com.prinovik.valentinedayvideomaker.slideshow.custom.SlidingUpPanelLayout;
import com.prinovik.valentinedayvideomaker.slideshow.data.AlbumData;
import com.prinovik.valentinedayvideomaker.slideshow.data.ImageData;
import com.prinovik.valentinedayvideomaker.slideshow.fragment.ImageByAlbumFragment;
import com.prinovik.valentinedayvideomaker.slideshow.utils.AppUtils;
import com.prinovik.valentinedayvideomaker.slideshow.utils.Utils;
import com.prinovik.valentinedayvideomaker.slideshow.view.EmptyRecyclerView;
import com.prinovik.valentinedayvideomaker.slideshow.view.VerticalSlidingPanel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class ChooseImageActivity extends AppCompatActivity implements VerticalSlidingPanel.PanelSlideListener, View.OnClickListener, ImageByAlbumFragment.ImageByAlbumInterface, AlbumAdapter.FolderInterface {
    /**
     * Sort modes read by Arragealbum: name A to Z, name Z to A, then modification date ascending
     * and descending.
     */
    public static final Integer a_z = 0;
    public static final Integer z_a = 1;
    public static final Integer asc = 2;
    public static final Integer desc = 3;
    public ImageView iv_drag;
    int ActIntent;
    private SearchView searchView;
    private RecyclerView rvAlbum;
    private AlbumAdapter folderadapter;
    private SelectedImageAdapter selectedimageadapter;
    private MyApplication myApp;
    private EmptyRecyclerView rvSelectedImagesList;
    private SlidingUpPanelLayout sliding_layouts;
    private TextView tvImageCount;
    private ProgressBar progress;
    private TextView tv_no_image;
    private Disposable disposable;
    /**
     * Copy of the shared selection taken on entry in add-more mode, so onBackPressed can put it
     * back.
     */
    private final ArrayList<ImageData> list_selected_image = new ArrayList<>();
    private boolean add_more_image = false;
    private boolean selected_image = false;
    /**
     * Full, unfiltered album list used as the source for every search, so each query filters from
     * all albums rather than from the previous result.
     */
    private final List<AlbumData> list_search_album = new ArrayList<>();

    /**
     * Albums currently shown, which is either the whole load or the latest search result, and the
     * list that Arragealbum sorts.
     */
    private List<AlbumData> list_album = new ArrayList<>();

    /**
     * Current sort mode, which starts as newest-first and is reapplied when the album load
     * arrives.
     */
    private int arrage = desc;


    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.slideshow_select_image);
        // If the screen is recreated from saved state while the shared selection is empty, it
        // closes instead of showing an empty pick.
        if (bundle != null && MyApplication.MyApp().GetSelectedImage().size() == 0) {
            finish();
            return;
        }
        initSelectedImages(bundle);
        initViews();
    }

    private void initSelectedImages(Bundle bundle) {
        myApp = MyApplication.MyApp();
        // The presence of the SEND extra, not its value, switches to add-more mode; otherwise any
        // earlier selection is cleared and picking starts fresh, unless the screen is recreated.
        add_more_image = getIntent().hasExtra("android.intent.action.SEND");
        if (this.add_more_image) {
            list_selected_image.clear();
            list_selected_image.addAll(myApp.GetSelectedImage());
            return;
        }
        if (bundle == null) {
            myApp.GetSelectedImage().clear();
        }
    }

    private void initViews() {
        ((FrameLayout) findViewById(R.id.top_bar_back_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ChooseImageActivity.this.onBackPressed();
            }
        });
        ((FrameLayout) findViewById(R.id.top_bar_next_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // More than two means at least three, so with 2 selected both branches fall
                // through to the toast and with 3 the user moves on. Add-more mode returns
                // RESULT_OK (-1) to its caller, while a fresh selection opens the arrange screen
                // and keeps this one on the stack.
                if (add_more_image) {
                    if (myApp.GetSelectedImage().size() > 2) {
                        ActIntent = 2;
                        setResult(-1);
                        finish();
                        return;
                    }
                } else if (myApp.GetSelectedImage().size() > 2) {
                    if (!add_more_image) {
                        ActIntent = 1;
                        GeneralValues.MainActivityAdsLoad = true;
                        startActivity(new Intent(ChooseImageActivity.this, ArrangeImageActivity.class));
                        return;
                    } else {
                        setResult(-1);
                        finish();
                        return;
                    }
                }


                Toast.makeText(ChooseImageActivity.this, getString(R.string.must_select_two_more_image), Toast.LENGTH_LONG).show();
            }
        });
        progress = (ProgressBar) findViewById(R.id.progress);
        tv_no_image = findViewById(R.id.tv_no_image);
        tvImageCount = (TextView) findViewById(R.id.tvImageCount);
        ((LinearLayout) findViewById(R.id.tv_next)).setOnClickListener(this);
        sliding_layouts = findViewById(R.id.sliding_layouts);
        iv_drag = (ImageView) findViewById(R.id.iv_drag);
        iv_drag.setRotation(180);
        // The drag arrow points one way while the panel is collapsed or anchored and flips to 0
        // degrees in every other state.
        sliding_layouts.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            public void onPanelSlide(View view, float slideOffset) {
            }

            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED || newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    iv_drag.setRotation(180);
                } else {
                    iv_drag.setRotation(0);
                }
            }
        });
        sliding_layouts.setDragView(iv_drag);
        rvAlbum = (RecyclerView) findViewById(R.id.rvAlbum);
        rvSelectedImagesList = (EmptyRecyclerView) findViewById(R.id.rvSelectedImagesList);
        folderadapter = new AlbumAdapter(this, list_album);
        selectedimageadapter = new SelectedImageAdapter(this, true, add_more_image);
        rvAlbum.setLayoutManager(new GridLayoutManager(this, 3));
        rvAlbum.setItemAnimator(new DefaultItemAnimator());
        rvAlbum.setAdapter(folderadapter);
        rvSelectedImagesList.setLayoutManager(new GridLayoutManager(this, 4));
        // Puts a _2sdp gap on all four sides of every cell in the four-column selected-images
        // grid.
        rvSelectedImagesList.addItemDecoration(new RecyclerView.ItemDecoration() {
            public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
                super.getItemOffsets(rect, view, recyclerView, state);
                int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen._2sdp);
                rect.set(dimensionPixelSize, dimensionPixelSize, dimensionPixelSize, dimensionPixelSize);
            }
        });
        rvSelectedImagesList.setItemAnimator(new DefaultItemAnimator());
        rvSelectedImagesList.setEmptyView(findViewById(R.id.list_empty));
        rvSelectedImagesList.setMyApplication(MyApplication.MyApp());
        rvSelectedImagesList.setAdapter(selectedimageadapter);
        selectedimageadapter.notifyDataSetChanged();
        SetSpannableString();
        folderadapter.SetFolderInterface(this);
        selectedimageadapter.setOnItemClickListener(new OnItemClickListner() {
            public final void onItemClick(View view, Object obj) {
                // Each removal in the panel is broadcast as "action_remove_image" so receivers
                // elsewhere can update, and then the count label is redrawn.
                sendBroadcast(new Intent("action_remove_image"));
                SetSpannableString();
            }
        });
        progress.setVisibility(View.VISIBLE);

        // Albums are read on the io scheduler and delivered on the main thread, so view updates in
        // the consumer run on the UI thread. The Disposable is kept so onDestroy can cancel
        // delivery.
        disposable = Observable.fromCallable(new Callable(){
            @Override
            public Object call() throws Exception {

                return AppUtils.GetAllAlbum(getApplicationContext());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {

                        progress.setVisibility(View.GONE);
                        // Both lists get the same albums: one stays whole for searching and the
                        // other is sorted with the current mode and displayed. The empty message
                        // shows only when the load returned no albums.
                        list_search_album.clear();
                        list_search_album.addAll((List<AlbumData>) o);
                        list_album.clear();
                        list_album.addAll((List<AlbumData>) o);
                        Arragealbum(arrage);
                        folderadapter.notifyDataSetChanged();
                        tv_no_image.setVisibility(list_album.size() == 0 ? View.VISIBLE : View.GONE);

                    }
                });

    }

    /**
     * Each search filters the full album list, replaces the displayed list with the result and
     * hands that result to the adapter. A later sort then reorders only the filtered albums.
     */
    public void SetAlbumInAdapter(String query) {
        List<AlbumData> theFilteredModelList = SearchAlbum(list_search_album, query);
        list_album = theFilteredModelList;
        folderadapter.updateAlbumList(theFilteredModelList);
    }

    /**
     * Colours the span starting after the label and its first space. With "Selected" (8
     * characters) and 5 images the text is "Selected  5  Photos", and the span covers indices 9 to
     * 11, the second space and the count.
     */
    public void SetSpannableString() {
        int color = getResources().getColor(R.color.white);
        SpannableString spannableString = new SpannableString(getString(R.string.selected) + "  " + myApp.GetSelectedImage().size() + "  Photos");
        spannableString.setSpan(new ForegroundColorSpan(color), (getString(R.string.selected).length() + 1), (getString(R.string.selected) + "  " + myApp.GetSelectedImage().size()).length(), 0);
        tvImageCount.setText(spannableString);
    }

    /**
     * Stores the mode and sorts the displayed albums in place, and does nothing for a null or
     * empty list. Names compare ignoring case, and dates compare by the text form of dateModified.
     * The comparator reads the parameter, not the field, and returns 0 for an unknown mode, which
     * leaves the order unchanged because Collections.sort is stable.
     */
    public void Arragealbum(int arrage) {
        this.arrage = arrage;
        if (list_album != null && list_album.size() != 0) {
            Collections.sort(list_album, new Comparator<AlbumData>() {
                @Override
                public final int compare(AlbumData l, AlbumData l1) {

                    if (arrage != a_z && arrage != z_a) {
                        if (arrage != asc && arrage != desc) {
                            return 0;
                        } else if (arrage == asc) {
                            return String.valueOf(l.dateModified).compareTo(String.valueOf(l1.dateModified));
                        } else {
                            return String.valueOf(l1.dateModified).compareTo(String.valueOf(l.dateModified));
                        }
                    } else if (arrage == a_z) {
                        return l.bucketname.compareToIgnoreCase(l1.bucketname);
                    } else {
                        return l1.bucketname.compareToIgnoreCase(l.bucketname);
                    }

                }


            });
            folderadapter.notifyDataSetChanged();

        }
    }

    /**
     * Back undoes one layer at a time. It first collapses an expanded panel, then pops an open
     * album fragment, and only then leaves the screen.
     */
    public void onBackPressed() {
        if (sliding_layouts.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            sliding_layouts.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (add_more_image) {
            // restore the selection that existed before this screen was opened
            for (int i = 0; i < list_selected_image.size(); i++) {
                for (ImageData next : myApp.GetSelectedImage()) {
                    if (!list_selected_image.get(i).equals(next)) {
                        if (next.countselectimage >= 1) {
                            next.countselectimage = next.countselectimage - 1;
                        }
                    }
                }
            }
            // Each copied image's count is reset to how many times it appears in the copy, so [A,
            // B, A] gives A a count of 2 and B a count of 1. The copy then becomes the shared
            // selection again.
            for (int i = 0; i < list_selected_image.size(); i++) {
                int count = 0;
                for (ImageData image : list_selected_image) {
                    if (image.equals(list_selected_image.get(i))) {
                        count++;
                    }
                }
                list_selected_image.get(i).SetCountSelectImage(count);
            }
            myApp.SetSelectedImage(list_selected_image);
            setResult(-1);
            finish();
        } else {
            // Leaving a fresh selection discards the picked images, the video image list and the
            // selection state before the normal back handling.
            myApp.GetSelectedImage().clear();
            myApp.videoImages.clear();
            myApp.resetSelection();
            super.onBackPressed();
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.tv_next) {
            // Clears the whole selection, removing from the last index down to 0 so that each
            // removal leaves the indices still to be removed unchanged. With nothing selected it
            // only shows a toast.
            if (myApp.GetSelectedImage().isEmpty()) {
                Toast.makeText(this, R.string.no_image, Toast.LENGTH_SHORT).show();
                return;
            }
            for (int size = myApp.GetSelectedImage().size() - 1; size >= 0; size--) {
                myApp.RemoveImage(size);
            }
            SetSpannableString();
            selectedimageadapter.notifyDataSetChanged();
            sendBroadcast(new Intent("action_remove_image"));
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancels the album load if it is still running, so its consumer does not touch views
        // after the activity is destroyed.
        if (this.disposable != null) {
            this.disposable.dispose();
        }
    }

    public void onPanelAnchored(View view) {
    }

    /**
     * Tells the selected-images adapter whether the panel is open and rebinds every item so the
     * change shows.
     */
    public void onPanelCollapsed(View view) {
        selectedimageadapter.panelExpanded = false;
        selectedimageadapter.notifyDataSetChanged();
    }

    public void onPanelExpanded(View view) {
        selectedimageadapter.panelExpanded = true;
        selectedimageadapter.notifyDataSetChanged();
    }

    public void onPanelShown(View view) {
    }

    public void onPause() {
        super.onPause();
        // Marks that the screen has been paused, so onResume knows to refresh.
        selected_image = true;
    }

    /**
     * Called when an image is picked in the album fragment. It redraws the panel and the count.
     */
    public void OnImageSelect() {
        selectedimageadapter.notifyDataSetChanged();
        SetSpannableString();
    }

    /**
     * Shows or hides every menu item except the one passed in, comparing items by identity.
     */
    private void setOtherMenuItemsVisible(Menu menu, MenuItem menuItem, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item != menuItem) {
                item.setVisible(visible);
            }
        }
    }

    /**
     * The query is lowercased and passed through Utils.normalizeSearchText. An album matches when
     * its lowercased bucketname contains the result anywhere, and matches are returned in a new
     * list without changing the input.
     */
    public List<AlbumData> SearchAlbum(List<AlbumData> list, String query) {
        String normalizedQuery = Utils.normalizeSearchText(query.toLowerCase());
        ArrayList arrayList = new ArrayList();
        for (AlbumData next : list) {
            String name = next.bucketname.toLowerCase();
            if (name.contains(normalizedQuery)) {
                arrayList.add(next);
            }
        }
        return arrayList;
    }

    /**
     * Opens the album's images in the home panel and adds the change to the back stack, so Back
     * returns to the grid. If a normal commit throws, for example after state has been saved, the
     * same transaction is retried with commitAllowingStateLoss.
     */
    public void OnClickFolder(AlbumData albumData) {
        if (this.searchView != null) {
            this.searchView.clearFocus();
        }
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.default_home_screen_panel, ImageByAlbumFragment.newInstanceWithAlbum(albumData, add_more_image)).addToBackStack(null).commit();
        } catch (Exception e) {
            getSupportFragmentManager().beginTransaction().replace(R.id.default_home_screen_panel, ImageByAlbumFragment.newInstanceWithAlbum(albumData, add_more_image)).addToBackStack(null).commitAllowingStateLoss();
            e.printStackTrace();
        }
    }

    /**
     * Fragment callback that applies the same rule as the Next button: more than two images
     * returns a result in add-more mode or opens the arrange screen otherwise, and anything less
     * shows the toast.
     */
    public void OnImageAllClear() {

        if (add_more_image) {
            if (myApp.GetSelectedImage().size() > 2) {
                ActIntent = 2;
                setResult(-1);
                finish();
                return;
            }
        } else if (myApp.GetSelectedImage().size() > 2) {
            if (!add_more_image) {
                ActIntent = 1;
                GeneralValues.MainActivityAdsLoad = true;
                startActivity(new Intent(this, ArrangeImageActivity.class));
                return;
            } else {
                setResult(-1);
                finish();
                return;
            }
        }


        Toast.makeText(this, getString(R.string.must_select_two_more_image), Toast.LENGTH_LONG).show();
    }

    public void onResume() {
        super.onResume();
        // Refreshes the panel and the count only after a pause, so selection changes made while
        // another screen was in front show up on return.
        if (selected_image) {
            selected_image = false;
            selectedimageadapter.notifyDataSetChanged();
            SetSpannableString();
        }
    }
}
