package com.velletec.pos.sale.printers.bpos;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import java.util.Calendar;

import printing.ThermalPrinter;

public class PrinterBPOSBT80Activity extends BaseActivity implements View.OnClickListener {
	private int ID;
	private ApplicationPermissions permissions;
	private ThermalPrinter printer;
	private TextView tvMessage;
	private String seperator = "";
	private Cursor crCompany = null;
	private int currencyNOD = 2;
	private Bitmap logoimg = null;

	/**
	 * Prints the GRN/GRV voucher whose _id is ID for the current company. It returns true even
	 * when no master row matches and nothing is printed. It returns false only when an exception
	 * occurs, after showing its text in tvMessage.
	 */
	private boolean creatGRNGRVData() {
		StringBuilder sb = new StringBuilder();
		try {
			// An empty MailingName falls back to Party. The date and time are split into
			// dd-mm-YYYY and HH:MM strings for the header.
			Cursor crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(this.ID), dbUtils.getCompanyId()});
			Cursor crStock = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?", new String[]{String.valueOf(this.ID)});
			if (crMaster != null) {
				if (crMaster.getCount() > 0) {
					sb.delete(0, sb.length());
					// crCompany must already be open with at least one row. Its fields are read by
					// column index, so the column order of its query must not change.
					this.crCompany.moveToPosition(0);
					crMaster.moveToPosition(0);
					// The logo prints only when printing is enabled, the bitmap is loaded and a
					// logo path is set. A printImage failure is only logged, so the text part of
					// the voucher still prints.
					if (dbUtils.isLogoPrintEnabled()) {
						if (this.logoimg != null) {
							if (dbUtils.getLogoPath().length() > 0) {
								try {
									this.printer.printImage(this.logoimg, 1, 384).lineFeed();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					this.printer.printText(this.crCompany.getString(3), 1, 8, 16).feedLines(1);
					if (this.crCompany.getString(4).trim().length() > 0) {
						this.printer.printText(this.crCompany.getString(4), 1, 0, 0).feedLines(1);
					}
					if (this.crCompany.getString(5).trim().length() > 0) {
						this.printer.printText(this.crCompany.getString(5), 1, 0, 0).feedLines(1);
					}
					if (this.crCompany.getString(6).trim().length() > 0) {
						this.printer.printText(this.crCompany.getString(6), 1, 0, 0).feedLines(1);
					}
					if (this.crCompany.getString(7).trim().length() > 0) {
						this.printer.printText("PIN " + this.crCompany.getString(7), 1, 0, 0).feedLines(1);
					}
					String address = "";
					// Columns 16 and 18 share one line, joined by a comma when both are non-empty.
					// For example, "A" and "B" give "A,B", one value alone prints by itself, and
					// nothing prints when both are empty.
					if (this.crCompany.getString(16).trim().length() > 0) {
						address = this.crCompany.getString(16).trim();
					} else {
						address = "";
					}
					if (this.crCompany.getString(18).trim().length() > 0){
						if(address.trim().length() > 0){
							address += "," + this.crCompany.getString(18).trim();
						}else{
							address = this.crCompany.getString(18).trim();
						}
					}
					if(address.trim().length() > 0) {
						this.printer.printText(address, 1, 0, 0).feedLines(1);
					}
					address = "";
					// Columns 8 and 9 are combined by the same rule as columns 16 and 18.
					if (this.crCompany.getString(8).trim().length() > 0) {
						address = this.crCompany.getString(8).trim();
					} else {
						address = "";
					}
					if (this.crCompany.getString(9).trim().length() > 0){
						if(address.trim().length() > 0){
							address += "," + this.crCompany.getString(9).trim();
						}else{
							address = this.crCompany.getString(9).trim();
						}
					}
					if(address.trim().length() > 0) {
						this.printer.printText(address, 1, 0, 0).feedLines(1);
					}
					if (this.crCompany.getString(10).trim().length() > 0) {
						this.printer.printText(this.crCompany.getString(10), 1, 0, 0).feedLines(1);
					}
					if (this.crCompany.getString(12).trim().length() > 0) {
						// gstTax 1 labels the number GSTIN; any other value labels it TRN.
						this.printer.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + this.crCompany.getString(12), 1, 0, 0).feedLines(1);
					}
					// The excise number prints only when EXCS is 1 and column 39 is non-empty.
					if (permissions.EXCS == 1 && this.crCompany.getString(39).trim().length() > 0) {
						this.printer.printText("EXCISE NO:" + this.crCompany.getString(39), 1, 0, 0).feedLines(1);
					}
					sb.append("\n");
					this.printer.printText("GRN/GRV",1, 0, 0).feedLines(1);
					sb.delete(0, sb.length());
					sb.append(this.seperator);
					sb.append("NO." + crMaster.getString(0) + "\n");
					// The left-padded date (24) and right-padded time (24) fill one 48-column
					// line, with the time pushed to the right edge.
					sb.append(String.format("%-24s", "DATE " + crMaster.getString(1)));
					sb.append(String.format("%24s", "TIME " + crMaster.getString(2)) + "\n");
					sb.append(this.seperator);
					sb.append(String.format("%-10s", "Customer : "));
					sb.append(crMaster.getString(3) + "\n");
					sb.append(String.format("%-15s", "No Of Items : "));
					sb.append(crStock.getCount() + "\n");
					sb.append(String.format("%-4s", "Sln"));
					sb.append(String.format("%-30s", "ItemName"));
					sb.append(String.format("%7s", "Qty"));
					sb.append(String.format("%7s", "Unit") + "\n");
					sb.append(this.seperator);
					// trim() drops the trailing newline, so feedLines alone controls the spacing
					// after the block.
					this.printer.printText(sb.toString().trim(), 0, 0, 0).feedLines(1);
					sb.delete(0, sb.length());
					for (int i = 0; i < crStock.getCount(); i++) {
						crStock.moveToPosition(i);
						// Each item takes two lines. The first holds the serial and name (4 + 44 =
						// 48 columns). The second holds 34 blanks, then Qty and Unit, so they fall
						// under the header's Qty and Unit columns (34 + 7 + 7 = 48). Padding never
						// truncates, so longer names run past the line.
						sb.append(String.format("%-4s", "" + (i + 1)));
						sb.append(String.format("%-44s", crStock.getString(1)) + "\n");
						sb.append(String.format("%34s", ""));
						sb.append(String.format("%7s", MRApplication.decimal.format(crStock.getDouble(2))));
						sb.append(String.format("%7s", crStock.getString(4).trim()) + "\n");
					}
					sb.append(this.seperator);
					this.printer.printText(sb.toString().trim(), 0, 0, 0).feedLines(1);
					sb.delete(0, sb.length());
					crStock.close();
					if (dbUtils.isNarrationPrintEnabled() && crMaster.getString(4).trim().length() > 0) {
						this.printer.feedLines(1).printText("Narration : " + crMaster.getString(4).trim(), 0, 0, 0).feedLines(1);
					}
					if (dbUtils.isPrintTimeEnabled())
						this.printer.feedLines(1).printText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()), 0, 0, 0).feedLines(1);
				}
				crMaster.close();
			}
			return true;
		} catch (Exception e) {
			this.tvMessage.setText(e.toString());
			return false;
		}
	}

	/**
	 * Prints a ledger statement from the intent extras: SERVERID (defaults to 0), DATA and LNAME.
	 * It prints nothing but still returns true when DATA is absent. Any exception is shown in
	 * tvMessage and yields false.
	 */
	private boolean creatLSDetailsData() {
		StringBuilder sb = new StringBuilder();
		try {
			int serverMId = this.getIntent().getIntExtra("SERVERID", 0);
			LedgerStatementData lData = (LedgerStatementData) this.getIntent().getSerializableExtra("DATA");
			String ledger = getIntent().getStringExtra("LNAME");
			Cursor crItems = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? ", new String[]{String.valueOf(serverMId)});
			Cursor crLedger = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? ", new String[]{String.valueOf(serverMId)});
			if (lData != null) {
				sb.delete(0, sb.length());
				this.crCompany.moveToPosition(0);
				if (dbUtils.isLogoPrintEnabled()) {
					if (this.logoimg != null) {
						if (dbUtils.getLogoPath().length() > 0) {
							try {
								this.printer.printImage(this.logoimg, 1, 384).lineFeed();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				this.printer.printText(crCompany.getString(3), 1, 8, 16).feedLines(1);
				if (this.crCompany.getString(4).trim().length() > 0) {
					this.printer.printText(this.crCompany.getString(4), 1, 0, 0).feedLines(1);
				}
				if (this.crCompany.getString(5).trim().length() > 0) {
					this.printer.printText(this.crCompany.getString(5), 1, 0, 0).feedLines(1);
				}
				if (this.crCompany.getString(6).trim().length() > 0) {
					this.printer.printText(this.crCompany.getString(6), 1, 0, 0).feedLines(1);
				}
				if (this.crCompany.getString(7).trim().length() > 0) {
					this.printer.printText("PIN " + this.crCompany.getString(7), 1, 0, 0).feedLines(1);
				}
				String address = "";
				if (this.crCompany.getString(16).trim().length() > 0) {
					address = this.crCompany.getString(16).trim();
				} else {
					address = "";
				}
				if (this.crCompany.getString(18).trim().length() > 0) {
					if (address.trim().length() > 0) {
						address += "," + this.crCompany.getString(18).trim();
					} else {
						address = this.crCompany.getString(18).trim();
					}
				}
				if (address.trim().length() > 0) {
					this.printer.printText(address, 1, 0, 0).feedLines(1);
				}
				address = "";
				if (this.crCompany.getString(8).trim().length() > 0) {
					address = this.crCompany.getString(8).trim();
				} else {
					address = "";
				}
				if (this.crCompany.getString(9).trim().length() > 0) {
					if (address.trim().length() > 0) {
						address += "," + this.crCompany.getString(9).trim();
					} else {
						address = this.crCompany.getString(9).trim();
					}
				}
				if (address.trim().length() > 0) {
					this.printer.printText(address, 1, 0, 0).feedLines(1);
				}
				if (this.crCompany.getString(10).trim().length() > 0) {
					this.printer.printText(this.crCompany.getString(10), 1, 0, 0).feedLines(1);
				}
				if (this.crCompany.getString(12).trim().length() > 0) {
					this.printer.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + this.crCompany.getString(12), 1, 0, 0).feedLines(1);
				}
				if (permissions.EXCS == 1 && this.crCompany.getString(39).trim().length() > 0) {
					this.printer.printText("EXCISE NO:" + this.crCompany.getString(39), 1, 0, 0).feedLines(1);
				}
				sb.append("LEDGER STATEMENT(" + lData.VchTypeMain + ")\n");
				this.printer.printText(sb.toString(), 1, 0, 0).feedLines(1);
				sb.delete(0, sb.length());
				sb.delete(0, sb.length());
				sb.append(this.seperator);
				sb.append(String.format("%-42s", "VCH.NO : " + lData.VchNo) + "\n");
				sb.append(String.format("%-42s", "DATE : " + lData.VchDate) + "\n");
				if (ledger.trim().length() > 0) {
					sb.append(String.format("%-42s", "Customer : " + ledger) + "\n");
				}
				sb.append(this.seperator);
				this.printer.printText(sb.toString().trim(), 0, 0, 0).feedLines(1);
				sb.delete(0, sb.length());
				// Receipt, payment and journal vouchers list ledgers; other vouchers list items
				if (lData.VchTypeMain.equals("Receipt") || lData.VchTypeMain.equals("Payment")
						|| lData.VchTypeMain.equals("Journal")) {
					sb.append(String.format("%-20s", "Ledger"));
					sb.append(String.format("%14s", "Dr"));
					sb.append(String.format("%14s", "Cr") + "\n");
				} else {
					sb.append(String.format("%-48s", "ItemName") + "\n");
					sb.append(String.format("%-12s", "Qty"));
					sb.append(String.format("%14s", "RATE"));
					sb.append(String.format("%8s", "DISC%"));
					sb.append(String.format("%14s", "TOTAL") + "\n");
				}
				sb.append(this.seperator);
				if (lData.VchTypeMain.equals("Receipt") || lData.VchTypeMain.equals("Payment")
						|| lData.VchTypeMain.equals("Journal")) {
					for (int i = 0; i < crLedger.getCount(); i++) {
						crLedger.moveToPosition(i);
						sb.append(String.format("%-20s", crLedger.getString(0).trim()));
						// The query selects CrAmount before DrAmount, so index 2 fills the Dr
						// column and index 1 fills the Cr column. The format string is built at
						// runtime: with currencyNOD 2 it becomes "%.2f", so 12.5 prints as
						// "12.50".
						sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))));
						sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedger.getDouble(1))) + "\n");
					}
					crLedger.close();
					sb.append(this.seperator);
				} else {
					double subTotal = 0;
					for (int i = 0; i < crItems.getCount(); i++) {
						crItems.moveToPosition(i);
						sb.append(String.format("%-48s", crItems.getString(1)) + "\n");
						// Qty goes through Double's default text, not currencyNOD. A quantity of 2
						// with unit "Nos" prints as "2.0Nos".
						sb.append(String.format("%-12s", "" + (crItems.getDouble(2)) + (crItems.getString(3))));
						sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crItems.getDouble(4)) + crItems.getString(5)));
						sb.append(String.format("%8s", (crItems.getDouble(6))));
						sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crItems.getDouble(7)) + "") + "\n");
						// subTotal sums only the item Amount column, so it can differ from the
						// printed Total.
						subTotal += crItems.getDouble(7);
					}
					crItems.close();
					sb.append(this.seperator);
					// Summary rows use 20 + 10 + 18 = 48 columns, matching the item lines above.
					sb.append(String.format("%-20s", "Sub Total"));
					sb.append(String.format("%10s", ":"));
					sb.append(String.format("%18s", String.format("%." + currencyNOD + "f", (subTotal))) + "\n");
					for (int i = 0; i < crLedger.getCount(); i++) {
						crLedger.moveToPosition(i);
						sb.append(String.format("%-20s", (crLedger.getString(0))));
						sb.append(String.format("%10s", ":"));
						// Each ledger line shows CrAmount, or DrAmount when CrAmount is exactly
						// zero.
						sb.append(String.format("%18s", String.format("%." + currencyNOD + "f", (crLedger.getDouble(1) == 0 ? crLedger.getDouble(2) : crLedger.getDouble(1)))) + "\n");
					}
					sb.append(String.format("%-20s", "Total"));
					sb.append(String.format("%10s", ":"));
					// Total comes from the voucher data, not from subTotal or the ledger rows. It
					// follows the same rule: CrAmount unless it is zero.
					sb.append(String.format("%18s", String.format("%." + currencyNOD + "f", (lData.CrAmount == 0 ? lData.DrAmount : lData.CrAmount))) + "\n");
					crLedger.close();
				}
				if (lData.Narration.trim().length() > 0) {
					sb.append("\n");
					sb.append("Narration : " + lData.Narration.trim() + "\n");
				}
				this.printer.printText(sb.toString().trim(), 0, 0, 0).feedLines(1);
				sb.delete(0, sb.length());
			}
			return true;
		} catch (Exception e) {
			this.tvMessage.setText(e.toString());
			return false;
		}
	}
}
