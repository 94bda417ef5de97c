/*
 * Opens a PDF, using a password when one is given, and acts on its form according to a selector
 * read first from inputData: 0 removes the fields, 1 flattens them, 2 lists them and 3 sets one
 * named field to a value. Selector 2 returns a text listing and writes no file. Any other value
 * copies the document through a stamper to saveFilePathName with the Producer info entry set and
 * returns "1". Failures come back as an "Error Message:" string.
 */
package zalnelix;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;

public class Tool_PDF_Form {
	String	inputData;
	
	String	FilePathName;
	String	FilePassWord;
	String	saveFilePathName;
	String name;
	String value;
	
	int		registerFlag;
	String	outputData;
	
	int m_sel_flag;
	
	Tool_Token	token = new Tool_Token();
	
	public Tool_PDF_Form(String inputData){
	
		this.inputData = inputData;
	}
	
	public String Action(){
	
	
		outputData = "";
		
		Tool_Token	token = new Tool_Token();
		
		token.posNewline = 0;			//初始化Token_Newline函数的起始位置
		
		m_sel_flag = Integer.parseInt(token.Token_Newline(inputData));
		
		FilePathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		FilePassWord = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		
		saveFilePathName = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
	
		name = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		value = token.Process_Int_to_Unicode(token.Token_Newline(inputData));
		
		registerFlag = Integer.parseInt(token.Token_Newline(inputData));
		
		
		try {
			//step 1: create a reader object
			PdfReader reader = null;
			PdfStamper stamp = null;
			// An empty password opens the file without one; otherwise the string's bytes are
			// passed as the password.
			if(FilePassWord.length()<1)
				reader = new PdfReader(FilePathName);
			else
				reader = new PdfReader(FilePathName,FilePassWord.getBytes());

			reader.consolidateNamedDestinations();

			// step 1: Delete Form Fields
			if(m_sel_flag == 0)
			{
				// Fields are removed on the reader before the stamper is created, so the saved
				// copy is written without them.
				reader.removeFields();
			}

			// step 1: Get Form Fields Information
			if(m_sel_flag == 2)
			{
			String cs="", type;
			AcroFields form = reader.getAcroFields();

			HashMap fd = form.getFields(); 

			Iterator it = fd.keySet().iterator();

			// Each named field adds three lines, its name, current value and type; e.g. a text
			// field yields "Name\nvalue\nTX\n".
			while (it.hasNext()){
				String name = (String) it.next();
				if (name.length()<1)
				continue;

				String value = form.getField(name);
				
				AcroFields.Item field = (AcroFields.Item) fd.get(name);

				// The type comes from the FT entry of the field's first merged dictionary; its
				// name form "/Tx" becomes "TX" after the slash is dropped and the text is
				// upper-cased.
				type = ((PdfName) PdfReader.getPdfObject(((PdfDictionary) field.merged.get(0)).get(PdfName.FT))).toString();
				type = type.substring(1).toUpperCase();


				cs = cs + name + "\n" + value + "\n" + type + "\n";//加入换行
			}

			// The "11" header line sets a listing apart from the plain "1" success result.
			return "11\n"+cs;
			}

			//step 1: Create a PdfStamper from the PdfReader
			stamp = new PdfStamper(reader, new FileOutputStream(saveFilePathName));

			if (m_sel_flag == 1) stamp.setFormFlattening(true);

			// step 1: Fill pdf Form
			if(m_sel_flag == 3)
			{
				AcroFields form = stamp.getAcroFields();
				// These name and value are the class fields read from inputData, not the loop
				// locals used in the listing branch.
				form.setField(name,value);
			
			}


			// Save output file
			HashMap hm = reader.getInfo();
			hm.put("Producer","PDFill: Free PDF Writer and Tools");

			stamp.setMoreInfo(hm);
			stamp.close();
			return "1";		

		} catch (Exception e) {
			return "Error Message:" + e.getMessage();
		}
	}
	
	
	
	
}
