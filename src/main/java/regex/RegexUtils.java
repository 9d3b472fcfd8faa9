package regex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regex utility
 */
public class RegexUtils
{
	/**
	 * Repeat a string
	 *
	 * @param str		The string to repeat
	 * @param repeats	The repeat times
	 *
	 * @return The new formed string
	 */
	public static String repeat(String str, int repeats)
	{
		// Capacity is length times repeats; a negative result throws, so a non-empty str needs
		// repeats of zero or more.
		final StringBuilder sb = new StringBuilder(str.length() * repeats);
		while (repeats-- > 0) sb.append(str);
		return sb.toString();
	}

	/**
	 * Replace the pattern matches with values executing callback for produce.
	 *
	 * @param pattern	The pattern to find
	 * @param str		The string to match
	 * @param mapper	The callback invoked for need the replace value
	 *
	 * @return The replaced string
	 */
	public static String replaceMatches(Pattern pattern, String str, StringMatchMapper mapper)
	{
		Matcher m = pattern.matcher(str);
		StringBuffer sb = null;
		if (m.find()) {
			sb = new StringBuffer();
			do {
				// toMatchResult gives a snapshot that later find calls do not change.
				final String value = mapper.map(m.toMatchResult());
				// Quoting makes '$' and '\' in mapped values literal.
				m.appendReplacement(sb, Matcher.quoteReplacement(value));
			} while (m.find());
			m.appendTail(sb);
		}

		// Without a match the same str instance is returned.
		return sb != null ? sb.toString() : str;
	}

	/**
	 * Replace the pattern matches with a replacement string.
	 *
	 * @param pattern	The pattern to find
	 * @param str		The string to match
	 * @param replace	The replacement string
	 *
	 * @return The replaced string
	 */
	public static String replacePattern(Pattern pattern, String str, String replace)
	{
		Matcher m = pattern.matcher(str);
		StringBuffer sb = null;
		if (m.find()) {
			sb = new StringBuffer();
			do {
				// replace is used unquoted, so "$1" refers to a group and a literal '$' must be
				// escaped.
				m.appendReplacement(sb, replace);
			} while (m.find());
			m.appendTail(sb);
		}

		return sb != null ? sb.toString() : str;
	}

	/**
	 * Check if string is empty.
	 *
	 * @param str The string to check
	 * @return true when is null or zero length
	 */
	public static boolean isEmpty(String str)
	{
		return str == null || str.length() == 0;
	}
}
