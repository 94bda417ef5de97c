/*
 * Lays out a list of image files on a grid of equal cells across PDF pages and saves the result to
 * a file. Action reads, in a fixed order from inputData, the image count, the titles and paths,
 * the page size, margins, grid shape, gaps, title options and output path. It then computes the
 * cell bounds into X1/X2/Y1/Y2 and passes each image to Add_Image, with each page of a TIFF
 * counted as one image. Add_Image uses the running image number to pick the page and cell, so
 * cells fill row by row, left to right. The PDF is built in memory and then rewritten through a
 * stamper to set the Producer info entry.
 */
package zalnelix;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RandomAccessFileOrArray;
import com.lowagie.text.pdf.codec.TiffImage;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

public class Tool_Image_to_PDF {
	String	inputData;
	
	int		m_FileCount; // the number of images
	String[]	m_ImageTitles; // image titles
	String[]	m_ImagePathNames; // path names of images

	float	m_page_width_pt; // page width,unit: point
	float	m_page_height_pt; // page height, unit: point 
	float	m_edge_left_pt; // left margin, unit: point 
	float	m_edge_right_pt; // right margin, unit: point 
	float	m_edge_top_pt; // top margin, unit: point 
	float	m_edge_bottom_pt; // bottom margin, unit: point 

	int		m_col_cnt;  // the number of columns
	int		m_row_cnt; // the number of rows
	float	m_horiz_space_pt; // the horizontal space
	float	m_vert_space_pt;  // the vertical space

	int		m_show_title; // 1 -> show titles; 0 -> not show tiles
	float	m_fontsize;  //  the font size of title

	/**
	 * Action fills these before any Add_Image call; the X arrays hold m_col_cnt entries and the Y
	 * arrays m_row_cnt, and Add_Image indexes them directly.
	 */
	float[] X1 = null;  // Left Coordinates of all Cell, unit: point 
	float[] X2 = null;  // Right Coordinates of all Cell, unit: point 
	float[] Y1 = null;  // Top Coordinates of all Cell, unit: point 
	float[] Y2 = null;  // Bottom Coordinates of all Cell, unit: point 

	String		saveFilePathName;
	int			registerFlag;
	String	outputData;

	public Tool_Image_to_PDF(String inputData){

		this.inputData = inputData;
	}

	public String Action(){

		int		i,j,k;

		outputData = "";

		Tool_Token	token = new Tool_Token();

		token.posNewline = 0;			//初始化Token_Newline函数的起始位置

		// Each Token_Newline call continues from where the previous one stopped, so reordering
		// these reads would shift every later value.
		m_FileCount = Integer.parseInt(token.Token_Newline(inputData));

		m_ImageTitles = new String[m_FileCount];
		m_ImagePathNames = new String[m_FileCount];
		for(i=0;i<m_FileCount;i++) {
			// For each file the title comes first and then its path.
			m_ImageTitles[i] = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
			m_ImagePathNames[i] = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		}

		m_page_width_pt = Float.valueOf(token.Token_Newline(inputData)).floatValue();
		m_page_height_pt = Float.valueOf(token.Token_Newline(inputData)).floatValue();

		m_edge_left_pt = Float.valueOf(token.Token_Newline(inputData)).floatValue();
		m_edge_right_pt = Float.valueOf(token.Token_Newline(inputData)).floatValue();
		m_edge_top_pt = Float.valueOf(token.Token_Newline(inputData)).floatValue();
		m_edge_bottom_pt = Float.valueOf(token.Token_Newline(inputData)).floatValue();

		m_col_cnt = Integer.parseInt(token.Token_Newline(inputData));
		m_row_cnt = Integer.parseInt(token.Token_Newline(inputData));

		m_horiz_space_pt = Float.valueOf(token.Token_Newline(inputData)).floatValue();
		m_vert_space_pt = Float.valueOf(token.Token_Newline(inputData)).floatValue();

		m_show_title = Integer.parseInt(token.Token_Newline(inputData));
		m_fontsize = Float.valueOf(token.Token_Newline(inputData)).floatValue();

		saveFilePathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		registerFlag = Integer.parseInt(token.Token_Newline(inputData));

		try {
			// step 0: prepare all required objects
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			Document document = null;
			PdfWriter writer = null;
			PdfContentByte cb = null;

			// step 1: calculate all cell coordintes
			X1 = new float[m_col_cnt];
			X2 = new float[m_col_cnt];
			Y1 = new float[m_row_cnt];
			Y2 = new float[m_row_cnt];

			// Cell width is the width left after the margins and the n-1 gaps, shared equally;
			// e.g. page 612, margins 36 and 36, 2 columns, gap 18 gives (612-72-18)/2 = 261, so X1
			// = {36, 315} and X2 = {297, 576}.
			float width = (m_page_width_pt - m_edge_left_pt - m_edge_right_pt - m_horiz_space_pt * (m_col_cnt - 1)) / m_col_cnt;
			X1[0] = m_edge_left_pt;
			X2[0] = X1[0] + width;
			for(i=1;i<m_col_cnt;i++)
			{
				X1[i] = X2[i-1] + m_horiz_space_pt;
				X2[i] = X1[i] + width;
			}

			float height = (m_page_height_pt - m_edge_top_pt - m_edge_bottom_pt - m_vert_space_pt * (m_row_cnt - 1)) / m_row_cnt;
			// PDF y grows upward, so rows start at the top margin and step down; Y1 is each row's
			// top edge and Y2 its bottom edge.
			Y1[0] = m_page_height_pt - m_edge_top_pt;
			Y2[0] = Y1[0] - height;
			for(j=1;j<m_row_cnt;j++)
			{
				Y1[j] = Y2[j-1] - m_vert_space_pt;
				Y2[j] = Y1[j] - height;
			}


			//step 2: create a document object
			document = new Document(new Rectangle(m_page_width_pt,m_page_height_pt)); 
			
			//step 3: create a writer object
			writer = PdfWriter.getInstance(document, baos);
			// The document must be open before anything is drawn through the writer's direct
			// content.
			document.open();
			
			//step 4: create a cb object
			cb = writer.getDirectContent();

			//step 5: read images
			Image im = null;
			RandomAccessFileOrArray ra = null;
			int cntPages = 0;
			int cntImages = 0;
			for(int cntFiles=0;cntFiles<m_FileCount;cntFiles++) {

				String imageFileName = m_ImagePathNames[cntFiles];
				String lowerFileName = imageFileName.toLowerCase();
				// The extension is compared in lower case, so .TIF also matches; each TIFF page
				// gets its own cell, and k+1 is the 1-based page number passed to both
				// getTiffImage and Add_Image.
				if(lowerFileName.endsWith(".tif")||lowerFileName.endsWith(".tiff"))
				{
					ra = new RandomAccessFileOrArray(imageFileName);
					cntPages = TiffImage.getNumberOfPages(ra);
					for(k=0;k<cntPages;k++)
					{
						im = TiffImage.getTiffImage(ra, k+1);
						cntImages ++;
						Add_Image(document,cb,im,cntImages,cntFiles,k+1,cntPages);
					}
					ra.close();

				}
				else
				{
					// Other formats are loaded as one image with page 1 of 1, so no page suffix is
					// added to the title.
					im = Image.getInstance(imageFileName);		
					cntImages ++;
					Add_Image(document,cb,im,cntImages,cntFiles,1,1);
				}

			}
			//step 6: close the document
			document.close();

			//step 7: Save Output
			PdfReader reader = new PdfReader(baos.toByteArray());

			HashMap hm = reader.getInfo();
			hm.put("Producer","PDFill: Free PDF Writer and Tools");

			PdfStamper stamp = new PdfStamper(reader, new FileOutputStream(saveFilePathName));
			stamp.setMoreInfo(hm);
			stamp.close();		


			// "1" signals success; any exception is reported as a returned string instead of being
			// thrown.
			return "1";

		} catch (Exception e) {
			return "Error Message:" + e.getMessage();
		}
	}

