/*
 * Lets a user pick exactly five interest categories from a grid, either while registering or when
 * updating an existing profile. The selection is kept as grid positions in selectedCategoryes: the
 * click listener toggles them, the adapter reads them to draw each cell, and the done button maps
 * them to category ids. In update mode the cached categories and user are shown first, then
 * replaced when the server list arrives. setSelectedCategories must run after each replacement so
 * the positions match the new order. The done button either sends the update and closes the
 * screen, or registers the user and opens the home screen.
 */
package com.talvolio.samplemeapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.customView.SMCategoryGridItem;
import com.talvolio.samplemeapp.models.SMCategory;
import com.talvolio.samplemeapp.models.SMUser;
import com.talvolio.samplemeapp.providers.RestCallback;
import com.talvolio.samplemeapp.providers.RestError;
import com.talvolio.samplemeapp.providers.UserApiService;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

/************************************************************************************
 * SMCategGridActivity class, displays the User list of categories with GridView
 * User can choose exactly 5 categories from this screen
 ************************************************************************************/

public class SMCategGridActivity extends Activity {
	public static final String kUserKey       = "UserKey";
	public static final String kFriendsKey    = "FriendsKey";
	public static final String kIsUpdateKey   = "IsUpdateKey";
    public static final String kCategotiesKey = "CategoriesKey";

