/*
 * Builds service and meter reports as A4 PDFs with iText and writes them to a servio folder inside
 * the public Downloads directory. A caller first sets the document number, then calls
 * createServiceReport or createMeterReport, which open a new Document bound to a PdfWriter and
 * attach a ReportPageEvents object. Each add method then wraps one or more tables in an indented
 * Paragraph and appends it to that shared document. closeDocument finishes the file named by
 * getOutputPath. ReportPageEvents builds the header and footer notice tables once and paints them
 * on every page, using the fonts, header colour and date format that the constructor and field
 * initialisers set up.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Log;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import valvotec.b2d.R;
import valvotec.model.Call;
import valvotec.model.FixItem;
import valvotec.model.General;
import valvotec.model.Nozzle;
import valvotec.model.Product;
import valvotec.model.Pump;
import valvotec.model.UseMaterial;

/**
 * Servis ve ölçü raporlarını PDF olarak oluşturur.
 */
public class ServiceReportBuilder {

    /**
     * The single document that every add method writes to. A create method must have opened it
     * first. A later create call closes it before replacing it, so only one report is built at a
     * time.
     */
    private Document document;  //Raporun oluşturulacağı döküman.
    /**
     * Report number placed in every generated file name. Call setDocumentNo before a create
     * method; otherwise string concatenation puts the text null into the name.
     */
    private String documentNo;
    /**
     * Path of the file last started by a create method or written by saveDocument. getOutputPath
     * hands it back so the caller can find the PDF once closeDocument has run.
     */
    private String outputPath;
    /**
     * Timestamp made only of digits (day, month, year, hours, minutes, seconds), so it adds no
     * separators or spaces to a file name.
     */
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("ddMMyyyyHHmmss", new Locale("tr"));
    /**
     * Date and time separated by exactly one space. addDateTimeTable and the page header split the
     * formatted text at that space into two parts, so the pattern must keep a single space and no
     * other.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", new Locale("tr"));
    /**
     * Target folder for every report. The constructor and saveDocument both create it when it is
     * missing, so a FileOutputStream opened inside it has a parent directory.
     */
    private String outputDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + "servio";
    /**
     * Used only by the page header to load logo drawables from the app resources.
     */
    private Context context;

    //Raporda kullanılacak yazı tipleri.
    private Font normalFont;
    /**
     * 12-point bold, used only for the two headings of the signature block.
     */
    private Font titleFont;
    /**
     * 6-point bold, used for the nozzle column headers and the measurement run labels in the pump
     * tables.
     */
    private Font smallBoldFont;
    /**
     * 8-point bold, used for captions, titles and many value cells.
     */
    private Font boldFont;
    /**
     * Same size and style as boldFont but a separate object; only the footer notice text uses it,
     * so it can be restyled without touching other cells.
     */
    private Font noticeFont;
    /**
     * Light grey fill (RGB 230, 230, 230) behind title bars and label cells.
     */
    private BaseColor headerColor;

    //Rapora eklenecek öğelerin başlık isimleri.
    private static final String[] productHeaders = new String[]{
            "NO",
            "ÜRÜN ADI",
            "SERİ NO",
            "AÇIKLAMA"};

    /**
     * Five captions for addProductTableWithSerial. Each caption fills one cell, so the count must
     * equal the five column widths declared there.
     */
    String[] serviceHeaders = new String[]{
            "NO",
            "ÜRÜN ADI",
            "SERİ NO",
            "MÜHÜR NO",
            "AÇIKLAMA"};

    /**
     * Seven captions matching the seven column widths of the material table in addMaterialTable,
     * in the same order as the cells of each material row.
     */
    private static final String[] materialHeaders = new String[]{
            "NO",
            "STOK KODU",
            "KULLANILAN MALZEME",
            "MİKTAR",
            "ÜCRET DURUMU",
            "BİRİM FİYAT",
            "TUTAR"};

    /**
     * Yapıcı method. Fontları ve rpor kaydedilecek yerin yolunu ilk burada oluşturuyoz.
     */
    public ServiceReportBuilder(Context context){
        // The folder is created up front so that the FileOutputStream opened later by a create
        // method finds its parent directory.
        File file = new File (outputDir);
        if(!file.exists()){
            file.mkdirs();
        }

        this.context = context;

        try {
            // Loads the bundled Arial font with the windows-1254 code page, which covers Turkish
            // letters such as Ş, İ and ğ. The true flag embeds the font, so readers without Arial
            // still show these letters. Every Font below derives from this one BaseFont.
            BaseFont bf_regular = BaseFont.createFont("assets/arial.ttf","windows-1254",true);
            normalFont = new Font(bf_regular, 8f, Font.NORMAL, BaseColor.BLACK);
            titleFont = new Font(bf_regular, 12f, Font.BOLD, BaseColor.BLACK);
            smallBoldFont = new Font(bf_regular, 6f, Font.BOLD, BaseColor.BLACK);
            boldFont = new Font(bf_regular, 8f, Font.BOLD, BaseColor.BLACK);
            noticeFont = new Font(bf_regular, 8f, Font.BOLD, BaseColor.BLACK);
            headerColor = new BaseColor(230, 230, 230);
        } catch (DocumentException | IOException e) {
            // On failure the exception is only printed. The fonts and headerColor keep their null
            // defaults and the constructor still returns normally.
            e.printStackTrace();
        }
    }

    /**
     * Pompa tablosunun içindeki ölçüm satırlarını oluşturmak için kullanılan method.
     * @param pdfPTable Satırların ekleneceği tablo nesnesi.
     * @param pump Ölçümlerin yapıldığı pompa nesnesi.
     * @param rowType Pompa ölçüm bilgilerinin hangi satırda kullanılacağı.
     * @param type Önceki ya da sonraki ölçüm bilgileri.
     */
    private void addPumpMeterRows(PdfPTable pdfPTable, Pump pump, String rowType, boolean type, DecimalFormat decimalFormat){

        // Appends the ten value cells that follow a row label: five for face A, then five for face
        // B. Each nozzle adds one cell, and blanks pad each face to five. For example, 3 nozzles
        // on face A and 4 on face B give 3 values, 2 blanks, 4 values and 1 blank; with the label
        // that makes the 11 cells the table expects.
        for(Nozzle nozzle : pump.getPumpFaceA().getNozzles()){

            String data = " ";
            // rowType picks the quantity (master, error or disp) and the run number 1 to 3. type
            // true reads the pre-calibration values and false the after-calibration values. An
            // unmatched rowType leaves the cell as a single space.
            switch (rowType){
                case "master1" :
                    data = (type) ? String.valueOf(nozzle.getPreCalib().getMasterBeaker1()) : String.valueOf(nozzle.getAfterCalib().getMasterBeaker1());
                    break;
                case "master2" :
                    data = (type) ? String.valueOf(nozzle.getPreCalib().getMasterBeaker2()) : String.valueOf(nozzle.getAfterCalib().getMasterBeaker2());
                    break;
                case "master3" :
                    data = (type) ? String.valueOf(nozzle.getPreCalib().getMasterBeaker3()) : String.valueOf(nozzle.getAfterCalib().getMasterBeaker3());
                    break;
                case "error1" :
                    // Fault rates go through the shared DecimalFormat, which shows two to ten
                    // decimals in the default locale's symbols; 0.5 prints with two decimals, as
                    // 0.50 or 0,50. Master and dispenser readings are printed with String.valueOf
                    // instead.
                    data = decimalFormat.format((type) ? nozzle.getPreCalib().getFaultRate1() : nozzle.getAfterCalib().getFaultRate1());
                    break;
                case "error2" :
                    data = decimalFormat.format((type) ? nozzle.getPreCalib().getFaultRate2() : nozzle.getAfterCalib().getFaultRate2());
                    break;
                case "error3" :
                    data = decimalFormat.format((type) ? nozzle.getPreCalib().getFaultRate3() : nozzle.getAfterCalib().getFaultRate3());
                    break;
                case "disp1" :
                    data = String.valueOf((type) ? nozzle.getPreCalib().getDispenser1() : nozzle.getAfterCalib().getDispenser1());

                    break;
                case "disp2" :
                    data = String.valueOf((type) ? nozzle.getPreCalib().getDispenser2() : nozzle.getAfterCalib().getDispenser2());
                    break;
                case "disp3" :
                    data = String.valueOf((type) ? nozzle.getPreCalib().getDispenser3() : nozzle.getAfterCalib().getDispenser3());
                    break;
            }

            PdfPCell cell = new PdfPCell(new Phrase(data, normalFont));
            cell.setPadding(3);
            pdfPTable.addCell(cell);
        }

        //PDF Tablosunda boş hücreler oluşturuluyor.
        for(int i = 0;i<5 - pump.getPumpFaceA().getNozzles().size();i++){
            // The loop bound is 5 minus the nozzle count on face A: a face with five nozzles gets
            // no blanks, and a count above five also gives none, because the bound is then
            // negative.
            PdfPCell cell = new PdfPCell(new Phrase(" ", normalFont));
            cell.setPadding(3);
            pdfPTable.addCell(cell);
        }

        // Face B repeats the face A logic. Because face A was padded to five cells, face B's first
        // value lands in the seventh column, under the second set of nozzle headers.
        for(Nozzle nozzle : pump.getPumpFaceB().getNozzles()){
            String data = " ";
            switch (rowType){
                case "master1" :
                    data = (type) ? String.valueOf(nozzle.getPreCalib().getMasterBeaker1()) : String.valueOf(nozzle.getAfterCalib().getMasterBeaker1());
                    break;
                case "master2" :
                    data = (type) ? String.valueOf(nozzle.getPreCalib().getMasterBeaker2()) : String.valueOf(nozzle.getAfterCalib().getMasterBeaker2());
                    break;
                case "master3" :
                    data = (type) ? String.valueOf(nozzle.getPreCalib().getMasterBeaker3()) : String.valueOf(nozzle.getAfterCalib().getMasterBeaker3());
                    break;
                case "error1" :
                    data = decimalFormat.format((type) ? nozzle.getPreCalib().getFaultRate1() : nozzle.getAfterCalib().getFaultRate1());
                    break;
                case "error2" :
                    data = decimalFormat.format((type) ? nozzle.getPreCalib().getFaultRate2() : nozzle.getAfterCalib().getFaultRate2());
                    break;
                case "error3" :
                    data = decimalFormat.format((type) ? nozzle.getPreCalib().getFaultRate3() : nozzle.getAfterCalib().getFaultRate3());
                    break;
                case "disp1" :
                    data = String.valueOf((type) ? nozzle.getPreCalib().getDispenser1() : nozzle.getAfterCalib().getDispenser1());
                    break;
                case "disp2" :
                    data = String.valueOf((type) ? nozzle.getPreCalib().getDispenser2() : nozzle.getAfterCalib().getDispenser2());
                    break;
                case "disp3" :
                    data = String.valueOf((type) ? nozzle.getPreCalib().getDispenser3() : nozzle.getAfterCalib().getDispenser3());
                    break;
            }

            final PdfPCell cell = new PdfPCell(new Phrase(data, normalFont));
            cell.setPadding(3);
            pdfPTable.addCell(cell);
        }

        //PDF Tablosunda boş hücreler oluşturuluyor.
        for(int i = 0;i<5 - pump.getPumpFaceB().getNozzles().size();i++){
            PdfPCell cell = new PdfPCell(new Phrase(" ", normalFont));
            cell.setPadding(3);
            pdfPTable.addCell(cell);
        }
    }

