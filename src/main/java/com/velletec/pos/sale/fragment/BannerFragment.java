/*
 * Shows the current company's and user's transactions for today in a list, under a view pager
 * whose paging moves a pair of indicator views. onCreate takes the shared database and data store
 * from MRApplication. onCreateView inflates the layout, finds the pager, list and indicator views,
 * and then calls setupTabs, which builds the pager adapter and fills the list. The fragment
 * registers itself for list row clicks and pager callbacks. Only onPageScrolled acts, switching
 * which indicator has the selected drawable.
 */
package com.velletec.pos.sale.fragment;

import app.data.AppDataStore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.DayBookListAdaptor;
import com.velletec.pos.sale.adapters.newmpos.LastTransactionListAdaptor;
import com.velletec.pos.sale.adapters.newmpos.ReportSectionsPagerAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BannerFragment extends Fragment implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {
    private SQLiteDatabase db;
    private AppDataStore dbUtils;
    private ListView lvDayBook;
    private View vwPoint1, vwPoint2;
    private DayBookListAdaptor adaptor;
    private LastTransactionListAdaptor LTadaptor;

    private ViewPager mViewPager;
    private ReportSectionsPagerAdapter mReportSectionsPagerAdapter;

    public BannerFragment() {
    }

    private void fillLastTransListView() {
        // Today's transactions of the current company and user, newest first
        String dateValues;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        dateValues = sdf.format(cal.getTime());
        // Builds one row set from five master tables, each tagged with a transType label. Receipt,
        // payment and return rows take their InvNo from VchId. UNION also drops rows that are
        // identical in every column. date() removes any time part from vDate so it can match
        // today's yyyy-MM-dd string.
        Cursor c = db.rawQuery("SELECT _id,vchNo,PartyID,Party,vDate,AMT,CompanyId,UserID,InvNo,transType FROM  (Select _id,VoucherNo vchNo,PartyID,Party,VoucherDate vDate,VoucherAmount AMT,CompanyId,UserID,InvNo,'Sales' transType From SalesMaster union Select _id,VoucherNo vchNo,PartyID,Party,VoucherDate vDate,VoucherAmount AMT,CompanyId,UserID,VchId InvNo,'Receipt' transType From ReceiptMaster union Select _id,VoucherNo vchNo,PartyID,Party,VoucherDate vDate,VoucherAmount AMT,CompanyId,UserID,InvNo,'Order' transType From SalesOrderMaster union  Select _id,VoucherNo vchNo,PartyID,Party,VoucherDate vDate,VoucherAmount AMT,CompanyId,UserID,VchId InvNo,'Payment' transType From PaymentMaster union Select _id,VoucherNo vchNo,PartyID,Party,VoucherDate vDate,VoucherAmount AMT,CompanyId,UserID,VchId InvNo,'Sales Return' transType From SalesReturnMaster) trans WHERE trans.CompanyId=? and date(trans.vDate)=? and trans.UserID=? Order by trans.vDate desc",
                new String[]{dbUtils.getCompanyId(), dateValues, dbUtils.getAppUser()});
        // A cursor with rows is handed to the adaptor, which keeps it. An empty cursor is closed
        // and the list keeps whatever adapter it had before.
        if (c != null && c.getCount() > 0) {
            LTadaptor = new LastTransactionListAdaptor(getActivity(), c, 0);
            lvDayBook.setAdapter(LTadaptor);
        } else if (c != null) {
            c.close();
        }
    }

    private void fillListView() {
        // Today's bill-wise outstanding entries of the current company
        String dateValues;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        dateValues = sdf.format(cal.getTime());

        // Splits Amount into debit and credit columns by voucher type. SALES and PAYMENT rows put
        // the negated amount in Dr, so a sale of 250 gives Dr -250 and Cr 0. RECEIPT and
        // SALESRETURN rows put the amount in Cr and 0 in Dr. The outer query then keeps today's
        // rows for the current company, newest _id first.
        Cursor c = db.rawQuery("Select * from (Select _id,CompanyId,Party,vchID,VoucherType,AppID,vchNo,VchDate,-1*Amount as Dr,0 Cr from BillWiseOutStanding  where VoucherType='SALES' UNION Select _id,CompanyId,Party,vchID,VoucherType,AppID,vchNo,VchDate,0 as Dr,Amount as Cr from BillWiseOutStanding  where VoucherType='RECEIPT' UNION Select _id,CompanyId,Party,vchID,VoucherType,AppID,vchNo,VchDate,0 as Dr,Amount as Cr from BillWiseOutStanding  where VoucherType='SALESRETURN' UNION Select _id,CompanyId,Party,vchID,VoucherType,AppID,vchNo,VchDate,-1*Amount as Dr,0 Cr from BillWiseOutStanding  where VoucherType='PAYMENT') where CompanyId=? and date(VchDate)=? order by _id desc",
                new String[]{dbUtils.getCompanyId(), dateValues});
        if (c != null && c.getCount() > 0) {
            adaptor = new DayBookListAdaptor(getActivity(), c, 0);
            lvDayBook.setAdapter(adaptor);
        }
    }


    public static BannerFragment newInstance() {
        BannerFragment fragment = new BannerFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // db and dbUtils are read from static fields on MRApplication, so those fields must be set
        // before this fragment is created.
        adaptor = null;
        dbUtils = MRApplication.dbUtils;
        db = MRApplication.db;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        view = inflater.inflate(R.layout.fragment_banner, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.container);
        lvDayBook = (ListView) view.findViewById(R.id.dayBookList);
        // On a first creation the pager adapter field is still null here; setupTabs replaces it
        // with a new adapter straight after.
        mViewPager.setAdapter(mReportSectionsPagerAdapter);
        vwPoint1 = view.findViewById(R.id.vwViewPoint1);
        vwPoint2 = view.findViewById(R.id.vwViewPoint2);

        // Configure single pager view specific stuff
        setupTabs();
        lvDayBook.setOnItemClickListener(this);
        mViewPager.addOnPageChangeListener(this);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the leftmost page in view, so the indicators switch as soon as a swipe
        // crosses a page boundary. Positions other than 0 and 1 leave both indicators as they are.
        if (position == 0) {
            vwPoint1.setBackground(getActivity().getResources().getDrawable(R.drawable.selected_item));
            vwPoint2.setBackground(getActivity().getResources().getDrawable(R.drawable.view_item));
        } else if (position == 1) {
            vwPoint2.setBackground(getActivity().getResources().getDrawable(R.drawable.selected_item));
            vwPoint1.setBackground(getActivity().getResources().getDrawable(R.drawable.view_item));
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setupTabs() {
        // Keeps one page on each side of the current page alive when it is off screen.
        mViewPager.setOffscreenPageLimit(1);
        // Uses the child fragment manager because the pager's pages are fragments nested inside
        // this one.
        mReportSectionsPagerAdapter = new ReportSectionsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mReportSectionsPagerAdapter);
        fillLastTransListView();
    }
}
