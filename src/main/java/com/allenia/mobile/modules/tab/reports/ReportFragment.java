/*
 * Builds a report request from a form and opens it in PdfDisplayActivity. The form holds a report
 * type, a start and end date and a choice of vehicles. When VUser already has one selected asset,
 * the choose button opens the report directly. Otherwise the button swaps the form for an
 * expandable asset list, where groups and single assets toggle in and out of the selection that
 * VUser keeps. openReport turns the design file, dates, asset identities and the stored session,
 * Base64-encoded, into a query URL and passes it under the "Url" extra. reportType, reportDesign,
 * startDate and endDate are written by the dialogs and read by openReport.
 */
package com.allenia.mobile.modules.tab.reports;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.allenia.mobile.model.VAsset;
import com.allenia.mobile.model.VAssetGroup;
import com.allenia.mobile.model.VUser;
import com.allenia.mobile.util.asset.list.ExpandableAssetListViewBase;
import com.allenia.mobile.util.asset.list.ExpandableListAdapter;
import com.allenia.mobile.util.asset.list.SearchChangedListener;
import com.allenia.opet.R;
import com.garrevo.common.helpers.secure.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ReportFragment extends ExpandableAssetListViewBase{

	private ImageView reportArrow;
	private LinearLayout reportLayout;
	private LinearLayout expandableLayout;
	private LinearLayout startDateRow;
	private LinearLayout endDateRow;
	private LinearLayout reportRow;
	private Button chooseVehiclesButton;
	private Button findReportsButton;
	private TextView reportTypeView;
	private TextView startDateView;
	private TextView endDateView;
	/**
	 * Hold the exact instants sent to the server, while the text views show only the day; the date
	 * pickers read their starting day back from the view text.
	 */
	private DateTime startDate;
	private DateTime endDate;
	private String reportUrl;
	/**
	 * Must match the pattern used to write the date views, since showDatePicker parses their text
	 * with it.
	 */
	private DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("dd/MM/yyyy");
	private DatePickerDialog datePickerDialog;
	/**
	 * Label of the chosen type as shown in the dialog list; it stays null until the user picks
	 * one, and meanwhile reportDesign keeps its default and openReport sends full timestamps.
	 */
	private String reportType;
	private String reportDesign;

	private List<String> selectedIdentities;
	

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		// A rootView left from an earlier creation is detached from the container before a new one
		// is inflated.
		if(rootView != null && container != null) {
			container.removeView(rootView);
		}
		try {
			rootView = inflater.inflate(R.layout.report_fragment, container, false);
		}catch (InflateException exception){
			exception.printStackTrace();
		}
		super.onCreateView(inflater, container, savedInstanceState);

		reportArrow = (ImageView) rootView.findViewById(R.id.reportArrow);
		reportArrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary),
				PorterDuff.Mode.SRC_ATOP);
		reportLayout = (LinearLayout) rootView.findViewById(R.id.reportLayout);
		startDateRow = (LinearLayout) rootView.findViewById(R.id.startDateRow);
		endDateRow = (LinearLayout) rootView.findViewById(R.id.endDateRow);
		reportRow = (LinearLayout) rootView.findViewById(R.id.reportRow);
		chooseVehiclesButton = (Button) rootView.findViewById(R.id.chooseVehicles);
		findReportsButton = (Button) rootView.findViewById(R.id.findReports);
		reportTypeView = (TextView) rootView.findViewById(R.id.distanceSummary);
		startDateView = (TextView) rootView.findViewById(R.id.startDate);
		endDateView = (TextView) rootView.findViewById(R.id.endDate);
		
		assetsByPlate = new HashMap<>();
		setupListeners();
		
		// With an asset already selected, the choose button opens the report straight away (see
		// setupListeners), so its label changes to match.
		if (VUser.getInstance().getSelectedAsset() != null) {
			chooseVehiclesButton.setText(getContext().getString(R.string.GET_REPORT));	
		}
		reportDesign = "vt_distance_summary_report.rptdesign";
		// By default start is yesterday at 23:59 and end is today at 23:59; seconds and
		// milliseconds come from the current time, since only the hour and minute are replaced.
		DateTime defaultDate = new DateTime(DateTime.now()).minusDays(1).withHourOfDay(23).withMinuteOfHour(59);
		startDateView.setText(defaultDate.toString("dd/MM/yyyy"));
		startDate = defaultDate;
		defaultDate = new DateTime(DateTime.now()).withHourOfDay(23).withMinuteOfHour(59);
		endDateView.setText(defaultDate.toString("dd/MM/yyyy"));
		endDate = defaultDate;
		return rootView;
	}
	@Override
	public void setUserVisibleHint(boolean visible)
	{
		super.setUserVisibleHint(visible);
		// Showing the fragment always resets to the form and hides the asset list; before the view
		// exists there is nothing to reset, as it is created showing the form.
		if (visible && reportLayout != null){
			reportLayout.setVisibility(View.VISIBLE);
			expandableLayout.setVisibility(View.GONE);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener( new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back closes the asset list and returns to the form only when assets must be
				// chosen and the list is shown; otherwise it falls through to the default handling.
				if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					if ( VUser.getInstance().getSelectedAsset()==null && isExpanded()) {
						reportLayout.setVisibility(View.VISIBLE);
						expandableLayout.setVisibility(View.GONE);
						return true;
					}
				}
				return false;
			}
		});
		
	}

	private void setupListeners() {
		startDateRow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				showStartDatePicker();
			}
		});
		endDateRow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				showEndDatePicker();
			}
		});
		chooseVehiclesButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Without a selected asset the user must pick assets first, so the form is hidden
				// and the list shown; isExpanded then reports true and the back key can restore
				// the form.
				if (VUser.getInstance().getSelectedAsset()==null) {
					reportLayout.setVisibility(View.GONE);
					expandableLayout.setVisibility(View.VISIBLE);
				}else{
					openReport();
				}
			}
		});
		findReportsButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				openReport();
			}
		});
		reportRow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				showReportTypeDialog();
			}
		});
	}
	
	

	
	private void showDatePicker(final boolean isStart) {
		DateTime dateTime;
		if ( isStart ){
			// The picker opens on the day currently shown, parsed back from the view rather than
			// taken from startDate or endDate.
			dateTime = new DateTime(dateFormatter.parseDateTime(startDateView.getText().toString()));
		}else {
			dateTime = new DateTime(dateFormatter.parseDateTime(endDateView.getText().toString()));
		}
		int year = dateTime.getYear();
		// Joda months run 1 to 12, while DatePickerDialog and Calendar use 0 to 11: for March
		// getMonthOfYear gives 3 and the picker gets 2. The month passed to onDateSet is 0-based
		// too and goes straight into Calendar.set.
		int month = dateTime.getMonthOfYear()-1;
		int day = dateTime.getDayOfMonth();
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int pickedYear, int pickedMonth, int pickedDay) {
				Calendar calendar = Calendar.getInstance();
				// The picked day at 00:00:00 in the device time zone; set does not clear the
				// millisecond field, which keeps the current time's value.
				calendar.set(pickedYear,pickedMonth,pickedDay,0,0,0);
				DateTime normalDate = new DateTime(calendar.getTimeInMillis());
				if ( isStart ){
					startDateView.setText(normalDate.toString("dd/MM/yyyy"));
					startDate = normalDate;
				}else {
					endDateView.setText(normalDate.toString("dd/MM/yyyy"));
					// The end moves to 23:59 of the picked day so the range covers that day; a
					// start and end on the same day D give "D 00:00:00.0" to "D 23:59:00.0" in the
					// timestamp form.
					endDate = normalDate.withHourOfDay(23).withMinuteOfHour(59);
				}
				datePickerDialog.dismiss();
			}
		};
		datePickerDialog = new DatePickerDialog(getActivity(), listener, year, month, day );
		datePickerDialog.setCancelable(true);
		datePickerDialog.show();
	}
	
	private void showEndDatePicker() {
		showDatePicker(false);
	}
	
	private void openReport() {
		Intent intent = new Intent(getActivity(), PdfDisplayActivity.class);
		// The session is read from the "data_sc_pref" preferences under "session"; a missing value
		// is read as an empty string and is still encoded and sent.
		SharedPreferences settings = SharedPreferenceManager.getPreferences(VUser.getInstance().getContext()
				.getApplicationContext(), "data_sc_pref");
		String encodedSession = "";
		String session = settings.getString("session", "");
		try {
			byte[] data = session.getBytes();
			// Base64.DEFAULT wraps its output with line breaks; appendQueryParameter
			// percent-encodes these along with '+', '/' and '='.
			encodedSession = Base64.encodeToString(data, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The base address comes from the system property and falls back to a fixed default.
		Uri.Builder builder = Uri.parse(System.getProperty("opet.reports.url", "https://reports.example")).buildUpon();
		builder.appendPath("report-generator").appendPath("output")
				.appendQueryParameter("__locale", "tr_TR")
				.appendQueryParameter("__timezone", "GMT3")
				.appendQueryParameter("rpSs", encodedSession)
				.appendQueryParameter("__report", reportDesign)
				.appendQueryParameter("rpApplicationName", "FLEET")
				.appendQueryParameter("rpAggregationType", "overall")
				.appendQueryParameter("format", "pdf");
		// These four report types take whole days, so they get the date-only form.
		if (reportType != null && (reportType.equals(getText(R.string.TEMPERATURE).toString()) 
				|| reportType.equals(getText(R.string.DAILY_SUMMARY)) 
				|| reportType.equals(getText(R.string.ASSET_HISTORY)) 
				|| reportType.equals(getText(R.string.GEOZONE)))) {
			builder.appendQueryParameter("rpStartDate", startDate.toString("yyyy-MM-dd"))
				.appendQueryParameter("rpFinishDate", endDate.toString("yyyy-MM-dd"));
		} else {
			// All other types get full timestamps with a literal ".0" fraction appended after the
			// seconds.
			builder.appendQueryParameter("rpStartDate", startDate.toString("yyyy-MM-dd HH:mm:ss")+".0")
				.appendQueryParameter("rpFinishDate", endDate.toString("yyyy-MM-dd HH:mm:ss")+".0");
		}
		// With no single asset selected, every key from the list selection is sent; otherwise only
		// the plate of the selected asset is sent.
		if (VUser.getInstance().getSelectedAsset()==null) {
			String[] ids = VUser.getInstance().getSelectedAssetKeys();
			selectedIdentities = Arrays.asList( ids );
		}else {
			String [] ids = new String[]{VUser.getInstance().getSelectedAsset().getPlate()};
			selectedIdentities = Arrays.asList( ids );
		}
		
		// Each identity becomes its own rpAssetIdentity parameter, so two assets give
		// "rpAssetIdentity=A&rpAssetIdentity=B". With none selected, no report is opened and the
		// user sees nothing.
		if ( selectedIdentities.size()>0 ) {
			for ( int i=0; i< selectedIdentities.size();i++){
				builder.appendQueryParameter("rpAssetIdentity", 
						selectedIdentities.get(i));
			}
			reportUrl = builder.build().toString();
			intent.putExtra("Url", reportUrl);
			startActivity(intent);
		}
	}
	
	// True while the asset list is shown in place of the report form.
	public boolean isExpanded() {
		return expandableLayout != null && expandableLayout.getVisibility() == View.VISIBLE;
	}

	private void showReportTypeDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.choose_item_list);
		// The order of this list is relied on twice, by the setSelection indexes below and by the
		// id-to-design mapping in onItemClick; adding or moving a type means changing all three
		// together.
		List<String> itemList = new ArrayList<String>();
		itemList.add(getResources().getString(R.string.KILOMETER_REPORT));
		itemList.add(getResources().getString(R.string.TRIPS));
		itemList.add(getResources().getString(R.string.VIOLATION));
		itemList.add(getResources().getString(R.string.DAILY_SUMMARY));
		itemList.add(getResources().getString(R.string.ASSET_HISTORY));
		itemList.add(getResources().getString(R.string.TEMPERATURE));
		itemList.add(getResources().getString(R.string.GEOZONE));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, itemList );
		final ListView listView = (ListView) dialog.findViewById(R.id.itemList);
		listView.setAdapter(adapter);
		// Brings the previously chosen type into view; a label not matched here falls back to the
		// first entry.
		if ( reportType != null) {
			if( reportType.equals(getResources().getString(R.string.TRIPS))) {
				listView.setSelection(1);
			}else if ( reportType.equals(getResources().getString(R.string.VIOLATION)) ) {
				listView.setSelection(2);
			}else if ( reportType.equals(getResources().getString(R.string.DAILY_SUMMARY)) ) {
				listView.setSelection(3);
			}else if ( reportType.equals(getResources().getString(R.string.ASSET_HISTORY)) ) {
				listView.setSelection(4);
			}else if ( reportType.equals(getResources().getString(R.string.TEMPERATURE)) ) {
				listView.setSelection(5);
			}else if ( reportType.equals(getResources().getString(R.string.GEOZONE)) ) {
				listView.setSelection(6);
			} else {
				listView.setSelection(0);
			}
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				reportType = listView.getItemAtPosition(position).toString();
				reportTypeView.setText(reportType);
				// ArrayAdapter returns the position as the item id, so id matches the index in
				// itemList: picking the second entry gives id 1 and the trip design.
				if ( id == 0) reportDesign = "vt_distance_summary_report.rptdesign";
				else if ( id == 1) reportDesign = "vt_trip_report.rptdesign";
				else if ( id == 2) reportDesign = "vt_drive_violations.rptdesign";
				else if ( id == 3) reportDesign = "vt_daily_summary_report.rptdesign";
				else if ( id == 4) reportDesign = "vt_asset_history.rptdesign";
				else if ( id == 5) reportDesign = "vt_temperature_analyse.rptdesign";
				else if ( id == 6) reportDesign = "vt_geozone_report.rptdesign";
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void showStartDatePicker() {
		showDatePicker(true);
	}
	
	@Override
	protected void initViews() {
		expandableListView.setOnGroupClickListener( new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(final ExpandableListView parent, final View v,
                                        int groupPosition, final long id) {
				
				ExpandableListAdapter adapter = (ExpandableListAdapter)parent.getExpandableListAdapter();
				// Fetches the group's row view to read the group name from its text and to reach
				// its check icon; VUser then resolves the name back to a VAssetGroup.
				View groupView  = adapter.getGroupView(groupPosition, isVisible(), v, parent );
				TextView textView = (TextView)groupView.findViewById(R.id.rowText);
				ImageView checkIcon = (ImageView) groupView.findViewById(R.id.checkIcon);
				String groupName = textView.getText().toString();
				VAssetGroup group = VUser.getInstance().getGroupByName(groupName);
				Set<java.util.Map.Entry<String, VAsset>> assets = VUser.getInstance().getGroupByName(groupName).getAssets().entrySet();
				// Clicking a fully selected group deselects every asset in it; clicking a partly
				// selected or unselected group selects them all.
				if (VUser.getInstance().isGroupFullySelected(group)) {
					for(java.util.Map.Entry<String, VAsset> entry : assets) {
						VUser.getInstance().removeSelectedAsset(entry.getValue());
					}
					checkIcon.setVisibility(View.GONE);
				} else {
					for(java.util.Map.Entry<String, VAsset> entry : assets) {
						VUser.getInstance().addSelectedAsset(entry.getValue());
					}
					checkIcon.setVisibility(View.VISIBLE);
				}
				// Collapsing and re-expanding an open group makes its child rows rebuild, so their
				// check icons follow the new selection.
				if (parent.isGroupExpanded(groupPosition)) {
					parent.collapseGroup(groupPosition);
					parent.expandGroup(groupPosition);
				}
				adapter.notifyDataSetChanged();
				// Returning true consumes the click, so tapping a group toggles its selection
				// instead of expanding or collapsing it.
				return true;
			}
		});
		

		expandableListView.setOnChildClickListener( new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
								  int groupPosition, int childPosition, long id) {
				boolean check =false;
				ExpandableListAdapter adapter = (ExpandableListAdapter)parent.getExpandableListAdapter();
				String [] ids = VUser.getInstance().getSelectedAssetKeys();
				// Read again from VUser on each click, so the contains check sees the current
				// selection.
				selectedIdentities = Arrays.asList(ids);
				TextView plateTextView = (TextView)v.findViewById(R.id.plateTextView);
				// the plate is the first word of the row text
				String plate = plateTextView.getText().toString().split(" ")[0];
				// For a row reading "X1 Van" the plate is "X1". A plate already in the selection
				// is removed, otherwise it is added, and the row's check icon follows.
				if (selectedIdentities.contains(plate)) {
					VUser.getInstance().removeSelectedAsset(VUser.getInstance().getAssetByName(plate));
					v.findViewById(R.id.checkIcon).setVisibility(View.GONE);
					check = false;
				} else {
					VUser.getInstance().addSelectedAsset(VUser.getInstance().getAssetByName(plate));
					v.findViewById(R.id.checkIcon).setVisibility(View.VISIBLE);
					check = true;
				}
				VUser.getInstance().refreshSelection(check);
				adapter.notifyDataSetChanged();
				// Returning false leaves the click to the list's default child handling.
				return false;
			}
		});
	}

	@Override
	protected void initListView() {
		expandableLayout = (LinearLayout)
				rootView.findViewById(R.id.expandableLayout);
		// The asset list starts hidden; the form stays shown until the choose button swaps them.
		expandableLayout.setVisibility(View.GONE);
		expandableListView = (ExpandableListView) rootView.findViewById(R.id.reportExpandable);
		emptyTextView = (TextView)rootView.findViewById(R.id.emptyReportListElement);
	}

	@Override
	protected ExpandableListAdapter createAdapter() {
		ExpandableListAdapter adapter = new ExpandableListAdapter(getActivity(), groupList, assetsByGroup);
		adapter.setSearchListener( new SearchChangedListener() {
			@Override
			public void onSearchEmptyChanged(boolean hasItems) {
				if(hasItems)
					expandableListView.setVisibility(View.GONE);
				else
					expandableListView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAssetsFiltered(List<VAsset> filtered) {
				// The selection is replaced by the filtered assets: it is cleared first, then
				// refilled from a copy of the filtered list, and the dashboard summary is
				// requested again.
				VUser.getInstance().clearSelectedAssets();
				List<VAsset> temp = new ArrayList<VAsset>();
				for(VAsset asset: filtered) {
					temp.add(asset);
				}
				VUser.getInstance().addAllSelectedAssets(temp, false);
				VUser.getInstance().getDashboardSummary().requestSummary();

			}
		});
		return adapter;
	}
}
