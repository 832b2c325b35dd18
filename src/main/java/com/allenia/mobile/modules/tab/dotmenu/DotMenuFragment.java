/*
 * Holds a tab that shows the user's avatar and the selected asset key, a one-row menu, and a list
 * of switches bound to keys in the "data_sc_pref" preferences. Tapping the menu row hides the menu
 * and shows an expandable asset list, and tapping an asset opens MessagingActivity for it. Tapping
 * the avatar or the name offers gallery or camera. Each path first checks or requests a
 * permission, then starts an activity with request code 1 (gallery) or 2 (camera).
 * onActivityResult stores the image path under "PP" and shows a bitmap bounded near 500 pixels and
 * rotated by EXIF. The camera's target path lives in photoPath, which createPhotoUri sets and the
 * instance state keeps.
 */
package com.allenia.mobile.modules.tab.dotmenu;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.allenia.mobile.model.VUser;
import com.allenia.mobile.modules.main.root.RootActivity;
import com.allenia.mobile.util.asset.list.ExpandableAssetListViewBase;
import com.allenia.mobile.util.asset.list.ExpandableListAdapter;
import com.allenia.opet.R;
import com.garrevo.common.helpers.ImageHelper;
import com.garrevo.common.helpers.secure.SharedPreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DotMenuFragment extends ExpandableAssetListViewBase {

	private RootActivity rootActivity;

	private SharedPreferences preferences;

	/**
	 * The file the camera was told to write to. It stays empty until createPhotoUri runs, and
	 * onActivityResult reads it back for request code 2.
	 */
	private String photoPath = "";
    private ImageView avatarView;
    private TextView nameView;
	
	private ListView dotMenuList;
	private ListView selectMenuList;

	private ArrayList<String> menuItems;
	private ArrayList<String> selectMenuItems;

	private ListViewSelectAdapter selectAdapter;

    /**
     * Only one of these two layouts is visible at a time: dotListLayout holds the menu and
     * switches, and expandableLayout holds the asset list for choosing a messaging target.
     */
    private LinearLayout expandableLayout;
	private RelativeLayout dotListLayout;

    // Decodes a downsampled bitmap and rotates it according to its EXIF orientation.
    public static Bitmap loadScaledOrientedBitmap(String photoPath, int scaledWidth, int scaledHeight) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // In this first pass the decoder only fills outWidth and outHeight and allocates no
        // pixels.
        bmOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(photoPath, bmOptions);

        int photoWidth = bmOptions.outWidth;
        int photoHeight = bmOptions.outHeight;

        // The factor starts at 2, so even a small image is decoded at half size. Example with a
        // 3000x4000 photo and a 500x500 target: 4000 > 500 gives round(8.0) = 8, then 3000 / 8 =
        // 375 is not above 500, so 8 stays.
        int scaleFactor = 2;
        if (photoHeight > scaledHeight) {
            scaleFactor = Math.round((float) photoHeight / scaledHeight);
        }
        if ((photoWidth / scaleFactor) > scaledWidth) {
            scaleFactor = Math.round((float) photoWidth / scaledWidth);
        }

        // RGB_565 uses two bytes per pixel and has no alpha, which halves memory compared with
        // ARGB_8888.
        bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inJustDecodeBounds = false;

        Matrix matrix = new Matrix();

        Bitmap bitmapOrg = BitmapFactory.decodeFile(photoPath, bmOptions);

        try {

            // If the EXIF data cannot be read, exif stays null and the image is treated as
            // upright.
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(photoPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            int orientation = exif == null ? ExifInterface.ORIENTATION_NORMAL
                    : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the 90, 180 and 270 degree rotations are applied, with filtering. Normal and
            // mirrored orientations fall through to the final decode.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                return Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                return Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                return Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
            }
        } catch (OutOfMemoryError oom) {

        }
        // This line is reached for images that need no rotation and when rotating ran out of
        // memory. It decodes the file again with the same sampled options.
        return BitmapFactory.decodeFile(photoPath, bmOptions);

    }

    /**
     * Copies a picked gallery image into an app file and decodes a scaled copy off the main
     * thread. On success it saves the path and shows the avatar. It holds the fragment strongly
     * until it finishes.
     */
    private static class CopyFileTask extends AsyncTask<Void, Void, Boolean> {
        Uri sourceUri;
        String destPath;
        DotMenuFragment fragment;
        Bitmap scaledBitmap;

        public CopyFileTask(Uri sourceUri, String destPath, DotMenuFragment fragment) {
            this.sourceUri = sourceUri;
            this.destPath = destPath;
            this.fragment = fragment;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Opens the content URI through the fragment's resolver. Any IOException,
                // including a missing source, makes the task return false, so nothing is stored.
                InputStream inputStream = fragment.getContext().getContentResolver().openInputStream(sourceUri);
                copyStream(inputStream, new File(destPath));
                // Decoding happens here in the background, so onPostExecute only sets the view. A
                // null result is ignored by showAvatar.
                scaledBitmap = loadScaledOrientedBitmap(destPath, 500, 500);

                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Copies 1 KB chunks until read reports the end. The output is closed first, then the
         * input, even when a read or write throws.
         */
        public static void copyStream(InputStream input, File output) throws IOException {
            try {
                OutputStream out = new FileOutputStream(output);
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = input.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                input.close();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The path is saved under "PP" only on success. onCreateView reads that same key in
            // the same preference file, so the copied photo is shown on the next creation.
            if (result) {
                SharedPreferences preferences = SharedPreferenceManager.getPreferences(VUser.getInstance().getContext().getApplicationContext(), "data_sc_pref");
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("PP", destPath);
                editor.apply();
                fragment.showAvatar(scaledBitmap);
            }
        }
    }

    /**
     * A null bitmap leaves the current image in place.
     */
    private void showAvatar(Bitmap bitmap) {
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
        }
    }

	/**
	 * The menu holds a single row, so only position 0 does anything: it swaps the menu for the
	 * asset list. setUserVisibleHint swaps them back.
	 */
	protected class ProfileMenuClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {

			if(position==0){
				dotListLayout.setVisibility(View.GONE);
				expandableLayout.setVisibility(View.VISIBLE);
			}


		}
	}

	/**
	 * Binds one switch per setting. Row position maps to a preference key and its default: 0
	 * remember_me (true), 1 satellite (false), 2 location (false), 3 group (true), 4 traffic
	 * (false). The order must match selectMenuItems in onCreateView.
	 */
	public class ListViewSelectAdapter extends ArrayAdapter<String> {

		private final Activity activity;
		private final ArrayList<String> items;


		public ListViewSelectAdapter(Activity activity, ArrayList<String> items) {
			super(activity, R.layout.listview_item_dot_menu_select,
					items);
			this.activity = activity;
			this.items = items;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			LayoutInflater inflater = activity.getLayoutInflater();
			// A fresh row is inflated on every call and the recycled view is ignored. A listener
			// therefore always belongs to the position it was created for.
			View rowView = inflater.inflate(R.layout.listview_item_dot_menu_select,
					null, true);
			Switch settingSwitch = (Switch) rowView.findViewById(R.id.switch1);

			settingSwitch.setText(items.get(position));

			// Reads all five keys from the fragment's preferences field, which onCreateView sets
			// before this adapter is created. Defaults apply when a key is absent.
			boolean rememberMe = preferences.getBoolean("remember_me", true);
			boolean isSatelliteActive = preferences.getBoolean("satellite", false);
			boolean locationDataActive = preferences.getBoolean("location", false);
			boolean groupClusterActive = preferences.getBoolean("group", true);
			boolean trafficActive = preferences.getBoolean("traffic", false);


			// The checked state is set before the listener is attached, so binding a row neither
			// writes preferences nor refreshes the maps.
			if (position == 0) {
				settingSwitch.setChecked(rememberMe);
			} else if (position == 1) {
				settingSwitch.setChecked(isSatelliteActive);
			} else if (position == 2) {
				settingSwitch.setChecked(locationDataActive);
			} else if (position == 3) {
				settingSwitch.setChecked(groupClusterActive);
			} else if (position == 4) {
				settingSwitch.setChecked(trafficActive);
			}

			settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {

					SharedPreferences preferences=SharedPreferenceManager.getPreferences(VUser.getInstance().getContext().getApplicationContext(), "data_sc_pref");
					SharedPreferences.Editor editor = preferences.edit();

					if ( position == 0) {
						editor.putBoolean("remember_me", isChecked);
					} else if (position == 1) {
						editor.putBoolean("satellite", isChecked);
					} else if (position == 2) {
						editor.putBoolean("location", isChecked);
					} else if (position == 3) {

						// Turning grouping off shows a warning toast. The value is stored either
						// way.
						if(!isChecked){
							Toast.makeText(getActivity(), getResources().getString(R.string.MAY_SLOW_DOWN), Toast.LENGTH_LONG).show();
						}

						editor.putBoolean("group", isChecked);
					} else if (position == 4)  {
						editor.putBoolean("traffic", isChecked);
					}

					// apply writes asynchronously, and then the maps re-read their settings. The
					// root activity's map fragment is refreshed every time; the dashboard's map
					// fragment only when both the dashboard and its map fragment exist.
					editor.apply();
					rootActivity.mapFragment.refreshMapSettings();

					if(rootActivity.dashboardFragment!=null&&rootActivity.dashboardFragment.getMapFragment()!=null)
					rootActivity.dashboardFragment.getMapFragment().refreshMapSettings();

				}
			});


			return rowView;

		}
	}

	/**
	 * Rows of a name plus an icon. Every row shows icons.get(0) whatever its position, so icons
	 * needs at least one entry.
	 */
	public class ListViewAdapter extends ArrayAdapter<String> {

		private final Activity activity;
		private final ArrayList<String> names;
		private final ArrayList<Integer> icons;

		public ListViewAdapter(Activity activity, ArrayList<String> names,
							   ArrayList<Integer> icons) {
			super(activity, R.layout.listview_item_dot_menu,
					names);
			this.activity = activity;
			this.names = names;
			this.icons = icons;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			LayoutInflater inflater = activity.getLayoutInflater();
			View rowView = inflater.inflate(R.layout.listview_item_dot_menu,
					null, true);
			TextView text = (TextView) rowView.findViewById(R.id.name);
			ImageView icon = (ImageView) rowView.findViewById(R.id.icon);

			text.setText(names.get(position));
			icon.setImageResource(icons.get(0));

			return rowView;

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When an earlier root view exists and a container is given, it is detached before a new
		// layout is inflated.
		if ((rootView != null) && (container != null)) {
			container.removeView(rootView);
		}
		// On InflateException the stack trace is printed and rootView keeps its earlier value,
		// which the lookups below then use.
		try {
			rootView = inflater.inflate(R.layout.dot_menu, container, false);
		} catch (InflateException e) {
			e.printStackTrace();
		}
		super.onCreateView(inflater, container, savedInstanceState);

		ArrayList<Integer> icons = new ArrayList<>();

		icons.add(R.drawable.listview_right_icon);

		// Uses the same file name as CopyFileTask and the switch listener, so all three see the
		// same "PP" and setting keys.
		preferences = SharedPreferenceManager.getPreferences(VUser.getInstance().getContext().getApplicationContext(), "data_sc_pref");

        avatarView = (ImageView) rootView.findViewById(R.id.imgAvatar);
        // A tap on the avatar forwards to the name view's handler, so both open the same photo
        // dialog. nameView is assigned further down in this method, before any tap can arrive.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameView.performClick();
            }
        });

		dotListLayout=(RelativeLayout)rootView.findViewById(R.id.listDot);

		menuItems = new ArrayList<String>();
		menuItems.add(getResources().getString(R.string.MESSAGE));

		dotMenuList = (ListView) rootView.findViewById(R.id.lstDotMenu);
		dotMenuList.setOnItemClickListener(new ProfileMenuClickListener());

		ListViewAdapter adapter = new ListViewAdapter(getActivity(), menuItems, icons);
		dotMenuList.setAdapter(adapter);
		dotMenuList.invalidate();

		// This order fixes the positions that ListViewSelectAdapter maps to preference keys.
		selectMenuItems = new ArrayList<String>();
		selectMenuItems.add(getResources().getString(R.string.REMEMBER_ME));
		selectMenuItems.add(getResources().getString(R.string.SATELLITE_DATA));
		selectMenuItems.add(getResources().getString(R.string.LOCATION_DATA));
		selectMenuItems.add(getResources().getString(R.string.GROUP_CLUSTER));
		selectMenuItems.add(getResources().getString(R.string.TRAFFIC_DATA));

		selectMenuList = (ListView) rootView.findViewById(R.id.lstSelectMenu);
		selectAdapter = new ListViewSelectAdapter(getActivity(),
													selectMenuItems);
		selectMenuList.setAdapter(selectAdapter);
		selectMenuList.invalidate();

        nameView = (TextView)rootView.findViewById(R.id.nameTextView);
		nameView.setText(VUser.getInstance().getSelectedAssetKey());

		nameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getResources().getString(R.string.PHOTO_UPDATE));
				// Gallery: with READ_EXTERNAL_STORAGE granted, the picker opens with request code
				// 1. Otherwise the permission is requested with the same code 1, and
				// onRequestPermissionsResult opens the picker once it is granted.
				builder.setPositiveButton(getResources().getString(R.string.GALERY), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int permission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
						if (permission == PackageManager.PERMISSION_GRANTED) {
							Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(photoPickerIntent, 1);
						} else {
							requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
						}
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.CAMERA), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Camera: code 2 is used for both the permission request and the activity
                        // result. createPhotoUri sets photoPath before the intent starts, and
                        // onActivityResult later reads it.
                        int permission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
                        } else {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, createPhotoUri());
                            startActivityForResult(cameraIntent, 2);
                        }
                    }
                });
				builder.show();
			}
		});

        // A stored "PP" path is loaded scaled and rotated. Without one, the bundled avatar
        // drawable is shown.
        if (preferences.getString("PP", null) != null) {
            showAvatar(loadScaledOrientedBitmap(preferences.getString("PP", null), 500, 500));
        } else showAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.avatar));

		// The switch listeners use rootActivity only on user toggles, which come after this
		// assignment. The host must be a RootActivity or this cast throws.
		rootActivity = (RootActivity) getActivity();

		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Each time the tab becomes visible, the switches are rebound from preferences and the
		// view goes back to the menu, hiding the asset list. Before the view exists there is nothing
		// to reset: it is created showing the menu.
		if (isVisibleToUser && dotListLayout != null) {
			if(selectAdapter!=null)
			selectAdapter.notifyDataSetChanged();
			dotListLayout.setVisibility(View.VISIBLE);
			expandableLayout.setVisibility(View.GONE);

		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The codes match the ones used in the photo dialog. Each case re-checks the permission
		// instead of reading grantResults, and starts the same intent the dialog would have
		// started.
		switch (requestCode) {
			case 1: {
				if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(photoPickerIntent, 1);
				}
			}
			break;
			case 2: {
				if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, createPhotoUri());
					startActivityForResult(cameraIntent, 2);
				}
			}
		}

    }

	@Override
	protected void initViews() {

		// A tapped child row selects its asset and opens messaging for it. Returning true marks
		// the click as handled.
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {

				TextView txtPlate = (TextView) v
						.findViewById(R.id.plateTextView);
				// The plate, the first word of the tapped row's text ("plate - name"), identifies the
				// asset. It is looked up by name twice: once to select it and once to pass its identity.
				VUser.getInstance().setSelectedAsset(VUser.getInstance().getAssetByName(txtPlate.getText().toString().split(" ")[0]));

				Intent intent = new Intent(getContext(), MessagingActivity.class);
				intent.putExtra("assetIdentity", VUser.getInstance().getAssetByName(txtPlate.getText().toString().split(" ")[0]).getAssetId().toString());
				startActivity(intent);

				return true;
			}
		});

	}

	@Override
	protected void initListView() {

		// The asset list starts hidden, so the tab first shows the menu.
		expandableLayout = (LinearLayout) rootView.findViewById(R.id.expandableLayout);
		expandableLayout.setVisibility(View.GONE);

		expandableListView = (ExpandableListView) rootView
				.findViewById(R.id.reportExpandable);
	}

	@Override
	protected ExpandableListAdapter createAdapter() {
		// Check icons are hidden because a tap here opens messaging for that asset instead of
		// toggling a selection.
		ExpandableListAdapter adapter = new ExpandableListAdapter(getActivity(),
				groupList, assetsByGroup);
		adapter.setCheckIconsVisible(false);
		return adapter;
	}

	@Override
	protected void loadData() {
		super.loadData();
	}

	// True while the asset list for choosing a messaging target is shown instead of the menu.
	public boolean isExpanded() {
		return expandableLayout != null && expandableLayout.getVisibility() == View.VISIBLE;
	}

	public String getPhotoPath() {
		return photoPath;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final Activity activity = getActivity();
        // Camera result: the camera wrote to photoPath, so data is not read. The path is stored
        // and the image decoded on the main thread. Gallery result: data must carry the picked
        // URI, and the image is copied to a helper-made file by CopyFileTask.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            Bitmap bitmap = loadScaledOrientedBitmap(getPhotoPath(), 500, 500);
            SharedPreferences.Editor prefEditor=preferences.edit();
            prefEditor.putString("PP", getPhotoPath());
            prefEditor.apply();
            showAvatar(bitmap);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
            final Uri selectedImageUri = data.getData();
            ImageHelper.PhotoFileResult result = ImageHelper.createPhotoFile(getContext(), "profilePhoto", null);
            // THREAD_POOL_EXECUTOR lets the copy run in parallel rather than waiting on the
            // default serial queue.
            new CopyFileTask(selectedImageUri, result.path, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Each call asks the helper for a "profilePhoto" file and replaces photoPath with its path.
     * The returned URI is what the camera writes to.
     */
    public Uri createPhotoUri() {
        ImageHelper.PhotoFileResult result = ImageHelper.createPhotoFile(getContext(), "profilePhoto", null);
        photoPath = result.path;
        return result.uri;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera writes to photoPath, which must outlive a recreation while the camera is open.
		if (savedInstanceState != null)
			photoPath = savedInstanceState.getString("photoPath", "");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the key that onCreate reads back.
		outState.putString("photoPath", photoPath);
	}
}
