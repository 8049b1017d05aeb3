/*
 * Answers the app's questions about the current company, its parties, carts, vouchers, trips and
 * sync state by running small read queries on one SQLiteDatabase, plus a few writes to
 * AppSettings, temp mapping tables and print counters. Almost every query is scoped by
 * getCompanyId(), which re-reads the CompanyID key from AppSettings on each call, so saving a new
 * CompanyID redirects all later calls. Company switches from CommonSettings are copied into the
 * settings map once by loadSettings, and most boolean getters read only that map, so loadSettings
 * must run again after the company or its CommonSettings row changes. Other values go to the
 * database on every call. Most methods close their cursor before returning; the ones that return a
 * Cursor leave closing it to the caller.
 */
package app.data;

import app.db.schema.BarcodeFormat;
import app.db.schema.LocationInfo;
import app.db.schema.SyncStatus;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * One instance serves one database handle. The company it answers for is not fixed at
 * construction: query methods read the CompanyID app setting on every call, while the settings map
 * still holds whichever company was current at the last loadSettings call, so the two can drift
 * apart until loadSettings is called again.
 */
public class AppDataStore {
    /**
     * Keys are the column aliases of the CommonSettings query in loadSettings and values are
     * trimmed strings. The map stays empty when the company has no CommonSettings row, and then
     * every getter that calls settings.get(...).toString() without a null check throws
     * NullPointerException. Callers share this same map object, because loadSettings clears and
     * refills it instead of replacing it.
     */
    public HashMap<Object, Object> settings = null;
    /**
     * Package-private handle that every query and write in the class uses; nothing here opens,
     * closes or reassigns it after construction.
     */
    SQLiteDatabase db;

    public AppDataStore(SQLiteDatabase db) {
        this.db = db;
        // Settings load at once, so the AppSettings table must already be readable here:
        // loadSettings calls getCompanyId, which queries AppSettings for the CompanyID key. With
        // no CompanyID saved the lookup uses "" and the map stays empty.
        loadSettings();
    }

