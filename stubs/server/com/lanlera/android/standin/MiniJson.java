/*
 * Part of the stand-in for the maker's account-security web service (the real one can't be had):
 * just enough JSON to write the answers and to check that the statistics upload is an array of
 * objects. JDK only.
 */
package com.lanlera.android.standin;

import java.util.List;

final class MiniJson {

	private MiniJson() {
	}

	/** A JSON object written field by field. */
	static final class Obj {
		private final StringBuilder sb = new StringBuilder("{");

		/** value: String, Number, Obj or a List of those. */
		Obj put(String key, Object value) {
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append(quote(key)).append(':');
			write(sb, value);
			return this;
		}

		@Override
		public String toString() {
			return sb + "}";
		}
	}

	private static void write(StringBuilder sb, Object value) {
		if (value instanceof Number || value instanceof Obj) {
			sb.append(value);
		} else if (value instanceof List) {
			sb.append('[');
			List<?> list = (List<?>) value;
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					sb.append(',');
				}
				write(sb, list.get(i));
			}
			sb.append(']');
		} else {
			sb.append(quote(String.valueOf(value)));
		}
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}

	/** True when text is a well-formed JSON array whose elements are all objects. */
	static boolean isArrayOfObjects(String text) {
		Reader r = new Reader(text);
		try {
			r.expect('[');
			if (!r.eat(']')) {
				do {
					r.ws();
					if (r.peek() != '{') {
						return false;
					}
					r.value();
				} while (r.eat(','));
				r.expect(']');
			}
			r.ws();
			return r.i == text.length();
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/** Recursive-descent reader that only checks the syntax. */
	private static final class Reader {
		private final String s;
		private int i;

		Reader(String s) {
			this.s = s;
		}

		void ws() {
			while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
		}

		char peek() {
			if (i >= s.length()) {
				throw new IllegalArgumentException("end of text");
			}
			return s.charAt(i);
		}

		boolean eat(char c) {
			ws();
			if (i < s.length() && s.charAt(i) == c) {
				i++;
				return true;
			}
			return false;
		}

		void expect(char c) {
			if (!eat(c)) {
				throw new IllegalArgumentException("expected " + c + " at " + i);
			}
		}

		void value() {
			ws();
			char c = peek();
			if (c == '{') {
				i++;
				if (eat('}')) {
					return;
				}
				do {
					ws();
					string();
					expect(':');
					value();
				} while (eat(','));
				expect('}');
			} else if (c == '[') {
				i++;
				if (eat(']')) {
					return;
				}
				do {
					value();
				} while (eat(','));
				expect(']');
			} else if (c == '"') {
				string();
			} else {
				literal();
			}
		}

		void string() {
			if (peek() != '"') {
				throw new IllegalArgumentException("expected a string at " + i);
			}
			i++;
			while (true) {
				char c = peek();
				i++;
				if (c == '"') {
					return;
				}
				if (c == '\\') {
					peek();
					i++;
				}
			}
		}

		void literal() {
			int start = i;
			while (i < s.length() && "+-.eE0123456789truefalsn".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			String t = s.substring(start, i);
			if (!t.equals("true") && !t.equals("false") && !t.equals("null")
					&& !t.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
				throw new IllegalArgumentException("bad literal at " + start);
			}
		}
	}
}
