package lib.common.text.regex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import regex.RegexUtils;

/**
 * Regex based Markdown to HTML converter: headers, emphasis, links, lists, code, block quotes,
 * horizontal rules and paragraphs. The text is HTML-escaped first, so every '<' left in the
 * output comes from a generated tag.
 */
public class Markdown {
	/** Marks a placeholder for HTML that later rules must not touch. */
	private static final String MARK = "\u0000";

	private static final Pattern NEWLINE = Pattern.compile("\\r\\n?");
	private static final Pattern WHITESPACE_LINE = Pattern.compile("(?m)^[ \\t]+$");
	private static final Pattern SPECIAL_CHAR = Pattern.compile("[&<>\"]");
	private static final Pattern FENCED_CODE = Pattern.compile("(?m)^```.*\\n([\\s\\S]*?)^```[ \\t]*$");
	private static final Pattern INDENTED_CODE = Pattern.compile("(?<=\\A|\\n\\n)(?:(?:    |\\t).*(?:\\n|\\z)|\\n(?=    |\\t))+");
	private static final Pattern TRAILING_NEWLINES = Pattern.compile("\\n+\\z");
	private static final Pattern CODE_INDENT = Pattern.compile("(?m)^(?:    |\\t)");
	private static final Pattern SETEXT_H1 = Pattern.compile("(?m)^(.+)\\n=+[ \\t]*$");
	private static final Pattern SETEXT_H2 = Pattern.compile("(?m)^(.+)\\n-+[ \\t]*$");
	private static final Pattern ATX_HEADER = Pattern.compile("(?m)^(#{1,6})[ \\t]*(.+?)[ \\t]*#*[ \\t]*$");
	private static final Pattern RULE = Pattern.compile("(?m)^[ ]{0,3}([-*_])(?:[ \\t]*\\1){2,}[ \\t]*$");
	private static final Pattern QUOTE = Pattern.compile("(?m)(?:^&gt;.*(?:\\n|\\z))+");
	private static final Pattern QUOTE_MARK = Pattern.compile("(?m)^&gt;[ \\t]?");
	private static final Pattern LIST = Pattern.compile("(?m)(?:^[ \\t]*(?:[*+-]|\\d+\\.)[ \\t]+.*(?:\\n|\\z)"
			+ "(?:^(?![ \\t]*(?:[*+-]|\\d+\\.)[ \\t])[ \\t]*\\S.*(?:\\n|\\z))*)+");
	private static final Pattern LIST_ITEM = Pattern.compile("(?m)^[ \\t]*(?:[*+-]|\\d+\\.)[ \\t]+"
			+ "(.*(?:\\n(?![ \\t]*(?:[*+-]|\\d+\\.)[ \\t]).*)*)");
	private static final Pattern PARAGRAPH = Pattern.compile("[^\\n]+(?:\\n[^\\n]+)*");
	private static final Pattern BLANK_LINES = Pattern.compile("\\n{2,}");
	private static final Pattern CODE_SPAN = Pattern.compile("(`+)(.+?)\\1(?!`)");
	private static final Pattern AUTOLINK = Pattern.compile("&lt;(https?://\\S+?)&gt;");
	private static final Pattern LINK = Pattern.compile("\\[([^\\]]*)\\]\\(\\s*(\\S+?)\\s*\\)");
	private static final Pattern STRONG = Pattern.compile("(?<![\\p{L}\\p{N}])(\\*\\*(?!\\*)|__(?!_))(?=\\S)(.+?)(?<=\\S)\\1(?![\\p{L}\\p{N}])");
	private static final Pattern EMPHASIS = Pattern.compile("(?<![\\p{L}\\p{N}])(\\*|_)(?=\\S)(.+?)(?<=\\S)\\1(?![\\p{L}\\p{N}])");
	private static final Pattern PLACEHOLDER = Pattern.compile(MARK + "(\\d+)" + MARK);

	/** HTML kept out of the later rules, indexed by placeholder number. */
	private final List<String> saved = new ArrayList<>();

