/*
 * A match mapper whose result is the replacement string.
 */
package regex;

public interface StringMatchMapper extends MatchMapper<String>
{}
