/*
 * Collects SQL statements for the CommonSettings table as public static strings. One CREATE
 * statement builds the table with its full column list, and one ALTER TABLE ... ADD COLUMN
 * statement exists per setting column. Because the CREATE uses IF NOT EXISTS, it does nothing on a
 * table that already exists, so an older table gains later columns only through the matching ALTER
 * strings. The strings share no state and can run in any order among themselves, but the CREATE
 * must have run first so the ALTERs have a table to change. Nothing here executes SQL; the strings
 * are only built and exposed.
 */
package app.db.schema;

/**
 * Has no instance state and no methods, and every member is a static String, so callers read the
 * fields directly without constructing the class. The order of the field declarations has no
 * effect, since each ALTER string stands alone and the CREATE string sits among them.
 */
public class CommonSettingsMigrations {
    /**
     * Each ALTER string adds exactly one column, so each can run, or fail, on its own. Rows
     * already in the table take the DEFAULT when the column is added; an existing settings row
     * reads 'No' for SalesmanNamePrint as soon as this runs. The database rejects this statement
     * as a duplicate column on a table that already has the column, such as one freshly made by
     * the CREATE string, so whatever runs these must tolerate that error or check for the column
     * first.
     */
    public static String salesmanNamePrintColumn = "ALTER TABLE CommonSettings ADD COLUMN SalesmanNamePrint VARCHAR DEFAULT 'No'";
    public static String xfSingleEntryViewColumn = "ALTER TABLE CommonSettings ADD COLUMN XFSingleEntryView VARCHAR DEFAULT 'No'";
    public static String amtInWordsPrintColumn = "ALTER TABLE CommonSettings ADD COLUMN AMTInWordsPrint VARCHAR DEFAULT 'No'";
    public static String orderNegStkColumn = "ALTER TABLE CommonSettings ADD COLUMN OrderNegSTK VARCHAR DEFAULT 'No'";
    public static String refInRecPrintColumn = "ALTER TABLE CommonSettings ADD COLUMN RefInRecPrint VARCHAR DEFAULT 'No'";
    public static String overDueDaysBlockingColumn = "ALTER TABLE CommonSettings ADD COLUMN OverDueDaysBlocking VARCHAR DEFAULT 'No'";
    public static String limitPrintCountColumn = "ALTER TABLE CommonSettings ADD COLUMN LimitPrintCount VARCHAR DEFAULT 'No'";
    public static String creditLimitBlockingColumn = "ALTER TABLE CommonSettings ADD COLUMN CreditLimitBlocking VARCHAR DEFAULT 'No'";
    /**
     * PrintCount is an INTEGER defaulting to the number 0, not the text 'No', so the table mixes
     * Yes/No text flags with numeric settings and each column has to be read with the type it was
     * declared with.
     */
    public static String printCountColumn = "ALTER TABLE CommonSettings ADD COLUMN PrintCount INTEGER DEFAULT 0";
    public static String overDueNoOfBillsBlockingColumn = "ALTER TABLE CommonSettings ADD COLUMN OverDueNoOfBillsBlocking VARCHAR DEFAULT 'No'";
    public static String switchPrinterColumn = "ALTER TABLE CommonSettings ADD COLUMN SwitchPrinter VARCHAR DEFAULT 'No'";
    /**
     * Migrated rows read 'No' for OverDueNoOfBillsBlocking and 0 for OverDueNoOfBills. The same
     * text-flag-plus-integer naming appears for OverDueDaysBlocking with OverDueDays, OverDueInfo
     * with OverDueInfoDays, and LimitPrintCount with PrintCount.
     */
    public static String overDueNoOfBillsColumn = "ALTER TABLE CommonSettings ADD COLUMN OverDueNoOfBills INTEGER DEFAULT 0";
    public static String estBillDateColumn = "ALTER TABLE CommonSettings ADD COLUMN EstBillDate VARCHAR DEFAULT 'No'";
    public static String allowCashSalesColumn = "ALTER TABLE CommonSettings ADD COLUMN AllowCashSales VARCHAR DEFAULT 'No'";
    public static String estBillNoColumn = "ALTER TABLE CommonSettings ADD COLUMN EstBillNo VARCHAR DEFAULT 'No'";
    public static String billBlockInSalesColumn = "ALTER TABLE CommonSettings ADD COLUMN BillBlockInSales VARCHAR DEFAULT 'No'";
    public static String multMainLocColumn = "ALTER TABLE CommonSettings ADD COLUMN MultMainLoc VARCHAR DEFAULT 'No'";
    public static String billBlockInOrderColumn = "ALTER TABLE CommonSettings ADD COLUMN BillBlockInOrder VARCHAR DEFAULT 'No'";
    public static String uaeBtPrintFormatColumn = "ALTER TABLE CommonSettings ADD COLUMN UAEBTPrintFormat VARCHAR DEFAULT 'No'";
    public static String hideTaxPercColumn = "ALTER TABLE CommonSettings ADD COLUMN HideTAXPerc VARCHAR DEFAULT 'No'";
    public static String logoInPrintColumn = "ALTER TABLE CommonSettings ADD COLUMN LogoInPrint VARCHAR DEFAULT 'No'";
    public static String eListWithIncRateColumn = "ALTER TABLE CommonSettings ADD COLUMN EListWithIncRate VARCHAR DEFAULT 'No'";
    public static String cancelVoucherColumn = "ALTER TABLE CommonSettings ADD COLUMN CancelVoucher VARCHAR DEFAULT 'No'";
    public static String xFieldMualtuDialogColumn = "ALTER TABLE CommonSettings ADD COLUMN XFieldMUALTUDialog VARCHAR DEFAULT 'No'";
    public static String crDrRefInReceiptColumn = "ALTER TABLE CommonSettings ADD COLUMN CrDrRefInReceipt VARCHAR DEFAULT 'No'";
    public static String xFieldInPrintColumn = "ALTER TABLE CommonSettings ADD COLUMN XFieldInPrint VARCHAR DEFAULT 'No'";
    public static String referenceInCNoteColumn = "ALTER TABLE CommonSettings ADD COLUMN ReferenceInCNote VARCHAR DEFAULT 'No'";
    /**
     * Label columns such as XField1Label and XField2Label default to an empty string instead of
     * 'No', so existing rows start with no label text rather than a flag value.
     */
    public static String xField1LabelColumn = "ALTER TABLE CommonSettings ADD COLUMN XField1Label VARCHAR DEFAULT ''";
    public static String newSaleInReferenceColumn = "ALTER TABLE CommonSettings ADD COLUMN NewSaleInReference VARCHAR DEFAULT 'No'";
    public static String xField2LabelColumn = "ALTER TABLE CommonSettings ADD COLUMN XField2Label VARCHAR DEFAULT ''";
    public static String freeItemSchemeColumn = "ALTER TABLE CommonSettings ADD COLUMN FreeItemScheme VARCHAR DEFAULT 'No'";
    public static String categoryFilterColumn = "ALTER TABLE CommonSettings ADD COLUMN CategoryFilter DEFAULT 'No'";
    /**
     * Only four text flags default to 'Yes' instead of 'No': ItemStockWithValue,
     * EstPrintWithCustDetails, ClosingRate and MRPInPrint. Existing rows therefore start at 'Yes'
     * for these four once migrated.
     */
    public static String itemStockWithValueColumn = "ALTER TABLE CommonSettings ADD COLUMN ItemStockWithValue VARCHAR DEFAULT 'Yes'";
    public static String multipleCategoryFilterColumn = "ALTER TABLE CommonSettings ADD COLUMN MultipleCategoryFilter VARCHAR DEFAULT 'No'";
    public static String syncTimeControlColumn = "ALTER TABLE CommonSettings ADD COLUMN SyncTimeControl VARCHAR DEFAULT 'No'";
    public static String categoryAsGroupColumn = "ALTER TABLE CommonSettings ADD COLUMN CategoryAsGroup VARCHAR DEFAULT 'No'";
    public static String syncTimeColumn = "ALTER TABLE CommonSettings ADD COLUMN SyncTime VARCHAR DEFAULT ''";
    public static String estPrintWithCustDetailsColumn = "ALTER TABLE CommonSettings ADD COLUMN EstPrintWithCustDetails DEFAULT 'Yes'";
    public static String billBlockingColumn = "ALTER TABLE CommonSettings ADD COLUMN BillBlocking VARCHAR DEFAULT 'No'";
    public static String estPrintLabelColumn = "ALTER TABLE CommonSettings ADD COLUMN EstPrintLabel VARCHAR DEFAULT ''";
    public static String overDueDaysColumn = "ALTER TABLE CommonSettings ADD COLUMN OverDueDays INTEGER DEFAULT 0";
    public static String estPrintFromReportColumn = "ALTER TABLE CommonSettings ADD COLUMN EstPrintFromReport VARCHAR DEFAULT 'No'";
    public static String barcodeSettingsColumn = "ALTER TABLE CommonSettings ADD COLUMN BarcodeSettings VARCHAR DEFAULT 'No'";
    public static String showItemAliasColumn = "ALTER TABLE CommonSettings ADD COLUMN ShowItemAlias VARCHAR DEFAULT 'No'";
    /**
     * These integer columns all default to 0: ItemBarLength, BarStartNo and BarQtyLength, the
     * ItemBarStart/ItemBarEnd, BarQtyStart/BarQtyEnd and UPriceStart/UPriceEnd pairs, and
     * BarcodeLength. After migration, every one of them reads 0 until a value is written, with
     * both ends of each pair at 0.
     */
    public static String itemBarLengthColumn = "ALTER TABLE CommonSettings ADD COLUMN ItemBarLength INTEGER DEFAULT 0";
    public static String showItemCodeColumn = "ALTER TABLE CommonSettings ADD COLUMN ShowItemCode VARCHAR DEFAULT 'No'";
    public static String barStartNoColumn = "ALTER TABLE CommonSettings ADD COLUMN BarStartNo INTEGER DEFAULT 0";
    public static String syncMenuColumn = "ALTER TABLE CommonSettings ADD COLUMN SyncMenu VARCHAR DEFAULT 'No'";
    public static String barQtyLengthColumn = "ALTER TABLE CommonSettings ADD COLUMN BarQtyLength INTEGER DEFAULT 0";
    /**
     * TimeStamp, SalesTimeStamp, SOTimeStamp and SRTimeStamp are declared VARCHAR with the text
     * default 'No', not a date or time type. Migrated rows hold the text 'No' in all four.
     */
    public static String timeStampColumn = "ALTER TABLE CommonSettings ADD COLUMN TimeStamp VARCHAR DEFAULT 'No'";
    public static String itemBarStartColumn = "ALTER TABLE CommonSettings ADD COLUMN ItemBarStart INTEGER DEFAULT 0";
    public static String salesTimeStampColumn = "ALTER TABLE CommonSettings ADD COLUMN SalesTimeStamp VARCHAR DEFAULT 'No'";
    /**
     * Builds the table in one statement for a database that has none yet. It lists every column
     * the ALTER strings add, plus earlier ones such as DisplayMode and InclusiveRate that have no
     * ALTER string of their own. It declares no DEFAULT clauses, no primary key and no uniqueness.
     * The 'No', 0 and other defaults therefore apply only where a column came from an ALTER
     * string, and nothing in the schema stops two rows from sharing a CompanyID. A setting missing
     * from either this list or the ALTER strings leaves new and upgraded databases with different
     * columns.
     */
    public static String commonSettingsCreateSql = "Create Table IF NOT EXISTS CommonSettings(CompanyID INTEGER,DisplayMode VARCHAR,InclusiveRate VARCHAR,ItemWiseDiscount VARCHAR,CashSale VARCHAR,SalesVchType VARCHAR,OrderVchType VARCHAR,AdditionalDisc VARCHAR,AddDiscItemWise VARCHAR,PartyItemLastDis VARCHAR,NegativeStock VARCHAR,SRQtySettings VARCHAR,RTQty VARCHAR,RPQty VARCHAR,DQty VARCHAR,DefaultCashSale VARCHAR,SyncAlert VARCHAR,Narration VARCHAR,OutstandingInPrint VARCHAR,RPLInPrint VARCHAR,ARAdvanceAmt VARCHAR,NarrationInPrint VARCHAR,IWDiscoundPerQty VARCHAR,SOVchNoUserwise VARCHAR,IncRateInPrint VARCHAR,ExpenseToTally VARCHAR,OrderDeliveryDate VARCHAR,ChangeVchDate VARCHAR,DialogItemEntry VARCHAR,TransferNegSTK VARCHAR,A4Format INTEGER,AddDiscInReceipt VARCHAR,PrintODetailsOnly VARCHAR,TaxSummaryInPrint VARCHAR,MobileOrderToSale VARCHAR,RoundOff VARCHAR,RoundOffValue VARCHAR,EstHideKeyWord VARCHAR,EstKeyWord VARCHAR,FastPOS VARCHAR,SkipQtyEntry VARCHAR,SkipRateEntry VARCHAR,A4ShorPrOutstanding VARCHAR,LocNameInBTPrint VARCHAR,SalesLblPrint VARCHAR,SalesmanNamePrint VARCHAR,AMTInWordsPrint VARCHAR,RefInRecPrint VARCHAR,LimitPrintCount VARCHAR,PrintCount INTEGER,SwitchPrinter VARCHAR,EstBillDate VARCHAR,EstBillNo VARCHAR,MultMainLoc VARCHAR,UAEBTPrintFormat VARCHAR,LogoInPrint VARCHAR,CancelVoucher VARCHAR,CrDrRefInReceipt VARCHAR,ReferenceInCNote VARCHAR,NewSaleInReference VARCHAR,FreeItemScheme VARCHAR,ItemStockWithValue VARCHAR,SyncTimeControl VARCHAR,SyncTime VARCHAR,BillBlocking VARCHAR,OverDueDays INTEGER,BarcodeSettings VARCHAR,ItemBarLength INTEGER,BarStartNo INTEGER,BarQtyLength INTEGER,ItemBarStart INTEGER,ItemBarEnd INTEGER,BarQtyStart INTEGER,BarQtyEnd INTEGER,UPriceStart INTEGER,UPriceEnd INTEGER,hasQty VARCHAR,hasUnitPrice VARCHAR,BarcodeLength INTEGER,OverDueInfo VARCHAR,OverDueInfoDays INTEGER,ClosingRate VARCHAR,SalesRate VARCHAR,ItemMRP VARCHAR,XQtyEntry VARCHAR,XFieldUnit VARCHAR,LPONO VARCHAR,GSTDisplay VARCHAR,MultipleBarcode VARCHAR,POSCollection VARCHAR,OrderApproval VARCHAR,SealInPrint VARCHAR,UPIQRInPrint VARCHAR,SOSPartialConversion VARCHAR,SODVPartialConversion VARCHAR,MRPInPrint VARCHAR,LPODetailsInPrint VARCHAR,XFSingleEntryView VARCHAR,OrderNegSTK VARCHAR,OverDueDaysBlocking VARCHAR,CreditLimitBlocking VARCHAR,OverDueNoOfBillsBlocking VARCHAR,OverDueNoOfBills INTEGER,AllowCashSales VARCHAR,BillBlockInSales VARCHAR,BillBlockInOrder VARCHAR,HideTAXPerc VARCHAR,EListWithIncRate VARCHAR,XFieldMUALTUDialog VARCHAR,XFieldInPrint VARCHAR,XField1Label VARCHAR,XField2Label VARCHAR,CategoryFilter VARCHAR,MultipleCategoryFilter VARCHAR,CategoryAsGroup VARCHAR,EstPrintWithCustDetails VARCHAR,EstPrintLabel VARCHAR,EstPrintFromReport VARCHAR,ShowItemAlias VARCHAR,ShowItemCode VARCHAR,SyncMenu VARCHAR,TimeStamp VARCHAR,SalesTimeStamp VARCHAR,SOTimeStamp VARCHAR,SRTimeStamp VARCHAR,ReportsPeriod VARCHAR,PeriodFilter VARCHAR,AUTInTransfer VARCHAR,PrintBothRate VARCHAR,PrintGodownAddress VARCHAR,CostCenterInReceipt VARCHAR,PrintDateInBTPrinter VARCHAR,CashSaleReturn VARCHAR,DefaultCashSalesReturn VARCHAR,SOSForOnlyGodown VARCHAR,SOSSyncDaysValue VARCHAR,SOSSyncDaysMode VARCHAR);";
    public static String itemBarEndColumn = "ALTER TABLE CommonSettings ADD COLUMN ItemBarEnd INTEGER DEFAULT 0";
    public static String soTimeStampColumn = "ALTER TABLE CommonSettings ADD COLUMN SOTimeStamp VARCHAR DEFAULT 'No'";
    public static String arAdvanceAmtColumn = "ALTER TABLE CommonSettings ADD COLUMN ARAdvanceAmt VARCHAR DEFAULT 'No'";
    public static String barQtyStartColumn = "ALTER TABLE CommonSettings ADD COLUMN BarQtyStart INTEGER DEFAULT 0";
    public static String srTimeStampColumn = "ALTER TABLE CommonSettings ADD COLUMN SRTimeStamp VARCHAR DEFAULT 'No'";
    public static String narrationInPrintColumn = "ALTER TABLE CommonSettings ADD COLUMN NarrationInPrint VARCHAR DEFAULT 'No'";
    public static String barQtyEndColumn = "ALTER TABLE CommonSettings ADD COLUMN BarQtyEnd INTEGER DEFAULT 0";
    public static String reportsPeriodColumn = "ALTER TABLE CommonSettings ADD COLUMN ReportsPeriod VARCHAR DEFAULT 'No'";
    public static String iwDiscoundPerQtyColumn = "ALTER TABLE CommonSettings ADD COLUMN IWDiscoundPerQty VARCHAR DEFAULT 'No'";
    public static String uPriceStartColumn = "ALTER TABLE CommonSettings ADD COLUMN UPriceStart INTEGER DEFAULT 0";
    /**
     * PeriodFilter defaults to the text 'ALL' rather than a Yes/No value, so it is not a two-state
     * flag. SOSSyncDaysMode further down uses the same 'ALL' default.
     */
    public static String periodFilterColumn = "ALTER TABLE CommonSettings ADD COLUMN PeriodFilter VARCHAR DEFAULT 'ALL'";
    public static String soVchNoUserwiseColumn = "ALTER TABLE CommonSettings ADD COLUMN SOVchNoUserwise VARCHAR DEFAULT 'No'";
    public static String uPriceEndColumn = "ALTER TABLE CommonSettings ADD COLUMN UPriceEnd INTEGER DEFAULT 0";
    public static String autInTransferColumn = "ALTER TABLE CommonSettings ADD COLUMN AUTInTransfer VARCHAR DEFAULT 'No'";
    public static String incRateInPrintColumn = "ALTER TABLE CommonSettings ADD COLUMN IncRateInPrint VARCHAR DEFAULT 'No'";
    public static String hasQtyColumn = "ALTER TABLE CommonSettings ADD COLUMN hasQty VARCHAR DEFAULT 'No'";
    public static String printBothRateColumn = "ALTER TABLE CommonSettings ADD COLUMN PrintBothRate VARCHAR DEFAULT 'No'";
    public static String expenseToTallyColumn = "ALTER TABLE CommonSettings ADD COLUMN ExpenseToTally VARCHAR DEFAULT 'No'";
    public static String hasUnitPriceColumn = "ALTER TABLE CommonSettings ADD COLUMN hasUnitPrice VARCHAR DEFAULT 'No'";
    public static String printGodownAddressColumn = "ALTER TABLE CommonSettings ADD COLUMN PrintGodownAddress VARCHAR DEFAULT 'No'";
    public static String orderDeliveryDateColumn = "ALTER TABLE CommonSettings ADD COLUMN OrderDeliveryDate VARCHAR DEFAULT 'No'";
    public static String barcodeLengthColumn = "ALTER TABLE CommonSettings ADD COLUMN BarcodeLength INTEGER DEFAULT 0";
    public static String costCenterInReceiptColumn = "ALTER TABLE CommonSettings ADD COLUMN CostCenterInReceipt VARCHAR DEFAULT 'No'";
    public static String changeVchDateColumn = "ALTER TABLE CommonSettings ADD COLUMN ChangeVchDate VARCHAR DEFAULT 'No'";
    public static String overDueInfoColumn = "ALTER TABLE CommonSettings ADD COLUMN OverDueInfo VARCHAR DEFAULT 'No'";
    public static String printDateInBtPrinterColumn = "ALTER TABLE CommonSettings ADD COLUMN PrintDateInBTPrinter VARCHAR DEFAULT 'No'";
    public static String dialogItemEntryColumn = "ALTER TABLE CommonSettings ADD COLUMN DialogItemEntry VARCHAR DEFAULT 'No'";
    public static String overDueInfoDaysColumn = "ALTER TABLE CommonSettings ADD COLUMN OverDueInfoDays INTEGER DEFAULT 0";
    public static String cashSaleReturnColumn = "ALTER TABLE CommonSettings ADD COLUMN CashSaleReturn VARCHAR DEFAULT 'No'";
    public static String transferNegStkColumn = "ALTER TABLE CommonSettings ADD COLUMN TransferNegSTK VARCHAR DEFAULT 'No'";
    public static String closingRateColumn = "ALTER TABLE CommonSettings ADD COLUMN ClosingRate VARCHAR DEFAULT 'Yes'";
    public static String defaultCashSalesReturnColumn = "ALTER TABLE CommonSettings ADD COLUMN DefaultCashSalesReturn VARCHAR DEFAULT 'No'";
    /**
     * A4Format is an INTEGER defaulting to 1. It is the only integer column among these whose
     * default is not 0, so existing rows read 1 after migration.
     */
    public static String a4FormatColumn = "ALTER TABLE CommonSettings ADD COLUMN A4Format INTEGER DEFAULT 1";
    public static String salesRateColumn = "ALTER TABLE CommonSettings ADD COLUMN SalesRate VARCHAR DEFAULT 'No'";
    public static String sosForOnlyGodownColumn = "ALTER TABLE CommonSettings ADD COLUMN SOSForOnlyGodown VARCHAR DEFAULT 'No'";
    public static String addDiscInReceiptColumn = "ALTER TABLE CommonSettings ADD COLUMN AddDiscInReceipt VARCHAR DEFAULT 'No'";
    public static String itemMrpColumn = "ALTER TABLE CommonSettings ADD COLUMN ItemMRP VARCHAR DEFAULT 'No'";
    /**
     * SOSSyncDaysValue is VARCHAR with an empty default, so an existing row reads '' rather than
     * 0. Code that parses it as a number has to handle that empty value, since
     * Integer.parseInt("") throws NumberFormatException.
     */
    public static String sosSyncDaysValueColumn = "ALTER TABLE CommonSettings ADD COLUMN SOSSyncDaysValue VARCHAR DEFAULT ''";
    public static String printOdetailsOnlyColumn = "ALTER TABLE CommonSettings ADD COLUMN PrintODetailsOnly VARCHAR DEFAULT 'No'";
    public static String xQtyEntryColumn = "ALTER TABLE CommonSettings ADD COLUMN XQtyEntry VARCHAR DEFAULT 'No'";
    public static String sosSyncDaysModeColumn = "ALTER TABLE CommonSettings ADD COLUMN SOSSyncDaysMode VARCHAR DEFAULT 'ALL'";
    public static String taxSummaryInPrintColumn = "ALTER TABLE CommonSettings ADD COLUMN TaxSummaryInPrint VARCHAR DEFAULT 'No'";
    public static String xFieldUnitColumn = "ALTER TABLE CommonSettings ADD COLUMN XFieldUnit VARCHAR DEFAULT ''";
    public static String mobileOrderToSaleColumn = "ALTER TABLE CommonSettings ADD COLUMN MobileOrderToSale VARCHAR DEFAULT 'No'";
    public static String lponoColumn = "ALTER TABLE CommonSettings ADD COLUMN LPONO VARCHAR DEFAULT ''";
    public static String roundOffColumn = "ALTER TABLE CommonSettings ADD COLUMN RoundOff VARCHAR DEFAULT 'No'";
    public static String gstDisplayColumn = "ALTER TABLE CommonSettings ADD COLUMN GSTDisplay VARCHAR DEFAULT 'No'";
    /**
     * RoundOffValue is stored as text with the default '1.00', so it must be parsed before any
     * arithmetic; for example, Double.parseDouble("1.00") gives 1.0. Unlike the INTEGER settings,
     * it cannot be read as a number straight from the column.
     */
    public static String roundOffValueColumn = "ALTER TABLE CommonSettings ADD COLUMN RoundOffValue VARCHAR DEFAULT '1.00'";
    public static String multipleBarcodeColumn = "ALTER TABLE CommonSettings ADD COLUMN MultipleBarcode VARCHAR DEFAULT 'No'";
    public static String estHideKeyWordColumn = "ALTER TABLE CommonSettings ADD COLUMN EstHideKeyWord VARCHAR DEFAULT 'No'";
    public static String posCollectionColumn = "ALTER TABLE CommonSettings ADD COLUMN POSCollection VARCHAR DEFAULT 'No'";
    public static String estKeyWordColumn = "ALTER TABLE CommonSettings ADD COLUMN EstKeyWord VARCHAR DEFAULT ''";
    public static String orderApprovalColumn = "ALTER TABLE CommonSettings ADD COLUMN OrderApproval VARCHAR DEFAULT 'No'";
    public static String fastPosColumn = "ALTER TABLE CommonSettings ADD COLUMN FastPOS VARCHAR DEFAULT 'No'";
    public static String sealInPrintColumn = "ALTER TABLE CommonSettings ADD COLUMN SealInPrint VARCHAR DEFAULT 'No'";
    public static String skipQtyEntryColumn = "ALTER TABLE CommonSettings ADD COLUMN SkipQtyEntry VARCHAR DEFAULT 'No'";
    public static String upiQrInPrintColumn = "ALTER TABLE CommonSettings ADD COLUMN UPIQRInPrint VARCHAR DEFAULT 'No'";
    public static String skipRateEntryColumn = "ALTER TABLE CommonSettings ADD COLUMN SkipRateEntry VARCHAR DEFAULT 'No'";
    public static String sosPartialConversionColumn = "ALTER TABLE CommonSettings ADD COLUMN SOSPartialConversion VARCHAR DEFAULT 'No'";
    public static String a4ShorPrOutstandingColumn = "ALTER TABLE CommonSettings ADD COLUMN A4ShorPrOutstanding VARCHAR DEFAULT 'No'";
    public static String sodvPartialConversionColumn = "ALTER TABLE CommonSettings ADD COLUMN SODVPartialConversion VARCHAR DEFAULT 'No'";
    public static String locNameInBtPrintColumn = "ALTER TABLE CommonSettings ADD COLUMN LocNameInBTPrint VARCHAR DEFAULT 'No'";
    /**
     * MRPInPrint starts at 'Yes' on migrated rows, while the print flags around it, SealInPrint,
     * UPIQRInPrint and LPODetailsInPrint, start at 'No'.
     */
    public static String mrpInPrintColumn = "ALTER TABLE CommonSettings ADD COLUMN MRPInPrint VARCHAR DEFAULT 'Yes'";
    public static String salesLblPrintColumn = "ALTER TABLE CommonSettings ADD COLUMN SalesLblPrint VARCHAR DEFAULT 'No'";
    public static String lpoDetailsInPrintColumn = "ALTER TABLE CommonSettings ADD COLUMN LPODetailsInPrint VARCHAR DEFAULT 'No'";
}