	/**
	 * Converts Markdown text to HTML.
	 */
	public String convert(CharSequence text) {
		saved.clear();
		String s = RegexUtils.replacePattern(NEWLINE, text.toString(), "\n");
		s = RegexUtils.replacePattern(WHITESPACE_LINE, s, "");
		s = RegexUtils.replaceMatches(SPECIAL_CHAR, s, m -> {
			switch (m.group().charAt(0)) {
				case '&': return "&amp;";
				case '<': return "&lt;";
				case '>': return "&gt;";
				default: return "&quot;";
			}
		});

		// Code blocks go first so that nothing inside them is formatted.
		s = RegexUtils.replaceMatches(FENCED_CODE, s, m -> codeBlock(m.group(1)));
		s = RegexUtils.replaceMatches(INDENTED_CODE, s, m -> codeBlock(RegexUtils.replacePattern(CODE_INDENT, m.group(), "")));

		s = blocks(s);

		s = RegexUtils.replaceMatches(CODE_SPAN, s, m -> save("<code>" + m.group(2).trim() + "</code>"));
		s = RegexUtils.replaceMatches(AUTOLINK, s, m -> save("<a href=\"" + m.group(1) + "\">" + m.group(1) + "</a>"));
		s = RegexUtils.replaceMatches(LINK, s, m -> "<a href=\"" + save(m.group(2)) + "\">" + m.group(1) + "</a>");
		s = RegexUtils.replacePattern(STRONG, s, "<strong>$2</strong>");
		s = RegexUtils.replacePattern(EMPHASIS, s, "<em>$2</em>");

		s = RegexUtils.replacePattern(BLANK_LINES, s.trim(), "\n");
		return RegexUtils.replaceMatches(PLACEHOLDER, s, m -> saved.get(Integer.parseInt(m.group(1))));
	}

	/**
	 * Converts the block elements; each becomes a block of its own, with no blank line inside.
	 */
	private String blocks(String s) {
		s = RegexUtils.replacePattern(SETEXT_H1, s, "\n\n<h1>$1</h1>\n\n");
		s = RegexUtils.replacePattern(SETEXT_H2, s, "\n\n<h2>$1</h2>\n\n");
		s = RegexUtils.replaceMatches(ATX_HEADER, s, m -> {
			final int level = m.group(1).length();
			return "\n\n<h" + level + ">" + m.group(2) + "</h" + level + ">\n\n";
		});
		s = RegexUtils.replacePattern(RULE, s, "\n\n<hr />\n\n");
		s = RegexUtils.replaceMatches(QUOTE, s, m -> {
			final String inner = blocks(RegexUtils.replacePattern(QUOTE_MARK, m.group(), ""));
			return "\n\n<blockquote>\n" + RegexUtils.replacePattern(BLANK_LINES, inner.trim(), "\n") + "\n</blockquote>\n\n";
		});
		s = RegexUtils.replaceMatches(LIST, s, m -> {
			final String tag = Character.isDigit(m.group().trim().charAt(0)) ? "ol" : "ul";
			final String items = RegexUtils.replaceMatches(LIST_ITEM, m.group(), item -> "<li>" + item.group(1).trim() + "</li>");
			return "\n\n<" + tag + ">\n" + items.trim() + "\n</" + tag + ">\n\n";
		});
		// The remaining blocks, those not starting with a generated tag, are paragraphs.
		return RegexUtils.replaceMatches(PARAGRAPH, s, m -> m.group().startsWith("<") ? m.group() : "<p>" + m.group() + "</p>");
	}

	/**
	 * Returns a code block holding the escaped code, kept from further formatting.
	 */
	private String codeBlock(String code) {
		return "\n\n<pre><code>" + save(RegexUtils.replacePattern(TRAILING_NEWLINES, code, "")) + "</code></pre>\n\n";
	}

	/**
	 * Stores HTML for the end of the conversion and returns its placeholder.
	 */
	private String save(String html) {
		saved.add(html);
		return MARK + (saved.size() - 1) + MARK;
	}
}