	public void Add_Image(Document document,PdfContentByte cb,Image im,int cntImage,int cntFile,int NoTiff,int TotalTiff)
	{
		try {

		int i=0;
		int j=0;
		//step 1: Convert the image to Page
		int cntPage = (cntImage - 1) / (m_row_cnt * m_col_cnt);
		int indexPage = (cntImage - 1) % (m_row_cnt * m_col_cnt);

		if(cntPage > 0 && indexPage==0)
			document.newPage();

		//step 2: Convert the Page of image to Cell, Get Position of Image in this cell
		j = indexPage / m_col_cnt;
		i = indexPage - j * m_col_cnt; 

		float wi = im.plainWidth();
		float hi = im.plainHeight();

		//step 3: scale the image 
		float scale = Math.min((X2[i] - X1[i])/wi, (Y1[j] - Y2[j])/hi);
		float wi_scale = wi * scale;
		float hi_scale = hi * scale;
		im.scalePercent(scale * 100.0f);

		//step 4: determine the position of image in cell
		float xleft = X1[i] + ((X2[i] - X1[i] - wi_scale)/2.0f);
		float ybottom = Y2[j] + ((Y1[j] - Y2[j] - hi_scale)/2.0f );
		im.setAbsolutePosition(xleft,ybottom);

		//step 5: add the image to page
		cb.addImage(im);

		//step 6: add image title
		if(m_show_title == 1) {
			String title = m_ImageTitles[cntFile];
			// For a multi-page TIFF the page number is inserted before the extension, which is
			// taken as 3 letters when a dot is fourth from the end and as 4 letters when it is
			// fifth, so "scan.tif" page 2 becomes "scan_2.tif"; a title with neither gets the
			// page number at its end.
			if(TotalTiff>1)
			{
				String s1="";
				String s2="";
				int n = title.length();
				if(n>=4 && title.charAt(n-4)=='.')
				{
					s1 = title.substring(0,n-4);
					s2 = title.substring(n-4);
				}
				else if(n>=5 && title.charAt(n-5)=='.')
				{
					s1 = title.substring(0,n-5);
					s2 = title.substring(n-5);					
				}
				else
					s1 = title;
				title = s1 + "_" + NoTiff + s2;				
			}
			Phrase phrase = new Phrase(title, new Font(Font.TIMES_ROMAN,m_fontsize,Font.NORMAL));
			// The title is centred on the cell's horizontal midpoint and its baseline sits one
			// font size below the image's bottom edge.
			float xp = (X1[i] + X2[i])/2.0f;
			float yp = ybottom - m_fontsize;
			ColumnText.showTextAligned(cb,Element.ALIGN_CENTER,phrase,xp,yp,0f);
		}

		}
		catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}


}
