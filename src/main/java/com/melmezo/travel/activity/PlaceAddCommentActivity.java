/*
 * Shows an edit form for one stored record, found by the "recordId" intent extra, and saves the
 * user's changes back to it. onCreate loads the record through RecordDAO and copies its place
 * name, info and rating into fields. initView then fills a title field, a description field and a
 * five-star control from those fields. The star buttons keep the chosen rating in starCount. ok()
 * checks the inputs, writes them into the same entity, updates its row by id and closes the
 * screen.
 */
package com.melmezo.travel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.views.StarbuttonView;

import java.util.Timer;
import java.util.TimerTask;

public class PlaceAddCommentActivity extends DialogActivity {

    private EditText contentEditText;

    private StarbuttonView starButtonView;

    private ImageButton starImageButton0;

    private ImageButton starImageButton1;

    private ImageButton starImageButton2;

    private ImageButton starImageButton3;

    private ImageButton starImageButton4;

    /**
     * Rating the user has chosen, from 0 to 5. It starts at the stored rating, so saving without
     * touching the stars keeps that rating; ok() refuses to save while it is 0.
     */
    private int starCount = 0;

    private EditText descriptionEditText;

    private RecordDAO recordDAO;

    private CommonPreferenceDAO preferenceDAO;

    private RecordEntity recordEntity;

    private String recordId;

    private String placeNameString;

    private String placeDescription;

