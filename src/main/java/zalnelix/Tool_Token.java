/*
 * Reads the values of a tool's inputData one line at a time. Token_Newline returns the next line
 * and moves posNewline past its '\n'. String values arrive as decimal character codes separated by
 * spaces ("47 116 109 112" is "/tmp"), which Process_Int_to_Unicode turns back into text.
 */
package zalnelix;

public class Tool_Token {
	int		posNewline;		// where the next Token_Newline call starts reading

	public String Token_Newline(String data){

		int end = data.indexOf('\n', posNewline);
		if(end < 0)
			end = data.length();

		String line = data.substring(posNewline, end);
		posNewline = Math.min(end + 1, data.length());
		return line;
	}

	public String Process_Int_to_Unicode(String line){

		StringBuilder sb = new StringBuilder();
		String codes = line.trim();
		if(codes.length() < 1)
			return "";

		for(String code : codes.split("\\s+"))
			sb.appendCodePoint(Integer.parseInt(code));
		return sb.toString();
	}
}