    /**
     * Pompa totallerinin eklendiği ölçü satırlarını oluşturmak için kullanılan method.
     * @param pdfPTable Satırların ekleneceği tablo nesnesi.
     * @param pump Ölçümlerin yapıldığı pompa nesnesi.
     * @param rowType Pompa totallerinin hangi satırda kullanılacağı.
     * @param type Önceki ya da sonraki ölçüm bilgileri.
     */
    private void addPumpTotalRows(PdfPTable pdfPTable, Pump pump, String rowType, boolean type){
        // Same row layout as addPumpMeterRows, but reads the totals taken before (type true) or
        // after (type false) the service. rowType selects atc, elec, mec, brod, lden, linsden or
        // heat; any other value leaves a single space.
        String data;
        for(Nozzle nozzle : pump.getPumpFaceA().getNozzles()){
            data = " ";
            switch (rowType){
                case "atc" :
                    data = String.valueOf((type) ? nozzle.getPreTotal().getAtcCoefficient() : nozzle.getAfterTotal().getAtcCoefficient());
                    break;
                case "elec" :
                    data = String.valueOf((type) ? nozzle.getPreTotal().getElectronicTotal() : nozzle.getAfterTotal().getElectronicTotal());
                    break;
                case "mec" :
                    data = String.valueOf((type) ? nozzle.getPreTotal().getMechanicTotal() : nozzle.getAfterTotal().getMechanicTotal());
                    break;
                case "brod" :
                    // The brodimetre serial goes into the Phrase exactly as the getter returns it,
                    // without String.valueOf, unlike the numeric totals around it.
                    data = (type) ? nozzle.getPreTotal().getBrodimetriSerial() : nozzle.getAfterTotal().getBrodimetriSerial();
                    break;
                case "lden" :
                    data = String.valueOf((type) ? nozzle.getPreTotal().getLpgDensity() : nozzle.getAfterTotal().getLpgDensity());
                    break;
                case "linsden" :
                    data = String.valueOf((type) ? nozzle.getPreTotal().getLpgInstantDensity() : nozzle.getAfterTotal().getLpgInstantDensity());
                    break;
                case "heat" :
                    data = String.valueOf((type) ? nozzle.getPreTotal().getLpgHeat() : nozzle.getAfterTotal().getLpgHeat());
                    break;
            }

            final PdfPCell cell = new PdfPCell(new Phrase(data, normalFont));
            cell.setPadding(3);
            pdfPTable.addCell(cell);
        }

        //PDF Tablosunda boş hücreler oluşturuluyor.
        for(int i = 0;i<5 - pump.getPumpFaceA().getNozzles().size();i++){
            // Pads face A to five cells so that face B's totals begin under the POMPA B YÜZÜ
            // header span.
            PdfPCell cell = new PdfPCell(new Phrase(" ", normalFont));
            cell.setPadding(3);
            pdfPTable.addCell(cell);
        }

        for(Nozzle nozzle : pump.getPumpFaceB().getNozzles()){

            data = " ";
            switch (rowType){
                case "atc" :
                    data = String.valueOf((type) ? nozzle.getPreTotal().getAtcCoefficient() : nozzle.getAfterTotal().getAtcCoefficient());
                    break;
                case "elec" :
                    data = String.valueOf((type) ? nozzle.getPreTotal().getElectronicTotal() : nozzle.getAfterTotal().getElectronicTotal());
                    break;
                case "mec" :
                    data = String.valueOf((type) ? nozzle.getPreTotal().getMechanicTotal() : nozzle.getAfterTotal().getMechanicTotal());
                    break;
                case "brod" :
                    data = (type) ? nozzle.getPreTotal().getBrodimetriSerial() : nozzle.getAfterTotal().getBrodimetriSerial();
                    break;
                case "lden" :
                    data = String.valueOf((type) ? nozzle.getPreTotal().getLpgDensity() : nozzle.getAfterTotal().getLpgDensity());
                    break;
                case "linsden" :
                    data = String.valueOf((type) ? nozzle.getPreTotal().getLpgInstantDensity() : nozzle.getAfterTotal().getLpgInstantDensity());
                    break;
                case "heat" :
                    data = String.valueOf((type) ? nozzle.getPreTotal().getLpgHeat() : nozzle.getAfterTotal().getLpgHeat());
                    break;
            }

            final PdfPCell cell = new PdfPCell(new Phrase(data, normalFont));
            cell.setPadding(3);
            pdfPTable.addCell(cell);
        }

        //PDF Tablosunda boş hücreler oluşturuluyor.
        for(int i = 0;i<5 - pump.getPumpFaceB().getNozzles().size();i++){
            final PdfPCell cell = new PdfPCell(new Phrase(" ", normalFont));
            cell.setPadding(3);
            pdfPTable.addCell(cell);

        }
    }

    /**
     * Verilen kodu içeren genel bilgi nesnesini döndürür, bulunamazsa null.
     */
    private General findGeneral(List<General> general, String code){

        // Linear scan that returns the first element whose code equals the given one. It returns
        // null when the list is empty or nothing matches.
        for(General gn : general){
            if(gn.getCode().equals(code) ) return gn;
        }

        return null;
    }

    /**
     * Genel bir servis raporu oluşturmak için kullanılan method.
     * @param serviceCall Servis çağrısı nesnesi.
     * @param authorizedPerson Servisi yapan kişinin adı.
     * @param km Km bilgisi.
     * @param reportPrefix Rapor dosyasının başındaki ibare.
     * @param isSealed Mühürleme işaretlenmişse işaretlenmemişse.
     */
    public void createServiceReport(Call serviceCall, String authorizedPerson, String km, String reportPrefix, boolean isSealed){

        // The name is the prefix, the 14-digit timestamp, an underscore, the document number and
        // N.pdf. For prefix S and document number 42 it is S, then the digits, then _42N.pdf.
        outputPath = outputDir + "/" +  reportPrefix + fileNameFormat.format(System.currentTimeMillis()) + "_" + documentNo + "N" + ".pdf";

        // Finishes a report that is still open from an earlier call before the field is
        // overwritten, so that file is completed rather than left half-written.
        if(document!=null && document.isOpen()){
            document.close();
        }

        document = new Document(PageSize.A4);
        final PdfWriter pdfWriter;

        try {
            // Binds the new document to a file stream at outputPath. On either exception the
            // method prints it and returns before the page events are attached and before the
            // document is opened.
            pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(outputPath));
        } catch (DocumentException e) {
            e.printStackTrace();
            return;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // Constructing the events object runs buildHeader and the notice builder immediately, so
        // serviceCall must already carry its service, responsible person, distribution, company
        // code, serial, number and date at this point.
        final ReportPageEvents reportPageEvents = new ReportPageEvents(serviceCall, authorizedPerson, km, isSealed);
        // The top margin reserves room for the header that onEndPage paints on every page, plus a
        // 10-point gap. The header height is known only after ReportPageEvents has built its
        // tables, so the events object has to be created before this call. The bottom margin
        // keeps the body 5 points above the notice, whose top edge onEndPage puts at y = 48.
        document.setMargins(20, 20, reportPageEvents.getHeaderHeight() + 10, 53);

        // From here on iText calls onEndPage whenever a page ends, so the header and notice appear
        // on every page, including the last one, which is ended by closeDocument.
        pdfWriter.setPageEvent(reportPageEvents);

        // The margins were set before this call, so they already apply to the first page. Content
        // added afterwards flows only inside them.
        document.open();
    }

    /**
     * Ölçü raporu oluşturmak için kullanılan method.
     */
    public void createMeterReport(Call serviceCall, String authorizedPerson, String km, boolean isSealed){

        // Same steps as createServiceReport, except that the file name always starts with M and no
        // prefix argument is taken.
        outputPath = outputDir + "/" +  "M" + fileNameFormat.format(System.currentTimeMillis()) + "_" + documentNo + "N" +  ".pdf";

        if(document!=null && document.isOpen()){
            document.close();
        }

        document = new Document(PageSize.A4);
        final PdfWriter pdfWriter;

        try {
            pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(outputPath));
        } catch (DocumentException e) {
            e.printStackTrace();
            return;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        final ReportPageEvents reportPageEvents = new ReportPageEvents(serviceCall, authorizedPerson, km, isSealed);
        // Uses the same header-based top margin and 53-point bottom margin as createServiceReport.
        // The two methods must change together if the header or notice position changes.
        document.setMargins(20, 20, reportPageEvents.getHeaderHeight() + 10, 53);

        pdfWriter.setPageEvent(reportPageEvents);

        document.open();
    }

    //Rapor numarası
    public void setDocumentNo(String documentNo) {
        // Only stored here. It takes effect in the next file name built by a create method or by
        // saveDocument.
        this.documentNo = documentNo;
    }