    /**
     * Rating read from the record when the screen opens; it is only used to paint the initial
     * stars.
     */
    private int starNumber;

    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_add_comment);
        initDialog();
        preferenceDAO = new CommonPreferenceDAO(this);
        recordDAO = new RecordDAO(this);

        recordId = getIntent().getStringExtra("recordId");
        // The record is fetched with a null column list and an id filter, and the result is used
        // straight away with no empty check.
        recordEntity = recordDAO.getOne(null, "id = ?",
                new String[] { recordId });
        placeNameString = recordEntity.getPlaceName();
        placeDescription = recordEntity.getInfo();
        starNumber = Integer.valueOf(recordEntity.getEvaluate());
        // Seeding starCount here means a record that already has a rating passes the star check in
        // ok() without any tap.
        starCount = starNumber;
        position = getIntent().getIntExtra("position", 0);
        // initView must run after the fields above are loaded, because it reads placeNameString,
        // placeDescription and starNumber.
        initView();
    }

    private void initView() {
        contentEditText = (EditText) findViewById(R.id.contentTitleEditText);

        starButtonView = (StarbuttonView) findViewById(R.id.placeStarButtonView);

        descriptionEditText = (EditText) findViewById(R.id.contentEditText);

        contentEditText.setText(placeNameString);
        descriptionEditText.setText(placeDescription);

        // setEvaluate paints the saved rating. The code below takes children 0 to 4 of this view
        // as ImageButtons, so the view must hold exactly those five buttons in left-to-right
        // order.
        starButtonView.setEvaluate(starNumber);
        starImageButton0 = (ImageButton) starButtonView.getChildAt(0);
        // Each star's listener paints every star up to and including itself with star1 and the
        // rest with star2, then sets starCount to its index plus one. For example, tapping child 2
        // lights three stars and sets starCount to 3. The listeners use the later button fields,
        // which are all assigned before initView returns.
        starImageButton0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                starImageButton0.setImageResource(R.drawable.star1);
                starImageButton1.setImageResource(R.drawable.star2);
                starImageButton2.setImageResource(R.drawable.star2);
                starImageButton3.setImageResource(R.drawable.star2);
                starImageButton4.setImageResource(R.drawable.star2);
                starCount = 1;
            }

        });
        starImageButton1 = (ImageButton) starButtonView.getChildAt(1);
        starImageButton1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                starImageButton0.setImageResource(R.drawable.star1);
                starImageButton1.setImageResource(R.drawable.star1);
                starImageButton2.setImageResource(R.drawable.star2);
                starImageButton3.setImageResource(R.drawable.star2);
                starImageButton4.setImageResource(R.drawable.star2);
                starCount = 2;
            }

        });

        starImageButton2 = (ImageButton) starButtonView.getChildAt(2);
        starImageButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                starImageButton0.setImageResource(R.drawable.star1);
                starImageButton1.setImageResource(R.drawable.star1);
                starImageButton2.setImageResource(R.drawable.star1);
                starImageButton3.setImageResource(R.drawable.star2);
                starImageButton4.setImageResource(R.drawable.star2);
                starCount = 3;
            }

        });

        starImageButton3 = (ImageButton) starButtonView.getChildAt(3);
        starImageButton3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                starImageButton0.setImageResource(R.drawable.star1);
                starImageButton1.setImageResource(R.drawable.star1);
                starImageButton2.setImageResource(R.drawable.star1);
                starImageButton3.setImageResource(R.drawable.star1);
                starImageButton4.setImageResource(R.drawable.star2);
                starCount = 4;
            }

        });

        // The last star lights all five buttons and sets the maximum rating, 5.
        starImageButton4 = (ImageButton) starButtonView.getChildAt(4);
        starImageButton4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                starImageButton0.setImageResource(R.drawable.star1);
                starImageButton1.setImageResource(R.drawable.star1);
                starImageButton2.setImageResource(R.drawable.star1);
                starImageButton3.setImageResource(R.drawable.star1);
                starImageButton4.setImageResource(R.drawable.star1);
                starCount = 5;
            }

        });

        // show the keyboard for the title field after a short delay
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                // This runs on the Timer's own background thread 500 ms after initView, not on the
                // UI thread.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(contentEditText, 0);
            }
        }, 500);

        // place the cursor at the end of the title
        Editable etext = contentEditText.getText();
        // The cursor is only moved when the text is Spannable; a selection whose start equals the
        // length puts it after the last character.
        if (etext instanceof Spannable) {
            Spannable spanText = (Spannable) etext;
            Selection.setSelection(spanText, etext.length());
        }
    }

    /**
     * Blocks the OK button while saving and checks the inputs in a fixed order: title, then stars,
     * then description. The first failure shows a centred toast and returns with nothing saved. On
     * success it copies the values into recordEntity, updates the row by recordId and finishes.
     * The finally block makes the button clickable again on every path, including the early
     * returns.
     */
    @SuppressLint("NewApi")
    @Override
    protected void ok() {
        findViewById(R.id.okTitleImageButton).setClickable(false);
        String title = contentEditText.getText().toString().trim();
        String description = descriptionEditText.getText().toString().trim();
        try {
            if (title.isEmpty()) {
                showToast(R.string.titile_toast);
                return;
            } else if (starCount == 0) {
                showToast(R.string.star_toast);
                return;
            } else if (description.isEmpty()) {
                showToast(R.string.description_toast);
                return;
            } else {
                recordEntity.setPlaceName(title);
                recordEntity.setEvaluate(starCount);
                recordEntity.setInfo(description);
                // A record with state 1 keeps it; any other state is changed to 2 on save.
                if (recordEntity.getState() != 1) {
                    recordEntity.setState(2);
                }
                // If the update throws ServiceException, the catch shows a failure toast and the
                // screen stays open with the user's edits intact.
                recordDAO.update(recordEntity, "id = ? ",
                        new String[] { recordId });
                finish();
                return;
            }
        } catch (ServiceException e) {
            Toast.makeText(PlaceAddCommentActivity.this, "尴尬！更新失败",
                    Toast.LENGTH_SHORT).show();
            return;
        } finally {
            findViewById(R.id.okTitleImageButton).setClickable(true);
        }
    }

    /**
     * Shows a short toast in the centre, moved up by half of its default vertical offset; for
     * example, a default offset of 64 px gives -32, which places it 32 px above centre.
     */
    private void showToast(int messageResId) {
        Toast toast = Toast.makeText(this, messageResId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, -toast.getYOffset() / 2);
        toast.show();
    }

}
