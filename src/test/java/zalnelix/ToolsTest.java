/*
 * The tests write real images and PDF forms into a temporary folder, encode each tool's inputData
 * line by line the way Tool_Token reads it, call Action, and reopen the output with PdfReader to
 * check page count, page size, drawn text, form fields and the Producer entry. The helpers
 * imageToPdf and pdfForm assemble that inputData, codes turns every string value into character
 * codes, and formPdf makes a one-field form for Tool_PDF_Form. Success is the result "1", selector
 * 2 returns a field listing, and failures return text starting with "Error Message:".
 */
package zalnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	// A string value as inputData carries it: decimal character codes separated by spaces.
	static String codes(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray())
			sb.append(sb.length() > 0 ? " " : "").append((int) c);
		return sb.toString();
	}

	String path(String name) { return new File(tmp.getRoot(), name).getPath(); }

	// Text drawn on a page, as the page content stream holds it.
	static String pageText(PdfReader reader, int page) throws Exception {
		return new String(reader.getPageContent(page), "ISO-8859-1");
	}

	String imageToPdf(String[] titles, String[] files, int cols, int rows, String out) {
		// The first line is the image count, followed by a title line and a file line for each
		// image.
		StringBuilder in = new StringBuilder(files.length + "\n");
		for (int i = 0; i < files.length; i++)
			in.append(codes(titles[i])).append('\n').append(codes(files[i])).append('\n');
		// The tests check only that 400 and 300 come back as the page width and height; cols and
		// rows set how many cells a page holds.
		in.append("400\n300\n10\n10\n10\n10\n").append(cols).append('\n').append(rows).append("\n5\n5\n1\n10\n");
		// The output path is the last string value, followed by a final "0" line.
		in.append(codes(out)).append("\n0");
		return new Tool_Image_to_PDF(in.toString()).Action();
	}

	@Test
	public void imagesFillTheGridAcrossPagesWithTitles() throws Exception {
		String[] titles = new String[5], files = new String[5];
		for (int i = 0; i < 5; i++) {
			String format = i % 2 == 0 ? "png" : "jpg";
			titles[i] = "photo" + i + "." + format;
			files[i] = path(titles[i]);
			// Widths step from 40 to 80 and formats alternate between png and jpg, so both
			// decoders are used.
			ImageIO.write(new BufferedImage(40 + i * 10, 30, BufferedImage.TYPE_INT_RGB), format, new File(files[i]));
		}
		String out = path("grid.pdf");
		// Five images in a 2 by 2 grid fill four cells on page 1 and one cell on page 2.
		assertEquals("1", imageToPdf(titles, files, 2, 2, out));

		PdfReader reader = new PdfReader(out);
		assertEquals(2, reader.getNumberOfPages());
		assertEquals(400f, reader.getPageSize(2).getWidth(), 0.01f);
		assertEquals(300f, reader.getPageSize(2).getHeight(), 0.01f);
		for (int i = 0; i < 5; i++)
			assertTrue(titles[i], pageText(reader, i < 4 ? 1 : 2).contains("(" + titles[i] + ")"));
		assertEquals("PDFill: Free PDF Writer and Tools", reader.getInfo().get("Producer"));
	}

	@Test
	public void eachTiffPageGetsItsOwnNumberedCell() throws Exception {
		String tiff = path("scan.tif");
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		// An explicit compression type is set so the writer can store the two frames as one
		// multi-page TIFF.
		param.setCompressionType("PackBits");
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(new File(tiff))) {
			writer.setOutput(ios);
			writer.prepareWriteSequence(null);
			for (int page = 0; page < 2; page++)
				writer.writeToSequence(new IIOImage(new BufferedImage(50, 40, BufferedImage.TYPE_INT_RGB), null, null), param);
			writer.endWriteSequence();
		}
		String out = path("tiff.pdf");
		// With a 1 by 1 grid, each of the two frames needs its own page.
		assertEquals("1", imageToPdf(new String[] {"scan.tif"}, new String[] {tiff}, 1, 1, out));

		PdfReader reader = new PdfReader(out);
		assertEquals(2, reader.getNumberOfPages());
		// The frame number goes before the extension, so "scan.tif" becomes "scan_1.tif" and
		// "scan_2.tif".
		assertTrue(pageText(reader, 1).contains("(scan_1.tif)"));
		assertTrue(pageText(reader, 2).contains("(scan_2.tif)"));
		// "Do" is the PDF operator that paints an image XObject, so finding it shows the frame was
		// drawn and not only titled.
		assertTrue(pageText(reader, 1).contains("Do"));

		// A short title with no extension is numbered at its end, not dropped.
		assertEquals("1", imageToPdf(new String[] {"ab"}, new String[] {tiff}, 1, 1, out));
		reader = new PdfReader(out);
		assertTrue(pageText(reader, 1).contains("(ab_1)"));
		assertTrue(pageText(reader, 2).contains("(ab_2)"));
	}

	@Test
	public void missingImageIsReported() {
		String result = imageToPdf(new String[] {"a.png"}, new String[] {path("none.png")}, 1, 1, path("x.pdf"));
		// The returned text is passed as the assertion message, so a failing run shows what the
		// tool reported.
		assertTrue(result, result.startsWith("Error Message:"));
	}

	// A one-page PDF with one text field "Name" holding "Ann", encrypted when a password is given.
	String formPdf(String name, String password) throws Exception {
		Document document = new Document(new Rectangle(300, 200));
		PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(path(name)));
		if (password != null)
			writer.setEncryption(password.getBytes(), "owner".getBytes(), PdfWriter.AllowPrinting, PdfWriter.STANDARD_ENCRYPTION_128);
		document.open();
		TextField field = new TextField(writer, new Rectangle(20, 100, 200, 130), "Name");
		field.setText("Ann");
		writer.addAnnotation(field.getTextField());
		document.close();
		return path(name);
	}

	String pdfForm(int selector, String file, String password, String out, String name, String value) {
		// The selector comes first, then file, password, output, field name and value, each
		// encoded, and a closing "0".
		return new Tool_PDF_Form(selector + "\n" + codes(file) + "\n" + codes(password) + "\n" + codes(out)
				+ "\n" + codes(name) + "\n" + codes(value) + "\n0").Action();
	}

	// All stream text of a file, where a flattened field's appearance ends up.
	static String allStreams(PdfReader reader) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Object numbers start at 1 because entry 0 of a PDF cross-reference table is never a real
		// object.
		for (int i = 1; i < reader.getXrefSize(); i++) {
			PdfObject o = reader.getPdfObject(i);
			if (o instanceof PRStream)
				sb.append(new String(PdfReader.getStreamBytes((PRStream) o), "ISO-8859-1"));
		}
		return sb.toString();
	}

	@Test
	public void formFieldsAreRemovedFlattenedListedSetAndCopied() throws Exception {
		String form = formPdf("form.pdf", null);

		assertEquals("1", pdfForm(0, form, "", path("removed.pdf"), "", ""));
		assertTrue(new PdfReader(path("removed.pdf")).getAcroFields().getFields().isEmpty());

		// Flattening removes the field but keeps its appearance, so "Ann" remains in a content
		// stream.
		assertEquals("1", pdfForm(1, form, "", path("flat.pdf"), "", ""));
		PdfReader flat = new PdfReader(path("flat.pdf"));
		assertTrue(flat.getAcroFields().getFields().isEmpty());
		assertTrue(allStreams(flat).contains("(Ann)"));

		assertEquals("11\nName\nAnn\nTX\n", pdfForm(2, form, "", path("list.pdf"), "", ""));
		// Listing returns the field's name, value and type as text and writes no output file.
		assertTrue(!new File(path("list.pdf")).exists());

		assertEquals("1", pdfForm(3, form, "", path("set.pdf"), "Name", "Bob"));
		assertEquals("Bob", new PdfReader(path("set.pdf")).getAcroFields().getField("Name"));

		assertEquals("1", pdfForm(9, form, "", path("copy.pdf"), "", ""));
		PdfReader copy = new PdfReader(path("copy.pdf"));
		assertEquals("PDFill: Free PDF Writer and Tools", copy.getInfo().get("Producer"));
		assertEquals("Ann", copy.getAcroFields().getField("Name"));
	}

	@Test
	public void encryptedFormOpensWithItsPasswordAndMissingFileIsReported() throws Exception {
		String locked = formPdf("locked.pdf", "secret");
		assertEquals("11\nName\nAnn\nTX\n", pdfForm(2, locked, "secret", path("o.pdf"), "", ""));
		// Without the user password, the encrypted form cannot be opened and an error is returned.
		assertTrue(pdfForm(2, locked, "", path("o.pdf"), "", "").startsWith("Error Message:"));

		String result = pdfForm(2, path("none.pdf"), "", path("o.pdf"), "", "");
		assertTrue(result, result.startsWith("Error Message:"));
	}
}