	/**
	 * Holds positions in categories, not category ids, in the order the user clicked them.
	 */
	private ArrayList<Integer> selectedCategoryes = new ArrayList<Integer>();
	private List<SMCategory> categories;
	private List<String> fbFriends = new ArrayList<String>();
	private SMUser user;
	private Boolean isUpdate = false;
	GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_interests);
		if(getIntent().hasExtra(kUserKey)){
			user = (SMUser) getIntent().getSerializableExtra(kUserKey);
		}
		else{
			user = new SMUser();
		}
        if (getIntent().hasExtra(kCategotiesKey))
        {
            // The list passed here must be an ArrayList, because it is cast to one when the
            // adapter is built.
            categories = (List<SMCategory>) getIntent().getSerializableExtra(kCategotiesKey);
        }
        else
        {
		    categories = new ArrayList<SMCategory>(){
		    	
		    };
        }
		if(getIntent().hasExtra("FriendsKey")){
			fbFriends =(List<String>) getIntent().getSerializableExtra(kFriendsKey);
		}
		else{
			fbFriends =new ArrayList<String>(){};
		}

		gridView = (GridView) findViewById(R.id.categ_select_grid);
		// The adapter keeps this same list object, so resetDataSet later clears and refills it in
		// place.
		final CategoryAdaptor adaptor = new CategoryAdaptor(this, (ArrayList<SMCategory>) categories);
		gridView.setAdapter(adaptor);
		// A missing extra gives null, which is treated as registration mode.
		isUpdate = (Boolean) getIntent().getSerializableExtra(kIsUpdateKey);
		if(isUpdate == null){
			isUpdate = false;
		}
		if(isUpdate){
			  // select update so we have a valid logedin user
			  categories = UserApiService.sharedInstance().getCachedCategories(this);
			  // The cached user supplies the categories to preselect and replaces any user passed
			  // in the intent.
			  user = UserApiService.sharedInstance().getMe(this);
			  setSelectedCategories();
			  adaptor.resetDataSet((ArrayList<SMCategory>) categories);
			  
			UserApiService.sharedInstance().getCategories(this, new RestCallback<List<SMCategory>>() {
				
				@Override
				public void success(List<SMCategory> categs, Response response) {
					// A null server response keeps the cached list, so the grid is not emptied.
					categories = categs != null ? (ArrayList<SMCategory>) categs : categories;
					setSelectedCategories();
					adaptor.resetDataSet((ArrayList<SMCategory>) categories);
				}
			});
		}
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if(getPositionIfSelected(position) != -1 ){
					// getPositionIfSelected returns a primitive int, so the index-based remove is
					// chosen and the entry is removed by its place in the list, not by its value.
					selectedCategoryes.remove(getPositionIfSelected(position));
				}
				else{
					selectedCategoryes.add(position);
				}
				adaptor.notifyDataSetChanged();
				updateDoneButtonState();
			}
		});
		final Button btn = (Button) findViewById(R.id.okButton);
		// The button starts invisible and disabled until updateDoneButtonState sees five
		// selections.
		btn.setAlpha(0);
		btn.setEnabled(false);
		btn.setOnClickListener(new View.OnClickListener() {
	 
			@Override
			public void onClick(View v) {
				ArrayList<Integer> selected = new ArrayList<Integer>();
				for(int i = 0; i<selectedCategoryes.size();i++){
					// Converts each stored position to its category id; with ids [10,20,30] and
					// positions [2,0], the user gets [30,10].
					selected.add(categories.get(selectedCategoryes.get(i)).getCategory_id());
				}
				user.setCategories(selected);
				if(isUpdate){
					// call update API
					UserApiService.sharedInstance().updateCategories(user, SMCategGridActivity.this, new RestCallback<Response>() {

						@Override
						public void success(Response arg0, Response arg1) {
							finish();
						}
					});
				}
				else{
						// call register API
					final ProgressDialog progress = new ProgressDialog(getContext());
					progress.setMessage("Registering...");
					// The dialog cannot be cancelled, so the user cannot leave it while
					// registration is running.
					progress.setCancelable(false);
					progress.show();
					UserApiService.sharedInstance().registerUser(user, fbFriends,SMCategGridActivity.this, new RestCallback<SMUser>() {

							@Override
							public void success(SMUser user, Response response) {
								progress.dismiss();
								// The home screen opens on top, and this screen is not finished,
								// so it stays in the back stack.
								Intent next = new Intent(SMCategGridActivity.this.getContext(), SMHomeScreenActivity.class);
								startActivity(next);
							}

							@Override
							public void failure(RestError error) {
								progress.dismiss();
								// The alert shows the error details. The selection is kept, so the
								// user can retry with the done button.
								new AlertDialog.Builder(getContext())
                                .setTitle("Registration exception")
                                .setMessage(error.errorDetails)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                }
                        }).show();
							}
						});
				}
			}
		});
	}
	
	private void setSelectedCategories(){
		// Rebuilds the selection from scratch: with category ids [10,20,30] and user categories
		// [20,30], the positions become [1,2].
		selectedCategoryes = new ArrayList<Integer>();
		if(categories != null){
			// The user's category list must be non-null here, because contains is called on it.
			List<Integer> myCategories = user.getCategories();
			for(int i=0; i<categories.size(); i++){
			if(myCategories.contains(categories.get(i).getCategory_id())){
				selectedCategoryes.add(i);
			}
			}
			updateDoneButtonState();
		}
	}
	
	// do not go back
	@Override 
    public void onBackPressed(){
		
	}
	
	// get current context
	private Context getContext(){
		return this;
	}
	
	// check if done is active
	private void updateDoneButtonState(){
		final Button btn = (Button) findViewById(R.id.okButton);
		// Only exactly five enables the button; four or six both keep it disabled and fade it out
		// over 300 ms.
		if(selectedCategoryes.size() != 5){
			btn.setEnabled(false);
			btn.animate().alpha(0f).setDuration(300);
		}
		else{
			btn.setEnabled(true);
			btn.animate().alpha(1f).setDuration(300);
		}
	}
	
	// get array index if item is selected
	private int getPositionIfSelected(int poz){
		for(int i = 0; i<selectedCategoryes.size();i++){
			// The stored Integer is unboxed for the comparison, so values are compared by number,
			// not by identity.
			if(poz == selectedCategoryes.get(i)){
				return i;
			}
		}
		return -1;
	}

	// implementation of category adapter
	private class CategoryAdaptor extends ArrayAdapter<SMCategory> {
		private ArrayList<SMCategory> elements;

		public CategoryAdaptor(Context c, ArrayList<SMCategory> elements) {
			super(c, R.layout.item_categ, elements);
			this.elements = elements;
		}

		@Override
		public int getCount() {
			return elements.size();
		}

		@Override
		public SMCategory getItem(int position) {
			return elements.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; the selection is tracked by position instead.
			return 0;
		}
		
		public void resetDataSet(ArrayList<SMCategory> categories){
			// Because the list is cleared first, the caller must not pass this adapter's own list,
			// or it would be emptied before the copy.
			elements.clear();
			elements.addAll(categories);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater zInflater = LayoutInflater.from(getContext());
			
			if (convertView == null) {
				convertView = zInflater.inflate(R.layout.item_categ, parent, false);
			}
			
			SMCategoryGridItem categName =(SMCategoryGridItem) convertView.findViewById(R.id.categ_text);
			categName.setText(getItem(position).getName().toUpperCase());
			// Both branches set the state, because a recycled cell may still carry the previous
			// cell's selection.
			if(getPositionIfSelected(position) != -1){
				categName.setSelected(true);
			}
			else{
				categName.setSelected(false);
			}
			
			return convertView;
		}


	}


}
