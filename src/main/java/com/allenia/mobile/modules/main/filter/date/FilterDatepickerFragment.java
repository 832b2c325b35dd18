/*
 * Shows a dialog for picking the start and end of a range as dates, times or both, as chosen by a
 * FilterDatepickerType passed through the arguments. The range lives in two DateTime fields, and
 * the text views, the system date and time pickers and three quick-range toggles all read and
 * write those fields through the set and update methods. onCreate parses the arguments, and
 * onCreateView must run before any setter, because each setter writes a text view that
 * onCreateView looks up. The OK button checks that the range is in order. For date types it stores
 * the range in the user's dashboard summary, and it then notifies the registered observers on the
 * main thread.
 */
package com.allenia.mobile.modules.main.filter.date;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;

import com.allenia.mobile.model.VUser;
import com.allenia.opet.R;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.base.AbstractDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class FilterDatepickerFragment extends DialogFragment {

    /**
     * Kept so that each set listener can dismiss the dialog it belongs to; each new opening
     * replaces the previous one.
     */
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;

    /**
     * Listeners told when OK confirms the range. Because this is a set, an observer added twice is
     * notified once, and the order of calls is not fixed.
     */
    private HashSet<DateObserver> observers = new HashSet<DateObserver>();
    /**
     * Which end of the range the open picker edits. The tap that opens the picker sets it, and the
     * picker callbacks read it later.
     */
    private EDIT_DATE editDate;
    /**
     * Each end holds date and time together, so the date text and the time text are two views of
     * one field.
     */
    private DateTime startDate;
    private DateTime endDate;
    private TextView startDateText;
    private TextView endDateText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView startDateTitle;
    private TextView endDateTitle;
    private TextView startTimeTitle;
    private TextView endTimeTitle;
    /**
     * Chooses which rows are shown and whether OK compares full times or days only.
     */
    private FilterDatepickerType type;

    private ToggleButton lastDayToggle;
    private ToggleButton last3DaysToggle;
    private ToggleButton lastWeekToggle;

    private enum EDIT_DATE {
        EDIT_START, EDIT_END
    }

    /**
     * Both date strings must match the yyyyMMdd HHmm pattern that onCreate parses. The type is
     * stored as its string value and rebuilt from it there.
     */
    public static FilterDatepickerFragment newInstance(String startDate, String endDate, FilterDatepickerType filterDatepickerType) {
        FilterDatepickerFragment fragment = new FilterDatepickerFragment();
        Bundle args = new Bundle();
        args.putString("startDate", startDate);
        args.putString("endDate", endDate);
        args.putString("argType", filterDatepickerType.getEnumType());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called by the toggles and once when the view is built. It writes the given range into all
     * four texts and then checks at most one toggle whose range matches. Clearing every toggle
     * first also undoes the check that a ToggleButton gives itself when clicked.
     */
    private void selectQuickRange(DateTime daysAgo, DateTime daysAgoTo) {

        lastDayToggle.setChecked(false);
        last3DaysToggle.setChecked(false);
        lastWeekToggle.setChecked(false);

        DateTime currentDate = DateTime.now();

        // Both tests measure whole days from the range end back from now. endsAtWeekStart holds
        // when the end lies exactly as many days back as today's day of week, with Monday as 1,
        // which lands on the previous Sunday.
        boolean endsAtToday = (Days.daysBetween(daysAgoTo, currentDate).getDays() == 0);
        boolean endsAtWeekStart = (Days.daysBetween(daysAgoTo, currentDate).getDays() == currentDate.getDayOfWeek());
        int daysBetween = Days.daysBetween(daysAgo, daysAgoTo).getDays();

        setStartDate(daysAgo);
        setStartTime(daysAgo);

        setEndDate(daysAgoTo);
        setEndTime(daysAgoTo);

        // The week is tested first. With now a Wednesday (day 3), the week toggle ends on Sunday,
        // three days back, and starts on Monday at 00:00, six whole days earlier, so this branch
        // matches.
        if (daysBetween == 6 && endsAtWeekStart) {
            lastWeekToggle.setChecked(true);
        }
        else if (daysBetween == 2 && endsAtToday) {
            last3DaysToggle.setChecked(true);
        }
        else if (daysBetween == 0 && endsAtToday) {
            lastDayToggle.setChecked(true);
        }
    }

    /**
     * Opens the system date picker on the given day. month is 1-based, as Joda gives it, and is
     * shifted to the 0-based month the dialog expects. The picked day keeps the hour and minute
     * passed in, so changing the date leaves that end's time as it was.
     */
    private void showDatePicker(final int day, final int month, final int year, final int hour, final int minute) {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            // selmonth arrives 0-based, which is what Calendar.set takes, so no shift back is
            // needed.
            public void onDateSet(DatePicker v, int selyear, int selmonth, int selday) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(selyear, selmonth, selday, hour, minute);
                DateTime result = new DateTime(calendar.getTimeInMillis());
                // editDate is read when the user confirms, not when the picker opens. Only the
                // date text is refreshed, because the time part is unchanged.
                if (EDIT_DATE.EDIT_START == editDate) {
                    setStartDate(result);
                }
                else if (EDIT_DATE.EDIT_END == editDate) {
                    setEndDate(result);
                }
                datePickerDialog.dismiss();
            }
        };

        datePickerDialog = new DatePickerDialog(getActivity(), listener, year, month - 1, day);
        datePickerDialog.setCancelable(true);
        datePickerDialog.show();
    }

    /**
     * Opens a 24-hour time picker. The picked hour and minute are merged into the current start or
     * end, read when the user confirms, with seconds set to zero.
     */
    private void showTimePicker(final int hour, final int minute) {
        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker v, int hourOfDay, int minute) {
                DateTime date;
                if (editDate == EDIT_DATE.EDIT_START) {
                    date = getStartDate();
                }
                else {
                    date = getEndDate();
                }
                Calendar calendar = Calendar.getInstance();
                // Joda months are 1-based and Calendar months are 0-based, so one is subtracted.
                calendar.set(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth(), hourOfDay, minute, 0);
                DateTime result = new DateTime(calendar.getTimeInMillis());
                if (EDIT_DATE.EDIT_START == editDate) {
                    setStartTime(result);
                }
                else if (EDIT_DATE.EDIT_END == editDate) {
                    setEndTime(result);
                }
                timePickerDialog.dismiss();
            }
        };

        timePickerDialog = new TimePickerDialog(getActivity(), listener, hour, minute, true);
        timePickerDialog.setCancelable(true);
        timePickerDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            // Both strings come from newInstance in this pattern. The type string falls back to
            // TIME when it is neither DATE nor DATE_TIME.
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMdd HHmm");
            startDate = formatter.parseDateTime(getArguments().getString("startDate"));
            endDate = formatter.parseDateTime(getArguments().getString("endDate"));
            type = FilterDatepickerType.createFilterDatepickerType(getArguments().getString("argType"));
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_datepicker, container, false);
        
        // Kept in fields because the quick-range listener tells the clicked toggle apart by
        // comparing views, and selectQuickRange sets their checked state.
        lastDayToggle = (ToggleButton) view.findViewById(R.id.last_day);
        last3DaysToggle = (ToggleButton) view.findViewById(R.id.last_3_days);
        lastWeekToggle = (ToggleButton) view.findViewById(R.id.last_week);
        
        (( Button ) view.findViewById(R.id.filterOkButton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An end before the start is refused and the dialog stays open. The date-only picker
                // compares the days alone, since it shows no times.
                if (type == FilterDatepickerType.DATE ? endDate.toLocalDate().isBefore(startDate.toLocalDate()) : endDate.isBefore(startDate)) {
                    Toast.makeText(getContext(),getResources().getString(R.string.SELECT_VALID_DATES),Toast.LENGTH_SHORT).show();
                    return;
                }

                // DATE and DATE_TIME store the range the same way. TIME stores nothing but still
                // notifies the observers and closes the dialog.
                if(type == FilterDatepickerType.DATE) {
                    VUser.getInstance().getDashboardSummary().setEndDate(endDate);
                    VUser.getInstance().getDashboardSummary().setStartDate(startDate);
                }
                else if(type == FilterDatepickerType.DATE_TIME){
                    VUser.getInstance().getDashboardSummary().setEndDate(endDate);
                    VUser.getInstance().getDashboardSummary().setStartDate(startDate);
                }

                // Observers run later on the main thread, after this handler has returned and the
                // dialog has been dismissed.
                notifyObservers(false, null);
                getDialog().dismiss();
            }
        });
        // Shared by the three toggles. It is registered only on them, so one branch always
        // replaces the null start. For the last day and the last three days the range ends at now.
        final View.OnClickListener quickRangeListener = new View.OnClickListener() {
        	public void onClick(View v) {
                DateTime now = DateTime.now();
                DateTime daysAgo = null;
                DateTime daysAgoTo = now;
        		if (v == lastDayToggle) {
                    // Starts at yesterday 23:59, just before today begins, so the range is today
                    // up to now.
                    daysAgo = now.minusDays(1).withHourOfDay(23).withMinuteOfHour(59);
                    daysAgoTo = now;
        		}
        		else if (v == last3DaysToggle) {
                    daysAgo = now.minusDays(2).withHourOfDay(0).withMinuteOfHour(0);
                    daysAgoTo = now;
        		}
        		else if (v == lastWeekToggle) {
                    // Ends on the previous week's Sunday (now minus day-of-week) and starts on its
                    // Monday at 00:00.
                    daysAgo = now.minusDays(now.getDayOfWeek()).minusDays(6).withHourOfDay(0).withMinuteOfHour(0);
                    daysAgoTo = now.minusDays(now.getDayOfWeek());
        		}
                selectQuickRange(daysAgo, daysAgoTo);
			}
		};

		lastDayToggle.setOnClickListener(quickRangeListener);
		last3DaysToggle.setOnClickListener(quickRangeListener);
		lastWeekToggle.setOnClickListener(quickRangeListener);

		// These defaults run before the text views are looked up, so they set the fields alone;
		// the switch below writes the texts.
		if (endDate == null) {
			endDate = DateTime.now();
		}

		if (startDate == null) {
			startDate = endDate.minusDays(1);// default
		}
        startDateText = ( TextView ) view.findViewById(R.id.startDateText);
        endDateText = ( TextView ) view.findViewById(R.id.endDateText);
        startTimeText = ( TextView ) view.findViewById(R.id.startTimeText);
        endTimeText = ( TextView ) view.findViewById(R.id.endTimeText);
        startDateTitle = ( TextView ) view.findViewById(R.id.startDateTitle);
        endDateTitle = ( TextView ) view.findViewById(R.id.endDateTitle);
        startTimeTitle = ( TextView ) view.findViewById(R.id.startTimeTitle);
        endTimeTitle = ( TextView ) view.findViewById(R.id.endTimeTitle);

        // Everything is hidden first, and the switch then shows only the rows for the type;
        // DATE_TIME shows all eight.
        startTimeText.setVisibility(View.GONE);
        endTimeText.setVisibility(View.GONE);
        startDateText.setVisibility(View.GONE);
        endDateText.setVisibility(View.GONE);
        startTimeTitle.setVisibility(View.GONE);
        endTimeTitle.setVisibility(View.GONE);
        startDateTitle.setVisibility(View.GONE);
        endDateTitle.setVisibility(View.GONE);

        switch(type) {
            case DATE:
                startDateText.setVisibility(View.VISIBLE);
                endDateText.setVisibility(View.VISIBLE);
                endDateTitle.setVisibility(View.VISIBLE);
                startDateTitle.setVisibility(View.VISIBLE);
                updateStartDateText();
                updateEndDateText();
                break;
            // The end time text for TIME is filled by selectQuickRange below, which writes all
            // four texts whatever the type.
            case TIME:
                startTimeText.setVisibility(View.VISIBLE);
                endTimeText.setVisibility(View.VISIBLE);
                endTimeTitle.setVisibility(View.VISIBLE);
                startTimeTitle.setVisibility(View.VISIBLE);
                updateStartTimeText();
                updateEndDateText();
                break;
            case DATE_TIME:
                startTimeText.setVisibility(View.VISIBLE);
                endTimeText.setVisibility(View.VISIBLE);
                endTimeTitle.setVisibility(View.VISIBLE);
                startTimeTitle.setVisibility(View.VISIBLE);
                updateStartTimeText();
                updateEndDateText();
                startDateText.setVisibility(View.VISIBLE);
                endDateText.setVisibility(View.VISIBLE);
                endDateTitle.setVisibility(View.VISIBLE);
                startDateTitle.setVisibility(View.VISIBLE);
                updateStartDateText();
                updateEndDateText();
                break;
            default:
                break;
        }
        // This also writes the hidden texts from the fields. With the defaults (end now, start one
        // day earlier) the span is one whole day, so no toggle is checked.
        selectQuickRange(startDate, endDate);// checks the toggle matching the initial range



        // Each tap records which end is being edited before opening the picker, and the picker
        // callback reads that choice later. The picker opens at that end's stored date, hour and
        // minute.
        startDateText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    editDate = EDIT_DATE.EDIT_START;
                    AbstractDateTime start = new DateTime(startDate);
                    int year = start.getYear();
                    int month = start.getMonthOfYear();
                    int day = start.getDayOfMonth();
                    int hour = start.getHourOfDay();
                    int minute = start.getMinuteOfHour();
                    showDatePicker(day, month, year, hour, minute);
                }
        });
        endDateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                editDate = EDIT_DATE.EDIT_END;
                AbstractDateTime end = new DateTime(endDate);
                int year = end.getYear();
                int month = end.getMonthOfYear();
                int day = end.getDayOfMonth();
                int hour = end.getHourOfDay();
                int minute = end.getMinuteOfHour();
                showDatePicker(day, month, year, hour, minute);
            }
        });
        // The time picker is seeded from the shown HH:mm text rather than from the field. That
        // text is written only by updateStartTimeText, so the two agree.
        startTimeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                editDate = EDIT_DATE.EDIT_START;
                DateTime start = DateTimeFormat.forPattern("HH:mm").parseDateTime(startTimeText.getText().toString());
                int hour = start.getHourOfDay();
                int minute = start.getMinuteOfHour();
                showTimePicker(hour, minute);
            }
        });
        endTimeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                editDate = EDIT_DATE.EDIT_END;
                DateTime end =  DateTimeFormat.forPattern("HH:mm").parseDateTime(endTimeText.getText().toString());
                int hour = end.getHourOfDay();
                int minute = end.getMinuteOfHour();
                showTimePicker(hour, minute);
            }
        });

        // Drops the dialog's title bar; this has to happen before the dialog gets its content
        // view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    /**
     * setEndDate and setEndTime both replace the whole end value and differ only in which text
     * they refresh. Both need onCreateView to have found the text views first.
     */
    public void setEndDate(org.joda.time.DateTime endDate) {
		this.endDate = endDate;
        updateEndDateText();
	}

	/**
	 * Formats the end as day/month/year for display; the field itself is left unchanged.
	 */
	public void updateEndDateText() {
        endDateText.setText(endDate.toString("dd/MM/yyyy"));
    }

    public void setEndTime(org.joda.time.DateTime endDate) {
        this.endDate = endDate;
        updateEndTimeText();
    }

    public void updateEndTimeText() {
        endTimeText.setText(endDate.toString("HH:mm"));
    }

    /**
     * Same pair as for the end: either setter stores the full start value and refreshes one of its
     * two texts.
     */
    public void setStartDate(org.joda.time.DateTime startDate) {
        this.startDate = startDate;
        updateStartDateText();
    }

    public void updateStartDateText() {
        startDateText.setText(startDate.toString("dd/MM/yyyy"));
    }

    public void setStartTime(org.joda.time.DateTime startDate) {
        this.startDate = startDate;
        updateStartTimeText();
    }

    public void updateStartTimeText() {
        startTimeText.setText(startDate.toString("HH:mm"));
    }

    /**
     * Posts the calls to the main looper, so observers run on the main thread and outside the
     * caller's own call stack. hasError and errorMessage are passed through unchanged.
     */
    public void notifyObservers(final boolean hasError, final String errorMessage) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Iterator it = observers.iterator();
                    while(it.hasNext()) {
                        DateObserver observer = ( DateObserver ) it.next();
                        observer.onDateChanged(hasError, errorMessage);
                    }
                }
            }
        );
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * An observer must be added before OK is pressed to hear about that confirmation. Adding the
     * same one again changes nothing, since observers is a set.
     */
    public void addObserver(DateObserver observer) {
        observers.add(observer);
    }

    /**
     * Read by the time picker to keep the date part while it changes the time.
     */
    public DateTime getEndDate() {
        return endDate;
    }

    public DateTime getStartDate() {
        return startDate;
    }
}
