/*
 * Writes a PDF receipt for one payment with iText into a folder under the public Downloads
 * directory. Callers call open, then addPaymentDetails and addPayerSignature, then close, and read
 * getFilePath afterward. getFilePath is null before the first open and after an open that could
 * not create the file. open installs a ReceiptPageEvent that draws the header on every page, and
 * sizes the top margin from that header's measured height so body content starts below it. The
 * fonts and date formats are built once and shared by every receipt.
 */
package app.ui;

import android.content.Context;
import android.os.Environment;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import valvotec.model.PaymentLog;

public class ReceiptPdfBuilder {

    private String filePath;
    private String directoryPath;
    private Context context;
    private Document document;
    private Font titleFont;
    private Font boldFont;
    private Font bodyFont;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat fileNameFormat;


    public ReceiptPdfBuilder (Context context){

        // File names include the time down to the second, so two opens within the same second give
        // the same path, and FileOutputStream overwrites the earlier file.
        fileNameFormat = new SimpleDateFormat("ddMMyyyyHHmmss", new Locale("tr"));
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("tr"));
        // If this folder still does not exist when open runs, open's FileOutputStream throws
        // FileNotFoundException and filePath is left null.
        directoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + "servio";
        File dir = new File(directoryPath);
        if(!dir.exists()) dir.mkdirs();
        this.context = context;
        try {

            // Helvetica with the Cp1254 code page, which covers Turkish letters such as İ and Ş
            // used in the labels. If font creation fails, the trace is printed and all three fonts
            // stay null.
            BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA, "Cp1254", true);

