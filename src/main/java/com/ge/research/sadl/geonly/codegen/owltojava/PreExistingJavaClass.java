package com.ge.research.sadl.geonly.codegen.owltojava;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A Java file written by an earlier run of JavaCodeGenerator: its import lines and its methods
 * marked @UserMethod, which are carried into the regenerated class.
 */
public class PreExistingJavaClass {
	private List<String> imports = new ArrayList<String>();
	private Map<String, String> methods = new LinkedHashMap<String, String>();	// signature -> text

	public PreExistingJavaClass(File f) throws IOException {
		List<String> lines = new ArrayList<String>();
		BufferedReader in = new BufferedReader(new FileReader(f));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				lines.add(line);
			}
		}
		finally {
			in.close();
		}
		boolean marked = false;
		for (int i = 0; i < lines.size(); i++) {
			String trimmed = lines.get(i).trim();
			if (trimmed.startsWith("import ")) {
				imports.add(trimmed);
			}
			else if (trimmed.equals("@UserMethod")) {
				marked = true;
			}
			else if (marked && trimmed.length() > 0) {
				// The method runs from its declaration line through the brace that closes its body.
				StringBuffer text = new StringBuffer();
				int depth = 0;
				boolean opened = false;
				for (; i < lines.size(); i++) {
					String line = lines.get(i);
					text.append(line);
					text.append("\n");
					for (int j = 0; j < line.length(); j++) {
						if (line.charAt(j) == '{') {
							depth++;
							opened = true;
						}
						else if (line.charAt(j) == '}') {
							depth--;
						}
					}
					if (opened && depth <= 0) {
						break;
					}
				}
				methods.put(toSignature(text.substring(0, text.indexOf("{"))), text.toString());
				marked = false;
			}
		}
	}

	/**
	 * Puts a method declaration in the form that JavaCodeGenerator looks it up by: whitespace
	 * collapsed and parameter names dropped, e.g. "public void setTitle(java.lang.String _pv)"
	 * gives "public void setTitle(java.lang.String)".
	 */
	private static String toSignature(String decl) {
		decl = decl.replaceAll("\\s+", " ").trim();
		int close = decl.lastIndexOf(')') + 1;
		return decl.substring(0, close).replaceAll("\\s+[\\w$]+\\s*(?=[,)])", "") + decl.substring(close);
	}

	public List<String> getImports() {
		return imports;
	}

	public Map<String, String> getMethods() {
		return methods;
	}
}