    // Loads the CommonSettings row of the current company into settings.
    public boolean loadSettings() {
        // Keeps the existing map object when there is one, so code holding a reference to settings
        // sees the new values; clearing it removes keys left by the previous company.
        HashMap<Object, Object> current = settings;
        if (current == null) {
            settings = new HashMap<>();
        } else {
            current.clear();
        }
        // Each column is wrapped in ifnull with a default, so when the row exists every key gets a
        // non-null string and the trim in the getters cannot meet a null. The alias after "as" is
        // the exact key the getters look up, so renaming an alias here breaks the getter that
        // reads it. For example a NULL RoundOffValue column is stored as "1.00" and a NULL
        // A4Format as "1".
        Cursor cursor = db.rawQuery("SELECT ifnull(DisplayMode,'Classic') as DisplayMode,ifnull(InclusiveRate,'No') as InclusiveRate,ifnull(ItemWiseDiscount,'Perc') as ItemWiseDiscount,ifnull(CashSale,'No') as CashSale,ifnull(SalesVchType,'No') as SalesVchType,ifnull(OrderVchType,'No') as OrderVchType,ifnull(AdditionalDisc,'No') as AdditionalDisc,ifnull(AddDiscItemWise,'No') as AddDiscItemWise,ifnull(PartyItemLastDis,'No') as PartyItemLastDis,ifnull(NegativeStock,'No') as NegativeStock,ifnull(SRQtySettings,'No') as SRQtySettings,ifnull(RTQty,'No') as RTQty,ifnull(RPQty,'No') as RPQty,ifnull(DQty,'No') as DQty,ifnull(DefaultCashSale,'No') as DefaultCashSale,ifnull(SyncAlert,'No') as SyncAlert,ifnull(Narration,'No') as Narration,ifnull(OutstandingInPrint,'No') as OutstandingInPrint,ifnull(RPLInPrint,'No') as RPLInPrint,ifnull(ARAdvanceAmt,'No') as ARAdvanceAmt,ifnull(NarrationInPrint,'No') as NarrationInPrint,ifnull(IWDiscoundPerQty,'No') as IWDiscoundPerQty,ifnull(SOVchNoUserwise,'No') as SOVchNoUserwise,ifnull(IncRateInPrint,'No') as IncRateInPrint,ifnull(ExpenseToTally,'No') as ExpenseToTally,ifnull(OrderDeliveryDate,'No') as OrderDeliveryDate,ifnull(ChangeVchDate,'No') as ChangeVchDate,ifnull(DialogItemEntry,'No') as DialogItemEntry,ifnull(TransferNegSTK,'No') as TransferNegSTK,ifnull(A4Format,'1') as A4Format,ifnull(AddDiscInReceipt,'No') as AddDiscInReceipt,ifnull(PrintODetailsOnly,'No') as PrintODetailsOnly,ifnull(TaxSummaryInPrint,'No') as TaxSummaryInPrint,ifnull(MobileOrderToSale,'No') as MobileOrderToSale,ifnull(RoundOff,'Yes') as RoundOff,ifnull(RoundOffValue,'1.00') as RoundOffValue,ifnull(EstHideKeyWord,'No') as EstHideKeyWord,ifnull(EstKeyWord,'') as EstKeyWord,ifnull(FastPOS,'No') as FastPOS,ifnull(SkipQtyEntry,'No') as SkipQtyEntry,ifnull(SkipRateEntry,'No') as SkipRateEntry,ifnull(A4ShorPrOutstanding,'No') as A4ShorPrOutstanding,ifnull(LocNameInBTPrint,'No') as LocNameInBTPrint,ifnull(SalesLblPrint,'No') as SalesLblPrint,ifnull(SalesmanNamePrint,'No') as SalesmanNamePrint,ifnull(AMTInWordsPrint,'No') as AMTInWordsPrint,ifnull(RefInRecPrint,'No') as RefInRecPrint,ifnull(LimitPrintCount,'No') as LimitPrintCount,ifnull(PrintCount,'0') as PrintCount,ifnull(SwitchPrinter,'No') as SwitchPrinter,ifnull(EstBillDate,'Yes') as EstBillDate,ifnull(EstBillNo,'Yes') as EstBillNo,ifnull(MultMainLoc,'No') as MultMainLoc,ifnull(UAEBTPrintFormat,'No') as UAEBTPrintFormat,ifnull(LogoInPrint,'No') as LogoInPrint,ifnull(CancelVoucher,'No') as CancelVoucher,ifnull(CrDrRefInReceipt,'No') as CrDrRefInReceipt,ifnull(ReferenceInCNote,'No') as ReferenceInCNote,ifnull(NewSaleInReference,'No') as NewSaleInReference,ifnull(FreeItemScheme,'No') as FreeItemScheme,ifnull(ItemStockWithValue,'Yes') as ItemStockWithValue,ifnull(SyncTimeControl,'No') as SyncTimeControl,ifnull(SyncTime,'') as SyncTime,ifnull(BillBlocking,'No') as BillBlocking,ifnull(OverDueDays,'0') as OverDueDays,ifnull(BarcodeSettings,'No') as BarcodeSettings,ifnull(ItemBarLength,'0') as ItemBarLength,ifnull(BarStartNo,'0') as BarStartNo,ifnull(BarQtyLength,'0') as BarQtyLength,ifnull(ItemBarStart,'0') as ItemBarStart,ifnull(ItemBarEnd,'0') as ItemBarEnd,ifnull(BarQtyStart,'0') as BarQtyStart,ifnull(BarQtyEnd,'0') as BarQtyEnd,ifnull(UPriceStart,'0') as UPriceStart,ifnull(UPriceEnd,'0') as UPriceEnd,ifnull(hasQty,'No') as hasQty,ifnull(hasUnitPrice,'No') as hasUnitPrice,ifnull(BarcodeLength,'0') as BarcodeLength,ifnull(OverDueInfo,'No') as OverDueInfo,ifnull(OverDueInfoDays,'0') as OverDueInfoDays,ifnull(ClosingRate,'No') as ClosingRate,ifnull(SalesRate,'No') as SalesRate,ifnull(ItemMRP,'No') as ItemMRP,ifnull(XQtyEntry,'No') as XQtyEntry,ifnull(XFieldUnit,'No') as XFieldUnit,ifnull(LPONO,'No') as LPONO,ifnull(GSTDisplay,'No') as GSTDisplay,ifnull(MultipleBarcode,'No') as MultipleBarcode,ifnull(POSCollection,'No') as POSCollection,ifnull(OrderApproval,'No') as OrderApproval,ifnull(SealInPrint,'No') as SealInPrint,ifnull(UPIQRInPrint,'No') as UPIQRInPrint,ifnull(SOSPartialConversion,'No') as SOSPartialConversion,ifnull(SODVPartialConversion,'No') as SODVPartialConversion,ifnull(MRPInPrint,'Yes') as MRPInPrint,ifnull(LPODetailsInPrint,'No') as LPODetailsInPrint,ifnull(XFSingleEntryView,'No') as XFSingleEntryView,ifnull(OrderNegSTK,'No') as OrderNegSTK, ifnull(OverDueDaysBlocking,'No') as OverDueDaysBlocking, ifnull(CreditLimitBlocking,'No') as CreditLimitBlocking, ifnull(OverDueNoOfBillsBlocking,'No') as OverDueNoOfBillsBlocking, ifnull(OverDueNoOfBills,'No') as OverDueNoOfBills, ifnull(AllowCashSales,'No') as AllowCashSales, ifnull(BillBlockInSales,'No') as BillBlockInSales, ifnull(BillBlockInOrder,'No') as BillBlockInOrder, ifnull(HideTAXPerc,'No') as HideTAXPerc, ifnull(EListWithIncRate,'No') as EListWithIncRate,ifnull(XFieldMUALTUDialog,'No') as XFieldMUALTUDialog,ifnull(XFieldInPrint,'No') as XFieldInPrint,ifnull(XField1Label,'') as XField1Label,ifnull(XField2Label,'') as XField2Label,ifnull(CategoryFilter,'No') as CategoryFilter,ifnull(MultipleCategoryFilter,'No') as MultipleCategoryFilter,ifnull(CategoryAsGroup,'No') as CategoryAsGroup,ifnull(EstPrintWithCustDetails,'Yes') as EstPrintWithCustDetails,ifnull(EstPrintLabel,'ESTIMATE') as EstPrintLabel,ifnull(EstPrintFromReport,'No') as EstPrintFromReport,ifnull(ShowItemAlias,'No') as ShowItemAlias,ifnull(ShowItemCode,'No') as ShowItemCode, ifnull(SyncMenu,'No') as SyncMenu,ifnull(TimeStamp,'No') as TimeStamp, ifnull(SalesTimeStamp,'No') as SalesTimeStamp,ifnull(SOTimeStamp,'No') as SOTimeStamp,ifnull(SRTimeStamp,'No') as SRTimeStamp,ifnull(ReportsPeriod,'No') as ReportsPeriod,ifnull(PeriodFilter,'No') as PeriodFilter,ifnull(AUTInTransfer,'No') as AUTInTransfer,ifnull(PrintBothRate,'No') as PrintBothRate,ifnull(PrintGodownAddress,'No') as PrintGodownAddress,ifnull(CostCenterInReceipt,'No') as CostCenterInReceipt,ifnull(PrintDateInBTPrinter,'No') as PrintDateInBTPrinter,ifnull(CashSaleReturn,'No') as CashSaleReturn,ifnull(DefaultCashSalesReturn,'No') as DefaultCashSalesReturn,ifnull(SOSForOnlyGodown,'No') as SOSForOnlyGodown,ifnull(SOSSyncDaysValue,'') as SOSSyncDaysValue,ifnull(SOSSyncDaysMode,'ALL') as  SOSSyncDaysMode FROM CommonSettings WHERE CompanyId=?",
                new String[]{getCompanyId()});
        if (cursor != null) {
            // No row for the company: the map is left empty and false is returned; the getters
            // without a null check will then throw on first use.
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                String[] columnNames = cursor.getColumnNames();
                for (String columnName : columnNames) {
                    // Only the first row is read. getColumnIndexOrThrow maps each name back to its
                    // index; the value is trimmed once here and again in the getters.
                    settings.put(columnName.trim(), cursor.getString(cursor.getColumnIndexOrThrow(columnName.trim())).trim());
                }
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Fixed answers with no query behind them: these four flags always return the same value, so
     * every caller branching on them takes the same path.
     */
    public boolean isLegacyRounding() {
        return false;
    }

    public boolean isLegacyTaxMode() {
        return false;
    }

    public boolean isSyncSupported() {
        return true;
    }

    public boolean isDisabledFeature() {
        return false;
    }

    public boolean isCompositionCompany() {
        // Existence check: the query returns a row only when the current company's CompanyType is
        // exactly "Composition" under SQLite's default case-sensitive comparison.
        String query = "Select 1  from CompanyMaster Where companyId =? AND CompanyType=?";
        boolean bValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId(),"Composition"});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                bValue = true;
            }
            cursor.close();
        }
        return bValue;
    }

    public boolean isUnregisteredCompany() {
        // Same existence check as isCompositionCompany with the type "Unregistered".
        String query = "Select 1  from CompanyMaster Where companyId =? AND CompanyType=?";
        boolean bValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId(),"Unregistered"});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                bValue = true;
            }
            cursor.close();
        }
        return bValue;
    }

    /**
     * Returns the party's trimmed GSTIN, or "" when there is no master row or the value is blank.
     * partyName must not be null because isEmpty is called on it.
     */
    public String getPartyGstin(int partyId, String partyName) {
        // The query runs before the partyId/partyName check below, so the cursor is opened even on
        // the early return, which is why that branch closes it.
        String query = "SELECT lm.GSTIN From PartyMaster lm where  lm.ID=? and CompanyID=?";
        String rString = "";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(partyId), getCompanyId()});
        // An id of 0 paired with a non-empty partyName always yields "", whatever the query found. An
        // id of 0 with an empty partyName falls through to a lookup of ID 0.
        if (partyId ==0 && !partyName.isEmpty()){
            if (cursor != null) {
                cursor.close();
            }
            return "";
        }
        // A missing party row or a blank GSTIN both leave rString as "", so callers cannot tell
        // the two apart.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                if (!cursor.getString(0).trim().isEmpty()){
                    rString = cursor.getString(0).trim();
                }
            }
            cursor.close();
        }
        return rString;
    }

    public boolean hasPartyGstin(int partyId, String partyName) {
        // Same lookup and the same partyId 0 rule as getPartyGstin, but only reports whether a
        // non-blank GSTIN exists. For example partyId 0 with partyName "Walk-in" returns false
        // without reading the row.
        String query = "SELECT lm.GSTIN From PartyMaster lm where  lm.ID=? and lm.CompanyID=?";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(partyId), getCompanyId()});
        if (partyId ==0 && !partyName.isEmpty()){
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                if (!cursor.getString(0).trim().isEmpty()){
                    rValue = true;
                }
            }
            cursor.close();
        }
        return rValue;
    }

    public String getPanNumber(int partyId, String partyName) {
        // ifnull turns a NULL PANNumber into '', so the trim below cannot meet a null; the same
        // partyId 0 with non-empty partyName shortcut as getPartyGstin applies and yields "".
        String query = "SELECT ifnull(lm.PANNumber,'') as PANNumber From PartyMaster lm where " +
                " lm.ID=? and CompanyID=?";
        String rString = "";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(partyId), getCompanyId()});
        if (partyId ==0 && !partyName.isEmpty()){
            if (cursor != null) {
                cursor.close();
            }
            return "";
        }
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                if (!cursor.getString(0).trim().isEmpty()){
                    rString = cursor.getString(0).trim();
                }
            }
            cursor.close();
        }
        return rString;
    }

    public boolean isPartyStateValid(int partyId, String state, String salesMode) {
        // A party matches when its state equals the company's state from getStateName() or is
        // blank. The state argument is not part of the comparison; the company state always is.
        String query = "SELECT 1 From PartyMaster lm where (lm.state=? or lm.state='')" +
                " and lm.ID=? and lm.CompanyID=?";
        Cursor cursor = db.rawQuery(query, new String[]{getStateName(), String.valueOf(partyId),
                getCompanyId()});
        // The values 'Yes' and 'Cash' for salesMode bypass the state check entirely. salesMode must not be
        // null.
        if (salesMode.equals("Yes") || salesMode.equals("Cash")){
            if (cursor != null) {
                cursor.close();
            }
            return true;
        }
        // Any other salesMode needs a matching row: for example a party in another state than the
        // company returns false, while one with state '' returns true.
        boolean rValue = false;
        if (cursor != null) {
            rValue = cursor.getCount() > 0;
            cursor.close();
        }
        return rValue;
    }

    public boolean isPartyTcsApplicable(int partyId, String partyName) {
        // ifnull defaults a NULL flag to 'No'; only an exact trimmed "Yes" gives true, and a
        // missing party row gives false.
        String query = "SELECT ifnull(lm.IsTCSApplicable,'No') as IsTCSApplicable From PartyMaster lm where " +
                " lm.ID=? and lm.CompanyID=?";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(partyId), getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getString(0).trim().equals("Yes");
            }
            cursor.close();
        }
        return rValue;
    }

    public String getPriceList(int partyId, String partyName, String oldPriceList) {
        // Two special cases, checked in order. partyId 0 named "Cash" returns oldPriceList without
        // any query; partyId 0 with any other non-empty name returns "" (not oldPriceList) after
        // the query. For example (0, "Cash", "Retail") gives "Retail" but (0, "Walk-in", "Retail")
        // gives "".
        if (partyId == 0 && partyName.equals("Cash")) {
            return oldPriceList;
        }
        String query = "SELECT lm.PriceList From PartyMaster lm where " +
                " lm.ID=? and CompanyID=?";
        String priceList = oldPriceList;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(partyId), getCompanyId()});
        if (partyId ==0 && !partyName.isEmpty()){
            if (cursor != null) {
                cursor.close();
            }
            return "";
        }
        if (cursor != null) {
            // A found party with a blank PriceList keeps oldPriceList, so the caller's current
            // list survives; only a non-blank stored value replaces it.
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                if (cursor.getString(0).trim().length() > 0) {
                    priceList = cursor.getString(0).trim();
                }
            }
            cursor.close();
        }
        return priceList;
    }

    public boolean isAdminSms() {
        // ifnull maps NULL to 'No', and the Java default is also "No", so both a missing company
        // row and a NULL flag return false.
        String query = "Select ifnull(IsAdminSMS,'No') as IsAdminSMS from CompanyMaster Where companyId = ?";
        String isAdminSMS = "No";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(getCompanyId())});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                isAdminSMS = cursor.getString(0).trim();
            }
            cursor.close();
        }
        return isAdminSMS.equals("Yes");
    }

    public String getAdminMobile() {
        // Returns the trimmed AdminMobileNo of the current company, "" when the row is missing or
        // the column is NULL.
        String query = "Select ifnull(AdminMobileNo,'') as AdminMobileNo from CompanyMaster Where companyId = ?";
        String mobileNo = "";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(getCompanyId())});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                mobileNo = cursor.getString(0).trim();
            }
            cursor.close();
        }
        return mobileNo;
    }

    public boolean hasGstin() {
        // Only companies matching the country filter can report true; a company outside it returns
        // false even when its GSTIN column is filled. getGstin has no such filter.
        String query = "Select GSTIN From CompanyMaster Where companyId=? and (countryId=21 OR " +
                "Country='Saudi Arabia')";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                if (cursor.getString(0).trim().length() > 0) {
                    rValue = true;
                }
            }
            cursor.close();
        }
        return rValue;
    }

    public String getCompanyName2() {
        // Trimmed CompanyName2 of the current company, "" when the company row is missing.
        String query = "Select CompanyName2 From CompanyMaster Where companyId=? ";
        String rValue = "";
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getString(0).trim();
            }
            cursor.close();
        }
        return rValue;
    }

    public String getCompanyDisplayName() {
        // Reads CompanyMaster.CompanyName; getCompanyName instead returns the CompanyName app
        // setting, which is a separate stored value.
        String query = "Select CompanyName From CompanyMaster Where companyId=? ";
        String rValue = "";
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getString(0).trim();
            }
            cursor.close();
        }
        return rValue;
    }

    public String getLogoUrl() {
        // SQLite matches table names and keywords without regard to case, so CompanyMAster and
        // WHere reach CompanyMaster; ifnull gives '' for a NULL logoUrl.
        String query = "Select ifnull(logoUrl,'') as logoUrl from CompanyMAster WHere companyId=?";
        String rValue = "";
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getString(0).trim();
            }
            cursor.close();
        }
        return rValue;
    }

    public String getSealUrl() {
        // Same pattern as getLogoUrl for the SealUrl column, "" when unset.
        String query = "Select ifnull(SealUrl,'') as SealUrl from CompanyMAster WHere companyId=?";
        String rValue = "";
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getString(0).trim();
            }
            cursor.close();
        }
        return rValue;
    }

    public String getPrinterEnabled() {
        // Raw IsPrinter app setting with no default: "" when the key was never saved, unlike the
        // flags below that fall back to "No".
        return getAppSetting("IsPrinter") ;
    }

    public String getSmsNarrationFlag() {
        // Missing or blank IsSMASNARRATION reads as "No"; any stored text is returned unchanged.
        String rValue = getAppSetting("IsSMASNARRATION") ;
        if (rValue.isEmpty()){
            return "No";
        }
        return rValue;
    }

    public Cursor getLoginDetails()  {
        // Returns an open cursor over all LoginDetails rows; the caller owns it and must close it.
        // hasLoginDetails does so itself.
        String rQuery = "Select * from LoginDetails";
        return db.rawQuery(rQuery, null);
    }

    public boolean hasLoginDetails() {
        boolean rValue=false;
        Cursor cursor = getLoginDetails();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue=true;
            }
            cursor.close();
        }
        return rValue;
    }

    public String getUserName()  {
        // Reads the first LoginDetails row by position: column 2 of SELECT *, so the result
        // depends on the table's column order staying as created.
        String rQuery = "Select * from LoginDetails";
        String rValue = "";
        Cursor cursor = db.rawQuery(rQuery, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getString(2).trim();
            }
            cursor.close();
        }
        return rValue;
    }

    public String getUserPermission()  {
        // Column 7 of the first LoginDetails row, returned untrimmed and possibly null when the
        // column is NULL.
        String rQuery = "Select * from LoginDetails";
        String rValue = "";
        Cursor cursor = db.rawQuery(rQuery, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getString(7);
            }
            cursor.close();
        }
        return rValue;
    }

    public String getAppSetting(String key) {
        // Central key lookup that most app-level getters and every company-scoped query go through
        // (via getCompanyId). Keys are compared exactly; a missing key gives "". When several rows
        // share a key, the first row the query returns wins. Values come back trimmed.
        String query = "Select Value from AppSettings Where Keys=?";
        String rValue = "";
        Cursor cursor = db.rawQuery(query, new String[]{key});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getString(0).trim();
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasAppSettings() {
        // True when AppSettings holds any row at all, whatever its key.
        String query = "Select Value from AppSettings";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasAppSetting(String key) {
        // Existence check used by saveAppSetting to choose between INSERT and UPDATE.
        String query = "Select Value from AppSettings Where Keys=?";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{key});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public void saveAppSetting(String key,String value) {

        // Check-then-write upsert: the first save of a key inserts a row and later saves update
        // it, keeping one row per key as long as all writes go through this method. A null value
        // is stored as the text "null", because String.valueOf on a null reference returns that
        // text.
        if (!hasAppSetting(key)){
            db.execSQL("INSERT INTO AppSettings(Keys,Value) values (?,?)", new Object[]{String.valueOf(key), String.valueOf(value)});
        }else{
            db.execSQL("UPDATE AppSettings SET Value=? WHERE Keys=?", new Object[]{String.valueOf(value), String.valueOf(key)});
        }

    }

    public String getAppUser()  {
        // Raw AppUser setting; the pending-voucher checks compare it with each table's UserId, so
        // "" matches only rows stored with an empty UserId.
        return getAppSetting("AppUser");
    }
    public String getVersionCode()  {
        return getAppSetting("VersionCode");
    }
    public String getVersionName()  {
        return getAppSetting("VersionName");
    }
    public String getCompanyName()  {
        return getAppSetting("CompanyName");
    }

    public String getCompanyId()  {
        // Called by nearly every query here, so each company-scoped lookup costs one extra
        // AppSettings read. When CompanyID was never saved this returns "" and those queries match
        // no company rows.
        return getAppSetting("CompanyID");
    }

    public String getGstin() {
        // Trimmed GSTIN of the current company without the country filter that hasGstin applies.
        String query = "Select GSTIN From CompanyMaster Where companyId=? ";
        String rValue = "";
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getString(0).trim();
            }
            cursor.close();
        }
        return rValue;
    }

    public String getEmail() {
        // Returned untrimmed, and null when the company's Email column is NULL.
        String query = "SELECT Email FROM CompanyMaster WHERE  companyId=?";
        String rValue = "";
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getString(0);
            }
            cursor.close();
        }
        return rValue;
    }

    public String getCompanyPaymentInfo() {
        // Reads the pa column of the company row as stored, untrimmed; "" only when no company row
        // exists.
        String query = "Select pa from CompanyMaster Where companyId =?";
        String paymentInfo = "";
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                paymentInfo = cursor.getString(0);
            }
            cursor.close();
        }
        return paymentInfo;
    }

    public String getCompanyPhone() {
        // Reads the pn column as stored, untrimmed, with the same empty-row default as
        // getCompanyPaymentInfo.
        String query = "Select pn from CompanyMaster Where companyId =?";
        String pn = "";
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                pn = cursor.getString(0);
            }
            cursor.close();
        }
        return pn;
    }

    public String getCompanyCurrencyCode() {
        // Reads the cu column as stored, untrimmed, "" when the company row is missing.
        String query = "Select cu from CompanyMaster Where companyId =?";
        String cu = "";
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                cu = cursor.getString(0);
            }
            cursor.close();
        }
        return cu;
    }

    public boolean hasAnyPending() {
        // The || chain stops at the first true, so the later tables are only queried while
        // everything before them is clear. The user-scoped checks filter by AppUser but not by
        // company; the petty expense, cash collection, production and goods receipt checks look at
        // every row with Status 0.
        return (hasPendingSalesOrders() || hasPendingPayments() ||
                hasPendingReceipts() || hasPendingSales() ||
                hasPendingSalesReturns() || hasPendingStockTransfers() ||
                hasPendingStockRequests() || hasOpenPettyExpenses() ||
                hasOpenCashCollection() || hasPendingProduction() ||
                hasPendingGoodsReceipts() || hasPendingPhysicalStock() || hasPendingDeliveryNotes());
    }

    public boolean hasPendingSms() {
        // Counts any SMSRegisterMaster row whose PStatus is 0, across all companies and users.
        String query = "Select 1 FROM SMSRegisterMaster where PStatus=?";
        boolean bValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(0)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                bValue = true;
            }
            cursor.close();
        }
        return bValue;
    }

    public boolean hasPendingDeliveryNotes() {
        // Like the other user-scoped pending checks: a row with Status 0 and UserId equal to the
        // AppUser setting, in any company.
        String query = "Select 1 From DeliveryNoteMaster om WHERE om.Status=0 and UserId=?";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{getAppUser()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasPendingPayments() {
        // Same rule as hasPendingDeliveryNotes for PaymentMaster.
        String query = "Select 1 From PaymentMaster pym WHERE pym.Status=0 and UserId=?";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{getAppUser()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasPendingReceipts() {
        // Same rule for ReceiptMaster, with the UserId column qualified by the alias.
        String query = "Select 1 From ReceiptMaster rm WHERE rm.Status=0 and rm.UserId=?";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{getAppUser()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasPendingSales() {
        // Same rule for SalesMaster.
        String query = "Select 1 From SalesMaster sm WHERE sm.Status=0 and UserId=?";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{getAppUser()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasPendingGoodsReceipts() {
        // No user or company filter: any GoodsReceiveNoteMaster row with Status 0 counts, unlike
        // the user-scoped checks around it.
        String query = "Select 1 From GoodsReceiveNoteMaster WHERE Status=0 ";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasPendingProduction() {
        // Any ProductionMaster row with Status 0, for any user or company.
        String query = "Select 1 From ProductionMaster WHERE Status=0 ";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasOpenCashCollection() {
        // Any CashCollectionMaster row with Status 0, for any user or company.
        String query = "Select 1 From CashCollectionMaster WHERE Status=0 ";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasOpenPettyExpenses() {
        // Any PettyExpenseMaster row with Status 0; hasPendingPettyExpenses runs the same test
        // with a null argument array.
        String query = "Select 1 From PettyExpenseMaster WHERE Status=0 ";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasPendingPhysicalStock() {
        // User-scoped pending check for PhysicalStockMaster.
        String query = "Select 1 From PhysicalStockMaster srm WHERE srm.Status=0 and UserId=?";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{getAppUser()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasPendingStockRequests() {
        // User-scoped pending check for StockRequestMaster.
        String query = "Select 1 From StockRequestMaster srm WHERE srm.Status=0 and UserId=?";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{getAppUser()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasPendingStockTransfers() {
        // User-scoped pending check for StockTransferMaster.
        String query = "Select 1 From StockTransferMaster stm WHERE stm.Status=0 and UserId=?";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{getAppUser()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasPendingSalesOrders() {
        // User-scoped pending check for SalesOrderMaster.
        String query = "Select 1 From SalesOrderMaster om WHERE om.Status=0 and UserId=?";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{getAppUser()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasPendingSalesReturns() {
        // User-scoped pending check for SalesReturnMaster.
        String query = "Select 1 From SalesReturnMaster srm WHERE  srm.Status=0 and UserId=?";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{getAppUser()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasPendingPettyExpenses() {
        // Returns the same answer as hasOpenPettyExpenses.
        String query = "SELECT 1 FROM PettyExpenseMaster WHERE Status=0";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasPendingBillWiseOutstanding() {
        // Scoped by company rather than user: any BillWiseOutstanding row of the current company
        // with Status 0.
        String query = "SELECT 1 From BillWiseOutstanding where  CompanyID=? and Status=0";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasZeroRateCartItems() {
        // All four conditions must hold on one row: both rates at or below zero while both
        // quantities are above zero. For example Rate 0, ERate 0, Qty 2, EQty 2 matches, but ERate
        // 5 with Rate 0 does not.
        String query = "SELECT 1 From ItemDetailsCart WHERE ERate<=0 and Rate<=0 and Qty>0 and EQty>0 and CompanyId=?";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasZeroRateCombinedCartItems() {
        // First pass checks the sold quantities with the same rule as hasZeroRateCartItems; the
        // return and damage pass below runs only when this finds nothing.
        String query = "SELECT 1 From CombinedItemDetailsCart WHERE ERate<=0 and Rate<=0 and Qty>0 and EQty>0 and CompanyId=?";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        // Also look at return and damage quantities without a rate
        if (!rValue) {
            // Each pair must be positive on both sides: RTQty 1 with ERTQty 0 does not count,
            // while DQty 2 with EDQty 2 on a zero-rate row does.
            query = "SELECT 1 From CombinedItemDetailsCart WHERE ERate<=0 and Rate<=0 and ((RTQty>0 and ERTQty>0) OR (DQty>0 and EDQty>0)) and CompanyId=?";
            Cursor returnCursor = db.rawQuery(query, new String[]{getCompanyId()});
            if (returnCursor != null) {
                rValue = returnCursor.getCount() > 0;
                returnCursor.close();
            }
        }
        return rValue;
    }

    public boolean hasZeroRateSalesReturnCartItems() {
        String query = "SELECT 1 From SRItemDetailsCart WHERE ERate<=0 and Rate<=0 and Qty>0 and EQty>0 and CompanyId=?";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasBelowMinimumRateItems() {
        // Minimum rate per cart line: when the line's RateUnit equals the item's FirstUnit
        // (ignoring case) it is LocalLed as stored; otherwise LocalLed*Denom/Conversion plus a
        // tiny offset, rounded to the currency decimals. A line is blocked when that minimum
        // exceeds ERate and EQty is positive, and its ItemId then becomes minRateBlock. Example:
        // LocalLed 100, Denom 1, Conversion 12, 2 decimals gives 8.33; ERate 8 is blocked, ERate
        // 8.33 is not. SQLite lets WHERE use the minRateBlock alias.
        String query = "SELECT CASE WHEN((CASE WHEN ic.RateUnit=im.FirstUnit COLLATE NOCASE THEN  CAST(ifnull(im.LocalLed,0) as REAL) ELSE round((CAST(ifnull(im.LocalLed,0)as REAL) *im.Denom/im.Conversion)+0.00000000000009,"
                + getCurrencyDecimals()
                + ") END)> ifnull(ERate,0)) AND ifnull(ic.EQty,0)>0 THEN ic.ItemId ELSE 0 END as minRateBlock FROM ItemDetailsCart ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId WHERE  ic.CompanyID=? and minRateBlock>0  Order by minRateBlock desc,im.ItemName";
        // Only the row count matters here; the ORDER BY does not change it.
        int count = 0;
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId()});
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count > 0;
    }

    public boolean hasCartItemByServerId(int serverId) {
        // True when the current company's cart already holds a line whose ServerMId equals
        // serverId.
        String query = "SELECT 1 FROM ItemDetailsCart WHERE CompanyId=? and ServerMId=?";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId(), String.valueOf(serverId)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasTaxSales(int MID) {
        // COUNT always yields one row, so the decision rests on its value: true when any detail
        // line of voucher MID carries IGST or VAT above zero. The lookup is not scoped by company.
        String query = "Select COUNT(1) from SalesDetails  where MID=? and (IGST>0 OR VAT>0)";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(MID)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                if (cursor.getInt(0)>0) {
                    rValue = true;
                }
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasCountries() {
        // True when countryMaster holds any row; every column is selected but only the row count
        // is used.
        String query = "Select * from countryMaster";
        boolean rValue=false;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue=true;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasStates(int countryId) {
        // COUNT yields one row, so the result is whether its value for countryId is above zero.
        String query = "Select COUNT(1)  from state Where CountryId=?";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(countryId)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                if (cursor.getInt(0)>0) {
                    rValue = true;
                }
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasRegistration() {
        // Uses getRegistrationCursor and closes it here; any Registration row at all counts.
        boolean rValue=false;
        Cursor cursor = getRegistrationCursor();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue=true;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasDiscSlab(int partyId, String partyName) {
        // ifnull turns NULL into 'No', so only a stored "Yes" for the party gives true; partyId 0
        // gets no special handling here.
        String query = "SELECT ifnull(lm.hasDiscSlab,'No') as hasDiscSlab From PartyMaster lm where " +
                " lm.ID=? and lm.CompanyID=?";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(partyId), getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getString(0).trim().equals("Yes");
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean isAllowCashSales() {
        // Most setting getters below have this form: the trimmed value is compared to "Yes"
        // case-sensitively, so "yes" reads as false. When the key is missing, settings.get returns
        // null and toString throws NullPointerException, which happens for every such getter when
        // the company has no CommonSettings row.
        return (settings.get("AllowCashSales").toString().trim()).equals("Yes");
    }

    public boolean isBillBlockInSales() {
        return (settings.get("BillBlockInSales").toString().trim()).equals("Yes");
    }

    public boolean isBillBlockInOrder() {
        return (settings.get("BillBlockInOrder").toString().trim()).equals("Yes");
    }

    public boolean isHideTaxPerc() {
        return (settings.get("HideTAXPerc").toString().trim()).equals("Yes");
    }

    public boolean isMrpInPrint() {
        // The null check makes this getter return false instead of throwing when the key is
        // absent, e.g. with no CommonSettings row; the other getters written this way behave
        // alike.
        return (settings.get("MRPInPrint")!=null && settings.get("MRPInPrint").toString().trim().equals("Yes"));
    }

    public boolean isIncRateInPrint() {
        return (settings.get("IncRateInPrint").toString().trim()).equals("Yes");
    }

    public boolean isUpiQrInPrint() {
        return (settings.get("UPIQRInPrint")!=null && settings.get("UPIQRInPrint").toString().trim().equals("Yes"));
    }

    public boolean isXFieldInPrint() {
        return (settings.get("XFieldInPrint").toString().trim()).equals("Yes");
    }

    public boolean isCashSale() {
        return (settings.get("CashSale").toString().trim()).equals("Yes");
    }

    public boolean isOrderDeliveryDate() {
        return (settings.get("OrderDeliveryDate").toString().trim()).equals("Yes");
    }

    public boolean isSrTimeStamp() {
        return (settings.get("SRTimeStamp").toString().trim()).equals("Yes");
    }

    public boolean isSotimeStamp() {
        return (settings.get("SOTimeStamp").toString().trim()).equals("Yes");
    }

    public boolean isSalesTimeStamp() {
        return (settings.get("SalesTimeStamp").toString().trim()).equals("Yes");
    }

    public boolean isTimeStamp() {
        return (settings.get("TimeStamp").toString().trim()).equals("Yes");
    }

    public boolean isSyncTimeControl() {
        return (settings.get("SyncTimeControl").toString().trim()).equals("Yes");
    }

    public boolean isPartyItemLastDis() {
        return (settings.get("PartyItemLastDis").toString().trim()).equals("Yes");
    }

    public boolean isOrderVchType() {
        return (settings.get("OrderVchType").toString().trim()).equals("Yes");
    }

    public boolean isSalesVchType() {
        return (settings.get("SalesVchType").toString().trim()).equals("Yes");
    }

    public boolean isNegativeStock() {
        return (settings.get("NegativeStock").toString().trim()).equals("Yes");
    }

    public boolean isCreditLimitBlocking() {
        return (settings.get("CreditLimitBlocking").toString().trim()).equals("Yes");
    }
    public boolean isOverDueBillsBlocking() {
        return (settings.get("OverDueNoOfBillsBlocking").toString().trim()).equals("Yes");
    }
    public boolean isOverDueDaysBlocking() {
        return (settings.get("OverDueDaysBlocking").toString().trim()).equals("Yes");
    }
    public boolean isBillBlocking() {
        return (settings.get("BillBlocking").toString().trim()).equals("Yes");
    }

    public boolean isOverCreditLimit(int partyId, double partyNetTotal) {
        // Per company and party, BillBalance is the summed AMOUNT minus partyNetTotal. A row
        // survives when that balance is negative and the party's CrLimit is positive but below its
        // magnitude. Example: AMOUNT sum -8000, partyNetTotal 3000 gives -11000; CrLimit 10000 <
        // 11000, so the party is over the limit. partyNetTotal is spliced as Java double text
        // inside parentheses, so a negative value still forms valid SQL. A party with no
        // BillWiseOutstanding rows forms no group, so it returns false whatever partyNetTotal is.
        String q ="SELECT 1 FROM(SELECT bwd.companyId,bwd.PartyId,ifnull(SUM(AMOUNT),0)-("+partyNetTotal+") as BillBalance "+
                " From BillWiseOutstanding bwd "+
                " LEFT JOIN PartyMaster pm ON bwd.CompanyId=pm.CompanyId and bwd.PartyId=pm.ID "+
                " GROUP BY bwd.companyId,bwd.PartyId) bS "+
                " LEFT JOIN PartyMaster pm ON bS.CompanyId=pm.CompanyId and bS.PartyId=pm.ID "+
                " WHERE BillBalance<0 and bs.companyId=? and bs.PartyId=?"+
                " and pm.CrLimit>0 and pm.CrLimit<-1*(bS.BillBalance)"+
                " GROUP BY bs.companyId,bs.PartyId " ;
        boolean rValue = false;
        boolean cashBlock = false;
        Cursor cursor = db.rawQuery(q, new String[]{getCompanyId(),String.valueOf(partyId)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        // The approval lookup runs on every call; an approved unblocking request turns a true
        // result into false, while a false result stays false.
        cashBlock = isUnblockingApproved(partyId);
        if (rValue){
            rValue = (!cashBlock && rValue);
        }
        return rValue;
    }

    public boolean isOverDue(int partyId) {
        // Bills are grouped per company and BName, summing BillBalance; overDueDays is today's
        // Julian day minus that of BDate shifted by the party's CrPeriod, appended to '+' as a
        // date modifier. A bill passes when overDueDays exceeds the OverDueDays setting and its
        // summed balance is negative. Example: a bill 45 days past BDate with a 30-day credit
        // period gives 15, which exceeds a setting of 10. companyId, partyId and the setting are
        // written into the SQL text rather than bound.
        String q ="Select 1 FROM (SELECT bwd.companyId,bwd.PartyId,SUM(BillBalance) as BillBalance,JULIANDAY(date())-JULIANDAY(date(date(bwd.BDate),'+'||pm.CrPeriod)) as overDueDays " +
                "From BillWiseDetails bwd LEFT JOIN PartyMaster pm ON bwd.CompanyId=pm.CompanyId and bwd.PartyId=pm.ID " +
                "GROUP BY bwd.companyId,bwd.BName ORDER BY bwd.BDate) " +
                " WHERE companyId="+getCompanyId()+" and PartyId="+partyId+" and overDueDays>"+getOverDueDays()+" and BillBalance<0";
        boolean rValue = false;
        boolean cashBlock = false;
        Cursor cursor = db.rawQuery(q, new String[]{});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        // As in isOverCreditLimit, an approved unblocking request for the party cancels a true
        // result.
        cashBlock = isUnblockingApproved(partyId);
        if (rValue){
            rValue = (!cashBlock && rValue);
        }
        return rValue;
    }

    public boolean isUnblockingApproved(int partyId) {
        // Only the first matching request row is read; RequestStatus 1 gives true, and 0, NULL or
        // no row give false.
        String query = "Select ifnull(RequestStatus,0) From LedgerUnblockingRequest "+
                "WHERE CompanyID=? and LID=? ";
        boolean rValue=false;
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId(),String.valueOf(partyId)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                if (cursor.getInt(0)==1){
                    rValue=true;
                }
            }
            cursor.close();
        }
        return rValue;
    }

    public int getUnblockingRequestId(int partyId) {
        // ServerId of a request for this party whose RequestStatus is 0, 0 when there is none;
        // ifnull maps a NULL ServerId to 0 too.
        String query = "Select ifnull(ServerId,0) From LedgerUnblockingRequest WHERE CompanyID=? and LID=? and RequestStatus=0";
        int rValue = 0;
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId(),String.valueOf(partyId)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getInt(0);
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasXQtyEntry() {
        // Null-checked like isMrpInPrint, so a missing key reads as false.
        return (settings.get("XQtyEntry")!=null && settings.get("XQtyEntry").toString().trim().equals("Yes"));
    }

    public boolean isXfSingleEntryView() {
        return (settings.get("XFSingleEntryView")!=null && settings.get("XFSingleEntryView").toString().trim().equals("Yes"));
    }

    public boolean isXFieldMualtuDialog() {
        // Plain form: throws NullPointerException when the settings map has no XFieldMUALTUDialog
        // key.
        return (settings.get("XFieldMUALTUDialog").toString().trim()).equals("Yes");
    }

    public String getXFieldUnit() {
        // A missing key yields "" instead of an exception; the stored value is returned trimmed.
        return ((settings.get("XFieldUnit")!=null)?settings.get("XFieldUnit").toString().trim():"");
    }


    public int getOverDueDays() {
        // Integer.parseInt throws NumberFormatException for text such as "10.5" or ""; the query's
        // default '0' covers only a NULL column.
        return Integer.parseInt(settings.get("OverDueDays").toString().trim());
    }

    public int getPrintCount() {
        // Parsed the same way as getOverDueDays, defaulting to '0' for NULL; the per-voucher
        // overload below reads a voucher's stored count instead.
        return Integer.parseInt(settings.get("PrintCount").toString().trim());
    }

    public String getDefaultCashSale() {
        return (settings.get("DefaultCashSale").toString().trim());
    }

    public int getPrintCount(String voucherType, int id) {
        // Maps the voucher type to its master table and reads PrintCount of row _id for the
        // current company; ifnull turns a NULL count into 0, and a missing row also gives 0.
        // incrementPrintCount writes the same column.
        String tbl = "NA";
        switch (voucherType){
            case "ORDER":
                tbl = "SalesOrderMaster";
                break;
            case "SALES":
                tbl = "SalesMaster";
                break;
            case "RECEIPT":
                tbl = "ReceiptMaster";
                break;
            case "SALESRETURN":
                tbl = "SalesReturnMaster";
                break;
            case "PAYMENT":
                tbl = "PaymentMaster";
                break;
        }
        String Q = "Select ifnull(PrintCount,0) From " + tbl+" WHERE CompanyID=? and _id=?";
        int retValue = 0;

        if (tbl.trim().length() > 0) {
            Cursor cursor = db.rawQuery(Q, new String[]{getCompanyId(), String.valueOf(id)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToPosition(0);
                    retValue = cursor.getInt(0);
                }
                cursor.close();
            }
        }
        return retValue;
    }

    public boolean isRoundOff() {
        // Default 'Yes' from the query, so a NULL RoundOff column reads as true.
        return (settings.get("RoundOff").toString().trim()).equals("Yes");
    }

    public String getRoundOffValue() {
        // Text, not a number, with default "1.00"; the caller parses it.
        return (settings.get("RoundOffValue").toString().trim());
    }

    public int getA4Format() {
        // Parses A4Format, default '1' for NULL; non-integer text throws NumberFormatException.
        return Integer.parseInt(settings.get("A4Format").toString().trim());
    }

    public boolean isAddDiscInReceipt() {
        return (settings.get("AddDiscInReceipt").toString().trim()).equals("Yes");
    }

    public boolean isA4ShortOutstanding() {
        return (settings.get("A4ShorPrOutstanding").toString().trim()).equals("Yes");
    }

    public boolean isPrintODetailsOnly() {
        return (settings.get("PrintODetailsOnly").toString().trim()).equals("Yes");
    }

    public boolean isTaxSummaryInPrint() {
        return (settings.get("TaxSummaryInPrint").toString().trim()).equals("Yes");
    }

    public boolean isOutstandingInPrint() {
        return (settings.get("OutstandingInPrint").toString().trim()).equals("Yes");
    }

    public boolean isAmtInWordsPrint() {
        return (settings.get("AMTInWordsPrint").toString().trim()).equals("Yes");
    }

    public boolean isLimitPrintCount() {
        return (settings.get("LimitPrintCount").toString().trim()).equals("Yes");
    }

    public boolean isMultipleBarcode() {
        // Null-checked form, false when the key is missing.
        return (settings.get("MultipleBarcode")!=null && settings.get("MultipleBarcode").toString().trim().equals("Yes"));
    }

    public boolean isBarcodeSettings() {
        return (settings.get("BarcodeSettings").toString().trim()).equals("Yes");
    }

    public BarcodeFormat getBarcodeRange() {
        // Every position and length is parsed from the settings map, each defaulting to '0' for
        // NULL; one non-integer value throws NumberFormatException and no object is returned.
        // hasQty and hasPrice are true only for "Yes".
        BarcodeFormat obj = new BarcodeFormat();
        obj.prefix = Integer.parseInt(settings.get("BarStartNo").toString().trim());
        obj.itemCodeStart = Integer.parseInt(settings.get("ItemBarStart").toString().trim());
        obj.itemCodeEnd = Integer.parseInt(settings.get("ItemBarEnd").toString().trim());
        obj.qtyStart = Integer.parseInt(settings.get("BarQtyStart").toString().trim());
        obj.qtyEnd = Integer.parseInt(settings.get("BarQtyEnd").toString().trim());
        obj.priceStart = Integer.parseInt(settings.get("UPriceStart").toString().trim());
        obj.priceEnd = Integer.parseInt(settings.get("UPriceEnd").toString().trim());
        obj.hasQty = (settings.get("hasQty").toString().trim()).equals("Yes");
        obj.hasPrice = (settings.get("hasUnitPrice").toString().trim()).equals("Yes");
        obj.barcodeLength = Integer.parseInt(settings.get("BarcodeLength").toString().trim());
        return obj;
    }

    public boolean isArAdvanceAmt() {
        return (settings.get("ARAdvanceAmt").toString().trim()).equals("Yes");
    }

    public boolean isSoVchNoUserwise() {
        return (settings.get("SOVchNoUserwise").toString().trim()).equals("Yes");
    }

    public boolean isDialogItemEntry() {
        return (settings.get("DialogItemEntry").toString().trim()).equals("Yes");
    }

    public boolean isChangeVchDate() {
        return (settings.get("ChangeVchDate").toString().trim()).equals("Yes");
    }

    public boolean isExpenseToTally() {
        return (settings.get("ExpenseToTally").toString().trim()).equals("Yes");
    }

    public boolean isAdditionalDisc() {
        return (settings.get("AdditionalDisc").toString().trim()).equals("Yes");
    }

    public boolean isAddDiscItemWise() {
        return (settings.get("AddDiscItemWise").toString().trim()).equals("Yes");
    }

    public boolean isSyncAlert() {
        return (settings.get("SyncAlert").toString().trim()).equals("Yes");
    }

    public boolean isNarration() {
        return (settings.get("Narration").toString().trim()).equals("Yes");
    }

    public boolean isSalesRate() {
        return (settings.get("SalesRate").toString().trim()).equals("Yes");
    }

    public boolean isItemMrp() {
        return (settings.get("ItemMRP").toString().trim()).equals("Yes");
    }

    public boolean isOrderApproval() {
        return (settings.get("OrderApproval")!=null && settings.get("OrderApproval").toString().trim().equals("Yes"));
    }

    public boolean isSealInPrint() {
        return (settings.get("SealInPrint").toString().trim()).equals("Yes");
    }

    public boolean isNarrationInPrint() {
        return (settings.get("NarrationInPrint").toString().trim()).equals("Yes");
    }

    public boolean isRefInRecPrint() {
        return (settings.get("RefInRecPrint").toString().trim()).equals("Yes");
    }

    public String getSalesman() {
        // Raw SalesMan app setting, "" when never saved; the three getters below read SalesManMob,
        // SalesMan2 and SalesMan2Mob the same way.
        return getAppSetting("SalesMan");
    }

    public String getSalesmanMobile() {
        return getAppSetting("SalesManMob");
    }

    public String getSalesman2() {
        return getAppSetting("SalesMan2");
    }

    public String getSalesman2Mobile() {
        return getAppSetting("SalesMan2Mob");
    }

    public boolean isSalesmanNamePrint() {
        return (settings.get("SalesmanNamePrint").toString().trim()).equals("Yes");
    }

    public boolean isLpoDetailsInPrint() {
        return (settings.get("LPODetailsInPrint")!=null && settings.get("LPODetailsInPrint").toString().trim().equals("Yes"));
    }

    public String getXField1Label() {
        return (settings.get("XField1Label").toString().trim());
    }

    public String getXField2Label() {
        return (settings.get("XField2Label").toString().trim());
    }

    public boolean isGstDisplay() {
        return (settings.get("GSTDisplay")!=null && settings.get("GSTDisplay").toString().trim().equals("Yes"));
    }

    public boolean isLpoNo() {
        return (settings.get("LPONO")!=null && settings.get("LPONO").toString().trim().equals("Yes"));
    }

    public boolean isPosCollection() {
        return (settings.get("POSCollection")!=null && settings.get("POSCollection").toString().trim().equals("Yes"));
    }

    public boolean hasParties() {
        // COUNT gives one row, so the answer is whether the current company has at least one
        // party.
        String q = "SELECT COUNT(1) FROM PartyMaster WHERE CompanyId=?";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(q, new String[]{getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                if (cursor.getInt(0)>0) {
                    rValue = true;
                }
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasItems() {
        // Same count test on ItemMaster for the current company.
        String q = "SELECT COUNT(1) FROM ItemMaster WHERE CompanyId=?";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(q, new String[]{getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                if (cursor.getInt(0)>0) {
                    rValue = true;
                }
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasItem(int itemId) {
        // Existence check for one item id in the current company.
        String q = "SELECT 1 FROM ItemMaster WHERE CompanyId=? and ID=?";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(q, new String[]{getCompanyId(), String.valueOf(itemId)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasMasterData() {
        // The || stops after hasParties when it is true, so ItemMaster is queried only for a
        // company with no parties.
        return (hasParties() || hasItems());
    }

    public boolean isSyncTimeExpired() {
        // With no master sync time saved for this company and godown, the sync always counts as
        // expired.
        if (getMasterSyncTime().length() <= 0){
            return true;
        }
        // Builds today's date joined with the HH:MM of the SyncTime setting and subtracts the
        // saved master sync time in Julian days; below 1.0 is not expired. saveMasterSyncTime
        // stores its own day's date with that same SyncTime, so a value saved today gives 0 and
        // one saved the day before gives exactly 1.0, which is expired. An empty SyncTime makes
        // STRFTIME return NULL, the CASE falls to ELSE and the result is expired.
        String q ="SELECT CASE WHEN ( julianday(datetime(date()||' '||STRFTIME('%H:%M','"+getSyncTime()+"'))) - julianday('"+getMasterSyncTime()+"')) <1.0 THEN 0 ELSE 1 END";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(q, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = (cursor.getInt(0)==1);
            }
            cursor.close();
        }
        return rValue;
    }

    public SyncStatus getOverDueInfo() {
        // Fills a SyncStatus as a holder: enabled from OverDueInfo and count from OverDueInfoDays,
        // which throws NumberFormatException for non-integer text.
        SyncStatus info = new SyncStatus();
        info.enabled = (settings.get("OverDueInfo").toString().trim()).equals("Yes");
        info.count = Integer.parseInt(settings.get("OverDueInfoDays").toString().trim());
        return info;
    }

    public boolean isOverBillCount(int partyId) {
        // Inner level sums BillBalance per company and BName; the middle level counts, per party,
        // the bills whose sum is negative; the outer level keeps the party when that count reaches
        // its CrNoOfBills limit and the limit is positive. Example: CrNoOfBills 3 with three
        // negative bills gives 3 >= 3, so true; a limit of 0 never blocks.
        String q = "SELECT 1 FROM (SELECT bs.companyId,bs.PartyId,COUNT(1) countOfBills  FROM " +
                "(SELECT bwd.companyId,bwd.PartyId,ifnull(SUM(BillBalance),0) as BillBalance " +
                "From BillWiseDetails bwd " +
                "LEFT JOIN PartyMaster pm ON bwd.CompanyId=pm.CompanyId and bwd.PartyId=pm.ID " +
                "GROUP BY bwd.companyId,bwd.BName ) bS " +
                "WHERE BillBalance<0 " +
                "GROUP BY bS.companyId,bS.PartyId) XS " +
                "LEFT JOIN PartyMaster pm ON XS.CompanyId=pm.CompanyId and XS.PartyId=pm.ID " +
                "Where XS.companyId=? and XS.PartyId=? and  " +
                "pm.CrNoOfBills>0 and  " +
                "XS.countOfBills>=pm.CrNoOfBills";
        boolean rValue = false;
        boolean cashBlock= false;
        Cursor cursor = db.rawQuery(q, new String[]{getCompanyId(),String.valueOf(partyId)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        // An approved unblocking request for the party cancels a true result, as in the other
        // blocking checks.
        cashBlock = isUnblockingApproved(partyId);
        if (rValue){
            rValue = (!cashBlock && rValue);
        }
        return rValue;
    }

    public boolean hasNegativeBillBalance(int partyId) {
        // Groups by company, BName and PartyId and reports whether any one bill of the party sums
        // below zero. Unlike the blocking checks, there is no approval override.
        String q = "SELECT 1 FROM (SELECT bwd.PartyId,bwd.companyId,SUM(BillBalance) as sBillBalance From BillWiseDetails bwd GROUP BY bwd.companyId,bwd.BName,bwd.PartyId) a WHERE companyId=? AND PartyId=? AND sBillBalance<0";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(q, new String[]{getCompanyId(),String.valueOf(partyId)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean isRpQty() {
        // Plain settings form for RPQty; the next two getters read DQty and RTQty the same way.
        return (settings.get("RPQty").toString().trim()).equals("Yes");
    }

    public boolean isDQty() {
        return (settings.get("DQty").toString().trim()).equals("Yes");
    }

    public boolean isRtQty() {
        return (settings.get("RTQty").toString().trim()).equals("Yes");
    }

    public boolean isFreeItemScheme() {
        return (settings.get("FreeItemScheme").toString().trim()).equals("Yes");
    }

    public boolean isSkipQtyEntry() {
        return (settings.get("SkipQtyEntry").toString().trim()).equals("Yes");
    }

    public boolean isEstHideKeyWord() {
        return (settings.get("EstHideKeyWord").toString().trim()).equals("Yes");
    }

    public String getEstKeyWord() {
        // Trimmed text, "" when the column is NULL.
        return (settings.get("EstKeyWord").toString().trim());
    }

    public String getDisplayMode() {
        // Default 'Classic' for NULL; any stored text is returned as is.
        return (settings.get("DisplayMode").toString().trim());
    }

    public boolean isEstBillDate() {
        return (settings.get("EstBillDate").toString().trim()).equals("Yes");
    }

    public boolean isEstBillNo() {
        return (settings.get("EstBillNo").toString().trim()).equals("Yes");
    }

    public boolean isLocNameInBtPrint() {
        return (settings.get("LocNameInBTPrint").toString().trim()).equals("Yes");
    }

    public boolean isSalesLblPrint() {
        return (settings.get("SalesLblPrint").toString().trim()).equals("Yes");
    }

    public boolean isLogoInPrint() {
        return (settings.get("LogoInPrint").toString().trim()).equals("Yes");
    }

    public boolean isEstPrintWithCustDetails() {
        return (settings.get("EstPrintWithCustDetails").toString().trim()).equals("Yes");
    }

    public String getEstPrintLabel() {
        // ifnull only replaces NULL, so a stored '' passes through the query; this check turns it
        // into "ESTIMATE" as well.
        return (settings.get("EstPrintLabel").toString().trim().isEmpty()?"ESTIMATE":settings.get("EstPrintLabel").toString().trim());
    }

    public boolean isSosPartialConversion() {
        // Null-checked form, false when the key is missing.
        return (settings.get("SOSPartialConversion")!=null && settings.get("SOSPartialConversion").toString().trim().equals("Yes"));
    }

    public boolean isSodvPartialConversion() {
        return (settings.get("SODVPartialConversion")!=null && settings.get("SODVPartialConversion").toString().trim().equals("Yes"));
    }

    public boolean isMobileOrderToSale() {
        return (settings.get("MobileOrderToSale").toString().trim()).equals("Yes");
    }

    public boolean isOrderNegStk() {
        return (settings.get("OrderNegSTK").toString().trim()).equals("Yes");
    }

    public boolean isTransferNegStk() {
        return (settings.get("TransferNegSTK").toString().trim()).equals("Yes");
    }

    public boolean isNewSaleInReference() {
        return (settings.get("NewSaleInReference").toString().trim()).equals("Yes");
    }

    public boolean isReferenceInCNote() {
        return (settings.get("ReferenceInCNote").toString().trim()).equals("Yes");
    }

    public boolean isCrDrRefInReceipt() {
        return (settings.get("CrDrRefInReceipt").toString().trim()).equals("Yes");
    }

    public boolean isEListWithIncRate() {
        return (settings.get("EListWithIncRate").toString().trim()).equals("Yes");
    }

    public boolean isUaeBtPrintFormat() {
        return (settings.get("UAEBTPrintFormat").toString().trim()).equals("Yes");
    }

    public boolean isReportsPeriod() {
        return (settings.get("ReportsPeriod").toString().trim()).equals("Yes");
    }

    public String getPeriodFilter() {
        // Raw text with default 'No' for NULL; callers compare it themselves.
        return (settings.get("PeriodFilter").toString().trim());
    }

    public boolean isCategoryFilter() {
        return (settings.get("CategoryFilter").toString().trim()).equals("Yes");
    }

    public boolean isCategoryAsGroup() {
        return (settings.get("CategoryAsGroup").toString().trim()).equals("Yes");
    }

    public String getInclusiveRate() {
        // Raw text with default 'No'; not reduced to a boolean here.
        return (settings.get("InclusiveRate").toString().trim());
    }

    public String getItemWiseDiscount() {
        // Raw text with default 'Perc'.
        return (settings.get("ItemWiseDiscount").toString().trim());
    }

    public boolean isMultipleCategoryFilter() {
        return (settings.get("MultipleCategoryFilter").toString().trim()).equals("Yes");
    }

    public boolean isShowItemAlias() {
        return (settings.get("ShowItemAlias").toString().trim()).equals("Yes");
    }

    public boolean isShowItemCode() {
        return (settings.get("ShowItemCode").toString().trim()).equals("Yes");
    }

    public boolean isAutInTransfer() {
        return (settings.get("AUTInTransfer").toString().trim()).equals("Yes");
    }

    public boolean isPrintGodownAddress() {
        return (settings.get("PrintGodownAddress").toString().trim()).equals("Yes");
    }

    public boolean isCostCenterInReceipt() {
        return (settings.get("CostCenterInReceipt").toString().trim()).equals("Yes");
    }

    public boolean isPrintDateInBtPrinter() {
        return (settings.get("PrintDateInBTPrinter").toString().trim()).equals("Yes");
    }

    public boolean isPrintBothRate() {
        return (settings.get("PrintBothRate").toString().trim()).equals("Yes");
    }

    public boolean isSyncMenu() {
        return (settings.get("SyncMenu").toString().trim()).equals("Yes");
    }

    public boolean isCashSaleReturn() {
        return (settings.get("CashSaleReturn").toString().trim()).equals("Yes");
    }

    public String getDefaultCashSalesReturn() {
        // Raw text with default 'No'.
        return (settings.get("DefaultCashSalesReturn").toString().trim());
    }

    public String getSyncTime() {
        // Trimmed SyncTime, "" when NULL; isSyncTimeExpired and saveMasterSyncTime build on this
        // value.
        return (settings.get("SyncTime").toString().trim());
    }


    public boolean isUpidCompany() {
        // Only a stored 1 gives true; NULL becomes 0 through ifnull and any other number is false.
        String query = "Select ifnull(isUPID,0) from CompanyMaster Where companyId =?";
        boolean result = false;
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                if(cursor.getInt(0) == 1)
                    result = true;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * mappingType picks COMPANY or GODOWN, and tempFlag picks the main table (0) or its Temp copy (1). Any
     * other combination falls back to UserCompanyMapping.
     */
    public boolean hasUserMapping(String mappingType,int tempFlag, int userId) {
        String tbl = "UserCompanyMapping";
        switch(mappingType){
            case "COMPANY":
                switch(tempFlag){
                    case 0:
                        tbl = "UserCompanyMapping";
                        break;
                    case 1:
                        tbl = "UserCompanyMappingTemp";
                        break;
                }
                break;
            case "GODOWN":
                switch(tempFlag){
                    case 0:
                        tbl = "UserGodownMapping";
                        break;
                    case 1:
                        tbl = "UserGodownMappingTemp";
                        break;
                }
                break;
        }
        // The table name is concatenated into the SQL while userId is bound. COUNT gives one row,
        // read as a double and compared above zero.
        boolean rValue = false;
        String query = "SELECT Count(1) as Count FROM "+ tbl+" WHERE UserID=? ";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(userId)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getDouble(0)>0;
            }
            cursor.close();
        }
        return rValue;
    }

    public void copyGodownMappingTemp(int userId) {
        // Empties the whole temp table first, so afterwards it holds only this user's godown rows.
        // The INSERT names no target columns, so UserGodownMappingTemp must have exactly these
        // four columns in this order.
        db.execSQL("Delete From UserGodownMappingTemp");
        String query = "Insert into UserGodownMappingTemp "+
                "SELECT ServerId,UserId,CompanyId,GodownName FROM UserGodownMapping WHERE UserId=?";
        db.execSQL(query,new String[]{String.valueOf(userId)});
    }

    public void copyCompanyMappingTemp(int userId) {
        // Same replace-then-copy as copyGodownMappingTemp for the three company mapping columns.
        db.execSQL("Delete From UserCompanyMappingTemp");
        String query = "Insert into UserCompanyMappingTemp "+
                "SELECT ServerId,UserId,CompanyId FROM UserCompanyMapping WHERE UserId=?";
        db.execSQL(query,new String[]{String.valueOf(userId)});
    }

    public void copySettingsTemp(int companyId) {
        // SELECT * copies every column, so CommonSettingsTemp must match CommonSettings column for
        // column and in the same order, or the INSERT fails or shifts values.
        db.execSQL("Delete From CommonSettingsTemp");
        String query = "Insert into CommonSettingsTemp "+
                "SELECT * FROM CommonSettings WHERE companyId=?";
        db.execSQL(query,new String[]{String.valueOf(companyId)});
    }

    public int getNegPermissionCount() {
        // Returns 1 when any cart line of the company has STKNegPermission 'Yes' and 0 otherwise;
        // it is a flag, not a count.
        String query = "SELECT 1 FROM ItemDetailsCart WHERE STKNegPermission='Yes' and CompanyId=? ";
        int rValue = 0;
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = 1;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean isItemStockWithValue() {
        // Query default 'Yes', so a NULL column reads as true.
        return (settings.get("ItemStockWithValue").toString().trim()).equals("Yes");
    }

    public String getPrinterModel() {
        // Raw PrinterModel app setting, "" when never saved.
        return getAppSetting("PrinterModel");
    }

    public boolean hasUnsyncedOrderToSales(int partyId) {
        // True when the party has an OrderToSalesPendingMaster row in the company whose
        // SOtoSStatus is exactly 'No'.
        String query = "SELECT 1 FROM OrderToSalesPendingMaster WHERE PartyID=? and CompanyId=? and SOtoSStatus='No'";
        boolean bValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(partyId),getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                bValue = true;
            }
            cursor.close();
        }
        return bValue;
    }

    public boolean hasOrderToSalesPendingMaster(int serverId) {
        // Existence check on the pending master table by ServerID within the company.
        String query = "SELECT 1 FROM OrderToSalesPendingMaster WHERE ServerID=? and CompanyId=?";
        boolean bValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(serverId),getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                bValue = true;
            }
            cursor.close();
        }
        return bValue;
    }

    public boolean hasOrderToSalesPending(int serverId) {
        // Same check as hasOrderToSalesPendingMaster but on the details table.
        String query = "SELECT 1 FROM OrderToSalesPendingDetails WHERE ServerID=? and CompanyId=?";
        boolean bValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(serverId),getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                bValue = true;
            }
            cursor.close();
        }
        return bValue;
    }

    public String getOrderToSalesPendingSyncTime() {
        String lastSync = getOpdSyncTime();
        // MAX over an empty set gives NULL, so ifnull substitutes the fallback; it is spliced into
        // the SQL as a quoted literal. The aggregate always returns one row, so reading position 0
        // without checking the count is enough. The fallback comes from getOpdSyncTime, which
        // itself falls back to getSosSyncStartDate.
        Cursor cursor = db.rawQuery("SELECT ifnull(MAX(UpdatedTime),'" + lastSync
                + "') FROM OrderToSalesPendingMaster WHERE CompanyId=? ", new String[]{getCompanyId()});
        if (cursor != null) {
            cursor.moveToPosition(0);
            lastSync = cursor.getString(0).trim();
            cursor.close();
        }
        return lastSync;
    }

    public int getStockTransferReceiveId(int serverId) {
        // Local _id of the stock transfer receive row with that ServerID, 0 when none.
        String query = "SELECT _id From StockTransferReceiveMaster where  ServerID=? and CompanyId=?";
        int rValue = 0;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(serverId),getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getInt(0);
            }
            cursor.close();
        }
        return rValue;
    }

    public int getNextHoldVoucherId() {
        // Next number is the company's highest VchId plus one, and 1 when none exist: ids 1 to 4
        // give 5. The number is not reserved; it becomes taken only once a row with it is saved.
        String query = "SELECT ifnull(MAX(VchId),0)+1 FROM SalesHoldMaster WHERE CompanyId=?";
        int rValue = 0;
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getInt(0);
            }
            cursor.close();
        }
        return rValue;
    }

    public double getOutstandingBeforeBill(int partyId, String vchType, int appId) {
        int billId = 0;
        // Locates the party's BillWiseOutstanding row for this voucher type and AppID. With no
        // such row billId stays 0 and the sum below covers no rows.
        Cursor cursor = db.rawQuery("Select _id from BillWiseOutstanding where PartyID=? and companyId=? and VoucherType=? and AppID=?", new String[]{String.valueOf(partyId), getCompanyId(),vchType,String.valueOf(appId)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                billId  = cursor.getInt(0);
            }
            cursor.close();
        }
        double retVal = 0;
        // Sums the party's rows stored before the bill (smaller _id). Example: rows 5 (-100) and 8
        // (-50) before a bill at 9 give -150. SUM over nothing is NULL, which getDouble reads as
        // 0.0. getOutstandingThroughBill uses <= to include the bill itself.
        cursor = db.rawQuery("Select SUM(AMOUNT) from BillWiseOutstanding where PartyID=? and companyId=? and _id<?", new String[]{String.valueOf(partyId), getCompanyId(),String.valueOf(billId)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                retVal = cursor.getDouble(0);
            }
            cursor.close();
        }
        return retVal;
    }

    public String getCashDrawer() {
        // Missing or blank CashDrawer reads as "No".
        String cashDr= getAppSetting("CashDrawer");
        if (cashDr.isEmpty()){
            cashDr="No";
        }
        return cashDr;
    }

    public String getSecondScreen() {
        // Same "No" fallback for the SecondScreen setting.
        String cashDr= getAppSetting("SecondScreen");
        if (cashDr.isEmpty()){
            cashDr="No";
        }
        return cashDr;
    }


    public String getCustomerId()  {
        // Raw CustID app setting, "" when unset; the getters below return their keys the same way.
        return getAppSetting("CustID");
    }

    public String getCustomerUrl()  {
        return getAppSetting("CustomerUrl");
    }

    public String getGodown()  {
        return getAppSetting("Godown");
    }
    public String getIsAdmin() {
        return getAppSetting("IsAdmin");
    }
    public String getPrinter()  {
        return getAppSetting("Printer");
    }
    public String getPrinterAddress()  {
        return getAppSetting("PrinterAddress");
    }
    public String getPrinterCommType()  {
        // Missing or blank PrinterCommType reads as "NA".
        String ptype= getAppSetting("PrinterCommType");
        if (ptype.isEmpty()){
            ptype="NA";
        }
        return ptype;
    }
    public String getPrinterUsbAddress()  {
        return getAppSetting("PrinterUSBAddress");
    }


    /**
     * Maps SALES, ORDER, COMBINE and SALESRETURN to their master tables. Any other voucherType keeps tbl
     * as "X" and returns defaultStamp.
     */
    public String getLastTimeStamp(String voucherType,String defaultStamp) {
        String tbl = "X";
        switch(voucherType){
            case "SALES":
                tbl = "SalesMaster";
                break;
            case "ORDER":
                tbl = "SalesOrderMaster";
                break;
            case "COMBINE":
                tbl = "CombinedEntryMaster";
                break;
            case "SALESRETURN":
                tbl = "SalesReturnMaster";
        }
        String lastStamp = defaultStamp;

        if (!tbl.trim().isEmpty() && !tbl.trim().equals("X")) {
            // With MAX(_id) as the only aggregate, SQLite takes the bare TimeStampValue column
            // from the row holding that maximum, so this reads the newest voucher's stamp. No rows
            // for the company gives no group and defaultStamp is kept.
            String query = "SELECT MAX(_id),TimeStampValue FROM " + tbl + " WHERE CompanyId=?"+
                    " GROUP BY CompanyId";
            Cursor cursor = db.rawQuery(query, new String[]{getCompanyId()});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToPosition(0);
                    lastStamp = cursor.getString(1).trim();
                }
                cursor.close();
            }
        }
        return lastStamp;
    }

    /**
     * date must be in 'YYYY-MM-DD' form to equal DATE(VoucherDate). Only the current AppUser's
     * vouchers count. An unknown voucherType or no matching vouchers gives 0.
     */
    public double getSalesAmountByDate(String voucherType, String date) {
        Cursor cursor = null;
        switch (voucherType) {
            case "SALES":
                cursor = db.rawQuery("SELECT SUM(VoucherAmount) FROM SalesMaster WHERE CompanyId=? AND DATE(VoucherDate)=? and UserId=?", new String[]{getCompanyId(), date,getAppUser()});
                break;
            case "ORDER":
                cursor = db.rawQuery("SELECT SUM(VoucherAmount) FROM SalesOrderMaster WHERE CompanyId=? AND DATE(VoucherDate)=? and UserId=?", new String[]{getCompanyId(), date,getAppUser()});
                break;
            case "RECEIPT":
                cursor = db.rawQuery("SELECT SUM(VoucherAmount) FROM ReceiptMaster WHERE CompanyId=? AND DATE(VoucherDate)=? and UserId=?", new String[]{getCompanyId(), date,getAppUser()});
                break;
            case "SALESRETURN":
                cursor = db.rawQuery("SELECT SUM(VoucherAmount) FROM SalesReturnMaster WHERE CompanyId=? AND DATE(VoucherDate)=? and UserId=?", new String[]{getCompanyId(), date,getAppUser()});
                break;
        }
        // SUM over no matching rows is NULL, which getDouble reads as 0, so a day with no vouchers
        // returns 0 like an unknown type.
        double retVal=0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                retVal  = cursor.getDouble(0);
            }
            cursor.close();
        }
        return retVal;
    }

    public int getItemCountByDate(String voucherType, String date) {
        Cursor cursor = null;
        // Handles SALES, ORDER and SALESRETURN; any other type, RECEIPT included, leaves the
        // cursor null and returns 0. date must be in the form DATE(VoucherDate) produces.
        switch (voucherType) {
            case "SALES":
                cursor = db.rawQuery("SELECT SUM(ItemCount) FROM SalesMaster WHERE CompanyId=? AND DATE(VoucherDate)=? and UserId=?", new String[]{getCompanyId(), date,getAppUser()});
                break;
            case "ORDER":
                cursor = db.rawQuery("SELECT SUM(ItemCount) FROM SalesOrderMaster WHERE CompanyId=? AND DATE(VoucherDate)=? and UserId=?", new String[]{getCompanyId(), date,getAppUser()});
                break;
            case "SALESRETURN":
                cursor = db.rawQuery("SELECT SUM(ItemCount) FROM SalesReturnMaster WHERE CompanyId=? AND DATE(VoucherDate)=? and UserId=?", new String[]{getCompanyId(), date,getAppUser()});
                break;
        }
        int retVal=0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                retVal  = cursor.getInt(0);
            }
            cursor.close();
        }
        return retVal;
    }

    public int getCountByDate(String voucherType, String date) {
        Cursor cursor = null;
        // Counts vouchers of the current user on that date; COUNT yields 0 rather than NULL when
        // none match.
        switch (voucherType) {
            case "SALES":
                cursor = db.rawQuery("SELECT COUNT(_id) FROM SalesMaster WHERE CompanyId=? AND DATE(VoucherDate)=? and UserId=?", new String[]{getCompanyId(), date,getAppUser()});
                break;
            case "ORDER":
                cursor = db.rawQuery("SELECT COUNT(_id) FROM SalesOrderMaster WHERE CompanyId=? AND DATE(VoucherDate)=? and UserId=?", new String[]{getCompanyId(), date,getAppUser()});
                break;
            case "RECEIPT":
                cursor = db.rawQuery("SELECT COUNT(_id) FROM ReceiptMaster WHERE CompanyId=? AND DATE(VoucherDate)=? and UserId=?", new String[]{getCompanyId(), date,getAppUser()});
                break;
            case "SALESRETURN":
                cursor = db.rawQuery("SELECT COUNT(_id) FROM SalesReturnMaster WHERE CompanyId=? AND DATE(VoucherDate)=? and UserId=?", new String[]{getCompanyId(), date,getAppUser()});
                break;
        }
        int retVal=0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                retVal  = cursor.getInt(0);
            }
            cursor.close();
        }
        return retVal;
    }

    public String getDeviceServerId() {
        // Raw DeviceServerId app setting, "" when never saved.
        return getAppSetting("DeviceServerId");
    }

    public double getOutstandingSum(int partyId,String partyName) {
        // Three cases: partyId 0 named "Cash" returns 0 with no query; partyId 0 with another
        // non-empty name sums by the Party name column instead of the id; partyId 0 with an empty
        // name sums rows whose id is 0. The id query always runs first and is replaced in the name
        // case. A NULL sum reads as 0.
        if (partyId == 0 && partyName.equals("Cash"))
            return 0;
        String qString  = "SELECT SUM(AMOUNT) From BillWiseOutstanding where  PArtyID=? and CompanyID=?";
        Cursor cursor = null;
        double retVal = 0;

        cursor = db.rawQuery(qString, new String[]{String.valueOf(partyId), getCompanyId()});
        if (partyId == 0 && !partyName.isEmpty()){
            qString  = "SELECT SUM(AMOUNT) From BillWiseOutstanding where  Party=? and CompanyID=?";
            if (cursor != null) {
                cursor.close();
            }
            cursor = db.rawQuery(qString, new String[]{partyName, getCompanyId()});
        }

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                retVal  = cursor.getDouble(0);
            }
            cursor.close();
        }
        return retVal;
    }

    public void cleanBillWiseDetails(int companyId) {
        // Order matters: the rows with status 1 from the previous rebuild are deleted first, so
        // running this twice does not duplicate them, and rows with any other status are kept.
        // Every OutstandingDetails row of the company is then copied in with status 1, MID 0,
        // RefIdIn 0 and a fixed RefInVoucher label. A detail row whose master is missing still
        // inserts, with a NULL PartyId and VchDate, because of the LEFT JOIN.
        db.execSQL("Delete From BillWiseDetails Where status=1 and CompanyId=?",new String[]{String.valueOf(companyId)});
        db.execSQL("Insert into BillWiseDetails " +
                "(companyId,MID,PartyId,BDate,BName,BillBalance,RefIdIn,RefInVoucher,status,VchDate,ServerODID,BillAmt) " +
                "SELECT od.CompanyId,0 as MID,om.PartyId as PartyId,BDate,BName,FINBAL as BillBalance,0 as RefIdIn,'TALLY' as RefInVoucher,1 as status,om.DTE as VchDate,od.ID,od.OP " +
                "FROM OutstandingDetails od LEFT JOIN OutstandingMaster om ON od.LID=om.ID and od.companyId=om.companyId  WHERE od.companyId=?",new String[]{String.valueOf(companyId)});
    }

    public boolean hasReceiptBill(int partyId, String billName) {
        // True when the receipt cart already holds the bill name for this party in the current
        // company.
        String query = "Select 1 from ReceiptBillCart WHERE CompanyId=? and LID=? AND BName=? ";
        boolean bValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId(),String.valueOf(partyId),billName});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                bValue = true;
            }
            cursor.close();
        }
        return bValue;
    }

    public String getDatabaseNow() {
        // SQLite's datetime() gives the current UTC time as "YYYY-MM-DD HH:MM:SS", not the
        // device's local time.
        String query = "Select datetime()";
        String sDate="";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                sDate = cursor.getString(0);
            }
            cursor.close();
        }
        return sDate;
    }
    public String getDateOf(String sDate) {
        // DATE() normalises the input to "YYYY-MM-DD" and returns NULL for text it cannot parse,
        // so this may return null; a null sDate becomes the text "null" and also gives NULL.
        String query = "SELECT DATE(?)";
        String retVal="";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(sDate)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                retVal = cursor.getString(0);
            }
            cursor.close();
        }
        return retVal;
    }

    // Start date for order-to-sales sync, derived from SOSSyncDaysMode/SOSSyncDaysValue.
    public String getSosSyncStartDate() {
        Cursor cursor = db.rawQuery("SELECT '1900-01-01"+" 00:00:00.000"+"'", null);
        if (cursor != null) {
            cursor.close();
        }
        String rString = "1900-01-01";
        // Picks the start date from SOSSyncDaysMode with SOSSyncDaysValue as N; an unknown mode
        // falls back to the default start.
        String sosSyncDaysMode = (settings.get("SOSSyncDaysMode").toString().trim());
        switch(sosSyncDaysMode){
            case "DAYS":
                // DAYS: today minus N days at midnight; N=7 gives the date a week ago with "
                // 00:00:00.000" appended.
                cursor = db.rawQuery("SELECT date('now', '-"+settings.get("SOSSyncDaysValue")+" days')||' 00:00:00.000'",null);
                break;
            case "WEEKLY":
                // WEEKLY: 'weekday 0' moves forward to the coming Sunday (or stays when today is
                // Sunday), then N*7 days are taken off. On a Wednesday with N=2 that is +4-14,
                // i.e. the Sunday ten days back. N is parsed as an integer, so non-integer text
                // throws NumberFormatException.
                cursor = db.rawQuery("SELECT date('now', 'weekday 0', '-"+ (Integer.parseInt(settings.get("SOSSyncDaysValue").toString())*7) +" days')||' 00:00:00.000'",null);
                break;
            case "MONTHLY":
                // MONTHLY: first day of the current month moved back N months; N=0 gives the first
                // of this month.
                cursor = db.rawQuery("SELECT date('now','start of month','-"+settings.get("SOSSyncDaysValue")+" month','0 day')||' 00:00:00.000'",null);
                break;
            case "YEARLY":
                // YEARLY: first day of the current year moved back N years.
                cursor = db.rawQuery("SELECT date('now', 'start of year', '-"+settings.get("SOSSyncDaysValue")+" years')||' 00:00:00.000'",null);
                break;
            case "CUSTOM":
                // CUSTOM: the stored value is used verbatim as the date text, so it must already
                // be in "YYYY-MM-DD" form.
                cursor = db.rawQuery("SELECT '"+settings.get("SOSSyncDaysValue")+" 00:00:00.000'",null);
                break;
            default:
                cursor = db.rawQuery("SELECT '1900-01-01"+" 00:00:00.000"+"'",null);
                break;
        }
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rString = cursor.getString(0).trim();
            }
            cursor.close();
        }
        return rString;
    }

    public int getVoucherNumber(String voucherType) {
        int rValue = 0;
        // COLLATE NOCASE applies to the Godown comparison only, so godown names match ignoring
        // case while VoucherType must match exactly. Returns the CNo of the current company,
        // godown and financial year, 0 when there is no row.
        String query = "Select CNo From VoucherTypeMaster Where CompanyId=? AND Godown=?  COLLATE NOCASE AND "+
                "VoucherType=? And FinId=?";
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId(), getGodown(),voucherType,String.valueOf(getFinId())});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getInt(0);
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasVoucherType(String voucherType) {
        // Same match as getVoucherNumber (company, godown ignoring case, FinId, type), reporting
        // only whether a row exists.
        String query = "Select 1 from VoucherTypeMaster WHERE companyId=? AND godown=? COLLATE NOCASE AND FinId=? and VoucherType=?";
        boolean bValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId(), getGodown(),String.valueOf(getFinId()),voucherType});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                bValue = true;
            }
            cursor.close();
        }
        return bValue;
    }

    public boolean hasVoucherTypeForCompany(String voucherType,int companyId) {
        // Takes the company explicitly and uses that company's FinId, but still the current Godown
        // app setting.
        String query = "Select 1 From VoucherTypeMaster Where CompanyId=? AND Godown=?  COLLATE NOCASE AND "+
                "VoucherType=? AND FinId=?";
        boolean bValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(companyId), getGodown(), voucherType,String.valueOf(getFinIdForCompany(companyId))});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                bValue = true;
            }
            cursor.close();
        }
        return bValue;
    }

    public boolean hasVoucherTypeGodown(String voucherType,int companyId,String godown) {
        // Like hasVoucherTypeForCompany but with the godown given by the caller instead of the app
        // setting.
        String query = "Select 1 From VoucherTypeMaster Where CompanyId=? AND Godown=?  COLLATE NOCASE AND "+
                "VoucherType=? AND FinId=?";
        boolean bValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(companyId), godown, voucherType,String.valueOf(getFinIdForCompany(companyId))});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                bValue = true;
            }
            cursor.close();
        }
        return bValue;
    }

    public boolean hasVoucherTypeFin(String voucherType) {
        // Same test as hasVoucherType with the arguments in another order; both use the current
        // company, godown and FinId.
        String query = "Select 1 From VoucherTypeMaster Where CompanyId=? AND Godown=?  COLLATE NOCASE AND "+
                "VoucherType=? AND FinId=?";
        boolean bValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId(), getGodown(), voucherType,String.valueOf(getFinId())});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                bValue = true;
            }
            cursor.close();
        }
        return bValue;
    }

    /**
     * For SALES and ORDER, a cType of "B2C" switches to the B2C voucher type. An unknown voucherType
     * looks up the empty type name. Unlike the voucher number lookups, FinId is not part of the
     * match.
     */
    public String getVoucherDeclaration(String voucherType,String cType) {
        String rString = "";
        String voucherName = "";
        switch (voucherType) {
            case "SALES":{
                voucherName = cType.equals("B2C") ? "SALESB2C" : "SALES";
            }
            break;
            case "ORDER":{
                voucherName = cType.equals("B2C") ? "ORDERB2C" : "ORDER";
            }
            break;
            case "SALESRETURN":{
                voucherName = "SALESRETURN";
            }
            break;
            case "RECEIPT":{
                voucherName = "RECEIPT";
            }
            break;
            case "DELIVERYNOTE":{
                voucherName = "DELIVERYNOTE";
            }
            break;
            default:{
                voucherName = "";
                break;
            }
        }
        Cursor cursor = db.rawQuery("Select Declaration From VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND VoucherType=?",
                new String[]{getCompanyId(), getGodown(), voucherName});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rString = cursor.getString(0).trim();
            }
            cursor.close();
        }
        return rString;
    }

    /**
     * True only when id equals the company's highest _id for that voucher type. A table with no
     * rows gives 0, so an id of 0 matches it. An unknown voucherType gives false.
     */
    public boolean isLastVoucherId(String voucherType, int id) {
        String query;
        switch (voucherType) {
            case "PRODUCTION":
                query = "SELECT ifnull(MAX(_id),0) FROM ProductionMaster WHERE CompanyId=?";
                break;
            case "PURCHASE":
                query = "SELECT ifnull(MAX(_id),0) FROM PurchaseMaster WHERE CompanyId=?";
                break;
            case "DELIVERYNOTE":
                query = "SELECT ifnull(MAX(_id),0) FROM DeliveryNoteMaster WHERE CompanyId=?";
                break;
            case "PAYMENT":
                query = "SELECT ifnull(MAX(_id),0) FROM PaymentMaster WHERE CompanyId=?";
                break;
            case "ORDER":
                query = "SELECT ifnull(MAX(_id),0) FROM SalesOrderMaster WHERE CompanyId=?";
                break;
            case "SALES":
                query = "SELECT ifnull(MAX(_id),0) FROM SalesMaster WHERE CompanyId=?";
                break;
            case "SALESRETURN":
                query = "SELECT ifnull(MAX(_id),0) FROM SalesReturnMaster WHERE CompanyId=?";
                break;
            case "RECEIPT":
                query = "SELECT ifnull(MAX(_id),0) FROM ReceiptMaster WHERE CompanyId=?";
                break;
            default:
                query = "";
                break;
        }
        boolean rValue = false;
        if (query.length() > 0) {
            Cursor cursor = db.rawQuery(query, new String[]{getCompanyId()});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToPosition(0);
                    rValue = cursor.getInt(0) == id;
                }
                cursor.close();
            }
        }
        return rValue;
    }

    /**
     * A tiny offset is added before rounding, so a value stored just below a half rounds up. For
     * example, 2.675 is held as 2.67499999..., and rounding to 2 places gives 2.68 instead of
     * 2.67. value is spliced in as Java's double text, which may use exponent form such as
     * 1.0E-5, and SQLite accepts that form. A SELECT without FROM always returns one row.
     */
    public double roundValue(double value,int decCount) {
        double rValue = 0;
        // value and decCount are written into the SQL text, so decCount must be a plain integer;
        // the result is read as a double.
        Cursor cursor = db.rawQuery("Select round("+value+"+0.00000000000009,"+decCount+") value", null);
        if (cursor != null) {
            cursor.moveToPosition(0);
            rValue = cursor.getDouble(0);
            cursor.close();
        }
        return rValue;
    }

    public int getDaysToExpiry() {
        // Adding 1 makes the expiry day itself count as one day left: ExpDate today gives 1,
        // yesterday 0, tomorrow 2. getInt drops any fraction, so an ExpDate carrying a time of day
        // such as noon gives 1.5 and reads as 1. Only the first Registration row is used.
        String query = "Select JULIANDAY(ExpDate) - JULIANDAY(date())+1 AS date_difference from Registration";
        int rValue = 0;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getInt(0);
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasVisit(int visitId) {
        // Existence check on VisitManagement by VisitId, active or not.
        String query = "SELECT * FROM VisitManagement WHERE VisitId=?";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(visitId)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasTrip(int tripId) {
        // Existence check on TripManagement by TripId, active or not.
        String query = "SELECT * FROM TripManagement WHERE TripId=?";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(tripId)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public Cursor getActiveTripCursor() {
        // Returns the open cursor only when an active trip exists, positioned before the first
        // row; the caller must close it. With no active trip the cursor is closed here and null is
        // returned.
        String query = "SELECT * FROM  TripManagement WHERE Active=?";
        Cursor rCursor = null;
        Cursor cursor = db.rawQuery(query, new String[]{"1"});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rCursor = cursor;
            }else{
                cursor.close();
            }
        }
        return rCursor;
    }

    public Cursor getActiveVisitCursor() {
        // Same contract as getActiveTripCursor for VisitManagement: an open non-empty cursor for
        // the caller to close, or null.
        String query = "SELECT * FROM  VisitManagement WHERE Active=?";
        Cursor rCursor = null;
        Cursor cursor = db.rawQuery(query, new String[]{"1"});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rCursor = cursor;
            }else{
                cursor.close();
            }
        }
        return rCursor;
    }

    public int getVisitId() {
        // Column 1 of the first active visit row, 0 when no visit is active; the visit helpers
        // below build on this id.
        Cursor cursor=getActiveVisitCursor();
        int rValue=0;
        if (cursor !=null){
            if (cursor.getCount()>0){
                cursor.moveToFirst();
                rValue = cursor.getInt(1);
            }
            cursor.close();
        }
        return rValue;
    }

    public String getVisitDate() {
        Cursor cursor=getActiveVisitCursor();
        String rValue="";
        if (cursor !=null){
            if (cursor.getCount()>0){
                cursor.moveToFirst();
                // Keeps the text before the first space of column 7, so "date time" becomes just
                // the date part.
                rValue = cursor.getString(7).split(" ")[0];
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean isVisitOverdue(String visitStartTime,int allowed) {
        // Days are the given time minus the active visit's CheckInTime in Julian days, rounded to
        // the nearest whole day; 2.6 days rounds to 3, which exceeds an allowed value of 2. With
        // no active visit there is no row and the result is false.
        String daysQ = "Select ROUND((JULIANDAY(?) - JULIANDAY(CheckInTime))) AS Days From VisitManagement where Active=?";
        boolean overDue= false;
        Cursor cursor = db.rawQuery(daysQ, new String[]{String.valueOf(visitStartTime), "1"});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                if (cursor.getInt(0)>allowed){
                    overDue = true;
                }
            }
            cursor.close();
        }
        return overDue;
    }

    /**
     * Any voucherType not listed is treated as sales. VisitId!=0 excludes vouchers with no visit, so
     * with no active visit the count is 0.
     */
    public int getVisitVoucherCount(String voucherType) {
        String tbl;
        switch (voucherType) {
            case "PAYMENT":
                tbl = "PaymentMaster";
                break;
            case "ORDER":
                tbl = "SalesOrderMaster";
                break;
            case "SALESRETURN":
                tbl = "SalesReturnMaster";
                break;
            case "RECEIPT":
                tbl = "ReceiptMaster";
                break;
            default:
                tbl = "SalesMaster";
                break;
        }
        // The query computes both the count and the sum; this method returns the count and
        // getVisitVoucherAmount returns the sum from the same query.
        String query = "SELECT Count(1) as Count,SUM(VoucherAmount) as ValueAmt FROM " + tbl
                + " WHERE VisitId=? and VisitId!=0 and CompanyId=?";
        int rValue = 0;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(getVisitId()), getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getInt(0);
            }
            cursor.close();
        }
        return rValue;
    }

    public double getVisitVoucherAmount(String voucherType) {
        String tbl;
        switch (voucherType) {
            case "PAYMENT":
                tbl = "PaymentMaster";
                break;
            case "ORDER":
                tbl = "SalesOrderMaster";
                break;
            case "SALESRETURN":
                tbl = "SalesReturnMaster";
                break;
            case "RECEIPT":
                tbl = "ReceiptMaster";
                break;
            default:
                tbl = "SalesMaster";
                break;
        }
        String query = "SELECT Count(1) as Count,SUM(VoucherAmount) as ValueAmt FROM " + tbl
                + " WHERE VisitId=? and VisitId!=0 and CompanyId=?";
        double rValue = 0;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(getVisitId()), getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getDouble(1);
            }
            cursor.close();
        }
        return rValue;
    }

    public int getVisitCategoryId() {
        // Maps the active visit's PurposeOfVisit to the category's ServerID through FilterCode;
        // ifnull turns a missing category into 0. No active visit gives no row and 0.
        String DQ ="SELECT ifnull(adv.ServerID,0) as ServerID FROM VisitManagement vm "+
                "LEFT JOIN  AdditionalVisitCategoryMaster  adv "+
                "ON CompanyId=? and vm.PurposeOfVisit=adv.FilterCode "+
                "WHERE Active=1 and VisitId=?";
        Cursor cursor=db.rawQuery(DQ,new String[]{getCompanyId(),String.valueOf(getVisitId())});
        int rValue=0;
        if (cursor !=null){
            if (cursor.getCount()>0){
                cursor.moveToPosition(0);
                rValue = cursor.getInt(0);
            }
            cursor.close();
        }
        return rValue;
    }

    public String getPurposeOfVisit() {
        // ifnull and the Java default both give "REGULAR", covering a NULL purpose and a missing
        // active visit.
        String DQ ="SELECT ifnull(vm.PurposeOfVisit,'REGULAR') as PurposeOfVisit FROM VISITMANAGEMENT vm "+
                "WHERE Active=1 and VisitId=?";
        Cursor cursor=db.rawQuery(DQ,new String[]{String.valueOf(getVisitId())});
        String rValue="REGULAR";
        if (cursor !=null){
            if (cursor.getCount()>0){
                cursor.moveToPosition(0);
                rValue = cursor.getString(0).trim();
            }
            cursor.close();
        }
        return rValue;
    }

    public String getTripDate() {
        Cursor cursor=getActiveTripCursor();
        String rValue="";
        if (cursor !=null){
            if (cursor.getCount()>0){
                cursor.moveToFirst();
                // Date part of column 7 of the active trip, "" with no active trip.
                rValue = cursor.getString(7).split(" ")[0];
            }
            cursor.close();
        }
        return rValue;
    }

    public int getVisitLedgerId() {
        Cursor cursor=getActiveVisitCursor();
        int rValue=0;
        if (cursor !=null){
            if (cursor.getCount()>0){
                cursor.moveToFirst();
                // Column 4 of the active visit row by position, 0 with no active visit;
                // getVisitLedgerName reads column 5.
                rValue = cursor.getInt(4);
            }
            cursor.close();
        }
        return rValue;
    }

    public int getActiveTripId() {
        Cursor cursor=getActiveTripCursor();
        int rValue=0;
        if (cursor !=null){
            if (cursor.getCount()>0){
                cursor.moveToFirst();
                // Column 1 of the active trip, 0 when none; the location tracking methods key
                // their rows by this id.
                rValue = cursor.getInt(1);
            }
            cursor.close();
        }
        return rValue;
    }

    public int getTripId() {
        // Same result as getActiveTripId, but queries the table directly instead of going through
        // getActiveTripCursor.
        Cursor cursor=db.rawQuery("Select * From TripManagement WHERE Active=1",null);
        int rValue=0;
        if (cursor !=null){
            if (cursor.getCount()>0){
                cursor.moveToPosition(0);
                rValue = cursor.getInt(1);
            }
            cursor.close();
        }
        return rValue;
    }

    public String getVisitLedgerName() {
        Cursor cursor=getActiveVisitCursor();
        String rValue="";
        if (cursor !=null){
            if (cursor.getCount()>0){
                cursor.moveToFirst();
                rValue = cursor.getString(5);
            }
            cursor.close();
        }
        return rValue;
    }

    public String getTripGodown() {
        // The Godown app setting is the fallback; an active trip's godown replaces it, and a NULL
        // godown on that row is returned as null.
        String storedGodown= getAppSetting("Godown");
        Cursor cursor=db.rawQuery("Select godown From TripManagement WHERE Active=1",null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                storedGodown = cursor.getString(0);
            }
            cursor.close();
        }
        return storedGodown;
    }

    public boolean hasLocationTracking() {
        // Looks at every row with Status 0, across all trips.
        String query = "SELECT count(*) FROM LocationTrackingMaster Where Status=0";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            // count(*) always gives one row: the count itself tells whether points are pending.
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                rValue = true;
            }
            cursor.close();
        }
        return rValue;
    }

    public int getNextLocationTrackingId() {
        // Highest _id within the active trip plus one, 1 for a trip with no points. With no active
        // trip the TripId used is 0.
        String query = "SELECT ifnull(MAX(_id),0)+1 FROM LocationTrackingMaster Where TripId=?";
        int rValue = 0;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(getActiveTripId())});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getInt(0);
            }
            cursor.close();
        }
        return rValue;
    }

    public LocationInfo getLastTrackedLocation() {
        LocationInfo info = new LocationInfo();
        // The inner SELECT finds the newest point of the active trip by _id; the outer one reads
        // its coordinates and time. The trip id is looked up twice, once per placeholder.
        Cursor cursor = db.rawQuery("Select latitude,longitude,TrackTime FROM LocationTrackingMaster Where _id=(Select  MAX(_id) FROM  LocationTrackingMaster WHERE TripId=?) AND TripId=?",
                new String[]{String.valueOf(getActiveTripId()), String.valueOf(getActiveTripId())});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            // Only a found point sets status and location; with none the LocationInfo is returned
            // as freshly constructed. The string passed to Location is just a provider label.
            info.status = "Yes";
            info.location = new Location("PREVIOUS");
            info.location.setLatitude(cursor.getDouble(0));
            info.location.setLongitude(cursor.getDouble(1));
            info.trackTime = cursor.getString(2).trim();
        }
        if (cursor != null) {
            cursor.close();
        }
        return info;
    }

    public String getPartyMobile(int partyId) {
        String rValue="";
        // Trimmed Mob of the party in the current company, "" when the party is missing.
        String q = "Select Mob from PartyMaster WHERE ID=? and CompanyId=?";
        Cursor cursor = db.rawQuery(q, new String[]{String.valueOf(partyId),getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getString(0).trim();
            }
            cursor.close();
        }
        return rValue;
    }

    public String getEmailFromTable(String tableName,int id) {
        String rValue="";
        // tableName is concatenated into the SQL and must name a table with Email, _id and
        // CompanyId columns.
        String q = "SELECT Email FROM "+tableName+" WHERE _id=? AND CompanyId=?";
        Cursor cursor = db.rawQuery(q, new String[]{String.valueOf(id),getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getString(0).trim();
            }
            cursor.close();
        }
        return rValue;
    }

    public Cursor getRegistrationCursor()  {
        // Open cursor over all Registration rows; the caller must close it. The getters below read
        // the first row by column position.
        String rQuery = "Select * from Registration";
        return db.rawQuery(rQuery, null);
    }

    public String getRegistrationField4()  {
        Cursor cursor=getRegistrationCursor();
        String rValue="";
        if (cursor !=null){
            if (cursor.getCount()>0){
                cursor.moveToPosition(0);
                // Column 4 of the first Registration row, trimmed; "" with no registration.
                rValue = cursor.getString(4).trim();
            }
            cursor.close();
        }
        return rValue;
    }

    public String getApplicationPermissions()  {
        Cursor cursor=getRegistrationCursor();
        String rValue="";
        if (cursor !=null){
            if (cursor.getCount()>0){
                cursor.moveToPosition(0);
                // Column 6 of the first Registration row, trimmed.
                rValue = cursor.getString(6).trim();
            }
            cursor.close();
        }
        return rValue;
    }

    public String getCustomerName()  {
        Cursor cursor=getRegistrationCursor();
        String rValue="";
        if (cursor !=null){
            if (cursor.getCount()>0){
                cursor.moveToPosition(0);
                // Column 1 of the first Registration row, untrimmed and possibly null.
                rValue = cursor.getString(1);
            }
            cursor.close();
        }
        return rValue;
    }

    public String getAppUrl()  {
        Cursor cursor=getRegistrationCursor();
        String rValue="";
        if (cursor !=null){
            if (cursor.getCount()>0){
                cursor.moveToPosition(0);
                // Column 2 of the first Registration row, trimmed.
                rValue = cursor.getString(2).trim();
            }
            cursor.close();
        }
        return rValue;
    }

    public int getRegistrationId()  {
        Cursor cursor=getRegistrationCursor();
        int rValue = 0;
        if (cursor !=null){
            if (cursor.getCount()>0){
                cursor.moveToPosition(0);
                // Column 0 of the first Registration row, 0 when none.
                rValue = cursor.getInt(0);
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean isRplInPrint() {
        return (settings.get("RPLInPrint").toString().trim()).equals("Yes");
    }

    public int getTearGapTop() {
        String q = getAppSetting("TearGapTop");
        // Missing key gives 0; any other text must be an integer or parseInt throws
        // NumberFormatException. getTearGapBottom works the same way.
        return (!q.trim().isEmpty())?Integer.parseInt(q):0;
    }

    public int getTearGapBottom() {
        String q = getAppSetting("TearGapBottom");
        return (!q.trim().isEmpty())?Integer.parseInt(q):0;
    }
    public int getLedgerGroupId() {
        String q = getAppSetting("LedgerGroupID").trim();
        // Blank setting parses as 0; non-integer text throws NumberFormatException.
        return  Integer.parseInt((q.length()<=0)?"0":q);
    }
    public String getLedgerGroupName() {
        String q = getAppSetting("LedgerGroupName").trim();
        // A blank setting reads as "All".
        return  (q.length()<=0)?"All":q;
    }
    public String getBankDefaultFlag() {
        // Keys carry the company id, so each company keeps its own flag: company 5 reads
        // "IS_DF_Bank_5". Blank reads as "No".
        String q = getAppSetting("IS_DF_Bank_"+getCompanyId()).trim();
        return  (q.length()<=0)?"No":q;
    }

    public String getVoucherDateDefaultFlag() {
        // Per-company key as in getBankDefaultFlag; blank reads as "No".
        String q = getAppSetting("IS_DF_VCH_DATE_"+getCompanyId()).trim();
        return  (q.length()<=0)?"No":q;
    }

    public void setIsBankDefault(String value) {

        // Writes the per-company key that getBankDefaultFlag reads.
        saveAppSetting("IS_DF_Bank_"+getCompanyId(),value);
    }

    public void setBankDefault(String value) {

        // Writes the per-company key that getBankDefault reads.
        saveAppSetting("DF_Bank_"+getCompanyId(),value);
    }

    public void setIsVoucherDateDefault(String value) {
        // Writes the key getVoucherDateDefaultFlag reads.
        saveAppSetting("IS_DF_VCH_DATE_"+getCompanyId(),value);
    }

    public void setVoucherDateDefault(String value) {
        // Writes the key getVoucherDateDefault reads.
        saveAppSetting("DF_VCH_DATE_"+getCompanyId(),value);
    }

    public String getBankDefault() {
        // Per-company default bank, "" when never saved.
        String q = getAppSetting("DF_Bank_"+getCompanyId()).trim();
        return  (q.length()<=0)?"":q;
    }

    public String getVoucherDateDefault() {
        // Per-company default voucher date, "" when never saved.
        String q = getAppSetting("DF_VCH_DATE_"+getCompanyId()).trim();
        return  (q.length()<=0)?"":q;
    }

    public boolean isSewooInvoicePrintFormat2() {
        String q = getAppSetting("SEWOOINVPRINTFORMAT2").trim();
        // Blank reads as "No", so only an exact stored "Yes" gives true.
        return ((q.length()<=0)?"No":q).equals("Yes");
    }

    public void setSewooInvoicePrintFormat2(String value) {
        saveAppSetting("SEWOOINVPRINTFORMAT2",value);
    }

    public boolean isSwitchPrinter() {
        return (settings.get("SwitchPrinter").toString().trim()).equals("Yes");
    }

    public void setOpdSyncTime(String syncTime) {
        // Sync time keys join the company id and the godown, so each pair keeps its own value:
        // company 5 with godown "G1" writes "OPD_Sync_5_G1".
        saveAppSetting("OPD_Sync_"+getCompanyId()+"_"+ getGodown(),syncTime);
    }

    public void setImSyncTime(String syncTime) {
        saveAppSetting("IM_Sync_"+getCompanyId()+"_"+ getGodown(),syncTime);
    }
    public void setLmSyncTime(String syncTime) {
        saveAppSetting("LM_Sync_"+getCompanyId()+"_"+ getGodown(),syncTime);
    }

    public void saveMasterSyncTime() {
        // The date comes from the device clock in its default time zone, while the time is the
        // SyncTime setting rather than the moment of the sync. With SyncTime "09:30" it stores
        // today's date followed by " 09:30". isSyncTimeExpired compares against this value.
        String sTime = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()) + " " + getSyncTime();
        saveAppSetting("Master_Sync_"+getCompanyId()+"_"+ getGodown(),sTime);
    }

    public String getIbomSyncTime() {
        // Blank reads as the fixed start "1900-01-01 00:00:00.000", so a first sync covers
        // everything; the three getters below use the same fallback.
        String q = getAppSetting("IBOM_Sync_"+getCompanyId()+"_"+ getGodown()).trim();
        return  (q.length()<=0)?"1900-01-01 00:00:00.000":q;
    }
    public String getIpSyncTime() {
        String q = getAppSetting("IP_Sync_"+getCompanyId()+"_"+ getGodown()).trim();
        return  (q.length()<=0)?"1900-01-01 00:00:00.000":q;
    }
    public String getImSyncTime() {
        String q = getAppSetting("IM_Sync_"+getCompanyId()+"_"+ getGodown()).trim();
        return  (q.isEmpty())?"1900-01-01 00:00:00.000":q;
    }
    public String getLmSyncTime() {
        String q = getAppSetting("LM_Sync_"+getCompanyId()+"_"+ getGodown()).trim();
        return  (q.isEmpty())?"1900-01-01 00:00:00.000":q;
    }

    public String getMasterSyncTime() {
        // Returned without a fallback; isSyncTimeExpired treats "" as never synced.
        return getAppSetting("Master_Sync_"+getCompanyId()+"_"+ getGodown()).trim();
    }

    public String getOpdSyncTime() {
        // With no saved value the start comes from the SOSSyncDaysMode rule in getSosSyncStartDate
        // instead of a fixed date.
        String q = getAppSetting("OPD_Sync_"+getCompanyId()+"_"+ getGodown()).trim();
        return  (q.isEmpty())?getSosSyncStartDate():q;
    }

    public String getLastItemUpdate() {
        // With no items MAX is NULL and ifnull gives today's date from SQLite's date() without a
        // time part.
        String rQuery = "Select ifnull(MAX(UpdatedTime),DATE()) from ItemMaster Where CompanyId=?";
        String result = "2023-04-01 00:00:00";
        Cursor cursor = db.rawQuery(rQuery, new String[]{getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                result = cursor.getString(0);
            }
            cursor.close();
        }
        return result;
    }

    public String getLastPartyUpdate() {
        // Same pattern on PartyMaster.updatedOn; no parties gives today's date.
        String rQuery = "Select ifnull(MAX(updatedOn),DATE()) from PartyMaster Where CompanyId=?";
        String result = "2023-04-01 00:00:00";
        Cursor cursor = db.rawQuery(rQuery, new String[]{getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                result = cursor.getString(0);
            }
            cursor.close();
        }
        return result;
    }

    // Returns the period boundary as epoch milliseconds; 0 for an unknown period type.
    public long getEpochRange(String type,boolean prevOrCurrent) {
        long retVal=0;
        String query;
        switch(type){
            case "CURRENT":
                // Subtracting the Julian day of the Unix epoch and multiplying by 86400000
                // milliseconds per day turns a SQLite time into epoch milliseconds; CURRENT is
                // 'now' in UTC.
                query ="SELECT CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER)";
                break;
            case "WEEKLY":
                // prevOrCurrent true gives the coming Sunday (or today, when Sunday) minus 7 days,
                // false gives that Sunday; both keep the current time of day because no 'start of
                // day' is applied.
                query =(prevOrCurrent)?"SELECT CAST((julianday('now','weekday 0', '-7 days') - 2440587.5)*86400000 AS INTEGER)":
                        "SELECT CAST((julianday('now','weekday 0', '0 days') - 2440587.5)*86400000 AS INTEGER)";
                break;
            case "MONTHLY":
                // true gives midnight of the first of the month; false gives the start of next
                // month minus one day, i.e. midnight of this month's last day.
                query =(prevOrCurrent)?"SELECT CAST((julianday('now','start of month') - 2440587.5)*86400000 AS INTEGER)":
                        "SELECT CAST((julianday(julianday('now','start of month','1 month'),'-1 Days') - 2440587.5)*86400000 AS INTEGER)";
                break;
            case "YEARLY":
                // Same pattern per year: midnight of the first day of the year, or of its last
                // day.
                query =(prevOrCurrent)?"SELECT CAST((julianday('now','start of year') - 2440587.5)*86400000 AS INTEGER)":
                        "SELECT CAST((julianday(julianday('now','start of year','1 year'),'-1 Days') - 2440587.5)*86400000 AS INTEGER)";
                break;
            default:
                return 0;
        }
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                retVal  = cursor.getLong(0);
            }
            cursor.close();
        }
        return retVal;
    }

    public int getOutstandingId(int partyId) {
        int rValue = 0;
        // ID of the party's OutstandingMaster row in the current company, 0 when none.
        String query = "Select ID from OutstandingMaster WHERE CompanyId=? and PartyID=?";
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId(),String.valueOf(partyId)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getInt(0);
            }
            cursor.close();
        }
        return rValue;
    }

    /**
     * partyId is a party id, matched against OutstandingMaster.PartyID. True when that master has at
     * least one detail row.
     */
    public boolean hasOutstandingDetails(int partyId) {
        // COUNT always yields one row, so the answer rests on its value; the ifnull does not
        // change a COUNT result.
        String query = "Select  ifnull(COUNT(*),0) dCount FROM OutstandingDetails od "+
                "JOIN OutstandingMaster om ON od.LID=om.ID " +
                "WHERE om.CompanyId=? and om.PartyID=?";
        int rValue = 0;
        boolean bValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId(), String.valueOf(partyId)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getInt(0);
            }
            cursor.close();
        }
        if (rValue>0) {
            bValue = true;
        }
        return bValue;
    }

    public double getSchemeQty(int itemId, String RateUnit) {
        String query = "Select ItemID,companyId,PartyId,SUM(ConvQty) as sConvQty,SUM(AConvQty) as sAConvQty "+
                "FROM SchemeDetailsCart WHERE ItemID=? AND CompanyId=? "+
                "GROUP BY ItemID,companyId,PartyId";
        double calcVal = 0;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(itemId),getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                calcVal = !RateUnit.equals("ALT") ? cursor.getDouble(3) : cursor.getDouble(4);
            }
            cursor.close();
        }
        return calcVal;
    }

    public int getSchemeItemId(int partyId, int schemeFor) {
        // ItemId of the first scheme cart line matching party and SchemeFor, 0 when none.
        String query = "Select ItemId from SchemeDetailsCart WHERE CompanyId=? and PartyID=? AND SchemeFor=? ";
        int rValue = 0;
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId(),String.valueOf(partyId),String.valueOf(schemeFor)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getInt(0);
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasSchemeInCart(int partyId, int itemId, int schemeFor) {
        Cursor cursor;
        // 0 acts as "any" for both itemId and schemeFor, giving four query shapes. Example: itemId
        // 12 with schemeFor 0 matches any scheme line of item 12 for the party.
        if (itemId != 0) {
            if (schemeFor == 0) {
                cursor = db.rawQuery("Select 1 from SchemeDetailsCart WHERE CompanyId=? and PartyID=? AND ItemId=? ",
                        new String[]{getCompanyId(), String.valueOf(partyId), String.valueOf(itemId)});
            } else {
                cursor = db.rawQuery("Select 1 from SchemeDetailsCart WHERE CompanyId=? and PartyID=? AND ItemId=? AND SchemeFor=?",
                        new String[]{getCompanyId(), String.valueOf(partyId), String.valueOf(itemId), String.valueOf(schemeFor)});
            }
        } else if (schemeFor == 0) {
            cursor = db.rawQuery("Select 1 from SchemeDetailsCart WHERE CompanyId=? and PartyID=? ",
                    new String[]{getCompanyId(), String.valueOf(partyId)});
        } else {
            cursor = db.rawQuery("Select 1 from SchemeDetailsCart WHERE CompanyId=? and PartyID=? AND SchemeFor=?",
                    new String[]{getCompanyId(), String.valueOf(partyId), String.valueOf(schemeFor)});
        }
        boolean bValue = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                bValue = true;
            }
            cursor.close();
        }
        return bValue;
    }

    // Orders use the order-level stock columns, other vouchers the closing stock.
    public boolean hasApplicableScheme(String voucherType) {
        String stockQty;
        String altStockQty;
        if (voucherType.equals("ORDER")) {
            stockQty = "ifnull(ims.MLSTKQty,0)";
            altStockQty = "ifnull(ims.AMLSTKQty,0)";
        } else {
            stockQty = "ifnull(ims.CLQty,0)";
            altStockQty = "ifnull(ims.ACLQty,0)";
        }
        // Only whether any row comes back is used: a row exists for each cart line of an item
        // marked SchemeApplicable 'Yes' whose ConvQty reaches the item's SchemeQty. The stock and
        // applied-quantity columns are computed but not read; for example ConvQty 25, SchemeQty
        // 10, ItemDiscQty 1 gives a SchemeAppliedQty of 2 after the INTEGER cast.
        String query = "Select 0 as _id,ic.itemID,ic.ConvQty,ic.FConvQty,ic.AConvQty,ic.AFConvQty,im3.FirstUnit,im3.SecondUnit,im.SchemeApplicable,im.ItemDiscount,im.SchemeQty,im.SchemeUnit,im.ItemDiscQty,im.ItemDiscUnit,CAST((ic.ConvQty/im.SchemeQty*im.ItemDiscQty) as INTEGER) SchemeAppliedQty,im2.ItemName,("
                + stockQty + "-ifnull(ic2.ConvQty,0)-ifnull(sdc.sConvQty,0)) as CLQTY,(" + altStockQty
                + "-ifnull(ic2.AConvQty,0)-ifnull(sdc.sAConvQty,0)) as ACLQTY from ItemMaster im JOIN ItemDetailsCart ic on im.companyId=ic.companyId and im.ID=ic.ItemID and ic.ConvQty>=im.SchemeQty LEFT JOIN ItemMaster im2 on  im2.companyId=ic.companyId and im2.ID=im.ItemDiscount and ic.ConvQty>=im2.SchemeQty LEFT JOIN ItemMasterStock ims on im.companyId=ims.companyId and im.ItemDiscount=ims.ItemID LEFT JOIN ItemDetailsCart ic2 on ims.companyId=ic2.companyId and ims.ItemID=ic2.ItemID LEFT JOIN (Select ItemID,companyId,PartyId,SUM(ConvQty) as sConvQty,SUM(AConvQty) as sAConvQty FROM SchemeDetailsCart GROUP BY ItemID,companyId,PartyId) as sdc on im.companyId=sdc.companyId and im.ItemDiscount=sdc.ItemID LEFT JOIN ItemMaster im3 on im.companyId=im3.companyId and im.ItemDiscount=im3.ID WHERE im.SchemeApplicable='Yes' and im.companyId=?";
        boolean bValue = false;
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                bValue = true;
            }
            cursor.close();
        }
        return bValue;
    }

    public int getIntFromExpression(String expression){
        int intValue =0;
        // The caller's text is run as written after "Select ", so "1+2" returns 3; the first
        // column of the first row is read as int, and 0 is returned when there is no row.
        String query = "Select "+expression;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                intValue = cursor.getInt(0);
            }
            cursor.close();
        }
        return intValue;
    }

    public void incrementPrintCount(String voucherType, int id) {
        String tbl = "NA";
        switch(voucherType){
            case "ORDER":
                tbl = "SalesOrderMaster";
                break;
            case "SALES":
                tbl = "SalesMaster";
                break;
            case "RECEIPT":
                tbl = "ReceiptMaster";
                break;
            case "SALESRETURN":
                tbl = "SalesReturnMaster";
                break;
            case "PAYMENT":
                tbl = "PaymentMaster";
                break;
        }
        // ifnull lets a NULL PrintCount become 1 on the first print; getPrintCount(voucherType,
        // id) reads the value back.
        if (tbl.trim().length() > 0) {
            String Q = "UPDATE "+tbl+" SET PrintCount=ifnull(PrintCount,0)+1 WHERE CompanyID=? and _id=?";
            db.execSQL(Q,new String[]{getCompanyId(), String.valueOf(id)});
        }
    }

    public String getDiscountSlab(int partyId, String partyName, double baseQty) {
        // FromValue 0 means no lower bound and ToValue 0 no upper bound; the lower bound is
        // inclusive and the upper exclusive. With slabs 0 to 100 and 100 to 500, a baseQty of 100
        // falls in the second. Only slabs whose ApplicableDate is today or earlier count, and the
        // first matching row wins.
        String query = "SELECT DiscountValue FROM PartyDiscountSlabDetails WHERE CompanyId=? AND LID=? " +
                " and (FromValue=0 or FromValue <=?) And (ToValue=0 Or ToValue >?) " +
                " AND DATE(ApplicableDate)<=DATE()";
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId(), String.valueOf(partyId), String.valueOf(baseQty), String.valueOf(baseQty)});
        String rValue = "";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getString(0).trim();
            }
            cursor.close();
        }
        return rValue;
    }

    /**
     * Reads the discount entered for the item on the party's newest voucher, the one with the
     * highest _id. partyId is the party id. SALES reads sales, and any other voucherType reads sales
     * orders.
     */
    public double getEnteredDiscount(int itemId,int partyId,String voucherType) {
        String query;
        switch(voucherType){
            case "SALES":
                query = "SELECT EnteredDisc from SalesDetails WHERE MID in (Select MAX(_id) FROM SalesMaster WHERE PartyID=? and CompanyId=?) AND ItemID=?";
                break;
            default:
                query = "SELECT EnteredDisc from SalesOrderDetails WHERE MID in (Select MAX(_id) FROM SalesOrderMaster WHERE PartyID=? and CompanyId=?) AND ItemID=?";
                break;
        }
        double rValue = 0;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(partyId), getCompanyId(), String.valueOf(itemId)});
        if (cursor != null) {
            // An item not on the party's newest voucher gives no row and 0.
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getDouble(0);
            }
            cursor.close();
        }
        return rValue;
    }

    public String getPartyByAlias(String partyAlias) {
        // Exact Alias match in the current company; the trimmed Party name, "" when not found.
        String query = "SELECT Party FROM PartyMaster WHERE Alias=? AND CompanyId=?";
        String cTypeId ="";

        Cursor cursor = db.rawQuery(query, new String[]{partyAlias, getCompanyId()});

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                cTypeId = cursor.getString(0).trim();
            }
            cursor.close();
        }
        return cTypeId;
    }

    public int getPartyIdByAlias(String partyAlias) {
        // Same alias match returning the party ID, 0 when not found.
        String query = "SELECT ID FROM PartyMaster WHERE Alias=? AND CompanyId=?";
        int cTypeId =0;

        Cursor cursor = db.rawQuery(query, new String[]{partyAlias, getCompanyId()});

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                cTypeId = cursor.getInt(0);
            }
            cursor.close();
        }
        return cTypeId;
    }

    public double getOutstandingThroughBill(int partyId, String vchType, int appId) {
        int billId = 0;
        Cursor cursor = db.rawQuery("Select _id from BillWiseOutstanding where PartyID=? and companyId=? and VoucherType=? and AppID=?", new String[]{String.valueOf(partyId), getCompanyId(),vchType,String.valueOf(appId)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                billId  = cursor.getInt(0);
            }
            cursor.close();
        }
        double retVal = 0;
        // Unlike getOutstandingBeforeBill, <= includes the bill's own row. Example: rows 5 (-100),
        // 8 (-50) and the bill at 9 (-20) give -170.
        cursor = db.rawQuery("Select SUM(AMOUNT) from BillWiseOutstanding where PartyID=? and companyId=? and _id<=?", new String[]{String.valueOf(partyId), getCompanyId(),String.valueOf(billId)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                retVal = cursor.getDouble(0);
            }
            cursor.close();
        }
        return retVal;
    }

    public double getReceiptCollectionNegative(int partyId) {
        // Sums only selected cart lines with negative collection amounts, so the result is 0 or
        // below.
        String Q = "Select ifnull(SUM(CollectionAmt),0) FROM ReceiptBillCart WHERE CompanyId=? and LID=? and CollectionAmt<0 and selectStatus=1";
        double rValue = 0;
        Cursor cursor = db.rawQuery(Q, new String[]{getCompanyId(), String.valueOf(partyId)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getDouble(0);
            }
            cursor.close();
        }
        return rValue;
    }

    public double getReceiptCollectionRounded(int partyId) {
        // Sums every selected line for the party, adds the same tiny offset as roundValue and
        // rounds to the currency decimals, which are written into the SQL text.
        String Q = "Select ROUND(ifnull(SUM(CollectionAmt),0)+0.00000000000009,"+getCurrencyDecimals()+") from ReceiptBillCart WHERE CompanyId=? and LID=? and selectStatus=1";
        double rValue = 0;
        Cursor cursor = db.rawQuery(Q, new String[]{getCompanyId(), String.valueOf(partyId)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getDouble(0);
            }
            cursor.close();
        }
        return rValue;
    }

    public int getStateId(String stateName,int countryId) {
        int intValue = 0;
        // Matches both the exact state name and the country; 0 when none.
        String q = "SELECT _id FROM State WHERE stateName=? and countryId=?";
        Cursor cursor = db.rawQuery(q, new String[]{stateName,String.valueOf(countryId)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                intValue = cursor.getInt(0);
            }
            cursor.close();
        }
        return intValue;
    }

    public String getStateCode(String stateName) {
        String rCode="";
        // Matches on the state name alone with no country filter, so the first matching row wins
        // when two countries share a name.
        String q = "SELECT stateCode FROM State WHERE stateName=?";
        Cursor cursor = db.rawQuery(q, new String[]{stateName});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            rCode = cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return rCode;
    }

    public String getCountryName() {
        // Name of the country linked to the current company through CompanyMaster.CountryId, ""
        // when none.
        String query = "Select countryName from countryMaster WHERE _id in(Select CountryId from CompanyMaster WHERE CompanyId=?)";
        Cursor cursor = db.rawQuery(query,new String[]{getCompanyId()});
        String currencyName="";
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            currencyName=cursor.getString(0);
        }
        return currencyName;
    }

    public String getStateName() {
        // The company's state name through CompanyMaster.StateId; isPartyStateValid compares party
        // states against this value.
        String query = "Select StateName from State WHERE _id in(Select StateId from CompanyMaster WHERE CompanyId=?)";
        Cursor cursor = db.rawQuery(query,new String[]{getCompanyId()});
        String currencyName="";
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            currencyName=cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return currencyName;
    }

    public int getCountryId(String countryName) {
        int intValue = 0;
        // Exact country name match; 0 when none.
        String q = "SELECT countryId FROM countryMaster WHERE countryName=?";
        Cursor cursor = db.rawQuery(q, new String[]{countryName});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                intValue = cursor.getInt(0);
            }
            cursor.close();
        }
        return intValue;
    }

    public String getMainCurrency() {
        // mainCurrency of the company's country, "" when none.
        String query = "Select mainCurrency from countryMaster WHERE _id in(Select CountryId from CompanyMaster WHERE CompanyId=?)";
        Cursor cursor = db.rawQuery(query,new String[]{getCompanyId()});
        String currencyName="";
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            currencyName=cursor.getString(0);
        }
        return currencyName;
    }

    public String getDecimalCurrency() {
        // decimalCurrency of the company's country, "" when none.
        String query = "Select decimalCurrency from countryMaster WHERE _id in(Select CountryId from CompanyMaster WHERE CompanyId=?)";
        Cursor cursor = db.rawQuery(query,new String[]{getCompanyId()});
        String currencyName="";
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            currencyName=cursor.getString(0);
        }
        return currencyName;
    }

    public int getCurrencyDecimals() {
        String query = "Select currencyNOD from countryMaster WHERE _id in(Select CountryId from CompanyMaster WHERE CompanyId=?)";
        Cursor cursor = db.rawQuery(query,new String[]{getCompanyId()});
        // Defaults to 2 decimals when the company's country is not found; the minimum-rate and
        // receipt rounding queries splice this number into their SQL.
        int decimals = 2;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            decimals=cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return decimals;
    }

    public int getCurrencyDecimalsFor(int companyId) {
        String query = "Select currencyNOD from countryMaster WHERE _id in(Select CountryId from CompanyMaster WHERE CompanyId=?)";
        Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(companyId)});
        // Same lookup for an explicit company, also defaulting to 2.
        int decimals = 2;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            decimals=cursor.getInt(0);
        }
        return decimals;
    }

    public int getFinId() {
        // ifnull maps a NULL FinId to 0; a missing company row also gives 0, and the voucher type
        // lookups then match FinId 0.
        String query = "Select ifnull(FinId,0) From CompanyMaster Where companyId=? ";
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId()});
        int rValue = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getInt(0);

            }
            cursor.close();
        }
        return rValue;
    }
    public int getFinIdForCompany(int companyId) {
        String query = "Select ifnull(FinId,0) From CompanyMaster Where companyId=? ";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(companyId)});
        int rValue = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue = cursor.getInt(0);

            }
            cursor.close();
        }
        return rValue;
    }

    /**
     * panLength > 0 selects the WithPAN rate, and anything else selects WithoutPAN. The first active TCS
     * row is used, and 0 is returned when there is none.
     */
    public double getTcsRate(int panLength) {
        String query = "SELECT ValueAs,WithPAN,WithoutPAN FROM TCSMaster WHERE CompanyId=? AND TCS=? AND Active=?";
        Cursor cursor = db.rawQuery(query, new String[]{getCompanyId(),"Yes","1"});
        double rate=0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rate = (panLength >0)?cursor.getDouble(1):cursor.getDouble(2);
            }
            cursor.close();
        }
        return rate;
    }

    /**
     * The named types map to their master tables. Any other voucherType is counted in
     * BillWiseOutstanding by VoucherType, so it must match that column's values exactly. Only the
     * current company's Status 0 rows from the current AppUser count.
     */
    public int getPendingCount(String voucherType) {
        Cursor cursor = null;
        // Every branch adds the current company and user filter; the default branch also needs
        // VoucherType to match, so an unknown type simply counts 0.
        switch (voucherType) {
            case "ORDER":
                cursor = db.rawQuery("SELECT COUNT(_id) FROM SalesOrderMaster WHERE CompanyId=? AND Status=0 and UserId=?", new String[]{getCompanyId(),getAppUser()});
                break;
            case "PRODUCTION":
                cursor = db.rawQuery("SELECT COUNT(_id) FROM ProductionMaster WHERE CompanyId=? AND Status=0 and UserId=?", new String[]{getCompanyId(),getAppUser()});
                break;
            case "DELIVERYNOTE":
                cursor = db.rawQuery("SELECT COUNT(_id) FROM DeliveryNoteMaster WHERE CompanyId=? AND Status=0 and UserId=?", new String[]{getCompanyId(),getAppUser()});
                break;
            case "PHYSICALSTOCK":
                cursor = db.rawQuery("SELECT COUNT(_id) FROM PhysicalStockMaster WHERE CompanyId=? AND Status=0 and UserId=?", new String[]{getCompanyId(),getAppUser()});
                break;
            case "STOCKREQUEST":
                cursor = db.rawQuery("SELECT COUNT(_id) FROM StockRequestMaster WHERE CompanyId=? AND Status=0 and UserId=?", new String[]{getCompanyId(),getAppUser()});
                break;
            case "STOCKTRANSFER":
                cursor = db.rawQuery("SELECT COUNT(_id) FROM StockTransferMaster WHERE CompanyId=? AND Status=0 and UserId=?", new String[]{getCompanyId(),getAppUser()});
                break;
            case "GRN/GRV":
                cursor = db.rawQuery("SELECT COUNT(_id) FROM GoodsReceiveNoteMaster WHERE CompanyId=? AND Status=0 and UserId=?", new String[]{getCompanyId(),getAppUser()});
                break;
            default:
                cursor = db.rawQuery("SELECT COUNT(_id) FROM BillWiseOutstanding WHERE CompanyId=? AND VoucherType=? AND Status=0 and UserId=?", new String[]{getCompanyId(),voucherType,getAppUser()});
                break;

        }

        int retVal=0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                retVal  = cursor.getInt(0);
            }
            cursor.close();
        }
        return retVal;
    }

    public boolean isEstPrintFromReport() {
        // Plain settings form; throws when the key is missing.
        return (settings.get("EstPrintFromReport").toString().trim()).equals("Yes");
    }

    public boolean hasGodownStock(int itemId) {
        // Counts the item's stock rows in the current godown, matching the godown name ignoring
        // case; hasItemGodownStock gives the same answer through an existence check.
        String query = "SELECT COUNT(*) FROM ItemMasterStock WHERE CompanyId=? and ItemID=? AND godown=? COLLATE NOCASE ";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query,new String[]{getCompanyId(),String.valueOf(itemId),getGodown()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                rValue= cursor.getInt(0) > 0;
            }
            cursor.close();
        }
        return rValue;
    }

    public boolean hasItemGodownStock(int itemId) {
        // Existence test with the same match as hasGodownStock.
        String query = "SELECT 1 From ItemMasterStock where  ItemID=? and CompanyId=? AND godown=? COLLATE NOCASE ";
        boolean rValue = false;
        Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(itemId),getCompanyId(),getGodown()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                rValue= true;
            }
            cursor.close();
        }
        return rValue;
    }

    public String[] runQueryFirstColumn(String sQuery) {
        int columnCount = 0;
        int recordCount = 0;
        // The caller's SQL is run unchanged with no arguments; the first column of each row is
        // collected in order, and no rows give an empty array.
        Cursor cursor = db.rawQuery(sQuery,null);
        recordCount = cursor.getCount();
        columnCount = cursor.getColumnCount();
        String[] result = new String[recordCount];

        cursor.moveToFirst();
        for (int i=0;i<recordCount;i++){
            result[i]=cursor.getString(0);
            cursor.moveToNext();
        }
        cursor.close();
        return  (result);
    }

    // ---------------------------------------------------------------------------------------------
    // Methods the screens call that had no counterpart under another name. Each reads the same
    // tables and settings as the getters above.
    // ---------------------------------------------------------------------------------------------

    // --- Registration / licence ---

    /**
     * The device code sent as AndroidCode with Android_MPOS_ActivationNew: the AndroidID app
     * setting that MainActivity and AppLogin store from the device details. "" when never saved.
     */
    public String getAndroidCode() {
        return getAppSetting("AndroidID");
    }

    /**
     * Address of the registration server (Mpos_registration.aspx) kept in the RegistrationApiUrl
     * app setting. "" when never saved, and the Registration screen then uses its built-in host.
     */
    public String getRegistrationApiUrl() {
        return getAppSetting("RegistrationApiUrl");
    }

    // --- Device defaults ---

    /**
     * The Country and State app settings that MainActivity seeds on a fresh install (India,
     * Kerala). CompanyCreation and CreateNewParty start their pickers from them. "" when unset.
     */
    public String getDefaultCountry() {
        return getAppSetting("Country");
    }

    public String getDefaultState() {
        return getAppSetting("State");
    }

    // --- Trips and visits ---

    /**
     * CheckInTime of the active visit as stored (VisitManagement column 7, date and time), "" with
     * no active visit. getVisitDate keeps only its date part.
     */
    public String getVisitTime() {
        Cursor cursor = getActiveVisitCursor();
        String rValue = "";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The column can be NULL, so it is checked before trim instead of passing null to
                // trim.
                rValue = cursor.getString(7) == null ? "" : cursor.getString(7).trim();
            }
            cursor.close();
        }
        return rValue;
    }

    /**
     * startTime of the active trip as stored (TripManagement column 7), "" with no active trip.
     */
    public String getStartDateTime() {
        Cursor cursor = getActiveTripCursor();
        String rValue = "";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Same null guard as getVisitTime; unlike getTripDate the full stored text is
                // kept.
                rValue = cursor.getString(7) == null ? "" : cursor.getString(7).trim();
            }
            cursor.close();
        }
        return rValue;
    }

    // --- Company settings ---

    /**
     * CommonSettings SRQtySettings, loaded with the others but read by no other getter. "Yes"
     * keeps the return list from adding back the quantities already saved in the return.
     */
    public boolean isReturnStockAdjustDisabled() {
        // Plain settings form: throws when the map lacks SRQtySettings, and only an exact "Yes"
        // gives true.
        return (settings.get("SRQtySettings").toString().trim()).equals("Yes");
    }

    // --- Switches kept as app settings ---
    // These switches have no column in CommonSettings or CompanyMaster. Like IsSMASNARRATION and
    // SEWOOINVPRINTFORMAT2 they are read from AppSettings, and a missing key reads as "No" (or ""
    // / 0), so the screens take their plain path until the key is saved.

    public boolean isSaQrEnabled() {
        // getAppSetting already trims, so only the exact text "Yes" enables it; a missing key
        // gives "" and false. The next four switches read their keys the same way.
        return getAppSetting("SAQRInPrint").equals("Yes");
    }

    public boolean isVchTypeBySalesMode() {
        return getAppSetting("VchTypeBySalesMode").equals("Yes");
    }

    public boolean isCartQueryOptionEnabled() {
        return getAppSetting("CartQueryOption").equals("Yes");
    }

    public boolean isEmailRequestEnabled() {
        return getAppSetting("EmailRequest").equals("Yes");
    }

    public boolean isSalesModeGrouped() {
        return getAppSetting("SalesModeGrouped").equals("Yes");
    }

    /**
     * "Yes" sends a cash sale from SalesActivity to its report screen for printing.
     */
    public String getIPLSettings() {
        String rValue = getAppSetting("IPLSettings");
        // Missing or blank setting reads as "No".
        return rValue.isEmpty() ? "No" : rValue;
    }

    /**
     * 0 (also when unset) returns from OtherVisitActivity to HomeActivity; any other value just
     * closes the screen.
     */
    public int getBackNavigationMode() {
        String q = getAppSetting("BackNavigationMode");
        // A missing key parses as 0; any other stored text must be an integer or parseInt throws
        // NumberFormatException.
        return Integer.parseInt(q.isEmpty() ? "0" : q);
    }

    /**
     * Text put at the end of the ledger-created SMS.
     */
    public String getSmsSignature() {
        // Raw SMSSignature setting, "" when never saved.
        return getAppSetting("SMSSignature");
    }

    // --- Payment gateway (SalesPaymentModeSelectionActivity) ---

    public String getPaymentMid() {
        // Raw PaymentMID setting, "" when unset; the two getters below read PaymentMKey and
        // PaymentTXNType the same way.
        return getAppSetting("PaymentMID");
    }

    public String getPaymentMKey() {
        return getAppSetting("PaymentMKey");
    }

    public String getPaymentTxnType() {
        return getAppSetting("PaymentTXNType");
    }
}
