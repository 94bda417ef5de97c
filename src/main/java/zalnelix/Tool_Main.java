/*
 * Starts one tool from the command line: args[0] names the tool (Image_to_PDF or PDF_Form) and
 * args[1] is a text file holding that tool's inputData. The tool's Action result is printed.
 */
package zalnelix;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Tool_Main {

	public static void main(String[] args) throws Exception {

		String	tool = args.length == 2 ? args[0] : "";

		if(!tool.equals("Image_to_PDF") && !tool.equals("PDF_Form")) {
			System.err.println("Usage: Tool_Main Image_to_PDF|PDF_Form <inputData file>");
			System.exit(2);
		}

		String inputData = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);

		if(tool.equals("Image_to_PDF"))
			System.out.println(new Tool_Image_to_PDF(inputData).Action());
		else
			System.out.println(new Tool_PDF_Form(inputData).Action());
	}
}