    //Pompa tablolarını ve ölçüm bilgilerini eklemek için kullanılan method.
    public void addPumpTable(Pump pump, boolean isPreCalib){

        // Builds one table per pump. A header row lists nozzle numbers for both faces. Three
        // measurement runs follow, each with a master meter row, a dispenser row and an
        // error-percentage row filled by addPumpMeterRows. isPreCalib picks pre- or
        // after-calibration values for every row.
        final Paragraph paragraph = new Paragraph();
        paragraph.setIndentationLeft(5f);

        // Eleven relative widths: a wider label column (1.5) followed by five nozzle columns for
        // face A and five for face B. Every row must therefore supply exactly 11 cells, or 11
        // column slots when a cell spans several.
        final PdfPTable pdfPTable = new PdfPTable(new float[]{1.5f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f});
        // Locking the width at 560 points turns the relative widths into fixed ones. The label
        // column gets 560 × 1.5 / 11.5, about 73 points, and each nozzle column 560 / 11.5, about
        // 49 points.
        pdfPTable.setTotalWidth(560f);
        pdfPTable.setLockedWidth(true);
        pdfPTable.setSpacingAfter(3f);

        final PdfPCell liquidColCell = new PdfPCell(new Phrase("1.ÖLÇÜM ( ... LT/DK)", smallBoldFont));
        liquidColCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        liquidColCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(liquidColCell);

        final PdfPCell cellFrontA1 = new PdfPCell(new Phrase("1. TABANCA", smallBoldFont));
        cellFrontA1.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellFrontA1.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cellFrontA1.setPadding(3);

        final PdfPCell cellFrontA2 = new PdfPCell(new Phrase("2. TABANCA", smallBoldFont));
        cellFrontA2.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellFrontA2.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cellFrontA2.setPadding(3);

        final PdfPCell cellFrontA3 = new PdfPCell(new Phrase("3. TABANCA", smallBoldFont));
        cellFrontA3.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellFrontA3.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cellFrontA3.setPadding(3);

        final PdfPCell cellFrontA4 = new PdfPCell(new Phrase("4. TABANCA", smallBoldFont));
        cellFrontA4.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellFrontA4.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cellFrontA4.setPadding(3);

        final PdfPCell cellFrontA5 = new PdfPCell(new Phrase("5. TABANCA", smallBoldFont));
        cellFrontA5.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellFrontA5.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cellFrontA5.setPadding(3);

        // The same five header cells are added twice, once for face A and once for face B. After
        // the run label, the first row reads 1. to 5. TABANCA twice.
        pdfPTable.addCell(cellFrontA1);
        pdfPTable.addCell(cellFrontA2);
        pdfPTable.addCell(cellFrontA3);
        pdfPTable.addCell(cellFrontA4);
        pdfPTable.addCell(cellFrontA5);
        pdfPTable.addCell(cellFrontA1);
        pdfPTable.addCell(cellFrontA2);
        pdfPTable.addCell(cellFrontA3);
        pdfPTable.addCell(cellFrontA4);
        pdfPTable.addCell(cellFrontA5);

        // Created once and shared by all nine data rows. It keeps at least two and at most ten
        // decimals, with digit grouping.
        final DecimalFormat decimalFormat = new DecimalFormat("#,##0.00########");

        // Each data row starts with a label cell. addPumpMeterRows then appends the ten nozzle
        // cells that complete the 11-cell row.
        PdfPCell hourCell = new PdfPCell(new Phrase("Mastermetre/Ö.K", normalFont));
        hourCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        hourCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(hourCell);

        addPumpMeterRows(pdfPTable, pump,"master1", isPreCalib, decimalFormat);

        hourCell = new PdfPCell(new Phrase("Dispenser", normalFont));
        hourCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        hourCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(hourCell);

        addPumpMeterRows(pdfPTable, pump,"disp1", isPreCalib, decimalFormat);

        hourCell = new PdfPCell(new Phrase("Hata %",normalFont));
        hourCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        hourCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(hourCell);

        addPumpMeterRows(pdfPTable, pump,"error1", isPreCalib, decimalFormat);

        // The rows for runs 2 and 3 start with their run label, followed by one blank cell
        // spanning the ten nozzle columns. The nozzle numbers are shown only once, at the top of
        // the table.
        final PdfPCell liquidColCell1 = new PdfPCell(new Phrase("2.ÖLÇÜM ( ... LT/DK)", smallBoldFont));
        liquidColCell1.setHorizontalAlignment(Element.ALIGN_LEFT);
        liquidColCell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(liquidColCell1);

        // This one blank cell, spanning ten columns, fills the rest of the label row for both run
        // 2 and run 3.
        final PdfPCell emptyCell = new PdfPCell(new Phrase(" ", smallBoldFont));
        emptyCell.setColspan(10);
        pdfPTable.addCell(emptyCell);

        hourCell = new PdfPCell(new Phrase("Mastermetre/Ö.K",normalFont));
        hourCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        hourCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(hourCell);

        addPumpMeterRows(pdfPTable, pump,"master2", isPreCalib, decimalFormat);

        hourCell = new PdfPCell(new Phrase("Dispenser",normalFont));
        hourCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        hourCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(hourCell);

        addPumpMeterRows(pdfPTable, pump,"disp2", isPreCalib, decimalFormat);

        hourCell = new PdfPCell(new Phrase("Hata %",normalFont));
        hourCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        hourCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(hourCell);

        addPumpMeterRows(pdfPTable, pump,"error2", isPreCalib, decimalFormat);

        PdfPCell liquidColCell2 = new PdfPCell(new Phrase("3.ÖLÇÜM ( ... LT/DK)", smallBoldFont));
        liquidColCell2.setHorizontalAlignment(Element.ALIGN_LEFT);
        liquidColCell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(liquidColCell2);

        pdfPTable.addCell(emptyCell);

        hourCell = new PdfPCell(new Phrase("Mastermetre/Ö.K",normalFont));
        hourCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        hourCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(hourCell);

        addPumpMeterRows(pdfPTable, pump,"master3", isPreCalib, decimalFormat);

        hourCell = new PdfPCell(new Phrase("Dispenser",normalFont));
        hourCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        hourCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(hourCell);

        addPumpMeterRows(pdfPTable, pump,"disp3", isPreCalib, decimalFormat);

        hourCell = new PdfPCell(new Phrase("Hata %",normalFont));
        hourCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        hourCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(hourCell);

        addPumpMeterRows(pdfPTable, pump,"error3", isPreCalib, decimalFormat);

        paragraph.add(pdfPTable);

        try {
            // If iText rejects the paragraph, the exception is printed and the report simply goes
            // on without this table. Every add method handles document.add this way.
            document.add(paragraph);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    //Cihaz bilgilerini eklemek için kullanılan method.
    public void addDeviceInfo(String brand, String model, String serialNo, String fuelType, String serialOlcer, String cpuModel, String cpuVersion, String meterModel){

        final Paragraph paragraph = new Paragraph();
        paragraph.setIndentationLeft(5f);

        // Eight relative widths, with the CPU model column narrowed to 0.8 and the brodimetre
        // column widened to 1.2. The first eight cells are captions; the next eight are the
        // values, in the same order as the parameters.
        final PdfPTable pdfPTable = new PdfPTable(new float[]{1, 1, 1, 1, 1, 0.8f, 1, 1.2f});
        pdfPTable.setTotalWidth(560f);
        pdfPTable.setLockedWidth(true);
        pdfPTable.setSpacingAfter(3f);

        PdfPCell cell = new PdfPCell(new Phrase("MARKA", boldFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(cell);

        cell = new PdfPCell(new Phrase("MODEL", boldFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(cell);

        cell = new PdfPCell(new Phrase("DİSPENSER SERİ NO", boldFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(cell);

        cell = new PdfPCell(new Phrase("YAKIT TÜRÜ", boldFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(cell);

        cell = new PdfPCell(new Phrase("ÖLÇEK SERİ NO", boldFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(cell);

        cell = new PdfPCell(new Phrase("CPU MODEL", boldFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(cell);

        cell = new PdfPCell(new Phrase("CPU VERSİYON", boldFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(cell);

        cell = new PdfPCell(new Phrase("BRODİMETRE MODEL", boldFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(cell);

        // Values use boldFont like the captions but get 3 points of padding. Their order must
        // match the caption order above so that each value sits under its caption.
        cell = new PdfPCell(new Phrase(brand, boldFont));
        cell.setPadding(3);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(cell);

        cell = new PdfPCell(new Phrase(model, boldFont));
        cell.setPadding(3);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);

        pdfPTable.addCell(cell);

        cell = new PdfPCell(new Phrase(serialNo, boldFont));
        cell.setPadding(3);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(cell);

        cell = new PdfPCell(new Phrase(fuelType, boldFont));
        cell.setPadding(3);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(cell);

        cell = new PdfPCell(new Phrase(serialOlcer, boldFont));
        cell.setPadding(3);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(cell);

        cell = new PdfPCell(new Phrase(cpuModel, boldFont));
        cell.setPadding(3);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(cell);

        cell = new PdfPCell(new Phrase(cpuVersion, boldFont));
        cell.setPadding(3);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(cell);

        cell = new PdfPCell(new Phrase(meterModel, boldFont));
        cell.setPadding(3);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(cell);

        paragraph.add(pdfPTable);

        try {
            document.add(paragraph);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    //Müşterinin belirttiği şikayet metinini eklemek için kullanılan method.
    public void addComplaint(String complaint){

        final Paragraph paragraph = new Paragraph();
        paragraph.setIndentationLeft(5f);

        // A 60-point label column and a 500-point text column fill the locked 560-point width. A
        // long complaint wraps inside the text cell and makes the row taller.
        final PdfPTable pdfPTable = new PdfPTable(new float[]{60, 500});
        pdfPTable.setTotalWidth(560f);
        pdfPTable.setLockedWidth(true);

        PdfPCell cell = new PdfPCell(new Phrase("ŞİKAYET", boldFont));
        cell.setPadding(5);
        cell.setBackgroundColor(headerColor);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);

        PdfPCell cell1 = new PdfPCell(new Phrase(complaint, normalFont));
        cell1.setPadding(5);
        cell1.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell1.setVerticalAlignment(Element.ALIGN_MIDDLE);

        pdfPTable.addCell(cell);
        pdfPTable.addCell(cell1);

        paragraph.add(pdfPTable);

        try {
            document.add(paragraph);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    //Pompa totallerini eklemek için kullanılan method.
    public void addPumpTotals(Pump pump, boolean isPreCalib, boolean isLPG){

        final Paragraph paragraph = new Paragraph();
        paragraph.setIndentationLeft(5f);

        // Twelve columns: a narrow 0.3 column that only the LPG label uses on its own, a label
        // column, then five nozzle columns per face. Label cells of rows outside the LPG block
        // span the first two columns, so each row still fills all 12 slots.
        final PdfPTable pdfPTable = new PdfPTable(new float[]{0.3f, 1f, 1f, 1f, 1f, 1, 1f, 1f, 1f, 1f, 1f, 1f});
        pdfPTable.setTotalWidth(560f);
        pdfPTable.setLockedWidth(true);
        pdfPTable.setSpacingAfter(3f);

        // Spans two columns and two rows, so the second header row needs only the ten nozzle
        // headers to be complete.
        final PdfPCell timeColCell = new PdfPCell(new Phrase("TOTALLER", boldFont));
        timeColCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        timeColCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        timeColCell.setRowspan(2);
        timeColCell.setColspan(2);
        pdfPTable.addCell(timeColCell);

        PdfPCell cell = new PdfPCell(new Phrase("POMPA A YÜZÜ", boldFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(5);
        pdfPTable.addCell(cell);

        cell = new PdfPCell(new Phrase("POMPA B YÜZÜ", boldFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(5);
        pdfPTable.addCell(cell);

        final PdfPCell cellFrontA1 = new PdfPCell(new Phrase("1. TABANCA", smallBoldFont));
        cellFrontA1.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellFrontA1.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cellFrontA1.setPadding(3);

        final PdfPCell cellFrontA2 = new PdfPCell(new Phrase("2. TABANCA", smallBoldFont));
        cellFrontA2.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellFrontA2.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cellFrontA2.setPadding(3);

        final PdfPCell cellFrontA3 = new PdfPCell(new Phrase("3. TABANCA", smallBoldFont));
        cellFrontA3.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellFrontA3.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cellFrontA3.setPadding(3);

        final PdfPCell cellFrontA4 = new PdfPCell(new Phrase("4. TABANCA", smallBoldFont));
        cellFrontA4.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellFrontA4.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cellFrontA4.setPadding(3);

        final PdfPCell cellFrontA5 = new PdfPCell(new Phrase("5. TABANCA", smallBoldFont));
        cellFrontA5.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellFrontA5.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cellFrontA5.setPadding(3);


        pdfPTable.addCell(cellFrontA1);
        pdfPTable.addCell(cellFrontA2);
        pdfPTable.addCell(cellFrontA3);
        pdfPTable.addCell(cellFrontA4);
        pdfPTable.addCell(cellFrontA5);

        pdfPTable.addCell(cellFrontA1);
        pdfPTable.addCell(cellFrontA2);
        pdfPTable.addCell(cellFrontA3);
        pdfPTable.addCell(cellFrontA4);
        pdfPTable.addCell(cellFrontA5);


        PdfPCell cellLiterFront = new PdfPCell(new Phrase("Mekanik Total", normalFont));
        cellLiterFront.setHorizontalAlignment(Element.ALIGN_LEFT);
        cellLiterFront.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cellLiterFront.setColspan(2);
        pdfPTable.addCell(cellLiterFront);

        // After the two-column label, addPumpTotalRows supplies the ten nozzle cells that finish
        // the row.
        addPumpTotalRows(pdfPTable, pump,"mec", isPreCalib);

        PdfPCell cellAmountPre = new PdfPCell(new Phrase("Elektronik Total", normalFont));
        cellAmountPre.setHorizontalAlignment(Element.ALIGN_LEFT);
        cellAmountPre.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cellAmountPre.setColspan(2);
        pdfPTable.addCell(cellAmountPre);

        addPumpTotalRows(pdfPTable, pump,"elec", isPreCalib);

        PdfPCell cellFrontA8 = new PdfPCell(new Phrase("Brodimetre Seri Numarası", normalFont));
        cellFrontA8.setHorizontalAlignment(Element.ALIGN_LEFT);
        cellFrontA8.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cellFrontA8.setColspan(2);
        pdfPTable.addCell(cellFrontA8);

        addPumpTotalRows(pdfPTable, pump,"brod", isPreCalib);


        // The four LPG rows are added only when isLPG is true. The LPG cell spans those four rows
        // in the narrow first column, so each of them then needs only its one-column label and ten
        // values.
        if(isLPG){
            final PdfPCell cellLPG = new PdfPCell(new Phrase("LPG", normalFont));
            cellLPG.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellLPG.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cellLPG.setRowspan(4);
            pdfPTable.addCell(cellLPG);

            final PdfPCell cellDenFront = new PdfPCell(new Phrase("Yoğunluk", normalFont));
            cellDenFront.setHorizontalAlignment(Element.ALIGN_LEFT);
            cellDenFront.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfPTable.addCell(cellDenFront);

            addPumpTotalRows(pdfPTable, pump,"lden", isPreCalib);

            final PdfPCell cellComDenFront = new PdfPCell(new Phrase("Anlık Yoğunluk", normalFont));
            cellComDenFront.setHorizontalAlignment(Element.ALIGN_LEFT);
            cellComDenFront.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfPTable.addCell(cellComDenFront);

            addPumpTotalRows(pdfPTable, pump,"linsden", isPreCalib);

            final PdfPCell cellDegFront = new PdfPCell(new Phrase("Sıcaklık", normalFont));
            cellDegFront.setHorizontalAlignment(Element.ALIGN_LEFT);
            cellDegFront.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfPTable.addCell(cellDegFront);

            addPumpTotalRows(pdfPTable, pump,"heat", isPreCalib);

            final PdfPCell cellAtcFront = new PdfPCell(new Phrase("Atc Katsayısı", normalFont));
            cellAtcFront.setHorizontalAlignment(Element.ALIGN_LEFT);
            cellAtcFront.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfPTable.addCell(cellAtcFront);

            addPumpTotalRows(pdfPTable, pump,"atc", isPreCalib);
        }

        paragraph.add(pdfPTable);

        try {
            document.add(paragraph);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    //Yapılan işlemleri gruplarına göre listelemek için kullanılan method.
    public void addFixItems(List<General> generalList, HashMap<String, List<FixItem>> fixedItems){

        final Paragraph paragraph = new Paragraph();
        paragraph.setIndentationLeft(5f);

        // A 35-point number column and a 525-point text column. Cells added as plain Phrases take
        // the default cell's 3-point padding set on the next line.
        PdfPTable pdfPTable = new PdfPTable(new float[]{35, 525});
        pdfPTable.getDefaultCell().setPadding(3);
        pdfPTable.setTotalWidth(560f);
        pdfPTable.setLockedWidth(true);

        // Groups appear in the HashMap's iteration order, which does not follow the order in which
        // the keys were put in.
        for(String type : fixedItems.keySet()){

            // Each key is looked up in generalList by code to get the group title. The title row
            // is a blank number cell followed by the group name in bold.
            final General general = findGeneral(generalList, type);

            pdfPTable.addCell(new Phrase());
            pdfPTable.addCell(new Phrase(general.getName(), boldFont));

            final List<FixItem> fixItems = fixedItems.get(type);
            FixItem item;

            // Item numbers restart at 1 in every group and are centred in the narrow column.
            for(int i = 0;i<fixItems.size();i++){
                item = fixItems.get(i);
                PdfPCell cell = new PdfPCell(new Phrase(String.valueOf(i + 1), normalFont));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                pdfPTable.addCell(cell);
                pdfPTable.addCell(new Phrase(item.getName(), normalFont));
            }

        }

        paragraph.add(pdfPTable);

        try {
            document.add(paragraph);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    //Malzeme bilgilerini nesne dizisinden satır satır PDF tablosuna çevirmek için kullanılan method.
    public void addMaterialTable(List<UseMaterial> materialList, List<General> answerList, String title){

        final Paragraph paragraph = new Paragraph();
        paragraph.setIndentationLeft(5f);
        paragraph.setSpacingAfter(4);

        // Single-column, shaded title bar placed above the question grid and the material table.
        PdfPTable pdfPTable = new PdfPTable(1);
        pdfPTable.setTotalWidth(560f);
        pdfPTable.setLockedWidth(true);

        PdfPCell pdfPCell = new PdfPCell(new Phrase(title, boldFont));
        pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPCell.setPaddingTop(3);
        pdfPCell.setPaddingBottom(3);
        pdfPCell.setBackgroundColor(headerColor);
        pdfPTable.addCell(pdfPCell);

        // Two-column holder without borders or padding. Each column holds one nested question
        // table, so the two halves of the answers sit side by side.
        PdfPTable questionTable = new PdfPTable(2);
        questionTable.setTotalWidth(560f);
        questionTable.setLockedWidth(true);
        questionTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        questionTable.getDefaultCell().setPadding(0);

        PdfPTable questionRows1 = new PdfPTable(new float[]{20, 230, 30});

        PdfPTable questionRows2 = new PdfPTable(new float[]{20, 230, 30});

        // The first half gets the larger share when the count is odd: 5 answers split into 3 and
        // 2, 6 into 3 and 3, and 0 into two empty halves.
        int firstHalfSize = (answerList.size() % 2 == 0) ? answerList.size() / 2 : (answerList.size() + 1) / 2;

        // The subList views are copied into new ArrayLists, so the loops below work on their own
        // lists rather than on views of answerList.
        final List<General> firstHalf = new ArrayList<>(answerList.subList(0, firstHalfSize));
        final List<General> secondHalf = new ArrayList<>(answerList.subList(firstHalfSize, answerList.size()));

        for(int i = 0;i<firstHalf.size();i++){
            PdfPCell questionNoCell = new PdfPCell(new Phrase(String.valueOf(i+1), normalFont));
            questionNoCell.setPadding(5);
            questionNoCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            questionNoCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

            PdfPCell questionTextCell = new PdfPCell(new Phrase(firstHalf.get(i).getName(), normalFont));
            questionTextCell.setPadding(5);
            questionTextCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            questionTextCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

            // An answer shows Evet when its id is the string 1 and Hayır for any other id.
            PdfPCell qAnswer = new PdfPCell(new Phrase((firstHalf.get(i).getId().equals("1")) ? "Evet" : "Hayır", normalFont));
            qAnswer.setPadding(5);
            qAnswer.setHorizontalAlignment(Element.ALIGN_CENTER);
            qAnswer.setVerticalAlignment(Element.ALIGN_MIDDLE);

            questionRows1.addCell(questionNoCell);
            questionRows1.addCell(questionTextCell);
            questionRows1.addCell(qAnswer);
        }

        for(int i = 0;i<secondHalf.size();i++){
            // Numbering continues from the first half: with 5 answers, the right-hand column shows
            // 4 and 5.
            PdfPCell questionNoCell = new PdfPCell(new Phrase(String.valueOf(firstHalfSize + (i + 1)), normalFont));
            questionNoCell.setPadding(5);
            questionNoCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            questionNoCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

            PdfPCell questionTextCell = new PdfPCell(new Phrase(secondHalf.get(i).getName(), normalFont));
            questionTextCell.setPadding(5);
            questionTextCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            questionTextCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

            PdfPCell qAnswer = new PdfPCell(new Phrase((secondHalf.get(i).getId().equals("1")) ? "Evet" : "Hayır", normalFont));
            qAnswer.setPadding(5);
            qAnswer.setHorizontalAlignment(Element.ALIGN_CENTER);
            qAnswer.setVerticalAlignment(Element.ALIGN_MIDDLE);

            questionRows2.addCell(questionNoCell);
            questionRows2.addCell(questionTextCell);
            questionRows2.addCell(qAnswer);
        }

        questionTable.addCell(questionRows1);
        questionTable.addCell(questionRows2);

        // Seven widths that sum to 560 points (35 + 90 + 150 + 35 + 75 + 85 + 90), one for each
        // caption in materialHeaders.
        PdfPTable materialTable = new PdfPTable(new float[]{35, 90, 150, 35, 75, 85, 90});
        materialTable.setTotalWidth(560f);
        materialTable.setLockedWidth(true);

        for(String name : materialHeaders){
            PdfPCell cell = new PdfPCell(new Phrase(name, boldFont));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setPaddingTop(3);
            cell.setPaddingBottom(3);
            materialTable.addCell(cell);
        }

        // Always shows two decimals with digit grouping in the default locale. It formats unit
        // prices, line amounts and the four summary values.
        final NumberFormat nf = new DecimalFormat("#,###,###,##0.00");
        // Running sums over all lines, one for line amounts and one for discounts. Both start at
        // zero, so an empty material list prints zero in every summary row.
        double total = 0;
        double totalDiscount = 0;

        for(int i = 0;i<materialList.size();i++){
            UseMaterial material = materialList.get(i);

            PdfPCell cell = new PdfPCell(new Phrase(String.valueOf(i+1), boldFont));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setPaddingTop(3);
            cell.setPaddingBottom(3);
            materialTable.addCell(cell);

            cell = new PdfPCell(new Phrase(material.getProductCode(), normalFont));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setPaddingTop(3);
            cell.setPaddingBottom(3);
            materialTable.addCell(cell);

            cell = new PdfPCell(new Phrase(material.getProductName(), boldFont));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setPaddingTop(3);
            cell.setPaddingBottom(3);
            materialTable.addCell(cell);

            cell = new PdfPCell(new Phrase(material.getMiktar(), boldFont));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setPaddingTop(3);
            cell.setPaddingBottom(3);
            materialTable.addCell(cell);

            String statu;
            // Status 3 is shown as warranty and contributes no price. Statuses 1 and 2 are shown
            // as paid and add the line's discount to totalDiscount; any other status is also shown
            // as paid but adds no discount. The discount is added once per line, not multiplied by
            // the quantity.
            switch (material.getStatu()){
                case "3" : statu = "GARANTİLİ"; break;
                case "1" :
                case "2" : statu = "ÜCRETLİ"; totalDiscount += Double.parseDouble(material.getDiscount()); break;
                default: statu = "ÜCRETLİ"; break;
            }

            cell = new PdfPCell(new Phrase(statu, boldFont));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setPaddingTop(3);
            cell.setPaddingBottom(3);
            materialTable.addCell(cell);

            // Paid lines fill the unit price and amount columns. Warranty lines get two empty
            // cells in the else branch, so every row still has seven cells.
            if(!material.getStatu().equals("3")){
                cell = new PdfPCell();

                // A nested borderless table places the price and its currency side by side in a
                // single cell.
                final PdfPTable insidePriceTable = new PdfPTable(new float[]{50,35});

                // The unit price shown is getPrice, in the material's own currency. The line
                // amount below uses getTlPrice instead.
                PdfPCell insideCell = new PdfPCell(new Phrase(nf.format(Double.parseDouble(material.getPrice())), boldFont));
                insideCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                insideCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                insideCell.setBorder(Rectangle.NO_BORDER);
                insidePriceTable.addCell(insideCell);

                insideCell = new PdfPCell(new Phrase(material.getCurrency(), boldFont));
                insideCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                insideCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                insideCell.setBorder(Rectangle.NO_BORDER);
                insidePriceTable.addCell(insideCell);

                cell.addElement(insidePriceTable);

                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setPaddingTop(3);
                cell.setPaddingBottom(3);
                materialTable.addCell(cell);

                double tlTotal = 0;

                try{
                    // The line amount is quantity times the lira price. If either string is not a
                    // number, the exception is swallowed, the amount stays 0 and the line adds
                    // nothing to total. For example, quantity 2 and lira price 150.5 give 301.00.
                    tlTotal = Double.parseDouble(material.getMiktar()) * Double.parseDouble(material.getTlPrice());
                }catch (NumberFormatException ignored){}

                total += tlTotal;

                cell = new PdfPCell(new Phrase());

                final PdfPTable insideTLTable = new PdfPTable(new float[]{55,35});

                insideCell = new PdfPCell(new Phrase(nf.format(tlTotal), boldFont));
                insideCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                insideCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                insideCell.setBorder(Rectangle.NO_BORDER);
                insideTLTable.addCell(insideCell);

                // The line amount is always labelled TRY, whatever the currency of the unit price
                // beside it.
                insideCell = new PdfPCell(new Phrase("TRY", boldFont));
                insideCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                insideCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                insideCell.setBorder(Rectangle.NO_BORDER);
                insideTLTable.addCell(insideCell);

                cell.addElement(insideTLTable);

                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setPaddingTop(3);
                cell.setPaddingBottom(3);
                materialTable.addCell(cell);
            }else{
                materialTable.addCell(new Phrase(""));
                materialTable.addCell(new Phrase(""));
            }
        }

        // Each summary row is a six-column right-aligned label plus its value in the last column,
        // matching the seven-column layout.
        PdfPCell totalCellA = new PdfPCell(new Phrase("TOPLAM", boldFont));
        totalCellA.setColspan(6);
        totalCellA.setHorizontalAlignment(Element.ALIGN_RIGHT);
        totalCellA.setVerticalAlignment(Element.ALIGN_MIDDLE);

        PdfPCell totalCellB = new PdfPCell(new Phrase(nf.format(total), boldFont));
        totalCellB.setHorizontalAlignment(Element.ALIGN_CENTER);
        totalCellB.setVerticalAlignment(Element.ALIGN_MIDDLE);

        materialTable.addCell(totalCellA);
        materialTable.addCell(totalCellB);

        totalCellA = new PdfPCell(new Phrase("İSKONTO", boldFont));
        totalCellA.setColspan(6);
        totalCellA.setHorizontalAlignment(Element.ALIGN_RIGHT);
        totalCellA.setVerticalAlignment(Element.ALIGN_MIDDLE);

        totalCellB = new PdfPCell(new Phrase(nf.format(totalDiscount), boldFont));
        totalCellB.setHorizontalAlignment(Element.ALIGN_CENTER);
        totalCellB.setVerticalAlignment(Element.ALIGN_MIDDLE);

        materialTable.addCell(totalCellA);
        materialTable.addCell(totalCellB);

        // VAT is 18 percent of the total after discount. For a total of 1000 and a discount of
        // 100, VAT is 162, and the grand total below is 1000 + 162 − 100 = 1062.
        double vat = (total - totalDiscount) * 0.18;

        totalCellA = new PdfPCell(new Phrase("KDV %18", boldFont));
        totalCellA.setColspan(6);
        totalCellA.setHorizontalAlignment(Element.ALIGN_RIGHT);
        totalCellA.setVerticalAlignment(Element.ALIGN_MIDDLE);

        totalCellB = new PdfPCell(new Phrase(nf.format(vat), boldFont));
        totalCellB.setHorizontalAlignment(Element.ALIGN_CENTER);
        totalCellB.setVerticalAlignment(Element.ALIGN_MIDDLE);

        materialTable.addCell(totalCellA);
        materialTable.addCell(totalCellB);

        totalCellA = new PdfPCell(new Phrase("GENEL TOPLAM", boldFont));
        totalCellA.setColspan(6);
        totalCellA.setHorizontalAlignment(Element.ALIGN_RIGHT);
        totalCellA.setVerticalAlignment(Element.ALIGN_MIDDLE);

        totalCellB = new PdfPCell(new Phrase(nf.format(total + vat - totalDiscount), boldFont));
        totalCellB.setHorizontalAlignment(Element.ALIGN_CENTER);
        totalCellB.setVerticalAlignment(Element.ALIGN_MIDDLE);

        materialTable.addCell(totalCellA);
        materialTable.addCell(totalCellB);


        // The title, the question grid and the material table go into one paragraph in this order,
        // so they reach the document in a single add call.
        paragraph.add(pdfPTable);
        paragraph.add(questionTable);
        paragraph.add(materialTable);

        try {
            document.add(paragraph);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a titled list of yes/no questions: a shaded section title, then one row per question
     * with its number, Evet or Hayır taken from the question's id, and the question text.
     */
    public void addGeneralQuestions(String section, List<General> questionList){

        final Paragraph paragraph = new Paragraph();
        paragraph.setIndentationLeft(5f);

        PdfPTable pdfPTable = new PdfPTable(new float[]{35, 525});
        pdfPTable.setTotalWidth(560f);
        pdfPTable.setLockedWidth(true);

        PdfPCell pdfPCell = new PdfPCell(new Phrase(section, boldFont));
        pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        pdfPCell.setBackgroundColor(headerColor);
        pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPCell.setPaddingTop(3);
        pdfPCell.setPaddingBottom(3);
        // The title spans both columns; a row left short of cells is never drawn.
        pdfPCell.setColspan(2);
        pdfPTable.addCell(pdfPCell);

        // A separate three-column table holds the rows, because the title table has only two
        // columns. The widths are 35 points for the number, 40 for the answer and 495 for the
        // text.
        PdfPTable pdfPTable1 = new PdfPTable(new float[]{35, 40, 495});
        pdfPTable1.setTotalWidth(560f);
        pdfPTable1.setLockedWidth(true);

        for(int i = 0;i<questionList.size();i++){
            General question = questionList.get(i);

            PdfPCell cell = new PdfPCell(new Phrase(String.valueOf(i + 1), boldFont));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setPaddingTop(3);
            cell.setPaddingBottom(3);
            pdfPTable1.addCell(cell);

            cell = new PdfPCell(new Phrase((question.getId().equals("1")) ? "Evet" : "Hayır", normalFont));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setPaddingTop(3);
            cell.setPaddingBottom(3);
            pdfPTable1.addCell(cell);

            cell = new PdfPCell(new Phrase(question.getName(), normalFont));
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setPaddingTop(3);
            cell.setPaddingBottom(3);
            pdfPTable1.addCell(cell);

        }
        paragraph.add(pdfPTable);
        paragraph.add(pdfPTable1);

        try {
            document.add(paragraph);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a numbered product list under the four productHeaders captions. The widths 35, 210, 80
     * and 235 sum to the locked 560 points.
     */
    public void addProductTable(List<Product> usedProducts){

        final Paragraph paragraph = new Paragraph();
        paragraph.setIndentationLeft(5f);
        paragraph.setSpacingAfter(4);

        PdfPTable pdfPTable = new PdfPTable(new float[]{35,210,80,235});
        pdfPTable.setTotalWidth(560f);
        pdfPTable.setLockedWidth(true);

        for(String name : productHeaders){
            PdfPCell cell = new PdfPCell(new Phrase(name, boldFont));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setPaddingTop(3);
            cell.setPaddingBottom(3);
            pdfPTable.addCell(cell);
        }

        int i = 0;
        for(Product product : usedProducts) {

            // Only products whose completed flag is the string 1 are listed. The counter rises
            // only for those, so the numbers stay consecutive when products are skipped.
            if(product.getCompleted().equals("1")){
                PdfPCell cell = new PdfPCell(new Phrase(String.valueOf(++i), boldFont));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setPaddingTop(3);
                cell.setPaddingBottom(3);
                pdfPTable.addCell(cell);

                cell = new PdfPCell(new Phrase(product.getName(), normalFont));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setPaddingTop(3);
                cell.setPaddingBottom(3);
                pdfPTable.addCell(cell);

                cell = new PdfPCell(new Phrase(product.getSerial(), boldFont));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setPaddingTop(3);
                cell.setPaddingBottom(3);
                pdfPTable.addCell(cell);

                cell = new PdfPCell(new Phrase(product.getDescription(), boldFont));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setPaddingTop(3);
                cell.setPaddingBottom(3);
                pdfPTable.addCell(cell);
            }
        }

        paragraph.add(pdfPTable);

        try {
            document.add(paragraph);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Works like addProductTable but adds a seal number column taken from each product's seal
     * detail. It uses 1 point of vertical padding instead of 3, which gives denser rows.
     */
    public void addProductTableWithSerial(List<Product> usedProducts){

        final Paragraph paragraph = new Paragraph();
        paragraph.setIndentationLeft(5f);
        paragraph.setSpacingAfter(4);

        PdfPTable pdfPTable = new PdfPTable(new float[]{35,210,80,65,170});
        pdfPTable.setTotalWidth(560f);
        pdfPTable.setLockedWidth(true);

        for(String name : serviceHeaders){
            PdfPCell cell = new PdfPCell(new Phrase(name, boldFont));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setPaddingTop(1);
            cell.setPaddingBottom(1);
            pdfPTable.addCell(cell);
        }

        int i = 0;
        for(Product product : usedProducts){
            if(product.getCompleted().equals("1")){
                PdfPCell cell = new PdfPCell(new Phrase(String.valueOf(++i), boldFont));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setPaddingTop(1);
                cell.setPaddingBottom(1);
                pdfPTable.addCell(cell);

                cell = new PdfPCell(new Phrase(product.getName(), normalFont));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setPaddingTop(1);
                cell.setPaddingBottom(1);
                pdfPTable.addCell(cell);

                cell = new PdfPCell(new Phrase(product.getSerial(), boldFont));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setPaddingTop(1);
                cell.setPaddingBottom(1);
                pdfPTable.addCell(cell);

                // The seal detail is read for every listed product, so each completed product
                // needs one.
                cell = new PdfPCell(new Phrase(product.getSealDetail().getName(), boldFont));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setPaddingTop(1);
                cell.setPaddingBottom(1);
                pdfPTable.addCell(cell);

                cell = new PdfPCell(new Phrase(product.getDescription(), boldFont));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setPaddingTop(1);
                cell.setPaddingBottom(1);
                pdfPTable.addCell(cell);
            }

        }

        paragraph.add(pdfPTable);

        try {
            document.add(paragraph);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a two-row table: the captions SERİ NO, Servis Kategorisi and ÜRÜN ADI, then
     * serviceSerial, serviceType and serviceName beneath them.
     */
    public void addServiceInfo(String serviceType, String serviceName, String serviceSerial){

        final Paragraph paragraph = new Paragraph();
        paragraph.setIndentationLeft(5f);

        PdfPTable pdfPTable = new PdfPTable(3);
        pdfPTable.setTotalWidth(560f);
        pdfPTable.setLockedWidth(true);

        PdfPCell cell1 = new PdfPCell(new Phrase("Servis Kategorisi", boldFont));
        cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell1.setVerticalAlignment(Element.ALIGN_MIDDLE);

        PdfPCell cell3 = new PdfPCell(new Phrase("SERİ NO", boldFont));
        cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell3.setVerticalAlignment(Element.ALIGN_MIDDLE);

        PdfPCell cell2 = new PdfPCell(new Phrase("ÜRÜN ADI", boldFont));
        cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);

        PdfPCell cell13 = new PdfPCell(new Phrase(serviceSerial, normalFont));
        cell13.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell13.setVerticalAlignment(Element.ALIGN_MIDDLE);

        PdfPCell cellStatic1 = new PdfPCell(new Phrase(serviceType, normalFont));
        cellStatic1.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellStatic1.setVerticalAlignment(Element.ALIGN_MIDDLE);

        PdfPCell cellStatic2 = new PdfPCell(new Phrase(serviceName, normalFont));
        cellStatic2.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellStatic2.setVerticalAlignment(Element.ALIGN_MIDDLE);

        // Cells are placed by position, not by variable name. The caption row and the value row
        // must keep the same order so that each value stays under its caption.
        pdfPTable.addCell(cell3); pdfPTable.addCell(cell1); pdfPTable.addCell(cell2);
        pdfPTable.addCell(cell13); pdfPTable.addCell(cellStatic1); pdfPTable.addCell(cellStatic2);

        paragraph.add(pdfPTable);

        try {
            document.add(paragraph);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same table as addServiceInfo, followed by a row with the old and new seal numbers when both
     * are given.
     */
    public void addServiceInfoWithSeal(String serviceType, String serviceName, String serviceSerial, String serviceOldSeal, String serviceNewSeal){

        final Paragraph paragraph = new Paragraph();
        paragraph.setIndentationLeft(5f);

        PdfPTable pdfPTable = new PdfPTable(3);
        pdfPTable.setTotalWidth(560f);
        pdfPTable.setLockedWidth(true);

        PdfPCell cell1 = new PdfPCell(new Phrase("Servis Kategorisi", boldFont));
        cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell1.setVerticalAlignment(Element.ALIGN_MIDDLE);

        PdfPCell cell3 = new PdfPCell(new Phrase("SERİ NO", boldFont));
        cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell3.setVerticalAlignment(Element.ALIGN_MIDDLE);

        PdfPCell cell2 = new PdfPCell(new Phrase("ÜRÜN ADI", boldFont));
        cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);

        PdfPCell cell13 = new PdfPCell(new Phrase(serviceSerial, normalFont));
        cell13.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell13.setVerticalAlignment(Element.ALIGN_MIDDLE);

        PdfPCell cellStatic1 = new PdfPCell(new Phrase(serviceType, normalFont));
        cellStatic1.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellStatic1.setVerticalAlignment(Element.ALIGN_MIDDLE);

        PdfPCell cellStatic2 = new PdfPCell(new Phrase(serviceName, normalFont));
        cellStatic2.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellStatic2.setVerticalAlignment(Element.ALIGN_MIDDLE);

        pdfPTable.addCell(cell3); pdfPTable.addCell(cell1); pdfPTable.addCell(cell2);
        pdfPTable.addCell(cell13); pdfPTable.addCell(cellStatic1); pdfPTable.addCell(cellStatic2);

        paragraph.add(pdfPTable);
        // The seal row is added only when both seal numbers are non-null. Its text joins them as
        // old/new, so 12 and 34 print as 12/34.
        if(serviceOldSeal != null && serviceNewSeal != null){
            // Debug log entries under the doctestoldseal and doctestnewseal tags record the two
            // seal values.
            Log.d("doctestoldseal",serviceOldSeal);
            Log.d("doctestnewseal",serviceNewSeal);

            PdfPTable pdfPTable2 = new PdfPTable(2);
            pdfPTable2.setTotalWidth(560f);
            pdfPTable2.setLockedWidth(true);

            PdfPCell cellSeal = new PdfPCell(new Phrase(serviceOldSeal +"/"+serviceNewSeal,normalFont));
            cellSeal.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellSeal.setVerticalAlignment(Element.ALIGN_MIDDLE);

            PdfPCell pdfPCell4 = new PdfPCell(new Phrase("Eski/Yeni Mühür No:",boldFont));
            pdfPCell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            pdfPCell4.setVerticalAlignment(Element.ALIGN_MIDDLE);

            pdfPTable2.addCell(pdfPCell4);
            pdfPTable2.addCell(cellSeal);

            paragraph.add(pdfPTable2);
        }else{
            // Log.d bir null mesajla çağrıldığında hata fırlatır.
            Log.d("doctestoldseal",String.valueOf(serviceOldSeal));
            Log.d("doctestnewseal",String.valueOf(serviceNewSeal));
        }

        try {
            document.add(paragraph);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the two-column sign-off area. Shaded headings for the service side and the station side
     * each sit above a nested borderless table of label, colon and value rows, with tall empty
     * rows left for signatures and a stamp.
     */
    public void addSignatureBlock(String technician, String managerName, String managerPhone){

        final Paragraph  paragraph = new Paragraph();
        paragraph.setIndentationLeft(5f);

        final PdfPTable pdfPTable = new PdfPTable(2);
        pdfPTable.setTotalWidth(560f);
        pdfPTable.setLockedWidth(true);

        final PdfPCell pdfPCell17 = new PdfPCell(new Paragraph("SERVİS YETKİLİSİ", titleFont));
        pdfPCell17.setPadding(5);
        pdfPCell17.setHorizontalAlignment(Element.ALIGN_CENTER);
        pdfPCell17.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPCell17.setBackgroundColor(headerColor);

        final PdfPCell pdfPCell18 = new PdfPCell(new Paragraph("İSTASYON YETKİLİSİ", titleFont));
        pdfPCell18.setPadding(5);

        pdfPCell18.setHorizontalAlignment(Element.ALIGN_CENTER);
        pdfPCell18.setBackgroundColor(headerColor);
        pdfPCell18.setVerticalAlignment(Element.ALIGN_MIDDLE);

        PdfPCell pdfPCell = new PdfPCell(new Paragraph("Adı Soyadı",normalFont));
        PdfPCell pdfPCell3 = new PdfPCell(new Paragraph("İmza",normalFont));
        PdfPCell pdfPCell4 = new PdfPCell(new Paragraph("İmza",normalFont));
        PdfPCell pdfPCell5 = new PdfPCell(new Paragraph("Kaşe",normalFont));
        PdfPCell pdfPCell6 = new PdfPCell(new Paragraph("Kaşe",normalFont));
        PdfPCell pdfPCell7 = new PdfPCell(new Paragraph("Tel No",normalFont));
        PdfPCell pdfPCell8 = new PdfPCell(new Paragraph(":",normalFont));
        PdfPCell pdfPCell9 = new PdfPCell(new Paragraph(":",normalFont));
        PdfPCell pdfPCell10 = new PdfPCell(new Paragraph(":",normalFont));
        PdfPCell pdfPCell11 = new PdfPCell(new Paragraph(technician,normalFont));
        PdfPCell pdfPCell12 = new PdfPCell(new Paragraph(managerName,normalFont));
        PdfPCell pdfPCell13 = new PdfPCell(new Paragraph(managerPhone,normalFont));
        PdfPCell pdfPCell14 = new PdfPCell(new Paragraph(" ",normalFont));

        // All label and value cells are borderless, so only the outer two-column table draws grid
        // lines.
        pdfPCell.setBorder(Rectangle.NO_BORDER);pdfPCell3.setBorder(Rectangle.NO_BORDER); pdfPCell4.setBorder(Rectangle.NO_BORDER); pdfPCell5.setBorder(Rectangle.NO_BORDER);
        pdfPCell6.setBorder(Rectangle.NO_BORDER); pdfPCell7.setBorder(Rectangle.NO_BORDER);pdfPCell8.setBorder(Rectangle.NO_BORDER);
        pdfPCell9.setBorder(Rectangle.NO_BORDER); pdfPCell10.setBorder(Rectangle.NO_BORDER);pdfPCell11.setBorder(Rectangle.NO_BORDER);
        pdfPCell12.setBorder(Rectangle.NO_BORDER); pdfPCell13.setBorder(Rectangle.NO_BORDER);pdfPCell14.setBorder(Rectangle.NO_BORDER);


        pdfPCell.setPaddingTop(5);

        pdfPCell6.setHorizontalAlignment(Element.ALIGN_RIGHT); pdfPCell6.setBorder(Rectangle.NO_BORDER);  pdfPCell6.setPaddingTop(30); pdfPCell6.setPaddingRight(35);
        // The stamp label on the station side is right-aligned, with 35 points of padding on its
        // right and 17 points above it.
        pdfPCell5.setHorizontalAlignment(Element.ALIGN_RIGHT); pdfPCell5.setBorder(Rectangle.NO_BORDER);  pdfPCell5.setPaddingTop(17); pdfPCell5.setPaddingRight(35);

        pdfPCell7.setPaddingLeft(5);pdfPCell3.setPaddingLeft(5);
        pdfPCell4.setPaddingLeft(5); pdfPCell.setPaddingLeft(5);

        pdfPCell9.setPaddingTop(17); pdfPCell9.setPaddingBottom(20);
        pdfPCell10.setPaddingTop(20); pdfPCell10.setPaddingBottom(20);

        // Large top and bottom padding on the signature rows leaves empty space to sign in: 30
        // points above on the service side and 17 on the station side, with 20 below on both.
        pdfPCell3.setPaddingTop(30);pdfPCell3.setPaddingBottom(20);
        pdfPCell4.setPaddingTop(17); pdfPCell4.setPaddingBottom(20);

        // Service-side rows: name label, colon, technician; then signature label, colon, blank
        // cell. The widths 60, 10 and 240 are relative, because setWidthPercentage(100) stretches
        // the table across its outer cell.
        PdfPTable pdfPTable1 = new PdfPTable(new float[]{60,10,240});

        pdfPTable1.setWidthPercentage(100);
        pdfPTable1.addCell(pdfPCell);
        pdfPTable1.addCell(pdfPCell8);
        pdfPTable1.addCell(pdfPCell11);
        pdfPTable1.addCell(pdfPCell3);
        pdfPTable1.addCell(pdfPCell10);
        pdfPTable1.addCell(pdfPCell14);

        // Station-side rows: name, phone, and a signature row that ends with the stamp label. The
        // name label and colon cells are the same objects placed on the service side.
        PdfPTable pdfPTable2 = new PdfPTable(new float[]{70,10,200});
        pdfPTable2.setWidthPercentage(100);
        pdfPTable2.addCell(pdfPCell);
        pdfPTable2.addCell(pdfPCell8);
        pdfPTable2.addCell(pdfPCell12);
        pdfPTable2.addCell(pdfPCell7);
        pdfPTable2.addCell(pdfPCell8);
        pdfPTable2.addCell(pdfPCell13);
        pdfPTable2.addCell(pdfPCell4);
        pdfPTable2.addCell(pdfPCell9);
        pdfPTable2.addCell(pdfPCell5);

        pdfPTable.addCell(pdfPCell17);
        pdfPTable.addCell(pdfPCell18);
        pdfPTable.addCell(pdfPTable1);
        pdfPTable.addCell(pdfPTable2);

        paragraph.add(pdfPTable);

        try {
            document.add(paragraph);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds a full-width shaded heading with 3 points of space above it and 3 points of padding
     * above and below the text.
     */
    public void addSectionTitle(String title){

        final Paragraph paragraph = new Paragraph();
        paragraph.setIndentationLeft(5f);

        final PdfPTable pdfPTable = new PdfPTable(1);
        pdfPTable.setTotalWidth(560);
        pdfPTable.setLockedWidth(true);
        pdfPTable.setSpacingBefore(3f);

        final PdfPCell pdfPCell = new PdfPCell(new Phrase(title, boldFont));
        pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPCell.setPaddingTop(3);
        pdfPCell.setPaddingBottom(3);
        pdfPCell.setBackgroundColor(headerColor);

        pdfPTable.addCell(pdfPCell);

        paragraph.add(pdfPTable);

        try {
            document.add(paragraph);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds a shaded heading like addSectionTitle, but with 4 points of padding on every side and
     * no extra space above.
     */
    public void addBannerTitle(String title){

        final Paragraph paragraph = new Paragraph();
        paragraph.setIndentationLeft(5f);

        final PdfPTable pdfPTable = new PdfPTable(1);
        pdfPTable.setTotalWidth(560);
        pdfPTable.setLockedWidth(true);

        final PdfPCell pdfPCell = new PdfPCell(new Paragraph(title, boldFont));
        pdfPCell.setBackgroundColor(headerColor);
        pdfPCell.setPadding(4);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

        pdfPTable.addCell(pdfPCell);

        paragraph.add(pdfPTable);

        try {
            document.add(paragraph);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds a shaded title cell with the content beneath it in upper case. When the content is null
     * or empty, only the title row appears.
     */
    public void addLabeledSection(String title, String content){

        Paragraph paragraph = new Paragraph();
        paragraph.setIndentationLeft(5f);

        PdfPTable pdfPTable = new PdfPTable(1);
        pdfPTable.setTotalWidth(560);
        pdfPTable.setLockedWidth(true);

        final PdfPCell pdfPCell = new PdfPCell(new Paragraph(title, boldFont));
        pdfPCell.setPadding(5);
        pdfPCell.setBackgroundColor(headerColor);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPTable.addCell(pdfPCell);

        if(content != null && !content.isEmpty()){
            // Upper-casing uses the Turkish locale, so i becomes İ and ı becomes I, as Turkish
            // spelling needs.
            final PdfPCell pdfPCell1 = new PdfPCell(new Paragraph(content.toUpperCase(new Locale("tr")), normalFont));
            pdfPCell1.setPadding(10);
            pdfPTable.addCell(pdfPCell1);
        }

        paragraph.add(pdfPTable);

        try {
            document.add(paragraph);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing ends the last page, which runs onEndPage for it, and completes the PDF at
     * getOutputPath. Call it after a create method and all add calls.
     */
    public void closeDocument(){
        document.close();
    }

    /**
     * Writes a PDF that already exists as a byte array into the report folder, instead of building
     * one with the add methods.
     */
    public void saveDocument(byte[] data, String filePath){

        final File file = new File(outputDir);

        if(!file.exists()){
            file.mkdirs();
        }

        // A null or empty filePath gives a generated name with the M prefix, as createMeterReport
        // uses. Otherwise filePath is taken as a file name inside the report folder.
        this.outputPath = (filePath == null || filePath.isEmpty()) ? outputDir + File.separator + "M" + fileNameFormat.format(System.currentTimeMillis()) + "_" + documentNo + "N" + ".pdf" : outputDir + File.separator + filePath;

        final File outputFile = new File(outputPath);

        // An existing file is never overwritten. The bytes are written only when the path is free,
        // yet outputPath points to that file either way.
        if(!outputFile.exists()){
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                fileOutputStream.write(data);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Adds work start and end rows. Each row has a shaded label, the date and the time, in columns
     * of 60, 120 and 380 points.
     */
    public void addDateTimeTable(Date start, Date end){

        Paragraph paragraph = new Paragraph();
        paragraph.setSpacingAfter(4);
        paragraph.setIndentationLeft(5f);

        PdfPTable pdfPTable1 = new PdfPTable(new float[]{60,120, 380});
        pdfPTable1.setTotalWidth(560f);
        pdfPTable1.setLockedWidth(true);

        final PdfPCell pdfPCell5 = new PdfPCell(new Phrase("İŞ BİTİŞ", boldFont));
        pdfPCell5.setHorizontalAlignment(Element.ALIGN_LEFT);
        pdfPCell5.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPCell5.setBackgroundColor(headerColor);
        pdfPCell5.setPadding(4);

        // A null end date prints the current time. The formatted text is split at its single space
        // into date and time, and the dots of the date become slashes, so dd.MM.yyyy prints as
        // dd/MM/yyyy.
        String[] endDataTime = ((end == null) ? dateTimeFormat.format(new Date()) : dateTimeFormat.format(end)).split(" ");

        final PdfPCell pdfPCell3 = new PdfPCell(new Phrase("Tarih : " + endDataTime[0].replace(".","/"), normalFont));
        pdfPCell3.setHorizontalAlignment(Element.ALIGN_LEFT);
        pdfPCell3.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPCell3.setPadding(4);

        final PdfPCell pdfPCell4 = new PdfPCell(new Phrase("Saat : " + endDataTime[1], normalFont));
        pdfPCell4.setHorizontalAlignment(Element.ALIGN_LEFT);
        pdfPCell4.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPCell4.setPadding(4);

        final PdfPCell pdfPCell2 = new PdfPCell(new Phrase("İŞ BAŞLAMA", boldFont));
        pdfPCell2.setHorizontalAlignment(Element.ALIGN_LEFT);
        pdfPCell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPCell2.setBackgroundColor(headerColor);
        pdfPCell2.setPadding(4);

        String[] startDataTime = ((start == null) ? dateTimeFormat.format(new Date()) : dateTimeFormat.format(start)).split(" ");

        final PdfPCell pdfPCell = new PdfPCell(new Phrase("Tarih : " + startDataTime[0].replace(".","/"), normalFont));
        pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        pdfPCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPCell.setPadding(4);

        final PdfPCell pdfPCell1 = new PdfPCell(new Phrase("Saat : " + startDataTime[1], normalFont));
        pdfPCell1.setHorizontalAlignment(Element.ALIGN_LEFT);
        pdfPCell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
        pdfPCell1.setPadding(4);

        // The start row is added before the end row, although its cells were built second.
        pdfPTable1.addCell(pdfPCell2);
        pdfPTable1.addCell(pdfPCell);
        pdfPTable1.addCell(pdfPCell1);
        pdfPTable1.addCell(pdfPCell5);
        pdfPTable1.addCell(pdfPCell3);
        pdfPTable1.addCell(pdfPCell4);

        paragraph.add(pdfPTable1);

        try {
            document.add(paragraph);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Null until a create method or saveDocument has run.
     */
    public String getOutputPath() {
        return outputPath;
    }

    /**
     * PDF raporunun her sayfasına yazılan üst bilgi tablosu ve alt bilgi notu.
     * Tablolar bir kere oluşturulup her sayfada kullanılmaktadır.
     */
    public class ReportPageEvents extends PdfPageEventHelper {

        /**
         * Both tables are built once in the constructor and drawn again by onEndPage on every
         * page.
         */
        PdfPTable noticeTable, headerTable;
        /**
         * headerHeight feeds the top margin in the create methods. noticeHeight is measured the
         * same way, after the notice cell is added.
         */
        float headerHeight, noticeHeight;
        /**
         * Inputs kept so that buildHeader can read them while the header is being built.
         */
        Call serviceCall; String authorizedPerson; String km; boolean isSealed;

        /**
         * Gerekli tabloları oluşturmak ile görevli yapıcı method.
         */
        ReportPageEvents(Call serviceCall, String authorizedPerson, String km, boolean isSealed){
            this.serviceCall = serviceCall;
            this.authorizedPerson = authorizedPerson;
            this.km = km;
            this.isSealed = isSealed;

            // Both tables get a locked 560-point width before any cell is added. With a locked
            // width, getTotalHeight can return the laid-out height that the margins depend on.
            noticeTable = new PdfPTable(1);
            noticeTable.setTotalWidth(560f);
            noticeTable.setLockedWidth(true);

            headerTable = new PdfPTable(new float[]{235, 90, 235});
            headerTable.setTotalWidth(560f);
            headerTable.setLockedWidth(true);
            // Zero default padding lets the nested tables fill the header cells edge to edge.
            headerTable.getDefaultCell().setPadding(0);

            // The header is built first because the create methods read its height right after
            // this constructor returns.
            buildHeader();

            // isSealed chooses between the two notice texts. The sealed text adds that the
            // products were installed and sealed, and makes the customer answerable for damage to
            // the seals.
            if(isSealed){
                buildSealedNotice();
            }else{
                buildNotice();
            }
        }

        /**
         * Rapor dosyasının her sayfasına eklenecek alt bilgi notunu oluşturmak için kullanılan method.
         */
        void buildNotice(){

            // The notice text goes into one cell with 5 points of left and bottom padding.
            // noticeHeight is measured only after that cell is in the table.
            PdfPCell cell = new PdfPCell();
            cell.setPaddingLeft(5);
            cell.setPaddingBottom(5);
            Phrase phrase = new Phrase("*** Yukarıda seri nosu verilen ürünleri eksiksiz ve çalışır durumda teslim aldım. Ürünlerinin işlevinin " +
                    "takibi ve sorumluluğu firmamıza aittir. Aksi durumlarda meydanagelebilecek zararlarda Örnek Teknik A.Ş.'nin sorumluluğu yoktur.", noticeFont);
            cell.addElement(phrase);

            noticeTable.addCell(cell);

            noticeHeight = noticeTable.getTotalHeight();
        }

        /**
         * Builds the three-column page header: customer details on the left, logo and call serial
         * and number in the middle, technical service details on the right. It stores the
         * resulting height in headerHeight.
         */
        void buildHeader(){


            PdfPCell cell = new PdfPCell();
            cell.setPadding(0);
            // Label and value pairs for the customer. Each addCell fills one of the two columns,
            // so labels and values must stay in pairs.
            PdfPTable inTable = new PdfPTable(new float[]{45,140});
            inTable.getDefaultCell().setPadding(5);

            inTable.addCell(new Phrase("Firma Adı", normalFont));
            inTable.addCell(new Phrase(serviceCall.getService().getName(), normalFont));

            inTable.addCell(new Phrase("Yetkili", normalFont));
            inTable.addCell(new Phrase(serviceCall.getCusResponsible().getName(), normalFont));

            inTable.addCell(new Phrase("Adres", normalFont));
            inTable.addCell(new Phrase(serviceCall.getService().getAddress(), normalFont));

            inTable.addCell(new Phrase("Telefon", normalFont));
            inTable.addCell(new Phrase(serviceCall.getCusResponsible().getTel(), normalFont));

            inTable.addCell(new Phrase("Lisans Kodu", normalFont));
            inTable.addCell(new Phrase(serviceCall.getService().getDistribution().getCode(), normalFont));

            inTable.addCell(new Phrase("Dağ. Firması", normalFont));
            inTable.addCell(new Phrase(serviceCall.getService().getDistribution().getName(), normalFont));

            inTable.setWidthPercentage(100);
            cell.addElement(inTable);


            PdfPTable logoTable = new PdfPTable(1);
            // 10 points of padding on the default cell surround the logo image added through it.
            logoTable.getDefaultCell().setPadding(10);

            // Çağrının firmasına göre logo seçilir.
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            Resources resources;
            // The call's company code picks one of the mipmap logos; any code not matched here
            // gets the last one. The bitmap is re-encoded as JPEG at quality 100 into the byte
            // stream that Image.getInstance reads below.
            if(serviceCall.getCallCompany().equals("MEP") || serviceCall.getCallCompany().equals("MID")){
                resources = context.getResources();
                ((BitmapDrawable) resources.getDrawable(R.mipmap.mep))
                        .getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            }else if(serviceCall.getCallCompany().equals("MTS")){
                resources = context.getResources();
                ((BitmapDrawable) resources.getDrawable(R.mipmap.mites))
                        .getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            }else if(serviceCall.getCallCompany().equals("MPT")){
                resources = context.getResources();
                ((BitmapDrawable) resources.getDrawable(R.mipmap.mpt))
                        .getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            }else if(serviceCall.getCallCompany().equals("BGB")){
                resources = context.getResources();
                ((BitmapDrawable) resources.getDrawable(R.mipmap.bgb))
                        .getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            }else if(serviceCall.getCallCompany().equals("TRC")) {
                resources = context.getResources();
                ((BitmapDrawable) resources.getDrawable(R.mipmap.traco))
                        .getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            }else{
                resources = context.getResources();
                ((BitmapDrawable) resources.getDrawable(R.mipmap.mlb))
                        .getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            }

            try {
                // If the image cannot be read, the exception is printed and neither the logo nor
                // the serial cell is added to the middle column.
                logoTable.addCell(Image.getInstance(byteArrayOutputStream.toByteArray()));

                PdfPCell snCell = new PdfPCell(new Paragraph("SN: " + serviceCall.getCallSeri() + " - " + serviceCall.getCallNumber(), normalFont));
                snCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                snCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                logoTable.addCell(snCell);
            } catch (BadElementException | IOException e) {
                e.printStackTrace();
            }


            // The call date is formatted with dateTimeFormat and split at its space into the date
            // and time shown below.
            final String[] date = dateTimeFormat.format(serviceCall.getDate()).split(" ");
            // Right-hand details: the technical service, the person passed to the create method,
            // the call date, the call time and the km value.
            PdfPTable extTable = new PdfPTable(new float[]{45,135});
            extTable.getDefaultCell().setPadding(5);

            extTable.addCell(new Phrase("Örnek Teknik Bölge Servisi", normalFont));
            extTable.addCell(new Phrase(serviceCall.getTeknikService(), normalFont));

            extTable.addCell(new Phrase("Yetkili", normalFont));
            extTable.addCell(new Phrase(authorizedPerson, normalFont));

            extTable.addCell(new Phrase("Tarih", normalFont));
            extTable.addCell(new Phrase(date[0], normalFont));

            extTable.addCell(new Phrase("Saat", normalFont));
            extTable.addCell(new Phrase(date[1], normalFont));

            extTable.addCell(new Phrase("KM", normalFont));
            extTable.addCell(new Phrase(km, normalFont));

            // One cell per column: the customer cell, the logo table and the details table, which
            // fill the 235, 90 and 235 point columns.
            headerTable.addCell(cell);
            headerTable.addCell(logoTable);
            headerTable.addCell(extTable);

            // The height is measured once the single row is complete, so the tallest of the three
            // parts decides it.
            headerHeight = headerTable.getTotalHeight();
        }

        /**
         * Builds the notice for sealed reports in the same way as buildNotice, using the longer
         * sealed text.
         */
        void buildSealedNotice(){
            PdfPCell cell = new PdfPCell();
            cell.setPaddingLeft(5);
            cell.setPaddingBottom(5);
            Phrase phrase = new Phrase("***Yukarıdaki seri nosu verilen ürünleri eksiksiz ve çalışır durumda teslim aldım. Ürünlerin işlevinin " +
                    "takibi ve sorumluluğu müşteriye aittir. Belirtilen ürünler şirketimiz yetkili servisi tarafından montajı yapılmış ve mühürlenmiştir. Mühürlerin yetkisiz" +
                    " kişiler tarafından zarar görmesi ve çıkarılması durumundan müşteri sorumludur, aksi durumda şirketimizin sorumluluğu yoktur.***", noticeFont);
            cell.addElement(phrase);

            noticeTable.addCell(cell);

            noticeHeight = noticeTable.getTotalHeight();
        }

        /**
         * Valid only after the constructor has run buildHeader. The create methods add 10 to it to
         * get the top margin.
         */
        public float getHeaderHeight() {
            return headerHeight;
        }

        /**
         * Runs at the end of every page. The header's top edge goes to top() plus half of
         * (topMargin + headerHeight); with topMargin equal to headerHeight + 10, that is 5 points
         * below the page top. For a 100-point header on A4 (842 points high), top() is 732 and the
         * header runs from 837 down to 737, 5 points above the body.
         */
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            headerTable.writeSelectedRows(0, -1, document.left(),
                    document.top() + ((document.topMargin() + headerHeight) / 2), writer.getDirectContent());
            // The notice is drawn at x 20 with its top edge at y 48, independent of the document
            // margins. The row range 0 to −1 means all rows.
            noticeTable.writeSelectedRows(0,-1, 20f, 48f, writer.getDirectContent());
        }
    }
}
