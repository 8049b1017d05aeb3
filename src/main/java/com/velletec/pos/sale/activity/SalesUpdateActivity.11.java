package com.velletec.pos.sale.activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.o_2;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import java.util.Calendar;

public class SalesUpdateActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener,
		SalesItemListRecycleAdapter.OnItemDetailsListner,
		XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner,
		CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener,
		View.OnFocusChangeListener, View.OnLongClickListener {

	private static EditText etLPONODate;
    private static int dateFilter = 0;
	private static TextView tvDate;
	private static String VoucherDate = "";

	@Override
	protected void onResume() {
		super.onResume();
		invoiceItemList();
		// When dbUtils.f4() holds, schemeManagement() is skipped.
		if (dbUtils.f4()) {
			showAlertDialog2("Some items have Rate below Min-Rate.\nPlease Enter valid rate. ");
		} else if (dbUtils.A0()) {
			schemeManagement();
		}
		setFocusOnBarCode();		
	}

	@Override
	public void onRemoveItem(SItemListDataHolder ObjItemList) {
	}

	public static class DatePickerFragment extends o_2 implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int year, month, day;
			// The Calendar and Time branches both give a 0-based month, which is the form
			// DatePickerDialog expects.
			if (Build.VERSION.SDK_INT >= 24){
				Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			} else {
				Time now = new Time();
				now.setToNow();
				year = now.year;
				month = now.month;
				day = now.monthDay;
			}
			DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
					year, month, day);
			long now = System.currentTimeMillis();
			// Allow picking up to the end of today
			int dAyMILLI = 24 * 60 * 60 * 1000 - 1000;
			// The limit is the current instant plus 86,399,000 ms, which still fits in an int.
			dialog.getDatePicker().setMaxDate(now + dAyMILLI);
			return dialog;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			String date;
			String dateword;
			// dateFilter chooses the field to fill: 0 fills the voucher date, 1 fills the LPO
			// date, and any other value changes nothing.
			switch (dateFilter) {
			case 0:
				// The month arrives 0-based, so it is shifted by one and zero-padded: month 0 with
				// day 7 gives "01" and "07".
				VoucherDate = year
						+ "-"
						+ (((month + 1) < 10) ? ("0" + (month + 1))
								: (month + 1))
						+ "-"
						+ ((day < 10) ? ("0" + day) : day) + " " + "00:00:00";
				// The label shows day-month-year, while VoucherDate keeps year-month-day followed
				// by midnight.
				dateword = ((day < 10) ? ("0" + day) : day) + "-"
						+ (((month + 1) < 10) ? ("0" + (month + 1)) : (month + 1))
						+ "-" + year;
				tvDate.setText(dateword);
				break;
			case 1:
				date = year + "-"
						+ (((month + 1) < 10) ? ("0" + (month + 1)) : (month + 1))
						+ "-"
						+ ((day < 10) ? ("0" + day) : day);
				etLPONODate.setText(date);
				break;
			}
		}
	}

}