            bodyFont = new Font(bf, 8, Font.NORMAL, BaseColor.BLACK);
            titleFont = new Font(bf, 11, Font.BOLD, BaseColor.BLACK);
            boldFont = new Font(bf, 9, Font.BOLD, BaseColor.BLACK);

        } catch (DocumentException | IOException e) {
            e.printStackTrace();
        }
    }


    public String getFilePath() {
        return this.filePath;
    }

    public void open(PaymentLog payment) {

        // A new path is chosen on every open, before anything can fail, and is cleared again below
        // if the writer cannot be set up.
        filePath = directoryPath + "/" + "PAY" + this.fileNameFormat.format(System.currentTimeMillis()) + ".pdf";

        // A document still open from an earlier receipt is closed first, which finishes writing
        // that file.
        if(this.document !=null && this.document.isOpen()) this.document.close();

        this.document = new Document(PageSize.A4);
        PdfWriter writer = null;

        try {

            // getInstance ties the writer to this document and creates or truncates the file at
            // filePath.
            writer = PdfWriter.getInstance(document, new FileOutputStream(filePath));

        } catch (DocumentException e) {
            e.printStackTrace();
            // On failure the document stays unopened and filePath is null, so no caller takes
            // up the file that was not created.
            filePath = null;
            return;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            filePath = null;
            return;
        }

        ReceiptPageEvent event = new ReceiptPageEvent(payment);

        // The top margin is the header's height plus 10pt, so body text starts under the header
        // that onEndPage draws; the left, right and bottom margins are 20pt.
        this.document.setMargins(20,20, event.getHeaderHeight() + 10, 20);

        // The event is set before document.open so it is in place for the first page.
        writer.setPageEvent(event);

        this.document.open();
    }

    /**
     * Adds the collector block: a two-column table 500pt wide whose first row has the heading in
     * the right column. Its second row holds a nested table with the name line and a signature
     * line, whose 30pt bottom padding leaves room to sign. emptyCell fills the left column of the
     * first row and the narrow column of the nested rows. A DocumentException is printed, and the
     * block is left out.
     */
    public void addPayerSignature(String fullName){
        Paragraph paragraph = new Paragraph();
        paragraph.setIndentationLeft(5);
        PdfPTable signatureTable = new PdfPTable(2);
        signatureTable.getDefaultCell().setBorder(0);
        signatureTable.setTotalWidth(500);
        signatureTable.setLockedWidth(true);
        PdfPCell emptyCell = new PdfPCell(new Paragraph("", boldFont));
        emptyCell.setBorder(Rectangle.NO_BORDER);
        PdfPCell signatureName = new PdfPCell(new Paragraph("TAHSİLATI YAPAN", boldFont));
        signatureName.setBorder(Rectangle.NO_BORDER);
        signatureName.setPadding(5);
        signatureName.setHorizontalAlignment(Element.ALIGN_CENTER);
        signatureName.setVerticalAlignment(Element.ALIGN_MIDDLE);
        signatureTable.addCell(emptyCell);
        signatureTable.addCell(signatureName);
        // adSoyadDiv has no cells; it takes the left column of the second row so that imzaDiv
        // lands in the right column.
        PdfPTable adSoyadDiv = new PdfPTable(new float[]{250, 10});
        adSoyadDiv.getDefaultCell().setBorder(0);
        signatureTable.addCell(adSoyadDiv);
        PdfPTable imzaDiv = new PdfPTable(new float[]{250, 10});
        imzaDiv.setWidthPercentage(100);
        PdfPCell name =new PdfPCell(new Paragraph("Adı Soyadı : "+fullName, bodyFont));
        name.setBorder(PdfPCell.NO_BORDER);
        name.setPaddingTop(5f);
        name.setPaddingLeft(5f);
        imzaDiv.addCell(name);
        imzaDiv.addCell(emptyCell);
        PdfPCell imza=new PdfPCell(new Paragraph("İmza :", bodyFont));
        imza.setPaddingLeft(5f);
        imza.setPaddingTop(20f);
        imza.setPaddingBottom(30f);
        imza.setBorder(PdfPCell.NO_BORDER);
        imzaDiv.addCell(imza);
        imzaDiv.addCell(emptyCell);
        signatureTable.addCell(imzaDiv);
        paragraph.add(signatureTable);
        try {
            document.add(paragraph);
        } catch (DocumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds a payer line with a dotted blank to fill in by hand, then a two-column table of
     * right-aligned labels and values. The collection method is always the card label. The amount
     * passes through Double.parseDouble, so "150" prints as 150.0 TRY. A non-numeric amount throws
     * NumberFormatException before anything is added to the document.
     */
    public void addPaymentDetails(PaymentLog payment){
        Paragraph paragraph =new Paragraph();
        paragraph.setIndentationLeft(5);
        PdfPTable baslikTable =new PdfPTable(1);
        baslikTable.setTotalWidth(500);
        baslikTable.setLockedWidth(true);
        PdfPCell baslik=new PdfPCell(new Paragraph("Ödemeyi Yapan Firma, ........................................................................................................................................................", boldFont));
        baslik.setPaddingTop(20);
        baslik.setPaddingBottom(20);
        baslik.setBorder(PdfPCell.NO_BORDER);
        baslikTable.addCell(baslik);
        // The widths 420:80 are relative. With no total width set, iText spreads them over the
        // table's default width percentage of the page.
        PdfPTable innerTable = new PdfPTable(new float[]{420,80});
        baslikTable.setPaddingTop(40);
        baslikTable.setTotalWidth(500);
        baslikTable.setLockedWidth(true);
        PdfPCell tahsilatSekli=new PdfPCell(new Paragraph("Tahsilat Şekli : ", boldFont));
        tahsilatSekli.setPaddingTop(4);
        tahsilatSekli.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tahsilatSekli.setBorder(PdfPCell.NO_BORDER);
        innerTable.addCell(tahsilatSekli);
        PdfPCell tahsilatSekliTipi=new PdfPCell(new Paragraph("Kredi Kartı", boldFont));
        tahsilatSekliTipi.setPaddingTop(4);
        tahsilatSekliTipi.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tahsilatSekliTipi.setBorder(PdfPCell.NO_BORDER);
        innerTable.addCell(tahsilatSekliTipi);
        PdfPCell toplamTutar=new PdfPCell(new Paragraph("Toplam Net Tutar : ", boldFont));
        toplamTutar.setPaddingTop(4);
        toplamTutar.setHorizontalAlignment(Element.ALIGN_RIGHT);
        toplamTutar.setBorder(PdfPCell.NO_BORDER);
        toplamTutar.setPaddingBottom(40);
        innerTable.addCell(toplamTutar);
        PdfPCell toplamTutarDegeri=new PdfPCell(new Paragraph(Double.parseDouble(payment.getAmount())+" TRY", boldFont));
        toplamTutarDegeri.setPaddingBottom(40);
        toplamTutarDegeri.setPaddingTop(4);
        toplamTutarDegeri.setHorizontalAlignment(Element.ALIGN_RIGHT);
        toplamTutarDegeri.setBorder(PdfPCell.NO_BORDER);
        innerTable.addCell(toplamTutarDegeri);
        paragraph.add(baslikTable);
        paragraph.add(innerTable);
        try {
            document.add(paragraph);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }
    /**
     * Closing the document makes the writer finish the PDF, so the file at getFilePath is complete
     * only after this call.
     */
    public void close(){
        this.document.close();
    }



    /**
     * Page event for one receipt. It builds the header table once from the payment and draws it
     * again on every page. As an inner class it reads the outer fonts and date format, so it must
     * be created after the constructor has set them; open is where it is created.
     */
    public class ReceiptPageEvent extends PdfPageEventHelper {

        PdfPTable footerTable;
        PdfPTable headerTable;
        float headerHeight;
        PaymentLog payment;

        ReceiptPageEvent(PaymentLog payment) {

            this.payment = payment;

            this.footerTable = new PdfPTable(1);

            this.footerTable.setTotalWidth(560);
            this.footerTable.setLockedWidth(true);

            this.headerTable = new PdfPTable(new float[]{280, 280});

            // Locking the 560pt total width lets getTotalHeight in buildHeader measure the rows;
            // without a total width the measured height would be 0.
            this.headerTable.setTotalWidth(560);
            this.headerTable.setLockedWidth(true);
            this.headerTable.getDefaultCell().setPaddingBottom(15);


            this.buildHeader();
        }


        void buildHeader() {

            // Left column: a nested table with the issuer's name, address and contact lines, each
            // centered and without a border.
            PdfPCell companyInfo = new PdfPCell();
            companyInfo.setPadding(0);
            PdfPTable table = new PdfPTable(new float[]{180});
            table.getDefaultCell().setBorder(0);
            table.getDefaultCell().setPadding(0);
            PdfPCell companyTitle = new PdfPCell(new Paragraph("Örnek Akaryakıt Ekipmanları Ltd.", titleFont));
            companyTitle.setBorder(0);
            companyTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(companyTitle);
            PdfPCell companyAddressInfo = new PdfPCell(new Paragraph("Example Street 1, Example City", bodyFont));
            companyAddressInfo.setBorder(0);
            companyAddressInfo.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(companyAddressInfo);
            PdfPCell companyPhoneMailInfo = new PdfPCell(new Paragraph("Tel : (+90) 000 000 00 00 | Email : info@company.example", bodyFont));
            companyPhoneMailInfo.setBorder(0);
            companyPhoneMailInfo.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(companyPhoneMailInfo);
            companyInfo.addElement(table);
            companyInfo.setBorder(0);
            // Right column: the receipt title, a number taken from the transaction id, and the
            // payment date as day/month/year.
            PdfPTable information = new PdfPTable(new float[]{135});
            information.getDefaultCell().setBorder(0);
            information.getDefaultCell().setPaddingTop(7);
            PdfPCell defineReceipt = new PdfPCell(new Paragraph("TAHSİLAT MAKBUZU", boldFont));
            defineReceipt.setBorder(0);
            defineReceipt.setHorizontalAlignment(Element.ALIGN_CENTER);
            defineReceipt.setVerticalAlignment(Element.ALIGN_MIDDLE);
            information.addCell(defineReceipt);
            PdfPCell receiptNo=new PdfPCell(new Paragraph("No : "+payment.getTransId(), bodyFont));
            receiptNo.setBorder(0);
            receiptNo.setHorizontalAlignment(Element.ALIGN_CENTER);
            receiptNo.setVerticalAlignment(Element.ALIGN_MIDDLE);
            information.addCell(receiptNo);
            PdfPCell receiptDate=new PdfPCell(new Paragraph("Tarih : "+dateFormat.format(payment.getDate()), bodyFont));
            receiptDate.setBorder(0);
            receiptDate.setHorizontalAlignment(Element.ALIGN_CENTER);
            receiptDate.setVerticalAlignment(Element.ALIGN_MIDDLE);
            information.addCell(receiptDate);
            this.headerTable.getDefaultCell().setBorder(0);
            this.headerTable.addCell(companyInfo);
            this.headerTable.addCell(information);
            // Measured after both cells are added; open uses this height for the top margin, and
            // onEndPage uses it to place the header.
            this.headerHeight = this.headerTable.getTotalHeight();
        }

        float getHeaderHeight() {
            return headerHeight;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // The header's top edge sits at document.top() plus half of (topMargin +
            // headerHeight). With topMargin = h + 10 on an A4 page 842pt high, top() is 832 - h,
            // and y is 832 - h + (2h + 10)/2 = 837. So whatever h is, the header starts 5pt below
            // the page edge and ends at 837 - h, 5pt above where the body starts.
            this.headerTable.writeSelectedRows(0, -1, document.left(), (document.top() + (document.topMargin() + headerHeight) / 2), writer.getDirectContent());
            // The footer is drawn at a fixed spot, 20pt from the left and 36pt above the bottom
            // edge, and shows only rows added to footerTable.
            this.footerTable.writeSelectedRows(0, -1, 20, 36, writer.getDirectContent());
        }
    }
}
