/*
 * Lets the user assign photos of the travel being edited to places, by tapping a place or by
 * dragging selected photos onto one. onCreate reads the last-edited travel id from preferences and
 * closes the screen if it is empty or unknown. Otherwise refreshPhotos and refreshPlaces build the
 * photo groups and place rows from the travel's records, in the order row, pos. startDrag shows a
 * floating snapshot, touchListener sends move and up events to onDrag and onDrop, and onDrop
 * relates the selection or opens AddPlaceActivity, whose result onActivityResult saves. The public
 * static fields hold drag and delete-mode state outside any one instance.
 */
package com.melmezo.travel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.RelatePhotoListAdapter;
import com.melmezo.travel.common.adapter.RelatePlaceListAdapter;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.PlaceRecordEntity;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.utils.L;
import com.melmezo.travel.utils.StringUtils;
import com.melmezo.travel.views.DragListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RelatedPhotoActivity extends BaseActivity {
    /**
     * Request code for AddPlaceActivity, checked in onActivityResult; used both by the add-place
     * button and by a drop on it.
     */
    public static final int ADD_PLACE = 257;
    /**
     * Last result of myPointToPosition: a place-list position, -1 for nothing under the point, or
     * -2 for the add-place button.
     */
    public static int position = 0;
    /**
     * Flipped by the top edit button and reset to false in onCreate; both adapters are refreshed
     * after each flip.
     */
    public static boolean deleteMode = false;
    /**
     * Set by both startDrag overloads and cleared by stopDrag, and by onDrop just before it
     * relates photos to a place.
     */
    public static boolean isDragging = false;
    private RelativeLayout addPlaceLayout;
    private DragListView photoListView;
    private ListView placeListView;
    private CommonPreferenceDAO preferenceDAO;
    private RecordDAO recordDAO;
    private TravelDAO travelDAO;
    private RelatePhotoListAdapter relatePhotoListAdapter;
    private RelatePlaceListAdapter relatePlaceListAdapter;
    /**
     * Obtained in onCreate; it hosts the floating drag image as its own window.
     */
    private WindowManager windowManager = null;
    /**
     * One params object is reused: startDrag sets it for the floating image and then for each
     * copied cell, and onDrag moves it with the finger.
     */
    private WindowManager.LayoutParams windowParams = null;
    /**
     * Non-null only between startDrag(View) and stopDrag; touchListener ignores every event while
     * it is null.
     */
    private ImageView dragImageView = null;
    /**
     * Snapshots of the checked grid cells, added to rootView by startDrag and removed again by
     * stopDrag.
     */
    private ArrayList<ImageView> imageViews;
    private int windowWidth;
    private RelativeLayout rootView;

    /**
     * Screen distance from the place list to the photo list, set by setOffset, so that touch
     * points can be tested against place-list rows.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private String travelId;
    private TravelEntity travelEntity;
    /**
     * Taken from the launching intent; when true, refreshPhotos hides photos older than
     * lastAddTime.
     */
    private boolean newAdd = false;
    private long lastAddTime;
    /**
     * One inner list per day, holding that day's photo records; rebuilt by refreshPhotos and
     * edited in place when photos are related or toggled.
     */
    ArrayList<ArrayList<RecordEntity>> photos;
    ArrayList<PlaceRecordEntity> placeList;

    /**
     * Only acts while a floating drag image exists. On ACTION_UP the drag is stopped before the
     * drop is handled, so the overlay and highlights are gone even when the drop opens
     * AddPlaceActivity. Returning false leaves the event to the view's own handling.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            L.d("OnTouchListener", "x &&&&&&&&&&& =" + x);
            L.d("OnTouchListener", "y &&&&&&&&&&& =" + y);
            if (dragImageView != null) {
                L.d("onTouch", "x &&&&&&&&&&& =" + x);
                L.d("onTouch", "y &&&&&&&&&&& =" + y);
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_UP:
                        stopDrag();
                        onDrop(x, y);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        onDrag(x, y);
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relate_photo_to_place);
        new TravelDAO(this);
        recordDAO = new RecordDAO(this);
        travelDAO = new TravelDAO(this);
        preferenceDAO = new CommonPreferenceDAO(this);
        // The travel id must be non-empty and match a stored travel, or the screen closes without
        // building any views.
        travelId = preferenceDAO.getLastEditTravelId();
        if (TextUtils.isEmpty(travelId)) {
            finish();
        } else {
            travelEntity = travelDAO.getOne(null, "id = ?", new String[]{travelId});
            if (travelEntity == null) {
                finish();
            } else {
                // The steps run in this order because initView creates the adapters that initData
                // fills, and handleIntent must set newAdd before refreshPhotos reads it.
                windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                deleteMode = false;
                initView();
                handleIntent(getIntent());
                initData();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent; the lists are then rebuilt
        // under its newAdd filter.
        setIntent(intent);
        handleIntent(intent);
        initData();
    }

    private void handleIntent(Intent intent) {
        // lastAddTime is read only when newAdd is true; otherwise it keeps its old value, which
        // refreshPhotos then ignores.
        newAdd = intent.getBooleanExtra("newAdd", false);
        if (newAdd) {
            lastAddTime = intent.getLongExtra("lastAddTime", 0);
        }
    }

    private void initData() {
        refreshPhotos();
        refreshPlaces();
        // With no places yet, the add-place button pulses to draw attention to it.
        if (placeList.size() == 0) {
            addBtnAnimation();
        }
    }

    private void addBtnAnimation() {
        // Scales from 95% to 105% and back, one second each way, repeating without end. With no
        // pivot given, the scaling runs around the view's top-left corner.
        Animation ani = new ScaleAnimation(0.95f, 1.05f, 0.95f, 1.05f);
        ani.setRepeatCount(Animation.INFINITE);
        ani.setRepeatMode(Animation.REVERSE);
        ani.setDuration(1000);
        addPlaceLayout.startAnimation(ani);
    }

    private void initView() {
        rootView = (RelativeLayout) findViewById(R.id.rootView);
        addPlaceLayout = (RelativeLayout) findViewById(R.id.addPlaceBtn);
        placeListView = (ListView) findViewById(R.id.relate_add);
        photoListView = (DragListView) findViewById(R.id.relate_photo);
        // Both adapters start empty; refreshPlaces and refreshPhotos supply the real lists later.
        relatePlaceListAdapter = new RelatePlaceListAdapter(this, new ArrayList<PlaceRecordEntity>(), mHandler, httpManager);
        relatePhotoListAdapter = new RelatePhotoListAdapter(this, new ArrayList<ArrayList<RecordEntity>>(), mHandler);

        placeListView.setAdapter(relatePlaceListAdapter);
        photoListView.setAdapter(relatePhotoListAdapter);

        // Transparent selectors hide the default row highlight on both lists.
        placeListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        photoListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        addPlaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RelatedPhotoActivity.this, AddPlaceActivity.class);
                startActivityForResult(intent, ADD_PLACE);
            }
        });
        // The back and OK buttons behave the same: open the travel detail screen and close this
        // one.
        findViewById(R.id.relatePhotoBackImageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MineTravelDetailSimpleActivity.class);
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.relatePhotoOKImageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MineTravelDetailSimpleActivity.class);
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.topEditBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles delete mode for both lists and redraws them.
                deleteMode = !deleteMode;
                relatePlaceListAdapter.notifyDataSetChanged();
                relatePhotoListAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.topPlusBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RelatedPhotoActivity.this, AddPhotoListActivity.class);
                // Passes the non-empty getTime values of the loaded photos as a HashSet, which is
                // Serializable, so the next screen can filter them.
                intent.putExtra("localPictureUrls", (Serializable) getLocalPictureUrls());
                startActivity(intent);
            }
        });

        placeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the photos of the tapped place, matched by place name, and unchecks
                // every other photo. For example, with 3 photos of the place of which 2 are
                // checked, isAllCheck becomes false and all 3 become checked; a second tap
                // unchecks them. If the place has no photos, isAllCheck stays true and every photo
                // ends up unchecked.
                PlaceRecordEntity placeEntity = relatePlaceListAdapter.getItem(position);
                boolean isAllCheck = true;
                for (ArrayList<RecordEntity> recordList : photos) {
                    for (RecordEntity recordEntity : recordList) {
                        if (recordEntity.getPlaceName().equals(placeEntity.getPlaceName()) &&
                                !recordEntity.getChecked()) {
                            isAllCheck = false;
                        }
                    }
                }
                for (ArrayList<RecordEntity> recordList : photos) {
                    for (RecordEntity recordEntity : recordList) {
                        if(recordEntity.getPlaceName().equals(placeEntity.getPlaceName())){
                            recordEntity.setChecked(!isAllCheck);
                        }else {
                            recordEntity.setChecked(false);
                        }
                    }
                }
                relatePhotoListAdapter.notifyDataSetChanged();
            }
        });

    }

    public void refreshPhotos() {
        // Loads the travel's records except those in state "3", ordered by row and then pos, so a
        // day record comes before the entries that follow it.
        ArrayList<RecordEntity> recordList = recordDAO
                .query(null, "travelId = ? and state <> ? order by row asc, pos asc",
                        new String[]{
                                preferenceDAO.getLastEditTravelId(), "3"
                        }, null);
        String lastDay = null;
        photos = new ArrayList<>();
        ArrayList<RecordEntity> samePhotos = new ArrayList<>();
        // A day record (type 1) closes the current group, and photos (type 6) join it only once a
        // day has been seen; empty groups are never added. For example, day A, p1, p2, day B, day
        // C, p3 gives [[p1, p2], [p3]].
        for (RecordEntity entity : recordList) {
            if (entity.getRecordType() == 1) {// day record
                if (samePhotos.size() > 0) {
                    photos.add(samePhotos);
                    samePhotos = new ArrayList<>();
                }
                lastDay = entity.getDay();
            } else if (entity.getRecordType() == 6) {
                if (!TextUtils.isEmpty(lastDay)) {
                    // The check compares strings, so it follows numeric order only when cTime and
                    // lastAddTime have the same number of digits.
                    if (newAdd && entity.getcTime().compareTo(lastAddTime + "") < 0) {
                        continue;
                    }
                    samePhotos.add(entity);
                }
            }
        }
        if (samePhotos.size() > 0) {
            photos.add(samePhotos);
        }
        relatePhotoListAdapter.setDataSource(photos);
        relatePhotoListAdapter.notifyDataSetChanged();
    }

    /**
     * Get local picture urls, for filter.
     */
    private Set<String> getLocalPictureUrls() {
        // Reads the current photos, so initData must have run; duplicate values collapse into one
        // entry.
        Set<String> urls = new HashSet<>();
        for (List<RecordEntity> recordEntities : photos) {
            for (RecordEntity recordEntity : recordEntities) {
                if (!TextUtils.isEmpty(recordEntity.getTime())) {
                    urls.add(recordEntity.getTime());
                }
            }
        }
        return urls;
    }

    public void refreshPlaces() {
        // Uses the same query and order as refreshPhotos, so the photo counts match the photo
        // groups.
        ArrayList<RecordEntity> recordList = recordDAO
                .query(null, "travelId = ? and state <> ? order by row asc, pos asc",
                        new String[]{
                                preferenceDAO.getLastEditTravelId(), "3"
                        }, null);
        String lastDay = null;
        boolean isNewDay = false;
        int photoNum = 0;
        placeList = new ArrayList<>();
        PlaceRecordEntity lastPlace = null;
        // Place records (type 2) count only after a day record. Photos count toward the most
        // recent place, and the count is stored when the next day or place arrives, or after the
        // loop. The flag marks the first place after each day. For example, day, P1, ph, ph, P2,
        // day, P3, ph gives P1 = 2 (flag true), P2 with no count set (flag false) and P3 = 1 (flag
        // true). Photos that come before any place in a day are counted and then dropped.
        for (RecordEntity entity : recordList) {
            if (entity.getRecordType() == 1) {
                lastDay = entity.getDay();
                if (lastPlace != null && photoNum > 0) {
                    lastPlace.setPhotoNum(photoNum);
                }
                lastPlace = null;
                isNewDay = true;
                photoNum = 0;
            } else if (entity.getRecordType() == 2 && !TextUtils.isEmpty(lastDay)) {
                PlaceRecordEntity placeRecordEntity = new PlaceRecordEntity(entity);
                placeRecordEntity.setFlag(isNewDay);
                if (lastPlace != null && photoNum > 0) {
                    lastPlace.setPhotoNum(photoNum);
                }
                lastPlace = placeRecordEntity;
                placeList.add(placeRecordEntity);
                isNewDay = false;
                photoNum = 0;
            } else if (entity.getRecordType() == 6) {
                photoNum++;
            }
        }
        if (lastPlace != null && photoNum > 0) {
            lastPlace.setPhotoNum(photoNum);
        }

        relatePlaceListAdapter.setDataSource(placeList);
        relatePlaceListAdapter.notifyDataSetChanged();
    }

    private void relatePhotosToPlace(ArrayList<RecordEntity> selectedPhotoList, RecordEntity placeRecord) {
        // Collects the selected ids, so the entries held in photos can be matched even when they
        // are different objects.
        HashSet<String> set = new HashSet<>();
        for (RecordEntity recordEntity : selectedPhotoList) {
            set.add(recordEntity.getId());
        }
        // Updates the in-memory copies to show the new place and unchecks them, then saves the
        // relation through the DAO.
        for (ArrayList<RecordEntity> recordList : photos) {
            for (RecordEntity recordEntity : recordList) {
                if (set.contains(recordEntity.getId())) {
                    recordEntity.setPlaceId(placeRecord.getPlaceId());
                    recordEntity.setPlaceName(placeRecord.getPlaceName());
                    recordEntity.setChecked(false);
                }
            }
        }
        recordDAO.relatePhotos(selectedPhotoList, placeRecord);
        relatePhotoListAdapter.setDataSource(photos);
        relatePhotoListAdapter.notifyDataSetChanged();
        // The selection is cleared after the redraw, and the places are rebuilt so their photo
        // counts include the moved photos.
        relatePhotoListAdapter.clearSelectedPhotoList();
        refreshPlaces();
    }

    /**
     * Returns -2 when the point is over the add-place button, the place list position
     * under the point, or -1 when there is none.
     */
    private int myPointToPosition(int x, int y) {
        // Shifts the point from photo-list coordinates into place-list coordinates.
        x += offsetX;
        y += offsetY;
        Rect frame = new Rect();
        // Keeps the button's horizontal extent but moves its band to span y from -bottom to 0,
        // just above the top of the place list. For example, a hit rect with top 10 and bottom 90
        // is tested as y from -90 to 0.
        addPlaceLayout.getHitRect(frame);
        frame.top = -frame.bottom;
        frame.bottom = 0;
        if (!frame.contains(x, y)) {
            final int count = placeListView.getChildCount();
            // Child hit rects are in list coordinates, and the first visible position is added to
            // turn a child index into an adapter position.
            for (int pos = count - 1; pos >= 0; pos--) {
                View v = placeListView.getChildAt(pos);
                v.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return placeListView.getFirstVisiblePosition() + pos;
                }
            }
        } else {
            return -2;
        }
        return -1;
    }

    /**
     * Tapping the floating image or any copied cell ends the drag.
     */
    private View.OnClickListener stopDragClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            stopDrag();
        }
    };

    public void startDrag(View srcView) {
        int srcX = 0;
        int srcY = 0;
        // get item screen position;
        int[] tmp = new int[2];
        // Screen coordinates match the TOP|LEFT gravity of the overlay window, which places it in
        // absolute screen position.
        srcView.getLocationOnScreen(tmp);
        srcX = tmp[0];
        srcY = tmp[1];

        L.d("startDrag", "srcX     =" + srcX);

        L.d("startDrag", "srcY     =" + srcY);


        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;//这里的坐标是“绝对”坐标
        windowParams.x = srcX;
        windowParams.y = srcY - 50;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

        // The overlay takes no touches, so touches reach the windows beneath it; it is drawn 80%
        // opaque and 50 pixels above the source view.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        windowParams.alpha = 0.8f;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;
        ImageView dragView = new ImageView(RelatedPhotoActivity.this);
        // The drawing-cache image is copied with createBitmap, so the overlay keeps its own
        // bitmap.
        srcView.setDrawingCacheEnabled(true);
        srcView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        Bitmap drawingCache = srcView.getDrawingCache(true);
        Bitmap bmp = Bitmap.createBitmap(drawingCache);
        dragView.setImageBitmap(bmp);

        dragView.setOnClickListener(stopDragClickListener);
        windowManager.addView(dragView, windowParams);
        dragImageView = dragView;
        isDragging = true;
        relatePhotoListAdapter.notifyDataSetChanged();
        // The photo list is disabled so the drag gestures don't scroll it or select items.
        photoListView.setClickable(false);
        photoListView.setFocusable(false);
        photoListView.setEnabled(false);
        photoListView.setFocusableInTouchMode(false);
        photoListView.setLongClickable(false);

        imageViews = new ArrayList<>();
        int viewY, viewX;
        // For each visible grid cell whose checked marker shows, a copy is placed in rootView at
        // the cell's window position, 50 pixels up. An ABSOLUTE translate of 300 ms moves it
        // toward the source view's position. This leaves windowParams holding the last cell's
        // position until onDrag replaces it.
        for (int i = 0; i < photoListView.getChildCount(); i++) {
            GridView gridView = (GridView) photoListView.getChildAt(i).findViewById(R.id.relatePhotoGridView);
            for (int j = 0; j < gridView.getChildCount(); j++) {
                View view = gridView.getChildAt(j);
                if (view.findViewById(R.id.photo_checked).getVisibility() == View.VISIBLE) {
                    if (!view.isDrawingCacheEnabled()) {
                        view.setDrawingCacheEnabled(true);
                    }
                    bmp = Bitmap.createBitmap(view.getDrawingCache(true));
                    ImageView one = new ImageView(getApplicationContext());
                    one.setImageBitmap(bmp);

                    int srcPos[] = new int[2];
                    view.getLocationInWindow(srcPos);
                    viewY = srcPos[1];
                    viewX = srcPos[0];

                    windowParams.x = viewX;
                    windowParams.y = viewY - 50;

                    one.setVisibility(View.INVISIBLE);
                    one.setOnClickListener(stopDragClickListener);
                    rootView.addView(one, windowParams);
                    imageViews.add(one);
                    TranslateAnimation animation = new TranslateAnimation(0, windowParams.x, 0, srcX, 0, windowParams.y, 0, srcY - 50);
                    animation.setDuration(300);
                    one.startAnimation(animation);
                }
            }
        }
    }

    public void startDrag() {
        // Sets the same drag state as startDrag(View) but shows no floating image, so
        // touchListener stays inactive.
        isDragging = true;
        relatePhotoListAdapter.notifyDataSetChanged();
        photoListView.setClickable(false);
        photoListView.setFocusable(false);
        photoListView.setEnabled(false);
        photoListView.setFocusableInTouchMode(false);
        photoListView.setLongClickable(false);

    }

    public void onDrop(int x, int y) {
        // Nothing happens without selected photos. A drop on the add-place button opens
        // AddPlaceActivity and leaves the selection in place, so onActivityResult relates it to
        // the new place; a drop on a row relates it to that row; a drop elsewhere does nothing.
        setOffset();
        ArrayList<RecordEntity> selectedList = relatePhotoListAdapter.getSelectedPhotoList();
        if (selectedList.size() == 0)
            return;
        position = myPointToPosition(x, y);
        if (-1 != position) {
            if (-2 == position) {
                Intent intent = new Intent(this, AddPlaceActivity.class);
                startActivityForResult(intent, ADD_PLACE);
                return;
            }
            PlaceRecordEntity placeEntity = relatePlaceListAdapter.getItem(position);
            isDragging = false;
            relatePhotosToPlace(selectedList, placeEntity);
            return;
        }
    }


    public void onDrag(int x, int y) {
        // The floating image follows the finger, offset by 80 and 100 pixels.
        setOffset();
        if (dragImageView != null) {
            windowParams.alpha = 0.8f;
            windowParams.x = x + 80;
            windowParams.y = y + 100;
            windowManager.updateViewLayout(dragImageView, windowParams);

            position = myPointToPosition(x, y);

            // Every highlight is reset first, then only the target under the finger is lit.
            ImageView preImg = (ImageView) addPlaceLayout.findViewById(R.id.bgIMG);
            preImg.setImageResource(R.drawable.green_circle_related);

            // getCount covers all adapter items but getChildAt returns only visible rows; past
            // those it returns null, and the catch absorbs the exception that follows.
            for (int i = 0; i < placeListView.getCount(); i++) {
                try {
                    ImageView paIMG = (ImageView) placeListView.getChildAt(i).findViewById(R.id.bgIMG);
                    paIMG.setImageResource(R.drawable.green_circle_related);
                } catch (Exception e) {

                }

            }
            if (-1 != position) {
                if (-2 == position) {
                    preImg.setImageResource(R.drawable.green_circle_related_light);
                    return;
                }
                try {
                    ImageView aftImg = (ImageView) placeListView.getChildAt(position).findViewById(R.id.bgIMG);
                    aftImg.setImageResource(R.drawable.green_circle_related_light);
                } catch (Exception e) {
                    return;
                }

            }
        }
    }

    public void stopDrag() {
        // The null checks let this run when no drag is active, as when a tap on an overlay follows
        // an ACTION_UP that already stopped the drag.
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
        if (imageViews != null) {
            for (View v : imageViews) {
                rootView.removeView(v);
            }
            imageViews.clear();
            imageViews = null;
        }
        // Restores the selector drawable on the button and on every visible row, undoing the
        // highlights set by onDrag.
        ImageView preImg = (ImageView) addPlaceLayout.findViewById(R.id.bgIMG);
        preImg.setImageResource(R.drawable.green_circle_selector);
        for (int i = 0; i < placeListView.getCount(); i++) {
            try {
                ImageView paIMG = (ImageView) placeListView.getChildAt(i).findViewById(R.id.bgIMG);
                paIMG.setImageResource(R.drawable.green_circle_selector);
            } catch (Exception e) {

            }

        }
        isDragging = false;
        relatePhotoListAdapter.notifyDataSetChanged();
        photoListView.setClickable(true);
        photoListView.setFocusable(true);
        photoListView.setEnabled(true);
        photoListView.setFocusableInTouchMode(true);
        photoListView.setLongClickable(true);
    }

    private void setOffset() {
        // Computed once, while both offsets are still zero; if the real offset is 0,0 it is
        // computed again on every call, with the same result.
        if (offsetX == 0 && offsetY == 0) {
            int[] loc_place = new int[2];
            int[] loc_photo = new int[2];
            placeListView.getLocationOnScreen(loc_place);
            photoListView.getLocationOnScreen(loc_photo);
            offsetX = loc_photo[0] - loc_place[0];
            offsetY = loc_photo[1] - loc_place[1];
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Builds a place record (type 2) from the extras returned by AddPlaceActivity. Its time is
        // the day converted to seconds and written as a decimal string, and it gets a new local id
        // before it is inserted.
        if (requestCode == ADD_PLACE && resultCode == Activity.RESULT_OK) {
            RecordEntity record = new RecordEntity();

            String day = data.getStringExtra("day");
            String placeId = data.getStringExtra("placeId");
            String placeName = data.getStringExtra("placeName");
            String lat = data.getStringExtra("lat");
            String lng = data.getStringExtra("lng");

            record.setRecordType(2);
            record.setPlaceId(placeId);
            record.setPlaceName(placeName);
            record.setLat(lat);
            record.setLng(lng);
            record.setDay(day);
            record.setTime(StringUtils.convertYYMMDDtoSeconds(day) + "");
            record.setTravelId(preferenceDAO.getLastEditTravelId());
            record.setUserId(preferenceDAO.getLoginUserId());
            record.setId(recordDAO.getNewLocalId());

            recordDAO.insertPlace(record);
            //place added,then relate photo.
            //only relate selected photos.
            ArrayList<RecordEntity> selectedList = relatePhotoListAdapter.getSelectedPhotoList();
            // Any photos still selected, such as after a drop on the add-place button, are related
            // to the new place; relatePhotosToPlace also rebuilds the places. Otherwise the travel
            // is updated and the place list reloaded.
            if (selectedList.size() > 0) {
                relatePhotosToPlace(selectedList, record);
            } else {
                recordDAO.updateTravel(record.getTravelId());
                refreshPlaces();
            }
        }
    }
}
