/*
 * Edits who may see a travel: it loads the travel whose id is the last-edited id kept in
 * preferences, then shows two toggle buttons for the choice. The choice lives in the authority
 * field, which starts from the entity's status and is overwritten by each button click. When the
 * dialog confirms through ok(), the choice is copied into the entity and saved with TravelDAO. If
 * no travel matches that id, an error toast is shown and the activity finishes without building
 * the view.
 */
package com.melmezo.travel.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.L;

/**
 * 修改纪行的权限
 */
public class EditTravelAuthorityActivity extends DialogActivity {
	
	private TravelEntity entity;
	private TravelDAO travelDAO;
	private CommonPreferenceDAO preferenceDAO;
	private String authority;
	private Button setSelfButton;
	private Button setOthersButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_travel_authority);
		initDialog();
				
		travelDAO = new TravelDAO(this);
		preferenceDAO = new CommonPreferenceDAO(this);
		TravelService service = new TravelService();
		entity = travelDAO.getOne(null, "id = ?", new String[] { preferenceDAO.getLastEditTravelId() });
		// On a missing row, initView is skipped, so the buttons and the authority field stay
		// unset.
		if(entity == null)
		{
			Toast.makeText(getApplicationContext(),"参数错误", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			authority = entity.getStatus();
			
			initView();

		}
	}
	
	private void initView(){
		setSelfButton = (Button)findViewById(R.id.setSelfButton);
		setOthersButton = (Button)findViewById(R.id.setOthersButton);
		
		// Only the status "1" selects the "self" look; every other value, such as "2", selects the
		// "others" look.
		if(authority.equals("1"))
		{
			setSelfButton.setTextColor(Color.WHITE);
			setOthersButton.setTextColor(Color.GRAY);
			findViewById(R.id.setLinear).setBackgroundResource(R.drawable.create_new_bg);
		}
		else
		{
			setOthersButton.setTextColor(Color.WHITE);
			setSelfButton.setTextColor(Color.GRAY);
			findViewById(R.id.setLinear).setBackgroundResource(R.drawable.create_old_bg);
		}
		
		//点击后的样式变更
		setSelfButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelfButton.setTextColor(Color.WHITE);
				setOthersButton.setTextColor(Color.GRAY);
				findViewById(R.id.setLinear).setBackgroundResource(R.drawable.create_new_bg);
				// Only the authority field changes here; nothing is saved until ok() runs.
				authority = "1";
			}
		});
		
		setOthersButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setOthersButton.setTextColor(Color.WHITE);
				setSelfButton.setTextColor(Color.GRAY);
				findViewById(R.id.setLinear).setBackgroundResource(R.drawable.create_old_bg);
				authority = "2";
			}
		});
		
	}
	

	@Override
	protected void ok(){
		// The confirm button is disabled while saving so repeated taps cannot start a second
		// update; the finally block turns it back on whether or not the save succeeded.
		findViewById(R.id.okTitleImageButton).setClickable(false);
		try {
			entity.setStatus(authority);
			
			// A state of 1 is left as it is; any other state, for example 0, becomes 2 before the
			// row is written.
			if(entity.getState() != 1)
				entity.setState(2);
			
			travelDAO.update(entity, "id = ?", new String[]{entity.getId()});
			L.d("editor", "entity  ^^^^^^^^ === " + entity.getStatus());
			finish();
		} catch (ServiceException e) {
			Toast.makeText(this, "尴尬！更新失败", Toast.LENGTH_SHORT).show();
		}
		finally{
			findViewById(R.id.okTitleImageButton).setClickable(true);
		}
	}
	
	
}
