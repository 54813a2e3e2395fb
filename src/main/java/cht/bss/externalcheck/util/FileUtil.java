package cht.bss.externalcheck.util;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * CSV 檔案工具: cells are written enclosed in double quotes, an inner quote doubled.
 */
public class FileUtil {

	/**
	 * Splits one CSV line at the commas outside double quotes; each cell keeps its quotes.
	 */
	public static String[] splitCSVString(String line) {
		List<String> cells = new ArrayList<>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		for (char c : line.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
			}
			if (c == ',' && !quoted) {
				cells.add(cell.toString());
				cell.setLength(0);
			} else {
				cell.append(c);
			}
		}
		cells.add(cell.toString());
		return cells.toArray(new String[0]);
	}

	/**
	 * Writes the rows as a UTF-8 CSV file, creating its folder when needed.
	 */
	public static void writeCsvFile(List<String[]> rows, String filePath) throws IOException {
		Path path = Paths.get(filePath);
		if (path.getParent() != null) {
			Files.createDirectories(path.getParent());
		}
		try (BufferedWriter writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
			for (String[] row : rows) {
				List<String> cells = new ArrayList<>();
				for (String cell : row) {
					cells.add(encloseWithDoubleQuotes(cell == null ? "" : removeQuotes(cell)));
				}
				writer.write(String.join(",", cells));
				writer.newLine();
			}
		}
	}

	/**
	 * "\"a\"\"b\"" becomes a"b; text not enclosed in double quotes is returned as it is.
	 */
	public static String removeQuotes(String text) {
		if (text != null && text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
			return text.substring(1, text.length() - 1).replace("\"\"", "\"");
		}
		return text;
	}

	/**
	 * a"b becomes "a""b".
	 */
	public static String encloseWithDoubleQuotes(String text) {
		return "\"" + text.replace("\"", "\"\"") + "\"";
	}
}
