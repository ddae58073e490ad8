/*
 * Builds a separate AlertDialog around the set_travel_title layout, and uses this subclass as a
 * wrapper: show displays the built dialog and dismiss closes both. The ok button reads the trimmed
 * title and, unless it is empty, submits a task to HttpTaskManager. That task loads the last
 * edited travel, sends the new title through TravelService and then writes it with TravelDAO. The
 * keyboard is requested for the title field 500 ms after construction.
 */
package com.melmezo.travel.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.service.net.HttpTaskManager;

import java.util.Timer;
import java.util.TimerTask;

public class TravelTitleDialog extends AlertDialog {
  private Builder mBuilder;
  private Dialog dialog;
  private CommonPreferenceDAO preferenceDAO;
  private TravelDAO travelDAO;
  private EditText contentEditText;
  public TravelTitleDialog(
      final Activity activity) {
    super(activity);
    setOwnerActivity(activity);
    preferenceDAO = new CommonPreferenceDAO(activity);
    travelDAO = new TravelDAO(activity);
    mBuilder = new AlertDialog.Builder(activity);
    View v = LayoutInflater.from(getContext()).inflate(R.layout.set_travel_title, null);
    v.findViewById(R.id.contentTitleEditText).requestFocus();
    mBuilder.setView(v);
    this.dialog = mBuilder.create();
    this.dialog.setCancelable(true);

    contentEditText = (EditText) v.findViewById(R.id.contentTitleEditText);
    // The keyboard request runs once, 500 ms after construction, on the Timer's thread rather than
    // the UI thread.
    Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(contentEditText, 0);
      }
    }, 500);

    // Putting the cursor after any existing text lets typing append to it.
    CharSequence text = contentEditText.getText();
    if (text instanceof Spannable) {
      Spannable spanText = (Spannable) text;
      Selection.setSelection(spanText, text.length());
    }
    // Any key event delivered to this wrapper dismisses it and the built dialog; returning false
    // leaves the event unconsumed.
    this.setOnKeyListener(new OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        TravelTitleDialog.this.dismiss();
        return false;
      }
    });
    v.findViewById(R.id.cancelTitleImageButton).setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Acting on ACTION_UP and returning false lets the button still handle the touch itself.
        if (event.getAction() == MotionEvent.ACTION_UP) {
          TravelTitleDialog.this.dismiss();
        }
        return false;
      }
    });
    v.findViewById(R.id.okTitleImageButton).setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
          // Disabling the button first keeps a second tap from submitting again while the task is
          // pending; each path turns it back on, the empty case just below and the task in its
          // finally block.
          TravelTitleDialog.this.dialog.findViewById(R.id.okTitleImageButton).setClickable(false);
          final String content = TravelTitleDialog.this.contentEditText.getText().toString().trim();
          if (TextUtils.isEmpty(content)) {
            Toast.makeText(activity, "木有纪念册名称:)", Toast.LENGTH_SHORT).show();
            TravelTitleDialog.this.dialog.findViewById(R.id.okTitleImageButton).setClickable(true);
          } else {
            Runnable runnable = new Runnable() {

              @Override
              public void run() {
                try {
                  // Takes the first row whose id equals the last edited travel id stored in
                  // preferences.
                  TravelEntity travel = travelDAO.query(null, "id = ?", new String[] { preferenceDAO.getLastEditTravelId() }, null).get(0);
                  travel.setTitle(content);
                  TravelService travelService = new TravelService();
                  // The server is updated before the local row, so a ServiceException leaves the
                  // local table unchanged and skips dismiss, keeping the dialog open for another
                  // try.
                  travelService.invokeEditTravel(preferenceDAO.getSessionId(), travel.getId(), content, travel.getCover(), travel.getStatus());
                  travelDAO.update(travel, "id = ?", new String[] { travel.getId() });
                  TravelTitleDialog.this.dismiss();
                } catch (ServiceException e) {
                  Toast.makeText(activity, "尴尬！更新失败", Toast.LENGTH_SHORT).show();
                } finally {
                  TravelTitleDialog.this.dialog.findViewById(R.id.okTitleImageButton).setClickable(true);
                }
              };
            };
            HttpTaskManager.getInstance().submit(runnable);
          }
        }
        return false;
      }
    });
  }

  @Override
  public void show() {
    // Only the built dialog is shown.
    this.dialog.show();
  }

  /**
   * Closes this wrapper as well as the built dialog, which is the one the user sees.
   */
  @Override
  public void dismiss() {
    super.dismiss();
    this.dialog.dismiss();
  }
}
