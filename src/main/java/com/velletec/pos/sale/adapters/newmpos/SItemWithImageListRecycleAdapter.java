/*
 * Shows a cursor of sale items as image cards in a RecyclerView and writes what the user types
 * into the ItemDetailsCart table. RecyclerView calls are forwarded to an inner CursorAdapter:
 * onCreateViewHolder inflates a view and tags it with a ViewHolder, and onBindViewHolder moves the
 * cursor so bindView can copy one row into an SItemListDataHolder and attach text watchers.
 * Quantity, free quantity, rate and discount edits pass through price lookup, unit conversion and
 * an optional stock check, then reach saveQty or removeItem, which rewrite the cart row and notify
 * OnCartDetailsListner. The constructor sets static settings that the ViewHolder constructor
 * reads, so an adapter must be built before any holder.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppDataStore;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.DrawableClickListener;
import com.velletec.pos.sale.helper.Utils;

public class SItemWithImageListRecycleAdapter extends RecyclerView.Adapter<SItemWithImageListRecycleAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Party id for this cart. It is written as PartyID in cart rows, used in their
     * delete/select/update keys, and bound as PartyId in the last-rate and last-discount lookups.
     */
    private final int LID;
    /**
     * Optional callback target; every use checks for null, so the adapter works without one and
     * simply skips notifications.
     */
    public OnCartDetailsListner mListener;
    /**
     * Screen width in pixels, read once at construction from the context's display metrics.
     */
    private final float width;
    /**
     * Price list name used to query ItemPrice; when it is empty, rate defaults fall back to the
     * item's SalesRate only. It is also stored in each cart row.
     */
    private final String priceList;
    private final String taxType;
    /**
     * Together with ledgerisRegular, decides whether the legacy inclusive-rate formula in saveQty
     * also strips KFCESS.
     */
    private final boolean ledgerIntraSate;
    private final boolean ledgerisRegular;
    /**
     * These static fields are shared by every instance and overwritten by each constructor call.
     * The static ViewHolder class reads permissions, transaction, userSettings, showAlias and
     * showCode in its constructor.
     */
    private static UserMenuSettings userSettings;
    private static  boolean showAlias;
    private static  boolean showCode;
    private static ApplicationPermissions permissions;
    /**
     * Transaction mode passed as ACCMODE. The code compares it with "SALES", "SALEORDER" and
     * "SALESRETURN" to choose stock checks, source tables and discount defaults.
     */
    private static String transaction;
    private final AppDataStore dbUtils = MRApplication.dbUtils;
    /**
     * Supplies the row data plus newView/bindView; this RecyclerView adapter only forwards to it.
     */
    CursorAdapter mCursorAdapter;
    Context mContext;
    /**
     * Number of decimals used both in "%.Nf" formatting and in roundValue calls. The default of 2
     * is replaced from dbUtils in the constructor.
     */
    private int currencyNOD = 2;

    /**
     * Stores the party, ledger and price settings, reloads the shared static settings, and builds
     * the CursorAdapter whose bindView does all per-row work.
     */
    public SItemWithImageListRecycleAdapter(Context c, Cursor cursor, int lId, boolean intraState, boolean isRegular,
                                            String pTaxType, String priceList_, String ACCMODE) {
        ledgerIntraSate = intraState;
        ledgerisRegular = isRegular;
        LID = lId;
        taxType = pTaxType;
        priceList = priceList_;
        transaction = ACCMODE;
        currencyNOD = dbUtils.getCurrencyDecimals();
        userSettings = Utils.getUserSettings();
        permissions = Utils.getApplicationFeatures();
        mContext = c;
        showAlias = dbUtils.isShowItemAlias();
        showCode = dbUtils.isShowItemCode();
        width = c.getResources().getDisplayMetrics().widthPixels;
        // Flags 0 register no auto-requery or content observer, so new data shows only through
        // changeCursor or changeCursorOnly.
        mCursorAdapter = new CursorAdapter(mContext, cursor, 0) {

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                // The layout is inflated without attaching to parent; RecyclerView attaches it.
                return LayoutInflater.from(context).inflate(R.layout.listview_sitem_image_item, parent, false);
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void bindView(View v, final Context context, final Cursor cursor) {
                // The holder was stored under R.id.imgItem by onCreateViewHolder. bindView runs
                // only from onBindViewHolder, so the tag is present whenever it is reached.
                final ViewHolder viewHolder = (ViewHolder) v.getTag(R.id.imgItem);

                // A fresh holder is built on every bind, so edits live only in the cart table and
                // in this object until the row is rebound. Column 0 is not read; the remaining
                // columns are read by fixed position, so the query feeding this adapter must keep
                // this column order.
                final SItemListDataHolder dh = new SItemListDataHolder();
                dh.ItemId = cursor.getInt(1);
                dh.ItemName = cursor.getString(2);
                dh.Unit = cursor.getString(3);
                dh.HSN = cursor.getString(4);
                dh.IGST = cursor.getDouble(5);
                dh.SGST = cursor.getDouble(6);
                dh.CGST = cursor.getDouble(7);
                dh.CESS = cursor.getDouble(8);
                dh.KFCESS = cursor.getDouble(9);
                dh.EQty = cursor.getDouble(10);
                dh.ERate = cursor.getDouble(11);
                // An empty selected-unit column falls back to the item's base Unit in column 3;
                // the ipUnit, FUnit, SRUnit and MRUnit lines below use the same fallback.
                dh.SelectedUnit = cursor.getString(12).trim().length() > 0 ? cursor.getString(12) : cursor.getString(3);
                dh.Rate = cursor.getDouble(13);
                dh.Qty = cursor.getDouble(14);
                dh.ClosingStock = cursor.getDouble(15);
                dh.EDisc = cursor.getDouble(16);
                // When a row has no stored discount type, the global item-wise discount setting is
                // used. saveQty treats "Perc" as a percentage and anything else as a per-unit
                // amount.
                dh.DiscType = cursor.getString(17).trim().length() > 0 ? cursor.getString(17).trim() : MRApplication.dbUtils.getItemWiseDiscount();
                dh.Disc = cursor.getDouble(18);
                dh.DiscAmt = cursor.getDouble(22);
                dh.TotalAMT = cursor.getDouble(19);
                dh.EFQty = cursor.getDouble(20);
                dh.FQty = cursor.getDouble(21);
                // Always reset to zero on bind; no column supplies it.
                dh.AddDiscAmt = 0;
                dh.ipRate = cursor.getDouble(23);
                dh.ipDiscount = cursor.getDouble(24);
                // Appends the item id and ".jpg" to whatever prefix dh.url holds when the holder
                // is created; Picasso loads this address below.
                dh.url = dh.url + dh.ItemId + ".jpg";
                dh.STKNegPermission = cursor.getString(25).trim();
                dh.minRate = cursor.getDouble(26);
                dh.RecItemStatus = cursor.getInt(27);
                dh.SalesRate = cursor.getDouble(28);
                dh.RefServerMId = cursor.getInt(29);

                dh.UnitType = cursor.getString(30);
                dh.FirstUnit = cursor.getString(31);
                dh.SecondUnit = cursor.getString(32);
                dh.Conversion = cursor.getDouble(33);
                dh.Denom = cursor.getDouble(34);
                dh.MUNOD = cursor.getInt(35);
                dh.ALTUNOD = cursor.getInt(36);


                dh.ipUnit = cursor.getString(37).trim().length() > 0 ? cursor.getString(37) : cursor.getString(3);
                dh.ConvQty = cursor.getDouble(38);
                dh.FConvQty = cursor.getDouble(39);
                dh.QtyString = cursor.getString(40);
                dh.FQtyString = cursor.getString(41);
                dh.FUnit = cursor.getString(42).trim().length() > 0 ? cursor.getString(42) : cursor.getString(3);
                dh.SRUnit = cursor.getString(43).trim().length() > 0 ? cursor.getString(43) : cursor.getString(3);
                dh.MRUnit = cursor.getString(44).trim().length() > 0 ? cursor.getString(44) : cursor.getString(3);
                dh.AConvQty = cursor.getDouble(45);
                dh.AFConvQty = cursor.getDouble(46);
                // The rate unit falls back to ipUnit, which has already fallen back to Unit. So
                // the chain is column 47, then column 37, then column 3.
                dh.RateUnit = cursor.getString(47).trim().length() > 0 ? cursor.getString(47) : dh.ipUnit;
                dh.AClosingStock = cursor.getDouble(48);
                // The entered-quantity unit falls back to SelectedUnit, and the free-quantity unit
                // falls back to FUnit. updateEQtyConversion and updateEFQtyConversion use these to
                // tell which unit a typed number is in.
                dh.SBUnit = cursor.getString(49).trim().length() > 0 ? cursor.getString(49) : dh.SelectedUnit;
                dh.SFUnit = cursor.getString(50).trim().length() > 0 ? cursor.getString(50) : dh.FUnit;

                dh.ThirdUnit = cursor.getString(51);
                dh.TUNOD = cursor.getInt(52);
                // The unit the third unit converts through defaults to FirstUnit. The conversion
                // helpers compare it with FirstUnit or Unit to pick the main or alternate quantity
                // as the base.
                dh.TURelatedto = cursor.getString(53).trim().length() > 0 ? cursor.getString(53) : dh.FirstUnit;

                dh.TConversion = cursor.getDouble(54);
                dh.TDenom = cursor.getDouble(55);
                dh.TConvQty = cursor.getDouble(56);
                dh.TFConvQty = cursor.getDouble(57);

                dh.Excise = cursor.getDouble(58);

                dh.ItemCode = cursor.getString(59).trim();
                // Fall back to column 61 when the alias in column 60 is empty
                dh.Alias = cursor.getString(cursor.getString(60).trim().isEmpty() ? 61 : 60).trim();

                // The unit list is rebuilt only for "Simple" unit types. FirstUnit always goes in;
                // second and third units are added only when they are non-blank and not "Not
                // Applicable". The stock checks treat more than one entry as a multi-unit item.
                if (dh.UnitType.equals("Simple")) {
                    dh.ArrayOfUnits.clear();
                    dh.ArrayOfUnits.add(dh.FirstUnit);
                    if (dh.SecondUnit.trim().length() > 0 && !dh.SecondUnit.trim().equals("Not Applicable"))
                        dh.ArrayOfUnits.add(dh.SecondUnit);

                    if (dh.ThirdUnit.trim().length() > 0 && !dh.ThirdUnit.trim().equals("Not Applicable"))
                        dh.ArrayOfUnits.add(dh.ThirdUnit);
                }
                float itemWidth = width;

                // Stores this row's holder on the view for the adapter's onClick, which reads it
                // back under R.id.ch_select.
                v.setTag(R.id.ch_select, dh);

                // Editing rate and discount is enabled only when userSettings.E and userSettings.I
                // are nonzero.
                viewHolder.etRate.setEnabled(userSettings.E != 0);
                viewHolder.etDisc.setEnabled(userSettings.I != 0);

                // A row already in the cart (EQty > 0) gets the in-cart background and shows its
                // rate field; other rows are white with the field hidden. Recycled views need both
                // branches so no earlier row's state is left behind.
                if (dh.EQty > 0) {
                    viewHolder.rateField.setVisibility(View.VISIBLE);
                    v.setBackgroundColor(context.getResources().getColor(R.color.colorInCartBG));
                } else {
                    viewHolder.rateField.setVisibility(View.GONE);
                    v.setBackgroundColor(context.getResources().getColor(R.color.white));
                }

                viewHolder.tvDisplayName.setText(dh.ItemName);

                // Alias and code lines are hidden when empty. Otherwise they follow the
                // showAlias/showCode settings, overriding the initial visibility set in the
                // ViewHolder constructor.
                if (dh.Alias.isEmpty()) {
                    viewHolder.tvItemAlias.setVisibility(View.GONE);
                } else {
                    viewHolder.tvItemAlias.setVisibility(showAlias ? View.VISIBLE : View.GONE);
                    viewHolder.tvItemAlias.setText(dh.Alias);
                }

                if (dh.ItemCode.isEmpty()) {
                    viewHolder.tvItemCode.setVisibility(View.GONE);
                } else {
                    viewHolder.tvItemCode.setVisibility(showCode ? View.VISIBLE : View.GONE);
                    viewHolder.tvItemCode.setText(dh.ItemCode);
                }

                // The format string is built from currencyNOD. With 2 decimals it becomes "%.2f",
                // so an ipRate of 12.5 shows as "12.50".
                viewHolder.tvRate.setText(String.format("%." + currencyNOD + "f", dh.ipRate));

                String alternateStock = "";

                // The alternate-unit stock is added in parentheses only when a real second unit
                // exists. The label then reads the closing stock and FirstUnit, followed by the
                // alternate stock and SecondUnit.
                if (dh.SecondUnit.trim().length() > 0 && !dh.SecondUnit.trim().equals("Not Applicable"))
                    alternateStock = " (" + MRApplication.decimal.format(dh.AClosingStock) + " " + dh.SecondUnit + ")";

                String closingStock = MRApplication.decimal.format(dh.ClosingStock) + " " + dh.FirstUnit + alternateStock;

                viewHolder.tvBalanceStock.setText("CL.ST : " + closingStock);

                viewHolder.tvUnit.setText(dh.SelectedUnit);

                // The total shown on bind comes from the row's stored values. For Qty 2, Rate 100
                // and DiscAmt 10 it is 190, rounded to currencyNOD decimals.
                final double total = MRApplication.dbUtils.roundValue((dh.Qty * dh.Rate) - dh.DiscAmt, currencyNOD);

                viewHolder.tvTotal.setText(String.format("%." + currencyNOD + "f", total));

                // MemoryPolicy.NO_CACHE makes Picasso skip its memory cache, so the image is
                // fetched again on each bind; the placeholder shows while it loads.
                Picasso.get().load(dh.url)
                        .fit()
                        .centerCrop()
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .placeholder(R.drawable.no_noimage)
                        .into(viewHolder.ivItemImage);

                // Recycled views still carry the watchers from their previous row, which capture
                // that row's dh. Removing them before adding new ones stops one keystroke from
                // updating several items.
                if (viewHolder.mTextWatcher != null)
                    viewHolder.etQty.removeTextChangedListener(viewHolder.mTextWatcher);

                if (viewHolder.mTextWatcher3 != null)
                    viewHolder.etFQty.removeTextChangedListener(viewHolder.mTextWatcher3);

                if (viewHolder.mTextWatcher1 != null)
                    viewHolder.etRate.removeTextChangedListener(viewHolder.mTextWatcher1);

                if (viewHolder.mTextWatcher2 != null)
                    viewHolder.etDisc.removeTextChangedListener(viewHolder.mTextWatcher2);

                // Quantity watcher. It reacts only while etQty has focus, so the programmatic
                // setText calls below and in the price lookups do not trigger it. Empty, "." or
                // "0" clears the line through the else branch, while text such as "00" parses to 0
                // and reaches removeItem.
                viewHolder.mTextWatcher = new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (viewHolder.etQty.hasFocus()) {
                            String userInput = s.toString().trim();
                            if (userInput.length() > 0 && !userInput.equals(".") && !userInput.equals("0")) {
                                dh.EQty = Double.parseDouble(userInput);

                                // priceListDetails writes default rate and discount into the edit
                                // fields. The rate is then read back from etRate on the next
                                // lines, because pricelistPrice sets the text without updating
                                // dh.ERate.
                                priceListDetails(viewHolder, dh);

                                double rate = viewHolder.etRate.getText().toString().trim().length() > 0 && !viewHolder.etRate.getText().toString().trim().equals("0") &&
                                        !viewHolder.etRate.getText().toString().trim().equals(".") ? Double.parseDouble(viewHolder.etRate.getText().toString().trim()) : 0;
                                dh.ERate = rate;

                                double freeQty = viewHolder.etFQty.getText().toString().trim().length() > 0 && !viewHolder.etFQty.getText().toString().trim().equals("0")
                                        && !viewHolder.etFQty.getText().toString().trim().equals(".") ? Double.parseDouble(viewHolder.etFQty.getText().toString().trim()) : 0;
                                dh.EFQty = freeQty;

                                if (dh.EQty > 0) {
                                    // The stock limit is enforced only when negative stock is
                                    // disallowed for the current mode, SALES or SALEORDER. Other
                                    // modes, such as SALESRETURN, save without checking.
                                    if ((!dbUtils.isNegativeStock() && transaction.equals("SALES")) || (!dbUtils.isOrderNegStk() && transaction.equals("SALEORDER"))) {

                                        double ssddd = 0;
                                        double rrrrr = 0;
                                        // Multi-unit items compare converted quantities. When
                                        // Denom > Conversion, main-unit quantities are checked
                                        // against ClosingStock, otherwise alternate-unit
                                        // quantities against AClosingStock. These converted values
                                        // are recalculated here from the entered quantities.
                                        if (dh.ArrayOfUnits.size() > 1) {
                                            updateEFQtyConversion(dh);
                                            updateEQtyConversion(dh);
                                            if (dh.Denom > dh.Conversion) {
                                                ssddd = dh.ConvQty;
                                                rrrrr = dh.FConvQty;
                                            } else {
                                                ssddd = dh.AConvQty;
                                                rrrrr = dh.AFConvQty;
                                            }
                                        } else {
                                            ssddd = dh.EQty;
                                            rrrrr = dh.EFQty;
                                        }

                                        // Paid and free quantities together must fit in stock. For
                                        // a single-unit item with EQty 3, EFQty 1 and ClosingStock
                                        // 3, the 4 exceeds 3, so the quantity field is cleared and
                                        // a toast is shown instead of saving.
                                        double enteredStock = ssddd + rrrrr;
                                        double msss = 0;

                                        if (dh.ArrayOfUnits.size() > 1) {
                                            if (dh.Denom > dh.Conversion) {
                                                msss = dh.ClosingStock;
                                            } else {
                                                msss = dh.AClosingStock;
                                            }
                                        } else {
                                            msss = dh.ClosingStock;
                                        }

                                        if (enteredStock <= msss) {
                                            saveQty(dh, viewHolder);
                                        } else {
                                            viewHolder.etQty.setText("");
                                            Utils.showToast("Insufficient Stock", Toast.LENGTH_LONG);
                                        }
                                    } else {
                                        saveQty(dh, viewHolder);
                                    }
                                } else {
                                    removeItem(dh, viewHolder);
                                }
                            } else {
                                // Clearing quantity also clears the rate and discount fields.
                                // removeItem still saves the row if a free quantity remains, and
                                // deletes it otherwise.
                                dh.EQty = 0;
                                viewHolder.etRate.setText("");
                                viewHolder.etDisc.setText("");
                                removeItem(dh, viewHolder);
                            }
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                };


                // Free-quantity watcher. It mirrors the quantity watcher, with the same focus
                // guard and stock check, but it does not refresh prices, and on rejection it
                // clears etFQty.
                viewHolder.mTextWatcher3 = new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        {
                            if (viewHolder.etFQty.hasFocus()) {
                                String userInput = s.toString().trim();
                                if (userInput.length() > 0 && !userInput.equals(".") && !userInput.equals("0")) {
                                    dh.EFQty = Double.parseDouble(userInput);

                                    if (dh.EFQty > 0) {
                                        if ((!dbUtils.isNegativeStock() && transaction.equals("SALES")) || (!dbUtils.isOrderNegStk() && transaction.equals("SALEORDER"))) {


                                            double ssddd = 0;
                                            double rrrrr = 0;
                                            if (dh.ArrayOfUnits.size() > 1) {
                                                updateEFQtyConversion(dh);
                                                updateEQtyConversion(dh);
                                                if (dh.Denom > dh.Conversion) {
                                                    ssddd = dh.ConvQty;
                                                    rrrrr = dh.FConvQty;
                                                } else {
                                                    ssddd = dh.AConvQty;
                                                    rrrrr = dh.AFConvQty;
                                                }
                                            } else {
                                                ssddd = dh.EQty;
                                                rrrrr = dh.EFQty;
                                            }

                                            double enteredStock = ssddd + rrrrr;
                                            double msss = 0;
                                            if (dh.ArrayOfUnits.size() > 1) {
                                                if (dh.Denom > dh.Conversion) {
                                                    msss = dh.ClosingStock;
                                                } else {
                                                    msss = dh.AClosingStock;
                                                }
                                            } else {
                                                msss = dh.ClosingStock;
                                            }

                                            if (enteredStock <= msss) {
                                                saveQty(dh, viewHolder);
                                            } else {
                                                viewHolder.etFQty.setText("");
                                                Utils.showToast("Insufficient Stock", Toast.LENGTH_LONG);
                                            }
                                        } else {
                                            saveQty(dh, viewHolder);
                                        }
                                    } else {
                                        removeItem(dh, viewHolder);
                                    }
                                } else {
                                    // Clearing the free quantity clears rate and discount only
                                    // when there is no paid quantity, so a line that still has a
                                    // quantity keeps its price.
                                    dh.EFQty = 0;
                                    if (!(dh.EQty > 0)) {
                                        viewHolder.etRate.setText("");
                                        viewHolder.etDisc.setText("");
                                    }
                                    removeItem(dh, viewHolder);
                                }
                            }
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                };

                // Watchers are attached before the field texts are set at the end of bindView; the
                // hasFocus guards keep those programmatic updates from saving anything.
                viewHolder.etQty.addTextChangedListener(viewHolder.mTextWatcher);
                viewHolder.etFQty.addTextChangedListener(viewHolder.mTextWatcher3);

                // Touch listeners for the quantity field's compound drawables; each shows a toast
                // when its drawable is tapped.
                viewHolder.rightClick = new DrawableClickListener.RightDrawableClickListener(viewHolder.etQty) {
                    @Override
                    public boolean onDrawableClick() {
                        Utils.showToast("RIGHT", Toast.LENGTH_LONG);
                        return true;
                    }
                };

                viewHolder.leftClick = new DrawableClickListener.LeftDrawableClickListener(viewHolder.etQty) {
                    @Override
                    public boolean onDrawableClick() {
                        Utils.showToast("LEFT", Toast.LENGTH_LONG);
                        return false;
                    }
                };

                viewHolder.etQty.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // The right-drawable listener is asked first. The left one gets the event
                        // only when the right one does not consume it, and the field's normal
                        // touch handling runs only if neither does.
                        return viewHolder.rightClick.onTouch(view, event) || viewHolder.leftClick.onTouch(view, event);
                    }
                });

                // Rate watcher. A valid rate is saved only when the quantity field holds a
                // positive number; otherwise removeItem runs. Clearing the field zeroes ERate and
                // Rate but still calls saveQty, so the cart row keeps its quantity at a zero
                // price.
                viewHolder.mTextWatcher1 = new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {

                        if (viewHolder.etRate.hasFocus()) {
                            String userInput = s.toString().trim();
                            if (userInput.length() > 0 && !userInput.equals(".") && !userInput.equals("0")) {

                                dh.ERate = Double.parseDouble(userInput.trim());

                                double enterQty = viewHolder.etQty.getText().toString().trim().length() > 0 && !viewHolder.etQty.getText().toString().trim().equals("0") &&
                                        !viewHolder.etQty.getText().toString().trim().equals(".") ? Double.parseDouble(viewHolder.etQty.getText().toString().trim()) : 0;
                                dh.EQty = enterQty;

                                double rate = viewHolder.etRate.getText().toString().trim().length() > 0 && !viewHolder.etRate.getText().toString().trim().equals("0") &&
                                        !viewHolder.etRate.getText().toString().trim().equals(".") ? Double.parseDouble(viewHolder.etRate.getText().toString().trim()) : 0;
                                dh.ERate = rate;
                                if (enterQty > 0) {
                                    saveQty(dh, viewHolder);
                                } else {
                                    removeItem(dh, viewHolder);
                                }
                            } else {
                                dh.ERate = 0.00;
                                dh.Rate = 0.00;
                                saveQty(dh, viewHolder);
                            }
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                };

                viewHolder.etRate.addTextChangedListener(viewHolder.mTextWatcher1);

                // Discount watcher. It saves only when the quantity is positive and dh.Rate, the
                // rate from the last save, is above zero. Otherwise removeItem runs, which still
                // saves when any quantity exists. Clearing the field zeroes all three discount
                // values and re-saves.
                viewHolder.mTextWatcher2 = new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {

                        if (viewHolder.etDisc.hasFocus()) {
                            String userInput = s.toString().trim();
                            if (userInput.length() > 0 && !userInput.equals(".") && !userInput.equals("0")) {
                                dh.EDisc = Double.parseDouble(userInput);

                                double enterQty = viewHolder.etQty.getText().toString().trim().length() > 0 && !viewHolder.etQty.getText().toString().trim().equals("0") &&
                                        !viewHolder.etQty.getText().toString().trim().equals(".") ? Double.parseDouble(viewHolder.etQty.getText().toString().trim()) : 0;
                                dh.EQty = enterQty;

                                if (enterQty > 0 && dh.Rate > 0) {
                                    saveQty(dh, viewHolder);
                                } else {
                                    removeItem(dh, viewHolder);
                                }
                            } else {
                                dh.EDisc = 0.00;
                                dh.Disc = 0.00;
                                dh.DiscAmt = 0.00;
                                saveQty(dh, viewHolder);
                            }
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                };

                viewHolder.etDisc.addTextChangedListener(viewHolder.mTextWatcher2);

                // Zero values show as empty fields. Positive ones use Java's default double text,
                // so a quantity of 2 appears as "2.0".
                viewHolder.etRate.setText(dh.ERate > 0 ? dh.ERate + "" : "");

                viewHolder.etQty.setText(dh.EQty > 0 ? dh.EQty + "" : "");

                viewHolder.etDisc.setText(dh.EDisc > 0 ? dh.EDisc + "" : "");

                viewHolder.etFQty.setText(dh.EFQty > 0 ? dh.EFQty + "" : "");

                // The clear button shows for any paid or free quantity. The rate field shows only
                // for a paid quantity, matching what saveQty and removeItem set after edits.
                if (dh.EQty > 0) {
                    viewHolder.btnClear.setVisibility(View.VISIBLE);
                    viewHolder.rateField.setVisibility(View.VISIBLE);
                } else {
                    if (dh.EFQty > 0)
                        viewHolder.btnClear.setVisibility(View.VISIBLE);
                    else
                        viewHolder.btnClear.setVisibility(View.GONE);

                    viewHolder.rateField.setVisibility(View.GONE);
                }
                viewHolder.btnClear.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Removal is passed to the listener only when permissions.O2S is 0,
                        // userSettings.SVDU is 1, or the row has no RefServerMId. Otherwise the
                        // tap does nothing.
                        if (permissions.O2S == 0 || userSettings.SVDU == 1 || dh.RefServerMId == 0) {
                            if (mListener != null)
                                mListener.onRemoveItem(dh.ItemId);
                        }
                    }
                });
            }
        };
    }

    /**
     * Fills rate and discount defaults after a quantity entry. When permissions.LBR is 0 it goes
     * straight to the price list. Otherwise it first looks up the last rate this party paid for
     * the item in the selected unit, and falls back to the price list when no row is found or the
     * cursor is null.
     */
    private void priceListDetails(final ViewHolder viewHolder, SItemListDataHolder dh) {
        if (permissions.LBR == 0) pricelistPrice(viewHolder, dh);
        else {
            // Sale orders read history from the order tables, and every other mode reads from the
            // sales tables.
            String SD = transaction.equals("SALEORDER") ? "SalesOrderDetails" : "SalesDetails";
            String SM = transaction.equals("SALEORDER") ? "SalesOrderMaster" : "SalesMaster";

            // Grouping by company and item with MAX(sd.MID) returns one row per item. The RateUnit
            // match ignores case, so "box" and "BOX" are treated as the same unit.
            Cursor cursor_P = MRApplication.db.rawQuery(" Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.RateUnit,sd.Unit  from " +
                            SD + " sd  LEFT JOIN " + SM + " sm " +
                            "On sd.MID=sm._id and sd.CompanyId=sm.CompanyId " +
                            "Where PartyId=? and sd.CompanyId=? and ItemId=? and sd.RateUnit=? COLLATE NOCASE Group By sd.CompanyId,sd.ItemID",
                    new String[]{String.valueOf(LID), MRApplication.dbUtils.getCompanyId(), String.valueOf(dh.ItemId), dh.SelectedUnit});
            if (cursor_P != null) {
                if (cursor_P.getCount() > 0) {
                    cursor_P.moveToPosition(0);
                    if (cursor_P.getDouble(3) > 0) {
                        viewHolder.etRate.setText(cursor_P.getDouble(3) > 0 ? String.format(MRApplication.decimal.format(cursor_P.getDouble(3))) : (dh.SalesRate > 0 ? String.format(MRApplication.decimal.format(dh.SalesRate)) : ""));
                        // Rate priority is the last entered rate, then the item's SalesRate, then
                        // any rate already on the holder, else 0. For example, a last rate of 0
                        // with a SalesRate of 50 gives 50.
                        dh.ERate = cursor_P.getDouble(3) > 0 ? cursor_P.getDouble(3) : (dh.SalesRate > 0 ? dh.SalesRate : (dh.ERate > 0 ? dh.ERate : 0));
                    } else {
                        viewHolder.etRate.setText(dh.SalesRate > 0 ? String.format(MRApplication.decimal.format(dh.SalesRate)) : "");
                        dh.ERate = dh.SalesRate > 0 ? dh.SalesRate : (dh.ERate > 0 ? dh.ERate : 0);
                    }
                    // The previous discount is filled only when none has been typed, and only when
                    // the party-item-last-discount setting is off or the mode is SALESRETURN.
                    if (!(dh.EDisc > 0) && (!dbUtils.isPartyItemLastDis() || transaction.equals("SALESRETURN"))) {
                        viewHolder.etDisc.setText(cursor_P.getDouble(4) > 0 ? String.format(MRApplication.decimal.format(cursor_P.getDouble(4))) : "");
                        dh.EDisc = cursor_P.getDouble(4) > 0 ? cursor_P.getDouble(4) : (dh.EDisc > 0 ? dh.EDisc : 0);
                    }
                    cursor_P.close();
                } else {
                    cursor_P.close();
                    pricelistPrice(viewHolder, dh);
                }
            } else
                pricelistPrice(viewHolder, dh);
        }
    }

    /**
     * Price-list lookup. It first settles which unit the quantity is in and refreshes the
     * converted quantities. Then, if a price list is set, it takes the rate and discount from the
     * quantity slab of ItemPrice that contains EQty. It writes the rate only into etRate; callers
     * read it back from there.
     */
    private void pricelistPrice(final ViewHolder viewHolder, SItemListDataHolder dh) {
        updateEQtyConversion(dh);
        // If the price-list unit matches none of the item's three units (ignoring case), the
        // price-list unit and the rate unit are reset to the selected unit, so the branches below
        // can match one of them.
        if (!dh.ipUnit.equalsIgnoreCase(dh.FirstUnit) && !dh.ipUnit.equalsIgnoreCase(dh.SecondUnit) && !dh.ipUnit.equalsIgnoreCase(dh.ThirdUnit))
            dh.ipUnit = dh.RateUnit = dh.SelectedUnit;

        // Qty becomes the converted quantity in the price-list unit. If ipUnit matches no unit
        // exactly, Qty and SelectedUnit stay as they were.
        if (dh.ipUnit.equals(dh.FirstUnit)) {
            dh.Qty = dh.ConvQty;
            dh.SelectedUnit = dh.FirstUnit;
        } else if (dh.ipUnit.equals(dh.SecondUnit)) {
            dh.Qty = dh.AConvQty;
            dh.SelectedUnit = dh.SecondUnit;
        } else if (dh.ipUnit.equals(dh.ThirdUnit)) {
            dh.Qty = dh.TConvQty;
            dh.SelectedUnit = dh.ThirdUnit;
        }
        dh.RateUnit = dh.RateUnit.length() > 0 ? dh.RateUnit : dh.Unit;

        if (priceList.length() > 0) {
            if (!(dh.EDisc > 0)) {
                // With the party-item-last-discount setting on, and outside sales returns, the
                // discount comes from getEnteredDiscount for this item, party and mode, unless the
                // user already typed one.
                if (dbUtils.isPartyItemLastDis() && !transaction.equals("SALESRETURN")) {
                    double discount = MRApplication.dbUtils.getEnteredDiscount(dh.ItemId, LID, transaction);
                    viewHolder.etDisc.setText(discount > 0 ? String.format(MRApplication.decimal.format(discount)) : "");
                    dh.EDisc = discount > 0 ? discount : 0;
                }
            }
            // The first bound value fills ifnull, so a price row with a NULL unit reports the
            // current RateUnit. The slab test treats 0 as "no bound". For EQty 10, slabs 1–10 and
            // 10–0 give the second slab, because ToQty 10 is not greater than 10.
            Cursor cursor1 = MRApplication.db.rawQuery("SELECT Rate,Discount,ifnull(Unit,?) as Unit from ItemPrice " +
                            "WHERE " +
                            "CompanyId=? " +
                            "AND PriceList=? COLLATE NOCASE " +
                            "AND ItemID=?  " +
                            "and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)",
                    new String[]{dh.RateUnit, MRApplication.dbUtils.getCompanyId(), priceList, String.valueOf(dh.ItemId), String.valueOf(dh.EQty), String.valueOf(dh.EQty)});
            if (cursor1 != null) {
                if (cursor1.getCount() > 0) {
                    cursor1.moveToPosition(0);
                    dh.RateUnit = cursor1.getString(2).trim();
                    viewHolder.etRate.setText(cursor1.getDouble(0) > 0 ? String.format(MRApplication.decimal.format(cursor1.getDouble(0))) : (dh.SalesRate > 0 ? MRApplication.decimal.format(dh.SalesRate) : ""));
                    // When the last-discount setting is on (outside returns), the price-list
                    // discount is skipped so the party's earlier discount is kept.
                    if (!dbUtils.isPartyItemLastDis() || transaction.equals("SALESRETURN")) {
                        viewHolder.etDisc.setText(cursor1.getDouble(1) > 0 ? String.format(MRApplication.decimal.format(cursor1.getDouble(1))) : "");
                        dh.EDisc = cursor1.getDouble(1) > 0 ? cursor1.getDouble(1) : 0;
                    }
                } else {
                    // With no matching slab, or no price list at all, the rate field shows
                    // SalesRate, or stays empty when SalesRate is not positive.
                    viewHolder.etRate.setText(dh.SalesRate > 0 ? MRApplication.decimal.format(dh.SalesRate) : "");
                }
                cursor1.close();
            } else {
                viewHolder.etRate.setText(dh.SalesRate > 0 ? MRApplication.decimal.format(dh.SalesRate) : "");
            }
        } else {
            viewHolder.etRate.setText(dh.SalesRate > 0 ? MRApplication.decimal.format(dh.SalesRate) : "");
        }

    }

    /**
     * Removes the line only when both quantities are zero. In that case it zeroes rate and
     * discount, deletes the cart row keyed by party, company, item and server id, and hides the
     * row's controls. If any quantity remains it re-saves instead. onUpdateTotal fires in both
     * cases.
     */
    private void removeItem(SItemListDataHolder dh, ViewHolder viewHolder) {
        if (dh.EFQty > 0 || dh.EQty > 0) saveQty(dh, viewHolder);
        else {
            dh.ERate = 0.00;
            dh.Rate = 0.00;
            dh.Disc = 0.00;
            dh.EDisc = 0.00;
            dh.DiscAmt = 0.00;
            MRApplication.db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemID=? and ServerMId=?",
                    new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dh.ItemId), String.valueOf(dh.RefServerMId)});
            viewHolder.btnClear.setVisibility(View.GONE);
            viewHolder.rateField.setVisibility(View.GONE);

        }
        if (mListener != null)
            mListener.onUpdateTotal();
    }

    /**
     * Recomputes the line from the holder's entered values and writes it to ItemDetailsCart.
     * Callers must have set EQty, EFQty, ERate and EDisc first. It also updates the row's total
     * text and controls, then reports the holder through onItemQtyEnetered.
     */
    private void saveQty(final SItemListDataHolder dh, final SItemWithImageListRecycleAdapter.ViewHolder viewHolder) {

        // Any existing row with the same four key values is removed before the write below.
        MRApplication.db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemID=? and ServerMId=?",
                new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dh.ItemId), String.valueOf(dh.RefServerMId)});

        // The selected unit restarts from the base Unit and is then reassigned from ipUnit below.
        dh.SelectedUnit = dh.Unit;

        updateEQtyConversion(dh);

        updateEFQtyConversion(dh);

        // The stored quantity is in the price-list unit: FirstUnit uses ConvQty and ThirdUnit uses
        // TConvQty. Any other ipUnit falls to AConvQty with SecondUnit.
        if (dh.ipUnit.equals(dh.FirstUnit)) {
            dh.Qty = dh.ConvQty;
            dh.SelectedUnit = dh.FirstUnit;
        } else if (dh.ipUnit.equals(dh.ThirdUnit)) {
            dh.Qty = dh.TConvQty;
            dh.SelectedUnit = dh.ThirdUnit;
        } else {
            dh.Qty = dh.AConvQty;
            dh.SelectedUnit = dh.SecondUnit;
        }

        dh.Rate = dh.ERate;

        // For tax-inclusive rates, the tax is stripped from the entered rate. For example, ERate
        // 118 with IGST 18 and CESS 0 gives 118 − 118·18/118 = 100.
        if (MRApplication.dbUtils.getInclusiveRate().equals("Yes")) {
            dh.Rate = MRApplication.dbUtils.roundValue(dh.ERate - (dh.ERate * (dh.IGST + dh.CESS) / (100 + (dh.IGST + dh.CESS))), currencyNOD);
            if (dbUtils.isLegacyRounding()) {

                // Under legacy rounding and legacy tax mode, an intra-state ledger that is not
                // regular also strips KFCESS from the rate.
                if (ledgerIntraSate && !ledgerisRegular) {
                    if (dbUtils.isLegacyTaxMode()) {
                        dh.Rate = MRApplication.dbUtils.roundValue(dh.ERate - (dh.ERate * (dh.IGST + dh.CESS + dh.KFCESS) / (100 + (dh.IGST + dh.CESS + dh.KFCESS))), currencyNOD);
                    }
                }
            }
        }

        double Amount = MRApplication.dbUtils.roundValue(dh.Qty * dh.Rate, currencyNOD);
        dh.DiscAmt = dh.EDisc;
        // "Perc" treats EDisc as a percentage of the amount: Qty 2 at Rate 100 gives 200, and 5%
        // gives DiscAmt 10. Any other type treats EDisc as per unit: 5 × Qty 2 = 10, and Disc is
        // then back-computed as 10·100/200 = 5%.
        if (dh.DiscType.equals("Perc")) {
            dh.DiscAmt = MRApplication.dbUtils.roundValue(dh.EDisc * Amount / 100, currencyNOD);
            dh.Disc = dh.EDisc;
        } else {
            dh.DiscAmt = MRApplication.dbUtils.roundValue(dh.EDisc * dh.Qty, currencyNOD);
            // The back-computed percentage is done only when rate and quantity are positive, which
            // keeps Amount non-zero in the division.
            if (dh.Rate > 0 && dh.Qty > 0)
                dh.Disc = MRApplication.dbUtils.roundValue((dh.DiscAmt * 100) / Amount, currencyNOD);
        }

        Amount -= dh.DiscAmt;

        viewHolder.tvTotal.setText(String.format("%." + currencyNOD + "f", Amount));

        ContentValues cv = new ContentValues();
        cv.put("CompanyId", MRApplication.dbUtils.getCompanyId());
        cv.put("PartyID", LID);
        cv.put("ItemId", dh.ItemId);
        cv.put("EQty", dh.EQty);
        cv.put("ERate", dh.ERate);
        cv.put("Unit", dh.SelectedUnit);
        cv.put("Rate", dh.Rate);
        cv.put("Qty", dh.Qty);
        cv.put("Disc", dh.Disc);
        cv.put("DiscAmt", dh.DiscAmt);
        cv.put("TotalAMT", Amount);
        cv.put("EDisc", dh.EDisc);
        cv.put("DiscType", dh.DiscType);
        cv.put("EFQty", dh.EFQty);
        cv.put("FQty", dh.FQty);
        cv.put("STKNegPermission", dh.STKNegPermission);
        cv.put("PriceList", priceList);
        cv.put("ServerMId", dh.RefServerMId);
        cv.put("IPLRate", dh.ipRate);
        cv.put("IPLUnit", dh.ipUnit);
        cv.put("ConvQty", dh.ConvQty);
        cv.put("FConvQty", dh.FConvQty);
        cv.put("QtyString", dh.QtyString);
        cv.put("FQtyString", dh.FQtyString);
        cv.put("FUnit", dh.FUnit);
        cv.put("AConvQty", dh.AConvQty);
        cv.put("AFConvQty", dh.AFConvQty);
        cv.put("RateUnit", dh.RateUnit);
        cv.put("SBUnit", dh.SBUnit);
        cv.put("SFUnit", dh.SFUnit);

        cv.put("TConvQty", dh.TConvQty);
        cv.put("TFConvQty", dh.TFConvQty);

        // If a matching row exists it is updated, otherwise the values are inserted. Both branches
        // show the clear button and show the rate field only for a positive paid quantity.
        Cursor cursor = MRApplication.db.rawQuery("SELECT ItemID From ItemDetailsCart WHERE PartyID=? And CompanyId=? and ItemID=? and ServerMId=?",
                new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dh.ItemId), String.valueOf(dh.RefServerMId)});
        if (cursor != null && cursor.getCount() > 0) {
            MRApplication.db.update("ItemDetailsCart", cv, "PartyID=? And CompanyId=? and ItemID=? and ServerMId=?",
                    new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dh.ItemId), String.valueOf(dh.RefServerMId)});
            viewHolder.btnClear.setVisibility(View.VISIBLE);
            if (dh.EQty > 0)
                viewHolder.rateField.setVisibility(View.VISIBLE);
            else viewHolder.rateField.setVisibility(View.GONE);
            cursor.close();
        } else {
            MRApplication.db.insert("ItemDetailsCart", null, cv);
            if (cursor != null) cursor.close();
            viewHolder.btnClear.setVisibility(View.VISIBLE);
            if (dh.EQty > 0)
                viewHolder.rateField.setVisibility(View.VISIBLE);
            else viewHolder.rateField.setVisibility(View.GONE);
        }
        if (mListener != null)
            mListener.onItemQtyEnetered(dh);
    }

    /**
     * Converts the free quantity from the unit it was entered in (SFUnit) into main, alternate and
     * third-unit amounts for "Simple" items, and builds FQtyString. For other unit types only FQty
     * is set, and it always equals EFQty.
     */
    private void updateEFQtyConversion(SItemListDataHolder dh) {

        if (dh.UnitType.trim().equals("Simple")) {
            if (dh.SFUnit.equals(dh.Unit)) {
                // Entered in the main unit. With Conversion 12 and Denom 1, EFQty 2 gives FConvQty
                // 2 and AFConvQty 24, each rounded to its own decimal count.
                dh.FConvQty = dbUtils.roundValue(dh.EFQty, dh.MUNOD);
                dh.AFConvQty = dbUtils.roundValue(dh.EFQty * dh.Conversion / dh.Denom, dh.ALTUNOD);
                //Calculate third unit
                updateTFQty_wr_MainUnit_AltUnit(dh);
            } else if (dh.SFUnit.equals(dh.SecondUnit)) {
                // Entered in the second unit. EFQty 24 with Conversion 12 and Denom 1 gives
                // FConvQty 24·1/12 = 2. With Conversion 0, FConvQty stays 0.
                dh.FConvQty = 0;
                if (dh.Conversion > 0)
                    dh.FConvQty = dbUtils.roundValue(dh.EFQty * dh.Denom / dh.Conversion, dh.MUNOD);
                dh.AFConvQty = dbUtils.roundValue(dh.EFQty, dh.ALTUNOD);
                //Calculate third unit
                updateTFQty_wr_MainUnit_AltUnit(dh);
            } else if (dh.SFUnit.equals(dh.ThirdUnit)) {
                // Entered in the third unit. It is converted through whichever unit TURelatedto
                // names, and the remaining unit is then derived from that one.
                dh.FConvQty = 0;
                dh.AFConvQty = 0;
                dh.TFConvQty = dbUtils.roundValue(dh.EFQty, dh.TUNOD);

                if (dh.TURelatedto.equals(dh.FirstUnit)) {
                    if (dh.TConversion > 0)
                        dh.FConvQty = dbUtils.roundValue((dh.TFConvQty * dh.TDenom) / dh.TConversion, dh.MUNOD);

                    dh.AFConvQty = dbUtils.roundValue(dh.FConvQty * dh.Conversion / dh.Denom, dh.ALTUNOD);
                } else {
                    if (dh.TConversion > 0)
                        dh.AFConvQty = dbUtils.roundValue((dh.TFConvQty * dh.TDenom) / dh.TConversion, dh.ALTUNOD);

                    if (dh.Conversion > 0)
                        dh.FConvQty = dbUtils.roundValue(dh.AFConvQty * dh.Denom / dh.Conversion, dh.MUNOD);
                }
            }

            // The text joins the main amount and FirstUnit, then adds "=" with the alternate
            // amount and SecondUnit when that amount is positive.
            dh.FQtyString = dh.FConvQty + dh.FirstUnit + (dh.AFConvQty > 0 ? "=" + dh.AFConvQty + dh.SecondUnit : "");
        }

        dh.FQty = dh.EFQty;
    }

    /**
     * The paid-quantity twin of updateEFQtyConversion. It takes the entered unit from SBUnit and
     * fills ConvQty, AConvQty, TConvQty and QtyString. For units other than "Simple" it changes
     * nothing.
     */
    private void updateEQtyConversion(SItemListDataHolder dh) {
        if (dh.UnitType.trim().equals("Simple")) {
            if (dh.SBUnit.equals(dh.Unit)) {
                dh.ConvQty = dbUtils.roundValue(dh.EQty, dh.MUNOD);
                dh.AConvQty = dbUtils.roundValue(dh.EQty * dh.Conversion / dh.Denom, dh.ALTUNOD);
                //Calculate thirdUnit
                updateTQty_wr_MainUnit_AltUnit(dh);
            } else if (dh.SBUnit.equals(dh.SecondUnit)) {
                dh.ConvQty = 0;
                if (dh.Conversion > 0)
                    dh.ConvQty = dbUtils.roundValue(dh.EQty * dh.Denom / dh.Conversion, dh.MUNOD);
                dh.AConvQty = dbUtils.roundValue(dh.EQty, dh.ALTUNOD);
                //Calculate thirdUnit
                updateTQty_wr_MainUnit_AltUnit(dh);

            } else if (dh.SBUnit.equals(dh.ThirdUnit)) {
                dh.ConvQty = 0;
                dh.AConvQty = 0;
                dh.TConvQty = dbUtils.roundValue(dh.EQty, dh.TUNOD);

                if (dh.TURelatedto.equals(dh.FirstUnit)) {
                    if (dh.TConversion > 0)
                        dh.ConvQty = dbUtils.roundValue((dh.TConvQty * dh.TDenom) / dh.TConversion, dh.MUNOD);

                    dh.AConvQty = dbUtils.roundValue(dh.ConvQty * dh.Conversion / dh.Denom, dh.ALTUNOD);
                } else {
                    if (dh.TConversion > 0)
                        dh.AConvQty = dbUtils.roundValue((dh.TConvQty * dh.TDenom) / dh.TConversion, dh.ALTUNOD);

                    if (dh.Conversion > 0)
                        dh.ConvQty = dbUtils.roundValue(dh.AConvQty * dh.Denom / dh.Conversion, dh.MUNOD);

                }
            }

            dh.QtyString = dh.ConvQty + dh.FirstUnit + (dh.AConvQty > 0 ? "=" + dh.AConvQty + dh.SecondUnit : "");
        }

    }

    /**
     * Derives the free quantity in the third unit from the main amount when TURelatedto equals
     * Unit, otherwise from the alternate amount. For example, FConvQty 2 with TConversion 6 and
     * TDenom 1 gives TFConvQty 12.
     */
    private void updateTFQty_wr_MainUnit_AltUnit(SItemListDataHolder dh) {
        if (dh.ThirdUnit.trim().length() >= 0) {
            if (dh.TURelatedto.equals(dh.Unit))
                dh.TFConvQty = dbUtils.roundValue((dh.FConvQty * dh.TConversion) / dh.TDenom, dh.TUNOD);
            else
                dh.TFConvQty = dbUtils.roundValue((dh.AFConvQty * dh.TConversion) / dh.TDenom, dh.TUNOD);
        }
    }

    /**
     * Same derivation for the paid quantity: ConvQty or AConvQty, times TConversion divided by
     * TDenom, rounded to TUNOD decimals.
     */
    private void updateTQty_wr_MainUnit_AltUnit(SItemListDataHolder dh) {

        if (dh.ThirdUnit.trim().length() >= 0) {
            if (dh.TURelatedto.equals(dh.Unit))
                dh.TConvQty = dbUtils.roundValue((dh.ConvQty * dh.TConversion) / dh.TDenom, dh.TUNOD);
            else
                dh.TConvQty = dbUtils.roundValue((dh.AConvQty * dh.TConversion) / dh.TDenom, dh.TUNOD);
        }
    }

    /**
     * CursorAdapter.changeCursor closes the previous cursor. notifyDataSetChanged then makes the
     * RecyclerView rebind every row.
     */
    public void changeCursor(Cursor r) {
        mCursorAdapter.changeCursor(r);

        notifyDataSetChanged();
    }

    /**
     * Swaps the cursor without notifying the RecyclerView. Visible rows keep their current views
     * until a later bind, while getItemCount already reports the new count.
     */
    public void changeCursorOnly(Cursor r) {
        mCursorAdapter.changeCursor(r);
    }

    @Override
    public int getItemCount() {
        return mCursorAdapter.getCount();
    }

    @Override
    public void onClick(View v) {

        SItemListDataHolder dh = (SItemListDataHolder) v.getTag(R.id.ch_select);

        if (mListener != null) {
            mListener.onItemQtyEnetered(dh);
        }
    }

    public void setOnCartDetailsListner(OnCartDetailsListner listener) {
        mListener = listener;
    }

    /**
     * Positions the shared cursor before delegating, because bindView reads the row at the
     * cursor's current position.
     */
    @Override
    public void onBindViewHolder(SItemWithImageListRecycleAdapter.ViewHolder viewHolder, int position) {
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(viewHolder.itemView, mContext, mCursorAdapter.getCursor());
    }

    @Override
    public SItemWithImageListRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The holder is tagged on the view under R.id.imgItem so bindView can recover it from the
        // view alone.
        View v = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), viewGroup);
        final SItemWithImageListRecycleAdapter.ViewHolder holder = new SItemWithImageListRecycleAdapter.ViewHolder(v);
        v.setTag(R.id.imgItem, holder);
        return holder;
    }

    /**
     * Callbacks to the hosting screen. The first fires after a line is saved or a row is clicked,
     * the second after removeItem, and the third when the clear button asks for an item id to be
     * removed.
     */
    public interface OnCartDetailsListner {
        void onItemQtyEnetered(SItemListDataHolder holder);

        void onUpdateTotal();

        void onRemoveItem(final int holder);
    }

    /**
     * Caches the row's widgets and the watchers and listeners that bindView attaches, so a
     * recycled view can have its old watchers removed.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvOrderNo, tvDisplayName, tvBalanceStock;
        EditText etQty;
        EditText etFQty;
        EditText etRate;
        EditText etDisc;
        TextView tvTotal, tvRate;
        ImageView ivItemImage;
        View btnClear;
        View rateField;
        View vwDiscField;
        DrawableClickListener.RightDrawableClickListener rightClick;
        DrawableClickListener.LeftDrawableClickListener leftClick;
        TextWatcher mTextWatcher;
        TextWatcher mTextWatcher3;
        TextWatcher mTextWatcher1;
        TextWatcher mTextWatcher2;
        TextView tvUnit;
        TextView tvItemAlias, tvItemCode;

        public ViewHolder(View v) {
            super(v);

            tvOrderNo = v.findViewById(R.id.tvOrderNo);
            tvDisplayName = v.findViewById(R.id.tvItemName);
            tvBalanceStock = v.findViewById(R.id.tvBalanceStock);
            etQty = v.findViewById(R.id.etQty);
            etFQty = v.findViewById(R.id.etForQty);
            etRate = v.findViewById(R.id.etRate);
            etDisc = v.findViewById(R.id.etDisc);
            tvTotal = v.findViewById(R.id.tvTotal);
            ivItemImage = v.findViewById(R.id.imgItemImage);
            tvRate = v.findViewById(R.id.tvRate);
            tvUnit = v.findViewById(R.id.tvUnit);
            btnClear = v.findViewById(R.id.btnSelClear);
            rateField = v.findViewById(R.id.rate_field);
            vwDiscField = v.findViewById(R.id.vwDiscField);

            tvItemAlias = v.findViewById(R.id.tvItemAlias);
            tvItemCode = v.findViewById(R.id.tvItemCode);

            // The free-quantity field is shown only when permissions.freeQty is 1 and the mode is
            // not SALESRETURN. This relies on the static fields set by the adapter constructor.
            if (permissions.freeQty == 1 && !transaction.equals("SALESRETURN")) {
                etQty.setBackground(MRApplication.mContext.getResources().getDrawable(R.drawable.fwd_edittext));
                etFQty.setBackground(MRApplication.mContext.getResources().getDrawable(R.drawable.edittext_back));
            } else {
                etQty.setBackground(MRApplication.mContext.getResources().getDrawable(R.drawable.edittext_back2));
                etFQty.setVisibility(View.GONE);
            }

            // The discount field is hidden for the whole row when userSettings.HDSC is 1.
            if (userSettings.HDSC == 1)
                vwDiscField.setVisibility(View.GONE);
            else vwDiscField.setVisibility(View.VISIBLE);


            // This is the starting visibility; bindView also hides empty aliases and codes.
            if (showAlias) tvItemAlias.setVisibility(View.VISIBLE);
            else tvItemAlias.setVisibility(View.GONE);

            if (showCode) tvItemCode.setVisibility(View.VISIBLE);
            else tvItemCode.setVisibility(View.GONE);
        }
    }
}
